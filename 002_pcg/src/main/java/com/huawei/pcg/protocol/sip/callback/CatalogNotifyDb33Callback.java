/*
 * Handles the response to one DB33 catalog NOTIFY and holds the target URL info and the catalog
 * entry that was sent. An error response for an ADD event hands both objects to the re-notify
 * executor singleton so the notify can be queued for resending. A success response clears the
 * re-notify time that the executor keeps for this external domain code and device id. Both
 * outcomes are logged with the SIP result code.
 */
package com.huawei.pcg.protocol.sip.callback;

import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;
import com.huawei.pcg.service.subscribe.executor.DB33ReNotifyExecutors;

/**
 * DB33目录通知的回调方法
 */
public class CatalogNotifyDb33Callback implements SipMessageCallback {

    /**
     * log对象
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    private SipUrlBean sipUrlBean;
    private CatalogSingleBean catalogSingleBean;

    /**
     * CatalogNotifyDb33Callback构造方法
     * 
     * @param sipUrlBean sip请求url信息
     * @param catalogSingleBean 通知的目录信息
     */
    public CatalogNotifyDb33Callback(SipUrlBean sipUrlBean, CatalogSingleBean catalogSingleBean) {
        this.sipUrlBean = sipUrlBean;
        this.catalogSingleBean = catalogSingleBean;
    }
    
    /**
     * doErrorResponse<br> 
     * 收到错误的响应，新增事件加入重发通知
     * @param message       响应消息体
     */
    @Override
    public void doErrorResponse(SipMessage message) {
        LOGGER.info("doErrorResponse", "DB33 catalog notify response. result[" + message.getSipResultCode() + "]!");
        
        // Only ADD entries are queued for resending; any other event value, including null, is
        // only logged.
        if("ADD".equals(catalogSingleBean.getEvent())) {
            DB33ReNotifyExecutors.getInstance().addReNotifyMap(sipUrlBean, catalogSingleBean);
        }
    }

    /**
     * doSuccessResponse<br> 
     * 收到正常的响应
     * @param message       响应消息体
     */
    @Override
    public void doSuccessResponse(SipMessage message) {
        // The connected domain code and the IPC device id together pick which entry's re-notify
        // time is cleared.
        String exDomainCode = sipUrlBean.getExternDomainInfo().getConnDomainCode();
        String deviceId = catalogSingleBean.getIpcDeviceId();
        DB33ReNotifyExecutors.getInstance().clearReNotifyTime(exDomainCode, deviceId);
        LOGGER.info("doSuccessResponse", "DB33 catalog notify response. result[" + message.getSipResultCode() + "]!");
    }
}
