/*
 * Holds one external domain's settings in instance fields and turns them into maintenance
 * operations. The add, modify and remove operations copy the current field values into a new
 * DomainExternInfo through getExternDomainInfo and hand it to the domain service. Query reads
 * every record through the DAO, copies each record into the same fields and serializes them
 * through updateJSONArray into a JSON array stored under "data". Because all methods share these
 * fields, the fields must be filled through the setters before add, modify or remove, and a query
 * overwrites them. Each operation returns a MaintainOperationResult tied to the taskID, filled
 * with a code and English and Chinese text only on failure, and none of them reads originData.
 */
package com.huawei.pcg.csp.mml;

import com.huawei.csp.om.cmsdk.configitembase.MaintainOperationResult;
import com.huawei.csp.om.modeldef.annotation.Configuration;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.DomainExternDao;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.dao.bean.DomainExternInfoListBean;
import com.huawei.pcg.service.edm.impl.DomainServiceImpl;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.ContextLoader;

/**
 * Registered as the configuration item "ExDomainInfo"; the bean-style getters and setters below
 * expose each field, and the four operation methods take a taskID and raw data and report through
 * MaintainOperationResult.
 */
@Configuration("ExDomainInfo")
public class ExDomainInfo{
    private static final Logger LOGGER = LoggerFactory.getLogger(ExDomainInfo.class);
    
    /**
     * Both collaborators are looked up from the current Spring web application context when the
     * instance is constructed, so an instance can only be built once that context exists; Spring
     * returns null from getCurrentWebApplicationContext otherwise, and the getBean call would then
     * throw during construction.
     */
    private DomainServiceImpl domainService = (DomainServiceImpl) ContextLoader.getCurrentWebApplicationContext().getBean("domainService");
    /**
     * Used only by the query operation; add, modify and remove go through domainService instead.
     */
    private DomainExternDao domainExternDao = (DomainExternDao)ContextLoader.getCurrentWebApplicationContext().getBean("domainExternDao");    
    /**外域基本信息**/

    private String exDomainCode;
    /**
     * These fields are the state shared by every operation: setters fill them as input for add,
     * modify and remove, and query overwrites them record by record before serializing.
     */
    private String exDomainName;
    private String userCode;
    /**
     * Copied into DomainExternInfo for add, modify and remove, but query neither overwrites it nor
     * writes it to the JSON output.
     */
    private String connUserPassword;
    private String encryptionType;
    private String connIp;
    private int connPort;
    private String connUserCodeExtern;
    private String connUserPrivilegeExtern;
    private String connUserCodeLocal;
    private String connUserPrivilegeLocal;
    private int isIVSPlat;
    private int reregisterControl;
    private int isSupportAudio;
    private int recLocationControl;
    private int stepwiseControl;
    private int serviceType;
    private String encodeType;
    private int exDomainLevel;
    private int maxSession;
    private int needRegister;
    private int switchToTcp;
    private int alarmNotifyType;
    private int streamPackage;
    private int protocolType;
    private int status;
    /**
     * A value of 0 here is sent as 10 by getExternDomainInfo, while the getter still returns the
     * raw 0.
     */
    private int deviceCountPerSIP;
    
    
    /**新增外域  **/
    public MaintainOperationResult addExDomainInfo(String taskID, String originData) {
        // The result is only changed when respCode ends up nonzero, so an untouched result stands
        // for success.
        MaintainOperationResult result = new MaintainOperationResult(taskID);
        
        JSONObject resultJson = new JSONObject();
        // 0 means success; any other value, whether from the service or from an exception, is
        // written into the result below.
        int respCode = 0;
        LOGGER.info("add exDomain info begin!");
        
        try {
        	DomainExternInfo domainExternInfo = getExternDomainInfo();
            if(domainExternInfo != null)
            {
            	LOGGER.info("add exDomain: "+ domainExternInfo.getExDomainCode());
            	// If domainService is null, no add is attempted and respCode stays 0, so the
            	// result carries no error.
            	if(domainService!=null)
            	{
            		respCode = domainService.domainExternAddProcess(domainExternInfo);
            	}
            	LOGGER.info("add exDomain: "+ respCode + " exDomainCode:" + domainExternInfo.getExDomainCode());
            }            
        } catch (Exception e) {
        	LOGGER.error(" exDomain info add error!", e);
        	// Any exception from building the record or from the service call is reported with the
        	// fixed code 279139000, not with a code taken from the exception.
        	respCode = 279139000;           
        }
        
        if (respCode != 0) {
        	result.setResult(respCode);
			result.setStrDesc("exDomain info add error!");
			result.setStrDesc_zh("外域添加失败！");
        }
        LOGGER.info("add  exDomain info end!");
        
        // Add returns an empty JSON object as data whatever the outcome.
        result.setReturnData(resultJson);
       
        return result;
    }
    
    
    /**修改外域**/
    public MaintainOperationResult modifyExDomainInfo(String taskID, String originData) {
        MaintainOperationResult result = new MaintainOperationResult(taskID);
        
        JSONObject resultJson = new JSONObject();
        int respCode = 0;
        LOGGER.info("exDomain info modify begin!");
        
        try {
        	DomainExternInfo domainExternInfo = getExternDomainInfo();

            // The modify service takes a list bean rather than a single record, so the one record
            // is wrapped before the call.
            DomainExternInfoListBean domainExternInfoList = new DomainExternInfoListBean();
            
            domainExternInfoList.setDomainExternInfo(domainExternInfo);
        	// domainService is not null-checked here; a null reference throws inside the try block
        	// and is reported as 279139000.
        	respCode = domainService.domainExternModProcess(domainExternInfoList);
        } catch (Exception e) {
        	LOGGER.error("exDomain info modify error!", e);
        	respCode = 279139000;           
        }
        
        if (respCode != 0) 
        {
			result.setResult(respCode);
			result.setStrDesc("exDomain info modify error!");
			result.setStrDesc_zh("外域修改失败！");
        }
        LOGGER.info("exDomain info modify end!");
        result.setReturnData(resultJson);
        return result;
    }

    /**删除外域  **/
    public MaintainOperationResult removeExDomainInfo(String taskID, String originData) 
    {
        MaintainOperationResult result = new MaintainOperationResult(taskID);
        
        JSONObject resultJson = new JSONObject();
        LOGGER.info("exDomain info delete begin!");
        int respCode = 0;       
        try {
        	DomainExternInfo domainExternInfo = getExternDomainInfo();
        	// The whole record built from the fields is passed to the delete service, not just the
        	// domain code.
        	respCode = domainService.domainExterDelProcess(domainExternInfo);
        } catch (Exception e) {
        	LOGGER.error(" exDomain info delete error!", e);
        	respCode = 279139000;           
        }
        
        if (respCode != 0) {
        	result.setResult(respCode);
			result.setStrDesc("exDomain info add error!");
			result.setStrDesc_zh("外域删除失败！");
        }
        LOGGER.info("exDomain info delete end!");
        result.setReturnData(resultJson);
        return result;
    }
    
    /**查询外域  **/
    public MaintainOperationResult queryExDomainInfo(String taskID, String originData) 
    {
        MaintainOperationResult result = new MaintainOperationResult(taskID);         
        
        JSONObject resultJson =new JSONObject();        
        JSONArray resultData = new JSONArray();        
   
        LOGGER.info("queryExDomainInfo begin!");
        int respCode = 0;
       
        PagerModel pagerModel=new PagerModel();
        // Requests indexes 1 through 65535 in one page, so the query does no paging of its own and
        // returns only what the DAO yields for that range.
        pagerModel.setFromIndex(1);
        pagerModel.setToIndex(65535);

        try {
        	List<DomainExternInfo> domainExternList = domainExternDao.getDomainExternList(pagerModel);
        	// A null list is reported as code -100 and returns at once, before any return data is
        	// set, so this result carries no "data" key at all.
        	if (domainExternList == null) {
				result.setResult(-100);
				result.setStrDesc("exDomain info add error!");
				result.setStrDesc_zh("外域查询失败！");
				return result;
			}
        	LOGGER.info("queryExDomainInfo count:" + domainExternList.size() );
        	if(domainExternList !=null)
        	{
        		// Each record is copied into the instance fields and then serialized from those
        		// fields, so the two steps must stay in this order; once the loop ends, the fields
        		// hold the last record's values. An empty list skips the loop and yields "data":
        		// [].
        		for (DomainExternInfo index : domainExternList){
	        		exDomainCode = index.getExDomainCode();
	                exDomainName = index.getDomainName(); 
	                encryptionType = index.getEncryptionType();
	                connIp = index.getConnIp();
	                connPort = index.getConnPort();
	                connUserCodeExtern = index.getConnUserCodeExtern();
	                connUserPrivilegeExtern = index.getConnUserPrivilegeExtern();
	                connUserCodeLocal = index.getConnUserCodeLocal();
	                connUserPrivilegeLocal = index.getConnUserPrivilegeLocal();
	                isIVSPlat = index.getIsIvsPlat(); 
	                reregisterControl = index.getReregisterControl(); 
	                isSupportAudio = index.getIsSupportAudio();
	                recLocationControl = index.getRecLocationControl();
	                stepwiseControl = index.getStepwiseControl();
	                serviceType = index.getServiceType(); 
	                encodeType = index.getEncodeType();
	                exDomainLevel = index.getDomainLevel(); 
	                maxSession = index.getMaxSession(); 
	                needRegister = index.getNeedRegister(); 
	                switchToTcp = index.getSwitchToTcp(); 
	                alarmNotifyType = index.getAlarmNotifyType(); 
	                streamPackage = index.getStreamPackage(); 
	                protocolType = index.getProtocolType(); 
	                status = index.getStatus(); 
	                deviceCountPerSIP = index.getDeviceCountPerSIP();

	                // Must run after all the field assignments above, since updateJSONArray reads
	                // the fields and not the record.
	                updateJSONArray(resultData);
                }        	           	   
            }    
        } catch (Exception e) {
        	// If the DAO or a getter throws partway through the loop, the objects already added to
        	// resultData are still returned under "data", next to the error code.
        	LOGGER.error("getDomainExternList" + String.valueOf(279139000) + "query db error",e);
        	respCode = 279139000;           
        }
        
        // The English description is shared by several operations, while the Chinese one names the
        // query failure.
        if (respCode != 0) {
        	result.setResult(respCode);
			result.setStrDesc("exDomain info add error!");
			result.setStrDesc_zh("外域查询失败！");
        }
        LOGGER.info("queryExDomainInfo end!");
        

        // Set on every path except the null-list return, so a successful query with three records
        // returns {"data": [three objects]}.
        resultJson.put("data", resultData);

        result.setReturnData(resultJson);
        return result;
    }
    
    /**
     * @param resultData 修改jsonArray
     */
    private void updateJSONArray(JSONArray resultData)
    {  
        // Builds one JSON object from the current field values and appends it to the caller's
        // array. The keys match the field names, so exDomainName is written under "exDomainName"
        // even though the record getter is getDomainName. connUserPassword and userCode are not
        // written.
        JSONObject resultJson = new JSONObject();           
        resultJson.put("exDomainCode", exDomainCode);
        resultJson.put("exDomainName", exDomainName);
        resultJson.put("encryptionType", encryptionType);
        resultJson.put("connIp", connIp);
        resultJson.put("connPort", connPort);
        resultJson.put("connUserCodeExtern", connUserCodeExtern);
        resultJson.put("connUserPrivilegeExtern", connUserPrivilegeExtern);
        resultJson.put("connUserCodeLocal", connUserCodeLocal);
        resultJson.put("connUserPrivilegeLocal", connUserPrivilegeLocal);
        resultJson.put("isIVSPlat", isIVSPlat);
        resultJson.put("reregisterControl", reregisterControl);
        resultJson.put("isSupportAudio", isSupportAudio);
        resultJson.put("recLocationControl", recLocationControl);
        resultJson.put("stepwiseControl", stepwiseControl);
        resultJson.put("serviceType", serviceType);
        resultJson.put("encodeType", encodeType);
        resultJson.put("exDomainLevel", exDomainLevel);
        resultJson.put("maxSession", maxSession);
        resultJson.put("needRegister", needRegister);
        resultJson.put("switchToTcp", switchToTcp);
        resultJson.put("alarmNotifyType", alarmNotifyType);
        resultJson.put("streamPackage", streamPackage);
        resultJson.put("protocolType", protocolType);
        resultJson.put("status", status);
        resultJson.put("deviceCountPerSIP", deviceCountPerSIP);
        
		resultData.add(resultJson);
    }
    
    /**
     * Builds a new DomainExternInfo on every call from the current field values, so it never
     * returns null and later field changes do not affect a record already built. status and
     * userCode are the fields it does not copy; exDomainName maps to setDomainName and
     * exDomainLevel to setDomainLevel.
     */
    public DomainExternInfo getExternDomainInfo()
    {
    	DomainExternInfo externDomainInfo = new DomainExternInfo();
        externDomainInfo.setExDomainCode(exDomainCode);
        externDomainInfo.setDomainName(exDomainName);
        externDomainInfo.setConnUserPassword(connUserPassword);
        externDomainInfo.setEncryptionType(encryptionType);
        externDomainInfo.setConnIp(connIp);
        externDomainInfo.setConnPort(connPort);
        externDomainInfo.setConnUserCodeExtern(connUserCodeExtern);
        externDomainInfo.setConnUserPrivilegeExtern(connUserPrivilegeExtern);
        externDomainInfo.setConnUserCodeLocal(connUserCodeLocal);
        externDomainInfo.setConnUserPrivilegeLocal(connUserPrivilegeLocal);
        externDomainInfo.setIsIvsPlat(isIVSPlat);
        externDomainInfo.setReregisterControl(reregisterControl);
        externDomainInfo.setRecLocationControl(recLocationControl);
        externDomainInfo.setIsSupportAudio(isSupportAudio);
        externDomainInfo.setStepwiseControl(stepwiseControl);
        externDomainInfo.setServiceType(serviceType);
        externDomainInfo.setEncodeType(encodeType);
        externDomainInfo.setDomainLevel(exDomainLevel);
        externDomainInfo.setMaxSession(maxSession);
        externDomainInfo.setNeedRegister(needRegister);
        externDomainInfo.setSwitchToTcp(switchToTcp);
        externDomainInfo.setAlarmNotifyType(alarmNotifyType);
        externDomainInfo.setStreamPackage(streamPackage);
        externDomainInfo.setProtocolType(protocolType);
        // A deviceCountPerSIP of 0 is replaced by 10: an unset field (int default 0) is sent as
        // 10, while a set value such as 5 is sent unchanged; negative values pass through as they
        // are.
        externDomainInfo.setDeviceCountPerSIP(deviceCountPerSIP==0?10:deviceCountPerSIP);//默认值取10
        
        return externDomainInfo;
    }
       
    /**
     * @return exDomainCode
     */
    public String getExDomainCode() {
        // Accessors return the raw field values; after a query they reflect the last record read,
        // not the input given for the previous operation.
        return exDomainCode;
    }

    /**
     * @param exDomainCode 要设置的 exDomainCode
     */
    public void setExDomainCode(String exDomainCode) {
        // Setting the code before remove or modify decides which record the service acts on, since
        // getExternDomainInfo copies it into the record passed on.
        this.exDomainCode = exDomainCode;
    }

    /**
     * @return exDomainName
     */
    public String getExDomainName() {
        return exDomainName;
    }

    /**
     * @param exDomainName 要设置的 exDomainName
     */
    public void setExDomainName(String exDomainName) {
        this.exDomainName = exDomainName;
    }

    /**
     * @return userCode
     */
    public String getUserCode() {
        return userCode;
    }

    /**
     * @param userCode 要设置的 userCode
     */
    public void setUserCode(String userCode) {
        // userCode is carried only through this accessor pair; none of the operations or the JSON
        // output reads it.
        this.userCode = userCode;
    }

    /**
     * @return connUserPassword
     */
    public String getConnUserPassword() {
        return connUserPassword;
    }

    /**
     * @param connUserPassword 要设置的 connUserPassword
     */
    public void setConnUserPassword(String connUserPassword) {
        // The value set here reaches the service on add, modify and remove, and a query leaves it
        // in place because records are not copied into it.
        this.connUserPassword = connUserPassword;
    }

    /**
     * @return encryptionType
     */
    public String getEncryptionType() {
        return encryptionType;
    }

    /**
     * @param encryptionType 要设置的 encryptionType
     */
    public void setEncryptionType(String encryptionType) {
        this.encryptionType = encryptionType;
    }

    /**
     * @return connIp
     */
    public String getConnIp() {
        return connIp;
    }

    /**
     * @param connIp 要设置的 connIp
     */
    public void setConnIp(String connIp) {
        this.connIp = connIp;
    }

    /**
     * @return connPort
     */
    public int getConnPort() {
        return connPort;
    }

    /**
     * @param connPort 要设置的 connPort
     */
    public void setConnPort(int connPort) {
        // Stored as an int with no range check, so any value set here, including 0 or a negative
        // one, reaches the service unchanged.
        this.connPort = connPort;
    }

    /**
     * @return connUserCodeExtern
     */
    public String getConnUserCodeExtern() {
        return connUserCodeExtern;
    }

    /**
     * @param connUserCodeExtern 要设置的 connUserCodeExtern
     */
    public void setConnUserCodeExtern(String connUserCodeExtern) {
        this.connUserCodeExtern = connUserCodeExtern;
    }

    /**
     * @return connUserPrivilegeExtern
     */
    public String getConnUserPrivilegeExtern() {
        return connUserPrivilegeExtern;
    }

    /**
     * @param connUserPrivilegeExtern 要设置的 connUserPrivilegeExtern
     */
    public void setConnUserPrivilegeExtern(String connUserPrivilegeExtern) {
        this.connUserPrivilegeExtern = connUserPrivilegeExtern;
    }

    /**
     * @return connUserCodeLocal
     */
    public String getConnUserCodeLocal() {
        return connUserCodeLocal;
    }

    /**
     * @param connUserCodeLocal 要设置的 connUserCodeLocal
     */
    public void setConnUserCodeLocal(String connUserCodeLocal) {
        this.connUserCodeLocal = connUserCodeLocal;
    }

    /**
     * @return connUserPrivilegeLocal
     */
    public String getConnUserPrivilegeLocal() {
        return connUserPrivilegeLocal;
    }

    /**
     * @param connUserPrivilegeLocal 要设置的 connUserPrivilegeLocal
     */
    public void setConnUserPrivilegeLocal(String connUserPrivilegeLocal) {
        this.connUserPrivilegeLocal = connUserPrivilegeLocal;
    }

    /**
     * @return isIVSPlat
     */
    public int getIsIVSPlat() {
        return isIVSPlat;
    }

    /**
     * @param isIVSPlat 要设置的 isIVSPlat
     */
    public void setIsIVSPlat(int isIVSPlat) {
        this.isIVSPlat = isIVSPlat;
    }

    /**
     * @return reregisterControl
     */
    public int getReregisterControl() {
        return reregisterControl;
    }

    /**
     * @param reregisterControl 要设置的 reregisterControl
     */
    public void setReregisterControl(int reregisterControl) {
        this.reregisterControl = reregisterControl;
    }

    /**
     * @return isSupportAudio
     */
    public int getIsSupportAudio() {
        return isSupportAudio;
    }

    /**
     * @param isSupportAudio 要设置的 isSupportAudio
     */
    public void setIsSupportAudio(int isSupportAudio) {
        this.isSupportAudio = isSupportAudio;
    }

    /**
     * @return recLocationControl
     */
    public int getRecLocationControl() {
        return recLocationControl;
    }

    /**
     * @param recLocationControl 要设置的 recLocationControl
     */
    public void setRecLocationControl(int recLocationControl) {
        this.recLocationControl = recLocationControl;
    }

    /**
     * @return stepwiseControl
     */
    public int getStepwiseControl() {
        return stepwiseControl;
    }

    /**
     * @param stepwiseControl 要设置的 stepwiseControl
     */
    public void setStepwiseControl(int stepwiseControl) {
        this.stepwiseControl = stepwiseControl;
    }

    /**
     * @return serviceType
     */
    public int getServiceType() {
        return serviceType;
    }

    /**
     * @param serviceType 要设置的 serviceType
     */
    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * @return encodeType
     */
    public String getEncodeType() {
        return encodeType;
    }

    /**
     * @param encodeType 要设置的 encodeType
     */
    public void setEncodeType(String encodeType) {
        this.encodeType = encodeType;
    }

    /**
     * @return exDomainLevel
     */
    public int getExDomainLevel() {
        return exDomainLevel;
    }

    /**
     * @param exDomainLevel 要设置的 exDomainLevel
     */
    public void setExDomainLevel(int exDomainLevel) {
        // Sent to the service through setDomainLevel, and filled from getDomainLevel during a
        // query.
        this.exDomainLevel = exDomainLevel;
    }

    /**
     * @return maxSession
     */
    public int getMaxSession() {
        return maxSession;
    }

    /**
     * @param maxSession 要设置的 maxSession
     */
    public void setMaxSession(int maxSession) {
        this.maxSession = maxSession;
    }

    /**
     * @return needRegister
     */
    public int getNeedRegister() {
        return needRegister;
    }

    /**
     * @param needRegister 要设置的 needRegister
     */
    public void setNeedRegister(int needRegister) {
        this.needRegister = needRegister;
    }

    /**
     * @return switchToTcp
     */
    public int getSwitchToTcp() {
        return switchToTcp;
    }

    /**
     * @param switchToTcp 要设置的 switchToTcp
     */
    public void setSwitchToTcp(int switchToTcp) {
        this.switchToTcp = switchToTcp;
    }

    /**
     * @return alarmNotifyType
     */
    public int getAlarmNotifyType() {
        return alarmNotifyType;
    }

    /**
     * @param alarmNotifyType 要设置的 alarmNotifyType
     */
    public void setAlarmNotifyType(int alarmNotifyType) {
        this.alarmNotifyType = alarmNotifyType;
    }

    /**
     * @return streamPackage
     */
    public int getStreamPackage() {
        return streamPackage;
    }

    /**
     * @param streamPackage 要设置的 streamPackage
     */
    public void setStreamPackage(int streamPackage) {
        this.streamPackage = streamPackage;
    }

    /**
     * @return protocolType
     */
    public int getProtocolType() {
        return protocolType;
    }

    /**
     * @param protocolType 要设置的 protocolType
     */
    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    /**
     * @return status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status 要设置的 status
     */
    public void setStatus(int status) {
        // A value set here has no effect on add, modify or remove, because getExternDomainInfo
        // does not copy status; only a query fills it from each record.
        this.status = status;
    }

    /**
     * @return deviceCountPerSIP
     */
    public int getDeviceCountPerSIP() {
        // Returns the stored value without the default, so it can read 0 even though 10 is what
        // getExternDomainInfo sends.
        return deviceCountPerSIP;
    }

    /**
     * @param deviceCountPerSIP 要设置的 deviceCountPerSIP
     */
    public void setDeviceCountPerSIP(int deviceCountPerSIP) {
        // Setting 0 here makes add, modify and remove send 10; any nonzero value is sent as is.
        this.deviceCountPerSIP = deviceCountPerSIP;
    }
}
