/*
 * Answers recording index queries from external domains by forwarding them to the SMU and
 * translating the SMU's record list back into SIP. processRecordQueryRequest parses the SIP query
 * and calls queryRecordFromSmu, which maps the external camera code to an internal one, fills in
 * the record method, and makes a synchronous NSS request to the camera's NVR. It then parses the
 * reply and registers each returned record with the shared NVR code manager. For DB33 domains the
 * result goes back as a direct SIP response. For other domains it goes back as SIP messages
 * carrying at most SUB_PACKAGE_NUM records each. queryRecord builds a fixed query for a playback
 * time window and runs the same SMU round trip.
 */
package com.huawei.pcg.service.record.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.NVRCodeManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.ExternDomainInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryFieldBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryRespBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamStartReqBean;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuReqTrans;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgRspTrans;
import com.huawei.pcg.protocol.nss.NssClientAdapter;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipHeaderBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.service.media.bean.CameraBean;
import com.huawei.pcg.service.record.RecordQueryServerService;
import com.huawei.pcg.service.record.bean.RecordDataBean;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class RecordQueryServerServiceImpl implements RecordQueryServerService
{
    /**
     * UDP一次发送的最大录像数量
     */
    private static final int SUB_PACKAGE_NUM = 3;
    
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Both singletons are fetched once in the constructor and shared with every other user of
     * those instances.
     */
    private DomainInfoMemory domainInfoMemory;
    
    @Autowired
    private MediaServerService mediaServerService;

    /**
     * Receives every record returned by an SMU query, whether the query came from an external
     * domain or from queryRecord.
     */
    private NVRCodeManager nvrCodeManager;

    /**
     * 获取是否UDP切换成TCP的配置
     */
    @Autowired
    private ExternDomainInfoDao externDomainInfoDao;
    
    public RecordQueryServerServiceImpl()
    {
        domainInfoMemory = DomainInfoMemory.getInstance();
        nvrCodeManager = NVRCodeManager.getInstance();
    }
    
    /**
     * The SIP destination is built from the source domain before parsing, because every send path
     * below needs it. Parse and SMU failures propagate as EIVSException.
     */
    @Override
    public void processRecordQueryRequest(SipMsgRspBean sipMsgRspBean)
        throws EIVSException
    {
        // 获取扩展域信息
        ExternDomainInfo externDomainInfo = domainInfoMemory.getExdomainInfo(sipMsgRspBean.getSrcCode());
        DomainProtocolInfo domainProtocolInfo =
                domainInfoMemory.getDomainProtocolInfo(externDomainInfo.getProtocolType());
        // 获取 sip 的 url 信息
        SipUrlBean sipUrlBean = new SipUrlBean();
        sipUrlBean.setDomainProtocolInfo(domainProtocolInfo);
        String exDomainNodeCode = sipMsgRspBean.getExDomainNodeCode();
        
        // 指定了节点编码时使用该节点的域信息
        if (null != exDomainNodeCode)
        {
            // Derives a domain entry for the requested node from the base domain entry, so
            // messages are addressed to that node.
            ExternDomainInfo temp = CommonMethod.createExternDomainInfo(externDomainInfo, exDomainNodeCode);
            sipUrlBean.setExternDomainInfo(temp);
        }
        else
        {
            sipUrlBean.setExternDomainInfo(externDomainInfo);
        }
        
        try
        {
            // Only a SipRecordQueryReqBean is accepted; any other parse result is rejected with an
            // EIVSException.
            Object object = MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(),
                sipMsgRspBean.getProtocolType(),
                sipMsgRspBean.getMsgType());
            if (object instanceof SipRecordQueryReqBean)
            {
                LOGGER.info("processRecordQueryRequest",
                    "transfered information SipRecordQueryReqBean[" + object + "]");
                // One message bean is reused for every chunk; only its content changes between
                // sends.
                SipMsgBean querySipMsgBean = new SipMsgBean();
                querySipMsgBean.setContextType("application/MANSCDP+xml");
                querySipMsgBean.setResponseMsg(true);
                
                SipRecordQueryReqBean sipRecordQueryReqBean = (SipRecordQueryReqBean) object;
                LOGGER.info("processRecordQueryRequest",
                    "transfered information SipRecordQueryReqBean[" + sipRecordQueryReqBean + "] startTime ");
                // 打印查询条件
                for (SipRecordQueryFieldBean fieldBean : sipRecordQueryReqBean.getFieldList())
                {
                    LOGGER.info("filed : " + fieldBean.getFieldName() + " : " + fieldBean.getFieldValue());
                }

                // DB33 requests name the camera in the SIP To header, so that code is added as an
                // exact-match CameraCode field for queryRecordFromSmu to resolve.
                if (domainProtocolInfo.getPotocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
                {
                    sipRecordQueryReqBean.getFieldList().add(new SipRecordQueryFieldBean("CameraCode",
                            sipMsgRspBean.getToCode(),
                            "EXACT",
                            ""));
                    // Replaces the source code with the connected domain code. queryRecordFromSmu
                    // then looks up the domain and the camera under that code, not the original
                    // sender.
                    sipMsgRspBean.setSrcCode(externDomainInfo.getConnDomainCode());
                }

                SipRecordQueryRespBean recordQueryRespBean = queryRecordFromSmu(sipMsgRspBean, sipRecordQueryReqBean);
                recordQueryRespBean.setMsgSeq(sipMsgRspBean.getMsgSeq());

                if (domainProtocolInfo.getPotocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
                {
                    // A result code that is not numeric throws NumberFormatException, which is
                    // turned into an EIVSException below.
                    if (0 == Integer.parseInt(recordQueryRespBean.getResultCode()))
                    {
                        // DB33 gets a single synchronous SIP response with the whole record list,
                        // or a bare 400 on failure, and never the chunked messages.
                        SipAdapter.doSuccessResponse(sipMsgRspBean.getSessionId(),
                                MsgTransHandler.executeHttpToSipResp(recordQueryRespBean,
                                        sipMsgRspBean.getProtocolType(),
                                        sipMsgRspBean.getMsgType()),
                                "Application/DDCP", externDomainInfo.getEncodeType());
                    }
                    else {
                        SipAdapter.doErrorResponse(sipMsgRspBean.getSessionId(), 400);
                    }
                    return ;
                }

                // Stays true when the query failed or returned no records; in those cases one
                // message carrying the raw result is sent instead.
                boolean neverSend = true;
                if (0 == Integer.parseInt(recordQueryRespBean.getResultCode()))
                {
                    List<RecordDataBean> list = recordQueryRespBean.getRecordList();
                    for (int i = 0; i < list.size(); i++)
                    {
                        // Stamps every record with the camera code of the response, which
                        // queryRecordFromSmu set back to the external code.
                        list.get(i).setCameraCode(recordQueryRespBean.getCameraCode());
                    }

                    List<RecordDataBean> recordDataBeans = recordQueryRespBean.getRecordList();
                    if (ListUtils.isListNotEmpty(recordDataBeans))
                    {
                        // 录像数超过UDP上限且开关打开时自动切换TCP
                        int switchToTcpCode = externDomainInfoDao.getSwitchToTcpCode(externDomainInfo.getConnDomainCode());
                        // TCP is requested only when the domain's switch value is exactly 1 and
                        // the record count is above the configured UDP limit; otherwise UDP is
                        // forced explicitly.
                        if (switchToTcpCode == 1 && recordDataBeans.size() > Pcg.getMaxUdpMessageSize())
                        {
                            querySipMsgBean.setAutoSwitchToTcp(true);
                        }
                        else
                        {
                            querySipMsgBean.setAutoSwitchToTcp(false);
                        }

                        // Number of chunks. For example, 7 records give ceil(7 / 3.0) = 3 sends,
                        // with slices [0,3), [3,6) and [6,7); exact multiples such as 6 give 2
                        // sends.
                        double num = Math.ceil((double)recordDataBeans.size() / SUB_PACKAGE_NUM);
                        for (int i = 0; i < num; i++)
                        {
                            // Each slice is a view of the original list held in recordDataBeans.
                            // Replacing the bean's list therefore does not affect later slices,
                            // and the end index is capped at the list size.
                            recordQueryRespBean.setRecordList(recordDataBeans.subList(i * SUB_PACKAGE_NUM,
                                    Math.min(i * SUB_PACKAGE_NUM + SUB_PACKAGE_NUM, recordDataBeans.size())));
                            querySipMsgBean.setMsgContent(MsgTransHandler.executeHttpToSipResp(recordQueryRespBean,
                                    sipMsgRspBean.getProtocolType(),
                                    sipMsgRspBean.getMsgType()));
                            SipAdapter.sendMessage(sipUrlBean, querySipMsgBean, new SipCommonCallback());
                        }
                        neverSend = false;
                    }
                }
                if (neverSend)
                {
                    // With no records, the serialized response still carries the SMU result code,
                    // so the sender receives an answer either way.
                    querySipMsgBean.setMsgContent(MsgTransHandler.executeHttpToSipResp(recordQueryRespBean,
                            sipMsgRspBean.getProtocolType(),
                            sipMsgRspBean.getMsgType()));

                    SipAdapter.sendMessage(sipUrlBean, querySipMsgBean, new SipCommonCallback());
                }

            }
            else
            {
                LOGGER.error("processRecordQueryRequest", "1", "information is error.");
                // Thrown inside the try, but only NumberFormatException is caught, so it reaches
                // the caller unchanged.
                throw new EIVSException("1", "information is error.");
            }
            
        }
        catch (NumberFormatException e)
        {
            // Raised only by parseInt on the SMU result code; it is rethrown as an EIVSException
            // with the original as cause.
            LOGGER.error("processRecordQueryRequest",
                "1",
                "receive from scc's information isn't xml information.",
                e);
            throw new EIVSException("1",
                "receive from scc's information isn't xml information.",
                e);
        }
    }
    
    /**
    *  按点播时间段查询摄像头的录像信息
    */    
    @Override
    public void queryRecord(SipHeaderBean sipHeaderBean, 
                          CameraBean cameraBean,
                          SipStreamStartReqBean streamStartReqBean)
        throws EIVSException
    {
        // A bare request bean carrying only From and To; queryRecordFromSmu needs From to find the
        // domain and the camera.
        SipMsgRspBean sipMsgRspBean = new SipMsgRspBean();
        sipMsgRspBean.setSrcCode(sipHeaderBean.getFrom());
        sipMsgRspBean.setToCode(sipHeaderBean.getTo());
        
        SipRecordQueryReqBean sipRecordQueryReqBean = new SipRecordQueryReqBean();
        sipRecordQueryReqBean.setCmdType("RecordInfo");
        sipRecordQueryReqBean.setSn(0);
        // Requests index range 1 to 9999. indistinctQuery 1 keeps getRecordType off its 28181_EX
        // branch, which applies only when the value is 0.
        sipRecordQueryReqBean.setFromIndex(1);
        sipRecordQueryReqBean.setToIndex(9999);
        sipRecordQueryReqBean.setIndistinctQuery(1);        

        String startTime = DateUtils.minitimeToStr(streamStartReqBean.getSipTimeBean().getStartTime(),
                                                 "yyyyMMddHHmmss");
        String endTime = DateUtils.minitimeToStr(streamStartReqBean.getSipTimeBean().getEndTime(),
                                                 "yyyyMMddHHmmss");
        // Both ends of the window are shifted from local time to UTC, keeping the yyyyMMddHHmmss
        // format.
        endTime = StringUtil.local2utc(endTime, "yyyyMMddHHmmss", "yyyyMMddHHmmss");
        startTime = StringUtil.local2utc(startTime, "yyyyMMddHHmmss", "yyyyMMddHHmmss");
 
        List<SipRecordQueryFieldBean> fieldList = new ArrayList<SipRecordQueryFieldBean>();
        // The camera is named by its external connection code, which queryRecordFromSmu swaps for
        // the internal camera code.
        fieldList.add(new SipRecordQueryFieldBean("CameraCode", cameraBean.getConnCode(), "EXACT", ""));
        fieldList.add(new SipRecordQueryFieldBean("RecordType", "111", "EXACT", ""));
        // This value is a placeholder. queryRecordFromSmu overwrites any RecordMethod field with
        // the value from getRecordType.
        fieldList.add(new SipRecordQueryFieldBean("RecordMethod", "PLAT", "EXACT", ""));
        fieldList.add(new SipRecordQueryFieldBean("FromTime", startTime, "EXACT", ""));
        fieldList.add(new SipRecordQueryFieldBean("ToTime", endTime, "EXACT", ""));
        fieldList.add(new SipRecordQueryFieldBean("OperatorID", "0", "EXACT", ""));
        fieldList.add(new SipRecordQueryFieldBean("QueryType", "0", "EXACT", ""));
        
        
        sipRecordQueryReqBean.setFieldList(fieldList);
        // The returned response is not used here; the call still registers NVR codes for every
        // returned record.
        queryRecordFromSmu(sipMsgRspBean, sipRecordQueryReqBean);        
    }
        
     //查询录像信息
    private SipRecordQueryRespBean queryRecordFromSmu(SipMsgRspBean sipMsgRspBean,
                                                     SipRecordQueryReqBean sipRecordQueryReqBean)
        throws EIVSException
    {
        // Builds and sends the SMU query, then parses the reply. The field list is rewritten in
        // place: CameraCode becomes the internal camera code and RecordMethod becomes the computed
        // record type.
        ExternDomainInfo externDomainInfo = domainInfoMemory.getExdomainInfo(sipMsgRspBean.getSrcCode());
        DomainProtocolInfo domainProtocolInfo =
                domainInfoMemory.getDomainProtocolInfo(externDomainInfo.getProtocolType());
        
        List<SipRecordQueryFieldBean> sipRecordQueryFieldBeans = sipRecordQueryReqBean.getFieldList();
        // 查询条件的封装
        String value = "";
        CameraBean cameraBean = null;
        for (int i = 0; i < sipRecordQueryFieldBeans.size(); i++)
        {
            SipRecordQueryFieldBean sipRecordQueryFieldBean = sipRecordQueryFieldBeans.get(i);
            // Field names match regardless of case. If several CameraCode fields exist, the last
            // one decides both the camera and the value kept in value.
            if ("CameraCode".equalsIgnoreCase(sipRecordQueryFieldBean.getFieldName()))
            {
                value = sipRecordQueryFieldBean.getFieldValue();
                // 获取摄像头信息
                CameraBean cameraBeanPara = new CameraBean();
                cameraBeanPara.setExDomainCode(sipMsgRspBean.getSrcCode());
                cameraBeanPara.setConnCode(value);
                cameraBean = mediaServerService.getCameraInfoByConnCode(cameraBeanPara);
                // value keeps the external code so the response can report it later, while the
                // outgoing query carries the internal code.
                sipRecordQueryFieldBean.setFieldValue(cameraBean.getCamCode());
            }
            else if ("RecordMethod".equalsIgnoreCase(sipRecordQueryFieldBean.getFieldName()))
            {
                // The record type depends on the domain's service type, the To code and the
                // fuzzy-query flag; see getRecordType.
                String recordType = getRecordType(externDomainInfo.getServiceType(),
                        sipMsgRspBean,
                        domainProtocolInfo,
                        sipRecordQueryReqBean.getIndistinctQuery());
                LOGGER.info("recordType = " + recordType);
                sipRecordQueryFieldBean.setFieldValue(recordType);
                LOGGER.info("queryRecordFormSmu", "set RecordMethod:" + recordType);
            }
        }
        // Without a CameraCode field there is no NVR to route to, so the query fails before
        // anything is sent.
        if (null == cameraBean)
        {
            LOGGER.error("queryRecordFormSmu, get camera info fail,code:" + value);
            throw new EIVSException("1", "camera information is error.");
        }
        sipRecordQueryReqBean.setDomainExtCode(sipMsgRspBean.getSrcCode());
        // The NVR code serves as the domain code in the request and as the NSS routing target.
        sipRecordQueryReqBean.setDomainCode(cameraBean.getNvrCode());

        // 构造 xml 报文
        String queryXml = PcgToSmuReqTrans.constructRecordQueryRequest(sipRecordQueryReqBean);
        LOGGER.info("queryRecordFormSmu", "send to smu information recordQueryXML["
                + MsgUtil.filterPwdLogMessage(queryXml) + "]");
        NssCmd cmd = null;
        try
        {
            // Waits up to 30000 ms. An interrupt or a missing reply both leave cmd null, which the
            // check below turns into an EIVSException.
            cmd = NssClientAdapter.sendSyncNss(queryXml,
                    NssMsgType.NSS_GET_RECORD_LIST_REQ,
                    cameraBean.getNvrCode(),
                    30000L);
        }
        catch (InterruptedException e)
        {
            // Re-sets the interrupt flag; execution then falls through to the null check, which
            // fails the query.
            Thread.currentThread().interrupt();
            LOGGER.error("get record list get transactionNo error");
        }
        
        if (null == cmd)
        {
            throw new EIVSException("1", "send sync nss message fail.");
        }
        // 解析 smu 的录像查询响应
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        // The raw NSS message is decoded to obtain the XML body and the header response code.
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        
        // 获取报文字符串
        String respMsg = nssXmlMessage.getMessage();
        
        LOGGER.debug("queryRecordFormSmu", "smu response to pcg [" + MsgUtil.filterPwdLogMessage(respMsg) + "]");
        
        if (null == respMsg)
        {
            throw new EIVSException("1", "the response information of smu is error.");
        }
        
        // 解析 smu 的响应
        SipRecordQueryRespBean recordQueryRespBean = SmuToPcgRspTrans.parseRecordIndexQueryResponse(respMsg,
            nssXmlMessage.getHeader().getRspCode()
        + "", cameraBean);

        // The header response code is passed to the parser as a string, and the camera record is
        // used when building each record entry.
        if (null == recordQueryRespBean)
        {
            throw new EIVSException("1", "the response information of smu is error.");
        }
        else
        {
            // Encoding type and camera name come from local data, not from the SMU reply.
            recordQueryRespBean.setEncodeType(externDomainInfo.getEncodeType());
            recordQueryRespBean.setCameraName(cameraBean.getCameraName());
            LOGGER.info("queryRecordFormSmu",
                "parse response xml to recordQueryRespBean [" + recordQueryRespBean + "]");
        }
        // Restores the external camera code so callers and the external domain see the code they
        // sent.
        recordQueryRespBean.setCameraCode(value);

        List<RecordDataBean> recordList = recordQueryRespBean.getRecordList();
        if (ListUtils.isListNotEmpty(recordList))
        {
            for (RecordDataBean temp : recordList)
            {
                // Each returned record is handed to the shared NVR code manager.
                nvrCodeManager.putNVRCode(temp);
            }
        }
        return recordQueryRespBean;
    }

    /**
     * Decides the RecordMethod value in order. Protocol type 6 always gives "0". A 28181_EX domain
     * with service type 2 and a precise query (indistinctQuery 0) compares the To code. Otherwise
     * service type 1 gives "0", service type 0 gives "1", and anything else falls back to the To
     * code comparison.
     */
    private String getRecordType(int serviceType, SipMsgRspBean sipMsgRspBean,
        DomainProtocolInfo domainProtocolInfo,
        int indistinctQuery)
    {
        LOGGER.info("serviceType = " + serviceType
            + " to code = "
            + sipMsgRspBean.getToCode()
            + " comm domain code = "
            + domainProtocolInfo.getConnDomainCode());

        if (6 == domainProtocolInfo.getPotocolType())
        {
            return "0";
        }

        if (domainProtocolInfo.getPotocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX && 2 == serviceType && 0 == indistinctQuery)
        {
            return getRecordTypeByToCode(sipMsgRspBean.getToCode(), domainProtocolInfo.getConnDomainCode());
        }
        else if (1 == serviceType)
        {
            return "0";
        }
        else if (0 == serviceType)
        {
            return "1";
        }
        // Reached for service types other than 0 and 1, including 2 when the 28181_EX conditions
        // are not all met.
        return getRecordTypeByToCode(sipMsgRspBean.getToCode(), domainProtocolInfo.getConnDomainCode());
    }

    private String getRecordTypeByToCode(String toCode, String exdomainCode)
    {
        // Returns "0" when the To code equals the connected domain code and "1" otherwise;
        // exdomainCode must be non-null, while a null toCode simply yields "1".
        return exdomainCode.equals(toCode) ? "0" : "1";
    }
}
