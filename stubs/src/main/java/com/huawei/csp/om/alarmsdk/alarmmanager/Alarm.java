// Stand-in for the in-house CSP alarm SDK, which can't be had: one alarm to send.
package com.huawei.csp.om.alarmsdk.alarmmanager;

import com.huawei.csp.om.alarmsdk.alarmmodel.AlarmModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An alarm raise or clear, with its parameters in the order they were appended.
 */
public class Alarm
{
    private final String alarmId;

    private final AlarmModel.EuGenClearType genClearType;

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public Alarm(String alarmId, AlarmModel.EuGenClearType genClearType)
    {
        this.alarmId = alarmId;
        this.genClearType = genClearType;
    }

    /**
     * Adds a parameter; the key is a ParameterKeyName declared on the alarm class.
     */
    public void appendParameter(String key, String value)
    {
        parameters.put(key, value);
    }

    public String getAlarmId()
    {
        return alarmId;
    }

    public AlarmModel.EuGenClearType getGenClearType()
    {
        return genClearType;
    }

    public Map<String, String> getParameters()
    {
        return parameters;
    }

    @Override
    public String toString()
    {
        return genClearType + " " + alarmId + " " + parameters;
    }
}
