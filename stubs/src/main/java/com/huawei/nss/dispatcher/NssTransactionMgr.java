// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
package com.huawei.nss.dispatcher;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssTransaction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Synchronous transactions by transaction number. The caller registers its transaction before
 * sending and waits on it; the link layer hands the reply here, and a reply claimed here goes to
 * no listener.
 */
public final class NssTransactionMgr
{
    private static final NssTransactionMgr INSTANCE = new NssTransactionMgr();

    private final Map<String, NssTransaction> transactions = new ConcurrentHashMap<>();

    private final Map<String, NssCmd> replies = new ConcurrentHashMap<>();

    private NssTransactionMgr()
    {
    }

    public static NssTransactionMgr getInstance()
    {
        return INSTANCE;
    }

    public void addTrans(String transNo, NssTransaction transaction)
    {
        transactions.put(transNo, transaction);
    }

    /**
     * Claims a received message for the transaction of its number, if one is registered: stores
     * it, then clears the flag and notifies under the transaction's lock.
     *
     * @return false if no transaction has that number
     */
    public boolean putSyncRsp(NssCmd reply)
    {
        String transNo = reply.getTransID();
        NssTransaction transaction = transNo == null ? null : transactions.get(transNo);
        if (transaction == null)
        {
            return false;
        }
        replies.put(transNo, reply);
        synchronized (transaction)
        {
            transaction.setSync(false);
            transaction.notifyAll();
        }
        return true;
    }

    /**
     * The reply of a transaction, or null if none came; the transaction is removed either way.
     */
    public NssCmd getSyncRsp(String transNo)
    {
        transactions.remove(transNo);
        return replies.remove(transNo);
    }
}
