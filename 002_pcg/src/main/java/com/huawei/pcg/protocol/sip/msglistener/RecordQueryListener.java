/*
 * Routes record-query SIP messages: requests go to the northbound service and responses to the
 * southbound one. When either call throws EIVSException, the error is logged. A record-query
 * response carrying that error number is then built and sent back to the external domain that sent
 * the message, which is found by its source code. A failure while building or sending that error
 * reply is logged and goes no further.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MessageParser;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryRespBean;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.record.RecordQueryClientService;
import com.huawei.pcg.service.record.RecordQueryServerService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 录象查询消息处理
 */
public class RecordQueryListener implements MessageProcessor
{
    /**
     * logger
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * 录像查询 北向服务
     */
    private static RecordQueryServerService recordQueryServerService;
    
    /**
     * 录像查询 南向服务
     */
    private static RecordQueryClientService recordQueryClientService;
    
    /**
     * Per-instance handle to the DomainInfoMemory singleton, used only to address the error reply.
     */
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();
    
    /**
     * 静态初始化 spring bean
     */
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        recordQueryServerService = (RecordQueryServerService)wac.getBean("recordQueryServerService");
        
        recordQueryClientService = (RecordQueryClientService)wac.getBean("recordQueryClientService");
    }
    
    @Override
    public void messageProcess(SipMsgRspBean sipMsgRspBean)
    {
        try
        {
            // MsgTransHandler decides request or response from the body, protocol type and message
            // type.
            if (!MsgTransHandler.isResponseMsg(sipMsgRspBean.getSipContent(), sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType()))
            {
                //录象查询请求消息处理
                recordQueryServerService.processRecordQueryRequest(sipMsgRspBean);
            }
            else
            {
                recordQueryClientService.processRecordQueryRespRequest(sipMsgRspBean);
            }
        }
        catch (EIVSException e)
        {
            LOGGER.error("messageProcess", e.getErrorNo(), e.getErrorContent(), e);
            try
            {
                SipUrlBean sipUrlBean = new SipUrlBean();
                // The external domain is found by the message's source code, and its protocol type
                // selects the protocol info given to the URL bean.
                ExternDomainInfo externDomainInfo = domainInfoMemory.getExdomainInfo(sipMsgRspBean.getSrcCode());
                sipUrlBean.setDomainProtocolInfo(domainInfoMemory.getDomainProtocolInfo(externDomainInfo.getProtocolType()));
                sipUrlBean.setExternDomainInfo(externDomainInfo);
                
                SipMsgBean sipMsgBean = new SipMsgBean();
                sipMsgBean.setContextType("application/MANSCDP+xml");
                // The outgoing message is flagged as a response and carries MANSCDP XML content.
                sipMsgBean.setResponseMsg(true);
                
                SipRecordQueryRespBean recordQueryRespBean = new SipRecordQueryRespBean();
                // The reply reuses the incoming sequence number, takes the error number as its
                // result code and names the camera by the device ID parsed from the original body.
                recordQueryRespBean.setMsgSeq(sipMsgRspBean.getMsgSeq());
                recordQueryRespBean.setResultCode(e.getErrorNo());
                recordQueryRespBean.setCameraCode(MessageParser.getDeviceId(sipMsgRspBean.getSipContent()));
                // The response bean is converted to SIP content using the incoming protocol and
                // message types.
                sipMsgBean.setMsgContent(MsgTransHandler.executeHttpToSipResp(recordQueryRespBean,
                        sipMsgRspBean.getProtocolType(),
                        sipMsgRspBean.getMsgType()));
                // The reply is sent with a new SipCommonCallback, and the send result is not
                // checked here.
                SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
            }
            catch (EIVSException e1)
            {
                // An error while building or sending the error reply is only logged.
                LOGGER.error("messageProcess", e1.getErrorNo(), e1.getErrorContent(), e1);
            }
        }
    }
}
