package com.huawei.pcg.protocol.nss.bean;

import java.io.File;

/**
 * Working state for one alarm report. Each set...AlarmData method fills only its own group of
 * fields and leaves the rest as they were, so a reused instance can still carry values from an
 * earlier kind of alarm.
 */
public class DevAlarmReportInfoBean
{
    private String fileName;
    
    private String paramName;
    
    /**
     * 缺省值
     */
    private String defaltValue;
    
    /**
     * 当前值
     */
    private String currentValue;
    
    /**
     * 告警类型
     */
    private String alarmType;
    
    /**
     * 告警日志文件
     */
    private File logRecordFile;
    
    /**
     * 要发送的剩余条数
     */
    private int needSendCount;
    
    /**
     * 每一类告警已经发送的条数
     */
    private int alreadySendCount;
    
    /**
     * 记录生成序列号
     */
    private int msgSeq;
    
    /**
     * 是否为首次发送告警
     */
    private boolean firstSend = true;
    
    /**
     * 发送间隔
     */
    private int sendInterval;
    
    /**
     * 告警操作动作
     */
    private String alarmAction;
    
    private String alarmTypeTemp;
    
    /**
     * 告警定位信息
     */
    private String alarmLocationInfo;
    
    /**
     * 告警描述
     */
    private String alarmDesc;
    
    /**
     * 告警码
     */
    private String destCode;
    
    private boolean notEndWithOnOrOff = false;
    
    /**
     * Config-parameter alarm: records file, parameter, default and current value. It does not set
     * alarmAction or alarmTypeTemp.
     */
    public void setConfParamAlarmData(String param, String defaultValue, String current, String alarmTypeParam,
        String fileNameParam)
    {
        setFileName(fileNameParam);
        setAlarmType(alarmTypeParam);
        setParamName(param);
        setDefaltValue(defaultValue);
        setCurrentValue(current);
    }
    
    /**
     * Extern-domain alarm: the flag key becomes the dest code and is also built into the text. For
     * example key "d1" gives desc "extern domain:d1" and location "externDomain=d1".
     */
    public void setExdomainAlarmData(String alarmTypeParam, String alarmActionParam, String flagKeyParam,
        boolean notEndWithOnOrOffParam)
    {
        setAlarmAction(alarmActionParam);
        setAlarmType(alarmTypeParam);
        setAlarmTypeTemp(alarmTypeParam);
        setDestCode(flagKeyParam);
        setAlarmDesc("extern domain:" + flagKeyParam);
        setAlarmLocationInfo("externDomain=" + flagKeyParam);
        setNotEndWithOnOrOff(notEndWithOnOrOffParam);
    }
    
    /**
     * Flow-control alarm: unlike the extern-domain case, the flag key goes into dest code, desc
     * and location unchanged, with no prefix.
     */
    public void setFlowControlAlarmData(String alarmTypeParam, String alarmActionParam, String flagKeyParam,
        boolean notEndWithOnOrOffParam)
    {
        setAlarmAction(alarmActionParam);
        setAlarmType(alarmTypeParam);
        setAlarmTypeTemp(alarmTypeParam);
        setDestCode(flagKeyParam);
        setAlarmDesc(flagKeyParam);
        setAlarmLocationInfo(flagKeyParam);
        setNotEndWithOnOrOff(notEndWithOnOrOffParam);
    }
    
    /**
     * System alarm: tied to a log record file instead of a flag key. Dest code, desc and location
     * are left untouched.
     */
    public void setSysAlarmData(String alarmTypeParam, String alarmActionParam, File fileParam)
    {
        setAlarmAction(alarmActionParam);
        setAlarmType(alarmTypeParam);
        setAlarmTypeTemp(alarmTypeParam);
        setLogRecordFile(fileParam);
    }
    
    /**
     * @return the fileName
     */
    public String getFileName()
    {
        return fileName;
    }
    
    /**
     * @param fileName the fileName to set
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
    
    /**
     * @return the paramName
     */
    public String getParamName()
    {
        return paramName;
    }
    
    /**
     * @param paramName the paramName to set
     */
    public void setParamName(String paramName)
    {
        this.paramName = paramName;
    }
    
    /**
     * @return the currentValue
     */
    public String getCurrentValue()
    {
        return currentValue;
    }
    
    /**
     * @param currentValue the currentValue to set
     */
    public void setCurrentValue(String currentValue)
    {
        this.currentValue = currentValue;
    }
    
    /**
     * @return the defaltValue
     */
    public String getDefaltValue()
    {
        return defaltValue;
    }
    
    /**
     * @param defaltValue the defaltValue to set
     */
    public void setDefaltValue(String defaltValue)
    {
        this.defaltValue = defaltValue;
    }
    
    /**
     * @return the alarmType
     */
    public String getAlarmType()
    {
        return alarmType;
    }
    
    /**
     * @param alarmType the alarmType to set
     */
    public void setAlarmType(String alarmType)
    {
        this.alarmType = alarmType;
    }
    
    /**
     * @return the logRecordFile
     */
    public File getLogRecordFile()
    {
        return logRecordFile;
    }
    
    /**
     * @param logRecordFile the logRecordFile to set
     */
    public void setLogRecordFile(File logRecordFile)
    {
        this.logRecordFile = logRecordFile;
    }
    
    /**
     * @return the needSendCount
     */
    public int getNeedSendCount()
    {
        return needSendCount;
    }
    
    /**
     * @param needSendCount the needSendCount to set
     */
    public void setNeedSendCount(int needSendCount)
    {
        this.needSendCount = needSendCount;
    }
    
    /**
     * @return the alreadySendCount
     */
    public int getAlreadySendCount()
    {
        return alreadySendCount;
    }
    
    /**
     * @param alreadySendCount the alreadySendCount to set
     */
    public void setAlreadySendCount(int alreadySendCount)
    {
        this.alreadySendCount = alreadySendCount;
    }
    
    /**
     * @return the msgSeq
     */
    public int getMsgSeq()
    {
        return msgSeq;
    }
    
    /**
     * @param msgSeq the msgSeq to set
     */
    public void setMsgSeq(int msgSeq)
    {
        this.msgSeq = msgSeq;
    }
    
    /**
     * @return the firstSend
     */
    public boolean isFirstSend()
    {
        return firstSend;
    }
    
    /**
     * @param firstSend the firstSend to set
     */
    public void setFirstSend(boolean firstSend)
    {
        this.firstSend = firstSend;
    }
    
    /**
     * @return the sendInterval
     */
    public int getSendInterval()
    {
        return sendInterval;
    }
    
    /**
     * @param sendInterval the sendInterval to set
     */
    public void setSendInterval(int sendInterval)
    {
        this.sendInterval = sendInterval;
    }
    
    /**
     * @return the alarmAction
     */
    public String getAlarmAction()
    {
        return alarmAction;
    }
    
    /**
     * @param alarmAction the alarmAction to set
     */
    public void setAlarmAction(String alarmAction)
    {
        this.alarmAction = alarmAction;
    }
    
    /**
     * @return the alarmTypeTemp
     */
    public String getAlarmTypeTemp()
    {
        return alarmTypeTemp;
    }
    
    /**
     * @param alarmTypeTemp the alarmTypeTemp to set
     */
    public void setAlarmTypeTemp(String alarmTypeTemp)
    {
        this.alarmTypeTemp = alarmTypeTemp;
    }
    
    /**
     * @return the alarmLocationInfo
     */
    public String getAlarmLocationInfo()
    {
        return alarmLocationInfo;
    }
    
    /**
     * @param alarmLocationInfo the alarmLocationInfo to set
     */
    public void setAlarmLocationInfo(String alarmLocationInfo)
    {
        this.alarmLocationInfo = alarmLocationInfo;
    }
    
    /**
     * @return the alarmDesc
     */
    public String getAlarmDesc()
    {
        return alarmDesc;
    }
    
    /**
     * @param alarmDesc the alarmDesc to set
     */
    public void setAlarmDesc(String alarmDesc)
    {
        this.alarmDesc = alarmDesc;
    }
    
    /**
     * @return the destCode
     */
    public String getDestCode()
    {
        return destCode;
    }
    
    /**
     * @param destCode the destCode to set
     */
    public void setDestCode(String destCode)
    {
        this.destCode = destCode;
    }
    
    /**
     * @return the notEndWithOnOrOff
     */
    public boolean isNotEndWithOnOrOff()
    {
        return notEndWithOnOrOff;
    }
    
    /**
     * @param notEndWithOnOrOff the notEndWithOnOrOff to set
     */
    public void setNotEndWithOnOrOff(boolean notEndWithOnOrOff)
    {
        this.notEndWithOnOrOff = notEndWithOnOrOff;
    }
    
}
