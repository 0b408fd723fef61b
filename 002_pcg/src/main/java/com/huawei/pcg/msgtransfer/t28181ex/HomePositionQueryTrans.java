/*
 * Converts a home position query by reusing PresetQueryTrans for everything except the response.
 * executeHttpToSipResp takes a SipPresetQueryRspBean carrying a HomePositionInfo. It writes a
 * Response/HomePositionQuery document holding DeviceID and one HomePosition element with Enabled,
 * ResetTime and PresetIndex.
 */
package com.huawei.pcg.msgtransfer.t28181ex;

import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.msgtransfer.model.sipbean.SipPresetQueryRspBean;
import com.huawei.pcg.service.device.bean.HomePositionInfo;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Converts HomePositionQuery messages. The request is read as a preset query; the response carries
 * the home position that SMU returned (WaitTime as ResetTime).
 */
public class HomePositionQueryTrans extends PresetQueryTrans {

    @Override
    public String executeHttpToSipResp(Object object) {
        SipPresetQueryRspBean rspBean = (SipPresetQueryRspBean) object;
        // The bean must carry a HomePositionInfo; if it is null, the getters below throw a
        // NullPointerException.
        HomePositionInfo homePositionInfo = rspBean.getHomePositionInfo();

        Document document = MessageUtil.constructSipXmlSchema("Response", "HomePositionQuery", rspBean.getSn());
        Element root = document.getRootElement();
        root.addElement("DeviceID").setText(rspBean.getDeviceID());

        // Exactly one HomePosition element is written, with its three children in a fixed order.
        Element homePosition = root.addElement("HomePosition");
        homePosition.addElement("Enabled").setText(homePositionInfo.getEnabled());
        homePosition.addElement("ResetTime").setText(homePositionInfo.getResetTime());
        homePosition.addElement("PresetIndex").setText(homePositionInfo.getPresetIndex());
        return document.asXML();
    }
}
