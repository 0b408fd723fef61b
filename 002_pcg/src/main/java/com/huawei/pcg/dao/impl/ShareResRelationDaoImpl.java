/*
 * Reads and writes share-relation records through the injected ShareResRelationMapper, mostly by
 * passing calls straight through. The two list writes split input of ONCE_NUM or more rows into
 * several mapper calls. The count and list queries take a PagerModel unchanged.
 */
package com.huawei.pcg.dao.impl;

import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.ShareResRelationDao;
import com.huawei.pcg.dao.bean.ShareDevRelationBean;
import com.huawei.pcg.dao.mapper.ShareResRelationMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * <描述>关联共享模块 关系表  接口实现类</描述>
 * 
 */
public class ShareResRelationDaoImpl  implements ShareResRelationDao{
	
	//一次批量增加关系数目
	private static final int  ONCE_NUM = 800 ;
	
	@Autowired
	private ShareResRelationMapper shareResRelationMapper ;
	
	
	@Override
	public int getshareResIDsCount(PagerModel pagerModel) {
		return shareResRelationMapper.getshareResIDsCount(pagerModel);
	}

	@Override
	public List<ShareDevRelationBean> getShareResIDs(PagerModel pagerModel) {
		return shareResRelationMapper.getShareResIDs(pagerModel);
	}

	/**
	 * Lists under 800 are inserted in one call. Larger lists are cut with subList, e.g. 2000 rows
	 * become [0,800), [800,1600) and [1600,2000). An empty list makes one call.
	 */
	@Override
	public void addShareResRelation(List<ShareDevRelationBean> shareRelationList) {
		if(shareRelationList.size()<ONCE_NUM){
			shareResRelationMapper.addShareResRelation(shareRelationList);
		}
		else
		{
			List<ShareDevRelationBean> subShareRelation = null;
			int fromIndex = 0;
			int toIndex = 0;
			while(toIndex < shareRelationList.size()){
				fromIndex = toIndex;
				toIndex = fromIndex + ONCE_NUM;
				if(toIndex >= shareRelationList.size()){
					toIndex = shareRelationList.size();
				}
				subShareRelation = shareRelationList.subList(fromIndex, toIndex);
				shareResRelationMapper.addShareResRelation(subShareRelation);
			}
		}
	}

	@Override
	public List<ShareDevRelationBean> getShareRelationListByExdomainCode(String exDomainCode){
		return shareResRelationMapper.getShareRelationListByExdomainCode(exDomainCode);
	}
	
	/**
	 * Uses the same threshold, but splits through ListUtils.splitList instead of subList slicing.
	 */
	@Override
	public void updateShareResRelation(List<ShareDevRelationBean> shareRelationList) {
		if(shareRelationList.size()<ONCE_NUM){
			shareResRelationMapper.updateShareResRelation(shareRelationList);
		}else{
			List<List<ShareDevRelationBean>> splitLists = ListUtils.splitList(shareRelationList, ONCE_NUM);
			for(List<ShareDevRelationBean> aList : splitLists){
				shareResRelationMapper.updateShareResRelation(aList);
			}
		}
	}

	@Override
	public void removeAllExpiredRelationRecord(String diffTime) {
		shareResRelationMapper.removeAllExpiredRelationRecord(diffTime);
	}

	@Override
	public void initShareResRelation() {
		shareResRelationMapper.initShareResRelation();

	}

	@Override
	public int getshareResRecordCount() {
		return shareResRelationMapper.getshareResRecordCount();
	}

	@Override
	public void updateShareResRelationByExCodeAndTime(String exDomainCode, String deleteTime) {
		shareResRelationMapper.updateShareResRelationByExCodeAndTime(exDomainCode, deleteTime);
	}

}
