/*
 * Declares MyBatis data-access calls for shared resource relation records: a paged read and count
 * on one PagerModel, list-based adds and updates, and cleanups keyed by external domain code.
 */
package com.huawei.pcg.dao.mapper;

import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.bean.ShareDevRelationBean;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ShareResRelationMapper {
	/**
	 * 获取可用的共享资源ID数量
	 * @param pagerModel
	 * @return
	 */
	public int getshareResIDsCount(PagerModel pagerModel);
	
	/**
	 * 获取可用的共享资源ID
	 * @param pagerModel
	 * @return
	 */
	public List<ShareDevRelationBean> getShareResIDs(PagerModel pagerModel);

	//获取该域下面的所有关联信息
	public List<ShareDevRelationBean> getShareRelationListByExdomainCode(String exdomainCode);

	//增加关联信息
	public void addShareResRelation(@Param("shareRelationList") List<ShareDevRelationBean> shareRelationList);

	//更新表中的关联信息
	public void updateShareResRelation(List<ShareDevRelationBean> list);

	//按域编码与时间戳更新关联信息
	public void updateShareResRelationByExCodeAndTime(String exdomainCode, String deleteTime);

	/**
	 * Takes no argument and returns nothing, so its effect shows only in later reads such as
	 * getshareResRecordCount.
	 */
	public void initShareResRelation();

	//获取关联表中的记录数
	public int getshareResRecordCount();

	//删除失效的关联信息
	public void removeAllExpiredRelationRecord(String exdomainCode);

}
