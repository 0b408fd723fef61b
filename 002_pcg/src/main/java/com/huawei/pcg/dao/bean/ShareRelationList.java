/*
 * Keeps one external domain's share relations both as a list and as a map keyed by
 * "originDevCode#originDomainCode". The constructor starts both empty, and setting a non-empty
 * list rebuilds the map from it.
 */
package com.huawei.pcg.dao.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class ShareRelationList
{
    
    private String exDomainCode;
    
    private List<ShareDevRelationBean> dbShareRelationList;
    
    private Map<String, ShareDevRelationBean> shareRelationMap;
    
    public ShareRelationList()
    {
        dbShareRelationList=new ArrayList<ShareDevRelationBean>();
        shareRelationMap=new HashMap<String, ShareDevRelationBean>();
    }
    
    public String getExDomainCode()
    {
        return exDomainCode;
    }
    
    public void setExDomainCode(String exDomainCode)
    {
        this.exDomainCode=exDomainCode;
    }
    
    public List<ShareDevRelationBean> getDbShareRelationList()
    {
        return dbShareRelationList;
    }
    
    public void setDbShareRelationList(List<ShareDevRelationBean> dbShareRelationList)
    {
        // A null or empty list is ignored, so the previous list and map stay as they were.
        if (!CollectionUtils.isEmpty(dbShareRelationList))
        {
            this.dbShareRelationList=dbShareRelationList;
            // The map is not cleared first, so keys from an earlier list remain. With duplicate
            // keys the later bean in the list wins. For example, origin device "D1" in domain "X"
            // gives key "D1#X", and a null part appears as "null".
            converToShareRelationMap();
        }
        
    }
    
    public Map<String, ShareDevRelationBean> getShareRelationMap()
    {
        return shareRelationMap;
    }
    
    public void setShareRelationMap(Map<String, ShareDevRelationBean> shareRelationMap)
    {
        // Replaces the map; a later converToShareRelationMap call adds to this new map.
        this.shareRelationMap=shareRelationMap;
    }
    
    public void converToShareRelationMap()
    {
        for (ShareDevRelationBean temp: this.dbShareRelationList)
        {
            shareRelationMap.put(temp.getOriginDevCode()+"#"+temp.getOriginDomainCode(), temp);
        }
    }
}
