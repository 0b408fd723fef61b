/*
 * Answers two SMU queries about shared devices through one code path: each public method passes
 * the incoming NSS command and its reply message type to commonDeal. commonDeal decodes the XML,
 * parses the listed devices and looks up each device's shared-resource record by its local device
 * code. It then sends a single reply, either an XML list of the records found with result 0 or no
 * body with an error result.
 */
package com.huawei.pcg.service.media.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuRspTrans;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgReqTrans;
import com.huawei.pcg.service.media.ExdomainRecordFeatureService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

public class ExdomainRecordFeatureServiceImpl implements ExdomainRecordFeatureService
{
   private final static MyLogger LOGGER = MyLogger.getLogger();
   
   @Autowired
   private ShareResInfoDao shareResInfoDao;
   
   /**
    * <br> 功能简述: 查询摄像机在线状态
    * @param msg
    */
   @Override
   public void getDevOnlineStatus(NssCmd msg)
   {
       commonDeal(msg, NssMsgType.NSS_GET_DEV_ONLINE_STATUS_RSP);
   }
   
   /**
    * <br> 功能简述: 获取克隆摄像机关联的原摄像机信息
    * @param msg
    */
   @Override
   public void getCloneOrigDevInfo(NssCmd msg)
   {
       commonDeal(msg, NssMsgType.NSS_CLONE_ORIG_DEV_INFO_RSP);
   }
   
   /**
    * Both request types are parsed with the same online-status parser; only the reply type differs
    * between them.
    */
   private void commonDeal(NssCmd msg, short msgType)
   {
       NssXmlMessage nssXmlMessage = new NssXmlMessage();
       nssXmlMessage.decode(msg.getNssBaseMessage());
       String xmlMsg = nssXmlMessage.getMessage();
       
       // A null or empty XML body gets the error result with no body, as does an empty device list
       // further down.
       if(StringUtils.isEmpty(xmlMsg))
       {
           //返回SMU结果
           CommonMethod.nssSendMsg(msg, msgType, null, 279139001);            
           return;
       }

       LOGGER.info("getCloneOrigDevInfo", "receive msg is:" + MsgUtil.filterPwdLogMessage(xmlMsg));
       List<ShareDevInfoBean> shareDevInfoList = SmuToPcgReqTrans.parseDevOnlineStatusMsg(xmlMsg);
       
       // If no devices could be parsed, the handler answers with an error result and no XML.
       if(CollectionUtils.isEmpty(shareDevInfoList))
       {
           CommonMethod.nssSendMsg(msg, msgType, null, 279139001);
           return;
       }

       // Stays 1, with a null body, when none of the listed devices has a shared record. Devices
       // without a record are dropped, so a request for three devices where one matches is
       // answered with that one device and result 0.
       int result = 1;
       String xmlRsp = null;
       
       List<ShareDevInfoBean> rspShareDevInfoList = new ArrayList<ShareDevInfoBean>();
       for (ShareDevInfoBean shareDevInfo : shareDevInfoList)
       {
           ShareDevInfoBean resultBean = shareResInfoDao.getShareResInfoByLocalDevCode(shareDevInfo.getLocalDevCode());
           if (null != resultBean)
           {
               rspShareDevInfoList.add(resultBean);
           }
       }
          
       if (ListUtils.isListNotEmpty(rspShareDevInfoList))
       {
           result = 0;
           // The reply type also chooses the builder: -20222 uses the clone-original builder, and
           // any other type uses the online-status builder.
           if(-20222 == msgType)
           {
               xmlRsp = PcgToSmuRspTrans.constructCloneOrigDevInfoRsp(rspShareDevInfoList);
           }
           else
           {
               xmlRsp = PcgToSmuRspTrans.constructDevOnlineStatusRsp(rspShareDevInfoList);
            }
           LOGGER.info("getCloneOrigDevInfo", "msgType" + msgType + "---------xmlRsp is:-----------" +xmlRsp);
       }
       
       CommonMethod.nssSendMsg(msg, msgType, xmlRsp, result);
   }
}
