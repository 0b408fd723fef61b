/*
 * Turns NSS manual-recording start and stop commands into SIP MESSAGE requests to an external
 * domain and handles the SIP responses. Each request is registered in DeviceControlManager under a
 * fresh sequence number, together with a 30-second timeout timer, before it is sent. If the send
 * fails, both are removed again. A response is matched back by that sequence number. It is then
 * answered to NSS and triggers a recording-state notification. Finally it starts or cancels a
 * per-camera auto-stop timer. Those timers are tracked in a static map shared by all instances.
 */
package com.huawei.pcg.service.record.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.manager.DeviceControlManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.model.commonbean.DeviceControlInfoBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssHandleRecordReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipHandleRecordRspBean;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgReqTrans;
import com.huawei.pcg.protocol.nss.NssClientAdapter;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.record.HandleRecordClientService;
import com.huawei.pcg.service.record.bean.HandleRecordBean;
import com.huawei.pcg.service.record.timer.DeviceControlTimoutTimer;
import com.huawei.pcg.service.record.timer.StopHandleRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;

public class HandleRecordClientServiceImpl implements HandleRecordClientService {
    /**
     * In seconds; multiplied by 1000 when scheduling, giving 30000 ms.
     */
    private static final int SIP_MESSAGE_RESP_TIMEOUT = 30;

    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Static, so shared by every instance. It is keyed "cameraCode#domainId", and all compound
     * read-modify-write access happens inside the synchronized block in stopRecordTimer.
     */
    private static Map<String, HandleRecordBean> handleRecordTimerMap = new ConcurrentHashMap<String, HandleRecordBean>();

    private ScheduledManager scheduleManager = ScheduledManager.getInstance();

    private DomainInfoMemory hanldeDomainInfo = DomainInfoMemory.getInstance();

    private DeviceControlManager deviceControlManager = DeviceControlManager.getInstance();

    /**
     * Only this collaborator is injected; the other three are singletons fetched when the object
     * is built.
     */
    @Autowired
    private CommonManager commonManager;

    @Override
    public void startRecord(NssCmd msg) throws EIVSException {
        NssHandleRecordReqBean httpHandleRecordReqBean = SmuToPcgReqTrans.parseHandleRecordReqMsgFromSmu(msg);

        LOGGER.info("pcg recieve a start handle Record request,content:" + httpHandleRecordReqBean);

        // Resolves the target external domain from the request's domain ID. Its connection code
        // becomes the extern domain code in the SIP body and is the prefix for the camera code
        // conversion below.
        ExternDomainInfo externInfo =
                hanldeDomainInfo.getExdomainInfoById(httpHandleRecordReqBean.getExdomainId());
        httpHandleRecordReqBean.setExternDomainCode(externInfo.getConnDomainCode());

        // 获取connect信息 发送 SIP MESSAGE
        DomainProtocolInfo protocolInfo = hanldeDomainInfo.getDomainProtocolInfo(externInfo.getProtocolType());

        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externInfo, protocolInfo);

        // The same sequence number is written into the SIP body and used as the key for the
        // registry entry and the timeout timer. The response carries it back, which is how
        // processHandleRecordRsp finds this request.
        int msgSeq = MsgSeqManager.getDevCtrlMsgSeq();
        httpHandleRecordReqBean.setSipMsgSeq(msgSeq);
        // "Record" here versus "StopRecord" in stopRecord is the only body-level difference
        // between start and stop.
        httpHandleRecordReqBean.setRecordType("Record");

        // 把iscs系统的摄像机编码转换IPC厂家编码
        String cameraCode = httpHandleRecordReqBean.getCameraCode();
        String exCameraCode = commonManager.convertToIpcDeviceId(externInfo.getConnDomainCode(), cameraCode);
        httpHandleRecordReqBean.setCameraCode(exCameraCode);

        String reqData = MsgTransHandler.executeHttpToSipReq(httpHandleRecordReqBean,
                String.valueOf(sipUrlBean.getExternDomainInfo().getProtocolType()), String.valueOf(msg.getMsgType()));
        // An empty translation means the protocol has no mapping for this message type. The throw
        // happens before any registry entry or timer exists, so there is nothing to clean up.
        if (StringUtils.isEmpty(reqData)) {
            throw new EIVSException("279139014",
                    "device not support this operation. cameraCode:" + httpHandleRecordReqBean.getCameraCode());
        }

        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);

        // Everything the response handler needs is stored here. That includes the original command
        // for replying, the reply type that marks this as a start, and the user, method and record
        // time that stopRecordTimer uses.
        DeviceControlInfoBean deviceControlInfoBean = new DeviceControlInfoBean();
        deviceControlInfoBean.setHttpMsgSeq(httpHandleRecordReqBean.getMsgSeq());
        deviceControlInfoBean.setNssRspMsgType(NssMsgType.NSS_START_RECORD_RSP);
        deviceControlInfoBean.setMsgType(String.valueOf(msg.getMsgType()));
        deviceControlInfoBean.setCmd(msg);
        // 保存userId 用来响应给网管
        deviceControlInfoBean.setUserId(httpHandleRecordReqBean.getUserId());
        deviceControlInfoBean.setUserDomain(httpHandleRecordReqBean.getUserDomain());
        deviceControlInfoBean.setRecordMethod(httpHandleRecordReqBean.getRecordMethod());
        deviceControlInfoBean.setRecordTime(httpHandleRecordReqBean.getRecordTime());
        deviceControlManager.putDeviceControlInfo(msgSeq, deviceControlInfoBean);

        // The timer is scheduled before sending, so even a very fast response finds a timer it can
        // cancel.
        DeviceControlTimoutTimer handleRecordTimeTask = new DeviceControlTimoutTimer(msgSeq);
        // 30秒没有收到response的场景
        scheduleManager.schedule(handleRecordTimeTask, (long) SIP_MESSAGE_RESP_TIMEOUT * 1000, msgSeq,
                "DEVICE_CTRL");

        try {
            // On send failure both the timer and the registry entry are undone, so neither
            // outlives the failed request.
            SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
        } catch (EIVSException e) {
            scheduleManager.cancelTimerTask(msgSeq, "DEVICE_CTRL");
            deviceControlManager.removeDeviceControlInfo(msgSeq);
            LOGGER.error("startRecord", "send sip message fail", e);
            throw new EIVSException("279139000", "send sip message fail", e);
        }
    }

    @Override
    public void stopRecord(NssCmd msg, boolean isTimeout) throws EIVSException {
        NssHandleRecordReqBean httpHandleRecordReqBean = SmuToPcgReqTrans.parseHandleRecordReqMsgFromSmu(msg);

        LOGGER.info("pcg recieve a stop handle Record  request,content:" + httpHandleRecordReqBean);

        ExternDomainInfo externDomainInfo =
                hanldeDomainInfo.getExdomainInfoById(httpHandleRecordReqBean.getExdomainId());
        httpHandleRecordReqBean.setExternDomainCode(externDomainInfo.getConnDomainCode());

        // 获取connect信息 发送 SIP MESSAGE
        DomainProtocolInfo domainProtocolInfo =
                hanldeDomainInfo.getDomainProtocolInfo(externDomainInfo.getProtocolType());

        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);

        int msgSeq = MsgSeqManager.getDevCtrlMsgSeq();
        httpHandleRecordReqBean.setSipMsgSeq(msgSeq);
        httpHandleRecordReqBean.setRecordType("StopRecord");

        // 把iscs系统的摄像机编码转换IPC厂家编码
        String cameraCode = httpHandleRecordReqBean.getCameraCode();
        String exCameraCode = commonManager.convertToIpcDeviceId(externDomainInfo.getConnDomainCode(), cameraCode);
        httpHandleRecordReqBean.setCameraCode(exCameraCode);

        String reqData = MsgTransHandler.executeHttpToSipReq(httpHandleRecordReqBean,
                String.valueOf(sipUrlBean.getExternDomainInfo().getProtocolType()), String.valueOf(msg.getMsgType()));
        if (StringUtils.isEmpty(reqData)) {
            // The unsupported-operation error code differs from the one used by startRecord.
            throw new EIVSException("112002",
                    "device not support this operation. cameraCode:" + httpHandleRecordReqBean.getCameraCode());
        }

        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);

        DeviceControlInfoBean deviceControlInfoBean = new DeviceControlInfoBean();
        deviceControlInfoBean.setHttpMsgSeq(httpHandleRecordReqBean.getMsgSeq());
        deviceControlInfoBean.setNssRspMsgType(NssMsgType.NSS_STOP_RECORD_RSP);
        deviceControlInfoBean.setCmd(msg);
        deviceControlInfoBean.setMsgType(String.valueOf(msg.getMsgType()));
        deviceControlInfoBean.setTimeOut(isTimeout);
        deviceControlManager.putDeviceControlInfo(msgSeq, deviceControlInfoBean);

        DeviceControlTimoutTimer handleRecordTimeTask = new DeviceControlTimoutTimer(msgSeq);
        // 30秒没有收到response的场景
        scheduleManager.schedule(handleRecordTimeTask, (long) SIP_MESSAGE_RESP_TIMEOUT * 1000, msgSeq,
                "DEVICE_CTRL");

        try {
            SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
        } catch (EIVSException e) {
            scheduleManager.cancelTimerTask(msgSeq, "DEVICE_CTRL");
            deviceControlManager.removeDeviceControlInfo(msgSeq);
            LOGGER.error("stopRecord", "send sip message fail", e);
            throw new EIVSException("279139000", "send sip message fail", e);
        }
    }

    @Override
    public void processHandleRecordRsp(SipMsgRspBean sipMsgRspBean) {
        // Same number that was assigned when the request was sent, used as the lookup key below.
        int msgSeq = sipMsgRspBean.getMsgSeq();
        Object object = MsgTransHandler.executeSipRespXmlToBean(sipMsgRspBean.getSipContent(),
                sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType());

        if ((null != object) && object instanceof SipHandleRecordRspBean) {
            SipHandleRecordRspBean sipHandleRecordRspBean = (SipHandleRecordRspBean) object;
            LOGGER.info("processHandleRecordRsp",
                    "MillisTime[" + System.currentTimeMillis() + "] sipHandleRecordRspBean:" + sipHandleRecordRspBean);

            String result = sipHandleRecordRspBean.getResult();
            // Null when nothing is registered under this sequence; then only an error is logged
            // before the remove below.
            DeviceControlInfoBean deviceControlInfoBean = deviceControlManager.getDeviceControlInfoBean(msgSeq);

            if (null != deviceControlInfoBean) {
                // Any result other than exactly "OK", including null, is reported to NSS as
                // failure code 1.
                int resultCode = 1;
                if ("OK".equals(result)) {
                    resultCode = 0;
                }
                // 向网管回响应
                CommonMethod.nssSendMsg(deviceControlInfoBean.getCmd(), deviceControlInfoBean.getNssRspMsgType(), "",
                        resultCode);
                // 底层回复response之后，再发送录像状态通知消息

                String alreadySendUserId = sendNotifyStatusMsg(deviceControlInfoBean.getCmd(), deviceControlInfoBean,
                        result);
                // The SIP source code is used as the extern domain code to find the domain ID for
                // the per-camera map key.
                stopRecordTimer(deviceControlInfoBean, sipMsgRspBean.getSrcCode(),
                        sipHandleRecordRspBean.getCameraCode(), result, alreadySendUserId);
                scheduleManager.cancelTimerTask(msgSeq, "DEVICE_CTRL");
                LOGGER.info("processHandleRecordRsp",
                        "MillisTime[" + System.currentTimeMillis() + "] response to smu,resultCode:" + resultCode);
            } else {
                LOGGER.error("deviceControlInfoBean is null.");
            }
            // 处理完请求信息移除map
            deviceControlManager.removeDeviceControlInfo(msgSeq);
        } else {
            // sip消息体不能解析为手动录像的bean
            DeviceControlInfoBean deviceControlInfoBean = deviceControlManager.getDeviceControlInfoBean(msgSeq);
            // A body that cannot be turned into a handle-record response is answered as failure.
            // No notification is sent and the per-camera timers are left alone.
            if (null != deviceControlInfoBean) {
                CommonMethod.nssSendMsg(deviceControlInfoBean.getCmd(), deviceControlInfoBean.getNssRspMsgType(), "",
                        1);
                // 处理完请求信息移除map
                deviceControlManager.removeDeviceControlInfo(msgSeq);
                scheduleManager.cancelTimerTask(msgSeq, "DEVICE_CTRL");
            }
        }
    }

    /**
     * Re-decodes the original NSS command XML and copies its camera, user, method and domain into
     * a state notification to NSS. Returns the notified user ID, or "" without sending anything
     * when the command body is empty or fails to parse.
     */
    private String sendNotifyStatusMsg(NssCmd cmd, DeviceControlInfoBean deviceControlInfoBean, String result) {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg)) {
            return "";
        }

        Document doc = null;
        try {
            doc = SecurityDocumentHelper.parseText(xmlMsg);
        } catch (DocumentException e) {
            LOGGER.error("getXML error");
            return "";
        }

        Element content = doc.getRootElement();// Content

        String cameraCode = content.element("CameraCode").getTextTrim();
        String userID = content.element("UserID").getTextTrim();
        String recordMethod = content.element("RecordMethod").getTextTrim();

        String manualRecordState = "0";
        String userDomain = content.element("UserDomain").getTextTrim();
        // -27387手动 -27386停止
        if ((-27387 == deviceControlInfoBean.getNssRspMsgType()) && "OK".equals(result)) {
            manualRecordState = "1";
        }

        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("Content");
        root.addElement("DomainCode").setText("");
        root.addElement("CameraCode").setText(cameraCode);
        root.addElement("UserID").setText(userID);
        root.addElement("RecordMethod").setText(recordMethod);
        root.addElement("ManualRecordState").setText(manualRecordState);
        root.addElement("UserDomain").setText(userDomain);

        // Only stopRecord sets this flag, so NotifInfo appears only on stop notifications.
        if (deviceControlInfoBean.isTimeOut()) {

            root.addElement("NotifInfo").setText("1");
        }

        NssClientAdapter.sendNss(document.asXML(), NssMsgType.NSS_NOTIF_MANUAL_RECORD_STATE_REQ);
        return userID;
    }

    // 构造停止录像的录像状态通知消息
    private String getStopXML(String recordMethod, String cameraCode, String userDomain, String userId,
            DeviceControlInfoBean deviceControlInfoBean) {
        // Always state 0. Unlike sendNotifyStatusMsg, NotifInfo comes before UserDomain here.
        String manualRecordState = "0";
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("Content");
        root.addElement("DomainCode").setText("");
        root.addElement("CameraCode").setText(cameraCode);
        root.addElement("UserID").setText(userId);
        root.addElement("RecordMethod").setText(recordMethod);
        root.addElement("ManualRecordState").setText(manualRecordState);

        if (deviceControlInfoBean.isTimeOut()) {
            root.addElement("NotifInfo").setText("1");
        }

        root.addElement("UserDomain").setText(userDomain);

        return document.asXML();
    }

    // 从原始命令中取出系统摄像机编码，取不到时返回defaultCode
    private String getSystemCameraCode(NssCmd cmd, String defaultCode) {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg)) {
            return defaultCode;
        }
        try {
            // The value is trimmed, and a missing CameraCode element also falls back to
            // defaultCode.
            Element cameraElement = SecurityDocumentHelper.parseText(xmlMsg).getRootElement().element("CameraCode");
            return (null == cameraElement) ? defaultCode : cameraElement.getTextTrim();
        } catch (DocumentException e) {
            LOGGER.error("getXML error");
            return defaultCode;
        }
    }

    /**
     * 处理手动录像响应时开启或取消停止录像的timer
     */
    private void stopRecordTimer(DeviceControlInfoBean deviceControlInfoBean, String externDomainCode,
            String cameraCode, String resultCode, String alreadySendUser) {
        // Stays 0 if the domain lookup throws, so the key becomes for example "C1#0" instead of
        // "C1#5".
        int domainId = 0;
        try {
            ExternDomainInfo externDomainInfo = hanldeDomainInfo.getExdomainInfo(externDomainCode);
            domainId = externDomainInfo.getId();
        } catch (EIVSException e) {
            LOGGER.error("processHandleRecordRsp");
        }
        // Per-camera key, e.g. camera "C1" in domain 5 gives "C1#5"; start and stop responses must
        // produce the same key to meet.
        String deviceId = new StringBuffer().append(cameraCode).append("#").append(domainId).toString();

        // The map is thread-safe per call, but get-then-put and get-then-remove span several
        // calls. Locking the map keeps concurrent start and stop responses for one camera from
        // interleaving.
        synchronized (handleRecordTimerMap) {
        // Same start-reply check as in sendNotifyStatusMsg; a failed start falls through and
        // changes nothing.
        if ((-27387 == deviceControlInfoBean.getNssRspMsgType())) {
            // 开启手动录像的消息
            if ("OK".equals(resultCode)) {
                // A new sequence number just for the auto-stop timer, separate from the request
                // sequence that is being cancelled by the caller.
                int msgSeqTimer = MsgSeqManager.getDevCtrlMsgSeq();
                HandleRecordBean handleBean = handleRecordTimerMap.get(deviceId);
                Map<String, NssHandleRecordReqBean> userMap = null;
                // First successful start for this camera: create its entry with the requesting
                // user as the only member.
                if (null == handleBean) {
                    handleBean = new HandleRecordBean();
                    handleBean.setTimerMsgSeq(msgSeqTimer);

                    userMap = new HashMap<String, NssHandleRecordReqBean>();
                    NssHandleRecordReqBean nssHandleRecordReqBean = new NssHandleRecordReqBean();
                    nssHandleRecordReqBean.setUserDomain(deviceControlInfoBean.getUserDomain());
                    nssHandleRecordReqBean.setRecordMethod(deviceControlInfoBean.getRecordMethod());

                    userMap.put(deviceControlInfoBean.getUserId(), nssHandleRecordReqBean);
                    handleBean.setUserInfoMap(userMap);

                    handleRecordTimerMap.put(deviceId, handleBean);
                } else {
                    // 该摄像机已在手动录像：取消原停止timer，以最后一次开启的时间重新计时，并记录当前用户
                    scheduleManager.cancelTimerTask(handleBean.getTimerMsgSeq(), "DEVICE_CTRL");
                    handleBean.setTimerMsgSeq(msgSeqTimer);

                    // Existing users are kept, so a later stop notifies everyone who started
                    // recording on this camera.
                    userMap = handleBean.getUserInfoMap();
                    if (null == userMap) {
                        userMap = new HashMap<String, NssHandleRecordReqBean>();
                    }
                    // A user who starts again replaces their earlier domain and method rather than
                    // being added twice.
                    NssHandleRecordReqBean nssBean = userMap.get(deviceControlInfoBean.getUserId());
                    if (null == nssBean) {
                        nssBean = new NssHandleRecordReqBean();
                    }
                    nssBean.setUserDomain(deviceControlInfoBean.getUserDomain());
                    nssBean.setRecordMethod(deviceControlInfoBean.getRecordMethod());

                    userMap.put(deviceControlInfoBean.getUserId(), nssBean);
                    handleBean.setUserInfoMap(userMap);
                }

                // The auto-stop task gets the original start command and fires after recordTime
                // seconds. For example, "60" gives 60000 ms. A null or non-numeric recordTime
                // throws NumberFormatException here, after NSS has already been answered.
                StopHandleRecord stopHandRecord = new StopHandleRecord(deviceControlInfoBean.getCmd(), msgSeqTimer + "");
                LOGGER.info("start stop handle record timer,msgseq:" + msgSeqTimer);
                scheduleManager.schedule(stopHandRecord,
                        Long.parseLong(deviceControlInfoBean.getRecordTime()) * 1000, msgSeqTimer,
                        "DEVICE_CTRL");
            }
        } else {
            // 停止录像消息
            HandleRecordBean handleBean = handleRecordTimerMap.get(deviceId);

            if (null != handleBean) {
                int timeMsgSeq = handleBean.getTimerMsgSeq();
                LOGGER.info("cancel stop handle record timer,msgseq:" + timeMsgSeq);
                // A stop cancels the pending auto-stop so it cannot fire on a camera that is
                // already stopped.
                scheduleManager.cancelTimerTask(timeMsgSeq, "DEVICE_CTRL");
                Map<String, NssHandleRecordReqBean> userInfoMap = handleBean.getUserInfoMap();
                if (null != userInfoMap) {
                    // The cameraCode argument comes from the SIP response, so notifications read
                    // the code from the original NSS command instead and fall back to the response
                    // code.
                    String sysCameraCode = getSystemCameraCode(deviceControlInfoBean.getCmd(), cameraCode);
                    Set<Map.Entry<String, NssHandleRecordReqBean>> entrySet = userInfoMap.entrySet();
                    Iterator<Map.Entry<String, NssHandleRecordReqBean>> entIterator = entrySet.iterator();
                    while (entIterator.hasNext()) {
                        Map.Entry<String, NssHandleRecordReqBean> userEntry = entIterator.next();
                        String userId = userEntry.getKey();

                        NssHandleRecordReqBean userBean = userEntry.getValue();

                        // Skips the requester, who was already notified by sendNotifyStatusMsg.
                        if (alreadySendUser.equals(userId)) {
                            continue;
                        }

                        if (null != userBean) {
                            String sendXml = getStopXML(userBean.getRecordMethod(), sysCameraCode,
                                    userBean.getUserDomain(), userId, deviceControlInfoBean);

                            NssClientAdapter.sendNss(sendXml, NssMsgType.NSS_NOTIF_MANUAL_RECORD_STATE_REQ);
                        }
                    }
                }
            }
            // The entry is dropped even when none existed or the stop failed, so the next
            // successful start builds fresh state.
            handleRecordTimerMap.remove(deviceId);
        }
        }
    }
}
