// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
package com.huawei.nss.bean;

/**
 * A synchronous request waiting for its reply; callers wait on this object while isSync() holds.
 */
public class NssTransaction
{
    private volatile boolean sync;

    public boolean isSync()
    {
        return sync;
    }

    public void setSync(boolean sync)
    {
        this.sync = sync;
    }
}
