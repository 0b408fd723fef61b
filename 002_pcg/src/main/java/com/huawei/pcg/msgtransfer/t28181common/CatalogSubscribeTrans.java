/*
 * Converts Catalog subscription messages between CatalogSubBean and SIP XML. executeHttpToSipReq
 * writes a Query/Catalog message carrying the target DeviceID. executeSipReqXmlToBean reads an
 * incoming query, checks the DeviceID format and marks the bean with direct value 2. Parse and
 * validation failures return null without logging.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.dao.bean.CatalogSubBean;
import com.huawei.pcg.msgtransfer.MsgTransSuperClass;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Ivs目录订阅
 */
public class CatalogSubscribeTrans extends MsgTransSuperClass
{

    @Override
    public String executeHttpToSipResp(Object object)
    {
        // Acknowledgements reuse the inherited buildCommonRspBean with the "Catalog" command.
        return buildCommonRspBean(object, "Catalog");
    }

    @Override
    public String executeHttpToSipReq(Object object)
    {
        // Only the sequence number and DeviceID of the CatalogSubBean are written; the output is
        // plain asXML with no encoding change, unlike the notify builder.
        CatalogSubBean httpCatalogSubscribeReqBean = (CatalogSubBean)object;
        Document document =
            MessageUtil.constructSipXmlSchema("Query", "Catalog",
                httpCatalogSubscribeReqBean.getMsgSeq());
        Element rootElement = document.getRootElement();
        rootElement.addElement("DeviceID").setText(
            httpCatalogSubscribeReqBean.getDeviceID());
        return document.asXML();
    }

    @Override
    public String commonErrorResp(Object object)
    {
        // No error body is produced for subscriptions; callers receive null.
        return null;
    }

    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        CatalogSubBean sipCatalogSubscribeReqBean;
        try
        {
            Document catalogSubscribeReqDocument = SecurityDocumentHelper.parseText(sipData);
            Element catalogSubscribeReqRootElement = catalogSubscribeReqDocument.getRootElement();
            // 获取设备编号DeviceID
            Element deviceIdElement =
                catalogSubscribeReqRootElement.element("DeviceID");
            // A missing DeviceID element yields null before any bean is created.
            if (deviceIdElement == null)
            {
                return null;
            }
            String deviceId = deviceIdElement.getTextTrim();
            // DeviceID must match the letters, digits, '-' and '_' pattern of up to 32 characters;
            // a failed check throws EIVSException, caught below.
            CommonMethod
                .checkSipParam(
                    "DeviceID",
                    deviceId,
                    true,
                    "[a-zA-Z0-9-_]{1,32}$");
            // 添加消息实体
            sipCatalogSubscribeReqBean = new CatalogSubBean();
            // 获取消息类型CmdType,必选
            sipCatalogSubscribeReqBean.setMsgType(catalogSubscribeReqRootElement.element(
                "CmdType").getTextTrim());
            // 获取消息序号SN，必选
            sipCatalogSubscribeReqBean.setMsgSeq(Integer.parseInt(catalogSubscribeReqRootElement.element(
                "SN").getTextTrim()));
            // 设置资源code
            sipCatalogSubscribeReqBean.setDeviceID(deviceId);
            // 订阅
            sipCatalogSubscribeReqBean.setDirect(2);
        }
        catch (DocumentException docEx)
        {
            // Parse and validation errors are swallowed without logging; the caller sees only a
            // null result.
            sipCatalogSubscribeReqBean = null;
        }
        catch (EIVSException eivsEx)
        {
            sipCatalogSubscribeReqBean = null;
        }
        return sipCatalogSubscribeReqBean;
    }

}
