package com.huawei.pcg.dao;

import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareResInfo;

import java.util.List;
import java.util.Map;

/**
 * Persistence operations for shared devices and directories. The direction parameter is sometimes
 * a String and sometimes an int. Its documented meaning differs by method: licence sharing side in
 * one place, pull or push in another.
 */
public interface ShareResInfoDao {
	
	ShareDevInfoBean getShareResInfoByLocalDevCode(String localDevCode);
	
	ShareDevInfoBean getShareResInfo(ShareResInfo shareResInfo);
	
	/**
	 * Looks up one entry by three values: origin domain code, origin device code and origin parent
	 * id.
	 */
	ShareDevInfoBean getShareInfoByOrginInfo(String originDomainCode, String originDevCode, String originParentId);

    /**
     * 获取共享设备信息
     *
     * @param shareDevInfoBean 共享设备详情
     * @return 返回查询结果
     */
    ShareDevInfoBean getShareDevInfoByDeviceCode(ShareDevInfoBean shareDevInfoBean);

    /**
     * 获取已使用的license总数
     *
     * @param direction 方向：0-上级共享本域；1-本域共享下级
     * @return 返回已使用license总数
     */
    int getUsedLicenceCount(String direction);

    /**
     * 获取指定平台已使用license总数
     *
     * @param direction 方向：0-上级共享本域；1-本域共享下级
     * @return 返回已使用license总数
     */
    int getUsedLicenseCountByExtDomainCode(String direction);

    /**
     * 获取已使用的license总数
     *
     * @return 返回已使用license总数
     */
    int countAllSubShareDev();

    /**
     * 获取指定平台已使用license总数
     *
     * @return 返回已使用license总数
     */
    int countAllExToLocalCamera();

    /**
     * 通过原域编码获取共享列表
     *
     * @param originDomainCode 原域编码
     * @return 共享列表
     */
    List<ShareDevInfoBean> getShareInfoByOriginDomainCode(String originDomainCode);
    
    /**
     *通过父元素Id获取子目录列表
     * return 子目录列表
     */
    List<ShareDevInfoBean> getShareResInfoWithDir(String externDomainId, String deviceType, int direction, String deviceID);
    
    /**
     * Takes the same ShareResInfo query type as getShareInfo.
     */
    List<ShareDevInfoBean> getShareDirsInfo(ShareResInfo shareInfo);

    /**
     *获取共享目录列表
     * @param shareInfo 查询条件
     * return 共享目录列表
     */
    List<ShareDevInfoBean> getShareInfo(ShareResInfo shareInfo);
    
    /**
     *通过原域编码获取共享列表
     * @param originDomainCode 原域编码
     * return 共享列表
     */
    List<ShareDevInfoBean> getShareInfoByOrginDevCode(String originDomainCode, String originDevCode);
    
    /**
     *获取可选主设备列表
     * @param shareInfo 查询条件
     * return 可选列表
     */
    List<ShareDevInfoBean> getShareResInfoUnderMainDev(ShareResInfo shareInfo);
    
    /**
     * 查询以设备为父节点的重复共享设备
     * @param parentId 父设备Id
     * @return 重复的共享设备
     */
    List<ShareDevInfoBean> getReShareDev(String parentId);
    
    /**
     * Returns code strings, not ShareDevInfoBean rows.
     */
    List<String> getShareBrotherCameraList(String devCode);
    
    /**
     * Keyed by an origin parent id and returns code strings.
     */
    List<String> getShareDevGroupList(String originParentID);

    /**
     * 获取平台下设备列表
     *
     * @param direction 方向：0-拉流；1-推流
     * @return 返回设备列表
     */
    List<ShareDevInfoBean> getAllShareResByDirect(int direction);

    /**
     * Takes the same origin domain and device code pair as getShareInfoByOrginDevCode.
     */
    List<ShareDevInfoBean> getCatalogListByOriginCode(String originDomainCode, String originDevCode);

    /**
     * Reads by external domain code only. delMainDevWithoutSubDev also takes a direction.
     */
    List<ShareDevInfoBean> selectMainDevWithoutSubDev(String externDomainCode);
    
    List<ShareDevInfoBean> selectSubDevWithoutOrg(String externDomainCode);
    
    /**
     * The input list supplies the main devices, and the result is returned as beans.
     */
    List<ShareDevInfoBean> getShareDevInfoByMainDevCode(List<ShareDevInfoBean> shareDevInfoList);

    /*
    * 获取当前平台下所有的目录和设备
    * */
    List<ShareDevInfoBean> getAllShareDevInfo();

    /*
    * 获取设备总数
    * */
    int getAllShareDevCount();

    /*
    * 根据limit分页取出设备
    * */
    List<ShareDevInfoBean> getShareDevInfoByBatch(int offset, int depth);

    /*
    * 判断两个共享设备间的包含关系
    * */
    boolean isContanisShareDev(ShareDevInfoBean shareDevInfoBean, ShareDevInfoBean otherShareDevInfoBean);


    /**
     * Batch insert; the whole list is passed in one call.
     */
    void addShareResInfo(List<ShareDevInfoBean> addFileList);
    
    void updateGuard(ShareDevInfoBean shareInfo);

    /**
     * 通过本域设备编码列表更新共享列表的状态
     *
     * @param shareDevInfoList 共享设备列表
     * @param direction    状态：0-拉流；1-推流
     */
    void updateStatusByLocalDevCodes(List<ShareDevInfoBean> shareDevInfoList, int direction);

    void updateDeviceName(ShareDevInfoBean shareDevInfoBean);
    
    /**
     * Updates one entry. For the batch form keyed by old parent ids, see
     * updateParentIdByDeviceIDs.
     */
    void updateParentId(ShareDevInfoBean shareInfoBean);

    /**
     * 更新共享设备的状态
     *
     * @param shareDevInfoList 共享设备列表
     * @param status   状态：0-在线；1-离线
     */
    void updateDeviceStatus(List<ShareDevInfoBean> shareDevInfoList, String status);
    
    /**
     * Status is passed as a String here. DomainExternInfo keeps its status as an int.
     */
    void updateDevStatusByLocalCodeList(List<ShareDevInfoBean> updateList, String status);

    /**
     * Same as updateDevStatusByLocalCodeList, but rows are identified by origin code instead of
     * local code.
     */
    void updateDevStatusByOriginCodeList(List<ShareDevInfoBean> updateList, String status);

    void updateAllDevInfoByLocalCodeList(List<ShareDevInfoBean> updateList);
    
	void updateGisInfoByOriginCode(List<ShareDevInfoBean> updateList);
	
	/**
	 * Batch update of a list of beans; the name keys it by local device code.
	 */
	void updateTransProtocolByLocalDevCode(List<ShareDevInfoBean> shareDevInfoBeanList);
    
    void deleteShareInfoByOrginDevCode(String orgDomainCode, String orgDevCode);

    /**
     * 删除指定外域的所有共享资源
     *
     * @param exDomainCode 外域编码
     */
    void removeAllResByExDomainCode(String exDomainCode);
    
    /**
     * Scoped by both external domain code and direction.
     */
    void delMainDevWithoutSubDev(String externDomainCode, int direction);

    /*
    * 通过本域设备编码列表批量删除共享列表
    * */
    void removeShareByLocalCodes(List<ShareDevInfoBean> shareDevInfoList);

    /**
     * Removes by the origin values in each bean. removeShareByLocalCodes removes by local code.
     */
    void deleteByOriginInfo(List<ShareDevInfoBean>  delShareList);

    /**
     * Removes every entry for one origin domain code. No direction is passed.
     */
    void removeAllByOriginDomainCode(String domainCode);

    void deleteShareInfoByLocalCodeList(List<ShareDevInfoBean> deleteFileList);
    
    /**
     * 通过设备父节点编码获取设备的所有父节点
     * @param externDomianCode, 外域编号
     * @param deviceID, 设备编码
     * @return  以设备为根节点的树
     */
    List<String> getAllParentByDeviceDomainID(String externDomianCode, String deviceID);
    
    /**
     * 1、根据父节点批量更新设备父节点
     * @param externDomainCode, 外域编号
     * @param newParentID, 新的父节点编码
     * @param direction , 拉流、推流设备
     * @param ParentIDList, 旧的父节点编码列表
     * @return, 成功移动设备数量
     */
    int updateParentIdByDeviceIDs(String externDomainCode,String newParentID, int direction, List<String> ParentIDList);

    /**
     * 通过级联Code和级联目录获取级联设备信息
     * @param connDomainCode，级联域编码
     * @param direction，推流或拉流
     * @param connCataLogCode，级联目录ID
     * @return  获取级联设备信息
     */
    ShareDevInfoBean getDevInfoByConnCode(String connDomainCode, int direction, String connCataLogCode);

    /**
     * 通过级联对端设备列表
     * @param externDomainCode，级联对端编码
     * @return  返回设备列表
     */
    List<ShareDevInfoBean> queryDevListByExdomainCode(String externDomainCode, int isRequiredAck);

    /**
     * 通过级联源端编码查询映射列表
     * @param originDomianCode，级联源端编码
     * @param connCataLogCode，级联目录ID
     * @return  映射列表
     */
    Map<String, String> queryShareDevMappingByOriginDevCode(String originDomianCode, String connCataLogCode);

    /**
     * 通过级联对端编码，获取其子设备列表
     * @param mainConnDomainCode，级联域编码
     * @param mainConnCataLogCode，级联目录ID
     * @param direction，推流或拉流
     * @return  返回设备列表
     */
    List<ShareDevInfoBean> queryShareSubDevInfoByMainConnCode(String mainConnDomainCode, String mainConnCataLogCode, int direction);

    /**
     * 查询本地共享设备列表 增加共享组
     * @param shareInfo, 查询条件
     * @return  返回共享设备列表
     */
    List<ShareDevInfoBean> getAllShareResByParentID(ShareResInfo shareInfo);
    /**
     * Returns group entries for a single local device code.
     */
    List<ShareDevInfoBean> getSubGroupListByLoalDevCode(String localDevCode);
    
    List<ShareDevInfoBean> getAllOrgListByExdomainCode(ShareResInfo shareInfo);
    
    /**
     * Counts all devices under the query. getOnLineDevCountByParentID takes the same ShareResInfo
     * and counts only online ones.
     */
    int getDevCountByParentID(ShareResInfo shareInfo);
    int getOnLineDevCountByParentID(ShareResInfo shareInfo);

	/**
	 * Takes beans as the key list. The similar DomainExternDao lookup takes code strings.
	 */
	List<ShareDevInfoBean> getShareResByLocalCodeList(List<ShareDevInfoBean> shareDevInfoList);
}
