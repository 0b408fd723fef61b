/*
 * Turns SMU request payloads into the request beans the service layer uses. Most methods parse XML
 * text with SecurityDocumentHelper, pick a child of the root and pass it to a bean setter that
 * reads the fields it needs. Two methods take an NssCmd and first decode its base message to get
 * the XML. Failures are handled in different ways: some methods wrap errors in EIVSException, and
 * others log and return null or an empty list. One method builds outgoing XML from a bean instead
 * of parsing. The shared logger is the only static state.
 */
package com.huawei.pcg.msgtransfer.smu;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.XmlTools;
import com.huawei.pcg.dao.bean.CatalogSubBean;
import com.huawei.pcg.dao.bean.EventSubBean;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssCatalogSubsBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssEventSubBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssHandleRecordReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssHomePositionReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssPtzCtrlReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssResetAlarmReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssTeleBootReqBean;
import com.huawei.pcg.protocol.nss.bean.AlarmReport;
import com.huawei.pcg.service.device.bean.NssDelDeviceReqBean;
import com.huawei.pcg.service.subscribe.bean.NssDelMainInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class SmuToPcgReqTrans
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private SmuToPcgReqTrans()
    {
        
    }
    
    /**
     * This wraps the GuardPositionPara child of the root in a new bean. If that child is absent,
     * element() returns null and the setter receives null. A syntax error is logged and rethrown
     * as EIVSException with code "2".
     */
    public static NssHomePositionReqBean parseHomePositionParam(String xmlMsg) throws EIVSException
    {
        NssHomePositionReqBean httpHomePositionReqBean = new NssHomePositionReqBean();
        try
        {
            Document document = SecurityDocumentHelper.parseText(xmlMsg);
            Element rootElement = document.getRootElement();
            Element ptz = rootElement.element("GuardPositionPara");
            httpHomePositionReqBean.setHomePositionData(ptz);
            
            return httpHomePositionReqBean;
        }
        catch (DocumentException e)
        {
            LOGGER.error("parseHomePositionParam", "2", "Parse device control message fail.", e);
            throw new EIVSException("2", "Parse device control message fail.", e);
        }
    }
    
    /**
     * This follows the same steps as the home position parser but reads the PTZ child instead.
     */
    public static NssPtzCtrlReqBean parsePtzCtrlParam(String xmlMsg) throws EIVSException
    {
        NssPtzCtrlReqBean httpPtzCtrlReqBean = new NssPtzCtrlReqBean();
        try
        {
            Document document = SecurityDocumentHelper.parseText(xmlMsg);
            Element rootElement = document.getRootElement();
            Element ptz = rootElement.element("PTZ");
            httpPtzCtrlReqBean.setPtzCtrlData(ptz);
            
            return httpPtzCtrlReqBean;
        }
        catch (DocumentException e)
        {
            LOGGER.error("parsePtzCtrlParam", "2", "Parse device control message fail.", e);
            throw new EIVSException("2", "Parse device control message fail.", e);
        }
    }
    
    /**
     * This method takes the raw command rather than text. The base message is decoded into an
     * NssXmlMessage to get the XML. The command's message type steers parseNssXml, and its
     * transaction ID becomes the bean's message sequence.
     */
    public static NssHandleRecordReqBean parseHandleRecordReqMsgFromSmu(NssCmd cmd) throws EIVSException
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        short msgType = cmd.getMsgType();
        // A null or empty payload is rejected with code 279139001 before any parsing is tried.
        if (StringUtils.isEmpty(xmlMsg))
        {
            throw new EIVSException("279139001", "xml is null.");
        }
        
        NssHandleRecordReqBean nssHandleRecordReqBean = new NssHandleRecordReqBean();
        nssHandleRecordReqBean.parseNssXml(xmlMsg, msgType);
        nssHandleRecordReqBean.setMsgSeq(cmd.getTransID());
        return nssHandleRecordReqBean;
    }
    
    /**
     * DevCode and DomainCode are read as the trimmed text of direct children of the root.
     */
    public static NssDelMainInfo parseDeleteMainDevFromSmu(String xmlMsg) throws EIVSException
    {
        String devCode = "";
        String domainCode = "";
        try
        {
            Document doc = SecurityDocumentHelper.parseText(xmlMsg);
            Element content = doc.getRootElement();
            devCode = content.element("DevCode").getTextTrim();
            domainCode = content.element("DomainCode").getTextTrim();
        }
        catch (DocumentException e)
        {
            LOGGER.error("processRequest",
                    String.valueOf(279139001),
                    "xml parse error,xml =" + xmlMsg,
                    e);
            throw new EIVSException("279139001", "xml parse error,xml =" + xmlMsg, e);
        }
        
        // Only DevCode is mandatory, so an empty DomainCode still produces a result. The exception
        // text includes the whole XML message.
        if (StringUtils.isEmpty(devCode))
        {
            LOGGER.error("processRequest",
                    String.valueOf(279139001),
                    "xml parse error,devCode is empty");
            throw new EIVSException("279139001", "xml parse error,xml =" + xmlMsg);
        }
        NssDelMainInfo nssDelMainInfo = new NssDelMainInfo();
        nssDelMainInfo.setDevCode(devCode);
        nssDelMainInfo.setDomainCode(domainCode);
        return nssDelMainInfo;
    }
    
    /**
     * Returns null for an empty payload or when the XML maps to no bean. Otherwise it returns the
     * list held by the bean, which may itself be null. Any RuntimeException raised while mapping
     * is wrapped as EIVSException 279139001.
     */
    public static List<CatalogSubBean> parseCatalogSubscribeParam(NssCmd cmd) throws EIVSException
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        List<CatalogSubBean> subList = null;
        
        if (StringUtils.isEmpty(xmlMsg))
        {
            return null;
        }
        try
        {
            NssCatalogSubsBean bean = XmlTools.transXml2Bean(xmlMsg, NssCatalogSubsBean.class);
            if (null != bean)
            {
                subList = bean.getCatalogSubscribeList();
            }
        }
        catch (RuntimeException e)
        {
            LOGGER.error("parseCatalogEventSubscribeReqMsg",
                    "279139001",
                    "Parse catalog subscribe message fail.",
                    e);
            throw new EIVSException("279139001", "Parse catalog subscribe message fail.", e);
        }
        return subList;
    }
    
    /**
     * Maps the XML onto NssEventSubBean and checks that each subscription's start and end alarm
     * times match yyyyMMddHHmmss. Null is returned when no bean is produced, and an empty list is
     * returned as is.
     */
    public static List<EventSubBean> parseEventSubscribeReqMsg(String xmlMsg) throws EIVSException
    {
        try
        {
            NssEventSubBean bean = XmlTools.transXml2Bean(xmlMsg, NssEventSubBean.class);
            if (null == bean)
            {
                return null;
            }
            List<EventSubBean> subList = bean.getEventSubscribeList();
            if (!ListUtils.isListNotEmpty(subList))
            {
                return subList;
            }
            
            // The formatter is local to this call, so it is never shared between threads, because
            // SimpleDateFormat is not thread-safe. It is lenient by default, so out-of-range
            // fields roll over and only text that fails to parse, such as "abc", raises
            // ParseException. The parsed values are thrown away, so the list is returned
            // unchanged. Empty times are skipped.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            for (EventSubBean eventSubBean : subList)
            {
                if (!StringUtils.isEmpty(eventSubBean.getStartAlarmTime()))
                {
                    dateFormat.parse(eventSubBean.getStartAlarmTime());
                }
                if (!StringUtils.isEmpty(eventSubBean.getEndAlarmTime()))
                {
                    dateFormat.parse(eventSubBean.getEndAlarmTime());
                }
            }
            return subList;
        }
        catch (ParseException e)
        {
            LOGGER.error("parseEventSubscribeReqMsg",
                    "279139001",
                    "Parse catalog subscribe message fail.",
                    e);
            throw new EIVSException("279139001", "Parse catalog subscribe message fail.", e);
        }
    }
    
    /**
     * The whole root element goes to the bean, which reads the reboot fields itself. A syntax
     * error becomes EIVSException 279139001.
     */
    public static NssTeleBootReqBean parseTeleBootParam(String xmlMsg) throws EIVSException
    {
        try
        {
            Document document = SecurityDocumentHelper.parseText(xmlMsg);
            Element root = document.getRootElement();
            
            NssTeleBootReqBean nssTeleBootReqBean = new NssTeleBootReqBean();
            nssTeleBootReqBean.setTeleBootData(root);
            return nssTeleBootReqBean;
        }
        catch (DocumentException e)
        {
            LOGGER.error("parseTeleBootParam", "279139001", "Parse tele boot message fail.", e);
            throw new EIVSException("279139001", "Parse tele boot message fail.", e);
        }
    }
    
    public static NssResetAlarmReqBean parseResetAlarmReqMsg(String xmlMsg) throws EIVSException
    {
        NssResetAlarmReqBean nssResetAlarmReqBean = null;
        try
        {
            Document document = SecurityDocumentHelper.parseText(xmlMsg);
            Element root = document.getRootElement();
            nssResetAlarmReqBean = new NssResetAlarmReqBean();
            Element alarmOutChanInfo = root.element("AlarmOutChanInfo");
            // The external domain code is the second '#'-separated segment of AlarmOutCode, so
            // "A#B#C" gives "B". A code without '#' makes split return one element, and index 1
            // then throws ArrayIndexOutOfBoundsException, which is not caught here. The full
            // AlarmOutCode is also kept, and the state is always set to OFF.
            nssResetAlarmReqBean.setExDomainCode((alarmOutChanInfo
                    .elementTextTrim("AlarmOutCode")).split("#")[1]);// exDomainCode
            nssResetAlarmReqBean
                    .setAlarmOutCode(alarmOutChanInfo.elementTextTrim("AlarmOutCode"));// alarmOutCode
            nssResetAlarmReqBean.setState("OFF");
        }
        catch (DocumentException e)
        {
            LOGGER.error("parseResetAlarmReqMsg", "279139001", "Parse reset alarm message fail.", e);
            throw new EIVSException("279139001", "Parse reset alarm message fail.", e);
        }
        return nssResetAlarmReqBean;
    }
    
    /**
     * Unlike the parsers that throw, a syntax error here is only logged and null is returned, so
     * callers must check the result for null.
     */
    public static NssDelDeviceReqBean parseDelDeviceMsg(String xmlMsg)
    {
        try
        {
            Document doc = SecurityDocumentHelper.parseText(xmlMsg);
            Element root = doc.getRootElement();
            NssDelDeviceReqBean nssDelDeviceReqBean = new NssDelDeviceReqBean();
            nssDelDeviceReqBean.setDevDeviceData(root);
            return nssDelDeviceReqBean;
        }
        catch (DocumentException e)
        {
            LOGGER.error("parseDelDeviceMsg", "279139001", "parse xml error", e);
        }
        
        return null;
    }
    
    /**
     * This builds XML from the bean rather than parsing it. DevType is fixed to "Device", and each
     * device adds its local code and origin domain code. The bean's device list must be non-null.
     */
    public static String parseNssDelDeviceReqBean(NssDelDeviceReqBean nssReqBean)
    {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("Content");
        root.addElement("DevType").addText("Device");
        Element devListElement = root.addElement("DevList");
        List<ShareDevInfoBean> devList = nssReqBean.getDevList();
        for (ShareDevInfoBean temp : devList)
        {
            Element devInfoElement = devListElement.addElement("DevInfo");
            devInfoElement.addElement("DevCode").addText(temp.getLocalDevCode());
            devInfoElement.addElement("DevDomainCode").addText(temp.getOriginDomainCode());
        }
        
        return doc.asXML();
    }
    
    /**
     * Returns null on a syntax error. The bean first takes its fields from DevInfo. Camera type
     * conversion runs only when a CameraType element is present, and it turns the value from
     * getCameraTypeTemp into the numeric camType.
     */
    public static ShareDevInfoBean parseDeviceNameModMsg(String xmlMsg)
    {
        try
        {
            Document doc = SecurityDocumentHelper.parseText(xmlMsg);
            Element root = doc.getRootElement();
            Element devInfoElement = root.element("DevInfo");
            ShareDevInfoBean shareDevInfoBean = new ShareDevInfoBean();
            shareDevInfoBean.setModityDeviceNameData(devInfoElement);
            
            Element cameraType = devInfoElement.element("CameraType");
            if (null != cameraType)
            {
                convertCameraTypeTemp(shareDevInfoBean);
            }
            return shareDevInfoBean;
        }
        catch (DocumentException e)
        {
            LOGGER.error("parseDeviceNameModMsg", "279139001", "parse xml error", e);
        }
        return null;
    }
    
    // Maps the camera type text onto its numeric code; unknown types leave the value unchanged
    private static void convertCameraTypeTemp(ShareDevInfoBean shareDevInfoBean)
    {
        String camTypeStr = shareDevInfoBean.getCameraTypeTemp();
        // Null or empty text defaults to 0, and FIX and BULLET also map to 0. For example, "DOME"
        // gives 2, and both "FIXED-DOME" and "FIX_DOME" give 3.
        if (StringUtils.isEmpty(camTypeStr))
        {
            shareDevInfoBean.setCamType(0);
            return;
        }
        if ("FIX".equals(camTypeStr))
        {
            shareDevInfoBean.setCamType(0);
        }
        else if ("PTZ".equals(camTypeStr))
        {
            shareDevInfoBean.setCamType(1);
        }
        else if ("DOME".equals(camTypeStr))
        {
            shareDevInfoBean.setCamType(2);
        }
        else if ("FIXED-DOME".equals(camTypeStr) || "FIX_DOME".equals(camTypeStr))
        {
            shareDevInfoBean.setCamType(3);
        }
        else if ("BULLET".equals(camTypeStr))
        {
            shareDevInfoBean.setCamType(0);
        }
    }
    
    /**
     * Collects LocalDevCode and a numeric TransProtocol from each ExdomainDevInfo, with text
     * trimmed first, so " 2 " becomes 2. A syntax error is logged and an empty list is returned. A
     * non-numeric TransProtocol makes Integer.parseInt throw NumberFormatException, which is not
     * caught here.
     */
    public static List<ShareDevInfoBean> parseTransProtocolModMsg(String xmlMsg)
    {
        List<ShareDevInfoBean> shareDevInfoList = new ArrayList<ShareDevInfoBean>();
        ShareDevInfoBean shareDevInfoBean = null;
        Element devElement = null;
        try
        {
            Document doc = SecurityDocumentHelper.parseText(xmlMsg);
            Element root = doc.getRootElement();
            Element devListElement = root.element("ExdomainDevList");
            Iterator<?> iterator = devListElement.elementIterator("ExdomainDevInfo");
            while (iterator.hasNext())
            {
                devElement = (Element) iterator.next();
                shareDevInfoBean = new ShareDevInfoBean();
                shareDevInfoBean.setLocalDevCode(devElement.elementTextTrim("LocalDevCode"));
                shareDevInfoBean.setTransProtocol(Integer.parseInt(devElement
                        .elementTextTrim("TransProtocol")));
                shareDevInfoList.add(shareDevInfoBean);
            }
        }
        catch (DocumentException e)
        {
            LOGGER.error("parseTransProtocolModMsg", "279139001", "parse xml error", e);
        }
        return shareDevInfoList;
    }
    
    /**
     * Returns null when the text fails to parse or DevStatusList is absent, and otherwise a list
     * that may be empty. Each DevStatus element becomes one AlarmReport, filled by setAlarmData in
     * document order.
     */
    public static List<AlarmReport> parseDevStatusNotify(String xmlMsg)
    {
        try
        {
            Document doc = SecurityDocumentHelper.parseText(xmlMsg);
            Element root = doc.getRootElement();
            Element devStatusListElement = root.element("DevStatusList");
            if (devStatusListElement == null)
            {
                return null;
            }
            List<AlarmReport> devStatusList = new ArrayList<AlarmReport>();
            Iterator<?> item = devStatusListElement.elementIterator("DevStatus");
            Element devStatusElement = null;
            AlarmReport alarmReport = null;
            while (item.hasNext())
            {
                devStatusElement = (Element) item.next();
                alarmReport = new AlarmReport();
                alarmReport.setAlarmData(devStatusElement);
                devStatusList.add(alarmReport);
            }
            return devStatusList;
        }
        catch (DocumentException e)
        {
            LOGGER.error("parseDevStatusNotify", "279139001", "parse xml error", e);
        }
        return null;
    }
    
    /**
     * The PresetPTZ child is loaded into an NssPtzCtrlReqBean through setPresetData, so preset
     * requests reuse the PTZ control bean type. A syntax error becomes EIVSException with code
     * "2".
     */
    public static NssPtzCtrlReqBean parsePrestParam(String xmlMsg) throws EIVSException
    {
        NssPtzCtrlReqBean nssPtzCtrlReqBean = new NssPtzCtrlReqBean();
        try
        {
            Document document = SecurityDocumentHelper.parseText(xmlMsg);
            Element presetPTZ = document.getRootElement().element("PresetPTZ");
            nssPtzCtrlReqBean.setPresetData(presetPTZ);
        }
        catch (DocumentException e)
        {
            LOGGER.error("parsePrestParam", "2", "Parse device control message fail.", e);
            throw new EIVSException("2", "Parse device control message fail.", e);
        }
        return nssPtzCtrlReqBean;
    }
    
    /**
     * This never returns null: a missing DevList or a syntax error gives an empty list. Only
     * DevCode is read, into localDevCode, with one bean per DevInfo in document order.
     */
    public static List<ShareDevInfoBean> parseDevOnlineStatusMsg(String xmlMsg)
    {
        List<ShareDevInfoBean> shareDevInfoList = new ArrayList<ShareDevInfoBean>();
        ShareDevInfoBean shareDevInfoBean = null;
        Element devElement = null;
        try
        {
            Document doc = SecurityDocumentHelper.parseText(xmlMsg);
            Element root = doc.getRootElement();
            Element devListElement = root.element("DevList");
            if (null == devListElement)
            {
                return shareDevInfoList;
            }
            Iterator<?> iterator = devListElement.elementIterator("DevInfo");
            while (iterator.hasNext())
            {
                devElement = (Element) iterator.next();
                shareDevInfoBean = new ShareDevInfoBean();
                shareDevInfoBean.setLocalDevCode(devElement.elementTextTrim("DevCode"));
                shareDevInfoList.add(shareDevInfoBean);
            }
        }
        catch (DocumentException e)
        {
            LOGGER.error("parseDevOnlineStatusMsg", "279139001", "parse xml error", e);
        }
        return shareDevInfoList;
    }
}
