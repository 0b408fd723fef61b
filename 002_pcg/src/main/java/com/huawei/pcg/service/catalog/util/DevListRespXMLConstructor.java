/*
 * Builds the XML reply for a paged shared-device query: a Content root holding PageInfo (RealNum,
 * FromIndex, ToIndex) and a ShareDevList that each device bean fills in. The DomainExternDao is
 * fetched once, in a static initializer, from the current Spring web application context, so the
 * class must first be loaded while that context is available.
 */
package com.huawei.pcg.service.catalog.util;

import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.DomainExternDao;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * DevListRspXML构建类
 * 
 */
public final class DevListRespXMLConstructor {
    private static DomainExternDao domainExternDao;
    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        domainExternDao = (DomainExternDao) wac.getBean("domainExternDao");
    }
    
    private DevListRespXMLConstructor() {
    };
    
    public static String constructorRespXML(List<ShareDevInfoBean> shareResList,
            PagerModel pagerModel) {
        
        // Without paging data the reply is an empty string, not an XML document.
        if (pagerModel == null) {
            return "";
        }
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("Content");
        
        Element pageElement = root.addElement("PageInfo");
        Element realNum = pageElement.addElement("RealNum");
        Element fromIndex = pageElement.addElement("FromIndex");
        Element toIndex = pageElement.addElement("ToIndex");
        realNum.addText((pagerModel.getRealNum()) + "");
        fromIndex.addText(pagerModel.getFromIndex() + "");
        toIndex.addText(pagerModel.getToIndex() + "");
        
        Element devList = root.addElement("ShareDevList");
        // A null or empty list still yields an empty ShareDevList element.
        if (null != shareResList && !shareResList.isEmpty()) {
            for (ShareDevInfoBean shareDevInfoBean : shareResList) {
                // Each device costs one DAO lookup by its exDomainCode, and the bean appends its
                // own element under devList using the result.
                DomainExternInfo externInfo = domainExternDao.getDomainExtByCode(shareDevInfoBean
                        .getExDomainCode());
                shareDevInfoBean.getShareResListRspElement(devList, externInfo);
            }
        }
        
        return document.asXML();
    }
    
}
