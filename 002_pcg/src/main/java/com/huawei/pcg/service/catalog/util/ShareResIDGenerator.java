/*
 * Assigns the IDs under which local and re-shared devices, resource directories and groups are
 * exposed to an upper domain, using the DB33 or the GB28181 layout chosen by that domain's
 * protocol type. generateShareDeviceID is the entry point: it handles a single user-set ID, then
 * re-shared beans whose originDevCode contains '#', then local groups parent first, and finally
 * the remaining beans, registering each one with CatalogShareHelper's relation mapper.
 * genSingleDeviceID does the per-bean work: it reuses an ID stored in the database or builds one
 * from the parent ID, the parent found by group ID, or the bean's own origin code, then redraws
 * random digits until the helper reports no duplicate. Beans are changed in place, so callers see
 * the new IDs and parent IDs on the list they passed in.
 */
package com.huawei.pcg.service.catalog.util;

import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.dao.bean.ShareCatalog;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.service.catalog.CatalogShareService;
import com.huawei.pcg.service.catalog.RepeatShareWithSameIDService;
import com.huawei.pcg.service.register.PcgRegisterService;
import com.huawei.pcg.sys.conf.Pcg;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * Stateless apart from the static service references, so the single instance only serves as a call
 * target; every generation step runs through CatalogShareHelper's singleton and the three Spring
 * services below.
 */
public class ShareResIDGenerator
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static ShareResIDGenerator instance = null;

    private static PcgRegisterService pcgRegisterService;

    private static CatalogShareService catalogShareService;

    private static RepeatShareWithSameIDService repeatShareWithSameIDService;

    /**
     * Resolves the services from the current Spring web application context when the class is
     * initialised, so the class must first be touched after that context has started; otherwise
     * wac is null and initialisation fails.
     */
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        pcgRegisterService = (PcgRegisterService) wac.getBean("pcgRegisterService");
        catalogShareService = (CatalogShareService) wac.getBean("catalogShareService");
        repeatShareWithSameIDService = (RepeatShareWithSameIDService)wac.getBean("repeatShareWithSameIDService");
    }

    /**
     * Lazily creates the singleton under the class lock, so concurrent first calls still get one
     * instance.
     */
    public static ShareResIDGenerator getInstance()
    {
        synchronized (ShareResIDGenerator.class)
        {
            if (null == instance)
            {
                instance = new ShareResIDGenerator();
            }

            return instance;
        }
    }

    /* 这里批量生成上域共享的设备ID
     *    ID生成规则如下:
     * 1、有对接ID且符合对接ID校验规则时使用对接ID
     * 2、对接ID不存在或不符合规则，用摄像机、资源目录/组的ID生成规则生成
     */
    public List<ShareDevInfoBean> generateShareDeviceID(List<ShareDevInfoBean> addDevInfoList, ShareCatalog errorCatalog,DomainExternInfo domainInfo,String devTypeList)
    {
    	// Size is logged before the empty check, so addDevInfoList itself must not be null.
    	LOGGER.info("generateShareDeviceID", "addDevInfoList  size :" + addDevInfoList.size());
        if(CollectionUtils.isEmpty(addDevInfoList))
        {
            return new ArrayList<>();
        }

        //如果只有一个且用户设置了ID的bean,那么使用用户设置的ID
        if (isUserSetDeviceID(addDevInfoList, domainInfo))
        {
        	LOGGER.info("generateShareDeviceID", "process user set deviceID.");
        	CatalogShareHelper.getInstance().processLocalShareResWithID(addDevInfoList, errorCatalog, domainInfo,addDevInfoList.get(0));
            return addDevInfoList;
        }
        
        // Re-shared beans are given IDs first; processShareAgainList leaves their originDevCode
        // untouched, so the scan below still finds them.
        processShareAgainList(addDevInfoList, domainInfo, devTypeList);
        //共享对列中存在originDevCode包含#的设备时，不用再生成ID
        boolean isExistDpGroupCode = false;
        for(ShareDevInfoBean temp :addDevInfoList)
        {
            if(temp.getOriginDevCode().contains("#"))
            {
            	isExistDpGroupCode = true;
                break;
            }
        }
        
        // If the list holds any re-shared bean, it is returned as processShareAgainList left it,
        // and no local group or channel IDs are generated in this call.
        if(isExistDpGroupCode)
        {
            return addDevInfoList;
        }
        
        //获取本域需要共享资源目录/组ID
        List<ShareDevInfoBean> localGroupList = generateGroupDeviceID(addDevInfoList,errorCatalog, domainInfo);
        
        // Works on a copy so that removing the handled groups leaves the caller's list, which is
        // what gets returned, intact.
        List<ShareDevInfoBean> needGenerateIDList = new ArrayList<>();
        needGenerateIDList.addAll(addDevInfoList);
        
        if (!CollectionUtils.isEmpty(localGroupList))
        {
        	LOGGER.info("generateShareDeviceID", "localGroupList size is " + localGroupList.size());
            //剔除已在generateGroupDeviceID中处理过的本域组
            needGenerateIDList.removeAll(localGroupList);
        }
        
        //生成本域通道对应的deviceID，generateGroupDeviceID中已生成组ID并且更新过资源目录关系
        for(ShareDevInfoBean shareDevInfoBean : needGenerateIDList)
        {
        	//这里先生成ID
            if (StringUtils.isEmpty(shareDevInfoBean.getDeviceID()))
            {
                // Only beans without an ID get one; beans that arrive with an ID are still
                // registered in the relation mapper below.
                genSingleDeviceID(shareDevInfoBean, domainInfo);
            }
            
            //id生成了之后再更新关系表
            CatalogShareHelper.getInstance().putOneBeanToRelationMapper(domainInfo.getExDomainCode(),shareDevInfoBean);
        }
        
        return addDevInfoList;
    }
    
    /*
     * 此处处理本域共享到上域的组资源
     * 生成组ID保存到缓存或者ID映射表中，internal relation mapper
     */
    private List<ShareDevInfoBean> generateGroupDeviceID(List<ShareDevInfoBean> addDevInfoList,ShareCatalog errorCatalog,DomainExternInfo domainInfo)
    {   
        // Maps each local group's key "originDevCode#originDomainCode" to its groupID, which is
        // the key of its parent group when that parent is also in this batch; groupBeanMap maps
        // the same key to the bean.
        Map<String, String> groupRelationMap = new HashMap<>();
        
        Map<String, ShareDevInfoBean> groupBeanMap = new HashMap<>();
        
        List<ShareDevInfoBean> groupBeanList = new ArrayList<>();
        
        for(ShareDevInfoBean shareDevInfoBean :addDevInfoList)
        {
        	//本域组
        	boolean isLocalDomainGroup = "99".equals(shareDevInfoBean.getDeviceType()) && !shareDevInfoBean.getOriginDevCode().contains("#");
            // Only local groups (type "99", no '#' in originDevCode) without an ID take part;
            // groups with a preset ID and all other device types are left to the caller.
            if(isLocalDomainGroup && StringUtils.isEmpty(shareDevInfoBean.getDeviceID()))
            {
            	String origDeviceKey = new StringBuilder(shareDevInfoBean.getOriginDevCode()).append('#').append(shareDevInfoBean.getOriginDomainCode()).toString();
               
                String origGroupKey = shareDevInfoBean.getGroupID();
                
                LOGGER.info("generateGroupDeviceID","origDeviceKey is " + origDeviceKey + ", origGroupKey is " + origGroupKey);
                
                groupRelationMap.put(origDeviceKey, origGroupKey);
                groupBeanMap.put(origDeviceKey, shareDevInfoBean);
            }
        }
        
        if(CollectionUtils.isEmpty(groupRelationMap))
        {
            return groupBeanList;
        }
        
        //遍历对列中每个组的父节点，遍历到最顶端的父节点时，生成新增节点的device id,并保存在缓存中
        Set<Map.Entry<String, String>> entrySet = groupRelationMap.entrySet();
        
        Iterator<Map.Entry<String,  String>> iterator = entrySet.iterator();
        
        LOGGER.info("groupRelationMap size is " + groupRelationMap.size());
        
        // Each pass takes any remaining entry, climbs to its topmost ancestor still in the map,
        // gives that ancestor an ID and registers it, then removes it. Parents are therefore
        // assigned before their children, and genSingleDeviceID builds a child's ID from its
        // parent's ID when it finds one. Example: {A#d -> B#d, B#d -> G1}: the first pass assigns
        // B#d, the next assigns A#d.
        while (iterator.hasNext())
        {
            Map.Entry<String,  String> entry = iterator.next();
            
            //此处查找当前组的顶层父组，
            String topParentGroupKey = findTopGroupKey(groupRelationMap, entry.getKey());
            
            LOGGER.info("generateGroupDeviceID","key is " + entry.getKey() + ", topParentGroupKey is " + topParentGroupKey);
            
            ShareDevInfoBean shareDevInfoBean = groupBeanMap.get(topParentGroupKey);
            genSingleDeviceID(shareDevInfoBean, domainInfo);
            CatalogShareHelper.getInstance().putOneBeanToRelationMapper(domainInfo.getExDomainCode(),shareDevInfoBean);
            //将处理过的节点从列表中删除，之后重新从头遍历
            groupRelationMap.remove(topParentGroupKey);
            
            if(CollectionUtils.isEmpty(groupRelationMap))
            {
                break;
            }
            // A fresh iterator is needed after each removal, because continuing the old entrySet
            // iterator after map.remove would throw ConcurrentModificationException.
            iterator = groupRelationMap.entrySet().iterator();
        }
        
        // Holds every collected group, and by this point each of them has been assigned, since the
        // loop runs until the map is empty.
        groupBeanList.addAll(groupBeanMap.values());
        
        return groupBeanList;
    }

	/**
	 *   此处递归遍历每个组的父组，用于确定组的顶层组父节点
	 * @param groupRelationMap
	 * @param groupKey ：当前组的groupKey
	 * @return 返回顶层组的groupKey
	 */
    private String findTopGroupKey(Map<String, String> groupRelationMap, String groupKey)
    {
        // Follows the groupID chain while the parent key is itself a key of the map. Example: {A#d
        // -> B#d, B#d -> G1}: from A#d the parent B#d is a key, so it recurses; from B#d the
        // parent G1 is not a key, so B#d is returned.
        String parentGroupKey = groupRelationMap.get(groupKey);
        
        LOGGER.info("findTopGroupKey","groupKey " + groupKey);
       
	   //递归遍历parentgroupKey，
        if(groupRelationMap.keySet().contains(parentGroupKey))
        {
            LOGGER.info("findTopGroupKey","parentGroupKey " + parentGroupKey);
            return findTopGroupKey(groupRelationMap, parentGroupKey);
        }
        
        return groupKey;
    }
    
    
    /**
     * 设备ID生成规则
     * 1）先在库里查已存在的ID
     * 2）不存在则按上域协议类型生成新的, 生成规则如下:
     * a. 有父节点ID，则使用父节点的ID前10位
     * b. 父节点无ID，按groupID在缓存中查父节点ID
     * c. 父节点也无，先查已存在的ID，否则使用设备的originCode前10位，如果不够10位，使用10位随机数
     * 3）缓存中存在相同ID时重新生成随机部分
     */
    public void genSingleDeviceID(ShareDevInfoBean shareDevInfoBean, DomainExternInfo domainInfo)
    {
        String deviceID;
        
        int protocolType = domainInfo.getProtocolType();
        
        // The database lookup comes first; only when it returns nothing is an ID built for the
        // upper domain's protocol type.
        deviceID = repeatShareWithSameIDService.getExistIDFromDB(shareDevInfoBean, protocolType);
        //根据上域的协议类型生成对应的目录ID
        if (StringUtil.isNullorEmpty(deviceID))
        {
            if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33 == protocolType)
            {
                deviceID = createSingleDeviceIDForDB33(shareDevInfoBean, domainInfo);
            }
            else
            {
                deviceID = createSingleDeviceIDFor28181(shareDevInfoBean, domainInfo);
            }
        }
        else
        {
            // 已存在ID时，只补全父节点ID
            String groupID = shareDevInfoBean.getGroupID();
            String parentID = shareDevInfoBean.getParentID();
            if (StringUtils.isEmpty(parentID))
            {
                if (!StringUtils.isEmpty(groupID))
                {
                    parentID = CatalogShareHelper.getInstance().getDeviceIDByOriginalKey(domainInfo.getExDomainCode(), groupID);
                    if (!StringUtils.isEmpty(parentID))
                    {
                        shareDevInfoBean.setParentID(parentID);
                    }
                }
            }
        }
        
        shareDevInfoBean.setDeviceID(deviceID);
        //在缓存中再次判断是否存在相同的DeviceId,如果有则重新生成
        boolean isExist = CatalogShareHelper.getInstance().isExistRepeatDeviceID(shareDevInfoBean, domainInfo.getExDomainCode());
        // Each pass keeps the base and type parts of the current ID and draws new random digits,
        // repeating until CatalogShareHelper finds no other bean in this external domain with the
        // same ID.
        while (isExist)
        {
            //根据上域平台的ID生成协议判读生成方式
            String newDeviceID;
            if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33 == domainInfo.getProtocolType())
            {
                // DB33 IDs are 10 base characters, 6 random digits and a 2-character type, 18 in
                // all. Only the random digits at positions 10 to 15 are replaced. A shorter ID gets
                // a zero-padded base and the DB33 type appended.
                String currentID = shareDevInfoBean.getDeviceID();
                String frontID = getBaseStringBasedParentID(currentID);
                String tailID = getRandomString(6);
                newDeviceID = frontID + tailID + ((16 <= currentID.length()) ? currentID.substring(16)
                        : getDeviceTypeForDB33(shareDevInfoBean.getDeviceType()));
            }
            else
            {
                // GB28181 IDs are 10 base characters, a 3-digit type and 7 random digits, 20 in
                // all. The first 13 are kept and the last 7 are replaced. A shorter ID gets a
                // zero-padded base and the GB28181 type.
                String currentID = shareDevInfoBean.getDeviceID();
                String frontID = (13 <= currentID.length()) ? currentID.substring(0, 13)
                        : getBaseStringBasedParentID(currentID) + getDeviceTypeFor28181(shareDevInfoBean.getDeviceType());
                String tailID = getRandomString(7);
                newDeviceID = frontID + tailID;
            }
            
            //设置设备的新ID
            shareDevInfoBean.setDeviceID(newDeviceID);
            
            LOGGER.info("processRepeatDeviceID, newDeviceID is  " + newDeviceID);
            isExist = CatalogShareHelper.getInstance().isExistRepeatDeviceID(shareDevInfoBean, domainInfo.getExDomainCode());
        }
    }
    
    /**
     * 为28181协议级联生产通道ID
     * 依据摄像机、资源目录、资源组的生成规则生成对应的ID
     * @param shareDevInfoBean
     * @param domainInfo
     * @return
     */
    private String createSingleDeviceIDFor28181(ShareDevInfoBean shareDevInfoBean,DomainExternInfo domainInfo)
    {
        String deviceID = "";
        
        String baseString = "";
        
        // Choosing the ID takes two steps: first decide whether the connect code can be used as
        // is, then derive the parent ID and a generated ID only when the connect code was
        // rejected.
        String connectCode = shareDevInfoBean.getConnectCode();
        
        //如果有对接ID且符合对接ID的规则要求，直接使用对接ID
        if (!StringUtil.isNullorEmpty(connectCode))
        {
        
	       // With forced checking, the connect code is used only when it is 20 characters long and
	       // characters 10–11 are "13". The && keeps substring(10, 12) from running on shorter
	       // codes.
	       if( Pcg.isConnectCodeForceCheck() )
	        {
	        	if (connectCode.length() == 20  && "13".equals(connectCode.substring(10, 12)))
	            {
	        		deviceID = connectCode;
	            }
	        }else if( connectCode.startsWith("0") || !Pcg.isConnectCodePatternCheck() )
	        {
	        	//不做对接ID校验时直接使用对接ID
	        	deviceID = connectCode;
	        }else if (connectCode.length() == 20  && "13".equals(connectCode.substring(10, 12)))
            {
        		deviceID = connectCode;
            }
        }
        
        String groupID = shareDevInfoBean.getGroupID();
        String parentID = shareDevInfoBean.getParentID();
      
        // The parent ID sets the first 10 characters. Example: parentID "3301", deviceType "01"
        // gives "3301000000" + "131" + 7 random digits, 20 characters in all.
        if(!StringUtils.isEmpty(parentID))
        {
            //基于父节点
            baseString = getBaseStringBasedParentID(parentID);
            
            // 当对接码为空的时候，使用重新生成的ID号
            deviceID = (StringUtil.isNullorEmpty(deviceID)) ? consGb28181DeviceID(baseString, shareDevInfoBean) : deviceID;
        }
        else if(!StringUtils.isEmpty(groupID))
        {
            //父节点无deviceID,基于父节点的groupID，去缓存中查ID，注意缓存是以共享域概念管理的
            parentID = CatalogShareHelper.getInstance().getDeviceIDByOriginalKey(domainInfo.getExDomainCode(), groupID);
            
            //如果父节点有ID
            if(!StringUtils.isEmpty(parentID))
            {
                shareDevInfoBean.setParentID(parentID);
                
                //基于父节点
                baseString = getBaseStringBasedParentID(parentID);
                
                // 当对接码为空的时候，使用重新生成的ID号
		        deviceID = (StringUtil.isNullorEmpty(deviceID)) ? consGb28181DeviceID(baseString, shareDevInfoBean) : deviceID;
            }
            else
            {
            	// 当对接码为空的时候，使用重新生成的ID号
                deviceID = (StringUtil.isNullorEmpty(deviceID)) ? getDeviceIDBasedOrigCode(shareDevInfoBean,
                		domainInfo.getProtocolType()) : deviceID;
            }
        }
        else
        {
            //基于本节点
        	// 当对接码为空的时候，使用重新生成的ID号
            deviceID = (StringUtil.isNullorEmpty(deviceID)) ? getDeviceIDBasedOrigCode(shareDevInfoBean,
            		domainInfo.getProtocolType()) : deviceID;
        }
        
        return deviceID;
    }
    
    /**
     * 为DB33协议级联生成通道ID
     * 依据摄像机、资源目录、资源组的生成规则生成对应的ID
     * @param shareDevInfoBean
     * @param domainInfo
     * @return
     */
    private String createSingleDeviceIDForDB33(ShareDevInfoBean shareDevInfoBean,DomainExternInfo domainInfo)
    {
        // Every generated DB33 ID is a 10-character base, 6 random digits and the 2-character DB33
        // type; only the source of the base differs between the branches.
        String deviceID = "";
        
        String baseString = "";
        
        String groupID = shareDevInfoBean.getGroupID();
        
        String parentID = shareDevInfoBean.getParentID();
        
        if(!StringUtils.isEmpty(parentID))
        {
          //父节点有ID则生成和父节点规则一致的id
            baseString = getBaseStringBasedParentID(parentID);
            
            String randomString = getRandomString(6);
            
            String deviceType = getDeviceTypeForDB33(shareDevInfoBean.getDeviceType());
            
            // Example: parentID "330100000012" and deviceType "01" give "3301000000" + 6 random
            // digits + "60", 18 characters.
            deviceID = new StringBuilder(baseString).append(randomString).append(deviceType).toString();
        }
        else if(!StringUtils.isEmpty(groupID))
        {
          //父节点无deviceID，则按groupID查父节点ID
            parentID = CatalogShareHelper.getInstance().getDeviceIDByOriginalKey(domainInfo.getExDomainCode(), groupID);
            //如果父节点有ID
            if(!StringUtils.isEmpty(parentID))
            {
                // Stores the cached parent ID on the bean, so later steps and the relation mapper
                // see the parent link.
                shareDevInfoBean.setParentID(parentID);
                baseString = getBaseStringBasedParentID(parentID);
                String randomString = getRandomString(6);
                String deviceType = getDeviceTypeForDB33(shareDevInfoBean.getDeviceType());
                deviceID = new StringBuilder(baseString).append(randomString).append(deviceType).toString();
            }
            else
            {
                //父资源目录无ID，基于本节点生成
                deviceID = getDeviceIDBasedOrigCode(shareDevInfoBean, domainInfo.getProtocolType());
            }
        }
        else
        {
          //父节点无groupID
            deviceID = getDeviceIDBasedOrigCode(shareDevInfoBean, domainInfo.getProtocolType());
        }
        
        return deviceID;
    }
    
    /**
     * 基于本节点的originDevCode查找
     * @param shareDevInfoBean
     * @return：存在且符合协议返回查找到的ID，否则返回新生成的ID
     */
    private String getDeviceIDBasedOrigCode(ShareDevInfoBean shareDevInfoBean, int protocolType)
    {
        //如果父节点无ID则基于本节点的devicecode查找
        String deviceID = CatalogShareHelper.getInstance().getExistDeviceIDByOriginalKey(shareDevInfoBean);
        
        boolean isMatch = isDeviceIdMatchProtocol(deviceID, protocolType);
        if(isMatch)
        {
            return deviceID;
        }
        
        String baseString = "";
        // The first 10 characters of originDevCode form the base; a shorter code is replaced by 10
        // random digits rather than padded, unlike parent IDs.
        if(10 <= shareDevInfoBean.getOriginDevCode().length())
        {
            baseString = shareDevInfoBean.getOriginDevCode().substring(0, 10);
        }
        else
        {
            baseString = getRandomString(10);
        }
        
        //根据上域的协议类型生成对应的目录ID
        if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33 == protocolType)
        {
            String randomString = getRandomString(6);
            String deviceType = getDeviceTypeForDB33(shareDevInfoBean.getDeviceType());
            deviceID = new StringBuilder(baseString).append(randomString).append(deviceType).toString();
        }
        else
        {
            String deviceType = getDeviceTypeFor28181(shareDevInfoBean.getDeviceType());
            String randomString = getRandomString(7);
            // GB28181 order is base, 3-digit type, then 7 random digits, while DB33 above puts the
            // random digits before the 2-character type.
            deviceID = new StringBuilder(baseString).append(deviceType).append(randomString).toString();
        }
        
        return deviceID;
    }
    

    /**
     * 按国标规则生成ID：前10位基础编码 + 设备类型 + 7位随机数
     * @param shareDevInfoBean
     * @return
     */
    private String consGb28181DeviceID(String baseString, ShareDevInfoBean shareDevInfoBean)
    {
        String randomString = getRandomString(7);
        
        String deviceType = getDeviceTypeFor28181(shareDevInfoBean.getDeviceType());
        
        return new StringBuilder(baseString).append(deviceType).append(randomString).toString();
    }
    
    /**
     * Returns exactly 10 characters: longer parent IDs are cut, and shorter ones are right-padded
     * with zeros, so "33" becomes "3300000000".
     */
    private String getBaseStringBasedParentID(String parentID)
    {
        String baseString;// 如果存在父节点，使用父节点的ID作为生成ID的前10位
        if (10 <= parentID.length())
        {
            baseString = parentID.substring(0, 10);
        }
        else
        {
            //找到上级编码后小于10位，用0补齐
            baseString = consStrBasedCilvilCode(parentID);
        }
        return baseString;
    }
    
    /**
     * Appends '0' until the string reaches 10 characters; a string of 10 or more characters is
     * returned unchanged.
     */
    private String consStrBasedCilvilCode(String civilCode)
    {
        StringBuilder resultStr = new StringBuilder(civilCode);
        
        if (10 > civilCode.length())
        {
            for (int i = civilCode.length(); i < 10; i++)
            {
                resultStr = resultStr.append('0');
            }
        }
        
        return resultStr.toString();
    }
    
    /**
     * Draws a uniform number below 10^length and left-pads it with zeros to exactly length digits.
     * Example: length 6, drawn 4213, gives "004213".
     */
    private String getRandomString(int length)
    {
        SecureRandom random = new SecureRandom();
        
        int result = random.nextInt((int) Math.pow(10, length));
        
        StringBuilder randomStr = new StringBuilder(String.valueOf(result));
        
        if (length != randomStr.length())
        {
            for (int i = randomStr.length(); i < length; i++)
            {
                randomStr = new StringBuilder("0").append(randomStr);
            }
        }
        
        return randomStr.toString();
    }
    
    /**
     * Always returns three digits. Codes "00", "01", "02", "03", "96" and "97" have their own
     * values; any other code, including "99" for groups and null, maps to 500.
     */
    private String getDeviceTypeFor28181(String deviceType)
    {
        int deviceTypeNum;
        if ("00".equals(deviceType))
        {
            deviceTypeNum = 130;
        }
        else if("01".equals(deviceType))
        {
            deviceTypeNum = 131;
        }
        else if ("02".equals(deviceType))
        {
        	//归属NVR
            deviceTypeNum = 134;
        }
        else if ("03".equals(deviceType))
        {
            //归属编码器通道
            deviceTypeNum = 135;
        }
        else if ("96".equals(deviceType))
        {
            deviceTypeNum = 216;
        }
        else if ("97".equals(deviceType))
        {
            deviceTypeNum = 215;
        }
        else
        {
            deviceTypeNum = 500;
        }
        
        return String.valueOf(deviceTypeNum);
    }
    
    /**
     * Always returns two characters: "00" stays "00", "01" becomes "60", and everything else,
     * including groups and null, becomes "99".
     */
    private String getDeviceTypeForDB33(String deviceType)
    {
        String deviceTypeNum;
        
        if ("00".equals(deviceType))
        {
            deviceTypeNum = "00";
        }
        else if ("01".equals(deviceType))
        {
            deviceTypeNum = "60";
        }
        else
        {
            deviceTypeNum = "99";
        }
        
        return deviceTypeNum;
    }

    /**
     * 处理originDevCode包含#的再次共享设备的ID：
     * 源域为长连接SMU域的设备单独处理，组交给catalogShareService处理，其它设备使用originDevCode中#前的部分作为ID，
     * 不符合协议时重新生成；
     * 其它外域设备无ID时同样处理，外域code为0的组还需处理其父ID。
     */
    private void processShareAgainList(List<ShareDevInfoBean> addDevInfoList, 
                                       DomainExternInfo domainInfo,
                                       String devTypeList)
    {
    	List<ShareDevInfoBean> originShareAgainList = new ArrayList<>();
    	
        for(ShareDevInfoBean shareDevInfoBean : addDevInfoList)
        {
            // Only beans whose originDevCode contains '#' are re-shared ones; all others pass
            // through untouched.
            if(shareDevInfoBean.getOriginDevCode().contains("#"))
            {
            	// The long-connection SMU domain code is fetched again for each re-shared bean and
            	// compared with the bean's origin domain; matching beans are deferred to the
            	// second loop.
            	String smuDomainCode = pcgRegisterService.getLongConnectSmuDomainCode();
            	//源域为长连接SMU域的设备，后面单独处理
            	if(smuDomainCode.equals(shareDevInfoBean.getOriginDomainCode()))
            	{
            		originShareAgainList.add(shareDevInfoBean);
            		continue;
            	}
            	
            	if(StringUtils.isEmpty(shareDevInfoBean.getDeviceID()))
            	{
            		// Only when the bean has no ID does the part before the first '#' become the
            		// ID. If its length does not fit the protocol, genSingleDeviceID replaces it,
            		// using the database ID or a generated one.
            		String devID = shareDevInfoBean.getOriginDevCode().split("#")[0]; 
	                shareDevInfoBean.setDeviceID(devID);
	                boolean isMatchFlag = isDeviceIdMatchProtocol(devID, domainInfo.getProtocolType());
	                if(!isMatchFlag)
	                {
		                //ID不匹配的情况，根据协议类型生成ID；
	                	genSingleDeviceID(shareDevInfoBean, domainInfo);
	                }
            	}

                // The segment after the first '#' is compared with "0"; together with group type
                // "99", it triggers the helper to work out the group's parent ID for the external
                // domain.
                String exDomainID = shareDevInfoBean.getOriginDevCode().split("#")[1];
                
                //如果外域code为0且为组，则处理其父ID
                if("0".equals(exDomainID) && "99".equals(shareDevInfoBean.getDeviceType()))
                {
                	CatalogShareHelper.getInstance().proParentIDForExDomain(shareDevInfoBean,domainInfo);
                }
            }
        }
        
        if(CollectionUtils.isEmpty(originShareAgainList))
        {
        	return;
        }
       
        
    	for(ShareDevInfoBean temp : originShareAgainList)
    	{
    		LOGGER.info("processShareAgainList","process shareAgainDev, device orgianDevCode : " + temp.getOriginDevCode());
	        // Deferred groups are passed to CatalogShareService together with the whole batch.
	        // Other deferred beans always take the part before '#' as their ID, even if they
	        // already had one, and regenerate it only on a protocol length mismatch.
	        if("99".equals(temp.getDeviceType()))
	        {
	        	catalogShareService.proShareAgainResByGroup(addDevInfoList,domainInfo,devTypeList,temp);
	        }
	        else
	        {
	        	String devID = temp.getOriginDevCode().split("#")[0]; 
	            
		        temp.setDeviceID(devID);
		        boolean isMatchFlag = isDeviceIdMatchProtocol(devID, domainInfo.getProtocolType());
		        
		        //ID不匹配的情况，根据协议类型生成ID；
		        if(!isMatchFlag)
		        {
		        	genSingleDeviceID(temp, domainInfo);
		        }
	        }
	        // Every deferred bean is tagged with the target external domain code, whichever branch
	        // handled it.
	        temp.setExDomainCode(domainInfo.getExDomainCode());
    	}    
    }
    
    
    /*
     * 判读是用户自定义的deviceID
     */
   private boolean isUserSetDeviceID(List<ShareDevInfoBean> addDevInfoList, DomainExternInfo domainInfo)
   {
       if (1 == addDevInfoList.size())
       {
           ShareDevInfoBean tempBean = addDevInfoList.get(0);
           if (!StringUtils.isEmpty(tempBean.getDeviceID()))
           {
               tempBean.setIsUserSetDeviceID(true);
               return true;
           }
       }
       
       return false;
   }
   
   /**
    * Checks only the ID's length against the protocol number: 6 accepts 18 characters; 3 and 4
    * accept 2, 4, 6, 8 or 20; every other protocol and a null ID return false.
    */
   public boolean isDeviceIdMatchProtocol(String deviceId, int protocol)
   {
	   if(null == deviceId)
	   {
		   return false;
	   }
	   
	   if(18 == deviceId.length() && 6 == protocol)
	   {
		   return true;
	   }
	   
	   if(4 == protocol || 3 == protocol)
	   {
		   int len = deviceId.length();
		   if(2 == len || 4 == len || 6 == len || 8 == len || 20 == len)
		   {
			   return true;
		   }
	   }
	   
	   return false;
   }
}
