/*
 * Builds the XML body of a catalog Notify from a SipCatalogNotifyReqBean, overriding only
 * executeHttpToSipReq of the shared CatalogNotifyTrans. Each catalog entry becomes an Item holding
 * its DeviceID and Event. Entries whose event is ADD or UPDATE also get a name, parent links
 * chosen by the resource type of their codes and, except for device type "99", the device
 * attribute fields. The finished document is serialized according to the bean's encode type.
 */
package com.huawei.pcg.msgtransfer.t28181ex;

import com.huawei.pcg.common.constants.StatusType;
import com.huawei.pcg.common.util.CameraTypeUtil;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.common.util.TransUtil;
import com.huawei.pcg.msgtransfer.model.sipbean.SipCatalogNotifyReqBean;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;
import com.huawei.pcg.service.catalog.util.CatalogRspXmlUtil;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * http请求转sip消息，目录通知. 
 *  
 */
public class CatalogNotifyTrans extends com.huawei.pcg.msgtransfer.t28181common.CatalogNotifyTrans
{
    @Override
    public String executeHttpToSipReq(Object object)
    {
        // The argument must be a SipCatalogNotifyReqBean; any other type throws
        // ClassCastException.
        SipCatalogNotifyReqBean sipCatalogNotifyReqBean = (SipCatalogNotifyReqBean) object;
        // 目录项请求集合
        List<CatalogSingleBean> notifySubList = sipCatalogNotifyReqBean.getCatalogList();
        // The document comes from MessageUtil.constructSipXmlSchema, built from the Notify root
        // name, command type Catalog and the bean's message sequence; everything below is appended
        // to its root element.
        Document catalogNotifyDocument = MessageUtil.constructSipXmlSchema(
                "Notify",
                "Catalog",
                sipCatalogNotifyReqBean.getMsgSeq());
        
        Element notifyRootElement = catalogNotifyDocument.getRootElement();
        // 子节点 DeviceID
        notifyRootElement.addElement("DeviceID").setText(sipCatalogNotifyReqBean.getResourceCode());
        // 子节点 SumNum
        notifyRootElement.addElement("SumNum").setText(
                String.valueOf(sipCatalogNotifyReqBean.getSumNum()));
        // 子节点 DeviceList
        Element notifyDeviceList = notifyRootElement.addElement("DeviceList");
        // SumNum comes from the bean while Num counts the items in this message, so the two can
        // differ, e.g. SumNum 120 with Num 50.
        if (ListUtils.isListNotEmpty(notifySubList))
        {
            // 子节点 DeviceList的属性Num
            notifyDeviceList.addAttribute("Num", String.valueOf(notifySubList.size()));
            for (CatalogSingleBean catalogSingleBean : notifySubList)
            {
                // devType, taken from the code by TransUtil.getResourceType, decides the ParentID,
                // BusinessGroupID and platform-field choices below; the "99" check further down
                // uses the bean's getDevType instead.
                String devType = TransUtil.getResourceType(catalogSingleBean.getCatalogDevId());

                // 子节点 item
                Element notifyItem = notifyDeviceList.addElement("Item");

                // 子节点 DeviceID
                notifyItem.addElement("DeviceID").setText(catalogSingleBean.getCatalogDevId());

                // 子节点 Event
                notifyItem.addElement("Event").setText(catalogSingleBean.getEvent());

                // Only ADD and UPDATE items get the fields below; any other event, or a null
                // event, leaves the Item with just DeviceID and Event.
                if (Arrays.asList(new String[]
                { "ADD", "UPDATE" }).contains(catalogSingleBean.getEvent()))
                {
                    notifyItem.addElement("Name").setText(catalogSingleBean.getName());
        
                    // ParentID is written only for codes longer than eight characters whose type
                    // is neither "98" nor "97"; an eight-character code or a type "97" entry gets
                    // none.
                    if (catalogSingleBean.getCatalogDevId().length() > 8
                            && !devType.equals("98")
                            && !devType.equals("97"))
                    {
                        notifyItem.addElement("ParentID").setText(catalogSingleBean.getParentIdc());
                    }
                    // A type "96" entry whose parent code has type "97" also carries that parent
                    // code as BusinessGroupID.
                    if (devType.equals("96")
                            && TransUtil.getResourceType(catalogSingleBean.getParentIdc()).equals(
                                    "97"))
                    {
                        notifyItem.addElement("BusinessGroupID").setText(catalogSingleBean.getParentIdc());
                    }
        
                    // 平台设备增加平台相关字段
                    if (devType.equals("98"))
                    {
                        CatalogRspXmlUtil.buildPlatDev(notifyItem, catalogSingleBean);
                    }
        
                    // 组织节点不添加下面的字段
                    if (!StringUtils.equals(catalogSingleBean.getDevType(), "99"))
                    {
                        // These elements are added for every ADD or UPDATE item whose device type
                        // is not "99", whatever the bean holds; values pass through
                        // StringUtil.processNullStrToEmpty before being set.
                        notifyItem.addElement("Manufacturer").setText(
                                StringUtil.processNullStrToEmpty(catalogSingleBean.getManufacturer()));
        
                        notifyItem.addElement("Model").setText(
                                StringUtil.processNullStrToEmpty(catalogSingleBean.getModel()));
        
                        notifyItem.addElement("Owner").setText(
                                StringUtil.processNullStrToEmpty(catalogSingleBean.getOwner()));

                        notifyItem.addElement("CivilCode").setText(
                                StringUtil.processNullStrToEmpty(catalogSingleBean.getCivilCode()));

                        notifyItem.addElement("Address").setText(
                                StringUtil.processNullStrToEmpty(StringUtil.processNullStrToEmpty(
                                        catalogSingleBean.getAddress())));

                        notifyItem.addElement("Parental").setText(
                                StringUtil.processNullStrToEmpty(catalogSingleBean.getParental()));

                        notifyItem.addElement("SafetyWay").setText(
                                StringUtil.processNullStrToEmpty(catalogSingleBean.getSafetyWay()));
        
                        notifyItem.addElement("RegisterWay").setText(
                                StringUtil.processNullStrToEmpty(catalogSingleBean.getRegisterWay()));
        
                        notifyItem.addElement("Secrecy").setText(
                                StringUtil.processNullStrToEmpty(catalogSingleBean.getSecrecy()));
        
                        notifyItem.addElement("Status").setText(
                                StatusType.getNameByValue(catalogSingleBean.getStatus()));
        
                        notifyItem.addElement("Longitude").addText(
                                StringUtil.processNullStrToEmpty(StringUtil.processNullStrToEmpty(catalogSingleBean
                                        .getLongitude())));
        
                        notifyItem.addElement("Latitude").addText(
                                StringUtil.processNullStrToEmpty(StringUtil.processNullStrToEmpty(catalogSingleBean
                                        .getLatitude())));
                        
                        //存在摄像机类型时，需要构建INFO字段
                        if (!StringUtils.isEmpty(catalogSingleBean.getCamType()))
                        {
                            Element infoElement = notifyItem.addElement("Info");
                            
                            infoElement.addElement("PTZType")
                                    .setText(CameraTypeUtil.tranIvsType2Sip(catalogSingleBean.getCamType()));
                        }
                    }            
                }
            }
        }
        else
        {
            // An empty catalog list still produces a DeviceList element, with Num "0" and no Item
            // children.
            notifyDeviceList.addAttribute("Num", "0");
        }
        
        // Serialization goes through MsgUtil.modifyMessageEncodeType with the bean's encode type,
        // not through the document's own asXML.
        String notifyXML = MsgUtil.modifyMessageEncodeType(
                sipCatalogNotifyReqBean.getEncodeType(),
                catalogNotifyDocument
                );
        
        return notifyXML;
    }
}
