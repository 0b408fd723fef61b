/*
 * Handles three NSS commands for the nodes of an external-domain cluster: configuring them (adding
 * or updating), listing them and deleting them. Each handler decodes the XML body from the NssCmd
 * and maps it to an ExDomainNodeInfoListBean with XmlTools. It then works through
 * ExDomainNodeInfoDao and answers with CommonMethod.nssSendMsg, using the matching response type
 * and a result code in which 0 means success. An empty body is the one case that returns without
 * any reply. Configuration validates the whole batch and checks the node limit before writing,
 * then applies updates and inserts inside one Spring transaction.
 */
package com.huawei.pcg.service.edm.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.XmlTools;
import com.huawei.pcg.dao.ExDomainNodeInfoDao;
import com.huawei.pcg.dao.bean.ExDomainNodeInfo;
import com.huawei.pcg.dao.bean.ExDomainNodeInfoListBean;
import com.huawei.pcg.service.edm.ExDomainNodeService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class ExDomainNodeServiceImpl implements ExDomainNodeService
{
    //集群下最大注册节点个数
    public static final int MAX_EXDOMAIN_NODE_NUM = 128;

    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Every node lookup, count, insert, update and delete in this class goes through this DAO.
     */
    @Autowired
    private ExDomainNodeInfoDao exDomainNodeInfoDao;

    /**
     * Drives the programmatic transaction in configExDomainNode, so that its update and insert
     * steps commit or roll back together.
     */
    @Autowired
    private DataSourceTransactionManager transactionManager;

    // 配置外域集群
    @Override
    public void configExDomainNode(NssCmd msg)
    {

        // Decodes the raw NSS message into its XML text; every later step works on that string.
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();

        //定义返回码
        int respCode = 0;
        // An empty body ends the call without sending any response, unlike a parse failure below,
        // which replies with 279139001.
        if (StringUtils.isEmpty(xmlMsg))
        {
            return;
        }
        LOGGER.info("configExDomainNode",
                "pcg receive msg is:" + MsgUtil.filterPwdLogMessage(xmlMsg));
        ExDomainNodeInfoListBean exDomainNodeInfoList = XmlTools.transXml2Bean(
                xmlMsg, ExDomainNodeInfoListBean.class);
        if (null == exDomainNodeInfoList)
        {
            /**
             * <p>
             * 有参数为空或者解析报文错误 添加日志，返回错误码 错误码：279139001
             */
            respCode = 279139001;
            LOGGER.error("configExDomainNode", respCode + "", "pcg decode xml error");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_CONFIG_EXDOMAIN_NODE_RSP, null, respCode);
            return;
        }
        List<ExDomainNodeInfo> exDomainNodeList = exDomainNodeInfoList
                .getExDomainNodeList();
        // Nodes already stored under the same domain code go to updateList and unknown node codes
        // go to addList. Both lists are written only after every node has passed the checks, so a
        // rejected batch leaves the database untouched.
        List<ExDomainNodeInfo> addList = new ArrayList<ExDomainNodeInfo>();
        List<ExDomainNodeInfo> updateList = new ArrayList<ExDomainNodeInfo>();
        try
        {
            String exDomainCode = "";
            for (ExDomainNodeInfo exDomainNodeInfo : exDomainNodeList)
            {
                // The domain code comes from the list bean, not from the node, and is copied onto
                // each node below so that stored rows carry the batch's domain.
                exDomainCode = exDomainNodeInfoList.getExDomainCode();
                // The first node that fails its own validation aborts the whole batch, and its
                // nonzero code becomes the response code.
                respCode = exDomainNodeInfo.validateNodeInfo();
                //校验异常
                if (0 != respCode)
                {
                    CommonMethod.nssSendMsg(msg, NssMsgType.NSS_CONFIG_EXDOMAIN_NODE_RSP, null, respCode);
                    return;
                }
                exDomainNodeInfo.setExDomainCode(exDomainCode);

                //查询外域节点是否存在
               ExDomainNodeInfo nodeInfo = exDomainNodeInfoDao.getExDomainNodeInfoByNodeCode(exDomainNodeInfo.getNodeCode());

               // A node code may exist under only one domain. An existing row under the same
               // domain turns this entry into an update, while a row under a different domain
               // rejects the batch with 279139016.
               if (null != nodeInfo)
               {
                   //节点属于同一外域，可以更新，下面更新
                   if(nodeInfo.getExDomainCode().equals(exDomainCode))
                   {
                       updateList.add(exDomainNodeInfo);
                       continue;

                   }                   //nodeCode在别的外域下，不能新增
                   LOGGER.error("exdomain node is exist, the nodecode:" + exDomainNodeInfo.getNodeCode());
                   CommonMethod.nssSendMsg(msg, NssMsgType.NSS_CONFIG_EXDOMAIN_NODE_RSP, "",279139016);
                   return;

               }

               addList.add(exDomainNodeInfo);
            }
            //检查外域节点个数
            //addList肯定是新增的
            int size =  addList.size() + exDomainNodeInfoDao.getExistExDomainNodeCount(exDomainCode);
            if(size > MAX_EXDOMAIN_NODE_NUM)
            {
                LOGGER.info("configExDomainNode", " exdoamin node size " + size + "bigger than max num " + MAX_EXDOMAIN_NODE_NUM);
                CommonMethod.nssSendMsg(msg, NssMsgType.NSS_CONFIG_EXDOMAIN_NODE_RSP, "",279139015);
                return;
            }

        }
        catch (RuntimeException e)
        {
            // Any runtime failure in the lookups or the count is answered with 5005, and nothing
            // has been written at this point.
            LOGGER.error("configExDomainNode", "5005",
                    " IVS database access exception. ", e);
            respCode = 5005;
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_CONFIG_EXDOMAIN_NODE_RSP, null, respCode);
            return;
        }

        // The default definition gives propagation REQUIRED and the data source's default
        // isolation level.
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        TransactionStatus status = transactionManager.getTransaction(def);
        try
        {
            // Updates run before inserts, and both sit in the one transaction, so a failure in
            // either rolls back both.
            if(!updateList.isEmpty())
            {
                exDomainNodeInfoDao.updataExDomainNodeList(updateList);
            }

            if(!addList.isEmpty())
            {
                exDomainNodeInfoDao.addExDomainNodeInfo(addList);
            }
            transactionManager.commit(status);
        }
        catch (RuntimeException e)
        {   //入库失败，事物回滚
            // After the rollback the code falls through to the final reply carrying 279139000.
            transactionManager.rollback(status);
            respCode = 279139000;
            LOGGER.error("configExDomainNode", "5005",
                    " IVS database access exception. ", e);
        }
        // Reached after both commit and rollback, so the reply carries 0 on success or 279139000
        // after a rollback.
        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_CONFIG_EXDOMAIN_NODE_RSP, null, respCode);
    }

    // 查询外域集群
    @Override
    public void getExDomainNode(NssCmd msg)
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();

        // 定义返回码
        int respCode = 0;

        if (StringUtils.isEmpty(xmlMsg))
        {
            return;
        }
        LOGGER.info("getExDomainNode",
                "pcg receive msg is:" + MsgUtil.filterPwdLogMessage(xmlMsg));

        // 解析xml
        ExDomainNodeInfoListBean exDomainNodeInfoList = XmlTools.transXml2Bean(
                xmlMsg, ExDomainNodeInfoListBean.class);
        if (null == exDomainNodeInfoList)
        {
            respCode = 279139001;
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_GET_EXDOMAIN_NODE_RSP, null, respCode);
            LOGGER.debug("IVS pcg xml decode error:" + respCode);
            return;
        }
        // Only the domain code of the request is used; any node entries in the request body are
        // ignored here.
        String exDomainCode = exDomainNodeInfoList.getExDomainCode();

        // 查询外域集群信息
        List<ExDomainNodeInfo> exDomainNodeList = null;
        try
        {
            // Only DataAccessException is caught here; it yields 279139000 and a reply with no
            // body.
            exDomainNodeList = this.exDomainNodeInfoDao
                    .getExDomainNodeInfo(exDomainCode);
        }
        catch (DataAccessException e)
        {
            LOGGER.error("configExDomainNode", e);
            respCode = 279139000;
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_GET_EXDOMAIN_NODE_RSP, null, respCode);
            return;
        }
        // 拼接报文
        String sendXmlBody = consExDomainNodeListRsp(exDomainCode,
                exDomainNodeList);

        // The success reply carries the XML built from the stored nodes, even when there are none.
        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_GET_EXDOMAIN_NODE_RSP, sendXmlBody, respCode);
    }

    // 拼接响应报文
    private String consExDomainNodeListRsp(String exDomainCode,
            List<ExDomainNodeInfo> exDomainNodeList)
    {
        // Builds a Content root holding ExDomainCode and an ExDomainNodeList with one
        // ExDomainNodeInfo per node (NodeCode, NodeName, IP, Port), and returns it serialized by
        // dom4j.
        Document domainDocument = DocumentHelper.createDocument();

        Element root = domainDocument.addElement("Content");

        Element code = root.addElement("ExDomainCode");
        code.addText(exDomainCode);

        Element nodelist = root.addElement("ExDomainNodeList");
        // A null or empty list still produces an empty ExDomainNodeList element, so the reply
        // keeps the same outer shape.
        if (null != exDomainNodeList && !exDomainNodeList.isEmpty())
        {
            Element exDomainNodeInfo = null;
            Element nodeCode = null;
            Element nodeName = null;
            Element ip = null;
            Element port = null;
            for (ExDomainNodeInfo temp : exDomainNodeList)
            {
                exDomainNodeInfo = nodelist.addElement("ExDomainNodeInfo");
                nodeCode = exDomainNodeInfo.addElement("NodeCode");
                nodeName = exDomainNodeInfo.addElement("NodeName");
                ip = exDomainNodeInfo.addElement("IP");
                port = exDomainNodeInfo.addElement("Port");

                nodeCode.addText(temp.getNodeCode());
                nodeName.addText(temp.getNodeName());
                // An empty or null IP leaves the IP element present but empty rather than omitting
                // it.
                if (StringUtils.isNotEmpty(temp.getIp()))
                {
                    ip.addText(temp.getIp());
                }
                // Port is turned into text by string concatenation.
                port.addText(temp.getPort() + "");
            }
        }

        return domainDocument.asXML();
    }

    @Override
    public void deleteExDomainNode(NssCmd msg)
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg))
        {
            return;
        }

        LOGGER.info("deleteExDomainNode",
                "pcg receive msg is:" + MsgUtil.filterPwdLogMessage(xmlMsg));
        int respCode = 0;
        ExDomainNodeInfoListBean exDomainNodeInfoList = XmlTools.transXml2Bean(
                xmlMsg, ExDomainNodeInfoListBean.class);
        // Parse failure and database failure both fall through to the single reply at the end;
        // success leaves respCode at 0.
        if (null == exDomainNodeInfoList)
        {
            LOGGER.info("deleteExDomainNode", "pcg decode xml error");
            respCode = 279139001;
        }
        else
        {
            try
            {
                List<ExDomainNodeInfo> exDomainNodeList = exDomainNodeInfoList
                        .getExDomainNodeList();
                // The whole node list from the request is handed to the DAO in one call.
                this.exDomainNodeInfoDao
                        .delExDomainNodeInfoByList(exDomainNodeList);
            }
            catch (DataAccessException e)
            {
                LOGGER.error("deleteExDomainNode", "5005",
                        " IVS database access exception. ", e);
                // A database failure is reported with the database-failure code.
                respCode = 279139000;
            }
        }
        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_DEL_EXDOMAIN_NODE_RSP, null, respCode);
    }
}
