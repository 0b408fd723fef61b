/*
 * Collects device catalog entries for a SIP catalog notification, extending the NSS catalog
 * request with paging counts, a call ID, an encoding, the local domain code and a logout flag.
 * addAll turns shared-device records into CatalogSingleBean entries in catalogTotalList, working
 * out each entry's civil code and parent and applying the main-device sharing setting. add appends
 * one ready entry to the separate catalogList, which addAll never touches. setLodomainCode must
 * run before addAll, because that code is the parent for devices that have none.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssCatalogNotifyReqBean;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;
import com.huawei.pcg.service.catalog.util.CatalogUtil;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SipCatalogNotifyReqBean extends NssCatalogNotifyReqBean
{

    private int sumNum;// 记录总数

    private int num;

    private List<CatalogSingleBean> catalogTotalList = new LinkedList<CatalogSingleBean>();

    private List<CatalogSingleBean> catalogList = new LinkedList<CatalogSingleBean>();

    private String callId;

    /**
     * Stamped with the wall-clock time in milliseconds when the bean is built; setCreateTime can
     * overwrite it.
     */
    private long createTime = System.currentTimeMillis();

    private String encodeType;

    private String lodomainCode;
    
    private boolean needLogout=false;
    
    
    public void add(CatalogSingleBean catalogSingleBean)
    {
        catalogList.add(catalogSingleBean);
    }

    /**
     * Every device in the list gets the same event value, duplicates are appended again, and an
     * empty list adds nothing. A device with an empty parentId while lodomainCode is null makes
     * parentId.length() throw NullPointerException below.
     */
    public void addAll(List<ShareDevInfoBean> devList, String event)
    {
        String deviceId = null;
        String parentId = null;
        CatalogSingleBean catalogSingleBean = null;
        String civilCode = "";
        for (ShareDevInfoBean shareDev : devList)
        {
            deviceId = shareDev.getDeviceID();
            parentId = shareDev.getParentID();
            // 当ParentID不存在的时候取本域编码

            if (StringUtils.isEmpty(parentId))
            {
                parentId = lodomainCode;
            }
            catalogSingleBean = new CatalogSingleBean();
            catalogSingleBean.setCatalogDevId(deviceId);
            catalogSingleBean.setName(shareDev.getName());
            catalogSingleBean.setManufacturer(shareDev.getManufacture());
            catalogSingleBean.setModel(shareDev.getModel());
            catalogSingleBean.setOwner("HuaWei");

            // CivilCode取父节点编码，或设备编码中的行政区划部分
            civilCode = "";
            // A 6-char parent such as "340102" becomes the civil code as it is. With a 10-char
            // parent and a 20-char device ID, the first 8 device ID chars are used, cut shorter to
            // CatalogUtil.getIndex's result when that is not -1. A long parent with a device ID of
            // 8 chars or fewer leaves the civil code empty.
            if (parentId.length() <= 8)
            {
                civilCode = parentId;
            }
            else if (deviceId.length() > 8)
            {
                civilCode = deviceId.substring(0, 8);
                int index = CatalogUtil.getIndex(deviceId.substring(0, 8));
                if (-1 != index)
                {
                    civilCode = deviceId.substring(0, index);
                }
            }
            catalogSingleBean.setCivilCode(civilCode);
            catalogSingleBean.setAddress(shareDev.getAddress());
            // 00为抽象节点，有子节点
            catalogSingleBean.setParental(shareDev.getDeviceType().equals("00") ? "1" : "0");
            catalogSingleBean.setSafetyWay("0");// 信令安全模式
            catalogSingleBean.setRegisterWay("1");
            catalogSingleBean.setSecrecy("0");// 保密属性
            catalogSingleBean.setStatus(String.valueOf(shareDev.getIsOnline()));// 设备状态
            catalogSingleBean.setDevType(shareDev.getDeviceType());
            
            catalogSingleBean.setCamType(String.valueOf(shareDev.getCamType()));
            // 主设备ID为空时取主设备编码
            catalogSingleBean.setMainDevId(StringUtils.isEmpty(shareDev.getMainDevId())
                    ? shareDev.getMainDevCode()
                    : shareDev.getMainDevId());
            // parentId can be empty here only when lodomainCode was empty, and then the civil code
            // is used. That code is also empty, because an empty parent takes the first branch
            // above.
            catalogSingleBean.setParentIdc(StringUtils.isEmpty(parentId) ? civilCode
                    : parentId);// parentID

            // 经度、纬度
            catalogSingleBean.setLongitude(shareDev.getLongitude());
            catalogSingleBean.setLatitude(shareDev.getLatitude());
            // 设置事件标识
            catalogSingleBean.setEvent(event);

            // The filters below run after the entry is fully built, and each can drop the entry or
            // replace the parent worked out above.
            String devType = catalogSingleBean.getDevType();

            // 未开启主设备共享时跳过00节点
            if (devType.equals("00") && !Pcg.isShareMainDev())
            {
                // With main-device sharing off, a 00 node is dropped here and never reaches
                // catalogTotalList.
                continue;
            }

            // 开启主设备共享时，01/02/03节点挂到主设备下
            if (Arrays.asList("01", "02", "03").contains(devType)
                    && !StringUtils.isEmpty(catalogSingleBean.getMainDevId())
                    && Pcg.isShareMainDev())
            {
                // With sharing on and a main device ID present, 01, 02 and 03 entries hang under
                // that main device instead of their own parent.
                catalogSingleBean.setParentIdc(catalogSingleBean.getMainDevId());
            }

            // 97节点挂到外域下
            if ("97".equals(devType))
            {
                // Type 97 entries take the external domain code as parent, overriding both
                // parentId and the lodomainCode fallback.
                catalogSingleBean.setParentIdc(shareDev.getExDomainCode());
            }

            catalogTotalList.add(catalogSingleBean);
        }
    }

    public int getSumNum()
    {
        return sumNum;
    }

    public void setSumNum(int sumNum)
    {
        this.sumNum = sumNum;
    }

    public int getNum()
    {
        return num;
    }

    public void setNum(int num)
    {
        this.num = num;
    }

    public List<CatalogSingleBean> getCatalogTotalList()
    {
        return catalogTotalList;
    }

    public void setCatalogTotalList(List<CatalogSingleBean> catalogTotalList)
    {
        this.catalogTotalList = catalogTotalList;
    }

    public List<CatalogSingleBean> getCatalogList()
    {
        return catalogList;
    }

    public void setCatalogList(List<CatalogSingleBean> catalogList)
    {
        this.catalogList = catalogList;
    }

    public String getCallId()
    {
        return callId;
    }

    public void setCallId(String callId)
    {
        this.callId = callId;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public String getEncodeType()
    {
        return encodeType;
    }

    public void setEncodeType(String encodeType)
    {
        this.encodeType = encodeType;
    }

    public String getLodomainCode()
    {
        return lodomainCode;
    }

    public void setLodomainCode(String lodomainCode)
    {
        this.lodomainCode = lodomainCode;
    }

	public boolean isNeedLogout() {
		return needLogout;
	}

	public void setNeedLogout(boolean needLogout) {
		this.needLogout = needLogout;
	}

}
