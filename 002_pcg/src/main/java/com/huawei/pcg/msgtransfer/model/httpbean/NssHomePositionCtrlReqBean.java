/*
 * Carries the fields of a home-position control request for a camera: message type, an integer
 * sequence, external domain, camera, connection and node codes, two generic parameters, and an
 * enable flag kept as a string. It only stores values, leaving interpretation of the parameters
 * and flag to its callers.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.model.BaseBean;

/** 
 * @ClassName: NssHomePositionCtrlReqBean 
 */
public class NssHomePositionCtrlReqBean extends BaseBean
{
    /**
     * One logger shared by the class, exposed through the static getLOGGER method.
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
	private String msgType;

	private int msgSeq;

	private String exDomainCode;

	private String cameraCode;

	private String connCode;

	private String param1;

	private String param2;
	
	private String nodeCode;

	/**
	 * Kept as a String rather than a boolean, so any text value is stored unchanged. Callers
	 * decide how to read it.
	 */
	private String enableHomePosition;

	public static MyLogger getLOGGER()
	{
		return LOGGER;
	}

	public String getMsgType()
	{
		return msgType;
	}

	public void setMsgType(String msgType)
	{
		this.msgType = msgType;
	}

	public int getMsgSeq()
	{
		return msgSeq;
	}

	public void setMsgSeq(int msgSeq)
	{
		this.msgSeq = msgSeq;
	}

	public String getExDomainCode()
	{
		return exDomainCode;
	}

	public void setExDomainCode(String exDomainCode)
	{
		this.exDomainCode = exDomainCode;
	}

	public String getCameraCode()
	{
		return cameraCode;
	}

	public void setCameraCode(String cameraCode)
	{
		this.cameraCode = cameraCode;
	}

	public String getConnCode()
	{
		return connCode;
	}

	public void setConnCode(String connCode)
	{
		this.connCode = connCode;
	}

	public String getParam1()
	{
		return param1;
	}

	public void setParam1(String param1)
	{
		this.param1 = param1;
	}

	public String getParam2()
	{
		return param2;
	}

	public void setParam2(String param2)
	{
		this.param2 = param2;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	public String getEnableHomePosition() {
		return enableHomePosition;
	}

	public void setEnableHomePosition(String enableHomePosition) {
		this.enableHomePosition = enableHomePosition;
	}

}
