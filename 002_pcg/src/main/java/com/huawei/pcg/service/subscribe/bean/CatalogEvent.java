/*
 * Collects the device changes for one catalog notification, grouped by kind of change. Devices go
 * into five lists (online, offline, added, deleted, updated) according to an event string, and
 * calculateDevCount sums those lists to give the notification size. Deleted devices can also carry
 * their parent codes through a separate map. Flags for subscribing and logout, a camera count and
 * the domain info are carried alongside for the caller.
 */
package com.huawei.pcg.service.subscribe.bean;

import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class CatalogEvent {
	
	//是否需要订阅
	private boolean needSubscribe;
	
	/**
	 * False until a caller sets it; toString does not print it.
	 */
	private boolean needLogout;
	
	//上线列表
	private List<ShareDevInfoBean> devOnlineList;
	
	//下线列表
	private List<ShareDevInfoBean> devOfflineList;
	
	//相机添加列表
	private List<ShareDevInfoBean> devAddList;
	
	//相机删除列表
	private List<ShareDevInfoBean> devDelList;
	
	//相机配置变化列表
	private List<ShareDevInfoBean> devUpdateList;
	
	//删除相机和相机父节点映射关系
	private Map<String, List<String>> devDelParentMap;
	
	//摄像机数量
	private int camNum;
	
	//域信息
	private ExternDomainInfo externDomainInfo;
	
	/**
	 * Every list and the map start empty, so the add methods and calculateDevCount work without
	 * null checks; needSubscribe starts true, camNum at 0 and externDomainInfo at null.
	 */
	public CatalogEvent() {
		
		this.needSubscribe = true;
		this.needLogout = false;
		this.devOnlineList = new ArrayList<ShareDevInfoBean>();
		this.devOfflineList = new ArrayList<ShareDevInfoBean>();
		this.devAddList = new ArrayList<ShareDevInfoBean>();
		this.devDelList = new ArrayList<ShareDevInfoBean>();
		this.devUpdateList = new ArrayList<ShareDevInfoBean>();
		this.devDelParentMap = new HashMap<String, List<String>>();
	}
	
	/**
	 * 计算目录数量
	 * @return
	 */
	public int calculateDevCount() {
		
		// Counts only the five device lists; the parent map and camNum do not count. Example: 2
		// online, 1 added and 1 deleted give 4.
		return this.devOnlineList.size() + this.devOfflineList.size() + this.devAddList.size()
				+ this.devDelList.size() + this.devUpdateList.size();
	}
	
	/**
	 * The event is matched case-sensitively; "UPDATE" and "MOD" both go to the update list, and
	 * any other string, including null, adds nothing.
	 */
	public void addShareDevInfo(ShareDevInfoBean shareDevInfoBean, String event) {
		
		if ("ON".equals(event)) {
			
			this.devOnlineList.add(shareDevInfoBean);
		}
		else if ("OFF".equals(event)) {
			this.devOfflineList.add(shareDevInfoBean);
		}
		else if ("ADD".equals(event)) {
			this.devAddList.add(shareDevInfoBean);
		}
		else if ("DEL".equals(event)) {
			this.devDelList.add(shareDevInfoBean);
		}
		else if ("UPDATE".equals(event)
				|| "MOD".equals(event)) {
			this.devUpdateList.add(shareDevInfoBean);
		}
	}
	
	/**
	 * A null or empty list returns at once; otherwise every element is appended to the list picked
	 * by ON, OFF, ADD, DEL or UPDATE, and any other event adds nothing.
	 */
	public void addShareDevList(List<ShareDevInfoBean> shareDevList, String event) {
		
		if (CollectionUtils.isEmpty(shareDevList)) {
			return;
		}
		
		if ("ON".equals(event)) {
			
			this.devOnlineList.addAll(shareDevList);
		}
		else if ("OFF".equals(event)) {
			this.devOfflineList.addAll(shareDevList);
		}
		else if ("ADD".equals(event)) {
			this.devAddList.addAll(shareDevList);
		}
		else if ("DEL".equals(event)) {
			this.devDelList.addAll(shareDevList);
		}
		else if ("UPDATE".equals(event)) {
			this.devUpdateList.addAll(shareDevList);
		}
	}
	
	
	
	/**
	 * A second call for the same device code replaces the earlier parent list; the given list
	 * itself is stored.
	 */
	public void addDelDevParentMapping(String delDevCode, List<String> parentCodeList) {
		
		this.devDelParentMap.put(delDevCode, parentCodeList);
	}
	
	/**
	 * Returns null when no parents were recorded for that code.
	 */
	public List<String> getDelDevParentMapping(String delDevCode) {
		return this.devDelParentMap.get(delDevCode);
	}

	public boolean isNeedSubscribe() {
		return needSubscribe;
	}

	public void setNeedSubscribe(boolean needSubscribe) {
		this.needSubscribe = needSubscribe;
	}

	public List<ShareDevInfoBean> getDevOnlineList() {
		return devOnlineList;
	}

	/**
	 * The setters replace the list objects; a null list makes calculateDevCount and the add
	 * methods throw.
	 */
	public void setDevOnlineList(List<ShareDevInfoBean> devOnlineList) {
		this.devOnlineList = devOnlineList;
	}

	public List<ShareDevInfoBean> getDevOfflineList() {
		return devOfflineList;
	}

	public void setDevOfflineList(List<ShareDevInfoBean> devOfflineList) {
		this.devOfflineList = devOfflineList;
	}

	public List<ShareDevInfoBean> getDevAddList() {
		return devAddList;
	}

	public void setDevAddList(List<ShareDevInfoBean> devAddList) {
		this.devAddList = devAddList;
	}

	public List<ShareDevInfoBean> getDevDelList() {
		return devDelList;
	}

	public void setDevDelList(List<ShareDevInfoBean> devDelList) {
		this.devDelList = devDelList;
	}

	public List<ShareDevInfoBean> getDevUpdateList() {
		return devUpdateList;
	}

	public void setDevUpdateList(List<ShareDevInfoBean> devUpdateList) {
		this.devUpdateList = devUpdateList;
	}

	

	public int getCamNum() {
		return camNum;
	}

	public void setCamNum(int camNum) {
		this.camNum = camNum;
	}

	public boolean isNeedLogout() {
		return needLogout;
	}

	public void setNeedLogout(boolean needLogout) {
		this.needLogout = needLogout;
	}

	public ExternDomainInfo getExternDomainInfo() {
		return externDomainInfo;
	}

	public void setExternDomainInfo(ExternDomainInfo externDomainInfo) {
		this.externDomainInfo = externDomainInfo;
	}

	/**
	 * Leaves out camNum, needLogout and externDomainInfo.
	 */
	@Override
	public String toString() {
		return "CatalogEvent [devAddList=" + devAddList + ", devDelList=" + devDelList + ", devDelParentMap="
				+ devDelParentMap + ", devOfflineList=" + devOfflineList + ", devOnlineList=" + devOnlineList
				+ ", devUpdateList=" + devUpdateList + ", needSubscribe=" + needSubscribe + "]";
	}
	
	
	
}
