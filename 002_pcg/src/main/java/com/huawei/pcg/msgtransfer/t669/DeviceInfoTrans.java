/*
 * Builds the SIP DeviceInfo query XML from an HTTP request bean, which uses the catalog request
 * bean type.
 */
package com.huawei.pcg.msgtransfer.t669;

import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.msgtransfer.model.httpbean.CatalogReqBean;

import org.dom4j.Document;

public class DeviceInfoTrans extends com.huawei.pcg.msgtransfer.t28181common.DeviceInfoTrans {

    @Override
    public String executeHttpToSipReq(Object objBean) {
        CatalogReqBean deviceInfoRequestBean = (CatalogReqBean) objBean;
        Document doc = MessageUtil.constructSipXmlSchema("Query", "DeviceInfo",
                deviceInfoRequestBean.getMsgSeq());
        // DeviceID and ResourceType are appended in this order under the Query root, which is
        // built with the request's message sequence.
        doc.getRootElement().addElement("DeviceID").setText(deviceInfoRequestBean.getResourceCode());
        doc.getRootElement().addElement("ResourceType").setText(deviceInfoRequestBean.getResourceType());
        return doc.asXML();
    }

}
