/*
 * Serializable pair that binds a device type to an alarm method (alarm type); both fields are
 * plain strings, with no validation, and may be null.
 */
package com.huawei.pcg.service.alarm.bean;

import com.huawei.pcg.model.BaseBean;

/**
 * 设备类型和告警方式(告警类型)
 */
public class DevTypeMapBindingBean extends BaseBean {

    private static final long serialVersionUID = -3957228808840027919L;

    /**
     * 设备类型
     */
    private String devType;

    /**
     * 告警方式/告警类型
     */
    private String alarmMethod;

    public String getDevType() {
        return devType;
    }

    public void setDevType(final String devType) {
        this.devType = devType;
    }

    public String getAlarmMethod() {
        return alarmMethod;
    }

    public void setAlarmMethod(final String alarmMethod) {
        this.alarmMethod = alarmMethod;
    }

    @Override
    public String toString() {
        // Hands formatting to the BaseBean helper, passing this instance.
        return super.toString(this);
    }

}
