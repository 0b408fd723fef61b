/*
 * Builds the XML request strings sent to the SMU side for guard positions, PTZ, device config,
 * media streaming, recording, alarms, reboot, key frames and subscription queries, plus one alarm
 * report object. Each public method creates a fresh dom4j Document, adds a root element, fills
 * children from the request bean or lets the bean write its own XML, and returns the serialized
 * text. Shared state is static and set once at class load: a register service fetched from Spring,
 * used for domain routing, and a codec-name-to-number map. Stream invites pass through
 * makeMediaInfo for the video list and getDestSMUIp for the target address.
 */
package com.huawei.pcg.msgtransfer.smu;

import com.huawei.pcg.common.constants.AudioType;
import com.huawei.pcg.common.constants.VideoType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.CatalogSubBean;
import com.huawei.pcg.dao.bean.EventSubBean;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssHomePositionCtrlReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssIfameReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssPtzCtrlReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssTeleBootReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipDeviceConfigReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipHandleRecordReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipPresetQueryReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipResetAlarmReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamStartReqBean;
import com.huawei.pcg.protocol.nss.bean.AlarmReport;
import com.huawei.pcg.protocol.nss.element.NssSubSystem;
import com.huawei.pcg.protocol.sip.bean.SipHeaderBean;
import com.huawei.pcg.service.media.bean.CameraBean;
import com.huawei.pcg.service.register.PcgRegisterService;
import com.huawei.pcg.service.register.bean.DomainRouteBean;
import com.huawei.pcg.sys.conf.Pcg;
import com.huawei.sip.sdp.IpConversionUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 域间转换，pcg->smu
 */
public final class PcgToSmuReqTrans {

    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Numeric video format codes written into VMedia; makeMediaInfo appends the H265 and SVAC
     * codes after every codec it accepts.
     */
    private static final String VIDEO_FORMAT_NUM_H264 = "1";
    private static final String VIDEO_FORMAT_NUM_MJPEG = "2";
    private static final String VIDEO_FORMAT_NUM_MPEG4 = "3";
    private static final String VIDEO_FORMAT_NUM_MPEG2 = "4";
    private static final String VIDEO_FORMAT_NUM_H265 = "6";
    private static final String VIDEO_FORMAT_NUM_SVAC = "7";
    
    /**
     * Keyed by the codec names that makeMediaInfo produces. Only four names are registered, so
     * H265 and SVAC are never keys.
     */
    private static final Map<String, String> VIDEO_FORMAT_NUM_MAP = new HashMap<String, String>();
    /**
     * Set once in the static initializer and read by the stream invite and destination IP code, so
     * it must be in place before those methods run.
     */
    private static PcgRegisterService pcgRegisterService;
    
    static {
        // The class needs a running Spring web context when it is first used. Otherwise
        // getCurrentWebApplicationContext gives null and class initialization fails at the next
        // line.
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        pcgRegisterService = (PcgRegisterService)wac.getBean("pcgRegisterService");
        VIDEO_FORMAT_NUM_MAP.put("H264", VIDEO_FORMAT_NUM_H264);// PCG定义的编码
        VIDEO_FORMAT_NUM_MAP.put("MJPEG", VIDEO_FORMAT_NUM_MJPEG);
        VIDEO_FORMAT_NUM_MAP.put("MPEG4", VIDEO_FORMAT_NUM_MPEG4);
        VIDEO_FORMAT_NUM_MAP.put("MPEG2", VIDEO_FORMAT_NUM_MPEG2);
    }
    
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private PcgToSmuReqTrans() {
        
    }
    
    /**
     * 看守位查询请求
     * @param presetQueryReqBean
     * @return
     */
    public static String constructHomePositionQueryRequest(SipPresetQueryReqBean presetQueryReqBean) {
        // Only LoginID and the camera code are sent, so the query names just the camera whose
        // guard position is wanted.
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("Content");
        
        root.addElement("LoginInfo").addElement("LoginID").setText("PCG");
        Element ptzElement = root.addElement("GuardPositionPara");
        ptzElement.addElement("CameraCode").setText(presetQueryReqBean.getDeviceCode());
        return document.asXML();
    }
    
    /**
     * The bean builds the whole XML body itself; no Content wrapper or login element is added
     * here.
     */
    public static String constructRecordQueryRequest(SipRecordQueryReqBean recordQueryReqBean) {
        return recordQueryReqBean.buildNssXml();
    }
    
    /**
     * Builds a guard position setting. WaitTime comes from param1 and PresetIndex from param2, and
     * DomainCode is sent as empty text.
     */
    public static String constructHomePositionRequest(NssHomePositionCtrlReqBean httpPtzCtrlReqBean) {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("Content");
        
        root.addElement("LoginInfo").addElement("LoginID").setText("PCG");
        root.addElement("DomainCode").setText("");
        Element ptzElement = root.addElement("GuardPositionPara");
        ptzElement.addElement("CameraCode").setText(httpPtzCtrlReqBean.getCameraCode());
        // A null enable flag defaults to "1", so a caller that omits it still turns the guard
        // position on.
        if (null == httpPtzCtrlReqBean.getEnableHomePosition()) {
            ptzElement.addElement("Enabled").setText("1");
        }else{
            ptzElement.addElement("Enabled").setText(httpPtzCtrlReqBean.getEnableHomePosition());
        }
        ptzElement.addElement("WaitTime").setText(httpPtzCtrlReqBean.getParam1());
        ptzElement.addElement("PresetIndex").setText(httpPtzCtrlReqBean.getParam2());
        return document.asXML();
    }
    
    /**
     * The bean writes its PTZ elements straight under Content and receives the priority unchanged;
     * this method adds nothing else.
     */
    public static String constructPtzCtrlRequest(NssPtzCtrlReqBean httpPtzCtrlReqBean, String priority) {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("Content");
        
        httpPtzCtrlReqBean.buildNssXml(root, priority);
        return document.asXML();
    }
    
    public static String constructDeviceConfigRequest(SipDeviceConfigReqBean httpDeviceConfigCtrlReqBean) {
        Document document = DocumentHelper.createDocument();
        // Unlike the other builders, the root element here is Control rather than Content.
        Element root = document.addElement("Control");
        
        httpDeviceConfigCtrlReqBean.buildNssXml(root);
        return document.asXML();
    }
    
    /**
     * Builds a stream request with fixed media parameters: StreamID "1", loopback DstIP, port 0,
     * and set VMedia and AMedia lists. DomainCode and SrcCode come from the camera bean. It
     * returns null instead of XML when a replay time span is empty or reversed, so callers must
     * check for null.
     */
    public static String constructDB33GetURL(CameraBean cameraBean, SipStreamStartReqBean streamStartReqBean,
            ExternDomainInfo externDomainInfo) throws EIVSException {
        
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("Content");
        Element content = root.addElement("LoginInfo");
        content.addElement("LoginID").setText("PCG");
        root.addElement("DomainCode").addText(cameraBean.getNvrCode());
        Element mediaInfo = root.addElement("MediaInfo");
        mediaInfo.addElement("ServiceType").setText("4");
        String srcCode = cameraBean.getCamCode();

        mediaInfo.addElement("SrcCode").setText(srcCode);
        mediaInfo.addElement("NVRCode").setText(
                StringUtil.processNullStrToEmpty(streamStartReqBean.getNvrCode()));
        mediaInfo.addElement("DstCode").setText("01");
        mediaInfo.addElement("StreamID").setText("1");
        mediaInfo.addElement("DstTP").setText("3");
        // Any streamPackage other than 1 gives "2"; for example 0 or 3 both give "2".
        mediaInfo.addElement("DstPP").setText((externDomainInfo.getStreamPackage() == 1? 1 : 2)+ "");
        mediaInfo.addElement("DstCast").setText("0");
        mediaInfo.addElement("DstIP").setText("127.0.0.1");
        mediaInfo.addElement("DstPort").setText("0");
        mediaInfo.addElement("VMedia").setText("1,1,3");
        mediaInfo.addElement("AMedia").setText("2,1");
        
        // 录像文件传输时间
        if (streamStartReqBean.isKindOfReplay()) {
            // The bean's start and end times are in seconds and are multiplied by 1000 for
            // Calendar. They are formatted in the JVM's local zone, with the 'Z' written as a
            // literal, and then passed to StringUtil.local2utc, using the same pattern for input
            // and output.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyyMMdd'T'HHmmss'Z'");
            
            c.setTimeInMillis(1000L * streamStartReqBean.getSipTimeBean().getStartTime());
            String startTime = StringUtil.local2utc(
                    simpleDateFormat.format(c.getTime()),
                    "yyyyMMdd'T'HHmmss'Z'", "yyyyMMdd'T'HHmmss'Z'");
            
            c.setTimeInMillis(1000L * streamStartReqBean.getSipTimeBean()
                                                        .getEndTime());
            String endTime = StringUtil.local2utc(simpleDateFormat.format(c
                    .getTime()), "yyyyMMdd'T'HHmmss'Z'",
                    "yyyyMMdd'T'HHmmss'Z'");
            
            // Both strings have the fixed-width yyyyMMddTHHmmssZ form, so string comparison
            // follows time order. Equal times count as empty, so start 100 and end 100 return
            // null.
            if (startTime.compareTo(endTime) >= 0) {
                return null;
            }
            mediaInfo.addElement("TimeSpan").setText(
                    startTime + "-" + endTime);
        }
        
        mediaInfo.addElement("TransMode").setText("0");
        // FileName and SSRC are only added when non-empty, so a missing value leaves the element
        // out rather than sending empty text.
        if (!StringUtils.isEmpty(cameraBean.getFileName())) {
            mediaInfo.addElement("FileName").setText(cameraBean.getFileName());
        }
        mediaInfo.addElement("ClientType").setText("6");
        if (!StringUtils.isEmpty(streamStartReqBean.getSsrc())) {
            mediaInfo.addElement("SSRC").setText(streamStartReqBean.getSsrc());
        }
        // The platform flag goes out as its decimal int text, for example 1 becomes "1".
        mediaInfo.addElement("RtpExtend").setText(String.valueOf(externDomainInfo.getIsIvsPlat()));
        return document.asXML();
    }
    
    /**
     * Builds the live or replay stream invite. Unlike constructDB33GetURL, ServiceType,
     * destination IP and port, video and audio lists, and ClientType "2" come from the request
     * bean. DomainCode and the destination SMU depend on whether the local domain uses progressive
     * transmission. It returns null for an empty replay span, like constructDB33GetURL.
     */
    public static String constructStreamInviteRequest(CameraBean cameraBean,
                                                      SipHeaderBean sipHeaderBean,
                                                      SipStreamStartReqBean streamStartReqBean,
                                                      ExternDomainInfo externDomainInfo) throws EIVSException {
        boolean isProTransmit = pcgRegisterService.isLocalDomainProTransmit();
        
        Document document = DocumentHelper.createDocument();
        int protocolType = externDomainInfo.getProtocolType();
        int isIvsPlat = externDomainInfo.getIsIvsPlat();
        
        Element root = document.addElement("Content");
        Element content = root.addElement("LoginInfo");
        content.addElement("LoginID").setText("PCG");
        // With progressive transmission the request goes to the long-connection SMU domain, and
        // the camera's real domain moves to CameraDomain further down.
        if (isProTransmit) {
            root.addElement("DomainCode").addText(pcgRegisterService.getLongConnectSmuDomainCode());
        } else {
            root.addElement("DomainCode").addText(cameraBean.getNvrCode());
        }
        
        Element mediaInfo = root.addElement("MediaInfo");
        mediaInfo.addElement("ServiceType").setText(
                streamStartReqBean.getServiceType());
        String srcCode = cameraBean.getCamCode();
        mediaInfo.addElement("SrcCode").setText(srcCode);
        mediaInfo.addElement("NVRCode").setText(
                StringUtil.processNullStrToEmpty(streamStartReqBean.getNvrCode()));
        mediaInfo.addElement("DstCode").setText("01");
        mediaInfo.addElement("StreamID").setText(
                "0");
        
        // transType 1 gives DstTP "4", 0 gives "3", and any other value, such as 2 or -1, gives
        // "2".
        if (1 == streamStartReqBean.getTransType()) {
            mediaInfo.addElement("DstTP").setText("4");
        } else if (0 == streamStartReqBean.getTransType()) {
            mediaInfo.addElement("DstTP").setText("3");
        } else {
            mediaInfo.addElement("DstTP").setText("2");
        }
        mediaInfo.addElement("DstPP").setText((externDomainInfo.getStreamPackage() == 1? 1 : 2) + "");
        
        mediaInfo.addElement("DstCast").setText("0");
        // The bean's server IP is converted to text by IpConversionUtil before it is written.
        mediaInfo.addElement("DstIP").setText(
                IpConversionUtil.convertIpaddr2String((streamStartReqBean.getServerIP())));
        mediaInfo.addElement("DstPort").setText(
                streamStartReqBean.getServerVideoPort() + "");
        StringBuffer buffer = new StringBuffer();
        
        // 视频编码，每个原编码后补充H265、SVAC
        int[] videos = streamStartReqBean.getVideos();
        // With a null or empty video array no VMedia element is added at all, unlike audio, which
        // always gets a default.
        if (null != videos && 0 != videos.length ) {
            makeMediaInfo(videos, protocolType, buffer, mediaInfo);
        }
        
        // The same buffer is reused for audio, so the video text must be cleared first or it would
        // leak into AMedia.
        buffer.delete(0, buffer.length());
        int[] audios = streamStartReqBean.getAudios();
        // 不支持的音频类型跳过
        for (int audio : audios) {
            // AudioType.valueOf throws IllegalArgumentException for unknown codes, so each code is
            // tried on its own. A bad code is logged and dropped, and the rest are kept.
            try {
                buffer.append(AudioType.valueOf(audio).getInternalValue()).append(',');                
            } catch (IllegalArgumentException e) {
                LOGGER.info("constructStreamInviteRequest", "ignored unsupported audio type " + audio);
            }
        }
        // The trailing comma is cut off. If no audio code was accepted the text falls back to
        // "1,2". For example, two accepted types with internal values A and B give "A,B".
        mediaInfo.addElement("AMedia").setText(
                0 == buffer.length() ? "1,2" : buffer.substring(0,
                        buffer.length() - 1));
        // 录像文件传输时间
        if (streamStartReqBean.isKindOfReplay()) {
            // Same time span conversion and empty-span null return as in constructDB33GetURL.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyyMMdd'T'HHmmss'Z'");
            
            c.setTimeInMillis(1000L * streamStartReqBean.getSipTimeBean()
                                                        .getStartTime());
            String startTime = StringUtil.local2utc(simpleDateFormat.format(c
                    .getTime()), "yyyyMMdd'T'HHmmss'Z'",
                    "yyyyMMdd'T'HHmmss'Z'");
            
            c.setTimeInMillis(1000L * streamStartReqBean.getSipTimeBean()
                                                        .getEndTime());
            String endTime = StringUtil.local2utc(simpleDateFormat.format(c
                    .getTime()), "yyyyMMdd'T'HHmmss'Z'",
                    "yyyyMMdd'T'HHmmss'Z'");
            
            if (startTime.compareTo(endTime) >= 0) {
                return null;
            }
            mediaInfo.addElement("TimeSpan").setText(
                    startTime + "-" + endTime);
        }
        
        mediaInfo.addElement("TransMode").setText("0");
        if (!StringUtils.isEmpty(cameraBean.getFileName())) {
            mediaInfo.addElement("FileName").setText(cameraBean.getFileName());
        }
        mediaInfo.addElement("ClientType").setText("2");
        if (!StringUtils.isEmpty(streamStartReqBean.getSsrc())) {
            mediaInfo.addElement("SSRC").setText(streamStartReqBean.getSsrc());
        }
        mediaInfo.addElement("RtpExtend").setText(String.valueOf(isIvsPlat));
        // CameraDomain carries the camera's NVR code here because DomainCode was set to the SMU
        // domain for progressive transmission.
        if (isProTransmit) {
            mediaInfo.addElement("IsProgressionTransmit").setText("1");
            mediaInfo.addElement("CameraDomain").setText(cameraBean.getNvrCode());
            }
        // Adds the destination SMU address, which getDestSMUIp chooses from the camera's domain
        // route and the progressive transmission flag.
        mediaInfo.addElement("DstSmuIP").setText(getDestSMUIp(cameraBean, isProTransmit));
        return document.asXML();
    }
    
    /**
     * Turns the requested video codes into the VMedia text. Each codec is mapped to a name, and
     * for every non-empty name three codes are appended: the codec's own number, then the H265
     * code, then the SVAC code.
     */
    private static void makeMediaInfo(int[] videos, int protocolType, StringBuffer buffer, Element mediaInfo) {
        String videoName = "";
        for (int video : videos) {
            // For protocol types 3, 4 and 6, every code is sent as MPEG4 if it equals the MPEG4
            // value and as H264 otherwise. For example, with protocol 3 and videos {H264, MPEG4}
            // the text becomes "1,6,7,3,6,7".
            if (Arrays.asList(3, 4, 6).contains(protocolType)) {
                // 这些协议类型只区分MPEG4和H264
                try {
                    videoName = (VideoType.getValueByName("MPEG4") == video) ? "MPEG4" : "H264";
                } catch (EIVSException e) {
                    LOGGER.error("makeMediaInfo",
                            "get value of the enum VideoType fail", e);
                }
            } else {
                // Other protocol types use VideoType's own name for the code, and that name is
                // then looked up in VIDEO_FORMAT_NUM_MAP.
                videoName = VideoType.getNameByVlaue(video);
            }
            
            // An empty name adds nothing for that video code.
            if (!StringUtils.isEmpty(videoName)) {
                // 原编码
                buffer.append(VIDEO_FORMAT_NUM_MAP.get(videoName) + ",");
                // 原编码 + H265
                buffer.append(VIDEO_FORMAT_NUM_H265 + ",");
                // 原编码 + SVAC
                buffer.append(VIDEO_FORMAT_NUM_SVAC + ",");
            }
        }
        
        // The trailing comma is removed. If no code produced a name, VMedia is still added, with
        // empty text.
        mediaInfo.addElement("VMedia").setText(
                0 == buffer.length() ? "" : buffer.substring(0,
                        buffer.length() - 1));
    }
    
    /**
     * 获取目的SMU IP
     * @param longConnect 本域是否逐级转发
     * @return
     */
    private static String getDestSMUIp(CameraBean cameraBean, boolean longConnect) {
        // Returns the route IP of the camera's NVR domain only when it is non-empty, differs from
        // the local SMU IP, and progressive transmission is off. Otherwise it returns the local
        // SMU element's IP. For example, route IP A and SMU IP B with longConnect false give A,
        // and the same input with longConnect true gives B.
        String conIp = "";
        DomainRouteBean domainRouteBean = pcgRegisterService.getDomianRoute(cameraBean.getNvrCode());
        String smuIp = NssSubSystem.getInstance().getSmuElement().getIp();
        
        // With no route for the domain, conIp stays empty and the check below falls back to the
        // SMU IP.
        if (null != domainRouteBean) {
            conIp = domainRouteBean.getDomainIp();
        }
        
        if (longConnect || StringUtils.isEmpty(conIp) || smuIp.equals(conIp)) {
            conIp = smuIp;
        }
        
        return conIp;
    }


    
    /**
     * Sends the arm state of a shared device using its origin domain and device codes.
     */
    public static String constructGuardRequest(ShareDevInfoBean shareDevInfoBean) {
        Document document = DocumentHelper.createDocument();
        Element cvContent = document.addElement("Content");
        
        cvContent.addElement("DomainCode").addText(
                shareDevInfoBean.getOriginDomainCode());
        Element deviceElement = cvContent.addElement("DevInfo");
        deviceElement.addElement("DevCode").addText(
                shareDevInfoBean.getOriginDevCode());
        Element stateElement = deviceElement.addElement("State");
        // Only isGuard 1 gives GUARD; any other value, including 0, gives UNGUARD.
        if (1 == shareDevInfoBean.getIsGuard()) {
            stateElement.addText("GUARD");
        } else {
            stateElement.addText("UNGUARD");
        }
        return document.asXML();
    }
    /**
     * Builds a record start or stop request for a camera in an external domain. RecordType "1" and
     * RecordMethod "0" are fixed, and both the login and the user are "PCG" within the caller's
     * domain.
     */
    public static String constructHandleRecordRequest(SipHandleRecordReqBean sipHandleRecordReqBean,
    												  String userDomainCode) {
        Document document = DocumentHelper.createDocument();
        Element cvContent = document.addElement("Content");
        
        cvContent.addElement("DomainCode").addText(
        		sipHandleRecordReqBean.getExDoaminCode());
        cvContent.addElement("CameraCode").addText(
        		sipHandleRecordReqBean.getCameraCode());
        cvContent.addElement("RecordType").addText("1");
        cvContent.addElement("RecordMethod").addText("0");
        cvContent.addElement("LoginInfo").addElement("LoginID").addText("PCG");
        cvContent.addElement("UserID").addText("PCG");
        cvContent.addElement("UserDomain").addText(userDomainCode);
        // The literal comes first, so a null command simply fails the test. Only the exact text
        // "Record" adds RecordTime, which is the configured record time multiplied by 60; a
        // setting of 5 gives "300".
        if("Record".equals(sipHandleRecordReqBean.getRecordCmd())){
	        cvContent.addElement("RecordTime").addText(String.valueOf(Pcg.getRecordTime() * 60L));
        }
        return document.asXML();
    }

	/**
	 * Turns off the alarm output channel named by the bean's camera code, in the NVR's domain, by
	 * sending State OFF.
	 */
	public static String constructResetAlarmRequest(
			SipResetAlarmReqBean sipResetAlarmReqBean) {
		Document document = DocumentHelper.createDocument();
		Element content = document.addElement("Content");
		content.addElement("DomainCode").addText(
				sipResetAlarmReqBean.getNvrCode());
		content.addElement("LoginInfo").addElement("LoginID").addText("PCG");
		Element alarmOutChanInfo = content.addElement("AlarmOutChanInfo");
		Element alarmOutCode = alarmOutChanInfo.addElement("AlarmOutCode");
		alarmOutCode.addText(sipResetAlarmReqBean.getCamCode());
		Element state = alarmOutChanInfo.addElement("State");
		state.addText("OFF");
		return document.asXML();
	}

	public static String constructTeleBootRequest(NssTeleBootReqBean nssTeleBootReqBean) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("Content");
		root.addElement("LoginInfo").addElement("LoginID").addText("PCG");
		// All three elements are added before any text is set, so their order in the XML is
		// DomainCode, RebootType, DevCode no matter when the text is filled in.
		Element domainCode = root.addElement("DomainCode");
		Element rebootType = root.addElement("RebootType");
		Element devCode = root.addElement("DevCode");
		domainCode.addText(nssTeleBootReqBean.getNvrCode());
		rebootType.addText(nssTeleBootReqBean.getRebootType());
		devCode.addText(nssTeleBootReqBean.getCameraCode());
		return document.asXML();
	}
	
	/**
	 * Only the login and the camera code are sent; the request carries no domain code.
	 */
	public static String constructIframeRequest(NssIfameReqBean nssIfameReqBean) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("Content");
		root.addElement("LoginInfo").addElement("LoginID").addText("PCG");
		Element devCode = root.addElement("DevCode");
		devCode.addText(nssIfameReqBean.getCameraCode());
		return document.asXML();
	}

	/**
	 * The pager writes its paging elements under Content first, and the list follows them. Each
	 * subscription bean fills its own CatalogSubscribeInfo element.
	 */
	public static String constructQueryCatalogSub(PagerModel pagerModel,
			List<CatalogSubBean> catalogSubList) {
		Document domainDocument = DocumentHelper.createDocument();
		Element root = domainDocument.addElement("Content");
		pagerModel.buildSMUPageXml(root);

		// When the list check fails, only the paging elements are sent and no CatalogSubscribeList
		// element appears.
		if (ListUtils.isListNotEmpty(catalogSubList)) {
            Element listElement = root.addElement("CatalogSubscribeList");
            Element infoElement = null;

            for (CatalogSubBean catalogSubBean : catalogSubList) {
                infoElement = listElement.addElement("CatalogSubscribeInfo");
                catalogSubBean.buildNssXml(infoElement);
            }
        }
		return domainDocument.asXML();
	}

	/**
	 * Same layout as the catalog query, but each event subscription is written by
	 * buildEventSubscribeInfoXml inside EventSubscribeInfo.
	 */
	public static String constructQueryEventSub(PagerModel pagerModel,
			List<EventSubBean> eventSubList) {
		Document domainDocument = DocumentHelper.createDocument();
		Element root = domainDocument.addElement("Content");
		pagerModel.buildSMUPageXml(root);

		if (ListUtils.isListNotEmpty(eventSubList)) {
			Element listElement = root.addElement("EventSubscribeList");
			Element infoElement = null;

			for (EventSubBean eventSubBean : eventSubList) {
				infoElement = listElement.addElement("EventSubscribeInfo");
				eventSubBean.buildEventSubscribeInfoXml(infoElement);
			}
		}
		return domainDocument.asXML();
	}
	
	/**
	 * Unlike the other builders this returns an AlarmReport object, not XML; the report fills
	 * itself from the five arguments.
	 */
	public static AlarmReport constructAlarmReport(String alarmInCode,String alarmType,String alarmTime,String alarmDesc,String alarmName) {
		AlarmReport alarmReport = new AlarmReport();
		alarmReport.constructAlarmReport(alarmInCode, alarmType, alarmTime, alarmDesc, alarmName);
		return alarmReport;
	}

	/**
	 * 构建预置位请求
	 * @param httpPtzCtrlReqBean
	 * @return
	 */
	public static String constructPresetPtzRequest(
			NssPtzCtrlReqBean httpPtzCtrlReqBean) {
		// Sets a preset with no LoginInfo element. The index comes from param2, and the name is
		// the prefix "预置位_" plus that index, so param2 "3" gives the name "预置位_3".
		Document document = DocumentHelper.createDocument();
        Element root = document.addElement("Content");
        Element ptzElement = root.addElement("PresetPTZ");
        ptzElement.addElement("CameraCode").setText(httpPtzCtrlReqBean.getCameraCode());
        ptzElement.addElement("Index").setText(httpPtzCtrlReqBean.getParam2());
        ptzElement.addElement("Name").setText("预置位_" + httpPtzCtrlReqBean.getParam2());
        return document.asXML();
	}

	/**
	 * 构建预置位查询请求
	 * @param presetQueryReqBean
	 * @return
	 */
	public static String constructPresetQueryRequest(
			SipPresetQueryReqBean presetQueryReqBean) {
		// Same shape as the guard position query, but the camera code goes under PresetPTZ, so the
		// preset list is asked for instead.
		Document document = DocumentHelper.createDocument();
        Element root = document.addElement("Content");
        
        root.addElement("LoginInfo").addElement("LoginID").setText("PCG");
        Element ptzElement = root.addElement("PresetPTZ");
        ptzElement.addElement("CameraCode").setText(presetQueryReqBean.getDeviceCode());
        return document.asXML();
	}

	/**
	 * 构建查询前端设备一类码流级别信息
	 * @param cameraCode 摄像机编号
	 * @param domainCode 域编号
	 * @return
	 */
	public static String constructCameraStramCfgRequest(
			String cameraCode, String domainCode) {
		// Both codes go straight under Content beside LoginInfo, with no wrapper element, in the
		// order DomainCode then CameraCode.
		Document document = DocumentHelper.createDocument();
        Element root = document.addElement("Content");
        
        root.addElement("LoginInfo").addElement("LoginID").setText("PCG");
        root.addElement("DomainCode").setText(domainCode);
        root.addElement("CameraCode").setText(cameraCode);
        return document.asXML();
	}

}
