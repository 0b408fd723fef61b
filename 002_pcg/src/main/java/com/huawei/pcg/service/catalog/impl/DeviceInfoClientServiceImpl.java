/*
 * Turns external-domain replies to device-info queries into NSS responses. getDeviceInfo hands the
 * NSS command and the static deviceInfoMap to the inherited queryDeviceInfoOrStatus.
 * processExdomainDeviceInfoResponse later finds the session by the reply's message sequence and
 * reports result 0 or 1 to NSS. It then removes the entry and cancels the CATALOG timer task for
 * that sequence.
 */
package com.huawei.pcg.service.catalog.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.msgtransfer.model.httpbean.DeviceInfoRspBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.catalog.CommCatalogClientProcess;
import com.huawei.pcg.service.catalog.DeviceInfoClientService;
import com.huawei.pcg.service.catalog.bean.CatalogSessionBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备信息查询服务实现<br/>
 */
public class DeviceInfoClientServiceImpl extends CommCatalogClientProcess implements DeviceInfoClientService
{
	/** 日志实例 */
	private static final MyLogger LOGGER = MyLogger.getLogger();
	
    /** 设备信息查询map <br/> key为消息序号 value为会话信息*/
    private static Map<Integer, CatalogSessionBean> deviceInfoMap = new ConcurrentHashMap<Integer, CatalogSessionBean>();
    
    /** 调度器管理器 */
	private ScheduledManager scheduleManager = ScheduledManager.getInstance();
    
    /**
     * 对外域设备信息查询响应处理<br/>
     * 
     * @param  sipMsgRspBean 典型sip请求
     */
    @Override
    public void processExdomainDeviceInfoResponse(SipMsgRspBean sipMsgRspBean)
    {
        // 检验是否有效的请求
		Object object = sipMsgRspBean.getSipRespXmlToBean();
		
		int msgSeq = sipMsgRspBean.getMsgSeq();
        // A reply whose sequence has no session produces no NSS message and no cleanup; only the
        // log line is written.
        CatalogSessionBean catalogSessionBean = deviceInfoMap.get(msgSeq); 

        if (object instanceof DeviceInfoRspBean)
		{
			LOGGER.info("processExdomainDeviceInfoResponse", "parameter validate success.");
			DeviceInfoRspBean sipDeviceInfoRespBean = (DeviceInfoRspBean) object;
			// 结果为OK时给NSS返回成功消息，否则返回失败
			String result = sipDeviceInfoRespBean.getResultCode();
			
			if(null != catalogSessionBean)
			{
                // Only the exact string OK counts as success. Any other code, null included, is
                // reported to NSS as 1.
                if ("OK".equals(result))
                {
                    CommonMethod.nssSendMsg(catalogSessionBean.getMsg(), NssMsgType.NSS_GET_DEVICE_INFO_RSP,
                            "", 0);
                    
                    LOGGER.info("get device info msg successful");
                }
                else
                {
                    CommonMethod.nssSendMsg(catalogSessionBean.getMsg(), NssMsgType.NSS_GET_DEVICE_INFO_RSP, "",
                            1);
                    
                    LOGGER.info("get device info msg fail");
                }
                
                // The entry is removed and its timer cancelled together, so a later reply with the
                // same sequence finds no session.
                deviceInfoMap.remove(msgSeq);
                
                scheduleManager.cancelTimerTask(msgSeq, "CATALOG");
            }
		}
		else
		{
		    // A body that failed to parse, or parsed into another type, still releases a pending
		    // session with failure code 1.
		    if(null != catalogSessionBean)
		    {
				CommonMethod.nssSendMsg(catalogSessionBean.getMsg(), NssMsgType.NSS_GET_DEVICE_INFO_RSP, "", 1);
                deviceInfoMap.remove(msgSeq);
                scheduleManager.cancelTimerTask(msgSeq, "CATALOG");
		    }
		    
			LOGGER.info("processExdomainDeviceInfoResponse", "parameter validate failed.");
		}
    }

    /**
     * 获取设备信息<br/>
     * 
     * @param cmd NSS请参
     */
    @Override
    public void getDeviceInfo(NssCmd cmd)
    {
        try
        {
            super.queryDeviceInfoOrStatus(cmd, deviceInfoMap);
        }
        catch (EIVSException e)
        {
            LOGGER.error("getDeviceInfo", String.valueOf(279139001), "excuteCatalogQuery error", e);
            // The exception's error number is parsed as an int and becomes the NSS result code.
            CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_GET_DEVICE_INFO_RSP, "", Integer.parseInt(e.getErrorNo()));
        }
    }
    
}
