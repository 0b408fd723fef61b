/*
 * Builds the XML bodies for a device-information query and its answer. An outgoing query is a
 * DeviceInfo Query with an empty Privilege and ignores its argument. The answer copies vendor and
 * model from the HTTP bean and fills result, firmware and camera count with fixed values. Incoming
 * SIP requests yield a new CatalogReqBean without reading the XML, and the other response-side
 * methods return null or false.
 */
package com.huawei.pcg.msgtransfer.db33;

import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.CatalogReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.DeviceInfoRspBean;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 *  设备信息查询消息、应答消息转换
 */
public class DeviceInfoTrans implements MsgTransProcessor
{
    @Override
    public String executeHttpToSipReq(Object object)
    {
        // The argument is not read, so every query body is identical.
        Document document = MessageUtil.constructDB33RequestSchema("Action");
        Element rootElement = document.getRootElement();
        Element queryElement = rootElement.addElement("Query");
        queryElement.addElement("Variable").setText("DeviceInfo");
        queryElement.addElement("Privilege").setText("");
        
        return StringUtil.modifyMessageEncodeType("UTF-8", document);
    }

    @Override
    public String executeHttpToSipResp(Object object)
    {
        // Only vendor and model come from the bean; any other argument type fails the cast.
        DeviceInfoRspBean httpDeviceInfoRespBean = (DeviceInfoRspBean) object;
        Document document = MessageUtil.constructDB33RequestSchema("Response");
        Element rootElement = document.getRootElement();
        Element queryResponseElement = rootElement.addElement("QueryResponse");
        queryResponseElement.addElement("Variable").setText("DeviceInfo");
        queryResponseElement.addElement("Result").setText("0");
        queryResponseElement.addElement("Manufacturer").setText(httpDeviceInfoRespBean.getVendor());
        queryResponseElement.addElement("Model").setText(httpDeviceInfoRespBean.getModel());
        // Firmware and camera count are constants, not values taken from the device.
        queryResponseElement.addElement("Firmware").setText("1.0");
        queryResponseElement.addElement("Maxcamera").setText("1");
        return StringUtil.modifyMessageEncodeType("UTF-8", document);
    }

    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        // sipData is ignored, so the caller gets an empty request bean for any input.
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
        return false;
    }

    @Override
    public String commonErrorResp(Object object)
    {
        return null;
    }
}
