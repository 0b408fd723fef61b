/*
 * Handles reset-alarm requests that an external domain sends in over SIP. The request is parsed
 * and the reply URL resolved, then the alarm-output connection code is mapped to NVR and camera
 * codes through MediaServerService. The request is forwarded synchronously to the SMU over NSS,
 * and the SMU's header response code is turned into a SIP reply for the external domain.
 * Unparseable content gets a generic error reply through errorResponse. Any EIVSException is
 * logged and swallowed, so the caller never sees an exception from here.
 */
package com.huawei.pcg.service.alarm.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssHeader;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.ResetAlarmRspBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipResetAlarmReqBean;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuReqTrans;
import com.huawei.pcg.protocol.nss.NssClientAdapter;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.alarm.ResetAlarmServerService;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.service.media.bean.CameraBean;

import org.springframework.beans.factory.annotation.Autowired;

public class ResetAlarmServerServiceImpl implements ResetAlarmServerService {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private CommonManager commonManager;

    @Autowired
    private MediaServerService mediaServerService;
    
    public ResetAlarmServerServiceImpl() {
    }
    
    /**
     * 
     * forward an external domain's reset alarm request to smu and answer the external domain
     * 
     */
    @Override
    public void processExternResetAlarmRequest(SipMsgRspBean sipMsgRspBean) {
        
        // The protocol and message type are used both to parse the request and to build the reply,
        // so the answer uses the request's own format.
        String resetAlarmSrcCode = sipMsgRspBean.getSrcCode();
        String resetAlarmProtocolType = sipMsgRspBean.getProtocolType();
        String resetAlarmMsgType = sipMsgRspBean.getMsgType();
        
        try {
            Object resetAlarmObject = MsgTransHandler.executeSipReqXmlToBean(
                    sipMsgRspBean.getSipContent(), resetAlarmProtocolType, resetAlarmMsgType);
            // 获取SIP协议的Url
            SipUrlBean sipUrlBean = commonManager.getServerSipUrlBean(resetAlarmSrcCode, 
                    Integer.parseInt(resetAlarmProtocolType));
            
            // Without a URL there is no way to answer, so the request is dropped without a reply.
            if (null == sipUrlBean) {
                return;
            }
            
            if (null == resetAlarmObject) {
                errorResponse(sipUrlBean, sipMsgRspBean);
                return;
            }
            
            // A parsed body of any other type is dropped without a reply, unlike a null parse,
            // which gets an error reply.
            if (!(resetAlarmObject instanceof SipResetAlarmReqBean)) {
                return;
            }
            
            SipResetAlarmReqBean sipResetAlarmReqBean = (SipResetAlarmReqBean) resetAlarmObject;
            
            CameraBean cameraBeanPara = new CameraBean();
            cameraBeanPara.setExDomainCode(sipMsgRspBean.getSrcCode());
            cameraBeanPara.setConnCode(sipResetAlarmReqBean.getAlarmOutCode());
            
            // The camera is looked up by source domain plus connection code; its NVR code also
            // becomes the NSS target below.
            CameraBean cameraBean = mediaServerService.getCameraInfoByConnCode(cameraBeanPara);
            
            sipResetAlarmReqBean.setNvrCode(cameraBean.getNvrCode());
            sipResetAlarmReqBean.setCamCode(cameraBean.getCamCode());
            
            String resetAlarm = PcgToSmuReqTrans.constructResetAlarmRequest(sipResetAlarmReqBean);
            LOGGER.info("processExternResetAlarmRequest", "msg from pcg to smu is :\n" + resetAlarm);

            NssCmd cmd = null;
            try {
                // Blocks for up to 30000 ms. If interrupted, cmd stays null and the thread's
                // interrupt flag is restored.
                cmd = NssClientAdapter.sendSyncNss(resetAlarm, 
                        NssMsgType.NSS_SET_ALARM_OUT_STATE_REQ, cameraBean.getNvrCode(), 30000L);
            } catch (InterruptedException e) {
                LOGGER.error("processExternResetAlarmRequest error", e);
                Thread.currentThread().interrupt();
            }
            
            // When cmd is null, nothing is sent back to the external domain; only an error is
            // logged.
            if (null != cmd) {
                NssXmlMessage nssXmlMessage = new NssXmlMessage();
                nssXmlMessage.decode(cmd.getNssBaseMessage());
                NssHeader header = nssXmlMessage.getHeader();

                LOGGER.info("msg response from smu is:\n" + header);
                
                // 本地还有消息响应
                ResetAlarmRspBean resetAlarmRspBean = new ResetAlarmRspBean();
                
                resetAlarmRspBean.setAlarmOutCode(sipResetAlarmReqBean.getAlarmOutCode());
                // The incoming SIP sequence is echoed so the external domain can match the reply
                // to its request.
                resetAlarmRspBean.setMsgSeq(sipMsgRspBean.getMsgSeq());
                // A response code of 0 maps to "0", and any other code maps to "1"; for example, 3
                // gives "1".
                if (Integer.valueOf(0).intValue() == header.getRspCode()) {
                    resetAlarmRspBean.setResultCode("0");
                } else {
                    resetAlarmRspBean.setResultCode("1");
                }
                
                String resetAlarmRespData = MsgTransHandler.executeHttpToSipResp(resetAlarmRspBean,
                        resetAlarmProtocolType, resetAlarmMsgType);
                
                SipMsgBean sipMsgBean = commonManager.getSipMsgBean(resetAlarmRespData, 
                        "application/MANSCDP+xml", true);

                SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
                
                LOGGER.info("processExternResetAlarmRequest", "response a success message to domainCode["
                        + resetAlarmSrcCode + "] resetAlarmRespData["
                        + resetAlarmRespData + "]");
            } else {
                LOGGER.error("when processExternResetAlarmRequest and send sync nss message, interrupted excetption occurs.");
            }
        } catch (EIVSException e) {
            LOGGER.error("processExternResetAlarmRequest error", e);
            return;
        }
    }

    /**
     * Builds a generic error reply in the request's protocol and message type, with the source
     * code in the alarm-output field and the request's sequence echoed. Any EIVSException it
     * throws propagates to the caller's catch block.
     */
    private void errorResponse(SipUrlBean sipUrlBean, SipMsgRspBean sipMsgRspBean)
            throws EIVSException {
        SipResetAlarmReqBean sipResetAlarmReqBean = new SipResetAlarmReqBean();
        sipResetAlarmReqBean.setAlarmOutCode(sipMsgRspBean.getSrcCode());
        sipResetAlarmReqBean.setMsgSeq(sipMsgRspBean.getMsgSeq());

        String resetAlarmErrorRespData = MsgTransHandler.commonErrorResp(sipResetAlarmReqBean, 
                sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType());

        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(resetAlarmErrorRespData,
                "application/MANSCDP+xml", true);

        SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());

        LOGGER.info("errorResponse", "response a failed message to domainCode["
                + sipMsgRspBean.getSrcCode() + "] resetAlarmErrorRespData["
                + resetAlarmErrorRespData + "]");
    }
}
