/*
 * Handles the DB33 catalog query in both directions. executeHttpToSipReq builds an Action/Query
 * for the Catalog variable. executeSipRespXmlToBean parses the QueryResponse with parseXml and
 * recurseCatalog into a flat SipCatalogRespBean list. executeHttpToSipResp answers a peer's query
 * from a CatalogListBean, grouping devices into a two-level tree of encoder entries and the
 * devices attached to them; createSubListElement renders every entry. Element names here are
 * Subnum and Sublist, in both building and parsing.
 */
package com.huawei.pcg.msgtransfer.db33;

import com.huawei.nss.NssConstant;
import com.huawei.pcg.common.constants.CatalogConstants;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.CatalogReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipCatalogRespBean;
import com.huawei.pcg.service.catalog.bean.CatalogListBean;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;
import com.huawei.pcg.sys.conf.Pcg;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 目录查询
 *
 */
public class CatalogTrans implements MsgTransProcessor
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Override
    public String commonErrorResp(Object eventObject)
    {
        return null;
    }

    @Override
    public String executeHttpToSipReq(Object transObj)
    {
        Document doc = MessageUtil.constructDB33RequestSchema("Action");
        Element rootElement = doc.getRootElement();
        Element queryElement = rootElement.addElement("Query");
        queryElement.addElement("Variable").setText("Catalog");
        queryElement.addElement("Privilege").setText("");
        return StringUtil.modifyMessageEncodeType("UTF-8", doc);
    }

    @Override
    public String executeHttpToSipResp(Object transObj)
    {
        CatalogListBean respBean = (CatalogListBean) transObj;
        DomainProtocolInfo extDomainInfo = respBean.getDomainProtocolInfo();
        List<CatalogSingleBean> catalogList = respBean.getCatalogList();

        Document doc = MessageUtil.constructDB33RequestSchema("Response");
        Element rootElement = doc.getRootElement();
        Element queryResponseElement = rootElement.addElement("QueryResponse");
        queryResponseElement.addElement("Variable").setText("Catalog");
        queryResponseElement.addElement("Result").setText("0");
        queryResponseElement.addElement("Name").setText("HuaWei");
        queryResponseElement.addElement("Address").setText(extDomainInfo.getConnDomainCode());
        //扩域父域配置为0时，使用域间信息中的域编码作为父域
        queryResponseElement.addElement("Parent").setText((0 == Pcg.getExdomainParent()) ? extDomainInfo.getConnDomainCode() : "");
        queryResponseElement.addElement("Status").setText("0");

        if (!ListUtils.isListNotEmpty(catalogList))
        {
            queryResponseElement.addElement("Subnum").setText("0");
        }
        else
        {
            // 存储现在要同步的目录中的主设备目录视图
            List<CatalogSingleBean> originalShowCatalogList = new ArrayList<CatalogSingleBean>();
            // 存储现在要同步的目录中的级联主设备下子设备
            Map<String, List<CatalogSingleBean>> viewTreeMap = new HashMap<String, List<CatalogSingleBean>>();
            // Example: encoder E (type "00", id X), cameras C1 and C2 (main X) and C3 (main Y)
            // give one top Item E. E holds C1 and C2 with an inner Subnum of 2, the outer Subnum
            // is 1, and C3 is left out.
            for (CatalogSingleBean dev : catalogList)
            {
                if ("00".equals(dev.getDevType()))
                {
                    originalShowCatalogList.add(dev);
                }
                else
                {
                    // The group list is fetched or created and then put back under the same key. A
                    // null mainDevId is a legal HashMap key, so all such devices share one group.
                    List<CatalogSingleBean> existDevList = viewTreeMap.get(dev.getMainDevId());
                    if (!ListUtils.isListNotEmpty(existDevList))
                    {
                        existDevList = new ArrayList<CatalogSingleBean>();
                    }

                    existDevList.add(dev);
                    viewTreeMap.put(dev.getMainDevId(), existDevList);
                }
            }

            int originalShowCatalogListSize = originalShowCatalogList.size();
            // Counts only top-level entries, not the devices nested under them.
            queryResponseElement.addElement("Subnum").setText(String.valueOf(originalShowCatalogListSize));

            // iterate the main devices and create the catalog xml
            if (originalShowCatalogListSize > 0)
            {
                Element sublistElement = queryResponseElement.addElement("Sublist");
                for (CatalogSingleBean catalogInfo : originalShowCatalogList)
                {
                    Element itemElement = sublistElement.addElement("Item");
                    createSubListElement(itemElement, catalogInfo);

                    // 构建级联主设备下的子设备目录
                    int viewTreeSize = 0;
                    List<CatalogSingleBean> viewTree = viewTreeMap.get(catalogInfo.getCatalogDevId());

                    if (ListUtils.isListNotEmpty(viewTree))
                    {
                        viewTreeSize = viewTree.size();
                    }

                    // Each top Item gets its own Subnum, 0 when no device points at it, and a
                    // Sublist only when that count is positive.
                    itemElement.addElement("Subnum").setText(String.valueOf(viewTreeSize));

                    if (viewTreeSize > 0)
                    {
                        Element subsublistElement = itemElement.addElement("Sublist");

                        for (CatalogSingleBean catalogInfoBean : viewTree)
                        {
                            Element subitemElement = subsublistElement.addElement("Item");
                            createSubListElement(subitemElement, catalogInfoBean);
                        }
                    }
                }
            }
        }

        return StringUtil.modifyMessageEncodeType("UTF-8", doc);
    }

    @Override
    public Object executeSipReqXmlToBean(String sipMessage)
    {
        return new CatalogReqBean();
    }

    @Override
    public Object executeSipRespXmlToBean(String sipResponse)
    {
        SipCatalogRespBean sipCatalogRespBean = null;
        try
        {
            Document doc = parseXml(sipResponse);
            Element rootElement = doc.getRootElement();
            Element queryRspElement = rootElement.element("QueryResponse");

            sipCatalogRespBean = new SipCatalogRespBean();
            recurseCatalog(sipCatalogRespBean, queryRspElement);
        }
        catch (Exception e)
        {
            sipCatalogRespBean = null;
            LOGGER.error("executeSipRespXmlToBean", "parse response xml error.", e);
        }
        return sipCatalogRespBean;
    }

    @Override
    public boolean isResponseMsg(String content)
    {
        return false;
    }

    private Document parseXml(String text) throws DocumentException, SAXException
    {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader.read(new StringReader(text));
    }
    
    /**
     * 构建具体的SubList元素
     * @param itemElement item节点
     * @param catalogInfo 目录bean
     */
    private void createSubListElement(Element itemElement, CatalogSingleBean catalogInfo)
    {
        itemElement.addElement("Name").setText(catalogInfo.getName());
        itemElement.addElement("Address").setText(catalogInfo.getCatalogDevId());
        itemElement.addElement("Privilege").setText(StringUtil.processNullStrToEmpty(catalogInfo.getPrivilege()));
        String parent = StringUtils.isEmpty(catalogInfo.getMainDevId()) ?
                catalogInfo.getParentIdc() : catalogInfo.getMainDevId();
        itemElement.addElement("Parent").setText(parent);

        String status = catalogInfo.getStatus();
        // 设备在线
        if ("1".equals(status))
        {
            status = "0";
        }
        else
        {
            status = "1";
        }
        itemElement.addElement("Status").setText(status);
        itemElement.addElement("Longitude").setText(StringUtil.processNullStrToEmpty(catalogInfo.getLongitude()));
        itemElement.addElement("Latitude").setText(StringUtil.processNullStrToEmpty(catalogInfo.getLatitude()));
    }

    /**
     * 根据设备编码，判断设备类型： 01-摄像头; 00-编码器; 其他为99
     * @param deviceId 设备编码
     * @return 设备类型
     */
    private String getResourceType(String deviceId)
    {
        // Unmatched IDs default to "99" rather than null, and only a tail of "60" counts as a
        // camera. The substring from index 16 to the end is compared whole, and an ID of any other
        // length also returns "99".
        String devTypeValue = "99";
        if (deviceId.length() == CatalogConstants.DB33_DEVICEID_LENGTH)
        {
            // 截取设备典型值
            String prefix = deviceId.substring(16);
            if (prefix.equals("60"))
            {
                // 摄像头
                devTypeValue = "01";
            }
            else if (prefix.equals("00") || prefix.equals("01"))
            {
                // 编码器
                devTypeValue = "00";
            }
        }
        return devTypeValue;
    }

    private void recurseCatalog(SipCatalogRespBean sipCatalogRespBean, Element catalogItemElement)
    {
        Element subnumElement = catalogItemElement.element("Subnum");
        int subnum = 0;
        if (null != subnumElement)
        {
            subnum = Integer.parseInt(subnumElement.getTextTrim());
        }

        // 子设备个数为0时，直接返回
        if (subnum == 0)
        {
            return;
        }

        CatalogSingleBean singleBean = null;
        Element subListElement = catalogItemElement.element("Sublist");
        Iterator<?> iter = subListElement.elementIterator("Item");
        while (iter.hasNext())
        {
            Element itemElement = (Element) iter.next();
            String name = itemElement.elementTextTrim("Name");           
            //过滤掉通道名称中的非法字符：
            name = name.replaceAll("[:|?/<>\\\\()\"*]+", "");
            //判断通道名的长度，大于64字节则过滤
            if(64 < name.getBytes(NssConstant.DEFAULT_CHARSET).length)
            {   
                // Listed characters are removed before the byte-length check in
                // NssConstant.DEFAULT_CHARSET. A skipped item's children are never visited.
                continue;
            }
            String deviceId = itemElement.elementTextTrim("Address");
            singleBean = new CatalogSingleBean();
            singleBean.setEvent("ADD");
            // The filtered Name is stored, the same form that was used for the length check.
            singleBean.setName(name);
            singleBean.setCatalogDevId(deviceId);
            singleBean.setParentIdc(itemElement.elementTextTrim("Parent"));
            String status = itemElement.elementTextTrim("Status");
            // 设备在线
            if ("1".equals(status))
            {
                status = "0";
            }
            else
            {
                status = "1";
            }
            singleBean.setStatus(status);
            singleBean.setCamType("2");
            String devType = getResourceType(deviceId);
            // "99" marks IDs that are neither camera nor encoder. They are dropped together with
            // their subtree, because the recursion below is skipped as well.
            if (devType.equals("99"))
            {
                continue;
            }
            singleBean.setDevType(devType);
            singleBean.setLatitude(itemElement.elementTextTrim("Latitude"));
            singleBean.setLongitude(itemElement.elementTextTrim("Longitude"));
            sipCatalogRespBean.getCatalogList().add(singleBean);

            // The accepted item becomes the new parent; its Subnum and Sublist, if present, are
            // read at the next level.
            recurseCatalog(sipCatalogRespBean, itemElement);
        }
    }
}
