/*
 * Collects shared SIP constants: address delimiters, text encodings, digest authentication
 * settings, header names and request method names. Because this is an interface, every field is
 * implicitly public static final, so callers read the values directly or inherit them by
 * implementing it.
 */
package com.huawei.pcg.common.constants;

/**
 * 
 * SIP相关常量
 * 
 */
public interface SipConstants
{
    /**
     * SIP模块名称
     */
    String SIP_MODULE_NAME = "Sip Adapter";

    /**
     * DEFAULT_EXPIRES: 默认sip刷新时间
     */
    int DEFAULT_EXPIRES = 90;

    /**
     * SIP 相关常量
     */
    String SIP_ADDRESS_BEGINE = "sip:";

    /**
     * Separators used with SIP_ADDRESS_BEGINE when building or splitting addresses of the
     * sip:user@host:port form.
     */
    String SIP_ADDRESS_AT = "@";

    String SIP_ADDRESS_COLON = ":";

    /**
     * 编码类型常量
     */
    String ENCODER_UTF_8 = "UTF-8";

    String ENCODER_GB2312 = "GB2312";

    /**
     * 国标规范 SIP相关常量
     */
    String SIP_ADDRESS_BIG = ">";

    //////////////////////// 内部实现使用的常量定义 ////////////////////////

    /**
     * NONCE_LEN: 默认摘要长度
     */
    int DEFAULT_NONCE_LEN = 32;

    /**
     * 摘要认证方式
     */
    String AUTH_MD5 = "MD5";

    /**
     * Both this name and AUTH_MD5 are standard algorithm names accepted by the Java MessageDigest
     * API.
     */
    String AUTH_SHA256 = "SHA-256";

    /**
     * 摘要认证所属域
     */
    String AUTH_REALM = "example";

    /**
     * sdp和sip相关常量定义
     */
    String AUTH_QOP = "auth";

    /**
     * Header names are spelled exactly as they appear in SIP messages, so matching against
     * received headers depends on this spelling.
     */
    String HADER_WWW_AUTHORIZATION = "WWW-Authenticate";

    String AUTH_METHOD = "REGISTER";

    String HADER_REASON = "Reason";

    String HADER_AUTHORIZATION = "Authorization";

    String HADER_CONTACT = "Contact";

    String HADER_EXPIRES = "Expires";

    String HADER_CALLID = "Call-ID";

    String HADER_FROM = "From";

    String HADER_TO = "To";

    /**
     * method type
     */
    String REGISTER_TYPE = "REGISTER";

    String OPTIONS_TYPE = "OPTIONS";

    String INVITE_TYPE = "INVITE";

    String ACK_TYPE = "ACK";

    String BYE_TYPE = "BYE";

    String INFO_TYPE = "INFO";

    String CANCEL_TYPE = "CANCEL";

    String SUBSCRIBE_TYPE = "SUBSCRIBE";

    String NOTIFY_TYPE = "NOTIFY";

    String MESSAGE_TYPE = "MESSAGE";

    // DO请求方法对应的SIP请求挂承载的MANSCDP消息
    String DO_TYPE = "DO";

}
