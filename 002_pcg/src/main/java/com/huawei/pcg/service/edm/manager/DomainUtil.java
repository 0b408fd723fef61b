/*
 * Builds XML response strings for external domains with dom4j, and turns protocol records into a
 * bean that XmlTools serializes. Both public response builders create a Content root and pass each
 * external domain through consBasicDomainExtElement, so the seven basic child elements always come
 * out in the same order. The single-domain form then adds the extended settings through the
 * private consDomainExternRsp overload. validateXml and constructDomainProtocolInfo work on
 * LocalDomainInfo lists on their own, without the XML builders, and every member is static and
 * keeps no state.
 */
package com.huawei.pcg.service.edm.manager;

import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.common.util.XmlTools;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.service.edm.bean.LocalDomainInfo;
import com.huawei.pcg.service.edm.bean.LocalDomainInfoListBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class DomainUtil
{
	private DomainUtil()
	{
		
	}

	/**
	 * Returns true as soon as it finds a null element and stops scanning there. An empty list
	 * gives false, and a null list throws NullPointerException from the for-each loop.
	 */
	public static boolean validateXml(List<LocalDomainInfo> localDomainInfoList)
	{
		boolean localProtocolEmpty = false;
		for (LocalDomainInfo localDomainInfo : localDomainInfoList)
		{
			if (null == localDomainInfo)
			{
				localProtocolEmpty = true;
				break;
			}
		}
		return localProtocolEmpty;
	}
	
	public static String consDomainExternRsp(DomainExternInfo domInfo)
    {
        Document domainDocument = DocumentHelper.createDocument();
        Element root = domainDocument.addElement("Content");
        Element domainExtInfo = root.addElement("ExDomainInfo");
        // The private two-argument overload fills the element in place, and asXML then serializes
        // the whole document, including the Content wrapper.
        consDomainExternRsp(domInfo, domainExtInfo);
        return domainDocument.asXML();
    }
	
	/**
	 * Builds a paged list response. pagerModel is dereferenced without a check, so it must not be
	 * null, while a null or empty domain list still produces an empty ExDomainList element.
	 */
	public static String consDomainExternListRsp(List<DomainExternInfo> domainExternList,
			PagerModel pagerModel)
    {
        Document domainDocument = DocumentHelper.createDocument();
        Element root = domainDocument.addElement("Content");
        Element pageInfo = root.addElement("PageInfo");
        Element realNum = pageInfo.addElement("RealNum");
        Element fromIndex = pageInfo.addElement("FromIndex");
        Element toIndex = pageInfo.addElement("ToIndex");
        // Numbers become text through string concatenation, so a realNum of 25 is written as "25".
        realNum.addText(pagerModel.getRealNum() + "");
        fromIndex.addText(pagerModel.getFromIndex() + "");
        toIndex.addText(pagerModel.getToIndex() + "");

        Element devList = root.addElement("ExDomainList");
        if (null != domainExternList && !domainExternList.isEmpty())
        {
            for (DomainExternInfo domainExternInfo : domainExternList)
            {
                Element domainExtInfo = devList.addElement("ExDomainInfo");
                // List entries carry only the seven basic fields, not the extended settings that
                // the single-domain response adds.
                consBasicDomainExtElement(domainExternInfo, domainExtInfo);
            }
        }

        return domainDocument.asXML();
    }

	/**
	 * Returns null when ListUtils reports the list empty. Otherwise each record's connDomainCode
	 * becomes localDomainCode and its protocol type becomes protocolType, keeping input order, and
	 * the wrapping bean is serialized by XmlTools.
	 */
	public static String constructDomainProtocolInfo(
			List<DomainProtocolInfo> localDomainInfoList)
	{
		if (!ListUtils.isListNotEmpty(localDomainInfoList))
		{
			return null;
		}

		LocalDomainInfoListBean localDomainInfoBean = new LocalDomainInfoListBean();
		List<LocalDomainInfo> domainInfolist = new ArrayList<LocalDomainInfo>();
		for (DomainProtocolInfo domainProtocolInfo : localDomainInfoList)
		{
			LocalDomainInfo localDomainInfo = new LocalDomainInfo();
			localDomainInfo.setLocalDomainCode(domainProtocolInfo
					.getConnDomainCode());
			localDomainInfo.setProtocolType(domainProtocolInfo.getPotocolType());
			domainInfolist.add(localDomainInfo);
		}
		
		localDomainInfoBean.setLocalDomainInfo(domainInfolist);

		return XmlTools.transBean2Xml(localDomainInfoBean);
	}
	/**
	 * The basic fields are written first, so the extended elements follow them in document order.
	 * String settings go through processNullStrToEmpty, while numeric ones are concatenated with
	 * "" before they are added.
	 */
	private static void consDomainExternRsp(DomainExternInfo info,
            Element domainExtE)
    {
        consBasicDomainExtElement(info, domainExtE);

        domainExtE.addElement("MaxSession").addText(info.getMaxSession() + "");
        domainExtE.addElement("EncryptionType").addText(info.getEncryptionType());
        domainExtE.addElement("StreamPackage").addText(info.getStreamPackage() + "");
        domainExtE.addElement("IsIVSPlat").setText(
                StringUtil.processNullStrToEmpty(info.getIsIvsPlat() + ""));
        domainExtE.addElement("IsSupportAudio").setText(
                StringUtil.processNullStrToEmpty(info.getIsSupportAudio() + ""));
        domainExtE.addElement("ServiceType").setText(
                StringUtil.processNullStrToEmpty(info.getServiceType() + ""));
        domainExtE.addElement("ReregisterControl").setText(
                StringUtil.processNullStrToEmpty(info.getReregisterControl() + ""));
        domainExtE.addElement("RecLocationControl").setText(
                StringUtil.processNullStrToEmpty(info.getRecLocationControl() + ""));
        domainExtE.addElement("StepwiseControl").setText(
                StringUtil.processNullStrToEmpty(info.getStepwiseControl() + ""));

        domainExtE.addElement("NeedRegister").addText(
                StringUtil.processNullStrToEmpty(info.getNeedRegister() + ""));
        domainExtE.addElement("EncodeType").addText(
                StringUtil.processNullStrToEmpty(info.getEncodeType()));
        domainExtE.addElement("SwitchToTcp").setText(
                StringUtil.processNullStrToEmpty(info.getSwitchToTcp() + ""));
        domainExtE.addElement("AlarmNotifyType").setText(
                StringUtil.processNullStrToEmpty(info.getAlarmNotifyType() + ""));

        domainExtE.addElement("ConnUserCodeExtern").setText(
                StringUtil.processNullStrToEmpty(info.getConnUserCodeExtern()));
        domainExtE.addElement("ConnUserPrivilegeExtern").setText(
                StringUtil.processNullStrToEmpty(info.getConnUserPrivilegeExtern()));
        domainExtE.addElement("ConnUserCodeLocal").setText(
                StringUtil.processNullStrToEmpty(info.getConnUserCodeLocal()));
        domainExtE.addElement("ConnUserPrivilegeLocal").setText(
                StringUtil.processNullStrToEmpty(info.getConnUserPrivilegeLocal()));
    }
	
    private static void consBasicDomainExtElement(DomainExternInfo info,
            Element domainExtE)
    {

        // All seven elements are created before any text is set, so their order is fixed and a
        // missing name, code or IP leaves an empty element instead of dropping it.
        Element connDomainCodeE = domainExtE.addElement("ExDomainCode");
        Element domainNameE = domainExtE.addElement("ExDomainName");
        Element connIpE = domainExtE.addElement("IP");
        Element connPortE = domainExtE.addElement("Port");
        Element domainLevelE = domainExtE.addElement("ExDomainLevel");
        Element protocolTypeE = domainExtE.addElement("ProtocolType");
        Element statusE = domainExtE.addElement("Status");

        // isNotEmpty is false for both null and "", so addText is never called with those values.
        if (StringUtils.isNotEmpty(info.getDomainName()))
        {
            domainNameE.addText(info.getDomainName());
        }
        if (StringUtils.isNotEmpty(info.getExDomainCode()))
        {
            connDomainCodeE.addText(info.getExDomainCode());
        }
        if (StringUtils.isNotEmpty(info.getConnIp()))
        {
            connIpE.addText(info.getConnIp());
        }

        connPortE.addText(info.getConnPort() + "");
        domainLevelE.addText(info.getDomainLevel() + "");
        // A status of 0 is written as "OFF", and any other value, such as 1 or 2, is written as
        // "ON".
        if (info.getStatus() == 0)
        {
            statusE.addText("OFF");
        }
        else
        {
            statusE.addText("ON");
        }
        protocolTypeE.addText(info.getProtocolType() + "");
    }
}
