package com.huawei.pcg.service.edm.bean;

/**
 * Bookkeeping of one digest nonce in NonceManager: when it was issued and how often it was used.
 */
public class NonceInfo
{
    /**
     * Issue time in ms.
     */
    private long timestamp;

    /**
     * Number of times the nonce has been used.
     */
    private int count;

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
}
