package com.huawei.pcg.msgtransfer;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.sys.xmlparser.TransferMapperManager;

/**
 * A static facade that picks a handler by protocol and message type; the private constructor
 * prevents instances.
 */
public final class MsgTransHandler {

	/**
	 * logger
	 */
	private static final MyLogger LOGGER = MyLogger.getLogger();

	/**
	 * message transfer class mapper
	 */
	private static TransferMapperManager transferMapperManager = TransferMapperManager.getInstance();

	private MsgTransHandler() {
	}

	/**
	 * HTTP request to SIP request
	 * 
	 * @param object
	 *            http request bean
	 * @param protocolType
	 *            protocol type
	 * @param msgType
	 *            message type
	 * @return xml message string
	 */
	public static String executeHttpToSipReq(Object object, String protocolType, String msgType) {
		LOGGER.info("executeHttpToSipReq", "protocolType[" + protocolType + "]; msgType[" + msgType + "]");

		// get the message handler
		String toSipReqResult = null;
		// When no handler matches, this returns null. The miss has already been logged by
		// getListenerHandler.
		MsgTransProcessor listener = getListenerHandler(protocolType, msgType);
		if (null != listener) {
			LOGGER.info("executeHttpToSipReq", "listener class :" + listener.getClass().getName());
			toSipReqResult = listener.executeHttpToSipReq(object);
		}
		return toSipReqResult;
	}

	/**
	 * HTTP response to SIP response
	 * 
	 * @param object
	 *            http request bean
	 * @param protocolType
	 *            protocol type
	 * @param msgType
	 *            message type
	 * @return xml message string
	 */
	public static String executeHttpToSipResp(Object object, String protocolType, String msgType) {
		LOGGER.info("executeHttpToSipResp", "protocolType[" + protocolType + "]; msgType[" + msgType + "]");

		// get the message handler
		String toSipRspResult = null;
		MsgTransProcessor listener = getListenerHandler(protocolType, msgType);
		if (null != listener) {
			toSipRspResult = listener.executeHttpToSipResp(object);
		}
		return toSipRspResult;
	}

	/**
	 * request xml to java bean
	 * 
	 * @param sipData
	 *            xml message string
	 * @param protocolType
	 *            protocol type
	 * @param msgType
	 *            message type
	 * @return object
	 */
	public static Object executeSipReqXmlToBean(String sipData, String protocolType, String msgType) {
		// get the message handler
		Object fromSipReqResult = null;
		MsgTransProcessor listener = getListenerHandler(protocolType, msgType);
		if (null != listener) {
			LOGGER.info("protocolType[" + protocolType + "];  listener class is : "
					+ listener.getClass().getName());
			fromSipReqResult = listener.executeSipReqXmlToBean(sipData);
		} else {
			// This is logged in addition to the error in getListenerHandler, so a miss here
			// appears twice in the log.
			LOGGER.error("protocolType[" + protocolType + "]; msgType[" + msgType
					+ "] listener is null.");
		}
		return fromSipReqResult;
	}

	/**
	 * response xml to java bean
	 * 
	 * @param sipData
	 *            xml message string
	 * @param protocolType
	 *            protocol type
	 * @param msgType
	 *            message type
	 * @return object
	 */
	public static Object executeSipRespXmlToBean(String sipData, String protocolType,
			String msgType) {
		LOGGER.info("executeSipRespXmlToBean", "protocolType[" + protocolType + "]; msgType["
				+ msgType + "]");

		// get the message handler
		Object fromSipRspResult = null;
		MsgTransProcessor listener = getListenerHandler(protocolType, msgType);
		if (null != listener) {
			// Returns null both when no handler exists and when the handler's parse fails.
			fromSipRspResult = listener.executeSipRespXmlToBean(sipData);
		}
		return fromSipRspResult;
	}

	/**
	 * is response message
	 * 
	 * @param srcData
	 *            請求數據
	 * @param protocolType
	 *            protocol type
	 * @param msgType
	 *            message type
	 * @return true is Response message,otherwise is false
	 */
	public static boolean isResponseMsg(String srcData, String protocolType, String msgType) {
		LOGGER.info("isResponseMsg", "protocolType[" + protocolType + "]; msgType[" + msgType + "]");
		// get the message handler
		boolean result = false;
		MsgTransProcessor listener = getListenerHandler(protocolType, msgType);
		if (null != listener) {
			// False covers both "not a response" and "no handler"; callers cannot tell the two
			// apart.
			result = listener.isResponseMsg(srcData);
		}
		return result;
	}

	/**
	 * no message xml for http request
	 * 
	 * @param object
	 *            http response object
	 * @param protocolType
	 *            protocol type
	 * @param msgType
	 *            message type
	 * @return object
	 */
	public static String commonErrorResp(Object object, String protocolType, String msgType) {
		LOGGER.info("commonErrorResp", "protocolType[" + protocolType + "]; msgType[" + msgType
				+ "]");
		// get the message handler
		String errorResult = null;
		MsgTransProcessor listener = getListenerHandler(protocolType, msgType);
		if (null != listener) {
			// A null result means there is no handler or the handler builds no error body; the
			// base class returns null.
			errorResult = listener.commonErrorResp(object);
		}
		return errorResult;
	}

	/**
	 * get listener handler
	 * 
	 * @param protocolType
	 *            protocol type
	 * @param msgType
	 *            message type
	 * @return listener handler
	 */
	private static MsgTransProcessor getListenerHandler(String protocolType, String msgType) {
		// get the message handler
		MsgTransProcessor listener = transferMapperManager.getMessageHandler(protocolType
				+ msgType);
		// The key joins protocolType and msgType with no separator, so "A"+"BC" and "AB"+"C" give
		// the same key. A null argument is joined as the text "null".
		if (null == listener) {
			LOGGER.error("getListenerHandler", "8000", "listener is not exist. protocolType["
					+ protocolType + "] msgType[" + msgType + "]");
		}
		return listener;
	}
}
