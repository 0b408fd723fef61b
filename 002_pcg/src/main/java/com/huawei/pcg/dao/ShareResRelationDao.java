/*
 * Declares storage for share relation records (ShareDevRelationBean): PagerModel-driven listing
 * and count, listing by external domain code, batch add and update, refresh-time updates, removal
 * of expired records, initialisation and a total record count.
 */
package com.huawei.pcg.dao;

import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.bean.ShareDevRelationBean;

import java.util.List;

public interface ShareResRelationDao {
	
	int getshareResIDsCount(PagerModel pm);
    
    List<ShareDevRelationBean> getShareResIDs(PagerModel pm);

	List<ShareDevRelationBean> getShareRelationListByExdomainCode(String externDomainCode);

    void addShareResRelation(List<ShareDevRelationBean> addFileList);
    
    void updateShareResRelation(List<ShareDevRelationBean> addFileList);

    void updateShareResRelationByExCodeAndTime(String externDomainCode, String refreshTime);

    void removeAllExpiredRelationRecord(String exDomainCode);

    void initShareResRelation();

    int getshareResRecordCount();
}
