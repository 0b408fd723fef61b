/*
 * Mirrors the alarm input bean for an alarm output: string fields for channel code, name, status,
 * parent and main device codes, IPC identifier, manufacturer and model. Generic callers go through
 * AbstractDevice, where the inject methods route into setMainDevCode and setParentCode and
 * fetchParentCode reads parentCode. cloneBean gives a shallow copy whose String fields can be
 * changed without touching the original.
 */
package com.huawei.pcg.msgtransfer.model.commonbean;

/** 
 * 报警输出设备信息
 *  
 */
public class AlarmOutInfoBean extends AbstractDevice
    implements Cloneable
{
    
    /** 报警输出设备的通道号，由平台分配，报警输出接入的位置需要唯一 */
    private String alarmOutConnCode;
    
    /** 输出设备名称 */
    private String alarmOutName;
    
    /** 报警输出设备的状态，on：输出开关处于开状态，off：输出开关处于关状态 */
    private String alarmOutStatus;
    
    /** 父设备ID */
    private String parentCode;
	
    /**
     * Set either directly or through injectMainDevCode; not otherwise documented.
     */
    private String mainDevCode;

	/** IPC摄像机唯一标识 */
	private String ipcDeviceId;

	/** 制造商 */
	private String manufacturer;

	/** 设备型号 */
	private String model;

	@Override
    public AbstractDevice cloneBean() throws CloneNotSupportedException {
        // Returns the typed clone under the abstract return type, so the copy keeps its concrete
        // class.
        return clone();
    }

	@Override
    public void injectMainDevCode(String maniDevCode) {
		// The injected value lands in mainDevCode through the regular setter.
		this.setMainDevCode(maniDevCode);
	}
	
    @Override
	public void injectParentCode(String maniDevCode) {
		// The argument is written to parentCode, the same field fetchParentCode reads.
		this.setParentCode(maniDevCode);
	}

	@Override
    public String fetchParentCode() {
        // Reads parentCode through the getter, so any getter change also affects this method.
        return this.getParentCode();
    }

    @Override
    public AlarmOutInfoBean clone()
        throws CloneNotSupportedException
    {
        // Shallow copy from Object.clone; the cast is safe because Object.clone keeps the runtime
        // class.
        return (AlarmOutInfoBean)super.clone();
    }
    
    /** <默认构造函数> */
    public AlarmOutInfoBean()
    {
        
    }
    
    /** 取属性alarmOutConnCode */
    public String getAlarmOutConnCode()
    {
        return alarmOutConnCode;
    }

    /** 设置属性alarmOutConnCode */
    public void setAlarmOutConnCode(String alarmOutConnCode)
    {
        this.alarmOutConnCode = alarmOutConnCode;
    }
    
    /** 取属性alarmOutName */
    public String getAlarmOutName()
    {
        return alarmOutName;
    }

    /** 设置属性alarmOutName */
    public void setAlarmOutName(String alarmOutName)
    {
        this.alarmOutName = alarmOutName;
    }
    
    /** 取属性alarmOutStatus */
    public String getAlarmOutStatus()
    {
        return alarmOutStatus;
    }

    /** 设置属性alarmOutStatus */
    public void setAlarmOutStatus(String alarmOutStatus)
    {
        // Any string is accepted; the on and off meanings are not enforced here.
        this.alarmOutStatus = alarmOutStatus;
    }
    
    /** 取属性parentCode */
	public String getParentCode() {
        return parentCode;
    }

    /** 设置属性parentCode */
    public void setParentCode(String parentCode)
    {
        this.parentCode = parentCode;
    }
    
    /** 取属性mainDevCode */
    public String getMainDevCode()
    {
        return mainDevCode;
    }

    /** 设置属性mainDevCode */
    public void setMainDevCode(String mainDevCode)
    {
        this.mainDevCode = mainDevCode;
    }
    /**
     * 取属性IPC摄像机唯一标识
     * 
     * @return IPC摄像机唯一标识
     */
    public String getIpcDeviceId() {
        return ipcDeviceId;
    }
    /**
     * 设置属性IPC摄像机唯一标识
     * 
     * @param ipcDeviceId IPC摄像机唯一标识
     */
    public void setIpcDeviceId(String ipcDeviceId) {
        this.ipcDeviceId = ipcDeviceId;
    }
    /**
     * 取属性制造商
     * 
     * @return 制造商
     */
    public String getManufacturer() {
        return manufacturer;
    }
    /**
     * 设置属性制造商
     * 
     * @param manufacturer 制造商
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
    /**
     * 取属性设备型号
     * 
     * @return 设备型号
     */
    public String getModel() {
        return model;
    }
    /**
     * 设置属性设备型号
     * 
     * @param model 设备型号
     */
    public void setModel(String model) {
        this.model = model;
    }
}
