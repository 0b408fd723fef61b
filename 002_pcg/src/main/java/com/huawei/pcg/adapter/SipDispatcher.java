/*
 * Receives SIP requests and hands each one to the handler looked up by its method name, replying
 * 400 when no handler exists. It also turns responses into SipMessage objects and passes them to a
 * callback stored on the SIP session. init caches the SipFactory once per class under a class
 * lock, and calls getInstance on the mapper and queue managers before any message arrives. For a
 * 200 response to INVITE, an ACK is built and stored in RequestManager under the session's
 * "sessionID" attribute. BYE and CANCEL responses clear the session data after the callback runs.
 */
package com.huawei.pcg.adapter;

import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.handler.GeneralSipRequestHandler;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.adapter.manager.MapperManager;
import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.adapter.manager.SipQueueManager;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.SipHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.sip.SipFactory;
import javax.servlet.sip.SipServlet;
import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;
import javax.servlet.sip.SipSession;

/**
 * sip请求接收处理类
 *
 */
public class SipDispatcher extends SipServlet {
    public static final long serialVersionUID = 1L;
    /**
     * 当前服务名称
     */
    private static final String SERVER_NAME = "ServerName";
    /**
     * Loopback default that getServerIp returns until setServerIp replaces it; the field is
     * static, so every instance shares it.
     */
    private static String serverIp = "127.0.0.1";
    private static final MyLogger LOGGER = MyLogger.getLogger();
    /**
     * sip工厂类
     */
    private static SipFactory sipFactory;
    @Override
    public void init() throws ServletException {
        synchronized(SipDispatcher.class) {
            if (null == sipFactory) {
                // SIP_FACTORY is the constant inherited from SipServlet. The null check means only
                // the first init call assigns the field, and later servlet instances reuse it.
                sipFactory = (SipFactory) getServletContext().getAttribute(SIP_FACTORY);
            }
        }
        // Only logs the ServerName init parameter, so a missing value logs "serverAddress=null"
        // and init carries on.
        validateServerName();
        // 请求消息-处理方法映射管理器
        MapperManager.getInstance();
        // 消息调度管理器
        SipQueueManager.getInstance();

        LOGGER.info("Sip Adapter", "SipDispatcher init", "Sip Servlet init success.");
    }

    /**
     * @return the serverIp
     */
    public static String getServerIp() {
        return serverIp;
    }

    public static void setServerIp(String sipServerIp) {
        SipDispatcher.serverIp = sipServerIp;
    }

    private void validateServerName() throws ServletException {
        String serverAddress = this.getServletConfig().getInitParameter(SERVER_NAME);
        LOGGER.info("Sip Adapter", "SipDispatcher validateServerName", "serverAddress=" + serverAddress);
    }

    /**
     * @return the sipFactory
     */
    public static SipFactory getSipFactory() {
        // Reads under the same class lock that init writes under, so other threads see the factory
        // once init has stored it.
        synchronized(SipDispatcher.class) {
            return sipFactory;
        }
    }

    /**
     * Servlet处理类，Sip请求处理
     *
     * @param req
     * @throws ServletException
     * @throws IOException
     */
    @Override
    protected void doRequest(SipServletRequest req) throws ServletException, IOException {
        LOGGER.debug("receive a sip message, method:" + req.getMethod());

        // 查找处理请求的方法
        GeneralSipRequestHandler handler = MapperManager.getInstance().getProcessor(req.getMethod());
        // A method with no registered processor, for example "FOO", gets a 400 Bad Request, and no
        // handler runs.
        if (null == handler) {
            LOGGER.error("handler not found, method:" + req.getMethod());

            // 返回400错误
            SipServletResponse resp = req.createResponse(SipServletResponse.SC_BAD_REQUEST);
            resp.send();
            return;
        }

        // execute logs entry, delegates to the subclass's handleRequest, then logs exit, all on
        // this container thread.
        handler.execute(req);
    }

    /**
     * Sip正常响应处理方法
     *
     * @param resp
     * @throws ServletException
     * @throws IOException
     */
    @Override
    protected void doSuccessResponse(SipServletResponse resp) throws ServletException, IOException {
        // 200 ok 适配到应用
        if (resp.getStatus() == 200) {
            // Only status exactly 200 is passed on; other 2xx codes, such as 202, are ignored
            // here.
            responseProcess(resp, true);
        }
    }

    /**
     * sip异常响应处理
     *
     * @param resp
     * @throws ServletException
     * @throws IOException
     */
    @Override
    protected void doErrorResponse(SipServletResponse resp) throws ServletException, IOException {

        // Every response the container routes to doErrorResponse goes to the callback's error
        // path, whatever its status.
        responseProcess(resp, false);
    }

    /**
     * 响应处理
     *
     * @param resp
     * @param isSuccess
     * @throws ServletException
     * @throws IOException
     */
    private void responseProcess(SipServletResponse resp, boolean isSuccess) throws ServletException, IOException {
        SipSession session = resp.getSession();
        // Both attributes must have been set on the session when the request was sent, and either
        // may be null. A null callback skips notifying the application, but ACK storage and BYE or
        // CANCEL cleanup still run.
        SipMessageCallback callback = (SipMessageCallback) session.getAttribute("callback");
        String sessionID = (String) session.getAttribute("sessionID");

        SipMessage message = new SipMessage();
        // Built before the branch so both paths deliver the status, body, session id, puID and
        // msgSeq.
        message.setRspData(resp, sessionID);
        if (isSuccess) {
            if ("INVITE".equalsIgnoreCase(resp.getMethod())) {
                // The ACK is only created and stored here, not sent. RequestManager keeps it under
                // sessionID for later use.
                SipServletRequest ackRequest = resp.createAck();
                RequestManager requestManager = RequestManager.getInstance();
                requestManager.putAck(sessionID, ackRequest);
            }
            if (null != callback) {
                // 回调应用
                LOGGER.info("Sip Adapter", "SipDispatcher responseProcess",
                    "Method[" + resp.getMethod() + "] callback.doSuccessResponse() execute.");
                callback.doSuccessResponse(message);
            }

        } else {
            // Only a 401 to REGISTER gets the challenge header copied; a 401 to INVITE, for
            // example, does not.
            if ("REGISTER".equalsIgnoreCase(resp.getMethod())
                && SipServletResponse.SC_UNAUTHORIZED == resp.getStatus()) {
                // 401需要带一个Header参数
                message.setWwwAuth(resp.getHeader("WWW-Authenticate"));
            }
            if (null != callback) {
                // 回调应用
                callback.doErrorResponse(message);
            }
        }

        // Runs after the callback on both the success and error paths, so the callback can still
        // read the session attributes.
        if ("BYE".equalsIgnoreCase(resp.getMethod())
            || "CANCEL".equalsIgnoreCase(resp.getMethod())) {
            // 清理sip会话信息
            SipHelper.clearSipSessionByResponse(resp);
        }
    }
}
