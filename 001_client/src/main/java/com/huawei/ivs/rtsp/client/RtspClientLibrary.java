/*
 * Binds the native RTSP client C API through JNA, so each abstract method maps by name to an
 * exported function, and each returns an int status. Handles travel as NativeLong, whose width
 * follows the platform's C long, and Structure arguments reach native code as pointers to their
 * memory. RtspClientManager reaches these functions only through INSTANCE.
 */
package com.huawei.ivs.rtsp.client;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

public abstract interface RtspClientLibrary extends Library
{
	/**
	 * Interface constants are initialized in declaration order, so the first use of any of them
	 * loads these three libraries from fixed absolute paths, this one first; a failed load aborts
	 * initialization of the interface.
	 */
	public static final RtspClientLibrary ACE = (RtspClientLibrary)Native.loadLibrary("/home/lib/libACE.so", RtspClientLibrary.class);

	public static final RtspClientLibrary COMPRESSION = (RtspClientLibrary)Native.loadLibrary("/home/lib/libivs_compression.so", RtspClientLibrary.class);

	public static final RtspClientLibrary INSTANCE = (RtspClientLibrary)Native.loadLibrary("/home/lib/libivs_rtsp_client.so", RtspClientLibrary.class);

	public abstract int RTSP_CLIENT_SetLog(int logType, boolean logFlag, String logbakPath);

	public abstract int RTSP_CLIENT_Init(String logbakPath);

	public abstract int RTSP_CLIENT_GetHandle(boolean flag, Pointer ptr);

	/**
	 * JNA keeps a callback alive only while Java code still references it, so callers must hold
	 * the object for as long as native code may invoke it.
	 */
	public abstract int RTSP_CLIENT_SetExceptionCallBack(NativeLong handle, Callback callback, String user);

	public abstract int RTSP_CLIENT_SendSetupMsg(NativeLong handle, InetAddr localAddr, InetAddr serverAddr, String url, int timeOut, boolean tcpFlag, MediaAddr localMediaAddr, MediaAddr peerMediaAddr, int extraValue, boolean extraFlag, boolean secondExtraFlag);

	public abstract int RTSP_CLIENT_SendDescribeMsg(NativeLong handle, InetAddr localAddr, InetAddr serverAddr, String url, int timeout, boolean tcpFlag, String option, boolean optionFlag, Authentica authentication, boolean extraFlag);

	public abstract int RTSP_CLIENT_SendPlayMsg(NativeLong handle, String url, double scale, MediaRange mediaRange, int timeout);

	public abstract int RTSP_CLIENT_SendTeardownMsg(NativeLong handle, String url, int timeout);

	public abstract int RTSP_CLIENT_SendPauseMsg(NativeLong handle, String url, int timeout);

	public abstract int RTSP_CLIENT_GetPlayBackTime(NativeLong handle, String time);

	public abstract int RTSP_CLIENT_GetStatus(NativeLong handle);

	public abstract int RTSP_CLIENT_FreeHandle(NativeLong handle);

	public abstract int RTSP_CLIENT_Cleanup();

	/**
	 * JNA copies primitive arrays into native memory and back after the call, so native code can
	 * write into strMsg and iLength.
	 */
	public abstract int RTSP_CLIENT_SendOptionMsg(NativeLong handle, String sURL, int unTimeout, char[] strMsg, int[] iLength);

	public abstract int RTSP_CLIENT_SendOptionMsg_T(NativeLong handle, String sURL, int unTimeout, char[] strMsg, int[] iLength, boolean tcpFlag, InetAddr serverAddr);
  
	public abstract int RTSP_CLIENT_SetSessionBusinessType(NativeLong handle, int clientBusinessType);
  
}
