package com.huawei.pcg.msgtransfer.model.commonbean;

/** 
 * 摄像头信息
 *  
 */
public class CameraInfoBean extends AbstractDevice
    implements Cloneable
{
    
    /** 父设备ID */
    private String parentCode;
    
    /** 摄像头在线状态，true：在线，false：不在线 */
    private String camOnline;
    
    /** 摄像头地址 */
    private String camLocation;
    
    /** 摄像头型号 */
    private String camModel;
    
    /** 摄像头厂商 */
    private String camVendor;
    
    /** 摄像头名字 */
    private String camName;
    
    /** 摄像头通道号，由平台分配，摄像头接入的位置需要唯一 */
    private String camConnCode;
    
    /** 摄像头类型编码,枚举值	1	球机,2	半球,3	固定枪机,4	遥控枪机,5	卡口,6	雷达测速,7	云台,99	其他 */
    private String camType;
    
    /** 主设备ID */
    private String mainDevCode;
    
    /** 经度 */
    private String longitude;
    
    /** 纬度 */
    private String latitude;
    
    /** IPC摄像机唯一标识 */
    private String ipcDeviceId;
    
    /**
     * 是否为级联摄像头，0非级联，1级联摄像头
     */
    private int isPartition;

    /**
     * Callers that hold only an AbstractDevice get a copy of the concrete type through this
     * method.
     */
    @Override
    public AbstractDevice cloneBean()
        throws CloneNotSupportedException
    {
        return clone();
    }

    /**
     * Same effect as setMainDevCode; both write the one field.
     */
    @Override
    public void injectMainDevCode(String maniDevCode)
    {
        this.setMainDevCode(maniDevCode);
    }

    /**
     * This writes parentCode, not mainDevCode, whatever the parameter is called.
     */
    @Override
    public void injectParentCode(String maniDevCode)
    {
        this.setParentCode(maniDevCode);
    }

    /**
     * Returns the same field as getParentCode.
     */
    @Override
    public String fetchParentCode()
    {
        return this.getParentCode();
    }

    @Override
    public CameraInfoBean clone()
        throws CloneNotSupportedException
    {
        // Object.clone copies the String references and the int isPartition by value, so setters
        // on the copy leave the original unchanged. Implementing Cloneable keeps this from
        // throwing.
        return (CameraInfoBean) super.clone();
    }

    /**
     * 取属性parentCode
     * 
     * @return parentCode parentCode
     */
    public String getParentCode()
    {
        return parentCode;
    }

    /**
     * 设置属性parentCode
     * 
     * @param parentCode parentCode
     */
    public void setParentCode(String parentCode)
    {
        this.parentCode = parentCode;
    }

    /**
     * 取属性camOnline
     * 
     * @return camOnline camOnline
     */
    public String getCamOnline()
    {
        // Online state is text, not a boolean, so callers must compare it as a string such as
        // "true".
        return camOnline;
    }

    /**
     * 设置属性camOnline
     * 
     * @param camOnline camOnline
     */
    public void setCamOnline(String camOnline)
    {
        this.camOnline = camOnline;
    }

    /**
     * 取属性camLocation
     * 
     * @return camLocation camLocation
     */
    public String getCamLocation()
    {
        return camLocation;
    }

    /**
     * 设置属性camLocation
     * 
     * @param camLocation camLocation
     */
    public void setCamLocation(String camLocation)
    {
        this.camLocation = camLocation;
    }

    /**
     * 取属性camModel
     * 
     * @return camModel camModel
     */
    public String getCamModel()
    {
        return camModel;
    }

    /**
     * 设置属性camModel
     * 
     * @param camModel camModel
     */
    public void setCamModel(String camModel)
    {
        this.camModel = camModel;
    }

    /**
     * 取属性camVendor
     * 
     * @return camVendor camVendor
     */
    public String getCamVendor()
    {
        return camVendor;
    }

    /**
     * 设置属性camVendor
     * 
     * @param camVendor camVendor
     */
    public void setCamVendor(String camVendor)
    {
        this.camVendor = camVendor;
    }

    /**
     * 取属性camName
     * 
     * @return camName camName
     */
    public String getCamName()
    {
        return camName;
    }

    /**
     * 设置属性camName
     * 
     * @param camName camName
     */
    public void setCamName(String camName)
    {
        this.camName = camName;
    }

    /**
     * 取属性camConnCode
     * 
     * @return camConnCode camConnCode
     */
    public String getCamConnCode()
    {
        return camConnCode;
    }

    /**
     * 设置属性camConnCode
     * 
     * @param camConnCode camConnCode
     */
    public void setCamConnCode(String camConnCode)
    {
        // Stored as given; uniqueness of the channel code is not checked here.
        this.camConnCode = camConnCode;
    }

    /**
     * 取属性camType
     * 
     * @return camType camType
     */
    public String getCamType()
    {
        return camType;
    }

    /**
     * 设置属性camType
     * 
     * @param camType camType
     */
    public void setCamType(String camType)
    {
        // The type code is kept as text, for example "1" or "99", and no value is checked against
        // the listed codes.
        this.camType = camType;
    }

    /**
     * 取属性mainDevCode
     * 
     * @return mainDevCode mainDevCode
     */
    public String getMainDevCode()
    {
        return mainDevCode;
    }

    /**
     * 设置属性mainDevCode
     * 
     * @param mainDevCode mainDevCode
     */
    public void setMainDevCode(String mainDevCode)
    {
        this.mainDevCode = mainDevCode;
    }

    /**
     * 取属性经度
     * 
     * @return 经度
     */
    public String getLongitude()
    {
        return longitude;
    }

    /**
     * 设置属性经度
     * 
     * @param longitude 经度
     */
    public void setLongitude(String longitude)
    {
        // Coordinates stay as strings and are never parsed, so a malformed value passes through
        // unchanged.
        this.longitude = longitude;
    }

    /**
     * 取属性纬度
     * 
     * @return 纬度
     */
    public String getLatitude()
    {
        return latitude;
    }

    /**
     * 设置属性纬度
     * 
     * @param latitude 纬度
     */
    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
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
     * 取属性是否为级联摄像头，0非级联，1级联摄像头
     * 
     * @return 是否为级联摄像头，0非级联，1级联摄像头
     */
    public int getIsPartition() {
        // Defaults to 0, non-cascaded, until it is set.
        return isPartition;
    }
    /**
     * 设置属性是否为级联摄像头，0非级联，1级联摄像头
     * 
     * @param isPartition 是否为级联摄像头，0非级联，1级联摄像头
     */
    public void setIsPartition(int isPartition) {
        // Any int is accepted; nothing limits it to 0 or 1.
        this.isPartition = isPartition;
    }
}
