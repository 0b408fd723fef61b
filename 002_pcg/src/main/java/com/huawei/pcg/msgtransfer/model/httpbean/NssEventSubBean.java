/*
 * Binds an XML document whose root element is Content and which holds a list of event subscription
 * entries. JAXB reads and writes the field directly, so the accessors serve Java callers only.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.dao.bean.EventSubBean;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType ( XmlAccessType.FIELD )
@XmlRootElement ( name = "Content" )
public class NssEventSubBean
{
	 
    // Marshals as an EventSubscribeList wrapper with one EventSubscribeInfo child per
    // EventSubBean. A null list omits the wrapper.
    @XmlElementWrapper(name = "EventSubscribeList")
	@XmlElements(
			{ @XmlElement( name = "EventSubscribeInfo", type = EventSubBean.class) } )
	private List<EventSubBean> eventSubscribeList;

    public List<EventSubBean> getEventSubscribeList()
    {
        return eventSubscribeList;
    }

    public void setEventSubscribeList(List<EventSubBean> eventSubscribeList)
    {
        this.eventSubscribeList = eventSubscribeList;
    }
}
