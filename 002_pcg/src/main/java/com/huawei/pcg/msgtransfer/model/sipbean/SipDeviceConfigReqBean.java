/*
 * Carries one device configuration request: the target device, its type and external domain code,
 * plus optional settings. The settings cover name, registration expiry, heartbeat, ROI encoding,
 * audio recognition, SVC/STM mode and on-screen display flags. Each setting is a boxed Integer or
 * a String that stays null until set, so a request can leave an item out rather than send zero.
 * Only sn is primitive and defaults to 0. Every member is a plain accessor that enforces no range
 * or format.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

import org.dom4j.Element;

public class SipDeviceConfigReqBean extends BaseBean {
    private int sn;
    /**
     * 设备代码
     */
    private String deviceCode;
    
    /**
     * 设备类型
     */
    private String devType;
    /**
     * 外网域编码
     */
    private String exDomainCode;
    /**
     * 设备名称配置
     */
    private String deviceName;
    /**
     * 设备注册成功过期时间配置
     */
    private Integer expiration;
    /**
     * 心跳间隔时间配置
     */
    private Integer heartBeatInterval;
    /**
     * 心跳超时次数
     */
    private Integer heartBeatCount;
    /**
     * ROI（Region Of Interest，感兴趣区域）是一幅编码图像中用户比较关注的区域
     * ROI编码开关配置
     */
    private Integer rOIFlag;
    /**
     * ROI区域数量配置
     */
    private Integer rOINumber;
    /**
     * ROI区域序号
     */
    private Integer rOISeq;
    /**
     * 左上坐标
     */
    private Integer topLeft;
    /**
     * 右下坐标
     */
    private Integer bottomRight;
    /**
     * ROI区域qp
     */
    private Integer rOIQP;
    /**
     * 背景qp
     */
    private Integer backGroundQP;
    /**
     * 背景跳帧标志
     */
    private Integer backGroundSkipFlag;
    /**
     * 音频识别开关
     */
    private Integer audioRecognitionFlag;
    /**
     * SvC/STM
     */
    private Integer sVCSTMMode;
    /**
     * 时间显示开关
     */
    private Integer timeShowFlag;
    /**
     * 事件显示开关
     */
    private Integer eventShowFlag;
    /**
     * 告警显示开关
     */
    private Integer alerShowtFlag;


    /**
     * These getters return the stored value as is, so null means the request did not set that
     * item. Unboxing such a result into an int throws NullPointerException, so callers must test
     * for null before using a setting.
     */
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Integer getExpiration() {
        return expiration;
    }

    public void setExpiration(Integer expiration) {
        this.expiration = expiration;
    }

    public Integer getHeartBeatInterval() {
        return heartBeatInterval;
    }

    public void setHeartBeatInterval(Integer heartBeatInterval) {
        this.heartBeatInterval = heartBeatInterval;
    }

    public Integer getHeartBeatCount() {
        return heartBeatCount;
    }

    public void setHeartBeatCount(Integer heartBeatCount) {
        this.heartBeatCount = heartBeatCount;
    }

    /**
     * The accessor name keeps the field's lowercase first letter after get and set. Standard
     * JavaBeans introspection leaves a name that begins in lowercase unchanged, so it derives the
     * property name rOIFlag, matching the field. The same holds for the other rOI accessors.
     */
    public Integer getrOIFlag() {
        return rOIFlag;
    }

    public void setrOIFlag(Integer rOIFlag) {
        this.rOIFlag = rOIFlag;
    }

    public Integer getrOINumber() {
        return rOINumber;
    }

    public void setrOINumber(Integer rOINumber) {
        this.rOINumber = rOINumber;
    }

    public Integer getrOISeq() {
        return rOISeq;
    }

    public void setrOISeq(Integer rOISeq) {
        this.rOISeq = rOISeq;
    }

    /**
     * Each corner is held as one Integer. This bean does not relate it to rOISeq or check it
     * against rOINumber, so keeping those values consistent is up to the caller.
     */
    public Integer getTopLeft() {
        return topLeft;
    }

    public void setTopLeft(Integer topLeft) {
        this.topLeft = topLeft;
    }

    public Integer getBottomRight() {
        return bottomRight;
    }

    public void setBottomRight(Integer bottomRight) {
        this.bottomRight = bottomRight;
    }

    public Integer getrOIQP() {
        return rOIQP;
    }

    public void setrOIQP(Integer rOIQP) {
        this.rOIQP = rOIQP;
    }

    public Integer getBackGroundQP() {
        return backGroundQP;
    }

    public void setBackGroundQP(Integer backGroundQP) {
        this.backGroundQP = backGroundQP;
    }

    public Integer getBackGroundSkipFlag() {
        return backGroundSkipFlag;
    }

    public void setBackGroundSkipFlag(Integer backGroundSkipFlag) {
        this.backGroundSkipFlag = backGroundSkipFlag;
    }

    public Integer getAudioRecognitionFlag() {
        return audioRecognitionFlag;
    }

    public void setAudioRecognitionFlag(Integer audioRecognitionFlag) {
        this.audioRecognitionFlag = audioRecognitionFlag;
    }

    /**
     * Same naming pattern as the rOI accessors: introspection sees the property as sVCSTMMode.
     */
    public Integer getsVCSTMMode() {
        return sVCSTMMode;
    }

    public void setsVCSTMMode(Integer sVCSTMMode) {
        this.sVCSTMMode = sVCSTMMode;
    }

    public Integer getTimeShowFlag() {
        return timeShowFlag;
    }

    public void setTimeShowFlag(Integer timeShowFlag) {
        this.timeShowFlag = timeShowFlag;
    }

    public Integer getEventShowFlag() {
        return eventShowFlag;
    }

    public void setEventShowFlag(Integer eventShowFlag) {
        this.eventShowFlag = eventShowFlag;
    }

    /**
     * The accessor names keep the field's spelling alerShowtFlag. Any reflection- or name-based
     * mapping must use that exact spelling.
     */
    public Integer getAlerShowtFlag() {
        return alerShowtFlag;
    }

    public void setAlerShowtFlag(Integer alerShowtFlag) {
        this.alerShowtFlag = alerShowtFlag;
    }

    public int getSn(){
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    /**
     * deviceCode, exDomainCode and devType identify the target device. They are plain Strings with
     * no format check and default to null.
     */
    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getExDomainCode() {
        return exDomainCode;
    }

    public void setExDomainCode(String exDomainCode) {
        this.exDomainCode = exDomainCode;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void buildNssXml(Element nssRoot) {

    }

}
