/*
 * Base for message converters: every MsgTransProcessor operation gets a default that subclasses
 * can override. Four defaults return null, while response recognition and response parsing do real
 * work on the common Response layout of SN, DeviceID and Result. Two protected helpers serve
 * subclasses: one writes a CommonRspBean back into that layout, the other copies common catalog
 * item fields into a CatalogSingleBean.
 */
package com.huawei.pcg.msgtransfer;

import com.huawei.pcg.common.constants.ResultType;
import com.huawei.pcg.common.constants.StatusType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.CameraTypeUtil;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.msgtransfer.model.httpbean.CommonRspBean;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * message transfer super class
 */
public abstract class MsgTransSuperClass implements MsgTransProcessor
{           
    /**
     * Returns null, which MsgTransHandler passes straight back to its caller; converters that
     * produce this message override it.
     */
    @Override
    public String executeHttpToSipReq(Object object)
    {
        return null;
    }
    
    @Override
    public String commonErrorResp(Object object)
    {
        return null;
    }
    
    @Override
    public Object executeSipRespXmlToBean(String sipData)
    {
        CommonRspBean sipEventNotifyRspBean = null;
        Document document;
        try
        {
            // A parse failure, or a Result or DeviceID rejected by checkSipParam, ends in a null
            // return instead of an exception.
            document = SecurityDocumentHelper.parseText(sipData);
            Element notifyRootElement = document.getRootElement(); 
            // A missing SN, DeviceID or Result element, or a non-numeric SN at the parseInt,
            // raises an unchecked exception that the catch blocks below do not handle.
            Element notifySnElement = notifyRootElement.element("SN");
            Element notifyDeviceIdElement = notifyRootElement.element("DeviceID");
            Element notifyResultElement = notifyRootElement.element("Result");
            String result = notifyResultElement.getTextTrim();
            String deviceId = notifyDeviceIdElement.getTextTrim();
            // Result must match OK|ERROR and DeviceID the letters, digits, hyphen and underscore
            // pattern of up to 32 characters; otherwise EIVSException leads to null.
            CommonMethod.checkSipParam("Result", result, true, "OK|ERROR");
            CommonMethod.checkSipParam("DeviceID", deviceId, true, "[a-zA-Z0-9-_]{1,32}$");
            sipEventNotifyRspBean = new CommonRspBean();
            sipEventNotifyRspBean.setMsgSeq(Integer.parseInt(notifySnElement.getTextTrim()));
            sipEventNotifyRspBean.setDeviceID(deviceId);
            // Maps the SIP result onto a code: OK becomes "0" and ERROR becomes "1";
            // buildCommonRspBean performs the reverse mapping.
            sipEventNotifyRspBean.setResultCode(result.equals(ResultType.OK.toString()) ? "0" : "1");  
        }
        catch (DocumentException docEx)
        {
            sipEventNotifyRspBean = null;
        }
        catch (EIVSException eivsEx)
        {
            sipEventNotifyRspBean = null;
        }
        return sipEventNotifyRspBean;
    }
    
    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        return null;
    }
    
    @Override
    public boolean isResponseMsg(String srcData)
    {
        // Plain text test: any string containing both an opening and a closing Response tag
        // counts, so "<Response></Response>" gives true while null or a Query body gives false.
        return (null != srcData && srcData.contains("<Response>") && srcData.contains("</Response>"));
    }
    
    @Override
    public String executeHttpToSipResp(Object object)
    {
        return null;
    }
    
    /**
     * build response xml format
     *
     * @param object temp object
     * @param cmdType cmd type
     * @return xml document
     */
    protected String buildCommonRspBean(Object object, String cmdType)
    {
        // The object must be a CommonRspBean, otherwise the cast throws ClassCastException.
        CommonRspBean commonRspBean = (CommonRspBean) object;
        // Any result code other than "0", including null, is written as ERROR.
        String result = "0".equals(commonRspBean.getResultCode()) ? ResultType.OK.toString() : ResultType.ERROR.toString();
        Document document = MessageUtil.constructSipXmlSchema("Response", cmdType, commonRspBean.getMsgSeq());
        document.getRootElement().addElement("DeviceID").setText(commonRspBean.getDeviceID());
        document.getRootElement().addElement("Result").setText(result);
        return document.asXML();
    }

    /**
     * build common catalog
     * 
     * @param catalogSingleBean
     * @param gItem
     */
    protected void buildFromElement(CatalogSingleBean catalogSingleBean, Element gItem) {
        // 生产商
        catalogSingleBean.setManufacturer(gItem.elementTextTrim("Manufacturer"));
        
        // 设备/区域/系统地址
        catalogSingleBean.setAddress(gItem.elementTextTrim("Address"));

        // 设备型号
        catalogSingleBean.setModel(gItem.elementTextTrim("Model"));
         // 设备状态
        catalogSingleBean.setStatus(StatusType.getValueByName(gItem.elementTextTrim("Status")));
        
        // 设备纬度
        catalogSingleBean.setLatitude(gItem.elementTextTrim("Latitude"));
        // 设备经度
        catalogSingleBean.setLongitude(gItem.elementTextTrim("Longitude"));
        // 摄像机类型扩展属性
        if ("01".equals(catalogSingleBean.getDevType())) {
            // 这个是默认值,如果找到其他值,就修改成其他值
            catalogSingleBean.setCamType("2");
            // For devType "01" the camera type starts at "2" and is replaced only when Info
            // contains PTZType, translated by CameraTypeUtil.transSip2Ivs; the caller must set
            // devType before this call, since it is read here but never set.
            Element infoElement = gItem.element("Info");
            if (null != infoElement) {
                Element ptzTypeElement = infoElement.element("PTZType");
                if (null != ptzTypeElement) {
                    // 如果找到其他值,就修改成其他值
                    catalogSingleBean.setCamType(CameraTypeUtil.transSip2Ivs(ptzTypeElement.getTextTrim()));
                }
            }
        }
        
    }
}
