package com.huawei.pcg.service.device;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

import java.util.List;

/**
 * Device status subscription for NSS commands and SIP requests, plus an in-memory status cache
 * that can be updated or cleared.
 */
public interface DevStatusPushService {

	/**
	 * NSS订阅设备状态变化
	 * 
	 * @param cmd
	 *            命令
	 */
	void notifyDeviceStatus(NssCmd cmd);

	/**
	 * 订阅设备状态变化
	 * 
	 * @param sipMsgRspBean
	 *            接口返回相关参数
	 */
	void processDevStatusPushRequest(SipMsgRspBean sipMsgRspBean);
	
	/**
	 * 更新内存中的设备状态
	 * 
	 * @param shareDevInfoBeans
	 *            设备列表
	 */
	void updateDevStatusMemory(List<ShareDevInfoBean> shareDevInfoBeans);

	/**
	 * 清空设备状态缓存
	 */
	void clearDevStatusMap();
}
