/*
 * Data access for event subscriptions, forwarding to EventSubMapper. deleteEventSub sends large
 * lists in slices of at most 800, while eventSub inserts the whole list in one call. Lookups take
 * the domain code and direction as Strings, or a paging model, and pass them unchanged.
 */
package com.huawei.pcg.dao.impl;

import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.EventSubDao;
import com.huawei.pcg.dao.bean.EventSubBean;
import com.huawei.pcg.dao.mapper.EventSubMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class EventSubDaoImpl implements EventSubDao
{
    @Autowired
    private EventSubMapper eventSubMapper;
    
    /**
     * 
     *<p>Description: method for delete the eventsub </p>
     *	void
     */
    public void deleteEventSub(List<EventSubBean> eventSubList)
    {
    	// Lists shorter than 800 are deleted in one call. For example, 1600 items give two calls,
    	// [0,800) and [800,1600). A null list throws NullPointerException.
    	int onceDB = 800;
    	if(eventSubList.size() < onceDB){
    		eventSubMapper.deleteEventSub(eventSubList);
    	}else{
    		List<EventSubBean> subShareDev = null;
    		int fromIndex = 0;
    		int toIndex = 0;
    		while(toIndex < eventSubList.size() ){
    			fromIndex = toIndex;
    			toIndex = fromIndex + onceDB;
    			if(toIndex >= eventSubList.size()){
    				toIndex = eventSubList.size();
    			}
    			// The slice is a view of eventSubList, so that list must stay unchanged while the
    			// loop runs.
    			subShareDev = eventSubList.subList(fromIndex, toIndex);
    			eventSubMapper.deleteEventSub(subShareDev);
    			
    		}
    	}
        
    }
    
    /**
     *<p>Description: method for eventSub </p>
     *	void
     */
    public void eventSub(List<EventSubBean> eventSubList)
    {
        // No batching here: the whole list goes to the mapper in one call.
        eventSubMapper.eventSub(eventSubList);
    }
    
    /**
     *   获取所有自动订阅时间列表
     */
    public List<EventSubBean> getAllEventList(String domainCode, String direct)
    {
        
        // The direct value is passed as a String, unchanged.
        return eventSubMapper.getAllEventList(domainCode, direct);
    }
    
    /**
     *<p>Description: method for get event sub count</p>
     */
    public int getEventListCount(String domainCode)
    {
    	return eventSubMapper.getEventListCount(domainCode);
    }
    
    
    /**
     *<p>Description: method for get event sub list</p>
     */
    public List<EventSubBean> getEventSubList(PagerModel pagerModel)
    {
        return eventSubMapper.getEventSubList(pagerModel);
    }
    
    public void deleteInvalidEventSubData()
    {
         eventSubMapper.deleteInvalidEventSubData();
    }
    
    /**
     *<p>Description: query event sub info</p>
     */
    public List<EventSubBean> getEventSubInfo(EventSubBean eventSubBean)
    {
        return eventSubMapper.getEventSubInfo(eventSubBean);
    }


    @Override
    public void deleteEventSubByExDomainCode(String exDomainCode)
    {
        eventSubMapper.deleteEventSubByExDomainCode(exDomainCode);
    }
}
