package com.huawei.pcg.protocol.nss.bean;

import com.huawei.nss.Conf;
import com.huawei.nss.bean.NssMessage;
import com.huawei.pcg.common.logger.MyLogger;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;

import org.apache.mina.core.buffer.IoBuffer;
import org.dom4j.Element;

/**
 * PU alarm report, NSS message 0x0C00. Body layout (big-endian): alarmInCode 64 · alarmInName
 * 256 · devDomainCode 32 · alarmType 64 · alarmLevelValue int · alarmStatus int · occurTime 20 ·
 * int length and bytes of alarmDesc. Text slots are zero-padded and cut at a character boundary.
 * The bean also holds one DevStatus element of the SMU device status notify (setAlarmData).
 */
public class AlarmReport extends NssMessage
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static final int CODE_LEN = 64;

    private static final int NAME_LEN = 256;

    private static final int DOMAIN_LEN = 32;

    private static final int TIME_LEN = 20;

    /**
     * Size of the body without the description bytes.
     */
    private static final int FIXED_SIZE = CODE_LEN + NAME_LEN + DOMAIN_LEN + CODE_LEN + 4 + 4 + TIME_LEN + 4;

    private String alarmInCode;

    private String alarmInName;

    private String devDomainCode;

    private String alarmType;

    /**
     * Alarm level, 1..100.
     */
    private int alarmLevelValue;

    /**
     * 4 means the alarm is cleared; any other value means it is raised.
     */
    private int alarmStatus;

    /**
     * yyyyMMddHHmmss.
     */
    private String occurTime;

    private String alarmDesc;

    /**
     * 1 when the device is online.
     */
    private int isOnline;

    private String longitude;

    private String latitude;

    private boolean decodeSuccess;

    /**
     * Fills the fields of a report to send to SMU.
     */
    public void constructAlarmReport(String alarmInCode, String alarmType, String alarmTime, String alarmDesc,
            String alarmName)
    {
        this.alarmInCode = alarmInCode;
        this.alarmType = alarmType;
        this.occurTime = alarmTime;
        this.alarmDesc = alarmDesc;
        this.alarmInName = alarmName;
    }

    /**
     * Reads one DevStatus element: DevCode, DevDomainCode, IsOnline ("ON" is online), Longitude
     * and Latitude.
     */
    public void setAlarmData(Element devStatus)
    {
        this.alarmInCode = devStatus.elementTextTrim("DevCode");
        this.devDomainCode = devStatus.elementTextTrim("DevDomainCode");
        this.isOnline = "ON".equals(devStatus.elementTextTrim("IsOnline")) ? 1 : 0;
        this.longitude = devStatus.elementTextTrim("Longitude");
        this.latitude = devStatus.elementTextTrim("Latitude");
    }

    @Override
    protected byte[] encodeBody()
    {
        byte[] descBytes = null == alarmDesc ? new byte[0] : alarmDesc.getBytes(Conf.getCharset());
        IoBuffer buffer = IoBuffer.allocate(FIXED_SIZE + descBytes.length);
        putSlot(buffer, alarmInCode, CODE_LEN);
        putSlot(buffer, alarmInName, NAME_LEN);
        putSlot(buffer, devDomainCode, DOMAIN_LEN);
        putSlot(buffer, alarmType, CODE_LEN);
        buffer.putInt(alarmLevelValue);
        buffer.putInt(alarmStatus);
        putSlot(buffer, occurTime, TIME_LEN);
        buffer.putInt(descBytes.length);
        buffer.put(descBytes);
        return buffer.array();
    }

    /**
     * Sets decodeSuccess; a body that is short or not valid text leaves it false.
     */
    @Override
    protected void decodeBody(byte[] body)
    {
        decodeSuccess = false;
        if (null == body || body.length < FIXED_SIZE)
        {
            LOGGER.error("decodeBody", "", "alarm report body too short: "
                    + (null == body ? 0 : body.length));
            return;
        }
        IoBuffer buffer = IoBuffer.wrap(body);
        try
        {
            alarmInCode = buffer.getString(CODE_LEN, Conf.getCharsetDecoder());
            alarmInName = buffer.getString(NAME_LEN, Conf.getCharsetDecoder());
            devDomainCode = buffer.getString(DOMAIN_LEN, Conf.getCharsetDecoder());
            alarmType = buffer.getString(CODE_LEN, Conf.getCharsetDecoder());
            alarmLevelValue = buffer.getInt();
            alarmStatus = buffer.getInt();
            occurTime = buffer.getString(TIME_LEN, Conf.getCharsetDecoder());
            int descLen = buffer.getInt();
            if (descLen < 0 || descLen > buffer.remaining())
            {
                LOGGER.error("decodeBody", "", "alarm report description length invalid: " + descLen);
                return;
            }
            alarmDesc = buffer.getString(descLen, Conf.getCharsetDecoder());
            decodeSuccess = true;
        }
        catch (CharacterCodingException e)
        {
            LOGGER.error("decodeBody", "alarm report decode error", e);
        }
    }

    private static void putSlot(IoBuffer buffer, String value, int size)
    {
        ByteBuffer slot = ByteBuffer.allocate(size);
        if (null != value)
        {
            // The encoder stops before a character that does not fit, so no character is split.
            Conf.getCharset().newEncoder().encode(CharBuffer.wrap(value), slot, true);
        }
        buffer.put(slot.array());
    }

    @Override
    public String getMessage()
    {
        return null;
    }

    public boolean isDecodeSuccess()
    {
        return decodeSuccess;
    }

    public String getAlarmInCode()
    {
        return alarmInCode;
    }

    public String getDevDomainCode()
    {
        return devDomainCode;
    }

    public String getAlarmType()
    {
        return alarmType;
    }

    public int getAlarmLevelValue()
    {
        return alarmLevelValue;
    }

    public int getAlarmStatus()
    {
        return alarmStatus;
    }

    public String getOccurTime()
    {
        return occurTime;
    }

    public String getAlarmDesc()
    {
        return alarmDesc;
    }

    public int getIsOnline()
    {
        return isOnline;
    }

    public String getLongitude()
    {
        return longitude;
    }

    public String getLatitude()
    {
        return latitude;
    }
}
