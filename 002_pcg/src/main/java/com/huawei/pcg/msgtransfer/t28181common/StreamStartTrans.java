/*
 * Converts stream setup between the HTTP setup bean and the SDP body of a 28181 INVITE. For
 * outgoing requests, the service type is mapped to its 28181 form and the matching SDP template is
 * fetched. rebuildSdpTemplate then fills the placeholders, keeps or cuts the audio block, inserts
 * TCP setup attributes and switches line endings to CRLF. For incoming requests, SipManager
 * decodes the SDP into an SDPParam, which is copied into a SipStreamStartReqBean. The raw text is
 * then rescanned for the SSRC line and transport markers.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.constants.TransProtocolEnum;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.msgtransfer.MsgTransSuperClass;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamSetupReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamStartReqBean;
import com.huawei.pcg.msgtransfer.t28181common.constants.MediaMapCache;
import com.huawei.pcg.protocol.sip.manager.MediaSeqManager;
import com.huawei.pcg.protocol.sip.manager.SipManager;
import com.huawei.pcg.sys.xmlparser.SdpTemplateManager;
import com.huawei.sip.sdp.IpConversionUtil;
import com.huawei.sip.sdp.field.SDPParam;

import javax.sdp.SdpException;

/**
 * sip开始请求和应答<br/>
 * 该类主要完成sip开始请求和应答消息转换为媒体的开始请求和回复<br/>
 */
public class StreamStartTrans extends MsgTransSuperClass {
    // 日志打印类
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * 将HTTP消息转换为sdp协议文本。
     * @param object
     *            输入参数为NssStreamSetupReqBean
     * @return sdp文本
     */
    @Override
    public String executeHttpToSipReq(Object object) {
        NssStreamSetupReqBean gStreamSetupRequestBean = (NssStreamSetupReqBean) object;
        String serviceType = MediaMapCache.getT28181ServiceType(gStreamSetupRequestBean.getServiceType());
        SdpTemplateManager sdpTemplateManager = SdpTemplateManager.getInstance();
        String sdpTemplate = sdpTemplateManager.getSdpRequestTemplate(serviceType);
        // A null or empty template skips substitution and is returned and logged as it is.
        if (!StringUtil.isNullorEmpty(sdpTemplate)) {
            sdpTemplate = rebuildSdpTemplate(sdpTemplate, gStreamSetupRequestBean);
        }
        LOGGER.info("sdpTemplate is " + sdpTemplate);
        return sdpTemplate;
    }

    @Override
    public Object executeSipReqXmlToBean(String sipData) {
        SDPParam outputParam = null;
        try {
            outputParam = SipManager.decodeSdpContent(sipData);
        }
        catch (SdpException e) {
            LOGGER.info("mediaInviteReq", "sdp error!");
            // Undecodable SDP yields null, so the caller gets no request bean.
            return null;
        }
        LOGGER.info("mediaInviteReq", "sip body[" + outputParam + "]");
        SipStreamStartReqBean gStreamStartReqBean = new SipStreamStartReqBean();
        gStreamStartReqBean.buildBySipSDPParam(outputParam);
        // The SSRC is the text between the first "y=" and the next CRLF of the raw body.
        String ssrc = StringUtil.substringBetween(sipData, "y=", "\r\n");
        gStreamStartReqBean.setSsrc(ssrc);
        String transTypeStr = "RTP/AVP";
        // "TCP/RTP/AVP" defaults transType to 4. "setup:passive" gives 1 and "setup:active" gives
        // 4. Active is checked last, so it wins if both appear.
        if (sipData.contains("TCP/RTP/AVP")) {
            transTypeStr = "TCP/RTP/AVP";
            gStreamStartReqBean.setTransType(4);
            if (sipData.contains("setup:passive")) {
                gStreamStartReqBean.setTransType(1);
            }
            if (sipData.contains("setup:active")) {
                gStreamStartReqBean.setTransType(4);
            }
        }
        else if (sipData.contains("TCP") && gStreamStartReqBean.getTransType() == 1) {
            transTypeStr = "TCP";
        }
        else if (sipData.contains("tcp") && gStreamStartReqBean.getTransType() == 1) {
            transTypeStr = "tcp";
        }
        gStreamStartReqBean.setTransTypeStr(transTypeStr);
        return gStreamStartReqBean;
    }

    private String rebuildSdpTemplate(String sdpTemplate, NssStreamSetupReqBean reqBean) {
        // replaceAll substitutes every occurrence, so a template may repeat a placeholder.
        sdpTemplate = sdpTemplate.replaceAll("@exdomainCode", reqBean.getLocalDomainCode());
        String serverIpStr = null;
        serverIpStr = IpConversionUtil.convertIpaddr2String(reqBean.getServerIP());
        // If the server IP cannot be converted, @mediaServerIp is left in the text unchanged.
        if (null != serverIpStr) {
            sdpTemplate = sdpTemplate.replaceAll("@mediaServerIp", serverIpStr);
        }
        sdpTemplate = sdpTemplate.replaceAll("@videoPort", String.valueOf(reqBean.getServerVideoPort()));
        sdpTemplate = sdpTemplate.replaceAll("@audioPort", String.valueOf(reqBean.getServerAudioPort()));
        // The SSRC comes from MediaSeqManager, keyed by service type and local domain code, and is
        // written into the @ssrc placeholder.
        String ssrc = MediaSeqManager.getInstance().getSsrc(reqBean.getServiceType(), reqBean.getLocalDomainCode());
        sdpTemplate = sdpTemplate.replaceAll("@ssrc", ssrc);
        sdpTemplate = sdpTemplate.replaceAll("@transType",
                TransProtocolEnum.getSipValue(reqBean.getSrcTransProtocol()));
        // Camera code, record type 3 and the start and end times are filled only for service types
        // other than "Play". Play templates keep these placeholders untouched.
        if (!"Play".equals(reqBean.getServiceType())) {
            sdpTemplate = sdpTemplate.replaceAll("@cameraCode", reqBean.getCameraCode());
            sdpTemplate = sdpTemplate.replaceAll("@recordType", "3");
            sdpTemplate = sdpTemplate.replaceAll("@beginTime", String.valueOf(reqBean.getStartTime()));
            sdpTemplate = sdpTemplate.replaceAll("@endTime", String.valueOf(reqBean.getEndTime()));
        }
        // 处理音频
        if (0 == reqBean.getSupportAudio()) {
            sdpTemplate = sdpTemplate.replaceAll("<audio>", "");
            sdpTemplate = sdpTemplate.replaceAll("</audio>", "");
        }
        else {
            int beinIndex = sdpTemplate.indexOf("<audio>");
            int endIndex = sdpTemplate.indexOf("</audio>");
            if (beinIndex >= 0 && endIndex >= 0) {
                sdpTemplate = sdpTemplate.substring(0, beinIndex)
                        + sdpTemplate.substring(endIndex + "</audio>".length() + 1);
            }
        }
        /*
         * 传输协议为TCP/RTP/AVP时，在a=recvonly后添加setup属性
         */
        if ("TCP/RTP/AVP".equals(TransProtocolEnum.getSipValue(reqBean.getSrcTransProtocol()))) {
            // The setup lines go right after the first "a=recvonly\n". This search needs the
            // template's "\n" line endings, so it must run before the CRLF conversion below.
            int recvonlyIndex = sdpTemplate.indexOf("a=recvonly\n");
            // nvr tcp client
            String tcpAttribute = "a=setup:active\n" + "a=connection:new\n";
            // nvr tcp server
            if (1 == reqBean.getSrcTransProtocol()) {
                // Source protocol 1 means the NVR is the TCP server, so the SDP offers passive.
                // Other TCP values offer active.
                tcpAttribute = "a=setup:passive\n" + "a=connection:new\n";
            }
            sdpTemplate = sdpTemplate.substring(0, recvonlyIndex + "a=recvonly\n".length()) + tcpAttribute
                    + sdpTemplate.substring(recvonlyIndex + "a=recvonly\n".length());
        }
        // 将\n替换成\r\n
        sdpTemplate = sdpTemplate.replaceAll("\n", "\r\n");
        // 末尾追加\r\n
        sdpTemplate = sdpTemplate + "\r\n";
        // The result uses CRLF line endings throughout and ends with an extra CRLF.
        return sdpTemplate;
    }
}
