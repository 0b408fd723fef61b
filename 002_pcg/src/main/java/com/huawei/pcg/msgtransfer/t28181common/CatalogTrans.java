/*
 * Handles GB/T 28181 Catalog query and response messages. Outgoing queries and error replies are
 * built as XML from CatalogReqBean, and outgoing responses are delegated to CatalogRspXmlUtil with
 * the local network element IP. Incoming queries become CatalogReqBean. Incoming responses become
 * SipCatalogRespBean, with each Item turned into an ADD CatalogSingleBean whose parent code comes
 * from getParentCode and an optional AbstractCatalog. getParentCode is public and static and is
 * also used by CatalogNotifyTrans.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.constants.ResultType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.TransUtil;
import com.huawei.pcg.msgtransfer.MsgTransSuperClass;
import com.huawei.pcg.msgtransfer.model.httpbean.CatalogReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipCatalogRespBean;
import com.huawei.pcg.msgtransfer.t28181common.catalog.AbstractCatalog;
import com.huawei.pcg.msgtransfer.t28181common.catalog.AbstractMappingManager;
import com.huawei.pcg.protocol.nss.element.NssSubSystem;
import com.huawei.pcg.service.catalog.bean.CatalogListBean;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;
import com.huawei.pcg.service.catalog.util.CatalogRspXmlUtil;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Catalog请求响应消息
 */
public class CatalogTrans extends MsgTransSuperClass
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Override
    public String executeHttpToSipResp(Object object)
    {
        CatalogListBean gCatalogListBean = (CatalogListBean)object;
        // Response XML is produced entirely by CatalogRspXmlUtil, given the list bean, the local
        // SMU address from getLocalNetElementIP and the fixed argument 3.
        return CatalogRspXmlUtil.createCatalogHttpToSipResp(gCatalogListBean, getLocalNetElementIP(),3);
    }
    /**
     * Catalog请求消息
     * @param object Object
     * @return String
     */
    @Override
    public String executeHttpToSipReq(Object object)
    {
        CatalogReqBean gCatalogRequestBean = (CatalogReqBean)object;
        Document document =
            MessageUtil.constructSipXmlSchema("Query", "Catalog",
                gCatalogRequestBean.getMsgSeq());
        Element rootElement = document.getRootElement();
        // The query targets the bean's extCode, which becomes the DeviceID of the outgoing
        // message.
        rootElement.addElement("DeviceID").setText(gCatalogRequestBean.getExtCode());
        return document.asXML();
    }

    @Override
    public String commonErrorResp(Object object)
    {
        // The error reply echoes the request's sequence number and resource code and sets Result
        // to ResultType.ERROR.
        CatalogReqBean gSipCatalogReqBean = (CatalogReqBean) object;
        Document document = MessageUtil.constructSipXmlSchema("Response", 
                "Catalog", gSipCatalogReqBean.getMsgSeq());
        Element gCatalogRootElement = document.getRootElement();
        gCatalogRootElement.addElement("DeviceID").setText(gSipCatalogReqBean.getResourceCode()); 
        Element result = gCatalogRootElement.addElement("Result");
        result.setText(ResultType.ERROR.toString());        
        return document.asXML();        
    }

    /**
     * Catalog请求消息
     * @param sipData String
     * @return Object
     */
    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        CatalogReqBean gSipCatalogReqBean;
        try
        {
            // 获取消息根节点
            Document gCatalogRspDocument = SecurityDocumentHelper.parseText(sipData);
            Element gCatalogReqRootElement = gCatalogRspDocument.getRootElement();

            // 获取设备国标编号DeviceID，必选
            Element gDeviceIdElement = gCatalogReqRootElement.element("DeviceID");
            // A request without DeviceID is rejected as null before any bean is built.
            if (null == gDeviceIdElement)
            {
                return null;
            }
            String gDeviceId = gDeviceIdElement.getTextTrim();
            CommonMethod.checkSipParam("DeviceID", gDeviceId, true, "[a-zA-Z0-9-_]{1,32}$");

            gSipCatalogReqBean = new CatalogReqBean();
            // 获取消息类型CmdType, 必选
            gSipCatalogReqBean.setMsgType(gCatalogReqRootElement.element("CmdType")
                    .getTextTrim());
            gSipCatalogReqBean.setMsgSeq(Integer.parseInt(gCatalogReqRootElement.element("SN").getTextTrim()));


            gSipCatalogReqBean.setResourceCode(gDeviceId);
        }
        catch (DocumentException eParser)
        {
            // Parse and validation failures give null; neither is logged here.
            gSipCatalogReqBean = null;
        }
        catch (EIVSException eParser)
        {
            gSipCatalogReqBean = null;
        }
        return gSipCatalogReqBean;
    }


    /**
     * Catalog响应消息
     * @param sipData String
     * @return Object
     */
    @Override
    public Object executeSipRespXmlToBean(String sipData)
    {
        SipCatalogRespBean gSipCatalogRespBean;
        try
        {
            // 获取消息根节点
            Document gCatalogRspDocument = SecurityDocumentHelper.parseText(sipData);
            Element gCatalogRspRootElement = gCatalogRspDocument.getRootElement();
            // 获取消息类型CmdType,必选
            Element cmdTypeElement = gCatalogRspRootElement.element("CmdType");

            // 获取消息序号SN，必选
            Element snElement = gCatalogRspRootElement.element("SN");

            // 获取设备国标编号DeviceID，必选
            Element deviceIdElement = gCatalogRspRootElement.element("DeviceID");
            // Counts start at 0 and ResultCode at "0" before validation, so a bean returned early
            // without DeviceList still has SumNum set and CurrNum 0.
            gSipCatalogRespBean = new SipCatalogRespBean();
            // 添加必选字段
            gSipCatalogRespBean.setMsgType(cmdTypeElement.getTextTrim());
            gSipCatalogRespBean.setMsgSeq(Integer.parseInt(snElement.getTextTrim()));
            gSipCatalogRespBean.setResourceCode(deviceIdElement.getTextTrim());
            gSipCatalogRespBean.setSumNum(0);
            gSipCatalogRespBean.setCurrNum(0);
            gSipCatalogRespBean.setResultCode("0");

            // 获取查询结果总数，必选
            Element gSumNumElement = gCatalogRspRootElement.element("SumNum");
            // Unlike a missing DeviceList, a missing SumNum makes the whole response invalid.
            if (null == gSumNumElement)
            {
                return null;
            }

            String gSumNum = gSumNumElement.getTextTrim();
            CommonMethod.checkSipParam("SumNum", gSumNum, true, "^\\d*$");
            gSipCatalogRespBean.setSumNum(Integer.parseInt(gSumNum));
            // 获取回应正文列表，所有响应均包含，只是有的列表为空
            Element gDeviceListElement = gCatalogRspRootElement.element("DeviceList");
            if (null == gDeviceListElement)
            {
                return gSipCatalogRespBean;
            }

            // A DeviceList without a Num attribute is rejected, while a missing DeviceList is
            // accepted.
            if (null == gDeviceListElement.attribute("Num"))
            {
                return null;
            }
            String gNum = gDeviceListElement.attribute("Num").getValue();
            CommonMethod.checkSipParam( "Num", gNum, true, "^\\d*$");
            gSipCatalogRespBean.setCurrNum(Integer.parseInt(gNum));

            String deviceId;
            String name;
            String devType;
            String parentCode;

            // 提取item节点
            Iterator<?> gItemIterator = gDeviceListElement.elementIterator("Item");

            // 获取所有目录Item
            while (gItemIterator.hasNext())
            {
                Element gItem = (Element)gItemIterator.next();

                // 获取对象编码
                deviceId = gItem.elementTextTrim("DeviceID");

                CommonMethod.checkSipParam("DeviceID", deviceId, true, "[a-zA-Z0-9-_]{1,32}$");

                // 获取名称
                if (null == gItem.element("Name"))
                {
                    return null;
                }
                name = gItem.element("Name").getTextTrim();
                CommonMethod.checkSipParam("Name", name, true, null);

                name = name.replaceAll("[:|?/<>\\\\()\"*]+", "");

                // 名称超过64字节的数据舍弃
                if (64 < name.getBytes().length)
                {
                    continue;
                }

                // 添加目录信息
                CatalogSingleBean catalogSingleBean = new CatalogSingleBean();
                catalogSingleBean.setCatalogDevId(deviceId);
                // Every item from a query response is treated as an ADD event, whatever the XML
                // contains.
                catalogSingleBean.setEvent("ADD");

                catalogSingleBean.setName(name);

                devType = TransUtil.getResourceType(deviceId);

                // The responding device's own DeviceID is the fallback code here, where the notify
                // parser uses the ExdomainCode.
                parentCode =  getParentCode(gItem.element("ParentID"),gItem.element("CivilCode"), 
                        deviceId, gSipCatalogRespBean.getResourceCode());
                // 获取 抽象父类
                AbstractCatalog abstractCatalog =
                    AbstractMappingManager.getAbstractCatalogByCatalogType(devType);
                if(null != abstractCatalog)
                {
                    parentCode = abstractCatalog.getParentCode(deviceId, parentCode, gSipCatalogRespBean.getResourceCode(), gItem);
                }
                //parentCode为空设置为服务器编号
                if (StringUtils.isEmpty(parentCode))  
                {  
                 parentCode = gSipCatalogRespBean.getResourceCode();  
                }  
                catalogSingleBean.setParentIdc(parentCode);
                
                // 组织类编码统一设为类型99
                if (devType.equals("98") || devType.equals("97")
                    || devType.equals("96") || devType.equals("95"))
                {
                    devType = "99";
                }
                catalogSingleBean.setDevType(devType);
                catalogSingleBean.setStatus("1");
                catalogSingleBean.setCamType("0");
                // 设备类型不是99
                if (!StringUtils.equals(devType, "99"))
                {
                    // 根据ITEM的信息将元素的值赋值给CatalogSingleBean对象
                    buildFromElement(catalogSingleBean, gItem);
                }
                gSipCatalogRespBean.getCatalogList().add(catalogSingleBean);
            }
        }
        catch (DocumentException eParser)
        {
            gSipCatalogRespBean = null;
            LOGGER.error("executeSipRespXmlToBean", "parse response xml error.", eParser);
        } 
        catch (EIVSException eParser)
        {
            // Validation failures return null silently; only XML parse errors are logged.
            gSipCatalogRespBean = null;
        }
        return gSipCatalogRespBean;
    }
    
    
    /**
     * 获取父目录的国标编码
     * 
     * @param parentIdElement Element
     * @param civilCodeElement Element
     * @param deviceId String
     * @param resourceCode String
     * @return parentCode
     */
    public static String getParentCode(Element parentIdElement, Element civilCodeElement, String deviceId, String resourceCode)
    {
        // Resolution order: ParentID text if the element exists and is not the literal "null",
        // then CivilCode under the same rule, then the device code up to its first "00", then
        // resourceCode. For 34020000001320000001 with neither element present, the first "00"
        // starts at index 4, so the parent is "3402". A code starting with "00" gives the empty
        // string. ParentID is trimmed but CivilCode is returned untrimmed.
        String parentCode;
        // 层级关系放在ParentID节点里
        if (null != parentIdElement && !"null".equals(parentIdElement.getText()))
        {
            parentCode = parentIdElement.getTextTrim();
        }
        // 层级关系放在CivilCode里
        else if (null != civilCodeElement && !"null".equals(civilCodeElement.getText()))
        {
            parentCode = civilCodeElement.getText();
        }
        // 没有层级关系时，取编码中"00"之前的部分，否则使用资源编码
        else
        {
            if (deviceId.contains("00"))
            {
                parentCode = deviceId.substring(0, deviceId.indexOf("00"));
            }
            else
            {
                parentCode = resourceCode;
            }
        }
        return parentCode;
    }

    
    /**
     * 获取本地网元IP
     * @return String
     */
    protected String getLocalNetElementIP()
    {
        // Reads the IP of the SMU element from the NssSubSystem singleton; being protected, it can
        // be overridden to supply another address.
        return NssSubSystem.getInstance().getSmuElement().getIp();
    }
}
