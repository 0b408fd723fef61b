/*
 * Holds the vendor, model and result code from a device-info query reply and renders them, with
 * the device name and connection id taken from the catalog session, as a Content/DeviceInfo XML
 * string built with dom4j.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.msgtransfer.model.superbean.CatalogSuperBean;
import com.huawei.pcg.service.catalog.bean.CatalogSessionBean;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Device deviceinfo query response bean info
 */
public class DeviceInfoRspBean extends CatalogSuperBean
{

    //Device vendor
    private String vendor;
    
    //Device type
    private String model;
    
    //Device info query result
    private String resultCode;

    /**
     * Needs a non-null session bean; all four child elements are created in a fixed order, so
     * Model and Manufacturer appear empty rather than missing when no value is set, and resultCode
     * is never written.
     */
    public String buildNssXml(CatalogSessionBean catalogSessionBean)
    {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("Content");

        Element deviceInfo = root.addElement("DeviceInfo");
        Element deviceNameE = deviceInfo.addElement("DeviceName");
        Element deviceIdE = deviceInfo.addElement("DeviceId");
        Element modelE = deviceInfo.addElement("Model");
        Element vendorE = deviceInfo.addElement("Manufacturer");

        deviceNameE.addText(catalogSessionBean.getDeviceName());
        deviceIdE.addText(catalogSessionBean.getDeviceConnId());
        // A null or empty model leaves the Model element without text, so a model of "" yields
        // <Model/>.
        if (StringUtils.isNotEmpty(getModel()))
        {
            modelE.addText(getModel());
        }

        if (StringUtils.isNotEmpty(getVendor()))
        {
            vendorE.addText(getVendor());
        }
        // Serializes the whole document, including its XML declaration, into one string.
        return doc.asXML();
    }

    /**
     * @return vendor
     */
    public String getVendor()
    {
        return vendor;
    }

    /**
     * @param vendor
     *            vendor
     */
    public void setVendor(String vendor)
    {
        this.vendor = vendor;
    }

    /**
     * @return model
     */
    public String getModel()
    {
        return model;
    }

    /**
     * @param model
     *            model
     */
    public void setModel(String model)
    {
        this.model = model;
    }

    /**
     * @return resultCode
     */
    public String getResultCode()
    {
        return resultCode;
    }

    /**
     * @param resultCode
     *            resultCode
     */
    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }
}
