package com.huawei.pcg.protocol.milestone.util;

import com.huawei.pcg.common.constants.TransProtocolEnum;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.protocol.milestone.bean.AuthInfo;
import com.huawei.pcg.service.record.bean.RecordDataBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Milestone utilities
 */
public final class MilestoneUtils {
	private static final MyLogger LOGGER = MyLogger.getLogger();

	private static int currDeviceId = 1;


	/**
	 * constructor
	 */
	private MilestoneUtils() {

	}


	/**
	 * Parse the XML Camera information of milestone
	 * 
	 * @param systemInfo Camera information of milestone
	 * @param exDomainInfo External domain information
	 * @return The Camera information list of milestone
	 */
	public static List<ShareDevInfoBean> parseCameraInfo(String systemInfo,
			ExternDomainInfo exDomainInfo) {
		// Any parse failure is logged and the cameras collected so far are returned. This includes
		// a missing engines or cameras element, or a null exDomainInfo. The result is never null.
		List<ShareDevInfoBean> list = new ArrayList<ShareDevInfoBean>();
		try {
			Document doc = SecurityDocumentHelper.parseText(systemInfo);
			Element rootElement = doc.getRootElement();
			Iterator<?> enginesIterator = rootElement.element("engines").elementIterator("engine");
			while (enginesIterator.hasNext()) {
				Element engineElement = (Element) enginesIterator.next();
				Iterator<?> cameraIterator = 
						engineElement.element("cameras").elementIterator("camera");
				while (cameraIterator.hasNext()) {
					ShareDevInfoBean shareDevInfoBean = new ShareDevInfoBean();
					Element cameraElement = (Element) cameraIterator.next();
					// Device Name
					String cameraName = cameraElement.attributeValue("cameraid");
					// Device Code
					String cameraId = cameraElement.elementText("guid");
					// Ip address
					String hostName = cameraElement.elementText("hostname");
					// elementText returns null for a missing child, so the address can then read
					// "null:null" or "host:null".
					String port = cameraElement.elementText("port");
					shareDevInfoBean.setName(cameraName);
					shareDevInfoBean.setDeviceID("");
					shareDevInfoBean.setIpcDeviceId(cameraId);
					shareDevInfoBean.setAddress(hostName + ":" + port);
					shareDevInfoBean.setDeviceType("01");
					// LocalDevCode=GUID+"#"+external domain id
					shareDevInfoBean.setLocalDevCode(cameraId + "#" + exDomainInfo.getId());
					shareDevInfoBean.setExDomainCode(exDomainInfo.getConnDomainCode());
					// Direct access of external domain
					shareDevInfoBean.setDirect(2);
					shareDevInfoBean.setMainDevCode(null);
					// Set all devices in online
					shareDevInfoBean.setIsOnline(1);
					shareDevInfoBean.setParentID("");
					shareDevInfoBean.setManufacture("Milestone");
					shareDevInfoBean.setModel("Milestone");
					shareDevInfoBean.setCamType(2);
					shareDevInfoBean.setLongitude("");
					shareDevInfoBean.setLatitude("");
					shareDevInfoBean.setTransProtocol(TransProtocolEnum.TRANS_PROTOCOL_TCP_ACTIVE
							.getValue());
					// Every camera is placed in the group "<connDomainCode>#0".
					shareDevInfoBean.setGroupID(exDomainInfo.getConnDomainCode() + "#" + 0);
					list.add(shareDevInfoBean);
				}
			}
		} catch (Exception e) {
			LOGGER.error("parseCameraInfo", " parse milestone's camera information error. ", e);
		}
		return list;
	}

	/**
	 * Parse the XML record information of milestone
	 * 
	 * @param recordXml Record information of milestone
	 * @param recordMethod Record method
	 * @return Record information list of milestone
	 */
	public static List<RecordDataBean> parseRecordInfo(String recordXml, String recordMethod) {
		// A failure ends parsing and returns the records built so far, so one bad alarm drops
		// itself and every alarm after it.
		List<RecordDataBean> list = new ArrayList<RecordDataBean>();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			Document doc = SecurityDocumentHelper.parseText(recordXml);
			Element rootElement = doc.getRootElement();
			Iterator<?> alarmsIterator = 
					rootElement.element("alarms").elementIterator("alarm");
			while (alarmsIterator.hasNext()) {
				Element alarmElement = (Element) alarmsIterator.next();
				// Both attributes are epoch milliseconds. A missing or non-numeric value throws
				// NumberFormatException, which is caught below.
				String startTime = alarmElement.attributeValue("startTime");
				String endTime = alarmElement.attributeValue("endTime");
				Date startDate = new Date();
				startDate.setTime(Long.parseLong(startTime));
				Date endDate = new Date();
				endDate.setTime(Long.parseLong(endTime));
				RecordDataBean recordInfo = new RecordDataBean();
				// Times are formatted in the JVM default time zone as 14 digits, yyyyMMddHHmmss.
				recordInfo.setStartTime(dateFormat.format(startDate));
				recordInfo.setEndTime(dateFormat.format(endDate));
				// The file name is "<start>_<end>", 29 characters in all.
				recordInfo.setFileName(recordInfo.getStartTime() + "_" + recordInfo.getEndTime());
				recordInfo.setRecordType("001");
				recordInfo.setRecordMethod(recordMethod);
				list.add(recordInfo);
			}
		} catch (Exception e) {
			LOGGER.error("parseRecordInfo", " parse milestone's record information error. ", e);
		}
		return list;
	}

	/**
	 * Create the XML data for connecting to the Camera of milestone
	 * 
	 * @param cameraId Milestone Camera device ID
	 * @param token Token for connecting to Camera device
	 * @return Connection XML of milestone
	 */
	public static String createConnectData(String cameraId, String token) {
		// cameraId and token are inserted as they are, with no XML escaping.
		StringBuffer strBuff = new StringBuffer(10);
		strBuff.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		strBuff.append("<methodcall><requestid>");
		strBuff.append("0</requestid><methodname>connect</methodname>");
		strBuff.append("<username>a</username><password>a</password>");
		strBuff.append("<cameraid>").append(cameraId).append("</cameraid>");
		strBuff.append("<alwaysstdjpeg>yes</alwaysstdjpeg>");
		// The ampersand is written as &amp; because it sits inside XML text.
		strBuff.append("<connectparam>id=" + cameraId + "&amp;connectiontoken=" + token + "</connectparam>");
		// Every request built in this class ends with a blank line (\r\n\r\n).
		strBuff.append("</methodcall>\r\n\r\n");
		return strBuff.toString();
	}

	/**
	 * Create the XML of milestone's video recording
	 * 
	 * @param centerTime  Center time
	 * @param timeSpan    Time span
	 * @return XML of milestone's video recording
	 */
	public static String createAlarmsData(long centerTime, long timeSpan) {
		StringBuffer strBuff = new StringBuffer(10);
		strBuff.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		strBuff.append("<methodcall><requestid>").append("1");
		strBuff.append("</requestid><methodname>").append("alarms");
		strBuff.append("</methodname>");
		strBuff.append("<centertime>" + centerTime + "</centertime>");
		strBuff.append("<timespan>" + timeSpan + "</timespan>");
		// At most 16 alarms are requested per call.
		strBuff.append("<numalarms>16</numalarms></methodcall>\r\n\r\n");
		return strBuff.toString();
	}

	/**
	 * Create the XML of milestone's PTZ
	 * 
	 * @param ptzCmd PTZ commands
	 * @return XML of milestone's PTZ
	 */
	public static String createPtzData(String ptzCmd) {
		StringBuffer strBuff = new StringBuffer(10);
		strBuff.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		strBuff.append("<methodcall><requestid>").append("1");
		strBuff.append("</requestid><methodname>").append("ptz");
		strBuff.append("</methodname>");
		strBuff.append("<ptzcommand>" + ptzCmdTransfer(ptzCmd) + "</ptzcommand></methodcall>\r\n\r\n");
		return strBuff.toString();
	}

	/**
	 * Generate devices ID of milestone (fixed 13-digit prefix + 7-digit seq No, 20 digits totally)
	 * 
	 * @return Device ID of milestone
	 */
	public static String generateMilestoneDeviceId() {
		String prefix = "1992081000131";
		int maxDeviceId = 9999999;
		// The reset comes before the increment, so 9999999 is never issued and numbering restarts
		// at 1. For example, currDeviceId 42 yields "1992081000131" + "0000042", 20 digits.
		if (currDeviceId >= maxDeviceId) {
			currDeviceId = 1;
		}
		int currSeq = currDeviceId++;
		// complete the sequence number and expand it to 7 digits
		return prefix + String.format("%07d", currSeq);
	}

	/**
	 * The PTZ command of Domain will be translated into the command of milestone
	 * 
	 * @param ptzCmd
	 *            the PTZ command of Domain
	 * @return the PTZ command of milestone
	 */
	private static String ptzCmdTransfer(String ptzCmd) {
		// Matching is exact and case-sensitive. An unknown command is passed through unchanged,
		// and a null command throws NullPointerException.
		String cmd = ptzCmd;
		if (ptzCmd.equals("PTZ_UP")) {
			cmd = "up";
		} else if (ptzCmd.equals("PTZ_UP_LEFT")) {
			cmd = "upleft";
		} else if (ptzCmd.equals("PTZ_UP_RIGHT")) {
			cmd = "upright";
		} else if (ptzCmd.equals("PTZ_DOWN")) {
			cmd = "down";
		} else if (ptzCmd.equals("PTZ_DOWN_LEFT")) {
			cmd = "downleft";
		} else if (ptzCmd.equals("PTZ_DOWN_RIGHT")) {
			cmd = "downright";
		} else if (ptzCmd.equals("PTZ_LEFT")) {
			cmd = "left";
		} else if (ptzCmd.equals("PTZ_RIGHT")) {
			cmd = "right";
		} else if (ptzCmd.equals("PTZ_LENS_ZOOM_IN")) {
			cmd = "zoomin";
		} else if (ptzCmd.equals("PTZ_LENS_ZOOM_OUT")) {
			cmd = "zoomout";
		} else if (ptzCmd.equals("PTZ_STOP")) {
			// PTZ_STOP is sent as "home".
			cmd = "home";
		}
		return cmd;
	}

	/**
	 * Build information and parameters that need to be authenticated with milestone
	 * 
	 * @param externDomainInfo External domain informaion
	 * @param cameraId  Milestone Camera device ID
	 * @param cameraPort Milestone Camera device port
	 * @return Authentication information
	 */
	public static AuthInfo buildAuthInfo(ExternDomainInfo externDomainInfo, String cameraId, int cameraPort) {
		AuthInfo authInfo = new AuthInfo();
		authInfo.setUsername(externDomainInfo.getConnUserCodeExtern());
		// The stored password is decrypted with its IV before it is placed in AuthInfo.
		String pwd = CommonMethod.decryptPwd(externDomainInfo.getConnUserPassword(), externDomainInfo.getConnUserPasswordIv());
		authInfo.setPassword(pwd);
		authInfo.setWorkStation("mpu6");
		authInfo.setDomain("");
		authInfo.setHost(externDomainInfo.getConnIp());
		authInfo.setPort(externDomainInfo.getConnPort());
		// optional camera information
		if (StringUtils.isNotEmpty(cameraId)) {
			authInfo.setCameraId(cameraId);
		}
		// -1 means no camera port. Any other value, including 0, is set.
		if (-1 != cameraPort) {
			authInfo.setCameraPort(cameraPort);
		}
		return authInfo;
	}
}
