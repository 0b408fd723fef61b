/*
 * Carries a remote boot or reboot request for a device in an external domain. It can be filled
 * from a dom4j element, which also splits the device code into camera and domain parts and draws a
 * SIP sequence number. It can also be filled from separate values, which map a boot type word to a
 * reboot code. The element form sets sipMsgSeq and the value form sets msgSeq, so the two fill
 * different sequence fields.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.model.BaseBean;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;

import org.dom4j.Element;

/**
 * 远程启动请求
 * 
 */
public class NssTeleBootReqBean extends BaseBean
{
    private String msgType;

    private int msgSeq;

    private String externDomCode;

    private String devCode;

    private String rebootType;

    private int sipMsgSeq;

    private String exdomainId;

    private String cameraCode;
    
    private String nvrCode;
    

    /**
     * A DevCode of "C1#D2" gives cameraCode "C1" and exdomainId "D2". A DevCode without '#' makes
     * indexOf return -1, so substring throws, and a missing DevCode element gives null and a
     * NullPointerException. DomainCode is read untrimmed, unlike the other two elements.
     */
    public void setTeleBootData(Element teleBootNode)
    {
        setExternDomCode(teleBootNode.elementText("DomainCode"));
        setRebootType(teleBootNode.elementTextTrim("RebootType"));

        // DevCode格式为 摄像机编码#外域编码
        String devCode = teleBootNode.elementTextTrim("DevCode");
        setDevCode(devCode);
        setCameraCode(devCode.substring(0, devCode.indexOf("#")));
        String nvrCode = devCode.substring(devCode.indexOf("#") + 1,devCode.length());
        setExdomainId(nvrCode);

        setSipMsgSeq(MsgSeqManager.getDevCtrlMsgSeq());

    }

    /**
     * Only the exact, case-sensitive word "Boot" gives reboot type "0", and any other value, null
     * included, gives "1". The device code is stored whole, so this path leaves cameraCode and
     * exdomainId unset.
     */
    public void setTeleBootData(String bootType, int msgSeq, String externDomCode, String devCode)
    {
        if ("Boot".equals(bootType))
        {
            setRebootType("0");
        }
        else
        {
            setRebootType("1");
        }
        setMsgSeq(msgSeq);
        setExternDomCode(externDomCode);

        setDevCode(devCode);
    }

    public String getMsgType()
    {
        return msgType;
    }

    public void setMsgType(String msgType)
    {
        this.msgType = msgType;
    }

    public int getMsgSeq()
    {
        return msgSeq;
    }

    public void setMsgSeq(int msgSeq)
    {
        this.msgSeq = msgSeq;
    }

    public String getExternDomCode()
    {
        return externDomCode;
    }

    public void setExternDomCode(String externDomCode)
    {
        this.externDomCode = externDomCode;
    }

    public String getDevCode()
    {
        return devCode;
    }

    public void setDevCode(String devCode)
    {
        this.devCode = devCode;
    }

    public String getRebootType()
    {
        return rebootType;
    }

    public void setRebootType(String rebootType)
    {
        this.rebootType = rebootType;
    }

    public int getSipMsgSeq()
    {
        return sipMsgSeq;
    }

    public void setSipMsgSeq(int sipMsgSeq)
    {
        this.sipMsgSeq = sipMsgSeq;
    }

    public String getExdomainId()
    {
        return exdomainId;
    }

    public void setExdomainId(String exdomainId)
    {
        this.exdomainId = exdomainId;
    }

	public String getCameraCode() {
		return cameraCode;
	}

	public void setCameraCode(String cameraCode) {
		this.cameraCode = cameraCode;
	}

	public String getNvrCode() {
		return nvrCode;
	}

	public void setNvrCode(String nvrCode) {
		this.nvrCode = nvrCode;
	}
    
    


}
