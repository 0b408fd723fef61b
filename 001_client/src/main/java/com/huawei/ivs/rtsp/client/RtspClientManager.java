/*
 * Exposes the native RTSP client as static methods that turn long handles into NativeLong, forward
 * to the library instance and return the native int status unchanged. Most methods are one-to-one
 * pass-throughs; init, sendSetupMsg and sendDescribeMsg add steps or fixed arguments. The only
 * state is the shared library reference, and the private constructor keeps the class from being
 * instantiated.
 */
package com.huawei.ivs.rtsp.client;

import com.sun.jna.Callback;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

public final class RtspClientManager
{
	/**
	 * Reading INSTANCE here loads all three native libraries when this class is first initialized.
	 */
	private static RtspClientLibrary instance = RtspClientLibrary.INSTANCE;

	private RtspClientManager()
	{

	}

	public static int setLog(int logType, boolean logFlag, String logbakPath)
	{
		return instance.RTSP_CLIENT_SetLog(logType, logFlag, logbakPath);
	}

	public static int init(String logbakPath)
	{
		// Debug-level logging is switched on with an empty backup path before Init runs. This
		// call's status is discarded, so only Init's result reaches the caller, and any earlier
		// setLog level is overridden.
		instance.RTSP_CLIENT_SetLog(RtspLogLevelE.LOG_LEVEL_DEBUG, true, "");

		return instance.RTSP_CLIENT_Init(logbakPath);
	}

	public static int getHandle(boolean flag, Pointer ptr)
	{
		return instance.RTSP_CLIENT_GetHandle(flag, ptr);
	}

	public static int setExceptionCallBack(long handle, Callback callback, String user)
	{
		return instance.RTSP_CLIENT_SetExceptionCallBack(new NativeLong(handle), callback, user);
	}

	public static int setSessionBusinessType(long handle, int clientBusinessType)
	{
		return instance.RTSP_CLIENT_SetSessionBusinessType(new NativeLong(handle), clientBusinessType);
	}

	public static int sendSetupMsg(RtspSetupBean rtspSetupBean)
	{
		NativeLong handle = new NativeLong(rtspSetupBean.getHandle());

		// The session is set to the live business type before every setup request, and the status
		// of that call is ignored. The trailing 0, false, false fill the three extra native
		// parameters.
		instance.RTSP_CLIENT_SetSessionBusinessType(handle, ClientBusinessType.RTSP_CLIENT_BUSINESS_TYPE_LIVE);

		return instance.RTSP_CLIENT_SendSetupMsg(handle, rtspSetupBean.getLocalAddr(), rtspSetupBean.getServerAddr(), rtspSetupBean.getUrl(), rtspSetupBean.getTimeOut(),
				rtspSetupBean.isTcpFlag(), rtspSetupBean.getLocalMediaAddr(), rtspSetupBean.getPeerMediaAddr(), 0, false, false);
	}

	public static int sendDescribeMsg(RtspSetupBean rtspSetupBean)
	{
		// Reuses the bean's handle, URL, timeout and TCP flag, with an empty option string and a
		// freshly allocated Authentica; the bean's media addresses are not sent here.
		return instance.RTSP_CLIENT_SendDescribeMsg(new NativeLong(rtspSetupBean.getHandle()), rtspSetupBean.getServerAddr(), rtspSetupBean.getServerAddr(), rtspSetupBean.getUrl(),
				rtspSetupBean.getTimeOut(), rtspSetupBean.isTcpFlag(), "", false, new Authentica(), false);
	}

	public static int sendPlayMsg(long handle, String url, double scale, MediaRange mediaRange, int timeout)
	{
		return instance.RTSP_CLIENT_SendPlayMsg(new NativeLong(handle), url, scale, mediaRange, timeout);
	}

	public static int sendTeardownMsg(long handle, String url, int timeout)
	{
		return instance.RTSP_CLIENT_SendTeardownMsg(new NativeLong(handle), url, timeout);
	}

	public static int sendPauseMsg(long handle, String url, int timeout)
	{
		return instance.RTSP_CLIENT_SendPauseMsg(new NativeLong(handle), url, timeout);
	}

	public static int getPlayBackTime(long handle, String time)
	{
		return instance.RTSP_CLIENT_GetPlayBackTime(new NativeLong(handle), time);
	}

	public static int getStatus(long handle)
	{
		return instance.RTSP_CLIENT_GetStatus(new NativeLong(handle));
	}

	public static int freeHandle(long handle)
	{
		return instance.RTSP_CLIENT_FreeHandle(new NativeLong(handle));
	}

	public static int cleanup()
	{
		return instance.RTSP_CLIENT_Cleanup();
	}

	public static int sendOptionMsg(long handle, String sURL, int unTimeout, char[] strMsg, int[] iLength)
	{
		return instance.RTSP_CLIENT_SendOptionMsg(new NativeLong(handle), sURL, unTimeout, strMsg, iLength);
	}

	public static int sendOptionMsg_T(long handle, String sURL, int unTimeout, char[] strMsg, int[] iLength, boolean tcpFlag, InetAddr serverAddr)
	{
		// Passes the same arguments as sendOptionMsg plus a TCP flag and a server address.
		return instance.RTSP_CLIENT_SendOptionMsg_T(new NativeLong(handle), sURL, unTimeout, strMsg, iLength, tcpFlag, serverAddr);
	}
}
