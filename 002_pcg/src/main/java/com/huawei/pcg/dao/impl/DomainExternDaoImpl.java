/*
 * Data access for external domain records and the shared-device tables, forwarding each call to
 * the injected DomainExternInfoMapper. The two share-insert methods send lists of 800 or more
 * items in slices of at most 800 and add up the counts the mapper returns. Other methods,
 * including the lookup by a list of local device codes, pass their arguments unchanged in one
 * call.
 */
package com.huawei.pcg.dao.impl;

import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.DomainExternDao;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.mapper.DomainExternInfoMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class DomainExternDaoImpl implements DomainExternDao
{
    /**
     * Injected by Spring; every method below uses it.
     */
    @Autowired
    private DomainExternInfoMapper domainExternInfoMapper;
    
    public int addDomainExternInfo(DomainExternInfo domainExternInfo)
    {
        return domainExternInfoMapper.addDomainExternInfo(domainExternInfo);
    }
    
    
    public int getDomainExternCount()
    {
        return domainExternInfoMapper.getDomainExternCount();
    }
    
    public int modDomainExternInfo(DomainExternInfo domainExternInfo)
    {
        return domainExternInfoMapper.modDomainExternInfo(domainExternInfo);
    }
    
    public int delDomainExtByCode(String exDomainCode)
    {
        return domainExternInfoMapper.delDomainExtByCode(exDomainCode);
    }
    
    public List<DomainExternInfo> getDomainExternList(PagerModel pagerModel)
    {
        return domainExternInfoMapper.getDomainExternList(pagerModel);
    }
    
    public int getDomainExternListCount(PagerModel pagerModel)
    {
        return domainExternInfoMapper.getDomainExternListCount(pagerModel);
    }
    
    public DomainExternInfo getDomainExtByCode(String exDomainCode)
    {
        return domainExternInfoMapper.getDomainExtByCode(exDomainCode);
    }
    
    /**
     *	分享设备列表入库
     */
    public int shareResSubDev(List<ShareDevInfoBean> shareDevInfoBean) {
    	// Accumulates the mapper's return value from each batch call.
    	int result = 0;
    	// Batch size: lists shorter than this go to the mapper in a single call, including an
    	// empty list. A null list throws NullPointerException.
    	int onceDB = 800;
		if(shareDevInfoBean.size() < onceDB){
			result = domainExternInfoMapper.shareResSubDev(shareDevInfoBean);
		}else{
			List<ShareDevInfoBean> subShareDev = null;
			int fromIndex = 0;
			int toIndex = 0;
			// For example, 1700 items give slices [0,800), [800,1600) and [1600,1700), which is
			// three calls; exactly 800 items give one slice [0,800).
			while(toIndex < shareDevInfoBean.size() ){
				fromIndex = toIndex;
				toIndex = fromIndex + onceDB;
				if(toIndex >= shareDevInfoBean.size()){
					toIndex = shareDevInfoBean.size();
				}
				// subList is a view of the argument list, so the caller's list must not change
				// size while the loop runs.
				subShareDev = shareDevInfoBean.subList(fromIndex, toIndex);
				result += domainExternInfoMapper.shareResSubDev(subShareDev);
				
			}
		}
			
    	return result;
    }
    
    /**
     *	分享设备列表入库
     */
    public int shareResMainDev(List<ShareDevInfoBean> shareDevInfoBean) {
    	// Same 800-item batching and summing as shareResSubDev, but it calls the mapper's
    	// shareResMainDev.
    	int result = 0;
    	int onceDB = 800;
		if(shareDevInfoBean.size() < onceDB){
			result = domainExternInfoMapper.shareResMainDev(shareDevInfoBean);
		}else{
			List<ShareDevInfoBean> subShareDev = null;
			int fromIndex = 0;
			int toIndex = 0;
			while(toIndex < shareDevInfoBean.size() ){
				fromIndex = toIndex;
				toIndex = fromIndex + onceDB;
				if(toIndex >= shareDevInfoBean.size()){
					toIndex = shareDevInfoBean.size();
				}
				subShareDev = shareDevInfoBean.subList(fromIndex, toIndex);
				result += domainExternInfoMapper.shareResMainDev(subShareDev);
				
			}
		}
			
    	return result;
    }

	public List<ShareDevInfoBean> shareResList(PagerModel pagerModel) {
			return domainExternInfoMapper.shareResList(pagerModel);
	}


	/**
	 * @Description:  查询本域中共享表的记录数
	 *@param pagerModel
	 *@return int
	 */
	public int getshareResListCount(PagerModel pagerModel) {
		
		return domainExternInfoMapper.getshareResListCount(pagerModel);
	}


	@Override
	public List<ShareDevInfoBean> getExternShareResListByExdomainCode(
			String exDomainCode) {
		
		return domainExternInfoMapper.getExternShareResListByExdomainCode(exDomainCode);
	}


	@Override
	public List<ShareDevInfoBean> getshareResByLocaldevcode(
			List<String> localDevCodes) {
		// The whole code list goes to the mapper in one call, with no batching.
		return domainExternInfoMapper.getshareResByLocaldevcode(localDevCodes);
	}
}
