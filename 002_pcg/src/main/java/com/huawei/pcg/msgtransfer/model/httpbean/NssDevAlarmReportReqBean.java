/*
 * Builds the binary body of a device alarm report for the NSS link. setData fills the fixed fields
 * from a node code and an alarm bean and stamps the current UTC time. encodeBody then lays them
 * out in fixed-width, zero-padded slots, followed by two tag-length-value entries. The description
 * entry has a variable length, and that length sets the total buffer size. Every string field that
 * encodeBody writes must be non-null before it is called. setData sets neither locationInfo nor
 * alarmDesc, so the caller must set those two separately.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.nss.Conf;
import com.huawei.nss.bean.NssMessage;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.protocol.nss.bean.DevAlarmReportInfoBean;

import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;

public class NssDevAlarmReportReqBean extends NssMessage 
{
    
	/**
	 * Size of the body without the description bytes: an 8-byte header, ten fixed string slots,
	 * and two entries each made of a 2-byte tag and a 4-byte length.
	 * 8+64+32+64+32+64+256+64+4+20+256+2+4+2+4 = 876.
	 */
	public static final int SIZE = 8 + 64 + 32 + 64 + 32 + 64 + 256 + 64 + 4 + 20 + 256 + 2 + 4 + 2 + 4;


    private int alarmEventId;

	private String manufacturer;

	private String domainCode;

	private String netEleName;
	
	private String netEleId;
	
	private String alarmInCode;
	
	private String alarmInName;
	
	private String alarmType;
	
	private String alarmInType;
	
	private String occurTime;
	
	private String locationInfo;
	
	private String alarmDesc;
	
	@Override
	protected void decodeBody(byte[] body)
	{
		
	}
    
    @Override
    protected byte[] encodeBody()
    {
        // The description is encoded first because its byte length decides the buffer capacity. A
        // description of 10 bytes gives a buffer of 876 + 10 = 886 bytes, which the writes below
        // fill exactly.
        byte[] alarmDescBytes = alarmDesc.getBytes(Conf.getCharset());
        int tempValue = SIZE + alarmDescBytes.length;
        IoBuffer tempBuffer = IoBuffer.allocate(tempValue);
        // The leading 8-byte slot is written as all zero bytes.
        tempBuffer.putLong(0);
        
        // 生产厂家
        byte[] tempBytes = new byte[64];
        Arrays.fill(tempBytes, (byte)0);
        byte[] valueBytes = manufacturer.getBytes(Conf.getCharset());
        // Values longer than the slot are cut to the slot width, and shorter ones are followed by
        // zero bytes. For example, "HUAWEI" fills 6 of the 64 bytes, leaving 58 zeros.
        System.arraycopy(valueBytes, 0, tempBytes, 0, valueBytes.length > 64 ? 64 : valueBytes.length);
        
        tempBuffer.put(tempBytes);
        
        // 域编码
        tempBytes = new byte[32];
        Arrays.fill(tempBytes, (byte)0);
        valueBytes = domainCode.getBytes(Conf.getCharset());
        System.arraycopy(valueBytes, 0, tempBytes, 0, valueBytes.length > 32 ? 32 : valueBytes.length);
        
        tempBuffer.put(tempBytes);
        
        // 网元名称
        tempBytes = new byte[64];
        Arrays.fill(tempBytes, (byte)0);
        valueBytes = netEleName.getBytes(Conf.getCharset());
        System.arraycopy(valueBytes, 0, tempBytes, 0, valueBytes.length > 64 ? 64 : valueBytes.length);
        
        tempBuffer.put(tempBytes);
        
        // 网元编码
        tempBytes = new byte[32];
        Arrays.fill(tempBytes, (byte)0);
        valueBytes = netEleId.getBytes(Conf.getCharset());
        System.arraycopy(valueBytes, 0, tempBytes, 0, valueBytes.length > 32 ? 32 : valueBytes.length);
        
        tempBuffer.put(tempBytes);
        
        // 告警源编码
        tempBytes = new byte[64];
        Arrays.fill(tempBytes, (byte)0);
        valueBytes = alarmInCode.getBytes(Conf.getCharset());
        System.arraycopy(valueBytes, 0, tempBytes, 0, valueBytes.length > 64 ? 64 : valueBytes.length);
        
        tempBuffer.put(tempBytes);
        
        // 告警源名称
        tempBytes = new byte[256];
        Arrays.fill(tempBytes, (byte)0);
        valueBytes = alarmInName.getBytes(Conf.getCharset());
        System.arraycopy(valueBytes, 0, tempBytes, 0, valueBytes.length > 256 ? 256 : valueBytes.length);
        
        tempBuffer.put(tempBytes);
        
        // 告警类型
        tempBytes = new byte[64];
        Arrays.fill(tempBytes, (byte)0);
        valueBytes = alarmType.getBytes(Conf.getCharset());
        System.arraycopy(valueBytes, 0, tempBytes, 0, valueBytes.length > 64 ? 64 : valueBytes.length);
        
        tempBuffer.put(tempBytes);
        
        // 告警源类型
        tempBytes = new byte[4];
        Arrays.fill(tempBytes, (byte)0);
        valueBytes = alarmInType.getBytes(Conf.getCharset());
        // The type slot is only 4 bytes wide. The value "15" that setData uses takes 2 bytes when
        // each digit encodes to one byte, leaving 2 zero bytes.
        System.arraycopy(valueBytes, 0, tempBytes, 0, valueBytes.length > 4 ? 4 : valueBytes.length);
        
        tempBuffer.put(tempBytes);
        
        // 发生时间
        tempBytes = new byte[20];
        Arrays.fill(tempBytes, (byte)0);
        valueBytes = occurTime.getBytes(Conf.getCharset());
        // The 14-character yyyyMMddHHmmss time from setData fits in this 20-byte slot with 6 zero
        // bytes after it, when each digit encodes to one byte.
        System.arraycopy(valueBytes, 0, tempBytes, 0, valueBytes.length > 20 ? 20 : valueBytes.length);
        
        tempBuffer.put(tempBytes);
        
        // 地理位置信息
        tempBytes = new byte[256];
        Arrays.fill(tempBytes, (byte)0);
        valueBytes = locationInfo.getBytes(Conf.getCharset());
        System.arraycopy(valueBytes, 0, tempBytes, 0, valueBytes.length > 256 ? 256 : valueBytes.length);
        
        tempBuffer.put(tempBytes);
        
        // 告警描述
        int paramLen = alarmDescBytes.length;
        // Entry tag 4 is followed by a 4-byte length and then the raw description bytes. This is
        // the only variable-length part of the body.
        tempBuffer.putShort((short)4);
        tempBuffer.putInt(paramLen);
        tempBuffer.put(alarmDescBytes);
        
        // 扩展信息
        tempBuffer.putShort((short)5);
        tempBuffer.putInt(0);
       
        // The buffer was allocated at exactly the size written, so the backing array holds the
        // full body with no unused trailing bytes.
        return tempBuffer.array();
    }
    
    /**
     * Only alarmType is read from the bean. The network element name and id both take the node
     * code, the alarm source code is "PCG#" plus the node code (node "N1" gives "PCG#N1"), and the
     * domain slot ends up as all zero bytes.
     */
    public void setData(String nodeCode, DevAlarmReportInfoBean devAlarmReportInfoBean)
    {
    	setManufacturer("HUAWEI");
    	setDomainCode("");
        setNetEleName(nodeCode);
        setNetEleId(nodeCode);
        setAlarmInCode("PCG#"+nodeCode);
        setAlarmInName("PCG");
        setAlarmType(devAlarmReportInfoBean.getAlarmType());
        setAlarmInType("15");
        setOccurTime(DateUtils.getUtcDateStr("yyyyMMddHHmmss"));
    }

	@Override
	public String getMessage() {
		return null;
	}
	
	public int getAlarmEventId() {
		return alarmEventId;
	}

	public void setAlarmEventId(int alarmEventId) {
		this.alarmEventId = alarmEventId;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getDomainCode() {
		return domainCode;
	}

	public void setDomainCode(String domainCode) {
		this.domainCode = domainCode;
	}

	public String getNetEleName() {
		return netEleName;
	}

	public void setNetEleName(String netEleName) {
		this.netEleName = netEleName;
	}

	public String getNetEleId() {
		return netEleId;
	}

	public void setNetEleId(String netEleId) {
		this.netEleId = netEleId;
	}

	public String getAlarmInCode() {
		return alarmInCode;
	}

	public void setAlarmInCode(String alarmInCode) {
		this.alarmInCode = alarmInCode;
	}

	public String getAlarmInName() {
		return alarmInName;
	}

	public void setAlarmInName(String alarmInName) {
		this.alarmInName = alarmInName;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	public String getAlarmInType() {
		return alarmInType;
	}

	public void setAlarmInType(String alarmInType) {
		this.alarmInType = alarmInType;
	}

	public String getOccurTime() {
		return occurTime;
	}

	public void setOccurTime(String occurTime) {
		this.occurTime = occurTime;
	}

	public String getLocationInfo() {
		return locationInfo;
	}

	public void setLocationInfo(String locationInfo) {
		this.locationInfo = locationInfo;
	}

	public String getAlarmDesc() {
		return alarmDesc;
	}

	public void setAlarmDesc(String alarmDesc) {
		this.alarmDesc = alarmDesc;
	}

	private String extParam;

	public String getExtParam() {
		return extParam;
	}

	public void setExtParam(String extParam) {
		this.extParam = extParam;
	}
}
