/*
 * Holds the configuration and connection data of one external domain as a Serializable object with
 * no XML binding. Three methods fill it from other objects, each copying a different subset of
 * fields. setData takes capability and control flags from a DomainExternInfo, and setDataClone
 * takes connection and protocol fields from another ExternDomainInfo. setStartRegData takes the
 * fields registration needs from a DomainExternInfo. Fields outside a method's subset keep their
 * current values, and where subsets overlap the last call wins. toString prints a fixed subset of
 * fields.
 */
package com.huawei.pcg.dao.bean;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 外域信息
 * 
 */
public class ExternDomainInfo implements Serializable
{
    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * 外域id
     */
    private int id;
    
    /**
     * 外域名称
     */
    private String domainName;
    
    /**
     * 本域连接上级域平台编码
     */
    private String connDomainCode;
    
    /**
     * 本域连接上级域使用的用户名
     */
    private String connUserCode;
    
    /**
     * 本域连接上级域平台域IP地址
     */
    private String connIp;
    
    /**
     * 本域连接上级域平台域端口号
     */
    private int connPort;
    
    /**
     * 本域连接上级域平台域的级别
     */
    private int domainLevel;
    
    /**
     * 最大会话数
     */
    private int maxSession;
    
    /**
     * 协议类型
     */
    private int protocolType;
    
    /**
     * 连接上级域使用的密码
     */
    private String connUserPassword;
    
    /**
     * 密码加密向量
     */
    private String connUserPasswordIv;
    
    /**
     * 是否需要注册
     */
    private int needRegister;
    
    /**
     * 本域使用的编码
     */
    private String encodeType;
    
    /**
     * 连接状态
     */
    private int status;
    
    /**
     * 是否支持语音
     */
    private int isSupportAudio;
    
    /**
     * 是否为IVS平台
     */
    private int isIvsPlat;
    
    /**
     * 服务类型
     */
    private int serviceType;
    
    /**
     * 是否需要对接平台重新注册
     */
    private int reregisterControl;
    
    /**
     * 是否开启对接平台断网录像模式
     */
    private int recLocationControl;
    
    /**
     * 是否开启对接平台级联级数控制
     */
    private int stepwiseControl;
    
    /**
     * 告警信息上报方式
     */
    private int alarmNotifyType;
    
    /**
     * 平台间对接用户编码
     */
    private String connUserCodeExtern;
    
    /**
     * 平台间对接用户口令
     */
    private String connUserPrivilegeExtern;
    
    /**
     * 本平台用户编码
     */
    private String connUserCodeLocal;
    
    /**
     * 本平台用户口令
     */
    private String connUserPrivilegeLocal;
    
    /**
     * 是否使用流媒体打包
     */
    private int streamPackage;
    
    /**
     * 断网是否切换为tcp
     */
    private int switchToTcp;
    
    /**
     * 扩展配置
     */
    private long extendConfig;
    
    /**
     * Copies fourteen flag and limit fields; id, names, connection address, user and password,
     * status and extendConfig keep their values. This method and setStartRegData both write
     * domainLevel, protocolType and encodeType, so whichever runs last decides them.
     */
    public void setData(DomainExternInfo domainExternInfo)
    {
        this.setIsIvsPlat(domainExternInfo.getIsIvsPlat());
        this.setDomainLevel(domainExternInfo.getDomainLevel());
        this.setMaxSession(domainExternInfo.getMaxSession());
        this.setEncodeType(domainExternInfo.getEncodeType());
        this.setNeedRegister(domainExternInfo.getNeedRegister());
        this.setReregisterControl(domainExternInfo.getReregisterControl());
        this.setIsSupportAudio(domainExternInfo.getIsSupportAudio());
        this.setRecLocationControl(domainExternInfo.getRecLocationControl());
        this.setStepwiseControl(domainExternInfo.getStepwiseControl());
        this.setServiceType(domainExternInfo.getServiceType());
        this.setProtocolType(domainExternInfo.getProtocolType());
        this.setAlarmNotifyType(domainExternInfo.getAlarmNotifyType());
        this.setSwitchToTcp(domainExternInfo.getSwitchToTcp());
        this.setStreamPackage(domainExternInfo.getStreamPackage());
    }
    
    /**
     * 
     * 从另一个外域信息复制数据
     * 
     */
    public void setDataClone(ExternDomainInfo externDomainInfo, String camCode)
    {
        // Copies fourteen fields: identity, connection address and user, password, limits,
        // protocol, encoding, alarm notification type and TCP switching. The remaining fields,
        // such as status, the capability flags and the extern and local user fields, keep their
        // current values.
        this.setId(externDomainInfo.getId());
        this.setDomainName(externDomainInfo.getDomainName());
        this.setConnDomainCode(externDomainInfo.getConnDomainCode());
        this.setConnUserCode(externDomainInfo.getConnUserCode());
        this.setConnIp(externDomainInfo.getConnIp());
        this.setConnPort(externDomainInfo.getConnPort());
        this.setDomainLevel(externDomainInfo.getDomainLevel());
        this.setMaxSession(externDomainInfo.getMaxSession());
        this.setProtocolType(externDomainInfo.getProtocolType());
        this.setConnUserPassword(externDomainInfo.getConnUserPassword());
        this.setNeedRegister(externDomainInfo.getNeedRegister());
        this.setEncodeType(externDomainInfo.getEncodeType());
        this.setAlarmNotifyType(externDomainInfo.getAlarmNotifyType());
        this.setSwitchToTcp(externDomainInfo.getSwitchToTcp());
    }
    
    /**
     * 使用外域信息设置启动注册所需的数据
     * 
     */
    public void setStartRegData(DomainExternInfo domainExtern)
    {
        // The source's exDomainCode lands in connDomainCode, so afterwards the connection target
        // code is the external domain's own code. Eight fields are copied; id, connUserCode and
        // the control flags are left unchanged.
        this.setConnDomainCode(domainExtern.getExDomainCode());
        this.setConnUserPassword(domainExtern.getConnUserPassword());
        this.setConnIp(domainExtern.getConnIp());
        this.setConnPort(domainExtern.getConnPort());
        this.setDomainLevel(domainExtern.getDomainLevel());
        this.setDomainName(domainExtern.getDomainName());
        this.setProtocolType(domainExtern.getProtocolType());
        this.setEncodeType(domainExtern.getEncodeType());
    }
    
    @Override
    public String toString()
    {
        // Ten fields appear in the output; connUserPassword, connUserPasswordIv and the privilege
        // fields are not among them, nor are status and most of the flags.
        return new ToStringBuilder(this).append("domainLevel", domainLevel).append("connUserCode", connUserCode)
                .append("maxSession", maxSession).append("connIp", connIp).append("protocolType", protocolType)
                .append("domainName", domainName).append("connDomainCode", connDomainCode).append("connPort", connPort)
                .append("id", id).append("stepwiseControl", stepwiseControl)
                .toString();
    }
    
    public int getIsSupportAudio()
    {
        return isSupportAudio;
    }
    
    public void setIsSupportAudio(int isSupportAudio)
    {
        this.isSupportAudio = isSupportAudio;
    }
    
    /**
     * Among the copy methods only setData writes this flag.
     */
    public int getIsIvsPlat()
    {
        return isIvsPlat;
    }
    
    public void setIsIvsPlat(int isIvsPlat)
    {
        this.isIvsPlat = isIvsPlat;
    }
    
    public int getServiceType()
    {
        return serviceType;
    }
    
    public void setServiceType(int serviceType)
    {
        this.serviceType = serviceType;
    }
    
    public int getId()
    {
        return id;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public String getDomainName()
    {
        return domainName;
    }
    
    public void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }
    
    /**
     * Filled either by setDataClone from another instance or by setStartRegData from the external
     * domain's exDomainCode.
     */
    public String getConnDomainCode()
    {
        return connDomainCode;
    }
    
    public void setConnDomainCode(String connDomainCode)
    {
        this.connDomainCode = connDomainCode;
    }
    
    public String getConnUserCode()
    {
        return connUserCode;
    }
    
    public void setConnUserCode(String connUserCode)
    {
        this.connUserCode = connUserCode;
    }
    
    public String getConnIp()
    {
        return connIp;
    }
    
    public void setConnIp(String connIp)
    {
        this.connIp = connIp;
    }
    
    /**
     * Written by setDataClone and setStartRegData but not by setData.
     */
    public int getConnPort()
    {
        return connPort;
    }
    
    public void setConnPort(int connPort)
    {
        this.connPort = connPort;
    }
    
    public int getDomainLevel()
    {
        return domainLevel;
    }
    
    public void setDomainLevel(int domainLevel)
    {
        this.domainLevel = domainLevel;
    }
    
    public int getMaxSession()
    {
        return maxSession;
    }
    
    public void setMaxSession(int maxSession)
    {
        this.maxSession = maxSession;
    }
    
    public int getProtocolType()
    {
        return protocolType;
    }
    
    public void setProtocolType(int protocolType)
    {
        this.protocolType = protocolType;
    }
    
    /**
     * Written by both setDataClone and setStartRegData, so either call replaces a password set
     * earlier.
     */
    public String getConnUserPassword()
    {
        return connUserPassword;
    }
    
    public void setConnUserPassword(String connUserPassword)
    {
        this.connUserPassword = connUserPassword;
    }
    
    /**
     * None of the three copy methods writes this field, so it changes only through its setter.
     */
    public String getConnUserPasswordIv()
    {
        return connUserPasswordIv;
    }
    
    public void setConnUserPasswordIv(String connUserPasswordIv)
    {
        this.connUserPasswordIv = connUserPasswordIv;
    }
    
    /**
     * Copied by setData and setDataClone, but not by setStartRegData.
     */
    public int getNeedRegister()
    {
        return needRegister;
    }
    
    public void setNeedRegister(int needRegister)
    {
        this.needRegister = needRegister;
    }
    
    public String getEncodeType()
    {
        return encodeType;
    }
    
    public void setEncodeType(String encodeType)
    {
        this.encodeType = encodeType;
    }
    
    /**
     * No copy method touches status; it changes only through setStatus.
     */
    public int getStatus()
    {
        return status;
    }
    
    public void setStatus(int status)
    {
        this.status = status;
    }
    
    public int getReregisterControl()
    {
        return reregisterControl;
    }
    
    public void setReregisterControl(int reregisterControl)
    {
        this.reregisterControl = reregisterControl;
    }
    
    public int getRecLocationControl()
    {
        return recLocationControl;
    }
    
    public void setRecLocationControl(int recLocationControl)
    {
        this.recLocationControl = recLocationControl;
    }
    
    public int getStepwiseControl()
    {
        return stepwiseControl;
    }
    
    public void setStepwiseControl(int stepwiseControl)
    {
        this.stepwiseControl = stepwiseControl;
    }
    
    public int getAlarmNotifyType()
    {
        return alarmNotifyType;
    }
    
    public void setAlarmNotifyType(int alarmNotifyType)
    {
        this.alarmNotifyType = alarmNotifyType;
    }
    
    public int getStreamPackage()
    {
        return streamPackage;
    }
    
    public void setStreamPackage(int streamPackage)
    {
        this.streamPackage = streamPackage;
    }
    
    public String getConnUserCodeExtern()
    {
        return connUserCodeExtern;
    }
    
    public void setConnUserCodeExtern(String connUserCodeExtern)
    {
        this.connUserCodeExtern = connUserCodeExtern;
    }
    
    public String getConnUserPrivilegeExtern()
    {
        return connUserPrivilegeExtern;
    }
    
    public void setConnUserPrivilegeExtern(String connUserPrivilegeExtern)
    {
        this.connUserPrivilegeExtern = connUserPrivilegeExtern;
    }
    
    public String getConnUserCodeLocal()
    {
        return connUserCodeLocal;
    }
    
    public void setConnUserCodeLocal(String connUserCodeLocal)
    {
        this.connUserCodeLocal = connUserCodeLocal;
    }
    
    public String getConnUserPrivilegeLocal()
    {
        return connUserPrivilegeLocal;
    }
    
    public void setConnUserPrivilegeLocal(String connUserPrivilegeLocal)
    {
        this.connUserPrivilegeLocal = connUserPrivilegeLocal;
    }
    
    public int getSwitchToTcp()
    {
        return switchToTcp;
    }
    
    public void setSwitchToTcp(int switchToTcp)
    {
        this.switchToTcp = switchToTcp;
    }
    
    /**
     * Held as a long, unlike the int settings, and left out of every copy method and of toString.
     */
    public long getExtendConfig()
    {
        return extendConfig;
    }
    
    public void setExtendConfig(long extendConfig)
    {
        this.extendConfig = extendConfig;
    }
}
