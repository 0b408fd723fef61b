/*
 * Converts stream control (speed or position change) messages between the HTTP-side request bean
 * and the GB/T 28181 SIP MANSRTSP body. Outgoing requests are built by MediaUtil. Incoming SIP
 * requests are parsed into a SipStreamControlReqBean. SIP responses become a success bean without
 * their body being read.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamCtrlReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamControlReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamControlRespBean;
import com.huawei.pcg.service.media.manager.MediaUtil;

/**
 * 快进或者快退的控制消息转化实现类<br/>
 */
public class StreamCtrlTrans implements MsgTransProcessor {
    /**
     * 将HTTP请求的xml格式转换成sip协议的MANSRTSP的xml格式
     * @param object
     *            NssStreamCtrlReqBean
     * @return 返回MANSRTSP的XML
     */
    @Override
    public String executeHttpToSipReq(Object object) {
        // Any other input type yields null instead of a cast failure, so callers must treat null
        // as nothing to send.
        if (object instanceof NssStreamCtrlReqBean) {
            return MediaUtil.create28181StreamCtrlMessage((NssStreamCtrlReqBean) object);
        }
        return null;
    }

    @Override
    public String executeHttpToSipResp(Object object) {
        return null;
    }

    @Override
    public Object executeSipRespXmlToBean(String sipData) {
        // 不解析消息体，直接回复成功
        SipStreamControlRespBean gSipStreamControlRespBean = new SipStreamControlRespBean();
        // Result code 0 is reported whatever sipData holds, including empty or malformed text.
        gSipStreamControlRespBean.setResultCode(0);
        return gSipStreamControlRespBean;
    }

    @Override
    public Object executeSipReqXmlToBean(String sipData) {
        SipStreamControlReqBean gSipStreamControlReqBean = null;
        try {
            gSipStreamControlReqBean = new SipStreamControlReqBean();
            gSipStreamControlReqBean.parse28181SipXml(sipData, CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181);
        }
        catch (EIVSException e) {
            // A parse failure discards the partly filled bean so the caller gets null, never a
            // half-initialised request.
            gSipStreamControlReqBean = null;
        }
        return gSipStreamControlReqBean;
    }

    @Override
    public boolean isResponseMsg(String srcData) {
        // This translator never classifies an incoming message as a response.
        return false;
    }

    @Override
    public String commonErrorResp(Object object) {
        return null;
    }

}
