/*
 * Configures and lists the protocols used to interconnect the local domain with external domains.
 * domainProtConf parses the jsonDomainPortList field as a JSON array of protocolType and
 * localDomainCode entries. It drops entries whose protocol type is already stored with the same
 * connected domain code, then passes the rest to the domain service for validation and applying.
 * queryDomainProtList reads the stored protocol records and returns each as a protocolType and
 * exDomainCode object under "data". Because a query overwrites the protocolType and exDomainCode
 * fields, their values afterwards belong to the last stored record.
 */
package com.huawei.pcg.csp.mml;

import com.huawei.csp.om.cmsdk.configitembase.MaintainOperationResult;
import com.huawei.csp.om.modeldef.annotation.Configuration;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.dao.DomainProtocolInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.service.edm.bean.LocalDomainInfo;
import com.huawei.pcg.service.edm.bean.LocalDomainInfoListBean;
import com.huawei.pcg.service.edm.impl.DomainServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.ContextLoader;

@Configuration("DomainProtocol")
public class DomainProtocol
{

    private static final Logger LOGGER = LoggerFactory.getLogger(DomainProtocol.class);
    /**
     * Both collaborators come from the current web application context at construction time, and
     * the domain service is cast to the concrete DomainServiceImpl.
     */
    private DomainServiceImpl domainService = (DomainServiceImpl) ContextLoader.getCurrentWebApplicationContext().getBean("domainService");
    private DomainProtocolInfoDao domainProtocolInfoDao = (DomainProtocolInfoDao) ContextLoader.getCurrentWebApplicationContext().getBean("domainProtocolInfoDao");

    /**
     * 协议配置JSON串
     */
    private String jsonDomainPortList;
    /**
     * 协议类型
     */
    private int protocolType;
    /**
     * 域代码
     */
    private String exDomainCode;

    /**
     * 命令执行函数，配置跨域协议
     * 
     * @param taskID
     * @param originData
     */
    public MaintainOperationResult domainProtConf(String taskID, String originData)
    {
        LOGGER.info("domainProtConf begin!");
        MaintainOperationResult result = new MaintainOperationResult(taskID);
        JSONObject resultJson = new JSONObject();

        LocalDomainInfoListBean localDomainInfoBean = new LocalDomainInfoListBean();
        // 通过返回的Json串，生成本地域信息列表
        LOGGER.info("jsonDomainPortList:" + jsonDomainPortList);
        // Parsing, the database read below and the per-entry field reads all happen before the try
        // block, so a failure in any of them propagates to the caller instead of becoming result
        // code 279139000.
        JSONArray jsonArray = JSONArray.fromObject(jsonDomainPortList);
        LOGGER.info("jsonArray  Count :" + jsonArray.size());

        // 从数据库中获取本地域与协议信息列表
        List<DomainProtocolInfo> localDomainInfoList = this.domainProtocolInfoDao.getDomainProtocolInfoList();

        // 将本地域与协议信息列表转化为Map类型
        Map<Integer, DomainProtocolInfo> domainProtocolInfoMap = this.domainProtListToMap(localDomainInfoList);

        List<LocalDomainInfo> localDomainInfList = new ArrayList<LocalDomainInfo>();
        // An empty array leaves the list empty, and that empty list is still passed on to
        // validation and configuration.
        if (jsonArray != null && jsonArray.size() > 0)
        {
            for (int i = 0; i < jsonArray.size(); i++)
            {
                LocalDomainInfo localDomainInfo = new LocalDomainInfo();
                // Both getInt and getString throw if an entry lacks protocolType or
                // localDomainCode, so every entry must carry both keys.
                Integer protType = jsonArray.getJSONObject(i).getInt("protocolType");
                String localDomainCode = jsonArray.getJSONObject(i).getString("localDomainCode");

                localDomainInfo.setProtocolType(protType);
                localDomainInfo.setLocalDomainCode(localDomainCode);
                LOGGER.info("protocolType:" + protType + "localDomainCode:" + localDomainCode);

                // 如果数据库中无相同协议信息(或有相同的协议信息，但域代码不一致)，则构造完整的信息
                if (!domainProtocolInfoMap.containsKey(protType)
                        || !localDomainCode.equals(domainProtocolInfoMap.get(protType).getConnDomainCode()))
                {
                    localDomainInfList.add(localDomainInfo);
                }
            }
        }
        try
        {
            localDomainInfoBean.setLocalDomainInfo(localDomainInfList);
            // 校验配置的协议信息的合法性
            int rspCode = this.domainService.checkConfigProtocalData(localDomainInfoBean, NssMsgType.NSS_CONFIG_EXDOMAIN_PROTOCOL_REQ);
            LOGGER.info(" rspCode:" + rspCode);
            if (0 == rspCode && localDomainInfoBean != null)
            {
                // 域的协议配置
                rspCode = this.domainService.processConfigProtocol(localDomainInfoBean.getLocalDomainInfo());
            }
            if (rspCode != 0)
            {
                result.setResult(rspCode);
                result.setStrDesc("exDomain info add error!");
                result.setStrDesc_zh("互联协议配置失败！");
            }
        }
        catch (Exception e)
        {
            LOGGER.error("exDomain info add error!", e);
            // Any exception from validation or configuration becomes 279139000; when both steps
            // return 0, the result keeps its initial state.
            result.setResult(279139000);
            result.setStrDesc("exDomain info add error!");
            result.setStrDesc_zh("互联协议配置失败！");
        }
        // The returned object stays empty; callers learn the outcome only from the result code and
        // descriptions.
        result.setReturnData(resultJson);

        LOGGER.info("domainProtConf end!");
        return result;

    }

    /**
     * 查询互联的协议和域列表
     * 
     * @param taskID
     * @param originData
     * @return
     */
    public MaintainOperationResult queryDomainProtList(String taskID, String originData)
    {
        LOGGER.info("queryDomainProtList begin!");
        MaintainOperationResult result = new MaintainOperationResult(taskID);

        JSONObject resultJson = new JSONObject();
        JSONArray resultData = new JSONArray();
        int rspCode = 0;
        // 查询本地域与跨域协议的信息
        try
        {
            // Here the DAO call sits inside the try, so a read failure yields 279139000 while the
            // data collected so far is still returned.
            List<DomainProtocolInfo> localDomainInfoList = this.domainProtocolInfoDao.getDomainProtocolInfoList();
            // 本地域与协议信息列表为空 不更新
            if (localDomainInfoList != null && localDomainInfoList.size() > 0)
            {
                for (DomainProtocolInfo index : localDomainInfoList)
                {
                    // 更新跨域信息代码
                    this.protocolType = index.getPotocolType();
                    this.exDomainCode = index.getConnDomainCode();
                    // 返回data封装成JSON字符串
                    this.updateJSONArray(resultData);
                }
            }
        }
        catch (Exception e)
        {
            rspCode = 279139000;
            LOGGER.error("localDomain query error:", e);
        }
        if (rspCode != 0)
        {
            result.setResult(rspCode);
            result.setStrDesc("localDomain query error!");
            result.setStrDesc_zh("互联协议查询失败！");
        }
        // 查询结果返回
        resultJson.put("data", resultData);
        result.setReturnData(resultJson);
        LOGGER.info("queryDomainProtList end!");
        return result;

    }

    /**
     * 将节点信息添加到Json数组中
     * 
     * @param resultData json数组
     */
    private void updateJSONArray(JSONArray resultData)
    {
        // Builds one entry from the instance fields rather than from parameters, so callers must
        // set protocolType and exDomainCode first.
        JSONObject resultJson = new JSONObject();
        resultJson.put("protocolType", this.protocolType);
        resultJson.put("exDomainCode", this.exDomainCode);
        resultData.add(resultJson);
    }

    /**
     * 将互联域协议信息链表转化为Map
     * 
     * @param domainProtocolInfoList 互联域与协议信息链表
     * @return 互联域与协议信息Map
     */
    private Map<Integer, DomainProtocolInfo> domainProtListToMap(List<DomainProtocolInfo> domainProtocolInfoList)
    {
        // When protocol types repeat, the first record in list order wins; a null or empty list
        // yields an empty map, which makes every requested entry count as new.
        Map<Integer, DomainProtocolInfo> domainProtInfoMap = new HashMap<Integer, DomainProtocolInfo>();

        if (domainProtocolInfoList != null && domainProtocolInfoList.size() > 0)
        {
            for (DomainProtocolInfo index : domainProtocolInfoList)
            {
                if (!domainProtInfoMap.containsKey(index.getPotocolType()))
                {
                    domainProtInfoMap.put(index.getPotocolType(), index);
                }
            }
        }

        return domainProtInfoMap;
    }

    /** Getter method Of jsonDomainPortList */
    public String getJsonDomainPortList()
    {
        return jsonDomainPortList;
    }

    /** Setter method Of jsonDomainPortList */
    public void setJsonDomainPortList(String jsonDomainPortList)
    {
        // domainProtConf reads this value as its only request input besides the database, so it
        // must be set before that command runs.
        this.jsonDomainPortList = jsonDomainPortList;
    }

    /** Getter method Of protocolType */
    public int getProtocolType()
    {
        return protocolType;
    }

    /** Setter method Of protocolType */
    public void setProtocolType(int protocolType)
    {
        this.protocolType = protocolType;
    }

    /** Getter method Of exDomainCode */
    public String getExDomainCode()
    {
        return exDomainCode;
    }

    /** Setter method Of exDomainCode */
    public void setExDomainCode(String exDomainCode)
    {
        this.exDomainCode = exDomainCode;
    }

}
