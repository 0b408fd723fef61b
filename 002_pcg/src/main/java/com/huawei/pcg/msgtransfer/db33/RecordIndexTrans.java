/*
 * Converts record index (file list) queries and their replies between internal beans and DB33 XML,
 * in both directions. executeHttpToSipReq builds an Action/Query FileList request from the pager's
 * query map. executeSipReqXmlToBean parses such a request into a query field list with a checked
 * time window. executeHttpToSipResp writes a record list as a QueryResponse, and
 * executeSipRespXmlToBean reads a QueryResponse back into record beans. On the XML side record
 * types are a numeric FileType (1 time, 3 alarm, 4 manual, 23 all); on the bean side they are
 * three-character flag strings. The class holds no state besides the logger, and both XML readers
 * go through parseXml.
 */
package com.huawei.pcg.msgtransfer.db33;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.NssRecordQueryReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryFieldBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryRespBean;
import com.huawei.pcg.service.record.bean.RecordDataBean;
import com.huawei.pcg.sys.conf.Pcg;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class RecordIndexTrans implements MsgTransProcessor
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Reads the text with a SAXReader after turning off external general entities, external
     * parameter entities and external DTD loading. If the parser rejects one of these features,
     * the SAXException is rethrown as a DocumentException, so callers only need to handle one
     * exception type.
     */
    private static Document parseXml(String text) throws DocumentException
    {
        SAXReader reader = new SAXReader();
        try
        {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (SAXException e)
        {
            throw new DocumentException(e.getMessage(), e);
        }
        return reader.read(new StringReader(text));
    }
    
    /**
     * Builds the DB33 Action/Query message (Variable FileList) for a record index query.
     */
    @Override
    public String executeHttpToSipReq(Object obj)
    {
        // The argument must be an NssRecordQueryReqBean, or this cast throws ClassCastException.
        NssRecordQueryReqBean gRecordQueryReqBean = (NssRecordQueryReqBean) obj;
        PagerModel pagerTmp = gRecordQueryReqBean.getPagerModel();
        Map<String, Object> whereRuleTmp = pagerTmp.getQueryMap();

        Document doc = MessageUtil.constructDB33RequestSchema("Action");
        Element qElementTmp = doc.getRootElement().addElement("Query");
        qElementTmp.addElement("Variable").setText("FileList");
        qElementTmp.addElement("Privilege").setText("");
        // FROMTIME and TOTIME are cast straight to String, so a non-String value in the map
        // throws. Both are converted from UTC yyyyMMddHHmmss to local time in the DB33
        // yyyyMMdd'T'HHmmss'Z' layout.
        String fromTimeTmp = (String) whereRuleTmp.get("FROMTIME");
        String toTimeTmp = (String) whereRuleTmp.get("TOTIME");
        fromTimeTmp = StringUtil.utc2Local(fromTimeTmp,
        		"yyyyMMddHHmmss",
        		"yyyyMMdd'T'HHmmss'Z'");
        
        toTimeTmp = StringUtil.utc2Local(toTimeTmp,
        		"yyyyMMddHHmmss",
        		"yyyyMMdd'T'HHmmss'Z'");
        
        // A null time, from a missing key or a failed conversion, still produces the element, just
        // with empty text.
        qElementTmp.addElement("BeginTime").setText((fromTimeTmp != null) ? fromTimeTmp
                : "");
        qElementTmp.addElement("EndTime").setText((toTimeTmp != null) ? toTimeTmp
                : "");
        qElementTmp.addElement("FromIndex")
                .setText(gRecordQueryReqBean.getFromIndex() + "");
        qElementTmp.addElement("ToIndex")
                .setText(gRecordQueryReqBean.getToIndex() + "");
        // Maps the query map's record type to FileType: time gives 1, alarm 3 and manual 4. Any
        // other value, including null, gives 23, which executeSipReqXmlToBean reads as all three
        // types.
        int fileType = 23;
        String recordType = (String) whereRuleTmp.get("RECORDTYPE");
        if ("time".equals(recordType))
        {
            fileType = 1;
        }
        else if ("alarm".equals(recordType))
        {
            fileType = 3;
        }
        else if ("manual".equals(recordType))
        {
            fileType = 4;
        }
        else
        {
            fileType = 23;
        }
        qElementTmp.addElement("FileType").setText(fileType + "");
        // Serializes the document with a UTF-8 encoding declaration.
        return StringUtil.modifyMessageEncodeType(
                "UTF-8", doc);
    }
    
    /**
     * Builds the DB33 Response/QueryResponse message carrying the record file list.
     */
    @Override
    public String executeHttpToSipResp(Object obj)
    {
        // The argument must be a SipRecordQueryRespBean.
        SipRecordQueryRespBean gRecordQueryRespBean = (SipRecordQueryRespBean) obj;
        Document doc = MessageUtil.constructDB33RequestSchema("Response");
        doc.setXMLEncoding(gRecordQueryRespBean.getEncodeType());
        Element qResponseElementTmp = doc.getRootElement().addElement(
                "QueryResponse");
        qResponseElementTmp.addElement("Variable").setText("FileList");
        Element resultElementTmp = qResponseElementTmp.addElement("Result");
        List<RecordDataBean> recordDataBeans = gRecordQueryRespBean
                .getRecordList();
        // The result code is parsed as an int, so a null or non-numeric code throws
        // NumberFormatException. Zero writes Result 0 with counts and the file list. Any other
        // value writes only Result 1.
        if (0 == Integer.parseInt(gRecordQueryRespBean.getResultCode()))
        {
            resultElementTmp.setText("0");
            qResponseElementTmp.addElement("RealFileNum").setText(
                    gRecordQueryRespBean.getSumNum() + "");
            qResponseElementTmp.addElement("FromIndex").setText(
                    gRecordQueryRespBean.getFromIndex() + "");
            qResponseElementTmp.addElement("ToIndex").setText(
                    gRecordQueryRespBean.getToIndex() + "");
            Element fileElesTmp = qResponseElementTmp.addElement("FileInfolist");
            Element fileEleTmp = null;
            RecordDataBean recordDataBeanTmp = null;
            String startTime = null;
            String endTime = null;
            // On success the record list must be non-null. An empty list yields an empty
            // FileInfolist.
            for (int i = 0; i < recordDataBeans.size(); i++)
            {
                recordDataBeanTmp = recordDataBeans.get(i);
                fileEleTmp = fileElesTmp.addElement("Item");
                startTime = DateUtils.dateTimeFormateConvert(recordDataBeanTmp.getStartTime(),
                		"yyyyMMddHHmmss", 
                		"yyyyMMdd'T'HHmmss'Z'");
                
                endTime = DateUtils.dateTimeFormateConvert(recordDataBeanTmp.getEndTime(),
                		"yyyyMMddHHmmss", 
                		"yyyyMMdd'T'HHmmss'Z'");
                
                // Without a file name, the raw times are joined, giving "startTime_endTime" in
                // yyyyMMddHHmmss form.
                if (recordDataBeanTmp.getFileName() != null)
                {
                	fileEleTmp.addElement("Name").setText(
                            recordDataBeanTmp.getFileName());
                }
                else
                {
                	fileEleTmp.addElement("Name").setText(
                			recordDataBeanTmp.getStartTime() + "_" + recordDataBeanTmp.getEndTime());
                }
                fileEleTmp.addElement("BeginTime").setText(startTime);
                fileEleTmp.addElement("EndTime").setText(endTime);
                
                long begin = 0;
                long end = 0;
                begin = DateUtils.getTime(recordDataBeanTmp.getStartTime(), "yyyyMMddHHmmss");
                end = DateUtils.getTime(recordDataBeanTmp.getEndTime(), "yyyyMMddHHmmss");
                // FileSize is an estimate of 1 MiB per second of recording, not a real size. For
                // example, 60 seconds gives 60*1024*1024 = 62914560. The integer division by 1000
                // drops partial seconds first.
                long m3u8Size = ((end-begin)/1000)*1024*1024;
                fileEleTmp.addElement("FileSize").setText(m3u8Size + "");
                
                // Reverses the flag strings from executeSipRespXmlToBean: "010" gives 1, "001"
                // gives 3 and "100" gives 4. Anything else, such as "111", gives 23.
                int resType = 23;
                String type = recordDataBeanTmp.getRecordType();
                // PLAN counts as time (010), giving 1. Lower-casing uses the default locale. A null
                // record type throws NullPointerException.
                type = type.equals("PLAN")?"010":type.toLowerCase(Locale.getDefault());
                if (type.equals("010"))
                {
                    resType = 1;
                }
                else if (type.equals("001"))
                {
                    resType = 3;
                }
                else if (type.equals("100"))
                {
                    resType = 4;
                }
                else
                {
                    resType = 23;
                }
                fileEleTmp.addElement("RecordType").setText(resType + "");
                // No playback URL is supplied, so VodUrl is always empty.
                fileEleTmp.addElement("VodUrl").setText("");
            }
        }
        else
        {
            resultElementTmp.setText("1");
        }
        return StringUtil.modifyMessageEncodeType(
                "UTF-8", doc);
    }
    
    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
    	LOGGER.info("executeSipReqXmlToBean", "transfer sip request information to bean.sip information[" + sipData + "]");
        SipRecordQueryReqBean gRecordQueryReqBean = null;
        
        try
        {
            Document document = parseXml(sipData);
            Element queryElement = document.getRootElement().element("Query");
            // FileType is required. If the element is missing or non-numeric, parseInt throws, and
            // the catch below turns that into a null result.
            int fileType = Integer.parseInt(queryElement.elementTextTrim("FileType"));
            
            String utcStartTime = queryElement.elementTextTrim("BeginTime");
            String utcEndTime = queryElement.elementTextTrim("EndTime");
            
            // A missing EndTime defaults to the current time. In both branches the value is then
            // shifted from local time to UTC at the following local2utc call.
            String endTime;
            if (StringUtils.isEmpty(utcEndTime))
            {
                endTime = DateUtils.getCurrentDateTime("yyyyMMddHHmmss");
            }
            else
            {
                endTime = DateUtils.dateTimeFormateConvert(
                		utcEndTime, 
                		"yyyyMMdd'T'HHmmss'Z'", 
                		"yyyyMMddHHmmss");
            }
            endTime = StringUtil.local2utc(endTime,"yyyyMMddHHmmss","yyyyMMddHHmmss");
            
            String startTime;
            // A missing BeginTime is derived from endTime, which is already UTC, so it gets no
            // further shift. A supplied BeginTime is reformatted and then shifted to UTC like
            // EndTime.
            if (StringUtils.isEmpty(utcStartTime))
            {
                startTime = DateUtils.getYesterdayTime("yyyyMMddHHmmss", endTime);
            }
            else
            {
                startTime = DateUtils.dateTimeFormateConvert(
                		utcStartTime,
                		"yyyyMMdd'T'HHmmss'Z'", 
                		"yyyyMMddHHmmss");
                startTime = StringUtil.local2utc(startTime,"yyyyMMddHHmmss","yyyyMMddHHmmss");
            }
                       
            // Re-parsing and re-formatting each time rejects values that lenient parsing silently
            // rolls over. For example, a month of 13 formats back as a different string and fails
            // the equality check.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Date startD = null;
			Date endD = null;
			
			startD = dateFormat.parse(startTime);
			endD = dateFormat.parse(endTime);
				
			long startL = startD.getTime();
			long endL = endD.getTime();	
            // The configured day limit in milliseconds: 7 days gives 604800000. The window must be
            // strictly positive and no longer than this, so equal start and end times are
            // rejected. The long literal keeps the multiplication in long arithmetic.
            long recordSearchDay = Pcg.getRecordSearchDay() * 86400000L;
			
			if((!(startTime.equals(dateFormat.format(startD)))) || (!(endTime.equals(dateFormat.format(endD))))|| ((endL - startL) <= 0 ) || ((endL - startL) > recordSearchDay)){
				throw new EIVSException("1","startTime must be less than endTime or seven days among startTime and endTime.");
			}

            List<SipRecordQueryFieldBean> fieldList = new ArrayList<SipRecordQueryFieldBean>();
            // Flag positions are manual, time and alarm. FileType 4 gives "100", 1 gives "010", 2
            // or 3 gives "001", and 23 gives "111". Any other FileType throws, which ends with a
            // null result.
            char[] recordType =
                {'0', '0', '0'};
            if (fileType == 4)
            {
                recordType[0] = '1';
            }
            else if (fileType == 1)
            {
                recordType[1] = '1';
            }
            else if (fileType == 2 || fileType == 3)
            {
                recordType[2] = '1';
            }
            else if (fileType == 23)
            {
                recordType[0] = '1';
                recordType[1] = '1';
                recordType[2] = '1';
            }
            else
            {
                throw new EIVSException("1", "wrong fieltype in recordquery");
            }
            // Besides the record type and the time window, the remaining fields are fixed:
            // RecordMethod PLAT, OperatorID 0 and QueryType 0, all matched exactly.
            fieldList.add(new SipRecordQueryFieldBean("RecordType",
                    new String(recordType), "EXACT", ""));
            fieldList.add(new SipRecordQueryFieldBean("RecordMethod", "PLAT",
                    "EXACT", ""));
            fieldList.add(new SipRecordQueryFieldBean("FromTime", startTime, "EXACT", ""));
            fieldList.add(new SipRecordQueryFieldBean("ToTime", endTime, "EXACT", ""));
            fieldList.add(new SipRecordQueryFieldBean("OperatorID", "0", "EXACT", ""));
            fieldList.add(new SipRecordQueryFieldBean("QueryType", "0", "EXACT", ""));
            
            gRecordQueryReqBean = new SipRecordQueryReqBean();
            // FromIndex and ToIndex must be present integers, or the whole request fails to null.
            gRecordQueryReqBean.setFromIndex(Integer.parseInt(queryElement.elementTextTrim("FromIndex")));
            gRecordQueryReqBean.setToIndex(Integer.parseInt(queryElement.elementTextTrim("ToIndex")));
            gRecordQueryReqBean.setFieldList(fieldList);
        }
        catch (Exception e)
        {
            // Every failure (parse, validation or missing element) is logged, and null is
            // returned, so callers must check for null.
            LOGGER.error("executeSipReqXmlToBean","1", "parse xml fail.", e);
            gRecordQueryReqBean = null;
        }
        
        return gRecordQueryReqBean;
    }
    
    @Override
    public Object executeSipRespXmlToBean(String sipData)
    {
        // Stays null unless parsing gets far enough to build a bean.
        SipRecordQueryRespBean gSipRecordQueryRespBean = null;
        
        try
        {
            Document doc = parseXml(sipData);
            // A missing QueryResponse element makes the next line throw NullPointerException,
            // which the catch turns into a null result.
            Element gRootElment = doc.getRootElement().element("QueryResponse");
            
            Element resultElement = gRootElment.element("Result");
            // A response without a Result element is treated as success.
            String result = "0";
            if (null != resultElement)
            {
                result = resultElement.getTextTrim();
            }
            // Non-zero result: return a failure response right away
            if (!"0".equals(result))
            {
                gSipRecordQueryRespBean = new SipRecordQueryRespBean();
                gSipRecordQueryRespBean.setResultCode("1");
                return gSipRecordQueryRespBean;
            }
            
            // <RealFileNum>2</RealFileNum>
            Element sumNumElement = gRootElment.element("RealFileNum");
            String sumNum = sumNumElement.getTextTrim();
            // RealFileNum must contain only digits. It is later parsed into SumNum.
            CommonMethod.checkSipParam("RealFileNum", sumNum,true, "^\\d*$");
            Element recordListElement = gRootElment.element("FileInfolist");
            Iterator<?> itemIterator = recordListElement.elementIterator("Item");
            List<RecordDataBean> recordDataList = new ArrayList<RecordDataBean>();
            RecordDataBean recordDataBean = null;
            Element recordDateInfoElement = null;
            String name = "";
            String startTime = "";
            String endTime = "";
            String recordType = "";
            String resType = "";
            while (itemIterator.hasNext())
            {
                recordDateInfoElement = (Element) itemIterator.next();
                recordDataBean = new RecordDataBean();
                // name is declared outside the loop and reset for each Item. An Item without
                // Name gets an empty string.
                Element nameE = recordDateInfoElement.element("Name");
                // Resetting here stops a Name from an earlier Item carrying over.
                name = "";
                if (nameE != null)
                {
                	name = nameE.getTextTrim();
                }
                
				startTime = recordDateInfoElement.elementTextTrim("BeginTime");
				endTime = recordDateInfoElement.elementTextTrim("EndTime");
				                
                // Item times are accepted in either the dashed ISO layout or the compact DB33
                // layout, and normalized to yyyyMMddHHmmss.
                startTime = DateUtils.tryDateTimeFormateConvert(startTime,
                		new String[]{"yyyy-MM-dd'T'HH:mm:ss",
									 "yyyyMMdd'T'HHmmss'Z'"}, 
                		"yyyyMMddHHmmss");
                // One Item with an unparseable time fails the whole response, because the
                // exception is caught below and null is returned.
                if (null == startTime)
                {
                    throw new EIVSException("1", "startTime formater error.");
                }
                
                endTime = DateUtils.tryDateTimeFormateConvert(endTime,
                		new String[]{"yyyy-MM-dd'T'HH:mm:ss",
                		"yyyyMMdd'T'HHmmss'Z'"}, 
                		"yyyyMMddHHmmss");
                if (null == endTime)
                {
                    throw new EIVSException("1", "endTime formater error.");
                }
                                
                recordDataBean.setFileName(name);
                recordDataBean.setStartTime(startTime);
                recordDataBean.setEndTime(endTime);
                // The incoming size is ignored and stored as "0", and each record is marked as
                // platform recorded.
                recordDataBean.setFileSize("0");
                recordDataBean.setRecordMethod("PLAT");
                
                // A missing RecordType gives null, and equals then throws, failing the whole
                // response. Code 1 maps to "010", 3 to "001" and 4 to "100". Every other code,
                // including 2, maps to "111".
                recordType = recordDateInfoElement.elementTextTrim("RecordType");
                if (recordType.equals("1"))
                {
                    resType = "010";
                }
                else if (recordType.equals("3"))
                {
                	resType = "001";
                }
                else if (recordType.equals("4"))
                {
                	resType = "100";
                }
                else
                {
                	resType = "111";
                }
                recordDataBean.setRecordType(resType);
                
                recordDataList.add(recordDataBean);
            }
            
            gSipRecordQueryRespBean = new SipRecordQueryRespBean();
            gSipRecordQueryRespBean.setSumNum(Integer.parseInt(sumNum));
            // The reply's own FromIndex and ToIndex are not read. The range is set to 1 through
            // SumNum, so RealFileNum 2 gives indexes 1 to 2.
            gSipRecordQueryRespBean.setFromIndex(1);
            gSipRecordQueryRespBean.setResultCode("0");
            gSipRecordQueryRespBean.setToIndex(gSipRecordQueryRespBean.getSumNum());
            gSipRecordQueryRespBean.setRecordList(recordDataList);
        }
        catch (Exception e)
        {
            // After any exception the method returns null, or the early failure bean if that was
            // already returned.
            LOGGER.error("executeSipRespXmlToBean","parse xml fail",e);
        }
        
        return gSipRecordQueryRespBean;
    }
    
    @Override
    public boolean isResponseMsg(String srcData)
    {
        // Always reports false, whatever the input.
        return false;
    }
    
    @Override
    public String commonErrorResp(Object in)
    {
        // No error response is built; this always returns null.
        return null;
    }
}
