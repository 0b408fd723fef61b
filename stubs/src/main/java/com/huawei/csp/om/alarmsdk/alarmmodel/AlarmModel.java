// Stand-in for the in-house CSP alarm SDK, which can't be had: alarm model constants.
package com.huawei.csp.om.alarmsdk.alarmmodel;

/**
 * Constants of the alarm model.
 */
public final class AlarmModel
{
    private AlarmModel()
    {
    }

    /** Whether an alarm is raised or cleared. */
    public enum EuGenClearType
    {
        GENERATE, CLEAR
    }

    /** Whether the alarms of this instance are reset (cleared) when the SDK starts. */
    public enum RsetClear
    {
        YES, NO
    }
}
