/*
 * Converts GB/T 28181 Catalog notifications between the internal SipCatalogNotifyReqBean and SIP
 * XML in both directions. executeHttpToSipReq writes a bean's catalog entries as a
 * Response/Catalog XML message, giving full device details only to ADD and UPDATE items of
 * non-organization type. executeSipReqXmlToBean parses an incoming notification into a bean with
 * one CatalogSingleBean per Item. Each parsed item's parent code comes from
 * CatalogTrans.getParentCode, optionally overridden by a type-specific AbstractCatalog. Codes 95
 * to 98 are then collapsed to organization type "99". Parse or validation errors are logged and
 * turn the whole result into null.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.constants.StatusType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.CameraTypeUtil;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.common.util.TransUtil;
import com.huawei.pcg.msgtransfer.MsgTransSuperClass;
import com.huawei.pcg.msgtransfer.model.sipbean.SipCatalogNotifyReqBean;
import com.huawei.pcg.msgtransfer.t28181common.catalog.AbstractCatalog;
import com.huawei.pcg.msgtransfer.t28181common.catalog.AbstractMappingManager;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Catalog消息
 */
public class CatalogNotifyTrans extends MsgTransSuperClass
{

    public static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Resource types treated as organizational nodes; a parsed item whose type is in this list is
     * stored as type "99", which suppresses device detail fields both when parsing and when
     * building XML.
     */
    private static final List<String> ORGANIZATION_NUM = Arrays.asList("98", "97", "96", "95");

    @Override
    public String executeHttpToSipResp(Object object)
    {

        // Builds the acknowledgement through the inherited buildCommonRspBean, tagging it with the
        // "Catalog" command.
        return buildCommonRspBean(object, "Catalog");
    }

    /**
     * Catalog通知响应消息
     * 
     * @param object
     *            Object
     * @return String
     */
    @Override
    public String executeHttpToSipReq(Object object)
    {
        // The caller must pass a SipCatalogNotifyReqBean; any other type fails here with
        // ClassCastException.
        SipCatalogNotifyReqBean sipCatalogNotifyReqBean = (SipCatalogNotifyReqBean)object;
        List<CatalogSingleBean> notifySubList = sipCatalogNotifyReqBean.getCatalogList();

        Document catalogNotifyDocument =
            MessageUtil.constructSipXmlSchema("Response", "Catalog",
                sipCatalogNotifyReqBean.getMsgSeq());
        // 获取根元素
        Element notifyRootElement = catalogNotifyDocument.getRootElement();
        notifyRootElement.addElement("DeviceID").setText(
            sipCatalogNotifyReqBean.getResourceCode());
        // SumNum is copied from the bean as is and is not derived from the list, so it can differ
        // from the DeviceList Num attribute written below.
        notifyRootElement.addElement("SumNum").setText(
            String.valueOf(sipCatalogNotifyReqBean.getSumNum()));
        Element notifyDeviceList = notifyRootElement.addElement("DeviceList");
        // Num counts only the items in this message; for a list of 3 beans Num is "3", whatever
        // SumNum says.
        if (ListUtils.isListNotEmpty(notifySubList))
        {
            // 获取所有目录Item
            notifyDeviceList.addAttribute("Num", String.valueOf(notifySubList.size()));

            Element notifyItem;
            for (CatalogSingleBean catalogSingleBean : notifySubList)
            {
                // 将所有Item添加到根元素下
                notifyItem = notifyDeviceList.addElement("Item");
                notifyItem.addElement("DeviceID").setText(catalogSingleBean.getCatalogDevId());
                notifyItem.addElement("Event").setText(catalogSingleBean.getEvent());

                // 仅ADD、UPDATE事件携带详细信息
                List<String> events = Arrays.asList("ADD", "UPDATE");
                // DELETE or any other event keeps just DeviceID and Event; Name, ParentID and all
                // device fields are written only for ADD and UPDATE.
                if (events.contains(catalogSingleBean.getEvent()))
                {
                    notifyItem.addElement("Name").setText(catalogSingleBean.getName());
                    notifyItem.addElement("ParentID").setText(catalogSingleBean.getParentIdc());

                    // 前端设备才需要返回以下信息
                    if (!StringUtils.equals(catalogSingleBean.getDevType(), "99"))
                    {
                        // 如果设备系列属性Manufacturer为空，则置为空字符串
                        notifyItem.addElement("Manufacturer").setText(
                            StringUtil.processNullStrToEmpty(catalogSingleBean.getManufacturer()));
                        notifyItem.addElement("Model").setText(
                            StringUtil.processNullStrToEmpty(catalogSingleBean.getModel()));
                        notifyItem.addElement("Owner").setText(
                            StringUtil.processNullStrToEmpty(catalogSingleBean.getOwner()));
                        notifyItem.addElement("CivilCode").setText(
                            StringUtil.processNullStrToEmpty(catalogSingleBean.getCivilCode()));
                        // An empty or null address is not written empty like the other fields; it
                        // falls back to the fixed text "ExampleVendor".
                        if (StringUtils.isEmpty(catalogSingleBean.getAddress()))
                        {
                            notifyItem.addElement("Address").setText("ExampleVendor");
                        }
                        else
                        {
                            notifyItem.addElement("Address").setText(catalogSingleBean.getAddress());
                        }
                        notifyItem.addElement("Parental").setText(
                            StringUtil.processNullStrToEmpty(catalogSingleBean.getParental()));
                        notifyItem.addElement("SafetyWay").setText(
                            StringUtil.processNullStrToEmpty(catalogSingleBean.getSafetyWay()));
                        notifyItem.addElement("RegisterWay").setText(
                            StringUtil.processNullStrToEmpty(catalogSingleBean.getRegisterWay()));
                        notifyItem.addElement("Secrecy").setText(
                            StringUtil.processNullStrToEmpty(catalogSingleBean.getSecrecy()));
                        // Status is not copied raw; the stored value is turned into its display
                        // name through StatusType.getNameByValue.
                        notifyItem.addElement("Status").setText(
                            StatusType.getNameByValue(catalogSingleBean.getStatus()));

                        notifyItem.addElement("Longitude").addText(
                            StringUtil.processNullStrToEmpty(catalogSingleBean.getLongitude()));
                        notifyItem.addElement("Latitude").addText(
                            StringUtil.processNullStrToEmpty(catalogSingleBean.getLatitude()));

                        // 添加PTZ类型
                        if (!StringUtils.isEmpty(catalogSingleBean.getCamType()))
                        {
                            Element infoElement = notifyItem.addElement("Info");
                            infoElement.addElement("PTZType").setText(
                                CameraTypeUtil.tranIvsType2Sip(catalogSingleBean.getCamType()));
                        }
                    }
                }
            }
        }
        else
        {
            // A null or empty list still produces a DeviceList element, with Num set to "0" and no
            // Item children.
            notifyDeviceList.addAttribute("Num", "0");
        }

        // The finished document is serialized in the encoding the bean asks for, not as default
        // asXML output.
        return MsgUtil.modifyMessageEncodeType(sipCatalogNotifyReqBean.getEncodeType(), catalogNotifyDocument);
    }

    /**
     * 错误响应
     * 
     * @param object
     *            Object
     * @return String
     */
    @Override
    public String commonErrorResp(Object object)
    {
        // No error response is built for catalog notifications; callers get null.
        return null;
    }

    /**
     * Catalog通知消息
     * 
     * @param sipData
     *            String
     * @return Object
     */
    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        // Required CmdType, SN and DeviceID are read first; SumNum must be digits, and only then
        // is the DeviceList processed. Any EIVSException from parameter checks or
        // DocumentException from parsing discards the whole message, so one bad Item yields null
        // rather than a partial list.
        SipCatalogNotifyReqBean sipCatalogNotifyReqBean;
        try
        {
            Document notifyDocument = SecurityDocumentHelper.parseText(sipData);
            // 获取消息根节点
            Element catalogNotifyRspRootElement = notifyDocument.getRootElement();
            // 获取消息类型CmdType,必选
            Element cmdTypeElement = catalogNotifyRspRootElement.element("CmdType");
            // 获取消息序号SN，必选
            Element snElement = catalogNotifyRspRootElement.element("SN");
            // 获取设备国标编号DeviceID，必选
            Element deviceIdElement = catalogNotifyRspRootElement.element("DeviceID");
            // 获取业务分组扩域编码ExdomainCode
            Element exdomainElement = catalogNotifyRspRootElement.element("ExdomainCode");
            // ExdomainCode is optional; when absent, the empty string is passed on as the fallback
            // code for parent lookups.
            String exdomainCode = null == exdomainElement ? "" : exdomainElement.getTextTrim();
            sipCatalogNotifyReqBean = new SipCatalogNotifyReqBean();
            // 添加必选字段
            sipCatalogNotifyReqBean.setMsgType(cmdTypeElement.getTextTrim());
            sipCatalogNotifyReqBean.setMsgSeq(Integer.parseInt(snElement.getTextTrim()));
            // 获取服务器编号

            sipCatalogNotifyReqBean.setResourceCode(deviceIdElement.getTextTrim());
            // The list is attached to the bean before it is filled, so items added in the loop
            // below are visible through the bean, and an early return still carries an empty list.
            final List<CatalogSingleBean> catalogList = new ArrayList<CatalogSingleBean>();
            sipCatalogNotifyReqBean.setCatalogTotalList(catalogList);
            // 获取查询结果总数，必选
            String notifySumNum =
                catalogNotifyRspRootElement.element("SumNum").getTextTrim();
            CommonMethod.checkSipParam("SumNum", notifySumNum, true,
                "^\\d*$");
            sipCatalogNotifyReqBean.setSumNum(Integer.parseInt(notifySumNum));
            // 获取回应正文列表，所有响应均包含，只是有的列表为空
            Element notifyDeviceListElement =
                catalogNotifyRspRootElement.element("DeviceList");
            // A notification without DeviceList is still valid: the bean is returned with header
            // fields, SumNum and an empty catalog list.
            if (null == notifyDeviceListElement)
            {
                return sipCatalogNotifyReqBean;
            }
            // Num is recorded as sent and is not checked against the number of Item elements
            // actually present.
            String notifyNum = notifyDeviceListElement.attribute("Num").getValue();
            CommonMethod.checkSipParam("Num", notifyNum, true,
                "^\\d*$");
            sipCatalogNotifyReqBean.setNum(Integer.parseInt(notifyNum));
            // 获取所有目录Item
            Iterator<?> itemIterator = notifyDeviceListElement.elementIterator("Item");
            while (itemIterator.hasNext())
            {
                Element notifyItem = (Element)itemIterator.next();
                // Each Item's DeviceID must pass checkSipParam with the letters, digits, '-' and
                // '_' pattern of up to 32 characters, or the whole parse fails.
                String deviceId = notifyItem.elementTextTrim("DeviceID");
                CommonMethod
                    .checkSipParam(
                        "DeviceID",
                        deviceId,
                        true,
                        "[a-zA-Z0-9-_]{1,32}$");
                String event = notifyItem.elementTextTrim("Event");
                String name = notifyItem.elementTextTrim("Name");
                if (!StringUtils.isEmpty(name))
                {
                    // Strips the characters : | ? / < > \ ( ) " and *, so a name such as Cam(1)/A
                    // is stored as Cam1A.
                    name = name.replaceAll("[:|?/<>\\\\()\"*]+", "");
                }
                CatalogSingleBean catalogSingleBean = new CatalogSingleBean();
                catalogSingleBean.setCatalogDevId(deviceId);
                catalogSingleBean.setEvent(event);

                catalogSingleBean.setName(name);
                // The resource type is derived from the device code itself, not from any field in
                // the Item.
                String devType = TransUtil.getResourceType(deviceId);

                // Parent comes from ParentID, then CivilCode, then the device code prefix before
                // "00", with exdomainCode as the last fallback, which may be the empty string.
                String parentCode =
                    CatalogTrans.getParentCode(notifyItem.element("ParentID"),
                        notifyItem.element("CivilCode"), deviceId,
                        exdomainCode);
                // 获取 抽象父类
                AbstractCatalog abstractCatalog =
                    AbstractMappingManager.getAbstractCatalogByCatalogType(devType);
                // When a handler is registered for this resource type, its answer replaces the
                // generic parent code; the lookup uses the type before the organization collapse
                // below.
                if(null != abstractCatalog)
                {
                    parentCode = abstractCatalog.getParentCode(deviceId, parentCode, exdomainCode, notifyItem);
                }
                // 设置上级编码
                catalogSingleBean.setParentIdc(parentCode);

                // 组织类编码统一设为类型99
                if (ORGANIZATION_NUM.contains(devType))
                {
                    devType = "99";
                }
                catalogSingleBean.setDevType(devType);
                // Status "1" and camera type "0" are set before buildFromElement runs for device
                // items, and remain the values for organization items and non ADD/UPDATE events.
                catalogSingleBean.setStatus("1");
                // 设置云台类型默认为0
                catalogSingleBean.setCamType("0");
                // 设备类型不是99，且为ADD或UPDATE事件
                if (!StringUtils.equals(devType, "99")
                    && Arrays.asList("ADD", "UPDATE").contains(
                        event))
                {
                    // 从item节点提取数据，构建成CatalogSingleBean
                    buildFromElement(catalogSingleBean, notifyItem);
                }
                catalogList.add(catalogSingleBean);
            }
        }

        catch (EIVSException eParser)
        {
            // A failed parse is logged and reported to the caller as null, never as a partially
            // filled bean.
            sipCatalogNotifyReqBean = null;
            LOGGER.error("executeSipReqXmlToBean", "parse request xml error.", eParser);
        }
        catch (DocumentException eParser)
        {
            sipCatalogNotifyReqBean = null;
            LOGGER.error("executeSipReqXmlToBean", "parse request xml error.", eParser);
        }
        return sipCatalogNotifyReqBean;
    }

}
