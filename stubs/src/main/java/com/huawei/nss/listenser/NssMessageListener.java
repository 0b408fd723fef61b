// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
package com.huawei.nss.listenser;

import com.huawei.nss.bean.NssCmd;

/**
 * Handles the inbound NSS messages of the msgTypes it is mapped to (see NssQueueManager).
 */
public interface NssMessageListener
{
    void messageProcess(NssCmd cmd);
}
