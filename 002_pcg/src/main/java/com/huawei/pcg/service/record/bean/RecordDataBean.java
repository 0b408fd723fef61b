/*
 * Carries one recording segment's camera, file, NVR and time data as strings, with both times held
 * in local yyyyMMddHHmmss form. isValid checks the two times through DateUtils.getTime before a
 * record is used. buildSmuXml writes the fields as child elements of a given element, turning null
 * text into empty strings and local times into UTC through StringUtil.local2utc. NVRCode is the
 * only optional child.
 */
package com.huawei.pcg.service.record.bean;

import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.StringUtil;

import org.dom4j.Element;

/**
 * One recording segment of a record index query.
 */
public class RecordDataBean
{
    /**
     * The same pattern is used for parsing in isValid and for both sides of the UTC conversion.
     */
    private static final String TIME_FORMAT = "yyyyMMddHHmmss";

    private String cameraCode;

    private String cameraName;

    /**
     * Start time, local, yyyyMMddHHmmss.
     */
    private String startTime;

    /**
     * End time, local, yyyyMMddHHmmss.
     */
    private String endTime;

    private String fileName;

    /**
     * Kept as text; only buildSmuXml reads it.
     */
    private String fileSize;

    /**
     * NVR holding the record; null when SMU did not name one.
     */
    private String nvrCode;

    private String recordMethod;

    private String recordType;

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

    public String getStartTime()
    {
        return startTime;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setFileSize(String fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getNvrCode()
    {
        return nvrCode;
    }

    public void setNvrCode(String nvrCode)
    {
        this.nvrCode = nvrCode;
    }

    public void setRecordMethod(String recordMethod)
    {
        this.recordMethod = recordMethod;
    }

    public String getRecordType()
    {
        return recordType;
    }

    public void setRecordType(String recordType)
    {
        this.recordType = recordType;
    }

    /**
     * A record is valid when both times parse and the start lies strictly before the end.
     */
    public boolean isValid()
    {
        if (StringUtil.isNullorEmpty(startTime) || StringUtil.isNullorEmpty(endTime))
        {
            return false;
        }
        // start must be above 0. If a failed parse yields 0 or less, a bad end time also fails,
        // because a positive start cannot be below it. Equal start and end give false because the
        // comparison is strict.
        long start = DateUtils.getTime(startTime, TIME_FORMAT);
        return start > 0 && start < DateUtils.getTime(endTime, TIME_FORMAT);
    }

    /**
     * Writes this record into a RecordDataList/RecordDataInfo element for SMU, with the times
     * converted back to UTC. NVRCode is written only when set.
     */
    public void buildSmuXml(Element recordDataInfo)
    {
        // Elements are always added in this order: RecordMethod, FileName, FileSize, StartTime,
        // EndTime, RecordType, then the optional NVRCode. A null field becomes an empty element
        // rather than being left out.
        recordDataInfo.addElement("RecordMethod").setText(StringUtil.processNullStrToEmpty(recordMethod));
        recordDataInfo.addElement("FileName").setText(StringUtil.processNullStrToEmpty(fileName));
        recordDataInfo.addElement("FileSize").setText(StringUtil.processNullStrToEmpty(fileSize));
        recordDataInfo.addElement("StartTime").setText(toUtc(startTime));
        recordDataInfo.addElement("EndTime").setText(toUtc(endTime));
        recordDataInfo.addElement("RecordType").setText(StringUtil.processNullStrToEmpty(recordType));
        // An empty nvrCode still writes an empty NVRCode element; only null skips it.
        if (null != nvrCode)
        {
            recordDataInfo.addElement("NVRCode").setText(nvrCode);
        }
    }

    private static String toUtc(String localTime)
    {
        // A null or empty time gives empty text without calling local2utc. Otherwise input and
        // output use the same pattern, so only the zone shift changes the value.
        return StringUtil.isNullorEmpty(localTime) ? ""
                : StringUtil.local2utc(localTime, TIME_FORMAT, TIME_FORMAT);
    }
}
