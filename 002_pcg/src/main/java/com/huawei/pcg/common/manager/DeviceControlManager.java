/*
 * Keeps per-request state keyed by message sequence number in one shared ConcurrentHashMap. The
 * request side stores a DeviceControlInfoBean under its sequence with putDeviceControlInfo. The
 * response side then looks it up to get the message type or the AsyncContext it should answer on.
 * In this class an entry leaves the map only through removeDeviceControlInfo, so each stored
 * sequence has to be removed once it is handled.
 */
package com.huawei.pcg.common.manager;

import com.huawei.pcg.msgtransfer.model.commonbean.DeviceControlInfoBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.AsyncContext;

/**
 * 录像查询、批量录像查询设备控制回调状态管理
 *
 */
public class DeviceControlManager
{
	/**
	 * Created eagerly when the class loads.
	 */
	private static DeviceControlManager instance = new DeviceControlManager();
	
	/**
	 * ConcurrentHashMap rejects null values, so putting a null bean throws NullPointerException;
	 * putting an existing msgSeq again replaces the earlier bean.
	 */
	private Map<Integer, DeviceControlInfoBean> deviceControlMap = new ConcurrentHashMap<Integer, DeviceControlInfoBean>();
	
	/**
	 * 获取单例
	 * */
	public static DeviceControlManager getInstance()
	{
		if(null == instance)
		{
			instance = new DeviceControlManager();
		}
		return instance;
	}
	/**
	 * 添加
	 * @param msgSeq 
	 * @param deviceControlInfoBean deviceControlInfoBean
	 * */
	public void putDeviceControlInfo(int msgSeq, DeviceControlInfoBean deviceControlInfoBean)
	{
	    deviceControlMap.put(msgSeq, deviceControlInfoBean);
	}
	/**
	 * 删除
	 * @param msgSeq msgSeq
	 * */	
	public void removeDeviceControlInfo(int msgSeq)
	{
	    deviceControlMap.remove(msgSeq);
	}
		
	public String getMsgType(int msgSeq)
	{
		// Returns null both when no entry exists for msgSeq and when the stored bean has no type.
		String msgType = null;
		DeviceControlInfoBean deviceControlInfoBean = deviceControlMap.get(msgSeq);
		if(null != deviceControlInfoBean)
		{
			msgType = deviceControlInfoBean.getMsgType();
		}
		return msgType;
	}
	
	public AsyncContext getAsyncContext(int msgSeq)
	{
		// Null means no entry for msgSeq, or an entry without a context.
		AsyncContext asyncContext = null;
		DeviceControlInfoBean deviceControlInfoBean = deviceControlMap.get(msgSeq);
		if(null != deviceControlInfoBean)
		{
		    asyncContext = deviceControlInfoBean.getAsyncContext();
		}
		return asyncContext;
	}
	/**
	 * 获取 DeviceControlInfoBean
	 * @param msgSeq msgSeq
	 * @return DeviceControlInfoBean
	 * */
	public DeviceControlInfoBean getDeviceControlInfoBean(int msgSeq)
	{
		return deviceControlMap.get(msgSeq);
	}
	
	public boolean containsKey(int key)
	{
		return deviceControlMap.containsKey(key);
	}
}
