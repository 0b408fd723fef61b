package com.huawei.pcg.service.catalog;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;

import java.util.List;

/**
 * Northbound operations for sharing local devices with external domains; each takes the NssCmd
 * carrying the request. Only shareDeviceCatalogToExdomain declares EIVSException, so the others
 * cannot throw a checked exception.
 */
public interface CatalogShareService
{
    /**
     * 共享外域设备目录（北向接口）
     * 
     * @param cmdvoCmd
     *            CmdVO
     * @throws EIVSException
     *             EIVSException
     */
    void shareDeviceCatalogToExdomain(NssCmd cmdvoCmd)
            throws EIVSException;

    /**
     * 根据条件获取共享设备接口
     * 
     * @param cmdvoCmd
     *            CmdVO
     */
    void getShareResList(NssCmd cmdvoCmd);

    /**
     * 获取设备详情信息
     * 
     * @param cmdvoCmd
     *            CmdVO
     */
    void getDeviceDetailInfo(NssCmd cmdvoCmd);

    /**
     * 根据区域获取兄弟域和兄弟组信息（北向接口）
     *
     * @param cmdvoCmd
     *            CmdVO
     */
    void getShareDevBrotherAndGroup(NssCmd cmdvoCmd);

    /**
     * 导出设备列表
     * 
     * @param cmdvoCmd
     *            CmdVO
     */
    void exportDeviceList(NssCmd cmdvoCmd);

    /**
     * 发送消息BS接口实现
     * 
     * @param msg
     *            CmdVO
     * @param nssXmlMessage
     *            消息体
     * @param msgType
     *            消息类型
     * @param xmlBody
     *            XML消息内容
     * @param respCode
     *            响应码
     */
    void nssSendMsg(NssCmd msg, NssXmlMessage nssXmlMessage, short msgType, String xmlBody, int respCode);

    /**
     * 根据xml，获得IPC文件名
     * 
     * @param xml
     *            xml字符串
     * @return PagerModel
     */
    PagerModel decodeXML(String xml);

	/**
	 * Queries an external domain's device rights from the northbound command, and declares no
	 * checked exception.
	 */
	void queryExdomainDevRight(NssCmd cmdvoCmd);

	/**
	 * 取消分组平台域对连接域的共享，重新共享资源给需要共享的分组平台域。
	 * @param shareDevList
	 * @param domainExternInfo
	 * @param devTypeList
	 * @param shareDevInfoBean
	 */
	void proShareAgainResByGroup(List<ShareDevInfoBean> shareDevList,DomainExternInfo domainExternInfo, String devTypeList, ShareDevInfoBean shareDevInfoBean);
}
