/*
 * Content-Type header values for SIP bodies: SDP, RTSP, XML, MANSCDP+XML and DDCP.
 */
package com.huawei.pcg.common.constants;

/**
 * The DDCP value starts with a capital A, unlike the others, so a case-sensitive equals on it
 * needs that exact casing.
 */
public interface ContentType
{
	/**
	 * sip请求头定义的媒体类型 application/sdp(用于INVITE/200OK/ACK)
	*/
	public static final String APLICATION_SDP = "application/sdp";

	/**
	 * sip请求头定义的媒体类型 application/rtsp(用于INFO/FILEEND)
	*/
	public static final String APLICATION_RTSP = "application/rtsp";

	/**
	 * sip请求头定义的媒体类型 application/xml(用于MESSAGE/200OK)
	*/
	public static final String APLICATION_XML = "application/xml";

	/**
	 * sip请求头定义的媒体类型 application/MANSCDP+xml(用于目录查询用)
	*/
	public static final String APLICATION_MANSCDP_XML = "application/MANSCDP+xml";

	/**
	 * sip请求头定义的媒体类型 Application/DDCP(用于DDCP报文)
	*/
	public static final String APLICATION_DDCP_XML = "Application/DDCP";
}
