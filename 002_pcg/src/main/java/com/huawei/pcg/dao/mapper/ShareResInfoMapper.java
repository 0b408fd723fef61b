/*
 * Declares MyBatis data-access calls over shared device entries: single-row lookups, list reads
 * keyed by origin codes, local codes, parent or direct value, counts, batch updates and deletes.
 * Batch methods expose their list under @Param names such as list, shareList or changeList.
 * Methods with several arguments name each one so the statement can tell them apart.
 */
package com.huawei.pcg.dao.mapper;

import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareResInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ShareResInfoMapper {

	/**
	 * Single-row lookups like this one return null when nothing matches and make MyBatis throw
	 * when more than one row matches.
	 */
	public ShareDevInfoBean getShareResInfoByLocalDevCode(String devCode);

	public ShareDevInfoBean getShareResInfo(ShareResInfo bean);

	public ShareDevInfoBean getShareInfoByOrginInfo(@Param("originDevCode")String originDevCode,
			@Param("originDomainCode")String originDomainCode,@Param("exdomainCode")String exdomainCode);
	
	public ShareDevInfoBean getShareDevInfoByDeviceCode(ShareDevInfoBean shareInfoBean);
	
	public int getUsedLicenseCount(@Param("exdomainCode")String externDomainCode);
	
	public int getUsedLicenseCountByExtDomainCode(String exdomainCode);

	public int countAllSubShareDev();

	public int countAllExToLocalCamera();
	
	public List<ShareDevInfoBean> getShareInfoByOriginDomainCode(@Param("originDomainCode")String code);
	
	public List<ShareDevInfoBean> getShareResInfoWithDir(ShareResInfo bean);

	public List<ShareDevInfoBean> getShareDirsInfo(ShareResInfo bean);

	public List<ShareDevInfoBean> getShareInfo(ShareResInfo bean);

	public List<ShareDevInfoBean> getShareInfoByOrginDevCode(@Param("originDevCode")String originDevCode,@Param("originDomainCode")String originDomainCode);

	public List<ShareDevInfoBean> getShareResInfoUnderMainDev(ShareResInfo bean);
	
	public List<ShareDevInfoBean> getReShareDev(String exdomainCode);

    public List<String> getShareBrotherCameraList(String devCode);

    public List<ShareDevInfoBean> getShareDevGroupList(String devCode);

    public List<ShareDevInfoBean> getAllShareResByDirect(int direct);

	public List<ShareDevInfoBean> getCatalogListByOriginCode(@Param("originDevCode")String originDevCode,@Param("originDomainCode")String originDomainCode);
	
	public List<ShareDevInfoBean> selectMainDevWithoutSubDev(String exdomainCode);
	
	public List<ShareDevInfoBean> selectSubDevWithoutOrg(String exdomainCode);

	public List<ShareDevInfoBean> getShareDevInfoByMainDevId(@Param("changeList")List<ShareDevInfoBean> changelist);

    public void addShareResInfo(@Param("shareList")List<ShareDevInfoBean> shareInfos);
    
    public void updateGuard(ShareDevInfoBean bean);
    
	/**
	 * The int value reaches the statement as isOnline and the entries as list, whatever the Java
	 * names are.
	 */
	public void updateStatusByLocalDevCodes(@Param("list")List<ShareDevInfoBean> localDevCodes,@Param("isOnline")int isOnlineBeforeFailed);
		
	public void updateParentId(ShareDevInfoBean shareResInfoByDeviceID);

    public void updateDeviceName(ShareDevInfoBean shareInfoBean);

	/**
	 * The status is a String here and in the next two methods, while updateStatusByLocalDevCodes
	 * takes an int.
	 */
	public void updateDeviceStatus(@Param("list")List<ShareDevInfoBean> list,@Param("status")String sourceStatus);

	public void updateDevStatusByLocalCodeList(@Param("list")List<ShareDevInfoBean> list,@Param("status")String respStatus);

	public void updateDevStatusByOriginCodeList(@Param("list")List<ShareDevInfoBean> list,@Param("status")String respStatus);

	public void updateAllDevInfoByLocalCodeList(@Param("list")List<ShareDevInfoBean> bean);
	
	public void updateGisInfoByOriginCode(@Param("list")List<ShareDevInfoBean> bean);
	
	public void updateTransProtocolByLocalDevCode(@Param("list")List<ShareDevInfoBean> list);
	
	public void deleteShareInfoByOrginDevCode(@Param("originDevCode")String originDevCode,@Param("originDomainCode")String originDomainCode);
	
	public void removeAllResByExDomainCode(String code);

    public void delMainDevWithoutSubDev(@Param("exdomainCode")String exdomainCode,@Param("direct")int direct);
	
	public void removeShareByLocalCodes(@Param("list")List<ShareDevInfoBean> deleteInfos);

    public void deleteByOriginInfo(@Param("shareList")List<ShareDevInfoBean> deleteInfos);
    
	public void removeAllByOriginDomainCode(@Param("originDomainCode")String code);

	public void deleteShareInfoByLocalCodeList(@Param("list")List<ShareDevInfoBean> shareDevInfoBean);
	
	/**
	 * This is the only update method in this interface with an int return, which MyBatis fills
	 * with the affected row count when the statement is an update. The device ids arrive as list.
	 */
	public int updateParentIdByDeviceIDs(@Param("parentID")String parentID,@Param("exdomainCode")String exdomainCode,@Param("direct")int direct,@Param("list")List<String> deviceIDs);

    public List<ShareDevInfoBean> getAllParentByDeviceDomainID(@Param("deviceID")String deviceID,@Param("exdomainCode")String exdomainCode);
    
    public List<ShareDevInfoBean> getAllShareDevInfo();
    
    public int getAllShareDevCount();
    
	/**
	 * The two bounds reach the statement as fromIndex and toIndex, and getAllShareDevCount gives
	 * the total to step through.
	 */
	public List<ShareDevInfoBean> getShareDevInfoByBatch(@Param("fromIndex")int fromIndex, @Param("toIndex")int toIndex);

	public List<ShareDevInfoBean> getShareDevInfoByMainDevCode(@Param("changeList")List<ShareDevInfoBean> changeList);

	/**
	 * The domain code is bound as exdomainCoded, so the statement must use that spelling; the
	 * device types arrive as devTypeList.
	 */
	public List<ShareDevInfoBean> getAllShareResByParentID(@Param("resCode")String resCode,@Param("exdomainCoded")String exdomainCoded,@Param("direct")int direct,@Param("devTypeList")List<String> devTypeList);

    public List<ShareDevInfoBean> getSubGroupListByLoalDevCode(String devCode);

	/**
	 * These three take one ShareResInfo, so the statement reads its properties directly by name.
	 */
	public List<ShareDevInfoBean> getAllOrgListByExdomainCode(ShareResInfo shareResInfo);

	public int getDevCountByParentID(ShareResInfo shareResInfo);
	
	public int getOnLineDevCountByParentID(ShareResInfo shareResInfo);

	public List<ShareDevInfoBean> getShareResByLocalCodeList(@Param("list")List<ShareDevInfoBean> shareDevInfoBean);
}
