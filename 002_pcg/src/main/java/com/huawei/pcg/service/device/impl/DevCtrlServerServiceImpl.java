/*
 * Turns device-control and query requests from external SIP domains into requests to the SMU, then
 * answers the SIP peer. PTZ, drag-zoom and home-position setting requests are parsed from the SIP
 * XML body. The device's connection code is mapped to a camera code and NVR node code through
 * MediaServerService. The request is sent synchronously with NssClientAdapter.sendSyncNss, and the
 * SMU reply code decides between a success response and an error 400 on the same SIP session.
 * Preset and home-position queries instead throw EIVSException on failure, and their answer goes
 * out as a new SIP message to the requesting domain through SipAdapter.sendMessage.
 */
package com.huawei.pcg.service.device.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.PtzPresetInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.NssHomePositionCtrlReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssPtzCtrlReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipPresetQueryReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipPresetQueryRspBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipPtzCtrlReqBean;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuReqTrans;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgRspTrans;
import com.huawei.pcg.protocol.nss.NssClientAdapter;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.device.DevCtrlServerService;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.service.media.bean.CameraBean;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;

/**
 * 控制服务接口实现
 */
public class DevCtrlServerServiceImpl implements DevCtrlServerService
{
    
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Shared singleton of external-domain data. It supplies the domain level used as the default
     * PTZ priority, and the protocol and encoding details used to address and encode query
     * replies.
     */
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();
    
    /**
     * Injected service used by every request path to resolve a camera from the pair of external
     * domain code and connection code. The result supplies the camera code and the NVR code that
     * the SMU request is routed to.
     */
    @Autowired
    private MediaServerService mediaServerService;
    
    /*
     * 云台控制
     */
    @Override
    public void ptzCtrlReq(SipMsgRspBean sipMsgRspBean)
    {
        // Protocol type of the incoming request. It stays 0 if parsing fails, so the finally block
        // then treats the request as non-DB33.
        int protocol = 0;
        // SMU返回码，0表示成功
        int resourceLocked = 1;
        
        // Holds the raw PTZ command from a DB33 request. Only the DB33 success body reads it, and
        // there it is echoed unchanged in the Command element.
        String opType = "";
        try
        {
            // A non-numeric protocol type throws NumberFormatException, which is not caught here.
            // The finally block still runs with resourceLocked at 1 and sends error 400 before the
            // exception propagates.
            protocol = Integer.parseInt(sipMsgRspBean.getProtocolType());
            // 1 云台控制 解析报文
            Object ptzCtrlReqBean = MsgTransHandler
                    .executeSipReqXmlToBean(sipMsgRspBean.getSipContent(), sipMsgRspBean.getProtocolType(),
                            sipMsgRspBean.getMsgType());
            // Anything other than a SipPtzCtrlReqBean takes the else branch. That branch returns,
            // and the finally block then answers with error 400.
            if (ptzCtrlReqBean instanceof SipPtzCtrlReqBean)
            {
                // 预置位处理成功后respCode为0
                int respCode = -1;
                SipPtzCtrlReqBean sipPtzCtrlReqBeanTemp = (SipPtzCtrlReqBean)ptzCtrlReqBean;
                sipPtzCtrlReqBeanTemp.setExDomainCode(sipMsgRspBean.getSrcCode());
                // DB33 requests carry a shorter command, so the code rebuilds the 16-character
                // form that sipPtzCtrlToHttp splits into 8 hex pairs. The device code comes from
                // the SIP To code rather than the body, and the source domain code is swapped for
                // the configured connection domain code when one is known.
                if (isDB33(protocol))
                {
                    String ptzCmdTemp = sipPtzCtrlReqBeanTemp.getPtzCmd();
                    opType = ptzCmdTemp;
                    // With a 6-character opType such as "080010", this builds "A50F000800107000".
                    // The pairs are A5,0F,00,08,00,10,70,00, so pair 3 ("08") selects PTZ_UP and
                    // pair 5 (0x10 = 16) gives pan/tilt speed 1.
                    ptzCmdTemp = "A50F00" + opType + "7000";
                    sipPtzCtrlReqBeanTemp.setPtzCmd(ptzCmdTemp);
                    sipPtzCtrlReqBeanTemp.setDeviceCode(sipMsgRspBean.getToCode());
                    // The sequence number is fixed to "1" because sipPtzCtrlToHttp parses the Sn
                    // with Integer.parseInt and fails on a missing or non-numeric value.
                    sipPtzCtrlReqBeanTemp.setSn("1");
                    DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();
                    ExternDomainInfo externDomainInfo = domainInfoMemory.getExdomainInfo(sipMsgRspBean.getSrcCode());
                    if (null != externDomainInfo)
                    {
                        sipPtzCtrlReqBeanTemp.setExDomainCode(externDomainInfo.getConnDomainCode());
                    }
                    
                }
                
                // 2 云台控制 协议转换
                NssPtzCtrlReqBean ptzCtrlReqBeanTemp = this.sipPtzCtrlToHttp(sipPtzCtrlReqBeanTemp);
                
                // 预置位编辑
                if ("81".equals(ptzCtrlReqBeanTemp.getOpCode()))
                {
                    // 保存预置位
                    respCode = this.modPresetPtz(ptzCtrlReqBeanTemp);
                    // Preset save and delete bypass the normal PTZ send. Returning here still runs
                    // the finally block, which answers the SIP session from the SMU code: 0 gives
                    // success, anything else gives 400.
                    resourceLocked = respCode;
                    return;
                }
                // 预置位删除
                if ("83".equals(ptzCtrlReqBeanTemp.getOpCode()))
                {
                    // 删除预置位
                    respCode = this.delPresetPtz(ptzCtrlReqBeanTemp);
                    // delPresetPtz returns 1 when the SMU gives no reply, so a missing reply also
                    // ends in error 400.
                    resourceLocked = respCode;
                    return;
                }
                
                // 3 域对象获取
                ExternDomainInfo exdomainInfo;
                // The domain is looked up again by the original source code, not the DB33
                // connection domain code, because only its domain level is needed here.
                exdomainInfo = domainInfoMemory.getExdomainInfo(sipMsgRspBean.getSrcCode());
                
                String ptzPriority = ptzCtrlReqBeanTemp.getControlPriority();
                // When the request gives no control priority, the external domain's level is sent
                // instead. This needs exdomainInfo to exist for the source code.
                if (StringUtils.isEmpty(ptzPriority))
                {
                    ptzPriority = String.valueOf(exdomainInfo.getDomainLevel());
                }
                String reqMsg =
                        PcgToSmuReqTrans.constructPtzCtrlRequest(ptzCtrlReqBeanTemp,
                                ptzPriority);
                LOGGER.info("msg from pcg to smu is :\n" + MsgUtil.filterPwdLogMessage(reqMsg));
                NssCmd cmd = null;
                try
                {
                    // Blocks until the SMU replies or the call gives up. The request is routed by
                    // the camera's NVR code, which sipPtzCtrlToHttp placed in nodeCode.
                    cmd = NssClientAdapter.sendSyncNss(reqMsg,
                            NssMsgType.NSS_PTZ_CONTROL_REQ,
                            ptzCtrlReqBeanTemp.getNodeCode(),
                            10000L);
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag so that code further up can still see the
                    // interruption. cmd stays null and the request is answered with error 400.
                    Thread.currentThread().interrupt();
                    LOGGER.error(" Device contrl get transactionNo error", e);
                }
                // A null cmd covers both an interrupt and no reply. Returning leaves
                // resourceLocked at 1, so the finally block sends error 400.
                if (null == cmd)
                {
                    LOGGER.error("when Device contrl get transactionNo, interrupted excetption occurs.");
                    return;
                }
                
                // The decoded reply body is only logged. The outcome depends on the reply code
                // alone.
                NssXmlMessage nssXmlMessage = new NssXmlMessage();
                nssXmlMessage.decode(cmd.getNssBaseMessage());
                String respMsg = nssXmlMessage.getMessage();
                LOGGER.info("msg response from smu is:\n" + MsgUtil.filterPwdLogMessage(respMsg));
                // 4 处理SMU回包
                respCode = cmd.getNssBaseMessage().getRspCode();
                // An SMU reply code of 0 is the only value that leads to a success response in the
                // finally block.
                resourceLocked = respCode;
                
            }
            else
            {
                // The SIP response for an unparseable request is still sent by the finally block,
                // as error 400.
                LOGGER.error("ptzCtrlReq", "5001", "Ptz control request form extern domain is illegal.");
                return;
            }
        }
        catch (EIVSException e)
        {
            // Failures from camera lookup, command conversion or preset handling arrive here and
            // leave resourceLocked non-zero, so the request is answered with 400.
            LOGGER.error("ptzCtrlReq", e);
        }
        finally
        {
            // Every path through the try block ends here, so each SIP session gets exactly one
            // response, except when doSuccessResponse or doErrorResponse itself throws. A zero
            // code gives a success response and any other code gives 400.
            if (0 == resourceLocked)
            {
                String body = null;
                String contentType = "application/MANSCDP+xml";
                // Non-DB33 successes send no body, with the MANSCDP content type. Only DB33 gets a
                // DDCP body that echoes the command.
                if (isDB33(protocol))
                {
                    contentType = "Application/DDCP";
                    
                    // 构造DB33控制响应
                    //    <Response>
                    //      <ControlResponse>
                    //          <Variable>PTZCommand</Variable>
                    //          <Result>0</Result>
                    //          <Command>...</Command>
                    //      </ControlResponse>
                    //    </Response>  
                    
                    Document doc = MessageUtil.constructDB33RequestSchema("Response");
                    Element rootElement = doc.getRootElement();
                    Element ctrlResp = rootElement.addElement("ControlResponse");
                    ctrlResp.addElement("Variable").setText("PTZCommand");
                    ctrlResp.addElement("Result").setText("0");
                    // opType is the command as received, before the "A50F00" and "7000" wrapping
                    // was added.
                    ctrlResp.addElement("Command").setText(opType);
                    // 按UTF-8编码
                    body = StringUtil.modifyMessageEncodeType("UTF-8", doc);
                }
                // body stays null for non-DB33 requests, so the success response has no content.
                SipAdapter.doSuccessResponse(sipMsgRspBean.getSessionId(), body, contentType, null);
            }
            else
            {
                SipAdapter.doErrorResponse(sipMsgRspBean.getSessionId(), 400);
            }
        }
    }
    
    /**
     * 解析拖拽放大/缩小请求并转发给SMU
     * @param sipMsgRspBean  void
     * @see com.huawei.pcg.service.device.DevCtrlServerService#parseDragZoomReq(com.huawei.pcg.protocol.sip.bean.SipMsgRspBean)
     */
    @Override
    public void parseDragZoomReq(SipMsgRspBean sipMsgRspBean)
    {
        // Starts at 1 so that a missing SMU reply leads to error 400.
        int respCode = 1;
        // Returns null on bad XML, a missing DragZoomIn/DragZoomOut element, non-positive or
        // non-numeric sizes, or an unknown camera.
        NssPtzCtrlReqBean nssPtzCtrlReqBean = parseSipReqXml(sipMsgRspBean);
        if (nssPtzCtrlReqBean == null)
        {
            LOGGER.info("parse drag zoom sip message error:" + sipMsgRspBean.getSipContent());
            // On this path no SIP response of any kind is sent to the session.
            return;
        }
        // Builds a PTZ_FAST_LOCATE request whose two corner points come from parseSipReqXml.
        String xml = bulidSetOsdRequest(nssPtzCtrlReqBean);
        LOGGER.info("parse drag zoom msg request to smu:" + MsgUtil.filterPwdLogMessage(xml));
        NssCmd cmd = null;
        try
        {
            // Sent with the same PTZ control message type as ordinary PTZ commands. The SMU tells
            // them apart by the PTZ_FAST_LOCATE op code in the XML.
            cmd = NssClientAdapter.sendSyncNss(xml, NssMsgType.NSS_PTZ_CONTROL_REQ, nssPtzCtrlReqBean.getNodeCode(),
                    10000L);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            LOGGER.error("Device contrl get InterruptedException  error", e);
        }
        // A null cmd means an interrupt or no reply. respCode then stays 1 and the session gets
        // error 400.
        if (cmd != null)
        {
            NssXmlMessage nssXmlMessage = new NssXmlMessage();
            nssXmlMessage.decode(cmd.getNssBaseMessage());
            String respMsg = nssXmlMessage.getMessage();
            LOGGER.info("parse drag zoom msg response from smu:" + MsgUtil.filterPwdLogMessage(respMsg) + "respCode:"
                    + cmd.getNssBaseMessage().getRspCode());
            respCode = cmd.getNssBaseMessage().getRspCode();
        }
        
        // Only an SMU reply code of 0 counts as success. The success response carries no body.
        if (0 == respCode)
        {
            SipAdapter.doSuccessResponse(sipMsgRspBean.getSessionId(), null,
                    "application/MANSCDP+xml", null);
        }
        else
        {
            SipAdapter.doErrorResponse(sipMsgRspBean.getSessionId(), 400);
        }
    }
    
    /**
     * Errors are thrown as EIVSException rather than answered on the SIP session. The query result
     * is sent as a separate SIP message to the requesting domain.
     */
    @Override
    public void processPresetQueryRequest(SipMsgRspBean sipMsgRspBean)
            throws EIVSException
    {
        // 1.构造UAS消息体，SipUrlBean
        ExternDomainInfo externDomainInfo = domainInfoMemory.getExdomainInfo(sipMsgRspBean.getSrcCode());
        // externDomainInfo must exist for the source code, because its protocol type picks the
        // protocol info that addresses the reply.
        DomainProtocolInfo domainProtocolInfo = domainInfoMemory.getDomainProtocolInfo(externDomainInfo.getProtocolType());
        SipUrlBean sipUrlBean = new SipUrlBean();
        sipUrlBean.setExternDomainInfo(externDomainInfo);
        sipUrlBean.setDomainProtocolInfo(domainProtocolInfo);
        
        // 2.UAS消息XML体的转化
        Object presetResult =
                MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(),
                        sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType());
        // The body must convert to a SipPresetQueryReqBean. Any other result is rejected as a
        // parameter error.
        if (!(presetResult instanceof SipPresetQueryReqBean))
        {
            LOGGER.error("processPresetQueryRequest", "1",
                    "error occurred when transfer preset query sip request to bean.");
            throw new EIVSException("1", "parameter error.");
        }
        SipMsgBean querySipMsgBean = new SipMsgBean();
        querySipMsgBean.setContextType("application/MANSCDP+xml");
        querySipMsgBean.setResponseMsg(true);
        SipPresetQueryReqBean presetQueryReqBean = (SipPresetQueryReqBean)presetResult;
        CameraBean cameraBeanPara = new CameraBean();
        // The camera is found by the external domain code together with the device's connection
        // code. The same connection code could name different cameras in different domains.
        cameraBeanPara.setExDomainCode(sipMsgRspBean.getSrcCode());
        cameraBeanPara.setConnCode(presetQueryReqBean.getDeviceCode());
        CameraBean cameraBean = this.mediaServerService.getCameraInfoByConnCode(cameraBeanPara);
        if (null == cameraBean)
        {
            LOGGER.info("processPresetQueryRequest", "can not find device:" + presetQueryReqBean.getDeviceCode() + "@"
                    + sipMsgRspBean.getSrcCode());
            throw new EIVSException("1", "parameter error.");
        }
        // The SMU knows the camera by its camera code, so the request's connection code is
        // replaced before the query XML is built.
        presetQueryReqBean.setDeviceCode(cameraBean.getCamCode());
        
        // 3.发送预置位查询请求到SMU
        String presetQueryXML = PcgToSmuReqTrans.constructPresetQueryRequest(presetQueryReqBean);
        
        LOGGER.info("processPresetQueryRequest", "send preset query message to smu:" + presetQueryXML);
        // 4、相应结果发送回SIP
        NssCmd cmd = null;
        try
        {
            // Routed to the camera's NVR code. An interrupt restores the thread's interrupt flag
            // and then turns into an EIVSException.
            cmd = NssClientAdapter.sendSyncNss(presetQueryXML, NssMsgType.NSS_GET_PRESET_REQ, cameraBean.getNvrCode(),
                    30000L);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            LOGGER.error(" get preset list transactionNo error", e);
            throw new EIVSException("1", "interrupted when waiting response from smu.", e);
        }
        if (null == cmd)
        {
            LOGGER.error("processPresetQueryRequest", "1", "no preset query response from smu.");
            throw new EIVSException("1", "no response from smu.");
        }
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String respMsg = nssXmlMessage.getMessage();
        LOGGER.debug("processPresetQueryRequest",
                "received preset query response from smu. resp:" + MsgUtil.filterPwdLogMessage(respMsg));
        // An empty decoded body is treated as a failure, even when the reply code is 0.
        if (StringUtils.isEmpty(respMsg))
        {
            throw new EIVSException("1", "xml is null.");
        }
        // 5.解析预置位查询回包
        
        SipPresetQueryRspBean presetQueryRespBean = SmuToPcgRspTrans.parsePresetQueryResponse(respMsg);
        // A null parse result means the SMU reply could not be read as a preset list.
        if (null == presetQueryRespBean)
        {
            throw new EIVSException("1", "parameter error.");
        }
        // The external domain knows the device by its connection code, so the reply reverses the
        // camera-code swap. The SN echoes the request's sequence number so the peer can match the
        // reply.
        presetQueryRespBean.setDeviceID(cameraBean.getConnCode());
        presetQueryRespBean.setEncodeType(externDomainInfo.getEncodeType());
        presetQueryRespBean.setSn(sipMsgRspBean.getMsgSeq());
        
        // 限制报文长度
        List<PtzPresetInfo> presetList = presetQueryRespBean.getPresetList();
        // Trims the preset list to Pcg.getPresetResponseNumber() entries so the SIP body stays
        // bounded. With a limit of 100 and 150 presets returned, only presets 0 to 99 are sent. An
        // empty or null list is left as it is.
        if (!CollectionUtils.isEmpty(presetList) && presetList.size() > Pcg.getPresetResponseNumber())
        {
            // subList gives a view backed by the original list, not a copy.
            presetQueryRespBean.setPresetList(presetList.subList(0, Pcg.getPresetResponseNumber()));
        }
        
        // The response bean is converted to SIP XML using the request's own protocol and message
        // type, so DB33 and other peers each get their own format.
        querySipMsgBean.setMsgContent(MsgTransHandler.executeHttpToSipResp(presetQueryRespBean,
                sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType()));
        LOGGER.debug("sip message after transfer:" + querySipMsgBean.getMsgContent());
        // Sent as a new SIP message addressed by sipUrlBean rather than as a response on the
        // session. SipCommonCallback handles the outcome.
        SipAdapter.sendMessage(sipUrlBean, querySipMsgBean, new SipCommonCallback());
    }
    
    /**
     * Returns without acting on the request.
     */
    @Override
    public void iframeReq(SipMsgRspBean sipMsgRspBean)
            throws EIVSException
    {
    }
    
    /**
     * Converts the drag-zoom rectangle into two corner points on a 352x288 grid, then resolves the
     * camera and NVR. Each failure is logged and returns null.
     */
    private NssPtzCtrlReqBean parseSipReqXml(SipMsgRspBean sipMsgRspBean)
    {
        Document doc = null;
        try
        {
            // Parsed with SecurityDocumentHelper rather than DocumentHelper.parseText.
            doc = SecurityDocumentHelper.parseText(sipMsgRspBean.getSipContent());
        }
        catch (DocumentException e)
        {
            LOGGER.error("parseSipReqXml", "parseText error", e);
            return null;
        }
        Element root = doc.getRootElement();
        // DragZoomIn is looked for first. If both elements are present, DragZoomIn wins and
        // DragZoomOut is ignored.
        boolean DragZoomIn = true;
        Element dragZoomEle = root.element("DragZoomIn");
        if (dragZoomEle == null)
        {
            dragZoomEle = root.element("DragZoomOut");
            DragZoomIn = false;
        }
        if (dragZoomEle == null)
        {
            LOGGER.error("parseSipReqXml error, DragZoomIn or DragZoomOut element is missing");
            return null;
        }
        int LengthX;
        int LengthY;
        int MidPointX;
        int MidPointY;
        try
        {
            // Length and Width give the size of the sender's picture, which all coordinates are
            // scaled against. Requiring both to be positive prevents division by zero.
            int length = Integer.parseInt(dragZoomEle.elementText("Length"));
            int width = Integer.parseInt(dragZoomEle.elementText("Width"));
            if (length <= 0 || width <= 0)
            {
                LOGGER.error("parseSipReqXml error, invalid Length or Width:" + length + "," + width);
                return null;
            }
            
            // 按352x288坐标系换算
            LengthX = Integer.parseInt(dragZoomEle.elementText("LengthX")) * 352 / length;
            // Multiplying before dividing keeps integer precision. Length 704, Width 576, LengthX
            // 200 and LengthY 100 scale to LengthX 100 and LengthY 50.
            LengthY = Integer.parseInt(dragZoomEle.elementText("LengthY")) * 288 / width;
            MidPointX = Integer.parseInt(dragZoomEle.elementText("MidPointX")) * 352 / length;
            MidPointY = Integer.parseInt(dragZoomEle.elementText("MidPointY")) * 288 / width;
        }
        catch (NumberFormatException e)
        {
            LOGGER.error("parseSipReqXml", "parse drag zoom parameter error", e);
            return null;
        }
        
        // With the scaled midpoint (176,144), LengthX 100 and LengthY 50, leftXY is "126,169" and
        // rightXY is "226,119". X decreases and Y increases toward the left corner.
        String leftXY = MidPointX - LengthX / 2 + "," + (MidPointY + LengthY / 2);
        String rightXY = MidPointX + LengthX / 2 + "," + (MidPointY - LengthY / 2);
        
        NssPtzCtrlReqBean nssPtzCtrlReqBean = new NssPtzCtrlReqBean();
        // DeviceID is the connection code that the camera lookup below uses. A missing element
        // gives a null connection code.
        nssPtzCtrlReqBean.setConnCode(root.elementTextTrim("DeviceID"));
        // Zoom in and zoom out send the same two points in opposite order, and the order alone
        // tells the SMU the direction.
        if (DragZoomIn)
        {
            nssPtzCtrlReqBean.setParam1(leftXY);
            nssPtzCtrlReqBean.setParam2(rightXY);
        }
        else
        {
            nssPtzCtrlReqBean.setParam1(rightXY);
            nssPtzCtrlReqBean.setParam2(leftXY);
        }
        
        CameraBean cameraBeanPara = new CameraBean();
        cameraBeanPara.setExDomainCode(sipMsgRspBean.getSrcCode());
        cameraBeanPara.setConnCode(nssPtzCtrlReqBean.getConnCode());
        try
        {
            CameraBean cameraBean = this.mediaServerService.getCameraInfoByConnCode(cameraBeanPara);
            if (null == cameraBean)
            {
                LOGGER.error("parse zrag zoom SipReqXml error, can not find device by:"
                        + nssPtzCtrlReqBean.getConnCode());
                return null;
            }
            // The NVR code routes the request in sendSyncNss. The camera code fills CameraCode in
            // the request XML.
            nssPtzCtrlReqBean.setNodeCode(cameraBean.getNvrCode());
            nssPtzCtrlReqBean.setCameraCode(cameraBean.getCamCode());
        }
        catch (EIVSException e)
        {
            LOGGER.error("parse zrag zoom SipReqXml error", e);
            return null;
        }
        return nssPtzCtrlReqBean;
    }
    
    /**
     * Builds the PTZ_FAST_LOCATE XML for the SMU. DomainCode holds the NVR code, and Param1 and
     * Param2 are the corner points in the order parseSipReqXml chose.
     */
    private String bulidSetOsdRequest(NssPtzCtrlReqBean nssPtzCtrlReqBean)
    {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("Content");
        root.addElement("DomainCode").setText(nssPtzCtrlReqBean.getNodeCode());
        Element ptz = root.addElement("PTZ");
        ptz.addElement("CameraCode").setText(StringUtil.processNullStrToEmpty(nssPtzCtrlReqBean.getCameraCode()));
        // The op code is fixed, whatever the zoom direction.
        ptz.addElement("OPCode").setText("PTZ_FAST_LOCATE");
        ptz.addElement("Param1").setText(nssPtzCtrlReqBean.getParam1());
        ptz.addElement("Param2").setText(nssPtzCtrlReqBean.getParam2());
        
        return doc.asXML();
    }
    
    /**
     * Converts a SIP PTZ command into the SMU request bean. The 16-character hex command is split
     * into 8 byte pairs, ptzCodeExChange maps them to an op code and speed, and the camera lookup
     * fills in the camera and NVR codes.
     */
    private NssPtzCtrlReqBean sipPtzCtrlToHttp(SipPtzCtrlReqBean sipPtzCtrlReqBean)
            throws EIVSException
    {
        NssPtzCtrlReqBean nssPtzCtrlReqBean = new NssPtzCtrlReqBean();
        String ptzCmd = sipPtzCtrlReqBean.getPtzCmd();
        // Holds the eight two-character hex pairs of the command. Index 3 selects the operation,
        // and indexes 4 to 6 carry speed or preset values.
        String[] tempStr = new String[8];
        String connCode = sipPtzCtrlReqBean.getDeviceCode();
        try
        {
            // A null connection code is rejected before the camera lookup.
            if (null == connCode)
            {
                LOGGER.error("sipPtzCtrlToHttp", "2", "Conncode is null.");
                throw new EIVSException("2", "Conncode is null.");
            }
            CameraBean cameraBeanPara = new CameraBean();
            cameraBeanPara.setExDomainCode(sipPtzCtrlReqBean.getExDomainCode());
            cameraBeanPara.setConnCode(connCode);
            // The external domain code set on the bean is the DB33 connection domain code when
            // ptzCtrlReq replaced it, otherwise the SIP source code.
            CameraBean cameraBean = this.mediaServerService.getCameraInfoByConnCode(cameraBeanPara);
            if (null == cameraBean)
            {
                LOGGER.error("sipPtzCtrlToHttp", "2", "cameraBeanPara is null.");
                throw new EIVSException("2", "cameraBeanPara is null.");
            }
            // ptzCmd must have at least 16 characters. A shorter command throws
            // StringIndexOutOfBoundsException, which none of the catch blocks below handle.
            for (int i = 0; i < tempStr.length; i++)
            {
                tempStr[i] = ptzCmd.substring(i * 2, i * 2 + 2);
            }
            
            // A non-hex pair makes parseHex throw NumberFormatException, which the catch below
            // turns into EIVSException code 2.
            Object[] objAndSpeed = this.ptzCodeExChange(tempStr);
            
            nssPtzCtrlReqBean.setConnCode(sipPtzCtrlReqBean.getDeviceCode());
            nssPtzCtrlReqBean.setCameraCode(cameraBean.getCamCode());
            nssPtzCtrlReqBean.setExDomainCode(sipPtzCtrlReqBean.getExDomainCode());
            nssPtzCtrlReqBean.setOpCode(String.valueOf(objAndSpeed[0]));
            // For running a preset, Param1 is the preset number and Param2 is empty. For every
            // other op, including the "81" and "83" preset edits, Param1 is "2" and Param2 is the
            // speed or preset number.
            if ("PTZ_PREFAB_BIT_RUN".equals(nssPtzCtrlReqBean.getOpCode()))
            {
                nssPtzCtrlReqBean.setParam1(String.valueOf(objAndSpeed[1]));
                nssPtzCtrlReqBean.setParam2("");
            }
            else
            {
                nssPtzCtrlReqBean.setParam1("2");
                nssPtzCtrlReqBean.setParam2(String.valueOf(objAndSpeed[1]));
            }
            // A missing or non-numeric Sn throws NumberFormatException and is reported like a bad
            // command.
            nssPtzCtrlReqBean.setMsgSeq(Integer.parseInt(sipPtzCtrlReqBean.getSn()));
            nssPtzCtrlReqBean.setControlPriority(sipPtzCtrlReqBean.getControlPriority());
            
            nssPtzCtrlReqBean.setNodeCode(cameraBean.getNvrCode());
        }
        catch (DataAccessException e)
        {
            // Database errors from the camera lookup are turned into EIVSException code 5005.
            LOGGER.error("sipPtzCtrlToHttp", "5005", "DB error.", e);
            throw new EIVSException("5005", "DB error.", e);
        }
        catch (NumberFormatException e)
        {
            
            LOGGER.error("sipPtzCtrlToHttp", "2", "Parse t669 ptzCmd fail.", e);
            throw new EIVSException("2", "Parse t669 ptzCmd fail.", e);
        }
        
        return nssPtzCtrlReqBean;
    }
    
    /*将Command转化成操作码. 返回操作码和速度*/
    private Object[] ptzCodeExChange(String[] cmd)
    {
        // Slot 0 holds the op name (or the raw "81"/"83" for preset edits) and slot 1 the speed or
        // preset number as an Integer.
        Object[] obj = new Object[2];
        String direct = "";
        // If cmd[3] matches none of the codes below, the result is an empty op code with speed 0.
        int speed = 0;
        // The comparisons are case-sensitive, so a lower-case "0a" matches nothing and falls
        // through to the empty op code.
        if ("08".equals(cmd[3]))
        {
            direct = "PTZ_UP";
            // Up and down read their speed from pair 5. Left, right and the four diagonals read
            // pair 4.
            speed = this.panTiltSpeed(this.parseHex(cmd[5]));
        }
        else if ("04".equals(cmd[3]))
        {
            direct = "PTZ_DOWN";
            speed = this.panTiltSpeed(this.parseHex(cmd[5]));
            
        }
        else if ("02".equals(cmd[3]))
        {
            direct = "PTZ_LEFT";
            speed = this.panTiltSpeed(this.parseHex(cmd[4]));
        }
        else if ("01".equals(cmd[3]))
        {
            direct = "PTZ_RIGHT";
            speed = this.panTiltSpeed(this.parseHex(cmd[4]));
            
        }
        else if ("0A".equals(cmd[3]))
        {
            direct = "PTZ_UP_LEFT";
            speed = this.panTiltSpeed(this.parseHex(cmd[4]));
        }
        else if ("06".equals(cmd[3]))
        {
            direct = "PTZ_DOWN_LEFT";
            speed = this.panTiltSpeed(this.parseHex(cmd[4]));
        }
        else if ("09".equals(cmd[3]))
        {
            direct = "PTZ_UP_RIGHT";
            speed = this.panTiltSpeed(this.parseHex(cmd[4]));
            
        }
        else if ("05".equals(cmd[3]))
        {
            direct = "PTZ_DOWN_RIGHT";
            speed = this.panTiltSpeed(this.parseHex(cmd[4]));
            
        }
        else if ("10".equals(cmd[3]))
        {
            direct = "PTZ_LENS_ZOOM_IN";
            // Zoom speed comes from the upper four bits of pair 6. 0x50 gives 5, and 5 / 1.5
            // rounded up is 4.
            speed = this.zoomSpeed(this.parseHex(cmd[6]));
        }
        else if ("20".equals(cmd[3]))
        {
            direct = "PTZ_LENS_ZOOM_OUT";
            speed = this.zoomSpeed(this.parseHex(cmd[6]));
        }
        else if ("00".equals(cmd[3]))
        {
            // Stop carries no speed.
            direct = "PTZ_STOP";
            speed = 0;
        }
        else if ("81".equals(cmd[3]))
        {
            direct = "81";
            // Preset commands read pair 5 as a plain preset number without speed scaling. 0x0A
            // becomes preset 10.
            speed = this.parseHex(cmd[5]);
        }
        else if ("83".equals(cmd[3]))
        {
            direct = "83";
            speed = this.parseHex(cmd[5]);
        }
        else if ("82".equals(cmd[3]))
        {
            // Only this preset operation gets a named op code. Edits keep the raw "81"/"83", which
            // ptzCtrlReq checks for.
            direct = "PTZ_PREFAB_BIT_RUN";
            speed = this.parseHex(cmd[5]);
        }
        else if ("48".equals(cmd[3]))
        {
            direct = "PTZ_LENS_APERTURE_CLOSE";
            speed = this.panTiltSpeed(this.parseHex(cmd[5]));
        }
        else if ("44".equals(cmd[3]))
        {
            direct = "PTZ_LENS_APERTURE_OPEN";
            speed = this.panTiltSpeed(this.parseHex(cmd[5]));
        }
        else if ("42".equals(cmd[3]))
        {
            direct = "PTZ_LENS_FOCAL_NEAT";
            speed = this.panTiltSpeed(this.parseHex(cmd[4]));
        }
        else if ("41".equals(cmd[3]))
        {
            direct = "PTZ_LENS_FOCAL_FAR";
            speed = this.panTiltSpeed(this.parseHex(cmd[4]));
        }
        // Speed is autoboxed to Integer and later turned into text with String.valueOf.
        obj[0] = direct;
        obj[1] = speed;
        return obj;
    }
    
    /**
     * Scales a byte from 0 to 255 down to about 0 to 10, rounding up: 255 gives 10, 16 (0.63)
     * gives 1, and 0 gives 0.
     */
    private int panTiltSpeed(int speed)
    {
        return (int)Math.ceil(speed / 25.5);
    }
    
    /**
     * Keeps the upper four bits (0 to 15) and scales them to 0 to 10, rounding up: 0xF0 gives 15 /
     * 1.5 = 10, and 0x30 gives 2.
     */
    private int zoomSpeed(int speed)
    {
        return (int)Math.ceil((speed >> 4) / 1.5);
    }
    
    /**
     * Reads two hex characters as a number. Both "0A" and "0a" give 10, and other characters throw
     * NumberFormatException.
     */
    private int parseHex(String s)
    {
        return Integer.parseInt(s, 16);
    }
    
    /**
     * Sends a preset save to the SMU for the camera's NVR and returns the SMU reply code, or 1
     * when there is no reply. An interrupt is rethrown as EIVSException code 279139000.
     */
    private int modPresetPtz(NssPtzCtrlReqBean ptzCtrlReqBeanTemp)
            throws EIVSException
    {
        int respCode = 1;
        String reqMsg = PcgToSmuReqTrans.constructPresetPtzRequest(ptzCtrlReqBeanTemp);
        
        NssCmd cmd = null;
        try
        {
            // 发送云台控制信息给SMU NodeCode为SMU编码
            cmd = NssClientAdapter.sendSyncNss(reqMsg,
                    NssMsgType.NSS_MOD_PRESET_REQ,
                    ptzCtrlReqBeanTemp.getNodeCode(),
                    10000L);
            
            // Logged only after sendSyncNss returns, so an interrupted send is not logged here.
            LOGGER.info("modPresetPtz", "send a add ptzPreset Req msg to smu: " + MsgUtil.filterPwdLogMessage(reqMsg));
            
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            LOGGER.error(" Device contrl get transactionNo error", e);
            throw new EIVSException("279139000", "Device contrl get transactionNo error", e);
        }
        
        // 4 处理SMU回包
        if (null != cmd)
        {
            // The reply body is not read. Only the code is returned, and ptzCtrlReq treats 0 as
            // success.
            respCode = cmd.getNssBaseMessage().getRspCode();
        }
        LOGGER.info("modPresetPtz", "receive add ptzPreset RspCode from smu: " + respCode);
        
        return respCode;
    }
    
    /**
     * Same as modPresetPtz but with the delete message type. The request XML comes from the same
     * builder, so the op code in the bean is what tells save from delete.
     */
    private int delPresetPtz(NssPtzCtrlReqBean ptzCtrlReqBeanTemp)
            throws EIVSException
    {
        int respCode = 1;
        String reqMsg = PcgToSmuReqTrans.constructPresetPtzRequest(ptzCtrlReqBeanTemp);
        NssCmd cmd = null;
        try
        {
            // 发送云台控制信息给SMU NodeCode为SMU编码
            cmd = NssClientAdapter.sendSyncNss(reqMsg,
                    NssMsgType.NSS_DEL_PRESET_REQ,
                    ptzCtrlReqBeanTemp.getNodeCode(),
                    10000L);
            
            LOGGER.info("delPresetPtz", "send a delete ptzPreset Req msg to smu: "
                    + MsgUtil.filterPwdLogMessage(reqMsg));
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            LOGGER.error(" Device contrl get transactionNo error");
            throw new EIVSException("279139000", "Device contrl get transactionNo error", e);
        }
        // 4 处理SMU回包
        if (null != cmd)
        {
            respCode = cmd.getNssBaseMessage().getRspCode();
        }
        LOGGER.info("delPresetPtz", "receive del ptzPreset RspCode from smu: " + respCode);
        return respCode;
    }
    
    /**
     * DB33协议的协议类型为6
     * 
     * @param protocol
     * @return
     */
    private boolean isDB33(int protocol)
    {
        // Per the method's own comment, protocol type 6 is DB33. Any other value, including the 0
        // left by a failed parse in ptzCtrlReq, counts as non-DB33.
        if (protocol == 6)
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    public void setHomePositionReq(SipMsgRspBean sipMsgRspBean)
    {
        int respCode = 1;
        // Returns null on bad XML, missing HomePosition children or an unknown camera. The method
        // then returns without sending a SIP response.
        NssHomePositionCtrlReqBean nssPtzCtrlReqBean = parseHomePositionCtrlReq(sipMsgRspBean);
        if (nssPtzCtrlReqBean == null)
        {
            LOGGER.info("parse home position sip message error:" + sipMsgRspBean.getSipContent());
            return;
        }
        String xml = PcgToSmuReqTrans.constructHomePositionRequest(nssPtzCtrlReqBean);
        LOGGER.info("parse home position msg request to smu:" + MsgUtil.filterPwdLogMessage(xml));
        NssCmd cmd = null;
        try
        {
            // Sent with the set-guard-position message type to the camera's NVR. An interrupt
            // restores the flag and leaves cmd null, which leads to error 400.
            cmd = NssClientAdapter.sendSyncNss(xml, NssMsgType.NSS_SET_GUARD_POSITION_REQ, nssPtzCtrlReqBean.getNodeCode(),
                    10000L);
            LOGGER.info("comeinto 2 ");
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            LOGGER.error("home position get InterruptedException  error", e);
        }
        if (cmd != null)
        {
            NssXmlMessage nssXmlMessage = new NssXmlMessage();
            nssXmlMessage.decode(cmd.getNssBaseMessage());
            String respMsg = nssXmlMessage.getMessage();
            LOGGER.info("parse home position msg response from smu:" + MsgUtil.filterPwdLogMessage(respMsg)
                    + "respCode:" + cmd.getNssBaseMessage().getRspCode());
            // An SMU reply code of 0 is the only value that counts as success.
            respCode = cmd.getNssBaseMessage().getRspCode();
        }
        
        // The success reply carries a DeviceControl body built from the request's sequence number and
        // device code.
        if (0 == respCode)
        {   
            // msgSeq is written as the SN. If it is null, String.valueOf writes the text "null".
            String xmlResp = scuccesResp(sipMsgRspBean.getMsgSeq(),
                    nssPtzCtrlReqBean.getConnCode(), "OK");
            // Uses the doSuccessResponse overload that takes the method name "MESSAGE" and a body,
            // unlike the PTZ and drag-zoom paths.
            SipAdapter.doSuccessResponse("MESSAGE", sipMsgRspBean.getSessionId(), xmlResp);
        }
        else
        {       
            SipAdapter.doErrorResponse(sipMsgRspBean.getSessionId(), 400);
        }
        
    }
    
    
    /**
     * 生成正确响应体
     * 
     * @return
     */
    private String scuccesResp(Integer sn,String deviceID,String result)
    {
        // Builds a body such as
        // <Response><CmdType>DeviceControl</CmdType><SN>7</SN><DeviceID>…</DeviceID><Result>OK</Result></Response>,
        // with the elements in that order.
        Document document = DocumentHelper.createDocument();
        Element rootElement = document.addElement("Response");
        rootElement.addElement("CmdType").setText("DeviceControl");
        rootElement.addElement("SN").setText(String.valueOf(sn));
        rootElement.addElement("DeviceID").setText(deviceID);
        rootElement.addElement("Result").setText(result);
        return document.asXML();
    }
    
    /**
     * 处理看守位查询请求，查询SMU后将结果发送回请求域
     * @param sipMsgRspBean  void
     * @throws EIVSException 
     * @see com.huawei.pcg.service.device.DevCtrlServerService#processHomePositionQueryReq(com.huawei.pcg.protocol.sip.bean.SipMsgRspBean)
     */
    @Override
    public void processHomePositionQueryReq(SipMsgRspBean sipMsgRspBean)
            throws EIVSException
    {
        // Follows the same steps as processPresetQueryRequest, including the request and response
        // bean types, but uses the home-position XML builder and parser, another message type and
        // no list trimming.
        ExternDomainInfo externDomainInfo = domainInfoMemory.getExdomainInfo(sipMsgRspBean.getSrcCode());
        DomainProtocolInfo domainProtocolInfo = domainInfoMemory.getDomainProtocolInfo(externDomainInfo.getProtocolType());
        SipUrlBean sipUrlBean = new SipUrlBean();
        sipUrlBean.setExternDomainInfo(externDomainInfo);
        sipUrlBean.setDomainProtocolInfo(domainProtocolInfo);
        
        LOGGER.info("processHomePositionQueryReq", "receive homeposition query request from domain["
                + externDomainInfo.getConnDomainCode() + "], sipMsgRspBean[" + sipMsgRspBean + "]");
        // 2.UAS消息XML体的转化
        Object presetResult =
                MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(),
                        sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType());
        // The home-position query body must also convert to a SipPresetQueryReqBean, or the
        // request is rejected as a parameter error.
        if (!(presetResult instanceof SipPresetQueryReqBean))
        {
            LOGGER.error("processHomePositionQueryReq", "1",
                    "error occurred when transfer homeposition query sip request to bean.");
            throw new EIVSException("1", "parameter error.");
        }
        SipPresetQueryReqBean presetQueryReqBean = (SipPresetQueryReqBean)presetResult;
        CameraBean cameraBeanPara = new CameraBean();
        cameraBeanPara.setExDomainCode(sipMsgRspBean.getSrcCode());
        cameraBeanPara.setConnCode(presetQueryReqBean.getDeviceCode());
        CameraBean cameraBean = this.mediaServerService.getCameraInfoByConnCode(cameraBeanPara);
        if (null == cameraBean)
        {
            LOGGER.info("processHomePositionQueryReq",
                    "can not find device:" + presetQueryReqBean.getDeviceCode());
            throw new EIVSException("1", "parameter error.");
        }
        // The connection code is swapped for the camera code before the SMU request is built, and
        // reversed in the reply below.
        presetQueryReqBean.setDeviceCode(cameraBean.getCamCode());
        
        // 3.发送看守位查询请求到SMU
        String homepositionQueryXML = PcgToSmuReqTrans.constructHomePositionQueryRequest(presetQueryReqBean);
        
        LOGGER.info("processHomePositionQueryReq", "send homeposition query message to smu:"
                + homepositionQueryXML);
        // 4、相应结果发送回SIP
        NssCmd cmd = null;
        try
        {
            // Routed to the camera's NVR code with the get-guard-position message type. A null cmd
            // becomes an EIVSException.
            cmd = NssClientAdapter.sendSyncNss(homepositionQueryXML, NssMsgType.NSS_GET_GUARD_POSITION_REQ,
                    cameraBean.getNvrCode(), 15000L);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            LOGGER.error("query homeposition info error", e);
            throw new EIVSException("1", "interrupted when waiting response from smu.", e);
        }
        if (null == cmd)
        {
            LOGGER.error("processHomePositionQueryReq", "1", "no homeposition query response from smu.");
            throw new EIVSException("1", "no response from smu.");
        }
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String respMsg = nssXmlMessage.getMessage();
        LOGGER.debug("processHomePositionQueryReq","received homeposition query response from smu. resp:"
                        + MsgUtil.filterPwdLogMessage(respMsg));
        // An empty reply body is a failure even when the SMU reply code is 0.
        if(StringUtil.isNullorEmpty(respMsg))
        {
            throw new EIVSException("1", "xml is null.");
        }
        //5. 解析看守位查询回包
                
        SipPresetQueryRspBean homepositionQueryRespBean =
                SmuToPcgRspTrans.parseHomePositionQueryRsp(respMsg);
        if(null==homepositionQueryRespBean)
        {
            throw new EIVSException("1", "parameter error.");
        }
        // The reply names the device by its connection code and echoes the request's sequence
        // number as the SN.
        homepositionQueryRespBean.setDeviceID(cameraBean.getConnCode());
        homepositionQueryRespBean.setEncodeType(externDomainInfo.getEncodeType());
        homepositionQueryRespBean.setSn(sipMsgRspBean.getMsgSeq());
        SipMsgBean querySipMsgBean = new SipMsgBean();      
        querySipMsgBean.setContextType("application/MANSCDP+xml");
        querySipMsgBean.setResponseMsg(true);
        // Encoded for the requesting domain's protocol and message type, then sent as a new SIP
        // message, not as a session response.
        querySipMsgBean.setMsgContent(MsgTransHandler.executeHttpToSipResp(homepositionQueryRespBean,
                sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType()));
        LOGGER.debug("sip message after transfer:"
                + querySipMsgBean.getMsgContent());
        SipAdapter.sendMessage(sipUrlBean, querySipMsgBean, new SipCommonCallback());
        
    }
    
    /**
     * Copies Enabled, ResetTime and PresetIndex from the HomePosition element into the request
     * bean, then resolves the camera and NVR codes from DeviceID. Each failure returns null.
     */
    private NssHomePositionCtrlReqBean parseHomePositionCtrlReq(SipMsgRspBean sipMsgRspBean)
    {
        NssHomePositionCtrlReqBean nssPtzCtrlReqBean = new NssHomePositionCtrlReqBean();
        Document doc = null;
        try
        {
            // Parsed with SecurityDocumentHelper, as in parseSipReqXml.
            doc = SecurityDocumentHelper.parseText(sipMsgRspBean.getSipContent());
        }
        catch (DocumentException e)
        {
            LOGGER.error("parseHomePositionCtrlReq", "parse xml error", e);
            return null;
        }
        
        Element root = doc.getRootElement();
        // HomePosition, Enabled and ResetTime must be present. A missing one makes the parse
        // return null.
        Element homePosition = root.element("HomePosition");
        if (null == homePosition || null == homePosition.element("Enabled")
                || null == homePosition.element("ResetTime"))
        {
            LOGGER.error("parseHomePositionCtrlReq error, HomePosition, Enabled or ResetTime element is missing");
            return null;
        }

        // 1、是否启用看守位 Enabled
        Element enabledElement=homePosition.element("Enabled");
        // Enabled is copied as trimmed text without checking its value.
        String enabled=enabledElement.getTextTrim();
        nssPtzCtrlReqBean.setEnableHomePosition(enabled);

        // 2、自动归位时间 ResetTime
        Element resetTimeElement=homePosition.element("ResetTime");
        String resetTime=resetTimeElement.getTextTrim();
        // ResetTime is passed to the SMU as Param1.
        nssPtzCtrlReqBean.setParam1(resetTime);

        // 3、预置位标识  PresetIndex
        String presetIndex="1";
        // When PresetIndex is absent the default "1" is used. When present its text is taken
        // untrimmed, unlike Enabled and ResetTime.
        if(null!=homePosition.element("PresetIndex"))
        {
            presetIndex=homePosition.elementText("PresetIndex");
        }
        nssPtzCtrlReqBean.setParam2(presetIndex);
       
        if(null != root.addElement("DeviceID"))
          nssPtzCtrlReqBean.setConnCode(root.elementTextTrim("DeviceID"));
           
        // The camera is found by source domain code and connection code, as in the other request
        // paths.
        CameraBean cameraBeanPara = new CameraBean();
        cameraBeanPara.setExDomainCode(sipMsgRspBean.getSrcCode());
        cameraBeanPara.setConnCode(nssPtzCtrlReqBean.getConnCode());
        try
        {
            CameraBean cameraBean = this.mediaServerService.getCameraInfoByConnCode(cameraBeanPara);
            if (null == cameraBean)
            {
                LOGGER.error("parse homeposition xml error, can not find device by:"
                        + nssPtzCtrlReqBean.getConnCode());
                return null;
            }
            // The NVR code routes the request in setHomePositionReq, and the camera code
            // identifies the camera to the SMU.
            nssPtzCtrlReqBean.setNodeCode(cameraBean.getNvrCode());
            nssPtzCtrlReqBean.setCameraCode(cameraBean.getCamCode());
        }
        catch (EIVSException e)
        {
            LOGGER.error("parse homeposition xml error", e);
            return null;
        }
        return nssPtzCtrlReqBean;
    }
}
