/*
 * Exposes one system property, StrongPassword, for query and modification. Modify reads
 * configName, configValue and configType from instance fields that must be set beforehand. It
 * accepts only the name StrongPassword with the value true or false and writes through
 * ConfigUtil.editPcgProperties. Query ignores the incoming fields, fills all seven with fixed
 * descriptive values plus the current value from Pcg.getExDomainPwdIsStrong, and serialises them
 * with updateJSONArray into a one-element data array. Both methods return a
 * MaintainOperationResult tagged with taskID, and originData is not read.
 */
package com.huawei.pcg.csp.mml;

import com.huawei.csp.om.cmsdk.configitembase.MaintainOperationResult;
import com.huawei.csp.om.modeldef.annotation.Configuration;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.service.log.bean.ConfigInfoBean;
import com.huawei.pcg.service.log.manager.ConfigUtil;
import com.huawei.pcg.sys.conf.Pcg;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 封装PCG系统配置MML
 * PCG系统属性配置信息的管理（查询，修改）
 */
@Configuration("PcgSysConfInfo")
public class PcgSysConfInfo
{
    /**
     * 日志
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(PcgSysConfInfo.class);

    /**
     * 模块类型
     */
    private String moduleType;

    /**
     * 配置类型
     */
    private String configType;

    /**
     * 配置参数名称
     */
    private String configName;

    /**
     * 配置参数描述
     */
    private String configDescription;

    /**
     * 配置参数值
     */
    private String configValue;

    /**
     * 配置参数限制
     */
    private String configLimit;

    /**
     * 配置参数备注
     */
    private String configRemark;

    /**
     * 修改PCG统一配置信息
     *
     * @param taskID
     * @param originData
     * @return
     */
    public MaintainOperationResult modifyPcgSysConfInfo(String taskID, String originData)
    {
        MaintainOperationResult result = new MaintainOperationResult(taskID);
        JSONObject resultJson = new JSONObject();

        LOGGER.info("Pcg.properties Edit Begin!");

        int respCode = 0;

        //参数名称有效性判断
        if (!configName.equals("StrongPassword"))
        {
            result.setResult(279140000);
            result.setStrDesc("PCG config filed not exit!");
            result.setStrDesc_zh("PCG\u7cfb\u7edf\u5c5e\u6027\u53c2\u6570\u914d\u7f6e\u4e0d\u5b58\uff01");
            return result;
        }

        //参数值有效性判断
        if (!configValue.equals("true") && !configValue.equals("false"))
        {
            result.setResult(279140000);
            result.setStrDesc("PCG config value illegal !");
            result.setStrDesc_zh("PCG\u7cfb\u7edf\u5c5e\u6027\u53c2\u6570\u503c\u65e0\u6548\uff01");
            return result;
        }

        // Only name, type and value reach the bean; modify never writes moduleType, description,
        // limit or remark.
        ConfigInfoBean info = new ConfigInfoBean();

        info.setConfigName(configName);
        info.setConfigType(configType);
        info.setConfigValue(configValue);

        try
        {
            // A false return and an EIVSException are handled alike and give the same failure code
            // and description.
            boolean editRes = ConfigUtil.editPcgProperties(info);
            if (!editRes)
            {
                // 失败！
                respCode = 279139000;
            }

        }
        catch (EIVSException e)
        {
            LOGGER.error("editConfig", "pcg.properties edit fail" , e);
            respCode = 279139000;
        }

        // 处理返回结果
        if (0 != respCode)
        {
            result.setResult(respCode);
            result.setStrDesc("editConfig fail");
            result.setStrDesc_zh("\u4fee\u6539\u7edf\u4e00\u914d\u7f6e\u5931\u8d25\uff01");
        }

        LOGGER.info("Pcg.properties Edit End!");
        result.setReturnData(resultJson);
        return result;
    }

    /**
     * 查询PCG系统属性配置信息
     *
     * @param taskID
     * @param originData
     * @return
     */
    public MaintainOperationResult queryPcgSysConfInfo(String taskID, String originData)
    {
        LOGGER.info("queryPcgSysConfInfo begin!");

        MaintainOperationResult result = new MaintainOperationResult(taskID);
        JSONObject resultJson = new JSONObject();
        JSONArray resultData = new JSONArray();

        try
        {
            // Overwrites the instance fields, so after a query the getters return these fixed
            // values and any values set earlier are lost.
            configValue = Pcg.getExDomainPwdIsStrong();
            setModuleType("PCG");
            setConfigType("SYS_PROPERTY");
            setConfigName("StrongPassword");
            setConfigDescription("SYS_PROPERTY_Password_Switch");
            setConfigLimit("Value_Is_True_False");
            setConfigRemark("--");

            // Must run after the fields are set because it reads them. If the value lookup throws,
            // nothing is appended and data stays an empty array.
            updateJSONArray(resultData);
        }
        catch (Exception e)
        {
            LOGGER.error("queryPcgSysConfigInfo Error!", e);
            result.setResult(279139000);
            result.setStrDesc("queryPcgSysConfigInfo Error!");
            result.setStrDesc_zh("PCG\u7edf\u4e00\u914d\u7f6e\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff01");
        }

        // The data key is written on both the success and the failure path, so callers always
        // receive an array, with one entry on success.
        resultJson.put("data", resultData);
        result.setReturnData(resultJson);

        LOGGER.info("queryPcgSysConfInfo end!");
        return result;
    }


    public String getModuleType()
    {
        return moduleType;
    }

    public void setModuleType(String moduleType)
    {
        this.moduleType = moduleType;
    }

    public String getConfigType()
    {
        return configType;
    }

    public void setConfigType(String configType)
    {
        this.configType = configType;
    }

    public String getConfigName()
    {
        return configName;
    }

    public void setConfigName(String configName)
    {
        this.configName = configName;
    }

    public String getConfigDescription()
    {
        return configDescription;
    }

    public void setConfigDescription(String configDescription)
    {
        this.configDescription = configDescription;
    }

    public String getConfigValue()
    {
        return configValue;
    }

    public void setConfigValue(String configValue)
    {
        this.configValue = configValue;
    }

    public String getConfigLimit()
    {
        return configLimit;
    }

    public void setConfigLimit(String configLimit)
    {
        this.configLimit = configLimit;
    }

    public String getConfigRemark()
    {
        return configRemark;
    }

    public void setConfigRemark(String configRemark)
    {
        this.configRemark = configRemark;
    }

    /**
     * 将当前配置字段追加到结果数组
     *
     * @param resultData 结果数组
     */
    private void updateJSONArray(JSONArray resultData)
    {
        JSONObject resultJson = new JSONObject();

        // Each key equals its field name, so a query entry carries moduleType PCG, configType
        // SYS_PROPERTY, configName StrongPassword and the current value.
        resultJson.put("moduleType", moduleType);
        resultJson.put("configType", configType);
        resultJson.put("configName", configName);
        resultJson.put("configDescription", configDescription);
        resultJson.put("configValue", configValue);
        resultJson.put("configLimit", configLimit);
        resultJson.put("configRemark", configRemark);

        resultData.add(resultJson);
    }
}
