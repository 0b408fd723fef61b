/*
 * Collects the responses to a batch of event SUBSCRIBE requests into a list shared by the batch's
 * callbacks. Each handler works under the list's lock: it marks its own subscription bean as
 * failed or succeeded and appends the bean to the list. When the list size equals the bean's
 * expected request count, the handler asks the subscribe client service to wake the waiting
 * thread. The service bean is looked up once from the web application context when the class
 * loads.
 */
package com.huawei.pcg.protocol.sip.callback;

import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.dao.bean.EventSubBean;
import com.huawei.pcg.service.subscribe.EventSubscribeClientService;

import java.util.List;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 事件订阅信息的回调方法
 * 
 */
public class SipEventSubscribeCallback implements SipMessageCallback
{
    
    /**
     * log对象
     */ 
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * 订阅发送类
     */ 
    private static EventSubscribeClientService eventSubscribeClientService;
    
    /**
     * 订阅对象bean
     */ 
    private EventSubBean eventSubBean;
    
    /**
     * 订阅接收类，用以同步订阅
     */ 
    private List<EventSubBean> sendList;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        eventSubscribeClientService = (EventSubscribeClientService)wac.getBean("eventSubscribeClientService");
    }

    /**
     * SipEventSubscribeCallback构造函数<br> 
     * 
     * @param eventSubBean 订阅对象bean
     * @param sendList 订阅结果列表
     */ 
    public SipEventSubscribeCallback(EventSubBean eventSubBean, List<EventSubBean> sendList)
    {
        this.eventSubBean = eventSubBean;
        this.sendList = sendList;
    }
    
    /**
     * 收到错误的响应的消息
     *@param message 结果消息对象
     *@return void 
     */ 
    @Override
    public void doErrorResponse(SipMessage message)
    {
        // Locking the shared list makes the add and the size check one step across all callbacks,
        // so only the callback whose add brings the size to the total triggers the wake-up. For
        // example, with getRequestSize 3, the third response to arrive wakes the thread, whether
        // it was an error or a success.
        synchronized (sendList)
        {
            //失败修改其发送状态
            eventSubBean.setSendSuccess(false);
            sendList.add(eventSubBean);
            LOGGER.debug("EventSubscribeCallback seq:" + eventSubBean.getMsgSeq() + ",recive size:" + sendList.size());
            if (eventSubBean.getRequestSize() == sendList.size())
            {
                //已收到所有消息通知，唤醒等待线程
                eventSubscribeClientService.notifyAweakThread();
            }
        }
    }

    /**
     * 成功的响应
     *@param message 结果消息对象
     *@return void 
     */ 
    @Override
    public void doSuccessResponse(SipMessage message)
    {
        // Uses the same accounting as the error path, so successes and errors both count toward
        // the total.
        synchronized (sendList)
        {
            //成功修改其发送状态
            eventSubBean.setSendSuccess(true);
            sendList.add(eventSubBean);
            LOGGER.debug("EventSubscribeCallback seq:" + eventSubBean.getMsgSeq() + ",recive size:" + sendList.size());
            if (eventSubBean.getRequestSize() == sendList.size())
            {
                //已收到所有消息通知，唤醒等待线程
                eventSubscribeClientService.notifyAweakThread();
            }
        }
    }
}
