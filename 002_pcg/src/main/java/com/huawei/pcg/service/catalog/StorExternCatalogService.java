package com.huawei.pcg.service.catalog;

import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.service.subscribe.bean.CatalogEvent;

import java.util.List;

/**
 * Stores catalogs received from external domains and applies license limits. getLicenseNum gives
 * the forwarding license count for one cascaded device id.
 */
public interface StorExternCatalogService
{
    /**
     * 存储外域设备目录
     * 
     * @param exdominfo
     *            外域信息
     * @param catalogEvent
     *            目录事件
     */
    void storExternCataLog(ExternDomainInfo exdominfo, CatalogEvent catalogEvent);

    /**
     * 获取转发license数量
     *
     * @param deviceId
     *            级联的设备Id
     * @return license数量
     */
    int getLicenseNum(String deviceId);

    /**
     * 控制license的数量
     *
     * @param catalogEvent
     *            目录事件
     */
    void cameraLicenseControl(CatalogEvent catalogEvent);

    /**
     * 清理流和通知smu
     *
     * @param shareResInfoList
     *            共现设备列表
     */
    void clearStreamAndNotifySmu(List<ShareDevInfoBean> shareResInfoList);

    /**
     * 采用license控制连接平台设备数量
     * 
     * @param catalogEvent
     */
    void platformDeviceControl(CatalogEvent catalogEvent);
}
