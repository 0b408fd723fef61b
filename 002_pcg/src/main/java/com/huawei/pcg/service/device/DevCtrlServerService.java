package com.huawei.pcg.service.device;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

/**
 * Server side of SIP device control requests: PTZ, drag zoom, presets, key frames and home point.
 * parseDragZoomReq and setHomePositionReq declare no checked exception.
 */
public interface DevCtrlServerService {
	
    /**
     * 云台控制
     * @param sipMsgRspBean 接口返回相关参数
     */
    void ptzCtrlReq(SipMsgRspBean sipMsgRspBean) throws EIVSException;
    
    /**
     * 拉框放大
     * @param sipMsgRspBean 接口返回相关参数
     */
    void parseDragZoomReq(SipMsgRspBean sipMsgRspBean);
    
    /**
     * 获取预置位列表业务
     * 
     * @param sipMsgRspBean 接口返回相关参数
     */
    void processPresetQueryRequest(SipMsgRspBean sipMsgRspBean) throws EIVSException;
    
	/**
	 * 关键帧请求
	 * @param sipMsgRspBean 接口返回相关参数
	 */
	void iframeReq(SipMsgRspBean sipMsgRspBean) throws EIVSException;
	
    /**
     * 向下级域的sip接口发送设置Home点业务
     * 
     * @param sipMsgRspBean 接口返回相关参数
     */
    void setHomePositionReq(SipMsgRspBean sipMsgRspBean);
    
    /**
     * 查询home点
     * @param sipMsgRspBean 接口返回相关参数
     * @throws EIVSException
     */
    void processHomePositionQueryReq(SipMsgRspBean sipMsgRspBean) throws EIVSException;
}
