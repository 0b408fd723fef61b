/*
 * Collects parent-ID updates for devices and applies them to the database in the background.
 * addWParent records each parent ID under a catalog key, together with the distinct device IDs
 * reported for it. updateDBResult later marks every parent under that key as ready once the
 * catalog's database work has finished. The run loop wakes every 10 seconds and handles each ready
 * parent whose own share record is already in the database: it writes the parent ID onto all
 * listed devices in one DAO call and drops the entry. Entries still unresolved 15 minutes after
 * their last change are discarded, and catalog keys left empty are removed on a later pass.
 */
package com.huawei.pcg.service.catalog.task;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareResInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class CatalogUpdateWParentTask implements Runnable {
    private final static MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Shared by all callers and the background thread. The outer key is the value passed as uuid
     * to addWParent and as catalogKey to updateDBResult, so both calls must use the same key
     * before a batch is released. Concurrent maps let run remove entries while iterating without a
     * ConcurrentModificationException.
     */
    private static Map<String, Map<String, UpdateWParent>> parentMap = new ConcurrentHashMap<>();  //  Map<catalogKey, Map<parentID, UpdateWParent>>
    private static ShareResInfoDao shareResInfoDao;

    static {
        // Resolves the DAO once when the class loads, so the class must not be used before the
        // Spring web application context exists.
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        shareResInfoDao = (ShareResInfoDao) wac.getBean("shareResInfoDao");
    }

    /**
     * Null parent or device IDs are ignored. A device already listed under its parent is not added
     * again and does not refresh the timestamp. Adding a new device resets it, which postpones the
     * 15-minute expiry in run.
     */
    public static void addWParent(String deviceID, String parentID, String domainCode, String uuid) {
        if (parentID == null || deviceID == null) {
            return;
        }

        Map<String, UpdateWParent> map = parentMap.get(uuid);
        if (null != map) {    //parentMap结构：<UUID，Map<ParentID，UpdateWParent>>
            UpdateWParent updateWParent = map.get(parentID);    //UpdateWParent{parentID, updateTime, deviceList, exdomainCode, catalogKey, dbOver}
            if (null == updateWParent) {
                List<String> deviceList = new CopyOnWriteArrayList<>();
                deviceList.add(deviceID);
                updateWParent = new UpdateWParent(parentID, deviceList, domainCode, uuid);
            } else {
                //不包含才增加
                if (!updateWParent.getDeviceList().contains(deviceID)) {
                    updateWParent.getDeviceList().add(deviceID);
                    // 每次add更新时间
                    updateWParent.updateParentTime();
                }
            }
            map.put(parentID, updateWParent);   //更新Parent表项<ParentID，UpdateWParent>
            parentMap.put(uuid, map);   //更新Map表项<UUID，「更新Parent表项」>
        } else  {
            map = new ConcurrentHashMap<>();
            // Copy-on-write device lists let run read a list while addWParent appends to it on
            // another thread.
            List<String> deviceList = new CopyOnWriteArrayList<>();
            deviceList.add(deviceID);
            UpdateWParent updateWParent = new UpdateWParent(parentID, deviceList, domainCode, uuid);  //注册新设备 parentID
            map.put(parentID, updateWParent);
            parentMap.put(uuid, map);
            LOGGER.info("CatalogUpdateWParentTask","addWParent. uuid=" + uuid);
        }
    }

    /**
     * 收到dbThead完成后告知本模块，可以开始更新数据库
     */
    public static void updateDBResult(String catalogKey) {
        // Unknown or empty keys are ignored. Only parents registered under the key at this moment
        // are flagged; a parent added afterwards keeps dbOver false until this is called again.
        Map<String, UpdateWParent> map = parentMap.get(catalogKey);
        if (null == map || map.isEmpty()) {
            return;
        }
        //更新dbOver标识位
        Collection<UpdateWParent> collection = map.values();
        for (UpdateWParent updateWParent : collection) {
            updateWParent.setDbOver(true);
            LOGGER.info("CatalogUpdateWParentTask.updateDBResult", "catalogKey:" + catalogKey);
        }
    }

    @Override
    public void run() {
        // Runs for the life of the thread. An interrupt ends it.
        while (true) {
            // Any failure other than an interrupt is logged and the loop goes on with the next
            // 10-second cycle, so one failing DAO call does not stop the thread.
            try {
                TimeUnit.SECONDS.sleep(10);
                LOGGER.debug("CatalogUpdateWParentTask.begin", "parentMap key:" + parentMap.keySet());
                // 根据目录key分别更新逐个目录
                Collection<Map<String, UpdateWParent>> collect = parentMap.values();
                Iterator<Map<String, UpdateWParent>> iterator = collect.iterator();
                UpdateWParent wp = null;
                Map<String, UpdateWParent> tmpMap = null;
                // 遍历所有目录
                while (iterator.hasNext()) {
                    tmpMap = iterator.next();
                    // A catalog key whose parents have all been applied or expired is removed
                    // here, one cycle after its last entry went away.
                    if (tmpMap.isEmpty()) {
                        iterator.remove();
                        continue;
                    }
                    // 遍历 parentMap 中的所有 ParentID
                    Iterator<UpdateWParent> iteWp = tmpMap.values().iterator();
                    while (iteWp.hasNext()) {
                        wp = iteWp.next();
                        // Looks up the parent's own share record using direct 2, the entry's
                        // domain code and the parent ID as resource code. A null result means the
                        // parent is not in the database yet.
                        ShareResInfo shareResInfo = new ShareResInfo();
                        shareResInfo.setDirect(2);
                        shareResInfo.setExdomainCoded(wp.getExdomainCode());
                        shareResInfo.setResCode(wp.getParentID());
                        ShareDevInfoBean deviceInfo = shareResInfoDao.getShareResInfo(shareResInfo);
                        LOGGER.info("CatalogUpdateWParentTask.queryDB", wp.toString());
                        // parentID所对应的设备已在数据库注册，且catalog事务结束（需要注意面对目录增长很大时，很有可能在parentID所对应的事务内）
                        if (wp.isDbOver() && null != deviceInfo) {
                            // The update needs both conditions: dbOver shows the catalog's
                            // database work is done, and deviceInfo shows the parent exists. The
                            // entry is removed right after the update, so it is applied only once,
                            // and the returned count is only logged.
                            int temp = shareResInfoDao.updateParentIdByDeviceIDs(wp.getParentID(), wp.getExdomainCode(), 2, wp.getDeviceList());
                            LOGGER.info("CatalogUpdateWParentTask.updateParent", "DB return:" + temp + ", parentID=" + wp.getParentID() + ", exdomainCode=" + wp.getExdomainCode() + ", size=" + wp.getDeviceList().size() + ", list:" + wp.getDeviceList());
                            iteWp.remove();
                        } else {
                            // 15 * 60 * 1000 = 900000 ms, counted from creation or the last new
                            // device. An entry last changed at time T that is still not applied is
                            // dropped on the first pass after T + 900000 ms, and its devices are
                            // never updated.
                            if ((System.currentTimeMillis() - wp.getUpdateTime()) > 15 * 60 * 1000) { //超过15分钟移除
                                LOGGER.info("CatalogUpdateWParentTask.clearCache", "WParent timeout, be removed. deviveID=" + wp.getDeviceList() + ",parentID=" + wp.getParentID());
                                iteWp.remove();
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                LOGGER.error("CatalogUpdateWParentTask interrupted, thread ends.");
                // Restores the interrupt flag that sleep cleared before the thread ends, so code
                // higher up can still see it.
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                LOGGER.error("catalogNotifyToExdomain failed" + e.toString());
            }
        }
    }

    /**
     * One pending parent update, holding the parent ID, the devices to move under it, the domain
     * code used for the DAO lookup and update, and the time of the last change, which drives
     * expiry. dbOver is volatile because updateDBResult sets it on a caller thread while run reads
     * it on the task thread.
     */
    static class UpdateWParent {
        private String parentID;
        private long updateTime;
        private List<String> deviceList;
        private String exdomainCode;
        private String catalogKey;
        private volatile boolean dbOver = false;

        public UpdateWParent(String parentID, List<String> deviceList, String exdomainCode, String catalogKey) {
            this.parentID = parentID;
            this.exdomainCode = exdomainCode;
            this.deviceList = deviceList;
            this.catalogKey = catalogKey;
            this.updateTime = System.currentTimeMillis();
        }

        public String getCatalogKey() {
            return catalogKey;
        }

        public void setCatalogKey(String catalogKey) {
            this.catalogKey = catalogKey;
        }

        public boolean isDbOver() {
            return dbOver;
        }

        public void setDbOver(boolean dbOver) {
            this.dbOver = dbOver;
        }

        public void updateParentTime() {
            this.updateTime = System.currentTimeMillis();
        }

        public String getParentID() {
            return parentID;
        }

        public void setParentID(String parentID) {
            this.parentID = parentID;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public List<String> getDeviceList() {
            return deviceList;
        }

        public void setDeviceList(List<String> deviceList) {
            this.deviceList = deviceList;
        }

        public String getExdomainCode() {
            return exdomainCode;
        }

        public void setExdomainCode(String exdomainCode) {
            this.exdomainCode = exdomainCode;
        }
    }

}
