package com.huawei.pcg.service.record;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamStartReqBean;
import com.huawei.pcg.protocol.sip.bean.SipHeaderBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.media.bean.CameraBean;

/**
 * 交互录像查询服务接口（从属端）。
 *
 */
public interface RecordQueryServerService {

    /**
     * 处理网管平台的录像查询请求。
     *
     * @param messageBean 网管平台交互录像查询请求。
     * @throws EIVSException
     */
    void processRecordQueryRequest(SipMsgRspBean messageBean) throws EIVSException;

    /**
     * 向网管平台发起录像查询流程。
     *
     * @param headerBean    SIP消息头。
     * @param camera        摄像头信息。
     * @param sipStreamBean SIP消息体：查询时段等。
     * @throws EIVSException
     */
    void queryRecord(SipHeaderBean headerBean, CameraBean camera, SipStreamStartReqBean sipStreamBean) throws EIVSException;

}
