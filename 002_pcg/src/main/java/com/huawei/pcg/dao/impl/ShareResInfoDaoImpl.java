/*
 * Reads and writes shared-device records through the injected ShareResInfoMapper, mostly as direct
 * pass-through calls. Most methods that take a list of rows cut it into several mapper calls once
 * it reaches ONCE_NUM entries, either through ListUtils.splitList or by slicing with subList. A
 * few methods add logic on top of the mapper. getShareDevGroupList and
 * getAllParentByDeviceDomainID reshape rows into string lists, and isContanisShareDev checks for a
 * device ID clash through getDevInfoByConnCode. Several query helpers build a ShareResInfo or
 * ShareDevInfoBean probe from plain arguments before delegating. The mapper reference is the only
 * state the class keeps.
 */
package com.huawei.pcg.dao.impl;

import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareResInfo;
import com.huawei.pcg.dao.mapper.ShareResInfoMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * <描述>关联共享模块 面向local的资源表 接口实现类</描述>
 * 
 */
public class ShareResInfoDaoImpl implements ShareResInfoDao{
	
	//记录分批操作请求数量
	private static final int  ONCE_NUM = 500 ;
	
	/**
	 * Every query and write in this class goes through this mapper, and it is the only instance
	 * field, so calls share no other state.
	 */
	@Autowired
	private ShareResInfoMapper  shareResInfoMapper ;

	@Override
	public ShareDevInfoBean getShareResInfoByLocalDevCode(String localDevCode) {
		return shareResInfoMapper.getShareResInfoByLocalDevCode(localDevCode);
	}

	@Override
	public ShareDevInfoBean getShareResInfo(ShareResInfo shareResInfo) {
		return shareResInfoMapper.getShareResInfo(shareResInfo);
	}
	
	@Override
	public ShareDevInfoBean getShareInfoByOrginInfo(String originDevCode ,String originDomainCode , String exdomainCode) {
		return shareResInfoMapper.getShareInfoByOrginInfo(originDevCode, originDomainCode, exdomainCode);
	}

	@Override
	public ShareDevInfoBean getShareDevInfoByDeviceCode(ShareDevInfoBean shareDevInfo) {
		return shareResInfoMapper.getShareDevInfoByDeviceCode(shareDevInfo);
	}
	
	/**
	 * Calls the mapper's getUsedLicenseCount, which is a different query from the one behind
	 * getUsedLicenseCountByExtDomainCode below, although both take only an external domain code.
	 */
	@Override
	public int getUsedLicenceCount(String exdomainCode) {
		int resCount = shareResInfoMapper.getUsedLicenseCount(exdomainCode);
		return resCount;
	}
	
	@Override
	public int getUsedLicenseCountByExtDomainCode(String exDomainCode){
		return shareResInfoMapper.getUsedLicenseCountByExtDomainCode(exDomainCode);
	}

	@Override
	public List<ShareDevInfoBean> getShareInfoByOriginDomainCode(String originDomainCode) {
		return shareResInfoMapper.getShareInfoByOriginDomainCode(originDomainCode);
	}
	
	/**
	 * Packs the four arguments into a fresh ShareResInfo probe, leaving its other fields at their
	 * defaults, and hands it to the mapper's getShareResInfoWithDir.
	 */
	@Override
	public List<ShareDevInfoBean> getShareResInfoWithDir(String type , String externDomainCode, int direct, String parentCode){
		ShareResInfo shareResInfo = new ShareResInfo() ;
		shareResInfo.setResType(type);
		shareResInfo.setExdomainCoded(externDomainCode);
		shareResInfo.setDirect(direct);
		shareResInfo.setParentCode(parentCode);
		return shareResInfoMapper.getShareResInfoWithDir(shareResInfo);
	}

	@Override
	public List<ShareDevInfoBean> getShareDirsInfo(ShareResInfo shareResInfo) {
		return shareResInfoMapper.getShareDirsInfo(shareResInfo);
	}
	
	@Override
	public List<ShareDevInfoBean> getShareInfoByOrginDevCode(String originDevCode,String originDomainCode) {
		return shareResInfoMapper.getShareInfoByOrginDevCode(originDevCode, originDomainCode);
	}
	
	
	
	@Override
	public List<ShareDevInfoBean> getReShareDev(String localDevCode){
		return shareResInfoMapper.getReShareDev(localDevCode);
	}
	
	@Override
	public List<String> getShareBrotherCameraList(String localDevCode){
		return shareResInfoMapper.getShareBrotherCameraList(localDevCode);
	}
	
	@Override
	public List<ShareDevInfoBean> getShareResInfoUnderMainDev(ShareResInfo shareResInfo){
		return shareResInfoMapper.getShareResInfoUnderMainDev(shareResInfo);
	}
	
	
	/**
	 * Collects the local codes of every row the mapper returns except the caller's own, then
	 * appends the external domain code of the first row as the last element. For example, rows
	 * with local codes A, B and C, domain code D, and localDevCode B give [A, C, D], so callers
	 * get a mixed list whose tail is a domain code.
	 */
	@Override
	public List<String>	getShareDevGroupList(String localDevCode){
		List<String> localDevList= new ArrayList<String>();
		List<ShareDevInfoBean> beanList = shareResInfoMapper.getShareDevGroupList(localDevCode);
		// A null or empty result gives an empty list, and the domain code is appended only when at
		// least one row exists because it is read from row 0.
		if(!CollectionUtils.isEmpty(beanList)){
			for(ShareDevInfoBean bean : beanList){
				// When rows exist, localDevCode must not be null or equals throws; rows whose own
				// local code is null are kept, because equals returns false for them.
				if(!localDevCode.equals(bean.getLocalDevCode())){
					localDevList.add(bean.getLocalDevCode());
				}
			}
			localDevList.add(beanList.get(0).getExDomainCode());
		}
		return localDevList;
	}
	
	@Override
	public List<ShareDevInfoBean> getAllShareResByDirect(int direct){
		return shareResInfoMapper.getAllShareResByDirect(direct);
	}
	

	@Override
	public List<ShareDevInfoBean> getCatalogListByOriginCode(String originDevCode, String originDomainCode) {
		return shareResInfoMapper.getCatalogListByOriginCode(originDevCode, originDomainCode);
	}	
	
	@Override
	public List<ShareDevInfoBean> selectMainDevWithoutSubDev(String exDomainCode) {
		return shareResInfoMapper.selectMainDevWithoutSubDev(exDomainCode);
	}
	
	@Override
	public List<ShareDevInfoBean>selectSubDevWithoutOrg(String exDomainCode){
		return shareResInfoMapper.selectSubDevWithoutOrg(exDomainCode);
	}

	/**
	 * Lists shorter than ONCE_NUM go to the mapper in one call. From 500 entries up, the list is
	 * passed to ListUtils.splitList with ONCE_NUM and each returned sublist gets its own insert
	 * call, e.g. 1200 rows give several calls instead of one. An empty list still makes one mapper
	 * call, and a null list throws at size(). A failure in a later call leaves the earlier calls
	 * already run.
	 */
	@Override
	public void addShareResInfo(List<ShareDevInfoBean> shareList) {
		if(shareList.size()< ONCE_NUM)
		{
			shareResInfoMapper.addShareResInfo(shareList);
		}else{
			List<List<ShareDevInfoBean>> subLists = ListUtils.splitList(shareList, ONCE_NUM);
			for(List<ShareDevInfoBean> aList : subLists){
				shareResInfoMapper.addShareResInfo(aList);
			}
		}
	}
	
	@Override
	public void updateGuard(ShareDevInfoBean shareDevInfoBean) {
		shareResInfoMapper.updateGuard(shareDevInfoBean);
	}
	
	/**
	 * Same batching rule as addShareResInfo; isOnline is passed unchanged with every batch.
	 */
	@Override
	public void updateStatusByLocalDevCodes(List<ShareDevInfoBean> shareDevInfoList, int isOnline) {
		if(shareDevInfoList.size() < ONCE_NUM){
			shareResInfoMapper.updateStatusByLocalDevCodes(shareDevInfoList, isOnline);
		}else{
			List<List<ShareDevInfoBean>> lists = ListUtils.splitList(shareDevInfoList, ONCE_NUM);
			for(List<ShareDevInfoBean> shareDevList : lists) {
				shareResInfoMapper.updateStatusByLocalDevCodes(shareDevList, isOnline);
			}
		}
	}

	@Override
	public void updateDeviceName(ShareDevInfoBean shareDevInfoBean) {
		shareResInfoMapper.updateDeviceName(shareDevInfoBean);
	}
	
	@Override
	public void updateParentId(ShareDevInfoBean shareDevInfoBean) {
		shareResInfoMapper.updateParentId(shareDevInfoBean);
	}
	
	/**
	 * Same batching rule; the same status string goes with every batch.
	 */
	@Override
	public void updateDeviceStatus(List<ShareDevInfoBean> shareList , String status)
	{
		if(shareList.size() < ONCE_NUM){
			shareResInfoMapper.updateDeviceStatus(shareList, status);
		}else{
			List<List<ShareDevInfoBean>> shareLists = ListUtils.splitList(shareList, ONCE_NUM);
			for(List<ShareDevInfoBean> aList: shareLists){
				shareResInfoMapper.updateDeviceStatus(aList, status);
			}
		}
	}
	
	/**
	 * Same batching rule, matched by local codes; status is repeated for every batch.
	 */
	@Override
	public  void updateDevStatusByLocalCodeList(List<ShareDevInfoBean> shareList , String status){
		if(shareList.size() < ONCE_NUM){
			shareResInfoMapper.updateDevStatusByLocalCodeList(shareList, status);
		}else{
			List<List<ShareDevInfoBean>> splitLists = ListUtils.splitList(shareList, ONCE_NUM);
			for(List<ShareDevInfoBean> aList: splitLists){
				shareResInfoMapper.updateDevStatusByLocalCodeList(aList, status);
			}
		}
	}

	/**
	 * Same batching rule, matched by origin codes; status is repeated for every batch.
	 */
	@Override
	public void updateDevStatusByOriginCodeList(List<ShareDevInfoBean> shareList , String status){
		if(shareList.size() < ONCE_NUM){
			shareResInfoMapper.updateDevStatusByOriginCodeList(shareList, status);
		}else{
			List<List<ShareDevInfoBean>> shareDevs = ListUtils.splitList(shareList, ONCE_NUM);
			for(List<ShareDevInfoBean> aList: shareDevs){
				shareResInfoMapper.updateDevStatusByOriginCodeList(aList, status);
			}
		}
	}
	
	/**
	 * Same batching rule as the status updates above, with no extra argument.
	 */
	@Override
	public  void updateAllDevInfoByLocalCodeList(List<ShareDevInfoBean> shareList){
		if(shareList.size() < ONCE_NUM){
			shareResInfoMapper.updateAllDevInfoByLocalCodeList(shareList);
		}else{
			List<List<ShareDevInfoBean>> splitLists = ListUtils.splitList(shareList, ONCE_NUM);
			for(List<ShareDevInfoBean> aList: splitLists){ 
				shareResInfoMapper.updateAllDevInfoByLocalCodeList(aList);
			}
		}
	}
	
	/**
	 * Unlike the list writes around it, this sends the whole list in one mapper call whatever its
	 * size.
	 */
	@Override
	public  void updateGisInfoByOriginCode(List<ShareDevInfoBean> shareList){
		shareResInfoMapper.updateGisInfoByOriginCode(shareList);
	}
	
	/**
	 * Also sends the whole list in a single mapper call, with no ONCE_NUM batching.
	 */
	@Override
	public  void updateTransProtocolByLocalDevCode(List<ShareDevInfoBean> shareList){
		shareResInfoMapper.updateTransProtocolByLocalDevCode(shareList);
	}
	
	@Override
	public void deleteShareInfoByOrginDevCode(String originDevCode , String originDomainCode) {
		shareResInfoMapper.deleteShareInfoByOrginDevCode(originDevCode , originDomainCode);
	}
	
	@Override
	public void removeAllResByExDomainCode(String exDomainCode) {
		shareResInfoMapper.removeAllResByExDomainCode(exDomainCode);
	}
	
	@Override
	public void delMainDevWithoutSubDev(String exdomainCode, int direct) {
		shareResInfoMapper.delMainDevWithoutSubDev(exdomainCode, direct);
	}
	
	/**
	 * Batched deletes follow the same rule: under 500 rows in one call, otherwise one call per
	 * sublist from ListUtils.splitList.
	 */
	@Override
	public void removeShareByLocalCodes(List<ShareDevInfoBean> shareList){
		if(shareList.size() < ONCE_NUM){
			shareResInfoMapper.removeShareByLocalCodes(shareList);
		}else{
			List<List<ShareDevInfoBean>> splitLists = ListUtils.splitList(shareList, ONCE_NUM);
			for(List<ShareDevInfoBean> aList : splitLists){
				shareResInfoMapper.removeShareByLocalCodes(aList);
			}
		}
	}
	
	/**
	 * Same batching rule, with rows matched by their origin information.
	 */
	@Override
	public void deleteByOriginInfo(List<ShareDevInfoBean> shareList) {
		if(shareList.size() < ONCE_NUM){
			shareResInfoMapper.deleteByOriginInfo(shareList);
		}else{
			List<List<ShareDevInfoBean>> splitLists = ListUtils.splitList(shareList, ONCE_NUM);
			for(List<ShareDevInfoBean> aList : splitLists){
				shareResInfoMapper.deleteByOriginInfo(aList);
			}
		}
	}
	
	@Override
	public void removeAllByOriginDomainCode(String devDomainCode) {
		shareResInfoMapper.removeAllByOriginDomainCode(devDomainCode);
	}
	
	/**
	 * Same batching rule, with rows matched by local code.
	 */
	@Override
	public void deleteShareInfoByLocalCodeList(List<ShareDevInfoBean> shareList) {
		if(shareList.size()< ONCE_NUM){
			shareResInfoMapper.deleteShareInfoByLocalCodeList(shareList);
		}else{
			List<List<ShareDevInfoBean>> splitLists = ListUtils.splitList(shareList, ONCE_NUM);
			for(List<ShareDevInfoBean> aList : splitLists){
				shareResInfoMapper.deleteShareInfoByLocalCodeList(aList);
			}
		}
	}

	/**
	 * Returns the distinct non-empty parent IDs of the rows the mapper finds, or an empty list
	 * when it finds none.
	 */
	@Override
	public List<String> getAllParentByDeviceDomainID(String deviceID,
			String exdomainCode) {
		List<String> parents = new ArrayList<String>();
		List<ShareDevInfoBean> shareList = shareResInfoMapper.getAllParentByDeviceDomainID(deviceID, exdomainCode);
		if(!CollectionUtils.isEmpty(shareList)){
			for(ShareDevInfoBean bean : shareList){
				String parent = bean.getParentID();
				// Skips null or empty parents and keeps only the first occurrence of each, so
				// order follows row order. contains is a linear scan, so cost grows with the
				// square of the number of distinct parents.
				if(StringUtils.isNotEmpty(parent) && !parents.contains(parent)){
					parents.add(parent);
				}
			}
		}
		return parents;
		
	}
	
	/**
	 * Updates in slices of ONCE_NUM ids and returns the sum of the row counts reported by the
	 * mapper calls. An empty list makes one call with that empty list.
	 */
	@Override
	public int updateParentIdByDeviceIDs(String parentID, String exdomainCode, int direct, List<String> deviceList) {
		int updateRow = 0 ;
		if(deviceList.size()< ONCE_NUM)
		{
			updateRow = shareResInfoMapper.updateParentIdByDeviceIDs(parentID, exdomainCode, direct, deviceList);
		}else{
			int fromIndex = 0 ;
			int toIndex = 0;
			// Trace for 1200 ids: the slices are [0,500), [500,1000) and [1000,1200), after which
			// toIndex equals the size and the loop stops after three calls.
			while(toIndex < deviceList.size()){
				fromIndex = toIndex;
				toIndex =  fromIndex + ONCE_NUM ;
				if(toIndex >= deviceList.size()){
					toIndex = deviceList.size() ;
				}
				// subList is a view of deviceList, so deviceList must not be structurally changed
				// while a slice is in use.
				updateRow += shareResInfoMapper.updateParentIdByDeviceIDs(parentID, exdomainCode, direct, deviceList.subList(fromIndex, toIndex));
			}
		}
		
		return updateRow;
	}
	
	@Override
	public List<ShareDevInfoBean> getAllShareDevInfo() {
		return shareResInfoMapper.getAllShareDevInfo();
	}
	
	@Override
	public int getAllShareDevCount() {
		return shareResInfoMapper.getAllShareDevCount();
	}

	@Override
	public List<ShareDevInfoBean> getShareInfo(ShareResInfo shareResInfo) {
		return shareResInfoMapper.getShareInfo(shareResInfo);
	}
	
	@Override
	public int countAllSubShareDev(){
		return shareResInfoMapper.countAllSubShareDev();
	}
	
	@Override
	public int countAllExToLocalCamera(){
		return shareResInfoMapper.countAllExToLocalCamera();
	}
	
	@Override
	public List<ShareDevInfoBean> getShareDevInfoByBatch(int fromIndex,int toIndex) {
		return shareResInfoMapper.getShareDevInfoByBatch(fromIndex,toIndex);
	}

	/**
	 * Reuses the device-code lookup by putting connCode into the probe's deviceID together with
	 * the domain code and direct.
	 */
	@Override
	public ShareDevInfoBean getDevInfoByConnCode(String exdomainCode, int direct, String connCode) {
		ShareDevInfoBean info = new ShareDevInfoBean();
		info.setExDomainCode(exdomainCode);
		info.setDeviceID(connCode);
		info.setDirect(direct);
		return shareResInfoMapper.getShareDevInfoByDeviceCode(info);
	}

	/**
	 * Returns true only when a record with the new bean's device ID already exists in its external
	 * domain, and either no original bean is given or the original's device ID differs from the
	 * new one. An original with the same ID yields false whatever the lookup found.
	 */
	@Override
	public boolean isContanisShareDev(ShareDevInfoBean shareDevInfoBean ,ShareDevInfoBean originDevInfoBean) {
		
		boolean result = false ;
		// Direct is fixed at 1 here regardless of the bean's own value. The lookup runs even on
		// branches that ignore its result.
		ShareDevInfoBean shareBeanByDeviceID = getDevInfoByConnCode(shareDevInfoBean.getExDomainCode(),1,shareDevInfoBean.getDeviceID());
		// With an original bean present, its device ID must be non-null or the equals check
		// throws.
		if(null == originDevInfoBean){
			//添加
			if(null != shareBeanByDeviceID){
				result = true;
			}else{
				result = false;
			}
		}else{
			//修改
			if(!originDevInfoBean.getDeviceID().equals(shareDevInfoBean.getDeviceID())){
				if(null != shareBeanByDeviceID){
					result = true;
				}else{
					result = false;
				}
			}else{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Filters only by external domain code and direct, going through this class's getShareInfo.
	 */
	@Override
	public List<ShareDevInfoBean> queryDevListByExdomainCode(
			String exdomainCode, int direct) {
		ShareResInfo shareResInfo = new ShareResInfo();
		shareResInfo.setExdomainCoded(exdomainCode);
		shareResInfo.setDirect(direct);
		return getShareInfo(shareResInfo);
	}

	/**
	 * Maps each row's external domain code to its device ID. If two rows share a domain code, the
	 * later row overwrites the earlier one, and no rows give an empty map.
	 */
	@Override
	public Map<String, String> queryShareDevMappingByOriginDevCode(String originDevCode,
			String originDomainCode) {
		List<ShareDevInfoBean> shareList = getShareInfoByOrginDevCode(originDevCode, originDomainCode);
		Map<String,String> mainMap = new HashMap<String, String>();
		if(!CollectionUtils.isEmpty(shareList)){
			for(ShareDevInfoBean shareDevInfoBean : shareList){
				mainMap.put(shareDevInfoBean.getExDomainCode(), shareDevInfoBean.getDeviceID());
			}
		}
		return mainMap;
	}

	/**
	 * The main device's connection code is carried in the probe's resCode field.
	 */
	@Override
	public List<ShareDevInfoBean> queryShareSubDevInfoByMainConnCode(
			String exdomainCode, String mainConnCode,int direct) {	
		ShareResInfo shareResInfo = new ShareResInfo();
		shareResInfo.setExdomainCoded(exdomainCode);
		shareResInfo.setResCode(mainConnCode);
		shareResInfo.setDirect(direct);
		return getShareResInfoUnderMainDev(shareResInfo);
	}

	/**
	 * The threshold here is <=, so exactly 500 entries still go in one call. Above that, each
	 * sublist is queried separately and the results are concatenated in sublist order.
	 */
	@Override
	public List<ShareDevInfoBean> getShareDevInfoByMainDevCode(
			List<ShareDevInfoBean> changeList) {
		List<ShareDevInfoBean> queryList = new ArrayList<ShareDevInfoBean> ();
		if(changeList.size() <= ONCE_NUM){
			queryList = shareResInfoMapper.getShareDevInfoByMainDevCode(changeList);
		}else{
			List<List<ShareDevInfoBean>> aLists = ListUtils.splitList(changeList, ONCE_NUM);
			for(List<ShareDevInfoBean> querySubList : aLists){
				List<ShareDevInfoBean> queryResultList = shareResInfoMapper.getShareDevInfoByMainDevCode(querySubList) ;
				// Sublist results that ListUtils.isListNotEmpty rejects are skipped rather than
				// appended.
				if(ListUtils.isListNotEmpty(queryResultList)){
					queryList.addAll(queryResultList);
				}
			}
		}
		return queryList;
	}

	/**
	 * Unpacks the probe into separate mapper arguments. When no device types are given, a default
	 * list of codes is built locally, leaving the caller's object unchanged.
	 */
	@Override
	public List<ShareDevInfoBean> getAllShareResByParentID(ShareResInfo shareResInfo) {
		String resCode = shareResInfo.getResCode() ;
		String exdomainCoded = shareResInfo.getExdomainCoded() ;
		int direct = shareResInfo.getDirect();
		List<String> devTypeList = shareResInfo.getDevTypeList() ;
		// Both null and an empty type list select the defaults.
		if(CollectionUtils.isEmpty(devTypeList)){
			// 未指定设备类型时使用默认类型列表
			devTypeList = new ArrayList<String>() ;
			devTypeList.add("99");
			devTypeList.add("00");
			devTypeList.add("01");
			devTypeList.add("02");
			devTypeList.add("03");
			devTypeList.add("04");
		}
		List<ShareDevInfoBean> queryList = shareResInfoMapper.getAllShareResByParentID(resCode,exdomainCoded,direct,devTypeList);
		return queryList;
	}

	@Override
	public List<ShareDevInfoBean> getSubGroupListByLoalDevCode(String localDevCode) {
		return shareResInfoMapper.getSubGroupListByLoalDevCode(localDevCode);
	}

	@Override
	public List<ShareDevInfoBean> getAllOrgListByExdomainCode(
			ShareResInfo shareResInfo) {
		return shareResInfoMapper.getAllOrgListByExdomainCode(shareResInfo);
	}

	@Override
	public int getDevCountByParentID(ShareResInfo shareResInfo) {
		return shareResInfoMapper.getDevCountByParentID(shareResInfo);
	}

	@Override
	public int getOnLineDevCountByParentID(ShareResInfo shareResInfo) {
		return shareResInfoMapper.getOnLineDevCountByParentID(shareResInfo);
	}

	/**
	 * The whole list goes to the mapper in one call, with no ONCE_NUM batching.
	 */
	@Override
	public List<ShareDevInfoBean> getShareResByLocalCodeList(
			List<ShareDevInfoBean> shareList) {
		return shareResInfoMapper.getShareResByLocalCodeList(shareList);
	}

	
	
	

}
