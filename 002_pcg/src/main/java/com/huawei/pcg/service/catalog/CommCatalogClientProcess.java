/*
 * Forwards a northbound query for an external-domain device's info or status to that domain as a
 * SIP message and tracks the pending reply. queryDeviceInfoOrStatus parses the request XML for a
 * device code and a domain id, then looks up the domain and the shared device record. It builds a
 * CatalogReqBean, converts it to a SIP body and records a CatalogSessionBean in the caller's map
 * under a fresh sequence number. A CatalogTimeoutTimer holding that same map is scheduled under
 * "CATALOG" after sending, so the map is state shared between the caller and the timer.
 */
package com.huawei.pcg.service.catalog;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.model.httpbean.CatalogReqBean;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.catalog.bean.CatalogSessionBean;
import com.huawei.pcg.service.catalog.timer.CatalogTimeoutTimer;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.springframework.beans.factory.annotation.Autowired;

public class CommCatalogClientProcess {
	private static final MyLogger LOGGER = MyLogger.getLogger();
	private ScheduledManager scheduleManager = ScheduledManager.getInstance();
	@Autowired
	private CommonManager commonManager;
	@Autowired
	private ShareResInfoDao shareResInfoDao;
	private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();
    /**
     * Throws EIVSException for a null command, malformed XML or a malformed or unknown device. It
     * returns quietly when the message body is empty. Otherwise it sends the request and returns
     * without waiting for the reply.
     */
    public void queryDeviceInfoOrStatus(NssCmd cmdvoCmd,Map<Integer, CatalogSessionBean> catalogMap) throws EIVSException{
    	if (null == cmdvoCmd)
		{
			LOGGER.error("The parameter is empty or illegal!");
			throw new EIVSException("2", "the parameter is empty or illegal!");
		}
		NssXmlMessage nssXmlMessage = new NssXmlMessage();
		nssXmlMessage.decode(cmdvoCmd.getNssBaseMessage());
		String xmlMsg = nssXmlMessage.getMessage();
		if (StringUtils.isEmpty(xmlMsg))
		{
			// An empty body is not treated as an error: no session, message or timer is created.
			return;
		}
		LOGGER.info("processRequest receive a request message."
				+ "xmlMsg," + MsgUtil.filterPwdLogMessage(xmlMsg));
		String deviceCode = null;
		int exdomainId;
		try
		{
			// DevCode格式为 设备编码#外域ID
			Document doc = SecurityDocumentHelper.parseText(xmlMsg);
			// For example, "abc#7" gives device code "abc" and external domain id 7. The part
			// after "#" must be present and an integer; otherwise EIVSException is thrown below.
			String localDevCode = doc.getRootElement().element("DevCode").getTextTrim();
			String[] device = localDevCode.split("#");
			deviceCode = device[0];
			exdomainId = Integer.parseInt(device[1]);
		}
		catch (DocumentException e)
		{
			LOGGER.error("query device info or status fail,xml is invalid");
			throw new EIVSException("279140000", "xml invalid", e);
		}
		catch (ArrayIndexOutOfBoundsException | NumberFormatException e)
		{
			LOGGER.error("query device info or status fail,DevCode is invalid");
			throw new EIVSException("279140000", "xml invalid", e);
		}
		// Catches a DevCode such as "#7", where the part before "#" is empty even though parsing
		// succeeded.
		if(StringUtils.isEmpty(deviceCode))
		{
			LOGGER.error("query device info or status fail,DevCode is invalid");
			throw new EIVSException("279140000", "xml invalid");
		}
		ExternDomainInfo externDomainInfo = domainInfoMemory
				.getExdomainInfoById(exdomainId);
		ShareDevInfoBean deviceInfo = shareResInfoDao.getDevInfoByConnCode(
				externDomainInfo.getConnDomainCode(), 2, deviceCode);
		if (null == deviceInfo)
		{
			LOGGER.error("device is not exist deviceCode=" + deviceCode);
			throw new EIVSException("279140000", " device is not exist,deviceCode=" + deviceCode);
		}
		DomainProtocolInfo domainProtocolInfo = domainInfoMemory.getDomainProtocolInfo(externDomainInfo.getProtocolType());
		// One new sequence number ties together the session entry, the timeout timer and its
		// schedule entry.
		int msgSeq = MsgSeqManager.getDevCtrlMsgSeq();
		CatalogReqBean catalogReqBean = new CatalogReqBean();
		catalogReqBean.setMsgSeq(msgSeq);
		catalogReqBean.setExtCode(externDomainInfo.getConnDomainCode());
		catalogReqBean.setResourceCode(deviceCode);
		catalogReqBean.setResourceType(deviceInfo.getDeviceType());
		catalogReqBean.setLodomainCode(domainProtocolInfo.getConnDomainCode());
		SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);
		// The resource code set earlier is overwritten with the converted device id before
		// serialization. The SIP body therefore carries the converted id, while the session keeps
		// the local device code.
		String exDeviceCode = commonManager.convertToIpcDeviceId(catalogReqBean.getExtCode(),deviceCode);
		catalogReqBean.setResourceCode(exDeviceCode);
		String reqData = MsgTransHandler.executeHttpToSipReq(catalogReqBean,
				String.valueOf(externDomainInfo.getProtocolType()) , String.valueOf(cmdvoCmd.getMsgType()));
		SipMsgBean sipMsgBean = this.commonManager.getSipMsgBean(reqData,"application/MANSCDP+xml", false);
		// Both counters start at zero; the original command, device name and guard flag are kept
		// with the pending query.
		CatalogSessionBean catalogSessionBean = new CatalogSessionBean();
		catalogSessionBean.setSumNum(0);
		catalogSessionBean.setCurrNum(0);
		catalogSessionBean.setMsg(cmdvoCmd);
		catalogSessionBean.setDeviceConnId(deviceCode);
		catalogSessionBean.setDeviceName(deviceInfo.getName());
		catalogSessionBean.setIsGuard(deviceInfo.getIsGuard()+"");
		// The session is stored before the message is sent, so it already exists when anything
		// reading this map by sequence number looks for it.
		catalogMap.put(msgSeq, catalogSessionBean);
		CatalogTimeoutTimer catalogTimeoutTimer = new CatalogTimeoutTimer(catalogMap, msgSeq);
		SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
		// The timer fires 10 s after scheduling (10 * 1000 = 10000 ms) and is tracked by msgSeq
		// under the "CATALOG" category.
		int timeout = 10;
		scheduleManager.schedule(catalogTimeoutTimer, timeout * 1000L, msgSeq, "CATALOG");
		LOGGER.info("processRequest", "send sip message to exdomain. exdomainCode["
				+ externDomainInfo.getConnDomainCode() + "] request data["+reqData+"]");
    }
}
