/*
 * Answers keep-alive SIP messages. The sender's source code is passed as the From header to the
 * registration service, and the boolean result decides the reply. On success, an XML body with
 * root Response, Variable KeepAlive and Status 0 is returned in a success response. On failure,
 * the source code is logged and a 400 is sent.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipHeaderBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.edm.RegisterServerService;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class DoKeepaliveListener implements MessageProcessor
{

    /**
     * logger
     */
    private final static MyLogger LOGGER = MyLogger.getLogger();

    private static RegisterServerService registerServerService;

    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        registerServerService = (RegisterServerService) wac.getBean("registerServerService");

    }

    @Override
    public void messageProcess(SipMsgRspBean sipMsgRspBean)
    {
        boolean isKeepAliveSuccess; // 保活是否成功标志
        SipHeaderBean sipHeaderBean = new SipHeaderBean();
        sipHeaderBean.setFrom(sipMsgRspBean.getSrcCode());
        // Only the From field of the header is filled, and the second argument is the fixed value
        // 2.
        isKeepAliveSuccess = registerServerService.handleRegKeepAliveMsg(sipHeaderBean,
                2);

        if (isKeepAliveSuccess)
        {
            // 处理成功，回复200OK
            Document actionDoc = DocumentHelper.createDocument();
            // The reply body is built with dom4j and re-encoded as UTF-8 before it is sent with
            // content type Application/DDCP.
            Element rootElement = actionDoc.addElement("Response");
            rootElement.addElement("Variable").setText("KeepAlive");
            rootElement.addElement("Status").setText("0");
            SipAdapter.doSuccessResponse(sipMsgRspBean.getSessionId(), StringUtil.modifyMessageEncodeType("UTF-8",
                    actionDoc), "Application/DDCP", "UTF-8");
        }
        else
        {
            String logMessage = "DoListener: keepalive failed, scrcode = "
                    + sipMsgRspBean.getSrcCode();
            LOGGER.error(logMessage);
            // 保活失败，回复400
            SipAdapter.doErrorResponse(sipMsgRspBean.getSessionId(), 400);
        }
    }
}
