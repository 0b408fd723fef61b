/*
 * Carries the configuration of one external domain: name, address and port, credentials for both
 * directions, protocol and stream settings, and behaviour flags. JAXB binds it to the ExDomainInfo
 * element with FIELD access, so every non-static, non-transient field is marshalled, and id, which
 * has no @XmlElement, uses its field name. The accessors read and write fields directly with no
 * validation or conversion, so callers own the ranges of the coded int fields.
 */
package com.huawei.pcg.dao.bean;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ExDomainInfo")
public class DomainExternInfo implements Serializable {

    /**
     * Fixing this value lets serialized instances stay readable after compatible class changes;
     * changing it makes older serialized objects fail with InvalidClassException.
     */
    private static final long serialVersionUID = 3722603567522638428L;

    /**
     * 外域配置ID
     */
    private Integer id;

    /**
     * 域名称
     */
    @XmlElement(name = "ExDomainName")
    private String domainName;

    /**
     * 上级平台认证密码
     */
    @XmlElement(name = "UserPWD")
    private String connUserPassword;

    /**
     * 上级平台认证密码初始向量
     */
    @XmlElement(name = "UserPWDIv")
    private String connUserPasswordIv;

    /**
     * 加密算法
     */
    @XmlElement(name = "EncryptionType")
    private String encryptionType;

    /**
     * 域连接地址
     */
    @XmlElement(name = "IP")
    private String connIp;

    /**
     * 域端口
     */
    @XmlElement(name = "Port")
    private Integer connPort;

    /**
     * 域级别
     */
    @XmlElement(name = "ExDomainLevel")
    private Integer domainLevel;

    /**
     * 最大会话连接数
     */
    @XmlElement(name = "MaxSession")
    private Integer maxSession;

    /**
     * 协议类型：0-GB， 1-NSS
     */
    @XmlElement(name = "ProtocolType")
    private Integer protocolType;

    /**
     * 外域编码
     */
    @XmlElement(name = "ExDomainCode")
    private String exDomainCode;

    /**
     * 是否需要注册: 0-需要；1-不需要
     */
    @XmlElement(name = "NeedRegister")
    private int needRegister;

    /**
     * NSS级联码流转发方式：0-UDP、1-组播、2-TCP
     */
    @XmlElement(name = "EncodeType")
    private String encodeType;

    /**
     * 设备状态：0-在线；1-离线
     */
    @XmlElement(name = "Status")
    private int status;

    /**
     * 是否是IVS平台；0：否；1：是
     */
    @XmlElement(name = "IsIVSPlat")
    private int isIvsPlat;

    /**
     * 是否支持语音广播; 0:否 1：是
     */
    @XmlElement(name = "IsSupportAudio")
    private int isSupportAudio;

    /**
     * (通常是上级平台)业务类型：0x01->视频监控；0x02->人脸识别；0x04->车牌识别；0x08->密集人流识别
     */
    @XmlElement(name = "ServiceType")
    private int serviceType;

    /**
     * 设定是否允许被共享域发起重注册 1:暂停上报存储位置和媒体服务器信息
     */
    @XmlElement(name = "ReregisterControl")
    private int reregisterControl;

    /**
     * 设定是否上报存储位置和媒体服务器信息 0：上报
     */
    @XmlElement(name = "RecLocationControl")
    private int recLocationControl;

    /**
     * 选择订阅通知方式(通常可以上级平台):024-手动级联，可以上级平台配置。025-分步级联，由上级平台配置
     */
    @XmlElement(name = "StepwiseControl")
    private int stepwiseControl;

    /**
     * 是否支持点播转协议时强制转换为TCP方式传流
     */
    @XmlElement(name = "SwitchToTcp")
    private int switchToTcp;


    /**
     * 告警通知控制方式（0--自动发送告警到上级平台）
     */
    @XmlElement(name = "AlarmNotifyType")
    private int alarmNotifyType = 1;

    /**
     * 向外域注册的用户名
     */
    @XmlElement(name = "ConnUserCodeExtern")
    private String connUserCodeExtern;

    /**
     * 向外域注册的密码
     */
    @XmlElement(name = "ConnUserPrivilegeExtern")
    private String connUserPrivilegeExtern;
    /**
     * 本域认证外域的用户名
     */
    @XmlElement(name = "ConnUserCodeLocal")
    private String connUserCodeLocal;

    /**
     * 本域认证外域的密码
     */
    @XmlElement(name = "ConnUserPrivilegeLocal")
    private String connUserPrivilegeLocal;

    /**
     * 码流格式0 PS（默认）1 ES
     */
    @XmlElement(name = "StreamPackage")
    private int streamPackage;
	
	/**
     * 目录一分多分组号
     */
    @XmlElement(name = "DeviceCountPerSIP")
    private int deviceCountPerSIP = 1;

    public int getReregisterControl() {
        return reregisterControl;
    }

    public void setReregisterControl(int reregisterControl) {
        this.reregisterControl = reregisterControl;
    }

    public int getRecLocationControl() {
        return recLocationControl;
    }

    public void setRecLocationControl(int recLocationControl) {
        this.recLocationControl = recLocationControl;
    }

    /**
     * The field comment gives hex bit values, so services combine by OR. For example 0x01 | 0x04
     * gives 5, meaning video monitoring plus plate recognition, and a caller tests one service
     * with (getServiceType() & 0x04) != 0.
     */
    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * Like the other 0/1 flags here, this is a primitive int, so an unset bean or an absent XML
     * element leaves it at 0.
     */
    public int getIsIvsPlat() {
        return isIvsPlat;
    }

    public void setIsIvsPlat(int isIvsPlat) {
        this.isIvsPlat = isIvsPlat;
    }

    public int getIsSupportAudio() {
        return isSupportAudio;
    }

    public void setIsSupportAudio(int isSupportAudio) {
        this.isSupportAudio = isSupportAudio;
    }

    /**
     * Because 0 means online per the field comment and int defaults to 0, a newly built bean
     * reports online until a status is set.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Being an Integer, id is null on a new bean until set, and it must be null-checked before
     * unboxing.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(String encryptionType) {
        this.encryptionType = encryptionType;
    }

    /**
     * The bean only stores this text; it applies neither connUserPasswordIv nor encryptionType
     * itself.
     */
    public String getConnUserPassword() {
        return connUserPassword;
    }

    public void setConnUserPassword(String connUserPassword) {
        this.connUserPassword = connUserPassword;
    }

    public String getConnUserPasswordIv() {
        return connUserPasswordIv;
    }

    public void setConnUserPasswordIv(String connUserPasswordIv) {
        this.connUserPasswordIv = connUserPasswordIv;
    }

    public String getConnIp() {
        return connIp;
    }

    public void setConnIp(String connIp) {
        this.connIp = connIp;
    }

    /**
     * connPort, domainLevel, maxSession and protocolType are Integer wrappers, so they can be
     * null, and unboxing a null into an int throws NullPointerException.
     */
    public Integer getConnPort() {
        return connPort;
    }

    public void setConnPort(Integer connPort) {
        this.connPort = connPort;
    }

    public Integer getDomainLevel() {
        return domainLevel;
    }

    public void setDomainLevel(Integer domainLevel) {
        this.domainLevel = domainLevel;
    }

    public Integer getMaxSession() {
        return maxSession;
    }

    public void setMaxSession(Integer maxSession) {
        this.maxSession = maxSession;
    }

    /**
     * Values 0 and 1 select the two protocols named in the field comment, and a null value means
     * unset, which is distinct from 0.
     */
    public Integer getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(Integer protocolType) {
        this.protocolType = protocolType;
    }

    public String getExDomainCode() {
        return exDomainCode;
    }

    public void setExDomainCode(String exDomainCode) {
        this.exDomainCode = exDomainCode;
    }

    /**
     * Since 0 means registration is required, the int default of 0 makes a new bean require
     * registration.
     */
    public int getNeedRegister() {
        return needRegister;
    }

    public void setNeedRegister(int needRegister) {
        this.needRegister = needRegister;
    }

    /**
     * Here the setter precedes the getter. encodeType is a String even though its documented codes
     * 0, 1 and 2 are numeric, so it is compared as text, for example "2".equals(getEncodeType())
     * for TCP.
     */
    public void setEncodeType(String encodeType) {
        this.encodeType = encodeType;
    }

    public String getEncodeType() {
        return encodeType;
    }

    public int getStepwiseControl() {
        return stepwiseControl;
    }

    public void setStepwiseControl(int stepwiseControl) {
        this.stepwiseControl = stepwiseControl;
    }

    /**
     * The field starts at 1, so a new bean is not in the 0 mode that the field comment ties to
     * automatic alarm sending. Its setter sits further down, next to the switchToTcp accessors.
     */
    public int getAlarmNotifyType() {
        return alarmNotifyType;
    }

    /**
     * The Extern pair is what this side presents when registering to the external domain. The
     * Local pair is what the external domain is checked against here, so swapping them reverses
     * the direction of authentication.
     */
    public String getConnUserCodeExtern() {
        return connUserCodeExtern;
    }

    public void setConnUserCodeExtern(String connUserCodeExtern) {
        this.connUserCodeExtern = connUserCodeExtern;
    }

    public String getConnUserPrivilegeExtern() {
        return connUserPrivilegeExtern;
    }

    public void setConnUserPrivilegeExtern(String connUserPrivilegeExtern) {
        this.connUserPrivilegeExtern = connUserPrivilegeExtern;
    }

    public String getConnUserCodeLocal() {
        return connUserCodeLocal;
    }

    public void setConnUserCodeLocal(String connUserCodeLocal) {
        this.connUserCodeLocal = connUserCodeLocal;
    }

    public String getConnUserPrivilegeLocal() {
        return connUserPrivilegeLocal;
    }

    public void setConnUserPrivilegeLocal(String connUserPrivilegeLocal) {
        this.connUserPrivilegeLocal = connUserPrivilegeLocal;
    }

    /**
     * 0 is both the int default and the PS format, so PS applies unless 1 is set.
     */
    public int getStreamPackage() {
        return streamPackage;
    }

    public void setStreamPackage(int streamPackage) {
        this.streamPackage = streamPackage;
    }

    public void setAlarmNotifyType(int alarmNotifyType) {
        this.alarmNotifyType = alarmNotifyType;
    }

    public int getSwitchToTcp() {
        return switchToTcp;
    }

    public void setSwitchToTcp(int switchToTcp) {
        this.switchToTcp = switchToTcp;
    }

    /**
     * Defaults to 1 through its field initialiser, which JAXB keeps when the DeviceCountPerSIP
     * element is absent; zero appears only if set explicitly.
     */
    public int getDeviceCountPerSIP() {
        return deviceCountPerSIP;
    }

    public void setDeviceCountPerSIP(int deviceCountPerSIP) {
        this.deviceCountPerSIP = deviceCountPerSIP;
    }

}
