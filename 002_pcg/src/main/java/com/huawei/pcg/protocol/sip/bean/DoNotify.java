/*
 * JAXB maps the Notify element's Variable child to one string field through field access, so no
 * annotated getters are needed.
 */
package com.huawei.pcg.protocol.sip.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Notify element of a DB33 DO Action, for example
 * {@code <Action><Notify><Variable>KeepAlive</Variable></Notify></Action>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Notify")
public class DoNotify
{
    /**
     * Stays null when the Variable child is absent, and JAXB then leaves the element out on
     * output.
     */
    @XmlElement(name = "Variable")
    private String variable;

    public String getVariable()
    {
        return variable;
    }

    public void setVariable(String variable)
    {
        this.variable = variable;
    }
}
