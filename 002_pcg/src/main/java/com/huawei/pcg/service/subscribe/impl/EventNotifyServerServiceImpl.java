/*
 * Handles an alarm NOTIFY sent in by an external domain. It fetches the pending SIP request,
 * converts the body to an event bean and resolves the domain's SIP URL. It then maps the external
 * device id to a local id and checks that the device is shared with direction 2. For a known
 * device it sends an alarm report to the SMU over the long connection and waits for its reply. The
 * caller always gets a 200 whose body holds result "0" only when the SMU accepted the report. Once
 * the try block is entered, the stored request is removed in finally whatever happens.
 */
package com.huawei.pcg.service.subscribe.impl;

import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssHeader;
import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.CommonRspBean;
import com.huawei.pcg.msgtransfer.model.httpbean.EventNotifyReqBean;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuReqTrans;
import com.huawei.pcg.protocol.nss.bean.AlarmReport;
import com.huawei.pcg.protocol.nss.element.NssSubSystem;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.service.subscribe.EventNotifyServerService;

import java.io.IOException;

import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 外域发起事件通知 <p>
 * 
 */
public class EventNotifyServerServiceImpl implements EventNotifyServerService
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * 节点通用操作类
     * 
     */
    @Autowired
    private CommonManager commonManager;
    
    /**
     * Used to confirm that the alarming device is a shared device of the sending domain and to get
     * its name for the report.
     */
    @Autowired
    private ShareResInfoDao shareResInfoDao;

    /**
     * 外域发起NOTIFY消息处理
     */
    @Override
    public void processEventNotifyRequest(SipMsgRspBean sipMsgRspBean)
    {
        String eventNotifySrcCode = sipMsgRspBean.getSrcCode();
        String eventNotifyProtocolType = sipMsgRspBean.getProtocolType();
        String eventNotifyMsgType = sipMsgRspBean.getMsgType();

        RequestManager requestManager = RequestManager.getInstance();
        SipServletRequest sipServletRequest = requestManager
                .getRequest(sipMsgRspBean.getSessionId());

        // Returned before the try block, so no removal in finally is needed or done.
        if (null == sipServletRequest)
        {
            LOGGER.info("processEventNotifyRequest", "sipServletRequest is null");
            return;
        }
        try
        {
            Object eventNotifyObject = MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(),
                    eventNotifyProtocolType,eventNotifyMsgType);

            SipUrlBean sipUrlBean = commonManager.getServerSipUrlBean(eventNotifySrcCode,
                    Integer.parseInt(eventNotifyProtocolType));
            // Returns with no SIP response; the finally block still removes the stored request.
            if (null == sipUrlBean)
            {
                return;
            }

            // An unconvertible body gets a plain 400 with no content.
            if (null == eventNotifyObject)
            {
                SipServletResponse resp = sipServletRequest
                        .createResponse(SipServletResponse.SC_BAD_REQUEST);
                resp.send();
                return;
            }

            // Other converted types get no response but are still removed in finally.
            if (eventNotifyObject instanceof EventNotifyReqBean)
            {
                EventNotifyReqBean sipEventNotifyReqBean = (EventNotifyReqBean) eventNotifyObject;
                sipEventNotifyReqBean.setExDomainCode(eventNotifySrcCode);
				String exDeviceId = sipEventNotifyReqBean.getEventDevId();
				// The local device type depends on the alarm method: "ALARM_DEVICE_G" gives "02",
				// and any other method, including null, gives "01".
				String deviceType = "01";
				if ("ALARM_DEVICE_G".equals(sipEventNotifyReqBean.getAlarmMethod()))
				{
					deviceType = "02";
				}
				String locDeviceId = commonManager.convertToDeviceId(eventNotifySrcCode, exDeviceId, deviceType);
				// The report id appends the external domain record id to the local id, e.g. "L1"
				// and id 7 give "L1#7"; the shared-device lookup below uses only "L1".
				String deviceId = locDeviceId + "#" + sipUrlBean.getExternDomainInfo().getId();
                //查询外域共享设备信息
                ShareDevInfoBean deviceInfo = shareResInfoDao.getDevInfoByConnCode(eventNotifySrcCode, 2,locDeviceId);
		// Stays "1" when the device is unknown, when the SMU gives no response, or when its
		// response code is non-zero.
		String resultCode = "1";

	        if(null != deviceInfo){
	            AlarmReport alarmReport = PcgToSmuReqTrans.constructAlarmReport(deviceId, sipEventNotifyReqBean.getAlarmType(), sipEventNotifyReqBean.getAlarmTime(), sipEventNotifyReqBean.getAlarmDescription(), deviceInfo.getName());
	            NssHeader nssHeader = new NssHeader();
	            nssHeader.setMsgType(NssMsgType.NSS_ALARM_REPORT_REQ);
	            alarmReport.setHeader(nssHeader);
	            NssBaseMessage msg = alarmReport.encode();
	            // Blocks until the SMU answers or the call gives up; a null response leaves the
	            // result as "1".
	            NssCmd respCmd = CommonMethod.sendReqMsgToLongConnect(NssMsgType.NSS_ALARM_REPORT_REQ,msg,NssSubSystem.getInstance().getSmuElement(),CommonConstants.SMU_ELEMENT_TYPE);
	            if(null != respCmd && respCmd.getNssBaseMessage().getRspCode()==0){
	                resultCode = "0";
	            }
	        } else {

	            LOGGER.error("alarmInCode is not exist in our data,localDevCode = " + deviceId);
	            
	        }
                // The SIP status is 200 in every case reached here; success or failure is carried
                // only by resultCode in the body.
                CommonRspBean commonRspBean = new CommonRspBean();
                commonRspBean.setMsgSeq(sipEventNotifyReqBean.getMsgSeq());
                commonRspBean.setResultCode(resultCode);
				// The external device id is echoed, not the local one, so the sender recognises
				// its own device.
				commonRspBean.setDeviceID(sipEventNotifyReqBean.getEventDevId());
                String eventRespData = MsgTransHandler.executeHttpToSipResp(commonRspBean,
                        eventNotifyProtocolType,eventNotifyMsgType);

                SipServletResponse resp = sipServletRequest
                        .createResponse(SipServletResponse.SC_OK);
                // The body is encoded in the external domain's configured charset.
                resp.setContent(
                        eventRespData.getBytes(sipUrlBean.getExternDomainInfo().getEncodeType()),
                        "application/MANSCDP+xml");
                resp.send();
                LOGGER.info("processEventNotifyRequest",
                        "response a success message to domainCode[" + eventNotifySrcCode
                                + "] content[" + eventRespData + "]");
            }
        }
        catch (IOException e)
        {
            // An IOException, including an unknown charset from getBytes, is logged, and a 500 is
            // tried; if a final response already went out, that attempt fails and is only logged.
            LOGGER.error("notify msg process error: " + e);
            try
            {
                sipServletRequest.createResponse(
                        SipServletResponse.SC_SERVER_INTERNAL_ERROR).send();
            }
            catch (IOException | IllegalStateException ex)
            {
                LOGGER.error("notify error response send failed: " + ex);
            }
        }
        finally
        {
            // Runs on every exit from the try block, including runtime exceptions that propagate,
            // so stored requests do not build up.
            requestManager.removeSipRequest(sipMsgRspBean.getSessionId());
        }
    }
}
