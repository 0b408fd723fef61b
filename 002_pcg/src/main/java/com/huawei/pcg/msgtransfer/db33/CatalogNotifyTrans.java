/*
 * Converts catalog change notifications between the HTTP side and DB33 SIP XML.
 * executeHttpToSipReq turns the single CatalogSingleBean held by a CatalogListBean into an Action
 * message with one Item, and executeHttpToSipResp wraps a result code in a Response.
 * executeSipReqXmlToBean parses an incoming Action with parseXml and walks it with recurseCatalog.
 * recurseCatalog classifies each Item through getResourceType and appends the accepted ones to one
 * shared SipCatalogRespBean list. The other interface methods return null or false.
 */
package com.huawei.pcg.msgtransfer.db33;

import com.huawei.nss.NssConstant;
import com.huawei.pcg.common.constants.CatalogConstants;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.NssCatalogNotifyRspBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipCatalogRespBean;
import com.huawei.pcg.service.catalog.bean.CatalogListBean;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;

import java.io.StringReader;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 目录通知
 * 消息格式: <Action>
           <Variable>Catalog</Variable>
           <Parent>34020000001110000001</Parent>
           <SubNum>3</SubNum>
           <SubList>
            <Item>
             <Name>vieeet7</Name>
             <Address>ddddd</Address>
             <ResType>1</ResType>
             <ResSubType>1</ResSubType>
             <Privilege>2</Privilege>
             <Status> </Status>
             <Longitude> </Longitude>
             <Latitude> </Latitude>
             <Elevation>  </Elevation>
             <DecoderTag>ga_h264</DecoderTag>
             <OperateType> </OperateType>
             <TargetType> </TargetType>
             <TargetSubType> </TargetSubType>
             <RecLacation> </RecLacation>
             <InstallPlace> </InstallPlace>
             <UpdateTime> </UpdateTime>
            </Item>
           </SubList>
         </Action>
 */
public class CatalogNotifyTrans implements MsgTransProcessor
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Override
    public String executeHttpToSipReq(Object transObj)
    {
        String resType = null;
        String privilege = null;
        String decoderTag = null;
        String status = null;    
        String installPlace = null;
        CatalogListBean reqBean = (CatalogListBean) transObj;
        CatalogSingleBean singleBean = reqBean.getCatalogSingleBean();
        // ＣＭＳ下发的设备类型是99,表示本域共享
        resType = "99".equals(singleBean.getDevType()) ? "0" : "1";
        privilege = "99".equals(singleBean.getDevType())   ? "" :singleBean.getPrivilege();
        decoderTag = "99".equals(singleBean.getDevType()) ? "" : "ga_h264";
        installPlace = "99".equals(singleBean.getDevType()) ? "" : singleBean.getAddress();
        // CMS下发的设备状态 0表示正常，1表时异常
        status = "1".equals(singleBean.getStatus()) ? "0" : "1";
        status = "99".equals(singleBean.getDevType()) ? "0" : status;
        
        // T and Z are quoted literals, so they appear verbatim between the date and time digits.
        String updateTime = DateUtils.getCurrentDateTime("yyyyMMdd'T'HHmmss'Z'");

        Document doc = MessageUtil.constructDB33RequestSchema("Action");
        Element rootElement = doc.getRootElement();
        rootElement.addElement("Variable").setText("Catalog");
        rootElement.addElement("Parent").setText(singleBean.getParentIdc());
        // Fixed at 1 because exactly one Item is appended below.
        rootElement.addElement("SubNum").setText("1");
        Element subListElement = rootElement.addElement("SubList");
        Element itemElement = subListElement.addElement("Item");
        String name = StringUtil.processNullStrToEmpty(singleBean.getName());
        itemElement.addElement("Name").setText(name);
        // Address carries the catalog device id; the bean's own address is used for InstallPlace
        // instead.
        String address = StringUtil.processNullStrToEmpty(singleBean.getCatalogDevId());
        itemElement.addElement("Address").setText(address);
        itemElement.addElement("ResType").setText(resType);
        itemElement.addElement("ResSubType").setText(resType);
        //针对主设备，应该有权限值项，而即时共享设备，则不应有
        Element  elePrivilege = itemElement.addElement("Privilege");
        // The element was created unconditionally, so the tag is always present; only its text
        // depends on privilege.
        if (!StringUtils.isEmpty(privilege))
        {
            elePrivilege.setText(privilege);
        }
        itemElement.addElement("Status").setText(status);
        
        // Longitude, Latitude and Elevation follow one pattern: the tag is always emitted and is
        // empty when the bean has no value. Elevation never gets text.
        Element eleLongitude = itemElement.addElement("Longitude");
        if (!StringUtils.isEmpty(singleBean.getLongitude()))
        {
            eleLongitude.setText(singleBean.getLongitude());
        }
        
        Element eleLatitude = itemElement.addElement("Latitude");
        if (!StringUtils.isEmpty(singleBean.getLatitude()))
        {
            eleLatitude.setText(singleBean.getLatitude());
        }
        
        itemElement.addElement("Elevation");
        
        Element eleDecoderTag = itemElement.addElement("DecoderTag");
        if (!StringUtils.isEmpty(decoderTag))
        {
            eleDecoderTag.setText(decoderTag);
        }
        
        String event = singleBean.getEvent();
        // getEvent must be non-null here because equals is called on it. UPDATE is renamed MOD,
        // and any other value passes through unchanged.
        if(event.equals("UPDATE"))
        {
        	event = "MOD";
        }
        itemElement.addElement("OperateType").setText(event);
        // Target type, subtype and RecLacation are constants, the same for every notify.
        itemElement.addElement("TargetType").setText("10");
        itemElement.addElement("TargetSubType").setText("01");
        itemElement.addElement("RecLacation").setText("3");
        
        Element eleInstallPlace = itemElement.addElement("InstallPlace");
        if (!StringUtils.isEmpty(installPlace)) 
        {
            eleInstallPlace.setText(installPlace);
        }
        
        itemElement.addElement("UpdateTime").setText(updateTime);
        
        return StringUtil.modifyMessageEncodeType("UTF-8", doc);  
    }

    @Override
    public String executeHttpToSipResp(Object transObj)
    {
        NssCatalogNotifyRspBean rspBean = (NssCatalogNotifyRspBean) transObj;
        Document doc = MessageUtil.constructDB33RequestSchema("Response");
        Element rootElement = doc.getRootElement();
        rootElement.addElement("Variable").setText("Catalog");
        rootElement.addElement("Result").setText(rspBean.getResultCode());
        return StringUtil.modifyMessageEncodeType("UTF-8", doc);
    }

    @Override
    public String commonErrorResp(Object eventObject)
    {
        return null;
    }

    @Override
    public Object executeSipReqXmlToBean(String sipMessage)
    {
        SipCatalogRespBean sipCatalogRespBean = null;

        try
        {
            Document doc = parseXml(sipMessage);
            Element rootElement = doc.getRootElement();
            sipCatalogRespBean = new SipCatalogRespBean();
            recurseCatalog(sipCatalogRespBean, rootElement);
        }
        catch (Exception e)
        {
            sipCatalogRespBean = null;
            LOGGER.error("executeSipRespXmlToBean", "parse response xml error.", e);
        }
        return sipCatalogRespBean;
    }

    @Override
    public Object executeSipRespXmlToBean(String sipResponse)
    {
        return null;
    }

    @Override
    public boolean isResponseMsg(String content)
    {
        return false;
    }

    private Document parseXml(String text) throws DocumentException, SAXException
    {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader.read(new StringReader(text));
    }

    /**
     * 根据设备编码，判断设备类型： 01-摄像头; 00-编码器; 99-本域共享设备; 其他返回null
     * 
     * @param deviceId 设备编码
     * @return 设备类型
     */
    private String getResourceType(String deviceId)
    {
        // Takes the substring from index 16 to the end and compares it whole, so a match needs
        // that tail to be exactly one of the listed codes. An ID of any other length returns null.
        // Example: a DB33-length ID ending in "04" gives "01", and one ending in "90" gives "99".
        String devTypeValue = null;
        if (deviceId.length() == CatalogConstants.DB33_DEVICEID_LENGTH)
        {
            // 截取设备典型值
            String prefix = deviceId.substring(16);

            if (prefix.equals("60") || prefix.equals("04"))
            {
                // 摄像头
                devTypeValue = "01";
            }
            else if (prefix.equals("00") || prefix.equals("01"))
            {
                // 编码器
                devTypeValue = "00";
            }
            if (prefix.equals("99")||prefix.equals("90"))
            {
                // 本域共享设备
                devTypeValue = "99";
            }
                
        }

        return devTypeValue;
    }

    private void recurseCatalog(SipCatalogRespBean sipCatalogRespBean, Element catalogItemElement)
    {        
        // Depth-first walk: each Item's bean is added to the shared list before that Item is
        // visited as a parent, so parents always precede their children. Parent is read once from
        // the current element and given to every child. SubNum only decides whether SubList is
        // read at all; the Item elements actually present set the count.
        Element subnumElement = catalogItemElement.element("SubNum");   
        
        Element temp = catalogItemElement.element("Parent");
        
        int subnum = 0;
        if (null != subnumElement)
        {
            subnum = Integer.parseInt(subnumElement.getTextTrim());
        }
        
        // 子设备个数为0时，直接返回
        if (subnum == 0)
        {
            return;
        }

        Element subListElement = catalogItemElement.element("SubList");
        Iterator<?> iter = subListElement.elementIterator("Item");
        String camType = null;
        String manufacturer = null;
        while (iter.hasNext())
        {
            Element itemElement = (Element) iter.next();
            String name = itemElement.elementTextTrim("Name");           
            //过滤掉通道名称中的非法字符：
            name = name.replaceAll("[:|?/<>\\\\()\"*]+", "");
            //判断通道名的长度，大于64字节则过滤
            if(64 < name.getBytes(NssConstant.DEFAULT_CHARSET).length)
            {   
                // The name is stripped of the listed characters before it is measured in
                // NssConstant.DEFAULT_CHARSET bytes, so "a:b" is checked and stored as "ab". An
                // item skipped here is never recursed into, so its whole subtree is dropped.
                continue;
            }
            String deviceId = itemElement.elementTextTrim("Address");
            String event = itemElement.elementTextTrim("OperateType");
            
            CatalogSingleBean singleBean = new CatalogSingleBean();            
            singleBean.setEvent(event);
            // The bean keeps the filtered Name, the same form used for the length check.
            singleBean.setName(name);
            singleBean.setCatalogDevId(deviceId);
            singleBean.setParentIdc(temp.getTextTrim());
            
            String status=itemElement.elementTextTrim("Status");
            // 设备在线
            if ("1".equals(status))
            {
                status = "0";
            }
            else
            {
                status = "1";
            }
            singleBean.setStatus(status);
            
            camType = itemElement.elementTextTrim("CamType");
            // elementTextTrim returns null when the child is missing, so only an absent CamType
            // falls back to "2"; an empty one stays empty.
            if (null == camType)
            {
                camType = "2";//默认为2，表标清
            }
            singleBean.setCamType(camType);
            // The ID-based type is computed first and then overridden by ResType "0". A shared
            // item is therefore kept even when its ID matches nothing. Otherwise a null type drops
            // the item and, because the recursion is skipped too, its children.
            String devType = getResourceType(deviceId);
            // 共享设备
            if ("0".equals(itemElement.elementTextTrim("ResType")))
            {
                devType = "99";
            }
            if (null == devType)
            {
                continue;
            }
            singleBean.setDevType(devType);
            
            singleBean.setLongitude(itemElement.elementTextTrim("Longitude"));
            singleBean.setLatitude(itemElement.elementTextTrim("Latitude"));
            manufacturer = itemElement.elementTextTrim("Manufacturer");
            singleBean.setManufacturer(StringUtil.processNullStrToEmpty(manufacturer));
            sipCatalogRespBean.getCatalogList().add(singleBean);
            
            // The item becomes the new parent. Its own SubNum, Parent and SubList describe its
            // children.
            recurseCatalog(sipCatalogRespBean, itemElement);
        }
    }

}
