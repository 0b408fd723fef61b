/*
 * Handles adding, modifying, removing and querying the nodes of an external domain, and stores
 * them through ExDomainNodeInfoDao. Each operation reads the instance fields, which must be filled
 * through the setters before the call. taskID only labels the returned MaintainOperationResult,
 * and originData is not read. Add, modify and remove copy those fields into an ExDomainNodeInfo
 * with getExDomainNodeInfo and pass it to the DAO as a one-element list. Query works the other
 * way: it copies each stored record back into the fields and serialises them with updateJSONArray,
 * so after a query the fields hold the last record read.
 */
package com.huawei.pcg.csp.mml;

import com.huawei.csp.om.cmsdk.configitembase.MaintainOperationResult;
import com.huawei.csp.om.modeldef.annotation.Configuration;
import com.huawei.pcg.common.util.RegexpUtil;
import com.huawei.pcg.dao.ExDomainNodeInfoDao;
import com.huawei.pcg.dao.bean.ExDomainNodeInfo;

import java.util.LinkedList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.web.context.ContextLoader;

@Configuration("ExDomainNode")
public class ExDomainNode
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ExDomainNode.class);

    private static final int EXDOMAIN_NODE_CODE_MAX_LENGTH = 32; // 网元编码最大长度

    /**
     * Looked up by bean name from the current Spring web application context when the object is
     * constructed, so construction depends on such a context being registered.
     */
    private ExDomainNodeInfoDao exDomainNodeInfoDao = (ExDomainNodeInfoDao)ContextLoader.getCurrentWebApplicationContext().getBean("exDomainNodeInfoDao");

    private String exDomainCode;

    private String nodeCode;

    private String nodeName;

    private String ip;

    /**
     * A primitive, so it is 0 when never set, and that 0 is copied into the bean and the JSON
     * output.
     */
    private int port;

    /**
     * 新增级联网元配置
     *
     * @param taskID 事务ID
     * @param originData 原始数据
     * @return MaintainOperationResult 函数返回结果
     */
    public MaintainOperationResult addExDomainNode(String taskID, String originData)
    {
        LOGGER.info("ExDomainNodeInfo Add Begin!");

        int resqCode = 0;
        MaintainOperationResult result = new MaintainOperationResult(taskID);
        JSONObject resultJson = new JSONObject();

        // The bean copies the current field values. validateNodeInfo returns 0 when they pass, and
        // any non-zero code is put into the result as it stands.
        ExDomainNodeInfo exDomainNodeInfo = getExDomainNodeInfo();
        // 1、级联网元配置
        // 1.1、入参校验
        resqCode = exDomainNodeInfo.validateNodeInfo();
        if(0 == resqCode)
        {
            List<ExDomainNodeInfo> exDomainNodeList = new LinkedList<ExDomainNodeInfo>();
            exDomainNodeList.add(exDomainNodeInfo);

            // 1.2、外域网元数量校验
            int size = exDomainNodeList.size() + exDomainNodeInfoDao.getExistExDomainNodeCount(exDomainCode);
            if(size > 128)
            {
                LOGGER.error("extren doamain number over max number!");
                resqCode = 279139015;
            }
            else
            {
                // 1.3、数据更新到数据库
                exDomainNodeInfoDao.addExDomainNodeInfo(exDomainNodeList);
            }
        }

        // 2、result 结果处理
        if(0 != resqCode)
        {
            result.setResult(resqCode);
            // Every non-zero code other than the count-limit one, including each code from
            // validateNodeInfo, gets the generic illegal-parameter message.
            if(resqCode == 279139015)
            {
                result.setStrDesc("extren doamain number over max number!");
                result.setStrDesc_zh("\u7f51\u5143\u914d\u7f6e\u6570\u91cf\u8d85\u8fc7\u6700\u5927\u4e0a\u9650\uff01");
            }
            else {
                result.setStrDesc("add parameter illegal!");
                result.setStrDesc_zh("\u7f51\u5143\u914d\u7f6e\u65b0\u589e\u5165\u53c2\u5f02\u5e38\uff01");
            }
        }

        LOGGER.info("ExDomainNodeInfo Add end!");

        // resultJson is never filled, so the return data is an empty JSON object on success and on
        // failure.
        result.setReturnData(resultJson);
        return result;
    }

    /**
     * 修改级联网元配置
     *
     * @param taskID 事务ID
     * @param originData 原始数据
     * @return MaintainOperationResult 函数返回结果
     */
    public MaintainOperationResult modifyExDomainNode(String taskID, String originData)
    {
        LOGGER.info("ExDomainNodeInfo Modify Begin!");

        int resqCode = 0;
        MaintainOperationResult result = new MaintainOperationResult(taskID);
        JSONObject resultJson = new JSONObject();

        ExDomainNodeInfo exDomainNodeInfo = getExDomainNodeInfo();
        // 1、级联网元修改
        // 1.1、入参校验
        resqCode = exDomainNodeInfo.validateNodeInfo();
        if(0 == resqCode)
        {
            List<ExDomainNodeInfo> exDomainNodeList = new LinkedList<ExDomainNodeInfo>();
            exDomainNodeList.add(exDomainNodeInfo);

            // 1.2、修改数据合法性校验
            ExDomainNodeInfo nodeInfo = exDomainNodeInfoDao.getExDomainNodeInfoByNodeCode(exDomainNodeInfo.getNodeCode());
            if(! nodeInfo.getExDomainCode().equals(exDomainCode))
            {
                LOGGER.info("other extern domain has this node!");
                resqCode = 279139016;
            }
            else
            {
                // 1.3、数据更新到数据库
                exDomainNodeInfoDao.updataExDomainNodeList(exDomainNodeList);
            }
        }

        // 2、result 结果处理
        if(0 != resqCode)
        {
            result.setResult(resqCode);
            // As in add, all validation failures share one generic message, and only the ownership
            // mismatch gets its own.
            if(resqCode == 279139016)
            {
                result.setStrDesc("other extern domain has this node!!");
                result.setStrDesc_zh("\u5176\u4ed6\u5916\u57df\u6301\u6709\u8be5\u7f51\u5143\uff01");
            }
            else {
                result.setStrDesc("modify parameter illegal!");
                result.setStrDesc_zh("\u7f51\u5143\u914d\u7f6e\u4fee\u6539\u5165\u53c2\u5f02\u5e38\uff01");
            }
        }

        LOGGER.info("ExDomainNodeInfo Modify end!");

        result.setReturnData(resultJson);
        return result;
    }


    /**
     * 删除级联网元配置
     *
     * @param taskID 事务ID
     * @param originData 原始数据
     * @return MaintainOperationResult 函数返回结果
     */
    public MaintainOperationResult removeExDomainNode(String taskID, String originData)
    {
        LOGGER.info("ExDomainNodeInfo Delete Begin!");

        MaintainOperationResult result = new MaintainOperationResult(taskID);
        JSONObject resultJson = new JSONObject();

        // 1、开始删除级联网元信息
        result.setReturnData(resultJson);

        // 1.1、入参校验编码
        if(null == exDomainCode || exDomainCode.isEmpty() || exDomainCode.equals(""))
        {
            result.setResult(279140000);
            result.setStrDesc("extern domian code error!");
            result.setStrDesc_zh("\u5916\u57df\u7f16\u7801\u7f16\u8f93\u5165\u4e0d\u6b63\u786e!");

            return result;
        }

        // 1.2、入参校验网元编码
        if (!RegexpUtil.checkResCodeNode(nodeCode, EXDOMAIN_NODE_CODE_MAX_LENGTH))
        {
            result.setResult(279140000);
            result.setStrDesc("domain node error!");
            result.setStrDesc_zh("\u7f51\u5143\u7f16\u7801\u8f93\u5165\u4e0d\u6b63\u786e\uff01");

            return result;
        }

        // Any exception from building or deleting is caught, not only data-access ones, and
        // becomes a failure result instead of propagating.
        try
        {
            ExDomainNodeInfo exDomainNodeInfo = getExDomainNodeInfo();
            List<ExDomainNodeInfo> exDomainNodeList = new LinkedList<ExDomainNodeInfo>();
            exDomainNodeList.add(exDomainNodeInfo);

            exDomainNodeInfoDao.delExDomainNodeInfoByList(exDomainNodeList);
        }
        catch (Exception e)
        {
            LOGGER.error("ExDomainNodeInfo Delete Fail!", e);
            result.setResult(279139000);
            result.setStrDesc("ExDomainNodeInfo Delete Fail!");
            result.setStrDesc_zh("\u7f51\u5143\u5220\u9664\u5931\u8d25\uff01");
        }

        LOGGER.info("ExDomainNodeInfo Delete End!");

       return result;
    }

    /**
     * 查询级联网元配置
     *
     * @param taskID
     * @param originData
     * @return
     */
    public MaintainOperationResult queryExDomainNode(String taskID, String originData)
    {

        MaintainOperationResult result = new MaintainOperationResult(taskID);
        JSONObject resultJson = new JSONObject();
        JSONArray resultData = new JSONArray();

        try
        {
            // The exDomainCode field selects the domain. A null list leaves the data array empty
            // and the call still reports no error.
            List<ExDomainNodeInfo> exDomainNodeList = exDomainNodeInfoDao.getExDomainNodeInfo(exDomainCode);
            if (null != exDomainNodeList)
            {
                for (ExDomainNodeInfo index : exDomainNodeList)
                {
                   // Each record is copied into the instance fields because updateJSONArray reads
                   // them from there. exDomainCode is not overwritten and keeps the queried value.
                   nodeCode = index.getNodeCode();
                   nodeName = index.getNodeName();
                   ip = index.getIp();
                   port = index.getPort();

                   updateJSONArray(resultData);
               }
            }
        }
        catch (DataAccessException e)
        {
            LOGGER.error("exDomainQuery fail!", e);
            result.setResult(279139000);
            result.setStrDesc("exDomainQuery fail!");
            result.setStrDesc_zh("\u7f51\u5143\u4fe1\u606f\u67e5\u8be2\u5931\u8d25\uff01");
        }
        resultJson.put("data", resultData);
        result.setReturnData(resultJson);

        return result;
    }

    /**
     * Builds a new bean from the current field values. Add, modify and remove all call it, so
     * their input is whatever the setters or a prior query last stored.
     */
    public ExDomainNodeInfo getExDomainNodeInfo()
    {
        ExDomainNodeInfo exDomainNodeInfo = new ExDomainNodeInfo();

        exDomainNodeInfo.setExDomainCode(exDomainCode);
        exDomainNodeInfo.setNodeCode(nodeCode);
        exDomainNodeInfo.setNodeName(nodeName);
        exDomainNodeInfo.setIp(ip);
        exDomainNodeInfo.setPort(port);

        return exDomainNodeInfo;
    }

    /**
     * Appends one JSON object holding the five fields under their own names. For example, a record
     * with port 8080 yields an entry whose port is the number 8080.
     */
    private void updateJSONArray(JSONArray resultData)
    {
        JSONObject resultJson = new JSONObject();

        resultJson.put("exDomainCode", exDomainCode);
        resultJson.put("nodeCode", nodeCode);
        resultJson.put("nodeName", nodeName);
        resultJson.put("ip", ip);
        resultJson.put("port", port);

        resultData.add(resultJson);
    }

    public String getExDomainCode()
    {
        return exDomainCode;
    }

    public void setExDomainCode(String exDomainCode)
    {
        this.exDomainCode = exDomainCode;
    }

    public String getNodeCode()
    {
        return nodeCode;
    }

    public void setNodeCode(String nodeCode)
    {
        this.nodeCode = nodeCode;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

}
