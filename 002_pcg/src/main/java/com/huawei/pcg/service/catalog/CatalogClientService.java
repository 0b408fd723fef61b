package com.huawei.pcg.service.catalog;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.subscribe.bean.CatalogEvent;

/**
 * 查询外域设备目录列表
 */
public interface CatalogClientService
{
    /**
     * 北向请求获取外域设备目录对外接口
     *
     * @param msg
     *            CmdVO
     * @param needResponse
     *            是否要回复portal
     * @throws EIVSException
     *             EIVSException
     */
    void queryDeviceCatalogFromExdomain(NssCmd msg, boolean needResponse) throws EIVSException;

    /**
     * 处理外域设备目录响应接口
     *
     * @param sipMsgRspBean
     *            SipMsgRspBean
     */
    void processExdomainCatalogResponse(SipMsgRspBean sipMsgRspBean);

    /**
     * 进行定时查询
     */
    void doCatalogQueryTimerTask();
    
    /**
     * 回复registry，处理结果
     * 
     *  @param msg
     *  @param resultCode
     *  @param msgSeq
     *  @param exdomainCode
     */
    public void catalogRspMessage(NssCmd msg, int resultCode, int msgSeq, String exdomainCode);
    
    /**
     * 统一订阅实现
     *
     * @param catalogEvent
     *            目录事件bean
     */
    public void filterDuplicateCatalog(CatalogEvent catalogEvent);
}
