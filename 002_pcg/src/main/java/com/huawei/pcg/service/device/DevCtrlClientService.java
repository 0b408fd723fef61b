package com.huawei.pcg.service.device;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

/**
 * Client side of PTZ, home point and preset operations driven by NSS commands. Failures surface as
 * EIVSException, except in the ptzCtrlRsp overload below.
 */
public interface DevCtrlClientService {

	/**
	 * 云台控制
	 * 
	 * @param cmd
	 *            命令
	 */
	void sendPtzCtrlToEx(NssCmd cmd) throws EIVSException;

	/**
	 * 云台控制响应
	 * 
	 * @param sipMsgRspBean
	 *            接口返回相关参数
	 */
	void ptzCtrlRsp(SipMsgRspBean sipMsgRspBean) throws EIVSException;

	/**
	 * 云台控制响应
	 * 
	 * @param msg
	 *            cmd
	 * @param resultCode
	 *            结果码
	 * @param rspMsgType
	 *            响应消息类型
	 * @param rspMsg
	 *            响应消息体
	 */
	void ptzCtrlRsp(NssCmd msg, short rspMsgType, String rspMsg, int resultCode);

	/**
	 * 查询HOME点业务
	 * 
	 * @param cmd
	 *            命令
	 */
	void getHomePositionReq(NssCmd cmd) throws EIVSException;

	/**
	 * 查询HOME点命令
	 * 
	 * @param cmd
	 *            命令
	 */
	void parseHomePositionReq(NssCmd cmd) throws EIVSException;

	/**
	 * 获取预置位列表
	 * 
	 * @param cmd
	 *            命令
	 */
	void getPreset(NssCmd cmd) throws EIVSException;

	/**
	 * 增加预置位业务
	 * 
	 * @param cmd
	 *            命令
	 */
	void addPresetToEx(NssCmd cmd) throws EIVSException;

	/**
	 * 删除预置位业务
	 * 
	 * @param cmd
	 *            命令
	 */
	void delPresetToEx(NssCmd cmd) throws EIVSException;

	/**
	 * 修改预置位业务
	 * 
	 * @param cmd
	 *            命令
	 */
	void modPresetToEx(NssCmd cmd) throws EIVSException;

	/**
	 * 处理预置位响应
	 * 
	 * @param sipMsgRspBean
	 *            接口返回相关参数
	 */
	void processPresetQueryResponse(SipMsgRspBean sipMsgRspBean);
}
