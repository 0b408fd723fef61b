package com.huawei.pcg.service.device;

import com.huawei.nss.bean.NssCmd;

/**
 * Camera parameter query, driven by an NSS command.
 */
public interface GetCameraCfgService {

	/**
	 * 查询摄像机参数
	 * 
	 * @param nssCmd
	 *            接口返回相关参数
	 */
	void getCameraCfg(NssCmd nssCmd);
}
