/*
 * Builds the XML body of a SIP Catalog response from a CatalogListBean. createCatalogHttpToSipResp
 * starts a Response/Catalog document through MessageUtil and writes DeviceID, an OK Result and
 * SumNum. It then adds one Item per catalog entry, using a layout chosen by protocol type. The
 * private helpers each append a fixed group of child elements to an Item, and the three layouts
 * combine them in different orders. T669 output is returned as plain XML, while the other
 * protocols pass through MsgUtil to apply the list's encode type.
 */
package com.huawei.pcg.service.catalog.util;

import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.ResultType;
import com.huawei.pcg.common.constants.StatusType;
import com.huawei.pcg.common.util.CameraTypeUtil;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.common.util.TransUtil;
import com.huawei.pcg.service.catalog.bean.CatalogListBean;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

public final class CatalogRspXmlUtil {
    private CatalogRspXmlUtil() {

    }

    /**
     * create camera catalog rsp xml
     * @param catalogListBean catalogListBean
     * @param localIp localIp
     * @param protocolType protocolType
     * @return String
     */
    public static String createCatalogHttpToSipResp(CatalogListBean catalogListBean,
                                                    String localIp,
                                                    int protocolType) {
        List<CatalogSingleBean> subList = catalogListBean.getCatalogList();
        Document catalogDocument = MessageUtil.constructSipXmlSchema("Response",
                "Catalog",
                catalogListBean.getMsgSeq());
        Element rootElement = catalogDocument.getRootElement();
        rootElement.addElement("DeviceID").setText(catalogListBean.getResourceCode());
        Element result = rootElement.addElement("Result");
        result.setText(ResultType.OK.toString());
        // SumNum comes from the bean's own total, separately from the Num attribute below, which
        // counts only the entries in this message.
        rootElement.addElement("SumNum").setText(catalogListBean.getSumNum() + "");
        // With a null or empty list, the response still carries DeviceID, Result and SumNum, but
        // it has no DeviceList element.
        if (ListUtils.isListNotEmpty(subList)) {
            Element deviceListElement = rootElement.addElement("DeviceList");
            deviceListElement.addAttribute("Num", subList.size() + "");
            Element item = null;
            for (CatalogSingleBean catalogSingleBean : subList) {
                item = deviceListElement.addElement("Item");
                // Any protocol type other than the 28181-EX and T669 constants falls through to
                // the plain 28181 layout.
                if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX == protocolType) {
                    createCatalogRspXmlBy28181Plus(item, catalogListBean.getIsIvsPlat(), localIp, catalogSingleBean);
                } else if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_T669 == protocolType) {
                    createCatalogRspXmlByT669(item, catalogSingleBean);
                } else {
                    createCatalogRspXmlBy28181(item, catalogListBean.getIsIvsPlat(), localIp, catalogSingleBean);
                }
            }
        }
        // Only T669 skips MsgUtil.modifyMessageEncodeType, so the list's encode type has no effect
        // on T669 output.
        if (protocolType == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_T669) {
            return catalogDocument.asXML();
        }
        return MsgUtil.modifyMessageEncodeType(catalogListBean.getEncodeType(), catalogDocument);
    }

    /**
     * Builds an Item in the 28181-EX layout. It always writes DeviceID and Name. ParentID and
     * BusinessGroupID are added according to CatalogUtil checks on the resource type and parent
     * id, and fixed platform fields are added for type "98". The remaining device fields depend on
     * devType.
     */
    private static void createCatalogRspXmlBy28181Plus(Element item,
                                                       int isIvsPlat,
                                                       String localIp,
                                                       CatalogSingleBean catalogSingleBean) {
        // The resource type is derived from the catalog device id by TransUtil, and every type
        // check below tests this value.
        String catalogType = TransUtil.getResourceType(catalogSingleBean.getCatalogDevId());
        createDeviceIdAndNameInfo(item, catalogSingleBean);
        // 1.如果catalogDevId是设备或者本级行政域，则填入ParentID节点
        if (CatalogUtil.isDeviceOrVisualOrg(catalogType, catalogSingleBean.getCatalogDevId())) {
            createParentIdInfo(item, catalogSingleBean);
        }
        // 2.如果节点的父亲不是第一层行政域，那么就要添加BusinessGroupID节点
        if (CatalogUtil.isNotFirstVisualOrg(catalogType, catalogSingleBean.getParentIdc())) {
            item.addElement("BusinessGroupID").setText(catalogSingleBean.getParentIdc());
        }
        // 3. 如果是设备列表，则填入父节点ID
        if ("97".equals(catalogType)) {
            item.addElement("ParentID").setText(catalogSingleBean.getParentIdc());
        }
        if (catalogType.equals("98")) {
            buildPlatDev(item, catalogSingleBean);
        }
        // StringUtils.equals is null-safe, so an entry whose devType is null also gets the
        // manufacturer, parental and detail fields; only a devType of exactly "99" skips them.
        if (!StringUtils.equals(catalogSingleBean.getDevType(), "99")) {
            createManufacturerInfo(item, catalogSingleBean);
            createParentalInfo(item, catalogSingleBean);
            createDeviceDetailInfo(item, isIvsPlat, localIp, catalogSingleBean);
            // The Info element with PTZType appears only when a camera type is present, and
            // CameraTypeUtil translates that type into the SIP value.
            if (StringUtils.isNotEmpty(catalogSingleBean.getCamType())) {
                Element infoElement = item.addElement("Info");
                infoElement.addElement("PTZType")
                        .setText(CameraTypeUtil.tranIvsType2Sip(catalogSingleBean.getCamType()));
            }
        }
    }

    /**buildPlatDev
     *
     * @param item item
     * @param catalogSingleBean catalogSingleBean
     */
    public static void buildPlatDev(Element item, CatalogSingleBean catalogSingleBean) {
        item.addElement("Manufacturer").setText("HuaWei");
        item.addElement("Model").setText("HuaWei");
        item.addElement("Owner").setText(catalogSingleBean.getOwner());
        item.addElement("CivilCode").setText(catalogSingleBean.getCivilCode());
        item.addElement("Address").setText("HuaWei");
        item.addElement("RegisterWay").setText(catalogSingleBean.getRegisterWay());
        item.addElement("Secrecy").setText(catalogSingleBean.getSecrecy());
    }

    /**
     * The plain 28181 layout is the basic identity and parent fields followed by the status,
     * network, location and channel fields.
     */
    private static void createCatalogRspXmlBy28181(Element item,
                                                   int isIvsPlat,
                                                   String localIp,
                                                   CatalogSingleBean catalogSingleBean) {
        createCatalogBasicRspXml(item, catalogSingleBean);
        createDeviceDetailInfo(item, isIvsPlat, localIp, catalogSingleBean);
    }

    /**
     * IPAddress is the local IP passed in, not the device's own address, and a null IP or null
     * coordinates become empty text. Port and ChannelNO are fixed at 8000 and 1. LoginName and
     * Password are written only when isIvsPlat is exactly 1.
     */
    private static void createDeviceDetailInfo(Element item, int isIvsPlat, String localIp, CatalogSingleBean catalogSingleBean) {
        createStatus(item, catalogSingleBean);
        item.addElement("IPAddress").setText(StringUtil.processNullStrToEmpty(localIp));
        item.addElement("Port").setText("8000");
        if (1 == isIvsPlat) {
            item.addElement("LoginName").setText("admin");
            item.addElement("Password").setText("********");
        }
        item.addElement("Longitude").setText(StringUtil.processNullStrToEmpty(catalogSingleBean.getLongitude()));
        item.addElement("Latitude").setText(StringUtil.processNullStrToEmpty(catalogSingleBean.getLatitude()));
        item.addElement("ChannelNO").setText("1");
    }

    /**
     * The T669 layout has the same basic fields as 28181 plus Status, but no IPAddress, Port,
     * coordinates or ChannelNO.
     */
    private static void createCatalogRspXmlByT669(Element item, CatalogSingleBean catalogSingleBean) {
        createCatalogBasicRspXml(item, catalogSingleBean);
        createStatus(item, catalogSingleBean);
    }

    /**
     * Child elements are written in this order: DeviceID and Name, then the manufacturer group,
     * then Parental, then ParentID.
     */
    private static void createCatalogBasicRspXml(Element item, CatalogSingleBean catalogSingleBean) {
        createDeviceIdAndNameInfo(item, catalogSingleBean);
        createManufacturerInfo(item, catalogSingleBean);
        createParentalInfo(item, catalogSingleBean);
        createParentIdInfo(item, catalogSingleBean);
    }

    private static void createStatus(Element item, CatalogSingleBean catalogSingleBean) {
        // Status is ON only when the bean's status equals the value StatusType maps the ON name
        // to. Because equals is called on that mapped value, a null or any other status yields
        // OFF.
        if (StatusType.getValueByName(StatusType.ON.toString()).equals(catalogSingleBean.getStatus())) {
            item.addElement("Status").setText(StatusType.ON.toString());
        } else {
            item.addElement("Status").setText(StatusType.OFF.toString());
        }
    }

    private static void createDeviceIdAndNameInfo(Element item, CatalogSingleBean catalogSingleBean) {
        item.addElement("DeviceID").setText(catalogSingleBean.getCatalogDevId());
        item.addElement("Name").setText(catalogSingleBean.getName());
    }

    /**
     * Copies eight descriptive fields from the bean as they are, in this fixed order.
     */
    private static void createManufacturerInfo(Element item, CatalogSingleBean catalogSingleBean) {
        item.addElement("Manufacturer").setText(catalogSingleBean.getManufacturer());
        item.addElement("Model").setText(catalogSingleBean.getModel());
        item.addElement("Owner").setText(catalogSingleBean.getOwner());
        item.addElement("CivilCode").setText(catalogSingleBean.getCivilCode());
        item.addElement("Address").setText(catalogSingleBean.getAddress());
        item.addElement("SafetyWay").setText(catalogSingleBean.getSafetyWay());
        item.addElement("RegisterWay").setText(catalogSingleBean.getRegisterWay());
        item.addElement("Secrecy").setText(catalogSingleBean.getSecrecy());
    }

    private static void createParentalInfo(Element item, CatalogSingleBean catalogSingleBean) {
        item.addElement("Parental").setText(catalogSingleBean.getParental());
    }

    /**
     * ParentID is taken from getParentIdc, the same value the 28181-EX layout also uses for
     * BusinessGroupID.
     */
    private static void createParentIdInfo(Element item, CatalogSingleBean catalogSingleBean) {
        item.addElement("ParentID").setText(catalogSingleBean.getParentIdc());
    }
}
