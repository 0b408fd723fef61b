package com.huawei.pcg.service.catalog.bean;

/**
 * 
 * Online and total number of devices in group or root domain
 *  
 */
public class GroupNumInfoBean {
    
    /**
     * group code
     */
    private String groupID;
    
    /**
     * online IPC number in group
     */
    private int ipcOnlineNum;
    
    /**
     * total IPC number in group
     */
    private int ipcTotalNum;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    /**
     * Online and total counts are set separately; nothing here keeps online at or below total.
     * Both default to 0.
     */
    public int getIpcOnlineNum() {
        return ipcOnlineNum;
    }

    public void setIpcOnlineNum(int ipcOnlineNum) {
        this.ipcOnlineNum = ipcOnlineNum;
    }

    public int getIpcTotalNum() {
        return ipcTotalNum;
    }

    public void setIpcTotalNum(int ipcTotalNum) {
        this.ipcTotalNum = ipcTotalNum;
    }
}
