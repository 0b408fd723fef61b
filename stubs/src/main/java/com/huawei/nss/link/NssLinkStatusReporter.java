// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
package com.huawei.nss.link;

/**
 * Told when an NSS link opens or closes. The close of a link is always reported before the open
 * of the link that replaces it.
 */
public interface NssLinkStatusReporter
{
    void notifyOpen(int elementType, String linkID, String remoteIp, int port);

    void notifyClose(int elementType, String linkID);
}
