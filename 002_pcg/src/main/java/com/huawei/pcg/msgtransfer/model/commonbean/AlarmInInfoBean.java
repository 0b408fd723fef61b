/*
 * Holds one alarm input's details as strings and fits them into the AbstractDevice contract. The
 * inject methods delegate to the setters for the main and parent device codes, fetchParentCode
 * reads parentCode back, and cloneBean yields a field-by-field copy. Every field is a String, so a
 * copy can be reassigned without affecting the source bean.
 */
package com.huawei.pcg.msgtransfer.model.commonbean;

/** 
 * 报警输入设备信息
 *  
 */
public class AlarmInInfoBean extends AbstractDevice
    implements Cloneable
{
    
    /** 报警输入设备的通道号，由平台分配，报警输入接入的位置需要唯一 */
    private String alarmInConnCode;
    
    /** 报警设备名称 */
    private String alarmInName;
    
    /** 报警输入设备的状态，on：输入开关处于开状态，off：输入开关处于关状态 */
    private String alarmInStatus;
    
    /** 父设备ID */
    private String parentCode;
	
    /**
     * Filled through injectMainDevCode when the caller works through the AbstractDevice type.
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
        // Delegates to the covariant clone, so callers typed to AbstractDevice still receive an
        // AlarmInInfoBean.
        return clone();
    }

    @Override
	public void injectMainDevCode(String maniDevCode) {
		this.setMainDevCode(maniDevCode);
	}
	
    @Override
	public void injectParentCode(String maniDevCode) {
		// Stores the given code as parentCode, which fetchParentCode later returns.
		this.setParentCode(maniDevCode);
	}
	
	@Override
    public String fetchParentCode() {
        return this.getParentCode();
    }

    @Override
    public AlarmInInfoBean clone()
        throws CloneNotSupportedException
    {
        // Object.clone copies each field; it succeeds because the class implements Cloneable, and
        // would otherwise throw CloneNotSupportedException.
        return (AlarmInInfoBean)super.clone();
    }
    
    /** <默认构造函数> */
    public AlarmInInfoBean()
    {
        
    }
    
    /** 取属性alarmInConnCode */
    public String getAlarmInConnCode()
    {
        return alarmInConnCode;
    }

    /** 设置属性alarmInConnCode */
    public void setAlarmInConnCode(String alarmInConnCode)
    {
        this.alarmInConnCode = alarmInConnCode;
    }
    
    /** 取属性alarmInName */
    public String getAlarmInName()
    {
        return alarmInName;
    }

    /** 设置属性alarmInName */
    public void setAlarmInName(String alarmInName)
    {
        this.alarmInName = alarmInName;
    }
    
    /** 取属性alarmInStatus */
    public String getAlarmInStatus()
    {
        // Returns the stored string unchanged; nothing here limits it to on or off.
        return alarmInStatus;
    }

    /** 设置属性alarmInStatus */
    public void setAlarmInStatus(String alarmInStatus)
    {
        this.alarmInStatus = alarmInStatus;
    }
    
    /** 取属性parentCode */
    public String getParentCode()
    {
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
