/*
 * Bridges media-stream commands arriving over NSS links to SIP dialogs with external domains, and
 * turns SIP answers back into NSS responses. A setup decodes the request, resolves the extern
 * domain and stores a StreamInfoBean keyed by service ID in MediaClientManager. It then sends an
 * INVITE, or a DO message for DB33 domains with service types 4 or 8. Confirm, stop and control
 * requests look that bean up again and act on the SIP session that RequestManager keeps for the
 * same ID. The bean's status string links the steps: "send invite" makes streamStop wait for an
 * answer, and "send Ack" keeps the periodic sweep from dropping the session. The license snapshot
 * and the session-count check in streamSetup share one lock.
 */
package com.huawei.pcg.service.media.impl;

import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssHeader;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.nss.link.NssLinkContainer;
import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.constants.AudioType;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.constants.VideoType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.SipHelper;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.common.util.XmlTools;
import com.huawei.pcg.dao.DomainExternDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.LicenseStatusBean;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.model.httpbean.NssIfameReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamCtrlReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamSetupReqBean;
import com.huawei.pcg.msgtransfer.mu.MutoPcgReqTrans;
import com.huawei.pcg.protocol.nss.bean.AddrInfoBean;
import com.huawei.pcg.protocol.nss.bean.IframeReqBean;
import com.huawei.pcg.protocol.nss.bean.NotifyFileDownloadEndReq;
import com.huawei.pcg.protocol.nss.bean.StreamConfirmReq;
import com.huawei.pcg.protocol.nss.bean.StreamCtrlReq;
import com.huawei.pcg.protocol.nss.bean.StreamStartReq;
import com.huawei.pcg.protocol.nss.bean.StreamStartRsq;
import com.huawei.pcg.protocol.nss.bean.StreamStopReq;
import com.huawei.pcg.protocol.nss.element.NssSubSystem;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.StreamCtrlCallBack;
import com.huawei.pcg.protocol.sip.callback.StreamSetupCallBack;
import com.huawei.pcg.protocol.sip.callback.StreamStopCallBack;
import com.huawei.pcg.service.media.MediaClientService;
import com.huawei.pcg.service.media.bean.StreamInfoBean;
import com.huawei.pcg.service.media.manager.MediaClientManager;
import com.huawei.pcg.service.media.manager.MediaSessionManager;
import com.huawei.pcg.sys.xmlparser.SdpTemplateManager;
import com.huawei.sip.sdp.IpConversionUtil;
import com.huawei.sip.sdp.SDPManager;
import com.huawei.sip.sdp.field.SDPParam;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import javax.sdp.SdpException;
import javax.servlet.sip.SipServletRequest;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds no per-stream state of its own: all session data lives in MediaClientManager and
 * RequestManager, so several requests for different service IDs can run through one instance at
 * once, and only the license check uses local locking.
 */
public class MediaClientServiceImpl implements MediaClientService {
    private static final MyLogger LOGGER = MyLogger.getLogger();
    /**
     * Process-wide store of SIP requests and ACKs keyed by session ID; streamConfirm, the error
     * path and the clear methods read or drop entries here using the stream's service ID as the
     * key.
     */
    private static RequestManager requestManager = RequestManager.getInstance();

    /**
     * Sweep period of the status task: it sleeps this long before each pass over all stored
     * streams.
     */
    private static final long TASK_TIME = 10 * 1000L;
    /**
     * Age limit for an unconfirmed session. A session whose status last changed at t and is not
     * "send Ack" is removed on the first pass where now - t >= 20000 ms; with 10 s passes that is
     * between 20 and 30 s after the change.
     */
    private static final long STATUS_TIME = 20 * 1000L;

    /**
     * Service types compared as strings against the request's numeric service type; for these the
     * time span is converted from UTC to local time and start and end times are copied into the
     * stored session.
     */
    private static final List<String> PLAYBACK_DOWNLOAD_NUM = Arrays.asList("4", "3", "8", "7");

    /**
     * 用户授权变更更新数据
     */
    private LicenseStatusBean licenseStatusBean;

    /**
     * 周期检查会话状态，在一定时间内没有确认的会话从内存中清除
     */
    private static class CheckStreamStatusTask implements Runnable {
        /**
         * Runs forever on the executor thread: each pass sleeps, snapshots all stored streams and
         * evicts stale ones. An interrupt or runtime exception is only logged, so the loop goes on
         * with the next pass and no exception ends the thread.
         */
        @Override
        public void run() {
            // A single Calendar is reused across passes only to print the current time in the log
            // line.
            Calendar c = Calendar.getInstance();

            while (true) {
                try {
                    TimeUnit.MILLISECONDS.sleep(TASK_TIME);
                    // Works on a list returned by the manager, so removing entries inside the loop
                    // goes through removeStreamInfoByServiceId rather than through the list.
                    List<StreamInfoBean> streamInfos = MediaClientManager.getAllStreamInfo();

                    // One timestamp per pass, so every stream in the pass is judged against the
                    // same instant.
                    long currentTime = System.currentTimeMillis();
                    c.setTimeInMillis(currentTime);
                    for (StreamInfoBean streamInfoBean : streamInfos) {
                        long statusChangeTime = streamInfoBean.getStatusChangeTime();
                        String currentStreamStatus = streamInfoBean.getStatus();
                        LOGGER.info("execute Check Stream Status Thread",
                                "current streamInfo's SessionId status[" + currentStreamStatus + "] status time["
                                        + c.getTime() + "]");
                        // Only sessions that have not reached "send Ack" can expire; a confirmed
                        // session stays no matter how old its status change is.
                        if (!"send Ack".equals(currentStreamStatus)
                                && (currentTime - statusChangeTime >= STATUS_TIME)) {
                            // Removal is by service ID, the same key used at save time, so a later
                            // confirm or control for this ID finds nothing.
                            MediaClientManager.removeStreamInfoByServiceId(streamInfoBean.getServId());
                        }
                    }
                } catch (InterruptedException e) {
                    // InterruptedException is swallowed here, so the interrupt does not stop the
                    // task; the next sleep starts a new pass.
                    LOGGER.error("execute Check Stream Status Thread", "", "Timer exception.");
                } catch (RuntimeException e) {
                    // Catching RuntimeException keeps one bad bean from killing the sweep thread
                    // for good.
                    LOGGER.error("executeCheckStreamStatusThread.run()", "", "exception", e);
                }
            }
        }
    }

    /**
     * Lock object shared by the license-limit check plus save in streamSetup and by the license
     * replacement in processLicenseStatusNotify, so a count and its limit are read against one
     * consistent snapshot.
     */
    private byte[] synObject = new byte[0];

    /**
     * Cached extern-domain and local-protocol data, looked up by numeric extern domain ID.
     */
    private DomainInfoMemory mediaDomainInfo = DomainInfoMemory.getInstance();

    /**
     * Injected DAO used only to confirm that the extern domain code still exists before a request
     * is forwarded.
     */
    @Autowired
    private DomainExternDao domainExternDao;

    /**
     * Injected helper that maps device codes between domains and builds SIP message beans.
     */
    @Autowired
    private CommonManager commonManager;

    /**
     * Turns an NSS start-stream command into a SIP session. DB33 playback or download goes through
     * sendDB33Rtsp; every other case builds SDP, stores the session in state "send invite" and
     * sends an INVITE. Throws EIVSException when the domain is unknown, the license limit is hit,
     * or sending fails; in the last case the stored session is removed first.
     */
    @Override
    public void streamSetup(NssCmd msg) throws EIVSException {
        StreamStartReq streamStartReq = new StreamStartReq();
        // Decoding fills the request bean from the raw NSS message; later steps read service type,
        // time span, stream ID and keys from it.
        streamStartReq.decode(msg.getNssBaseMessage());
        // 回放和下载请求将UTC时间转换为本地时间
        if (PLAYBACK_DOWNLOAD_NUM.contains(String.valueOf(streamStartReq.getServiceType()))) {
            // Empty or "0" times are left alone; any other value is read as yyyyMMdd'T'HHmmss'Z'
            // in UTC and rewritten as local yyyyMMddHHmmss, the form the later translation and
            // sendDB33Rtsp expect.
            if (!StringUtils.isEmpty(streamStartReq.getTimeSpan().getStartTime())
                    && !"0".equals(streamStartReq.getTimeSpan().getStartTime())) {
                streamStartReq.getTimeSpan().setStartTime(StringUtil.utc2Local(
                        streamStartReq.getTimeSpan().getStartTime(), "yyyyMMdd'T'HHmmss'Z'", "yyyyMMddHHmmss"));
            }
            if (!StringUtils.isEmpty(streamStartReq.getTimeSpan().getEndTime())
                    && !"0".equals(streamStartReq.getTimeSpan().getEndTime())) {
                streamStartReq.getTimeSpan().setEndTime(StringUtil.utc2Local(streamStartReq.getTimeSpan().getEndTime(),
                        "yyyyMMdd'T'HHmmss'Z'", "yyyyMMddHHmmss"));
            }
        }
        // Maps the decoded NSS request into the HTTP-style bean that MsgTransHandler converts into
        // SIP content.
        NssStreamSetupReqBean streamSetupRequestBean = MutoPcgReqTrans.parseParam(streamStartReq);
        LOGGER.info("pcg recieve a stream setup request,content:" + streamSetupRequestBean);

        String exdomainId = streamSetupRequestBean.getExternDoaminId();
        // The extern domain ID must be a decimal integer string, otherwise Integer.parseInt throws
        // NumberFormatException before any session is stored.
        ExternDomainInfo externDomain = mediaDomainInfo.getExdomainInfoById(Integer.parseInt(exdomainId));
        String exDomainCode = externDomain.getConnDomainCode();
        // Cached domain info alone is not enough: the domain code must also be found by the DAO,
        // otherwise error 112045 is raised and nothing is sent.
        if (domainExternDao.getDomainExtByCode(exDomainCode) == null) {
            throw new EIVSException("112045",
                    " exdomain id[" + exdomainId + "]" + "exDomainCode[" + exDomainCode + "] is not exist! ");
        }

        String deviceId = streamSetupRequestBean.getCameraCode();
        // 将注册域的编码转换出发送域的编码
        String exDeviceId = commonManager.convertToIpcDeviceId(externDomain.getConnDomainCode(), deviceId);
        // The request now carries the device code in the sending domain's form, while the local
        // deviceId is still kept for the stored session below.
        streamSetupRequestBean.setCameraCode(exDeviceId);

        // Pairs the extern domain with the local protocol info for its protocol type; both SIP
        // senders need this target description.
        SipUrlBean sipUrlBean = buildStreamSetupSipUrlBean(streamSetupRequestBean.getExternDoaminId());

        // DB33 domains with service type 4 or 8 skip SDP and INVITE completely; the other DB33
        // service types still take the INVITE path below.
        if (externDomain.getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33
                && ("4".equals(streamStartReq.getServiceType() + "")
                        || "8".equals(streamStartReq.getServiceType() + ""))) {

            sendDB33Rtsp(msg, streamStartReq, streamSetupRequestBean, externDomain, sipUrlBean);

        } else {

            // The local domain code and audio support flag must be set before translation so the
            // produced SDP reflects them.
            streamSetupRequestBean.setLocalDomainCode(sipUrlBean.getDomainProtocolInfo().getConnDomainCode());
            streamSetupRequestBean.setSupportAudio(sipUrlBean.getExternDomainInfo().getIsSupportAudio());
            String reqData = MsgTransHandler.executeHttpToSipReq(streamSetupRequestBean,
                    String.valueOf(sipUrlBean.getExternDomainInfo().getProtocolType()), String.valueOf(msg.getMsgType()));
            // The translated request data becomes the INVITE body inside the SIP message bean.
            SipMsgBean sipMsgBean = buildStreamSetupSipBean(streamSetupRequestBean, reqData);

            // DB33 INVITE bodies are sent with content type Application/DDCP instead of the
            // default set by the bean.
            if (sipUrlBean.getExternDomainInfo().getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33) {
                sipMsgBean.setContextType("Application/DDCP");
            }
            String serviceType = streamSetupRequestBean.getServiceType();
            // The To header is used only for service types 4 or 3 on a domain with non-zero
            // recLocationControl; live types, and domains with that flag at 0, send without it.
            if (!Arrays.asList("4", "3").contains(serviceType) || externDomain.getRecLocationControl() == 0) {
                sipMsgBean.setToUsed(false);
            }

            // 添加信息到本地
            StreamInfoBean streamInfoBean = new StreamInfoBean();
            // The service ID is the key for every later lookup; the status "send invite" is what
            // streamStop waits on and what the sweep ages out if no ACK follows.
            streamInfoBean.setServId(streamSetupRequestBean.getServiceID());
            streamInfoBean.setStatus("send invite");
            streamInfoBean.setExternDoaminId(streamSetupRequestBean.getExternDoaminId());
            streamInfoBean.setExternDoaminCode(sipUrlBean.getExternDomainInfo().getConnDomainCode());
            streamInfoBean.setServiceType(serviceType);
            // Stores the original, unconverted device code, so camera-based cleanup matches the
            // code the client used.
            streamInfoBean.setCameraCode(deviceId);
            streamInfoBean.setStreamID(streamStartReq.getStreamID());
            streamInfoBean.setVideoEncryptKey(streamStartReq.getSecurityKeyOfMedia());
            streamInfoBean.setAudioEncryptKey(streamStartReq.getSecurityKeyOfAudio());
            streamInfoBean.setNssCmd(msg);

            // The destination video address is kept for notifyFileDownloadEnd, which reports its
            // IP back to the SMU element.
            streamInfoBean.setDstVideoIPPort(streamStartReq.getDstVideoIPPort());
            streamInfoBean.setIsIvsPlat(sipUrlBean.getExternDomainInfo().getIsIvsPlat());
            // Stream package 1 gives packet protocol 1 and any other value gives 2; the success
            // handler derives the same value again from the domain for the client response.
            streamInfoBean.setSrcPktProtocol(
                    sipUrlBean.getExternDomainInfo().getStreamPackage() == 1 ? 1 : 2);
            // Only playback and download sessions record their time window; for other types start
            // and end stay unset.
            if (PLAYBACK_DOWNLOAD_NUM.contains(streamSetupRequestBean.getServiceType())) {
                streamInfoBean.setStartTime(streamSetupRequestBean.getStartTime());
                streamInfoBean.setEndTime(streamSetupRequestBean.getEndTime());
            }

            synchronized (synObject) {
                // The count and the save sit in one synchronized block, so two concurrent setups
                // cannot both pass the limit with the same count.
                int mediaSessionNum = MediaClientManager.getNotIVSMediaSessionNum();
                // 判断南向域license流路数是否超过，rtsp不限制不需要判断
                if (0 != licenseStatusBean.getLicenseStatus() && 1 == externDomain.getIsIvsPlat()
                        && mediaSessionNum >= licenseStatusBean.getExdomainCameraAccessNum()) {
                    // The limit applies only while the license status is non-zero and the domain
                    // is flagged as IVS platform; e.g. with an access number of 8 and 8 such
                    // sessions stored, the 9th setup fails with 119132002 and is not saved.
                    throw new EIVSException("119132002", "license access limited.");
                }
                // Saved before the INVITE is sent, so a fast answer or stop for this service ID
                // can already find the session.
                MediaClientManager.saveStreamInfo(streamSetupRequestBean.getServiceID(), streamInfoBean, externDomain);
            }

            try {
                if (externDomain.getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33) {
                    // For DB33 domains the From header is left out as well.
                    sipMsgBean.setFromUsed(false);
                }
                // The returned call ID is stored so notifyFileDownloadEnd can find this session by
                // the call ID of a later request.
                String callId = SipAdapter.sendInvite(sipUrlBean, sipMsgBean, new StreamSetupCallBack());
                LOGGER.info("streamSetup", "callId" + callId);
                streamInfoBean.setCallId(callId);
            } catch (EIVSException e) {
                // Rolls back the saved session so a failed INVITE leaves nothing behind for the
                // sweep or a later stop, then rethrows with the original error number.
                MediaClientManager.removeStreamInfoByServiceId(streamSetupRequestBean.getServiceID());
                throw new EIVSException(e.getErrorNo(), "send INVITE error!", e);
            }
        }

    }

    /**
     * Sends a DB33 VODByRTSP action instead of an INVITE. The XML body carries file name, local
     * time span converted back to UTC form and a fixed bitrate. A reduced session is saved first
     * and removed again if sending fails; the RTSP play URL later comes back through the success
     * handler.
     */
    private void sendDB33Rtsp(NssCmd msg, StreamStartReq streamStartReq, NssStreamSetupReqBean streamSetupRequestBean,
            ExternDomainInfo externDomain, SipUrlBean sipUrlBean) throws EIVSException {
        // Builds the DB33 request skeleton with root type "Action"; each element below is appended
        // under its root in this order.
        Document doc = MessageUtil.constructDB33RequestSchema("Action");
        doc.getRootElement().addElement("Variable").setText("VODByRTSP");
        doc.getRootElement().addElement("Privilege")
                .setText(StringUtil.processNullStrToEmpty(externDomain.getConnUserPrivilegeExtern()));
        doc.getRootElement().addElement("FileType").setText("1");
        doc.getRootElement().addElement("Name").setText(streamStartReq.getFileName());
        // Reverses the conversion done in streamSetup: local yyyyMMddHHmmss back to
        // yyyyMMdd'T'HHmmss'Z'.
        doc.getRootElement().addElement("BeginTime").setText(DateUtils.dateTimeFormateConvert(streamStartReq.getTimeSpan().getStartTime(),
                "yyyyMMddHHmmss", "yyyyMMdd'T'HHmmss'Z'"));
        doc.getRootElement().addElement("EndTime").setText(DateUtils.dateTimeFormateConvert(streamStartReq.getTimeSpan().getEndTime(),
                "yyyyMMddHHmmss", "yyyyMMdd'T'HHmmss'Z'"));
        doc.getRootElement().addElement("MaxBitrate").setText("4096");
        SipMsgBean sipMsgBean = new SipMsgBean();
        sipMsgBean.setCameraCode(streamSetupRequestBean.getCameraCode());
        // The document is serialized with UTF-8 declared as its encoding before it becomes the SIP
        // body.
        sipMsgBean.setMsgContent(StringUtil.modifyMessageEncodeType("UTF-8", doc));
        sipMsgBean.setServiceType(streamSetupRequestBean.getServiceType());
        sipMsgBean.setSessionId(streamSetupRequestBean.getServiceID());
        sipMsgBean.setStreamId(streamSetupRequestBean.getStreamId());
        sipMsgBean.setContextType("Application/DDCP");

        StreamInfoBean streamInfoBean = new StreamInfoBean();
        streamInfoBean.setNssCmd(msg);
        streamInfoBean.setServId(streamSetupRequestBean.getServiceID());
        streamInfoBean.setExternDoaminId(streamSetupRequestBean.getExternDoaminId());
        streamInfoBean.setExternDoaminCode(sipUrlBean.getExternDomainInfo().getConnDomainCode());
        streamInfoBean.setStreamID(streamStartReq.getStreamID());
        streamInfoBean.setNssCmd(msg);
        // Same stream-package rule as the INVITE path: package 1 gives protocol 1, anything else
        // 2.
        streamInfoBean.setSrcPktProtocol(
                sipUrlBean.getExternDomainInfo().getStreamPackage() == 1 ? 1 : 2);

        // This path saves without the license check and without a status, so the session stays
        // unconfirmed and the sweep removes it after 20 to 30 s.
        MediaClientManager.saveStreamInfo(streamSetupRequestBean.getServiceID(), streamInfoBean, externDomain);

        try {
            // Neither To nor From headers are used for the DO message.
            sipMsgBean.setToUsed(false);
            sipMsgBean.setFromUsed(false);
            SipAdapter.sendDoMessage(sipUrlBean, sipMsgBean, new StreamSetupCallBack());

        } catch (EIVSException e) {
            // Same rollback as for a failed INVITE: drop the saved session and rethrow with the
            // original error number.
            MediaClientManager.removeStreamInfoByServiceId(streamSetupRequestBean.getServiceID());
            throw new EIVSException(e.getErrorNo(), "send INVITE error!", e);
        }
    }

    /**
     * Completes the three-way handshake: sends the stored ACK to the INVITE's request URI, then
     * marks the session "send Ack" so the sweep keeps it. Expects a stored session for the service
     * ID.
     */
    @Override
    public void streamConfirm(NssCmd msg) throws EIVSException {
        StreamConfirmReq streamConfirmReq = new StreamConfirmReq();
        streamConfirmReq.decode(msg.getNssBaseMessage());
        LOGGER.info("pcg recieve a stream confirm request,content:" + streamConfirmReq);
        StreamInfoBean streamInfoBean = MediaClientManager.getStreamInfoByServiceId(streamConfirmReq.getServiceID());
        String sessionID = streamInfoBean.getServId();
        LOGGER.debug("sendAck", "Send Ack message.");
        // Both the ACK and the original INVITE are looked up by the session's service ID in
        // RequestManager.
        SipServletRequest ack = requestManager.getAck(sessionID);
        SipServletRequest request = requestManager.getRequest(sessionID);

        try {
            // If either is missing no ACK goes out, but the status below is still set to "send
            // Ack".
            if (null != ack && null != request) {
                // The ACK reuses the INVITE's request URI before sending.
                ack.setRequestURI(request.getRequestURI());
                ack.send();
            }
        } catch (IOException e) {
            // A send failure raises 279170001 and leaves the status unchanged, so the sweep can
            // still evict the session.
            LOGGER.error("sendAck", "279170001", "send ack error!", e);
            throw new EIVSException("279170001", "send ack error!", e);
        }
        LOGGER.debug("sendAck", "Send Ack message successfully.");

        // 修改session缓存状态
        streamInfoBean.setStatus("send Ack");
        // The log names the extern domain code stored at setup.
        LOGGER.info(
                "pcg send a stream confirm to externDomain:" + streamInfoBean.getExternDoaminCode() + " successfully");
    }

    /**
     * Ends a session with BYE. Polls up to 3 s for the session to appear, removes it, and if the
     * INVITE is still unanswered waits up to 500 ms on the session condition before sending BYE.
     * The BYE callback carries the original command so the stop response goes to the right
     * requester.
     */
    @Override
    public void streamStop(NssCmd msg) throws EIVSException {
        StreamStopReq streamStopReq = new StreamStopReq();
        streamStopReq.decode(msg.getNssBaseMessage());
        LOGGER.info("pcg recieve a stream stop request,content:" + streamStopReq.toString());
        String serviceId = streamStopReq.getServiceID();
        StreamInfoBean streamInfoBean = MediaClientManager.getStreamInfoByServiceId(serviceId);
        // Covers a stop that arrives before the setup has saved its session; the loop checks about
        // every 10 ms, so roughly 300 times within the 3000 ms limit.
        long begin = System.currentTimeMillis();
        long timeout = 3000;
        // 会话信息尚未保存时等待，超时则放弃
        while (streamInfoBean == null) {
            try {
                TimeUnit.MILLISECONDS.sleep(10);
            } catch (InterruptedException e) {
                LOGGER.error("Interrupted.", e);
            }
            streamInfoBean = MediaClientManager.getStreamInfoByServiceId(serviceId);

            if (System.currentTimeMillis() - begin > timeout) {
                LOGGER.info("can't get session stream info within " + timeout + " ms,content:"
                        + streamStopReq.toString());
                // After the timeout the method returns quietly: no BYE and no stop response are
                // sent.
                return;
            }
        }

        // Removed before BYE, so the sweep and later lookups no longer see a session that is being
        // torn down.
        MediaClientManager.removeStreamInfoByServiceId(streamInfoBean.getServId());

        // INVITE尚未收到响应时先等待响应再发送BYE
        Lock lock = streamInfoBean.getSessionLock();
        // The same lock is taken by both setup response handlers before they change the status and
        // signal.
        lock.lock();
        try {
            // Only a session still in "send invite" waits; once either response handler has run,
            // BYE goes out at once.
            if (StringUtils.equals(streamInfoBean.getStatus(), "send invite")) {
                // await releases the lock while waiting, so a handler can take it and signal;
                // false means 500 ms passed without a signal, and BYE is still sent.
                boolean isResp = streamInfoBean.getEstablished().await(500L,
                        TimeUnit.MILLISECONDS);
                if (!isResp) {
                    LOGGER.error("500 ms elapsed");
                }
            }

            // BYE is sent while holding the session lock, so no setup response handler can change
            // this session's status in between.
            SipAdapter.sendBye(streamInfoBean.getServId(), new StreamStopCallBack(msg));
        } catch (InterruptedException e) {
            // An interrupted wait skips the BYE; the lock is still released in finally.
            LOGGER.error("Interrupted");
        } finally {
            lock.unlock();
        }
    }

    /**
     * Forwards a playback control command to the extern domain as a SIP INFO with an RTSP body and
     * stores the control bean on the session. Fails with error "1" when no session exists or
     * translation gives nothing.
     */
    @Override
    public void streamCtrl(NssCmd msg) throws EIVSException {
        LOGGER.info("receive stream ctrl info resp" + msg.getNssBaseMessage());
        StreamCtrlReq streamCtrlReq = new StreamCtrlReq();
        streamCtrlReq.decode(msg.getNssBaseMessage());
        NssStreamCtrlReqBean nssStreamCtrlReqBean = new NssStreamCtrlReqBean();
        String serviceId = streamCtrlReq.getServiceID();
        StreamInfoBean streamInfoBean = MediaClientManager.getStreamInfoByServiceId(serviceId);
        if (null == streamInfoBean) {
            throw new EIVSException("1",
                    "get no streamInfo with serviceID[" + serviceId + "]");
        }
        // Each control gets a fresh live sequence number from MsgSeqManager.
        String msgSeq = MsgSeqManager.getliveMsgSeq() + "";
        // Control code, play rate and play time are passed on as decimal strings.
        String controlCode = String.valueOf(streamCtrlReq.getPlayBackCommandBean().getControlCode());
        String playRate = String.valueOf(streamCtrlReq.getPlayBackCommandBean().getCommandValueBean().getPlayRate());
        String playTime = String.valueOf(streamCtrlReq.getPlayBackCommandBean().getCommandValueBean().getPlayTime());

        String externDoaminCode = streamInfoBean.getExternDoaminCode();

        nssStreamCtrlReqBean.setMsgSeq(msgSeq);
        nssStreamCtrlReqBean.setServiceID(serviceId);
        nssStreamCtrlReqBean.setExternDoaminCode(externDoaminCode);
        nssStreamCtrlReqBean.setControlCode(controlCode);
        nssStreamCtrlReqBean.setPlayRate(playRate);
        nssStreamCtrlReqBean.setPlayTime(playTime);

        // Resolved from the stored session's extern domain ID, not from the control request.
        SipUrlBean sipUrlBean = buildStreamSetupSipUrlBean(streamInfoBean.getExternDoaminId());

        nssStreamCtrlReqBean.setIsIvsPlat(sipUrlBean.getExternDomainInfo().getIsIvsPlat());

        // HTTP到SIP消息转换
        do {
            // The translation uses the local protocol type of the domain, taken from the
            // DomainProtocolInfo.
            String sipMessage = MsgTransHandler.executeHttpToSipReq(nssStreamCtrlReqBean,
                    sipUrlBean.getDomainProtocolInfo().getPotocolType() + "", String.valueOf(msg.getMsgType()));
            LOGGER.info("streamCtrl", "transfered information is [" + sipMessage + "]");
            // An empty translation is treated as a missing session and raises error "1".
            if (StringUtils.isEmpty(sipMessage)) {
                throw new EIVSException("1",
                        "get no streamInfo with serviceID[" + serviceId + "]");
            }
            SipMsgBean sipMsgBean = new SipMsgBean();
            sipMsgBean.setMsgContent(sipMessage);
            sipMsgBean.setSessionId(serviceId);
            sipMsgBean.setContextType("application/rtsp");
            // The INFO rides on the existing session for the service ID, and its callback replies
            // to the original command.
            SipAdapter.sendInfo(sipUrlBean, sipMsgBean, new StreamCtrlCallBack(msg));
            // Counts every INFO ever sent for this session; the loop condition reads this counter.
            streamInfoBean.setHasSendTimes(streamInfoBean.getHasSendTimes() + 1);
            // iVS平台且协议类型为4时，首次控制请求缓存前最多发送两次
        } while (1 == nssStreamCtrlReqBean.getIsIvsPlat()
                && CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX == sipUrlBean.getExternDomainInfo().getProtocolType()
                && null == streamInfoBean.getNssStreamCtrlReqBean() && streamInfoBean.getHasSendTimes() < 2);
        // Once the bean is stored the repeat rule no longer applies. E.g. an IVS-platform domain
        // of protocol type 28181_EX: the first control sends INFO, counter 1, no stored bean, 1 <
        // 2, so it sends again, counter 2, and stops. Any later control sends once.
        streamInfoBean.setNssStreamCtrlReqBean(nssStreamCtrlReqBean);
    }

    /**
     * Handles a failed INVITE. Marks the session failed and wakes any streamStop waiting for the
     * answer. Replies to the client with a zeroed start-stream response. Then removes the session,
     * clears its SIP session and drops the stored request.
     */
    @Override
    public void streamSetupDoErrorResponse(SipMessage sipMessage) {
        String sipSessionId = sipMessage.getSessionId();
        int resCode = sipMessage.getSipResultCode();

        StreamInfoBean streamInfoBean = MediaClientManager.getStreamInfoByServiceId(sipSessionId);
        if (null != streamInfoBean) {
            // Changing status and signalling under the session lock is what lets a waiting
            // streamStop see the answer before its 500 ms run out.
            Lock lock = streamInfoBean.getSessionLock();
            lock.lock();
            streamInfoBean.setStatus("send invite return error response");
            streamInfoBean.getEstablished().signalAll();
            lock.unlock();

            // 响应给client
            StreamStartRsq streamStartRsq = new StreamStartRsq();
            streamStartRsq.setServiceID(streamInfoBean.getServId());

            AddrInfoBean srcVideoIPPort = new AddrInfoBean(0, 0);// 媒体源码流视频接收地址。
            streamStartRsq.setSrcVideoIPPort(srcVideoIPPort);

            AddrInfoBean srcAudioIPPort = new AddrInfoBean(0, 0);// 媒体源接收语音的地址。
            streamStartRsq.setSrcAudioIPPort(srcAudioIPPort);

            // All addresses, protocol and stream ID are zero and SDP is empty, since no media was
            // negotiated.
            streamStartRsq.setSrcPktProtocol(0);// 媒体源响应码流的协议
            streamStartRsq.setStreamID(0);// 媒体源码流标识

            streamStartRsq.setMediaSecConsult(0); // 0 无安全协商
            streamStartRsq.setSdpMsg("");

            NssCmd msg = streamInfoBean.getNssCmd();
            // SIP 486 is mapped to response code 279142002; any other failure code gives 1.
            if (resCode == 486) {
                nssSendMsgSetup(msg, streamStartRsq, NssMsgType.NSS_START_STREAM_RSP, 279142002);
            } else {
                nssSendMsgSetup(msg, streamStartRsq, NssMsgType.NSS_START_STREAM_RSP, 1);
            }

            LOGGER.info("stream setup error!");

            // 出错时清除会话
            MediaClientManager.removeStreamInfoByServiceId(streamInfoBean.getServId());
            // The SIP session is cleared through the stored request first, because
            // removeSipRequest on the next line drops that request.
            SipHelper.clearSipSessionByRequest(requestManager.getRequest(streamInfoBean.getServId()));
            requestManager.removeSipRequest(sipSessionId);
        } else {
            // A response for an unknown session is only logged; no client reply is possible
            // without the stored command.
            LOGGER.error("the info of the sessionId is not exist in pcg");
            return;
        }
    }

    /**
     * Handles a 2xx to the setup. Wakes any waiting streamStop, then builds the client response
     * from the answer body. DB33 bodies are XML with a socket or play URL; other bodies are SDP.
     * Parse errors are logged and the response is still sent with code 0 and whatever fields were
     * set.
     */
    @Override
    public void streamSetupDoSuccessResponse(SipMessage sipMessage) {
        String sipSessionId = sipMessage.getSessionId();
        StreamInfoBean streamInfoBean = MediaClientManager.getStreamInfoByServiceId(sipSessionId);
        if (null != streamInfoBean) {
            Lock lock = streamInfoBean.getSessionLock();
            lock.lock();
            try {
                // Set and signalled under the session lock, so streamStop's check of "send invite"
                // and this change never interleave.
                streamInfoBean.setStatus("send invite return success response");
                streamInfoBean.getEstablished().signalAll();
            } finally {
                lock.unlock();
            }

            // 1. 响应给client
            StreamStartRsq streamStartRsq = new StreamStartRsq();
            streamStartRsq.setServiceID(streamInfoBean.getServId());

            // The raw body is kept in sdpMsg and may be rewritten below; the copy logged is
            // filtered through MsgUtil.
            String sdpMsg = sipMessage.getContent();

            LOGGER.info("recive exdomain's invite 200 ok response,message content:",
                    MsgUtil.filterPwdLogMessage(sdpMsg));
            // 2.解析sdp
            try {

                // The domain is re-read from cache by the stored ID, so changes to the domain
                // since setup affect this response.
                ExternDomainInfo externDomain = mediaDomainInfo
                        .getExdomainInfoById(Integer.parseInt(streamInfoBean.getExternDoaminId()));
                SdpTemplateManager sdpTemplateManager = SdpTemplateManager.getInstance();

                // Same rule as at setup: stream package 1 gives 1, otherwise 2.
                streamStartRsq.setSrcPktProtocol(1 == externDomain.getStreamPackage() ? 1 : 2); // 媒体源响应码流的协议
                streamStartRsq.setStreamID(streamInfoBean.getStreamID());
                // DB33 answers are XML, not SDP: the media address comes from a Socket element and
                // the SDP for the client is built from a template.
                if (externDomain.getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33) {
                    int srcIp = 0;
                    int srcPort = 0;
                    // The Socket text is split on whitespace: token 0 is the IP, token 2 the port,
                    // so it needs at least three tokens. Without a Socket element both stay 0.
                    if (!StringUtils.isEmpty(sdpMsg) && sdpMsg.contains("<Socket>")) {
                        Element rootElement = parseXmlText(sdpMsg).getRootElement();
                        String[] receiveSocket = rootElement.element("Socket").getText().split("\\s+");
                        srcIp = IpConversionUtil.convertString2Ipaddr(receiveSocket[0]);
                        srcPort = Integer.parseInt(receiveSocket[2]);
                    }

                    AddrInfoBean srcVideoIPPort = new AddrInfoBean(srcIp, srcPort);// 媒体源码流视频接收地址。
                    streamStartRsq.setSrcVideoIPPort(srcVideoIPPort);

                    // DB33 gives one address only, so audio uses the video IP with port 0.
                    AddrInfoBean srcAudioIPPort = new AddrInfoBean(srcIp, 0);// 媒体源接收语音的地址。
                    streamStartRsq.setSrcAudioIPPort(srcAudioIPPort);

                    streamStartRsq
                            .setSdpMsg(responseDB33SetUpMsg(streamInfoBean, externDomain, sdpMsg, sdpTemplateManager));
                    // RTSP点播响应后即清除会话信息
                    if (sdpMsg.contains("VODByRTSP")) {
                        // An RTSP play session needs no SIP state afterwards, so it is dropped at
                        // once; the response below still goes out.
                        MediaClientManager.removeStreamInfoByServiceId(streamInfoBean.getServId());
                    }
                } else {
                    // SDP parse failures surface as SdpException and are caught below.
                    SDPParam sdpInfo = SDPManager.decodeSDP(sipMessage.getContent());

                    AddrInfoBean srcVideoIPPort = new AddrInfoBean(sdpInfo.getServerIP(),
                            sdpInfo.getServerVideoPort());// 媒体源码流视频接收地址。
                    streamStartRsq.setSrcVideoIPPort(srcVideoIPPort);

                    AddrInfoBean srcAudioIPPort = new AddrInfoBean(sdpInfo.getServerIP(),
                            sdpInfo.getServerAudioPort());// 媒体源接收语音的地址。
                    streamStartRsq.setSrcAudioIPPort(srcAudioIPPort);
                    // 协议类型3、4时，PS负载后没有视频编码描述则替换为H264负载
                    if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181 == externDomain.getProtocolType()
                            || CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX == externDomain.getProtocolType()) {
                        // When the PS mapping line is present, the text after it (skipping one
                        // character past it) is searched for any known video rtpmap. If none is
                        // found the PS line is rewritten, e.g. "a=rtpmap:96 PS/90000" followed
                        // only by audio lines becomes "a=rtpmap:99 H264/90000".
                        String psStr = "a=rtpmap:96 PS/90000";
                        if (sdpMsg.contains(psStr)) {
                            int index = sdpMsg.indexOf(psStr) + psStr.length() + 1;
                            boolean isMatch = false;
                            for (VideoType type : VideoType.values()) {
                                String str = "a=rtpmap:" + type.getVideoValue();
                                if (sdpMsg.indexOf(str, index) != -1) {
                                    isMatch = true;
                                    break;
                                }
                            }
                            if (!isMatch) {
                                sdpMsg = sdpMsg.replace(psStr, "a=rtpmap:99 H264/90000");
                                LOGGER.info(
                                        "pcg recived a invite reponse use T28181, and modified"
                                                + " the response message:", "after modified sdpMsg:" + sdpMsg);
                            }
                        }
                    }
                    // The client gets the possibly rewritten SDP, while the addresses above came
                    // from the original body.
                    streamStartRsq.setSdpMsg(sdpMsg);

                    // 协商结果 0-协商成功 其他-协商失败
                    int ret = judgeEncrypt(streamInfoBean.getSrcCode(), sdpInfo.getVideoEncryptKey(),
                            sdpInfo.getAudioEncryptKey(), streamInfoBean.getVideoEncryptKey(),
                            streamInfoBean.getAudioEncryptKey());

                    // judgeEncrypt returns 0 or 279150001; any non-zero result is sent as media
                    // security flag 1.
                    if (0 == ret) {
                        streamStartRsq.setMediaSecConsult(0); // 0 无安全协商
                    } else {
                        streamStartRsq.setMediaSecConsult(1); // 协商不成功，码流无法解密
                    }

                }

            } catch (EIVSException e) {
                LOGGER.error("streamSetup error:");
            } catch (NumberFormatException ex) {
                LOGGER.error(" number format error");
            } catch (DocumentException e) {
                LOGGER.error("document error");
            } catch (SdpException e) {
                LOGGER.error("sdp error");
            }

            LOGGER.info("stream setup successfully! streamStartRsq srcPktProtocol = "
                    + streamStartRsq.getSrcPktProtocol());
            // The reply reuses the command stored at setup, so it goes back over the requester's
            // link and transaction.
            NssCmd msg = streamInfoBean.getNssCmd();

            // 发送stream resp
            nssSendMsgSetup(msg, streamStartRsq, NssMsgType.NSS_START_STREAM_RSP, 0);
            return;
        }
        LOGGER.error("the info of the sessionId is not exist in pcg");
    }

    /**
     * Builds the SDP handed to the client for a DB33 answer. For a VODByRTSP body it returns the
     * Playurl text as-is. Otherwise it fills the "Play" template from the Video and Audio element
     * names, with address, ports and ssrc blanked.
     */
    private String responseDB33SetUpMsg(StreamInfoBean streamInfoBean, ExternDomainInfo externDomain, String sdpMsg,
            SdpTemplateManager sdpTemplateManager) throws DocumentException {

        String muMsg = null;
        // A VODByRTSP body missing a Playurl element leads to a NullPointerException from
        // element(...).getText().
        if (sdpMsg.contains("VODByRTSP")) {
            Element rootElement = parseXmlText(sdpMsg).getRootElement();
            muMsg = rootElement.element("Playurl").getText();
        } else {
            Element rootElement = parseXmlText(sdpMsg).getRootElement();
            String video = rootElement.element("Video").getText();
            String audio = rootElement.element("Audio").getText();

            String sdpTemplate = sdpTemplateManager.getSdpResponseTemplate("Play");
            // replaceAll treats the target as a regex and the value as a replacement string, so
            // values with '$' or '\' would be read specially.
            sdpTemplate = sdpTemplate.replaceAll("@exdomainCode", externDomain.getConnDomainCode());
            sdpTemplate = sdpTemplate.replaceAll("@mediaServerIp", "0");
            sdpTemplate = sdpTemplate.replaceAll("@videoPort", "0");
            sdpTemplate = sdpTemplate.replaceAll("@audioPort", "0");
            sdpTemplate = sdpTemplate.replaceAll("@ssrc", "");
            sdpTemplate = sdpTemplate.replaceAll("@transType",
                    0 == streamInfoBean.getSrcPktProtocol() ? "RTP/AVP" : "RTP/AVP/TCP");
            // The audio element text must be a name AudioType knows; its numeric value becomes the
            // payload ID.
            int audioFormatId = AudioType.getValueByName(audio).getValue();
            // Removing the audio tags keeps the audio lines of the template in the output.
            sdpTemplate = sdpTemplate.replaceAll("<audio>", "");
            sdpTemplate = sdpTemplate.replaceAll("</audio>", "");
            // "@audioFormatId" is replaced before "@audioFormat", because the shorter pattern
            // would otherwise also match inside the longer one and leave a stray "Id".
            sdpTemplate = sdpTemplate.replaceAll("@audioFormatId", audioFormatId + "");
            sdpTemplate = sdpTemplate.replaceAll("@audioFormat", audio);

            int videoFormatId = -1;
            String format = null;
            // Checked in order: any name containing "MPEG" gives 97 and MJPEG, then "H.265" gives
            // 108 and H265, anything else gives 99 and H264.
            if (video.contains("MPEG")) {
                videoFormatId = 97;
                format = "MJPEG";
            } else if (video.contains("H.265")) {
                videoFormatId = 108;
                format = "H265";
            } else {
                videoFormatId = 99;
                format = "H264";
            }

            // As for audio, the ID placeholder must go before "@videoFormat", its prefix.
            sdpTemplate = sdpTemplate.replaceAll("@videoFormatId", videoFormatId + "");
            sdpTemplate = sdpTemplate.replaceAll("@videoFormat", format);
            // The template is turned into CRLF line endings with a final CRLF, as SDP lines
            // require.
            sdpTemplate = sdpTemplate.replaceAll("\n", "\r\n");
            sdpTemplate += "\r\n";
            muMsg = sdpTemplate;
        }

        return muMsg;
    }

    /**
     * Parses XML from a string with external general and parameter entities and external DTD
     * loading turned off. A resolver that returns empty input answers any entity that still asks
     * for one. A parser that rejects a feature has the SAXException rethrown as DocumentException.
     */
    private static Document parseXmlText(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        return reader.read(new StringReader(text));
    }

    /**
     * A failed BYE is reported to the stop requester with response code 1.
     */
    @Override
    public void streamStopDoErrorResponse(NssCmd msg, String sipSessionId) {
        nssSendMsgStop(msg, NssMsgType.NSS_STOP_STREAM_RSP, 1);
        LOGGER.info("streamStopDoErrorResponse", "receive bye response ");
    }

    /**
     * A successful BYE is reported with response code 0; the session was already removed in
     * streamStop.
     */
    @Override
    public void streamStopDoSuccessResponse(NssCmd msg, String sipSessionId) {
        nssSendMsgStop(msg, NssMsgType.NSS_STOP_STREAM_RSP, 0);
        LOGGER.info("streamStopDoSuccessResponse", "receive bye response");
    }

    /**
     * Error and success control answers share one mapping; only the log tags differ.
     */
    @Override
    public void streamCtrlDoErrorResponse(SipMessage sipMessage, NssCmd msg) {
        LOGGER.info("streamCtrlDoErrorResponse", "receive from exdomain sipMessage[" + sipMessage + "]");
        dealWithStreamCtrlResponse(sipMessage, msg);
        LOGGER.info("streamCtrlDoErrorResponse", "response to Scc successfully.");
    }

    @Override
    public void streamCtrlDoSuccessResponse(SipMessage sipMessage, NssCmd msg) {
        LOGGER.info("streamCtrlDoSuccessResponse", "receive from exdomain sipMessage[" + sipMessage + "]");
        dealWithStreamCtrlResponse(sipMessage, msg);
        LOGGER.info("streamCtrlDoSuccessResponse", "response to Scc successfully.");
    }

    /**
     * Each call submits another endless sweep task to the shared cached executor.
     */
    @Override
    public void executeCheckStreamStatusThread() {
        ScheduledManager.getInstance().getCachedExecInstance().execute(new CheckStreamStatusTask());
    }

    /**
     * Drops the stream session if present, and always drops the stored SIP request for the ID.
     */
    @Override
    public void clearStreamInfo(String sessionId) {
        StreamInfoBean streamInfo = MediaClientManager.getStreamInfoByServiceId(sessionId);
        if (null != streamInfo) {
            MediaClientManager.removeStreamInfoByServiceId(streamInfo.getServId());
        }
        requestManager.removeSipRequest(sessionId);

    }

    @Override
    public void clearAllStramInfo() {
        LOGGER.info("begin to clear all stream info in pcg");
        MediaClientManager.clearAllStreamInfo();
        requestManager.cleanAllResource();
        // 清理媒体会话管理
        MediaSessionManager.getInstance().clearSessionNum();
    }

    /**
     * 远程录像文件下载结束通知 处理
     * 
     * @param request request
     * @param sessionId sessionId
     */
    @Override
    public void notifyFileDownloadEnd(SipServletRequest request, String sessionId) {
        // The download-end request is matched to a session by its SIP call ID, the one stored
        // after the INVITE was sent.
        String callId = request.getCallId();
        LOGGER.info("notifyFileDownloadEnd", "callId:" + callId);
        try {
            StreamInfoBean streamInfoBean = MediaClientManager.getStreamInfoByCallId(callId);
            if (null != streamInfoBean) {
                String serviceId = streamInfoBean.getServId();
                NotifyFileDownloadEndReq notifyFileDownloadEndReq = new NotifyFileDownloadEndReq();
                notifyFileDownloadEndReq.setServiceID(serviceId);

                // Reports the IP part of the destination video address saved at setup.
                notifyFileDownloadEndReq.setPureTransMuIP(streamInfoBean.getDstVideoIPPort().getIp());
                LOGGER.info("notifyFileDownloadEnd", String.valueOf(streamInfoBean.getDstVideoIPPort().getIp()));

                NssHeader nssHeader = new NssHeader();
                nssHeader.setMsgType(NssMsgType.NSS_FILE_TO_END_REQ);
                notifyFileDownloadEndReq.setHeader(nssHeader);

                NssBaseMessage nssBaseMessage = notifyFileDownloadEndReq.encode();
                // The notification is sent as a new request to the SMU element's link, using the
                // transaction number of the encoded message.
                NssCmd cmd = new NssCmd(NssSubSystem.getInstance().getSmuElement().getElementType(),
                        NssMsgType.NSS_FILE_TO_END_REQ,
                        NssSubSystem.getInstance().getSmuElement().getLinkID(),
                        nssBaseMessage.getTransactionNo(), nssBaseMessage);
                NssLinkContainer.getInstance().sendMsg(cmd);
                // A 200 answer is sent only when a session matched; unmatched requests get no SIP
                // answer here.
                request.createResponse(200).send();
            }
        } catch (IOException e) {
            LOGGER.error("notifyFileDownloadEnd", "callId:" + callId, e);
        } finally {
            // The stored request is dropped whether or not a session matched or sending failed.
            requestManager.removeSipRequestWithoutSession(sessionId);
        }
    }

    /**
     * 功能描述：发送Stream Setup响应消息
     *
     */
    @Override
    public void nssSendMsgSetup(NssCmd msg, StreamStartRsq streamStartRsq, short msgtype, int respCode) {
        // Reuses and changes the header object of the original command, setting the response type
        // and code, so the reply carries its transaction data; it is sent on the original element,
        // link and transaction.
        NssHeader nssHeader = msg.getNssBaseMessage().getNssHeader();
        nssHeader.setMsgType(msgtype);
        nssHeader.setRspCode(respCode);
        streamStartRsq.setHeader(nssHeader);
        NssBaseMessage nssBaseMessage = streamStartRsq.encode();
        NssCmd cmdSend = new NssCmd(msg.getElementType(), msgtype, msg.getLinkID(), msg.getTransID(), nssBaseMessage);
        LOGGER.info("send resp to client, nssHeader is:" + nssHeader);
        NssLinkContainer.getInstance().sendMsg(cmdSend);
    }

    /**
     * 发送Stream Stop响应消息
     */
    @Override
    public void nssSendMsgStop(NssCmd msg, short msgtype, int respCode) {
        // Same header reuse as the setup reply, but the body is an XML message holding only the
        // header, since a stop response has no payload.
        NssHeader nssHeader = msg.getNssBaseMessage().getNssHeader();
        nssHeader.setMsgType(msgtype);
        nssHeader.setRspCode(respCode);
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.setHeader(nssHeader);
        NssBaseMessage nssBaseMessage = nssXmlMessage.encode();
        NssCmd cmdSend = new NssCmd(msg.getElementType(), (short) msgtype, msg.getLinkID(), msg.getTransID(),
                nssBaseMessage);
        LOGGER.info("send  resp to client respcode = " + respCode + ",MsgType=" + msgtype + ",nssBaseMessage="
                + nssBaseMessage);
        NssLinkContainer.getInstance().sendMsg(cmdSend);
    }

    @Override
    public void clearAllStramInfoByExDomainCode(String exDomainCode) {
        // Sends BYE to every session of the given domain code; a BYE failure is logged and the
        // session is removed anyway. The callback has no command, so no client gets a stop
        // response.
        List<StreamInfoBean> streamInfos = MediaClientManager.getAllStreamInfo();

        for (StreamInfoBean streamInfoBean : streamInfos) {
            if (exDomainCode.equals(streamInfoBean.getExternDoaminCode())) {
                try {
                    SipAdapter.sendBye(streamInfoBean.getServId(), new StreamStopCallBack());
                } catch (EIVSException e) {
                    LOGGER.error("delete domain send sip Bye error", e);
                }
                MediaClientManager.removeStreamInfoByServiceId(streamInfoBean.getServId());

            }
        }
    }

    /**
     * 向所有外域会话发送BYE并清除会话信息
     */
    @Override
    public void sendSipByeToExDomain() {
        // Same as the per-domain cleanup but for every stored session, regardless of domain.
        List<StreamInfoBean> streamInfos = MediaClientManager.getAllStreamInfo();

        for (StreamInfoBean streamInfoBean : streamInfos) {
            try {
                SipAdapter.sendBye(streamInfoBean.getServId(), new StreamStopCallBack());
            } catch (EIVSException e) {
                LOGGER.error("delete domain send sip Bye error. service id:" + streamInfoBean.getServId());
            }
            MediaClientManager.removeStreamInfoByServiceId(streamInfoBean.getServId());
        }
    }

    /**
     * 按摄像机清除会话信息并发送BYE
     * 
     * @param exDomainCode 南向域编码
     * @param cameraCode 摄像机编码
     */
    @Override
    public void clearStramInfoByCameraCode(String exDomainCode, String cameraCode) {

        // Matches on the stored camera code, the unconverted device code saved at setup; note the
        // camera code comes first in this call.
        List<StreamInfoBean> serviceIds = MediaClientManager.getStreamInfoByExdomainAndDeviceId(cameraCode,
                exDomainCode);
        for (StreamInfoBean streamInfoBean : serviceIds) {
            try {
                SipAdapter.sendBye(streamInfoBean.getServId(), new StreamStopCallBack());
            } catch (EIVSException e) {
                LOGGER.error("delete domain send sip Bye error");
            }
            MediaClientManager.removeStreamInfoByServiceId(streamInfoBean.getServId());
        }
    }

    /**
     * 构造sipbeans
     *
     * @param streamSetupRequestBean 请求消息实体
     * @param sdp 转换的sdp字符串
     * @return sipmsgBean
     * @throws EIVSException EIVSException
     */
    private SipMsgBean buildStreamSetupSipBean(NssStreamSetupReqBean streamSetupRequestBean, String sdp)
            throws EIVSException {
        // Lets the SIP bean fill its setup fields from the request and the translated body.
        SipMsgBean sipMsgBean = new SipMsgBean();
        sipMsgBean.setStreamSetupData(streamSetupRequestBean, sdp);
        return sipMsgBean;
    }

    /**
     * 构造sipUrlbeans
     *
     * @param externDomainId 外域id
     * @return sipUrlbean
     */
    private SipUrlBean buildStreamSetupSipUrlBean(String externDomainId) throws EIVSException {
        // The domain ID is parsed as a decimal integer; the local protocol info is chosen by the
        // domain's protocol type.
        ExternDomainInfo externDomain = mediaDomainInfo.getExdomainInfoById(Integer.parseInt(externDomainId));
        DomainProtocolInfo locDomain = mediaDomainInfo.getDomainProtocolInfo(externDomain.getProtocolType());

        SipUrlBean sipUrlBean = new SipUrlBean();
        sipUrlBean.setDomainProtocolInfo(locDomain);
        sipUrlBean.setExternDomainInfo(externDomain);

        return sipUrlBean;
    }

    /**
     * 处理码流控制响应并回复请求方
     *
     * @param sipMessage sipMessage
     * @param msg 请求nsscmd
     */
    private void dealWithStreamCtrlResponse(SipMessage sipMessage, NssCmd msg) {
        // Maps the SIP result to an NSS code: 200 gives 0, 486 gives 279142002, any other code
        // gives 1. It replies with no body.
        int resCode = sipMessage.getSipResultCode();
        LOGGER.info("dealWithStreamCtrlResponse");
        int respCode = resCode == 200 ? 0 : 1;
        if (resCode == 486) {
            respCode = 279142002;
        }

        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_STREAM_CTRL_RSP, null, respCode);
    }

    /**
     * 功能描述：判断媒体加密密钥协商是否成功
     */
    private int judgeEncrypt(String cameraCode, String sdpVideoKey, String sdpAudioKey, String streamVideoKey,
            String streamAudioKey) {
        // Fails only when the answer has neither key and the session holds both; e.g. a session
        // with a video key but no audio key gives 0 even if the answer has no keys.
        if (null == sdpVideoKey && null != streamVideoKey && null == sdpAudioKey && null != streamAudioKey) {
            LOGGER.error("key agreement with pu fail by camCode:" + cameraCode);
            return 279150001;
        } else {
            return 0;
        }
    }

    /**
     * Replaces the cached license snapshot from an XML notification. An empty message or a body
     * that does not map to a bean leaves the old snapshot in place.
     */
    @Override
    public void processLicenseStatusNotify(NssCmd msg) throws EIVSException {
        // 消息过来进行解析
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg)) {
            return;
        }
        LOGGER.info("processLicenseStatusNotify",
                "receive smu license status notify request:" + MsgUtil.filterPwdLogMessage(xmlMsg));
        LicenseStatusBean license = XmlTools.transXml2Bean(xmlMsg, LicenseStatusBean.class);

        // Held while swapping the snapshot so a setup never checks against a half-changed license
        // state.
        synchronized (synObject) {
            if (license == null) {
                return;
            }
            licenseStatusBean = license;
        }

    }

    @Override
    public void sendIfame(NssCmd msg) throws EIVSException {
        IframeReqBean iframeReq = new IframeReqBean();
        iframeReq.decode(msg.getNssBaseMessage());
        NssIfameReqBean ifameRequestBean = MutoPcgReqTrans.parseParam(iframeReq);
        LOGGER.info("pcg recieve a iframe request,content:" + ifameRequestBean);

        String exdomainId = ifameRequestBean.getExternDoaminId();
        ExternDomainInfo externDomain = mediaDomainInfo.getExdomainInfoById(Integer.parseInt(exdomainId));
        String exDomainCode = externDomain.getConnDomainCode();
        if (domainExternDao.getDomainExtByCode(exDomainCode) == null) {
            throw new EIVSException("112045",
                    " exdomain id[" + exdomainId + "]" + "exDomainCode[" + exDomainCode + "] is not exist! ");
        }

        String deviceId = ifameRequestBean.getCameraCode();
        // 将注册域的编码转换出发送域的编码
        String exDeviceId = commonManager.convertToIpcDeviceId(externDomain.getConnDomainCode(), deviceId);
        ifameRequestBean.setCameraCode(exDeviceId);

        SipUrlBean sipUrlBean = buildStreamSetupSipUrlBean(ifameRequestBean.getExternDoaminId());

        String reqData = MsgTransHandler.executeHttpToSipReq(ifameRequestBean,
                String.valueOf(sipUrlBean.getExternDomainInfo().getProtocolType()), String.valueOf(msg.getMsgType()));

        // The third argument is passed as false to the helper that builds the message bean.
        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);

        // Reuses the setup callback class for the answer to this MESSAGE.
        SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new StreamSetupCallBack());
    }
}
