/*
 * Handles a request arriving over NSS to change the transmission protocol of shared devices. It
 * decodes the XML body, parses the device list, updates the database by local device code and
 * answers with NSS_MODIFY_TRANS_PROTOCOL_RSP.
 */
package com.huawei.pcg.service.device.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgReqTrans;
import com.huawei.pcg.service.device.DevTransProtocolService;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;

/**
 * 修改设备传输协议类
 */
public class DevTransProtocolServiceImpl implements DevTransProtocolService
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    /**
     * SMU修改共享源传输协议的接口nss响应
     *
     * @see com.huawei.pcg.service.device.DevTransProtocolService#modifyTransProtocol(com.huawei.nss.bean.NssCmd)
     */
    @Override
    public void modifyTransProtocol(NssCmd msg)
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        // 从commd中取出body的内容转换成NssMessage
        nssXmlMessage.decode(msg.getNssBaseMessage());
        // 将NssMessage转成String
        String xmlMsg = nssXmlMessage.getMessage();
        // An empty body returns without sending any response.
        if (StringUtils.isEmpty(xmlMsg))
        {
            LOGGER.warn("modifyTransProtocol, the xml msg is blank.");
            return;
        }
        LOGGER.info("modifyTransProtocol", "receive msg is:" + MsgUtil.filterPwdLogMessage(xmlMsg));

        // Parsing yields one bean per device to change. An empty list also returns without a
        // response.
        List<ShareDevInfoBean> shareDevInfoList = SmuToPcgReqTrans.parseTransProtocolModMsg(xmlMsg);
        if (CollectionUtils.isEmpty(shareDevInfoList))
        {
            LOGGER.info("modifyTransProtocol", "The shareDevInfoList is empty.");
            return;
        }
        // A database error is logged and answered with result 1 instead of the success reply below.
        try
        {
            shareResInfoDao.updateTransProtocolByLocalDevCode(shareDevInfoList);
        }
        catch (DataAccessException e)
        {
            LOGGER.error("modifyTransProtocol", "access database error.", e);
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_MODIFY_TRANS_PROTOCOL_RSP, null, 1);
            return;
        }
        // nss回调
        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_MODIFY_TRANS_PROTOCOL_RSP, null, 0);
    }

}
