/*
 * Carries the result of a recording query and converts it between three forms.
 * executeSipRespXmlToBean reads a SIP XML response into the fields. buildSipXmlElement writes the
 * fields into a SIP response document, and buildNssXmlElement renders them as a "Content" XML
 * string for NSS. Record types are mapped between the SIP words time, alarm and manual and the
 * codes 010, 001 and 100, with any other value becoming 111 or "all". Times are converted between
 * yyyy-MM-dd'T'HH:mm:ss and yyyyMMddHHmmss. resultCode "0" means success, and buildSipXmlElement
 * parses it as an int, so it must hold a numeric string before that call.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.common.constants.ResultType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.model.BaseBean;
import com.huawei.pcg.service.record.bean.RecordDataBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 录像查询响应信息.
 *
 */
public class SipRecordQueryRespBean
        extends BaseBean
{
    /**
     * Taken from the SN element when a response is parsed, on both the OK and the error path.
     */
    private int msgSeq;
    
    /**
     * Set to "0" after a fully parsed OK response and to "1" when Result is not OK;
     * buildSipXmlElement compares its int value with 0.
     */
    private String resultCode;
    
    /**
     * Total count reported by the peer; it is written as-is and may differ from the number of
     * entries in recordList.
     */
    private int sumNum;
    
    /**
     * Written to PageInfo/FromIndex; parsing always resets it to 0.
     */
    private int fromIndex;
    
    /**
     * Written to PageInfo/ToIndex; parsing always resets it to 0.
     */
    private int toIndex;
    
    /**
     * Starts as an empty list so the builders can iterate it before any parse; a successful parse
     * replaces it with a new list.
     */
    private List<RecordDataBean> recordList = new ArrayList<RecordDataBean>();
    
    /**
     * After parsing, holds the DeviceID of the last Item, or "" when there is no RecordList.
     */
    private String cameraCode;
    
    private String cameraName;
    
    /**
     * Used as the XML declaration encoding of the document passed to buildSipXmlElement.
     */
    private String encodeType;
    
    /**
     * 构造发往NSS的录像查询结果XML.
     * @param externId 附加在摄像机编码后的扩展标识
     * @return XML字符串
     */
    public String buildNssXmlElement(String externId)
    {
        // All elements are created first and filled afterwards, so the output order is PageInfo
        // (RealNum, FromIndex, ToIndex), CameraCode, then RecordDataList.
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("Content");
        Element pageInfo = root.addElement("PageInfo");
        Element realNum = pageInfo.addElement("RealNum");
        Element formIndexElement = pageInfo.addElement("FromIndex");
        Element toIndexElement = pageInfo.addElement("ToIndex");
        Element cameraCodeE = root.addElement("CameraCode");
        realNum.setText(getSumNum() + "");
        formIndexElement.setText(String.valueOf(getFromIndex()));
        toIndexElement.setText(String.valueOf(getToIndex()));
        // The camera code and extension are joined with '#'; for example, "C1" and "X" give
        // "C1#X", and a null extension is concatenated as the text "null".
        cameraCodeE.addText(getCameraCode() + "#" + externId);
        
        // RecordDataList is omitted entirely unless ListUtils reports the list as non-empty.
        if (ListUtils.isListNotEmpty(recordList))
        {
            Element recordDataListElement = root.addElement("RecordDataList");
            
            for (RecordDataBean recordDataBean : recordList)
            {
                Element recordData = recordDataListElement.addElement("RecordDataInfo");
                // Each record writes its own fields into its RecordDataInfo element.
                recordDataBean.buildSmuXml(recordData);
            }
        }
        
        return doc.asXML();
    }
    
    /**
     * Appends to the root of the caller's document, so the document must already have a root
     * element; the encoding is set on the document before any element is added.
     */
    @SuppressWarnings({"unchecked"})
    public void buildSipXmlElement(Document gDocument)
    {
        gDocument.setXMLEncoding(getEncodeType());
        
        Element newRootElement = gDocument.getRootElement();
        newRootElement.addElement("DeviceID").setText(getCameraCode());
        
        // Name is written only when a camera name is present.
        if (!StringUtils.isEmpty(getCameraName()))
        {
            newRootElement.addElement("Name").setText(getCameraName());
        }
        
        Element result = newRootElement.addElement("Result");
        List<RecordDataBean> recordDataBeans = getRecordList();
        
        // On a non-zero result code, only Result=ERROR is written, with no SumNum or RecordList.
        if (0 == Integer.parseInt(getResultCode()))
        {
            result.setText(ResultType.OK.toString());
            newRootElement.addElement("SumNum").setText(getSumNum() + "");
            Element recordListE = newRootElement.addElement("RecordList");
            // Num counts the Items actually listed, while SumNum carries the stored total.
            recordListE.addAttribute("Num", recordDataBeans.size() + "");
            
            for (RecordDataBean recordDataBean : recordDataBeans)
            {
                Element item = recordListE.addElement("Item");
                
                item.addElement("DeviceID").setText(recordDataBean.getCameraCode());
                item.addElement("Name").setText(recordDataBean.getCameraName());
                
                // FilePath is always emitted, so the element appears even when the stored file
                // name is empty.
                if (!StringUtils.isEmpty(recordDataBean.getFileName()))
                {
                    item.addElement("FilePath").setText(recordDataBean.getFileName());
                }
                else
                {
                    // 录像文件名为空时填空字符串;
                    item.addElement("FilePath").setText("");
                }
                
                // Stored times in yyyyMMddHHmmss form are rewritten with dashes, a 'T' and colons
                // for SIP.
                String startTime = DateUtils.dateTimeFormateConvert(recordDataBean.getStartTime(),
                        "yyyyMMddHHmmss",
                        "yyyy-MM-dd'T'HH:mm:ss");
                String endTime = DateUtils.dateTimeFormateConvert(recordDataBean.getEndTime(), "yyyyMMddHHmmss", "yyyy-MM-dd'T'HH:mm:ss");
                item.addElement("StartTime").setText(startTime);
                item.addElement("EndTime").setText(endTime);
                item.addElement("Secrecy").setText("0");
                String type = recordDataBean.getRecordType();
                // "PLAN" is turned into "010" and so reports as "time". Other codes are
                // lower-cased and matched: 010→time, 001→alarm, 100→manual, anything else (for
                // example 111)→all. The record type must not be null.
                type = type.equals("PLAN") ? "010" : type.toLowerCase(Locale.getDefault());
                
                if (type.equals("010"))
                {
                    type = "time";
                }
                else if (type.equals("001"))
                {
                    type = "alarm";
                }
                else if (type.equals("100"))
                {
                    type = "manual";
                }
                else
                {
                    type = "all";
                }
                
                item.addElement("Type").setText(type);
            }
        }
        else
        {
            result.setText(ResultType.ERROR.toString());
        }
        
    }
    
    /**
     * Xml to bean方法;.
     * @param sipData 查询响应消息
     * @throws DocumentException DOM异常
     * @throws EIVSException 异常
     */
    @SuppressWarnings({"unchecked"})
    public void executeSipRespXmlToBean(String sipData)
            throws DocumentException, EIVSException
    {
        // The SN element must be present, because its text is read without a null check.
        Document doc = SecurityDocumentHelper.parseText(sipData);
        Element gRootElment = doc.getRootElement();
        String sn = gRootElment.element("SN").getTextTrim();
        Element resultElement = gRootElment.element("Result");
        // A response without a Result element is treated as OK.
        String result = ResultType.OK.toString();
        
        if (null != resultElement)
        {
            result = resultElement.getTextTrim();
        }
        
        CommonMethod.checkSipParam("Result", result, true, "OK|ERROR");
        
        // On ERROR, only msgSeq and resultCode are updated, and every other field keeps its
        // earlier value.
        if (!ResultType.OK.toString().equals(result))
        {
            setMsgSeq(Integer.parseInt(sn));
            setResultCode("1");
            return;
        }
        
        Element sumNumElement = gRootElment.element("SumNum");
        String sumNumE = sumNumElement.getTextTrim();
        // SumNum must be present and is checked against a digits-only pattern before it is parsed
        // later.
        CommonMethod.checkSipParam("SumNum", sumNumE, true, "^\\d*$");
        
        List<RecordDataBean> recordDataList = new ArrayList<RecordDataBean>();
        String cameraCodeE = "";
        String cameraNameE = "";
        // RecordList is optional; without it, the record list ends up empty and the camera code
        // and name become "".
        Element recordListElement = gRootElment.element("RecordList");
        
        if (null != recordListElement)
        {
            // Num is validated, but the list is built by iterating the Item elements, not by
            // trusting this count.
            String num = recordListElement.attribute("Num").getValue();
            CommonMethod.checkSipParam("Num", num, true, "^\\d*$");
            Iterator<?> itemIterator = recordListElement.elementIterator("Item");
            
            while (itemIterator.hasNext())
            {
                Element recordDateInfoElement = (Element) itemIterator.next();
                RecordDataBean recordDataBean = new RecordDataBean();
                // These values are overwritten on every Item, so the bean-level camera code and
                // name come from the last Item.
                cameraCodeE = recordDateInfoElement.elementTextTrim("DeviceID");
                cameraNameE = recordDateInfoElement.elementTextTrim("Name");
                Element filePathElement = recordDateInfoElement.element("FilePath");
                // A missing FilePath becomes ""; unlike the other item fields, its text is not
                // trimmed.
                String filePath = (null == filePathElement) ? "" : filePathElement.getText();
                String startTime = recordDateInfoElement.elementTextTrim("StartTime");
                String endTime = recordDateInfoElement.elementTextTrim("EndTime");
                String type = recordDateInfoElement.elementTextTrim("Type");
                
                // 转换时间格式;
                startTime = DateUtils.tryDateTimeFormateConvert(startTime,
                        new String[] {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS"},
                        "yyyyMMddHHmmss");
                
                // Times with or without milliseconds are accepted, and null means neither pattern
                // matched. Because the fields are only assigned at the end, throwing here leaves
                // the bean unchanged.
                if (null == startTime)
                {
                    throw new EIVSException("1", "startTime formater error.");
                }
                
                endTime = DateUtils.tryDateTimeFormateConvert(endTime,
                        new String[] {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS"},
                        "yyyyMMddHHmmss");
                
                if (null == endTime)
                {
                    throw new EIVSException("1", "endTime formater error.");
                }
                
                recordDataBean.setCameraCode(cameraCodeE);
                recordDataBean.setCameraName(cameraNameE);
                // Maps the SIP type word back to its three-digit internal code.
                type = rebuildRecordQueryType(type);
                recordDataBean.setFileName(filePath);
                recordDataBean.setRecordType(type);
                recordDataBean.setStartTime(startTime);
                recordDataBean.setEndTime(endTime);
                // The SIP response carries no size or method, so the fixed values "0" and "PLAT"
                // are stored.
                recordDataBean.setFileSize("0");
                recordDataBean.setRecordMethod("PLAT");
                recordDataList.add(recordDataBean);
            }
        }
        
        // All fields are assigned together, only after every Item has parsed successfully.
        setMsgSeq(Integer.parseInt(sn));
        setSumNum(Integer.parseInt(sumNumE));
        setFromIndex(0);
        setResultCode("0");
        setToIndex(0);
        setRecordList(recordDataList);
        setCameraCode(cameraCodeE);
        setCameraName(cameraNameE);
        
    }
    
    /**
     * 将SIP录像类型转换为内部录像类型编码.
     * @param type SIP录像类型
     * @return 内部录像类型编码
     */
    private String rebuildRecordQueryType(String type)
    {
        // 时间类型;
        if (type.equals("time"))
        {
            type = "010";
        }
        
        // 报警类型;
        else if (type.equals("alarm"))
        {
            type = "001";
        }
        
        // 手动类型;
        else if (type.equals("manual"))
        {
            type = "100";
        }
        
        else
        {
            // Every value other than time, alarm or manual, including "all", maps to 111.
            type = "111";
        }
        
        return type;
    }
    
    public int getMsgSeq()
    {
        return msgSeq;
    }
    
    public void setMsgSeq(int msgSeq)
    {
        this.msgSeq = msgSeq;
    }
    
    public String getResultCode()
    {
        return resultCode;
    }
    
    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }
    
    public int getSumNum()
    {
        return sumNum;
    }
    
    public void setSumNum(int sumNum)
    {
        this.sumNum = sumNum;
    }
    
    public int getFromIndex()
    {
        return fromIndex;
    }
    
    public void setFromIndex(int fromIndex)
    {
        this.fromIndex = fromIndex;
    }
    
    public int getToIndex()
    {
        return toIndex;
    }
    
    public void setToIndex(int toIndex)
    {
        this.toIndex = toIndex;
    }
    
    public List<RecordDataBean> getRecordList()
    {
        return recordList;
    }
    
    public void setRecordList(List<RecordDataBean> recordList)
    {
        this.recordList = recordList;
    }
    
    public String getCameraCode()
    {
        return cameraCode;
    }
    
    public void setCameraCode(String cameraCode)
    {
        this.cameraCode = cameraCode;
    }
    
    public String getCameraName()
    {
        return cameraName;
    }
    
    public void setCameraName(String cameraName)
    {
        this.cameraName = cameraName;
    }
    
    public String getEncodeType()
    {
        return encodeType;
    }
    
    public void setEncodeType(String encodeType)
    {
        this.encodeType = encodeType;
    }
    
}
