/*
 * Holds an alarm type and a flag key as a pair. Equality, hashing and the comma-joined text form
 * are all built from those two fields, so two instances with the same pair act as one key in
 * hash-based collections.
 */
package com.huawei.pcg.protocol.nss.bean;

public class AlarmStatusFileInfoBean
{
    
    private String alarmType="";
    
    private String flagKey="";
    
    public String getAlarmType()
    {
        return alarmType;
    }
    
    public void setAlarmType(String alarmType)
    {
        this.alarmType = alarmType;
    }
    
    public String getFlagKey()
    {
        return flagKey;
    }
    
    public void setFlagKey(String flagKey)
    {
        this.flagKey = flagKey;
    }
    
    @Override
    public String toString()
    {
        return alarmType + "," + flagKey;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // This uses the standard 31-multiplier combination, and a null field adds 0. For example,
        // with both fields null the result goes 1, then 31*1+0 = 31, then 31*31+0 = 961.
        result = prime * result + ((alarmType == null) ? 0 : alarmType.hashCode());
        result = prime * result + ((flagKey == null) ? 0 : flagKey.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // The check needs an exact class match, so an instance of a subclass never equals this
        // one.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        AlarmStatusFileInfoBean other = (AlarmStatusFileInfoBean)obj;
        if (flagKey.equals(other.getFlagKey()) && alarmType.equals(other.getAlarmType()))
        {
            return true;
        }
        
        return false;
    }
    
}
