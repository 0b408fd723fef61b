/*
 * Handles a start or stop recording request that arrives over SIP from an external domain, relays
 * it to the SMU and sends the result back to the same domain as a SIP message.
 * processHandleRecordReq runs in two phases. The first parses the request, maps the external
 * camera to an internal one, and makes a synchronous NSS call that builds a response bean. The
 * second turns whichever response bean exists into SIP text and sends it to the source domain. If
 * the first phase fails, a fallback response with result code "1" is built instead, so a caught
 * failure still gets a reply.
 */
package com.huawei.pcg.service.record.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.util.MessageParser;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.NssHandleRecordRspBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipHandleRecordReqBean;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuReqTrans;
import com.huawei.pcg.protocol.nss.NssClientAdapter;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.service.media.bean.CameraBean;
import com.huawei.pcg.service.record.HandleRecordServerService;
import com.huawei.pcg.service.register.PcgRegisterService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class HandleRecordServerServiceImpl implements HandleRecordServerService
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Singleton taken in the constructor; it is used only in the reply phase, to look up the
     * source domain and its protocol settings.
     */
    private DomainInfoMemory domainInfoMemory;
    
    @Autowired
    private CommonManager commonManager;
    
    @Autowired
    private MediaServerService mediaServerService;
    
    @Autowired
    private PcgRegisterService pcgRegisterService;
    
    public HandleRecordServerServiceImpl()
    {
        domainInfoMemory = DomainInfoMemory.getInstance();
    }
    
    @Override
    public void processHandleRecordReq(SipMsgRspBean sipMsgRspBean)
    {

        // Set only on the success path, just before the NSS call, so it is never read unassigned.
        short  msgType ;
        String reqMsg;
        // Cleared by every failure branch of the first phase; when false, a generic failure
        // response replaces whatever was built.
        boolean sendSuccess = true;
        NssHandleRecordRspBean httpHandleRecordRspBean = null;
        try
        {
            // Converts the SIP body into a bean chosen by protocol and message type; any other
            // bean type is treated as an illegal request.
            Object object = MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(),
                sipMsgRspBean.getProtocolType(),
                sipMsgRspBean.getMsgType());
            if (!(object instanceof SipHandleRecordReqBean))
            {
                LOGGER.error("processHandleRecordReq",
                    "5001",
                    "handle record request form extern domain is illegal.");
                sendSuccess = false;
            }
            else
            {
                SipHandleRecordReqBean sipHandleRecordReqBean = (SipHandleRecordReqBean) object;

                // Carries the source domain code and the SIP sequence into the SMU request, so the
                // reply can be matched to this request.
                sipHandleRecordReqBean.setExDoaminCode(sipMsgRspBean.getSrcCode());
                sipHandleRecordReqBean.setSipMsgSeq(sipMsgRspBean.getMsgSeq());

                CameraBean cameraBeanPara = new CameraBean();
                cameraBeanPara.setExDomainCode(sipMsgRspBean.getSrcCode());
                cameraBeanPara.setConnCode(sipHandleRecordReqBean.getConnCode());
                // Resolves the external connection code, scoped to the source domain, into the
                // internal camera record that supplies the camera code and NVR code.
                CameraBean cameraBean = mediaServerService.getCameraInfoByConnCode(cameraBeanPara);
                String cameraCode = "";
                cameraCode = cameraBean.getCamCode();

                // An empty camera code means the camera is unknown here, so the request is
                // rejected without contacting the SMU.
                if (StringUtils.isEmpty(cameraCode))
                {
                    LOGGER.error("processHandleRecordReq: camera is not exist ,cameraCode is "
                        + sipHandleRecordReqBean.getConnCode());
                    sendSuccess = false;
                }
                else
                {
                    sipHandleRecordReqBean.setCameraCode(cameraCode);

                    String smuDomainCode = pcgRegisterService.getLongConnectSmuDomainCode();

                    // The SMU request is addressed to the SMU domain that holds the long
                    // connection.
                    reqMsg = PcgToSmuReqTrans.constructHandleRecordRequest(sipHandleRecordReqBean, smuDomainCode);

                    // 开始录像与停止录像使用不同的消息码
                    if ("Record".equals(sipHandleRecordReqBean.getRecordCmd()))
                    {
                        msgType = 1285;
                    }
                    else
                    {
                        msgType = 1286;
                    }

                    LOGGER.info("msg from pcg to smu is :\n" + MsgUtil.filterPwdLogMessage(reqMsg));
                    NssCmd respCmd = null;
                    int resultCode = 0;
                    // Blocks for up to 20 * 1000 = 20000 ms and routes by the camera's NVR code; a
                    // timeout or missing reply comes back as null.
                    respCmd = NssClientAdapter.sendSyncNss(reqMsg, msgType, cameraBean.getNvrCode(), 20 * 1000L);
                    if (null == respCmd)
                    {
                        LOGGER.error("processHandleRecordReq,respCmd is null");
                        // Result "1" marks failure and "0" success; a non-zero NSS header response
                        // code also counts as failure.
                        resultCode = 1;
                    }
                    else
                    {
                        if (respCmd.getNssBaseMessage().getNssHeader().getRspCode() != 0)
                        {
                            LOGGER.error("processHandleRecordReq,resp code is not success,"
                                + respCmd.getNssBaseMessage().getNssHeader().getRspCode());
                            resultCode = 1;
                        }
                    }
                    httpHandleRecordRspBean = new NssHandleRecordRspBean();
                    httpHandleRecordRspBean.setResultCode(resultCode + "");

                    // The reply echoes identifiers from the incoming request rather than internal
                    // ones, so the external domain sees its own codes.
                    httpHandleRecordRspBean.setCameraCode(sipHandleRecordReqBean.getConnCode());
                    httpHandleRecordRspBean.setConnCode(sipHandleRecordReqBean.getExDoaminCode());
                    httpHandleRecordRspBean.setMsgSeq(sipMsgRspBean.getMsgSeq());
                }
            }
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag that was cleared when the exception was thrown, so code
            // further up can still see the interruption.
            Thread.currentThread().interrupt();
            LOGGER.error("processHandleRecordReq",
                "5001",
                "handle record request was interrupted while waiting for smu response.");
            sendSuccess = false;
        }
        catch (EIVSException e)
        {
            LOGGER.error("processHandleRecordReq",
                "5001",
                "handle record request form extern domain is illegal.");
            sendSuccess = false;
        }
        if (!sendSuccess)
        {
            httpHandleRecordRspBean = new NssHandleRecordRspBean();
            // The device id is read straight from the raw SIP content, because the parsed bean may
            // not exist on this path.
            httpHandleRecordRspBean.setCameraCode(MessageParser.getDeviceId(sipMsgRspBean.getSipContent()));
            httpHandleRecordRspBean.setConnCode(sipMsgRspBean.getSrcCode());
            httpHandleRecordRspBean.setResultCode("1");
            httpHandleRecordRspBean.setMsgSeq(sipMsgRspBean.getMsgSeq());
        }
        try
        {
            // Reply phase. It runs after both success and caught failure, and builds the SIP
            // destination from the source domain's registered info.
            ExternDomainInfo externDomainInfo = domainInfoMemory.getExdomainInfo(sipMsgRspBean.getSrcCode());
            DomainProtocolInfo domainProtocolInfo = domainInfoMemory.getDomainProtocolInfo(externDomainInfo.getProtocolType());
            SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);
            String externRespData = MsgTransHandler.executeHttpToSipResp(httpHandleRecordRspBean,
                sipMsgRspBean.getProtocolType(),
                sipMsgRspBean.getMsgType());
            LOGGER.info("msg response to pcg is:\n" + MsgUtil.filterPwdLogMessage(externRespData));
            // The body is sent as MANSCDP XML and flagged as a response message.
            SipMsgBean sipMsgBean = commonManager.getSipMsgBean(externRespData,
                "application/MANSCDP+xml",
                true);
            SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
        }
        catch (EIVSException e)
        {
            // A failure while replying is only logged; the SMU operation, if it ran, is not
            // undone.
            LOGGER.error("processHandleRecordReq",
                "5001",
                "handle record request form extern domain is illegal.", e);
        }
    }
}
