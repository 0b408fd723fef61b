/*
 * Provides lookups and bean builders for external domains, local protocol domain settings and
 * shared devices. Database reads go through DAOs injected by Spring, so the class has to be
 * obtained as a Spring bean for those fields to be set. The DomainInfoMemory singleton holds
 * copies that putDomainInfoMemory loads from the database and that getServerSipUrlBean reads. The
 * lookups that throw turn a missing record into an EIVSException with a lookup-specific code and a
 * DataAccessException into code 5005. The device ID converters and the memory helpers instead log
 * failures and fall back to a default.
 */
package com.huawei.pcg.common.manager;

import com.huawei.pcg.common.constants.CatalogConstants;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.dao.DomainProtocolInfoDao;
import com.huawei.pcg.dao.ExDomainNodeInfoDao;
import com.huawei.pcg.dao.ExternDomainInfoDao;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExDomainNodeInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.model.httpbean.NssRecordQueryReqBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;

public class CommonManager
{
    private final static MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private ExternDomainInfoDao externDomainInfoDao;
    
    @Autowired
    private ExDomainNodeInfoDao exDomainNodeInfoDao;

    @Autowired
    private DomainProtocolInfoDao domainProtocolInfoDao;
    
    @Autowired
    private ShareResInfoDao shareResInfoDao;
    
    /**
     * Fetched once when this object is built; it is the same instance that every other user of
     * DomainInfoMemory sees.
     */
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();
    
    /**
     * 
     * @param exdomainCode exdomainCode
     * @return ExternDomainInfo
     * @throws EIVSException EIVSException
     */
    public ExternDomainInfo getExternDomainInfo(String exdomainCode) throws EIVSException
    {
        ExternDomainInfo externDomainInfo = null;
        
        try
        {
            externDomainInfo = externDomainInfoDao.getDomainExternInfoByCode(exdomainCode);
            
            // Never returns null: a missing domain becomes 112045, and a failed query becomes 5005
            // in the catch below. The not-found exception is not a DataAccessException, so it
            // passes that catch unchanged.
            if (null == externDomainInfo)
            {
                throw new EIVSException("112045", " extern domain:" + exdomainCode
                                            + " is not exist! ");
            }
            
            return externDomainInfo;
        }
        catch (DataAccessException e)
        {
            throw new EIVSException("5005", " IVS database access exception ", e);
        }
    }
    
    public DomainProtocolInfo getLocalDomainInfo(int protocolType) throws EIVSException
    {
        DomainProtocolInfo domainProtocolInfo = null;
        
        try
        {
            // Same pattern as the domain lookup: a missing record gives 112003 and a database
            // failure gives 5005.
            domainProtocolInfo = domainProtocolInfoDao.getProtocolDomainInfo(protocolType);
            
            if (null == domainProtocolInfo)
            {
                throw new EIVSException("112003", "local domain in "
                                            + protocolType + " is not exist!");
            }
            
            return domainProtocolInfo;
        }
        catch (DataAccessException e)
        {
            throw new EIVSException("5005", " IVS database access exception ", e);
        }
    }
    
    public SipUrlBean getSipUrlBean(ExternDomainInfo externDomainInfo, DomainProtocolInfo domainProtocolInfo)
    {
        // Bundles the two records without checking them, so either one may be null in the result.
        SipUrlBean sipUrlBean = new SipUrlBean();
        sipUrlBean.setDomainProtocolInfo(domainProtocolInfo);
        sipUrlBean.setExternDomainInfo(externDomainInfo);
        return sipUrlBean;
    }
    
    /**
     * 
     * @param sipContent
     * @param contentType
     * @param isResponseMsg
     * @return
     */
    public SipMsgBean getSipMsgBean(String sipContent, String contentType, boolean isResponseMsg)
    {
        SipMsgBean sipMsgBean = new SipMsgBean();
        sipMsgBean.setMsgContent(sipContent);
        sipMsgBean.setContextType(contentType);
        sipMsgBean.setResponseMsg(isResponseMsg);
        return sipMsgBean;
    }
     
    /**
     * 
     * @param exdomainCode
     * @param protocolType
     * @return
     */
    public SipUrlBean getServerSipUrlBean(String exdomainCode, int protocolType)
    {
        SipUrlBean sipUrlBean = null;
        ExternDomainInfo externDomainInfo = null;
            DomainProtocolInfo domainProtocolInfo = null;
            
            // Reads both records from DomainInfoMemory rather than from the DAOs, so they must
            // already have been loaded, for example by putDomainInfoMemory. If either read throws,
            // the error is logged and null is returned, so callers must handle null.
            try
            {
                externDomainInfo = domainInfoMemory.getExdomainInfo(exdomainCode);
                domainProtocolInfo = domainInfoMemory.getDomainProtocolInfo(protocolType);
            }
            catch (EIVSException e)
            {
                LOGGER.error("getExternDomainInfo", e.getErrorNo(), e.getErrorContent(), e);
                return null;
            }
            
            sipUrlBean = getSipUrlBean(externDomainInfo, domainProtocolInfo);
        
        return sipUrlBean;
    }
    
    /**
     * put external domain information into the memory
     * @param exdomainCode
     */
    public void putDomainInfoMemory(String exdomainCode)
    {
        try
        {
            // Order matters: the protocol type for the second lookup comes from the external
            // domain record. If the protocol lookup then fails, the domain record stays in memory
            // without its local protocol record.
            ExternDomainInfo externDomainInfo = getExternDomainInfo(exdomainCode);
            domainInfoMemory.putExdomainInfo(externDomainInfo);
            LOGGER.info("putDomainInfoMemory", " exdomainCode[" + exdomainCode
                            + "] information save to memory successfully.");
            DomainProtocolInfo domainProtocolInfo = getLocalDomainInfo(externDomainInfo.getProtocolType());
            domainInfoMemory.putDomainProtocolInfo(domainProtocolInfo);
            LOGGER.info("putDomainInfoMemory", " ProtocolType[" + externDomainInfo.getProtocolType()
                            + "] local domain information save to memory successfully.");
        }
        catch (EIVSException e)
        {
            // Every EIVSException, including the not-found codes, is logged with code 5005 and
            // then swallowed, so the caller gets no sign of failure.
            LOGGER.error("sipRegisterDoSuccessResponse", "5005",
                            " IVS database access exception. ", e);
        }
    }
    
    /**
     * 
     * @param nodeCode
     * @return
     * @throws EIVSException
     */
    public ExDomainNodeInfo getExDomainNodeInfo(String nodeCode) throws EIVSException
    {
        ExDomainNodeInfo exDomainNodeInfo = null;
        
        try
        {
            exDomainNodeInfo = exDomainNodeInfoDao.getExDomainNodeInfoByNodeCode(nodeCode);


            // A missing node becomes error 279139017, and a database failure becomes 5005 in the
            // catch below.
            if (null == exDomainNodeInfo)
            {
                throw new EIVSException("279139017", " node code:" + nodeCode
                                            + " is not exist! ");
            }
            
            return exDomainNodeInfo;
        }
        catch (DataAccessException e)
        {
            throw new EIVSException("5005", " IVS database access exception ", e);
        }
    }

    /**
     * @param exdoaminCode
     * @param deviceId
     * @return
     */
    public String convertToIpcDeviceId(String exdoaminCode, String deviceId)
    {
        // Falls back to the given deviceId when no share record matches, when the record's IPC ID
        // is null or empty, or when the query fails.
        String originIpcCode = deviceId;
        // 替换deviceId为真实的IPC非国标编号
        try
        {
            ShareDevInfoBean shareDev = shareResInfoDao.getDevInfoByConnCode(exdoaminCode, 2, deviceId);

            if(shareDev != null && StringUtils.isNotEmpty(shareDev.getIpcDeviceId())) {
                originIpcCode = shareDev.getIpcDeviceId();
            }
        } 
        catch (DataAccessException e)
        {
            // This call resolves to MyLogger.error(String, Throwable), so the text lands in the
            // MethodName field and the exception's own message fills the Message field.
            LOGGER.error("access db error, device id is:" + deviceId, e);
        }
        LOGGER.info("convertToIpcDeviceId", "exdomainCode:" + exdoaminCode + ", deviceId:"+ deviceId
                +", ipcCode:" +originIpcCode);
        return originIpcCode;
    }
    
    public String convertToDeviceId(String exdomainCode, String ipcDeviceId,
            String deviceType)
    {
        LOGGER.debug("convertToDeviceId", "exdoaminCode is:" + exdomainCode 
                +" ipcDeviceId is:" + ipcDeviceId + " deviceType is:" +deviceType);
        String ret = ipcDeviceId;
        try
        {
            // ipcDeviceId must not be null. IDs shorter than the GB28181 length are returned
            // unchanged, without a database lookup.
            if(ipcDeviceId.length()<CatalogConstants.GB28181_DEVICEID_LENGTH)
            {
                LOGGER.debug("convertToDeviceId", "ipcDeviceId length is:"+ipcDeviceId.length());
                return ipcDeviceId;
            }
            // Takes the three characters at indexes 10 to 12, the type field of a GB28181 code;
            // for "34020000001320000001" that is "132". Only the network camera type goes on to
            // the lookup, and every other type is returned unchanged.
            String typeCode = ipcDeviceId.substring(10, 13);
            if(!String.valueOf(CatalogConstants.DEVICE_TYPE_NET_CAMERA).equals(typeCode))
            {
                LOGGER.debug("convertToDeviceId", "device type code is:" + typeCode);
                return ipcDeviceId;
            }
            
            ShareDevInfoBean info = new ShareDevInfoBean();
            info.setQueryIpcDeviceData(exdomainCode, ipcDeviceId, deviceType);
            ShareDevInfoBean shareDev = shareResInfoDao.getShareDevInfoByDeviceCode(info);

            // When nothing matches, ret keeps the IPC ID it was given at the start.
            if (shareDev != null)
            {
                ret = shareDev.getDeviceID();
            }
        } catch (DataAccessException e)
        {
            LOGGER.error("access db error, device id is:" + ipcDeviceId, e);
            ret = ipcDeviceId;
        }
        LOGGER.debug("convertToDeviceId", "after convert deviceId is:" + ret);
        return ret;
    }
    /**
     * queryShareDevInfoByDeviceCode
     * @param shareDevInfoBean shareDevInfoBean
     * @return ShareDevInfoBean
     */
    
    public ShareDevInfoBean queryShareDevInfoByDeviceCode(ShareDevInfoBean shareDevInfoBean)
    {
        // Passes the bean straight to the DAO; a DataAccessException is not caught here and
        // reaches the caller.
        return shareResInfoDao.getShareDevInfoByDeviceCode(shareDevInfoBean);
    }
    /**
     * createExternDomainInfo
     * @param externDomainInfo externDomainInfo
     * @param cameraCode cameraCode
     * @return ExternDomainInfo
     */
    public ExternDomainInfo createExternDomainInfo(ExternDomainInfo externDomainInfo, String cameraCode)
    {
    	ExternDomainInfo externDomain = new ExternDomainInfo();
    	externDomain.setDataClone(externDomainInfo, cameraCode);
        return externDomain;
    }
    /**
     * buildRecordQuerySipBean
     * @param httpRecordQueryReqBean
     * @param sendData
     * @return SipMsgBean
     */
    public SipMsgBean buildRecordQuerySipBean(
    		NssRecordQueryReqBean httpRecordQueryReqBean, String sendData)
    		throws EIVSException {
        SipMsgBean sipMsgBean = new SipMsgBean();
		sipMsgBean.setRecordQuerySipData(httpRecordQueryReqBean, sendData);
        return sipMsgBean;
    }
}
