/*
 * Bridges device-control commands between the SMU and external domains. Each NssCmd handler
 * decodes the XML body, returns without replying when the body is empty, and parses the body into
 * a request bean. It then looks up the external domain, converts the bean into a SIP request
 * through MsgTransHandler, and sends it with SipAdapter, replying to the SMU through nssSendMsg or
 * a callback. PTZ commands for Milestone domains skip SIP and go through MilestoneAdapter. Preset
 * add, delete and modify update the local preset table before sending. A preset query against a
 * 28181_EX domain blocks until processPresetQueryResponse completes the waiting bean that both
 * methods share through presetInfoMap.
 */
package com.huawei.pcg.service.device.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.dao.PtzPresetInfoDao;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.PtzPresetInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.model.httpbean.NssHomePositionReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssPtzCtrlReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipPresetQueryRspBean;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuRspTrans;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgReqTrans;
import com.huawei.pcg.protocol.milestone.MilestoneAdapter;
import com.huawei.pcg.protocol.milestone.bean.AuthInfo;
import com.huawei.pcg.protocol.milestone.util.MilestoneUtils;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.protocol.sip.callback.SipPresetCallback;
import com.huawei.pcg.protocol.sip.callback.SipPtzCallback;
import com.huawei.pcg.service.device.DevCtrlClientService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * DevCtrlMgr模块业务接口实现类
 */
public class DevCtrlClientServiceImpl implements DevCtrlClientService
{
    /**
     * Fixed Content body sent with PTZ replies. It is sent directly on the Milestone path and is
     * handed to SipPtzCallback on the SIP path.
     */
    private static final String RSP_MSG = "<Content>" + "<LockStatus>0</LockStatus>" + "</Content>";

    /**
     * 日志操作句柄
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Pending preset queries keyed by SIP message sequence number. getPreset registers an entry
     * and removes it after waiting, and processPresetQueryResponse completes it. The map is static
     * and concurrent because the waiting thread and the response thread are different and may
     * belong to different instances.
     */
    private static Map<Integer, SipPresetQueryRspBean> presetInfoMap = new ConcurrentHashMap<Integer, SipPresetQueryRspBean>();

    /**
     * Resolves external domain records and device IDs, and builds the SIP URL and message beans
     * used by every SIP path in this class.
     */
    @Autowired
    private CommonManager commonManager;

    /**
     * 域间转发模块域信息
     */
    private DomainInfoMemory devCtrlDomainInfo = DomainInfoMemory.getInstance();

    /**
     * Maps a local device code of the form cameraCode#exDomainCode to shared-resource data: the
     * external domain, the IPC device ID and the address.
     */
    @Autowired
    private ShareResInfoDao shareResInfoDao;

    /**
     * Local preset table. Add, delete and modify write it before the SIP request is sent, and
     * getPreset either reads it or rewrites it from the camera's answer.
     */
    @Autowired
    private PtzPresetInfoDao ptzPresetInfoDao;
    
    /**
     * Used only by getPreset, to make the delete-then-reinsert of a camera's presets a single
     * transaction.
     */
    @Autowired
    private DataSourceTransactionManager transactionManager;

    /**
     * 接收SMU向EX域（PCG域）下发的PTZ控制命令业务消息， 并转发至外域
     *
     * @param msg smu下发消息
     * @throws EIVSException EIVSException
     */
    @Override
    public void sendPtzCtrlToEx(NssCmd msg) throws EIVSException
    {
        // 获取外系统消息体
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        // 解码消息内容
        nssXmlMessage.decode(msg.getNssBaseMessage());
        // 获取消息体
        String xmlMsg = nssXmlMessage.getMessage();
        // An empty body ends the handler without any reply to the SMU; the same rule holds in
        // every handler below.
        if (StringUtils.isEmpty(xmlMsg))
        {
            // 消息体为空，直接返回
            return;
        }

        LOGGER.info("sendPtzCtrlToEx", "receive msg:" + MsgUtil.filterPwdLogMessage(xmlMsg));
        // The NumberFormatException handler below refers to this bean, so it must be created
        // before the try block.
        NssPtzCtrlReqBean nssPtzCtrlReqBean = SmuToPcgReqTrans.parsePtzCtrlParam(xmlMsg);
        try
        {
            // param1 carries the move mode. "3" means stop, and "2" is the only mode accepted for
            // movement commands.
            String param1 = nssPtzCtrlReqBean.getParam1();
            String opCode = nssPtzCtrlReqBean.getOpCode();
            // Any command with param1 "3" becomes PTZ_STOP, except a preset run. For example,
            // PTZ_UP with param1 "3" is sent as PTZ_STOP and skips the speed checks below.
            boolean isStop = !StringUtils.isEmpty(param1) && "3".equals(param1) && !"PTZ_PREFAB_BIT_RUN".equals(opCode);
            if (isStop)
            {
                nssPtzCtrlReqBean.setOpCode("PTZ_STOP");
            }
            // Re-read because the line above may have rewritten the op code, and the Milestone
            // branch later tests this local value.
            opCode = nssPtzCtrlReqBean.getOpCode();
            // Stop, preset run and fast locate carry no continuous-move speed, so only the other
            // op codes are validated here.
            if (!"PTZ_STOP".equals(opCode) && !"PTZ_PREFAB_BIT_RUN".equals(opCode)
                    && !"PTZ_FAST_LOCATE".equals(opCode))
            {
                if (!"2".equals(param1))
                {
                    LOGGER.error("sendPtzCtrlToEx", "2", "Only continious move is supported, but param1: " + param1);
                    throw new EIVSException("2", "Only continious move is supported, but param1: " + param1);
                }
                // param2 is the speed. A non-numeric value such as "fast" throws
                // NumberFormatException, which the catch at the end turns into EIVSException code
                // "2".
                int param2 = Integer.parseInt(nssPtzCtrlReqBean.getParam2());
                // The accepted speed range is 1 to 10 inclusive. For example, "10" passes, while
                // "0" or "11" is rejected with code "2" before anything is sent.
                if (param2 < 1.0 || param2 > 10.0)
                {
                    LOGGER.error("sendPtzCtrlToEx",
                            "2",
                            "param2: " + param2 + " is not between " + 1.0 + "-"
                                    + 10.0);
                    throw new EIVSException("2",
                            "param2: " + param2 + " is not between " + 1.0 + "-"
                                    + 10.0);
                }
            }
            // 根据共享资源信息获取外域信息
            String localId = nssPtzCtrlReqBean.getCameraCode() + "#" + nssPtzCtrlReqBean.getExDomainCode();
            // The shared-resource record decides which external domain the command goes to. Its
            // domain code, not the one in the request, selects externDomainInfo.
            ShareDevInfoBean resultBean = shareResInfoDao.getShareResInfoByLocalDevCode(localId);
            if (null == resultBean)
            {
                LOGGER.error("sendPtzCtrlToEx", "2", "no share resource info. localId:" + localId);
                // An unknown camera gets a result code 1 reply straight away and nothing is sent
                // out.
                CommonMethod.nssSendMsg(msg, NssMsgType.NSS_PTZ_CONTROL_RSP, null, 1);
                return;
            }
            ExternDomainInfo externDomainInfo = commonManager.getExternDomainInfo(resultBean.getExDomainCode());
            // Milestone domains take a direct adapter call instead of SIP. The SMU is answered at
            // once with result 0 and RSP_MSG, without waiting for the camera.
            if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_MILESTONE == externDomainInfo.getProtocolType())
            {
                // A stop is not forwarded to Milestone, but it still gets the success reply below.
                if (!"PTZ_STOP".equals(opCode))
                {
                    processMilestonePtz(externDomainInfo, nssPtzCtrlReqBean);
                }
                
                // 构造响应消息
                CommonMethod.nssSendMsg(msg, NssMsgType.NSS_PTZ_CONTROL_RSP, RSP_MSG, 0);
                return;
            }

            // The SIP request must carry the camera ID as the external domain knows it, so the
            // local code is converted before the bean is translated.
            String cameraCode = commonManager.convertToIpcDeviceId(externDomainInfo.getConnDomainCode(), nssPtzCtrlReqBean.getCameraCode());
            nssPtzCtrlReqBean.setCameraCode(cameraCode);

            // 创建Sip消息
            DomainProtocolInfo domainProtocolInfo = devCtrlDomainInfo.getDomainProtocolInfo(externDomainInfo.getProtocolType());
            SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);

            // 没有控制优先级时直接赋上域优先级
            if (StringUtils.isEmpty(nssPtzCtrlReqBean.getControlPriority()))
            {
                // An explicit control priority from the SMU wins. Otherwise the domain level is
                // used, so a domain with level 3 sends priority "3".
                nssPtzCtrlReqBean.setControlPriority(String.valueOf(externDomainInfo.getDomainLevel()));
            }
            nssPtzCtrlReqBean.setPrivilege(externDomainInfo.getConnUserPrivilegeExtern());

            // The translation is picked by protocol type and NSS message type. A null result means
            // the op code has no mapping for that protocol, and no reply is sent before the
            // exception.
            String reqData = MsgTransHandler.executeHttpToSipReq(nssPtzCtrlReqBean,
                    String.valueOf(externDomainInfo.getProtocolType()),
                    String.valueOf(msg.getMsgType()));
            if (null == reqData)
            {
                LOGGER.error("sendPtzCtrlToEx", "115020", "Un supported opCode: " + nssPtzCtrlReqBean.getOpCode());
                throw new EIVSException("115020", "Un supported opCode: " + nssPtzCtrlReqBean.getOpCode());
            }

            // 创建Sip消息
            String contentType;
            // DB33 domains take the DDCP content type. All other protocols use MANSCDP XML.
            if (!isDB33(sipUrlBean.getDomainProtocolInfo().getPotocolType()))
            {
                contentType = "application/MANSCDP+xml";
            }
            else
            {
                contentType = "Application/DDCP";
            }
            SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, contentType, false);
            // The To header is left out; this flag is also cleared in each SIP path that follows.
            sipMsgBean.setToUsed(false);
            sipMsgBean.setCameraCode(nssPtzCtrlReqBean.getCameraCode());

            // 创建SipPtzCallback对象
            SipPtzCallback callback = new SipPtzCallback(msg,
                    NssMsgType.NSS_PTZ_CONTROL_RSP,
                    RSP_MSG);

            // DB33 requests go through sendDoMessage with the From header suppressed. Others use
            // sendMessage. In both cases the SMU reply for this path is left to the callback,
            // which receives the original command, the reply type and RSP_MSG.
            if (!isDB33(sipUrlBean.getDomainProtocolInfo().getPotocolType()))
            {
                SipAdapter.sendMessage(sipUrlBean, sipMsgBean, callback);
            }
            else
            {
                // 设置不携带"From:"头域
                sipMsgBean.setFromUsed(false);
                SipAdapter.sendDoMessage(sipUrlBean, sipMsgBean, callback);
            }
        }
        catch (NumberFormatException e)
        {
            // Only a bad param2 is expected to reach here. The message quotes the raw param2 text
            // so the SMU sees the rejected value.
            LOGGER.error("sendPtzCtrlToEx", "2", "param2: " + nssPtzCtrlReqBean.getParam2());
            throw new EIVSException("2", "param2: " + nssPtzCtrlReqBean.getParam2(), e);
        }
    }

    /**
     * 北向的设置归位位置请求，直接返回未对接响应
     * @param msg NssCmd
     * @throws EIVSException EIVSException
     */
    @Override
    public void getHomePositionReq(NssCmd msg) throws EIVSException
    {
        // 获取外系统消息体
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        // 解码消息内容
        nssXmlMessage.decode(msg.getNssBaseMessage());
        // 获取消息体
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg))
        {
            // 消息体为空，直接返回
            return;
        }
        LOGGER.info("sendHomePositionToEx", "receive msg:" + MsgUtil.filterPwdLogMessage(xmlMsg));
        // Every non-empty request is answered with result code 1 and no body, and nothing is sent
        // to the external domain.
        CommonMethod.nssSendMsg(msg,
                NssMsgType.NSS_GET_GUARD_POSITION_RSP,
                null,
                1);
    }

    /**
     * Forwards a home-position setting to the external domain and answers the SMU with success as
     * soon as the SIP request is handed off. The answer does not depend on the SIP outcome,
     * because SipCommonCallback is not given the SMU command.
     */
    @Override
    public void parseHomePositionReq(NssCmd msg) throws EIVSException
    {
        // 获取外系统消息体
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        // 解码消息内容
        nssXmlMessage.decode(msg.getNssBaseMessage());
        // 获取消息体
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg))
        {
            // 消息体为空，直接返回
            return;
        }
        LOGGER.info("sendHomePositionToEx", "receive msg:" + MsgUtil.filterPwdLogMessage(xmlMsg));
        NssHomePositionReqBean nssHomePositionReqBean = SmuToPcgReqTrans.parseHomePositionParam(xmlMsg);
        // 获取外域信息
        ExternDomainInfo externDomainInfo = devCtrlDomainInfo.getExdomainInfoById(Integer.parseInt(nssHomePositionReqBean.getExDomainCode()));
        // 创建Sip消息
        DomainProtocolInfo domainProtocolInfo = devCtrlDomainInfo.getDomainProtocolInfo(externDomainInfo.getProtocolType());
        // The domain is looked up directly from the numeric ExDomainCode in the request, so a
        // non-numeric code throws NumberFormatException out of the method.
        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);
        String reqData = MsgTransHandler.executeHttpToSipReq(nssHomePositionReqBean,
                String.valueOf(externDomainInfo.getProtocolType()),
                String.valueOf(msg.getMsgType()));
        // A null request is thrown as code 117005, unlike the PTZ and preset paths, which use
        // 115020.
        if (null == reqData)
        {
            LOGGER.error("parseHomePositonToEx", "117005", "Un supported opCode: " + nssHomePositionReqBean.getMsgType());
            throw new EIVSException("117005", "Un supported opCode: " + nssHomePositionReqBean.getMsgType());
        }

        // 创建Sip消息
        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);
        sipMsgBean.setToUsed(false);
        sipMsgBean.setCameraCode(nssHomePositionReqBean.getCameraCode());
        // Always sent as MANSCDP XML with sendMessage, whatever the domain's protocol type.
        SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());

        CommonMethod.nssSendMsg(msg,
                NssMsgType.NSS_SET_GUARD_POSITION_RSP,
                null,
                0);
        LOGGER.info("ParsetHomePositionToEx",
                "send a add preset requset to exdomain: \n domain:" + sipUrlBean.getExternDomainInfo().getConnDomainCode()
                        + "\n xml body: " + reqData);
    }

    /**
     * 接收EX域（外域）向PCG域（本域）上报的PTZ控制命令响应消息，仅记录日志
     * @param sipMsgRspBean SIP响应消息协议bean
     * @throws EIVSException 异常抛出
     */
    @Override
    public void ptzCtrlRsp(SipMsgRspBean sipMsgRspBean) throws EIVSException
    {
        // 构造sessionKey
        String sessionKey = sipMsgRspBean.getMsgSeq() + "_" + sipMsgRspBean.getSrcCode();
        // Responses to PTZ requests are only logged here. The key is msgSeq_srcCode, so sequence
        // 17 from "cam01" logs as "17_cam01". Any SMU reply on the SIP path is left to the
        // callback passed when the request was sent.
        LOGGER.info("ptzCtrlRsp", "receive ptz response message," + " sessionKey:" + sessionKey);

    }

    /**
     * Creates a preset. It picks the lowest free preset number for the camera, stores the row, and
     * then asks the external domain to set that preset. The SMU reply travels with SipPtzCallback
     * and carries the stored preset.
     */
    @Override
    public void addPresetToEx(NssCmd msg) throws EIVSException
    {
        // 获取外系统消息体
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        // 解码消息内容
        nssXmlMessage.decode(msg.getNssBaseMessage());

        // 获取消息体
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg))
        {
            // 消息体为空，直接返回
            return;
        }

        LOGGER.debug("addPresetToEx", "receive ptz ctrl msg:" + MsgUtil.filterPwdLogMessage(xmlMsg));
        NssPtzCtrlReqBean nssPtzCtrlReqBean = SmuToPcgReqTrans.parsePrestParam(xmlMsg);
        nssPtzCtrlReqBean.setOpCode("PTZ_CONF_PRESET");
        // 获取外域信息
        ExternDomainInfo externDomainInfo = devCtrlDomainInfo.getExdomainInfoById(Integer.parseInt(nssPtzCtrlReqBean.getExDomainCode()));

        // 取最小的未使用预置位编号
        List<PtzPresetInfo> ptzPresetInfoList = ptzPresetInfoDao.getPresetInfo(nssPtzCtrlReqBean.getConnCode());
        // The choice is based on what the local table holds for this camera, not on the camera
        // itself.
        int index = getMinPresetIndex(ptzPresetInfoList);
        // -1 means the camera already has 255 or more stored presets. A result code 1 reply is
        // sent and nothing is stored.
        if (-1 == index)
        {
            LOGGER.error("add Preset to exdomain error. the preset exceed 128. the camera code is : "
                    + nssPtzCtrlReqBean.getConnCode());
            CommonMethod.nssSendMsg(msg,
                    NssMsgType.NSS_ADD_PRESET_RSP,
                    null,
                    1);
            return;
        }
        // param2 becomes the preset number in the outgoing SIP request, and param1 stays the name.
        // For example, a camera holding 1, 2 and 4 gets number 3.
        nssPtzCtrlReqBean.setParam2(Integer.toString(index));
        // update to database
        PtzPresetInfo ptzPresetInfo = new PtzPresetInfo();
        ptzPresetInfo.setCameraCode(nssPtzCtrlReqBean.getConnCode());
        ptzPresetInfo.setIndex(index);
        ptzPresetInfo.setPresetName(nssPtzCtrlReqBean.getParam1());
        String responseXml = "";
        String strIndex = Integer.toString(ptzPresetInfo.getIndex());
        LOGGER.info("addPresetToEx:," + ptzPresetInfo.getCameraCode() + "," + ptzPresetInfo.getPresetName() + ","
                + strIndex);
        try
        {
            // The row is written before the SIP request is built. A database error returns result
            // code 1 and stops before anything is sent out.
            ptzPresetInfoDao.addPresetInfo(ptzPresetInfo);
            // Built from the stored row so the SMU learns the number that was assigned. It is
            // passed to the callback rather than sent here.
            responseXml = PcgToSmuRspTrans.constructAddPresetResponse(ptzPresetInfo);
        }
        catch (DataAccessException e)
        {
            CommonMethod.nssSendMsg(msg,
                    NssMsgType.NSS_ADD_PRESET_RSP,
                    null,
                    1);
            LOGGER.error("add Preset occur a db error:", e);
            return;
        }

        DomainProtocolInfo domainProtocolInfo = devCtrlDomainInfo.getDomainProtocolInfo(externDomainInfo.getProtocolType());
        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);

        // Translated only after the preset number is set, so the request names the same preset as
        // the stored row.
        String reqData = MsgTransHandler.executeHttpToSipReq(nssPtzCtrlReqBean,
                String.valueOf(externDomainInfo.getProtocolType()),
                String.valueOf(msg.getMsgType()));
        if (null == reqData)
        {
            LOGGER.error("addPresetToEx", "115020", "Un supported opCode: " + nssPtzCtrlReqBean.getOpCode());
            throw new EIVSException("115020", "Un supported opCode: " + nssPtzCtrlReqBean.getOpCode());
        }

        // 创建Sip消息
        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);
        sipMsgBean.setToUsed(false);
        sipMsgBean.setCameraCode(nssPtzCtrlReqBean.getCameraCode());

        // The SMU reply for this request is carried by the callback with NSS_ADD_PRESET_RSP and
        // responseXml.
        SipAdapter.sendMessage(sipUrlBean,
                sipMsgBean,
                new SipPtzCallback(msg, NssMsgType.NSS_ADD_PRESET_RSP, responseXml));
        LOGGER.info("addPresetToEx",
                "send a add preset requset to exdomain: \n domain:" + sipUrlBean.getExternDomainInfo().getConnDomainCode()
                        + "\n xml body: " + reqData);
    }

    /**
     * Deletes a preset. The number comes from param2, the local row goes first, and then the
     * external domain is asked to delete it. The callback carries the reply with an empty body.
     */
    @Override
    public void delPresetToEx(NssCmd msg) throws EIVSException
    {
        // 获取外系统消息体
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        // 解码消息内容
        nssXmlMessage.decode(msg.getNssBaseMessage());

        // 获取消息体
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg))
        {
            // 消息体为空，直接返回
            return;
        }

        LOGGER.debug("addPresetToEx", "receive ptz ctrl msg:" + MsgUtil.filterPwdLogMessage(xmlMsg));
        NssPtzCtrlReqBean nssPtzCtrlReqBean = SmuToPcgReqTrans.parsePrestParam(xmlMsg);
        nssPtzCtrlReqBean.setOpCode("PTZ_DEL_PRESET");
        // 获取外域信息
        ExternDomainInfo externDomainInfo = devCtrlDomainInfo.getExdomainInfoById(Integer.parseInt(nssPtzCtrlReqBean.getExDomainCode()));

        // update to database
        PtzPresetInfo ptzPresetInfo = new PtzPresetInfo();
        ptzPresetInfo.setCameraCode(nssPtzCtrlReqBean.getConnCode());
        // param2 must be a decimal number. A value such as "x" throws NumberFormatException out of
        // the method before the database is touched.
        ptzPresetInfo.setIndex(Integer.parseInt(nssPtzCtrlReqBean.getParam2()));
        try
        {
            // Only DataAccessException is turned into a result code 1 reply. Other failures
            // propagate to the caller.
            ptzPresetInfoDao.delPresetInfo(ptzPresetInfo);
        }
        catch (DataAccessException e)
        {
            CommonMethod.nssSendMsg(msg,
                    NssMsgType.NSS_DEL_PRESET_RSP,
                    null,
                    1);
            LOGGER.error("delete Preset occur a db error.");
            return;
        }

        DomainProtocolInfo domainProtocolInfo = devCtrlDomainInfo.getDomainProtocolInfo(externDomainInfo.getProtocolType());
        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);

        String reqData = MsgTransHandler.executeHttpToSipReq(nssPtzCtrlReqBean,
                String.valueOf(externDomainInfo.getProtocolType()),
                String.valueOf(msg.getMsgType()));
        if (null == reqData)
        {
            LOGGER.error("delPresetToEx", "115020", "Un supported opCode: " + nssPtzCtrlReqBean.getOpCode());
            throw new EIVSException("115020", "Un supported opCode: " + nssPtzCtrlReqBean.getOpCode());
        }

        // 创建Sip消息
        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);
        sipMsgBean.setToUsed(false);
        sipMsgBean.setCameraCode(nssPtzCtrlReqBean.getCameraCode());

        // SipPresetCallback is used here, while add and modify use SipPtzCallback.
        SipAdapter.sendMessage(sipUrlBean,
                sipMsgBean,
                new SipPresetCallback(msg, NssMsgType.NSS_DEL_PRESET_RSP, ""));
        LOGGER.info("delPresetToEx",
                "send a delete preset requset to exdomain: \n domain:" + sipUrlBean.getExternDomainInfo().getConnDomainCode()
                        + "\n xml body: " + reqData);
    }

    /**
     * Returns a camera's presets to the SMU. For 28181_EX domains it queries the camera over SIP,
     * waits up to 10 seconds for processPresetQueryResponse, replaces the stored presets with the
     * answer, and then replies. For other domains it replies from the local table.
     */
    @Override
    public void getPreset(NssCmd msg) throws EIVSException
    {
        // 获取外系统消息体
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        // 解码消息内容
        nssXmlMessage.decode(msg.getNssBaseMessage());

        // 获取消息体
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg))
        {
            // 消息体为空，直接返回
            return;
        }

        LOGGER.debug("getPreset", "receive ptz ctrl msg:" + MsgUtil.filterPwdLogMessage(xmlMsg));
        NssPtzCtrlReqBean nssPtzCtrlReqBean = SmuToPcgReqTrans.parsePrestParam(xmlMsg);

        // Stays null only if a branch below returns early. Both branches assign it before the
        // response is built.
        List<PtzPresetInfo> presetList = null;
        // 获取外域信息
        ExternDomainInfo externDomainInfo = devCtrlDomainInfo.getExdomainInfoById(Integer.parseInt(nssPtzCtrlReqBean.getExDomainCode()));

        // 外域协议类型为4时，到摄像机上查询预置位
        if (externDomainInfo.getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX)
        {
            // 根据外域配置信息，将HTTP消息转换成SIP消息
            DomainProtocolInfo domainProtocolInfo = devCtrlDomainInfo.getDomainProtocolInfo(externDomainInfo.getProtocolType());
            SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);

            // A fresh sequence number becomes the SN of the SIP query and the key into
            // presetInfoMap. A response is matched to this request only through it.
            nssPtzCtrlReqBean.setMsgSeq(MsgSeqManager.getDevCtrlMsgSeq());
            // 构造Sip请求消息报文
            String reqData = MsgTransHandler.executeHttpToSipReq(nssPtzCtrlReqBean,
                    String.valueOf(externDomainInfo.getProtocolType()),
                    "PresetQuery");

            SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);
            SipPresetQueryRspBean rspBean = new SipPresetQueryRspBean();
            rspBean.setSn(nssPtzCtrlReqBean.getMsgSeq());
            rspBean.setDeviceID(nssPtzCtrlReqBean.getCameraCode());
            // Registered before sending, so a fast reply still finds its waiting bean in
            // processPresetQueryResponse.
            presetInfoMap.put(nssPtzCtrlReqBean.getMsgSeq(), rspBean);

            // 调用SIP适配层能力，发消息给外域
            SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
            LOGGER.info("processRequest",
                    "send sip message to exdomain. exdomainCode[" + externDomainInfo.getConnDomainCode() + "] request data["
                            + reqData + "]");

            // 默认10s无响应超时
            try
            {
                // Blocks this thread until doRespond completes the bean or 10 seconds pass,
                // whichever comes first.
                rspBean.waitRespond(10L, TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait early, and the result check below then decides the
                // reply.
                LOGGER.info("processRequest", "Interrupted.");
            }

            // Removed whether or not an answer came, so a late answer finds no entry and is
            // dropped.
            presetInfoMap.remove(nssPtzCtrlReqBean.getMsgSeq());
            // Any non-zero result, whether from a camera error or from timing out, gets a result
            // code 1 reply and leaves the stored presets unchanged.
            if (rspBean.getResult() != 0)
            {
                LOGGER.info("processRequest",
                        "preset query error or timeout. device=" + rspBean.getDeviceID() + "@"
                                + externDomainInfo.getConnDomainCode());
                CommonMethod.nssSendMsg(msg,
                        NssMsgType.NSS_GET_PRESET_RSP,
                        null,
                        1);
                return;
            }

            presetList = rspBean.getPresetList();
            
            // add the transaction use spring's func
            DefaultTransactionDefinition def = new DefaultTransactionDefinition();
            // The delete and all the inserts run in one transaction, so a failure partway leaves
            // the camera's previous presets in place.
            TransactionStatus tstatus = this.transactionManager.getTransaction(def);
            try{
                List<PtzPresetInfo> presetDelList =  new ArrayList<PtzPresetInfo>();
                // A bean with only the camera code set selects all presets of that camera for
                // deletion.
                PtzPresetInfo delPresetInfo = new PtzPresetInfo();
                delPresetInfo.setCameraCode(nssPtzCtrlReqBean.getConnCode());
                presetDelList.add(delPresetInfo);
                LOGGER.info("delete preset. device code:"+nssPtzCtrlReqBean.getConnCode());
                ptzPresetInfoDao.deletePresetInfoByList(presetDelList);
                PtzPresetInfo addPresetInfo = null;
                if(ListUtils.isListNotEmpty(presetList)){
                    for(PtzPresetInfo presetInfo: presetList){
                        addPresetInfo = new PtzPresetInfo();
                        BeanUtils.copyProperties(presetInfo, addPresetInfo);
                        // Stored rows use the cameraCode#exDomainCode form. For example, "cam01"
                        // from domain "5" is stored as "cam01#5".
                        addPresetInfo.setCameraCode(addPresetInfo.getCameraCode()+"#"+nssPtzCtrlReqBean.getExDomainCode());
                        ptzPresetInfoDao.addPresetInfo(addPresetInfo);
                    }
                }
                this.transactionManager.commit(tstatus);
            }catch(RuntimeException e){
                // After a rollback the SMU still gets a success reply built from the camera's
                // list. Only the local copy is left unchanged.
                this.transactionManager.rollback(tstatus);
                LOGGER.error("update ptz preset info fail. device code:"+nssPtzCtrlReqBean.getConnCode(), e);
            }
            
        }
        else
        {
            // Non-28181_EX domains are answered from the local table with no contact with the
            // camera.
            try
            {
                // 直接获取数据库中的预置位信息
                presetList = ptzPresetInfoDao.getPresetInfo(nssPtzCtrlReqBean.getConnCode());
            }
            catch (DataAccessException e)
            {
                LOGGER.error("get Preset occur a db error.");
                CommonMethod.nssSendMsg(msg,
                        NssMsgType.NSS_GET_PRESET_RSP,
                        null,
                        1);
                return;
            }
        }
        // Built from whichever list was obtained above, which may be empty when the camera reports
        // no presets.
        String responseXml = PcgToSmuRspTrans.constructGetPresetResponse(presetList);

        CommonMethod.nssSendMsg(msg,
                NssMsgType.NSS_GET_PRESET_RSP,
                responseXml,
                0);
        LOGGER.info("getPreset", "send a get preset response to smu:" + MsgUtil.filterPwdLogMessage(responseXml));
    }

    /**
     * Completes a waiting preset query. The SIP answer is parsed into a bean, the pending request
     * is found by its sequence number, and doRespond hands the result to the thread blocked in
     * getPreset.
     */
    @Override
    public void processPresetQueryResponse(SipMsgRspBean sipMsgRspBean)
    {
        // 1.获取序列号SN
        int msgSeq = sipMsgRspBean.getMsgSeq();
        // The protocol and message type carried by the response pick the parser. A result of any
        // other type ends processing here.
        Object object = MsgTransHandler.executeSipRespXmlToBean(sipMsgRspBean.getSipContent(),
                sipMsgRspBean.getProtocolType(),
                sipMsgRspBean.getMsgType());
        if (!(object instanceof SipPresetQueryRspBean))
        {
            LOGGER.error("get Preset occur a db error.");
            return;
        }

        // A missing entry means getPreset has already removed it after timing out, or no query
        // used this sequence number. The answer is then dropped.
        SipPresetQueryRspBean rspBeanInMap = presetInfoMap.get(msgSeq);
        if (null == rspBeanInMap)
        {
            // 请求已超时或不存在
            LOGGER.error("no waiting preset query request. msgSeq:" + msgSeq);
            return;
        }
        LOGGER.info("processExdomainDeviceInfoResponse", "parameter validate success.");

        SipPresetQueryRspBean rspBean = (SipPresetQueryRspBean) object;
        // The parsed bean is passed to the registered one rather than replacing it in the map,
        // because the waiting thread holds a reference to the registered bean.
        rspBeanInMap.doRespond(rspBean);
    }

    /**
     * Renames a preset. The number in param2 and the new name in param1 are written to the local
     * table first, and then the external domain is sent a PTZ_CONF_PRESET request for that number.
     */
    @Override
    public void modPresetToEx(NssCmd msg) throws EIVSException
    {
        // 获取外系统消息体
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        // 解码消息内容
        nssXmlMessage.decode(msg.getNssBaseMessage());

        // 获取消息体
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg))
        {
            // 消息体为空，直接返回
            return;
        }

        LOGGER.debug("modPresetToEx", "receive ptz ctrl msg:" + MsgUtil.filterPwdLogMessage(xmlMsg));
        NssPtzCtrlReqBean nssPtzCtrlReqBean = SmuToPcgReqTrans.parsePrestParam(xmlMsg);
        nssPtzCtrlReqBean.setOpCode("PTZ_CONF_PRESET");

        // update to database
        PtzPresetInfo ptzPresetInfo = new PtzPresetInfo();
        ptzPresetInfo.setCameraCode(nssPtzCtrlReqBean.getConnCode());
        // param2 must be a decimal number. Otherwise NumberFormatException leaves the method
        // before any database write.
        ptzPresetInfo.setIndex(Integer.parseInt(nssPtzCtrlReqBean.getParam2()));
        ptzPresetInfo.setPresetName(nssPtzCtrlReqBean.getParam1());
        try
        {
            // On a database error the SMU gets result code 1 and nothing is sent to the external
            // domain.
            ptzPresetInfoDao.modPresetInfo(ptzPresetInfo);
        }
        catch (DataAccessException e)
        {
            CommonMethod.nssSendMsg(msg,
                    NssMsgType.NSS_MOD_PRESET_RSP,
                    null,
                    1);
            LOGGER.error("modify Preset occur a db error.");
            return;
        }

        // 获取外域信息
        ExternDomainInfo externDomainInfo = devCtrlDomainInfo.getExdomainInfoById(Integer.parseInt(nssPtzCtrlReqBean.getExDomainCode()));

        // 创建Sip消息
        DomainProtocolInfo domainProtocolInfo = devCtrlDomainInfo.getDomainProtocolInfo(externDomainInfo.getProtocolType());
        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);

        String reqData = MsgTransHandler.executeHttpToSipReq(nssPtzCtrlReqBean,
                String.valueOf(externDomainInfo.getProtocolType()),
                String.valueOf(msg.getMsgType()));
        if (null == reqData)
        {
            LOGGER.error("modPresetToEx", "115020", "Un supported opCode: " + nssPtzCtrlReqBean.getOpCode());
            throw new EIVSException("115020", "Un supported opCode: " + nssPtzCtrlReqBean.getOpCode());
        }

        // 创建Sip消息
        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);
        sipMsgBean.setToUsed(false);
        sipMsgBean.setCameraCode(nssPtzCtrlReqBean.getCameraCode());

        // The SMU reply goes out through the callback with type -28312 and an empty body.
        SipAdapter.sendMessage(sipUrlBean,
                sipMsgBean,
                new SipPtzCallback(msg, NssMsgType.NSS_MOD_PRESET_RSP, ""));
        LOGGER.info("modPresetToEx",
                "send a add preset requset to exdomain: \n domain:" + sipUrlBean.getExternDomainInfo().getConnDomainCode()
                        + "\n xml body: " + MsgUtil.filterPwdLogMessage(reqData));

    }

    /*
     * (non-Javadoc)
     * @see com.huawei.pcg.service.device.DevCtrlClientService#ptzCtrlRsp(com.huawei.nss.bean.NssCmd, short,
     * java.lang.String, int)
     */
    @Override
    public void ptzCtrlRsp(NssCmd msg, short rspMsgType, String rspMsg, int resultCode)
    {
        // Forwards the callback's outcome to the SMU unchanged, using the reply type and body
        // chosen by the handler that sent the request.
        CommonMethod.nssSendMsg(msg, rspMsgType, rspMsg, resultCode);

    }

    /**
     * Returns the lowest preset number from 1 to 255 that is not in the list. An empty or null
     * list gives 1, and 255 or more entries give -1. With fewer than 255 entries, at most 254
     * numbers are taken, so the loop always finds a free one. For example, entries 1, 2 and 4 give
     * 3.
     */
    private int getMinPresetIndex(List<PtzPresetInfo> ptzPresetInfoList)
    {
        int index = 0;
        if (null == ptzPresetInfoList || ptzPresetInfoList.isEmpty())
        {
            index = 1;
            return index;
        }

        // The count of entries, not their values, decides that the camera is full.
        if (ptzPresetInfoList.size() >= 255)
        {
            index = -1;
            return index;
        }

        List<Integer> usedIndexList = new ArrayList<Integer>();
        for (PtzPresetInfo temp : ptzPresetInfoList)
        {
            usedIndexList.add(temp.getIndex());
        }

        // contains is a linear scan, so this is quadratic in the list size, which is bounded by
        // 254 here.
        for (int i = 1; i <= 255; i++)
        {
            if (!usedIndexList.contains(i))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Sends one PTZ op code to a Milestone domain. The camera ID and port come from the
     * shared-resource record when there is one. Otherwise the request's camera code and port 80
     * are used.
     */
    private void processMilestonePtz(ExternDomainInfo externDomainInfo, NssPtzCtrlReqBean nssPtzCtrlReqBean)
    {
        // 查询共享资源信息
        String localId = nssPtzCtrlReqBean.getCameraCode() + "#" + nssPtzCtrlReqBean.getExDomainCode();
        // Looked up again with the same cameraCode#exDomainCode key that sendPtzCtrlToEx already
        // resolved.
        ShareDevInfoBean resultBean = shareResInfoDao.getShareResInfoByLocalDevCode(localId);
        String cameraId = nssPtzCtrlReqBean.getCameraCode();

        // 默认端口80
        int cameraPort = 80;
        // Without a shared record the request's own camera code and the default port are used.
        if (null != resultBean)
        {
            // 共享资源使用对应的IPC设备ID和地址中的端口
            cameraId = resultBean.getIpcDeviceId();
            // The port is the text after the first ':' in the share address, e.g. "host:8080"
            // gives 8080. An address without a port keeps 80; a port must be digits.
            String[] addressParts = resultBean.getAddress().split(":");
            if (addressParts.length > 1)
            {
                cameraPort = Integer.parseInt(addressParts[1]);
            }
        }

        // Credentials and target are built from the domain record plus the chosen camera ID and
        // port. For example, address "host:8080" targets port 8080.
        AuthInfo authInfo = MilestoneUtils.buildAuthInfo(externDomainInfo,
                cameraId,
                cameraPort);

        // The op code is passed through unchanged. PTZ_STOP never reaches this call, because the
        // caller filters it out.
        MilestoneAdapter.ptcControl(authInfo, nssPtzCtrlReqBean.getOpCode());
    }

    /**
     * True only for the DB33 protocol type. It selects the DDCP content type and sendDoMessage in
     * sendPtzCtrlToEx.
     */
    private boolean isDB33(int protocolType)
    {
        return protocolType == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33;
    }
}
