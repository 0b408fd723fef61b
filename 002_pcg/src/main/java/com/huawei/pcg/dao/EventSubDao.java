/*
 * Declares storage for event subscriptions (EventSubBean): batch insert and delete, deletion by
 * domain code or of invalid rows, PagerModel-driven listing with a count by domain code, and
 * filtered lookups.
 */
package com.huawei.pcg.dao;

import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.bean.EventSubBean;

import java.util.List;

public interface EventSubDao {

    void eventSub(List<EventSubBean> eventSubList);

    void deleteEventSub(List<EventSubBean> eventSubList);

    /**
     * 删除无效数据
     */
    void deleteInvalidEventSubData();

    void deleteEventSubByExDomainCode(String exDomainCode);

    List<EventSubBean> getEventSubList(PagerModel pm);
    
    int getEventListCount(String exDomainCode);

    List<EventSubBean> getAllEventList(String exDomainCode, String eventCode);

    List<EventSubBean> getEventSubInfo(EventSubBean eventSubBean);
}
