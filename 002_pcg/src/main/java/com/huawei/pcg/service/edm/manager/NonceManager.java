/*
 * Tracks server-issued nonces in a map from nonce string to issue time and use count, for one-time
 * checks with a 10-second lifetime. saveNonceInfo registers a nonce, isValidNonce consumes it, and
 * checkInvalidNonce purges expired entries that were never consumed. contains only checks whether
 * a nonce is present, and the singleton is created lazily under the class monitor.
 */
package com.huawei.pcg.service.edm.manager;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.edm.bean.NonceInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NonceManager
{
    private static NonceManager instance = null;

    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * 10 * 1000 ms is 10 seconds. Both expiry checks use a strict >, so a nonce exactly 10000 ms
     * old still passes.
     */
    private static final int NONCE_VALID_TIMEOUT = 10 * 1000;

    private Map<String, NonceInfo> nonceMap = new ConcurrentHashMap<String, NonceInfo>();

    public static NonceManager getInstance()
    {
        // Synchronizing every call keeps two threads from creating separate instances, each with
        // its own nonce map.
        synchronized (NonceManager.class)
        {
            if (null == instance)
            {
                instance = new NonceManager();
            }
            return instance;
        }

    }

    /**
     * 查找nonce是否已经存在
     */
    public boolean contains(String currNonce)
    {
        return nonceMap.containsKey(currNonce);
    }

    /**
     * 保存nonce及其生成时间
     */
    public void saveNonceInfo(String currNonce)
    {

        NonceInfo nonceInfo = new NonceInfo();
        nonceInfo.setTimestamp(System.currentTimeMillis());
        // New nonces start with a count of 0, and isValidNonce rejects any count above 0.
        nonceInfo.setCount(0);
        // Saving an existing nonce replaces its entry and restarts its 10-second window.
        nonceMap.put(currNonce, nonceInfo);

    }

    /**
     * 校验nonce：
     * a.若不存在则无效
     * b.若已过有效期或已被使用过则无效
     * c.校验后移除该nonce
     */
    public boolean isValidNonce(String currNonce)
    {
        boolean isValid = true;
        // Removing the nonce before checking it makes each one usable once. A second call with the
        // same value finds nothing and returns false, even if the first call rejected it as
        // expired.
        NonceInfo nonceInfo = nonceMap.remove(currNonce);
        if (null == nonceInfo)
        {
            LOGGER.info("isValidNonce", "nonce is not server generate.");
            return false;
        }

        // Example: a nonce saved at 1000 ms and checked at 11500 ms gives 10500 > 10000, so it is
        // invalid; checked at 9000 ms it is valid.
        if ((System.currentTimeMillis() - nonceInfo.getTimestamp() > NONCE_VALID_TIMEOUT)
                || (nonceInfo.getCount() > 0))
        {
            LOGGER.info("isValidNonce", "nonce already timeout or not first used.");
            isValid = false;

        }
        return isValid;
    }

    /**
     * 用于清除无效的nonce，若超过10秒则认为该nonce无效移除该nonce
     */
    public void checkInvalidNonce()
    {
        // Iterating the ConcurrentHashMap entry set tolerates saves and removals made at the same
        // time, and iterator.remove deletes the entry from the map itself.
        Set<Map.Entry<String, NonceInfo>> nonceSet = nonceMap.entrySet();
        Iterator<Map.Entry<String, NonceInfo>> nonceIterator = nonceSet.iterator();
        Map.Entry<String, NonceInfo> nonceEntry = null;
        long timeStamp;
        while (nonceIterator.hasNext())
        {
            nonceEntry = nonceIterator.next();
            timeStamp = nonceEntry.getValue().getTimestamp();
            if ((System.currentTimeMillis() - timeStamp) > NONCE_VALID_TIMEOUT)
            {
                LOGGER.info("checkInvalidNonce", "timeout nonce will be clear.");
                nonceIterator.remove();
            }
        }
    }
}
