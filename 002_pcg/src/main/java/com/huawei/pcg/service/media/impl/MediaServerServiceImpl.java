/*
 * Bridges SIP media requests from external domains to RTSP sessions. For an INVITE, the code
 * resolves the shared camera, remaps the service type and looks up the NVR code and record file
 * name. It then fetches a play URL from the SMU over synchronous NSS calls, and sets up an RTSP
 * handle that is registered in RtspSessionManager. ACK, BYE and INFO handling enqueue
 * SipStreamControlReqBean entries on the session; only the queue head is sent, and doStreamCtrl
 * turns it into RTSP PLAY, PAUSE, TEARDOWN or OPTIONS. mediaRtsp instead returns the URL in the
 * SIP response, and getIframeReq re-sends PLAY with scale 0.0 to matching live sessions.
 */
package com.huawei.pcg.service.media.impl;

import com.huawei.ivs.rtsp.client.InetAddr;
import com.huawei.ivs.rtsp.client.MediaAddr;
import com.huawei.ivs.rtsp.client.MediaRange;
import com.huawei.ivs.rtsp.client.MediaRangeE;
import com.huawei.ivs.rtsp.client.RtspClientManager;
import com.huawei.ivs.rtsp.client.RtspSetupBean;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.constants.RtspStatus;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.manager.NVRCodeManager;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.NssGetCameraStreamCfgRespBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssIfameReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamStartGetUrlRespBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipIframReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryFieldBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryRespBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamControlReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamStartReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipTimeBean;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuReqTrans;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgRspTrans;
import com.huawei.pcg.protocol.nss.NssClientAdapter;
import com.huawei.pcg.protocol.rtsp.callback.RtspCallback;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipHeaderBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.manager.MediaSeqManager;
import com.huawei.pcg.protocol.sip.manager.SipManager;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.service.media.bean.CameraBean;
import com.huawei.pcg.service.media.bean.RtspSessionBean;
import com.huawei.pcg.service.media.manager.RtspSessionManager;
import com.huawei.pcg.service.record.RecordQueryServerService;
import com.huawei.pcg.service.record.bean.RecordDataBean;
import com.huawei.pcg.sys.conf.Pcg;
import com.huawei.sip.sdp.IpConversionUtil;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.xml.sax.SAXException;

public class MediaServerServiceImpl implements MediaServerService {
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Static, so every instance of this class shares one monitor; clearRtspSessionInfo holds it
     * while it finds and removes all sessions that carry one call ID.
     */
    private static byte[] callIdLock = new byte[0];

    /**
     * Per-instance lock that lets only one thread at a time parse and enqueue an INFO
     * stream-control request in mediaReplayInfoReq.
     */
    private final Lock replayStreamCtrllock = new ReentrantLock();

    /**
     * Timeout passed to every RtspClientManager setup, play, pause, teardown and options call made
     * here.
     */
    public final static int TIME_OUT = 20;

    /**
     * Sleep in milliseconds between status checks in ifSessionStatusPlay.
     */
    public final static int IFRME_PERIOD = 200;

    /**
     * Retry limit for ifSessionStatusPlay: the loop gives up once the counter exceeds 10, so after
     * 11 sleeps of 200 ms, about 2.2 seconds.
     */
    public final static int IFRME_DETECT_TIMES = 10;

    @Autowired
    private CommonManager commonManager;

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    /**
     * Singleton cache of external-domain and protocol data, read directly rather than injected.
     */
    private final DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();

    @Autowired
    private RtspCallback rtspCallback;

    @Autowired
    private RecordQueryServerService recordQueryServerService;

    /**
     * Singleton cache queried by camera code in queryNVRCode, both before and after a record
     * query.
     */
    private final NVRCodeManager nvrCodeManager = NVRCodeManager.getInstance();

    /**
     * Answers a DB33 VOD-by-RTSP SIP request by fetching a play URL from the SMU and returning it
     * in a 200 response body, without creating an RTSP session. Returns "0" on success and "1" on
     * any failure, including every exception, which is logged rather than thrown.
     */
    @Override
    public String mediaRtsp(SipServletRequest sipServletRequest, ExternDomainInfo externDomainInfo, String sipData,
            CameraBean cameraBeanPara) {
        String result = "1";
        SipStreamStartReqBean streamStartReqBean;
        CameraBean cameraBean;
        try {
            SipHeaderBean sipHeaderBean = SipManager.parseSipHeader(sipServletRequest);
            cameraBean = cameraBeanPara;
            // The camera is rebuilt from the share tables by connection code; the caller's bean
            // only supplies the connection and domain codes.
            CameraBean cameraInfo = getCameraInfoByConnCode(cameraBean);
            cameraBean = cameraInfo;
            DomainProtocolInfo domainProtocolInfo = domainInfoMemory
                    .getDomainProtocolInfo(externDomainInfo.getProtocolType());
            Document document = parseXmlText(sipData);
            Element rootEle = document.getRootElement();
            streamStartReqBean = new SipStreamStartReqBean();
            // Starts as "4". remapServiceType may turn this into "8", which in turn decides whether
            // queryNVRCode runs.
            streamStartReqBean.setServiceType("4");
            // Both times come from the request body in the compact UTC form, such as
            // 20240101T080000Z, and the value from DateUtils.getTime is divided by 1000 before
            // being stored.
            long endTime = DateUtils.getTime(rootEle.elementText("EndTime"), "yyyyMMdd'T'HHmmss'Z'") / 1000;
            long startTime = DateUtils.getTime(rootEle.elementText("BeginTime"), "yyyyMMdd'T'HHmmss'Z'") / 1000;
            SipTimeBean timespan = new SipTimeBean();
            timespan.setStartTime(startTime);
            timespan.setEndTime(endTime);
            streamStartReqBean.setSipTimeBean(timespan);

            // The file name set here comes from the request's Name element; mediaInviteReq gets it
            // instead from a record query.
            cameraBean.setFileName(rootEle.elementText("Name"));
            // Must run before queryNVRCode, because the NVR code lookup only happens while the
            // service type is still "4" or "3".
            remapServiceType(streamStartReqBean, sipHeaderBean.getTo(), domainProtocolInfo,
                    externDomainInfo.getServiceType());
            LOGGER.info("mediaRtsp", "device infomation cameraBean[" + cameraBean + "]");
            queryNVRCode(sipHeaderBean, cameraBean, streamStartReqBean);
            String geturlXmlMsg = PcgToSmuReqTrans.constructDB33GetURL(cameraBean, streamStartReqBean,
                    externDomainInfo);
            LOGGER.info("mediaRtsp", "geturl xml infomation [" + MsgUtil.filterPwdLogMessage(geturlXmlMsg)
                    + "] by sip infomation.");
            // A null message is reported as a bad time parameter, which is the case the code logs
            // for constructDB33GetURL returning null.
            if (null == geturlXmlMsg) {
                LOGGER.error("mediaRtsp", "1", "the time paramter of record's message is error.");
                return result;
            }
            // Blocks for up to 15000 ms waiting for the SMU answer; null means no answer arrived
            // in time.
            NssCmd cmd = NssClientAdapter.sendSyncNss(geturlXmlMsg, NssMsgType.NSS_GET_URL_REQ, cameraBean.getNvrCode(), 15000L);
            if (null == cmd) {
                LOGGER.error("mediaRtsp", "1", "get URL time out.");
                return result;
            }
            NssXmlMessage nssXmlMessage = new NssXmlMessage();
            nssXmlMessage.decode(cmd.getNssBaseMessage());
            String respMsg = nssXmlMessage.getMessage();
            // A non-zero response code in the NSS header aborts before the body is parsed.
            if (0 != nssXmlMessage.getHeader().getRspCode()) {
                LOGGER.error("mediaRtsp", nssXmlMessage.getHeader().getRspCode() + "", "get URL fail");
                return result;
            }
            LOGGER.info("mediaRtsp", "get infomation [" + MsgUtil.filterPwdLogMessage(respMsg) + "] from smu.");
            NssStreamStartGetUrlRespBean nssstreamStartGetUrlRespBean = SmuToPcgRspTrans
                    .parseStreamStartGetUrlResp(respMsg);
            if (null == nssstreamStartGetUrlRespBean) {
                LOGGER.error("mediaRtsp", "1", "SMU get URL exception.");
                return result;
            }
            String url = nssstreamStartGetUrlRespBean.getUrl();

            // Builds the DB33 Response document: Variable VODByRTSP, Result 0, the Bitrate copied
            // from the request's MaxBitrate, and the Playurl from the SMU.
            Document gDocument = MessageUtil.constructDB33RequestSchema("Response");
            Element element = gDocument.getRootElement();
            element.addElement("Variable").setText("VODByRTSP");
            element.addElement("Result").setText("0");
            element.addElement("Bitrate").setText(rootEle.elementText("MaxBitrate"));
            element.addElement("Playurl").setText(url);
            // The document is re-encoded as UTF-8 and sent with the domain's configured encoding;
            // result becomes "0" only after this send returns.
            SipAdapter.sendDoSuccessResponse(sipServletRequest,
                    StringUtil.modifyMessageEncodeType("UTF-8", gDocument), externDomainInfo.getEncodeType());
            result = "0";
        }
        catch (Exception e) {
            LOGGER.error("mediaRtsp", "1", e);
        }
        return result;
    }

    /**
     * Handles a live or playback INVITE: it drops a repeated session, resolves the camera, fills
     * service type, SSRC and NVR code, gets the URL, then allocates an RTSP handle and sends
     * SETUP. Returns "0" once SETUP is accepted and "1" otherwise; EIVSException and
     * InterruptedException are logged, not thrown.
     */
    @Override
    public String mediaInviteReq(SipServletRequest sipServletRequest, ExternDomainInfo externDomainInfo,
            SipStreamStartReqBean streamStartReqBeanPara, CameraBean cameraBeanPara) {
        String result = "1";
        String exdomainCode = externDomainInfo.getConnDomainCode();
        try {
            SipHeaderBean sipHeaderBean = SipManager.parseSipHeader(sipServletRequest);
            LOGGER.info("mediaInviteReq", "sip message transfer to bean object successfully.");

            // 从 subject 中获取会话流水号
            String sessionTransactionNo = getSessionTransactionNoFromSubject(sipHeaderBean.getSubject());
            // When the subject yields a transaction number and the PCG option is on, any session
            // already stored under domain code plus that number is torn down first, so a repeated
            // request replaces the old stream.
            if (!StringUtils.isEmpty(sessionTransactionNo) && Pcg.isClearRepeatMediaRtsp()) {
                //构建新的sessionTransactionNo: exdomainCode + sessionTransactionNo
                RtspSessionBean rtspSessionBean = RtspSessionManager.getRtspSessionBeanBySessionNo(exdomainCode
                        + sessionTransactionNo);
                if (null != rtspSessionBean) {
                    rtspTeardown(rtspSessionBean);
                }
            }

            CameraBean cameraBean = getCameraInfoByConnCode(cameraBeanPara);

            DomainProtocolInfo domainProtocolInfo = domainInfoMemory.getDomainProtocolInfo(externDomainInfo
                    .getProtocolType());

            // Runs before queryRecordFileName, because the record query only happens for the
            // remapped types "8" and "7".
            remapServiceType(streamStartReqBeanPara, sipHeaderBean.getTo(), domainProtocolInfo,
                    externDomainInfo.getServiceType());

            // At this point the camera's NVR code is still the share table's origin domain code,
            // because queryNVRCode has not run yet.
            queryRecordFileName(cameraBean, streamStartReqBeanPara, exdomainCode);

            LOGGER.info("mediaInviteReq", "device infomation cameraBean[" + cameraBean + "]");

            // An empty SSRC, or one equal to the literal "0999999999", is replaced by one from
            // MediaSeqManager for this service type and connection domain.
            if (StringUtils.isEmpty(streamStartReqBeanPara.getSsrc())
                    || "0999999999".equals(streamStartReqBeanPara.getSsrc())) {
                streamStartReqBeanPara.setSsrc(MediaSeqManager.getInstance().getSsrc(
                        streamStartReqBeanPara.getServiceType(), domainProtocolInfo.getConnDomainCode()));
            }

            queryNVRCode(sipHeaderBean, cameraBean, streamStartReqBeanPara);

            NssGetCameraStreamCfgRespBean nssGetCameraStreamCfgRespBean = null;

            //仅在此条件下获取分辨率和码流
            if (!cameraBean.getCamCode().contains("#") && externDomainInfo.getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33) {
                nssGetCameraStreamCfgRespBean = getStreamCfg(cameraBean);

                if (null == nssGetCameraStreamCfgRespBean) {
                    LOGGER.error("mediaInviteReq", "1", "SMU get streamcfg exception.");
                    return result;
                }
            }

            NssStreamStartGetUrlRespBean nssstreamStartGetUrlRespBean = getUrlFromSMU(sipHeaderBean,
                    streamStartReqBeanPara, cameraBean, externDomainInfo);
            if (nssstreamStartGetUrlRespBean == null) {
                return result;
            }
            String url = nssstreamStartGetUrlRespBean.getUrl();
            //向RTSPMU获取Handle
            LongByReference longByReference = new LongByReference();
            int getHandleResult = RtspClientManager.getHandle(false, longByReference.getPointer());
            // If no handle is free, refreshRtspSession may evict the domain's oldest live session
            // and retry; otherwise it throws, and the catch below yields "1".
            if (0 != getHandleResult) {
                refreshRtspSession(exdomainCode, longByReference.getPointer());
            }

            RtspSessionBean rtspSessionBean = new RtspSessionBean();
            rtspSessionBean.setCallId(sipHeaderBean.getCallId());
            rtspSessionBean.setHandle(longByReference.getValue());
            rtspSessionBean.setMediaType(streamStartReqBeanPara.getMediaType());
            rtspSessionBean.setSipServletRequest(sipServletRequest);
            rtspSessionBean.setUrl(url);
            rtspSessionBean.setStartTime(streamStartReqBeanPara.getSipTimeBean().getStartTime());
            rtspSessionBean.setEndTime(streamStartReqBeanPara.getSipTimeBean().getEndTime());
            rtspSessionBean.setExDomainCode(exdomainCode);
            rtspSessionBean.setDevConnCode(cameraBean.getConnCode());
            rtspSessionBean.setExdomainProtocolType(externDomainInfo.getProtocolType());
            rtspSessionBean.setSsrc(streamStartReqBeanPara.getSsrc());
            // Stored with the domain prefix so a later repeat INVITE finds it. With no usable
            // subject, Java concatenation stores the domain code followed by "null".
            rtspSessionBean.setSessionTransactionNo(exdomainCode + sessionTransactionNo);
            // Audio is marked as requested only when the audios array exists and is non-empty.
            rtspSessionBean.setReqWithAudio(null != streamStartReqBeanPara.getAudios()
                    && 0 != streamStartReqBeanPara.getAudios().length);
            rtspSessionBean.setDownloadspeed(streamStartReqBeanPara.getDownloadspeed());
            rtspSessionBean.setServiceType(streamStartReqBeanPara.getServiceType());
            rtspSessionBean.setTransTypeStr(streamStartReqBeanPara.getTransTypeStr());
            rtspSessionBean.setTcpType(streamStartReqBeanPara.getTransType());
            if (null != nssGetCameraStreamCfgRespBean) {
                rtspSessionBean.setBitRate(nssGetCameraStreamCfgRespBean.getBitRate());
                rtspSessionBean.setResolution(nssGetCameraStreamCfgRespBean.getResolution());
            }

            // Registered under the handle before SETUP is sent, and removed again just below if
            // sendSetupMsg returns non-zero.
            RtspSessionManager.addRtspSessionBean(longByReference.getValue(), rtspSessionBean);

            RtspSetupBean rtspSetupBean = generateRtspSetupBean(longByReference.getValue(), streamStartReqBeanPara,
                    nssstreamStartGetUrlRespBean);
            //设置RTSP回调函数
            int ret = RtspClientManager.setExceptionCallBack(rtspSetupBean.getHandle(), rtspCallback, "");
            if (0 == ret) {
                LOGGER.info("set rtsp client callback success. handle = " + rtspSetupBean.getHandle());
            }
            else {
                LOGGER.error("set rtsp client callback fail!!! handle = " + rtspSetupBean.getHandle());
            }
            int setupResult = RtspClientManager.sendSetupMsg(rtspSetupBean);
            LOGGER.info("mediaInviteReq", "rtspSetupBean:" + rtspSetupBean);
            if (0 != setupResult) {
                RtspSessionManager.removeRtspSessionBean(longByReference.getValue(), exdomainCode);
                LOGGER.error("mediaInviteReq", "1", "rtsp client send fail. resultcode:" + setupResult);
                return result;
            }
            result = "0";
            LOGGER.info("mediaInviteReq", "rtsp client send successfully.");
        }
        catch (EIVSException e) {
            LOGGER.error("mediaInviteReq", "1", e);
        }
        catch (InterruptedException ex) {
            LOGGER.error("mediaInviteReq", "1", ex);
        }
        return result;
    }

    /**
     * 获取分辨率和码流
     */
    private NssGetCameraStreamCfgRespBean getStreamCfg(CameraBean cameraBean) throws InterruptedException
    {
        String getStreamCfgMsg = PcgToSmuReqTrans.constructCameraStramCfgRequest(cameraBean.getCamCode(),
                cameraBean.getNvrCode());
        NssCmd cfgCmd = NssClientAdapter.sendSyncNss(getStreamCfgMsg, NssMsgType.NSS_GET_CAMERA_STREAM_CFG_REQ, cameraBean.getNvrCode(), 5000L);
        if (null == cfgCmd) {
            LOGGER.error("mediaInviteReq", "1", "get StreamCfg time out.");
            return null;
        }

        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(cfgCmd.getNssBaseMessage());
        String respMsg = nssXmlMessage.getMessage();
        if (0 != nssXmlMessage.getHeader().getRspCode()) {
            LOGGER.error("mediaInviteReq", nssXmlMessage.getHeader().getRspCode() + "", "get StreamCfg fail");
            return null;
        }
        LOGGER.info("mediaInviteReq", "get infomation [" + MsgUtil.filterPwdLogMessage(respMsg) + "] from smu.");
        return SmuToPcgRspTrans.parseGetCameraStreamCfgResp(respMsg);
    }

    /**
     * 从smu获取url
     */
    private NssStreamStartGetUrlRespBean getUrlFromSMU(SipHeaderBean sipHeaderBean,
            SipStreamStartReqBean streamStartReqBeanPara, CameraBean cameraBean, ExternDomainInfo externDomainInfo)
            throws EIVSException, InterruptedException
    {
        String geturlXmlMsg = PcgToSmuReqTrans.constructStreamInviteRequest(cameraBean, sipHeaderBean,
                streamStartReqBeanPara, externDomainInfo);
        LOGGER.info("mediaInviteReq", "geturl xml infomation [" + MsgUtil.filterPwdLogMessage(geturlXmlMsg)
                + "] by sip infomation.");
        if (null == geturlXmlMsg) {
            LOGGER.error("mediaInviteReq", "1", "the time paramter of record's message is error.");
            return null;
        }
        NssCmd cmd = NssClientAdapter.sendSyncNss(geturlXmlMsg, NssMsgType.NSS_GET_URL_REQ, cameraBean.getNvrCode(), 15000L);
        if (null == cmd) {
            LOGGER.error("mediaInviteReq", "1", "get URL time out.");
            return null;
        }

        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String respMsg = nssXmlMessage.getMessage();
        // Both conditions must hold; an empty body with code 0 still falls through to the failure
        // log below.
        if (!StringUtils.isEmpty(respMsg) && 0 == nssXmlMessage.getHeader().getRspCode()) {

            NssStreamStartGetUrlRespBean nssstreamStartGetUrlRespBean = SmuToPcgRspTrans
                    .parseStreamStartGetUrlResp(respMsg);
            if (null == nssstreamStartGetUrlRespBean) {
                LOGGER.error("mediaInviteReq", "1", "SMU get URL exception.");
                return null;
            }
            return nssstreamStartGetUrlRespBean;
        }
        LOGGER.error("mediaInviteReq", nssXmlMessage.getHeader().getRspCode() + "", "get URL fail");
        return null;
    }

    /**
     * On ACK, marks the session RTSP_ACK and queues the first PLAY. Media type 0 plays with an
     * empty range at scale 1.0. Types 1 and 2 queue PLAY only for domains with isIvsPlat 1, using
     * an NPT range and the session's download speed. Any other type leaves the status untouched.
     */
    @Override
    public void mediaLiveAckReq(String callId) throws EIVSException {
        RtspSessionBean rtspSessionBean = RtspSessionManager.queryRtspSessionBean("callId", callId);
        if (null == rtspSessionBean) {
            LOGGER.info("mediaLiveAckReq", "Rtsp session bean is null.");
            return;
        }

        LOGGER.info("mediaLiveAckReq", "media live ack request. callId:" + rtspSessionBean.getCallId());

        MediaRange range = new MediaRange();

        // A new request is sent right away only if it became the queue head; otherwise it waits
        // until the requests ahead of it are polled.
        if (0 == rtspSessionBean.getMediaType()) {
            rtspSessionBean.setStatus(RtspStatus.RTSP_ACK);
            SipStreamControlReqBean sipStreamControlReqBean = new SipStreamControlReqBean();
            sipStreamControlReqBean.setStreamCtrlServletRequest(rtspSessionBean.getSipServletRequest());
            sipStreamControlReqBean.setMethod("PLAY");
            sipStreamControlReqBean.setMediaRange(range);
            sipStreamControlReqBean.setScale(1.0);
            rtspSessionBean.addStreamControlReq(sipStreamControlReqBean);
            if (sipStreamControlReqBean == rtspSessionBean.peekStreamControlReq()) {
                sendStreamCtrlMessage(rtspSessionBean);
            }
        }
        else if (1 == rtspSessionBean.getMediaType() || 2 == rtspSessionBean.getMediaType()) {
            rtspSessionBean.setStatus(RtspStatus.RTSP_ACK);
            ExternDomainInfo externDomainInfo;
            try {
                externDomainInfo = commonManager.getExternDomainInfo(rtspSessionBean.getExDomainCode());
            }
            catch (EIVSException e) {
                LOGGER.error("mediaLiveAckReq", "exdomain info is not exist.", e);
                // Without domain data, every session under this call ID is removed and no PLAY is
                // queued.
                clearRtspSessionInfo(callId);
                return;
            }
            if (1 == externDomainInfo.getIsIvsPlat()) {
                /**
                 * 内置码流控制，设置play range
                 */
                range.rangType = MediaRangeE.RANGE_TYPE_NPT;
                range.mediaBeginOffset = 0;
                // The range length is end minus start, each cast to int first. For example, start
                // 1000 and end 4600 give a range of 0 to 3600.
                range.mediaEndOffset = (int)rtspSessionBean.getEndTime() - (int)rtspSessionBean.getStartTime();
                LOGGER.info("mediaLiveAckReq", "First Play. Play range is:" + range.mediaBeginOffset + "-"
                        + range.mediaEndOffset + ", range type is " + range.rangType + ", devConnCode:"
                        + rtspSessionBean.getDevConnCode() + ", exdomainCode:" + rtspSessionBean.getExDomainCode());
                SipStreamControlReqBean sipStreamControlReqBean = new SipStreamControlReqBean();
                sipStreamControlReqBean.setStreamCtrlServletRequest(rtspSessionBean.getSipServletRequest());
                sipStreamControlReqBean.setMethod("PLAY");
                sipStreamControlReqBean.setMediaRange(range);
                sipStreamControlReqBean.setScale(rtspSessionBean.getDownloadspeed());
                rtspSessionBean.addStreamControlReq(sipStreamControlReqBean);
                if (sipStreamControlReqBean == rtspSessionBean.peekStreamControlReq()) {
                    sendStreamCtrlMessage(rtspSessionBean);
                }
            }
        }
    }

    /**
     * On BYE, queues a TEARDOWN for the session with this call ID and sends it at once if nothing
     * is ahead of it. Does nothing when no session matches.
     */
    @Override
    public void mediaLiveByeReq(String callId) throws EIVSException {
        LOGGER.info("mediaLiveByeReq", "media bye request.");
        RtspSessionBean rtspSessionBean = RtspSessionManager.queryRtspSessionBean("callId", callId);
        LOGGER.info("mediaLiveByeReq", "media bye request.rtspSessionBean" + rtspSessionBean);
        if (null != rtspSessionBean) {
            SipStreamControlReqBean sipStreamControlReqBean = new SipStreamControlReqBean();
            sipStreamControlReqBean.setStreamCtrlServletRequest(rtspSessionBean.getSipServletRequest());
            sipStreamControlReqBean.setMethod("TEARDOWN");
            // A null CSeq becomes the text "CSeq: null" when doStreamCtrl builds the RTSP content.
            sipStreamControlReqBean.setCseq(null);
            rtspSessionBean.addStreamControlReq(sipStreamControlReqBean);
            if (sipStreamControlReqBean == rtspSessionBean.peekStreamControlReq()) {
                sendStreamCtrlMessage(rtspSessionBean);
            }
        }
    }

    /**
     * Handles an in-dialog INFO carrying an RTSP-style control body. It finds the domain, decodes
     * the body with the domain's encoding, converts it to a SipStreamControlReqBean, checks the
     * method and queues it on the call's session. Each failure surfaces as an EIVSException, code
     * "1" or "2".
     */
    @Override
    public void mediaReplayInfoReq(SipServletRequest sipServletRequest) throws EIVSException {
        replayStreamCtrllock.lock();
        try {
            SipHeaderBean sipHeaderBean = SipManager.parseSipHeader(sipServletRequest);
            LOGGER.info("mediaReplayInfoReq", "sip header information[" + sipHeaderBean + "]");
            ExternDomainInfo externDomainInfo;
            try {
                // The From code is tried first as a domain code; if that lookup throws, it is
                // treated as a domain node and mapped to its owning domain.
                externDomainInfo = domainInfoMemory.getExdomainInfo(sipHeaderBean.getFrom());
            }
            catch (EIVSException e) {
                String exDomainCode = commonManager.getExDomainNodeInfo(sipHeaderBean.getFrom()).getExDomainCode();
                externDomainInfo = domainInfoMemory.getExdomainInfo(exDomainCode);
                LOGGER.info("mediaReplayInfoReq", "use exdomain node find exdomain:" + exDomainCode);
            }
            String content = new String(sipServletRequest.getRawContent(), externDomainInfo.getEncodeType());
            LOGGER.info("Receive an play info from pcg client:\n" + content);
            Object object = MsgTransHandler.executeSipReqXmlToBean(content, externDomainInfo.getProtocolType() + "",
                    String.valueOf(NssMsgType.NSS_STREAM_CTRL_REQ));
            // Code "1" means the converter had no bean for this protocol and message type; code
            // "2" below means it returned something else.
            if (null == object) {
                throw new EIVSException("1", "not support.");
            }
            if (!(object instanceof SipStreamControlReqBean)) {
                LOGGER.error("mediaReplayInfoReq", "2", "Parse rtsp stream ctrl msg body fail.");
                throw new EIVSException("2", "Parse rtsp stream ctrl msg body fail.");
            }
            SipStreamControlReqBean sipStreamControlReqBean = (SipStreamControlReqBean)object;
            String method = sipStreamControlReqBean.getMethod();

            if (!StringUtil.validate(method, "PLAY|PAUSE|TEARDOWN|OPTIONS")) {
                LOGGER.error("mediaReplayInfoReq", "2", "No such method:" + method);
                throw new EIVSException("2", "No such method:" + method);
            }
            RtspSessionBean rtspSessionBean = RtspSessionManager.queryRtspSessionBean("callId",
                    sipServletRequest.getCallId());
            if (null == rtspSessionBean) {
                LOGGER.error("mediaReplayInfoReq", "1", "The rtsp session has been cleared.");
                throw new EIVSException("1", "The rtsp session has been cleared.");
            }
            // The INFO request replaces any servlet request in the parsed bean so the reply goes
            // back on this dialog.
            sipStreamControlReqBean.setStreamCtrlServletRequest(sipServletRequest);
            rtspSessionBean.addStreamControlReq(sipStreamControlReqBean);
            if (sipStreamControlReqBean == rtspSessionBean.peekStreamControlReq()) {
                sendStreamCtrlMessage(rtspSessionBean);
            }
        }
        catch (IOException e) {
            LOGGER.error("mediaReplayInfoReq", "Parse sip content fail", e);
            throw new EIVSException("1", "Parse sip content fail", e);
        }
        finally {
            replayStreamCtrllock.unlock();
        }
    }

    /**
     * Sends the head of the session's control queue, if any. Only the first caller to see the head
     * as not executing goes on to doStreamCtrl. A PAUSE on an already paused session is answered
     * 200 at once and dropped, and the next queued request is tried. An empty queue is logged and
     * ignored.
     */
    @Override
    public void sendStreamCtrlMessage(RtspSessionBean rtspSessionBean) {
        SipStreamControlReqBean sipStreamControlReq = rtspSessionBean.peekStreamControlReq();
        if (null == sipStreamControlReq) {
            LOGGER.error("sendStreamCtrlMessage error, SipStreamControlReqBean is null");
            return;
        }

        /* 
         * 在加锁处判断正在处理点播控制请求的标志，保证每一时刻只有一个点播控制请求正在被处理
         */
        boolean flag = false;
        Lock lock = sipStreamControlReq.getLock();
        lock.lock();
        try {
            // The check and the set happen under the request's own lock, so two threads racing on
            // one head get one flag true and one false.
            if (!sipStreamControlReq.isExcuting()) {
                sipStreamControlReq.setExcuting(true);
                flag = true;
            }
        }
        finally {
            lock.unlock();
        }

        String method = sipStreamControlReq.getMethod();
        // This shortcut is taken whether or not this caller won the flag, and it recurses until
        // the queue is empty or its head is not a redundant PAUSE.
        if ("PAUSE".equals(method) && RtspStatus.RTSP_PAUSE == rtspSessionBean.getStatus()) {
            doStreamCtrlResponse(0, sipStreamControlReq.getStreamCtrlServletRequest(),
                    rtspSessionBean.getStreamCtrlRtspCtn());
            rtspSessionBean.pollStreamControlReq();
            // 处理队列中的下一个点播控制
            sendStreamCtrlMessage(rtspSessionBean);
            return;
        }

        if (flag) {
            doStreamCtrl(rtspSessionBean);
        }
    }

    /**
     * Maps an error code to a bare SIP response on the given request: 0 gives 200, 70011 gives
     * 486, and any other value gives 500. A null request is ignored, and send failures are only
     * logged.
     */
    @Override
    public void doStreamCtrlResponse(int errCode, SipServletRequest sipServletRequest, String sipContent) {
        if (null == sipServletRequest) {
            return;
        }
        int sipResultCode = 0;
        if (0 == errCode) {
            sipResultCode = 200;
        }
        else if (70011 == errCode) {
            sipResultCode = 486;
        }
        else {
            sipResultCode = 500;
        }
        try {
            SipServletResponse resp = sipServletRequest.createResponse(sipResultCode);
            resp.send();
        }
        catch (IOException e) {
            LOGGER.error("doStreamCtrlResponse", String.valueOf(errCode), "Send sip response error.", e);
        }
    }

    /**
     * Removes every session whose call ID matches, which can be several because
     * queryRtspSessionBeans returns a list. Each is removed by its handle and domain code.
     */
    @Override
    public void clearRtspSessionInfo(String callId) {
        synchronized (callIdLock) {
            List<RtspSessionBean> rtspSessionsWithSameCallID = RtspSessionManager.queryRtspSessionBeans("callId",
                    callId);

            for (RtspSessionBean rtspSessionBean : rtspSessionsWithSameCallID) {
                RtspSessionManager.removeRtspSessionBean(rtspSessionBean.getHandle(),
                        rtspSessionBean.getExDomainCode());
            }
        }
    }

    @Override
    public CameraBean getCameraInfoByConnCode(CameraBean cameraBeanPara) throws EIVSException {
        String connCode = cameraBeanPara.getConnCode();
        String exdomainCode = cameraBeanPara.getExDomainCode();
        ShareDevInfoBean shareDevInfoBean;
        // 查询一级共享表
        try {
            shareDevInfoBean = shareResInfoDao.getDevInfoByConnCode(exdomainCode, 1, connCode);
            if (null != shareDevInfoBean) {

            }
            // 查询二级共享表
            else if (null != (shareDevInfoBean = shareResInfoDao.getDevInfoByConnCode(exdomainCode, 2, connCode))) {

            }
            else {
                LOGGER.info("getCameraInoByConnCode", "can't find ShareResInfo By id[" + connCode + "]");
                throw new EIVSException("5003", "can't find ShareResInfo By id[" + connCode + "]");
            }
        }
        catch (DataAccessException e) {
            LOGGER.error("getCameraInoByConnCode", "5005", "db exception.", e);
            throw new EIVSException("5005", "db exception.", e);
        }

        CameraBean cameraBean = new CameraBean();
        cameraBean.setCamCode(shareDevInfoBean.getOriginDevCode());
        cameraBean.setConnCode(connCode);

        // 判断是否是直连设备 1：是直联设备 0：非直连设备（级联）
        if (1 == shareDevInfoBean.getDirect()) {
            cameraBean.setExdomain(true);
        }
        else {
            cameraBean.setExdomain(false);
        }

        cameraBean.setExDomainCode(exdomainCode);
        cameraBean.setNvrCode(shareDevInfoBean.getOriginDomainCode());
        cameraBean.setCameraName(shareDevInfoBean.getName());
        return cameraBean;
    }

    @Override
    public void clearAllRtspSessionInfo() {
        RtspSessionManager.clearAllRtspSessionBean();
        LOGGER.info("Clear all rtsp session info in pcg.");
    }

    /**
     * Sends an RTSP TEARDOWN for each session of the domain; the map entries are not removed here.
     */
    @Override
    public void clearRtspSessionInfoByExDomainCode(String exDomainCode) {
        List<RtspSessionBean> rtspSessionBeans = RtspSessionManager.getRtspSessionBeanByExDomainCode(exDomainCode);
        for (RtspSessionBean rtspSessionBean : rtspSessionBeans) {
            RtspClientManager.sendTeardownMsg(rtspSessionBean.getHandle(), rtspSessionBean.getUrl(), TIME_OUT);
        }
    }

    /**
     * Tears down each session for one device in one domain; an empty or null result list sends
     * nothing.
     */
    @Override
    public void clearRtspSessionByExDomainAndDevCode(String exDomainCode, String connDevCode) {
        List<RtspSessionBean> rtspSessionBeans = RtspSessionManager.getRtspSessionBeanByDevAndDomainCode(exDomainCode,
                connDevCode);
        if (ListUtils.isListNotEmpty(rtspSessionBeans)) {
            for (RtspSessionBean rtspSessionBean : rtspSessionBeans) {
                RtspClientManager.sendTeardownMsg(rtspSessionBean.getHandle(), rtspSessionBean.getUrl(), TIME_OUT);
            }
        }
    }

    /**
     * For service types "4" and "3" only, sets the request's NVR code from the cache. On a miss,
     * it runs a record query, logging any failure, then reads the cache again. A null result is
     * passed through processNullStrToEmpty. For other types, such as the remapped "8" and "7",
     * nothing is set.
     */
    private void queryNVRCode(SipHeaderBean sipHeaderBean, CameraBean cameraBean,
            SipStreamStartReqBean streamStartReqBean) {
        String serviceType = streamStartReqBean.getServiceType();
        LOGGER.debug("queryNVRCode", "serviceType is:" + serviceType);
        if ("4".equals(serviceType) || "3".equals(serviceType)) {
            //设置设备编码
            String nvrCode = nvrCodeManager.getNVRCode(cameraBean.getCamCode(), streamStartReqBean);
            if (null == nvrCode) {
                try {
                    recordQueryServerService.queryRecord(sipHeaderBean, cameraBean, streamStartReqBean);
                }
                catch (EIVSException e) {
                    LOGGER.error("queryNVRCode", "get record list form smu error ", e);
                }
                nvrCode = nvrCodeManager.getNVRCode(cameraBean.getCamCode(), streamStartReqBean);
            }

            LOGGER.debug("queryNVRCode", "get nvrCode is:" + nvrCode);
            streamStartReqBean.setNvrCode(StringUtil.processNullStrToEmpty(nvrCode));
        }
    }

    /**
     * Remaps service types "4" to "8" and "3" to "7". With domainServiceType 0 this always
     * happens. With domainServiceType 2 it happens only when the To code differs from the domain's
     * connection domain code. Any other domainServiceType, or any other service type, is left
     * unchanged.
     */
    private void remapServiceType(SipStreamStartReqBean streamStartReqBean, String toCode,
            DomainProtocolInfo domainProtocolInfo, int domainServiceType) {

        if (CommonConstants.EXTERN_DOMAIN_SERVICE_TYPE_PU == domainServiceType) {
            if ("4".equals(streamStartReqBean.getServiceType())) {
                streamStartReqBean.setServiceType("8");
            }
            else if ("3".equals(streamStartReqBean.getServiceType())) {
                streamStartReqBean.setServiceType("7");
            }
        }
        else if (CommonConstants.EXTERN_DOMAIN_SERVICE_TYPE_ALL == domainServiceType) {
            if (!toCode.equals(domainProtocolInfo.getConnDomainCode())) {
                if ("4".equals(streamStartReqBean.getServiceType())) {
                    streamStartReqBean.setServiceType("8");
                }
                else if ("3".equals(streamStartReqBean.getServiceType())) {
                    streamStartReqBean.setServiceType("7");
                }
            }
        }

    }

    /**
     * For service types "8" and "7", queries the camera's first record file in the requested span
     * and stores its file name on the camera bean. A timeout, an empty body, a non-zero result
     * code or an empty list leave the file name unchanged. Only an interrupted wait is turned into
     * an EIVSException.
     */
    private void queryRecordFileName(CameraBean cameraBean, SipStreamStartReqBean streamStartReqBeanPara,
            String exdomainCode) throws EIVSException {
        String serviceType = streamStartReqBeanPara.getServiceType();
        //查询回放文件名称
        if ("8".equals(serviceType) || "7".equals(serviceType)) {
            SipRecordQueryReqBean sipRecordQueryReqBean = new SipRecordQueryReqBean();
            // Indexes 1 to 9999 ask for up to 9999 records in one page, though only the first one
            // is used.
            sipRecordQueryReqBean.setFromIndex(1);
            sipRecordQueryReqBean.setToIndex(9999);
            sipRecordQueryReqBean.setDomainExtCode(exdomainCode);
            sipRecordQueryReqBean.setDomainCode(cameraBean.getNvrCode());
            List<SipRecordQueryFieldBean> fieldList = new ArrayList<SipRecordQueryFieldBean>();
            long startTime = streamStartReqBeanPara.getSipTimeBean().getStartTime();
            long endTime = streamStartReqBeanPara.getSipTimeBean().getEndTime();
            // The start and end times are formatted as yyyyMMddHHmmss and passed through local2utc
            // with the same pattern for input and output.
            String localStartTime = StringUtil.local2utc(
                    DateUtils.minitimeToStr(startTime, "yyyyMMddHHmmss"), "yyyyMMddHHmmss",
                    "yyyyMMddHHmmss");
            String localEndTIme = StringUtil.local2utc(
                    DateUtils.minitimeToStr(endTime, "yyyyMMddHHmmss"), "yyyyMMddHHmmss",
                    "yyyyMMddHHmmss");
            fieldList.add(new SipRecordQueryFieldBean("CameraCode", cameraBean.getCamCode(), "EXACT", ""));
            fieldList.add(new SipRecordQueryFieldBean("RecordType", "111", "EXACT", ""));
            fieldList.add(new SipRecordQueryFieldBean("RecordMethod", "1", "EXACT", ""));
            fieldList.add(new SipRecordQueryFieldBean("FromTime", localStartTime, "EXACT", ""));
            fieldList.add(new SipRecordQueryFieldBean("ToTime", localEndTIme, "EXACT", ""));
            fieldList.add(new SipRecordQueryFieldBean("QueryType", "0", "EXACT", ""));
            fieldList.add(new SipRecordQueryFieldBean("OperatorID", "0", "EXACT", ""));
            sipRecordQueryReqBean.setFieldList(fieldList);

            String recordIndexQueryXML = PcgToSmuReqTrans.constructRecordQueryRequest(sipRecordQueryReqBean);

            LOGGER.info("queryRecordFileName", "send to scu information recordIndexQueryXML["
                    + MsgUtil.filterPwdLogMessage(recordIndexQueryXML) + "]");
            try {
                // Waits up to 30 * 1000 = 30000 ms, the longest of the NSS waits in this class.
                NssCmd cmd = NssClientAdapter.sendSyncNss(recordIndexQueryXML, NssMsgType.NSS_GET_RECORD_LIST_REQ, cameraBean.getNvrCode(),
                        30 * 1000L);
                if (null == cmd) {
                    return;
                }

                NssXmlMessage nssXmlMessage = new NssXmlMessage();
                nssXmlMessage.decode(cmd.getNssBaseMessage());

                String respMsg = nssXmlMessage.getMessage();

                LOGGER.info("queryRecordFileName", "reuqest scu successfully,scu response to pcg["
                        + MsgUtil.filterPwdLogMessage(respMsg) + "]");

                if (!StringUtils.isEmpty(respMsg)) {
                    SipRecordQueryRespBean recordQueryRespBean = SmuToPcgRspTrans.parseRecordIndexQueryResponse(
                            respMsg, nssXmlMessage.getHeader().getRspCode() + "", cameraBean);
                    LOGGER.info("queryRecordFileName", "the response information of scu is [" + recordQueryRespBean
                            + "].");
                    // The result code is parsed as an integer, so "0" passes and "00" also passes.
                    if (null == recordQueryRespBean || 0 != Integer.parseInt(recordQueryRespBean.getResultCode())) {
                        return;
                    }
                    List<RecordDataBean> recordDataList = recordQueryRespBean.getRecordList();
                    if (null == recordDataList || recordDataList.isEmpty()) {
                        return;
                    }
                    // 只取第一条记录
                    cameraBean.setFileName(recordDataList.get(0).getFileName());
                }
            }
            catch (InterruptedException e) {
                LOGGER.error("queryRecordFileName", "doPost error.", e);
                throw new EIVSException("1", "query recordfile name failed. ", e);
            }
        }
    }

    /**
     * Carries out the queue head. It records its servlet request and CSeq on the session, then
     * sends the matching RTSP call; a method outside the four handled ones sends nothing. When the
     * RTSP call throws, the head is polled, the SIP request gets 400 and the next queued request
     * is sent. For PLAY with no domain data, the call's sessions are cleared without a reply.
     */
    private void doStreamCtrl(RtspSessionBean rtspSessionBean) {
        SipStreamControlReqBean sipStreamControlReq = rtspSessionBean.peekStreamControlReq();
        if (null == sipStreamControlReq) {
            LOGGER.error("doStreamCtrl error sipStreamControlReqBean is null");
            return;
        }
        SipServletRequest sipServletRequest = sipStreamControlReq.getStreamCtrlServletRequest();
        rtspSessionBean.setStreamCtrlServletRequest(sipServletRequest);

        /* 重新设置点播控制请求的RTSP内容 */
        rtspSessionBean.setStreamCtrlRtspCtn("CSeq: " + sipStreamControlReq.getCseq());

        String method = sipStreamControlReq.getMethod();
        try {
            /**
             * 播放操作
             */
            if ("PLAY".equals(method)) {
                // 添加处理点播控制请求
                MediaRange range = sipStreamControlReq.getMediaRange();
                LOGGER.info("Play range is:" + range.mediaBeginOffset + "-" + range.mediaEndOffset
                        + ", range type is " + range.rangType + ", rtspSessionBean:" + rtspSessionBean);
                double scale = processScale(sipStreamControlReq, rtspSessionBean);
                // 内置直连码流控制
                ExternDomainInfo externDomainInfo;
                try {
                    externDomainInfo = commonManager.getExternDomainInfo(rtspSessionBean.getExDomainCode());
                }
                catch (EIVSException e) {
                    LOGGER.error("doStreamCtrl", "exdomain info is not exist.", e);
                    clearRtspSessionInfo(rtspSessionBean.getCallId());
                    return;
                }
                // For service types "3" and "4" on domains with isIvsPlat 1, any scale above 4.0
                // is sent as 254.0. For example, 8.0 becomes 254.0, while 4.0 stays 4.0.
                if (Arrays.asList("3", "4").contains(rtspSessionBean.getServiceType()) && scale > 4.0
                        && 1 == externDomainInfo.getIsIvsPlat()) {
                    scale = 254.0;
                }
                rtspPlay(rtspSessionBean, range, scale);

            }
            else if ("PAUSE".equals(method)) {
                rtspPause(rtspSessionBean);
            }
            else if ("TEARDOWN".equals(method)) {
                rtspTeardown(rtspSessionBean);
            }
            else if ("OPTIONS".equals(method)) {
                rtspSendOption(rtspSessionBean);
            }
        }
        catch (EIVSException e) {
            rtspSessionBean.pollStreamControlReq();
            try {
                sipServletRequest.createResponse(400).send();
            }
            catch (Exception e1) {
                LOGGER.error("sendStreamCtrlMessage", "1", e1.getMessage(), e1);
            }
            if (null != rtspSessionBean.peekStreamControlReq()) {
                sendStreamCtrlMessage(rtspSessionBean);
            }
        }
    }

    /**
     * Works out the scale for a PLAY. A request without a scale inherits the last scaled request's
     * value, and that value is written back onto it. A request with a scale becomes the new last
     * request. It also marks the session as played. With no scale and no earlier request, the
     * request's own scale value is returned.
     */
    private double processScale(SipStreamControlReqBean sipStreamControlReq, RtspSessionBean rtspSessionBean) {
        double scale = sipStreamControlReq.getScale();
        boolean ishasScale = sipStreamControlReq.isHasScale();
        SipStreamControlReqBean lastControlReq = rtspSessionBean.getLastControlReq();
        // 如果未携带scale且上一次的控制请求不为空，那么使用上次的scale
        if (!ishasScale && null != lastControlReq) {
            scale = lastControlReq.getScale();
            sipStreamControlReq.setScale(scale);
        }
        // 如果携带scale，记录此次控制请求
        if (ishasScale) {
            rtspSessionBean.setLastControlReq(sipStreamControlReq);
        }
        // 标记已播放
        if (!rtspSessionBean.isHasPlayed()) {
            rtspSessionBean.setHasPlayed(true);
        }
        return scale;
    }

    /**
     * Sends RTSP OPTIONS on the session's handle and URL with 1024-char and length buffers. The
     * result is only logged, so a failure never reaches doStreamCtrl's error path.
     */
    private void rtspSendOption(RtspSessionBean rtspSessionBean) {
        char[] msg = new char[1024];
        int[] msgLenth = new int[1];
        int result = RtspClientManager.sendOptionMsg(rtspSessionBean.getHandle(), rtspSessionBean.getUrl(), TIME_OUT,
                msg, msgLenth);
        if (0 == result) {
            LOGGER.info("Free handle success.");
        }
        else {
            LOGGER.error("rtspSendOption", String.valueOf(result), "Free handle error.");
        }
    }

    /**
     * 从subject获取sessionTransactionNo：subject须为逗号分隔的两段，取第一段
     */
    private String getSessionTransactionNoFromSubject(String subject) {
        if (StringUtils.isEmpty(subject)) {
            return null;
        }
        String[] subjectList = subject.split(",");
        if (2 != subjectList.length) {
            return null;
        }
        return subjectList[0];
    }

    /**
     * Builds the SETUP parameters: the URL from the SMU, UDP rather than TCP, the shared timeout
     * and the new handle. The local and peer media addresses both take the request's server IP and
     * ports.
     */
    private RtspSetupBean generateRtspSetupBean(long handle, SipStreamStartReqBean streamStartReqBeanPara,
            NssStreamStartGetUrlRespBean nssstreamStartGetUrlRespBean) {
        RtspSetupBean rtspSetupBean = new RtspSetupBean();
        rtspSetupBean.setUrl(nssstreamStartGetUrlRespBean.getUrl());
        rtspSetupBean.setTcpFlag(false);
        rtspSetupBean.setTimeOut(TIME_OUT);
        rtspSetupBean.setHandle(handle);
        MediaAddr localMediaAddr = new MediaAddr();
        localMediaAddr.ip = streamStartReqBeanPara.getServerIP();
        localMediaAddr.mediaAudioPort = streamStartReqBeanPara.getServerAudioPort();
        localMediaAddr.mediaVideoPort = streamStartReqBeanPara.getServerVideoPort();
        rtspSetupBean.setLocalMediaAddr(localMediaAddr);
        MediaAddr peerMediaAddr = new MediaAddr();
        peerMediaAddr.ip = streamStartReqBeanPara.getServerIP();
        peerMediaAddr.mediaAudioPort = streamStartReqBeanPara.getServerAudioPort();
        peerMediaAddr.mediaVideoPort = streamStartReqBeanPara.getServerVideoPort();
        rtspSetupBean.setPeerMediaAddr(peerMediaAddr);
        InetAddr serverAddr = new InetAddr();
        serverAddr.ip = IpConversionUtil.convertString2Ipaddr(nssstreamStartGetUrlRespBean.getIp());
        // The port string is parsed and cast to short, keeping the low 16 bits. For example, 554
        // stays 554, while 40000 is stored as -25536, which has the same 16-bit pattern.
        serverAddr.port = (short)Integer.parseInt(nssstreamStartGetUrlRespBean.getPort());
        rtspSetupBean.setServerAddr(serverAddr);
        return rtspSetupBean;
    }

    /**
     * Sends RTSP PLAY with the given range and scale; a non-zero result is thrown as an
     * EIVSException whose code is that result, which triggers doStreamCtrl's 400 reply.
     */
    private void rtspPlay(RtspSessionBean rtspSessionBean, MediaRange range, double sacle) throws EIVSException {

        int result = RtspClientManager.sendPlayMsg(rtspSessionBean.getHandle(), rtspSessionBean.getUrl(), sacle, range,
                TIME_OUT);
        if (0 != result) {
            LOGGER.error("rtspPlay", String.valueOf(result), "Send rtsp play fail.");
            throw new EIVSException(String.valueOf(result), "Send rtsp play fail.");
        }
        LOGGER.info("Send rtsp play success. devConnCode:" + rtspSessionBean.getDevConnCode() + ", exdomainCode:"
                + rtspSessionBean.getExDomainCode());
    }

    /**
     * Sets RTSP_TEERDOWN before sending. If the send returns non-zero, every session under the
     * call ID is removed before the exception is thrown.
     */
    private void rtspTeardown(RtspSessionBean rtspSessionBean) throws EIVSException {
        rtspSessionBean.setStatus(RtspStatus.RTSP_TEERDOWN);
        int result = RtspClientManager.sendTeardownMsg(rtspSessionBean.getHandle(), rtspSessionBean.getUrl(), TIME_OUT);
        if (0 != result) {
            clearRtspSessionInfo(rtspSessionBean.getCallId());
            LOGGER.error("rtspTeardown", String.valueOf(result), "Send rtsp teardown fail.");
            throw new EIVSException(String.valueOf(result), "Send rtsp teardown fail.");
        }
        LOGGER.info("Send rtsp teardown success.");
    }

    /**
     * Sends RTSP PAUSE; a non-zero result is thrown so doStreamCtrl replies 400 and moves to the
     * next queued request.
     */
    private void rtspPause(RtspSessionBean rtspSessionBean) throws EIVSException {
        int result = RtspClientManager.sendPauseMsg(rtspSessionBean.getHandle(), rtspSessionBean.getUrl(), TIME_OUT);
        if (0 != result) {
            LOGGER.error("rtspPause", String.valueOf(result), "Send rtsp pause fail.");
            throw new EIVSException(String.valueOf(result), "Send rtsp pause fail.");
        }
        LOGGER.info("Send rtsp pause success.");
    }

    /**
     * Handles a key-frame request from an external domain by re-sending PLAY, with scale 0.0 and
     * an empty range, to live sessions (media type 0) of the same domain and device. A body that
     * does not convert to SipIframReqBean is rejected with 5001.
     */
    @Override
    public void getIframeReq(SipMsgRspBean sipMsgRspBean) throws EIVSException {
        LOGGER.info("getIframeReq", "receive iframeCmd request sipMsg is :\n" + sipMsgRspBean.getSipContent());
        // The converter key is the message type with "_IFameCmd" appended.
        String guardMsgType = sipMsgRspBean.getMsgType() + "_IFameCmd";
        Object object = MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(),
                sipMsgRspBean.getProtocolType(), guardMsgType);
        if (object instanceof SipIframReqBean) {
            SipIframReqBean sipIframReqBean = (SipIframReqBean)object;
            String exdomainCode = sipMsgRspBean.getSrcCode();
            sipIframReqBean.setExDomainCode(exdomainCode);
            NssIfameReqBean nssIfameReqBean = sipIframToHttp(sipIframReqBean);
            List<RtspSessionBean> rtspSessionBeans = RtspSessionManager.getRtspSessionBeanByDevConnCode(nssIfameReqBean
                    .getCameraCode());
            LOGGER.info("getIframeReq", "rtsp session size:\n" + rtspSessionBeans.size());
            if (ListUtils.isListNotEmpty(rtspSessionBeans)) {
                LOGGER.info("getIframeReq", "sipMsgRspBean exdomain id:" + sipIframReqBean.getExDomainCode());
                for (RtspSessionBean rtspSession : rtspSessionBeans) {
                    if (0 == rtspSession.getMediaType()) {
                        if (sipIframReqBean.getExDomainCode().equals(rtspSession.getExDomainCode())) {
                            if (sipIframReqBean.getDeviceCode().equals(rtspSession.getDevConnCode())) {
                                LOGGER.info("getIframeReq", "rtsp devCodeis :\n" + rtspSession.getDevConnCode());
                                // A matching session that has not reached RTSP_PLAY within the
                                // wait ends the whole request, so later sessions in the list are
                                // not tried.
                                if (!ifSessionStatusPlay(rtspSession)) {
                                    LOGGER.info("getIframeReq", "RtspStatus is not RTSP_PLAY,return");
                                    return;
                                }
                                int result = RtspClientManager.sendPlayMsg(rtspSession.getHandle(), rtspSession.getUrl(),
                                        0.0, new MediaRange(), TIME_OUT);
                                LOGGER.info("getIframeReq", "msg from pcg to mu Url :\n" + rtspSession.getUrl());
                                // A failed PLAY on one session is logged and the loop moves on to
                                // the next.
                                if (0 != result) {
                                    LOGGER.info("getIframeReq", String.valueOf(result), "Send rtsp play fail.");
                                    continue;
                                }
                                LOGGER.info("getIframeReq", String.valueOf(result), "Send rtsp play success.");
                            }
                        }
                    }
                }
            }
            return;
        }
        LOGGER.error("alarm", "5001", "alarm request form extern domain is illegal.");
        throw new EIVSException("5001", "alarm request form extern domain is illegal.");
    }

    /**
     * Polls the session status every 200 ms and returns true once it is RTSP_PLAY. It returns
     * false after the counter passes 10. An interrupted sleep does not advance the counter.
     */
    private boolean ifSessionStatusPlay(final RtspSessionBean rtspSession) {
        int times = 0;
        while (rtspSession.getStatus() != RtspStatus.RTSP_PLAY) {
            try {
                LOGGER.info("getIframeReq", "RtspStatus is not RTSP_PLAY ,wait ,devConnCode", rtspSession.getDevConnCode());
                Thread.sleep(IFRME_PERIOD);
                times++;
            }
            catch (InterruptedException e) {
                LOGGER.error("getIframeReq", "InterruptedException", e.toString());
            }
            if (times > IFRME_DETECT_TIMES) {
                LOGGER.info("getIframeReq", "RtspStatus is not RTSP_PLAY ,return,devConnCode",
                        rtspSession.getDevConnCode());
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the serial number, domain code and device code into an NSS key-frame bean;
     * getIframeReq then uses its camera code to look up sessions.
     */
    private NssIfameReqBean sipIframToHttp(SipIframReqBean sipIframReqBean) {
        NssIfameReqBean nssIfameReqBean = new NssIfameReqBean();
        nssIfameReqBean.setIfameData(sipIframReqBean.getSn(), sipIframReqBean.getExDomainCode(),
               sipIframReqBean.getDeviceCode());
        return nssIfameReqBean;
    }

    /**
     * Parses a SIP XML body with a SAX reader whose settings stop it from resolving external
     * general or parameter entities and from loading external DTDs. Parse errors propagate to the
     * caller.
     */
    private static Document parseXmlText(String text) throws DocumentException, SAXException {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader.read(new StringReader(text));
    }

    /**
     * Called after getHandle fails. Only when cleanOldestRtspSession is enabled and
     * removeRtspLiveSessionMap returns true for the domain is a second getHandle attempted,
     * writing into the same pointer. Any other case, or a second failure, throws "get Handle
     * fail.".
     */
    private void refreshRtspSession(String exDomainCode, Pointer pointer) throws EIVSException {
        if (Pcg.cleanOldestRtspSession() && RtspSessionManager.removeRtspLiveSessionMap(exDomainCode)) {
            if (0 != RtspClientManager.getHandle(false, pointer)) {
                throw new EIVSException("1", "get Handle fail.");
            }
        }
        else {
            throw new EIVSException("1", "get Handle fail.");
        }
    }
}
