package com.huawei.pcg.protocol.sip.bean;

import com.huawei.pcg.model.BaseBean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Action")
public class Action extends BaseBean {
    @XmlElement(name = "Notify")
    DoNotify notify;

    @XmlElement(name = "Query")
    DoQuery query;

    @XmlElement(name = "Control")
    DoContorl control;

    /**
     * Getter method
     * @return the notify
     */
    public DoNotify getNotify() {
        return notify;
    }

    /**
     * Setter method
     * @param notify the notify to set
     */
    public void setNotify(DoNotify notify) {
        this.notify = notify;
    }

    /**
     * Getter method
     * @return the query
     */
    public DoQuery getQuery() {
        return query;
    }

    /**
     * Setter method
     * @param query the query to set
     */
    public void setQuery(DoQuery query) {
        this.query = query;
    }

    /**
     * Getter method
     * @return the control
     */
    public DoContorl getControl() {
        return control;
    }

    /**
     * Setter method
     * @param control the control to set
     */
    public void setControl(DoContorl control) {
        this.control = control;
    }
}
