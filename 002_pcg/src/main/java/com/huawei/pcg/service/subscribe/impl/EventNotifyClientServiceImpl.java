/*
 * Forwards an alarm to an external domain if that domain's subscription filter accepts it.
 * eventNotify looks up subscription rows by event device, domain code and direction 2. Only the
 * first row's filter is tested, on alarm time, method and priority. A match is converted into a
 * NotifyAlarm SIP body and sent as a NOTIFY with a callback. Lookup or send failures are only
 * logged, and nothing is returned to the caller.
 */
package com.huawei.pcg.service.subscribe.impl;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.dao.EventSubDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.EventSubBean;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.EventNotifyReqBean;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipEventNotifyCallback;
import com.huawei.pcg.service.subscribe.EventNotifyClientService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 类描述：向已订阅的外域发送事件通知服务
 * 
 */
public class EventNotifyClientServiceImpl implements EventNotifyClientService
{

    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private CommonManager commonManager;

    /**
     * Singleton captured when the service is created; gives the external domain record and the
     * protocol record needed for the SIP URL.
     */
    private DomainInfoMemory eventNotifyDomainInfo = DomainInfoMemory.getInstance();

    @Autowired
    private EventSubDao eventSubDao;

    @Override
    public void eventNotify(EventNotifyReqBean eventNotifyReqBean)
    {
        EventSubBean eventSubBean = buildEventSubBean(eventNotifyReqBean.getEventDevId(),
                eventNotifyReqBean.getExDomainCode());
        // An empty result means no subscription, and the event is dropped without a log entry.
        List<EventSubBean> eventList = eventSubDao.getEventSubInfo(eventSubBean);

        if (ListUtils.isListNotEmpty(eventList))
        {
            // Only the first returned row is checked, even if several subscriptions match the key.
            if (isNotifyEvent(eventList.get(0), eventNotifyReqBean))
            {
                // 事件匹配了对应外域的订阅事件过滤条件，则向对应外域发送事件通知
                try
                {
                    eventNotifyExternDoamin(eventNotifyReqBean);
                }
                catch (EIVSException e)
                {
                    LOGGER.error("eventNotify", "send event sub msg to extern doamin fail", e);
                }
            }
            else
            {
                LOGGER.info("eventNotify", MsgUtil.filterPwdLogMessage(eventNotifyReqBean.toString())
                        + " did not sub this alarm or the event not accord to extern domain's subscribe");
            }
        }
    }

    /**
     * Direction 2 is the fixed query value that distinguishes these rows from other subscription
     * rows; the device and domain codes come straight from the request.
     */
    private EventSubBean buildEventSubBean(String deviceID, String exDomainCode)
    {
        EventSubBean eventSubBean = new EventSubBean();
        eventSubBean.setDirect(2);
        eventSubBean.setDeviceID(deviceID);
        eventSubBean.setExtdomainCode(exDomainCode);
        return eventSubBean;
    }

    /**
     * 向外域发送告警消息
     * 
     * @param httpEventNotifyReqBean 告警通知请求
     * @throws EIVSException 获取外域信息或发送消息失败
     */

    private void eventNotifyExternDoamin(EventNotifyReqBean httpEventNotifyReqBean)
            throws EIVSException
    {
        String externDomainCode = httpEventNotifyReqBean.getExDomainCode();
        LOGGER.info("eventNotify", "receive  a event Notify request message." + " exdomainCode["
                + externDomainCode + "] msgType[" + httpEventNotifyReqBean.getMsgType() + "]");

        // Both lookups can throw EIVSException, which propagates to eventNotify and is logged
        // there.
        ExternDomainInfo externDomainInfo = eventNotifyDomainInfo
                .getExdomainInfo(httpEventNotifyReqBean.getExDomainCode());
        DomainProtocolInfo domainProtocolInfo = eventNotifyDomainInfo
                .getDomainProtocolInfo(externDomainInfo.getProtocolType());
        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo,
                domainProtocolInfo);

        // 转换告警为sip消息
        String reqData = MsgTransHandler.executeHttpToSipReq(httpEventNotifyReqBean,
                externDomainInfo.getProtocolType() + "", "NotifyAlarm");

        LOGGER.info("eventNotify", "send event Notify msg to extern domain req xml:"
                + MsgUtil.filterPwdLogMessage(reqData));
        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData,
                "application/MANSCDP+xml", false);
        sipMsgBean.setServiceType("event");
        // The callback gets protocol type, MsgSeq and domain code so it can tie the later SIP
        // response back to this alarm.
        SipAdapter.sendNotifyMessage(sipUrlBean, sipMsgBean,
                new SipEventNotifyCallback(externDomainInfo.getProtocolType(),
                        httpEventNotifyReqBean.getMsgSeq(), externDomainCode));
    }

    /**
     * 事件是否可通知条件 方法<p>
     * 功能：判断某一个事件是否满足可通知条件，需满足订阅信息 EventSubBean与EventNotifyReqBean匹配
     */
    private boolean isNotifyEvent(EventSubBean eventSubBean,
            EventNotifyReqBean eventNotifyReqBean)
    {
        // The filter logic lives in the subscription bean; this only passes the alarm's time,
        // method and priority.
        return eventSubBean.isNotifyEvent(eventNotifyReqBean.getAlarmTime(),
                eventNotifyReqBean.getAlarmMethod(), eventNotifyReqBean.getAlarmPriority());
    }

}
