/*
 * Declares MyBatis data-access calls for event subscription records. Batch writes take lists, and
 * the count for the paged read takes only a domain code.
 */
package com.huawei.pcg.dao.mapper;

import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.bean.EventSubBean;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface EventSubMapper {

    public void eventSub(@Param("eventSubList") List<EventSubBean> eventSub);

    public List<EventSubBean> getEventSubList(PagerModel pagerModel);

    public int getEventListCount(@Param("domainCode")String domainCode);

    public List<EventSubBean> getAllEventList(@Param("domainCode")String domainCode,@Param("direct")String direct);

    public void deleteEventSub(@Param("eventSubList") List<EventSubBean> eventSubList);

    public void deleteInvalidEventSubData();

    public List<EventSubBean> getEventSubInfo(EventSubBean bean);

    public void deleteEventSubByExDomainCode(String exDomainCode);
}
