/*
 * Builds the catalog of devices that an external domain shares with the local domain.
 * getCatalogBean packs the exdomain code and optional parent code into a ShareResInfo and
 * delegates to queryShareDeviceToExdomain. That method loads the shared devices, reads the
 * domain's cached info to get its privilege, optionally keeps only the children of one parent,
 * sorts by device type descending, and converts each device to a CatalogSingleBean while skipping
 * redundant ones. If the domain info cannot be read, or no devices are found, the catalog list is
 * empty.
 */
package com.huawei.pcg.service.catalog.impl;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareResInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.service.catalog.QueryLocalDomainCatalogService;
import com.huawei.pcg.service.catalog.bean.CatalogListBean;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;
import com.huawei.pcg.service.catalog.util.CatalogUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * 获取域下的资源目录的实现类
 */
public class QueryLocalDomainCatalogServiceImpl
    implements QueryLocalDomainCatalogService
{

    /**
     * Supplies the shared-device list for an external domain.
     */
    @Autowired
    private ShareResInfoDao shareResInfoDao;

    /**
     * 普通设备类型比较，按照降序排序
     *
     */
    private static class DeviceTypeComparator implements Comparator<ShareDevInfoBean>, Serializable
    {

        private static final long serialVersionUID = 6665068006080537028L;

        /**
         * 设备类型比较，暂时只支持降序
         *
         * @param devA 设备1
         * @param devB 设备2
         */
        @Override
        public int compare(ShareDevInfoBean devA, ShareDevInfoBean devB)
        {
            // Swapping the arguments reverses the natural String order, so "02" sorts ahead of
            // "01".
            return devB.getDeviceType().compareTo(devA.getDeviceType());
        }
    }

    /**
     * 获取域直接对本域共享的信息
     *
     * @param exdomainCode 域注册码
     * @param resourceCode 共享资源code
     * @param lodomainCode 本域注册码
     * @param isDb33 设备ID是否33位
     * @return 返回外域组装好xml信息的对象
     */
    @Override
    public CatalogListBean getCatalogBean(String exdomainCode, String resourceCode, String lodomainCode, boolean isDb33)
    {

        // 设置查询条件及查询方向
        ShareResInfo shareResInfo = new ShareResInfo();

        // Direct and exdomain code are set for the request. The device query below passes its own
        // direction argument and reads only the exdomain code from this object.
        shareResInfo.setDirect(1);
        shareResInfo.setExdomainCoded(exdomainCode);
        // A null resourceCode means the whole list is returned, because filtering below runs only
        // for a non-null parent code.
        shareResInfo.setParentCode(resourceCode);

        CatalogListBean catalogListBean = new CatalogListBean();
        catalogListBean.setCatalogList(queryShareDeviceToExdomain(lodomainCode, shareResInfo, isDb33));

        return catalogListBean;
    }

    /**
     * 查询外域共享给本域的设备目录信息
     *
     * @param localDomainCode  本域注册码
     * @param shareResInfo     共享设备信息
     * @param isDb33 设备ID是否33位
     * @return 组装的信息列表
     */
    private List<CatalogSingleBean> queryShareDeviceToExdomain(String localDomainCode, ShareResInfo shareResInfo,
        boolean isDb33)
    {
        List<CatalogSingleBean> catalogList = new LinkedList<CatalogSingleBean>();

        List<ShareDevInfoBean> shareDeviceList =
            shareResInfoDao.queryDevListByExdomainCode(shareResInfo.getExdomainCoded(), 1);

        ExternDomainInfo externDomainInfo = null;

        // 获取外域信息，为了得到对本域的权限
        try
        {
            // The domain info is read before the emptiness check. An EIVSException yields an empty
            // catalog even when shared devices exist.
            externDomainInfo = DomainInfoMemory.getInstance().getExdomainInfo(shareResInfo.getExdomainCoded());
        }
        catch (EIVSException e1)
        {
            return catalogList;
        }

        if (CollectionUtils.isEmpty(shareDeviceList))
        {
            return catalogList;
        }

        // 当请求逐层查询时，进行查询结果过滤
        if (null != shareResInfo.getParentCode())
        {
            // Filtering removes items from shareDeviceList in place before sorting, and compares
            // raw parent IDs, before empty ones are replaced below.
            filterStepwiseShareDev(shareResInfo.getParentCode(), shareDeviceList);
        }

        // 按照设备类型进行排序
        Collections.sort(shareDeviceList, new DeviceTypeComparator());
        CatalogSingleBean catalogSingleBean = null;
        for (ShareDevInfoBean shareDevInfoBean : shareDeviceList)
        {
            // An empty parent ID is handed to replaceEmptyToConstant with the local domain code as
            // the replacement before conversion.
            shareDevInfoBean.setParentID(MsgUtil.replaceEmptyToConstant(shareDevInfoBean.getParentID(), localDomainCode));

            // 将 shareDeviceInfo 的信息格式化为注册信息
            catalogSingleBean = CatalogUtil.transferCatalogInfo(shareDevInfoBean, isDb33);
            // 设置外域对本域的权限
            catalogSingleBean.setPrivilege(externDomainInfo.getConnUserPrivilegeLocal());

            // 跳过冗余资源
            if (catalogSingleBean.isRedundantRes())
            {
                continue;
            }

            catalogList.add(catalogSingleBean);
        }

        return catalogList;
    }

    /**
     * 当请求逐层查询时，对查询结果进行过滤.只保留父节点一致的设备
     *
     * @param parentCode 父节点Code
     * @param shareDeviceList 待过滤设备列表
     */
    private void filterStepwiseShareDev(String parentCode, List<ShareDevInfoBean> shareDeviceList)
    {

        // 逐个比较，移除ParentID不一致的设备
        Iterator<ShareDevInfoBean> iterator = shareDeviceList.iterator();
        // Entries are removed through the iterator, so the list is not structurally changed
        // outside the iteration.
        while (iterator.hasNext())
        {
            ShareDevInfoBean shareDevInfoBean = iterator.next();
            String dbParentCode = shareDevInfoBean.getParentID();
            // parentCode is non-null here, so entries with a null parent ID are removed as well.
            if (!parentCode.equals(dbParentCode))
            {
                iterator.remove();
            }
        }
    }

}
