/*
 * Builds XML bodies for a device-status query and its answer. The query is a fixed DeviceStatus
 * Query with an empty Privilege. The answer turns the HTTP bean's online flag into one status
 * code, which is reused in the Online, Status and Record fields; the remaining fields are fixed.
 * Incoming SIP requests yield a new CatalogReqBean without parsing, and response detection always
 * reports false.
 */
package com.huawei.pcg.msgtransfer.db33;

import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.CatalogReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.DeviceStatusRspBean;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 *  国标信令请求、响应消息转换
 */
public class DeviceStatusTrans implements MsgTransProcessor
{
    
    @Override
    public String executeHttpToSipReq(Object object)
    {
        Document document = MessageUtil.constructDB33RequestSchema("Action");
        Element rootElement = document.getRootElement();
        Element queryElement = rootElement.addElement("Query");
        // addText on a freshly created element leaves the same single text that setText would.
        queryElement.addElement("Variable").addText("DeviceStatus");
        queryElement.addElement("Privilege").addText("");
        return StringUtil.modifyMessageEncodeType("UTF-8", document);
    }

    @Override
    public String executeHttpToSipResp(Object object)
    {
        DeviceStatusRspBean httpDeviceStatusRespBean = (DeviceStatusRspBean) object;
        Document document = MessageUtil.constructDB33RequestSchema("Response");
        Element rootElement = document.getRootElement();
        Element queryResponseElement = rootElement.addElement("QueryResponse");
        // The flag is inverted: online "1" gives 0, while "0", null or any other value gives 1.
        String status = "1".equals(httpDeviceStatusRespBean.getOnline()) ? "0" : "1";
        queryResponseElement.addElement("Variable").setText("DeviceStatus");
        queryResponseElement.addElement("Result").setText("0");
        queryResponseElement.addElement("Online").setText(status);
        queryResponseElement.addElement("Status").setText(status);
        queryResponseElement.addElement("Errencodenum").setText("0");
        // Cameralist is written as an empty element.
        queryResponseElement.addElement("Cameralist");
        queryResponseElement.addElement("Record").setText(status);
        // SinceStartup is a constant, not a measured uptime.
        queryResponseElement.addElement("SinceStartup").setText("20100");
        return StringUtil.modifyMessageEncodeType("UTF-8", document);
    }
    
   

    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        // sipData is ignored, so every input yields an empty request bean.
        return new CatalogReqBean();
    }

    @Override
    public Object executeSipRespXmlToBean(String sipData)
    {
        return null;
    }

    @Override
    public boolean isResponseMsg(String srcData)
    {
        // This always returns false, so every message of this type is handled as a request.
        return false;
    }

    @Override
    public String commonErrorResp(Object object)
    {
        return null;
    }

}
