/*
 * Describes one shared device exchanged with an external domain. Fields marked with @XmlElement
 * are bound by JAXB from a ShareDevInfo element, and the rest, such as local codes, ids and flags,
 * are filled by program code. Camera type and online state arrive as raw text in the String *Temp
 * fields. The int camType and isOnline fields drive the dom4j XML written by
 * getShareResListRspElement, buildSmuDevXml and buildSmuCloneDevXml; camType is turned into text
 * by convertCameraType. equals compares deviceID and deviceType. hashCode falls back to the origin
 * device and domain codes when deviceID is empty.
 */
package com.huawei.pcg.dao.bean;

import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.service.edm.manager.MilestoneTokenExecutors;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.dom4j.Element;

/**
 * 共享目录Item
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ShareDevInfo")
public class ShareDevInfoBean implements Serializable {

    /**
     * Fixed serialization id; changing it makes instances that were already serialized unreadable
     * by this class.
     */
    private static final long serialVersionUID = -5312451186098707212L;

    /**
     * id
     */
    private Integer id;

    /**
     * code
     */
    @XmlElement(name = "DeviceID")
    private String deviceID;

    /**
     * deviceType
     */
    @XmlElement(name = "DeviceType")
    private String deviceType;
    
    /**
     * name
     */
    @XmlElement(name = "Name")
    private String name;

    /**
     * 主设备编号
     */
    @XmlElement(name = "MainDevCode")
    private String mainDevCode;

    /**
     * 主设备名称
     */
    @XmlElement(name = "MainDevName")
    private String mainDevName;

    /**
     * manufactoryer
     */
    @XmlElement(name = "Manufacture")
    private String manufacture;

    /**
     * 设备型号
     */
    @XmlElement(name = "Model")
    private String model;

    /**
     * cam Type
     */
    private int camType;
    
    /**
     * Raw CameraType text from XML or from setModityDeviceNameData. Nothing in this class converts
     * it into camType, and all XML output reads camType instead.
     */
    @XmlElement(name = "CameraType")
    private String cameraTypeTemp;
    /**
     * 地址
     */
    @XmlElement(name = "Address")
    private String address;

    /**
     * parent ID
     */
    @XmlElement(name = "ParentID")
    private String parentID;
    
    /**
     * GroupID
     */
    @XmlElement(name = "GroupID")
    private String groupID;

    /**
     * 是否在线
     */
    private int isOnline;

    /**
     * Raw IsOnline text from XML. The output methods test only the int isOnline field, so this
     * string has no effect on them.
     */
    @XmlElement(name = "IsOnline")
    private String isOnlineTemp;
    
    /**
     * 设备经度
     */
    @XmlElement(name = "Longitude")
    private String longitude;

    /**
     * 设备纬度
     */
    @XmlElement(name = "Latitude")
    private String latitude;

    /**
     * originDeviceCode
     */
    @XmlElement(name = "OriginDevCode")
    private String originDevCode;

    /**
     * orgionDomainCode
     */
    @XmlElement(name = "OriginDomainCode")
    private String originDomainCode;

    /**
     * audioRecognitionFlag
     */
    @XmlElement(name = "AudioRecognitionFlag")
    private String audioRecognitionFlag;

    /**
     * downloadSpeed
     */
    @XmlElement(name = "DownloadSpeed")
    private String downloadSpeed;

    /**
     * resolution
     */
    @XmlElement(name = "Resolution")
    private String resolution;

    /**
     * ExDomain Code
     */
    private String exDomainCode;

    /**
     * EDM设备编号
     */
    private String localDevCode;

    /**
     * 主设备ID
     */
    private String mainDevId;

    /**
     * 父设备本地编号
     */
    private String parentlocaldevcode;

    /**
     * 是否是布防设备
     */
    private int isGuard;
    
    /**
     * 设备方向
     */
    private int direct;


    /**
     * 外域ID
     */
    private int exdomainId;

    /**
     * localmainDevCode
     */
    private String localMainDevCode;

    /**
     * mainDevName
     */
    private String mainDeviceName;

    /**
     * ipcDeviceId
     */
    private String ipcDeviceId;

    /**
     * needDelete
     */
    private boolean needDelete;

    /**
     * parentDevGroup
     */
    private String parentDevGroup;

    /**
     * transProtocol
     */
    private int transProtocol;

    /**
     * isPartition
     */
    private int isPartition;

    /**
     * errorCocde
     */
    private String errorCocde;

    /**
     * 设备ID是否由用户设置
     */
    private boolean isUserSetDeviceID;

    /**
     * 对接ID: device ID fixed by the user or the peer, used as the shared deviceID when valid
     */
    @XmlElement(name = "ConnectCode")
    private String connectCode;


    /**
     * setModityDeviceNameData
     * @param devInfoElement
     */
    public void setModityDeviceNameData(Element devInfoElement) {
        // dom4j elementText returns null when the child is missing, so an absent DevName, DevCode
        // or DevDomainCode clears the stored value. Changing the origin codes can also change
        // hashCode when deviceID is empty.
        this.setName(devInfoElement.elementText("DevName"));
        this.setOriginDevCode(devInfoElement.elementText("DevCode"));
        this.setOriginDomainCode(devInfoElement.elementText("DevDomainCode"));

        // CameraType is copied only when the child element exists, so an earlier cameraTypeTemp
        // survives an update that omits it, unlike the three fields above.
        Element cameraType = devInfoElement.element("CameraType");
        if (null != cameraType) {
            String  camTypeStr = cameraType.getText();
            this.setCameraTypeTemp(camTypeStr);
        }
    }

    /**
     * setQueryIpcDeviceData
     * @param exdomainCode
     * @param ipcDeviceIdParam
     * @param deviceTypeParam
     */
    public void setQueryIpcDeviceData(String exdomainCode,
            String ipcDeviceIdParam, String deviceTypeParam) {
        // Clearing deviceID makes hashCode use the origin codes. deviceType is set from the
        // argument, and direct is forced to the fixed value 2.
        this.setExDomainCode(exdomainCode);
        this.setDeviceID(null);
        this.setIpcDeviceId(ipcDeviceIdParam);
        this.setDeviceType(deviceTypeParam);
        this.setDirect(2);
    }

    /**
     * 获取主设备名称
     * @return
     */
    public String getMainDeviceName() {
        return mainDeviceName;
    }

    /**
     * 设置主设备名称
     * @param mainDeviceName
     */
    public void setMainDeviceName(String mainDeviceName) {
        this.mainDeviceName = mainDeviceName;
    }

    /**
     * getLocalmainDevCode
     * @return
     */
    public String getLocalMainDevCode() {
        return localMainDevCode;
    }

    /**
     * setLocalmainDevCode
     * @param localMainDevCode
     */
    public void setLocalMainDevCode(String localMainDevCode) {
        this.localMainDevCode = localMainDevCode;
    }

    /**
     * 获取外域ID
     * @return
     */
    public int getExdomainId() {
        return exdomainId;
    }

    /**
     * 设置外域ID
     * @param commonId
     */
    public void setExdomainId(int commonId) {
        this.exdomainId = commonId;
    }

    /**
     * setDeviceID
     * @param deviceID
     */
    public void setDeviceID(String deviceID) {
        // deviceID takes part in equals and hashCode, so changing it while the bean is held in a
        // hash-based collection leaves it filed under its old hash.
        this.deviceID = deviceID;
    }

    /**
     * getDeviceID
     * @return
     */
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * set setDeviceType
     * @param deviceType
     */
    public void setDeviceType(String deviceType) {
        // deviceType is the second field compared by equals and is added to every non-trivial
        // hash, so the same collection caution applies.
        this.deviceType = deviceType;
    }

    /**
     * getDeviceType
     * @return
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * setName
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * getName
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * set mainDevCode
     * @param mainDevCode
     */
    public void setMainDevCode(String mainDevCode) {
        this.mainDevCode = mainDevCode;
    }

    /**
     * getMainDevCode
     * @return
     */
    public String getMainDevCode() {
        return mainDevCode;
    }

    /**
     * setMainDevName
     * @param mainDevName
     */
    public void setMainDevName(String mainDevName) {
        this.mainDevName = mainDevName;
    }

    /**
     * getMainDevName
     * @return
     */
    public String getMainDevName() {
        return mainDevName;
    }

    /**
     * setManufacture
     * @param manufacture
     */
    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    /**
     * getManufacture
     * @return
     */
    public String getManufacture() {
        return manufacture;
    }

    /**
     * setModel
     * @param model
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * getModel
     * @return
     */
    public String getModel() {
        return model;
    }

    /**
     * setCamType
     * @param camType
     */
    public void setCamType(int camType) {
        this.camType = camType;
    }

    /**
     * getCamType
     * @return
     */
    public int getCamType() {
        return camType;
    }

    /**
     * setAddress
     * @param address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * getAddress
     * @return
     */
    public String getAddress() {
        return address;
    }

    /**
     * setParentID
     * @param parentID
     */
    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * getParentID
     * @return
     */
    public String getParentID() {
        return parentID;
    }

    /**
     * setIsOnline
     * @param isOnline
     */
    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * getIsOnline
     * @return
     */
    public int getIsOnline() {
        return isOnline;
    }
    
    /**
     * 
     * @return 返回经度
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * 
     * @param longitude 设置经度
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    
    /**
     * 
     * @return 返回纬度
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * 
     * @param latitude 设置纬度
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * setOriginDevCode
     * @param originDevCode
     */
    public void setOriginDevCode(String originDevCode) {
        // Used by hashCode only while deviceID is empty, and then only when the origin domain code
        // is also non-empty.
        this.originDevCode = originDevCode;
    }

    /**
     * getOriginDevCode
     * @return
     */
    public String getOriginDevCode() {
        return originDevCode;
    }

    /**
     * setOriginDomainCode
     * @param originDomainCode
     */
    public void setOriginDomainCode(String originDomainCode) {
        this.originDomainCode = originDomainCode;
    }

    /**
     * getOriginDomainCode
     * @return
     */
    public String getOriginDomainCode() {
        return originDomainCode;
    }

    /**
     * setExDomainCode
     * @param exDomainCode
     */
    public void setExDomainCode(String exDomainCode) {
        this.exDomainCode = exDomainCode;
    }

    /**
     * getExDomainCode
     * @return
     */
    public String getExDomainCode() {
        return exDomainCode;
    }

    /**
     * setId
     * @param id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * getId
     * @return
     */
    public Integer getId() {
        return id;
    }

    /**
     * setLocalDevCode
     * @param localDevCode
     */
    public void setLocalDevCode(String localDevCode) {
        this.localDevCode = localDevCode;
    }

    /**
     * getLocalDevCode
     * @return
     */
    public String getLocalDevCode() {
        return localDevCode;
    }

    /**
     * setCameraTypeTemp
     * @param cameraTypeTemp
     */
    public void setCameraTypeTemp(String cameraTypeTemp) {
        this.cameraTypeTemp = cameraTypeTemp;
    }

    /**
     * getCameraTypeTemp
     * @return
     */
    public String getCameraTypeTemp() {
        return cameraTypeTemp;
    }

    /**
     * setIsOnlineTemp
     * @param isOnlineTemp
     */
    public void setIsOnlineTemp(String isOnlineTemp) {
        this.isOnlineTemp = isOnlineTemp;
    }

    /**
     * getIsOnlineTemp
     * @return
     */
    public String getIsOnlineTemp() {
        return isOnlineTemp;
    }

    public void setMainDevId(String mainDevId) {
        this.mainDevId = mainDevId;
    }

    public String getMainDevId() {
        return mainDevId;
    }

    public void setParentlocaldevcode(String parentlocaldevcode) {
        this.parentlocaldevcode = parentlocaldevcode;
    }

    public String getParentlocaldevcode() {
        return parentlocaldevcode;
    }

    public int getIsGuard() {
        return isGuard;
    }

    public void setIsGuard(int isGuard) {
        this.isGuard = isGuard;
    }
    
    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public String getIpcDeviceId() {
        return ipcDeviceId;
    }

    public void setIpcDeviceId(String ipcDeviceId) {
        this.ipcDeviceId = ipcDeviceId;
    }

    public boolean isNeedDelete() {
        return needDelete;
    }

    public void setNeedDelete(boolean needDelete) {
        this.needDelete = needDelete;
    }

    public String getParentDevGroup() {
        return parentDevGroup;
    }

    public void setParentDevGroup(String parentDevGroup) {
        this.parentDevGroup = parentDevGroup;
    }

    public int getTransProtocol() {
        return transProtocol;
    }

    public void setTransProtocol(int transProtocol) {
        this.transProtocol = transProtocol;
    }

    public int getIsPartition() {
        return isPartition;
    }

    public void setIsPartition(int isPartition) {
        this.isPartition = isPartition;
    }

    public String getErrorCocde() {
        return errorCocde;
    }

    public void setErrorCocde(String errorCocde) {
        this.errorCocde = errorCocde;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getAudioRecognitionFlag() {
        return audioRecognitionFlag;
    }

    public void setAudioRecognitionFlag(String audioRecognitionFlag) {
        this.audioRecognitionFlag = audioRecognitionFlag;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public boolean isUserSetDeviceID() {
        return isUserSetDeviceID;
    }

    public void setIsUserSetDeviceID(boolean isUserSetDeviceID) {
        this.isUserSetDeviceID = isUserSetDeviceID;
    }

    public String getConnectCode() {
        return connectCode;
    }

    public void setConnectCode(String connectCode) {
        this.connectCode = connectCode;
    }

    /**
     * 在设备列表节点下构建共享设备节点
     * @param devList
     * @param externInfo
     */
    public void getShareResListRspElement(Element devList,
            DomainExternInfo externInfo) {
        // Appends a new ShareDevInfo child to devList. Most child elements are created here in a
        // fixed order and filled with text further down, so the output order stays the same
        // whatever values are present. A missing value leaves an empty element rather than
        // dropping it.
        Element shareDevE = devList.addElement("ShareDevInfo");

        // 相机ID
        shareDevE.addElement("DeviceID")
        .addText(StringUtil.processNullStrToEmpty(this.getDeviceID()));

        // 设备类型
        Element deviceTypeE = shareDevE.addElement("DeviceType");

        // 显示名称
        Element nameE = shareDevE.addElement("Name");

        // 厂商信息
        Element manufactureE = shareDevE.addElement("Manufacture");

        // 型号
        Element modelE = shareDevE.addElement("Model");

        // 摄像机类型
        shareDevE.addElement("CameraType").addText(convertCameraType(this.getCamType()));

        // 地址
        Element addressE = shareDevE.addElement("Address");

        // ParentID
        Element parentIDE = shareDevE.addElement("ParentID");

        // 是否在线
        shareDevE.addElement("IsOnline").addText(this.getIsOnline() == 1 ? "ON" : "OFF");

        // 经度
        shareDevE.addElement("Longitude").addText(StringUtil.processNullStrToEmpty(this.getLongitude()));
        
        // 纬度
        shareDevE.addElement("Latitude").addText(StringUtil.processNullStrToEmpty(this.getLatitude()));

        // GroupID
        Element groupIDE = shareDevE.addElement("GroupID");

        // originalDevCode
        Element originDevCodeE = shareDevE.addElement("OriginDevCode");

        // originalDomianCode
        Element originDomainCodeE = shareDevE.addElement("OriginDomainCode");

        // localDevCode
        Element localDevCodeE = shareDevE.addElement("LocalDevCode");

        // ParentLocalDevCode
        Element parentLocalDevE = shareDevE.addElement("ParentLocalDevCode");

        // 布防属性
        shareDevE.addElement("IsGuard").addText(
                this.getIsGuard() + "");
        // 传输协议
        shareDevE.addElement("TransProtocol").addText(
                String.valueOf(this.getTransProtocol()));

        // 视频信息
        Element videoParamOpt = shareDevE.addElement("VideoParamOpt");
        // VideoParamOpt and AudioParam are always present and may stay empty; each of their
        // optional children is added only when its string is non-empty.
        Element audioParam = shareDevE.addElement("AudioParam");

        if (!StringUtils.isEmpty(this.getDownloadSpeed())) {
            videoParamOpt.addElement("DownloadSpeed")
            .addText(this.getDownloadSpeed());
        }
        if (!StringUtils.isEmpty(this.getResolution())) {
            videoParamOpt.addElement("Resolution")
            .addText(this.getResolution());
        }
        if (!StringUtils.isEmpty(this.getAudioRecognitionFlag())) {
            audioParam.addElement("AudioRecognitionFlag")
            .addText(this.getAudioRecognitionFlag());
        }

        // 外域协议类型
        if (null != externInfo) {
            // Both Protocol and ExdomainProtocol carry the same protocol type number, and both are
            // emitted only when externInfo is given.
            shareDevE.addElement("Protocol").addText(
                    String.valueOf(externInfo.getProtocolType()));

            shareDevE.addElement("ExdomainProtocol").addText(externInfo.getProtocolType() + "");
        }


        // MainDevName is written from mainDeviceName, the program-set field, not from mainDevName,
        // the field bound to the MainDevName element on input.
        if (!StringUtils.isEmpty(this.getMainDeviceName())) {
            shareDevE.addElement("MainDevName")
                    .addText(this.getMainDeviceName());
        }

        if (!StringUtils.isEmpty(this.getLocalMainDevCode())) {
            shareDevE.addElement(
                    "LocalMainDevCode").addText(
                    this.getLocalMainDevCode());
        }

        // 设备类型
        if (StringUtils.isNotEmpty(this.getDeviceType())) {
            // The placeholders created above receive text here only for non-empty values. Null and
            // "" both leave the element empty.
            deviceTypeE.addText(this.getDeviceType());
        }

        // 名称
        if (StringUtils.isNotEmpty(this.getName())) {
            nameE.addText(this.getName());
        }

        // 厂商
        if (StringUtils.isNotEmpty(this.getManufacture())) {
            manufactureE.addText(this.getManufacture());
        }

        // 型号
        if (StringUtils.isNotEmpty(this.getModel())) {
            modelE.addText(this.getModel());
        }

        // 地址
        if (StringUtils.isNotEmpty(this.getAddress())) {
            addressE.addText(this.getAddress());
        }

        // ParentID
        if (StringUtils.isNotEmpty(this.getParentID())) {
            parentIDE.addText(this.getParentID());
        }

        // 组ID
        if (StringUtils.isNotEmpty(this.getGroupID())) {
            groupIDE.addText(this.getGroupID());
        }

        // OriginDevCode
        if (StringUtils.isNotEmpty(this.getOriginDevCode())) {
            originDevCodeE.addText(this.getOriginDevCode());
        }

        // OriginalDomainCode
        if (StringUtils.isNotEmpty(this.getOriginDomainCode())) {
            originDomainCodeE.addText(this.getOriginDomainCode());
        }

        // Local Device Code
        if (StringUtils.isNotEmpty(this.getLocalDevCode())) {
            localDevCodeE.addText(this.getLocalDevCode());
        }

        // parent Local Device code
        if (StringUtils.isNotEmpty(this.getParentlocaldevcode())) {
            parentLocalDevE.addText(this.getParentlocaldevcode());
        }

        // 协议类型5的外域需附带平台连接信息
        if (null != externInfo
                && CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_MILESTONE == externInfo.getProtocolType()) {
            // hostName port userName platformIp platformPort token
            String hostName = "";
            // Address is split as host:port. "cam-host:554" gives hostName "cam-host" and port
            // "554". "cam-host" gives port "". "cam-host:" gives port "", because the -1 limit
            // keeps the trailing empty part. Any pieces after a second colon are ignored.
            String port = "";
            String addr = this.getAddress();
            if (StringUtils.isNotEmpty(addr)) {
                String[] addrParts = addr.split(":", -1);
                hostName = addrParts[0];
                if (addrParts.length > 1) {
                    port = addrParts[1];
                }
            }
            // The external domain code is not written out; it is used only as the key for looking
            // up the platform token.
            String userName = externInfo.getExDomainCode();
            String platformIp = externInfo.getConnIp();
            // connPort is printed as a decimal number and platformIp is added as returned by
            // externInfo.
            String platformPort = String.valueOf(externInfo.getConnPort());
            // A null token is written as empty text.
            String token = MilestoneTokenExecutors.getInstance().getMilestoneToken(userName);
            // camera ID
            shareDevE.addElement("CameraId").addText(
                    this.getIpcDeviceId());

            // hostName
            shareDevE.addElement("HostName").addText(hostName);

            // Port
            shareDevE.addElement("Port").addText(port);

            // platformIp
            shareDevE.addElement("PlatformIp").addText(
                    platformIp);

            // platformPort
            shareDevE.addElement("PlatformPort").addText(
                    platformPort);

            // token
            shareDevE.addElement("Token").addText(
                    StringUtil.processNullStrToEmpty(token));

        }
    }

    /**
     * 构建SMU面前数据结构云台
     * @param devInfo
     */
    public void buildSmuDevXml(Element devInfo) {
        // 相机ID
        devInfo.addElement("CameraCode").addText(StringUtil.processNullStrToEmpty(this.getDeviceID()));

        // 摄像机类型
        devInfo.addElement("CameraType").addText(
                convertCameraType(this.getCamType()));

        // 名字
        devInfo.addElement("CameraName").addText(
                StringUtil.processNullStrToEmpty(this.getName()));

        // 分辨率
        devInfo.addElement("Resolution").addText("");

        // 码率
        devInfo.addElement("BitRate").addText("");

        // 地址
        devInfo.addElement("CameraLocation").addText(
                StringUtil.processNullStrToEmpty(this.getAddress()));

        // 父设备组
        devInfo.addElement("ParentDevGroupList").addElement("ParentDevGroup")
                .addText(StringUtil.processNullStrToEmpty(this.getParentDevGroup()));

        // DevIP
        devInfo.addElement("DevIP").addText("");

        // 是否在线
        devInfo.addElement("IsOnline").addText(
                this.getIsOnline() == 1 ? "ON" : "OFF");

        // LastOffline
        devInfo.addElement("LastOffline").addText("");

        // ParentCode
        devInfo.addElement("ParentCode").addText(
                StringUtil.processNullStrToEmpty(this.getMainDevId()));

        // DevModelType
        devInfo.addElement("DevModelType").addText("");

        // DevSN
        devInfo.addElement("DevSN").addText("");

        // ENVRCode
        devInfo.addElement("ENVRCode").addText("");

        // ENVRSN
        devInfo.addElement("ENVRSN").addText("");

        // ENVRIP
        devInfo.addElement("ENVRIP").addText("");

        // NVRCode
        devInfo.addElement("NVRCode").addText("");

        // NVRIP
        devInfo.addElement("NVRIP").addText("");

        // DCGCode
        devInfo.addElement("DCGCode").addText("");

        // DCGIP
        devInfo.addElement("DCGIP").addText("");

        // IsExDomain
        devInfo.addElement("IsExDomain").addText("1");

        // 经度
        devInfo.addElement("Longitude").addText(
                StringUtil.processNullStrToEmpty(this.getLongitude()));

        // 纬度
        devInfo.addElement("Latitude").addText(
                StringUtil.processNullStrToEmpty(this.getLatitude()));

    }

    /**
     * 构建SMU面前数据结构
     * @param devInfo
     */
    public void buildSmuCloneDevXml(Element devInfo) {
        // Unlike buildSmuDevXml, CameraCode here is the local device code, not deviceID. Most
        // other values are fixed constants or empty.
        devInfo.addElement("CameraCode").addText(StringUtil.processNullStrToEmpty(this.getLocalDevCode()));
        devInfo.addElement("CameraName").addText(StringUtil.processNullStrToEmpty(this.getName()));
        devInfo.addElement("CameraType")
                .addText(convertCameraType(this.getCamType()));
        devInfo.addElement("VideoInIndex").addText("1");
        devInfo.addElement("StreamNum").addText("1");
        devInfo.addElement("WaterMarkEnable").addText("0");
        devInfo.addElement("ReliableTransmission").addText("0");
        devInfo.addElement("FECMatrix").addText("");
        devInfo.addElement("Cache").addText("");
        // Online (isOnline == 1) maps to "1"; every other isOnline value maps to "4".
        devInfo.addElement("ChannelExtendStatus").addText(
                1 == this.getIsOnline() ? "1" : "4");
        // Exactly one StreamInfo is written, with StreamType "1". TransProtocol is its only
        // element filled from the bean.
        Element streamInfoListElement = devInfo.addElement("StreamInfoList");
        Element streamInfoElement = streamInfoListElement
                .addElement("StreamInfo");
        streamInfoElement.addElement("StreamType").addText("1");
        streamInfoElement.addElement("EncodeMode").addText("");
        streamInfoElement.addElement("Profile").addText("");
        streamInfoElement.addElement("Resolution").addText("");
        streamInfoElement.addElement("BitRate").addText("");
        streamInfoElement.addElement("BitRateType").addText("");
        streamInfoElement.addElement("FrameRate").addText("");
        streamInfoElement.addElement("IFrameInterval").addText("");
        streamInfoElement.addElement("TransProtocol").addText(
                String.valueOf(this.getTransProtocol()));
        streamInfoElement.addElement("PKTProtocol").addText("");

    }

    /**
     * 
     * @param camType The camType.
     */
    private static String convertCameraType(int camType) {
        // FIX(0), PTZ(1), DOME(2), FIX_DOME(3)

        String cameraType = "";

        // Values 0 to 3 map to FIX, PTZ, DOME and FIX_DOME. Every other value, including
        // negatives, maps to FIX; for example, 7 gives "FIX".
        switch (camType) {
        case 0:
            cameraType = "FIX";
            break;
        case 1:
            cameraType = "PTZ";
            break;

        case 2:
            cameraType = "DOME";
            break;

        case 3:
            cameraType = "FIX_DOME";
            break;

        default:
            cameraType = "FIX";
            break;
        }

        return cameraType;
    }

    /**
     * 
     * @param src The src.
     */
    public void copyDevBasicProperties(ShareDevInfoBean src) {
        // Copies nine descriptive fields from src. Identity fields such as deviceID, deviceType,
        // the origin codes and the local codes are left untouched, so this bean's equals and
        // hashCode results do not change. A null src throws NullPointerException on its first
        // getter call.
        this.setName(src.getName());
        this.setManufacture(src.getManufacture());
        this.setModel(src.getModel());
        this.setCamType(src.getCamType());
        this.setAddress(src.getAddress());
        this.setIsOnline(src.getIsOnline());
        this.setLongitude(src.getLongitude());
        this.setLatitude(src.getLatitude());
        this.setIsGuard(src.getIsGuard());
    }
    
    /**
     * toString
     * @return
     */
    @Override
    public String toString() {
        // Reflection lists every instance field in the output, including the *Temp strings and the
        // local codes.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
    
    /**
     * eqauls
     * @param another
     * @return
     */
    @Override
    public boolean equals(Object another) {
        // instanceof lets a subclass instance compare equal to this class. Only deviceID and
        // deviceType are compared; two nulls match, but null and "" do not.
        if (another == null || !(another instanceof ShareDevInfoBean)) {
            return false;
        }
        
        ShareDevInfoBean target = (ShareDevInfoBean) another;
        return StringUtils.equals(this.deviceID, target.deviceID)
                && StringUtils.equals(this.deviceType, target.deviceType);
    }
    
    /**
     * hasCode
     * @return
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Both a null and an empty deviceID take the fallback branch. If either origin code is
        // also empty, the result stays 1; for example, a bean with no deviceID and no
        // originDevCode hashes to 1.
        if (StringUtils.isEmpty(this.getDeviceID())) {
            if (StringUtils.isNotEmpty(this.getOriginDevCode()) && StringUtils.isNotEmpty(this.getOriginDomainCode())) {
                // This sums the three string hashes, so swapping the values of the two origin
                // codes gives the same hash. A null deviceType adds 0, like an empty one.
                result = prime * result + this.getOriginDevCode().hashCode() + this.getOriginDomainCode().hashCode()
                        + StringUtils.defaultString(this.getDeviceType()).hashCode();
            }
        } else {
            // For example, with deviceID "A" (hash 65) and deviceType "B" (hash 66), the result is
            // 31 + 65 + 66 = 162. A null deviceType adds 0 here as well.
            result = prime * result + this.getDeviceID().hashCode() + StringUtils.defaultString(this.getDeviceType()).hashCode();
        }
        // With no deviceID, beans that equals treats as the same can still get different hashes
        // here when their origin codes differ.
        return result;
    }
}
