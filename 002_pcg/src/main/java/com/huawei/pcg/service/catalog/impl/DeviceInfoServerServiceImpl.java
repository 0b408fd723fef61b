/*
 * Answers device-detail queries from external domains. The SIP body is parsed, the reply target is
 * resolved, and the device is looked up among shared devices by source domain and resource code. A
 * found device, or a query for the local access domain code, yields result 0, falling back to
 * HuaWei when model or vendor is missing; anything else yields result 1. DB33 (protocol 6) replies
 * inside the incoming transaction, while other protocols send a new MANSCDP+xml MESSAGE to the
 * resolved target.
 */
package com.huawei.pcg.service.catalog.impl;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.CatalogReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.DeviceInfoRspBean;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.catalog.DeviceInfoServerService;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 外域设备详情请求处理实现<br/>
 * <p>对外宿服务</p>
 */
public class DeviceInfoServerServiceImpl implements DeviceInfoServerService
{
    /** 日志实例 */
    private static final MyLogger LOGGER = MyLogger.getLogger();
	
    /** 通用的管理类 */
    @Autowired
    private CommonManager commonManager;
    
    /** 共享资源信息服务类 */
    @Autowired
    private ShareResInfoDao shareResInfoDao;
    
    /**
     * 外域查询设备详情请求处理<br/>
     * 
     * @param  sipMsgRspBean 典型sip请求
     */
    @Override
    public void processExdomainDeviceInfoRequest(SipMsgRspBean sipMsgRspBean)
    {
        try
        {
            String deviceInfoSrcCode = sipMsgRspBean.getSrcCode();
			String deviceInfoProtocolType = sipMsgRspBean.getProtocolType();
			String deviceInfoMsgType = sipMsgRspBean.getMsgType();
			
			Object deviceInfoObject = MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(), deviceInfoProtocolType, deviceInfoMsgType);
			int protocolType = Integer.parseInt(deviceInfoProtocolType);
			SipUrlBean sipUrlBean = commonManager.getServerSipUrlBean(deviceInfoSrcCode, protocolType);
			
			// Without a target for the source domain, the request gets no reply at all.
			if (null == sipUrlBean)
			{
                return;
			}

			String exDomainNodeCode = sipMsgRspBean.getExDomainNodeCode();
			ExternDomainInfo externDomainInfo = sipUrlBean.getExternDomainInfo();
			// The per-node copy serves only the SIP target; the DB33 reply later takes its encode
			// type from the original domain info.
			if(null != exDomainNodeCode)
			{
				ExternDomainInfo temp = CommonMethod.createExternDomainInfo(externDomainInfo,exDomainNodeCode);
				sipUrlBean.setExternDomainInfo(temp);
			}
			
			// An unparsable body is answered through errorResponse; a body of any other type than
			// CatalogReqBean is ignored.
			if (null == deviceInfoObject)
			{
			    errorResponse(sipUrlBean, sipMsgRspBean);
			    return;
			}

			if (deviceInfoObject instanceof CatalogReqBean)
			{
				// 协议类型6为DB33
				boolean isDb33 = 6 == Integer.parseInt(deviceInfoProtocolType);
			    
			    CatalogReqBean sipDeviceInfoReqBean = (CatalogReqBean) deviceInfoObject;
				sipDeviceInfoReqBean.setExtCode(deviceInfoSrcCode);

                // DB33：获取设备详情时，使用SIP To中的设备Code查询
                String resourceCode = isDb33 ? sipMsgRspBean.getToCode() : sipDeviceInfoReqBean.getResourceCode();

                // When nothing matches, deviceInfo is null and the local-domain check below
                // decides the result.
                ShareDevInfoBean deviceInfo = shareResInfoDao.getDevInfoByConnCode(deviceInfoSrcCode, 1, resourceCode);
				DeviceInfoRspBean nssDeviceInfoRespBean = new DeviceInfoRspBean();
				nssDeviceInfoRespBean.setMsgSeq(sipDeviceInfoReqBean.getMsgSeq());
				// The reply echoes the body's resource code even for DB33, where the lookup used
				// the To code.
				nssDeviceInfoRespBean.setResourceCode(sipDeviceInfoReqBean
						.getResourceCode());
				if(null != deviceInfo){
				    nssDeviceInfoRespBean.setModel(deviceInfo.getModel());
					nssDeviceInfoRespBean.setVendor(deviceInfo.getManufacture());
                    // Missing model or vendor values on a found device default to the same fixed
                    // value.
                    if(nssDeviceInfoRespBean.getModel() == null)
                    {
                        nssDeviceInfoRespBean.setModel("HuaWei");
                    }
                    if (nssDeviceInfoRespBean.getVendor() == null)
                    {
                        nssDeviceInfoRespBean.setVendor("HuaWei");
                    }
					nssDeviceInfoRespBean.setResultCode("0");
					
                }
                else
                {
                    // 如果查询的是本域，则给假数据
                    DomainProtocolInfo info = commonManager.getLocalDomainInfo(protocolType);

                    // When no device matches, a request for the local access domain code still
                    // succeeds with the fixed model and vendor. The code is the one looked up
                    // above (DB33: the To user; its body carries none).
                    if (resourceCode.equals(info.getConnDomainCode()))
                    { // 本域域编码给假数据
                        nssDeviceInfoRespBean.setModel("HuaWei");
                        nssDeviceInfoRespBean.setVendor("HuaWei");   
                        nssDeviceInfoRespBean.setResultCode("0");
                    }
					else {
						// For DB33 a miss is answered with SIP status 400 on the incoming
						// transaction, and no body is built.
						nssDeviceInfoRespBean.setResultCode("1");
						
						// DB33单独回复错误信息
						if(isDb33)
                        {
							SipAdapter.doErrorResponse(sipMsgRspBean.getSessionId(), 400);
							
							return;
						}
					}
				}

				String deviceInfoRespData = MsgTransHandler.executeHttpToSipResp(nssDeviceInfoRespBean, deviceInfoProtocolType, deviceInfoMsgType);
				// DB33 answers within the request's own session as Application/DDCP using the
				// domain's encode type. Other protocols send a separate MESSAGE through the
				// resolved target.
				if(isDb33)
                {
					SipAdapter.doSuccessResponse(sipMsgRspBean.getSessionId(), deviceInfoRespData, "Application/DDCP", externDomainInfo.getEncodeType());
				}
				else
                {
					SipMsgBean sipMsgBean = commonManager.getSipMsgBean(deviceInfoRespData, "application/MANSCDP+xml", true);
					SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
				}
				LOGGER.info("processExdomainCatalogRequest", "response a success message to domainCode[" + deviceInfoSrcCode + "] content[" + deviceInfoRespData + "]");
			}
		
        }
        catch (EIVSException e)
        {
            // Unlike the catalog handler, an exception here is only logged and no error reply is
            // sent.
            LOGGER.error("processExdomainDeviceInfoRequest error, srcCode[" + sipMsgRspBean.getSrcCode() + "] exception[" + e + "] cause[" + e.getCause() + "]");
        }
    }

    /**
     * 校验错误处理<br/>
     * 
     * @param sipUrlBean sipUrlBean信息
     * @param sipMsgRspBean sip响应消息体
     */
    private void errorResponse(SipUrlBean sipUrlBean, SipMsgRspBean sipMsgRspBean) throws EIVSException
    {
        // The error reply names the source domain code as its resource code and echoes the
        // request's sequence, protocol type and message type.
        CatalogReqBean sipDeviceInfoReqBean = new CatalogReqBean();
        sipDeviceInfoReqBean.setResourceCode(sipMsgRspBean.getSrcCode());
        sipDeviceInfoReqBean.setMsgSeq(sipMsgRspBean.getMsgSeq());
        
        String deviceInfoErrorRespData = MsgTransHandler.commonErrorResp(sipDeviceInfoReqBean
                , sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType());
        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(deviceInfoErrorRespData, "application/MANSCDP+xml", true);
        SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
        LOGGER.info("errorResponse", "response a failed message to domainCode[" + sipMsgRspBean.getSrcCode() + "] deviceInfoErrorRespData[" + deviceInfoErrorRespData + "]");
    }
}
