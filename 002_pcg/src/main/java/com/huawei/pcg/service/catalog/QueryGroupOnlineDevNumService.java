package com.huawei.pcg.service.catalog;

import com.huawei.nss.bean.NssCmd;

/**本系统分组目录查询在线设备总数
 */
public interface QueryGroupOnlineDevNumService {
	/**
     * 处理查询请求
     *
     * @param cmdvoMsg
     */
	void queryGroupOnlineDevNum(NssCmd cmdvoMsg);
}
