/*
 * Builds the SIP addresses for messages sent to external domains and reads incoming requests. The
 * Contact, From, To and Request-URI strings combine the local domain protocol record, the external
 * domain record and this gateway's configured IP and port. createRequestSipUri builds the same
 * request target as a SipURI object through the dispatcher's SipFactory. parseSipHeader copies
 * selected headers and the sender's address into a SipHeaderBean, and decodeSdpContent hands SDP
 * text to SDPManager. All methods are static and keep no state; getDomainAddress supplies the host
 * part of From and To for protocol types other than DB33.
 */
package com.huawei.pcg.protocol.sip.manager;

import com.huawei.pcg.adapter.SipDispatcher;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.protocol.sip.bean.SipHeaderBean;
import com.huawei.pcg.sys.conf.Pcg;
import com.huawei.pcg.sys.conf.Sip;
import com.huawei.sip.sdp.SDPManager;
import com.huawei.sip.sdp.field.SDPParam;

import javax.sdp.SdpException;
import javax.servlet.sip.SipFactory;
import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipURI;

/**
 * sip协议管理类
 * 本类提供的功能：生成sip相关协议内容以及对方响应的负荷内容的解析
 */
public final class SipManager
{
    /**
     * Private, so the class is reached only through its static methods.
     */
    private SipManager()
    {
        
    }
    
    /**
     * 
     *  方法说明： 生成Contact负荷信息
     *  @param domainProtocolInfo 域协议信息
     *  @return contact负荷
     */
    public static String createContactUri(DomainProtocolInfo domainProtocolInfo)
    {
        StringBuilder contactUri = new StringBuilder("sip:");
        
        // Protocol type 6 gets a Contact with no user part, "sip:ip:port". Other types get
        // "sip:domainCode@ip:port" with the gateway's own IP and SIP port.
        if (domainProtocolInfo.getPotocolType() != 6)
        {
            contactUri.append(domainProtocolInfo.getConnDomainCode());
            contactUri.append('@');
        }
        
        contactUri.append(Pcg.getPcgIp());
        contactUri.append(':');
        contactUri.append(Pcg.getPcgSipPort());
        
        return contactUri.toString();
    }

    /**
     * 
     *  方法说明： 生成From负荷信息
     *  @param domainProtocolInfo 域协议信息
     *  @param externDomainInfo 外域信息
     *  @param isFromUse 是否使用外域用户编码
     *  @return form负荷
     */
    public static String createFromUri(
            DomainProtocolInfo domainProtocolInfo, ExternDomainInfo externDomainInfo, boolean isFromUse)
    {
        StringBuilder fromUri = new StringBuilder("sip:");
        // The user part is the external user code when isFromUse is set, otherwise the local
        // domain code. externDomainInfo must be non-null in both cases, because its protocol type
        // picks the host.
        if (isFromUse)
        {
            fromUri.append(externDomainInfo.getConnUserCodeExtern());
        }
        else
        {
            fromUri.append(domainProtocolInfo.getConnDomainCode());
        }
        fromUri.append('@');
        // DB33 peers get the dispatcher's server IP as host. Others get at most ten characters of
        // the local domain code, so code "12345678901234" gives "sip:12345678901234@1234567890".
        if (externDomainInfo.getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
        {
            fromUri.append(SipDispatcher.getServerIp());
        }
        else
        {
            fromUri.append(getDomainAddress(domainProtocolInfo.getConnDomainCode()));
        }      
        return fromUri.toString();
    }
    /**
     * 
     *  方法说明： 生成Request-URI负荷信息
     *  @param externDomainInfo 外域信息
     *  @param isToUsed 是否级联
     *  @return request负荷
     */
    public static String createRequestUri(ExternDomainInfo externDomainInfo, boolean isToUsed)
    {
        StringBuilder requestUri = new StringBuilder("sip:");
        // When cascaded, the external domain code is the user part; otherwise it is the external
        // user code. The host is always the peer's IP and port, as in "sip:code@ip:port".
        if (isToUsed)
        {
            requestUri.append(externDomainInfo.getConnDomainCode());
        }
        else
        {
            requestUri.append(externDomainInfo.getConnUserCode());
        }
        requestUri.append('@');       
        requestUri.append(externDomainInfo.getConnIp());
        requestUri.append(':');
        requestUri.append(externDomainInfo.getConnPort()+"");

        return requestUri.toString();
    }
    /**
     *   方法说明： 生成TO负荷信息
     *  @param externDomainInfo 外域信息
     *  @param isToUsed 判断是否级联
     *  @return to负荷
     */
    public static String createToUri(final ExternDomainInfo externDomainInfo,
            final boolean isToUsed)
    {
        StringBuilder toUri = new StringBuilder("sip:");
        String domainCode = "";
        if (!isToUsed)
        {
            domainCode = externDomainInfo.getConnUserCode();
        }
        else
        {
            domainCode = externDomainInfo.getConnDomainCode();
        }
        toUri.append(domainCode);
        toUri.append('@');
       
        // Unlike the Request-URI, To carries no port. DB33 peers get their IP; others get the
        // first ten characters of whichever code was chosen above as the user part.
        if (externDomainInfo.getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
        {
            toUri.append(externDomainInfo.getConnIp());
        }
        else
        {
            toUri.append(getDomainAddress(domainCode));
        }
        return toUri.toString();
    }
  
    /**
     *   方法说明： 生成request负荷信息
     *  @param externDomainInfo 外域信息
     *  @param isToUsed 判断是否级联
     *  @param autoSwitchToTcp 是否使用tcp传输
     *  @return request 生成request
     */
    public static SipURI createRequestSipUri(final ExternDomainInfo externDomainInfo,
            final boolean isToUsed, final boolean autoSwitchToTcp)
    {
        SipFactory sipFactory = SipDispatcher.getSipFactory();
        String domainCode = "";
        if (!isToUsed)
        {
            domainCode = externDomainInfo.getConnUserCode();
        }
        else
        {
            domainCode = externDomainInfo.getConnDomainCode();
        }
        // The user part follows the same cascade rule as createRequestUri, and the peer's IP and
        // port are passed together as the host argument.
        SipURI requestSipUrl =
            sipFactory.createSipURI(domainCode,
                    externDomainInfo.getConnIp() + ":" + externDomainInfo.getConnPort());
        // TCP is forced when autoSwitchToTcp is set; otherwise the configured SIP transport is
        // used.
        requestSipUrl.setTransportParam(autoSwitchToTcp ? "tcp" : Sip.getSipTransport());
        return requestSipUrl;
    }

    /**
     * 
     *  方法说明：解析sip请求头部相关域
     *  @param sipServletRequest sip请求消息体
     *  @return SipHeaderBean 封装消息头
     */
    public static SipHeaderBean parseSipHeader(SipServletRequest sipServletRequest)
    {
        // A null request yields null rather than an empty bean.
        if (sipServletRequest == null)
        {
            return null;
        }
        
        SipHeaderBean sipHeaderBean = new SipHeaderBean();
        sipHeaderBean.setSubject(sipServletRequest.getHeader("Subject"));
        sipHeaderBean.setCallId(sipServletRequest.getHeader("Call-ID"));
        sipHeaderBean.setCSequence(sipServletRequest.getHeader("CSeq"));
        // From and To keep only their user part, and the casts require both to be SIP URIs.
        sipHeaderBean.setFrom(((SipURI)sipServletRequest.getFrom().getURI()).getUser());
        sipHeaderBean.setTo(((SipURI)sipServletRequest.getTo().getURI()).getUser());
        sipHeaderBean.setVia(sipServletRequest.getHeader("Via"));
        sipHeaderBean.setMaxForwards(sipServletRequest.getHeader("Max-Forwards"));
        sipHeaderBean.setContact(sipServletRequest.getHeader("Contact"));
        sipHeaderBean.setContentType(sipServletRequest.getHeader("Content-Type"));
        // Content-Length, when present, must be numeric, otherwise Integer.parseInt throws
        // NumberFormatException. When absent, the length of the received content is used.
        String contentLength = sipServletRequest.getHeader("Content-Length");
        sipHeaderBean.setContentLen(contentLength == null
                ? sipServletRequest.getContentLength() : Integer.parseInt(contentLength));
        sipHeaderBean.setAuth(sipServletRequest.getHeader("Authorization"));
        sipHeaderBean.setExpires(sipServletRequest.getHeader("Expires"));
        
        // The address and port come from the connection the request arrived on, not from any
        // header.
        sipHeaderBean.setInternetIp(sipServletRequest.getRemoteAddr());
        sipHeaderBean.setInternetPort(sipServletRequest.getRemotePort());

        return sipHeaderBean;
    }
    
    /**
     * 
     *  方法说明： 对对端返回得response消息中的SDP内容进行解码
     *  @param sdpContent sdp内容
     *  @return 解码对象
     *  @throws SdpException 解码异常 
     */
    public static SDPParam decodeSdpContent(String sdpContent)
            throws SdpException
    {
        // Any SdpException from the decoder reaches the caller, since nothing here catches it.
        return SDPManager.decodeSDP(sdpContent);

    }

    /**
     * 
     *  方法说明：获取域的地址
     *  @param domainCode 域编码
     *  @return 域地址
     */
    private static String getDomainAddress(String domainCode)
    {
        String domainAddress = domainCode;
        // Codes longer than ten characters are cut to their first ten, so "12345678901234" becomes
        // "1234567890". Shorter codes are returned as they are, and a null code fails at length().
        if (domainCode.length() > 10)
        {
            domainAddress = domainCode.substring(0, 10);
        }
        return domainAddress;
    }

}
