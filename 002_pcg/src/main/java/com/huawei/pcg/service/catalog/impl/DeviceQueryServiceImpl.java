/*
 * Answers a subdevice query command: it decodes the XML body into a DeviceQueryCriteria, turns
 * that into a PagerModel holding page bounds and a query map, reads one page of shared devices and
 * the total count from the DAO, and replies with NSS_QUERY_SUBDEVICE_RSP. Every failure path
 * replies with the same message type, a null body and a nonzero code, so each command gets exactly
 * one reply. Failures before or during validation use 279139001, failures after validation use
 * 279139000, and success uses 0. The PagerModel is filled in two stages: bounds and map are set
 * first, and the real count is added after the query.
 */
package com.huawei.pcg.service.catalog.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.common.util.XmlTools;
import com.huawei.pcg.dao.DomainExternDao;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.service.catalog.DeviceQueryService;
import com.huawei.pcg.service.catalog.bean.DeviceQueryCriteria;
import com.huawei.pcg.service.catalog.bean.QueryField;
import com.huawei.pcg.service.catalog.util.DevListRespXMLConstructor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class DeviceQueryServiceImpl implements DeviceQueryService
{
    /**
     * 日志信息
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Injected by Spring and used only by queryDeivcesWithCondition, for both the page of rows and
     * the total count.
     */
    @Autowired
    private DomainExternDao externDomainInfoDao;

    @Override
    public void processQueryDeviceRequest(final NssCmd msg)
    {
        final NssXmlMessage nssXmlMessage = new NssXmlMessage();

        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();

        // StringUtils.isEmpty is true for both null and "", so either case is rejected before any
        // XML parsing is attempted.
        if (StringUtils.isEmpty(xmlMsg))
        {
            LOGGER.error("processQueryDeviceRequest", "", "xml message is empty.");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_QUERY_SUBDEVICE_RSP, null, 279139001);
            return;
        }

        DeviceQueryCriteria queryCriteria = XmlTools.transXml2Bean(xmlMsg, DeviceQueryCriteria.class);
        if (queryCriteria == null)
        {
            LOGGER.error("processQueryDeviceRequest", "", "failed to transXml2Bean.");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_QUERY_SUBDEVICE_RSP, null, 279139001);
            return;
        }

        // This check must come before createPagerModel, whose doc comment requires a criteria
        // object that is already legal.
        if (!queryCriteria.isLegal())
        {
            LOGGER.error("processQueryDeviceRequest", "", "queryCriteria is illegal");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_QUERY_SUBDEVICE_RSP, null, 279139001);

            return;
        }

        PagerModel pagerModel = createPagerModel(queryCriteria);
        if (pagerModel == null)
        {
            LOGGER.error("processQueryDeviceRequest", "", "create pagermodel failed");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_QUERY_SUBDEVICE_RSP, null, 279139000);

            return;
        }

        // Besides returning the page, this call stores the total count as realNum on pagerModel,
        // which constructorRespXML reads when building the reply.
        List<ShareDevInfoBean> shareResList = queryDeivcesWithCondition(pagerModel);
        if (shareResList == null)
        {
            LOGGER.error("processQueryDeviceRequest", "", "failed to query devices");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_QUERY_SUBDEVICE_RSP, null, 279139000);

            return;
        }
        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_QUERY_SUBDEVICE_RSP, DevListRespXMLConstructor.constructorRespXML(shareResList, pagerModel), 0);

    }

    /**
     * 输入：DeviceQueryCriteria,需要确保DeviceQueryCriteria结构正确且合法 输出：PagerModel
     */
    private PagerModel createPagerModel(DeviceQueryCriteria queryCriteria)
    {
        // Returns null when the field list is null, devType is null or either page bound is not an
        // integer; the caller turns null into error 279139000.
        List<QueryField> fieldList = queryCriteria.getPageInfo().getQueryCritera();
        if (fieldList == null)
        {
            LOGGER.error("processQueryDeviceRequest", "", "DeviceQueryCriteria List<QueryField> is null");
            return null;
        }

        String devType = queryCriteria.getDevType();
        if (devType == null)
        {
            LOGGER.error("processQueryDeviceRequest", "", "DeviceQueryCriteria devType is null");
            return null;
        }
        Map<String, Object> queryMap = new HashMap<String, Object>();
        // These two entries are set for every request, whatever the criteria contain.
        queryMap.put("DIRECT", "2");
        queryMap.put("QUERY_DIRECT", "EXACT");
        for (QueryField field : fieldList)
        {
            if (field == null)
            {
                continue;
            }
            // Only fields named DevName, in any letter case, are used. If several are sent, the
            // last one wins because put overwrites the earlier NAME and QUERY_NAME.
            if ("DevName".equalsIgnoreCase(field.getFieldName()))
            {
                queryMap.put("NAME", field.getValue());
                queryMap.put("QUERY_NAME", field.getMatchingRule());
            }
        }

        // devType is split on commas and matched exactly, so "1,2" becomes ["1","2"]. Spaces are
        // kept, so "1, 2" gives "1" and " 2".
        String[] deviceType = queryCriteria.getDevType().split(",");
        queryMap.put("DEVICETYPE", Arrays.asList(deviceType));
        queryMap.put("QUERY_DEVICETYPE", "EXACT");

        PagerModel pagerModel = new PagerModel();
        int from = 0;
        int to = 0;
        // Integer.parseInt throws NumberFormatException for null as well as for text such as
        // "abc", so a missing bound also ends in null. The order of from and to is not checked
        // here.
        try
        {
            from = Integer.parseInt(queryCriteria.getPageInfo().getFromIndex());
            to = Integer.parseInt(queryCriteria.getPageInfo().getToIndex());
        }
        catch (NumberFormatException e)
        {
            LOGGER.error("processQueryDeviceRequest", "", "DeviceQueryCriteria pageInfo is invalid");
            return null;
        }
        pagerModel.setFromIndex(from);
        pagerModel.setToIndex(to);
        pagerModel.setQueryMap(queryMap);
        return pagerModel;
    }

    /**
     * Makes two DAO calls with the same pagerModel: one for the page of rows and one for the
     * count, which is stored as realNum. The list is returned exactly as the DAO gave it.
     */
    private List<ShareDevInfoBean> queryDeivcesWithCondition(PagerModel pagerModel)
    {
        if (pagerModel == null)
        {
            return null;
        }

        List<ShareDevInfoBean> ret = externDomainInfoDao.shareResList(pagerModel);
        int realNum = externDomainInfoDao.getshareResListCount(pagerModel);

        pagerModel.setRealNum(realNum);
        return ret;
    }
}
