/*
 * Answers catalog queries that arrive from external domains over SIP.
 * processExdomainCatalogRequest parses the SIP body and resolves the reply target through
 * CommonManager. It then loads local devices through QueryLocalDomainCatalogService and, for
 * protocol type T669 only, prunes and re-parents them in filterCatalogList. A non-empty list goes
 * out in batches through sendSipMsgs, an empty one becomes a single reply with SumNum 0, and an
 * unparsable body gets errorResponse. Every reply is a MANSCDP+xml MESSAGE sent with
 * SipAdapter.sendMessage to the resolved SipUrlBean.
 */
package com.huawei.pcg.service.catalog.impl;

import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.dao.ExternDomainInfoDao;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.CatalogReqBean;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.catalog.CatalogServerService;
import com.huawei.pcg.service.catalog.QueryLocalDomainCatalogService;
import com.huawei.pcg.service.catalog.bean.CatalogListBean;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 外域catalog请求处理实现<br/>
 * <p>对外宿服务</p>
 */
public class CatalogServerServiceImpl implements CatalogServerService
{
    /** 日志实例 */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /** 通用的管理类 */
    @Autowired
    private CommonManager commonManager;

    /** 本域catalog服务类 */
    @Autowired
    private QueryLocalDomainCatalogService queryLocalDomainCatalogService;
    
    /** 对外域信息Dao */
    @Autowired
	private ExternDomainInfoDao externDomainInfoDao;
	
    /**
     * 外域catalog请求处理<br/>
     * 
     * @param sipMsgRspBean 典型sip请求
     */
    @Override
    public void processExdomainCatalogRequest(SipMsgRspBean sipMsgRspBean)
    {
        // Only EIVSException is caught and logged, and an error reply is sent for it once the
        // reply target is known. A non-numeric protocol type makes Integer.parseInt throw
        // NumberFormatException, which is not caught here.
        SipUrlBean sipUrlBean = null;
        try
        {
            String catalogSrcCode = sipMsgRspBean.getSrcCode();
            String catalogProtocolType = sipMsgRspBean.getProtocolType();
            String catalogMsgType = sipMsgRspBean.getMsgType();

            Object catalogObject = MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(),
                    catalogProtocolType, catalogMsgType);

            // The target is resolved before the parse result is checked, so even an unparsable
            // body can still be answered with an error; when no target exists for the source
            // domain, the request is dropped without any reply.
            sipUrlBean = commonManager.getServerSipUrlBean(catalogSrcCode,
                    Integer.parseInt(catalogProtocolType));
           
            if (null == sipUrlBean)
            {
                return;
            }
            
            String exDomainNodeCode = sipMsgRspBean.getExDomainNodeCode();
            ExternDomainInfo externDomainInfo = sipUrlBean.getExternDomainInfo();
            // A named external-domain node gives the SIP target a per-node copy of the domain
            // info. The local externDomainInfo keeps the original, which later supplies the
            // stepwise-control flag and the encode type, while sendSipMsgs reads IsIvsPlat from
            // the copy.
            if(null != exDomainNodeCode)
            {
                ExternDomainInfo temp = CommonMethod.createExternDomainInfo(externDomainInfo,exDomainNodeCode);
            	sipUrlBean.setExternDomainInfo(temp);
            }

            if (null == catalogObject)
            {
                errorResponse(sipUrlBean, sipMsgRspBean);
                return;
            }
            
            // A body that parses into any other bean type is ignored without a reply.
            if(!(catalogObject instanceof CatalogReqBean))
            {
                return;
            }
            
            // 协议类型6为DB33
            boolean isDb33 = 6 == Integer.parseInt(catalogProtocolType);
            
            // LodomainCode is set from the access domain code before the stepwise check below,
            // which compares the requested resource code against it.
            CatalogReqBean sipCatalogReqBean = (CatalogReqBean) catalogObject;
            //设置外域域编码
            sipCatalogReqBean.setExtCode(catalogSrcCode);
            //设置接入域编码
            sipCatalogReqBean.setLodomainCode(sipUrlBean.getDomainProtocolInfo().getConnDomainCode());
            
            CatalogListBean catalogListBean = null;
            // Stays null unless the protocol is not DB33 and the domain's stepwise control is 1.
            // In that case a requested code equal to the access domain code is passed on as an
            // empty string, and any other code is passed through unchanged.
            String resourceCode = null;
            
            //如果是第一个请求，则使用域code做为虚拟节点code去查设备
            if (!isDb33 &&
                    1 == externDomainInfo.getStepwiseControl())
            {
                if (StringUtils.equals(sipCatalogReqBean.getLodomainCode(), sipCatalogReqBean.getResourceCode()))
                {
                    resourceCode = "";
                }
                else
                {
                    resourceCode = sipCatalogReqBean.getResourceCode();
                }
            }
            
            // 获取本地化数据
            catalogListBean = queryLocalDomainCatalogService.getCatalogBean(catalogSrcCode, resourceCode, sipCatalogReqBean.getLodomainCode(), isDb33);
            // The size log and the filter below both dereference the returned bean and its list
            // directly.
            LOGGER.info("processExdomainCatalogRequest", "CatalogSingleBean size[" + catalogListBean.getCatalogList().size() + "]");
            List<CatalogSingleBean> catalogList = catalogListBean.getCatalogList();
            // The filter rewrites catalogList in place, so the emptiness check and the batching
            // below see only the entries it kept. The access domain code is the parent it assigns.
            filterCatalogList(catalogList, sipUrlBean.getDomainProtocolInfo().getConnDomainCode(),
                    Integer.parseInt(catalogProtocolType));
            
            //有设备则分批发送，否则回复总数为0的响应
            if(!catalogList.isEmpty())
            {
            	sendSipMsgs(catalogList, sipUrlBean, sipCatalogReqBean, externDomainInfo, catalogProtocolType, catalogMsgType);
            	return;
            }
            else
            {
                // With nothing to report, one reply still goes out, echoing the request's sequence
                // and resource code with a total of 0.
                CatalogListBean catalogBean = new CatalogListBean();
                catalogBean.setMsgSeq(sipCatalogReqBean.getMsgSeq());
                catalogBean.setResourceCode(sipCatalogReqBean.getResourceCode());
                catalogBean.setSumNum(0);
                catalogBean.setEncodeType(externDomainInfo.getEncodeType());
                catalogBean.setDomainProtocolInfo(sipUrlBean.getDomainProtocolInfo());
                String successResponse = MsgTransHandler.executeHttpToSipResp(catalogBean,catalogProtocolType, catalogMsgType);
                SipMsgBean sipMsgBean = commonManager.getSipMsgBean(successResponse, "application/MANSCDP+xml", true);
                SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
                return;
            }

        }
        catch (EIVSException e)
        {
            // Errors raised after the target was resolved get an error reply; a failure of that
            // reply is only logged.
            LOGGER.error("error. " + e.getMessage());
            if (null != sipUrlBean)
            {
                try
                {
                    errorResponse(sipUrlBean, sipMsgRspBean);
                }
                catch (EIVSException ex)
                {
                    LOGGER.error("errorResponse failed. " + ex.getMessage());
                }
            }
        }
    }

    /**
     * 发送Sip消息
     * @param catalogList 发送的列表
     * @param sipUrlBean 目标信息
     * @param reqBean 请求信息
     * @param externDomainInfo 外域信息
     * @param protpcolType 协议类型
     * @param msgType 消息类型
     */
    private void sendSipMsgs(List<CatalogSingleBean> catalogList, SipUrlBean sipUrlBean,
    		CatalogReqBean reqBean, ExternDomainInfo externDomainInfo, String protpcolType, String msgType) throws EIVSException
    {
    	// sumNum counts the whole filtered list, null entries included, and is written into every
    	// batch so the peer sees the total. Example: 25 devices with Pcg.getCatalogDeviceCount()
    	// of 10 give three messages carrying 10, 10 and 5 entries, each with SumNum 25.
    	int sumNum = catalogList.size();
    	// One list is reused for every batch. It is cleared only after the batch's body text has
    	// been built and sent.
    	List<CatalogSingleBean> subList = new LinkedList<CatalogSingleBean>();
    	SipMsgBean sipMsgBean = null;
    	CatalogListBean currCatalogListBean = null;
    	for(int i=0; i < catalogList.size(); i++)
		{
			currCatalogListBean = new CatalogListBean();
			currCatalogListBean.setIsIvsPlat(sipUrlBean.getExternDomainInfo().getIsIvsPlat());
			CatalogSingleBean catalogSingleBean =  catalogList.get(i);
			if(null != catalogSingleBean)
			{
				subList.add(catalogSingleBean);
			}
			
			// A batch is flushed when it reaches the configured device count or when the last
			// index is reached, so the final, shorter batch is still sent.
			if(Pcg.getCatalogDeviceCount() == subList.size() || i == catalogList.size()-1)
			{
				currCatalogListBean.setCatalogList(subList);
				currCatalogListBean.setSumNum(sumNum);
				currCatalogListBean.setResourceCode(reqBean.getResourceCode());
				currCatalogListBean.setMsgSeq(reqBean.getMsgSeq());
				currCatalogListBean.setEncodeType(externDomainInfo.getEncodeType());
				currCatalogListBean.setDomainProtocolInfo(sipUrlBean.getDomainProtocolInfo());
				String externRespData = MsgTransHandler.executeHttpToSipResp(currCatalogListBean, protpcolType, msgType);
				sipMsgBean = commonManager.getSipMsgBean(externRespData, "application/MANSCDP+xml", true);
                // The switch flag is read from the DAO once per batch. It is compared with the
                // total device count, not the message size, so every batch of one reply gets the
                // same transport setting.
                int switchToTcpCode = externDomainInfoDao.getSwitchToTcpCode(externDomainInfo.getConnDomainCode());
	            if (switchToTcpCode == 1 && sumNum > Pcg.getMaxUdpMessageSize())
			    {
			    	sipMsgBean.setAutoSwitchToTcp(true);
			    	LOGGER.info("get the type of the sipMsgBean switchToTcp is "+sipMsgBean.isAutoSwitchToTcp());
			    }
			    else
			    {
			    	sipMsgBean.setAutoSwitchToTcp(false);
			    	LOGGER.info("get the type of the sipMsgBean switchToTcp is "+sipMsgBean.isAutoSwitchToTcp());
			    }
				SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
				LOGGER.info("processExdomainCatalogRequest", "response a success message to domainCode[" + externDomainInfo.getConnDomainCode() + "] content[" + externRespData + "]");
				subList.clear();
				try
		        {
		            // Batches are spaced by a 3 ms pause. An interrupt is logged and the loop
		            // carries on with the next batch.
		            TimeUnit.MILLISECONDS.sleep(3);
		        }
		        catch (InterruptedException e)
		        {
		            LOGGER.info("Interrupted.");
		        }
			}
		}
    }
    

    /**
     * 过滤联级无效设备<br/>
     * 
     * @param catalogList 设备列表
     * @param resourceCode 接入域编码
     * @param protocolType 协议类型
     */
    private void filterCatalogList(List<CatalogSingleBean> catalogList, String resourceCode,
            int protocolType)
    {
        // 只有国标协议处理回复的虚拟节点和mainDevId
        if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_T669 == protocolType)
        {
            // Entries with device type 99 are always dropped. With Pcg.isShareMainDev() on, type
            // 00 is parented to the access domain code and every other entry to its own mainDevId.
            // With it off, type 00 is dropped and the rest are parented to the access domain code.
            // Other protocol types leave the list untouched.
            List<CatalogSingleBean> filterCatalogList = new LinkedList<CatalogSingleBean>();
            for (CatalogSingleBean catalogSingleBean : catalogList)
            {
                // 过滤掉负责信息采集、回传自身相关信息的设备
                if("99".equals(catalogSingleBean.getDevType()))
                {
                    continue;
                }

                if (Pcg.isShareMainDev())
                { // 如果开启虚拟节点和mainDevId的开关，可以通过判断根节点设置parentIdc
                    if ("00".equals(catalogSingleBean.getDevType()))
                    {
                        catalogSingleBean.setParentIdc(resourceCode);
                    }
                    else
                    {
                        catalogSingleBean.setParentIdc(catalogSingleBean.getMainDevId());
                    }
                }
                else
                { // 不支持共享设备，没有根节点
                    if ("00".equals(catalogSingleBean.getDevType()))
                    {
                        continue;
                    }
                    catalogSingleBean.setParentIdc(resourceCode);
                }
                
                filterCatalogList.add(catalogSingleBean);
            }
            
            // The contents are replaced rather than the list, so the caller's reference holds the
            // filtered result.
            catalogList.clear();
            catalogList.addAll(filterCatalogList);
        }
    }

    /**
     * 校验错误处理<br/>
     * 
     * @param sipUrlBean sipUrlBean信息
     * @param sipMsgRspBean sip响应消息体
     */
    private void errorResponse(SipUrlBean sipUrlBean, SipMsgRspBean sipMsgRspBean)
            throws EIVSException
    {
        // The error reply names the local access domain code as its resource code and echoes the
        // request's sequence, protocol type and message type.
        CatalogReqBean sipCatalogReqBean = new CatalogReqBean();
        sipCatalogReqBean.setResourceCode(sipUrlBean.getDomainProtocolInfo().getConnDomainCode());
        sipCatalogReqBean.setMsgSeq(sipMsgRspBean.getMsgSeq());

        String catalogErrorRespData = MsgTransHandler.commonErrorResp(sipCatalogReqBean,
                sipMsgRspBean.getProtocolType(),
                sipMsgRspBean.getMsgType());

        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(catalogErrorRespData,
                "application/MANSCDP+xml",
                true);

        SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
        LOGGER.info("errorResponse",
                "response a failed message to domainCode[" + sipMsgRspBean.getSrcCode()
                        + "] catalogErrorRespData[" + catalogErrorRespData + "]");
    }
}
