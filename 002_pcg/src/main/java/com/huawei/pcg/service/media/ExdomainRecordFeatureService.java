/*
 * Declares two external-domain device operations, each driven by an NssCmd and returning nothing.
 */
package com.huawei.pcg.service.media;

import com.huawei.nss.bean.NssCmd;

public interface ExdomainRecordFeatureService {
	/**
	 * 获取离线设备Recordfeature
	 */
	void getDevOnlineStatus(final NssCmd nssCmd);
	
	/**
	 * 获取下级视频质量诊断终端信息
	 */
	void getCloneOrigDevInfo(final NssCmd nssCmd);
}
