/*
 * Builds the XML reply strings sent back to SMU from query and preset results. Each method starts
 * a new dom4j document with a Content root, adds child elements filled from beans, and returns the
 * text from asXML. Several methods hand part of the layout to the beans themselves through
 * buildSMUPageXml, buildSmuDevXml, buildSmuCloneDevXml and buildNssXmlElement. The methods share
 * no state, so they can be called in any order.
 */
package com.huawei.pcg.msgtransfer.smu;

import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.PtzPresetInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryRespBean;
import com.huawei.pcg.service.catalog.bean.GroupNumInfoBean;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** 
 * INTERFLOW To SMU 消息转换器
 * <p>
 * INTERFLOW to SMU 消息构造Response
 * 
 * 
 */
public final class PcgToSmuRspTrans
{
    
    /**
     * The private constructor stops instances from being made, since every method is static.
     */
    private PcgToSmuRspTrans()
    {
        
    }
    
    /**
     * <p> 构造录像查询响应消息 </p>
     * <p> 将录像查询结果组装成SMU可识别的报文 </p>
     * 
     * @param sipRecordQueryRespBean 录像查询SIP响应
     * @param externId SMU映射前
     * @return 录像查询响应
     */
    public static String constructRecordQueryResponse(SipRecordQueryRespBean sipRecordQueryRespBean, String externId)
    {
        // The record query bean does all of the serialization here, and externId is passed to its
        // builder unchanged.
        return sipRecordQueryRespBean.buildNssXmlElement(externId);
    }
    
    /**
     * 
     * <p> 构造导出设备列表查询响应消息 </p>
     * <p> 将导出设备列表查询结果组装成SMU可识别的报文 </p>
     * 
     * @param shareResList 导出设备集合
     * @param pagerModel request
     * @return smu导出设备响应
     */
    public static String constructExportDevListRsp(List<ShareDevInfoBean> shareResList, PagerModel pagerModel)
    {
        Document domainDocument = DocumentHelper.createDocument();
        // The pager writes its paging elements straight under Content before DevList is added, so
        // paging data comes before the device list in the output.
        Element root = domainDocument.addElement("Content");
        
        // 构造分页对象
        pagerModel.buildSMUPageXml(root);
        
        //导出设备
        Element devList = root.addElement("DevList");
        
        // DevList is always present. When there are no shared devices it simply has no DevInfo
        // children.
        if (ListUtils.isListNotEmpty(shareResList))
        {
            for (ShareDevInfoBean temp : shareResList)
            {
                Element devInfo = devList.addElement("DevInfo");
                // Each bean writes its own fields into its DevInfo node, so ShareDevInfoBean
                // decides the per-device layout.
                temp.buildSmuDevXml(devInfo);
            }
        }
        
        return domainDocument.asXML();
    }
    
    /**
     * <p>
     * 构造获取预置位列表响应消息
     * </p>
     * <p>
     * 将预置位列表查询结果组装成SMU可识别的报文
     * </p>
     * 
     * @param presetList 预置位列表
     * @return 预置位相应
     */
    public static String constructGetPresetResponse(List<PtzPresetInfo> presetList)
    {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("Content");
        // CameraCode and PresetPTZList appear only when there are presets, and an empty list gives
        // a bare Content element. The reply carries one CameraCode, taken from the first entry
        // alone, for the whole list.
        if (ListUtils.isListNotEmpty(presetList))
        {
            Element cameraCode = root.addElement("CameraCode");
            cameraCode.setText(presetList.get(0).getCameraCode());
            
            Element resetPTZList = root.addElement("PresetPTZList");
            
            for (PtzPresetInfo ptzPresetInfo : presetList)
            {
                Element presetPTZ = resetPTZList.addElement("PresetPTZ");
                
                Element index = presetPTZ.addElement("Index");
                index.setText(String.valueOf(ptzPresetInfo.getIndex()));
                
                Element name = presetPTZ.addElement("Name");
                name.setText(ptzPresetInfo.getPresetName());
            }
        }
        return doc.asXML();
    }
    
    /**
     * <p>
     * 构造添加预置位消息返回
     * </p>
     * <p>
     * 将添加结果组装成SMU可识别的报文
     * </p>
     * 
     * @param ptzPresetInfo 预置位信息
     * @return 预置位添加响应
     */
    public static String constructAddPresetResponse(PtzPresetInfo ptzPresetInfo)
    {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("Content");
        
        // Only the camera code and index are echoed back, inside a single PresetPTZ element. The
        // preset name is not part of this reply.
        Element presetPTZ = root.addElement("PresetPTZ");
        
        Element cameraCode = presetPTZ.addElement("CameraCode");
        Element index = presetPTZ.addElement("Index");
        
        cameraCode.setText(ptzPresetInfo.getCameraCode());
        index.setText(String.valueOf(ptzPresetInfo.getIndex()));
        
        return doc.asXML();
    }
    
    /**
     * <p>
     * 构造查询设备在线状态响应
     * </p>
     * <p>
     * 设备在线状态响应
     * </p>
     * 
     * @param shareDevInfoBeanList List<ShareDevInfoBean>
     * @return String
     */
    public static String constructDevOnlineStatusRsp(List<ShareDevInfoBean> shareDevInfoBeanList)
    {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("Content");
        Element devListElement = root.addElement("DevList");
        // The list must be non-null, and an empty one yields an empty DevList. DomainType is fixed
        // at "1". IsOnline is "ON" only when getIsOnline() returns 1, and any other value, such as
        // 0 or 2, gives "OFF".
        for (ShareDevInfoBean temp : shareDevInfoBeanList)
        {
            Element devInfoElement = devListElement.addElement("DevInfo");
            devInfoElement.addElement("DevCode").addText(temp.getLocalDevCode());
            devInfoElement.addElement("DomainType").addText("1");
            devInfoElement.addElement("IsOnline").addText(temp.getIsOnline() == 1 ? "ON" : "OFF");
        }
        return doc.asXML();
    }
    
    /**
     * <p>
     * <p>
     * 构造查询导入设备信息(主)响应消息
     * </p>
     * <p>
     * 导入设备信息(主)响应消息
     * </p>
     * </p>
     * 
     * @param shareDevInfoBeanList List<ShareDevInfoBean>
     * @return String
     */
    public static String constructCloneOrigDevInfoRsp(List<ShareDevInfoBean> shareDevInfoBeanList)
    {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("Content");
        Element devListElement = root.addElement("DevList");
        for (ShareDevInfoBean temp : shareDevInfoBeanList)
        {
            Element devInfoElement = devListElement.addElement("DevInfo");
            devInfoElement.addElement("DevCode").addText(temp.getLocalDevCode());
            devInfoElement.addElement("DevName").addText(temp.getName());
            devInfoElement.addElement("DomainType").addText("1");
            // Vendor and model pass through StringUtil.processNullStrToEmpty before addText, while
            // the code and name are added exactly as the bean returns them.
            String manufacture = StringUtil.processNullStrToEmpty(temp.getManufacture());
            devInfoElement.addElement("DevVendorType").addText(manufacture);
            devInfoElement.addElement("DevFormType").addText("1");
            String model = StringUtil.processNullStrToEmpty(temp.getModel());
            devInfoElement.addElement("DevModelType").addText(model);
            // Form type and MaxVideoNum are fixed at "1". Exactly one VideoChannel element is
            // created per device, and the bean fills it through buildSmuCloneDevXml.
            devInfoElement.addElement("MaxVideoNum").addText("1");
            Element videoChannelListElement = devInfoElement.addElement("VideoChannelList");
            Element videoChannelElement = videoChannelListElement.addElement("VideoChannel");
            temp.buildSmuCloneDevXml(videoChannelElement);
        }
        return doc.asXML();
    }
    
    /**
     * <p>
     * <p>
     * 构造查询管理域下指定在线设备数量响应消息
     * </p>
     * <p>
     * 管理域下指定在线设备数量响应消息
     * </p>
     * </p>
     * 
     * @param groupNumInfoBeanList List<GroupNumInfoBean>
     * @return String
     */
    public static String constructGroupOnlineDevNumRsp(List<GroupNumInfoBean> groupNumInfoBeanList)
    {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("Content");
        Element groupListElement = root.addElement("GroupNumInfoList");
        // Each bean produces one GroupNumInfo. The online and total IPC counts go through
        // String.valueOf, for example 5 becomes "5". Both shadow counts are always written as "0".
        for (GroupNumInfoBean groupNumInfoBean : groupNumInfoBeanList)
        {
            Element groupNumInfoElement = groupListElement.addElement("GroupNumInfo");
            groupNumInfoElement.addElement("GroupID").addText(groupNumInfoBean.getGroupID());
            groupNumInfoElement.addElement("IPCOnlineNum")
                    .addText(String.valueOf(groupNumInfoBean.getIpcOnlineNum()));
            groupNumInfoElement.addElement("IPCTotalNum").addText(String.valueOf(groupNumInfoBean.getIpcTotalNum()));
            groupNumInfoElement.addElement("ShadowIPCOnlineNum").addText("0");
            groupNumInfoElement.addElement("ShadowIPCTotalNum").addText("0");
        }
        return doc.asXML();
    }
    
}
