package com.huawei.pcg.service.edm.bean;

/**
 * Failed REGISTER count of one source ip, and the lock taken when the count reaches the limit.
 */
public class RegisterLockBean
{
    private String ip;

    private int errorCount;

    /**
     * Time of the first failed request, in ms.
     */
    private long requestTime;

    private boolean locked;

    /**
     * Time the lock was taken, in ms.
     */
    private long lockTime;

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public int getErrorCount()
    {
        return errorCount;
    }

    public void setErrorCount(int errorCount)
    {
        this.errorCount = errorCount;
    }

    public long getRequestTime()
    {
        return requestTime;
    }

    public void setRequestTime(long requestTime)
    {
        this.requestTime = requestTime;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public long getLockTime()
    {
        return lockTime;
    }

    public void setLockTime(long lockTime)
    {
        this.lockTime = lockTime;
    }

    @Override
    public String toString()
    {
        return "RegisterLockBean [ip=" + ip + ", errorCount=" + errorCount + ", requestTime=" + requestTime
                + ", locked=" + locked + ", lockTime=" + lockTime + "]";
    }
}
