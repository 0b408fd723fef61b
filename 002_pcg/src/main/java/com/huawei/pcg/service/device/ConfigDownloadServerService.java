/*
 * Declares one callback that receives an incoming SIP configuration-download request wrapped in a
 * SipMsgRspBean.
 */
package com.huawei.pcg.service.device;

import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

public interface ConfigDownloadServerService {

	/**
	 * 配置文件下载消息
	 * 
	 * @param sipMsgRspBean
	 *            接口返回相关参数
	 */
	void configDownlodReq(SipMsgRspBean sipMsgRspBean);
}
