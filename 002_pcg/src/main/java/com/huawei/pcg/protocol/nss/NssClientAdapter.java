/*
 * Wraps an XML payload in an NSS message whose header carries the message type, and sends it over
 * the link to the SMU element held by NssSubSystem. sendNss only sends and returns the transaction
 * number. sendSyncNss also waits for a reply. It either registers a sync transaction with
 * NssTransactionMgr and waits on it locally, or sends through a connection to the external
 * domain's route IP on port 9900. Both methods return null when NssSubSystem has no SMU element.
 * The register service is looked up once, in a static initializer, so the Spring web context must
 * exist when the class is first loaded.
 */
package com.huawei.pcg.protocol.nss;

import com.huawei.nss.bean.ConnectInfo;
import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssHeader;
import com.huawei.nss.bean.NssTransaction;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.nss.dispatcher.NssTransactionMgr;
import com.huawei.nss.link.NssLinkContainer;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.protocol.nss.bean.CloudConfigBean;
import com.huawei.pcg.protocol.nss.element.NssSubSystem;
import com.huawei.pcg.service.register.PcgRegisterService;
import com.huawei.pcg.service.register.bean.DomainRouteBean;
import com.huawei.pcg.sys.conf.Pcg;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 2nd SMU Message Adapter
 */
public final class NssClientAdapter {
	/**
	 * Logger
	 */
	private static final MyLogger LOGGER = MyLogger.getLogger();
	private static PcgRegisterService pcgRegisterService;

	static {
		// If no web application context is current, this call fails and class initialization fails
		// with it.
		WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
		pcgRegisterService = (PcgRegisterService) wac.getBean("pcgRegisterService");
	}

	/**
	 * Constructor
	 */
	private NssClientAdapter() {
		// nothing
	}

	/**
	 * Send messages to the second SMU
	 * 
	 * @param xmlMsg
	 *            XML message
	 * @param msgType
	 *            Message type
	 * @return Transaction number, or null if the SMU element is unavailable
	 */
	public static String sendNss(String xmlMsg, short msgType) {
		NssHeader nssHeader = new NssHeader();
		nssHeader.setMsgType(msgType);

		NssXmlMessage nssXmlMessage = new NssXmlMessage();
		nssXmlMessage.setHeader(nssHeader);
		nssXmlMessage.setXmlMsg(xmlMsg);
		NssBaseMessage nssBaseMessage = nssXmlMessage.encode();
		// The check runs after encoding, so a message is built even when it cannot be sent.
		if(null == NssSubSystem.getInstance().getSmuElement()) {
			LOGGER.info("sendQueryRouteRequest, invalid net element info.");
			return null;
		}
		NssCmd cmd = new NssCmd(NssSubSystem.getInstance().getSmuElement().getElementType(), msgType, 
				NssSubSystem.getInstance().getSmuElement().getLinkID(), nssBaseMessage.getTransactionNo(), 
				nssBaseMessage);

		NssLinkContainer.getInstance().sendMsg(cmd);
		// message type 402 is logged without its content
		if (402 != msgType) {
			LOGGER.info("send message to second SMU msgType=" + msgType + ", xmlMsg="
					+ MsgUtil.filterPwdLogMessage(xmlMsg));
		} else {
			LOGGER.info("send message to second SMU msgType=" + msgType);
		}
		// The caller gets the transaction number so it can match the asynchronous reply to this
		// send.
		return nssBaseMessage.getTransactionNo();
	}

	/**
	 * Send the synchronized messages to the second SMU
	 * 
	 * @param xmlMsg
	 *            XML message
	 * @param msgType
	 *            Message type
	 * @param exdomainCode
	 *            External domain code
	 * @param timeout
	 *            Timeout time
	 * @return Response command, or null if none was received
	 * @throws InterruptedException
	 */
	public static NssCmd sendSyncNss(String xmlMsg, short msgType, String exdomainCode, long timeout)
			throws InterruptedException {
		NssCmd rspCmd = null;
		NssHeader nssHeader = new NssHeader();
		nssHeader.setMsgType(msgType);

		NssXmlMessage nssXmlMessage = new NssXmlMessage();
		nssXmlMessage.setHeader(nssHeader);
		nssXmlMessage.setXmlMsg(xmlMsg);

		NssBaseMessage nssBaseMessage = nssXmlMessage.encode();

		// The route is looked up before the SMU check. Without a route, conIp stays empty and the
		// local path below is taken.
		DomainRouteBean domainRouteBean = pcgRegisterService.getDomianRoute(exdomainCode);
		if (null != NssSubSystem.getInstance().getSmuElement()) {
			NssCmd cmd = new NssCmd(NssSubSystem.getInstance().getSmuElement().getElementType(), msgType, 
					NssSubSystem.getInstance().getSmuElement().getLinkID(), nssBaseMessage.getTransactionNo(), nssBaseMessage);
			String conIp = "";
			String smuIp = "";
			if (null != domainRouteBean) {
				conIp = domainRouteBean.getDomainIp();
				smuIp = NssSubSystem.getInstance().getSmuElement().getIp();
			}

			// The local path is used for a get-URL request when local-domain transmit is enabled,
			// when no route IP is known, or when the route IP equals the SMU IP. Every other case
			// goes to the remote domain.
			if ((msgType == NssMsgType.NSS_GET_URL_REQ && pcgRegisterService.isLocalDomainProTransmit())
					|| StringUtils.isEmpty(conIp) || smuIp.equals(conIp)) {
				NssTransaction nssTransaction = new NssTransaction();
				nssTransaction.setSync(true);
				// The transaction is registered under its transaction number before the send, so
				// the reply can be matched to it.
				NssTransactionMgr.getInstance().addTrans(nssBaseMessage.getTransactionNo(), nssTransaction);
				NssLinkContainer.getInstance().sendMsg(cmd);
				// wait for the response until it arrives or the timeout expires
				synchronized (nssTransaction) {
					// The thread waits only while the transaction is still marked sync. It makes a
					// single wait that ends on notify or after timeout ms, and a timeout of 0
					// waits without limit.
					if (nssTransaction.isSync()) {
						while (true) {
							nssTransaction.wait(timeout);
							break;
						}
					}
				}
				// After the wait, the reply, if any, is looked up by the same transaction number.
				rspCmd = NssTransactionMgr.getInstance().getSyncRsp(nssBaseMessage.getTransactionNo());
			} else {
				LOGGER.info("send message to second SMU conIp=" + conIp + ", smuIp=" + smuIp);
				ConnectInfo connectInfo = new ConnectInfo();
				connectInfo.setRemoteIp(conIp);
				connectInfo.setRemotePort(9900);
				connectInfo.setLocalIp(smuIp);

				// In cloud mode, the local IP is replaced by the outer floating IP when the config
				// file gives a non-empty one.
				if (Pcg.isCloudMode()) {
					CloudConfigBean cloudConfigBean = CloudConfigBean.readConfigFile();
					if (null != cloudConfigBean) {
						String pcgOuterFloatip = cloudConfigBean.getPcgOuterFloatip();
						if (!StringUtils.isEmpty(pcgOuterFloatip)) {
							connectInfo.setLocalIp(pcgOuterFloatip);
							LOGGER.info("send message to second SMU, localIp=" + pcgOuterFloatip);
						}
					}
				}

				// On the remote path, the response comes back directly from the link container
				// instead of through the transaction manager.
				rspCmd = NssLinkContainer.getInstance().sendMsg(connectInfo, cmd, 10000l, 20000l);
			}
		}
		return rspCmd;
	}
}
