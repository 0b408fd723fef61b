/*
 * Relays device status queries to external domains and completes them when the SIP reply arrives.
 * getDeviceStatus passes the NSS command and the shared deviceStatusMap to the inherited
 * queryDeviceInfoOrStatus. processExdomainDeviceStatusResponse reads that map by the reply's
 * message sequence, sends NSS_GET_DEVICE_STATUS_RSP to the stored command, then removes the entry
 * and cancels the "CATALOG" timer task for that sequence. A reply whose sequence has no entry in
 * the map is dropped without any NSS message.
 */
package com.huawei.pcg.service.catalog.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.DeviceStatusRspBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.catalog.CommCatalogClientProcess;
import com.huawei.pcg.service.catalog.DeviceStatusClientService;
import com.huawei.pcg.service.catalog.bean.CatalogSessionBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DeviceStatusClientServiceImpl extends CommCatalogClientProcess implements DeviceStatusClientService
{
    /**
     * 设备在线状态查询 日志打印
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Static, so every instance shares the same pending sessions. The map is keyed by the SIP
     * message sequence that the reply carries.
     */
    private static Map<Integer, CatalogSessionBean> deviceStatusMap = new ConcurrentHashMap<Integer, CatalogSessionBean>();

    private ScheduledManager scheduleManager = ScheduledManager.getInstance();
    

    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();


    @Override
    public void processExdomainDeviceStatusResponse(SipMsgRspBean sipMsgRspBean)
    {
        int msgSeq = sipMsgRspBean.getMsgSeq();
        Object object = MsgTransHandler.executeSipRespXmlToBean(sipMsgRspBean.getSipContent(),
                sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType());

        // The session is looked up before the type check, so even a reply that cannot be parsed
        // still completes and clears its pending session.
        CatalogSessionBean catalogSessionBean = deviceStatusMap.get(msgSeq);
        
        // instanceof is false for null, so a failed parse also takes this path: empty body, code
        // 1, then cleanup.
        if (!(object instanceof DeviceStatusRspBean))
        {
            if (null != catalogSessionBean)
            {
                CommonMethod.nssSendMsg(catalogSessionBean.getMsg(), NssMsgType.NSS_GET_DEVICE_STATUS_RSP, "",
                        1);
                LOGGER.info("get device status msg fail");
                deviceStatusMap.remove(msgSeq);
                scheduleManager.cancelTimerTask(msgSeq, "CATALOG");
                LOGGER.info("processExdomainDeviceStatusResponse", "parameter validate failed.");
            }
            return;
        }
        LOGGER.info("processExdomainDeviceStatusResponse", "parameter validate success.");
        DeviceStatusRspBean sipDeviceStatusRespBean = (DeviceStatusRspBean) object;
        String result = sipDeviceStatusRespBean.getResultCode();
        LOGGER.info("processExdomainDeviceStatusResponse",
                "sipDeviceStatusRespBean:" + sipDeviceStatusRespBean.toString());
        if (null != catalogSessionBean)
        {
            // Only result code "0" counts as success. Any other value, including null, sends code
            // 1.
            if ("0".equals(result))
            {
                
                try
                {
                    // The domain is looked up by the reply's source code. If getExdomainInfo
                    // throws EIVSException, the requester receives code 1.
                    ExternDomainInfo info = domainInfoMemory.getExdomainInfo(sipMsgRspBean.getSrcCode());
                    Document doc = DocumentHelper.createDocument();
                    Element devceInfo = doc.addElement("Content").addElement("ShareDevInfo");
                    //add deviceId
                    devceInfo.addElement("DeviceID").addText(catalogSessionBean.getDeviceConnId());
                    //add localdevcode
                    devceInfo.addElement("LocalDevCode").addText(catalogSessionBean.getDeviceConnId()+"#"+info.getId());
                    // "1" maps to ON. Any other online value, null included, maps to OFF.
                    if ("1".equals(sipDeviceStatusRespBean.getOnline()))
                    {
                        devceInfo.addElement("IsOnline").addText("ON");
                    }
                    else
                    {
                        devceInfo.addElement("IsOnline").addText("OFF");
                    }
                    devceInfo.addElement("IsGuard").addText(catalogSessionBean.getIsGuard());
                    CommonMethod.nssSendMsg(catalogSessionBean.getMsg(), NssMsgType.NSS_GET_DEVICE_STATUS_RSP,
                            doc.asXML(), 0);
                    LOGGER.info("get device status msg successful,xml is " + doc.asXML());
                }
                catch (EIVSException e)
                {
                    LOGGER.error("extern domain is not exist");
                    CommonMethod.nssSendMsg(catalogSessionBean.getMsg(), NssMsgType.NSS_GET_DEVICE_STATUS_RSP, "",
                            1);
                }
            }
            else
            {
                CommonMethod.nssSendMsg(catalogSessionBean.getMsg(), NssMsgType.NSS_GET_DEVICE_STATUS_RSP, "",
                        1);
                LOGGER.info("get device status msg fail");
            }
            // This runs after success and after every failure branch, so each pending session is
            // answered once and its timer task under this sequence is cancelled.
            deviceStatusMap.remove(msgSeq);
            scheduleManager.cancelTimerTask(msgSeq, "CATALOG");
        }

    }

    @Override
    public void getDeviceStatus(NssCmd cmd)
    {
        try
        {
            // Passes this class's map, so the inherited query works on the same sessions that
            // processExdomainDeviceStatusResponse later reads.
            super.queryDeviceInfoOrStatus(cmd, deviceStatusMap);
        }
        catch (EIVSException e)
        {
            LOGGER.error("getDeviceStatus", String.valueOf(279139001), "excuteCatalogQuery error", e);
            // The NSS error code is the exception's errorNo parsed as an int.
            CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_GET_DEVICE_STATUS_RSP, "", Integer.parseInt(e.getErrorNo()));
        }
    }
}
