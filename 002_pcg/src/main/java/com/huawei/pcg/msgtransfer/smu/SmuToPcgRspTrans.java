/*
 * Turns XML response strings, plus one command object, into the gateway's response beans for home
 * position, record index, PTZ control, stream URL, preset list and camera stream configuration.
 * Each static method parses the text with SecurityDocumentHelper, reads fixed child elements of
 * the root into a freshly built bean, and returns it. Most methods log an XML DocumentException
 * and return null instead of throwing. The record index parser does the most work: it also sorts
 * the records, clamps the start of overlapping records of the same type, and filters out records
 * that fail isValid. The methods keep no state between calls apart from the shared logger.
 */
package com.huawei.pcg.msgtransfer.smu;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.PtzPresetInfo;
import com.huawei.pcg.msgtransfer.model.httpbean.NssGetCameraStreamCfgRespBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssPtzCtrlRespBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamStartGetUrlRespBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipPresetQueryRspBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryRespBean;
import com.huawei.pcg.service.device.bean.HomePositionInfo;
import com.huawei.pcg.service.media.bean.CameraBean;
import com.huawei.pcg.service.record.bean.RecordDataBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public final class SmuToPcgRspTrans {
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * <br>Private constructor, avoid initiated by others.
     */
    private SmuToPcgRspTrans() {
    }
    
    /**
     * parse home position query response from SCC
     *
     * @param rspMessage response message
     * @return SipPresetQueryRspBean
     */
    public static SipPresetQueryRspBean parseHomePositionQueryRsp(String rspMessage) throws EIVSException {
        LOGGER.info("parseHomePositionQueryRsp", "parse homeposition query response. message:" + rspMessage);
        // Stays null when the XML cannot be parsed, so callers must handle a null result even
        // though the method declares EIVSException.
        SipPresetQueryRspBean presetQueryRespBean = null;
        Element rspRoot = null;
        Element elHomePosition = null;
        HomePositionInfo homePositionInfo = null;
        Document xmlDoc = null;
        
        try {
            xmlDoc = SecurityDocumentHelper.parseText(rspMessage);
            rspRoot = xmlDoc.getRootElement();
            // The root must contain GuardPositionPara, because the camera code and all three
            // home-position values are read from inside it rather than from the root.
            elHomePosition = rspRoot.element("GuardPositionPara");
            presetQueryRespBean = new SipPresetQueryRspBean();
            presetQueryRespBean.setDeviceID(elHomePosition.elementTextTrim("CameraCode"));
            
            homePositionInfo = new HomePositionInfo();
            // elementTextTrim yields trimmed text, or null when the child element is absent, so
            // missing fields reach the bean as null rather than as an error.
            homePositionInfo.setEnabled(elHomePosition.elementTextTrim("Enabled"));
            homePositionInfo.setResetTime(elHomePosition.elementTextTrim("WaitTime"));
            homePositionInfo.setPresetIndex(elHomePosition.elementTextTrim("PresetIndex"));
            presetQueryRespBean.setHomePositionInfo(homePositionInfo);
        } catch (DocumentException e) {
            // Only logged; nothing is rethrown, and the method returns the still-null bean.
            LOGGER.error("parseHomePositionQueryRsp", "1", "xml error:" + rspMessage, e);
        
        }
        
        return presetQueryRespBean;
    }  

    /**
     * <br>
     *
     * @param recordeIndex String
     * @param resultCode String
     * @param cameraBean CameraBean
     * @return SipRecordQueryRespBean
     **/
    public static SipRecordQueryRespBean parseRecordIndexQueryResponse(String recordeIndex, String resultCode,
        CameraBean cameraBean) {
        LOGGER.info("parseRecordIndexQueryResponse", "parse record Index query response,information[" + recordeIndex
            + "]");
        // The result code is stored before any parsing, so a non-zero code still yields a bean
        // that the caller can inspect.
        SipRecordQueryRespBean recordQueryRespBean = new SipRecordQueryRespBean();
        recordQueryRespBean.setResultCode(resultCode);
        
        Element rspRoot = null;
        Document xmlDoc = null;
        try {
            // resultCode must be a decimal integer; null or non-numeric text throws
            // NumberFormatException, which is not among the exceptions caught here.
            if (0 == Integer.parseInt(resultCode)) {
                xmlDoc = SecurityDocumentHelper.parseText(recordeIndex);
                rspRoot = xmlDoc.getRootElement();
                Element pageInfo = rspRoot.element("PageInfo");
                
                // This total is provisional: it is replaced further down by the number of records
                // that survive filtering.
                recordQueryRespBean.setSumNum(Integer.parseInt(pageInfo.elementTextTrim("RealNum")));
                recordQueryRespBean.setFromIndex(Integer.parseInt(pageInfo.elementTextTrim("FromIndex")));
                recordQueryRespBean.setToIndex(Integer.parseInt(pageInfo.elementTextTrim("ToIndex")));
                
                Element recordDataListE = rspRoot.element("RecordDataList");
                List<RecordDataBean> recordDataBeans = new ArrayList<RecordDataBean>();
                RecordDataBean recordDataBean = null;
                Iterator<?> records = null;
                
                if (null != recordDataListE) {
                    records = recordDataListE.elementIterator("RecordDataInfo");
                    Element recordDataElement = null;
                    while (records.hasNext()) {
                        recordDataElement = (Element) records.next();
                        recordDataBean = new RecordDataBean();
                        // The camera code comes from the root element, not from each
                        // RecordDataInfo, so every record gets the same code; cameraBean must be
                        // non-null once at least one record exists.
                        recordDataBean.setCameraCode(rspRoot.elementTextTrim("CameraCode"));
                        recordDataBean.setCameraName(cameraBean.getCameraName());
                        recordDataBean.setRecordMethod(recordDataElement.elementTextTrim("RecordMethod"));
                        recordDataBean.setFileName(recordDataElement.elementTextTrim("FileName"));
                        recordDataBean.setFileSize(recordDataElement.elementTextTrim("FileSize"));
                        // Start and end times are converted from UTC to local time, using the same
                        // yyyyMMddHHmmss pattern on both sides.
                        recordDataBean.setStartTime(StringUtil.utc2Local(recordDataElement
                            .elementTextTrim("StartTime"), "yyyyMMddHHmmss", "yyyyMMddHHmmss"));
                        recordDataBean.setEndTime(StringUtil.utc2Local(recordDataElement.elementTextTrim("EndTime"),
                            "yyyyMMddHHmmss", "yyyyMMddHHmmss"));
                        recordDataBean.setRecordType(recordDataElement.elementTextTrim("RecordType"));
                        
                        // NVRCode is optional, so it is only copied when the element is present
                        // and is otherwise left at the bean's default.
                        if (recordDataElement.element("NVRCode") != null) {
                            recordDataBean.setNvrCode(recordDataElement.elementTextTrim("NVRCode"));
                        }
                        recordDataBeans.add(recordDataBean);
                    }
                    // Sorts ascending by start time, with ties broken by end time, so that the
                    // clamping loop below can stop scanning at the first record that starts after
                    // the current one ends.
                    Collections.sort(recordDataBeans, new Comparator<RecordDataBean>() {
                        @Override
                        public int compare(RecordDataBean o1,RecordDataBean o2){
                            Long start1 = DateUtils.getTime(o1.getStartTime(),"yyyyMMddHHmmss");
                            Long end1 = DateUtils.getTime(o1.getEndTime(),"yyyyMMddHHmmss");
                            Long start2 = DateUtils.getTime(o2.getStartTime(),"yyyyMMddHHmmss");
                            Long end2 = DateUtils.getTime(o2.getEndTime(),"yyyyMMddHHmmss");
                            int result = start1.compareTo(start2);
                            if(result == 0){
                                result = end1.compareTo(end2);
                            }
                            return result;
                        }
                        
                    });
                    
//                    原始时间段分割 判断时间段起始时间和结束时间以及事件的类型
//                    eg:1
//                    08:23:08-08:23:11  alarm
//                    08:23:11-08:23:20  alarm
//                    08:23:20-08:23:32  swing
//                    
//                    eg: 2
//                    08:23:28-08:23:35  alarm
//                    08:23:31-08:23:40  swing
                    
                    RecordDataBean record1 = null;
                    RecordDataBean record2 = null;
                    
                    // For each valid record, later records are scanned until one starts after its
                    // end. Every overlapping record of the same type has its start moved to that
                    // end. With alarm 08:23:28-08:23:35 followed by alarm 08:23:31-08:23:40, the
                    // second becomes 08:23:35-08:23:40. With alarm then swing, as in example 2,
                    // both keep their times.
                    for(int i = 0;i < recordDataBeans.size();i++){
                        record1 = recordDataBeans.get(i);
                        
                        // Only records accepted by isValid act as the reference interval; records
                        // that are not valid are dropped in the removal pass further down.
                        if(record1.isValid()){
                            for(int j = i + 1;j < recordDataBeans.size();j++){
                                record2 = recordDataBeans.get(j);
                                long end1 = DateUtils.getTime(record1.getEndTime(),"yyyyMMddHHmmss");
                                long start2 = DateUtils.getTime(record2.getStartTime(),"yyyyMMddHHmmss");
                     
                                
                                //时间段没有重叠break
                                if(end1  < start2){
                                    // end1 equal to start2 does not break, so records that merely
                                    // touch are still compared, but clamping such a record leaves
                                    // its start unchanged.
                                    break;
                                }
                                
                                //时间重叠且记录类型相同的，都做开始时间钳位处理
                                if(StringUtils.equals(record1.getRecordType(), record2.getRecordType())){
                                    // When record2 ends before record1 does, its new start falls
                                    // after its own end.
                                    record2.setStartTime(DateUtils.minitimeToStr(end1/1000, "yyyyMMddHHmmss"));
                                }                                
                            }
                        }
                    }
                  
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that calling list.remove inside a for-each loop would raise.
                    Iterator iterator = recordDataBeans.iterator();
                    while(iterator.hasNext()){
                        RecordDataBean record = (RecordDataBean)iterator.next();
                        if(!record.isValid()){
                            iterator.remove();
                        }
                    }  
                }            
                
                recordQueryRespBean.setRecordList(recordDataBeans);                
                // The total now counts only the kept records, so RealNum from PageInfo is
                // discarded; with no RecordDataList the list is empty and the total is 0.
                recordQueryRespBean.setSumNum(recordDataBeans.size());
            } else {
                // For a non-zero result code the XML is not parsed and the record list is never
                // set on the bean.
                recordQueryRespBean.setSumNum(0);
            }
            
            return recordQueryRespBean;
        } catch (DocumentException e) {
            LOGGER.error("parseRecordIndexQueryResponse", "1", "parse scc information record Index response fail.", e);
            // Unlike the non-zero result path, an unparsable document yields null rather than a
            // bean.
            return null;
        }    
    }
    
    /**
     *
     * @param cmd cmd
     * @return NssPtzCtrlRespBean
     * @throws EIVSException exception
     **/
    public static NssPtzCtrlRespBean parsePtzCtrlResponse(NssCmd cmd) throws EIVSException {
        NssPtzCtrlRespBean nssPtzCtrlRespBean = null;
        try {
            nssPtzCtrlRespBean = new NssPtzCtrlRespBean();
            // The numeric message type and response code are stored as strings through
            // concatenation with an empty string.
            nssPtzCtrlRespBean.setMsgType(cmd.getMsgType() + "");
            nssPtzCtrlRespBean.setResultCode(cmd.getNssBaseMessage().getRspCode() + "");
        } catch (RuntimeException e) {
            LOGGER.error("parsePtzCtrlResponse", "2", "Parse ptz control message fail.", e);
            throw new EIVSException("2", "Parse ptz control message fail.", e);
        }
        return nssPtzCtrlRespBean;
    }

    /**
     * <br>
     *
     * @param geturlResponse String
     * @return NssStreamStartGetUrlRespBean
     **/
    public static NssStreamStartGetUrlRespBean parseStreamStartGetUrlResp(String geturlResponse) {
        String url;
        String ip;
        String port;
        NssStreamStartGetUrlRespBean nssStreamStartGetUrlRespBean = null;
        try {
        
            Document xmlDoc = SecurityDocumentHelper.parseText(geturlResponse);
            Element rootElement = xmlDoc.getRootElement();
            // elementText is not trimmed, unlike the other parsers, and an absent URL, RtspIP or
            // RtspPort element leaves that field null.
            url = rootElement.elementText("URL");
            ip = rootElement.elementText("RtspIP");
            port = rootElement.elementText("RtspPort");
            nssStreamStartGetUrlRespBean = new NssStreamStartGetUrlRespBean();
            nssStreamStartGetUrlRespBean.setUrl(url);
            nssStreamStartGetUrlRespBean.setIp(ip);
            nssStreamStartGetUrlRespBean.setPort(port);
        } catch (NumberFormatException e) {
            LOGGER.error("parseStreamStartGetUrlResp",
                "1",
                "the resultCode information what is come from scc is error",
                e);
        } catch (DocumentException e) {
            LOGGER.error("parseStreamStartGetUrlResp", "1", "the information what is come from scc is error", e);
        }
        // Null when the XML could not be parsed.
        return nssStreamStartGetUrlRespBean;
    }
    /**
     * parse preset query response from SCC
     *
     * @param rspMessage response message
     * @return SipPresetQueryRspBean
     */
    public static SipPresetQueryRspBean parsePresetQueryResponse(String rspMessage) throws EIVSException {
        LOGGER.info("parsePresetQueryResponse", "parse preset query response. message:" + rspMessage);
        SipPresetQueryRspBean presetQueryRespBean = null;
        Element rspRoot = null;
        Element elPresetList = null;
        Iterator<?> itemIterator = null;
        Element itemElement = null;
        PtzPresetInfo presetInfo = null;
        Document xmlDoc = null;
        
        try {
            xmlDoc = SecurityDocumentHelper.parseText(rspMessage);
            rspRoot = xmlDoc.getRootElement();
            elPresetList = rspRoot.element("PresetPTZList");
            presetQueryRespBean = new SipPresetQueryRspBean();
            // Here CameraCode is read from the root, whereas the home-position response reads it
            // from inside GuardPositionPara.
            presetQueryRespBean.setDeviceID(rspRoot.elementTextTrim("CameraCode"));
            
            // Without PresetPTZList the preset list is never set, so the bean carries only the
            // device ID.
            if (elPresetList != null) {
                itemIterator = elPresetList.elementIterator("PresetPTZ");
                List<PtzPresetInfo> presetList = new ArrayList<PtzPresetInfo>();

                while (itemIterator.hasNext()) {
                    itemElement = (Element) itemIterator.next();
                    presetInfo = new PtzPresetInfo();
                    // Index must be numeric; any other text throws NumberFormatException, which
                    // propagates because only DocumentException is caught.
                    presetInfo.setIndex(Integer.parseInt(itemElement.elementTextTrim("Index")));
                    presetInfo.setPresetName(itemElement.elementTextTrim("Name"));
                    presetList.add(presetInfo);
                }
                presetQueryRespBean.setPresetList(presetList);
            }
        } catch (DocumentException e) {
            LOGGER.error("parsePresetQueryResponse", "1", "xml error:" + rspMessage, e);
        }
        
        return presetQueryRespBean;
    }  
    
    /**
     * <br>向nss回应获取摄像信息配置
     *
     * @param xmlRsp String
     * @return NssGetCameraStreamCfgRespBean
     **/
    @SuppressWarnings("unchecked")
    public static NssGetCameraStreamCfgRespBean parseGetCameraStreamCfgResp(String xmlRsp) {
        NssGetCameraStreamCfgRespBean recordQueryRespBean=null;
        try {
            Document doc = SecurityDocumentHelper.parseText(xmlRsp);

            Element root    = doc.getRootElement();

            Element videoInChanInfo = root.element("VideoInChanInfo");

            Element streamList = videoInChanInfo.element("StreamList");

            // Only the first StreamInfo entry is used. An empty list, or any missing element along
            // the path, throws an exception, which the broad catch turns into a logged null.
            List<Element> elements = streamList.elements("StreamInfo");

            Element streamInfo = elements.get(0);
            if(null!=streamInfo){
                recordQueryRespBean = new NssGetCameraStreamCfgRespBean();
                recordQueryRespBean.setBitRate(streamInfo.element("BitRate").getText());
                recordQueryRespBean.setPktProtocol(streamInfo.element("PKTProtocol").getText());
                recordQueryRespBean.setResolution(streamInfo.element("Resolution").getText());
                recordQueryRespBean.setTransProtocol(streamInfo.element("TransProtocol").getText());
            }
            return recordQueryRespBean;
        } catch (Exception e) {
            // Catching Exception means that XML errors and absent elements alike end in a null
            // result.
            LOGGER.error("parseGetCameraStreamCfgResp", "1", "xml error:" + xmlRsp, e);
            return null;
        }
    }   
}
