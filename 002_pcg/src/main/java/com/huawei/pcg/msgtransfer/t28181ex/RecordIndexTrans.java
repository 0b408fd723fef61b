/*
 * The 28181-EX variant of record indexing builds its own RecordInfo query and chooses its own
 * request parsing. Everything else comes from the common RecordIndexTrans.
 */
package com.huawei.pcg.msgtransfer.t28181ex;

import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.msgtransfer.model.httpbean.NssRecordQueryReqBean;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class RecordIndexTrans extends com.huawei.pcg.msgtransfer.t28181common.RecordIndexTrans {

    @Override
    public String executeHttpToSipReq(Object object) {
        NssRecordQueryReqBean bean = (NssRecordQueryReqBean) object;
        PagerModel pagerModel = bean.getPagerModel();
        // The times and the record type come from the pager's query map under FROMTIME, TOTIME and
        // RECORDTYPE. Each is cast to String, so a value of any other type throws
        // ClassCastException.
        Map<String, Object> map = pagerModel.getQueryMap();

        String deviceId = bean.getCameraCode();

        String startTime = (String) map.get("FROMTIME");
        String endTime = (String) map.get("TOTIME");
        String recordType = (String) map.get("RECORDTYPE");
        //拼装报文
        Document document = MessageUtil.constructSipXmlSchema("Query", "RecordInfo", bean.getSipMsgSeq());
        Element rootElement = document.getRootElement();

        //时间转换为本地时间，样式："yyyy-MM-dd'T'HH:mm:ss"
        startTime = StringUtil.utc2Local(startTime, "yyyyMMddHHmmss", "yyyy-MM-dd'T'HH:mm:ss");
        // The input must be 14-digit yyyyMMddHHmmss text, and the output uses the
        // yyyy-MM-dd'T'HH:mm:ss form.
        endTime = StringUtil.utc2Local(endTime, "yyyyMMddHHmmss", "yyyy-MM-dd'T'HH:mm:ss");

        rootElement.addElement("DeviceID").setText(deviceId);
        // A time that converts to null is written as an empty element rather than left out.
        rootElement.addElement("StartTime").setText(startTime != null ? startTime : "");
        rootElement.addElement("EndTime").setText(endTime != null ? endTime : "");
        // Secrecy and IndistinctQuery are always 0. Only DeviceID, the two times and Type vary
        // between requests.
        rootElement.addElement("Secrecy").setText("0");
        rootElement.addElement("Type").setText(recordType);
        rootElement.addElement("IndistinctQuery").setText("0");

        return document.asXML();
    }

    /**
     * Delegates to the inherited two-argument parser with 4 as its second argument.
     */
    @Override
    public Object executeSipReqXmlToBean(String sipData) {
        return executeSipReqXmlToBean(sipData, 4);
    }

}
