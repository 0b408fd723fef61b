/*
 * The 28181-EX variant of stream control. Requests are built through MediaUtil, and parsing uses
 * the EX protocol type. Everything else is inherited.
 */
package com.huawei.pcg.msgtransfer.t28181ex;

import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamCtrlReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamControlReqBean;
import com.huawei.pcg.service.media.manager.MediaUtil;

public class StreamCtrlTrans extends com.huawei.pcg.msgtransfer.t28181common.StreamCtrlTrans {

    @Override
    public String executeHttpToSipReq(Object object) {
        // Any other argument, including null, gives null.
        if (object instanceof NssStreamCtrlReqBean) {
            return MediaUtil.create28181ExStreamCtrlMessage((NssStreamCtrlReqBean) object);
        }
        return null;
    }

    /**
     * An EIVSException during parsing gives null and nothing is logged.
     */
    @Override
    public Object executeSipReqXmlToBean(String sipData) {
        SipStreamControlReqBean sipStreamControlReqBean;
        try {
            sipStreamControlReqBean = new SipStreamControlReqBean();
            sipStreamControlReqBean.parse28181SipXml(sipData, CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX);
        } catch (EIVSException noParamEx) {
            sipStreamControlReqBean = null;
        }
        return sipStreamControlReqBean;
    }

}
