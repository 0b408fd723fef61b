/*
 * Translates device information queries and their answers between HTTP beans and SIP XML. A
 * CatalogReqBean becomes a DeviceInfo Query carrying its resource code as DeviceID. An incoming
 * Query is parsed back into a CatalogReqBean whose resource type is derived from the device ID. A
 * DeviceInfoRspBean becomes a DeviceInfo Response that carries Manufacturer and Model only on
 * success, and incoming responses are parsed with byte limits on those two fields. commonErrorResp
 * builds an ERROR Response from a request bean.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.constants.ResultType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.TransUtil;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.CatalogReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.DeviceInfoRspBean;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class DeviceInfoTrans implements MsgTransProcessor
{
    @Override
    public String executeHttpToSipReq(Object gSrcBean)
    {
        CatalogReqBean gDeviceInfoRequestBean = (CatalogReqBean) gSrcBean;
        Document document = MessageUtil.constructSipXmlSchema("Query",
            "DeviceInfo", gDeviceInfoRequestBean.getMsgSeq());
        document.getRootElement().addElement("DeviceID")
            .setText(gDeviceInfoRequestBean.getResourceCode());
        return document.asXML();
    }

    @Override
    public String executeHttpToSipResp(Object gSrcBean)
    {
        DeviceInfoRspBean gHttpDeviceInfoRespBean = (DeviceInfoRspBean) gSrcBean;
        Document deviceInfoDocument = MessageUtil.constructSipXmlSchema("Response",
            "DeviceInfo", gHttpDeviceInfoRespBean.getMsgSeq());
        Element newRootElement = deviceInfoDocument.getRootElement();
        newRootElement.addElement("DeviceID").setText(gHttpDeviceInfoRespBean.getResourceCode());
        // Result is added before the branch so it sits right after DeviceID; its text is set
        // inside the branch.
        Element result = newRootElement.addElement("Result");
        // Only code "0" counts as success, and only then are Manufacturer and Model appended after
        // Result; an error response holds just DeviceID and Result.
        if ("0".equals(gHttpDeviceInfoRespBean.getResultCode()))
        {
            result.setText(ResultType.OK.toString());
            newRootElement.addElement("Manufacturer").setText(gHttpDeviceInfoRespBean.getVendor());
            newRootElement.addElement("Model").setText(gHttpDeviceInfoRespBean.getModel());
        }
        else
        {
            result.setText(ResultType.ERROR.toString());
        }
        return deviceInfoDocument.asXML();
    }

    @Override
    public boolean isResponseMsg(String srcData)
    {
        // A substring test, not an XML parse; null returns false.
        return null != srcData && srcData.contains("<Response>") && srcData.contains("</Response>");
    }

    @Override
    public Object executeSipReqXmlToBean(String gSipData)
    {
        // The bean starts as null and is created only after DeviceID passes its check, so every
        // caught failure returns null.
        CatalogReqBean gSipDeviceInfoReqBean = null;
        try
        {
            Document document = SecurityDocumentHelper.parseText(gSipData);
            Element deviceInfoReqRootElement = document.getRootElement();
            Element cmdTypeElement = deviceInfoReqRootElement.element("CmdType");
            Element snElement = deviceInfoReqRootElement.element("SN");
            Element deviceIdElement = deviceInfoReqRootElement.element("DeviceID");
            // A missing DeviceID is passed on as null to the required-parameter check rather than
            // being dereferenced here.
            String deviceId = null == deviceIdElement ? null : deviceIdElement.getText().trim();
            CommonMethod.checkSipParam("DeviceID", deviceId, true, "[a-zA-Z0-9-_]{1,32}$");
            gSipDeviceInfoReqBean = new CatalogReqBean();
            // CmdType and SN are dereferenced directly: a missing one throws NullPointerException
            // and a non-numeric SN throws NumberFormatException, and neither is caught.
            gSipDeviceInfoReqBean.setMsgType(cmdTypeElement.getText().trim());
            gSipDeviceInfoReqBean.setMsgSeq(Integer.parseInt(snElement.getText().trim()));
            gSipDeviceInfoReqBean.setResourceCode(deviceIdElement.getText().trim());
            // The resource type comes from the device ID via TransUtil and must be 00, 01, 02 or
            // 03; otherwise EIVSException discards the partly filled bean.
            String resourceType = TransUtil.getResourceType(deviceId);
            CommonMethod.checkSipParam("ResourceType", resourceType, true,
                "00|01|02|03");
            gSipDeviceInfoReqBean.setResourceType(resourceType);
        }
        catch (DocumentException e)
        {
            gSipDeviceInfoReqBean = null;
        }
        catch (EIVSException e)
        {
            gSipDeviceInfoReqBean = null;
        }
        return gSipDeviceInfoReqBean;
    }

    @Override
    public Object executeSipRespXmlToBean(String gSipData)
    {
        // The bean is created up front; a length-limit failure returns null directly, and each
        // caught exception also resets it to null.
        DeviceInfoRspBean gSipDeviceInfoRespBean = new DeviceInfoRspBean();
        try
        {
            Document document = SecurityDocumentHelper.parseText(gSipData);
            Element deviceInfoRspRootElement = document.getRootElement();
            Element cmdTypeElement = deviceInfoRspRootElement.element("CmdType");
            Element snElement = deviceInfoRspRootElement.element("SN");
            String deviceId = deviceInfoRspRootElement.element("DeviceID").getTextTrim();
            String result = deviceInfoRspRootElement.element("Result").getTextTrim();
            // Result must be OK or ERROR, and DeviceID must match the same pattern as in the
            // request parser; DeviceID is checked but not stored in the bean.
            CommonMethod.checkSipParam("Result", result, true, "OK|ERROR");
            CommonMethod.checkSipParam("DeviceID", deviceId, true, "[a-zA-Z0-9-_]{1,32}$");
            // Manufacturer and Model fall back to this default when their elements are absent;
            // their content is never pattern-checked.
            String manufacturer = "examplevendor";
            Element manufacturerElement = deviceInfoRspRootElement.element("Manufacturer");
            if (null != manufacturerElement)
            {
                manufacturer = manufacturerElement.getTextTrim();
            }
            // Manufacturer字段内容不检查，但最大不超过32字节，超过的话直接丢弃
            if (32 < manufacturer.getBytes().length)
            {
                // The limit counts bytes in the platform default charset, not characters: in
                // UTF-8, 11 characters of 3 bytes each make 33 bytes and are rejected. Returning
                // null drops the whole response.
                return null;
            }

            String model = "examplevendor";
            Element modelElement = deviceInfoRspRootElement.element("Model");
            if (null != modelElement)
            {
                model = modelElement.getTextTrim();
            }

            // Model字段内容不检查，但最大不超过32字节，超过的话直接丢弃
            if (32 < model.getBytes().length)
            {
                // The same 32-byte limit applies to Model, and exceeding it also drops the whole
                // response.
                return null;
            }

            gSipDeviceInfoRespBean.setMsgType(cmdTypeElement.getTextTrim());
            gSipDeviceInfoRespBean.setMsgSeq(Integer.parseInt(snElement.getTextTrim()));
            // The result code keeps the text OK or ERROR, unlike the "0" or "1" that the device
            // control parser stores.
            gSipDeviceInfoRespBean.setResultCode(result);
            gSipDeviceInfoRespBean.setVendor(manufacturer);
            gSipDeviceInfoRespBean.setModel(model);
        }
        catch (DocumentException docEx)
        {
            gSipDeviceInfoRespBean = null;
        }
        catch (EIVSException eivsEx)
        {
            gSipDeviceInfoRespBean = null;
        }
        return gSipDeviceInfoRespBean;
    }

    @Override
    public String commonErrorResp(Object gObject)
    {
        // The error reply reuses the request's SN and resource code, so the caller must pass the
        // CatalogReqBean parsed from the query.
        CatalogReqBean gSipDeviceInfoReqBean = (CatalogReqBean) gObject;
        Document document = MessageUtil.constructSipXmlSchema("Response",
            "DeviceInfo", gSipDeviceInfoReqBean.getMsgSeq());
        document.getRootElement().addElement("DeviceID")
            .setText(gSipDeviceInfoReqBean.getResourceCode());
        Element result = document.getRootElement().addElement("Result");
        // The result is always ERROR here, and no Manufacturer or Model elements are added.
        result.setText(ResultType.ERROR.toString());
        return document.asXML();
    }
}
