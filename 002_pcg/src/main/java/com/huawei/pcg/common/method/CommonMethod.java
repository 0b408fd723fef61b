/*
 * Static helpers shared by message handlers: replying to a received command, sending a request and
 * blocking for its answer, checking parameters, parsing paging XML, copying external-domain beans
 * and decrypting stored passwords. The reply helpers share one path. They take the header of the
 * received command and overwrite its message type and result code. They wrap an XML body around it
 * and encode it. They then send a new command that keeps the received element type, link ID and
 * transaction ID. The synchronous request path registers a transaction before sending and then
 * waits on that transaction object.
 */
package com.huawei.pcg.common.method;

import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssHeader;
import com.huawei.nss.bean.NssTransaction;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.nss.cbb.CbbService;
import com.huawei.nss.cbb.cipher.CipherPcg;
import com.huawei.nss.dispatcher.NssTransactionMgr;
import com.huawei.nss.link.NssLinkContainer;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MsgParse;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.common.util.PagerUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.protocol.nss.element.NetElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;

/**
 * 通用公共方法类
 */
public final class CommonMethod{
    
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Private constructor, because the class only holds static methods.
     */
    private CommonMethod() {
        
    }
    /**
     * @param resultCode 结果码
     * @param msg NSS消息
     * @param msgtype 消息类型
     */
    public static void nssReponseToClient(int resultCode, NssCmd msg, short msgtype) {
        // The header of the received command is reused rather than built anew, so every header
        // field other than message type and result code goes into the reply unchanged.
        NssHeader nssHeader = msg.getNssBaseMessage()
                .getNssHeader();
        nssHeader.setMsgType(msgtype);
        nssHeader.setRspCode(resultCode);
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        // The body is always this fixed lock-status element, whatever the request held; callers
        // only choose the message type and result code.
        nssXmlMessage.setXmlMsg("<Content><LockStatus>0</LockStatus></Content>");
        nssXmlMessage.setHeader(nssHeader);
        NssBaseMessage nssBaseMessage = nssXmlMessage.encode();
        // Element type, link ID and transaction ID come from the request, so the reply goes out on
        // the same link under the same transaction ID.
        NssCmd cmdSend = new NssCmd(msg.getElementType(), msgtype, msg.getLinkID(),
                msg.getTransID(), nssBaseMessage);
        
        LOGGER.info("send  resp to client respcode = " + resultCode + ",MsgType=" + msgtype
                + ",nssBaseMessage=" + nssBaseMessage);
        NssLinkContainer.getInstance()
                .sendMsg(cmdSend);
    }

    /**
     * @Description 校验参数有效性
     */
    public static void checkSipParam(String paramName, String paramValue, boolean isMust,
            String regex) throws EIVSException {
        // Starts as valid, and only a mandatory parameter can fail. With isMust false nothing is
        // checked and the method never throws. With isMust true an empty value fails. A non-empty
        // value is tested against regex only when regex is non-empty, so value "abc" with regex ""
        // passes.
        boolean result = true;
        if (isMust) {
            if (StringUtils.isEmpty(paramValue)) {
                result = false;
            } else if (!StringUtils.isEmpty(regex)) {
                result = StringUtil.validate(paramValue, regex);
            }
        }
        // The failure is logged and thrown with code "2" and the parameter name, so the caller can
        // see which field was rejected.
        if (!result) {
            LOGGER.error("checkSipParam", "2", "paramName[" + paramName
                    + "] is null or not valid.");
            throw new EIVSException("2", "paramName[" + paramName + "] is null or not valid.");
        }
    }
    
    /**
     * @Description 校验参数有效性
     */
    public static void checkLongitude(Double value) throws EIVSException{
        // The range is inclusive: -180 and 180 pass, while 180.5 or -181 throws with code "2".
        if (value < -180 || value > 180) {
            throw new EIVSException("2", "paramName value Longitude is null or not valid.");
        }
    }
    
    /**
     * @Description 校验参数有效性
     */
    public static void checkLatitude(Double value) throws EIVSException{
        // The range is inclusive: -90 and 90 pass, while -90.1 throws with code "2".
        if (value < -90 || value > 90) {
            throw new EIVSException("2", "paramName value Latitude is null or not valid.");
        }
    }
    
    
	/**
	 * 回应通用消息
	 * @param msg 接收的消息
	 * @param msgtype 要回应的消息类型
	 * @param xmlrsp xml消息体
	 * @param respCode 结果码
	 */
    public static void nssSendMsg(NssCmd msg, short msgtype, String xmlrsp, int respCode) {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        NssHeader nssHeader = msg.getNssBaseMessage().getNssHeader();
        nssHeader.setMsgType(msgtype);
        nssHeader.setRspCode(respCode);
        nssXmlMessage.setXmlMsg(xmlrsp);
        nssXmlMessage.setHeader(nssHeader);
        
        NssBaseMessage nssBaseMessage = nssXmlMessage.encode();
        NssCmd cmdSend = new NssCmd(msg.getElementType(), msgtype, msg.getLinkID(),
                msg.getTransID(), nssBaseMessage);

        // Here the message is sent before anything is logged, and the body is supplied by the
        // caller rather than fixed.
        NssLinkContainer.getInstance().sendMsg(cmdSend);
        
        LOGGER.info("send  resp to client. respcode = " + respCode + ",MsgType=" + msgtype + ", TransactionID:" + msg.getTransID());
        // The body is written to the log only when it does not contain the text "Password"; a null
        // or empty body still passes this check and is logged.
        boolean printLogXml = true;
        if (!StringUtils.isEmpty(xmlrsp) && xmlrsp.contains("Password")) {
            printLogXml = false;
        }
        if (printLogXml) {
            LOGGER.info("send  resp to client,xmlrsp=" + xmlrsp);
        }
    }
    
    /**
     * 发送消息
     * @param cmd 消息对象
     * @param rspMsgType 返回的消息类型
     * @param rspCode 结果码
     * @param rspBody 消息内容
     */
    public static void sendNssRspMsg(NssCmd cmd, short rspMsgType, int rspCode, String rspBody) {
        // Builds and sends the reply the same way as nssSendMsg, but writes nothing to the log.
        NssHeader nssHeader = cmd.getNssBaseMessage().getNssHeader();
        nssHeader.setMsgType(rspMsgType);
        nssHeader.setRspCode(rspCode);
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.setXmlMsg(rspBody);
        nssXmlMessage.setHeader(nssHeader);
        
        NssBaseMessage nssBaseMessage = nssXmlMessage.encode();
        NssCmd cmdSend = new NssCmd(cmd.getElementType(), rspMsgType, cmd.getLinkID(),
                cmd.getTransID(), nssBaseMessage);
        
        NssLinkContainer.getInstance().sendMsg(cmdSend);
    }
    
    /**
     * 通过长连接发送同步请求消息
     * @param msgType NSS协议号
     * @param reqMsg 消息内容
     * @param element 网络节点
     * @param elementType 网络节点类型
     * @return 同步消息返回结果
     */
    public static NssCmd sendReqMsgToLongConnect(short msgType, String reqMsg, NetElement element, int elementType){
    	// A new header is built because this is a fresh request, not a reply; only its message
    	// type is set here.
    	NssHeader nssHeader = new NssHeader();
    	nssHeader.setMsgType(msgType);
    	NssXmlMessage nssXmlMessage = new NssXmlMessage();
    	nssXmlMessage.setHeader(nssHeader);
    	nssXmlMessage.setXmlMsg(reqMsg);
    	NssBaseMessage nssBaseMessage = nssXmlMessage.encode();
    	// Delegates to the overload below, which sends the message and blocks for the response.
    	return sendReqMsgToLongConnect(msgType, nssBaseMessage, element, elementType);
    }
    
    /**
     * 通过长连接发送同步请求消息
     * @param msgType NSS协议号
     * @param nssBaseMessage 消息体对象
     * @param element 网络节点
     * @param elementType 网络节点类型
     * @return 同步消息返回结果
     */
    public static NssCmd sendReqMsgToLongConnect(short msgType, NssBaseMessage nssBaseMessage, NetElement element, int elementType) {
        // A null element returns null at once, without sending anything or registering a
        // transaction.
        if (null == element) {
            return null;
        }
        NssCmd respCmd = null;

        // The transaction ID is the number carried inside the encoded message, and the link ID
        // comes from the target element.
        NssCmd cmd = new NssCmd(elementType, msgType, element.getLinkID(),
                nssBaseMessage.getTransactionNo(), nssBaseMessage);

        // The transaction is marked synchronous and registered under the command's ID before the
        // send, so it is already in the manager when the message leaves.
        NssTransaction nssTransaction = new NssTransaction();
        nssTransaction.setSync(true);
        NssTransactionMgr.getInstance().addTrans(cmd.getTransID(), nssTransaction);

        NssLinkContainer.getInstance().sendMsg(cmd);

        LOGGER.info("sendReqMsgToLongConnect", "send req msg to elementType:[" + elementType
                + "],msg:");

        boolean wait = true;
        // The caller blocks on the transaction object for at most 20000 ms (20 s). The loop breaks
        // after a single wait, so it waits once whether the wait ends by notify or by timeout. In
        // either case the response is then read from the manager by transaction ID.
        synchronized (nssTransaction) {
            try {
                if (nssTransaction.isSync()) {
                    while (wait) {
                        nssTransaction.wait(20000);
                        break;
                    }
                }
                respCmd = NssTransactionMgr.getInstance().getSyncRsp(cmd.getTransID());
            } catch (InterruptedException e) {
                LOGGER.error("Send Message Fail.");
            }
        }
        return respCmd;
    }
    
    /**
     * 解析分页查询的xml消息体
     * 
     * @return PagerModel model
     */
    public static PagerModel decodeXML(String xmlMsg) {
        // Returns null when parsing fails. An EIVSException from parsing or packing, or an
        // unsupported encoding, is logged and swallowed. xmlMsg must be non-null, because getBytes
        // on null throws a NullPointerException that is not caught here.
        ByteArrayInputStream inputstream = null;
        PagerModel pagerModel = null;
        try {
            Map<String, List<String>> messageMap = new HashMap<String, List<String>>();
            // The XML text is handed to the parser as UTF-8 bytes.
            inputstream = new ByteArrayInputStream(xmlMsg.getBytes("UTF-8"));
            MsgParse msgParse = new MsgParse();
            msgParse.init(inputstream);
            messageMap.putAll(msgParse.getMsgMap());

            // The parser's map of element names to value lists is turned into a paging model by
            // PagerUtil.
            pagerModel = PagerUtil.packPagerModelBean(messageMap);
        } catch (EIVSException e) {
            LOGGER.error("DOMAIN_EXTERN", "decodeXML error", "5001", e);
        } catch (UnsupportedEncodingException unSuppEncodeingEx) {
            LOGGER.error("DOMAIN_EXTERN", "decodeXML error", "5001", unSuppEncodeingEx);
        } finally {
            // Closing happens in finally, so the stream is released on the success path and on
            // both error paths.
            if(null != inputstream) {
                try {
                    inputstream.close();
                } catch (IOException e) {
                    LOGGER.error("DOMAIN_EXTERN", "close stream error.", e);
                }
            }
        }
        return pagerModel;
    }
    
    /**
     * 通过模板已经解析了请求消息体的对象创建出外域对象
     * 
     * @param externDomainInfo
     *            外域信息
     * @param exDomainNodeCode
     *            外域节点
     * @return externDomainInfo ExternDomainInfo 外域信息
     */
    public static ExternDomainInfo createExternDomainInfo(ExternDomainInfo externDomainInfo, String exDomainNodeCode) {
        // Always returns this new object; the values come from the source object, and the
        // connection domain code comes from exDomainNodeCode.
        ExternDomainInfo info = new ExternDomainInfo();
        try {
            // Spring's copyProperties(source, target) copies matching readable properties from
            // externDomainInfo into info, and then the connection domain code is replaced. If
            // copying throws, the error is logged at info level. The object is then returned
            // without the node code being set.
            BeanUtils.copyProperties(externDomainInfo, info);
            info.setConnDomainCode(exDomainNodeCode);
        } catch (BeansException e) {
            LOGGER.info("processRecordQueryRequest", "create extern domain error, the src externDomainInfo is:" + externDomainInfo);
        }
        return info;
    }
    
    /**
     * 解密密码
     * 
     * @param encPwd 加密后的密码
     * @param iv 保护因子
     * @return String 解密后的密码
     */
    public static String decryptPwd(final String encPwd,final String iv) {
        // Null or empty input is returned unchanged. If decryption throws, the error is logged and
        // the encrypted text itself is returned, so a caller cannot tell success from failure by
        // the result alone.
        String pwd = encPwd;
        if (StringUtils.isNotEmpty(pwd)) {
            try {
                // The key is fetched by the name PCG_ExdomainKey, and an empty iv is passed to the
                // cipher as null.
                CipherPcg cipher = CipherPcg.getInstance(CbbService.getKey("PCG_ExdomainKey"), StringUtils
                        .defaultIfEmpty(iv, null));
                pwd = cipher.decrypt(pwd);
            } catch (Exception e) {
                LOGGER.error("decrptPwd", "decrpt pwd error.", e);
            }
        }
        return pwd;
    }
}
