/*
 * Holds the parameters that sendSetupMsg and sendDescribeMsg read: a native handle, local and
 * server addresses, URL, timeout, TCP flag and local and peer media addresses. Callers fill it
 * through setters, then pass it to those methods, which wrap the handle in a NativeLong and hand
 * the structures to native code.
 */
package com.huawei.ivs.rtsp.client;

public class RtspSetupBean
{
	/**
	 * Zero until set; wrapped in a new NativeLong on each send.
	 */
	private long handle;

	private InetAddr localAddr;

	private InetAddr serverAddr;

	private String url;

	private int timeOut;

	private boolean tcpFlag;

	private MediaAddr localMediaAddr;

	private MediaAddr peerMediaAddr;

	public InetAddr getLocalAddr()
	{
		// Lazily creates a default InetAddr, so this getter never returns null, while serverAddr
		// and the media addresses stay null until set.
		if (null == localAddr)
		{
			setLocalAddr(new InetAddr());
		}

		return localAddr;
	}

	public void setLocalAddr(InetAddr localAddr)
	{
		this.localAddr = localAddr;
	}

	public String toString()
	{
		// Reads fields directly, so an unset localAddr prints as null and is not created here.
		return "RtspSetupBean [handle=" + handle + ", localMediaAddr=" + localMediaAddr + ", peerMediaAddr=" + peerMediaAddr + ", localAddr=" + localAddr + ", serverAddr=" + serverAddr
				+ ", tcpFlag=" + tcpFlag + ", timeOut=" + timeOut + ", url=" + url + "]";
	}

	public long getHandle()
	{
		return handle;
	}

	public void setHandle(long handle)
	{
		this.handle = handle;
	}

	public InetAddr getServerAddr()
	{
		return serverAddr;
	}

	public void setServerAddr(InetAddr serverAddr)
	{
		this.serverAddr = serverAddr;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public int getTimeOut()
	{
		return timeOut;
	}

	public void setTimeOut(int timeOut)
	{
		this.timeOut = timeOut;
	}

	public boolean isTcpFlag()
	{
		return tcpFlag;
	}

	public void setTcpFlag(boolean tcpFlag)
	{
		this.tcpFlag = tcpFlag;
	}

	public MediaAddr getLocalMediaAddr()
	{
		return localMediaAddr;
	}

	public void setLocalMediaAddr(MediaAddr localMediaAddr)
	{
		this.localMediaAddr = localMediaAddr;
	}

	public MediaAddr getPeerMediaAddr()
	{
		return peerMediaAddr;
	}

	public void setPeerMediaAddr(MediaAddr peerMediaAddr)
	{
		this.peerMediaAddr = peerMediaAddr;
	}

}
