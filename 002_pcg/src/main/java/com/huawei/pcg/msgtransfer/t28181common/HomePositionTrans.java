/*
 * Turns an NSS home-position request into a SIP message body by handing the XML building to the
 * request bean's own buildSipXml. All other conversions return null. isResponseMsg treats any text
 * that contains both Response tags as a response.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.NssHomePositionReqBean;

public class HomePositionTrans implements MsgTransProcessor
{

    /**
     * Builds the sip home position request from the nss request.
     * 
     * @param httpBean nss request
     * @return sip message body
     */
    @Override
    public String executeHttpToSipReq(Object httpBean)
    {
        NssHomePositionReqBean nssHomePositionReqBean = (NssHomePositionReqBean)httpBean;
        return nssHomePositionReqBean.buildSipXml();
    }

    @Override
    public String executeHttpToSipResp(Object httpBean)
    {
        return null;
    }

    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        return null;
    }

    @Override
    public Object executeSipRespXmlToBean(String sipData)
    {
        return null;
    }

    @Override
    public String commonErrorResp(Object sipBody)
    {
        return null;
    }

    @Override
    public boolean isResponseMsg(String srcData)
    {
        // Null input gives false. The tags are matched as plain substrings, without parsing the
        // XML, so both the opening and closing tag must appear.
        return null != srcData && srcData.contains("<Response>") && srcData.contains("</Response>");
    }
}
