/*
 * Carries a request to configure a camera's automatic return to a home position and turns it into
 * a device-control XML message. setHomePositionData fills the fields from an incoming element,
 * taking a new message sequence and splitting the combined camera code. buildSipXml then reads
 * those fields, so it must run afterwards. Optional Enabled and WaitTime values that are absent or
 * blank stay null.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.model.BaseBean;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;

import org.dom4j.Document;
import org.dom4j.Element;

public class NssHomePositionReqBean extends BaseBean {
    private static final MyLogger LOGGER = MyLogger.getLogger();
    private String msgType;
    private int msgSeq;
    /**
     * Domain part of the incoming CameraCode, taken from after the '#'.
     */
    private String exDomainCode;
    /**
     * Camera part of CameraCode, taken from before the '#' and written as DeviceID.
     */
    private String cameraCode;
    private String connCode;
    private String nodeCode;

    public static MyLogger getLOGGER() {
        return LOGGER;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public int getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(int msgSeq) {
        this.msgSeq = msgSeq;
    }

    public String getExDomainCode() {
        return exDomainCode;
    }

    public void setExDomainCode(String exDomainCode) {
        this.exDomainCode = exDomainCode;
    }

    public String getCameraCode() {
        return cameraCode;
    }

    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }

    public String getConnCode() {
        return connCode;
    }

    public void setConnCode(String connCode) {
        this.connCode = connCode;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
    }

    private Integer enabled; // 是否使能

    /**
     * Filled from the incoming WaitTime element and written out as ResetTime.
     */
    private Integer resetTime;// 自动归位时间

    private String presetIndex; // 预置位ID

    public Integer getEnabled() {
        return enabled;
    }

    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }

    public Integer getResetTime() {
        return resetTime;
    }

    public void setResetTime(Integer resetTime) {
        this.resetTime = resetTime;
    }

    public String getPresetIndex() {
        return presetIndex;
    }

    public void setPresetIndex(String presetIndex) {
        this.presetIndex = presetIndex;
    }

    /**
     * 构造xml
     * <p>Function: buildSipXml</p>
     * @return String
     */
    public String buildSipXml() {
        // The sequence must already be set by setHomePositionData; a bean that was never filled
        // keeps msgSeq 0.
        Document document = MessageUtil.constructSipXmlSchema("Control",
                "DeviceControl", getMsgSeq());
        Element root = document.getRootElement();
        Element deviceIdElement = root.addElement("DeviceID");
        deviceIdElement.setText(getCameraCode());
        // Enabled, ResetTime and PresetIndex are nested under HomePosition, in that order.
        Element homePositionElement = root.addElement("HomePosition");
        Element enableElement = homePositionElement.addElement("Enabled");
        // A field that was missing or empty in the request is written as an empty element.
        enableElement.setText(null == getEnabled() ? "" : String.valueOf(getEnabled()));
        Element resetTimeElement = homePositionElement.addElement("ResetTime");
        resetTimeElement.setText(null == getResetTime() ? "" : String.valueOf(getResetTime()));
        Element presetIndexElement = homePositionElement.addElement("PresetIndex");
        presetIndexElement.setText(getPresetIndex());
        return document.asXML();
    }

    /**
     * 设置自动归位数据
     * <p>Function: setHomePositionData</p>
     * @param  ptz
     */
    public void setHomePositionData(Element ptz) {
        if(null == ptz) {
            return;
        }
        // Takes the sequence from MsgSeqManager on each call rather than from the input.
        setMsgSeq(MsgSeqManager.getDevCtrlMsgSeq());
        // CameraCode must be "camera#domain": "cam01#dom01" gives domain dom01 and camera cam01. A
        // value without '#' throws ArrayIndexOutOfBoundsException, and a missing CameraCode
        // element makes split throw NullPointerException.
        setExDomainCode(ptz.elementText("CameraCode").split("#") [1]);
        setCameraCode(ptz.elementText("CameraCode").split("#") [0]);
        // A blank or absent Enabled leaves the field null. Non-numeric text makes Integer.valueOf
        // throw NumberFormatException, which is not caught here.
        if (null != ptz.elementTextTrim("Enabled") && !ptz.elementTextTrim("Enabled").isEmpty()){
            setEnabled(Integer.valueOf(ptz.elementTextTrim("Enabled")));
        }
        // The input names the delay WaitTime; it is stored as resetTime.
        if (null != ptz.elementTextTrim("WaitTime") && !ptz.elementTextTrim("WaitTime").isEmpty()){
            setResetTime(Integer.valueOf(ptz.elementTextTrim("WaitTime")));
        }
        // Only a missing element is skipped, so an empty PresetIndex is still stored as an empty
        // string.
        if (null != ptz.elementTextTrim("PresetIndex")) {
            setPresetIndex(ptz.elementTextTrim("PresetIndex"));
        }
    }
}
