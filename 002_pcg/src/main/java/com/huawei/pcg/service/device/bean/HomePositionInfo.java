/*
 * Three string fields with getters and setters, printed through BaseBean's toString(Object).
 * Values are kept exactly as given, with no numeric parsing.
 */
package com.huawei.pcg.service.device.bean;

import com.huawei.pcg.model.BaseBean;

/**
 * Home (guard) position setting of a camera as returned by SMU: GuardPositionPara Enabled,
 * WaitTime and PresetIndex.
 */
public class HomePositionInfo extends BaseBean
{
    private String enabled;

    /**
     * Kept as text, so no unit or range of the wait is checked here.
     */
    private String resetTime;

    private String presetIndex;

    public String getEnabled()
    {
        return enabled;
    }

    public void setEnabled(String enabled)
    {
        this.enabled = enabled;
    }

    public String getResetTime()
    {
        return resetTime;
    }

    public void setResetTime(String resetTime)
    {
        this.resetTime = resetTime;
    }

    public String getPresetIndex()
    {
        return presetIndex;
    }

    public void setPresetIndex(String presetIndex)
    {
        this.presetIndex = presetIndex;
    }

    @Override
    public String toString()
    {
        // Delegates to BaseBean's toString(Object), which decides the printed form.
        return toString(this);
    }
}
