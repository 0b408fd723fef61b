/*
 * Converts GB28181 record-index queries between NSS paging requests and SIP RecordInfo XML. Going
 * out, it reads FROMTIME, TOTIME and RECORDTYPE from the pager query map, turns UTC compact times
 * into local ISO-style times and builds a Query document. The response direction hands XML
 * building and parsing to SipRecordQueryRespBean. Coming in, a request is parsed in a fixed order:
 * end time, then a start time that may be derived from it, then an interval check, then the bean's
 * fields, with IndistinctQuery read only for the 28181 extension protocol type. Any failure yields
 * null.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.NssRecordQueryReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryFieldBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryRespBean;
import com.huawei.pcg.sys.conf.Pcg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * GB28181 record query class.
 */
public class RecordIndexTrans implements MsgTransProcessor
{
    public static final MyLogger LOGGER = MyLogger.getLogger();

    @Override
    public String commonErrorResp(Object sipBody)
    {
        return null;
    }

    @Override
    public String executeHttpToSipReq(Object httpBean)
    {
        NssRecordQueryReqBean bean = (NssRecordQueryReqBean)httpBean;
        PagerModel pagerModel = bean.getPagerModel();
        // The query map must hold FROMTIME, TOTIME and RECORDTYPE as String values, because they
        // are cast directly.
        Map<String, Object> map = pagerModel.getQueryMap();

        String deviceId = bean.getCameraCode();
        String startTime = (String)map.get("FROMTIME");
        String endTime = (String)map.get("TOTIME");
        String recordType = (String)map.get("RECORDTYPE");

        Document document = MessageUtil.constructSipXmlSchema("Query", "RecordInfo", bean.getSipMsgSeq());
        Element rootElement = document.getRootElement();

        // Times arrive as UTC yyyyMMddHHmmss text and are sent as local time in
        // yyyy-MM-dd'T'HH:mm:ss form, the same form that getRecordStartTime and getRecordEndTime
        // parse on the inbound path.
        startTime = StringUtil.utc2Local(startTime, "yyyyMMddHHmmss", "yyyy-MM-dd'T'HH:mm:ss");
        endTime = StringUtil.utc2Local(endTime, "yyyyMMddHHmmss", "yyyy-MM-dd'T'HH:mm:ss");
        rootElement.addElement("DeviceID").setText(deviceId);
        rootElement.addElement("StartTime").setText(startTime);
        rootElement.addElement("EndTime").setText(endTime);
        // Secrecy is always sent as "0".
        rootElement.addElement("Secrecy").setText("0");
        rootElement.addElement("Type").setText(recordType);
        return document.asXML();
    }

    @Override
    public String executeHttpToSipResp(Object httpBean)
    {
        SipRecordQueryRespBean gRecordQueryRespBean = (SipRecordQueryRespBean)httpBean;
        Document gDocument = MessageUtil.constructSipXmlSchema("Response", "RecordInfo", gRecordQueryRespBean.getMsgSeq());
        // The response bean writes its own elements into the Response and RecordInfo document
        // created just above.
        gRecordQueryRespBean.buildSipXmlElement(gDocument);
        return gDocument.asXML();
    }

    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        // Delegates with protocol type 3. IndistinctQuery is parsed only when the given type
        // equals CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX.
        return executeSipReqXmlToBean(sipData, 3);
    }

    @Override
    public Object executeSipRespXmlToBean(String sipData)
    {
        SipRecordQueryRespBean gSipRecordQueryRespBean = new SipRecordQueryRespBean();
        try
        {
            // The bean parses the XML itself. Either exception leaves the method returning null,
            // but only a DocumentException is logged.
            gSipRecordQueryRespBean.executeSipRespXmlToBean(sipData);
        }
        catch (DocumentException docEx)
        {
            LOGGER.error("executeSipRespXmlToBean, parse xml fail.");
            gSipRecordQueryRespBean = null;
        }
        catch (EIVSException eivsEx)
        {
            gSipRecordQueryRespBean = null;
        }

        return gSipRecordQueryRespBean;
    }
    
    @Override
    public boolean isResponseMsg(String srcData)
    {
        return null != srcData && srcData.contains("<Response>") && srcData.contains("</Response>");
    }

    /**
     * <p>
     * Parse the sip request information into a record query bean.
     * </p>
     *
     * @param sipData
     *            sipData
     * @param protocolType
     *            protocolType
     * @return record query bean, or null when parsing fails
     */
    public SipRecordQueryReqBean executeSipReqXmlToBean(String sipData, int protocolType)
    {
        // The raw SIP body is logged at info level before parsing.
        LOGGER.info("executeSipReqXmlToBean", "transfer sip request information to bean." + "sip information[" + sipData + "]");
        SipRecordQueryReqBean gRecordQueryReqBean = null;

        try
        {
            Document document = SecurityDocumentHelper.parseText(sipData);
            Element root = document.getRootElement();

            // get end time
            String endTime = getRecordEndTime(root);

            // get start time
            String startTime = getRecordStartTime(root, endTime);

            // check recorde time interval
            checkRecordTimeInterval(endTime, startTime);

            // execute sip xml to bean
            gRecordQueryReqBean = new SipRecordQueryReqBean();
            // buildBasicFileds fills the request's remaining common fields from the same root
            // element.
            gRecordQueryReqBean.buildBasicFileds(root);

            gRecordQueryReqBean.setFieldList(buildRecordFieldList(root, endTime, startTime));

            if (protocolType == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX)
            {
                gRecordQueryReqBean.setIndistinctQuery(buildIndistinctQuery(root));
            }

        }
        catch (EIVSException e)
        {
            LOGGER.error("executeSipReqXmlToBean", "1", "parse xml fail.", e);
            gRecordQueryReqBean = null;
        }
        catch (DocumentException e)
        {
            LOGGER.error("executeSipReqXmlToBean", "1", "parse xml fail.", e);
            gRecordQueryReqBean = null;
        }
        catch (ParseException e)
        {
            LOGGER.error("executeSipReqXmlToBean", "1", "parse xml fail.", e);
            gRecordQueryReqBean = null;
        }

        return gRecordQueryReqBean;
    }

    /**
     * build IndistinctQuery.
     *
     * @param root
     *            root
     * @return IndistinctQuery
     * @throws EIVSException
     *             EIVSException
     */
    private static int buildIndistinctQuery(Element root) throws EIVSException
    {
        Element indistinctQueryElement = root.element("IndistinctQuery");
        // With no IndistinctQuery element the value is 2. A present element must be exactly 0 or
        // 1, so the method returns 0, 1 or 2.
        String indistinctQuery = "2";

        if (null != indistinctQueryElement)
        {
            indistinctQuery = indistinctQueryElement.getText();
            CommonMethod.checkSipParam("IndistinctQuery", indistinctQuery, true, "0|1");
        }

        return Integer.parseInt(indistinctQuery);
    }

    /**
     * build record field list.<br>
     *
     * @param root
     *            root
     * @param endTime
     *            endTime
     * @param startTime
     *            startTime
     * @return Field List
     */
    private List<SipRecordQueryFieldBean> buildRecordFieldList(Element root, String endTime, String startTime)
    {
        List<SipRecordQueryFieldBean> fieldList = new ArrayList<SipRecordQueryFieldBean>();
        // DeviceID is trimmed and becomes the exact-match CameraCode field.
        fieldList.add(new SipRecordQueryFieldBean("CameraCode", root.elementTextTrim("DeviceID"),
            "EXACT", ""));
        // RecordType is a three-character flag string from getRecordMethod; for example, "manual"
        // gives "100". A missing Type element means "all".
        fieldList.add(new SipRecordQueryFieldBean("RecordType",
            new String(getRecordMethod(StringUtils.defaultString(root.elementTextTrim("Type"), "all"))),
            "EXACT", ""));

        // RecordMethod, OperatorID and QueryType are fixed values that do not depend on the
        // request.
        fieldList.add(new SipRecordQueryFieldBean("RecordMethod", "PLAT", "EXACT", ""));
        fieldList.add(new SipRecordQueryFieldBean("FromTime", startTime, "EXACT", ""));
        fieldList.add(new SipRecordQueryFieldBean("ToTime", endTime, "EXACT", ""));
        fieldList.add(new SipRecordQueryFieldBean("OperatorID", "0",
            "EXACT", ""));
        fieldList.add(new SipRecordQueryFieldBean("QueryType", "0",
            "EXACT", ""));

        return fieldList;
    }

    /**
     * Check record startTime or endTime is < queryTimeInterval.
     * 
     * @param endTime
     *            endTime
     * @param startTime
     *            startTime
     * @throws ParseException
     *             ParseException
     * @throws EIVSException
     *             EIVSException
     */
    private void checkRecordTimeInterval(String endTime, String startTime) throws ParseException, EIVSException
    {
        // SimpleDateFormat is lenient by default, so a month field of 13 rolls over into the next
        // year. Formatting the parsed date again and comparing it with the input text rejects such
        // values.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date startDate = dateFormat.parse(startTime);
        Date endDate = dateFormat.parse(endTime);

        long startLong = startDate.getTime();
        long endLong = endDate.getTime();
        // The limit is the configured number of days in milliseconds. For example, 7 days gives 7
        // × 86,400,000 = 604,800,000.
        long searchTime = Pcg.getRecordSearchDay() * 86400000L;

        // The end must be strictly later than the start, so equal times are rejected, and the span
        // may equal the limit but not exceed it.
        if (!startTime.equals(dateFormat.format(startDate)) || !endTime.equals(dateFormat.format(endDate)) || ((endLong - startLong) <= 0)
            || ((endLong - startLong) > searchTime))
        {
            throw new EIVSException("1",
                "startTime must be less than endTime or seven days among startTime and endTime.");
        }
    }

    /**
     * Get Record EndTime. <br/>
     *
     * @param root
     * @return EndTime
     */
    private String getRecordEndTime(Element root)
    {
        // elementTextTrim returns null for a missing element, which isEmpty treats as empty.
        String endTime = root.elementTextTrim("EndTime");
        if (StringUtils.isEmpty(endTime))
        {
            // A missing EndTime becomes the current time in compact form. Both branches are then
            // treated as local time and converted to UTC below.
            endTime = DateUtils.getCurrentDateTime("yyyyMMddHHmmss");
        }
        else
        {
            // An explicit EndTime arrives as yyyy-MM-dd'T'HH:mm:ss and is converted to compact
            // yyyyMMddHHmmss form.
            endTime = DateUtils.dateTimeFormateConvert(endTime, "yyyy-MM-dd'T'HH:mm:ss", "yyyyMMddHHmmss");
        }
        endTime = StringUtil.local2utc(endTime, "yyyyMMddHHmmss", "yyyyMMddHHmmss");
        
        return endTime;
    }

    /**
     * Get Record StartTime. <br/>
     *
     * @param root
     * @param endTime
     * @return startTime
     */
    private String getRecordStartTime(Element root, String endTime)
    {
        String startTime = root.elementTextTrim("StartTime");
        if (StringUtils.isEmpty(startTime))
        {
            // A missing StartTime is taken from getYesterdayTime relative to the resolved end
            // time, which is already UTC.
            startTime = DateUtils.getYesterdayTime("yyyyMMddHHmmss", endTime);
        }
        else
        {
            // An explicit StartTime gets the same format change and local-to-UTC conversion as the
            // end time, so both values are comparable in checkRecordTimeInterval.
            startTime = DateUtils.dateTimeFormateConvert(startTime, "yyyy-MM-dd'T'HH:mm:ss", "yyyyMMddHHmmss");
            startTime = StringUtil.local2utc(startTime, "yyyyMMddHHmmss", "yyyyMMddHHmmss");
        }
        
        return startTime;
    }

    /**
     * Convert record type into manual/time/alarm flags.
     * 
     * @param type
     *            type
     * @return record method flags
     */
    private char[] getRecordMethod(String type)
    {
        // "plan" is treated as a synonym for "time" before the flags are set, so "plan" gives
        // "010".
        type = type.replaceAll("plan", "time");
        // The flag positions are manual, time and alarm.
        char[] methods = {'0', '0', '0'};

        // These are substring tests, so a combined value such as "manual,alarm" gives "101", and
        // unknown text gives "000".
        if (type.contains("manual")) methods[0] = '1';
        if (type.contains("time")) methods[1] = '1';
        if (type.contains("alarm")) methods[2] = '1';
        // Only the exact value "all" sets every flag, giving "111".
        if (type.equals("all"))
        {
            methods[0] = '1';
            methods[1] = '1';
            methods[2] = '1';
        }
        return methods;
    }
}
