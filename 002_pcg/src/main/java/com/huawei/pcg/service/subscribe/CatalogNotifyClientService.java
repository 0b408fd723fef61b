package com.huawei.pcg.service.subscribe;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.msgtransfer.model.sipbean.SipCatalogNotifyReqBean;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;
import com.huawei.pcg.service.subscribe.bean.CatalogEvent;

import java.util.List;
import java.util.Map;

/**
 * Client side of catalog notification: pushes local catalog changes to subscribed external
 * domains, handles their replies, and keeps the shared catalog in step with NSS. Implementations
 * are fetched from the Spring context as the bean "catalogNotifyClientService", and the
 * subscription executor uses notifyExdomainSubscribeInvalid once a domain has no subscriptions
 * left.
 */
public interface CatalogNotifyClientService {
	
	/**
	 * 本地目录发生变化，通知外域订阅方
	 * @param catalogNotifyReqBean
	 * @throws EIVSException 
	 */
	public void catalogNotifyToExdomain(SipCatalogNotifyReqBean catalogNotifyReqBean) throws EIVSException;
	
	/**
	 * 目录通知返回消息处理
	 * @param result
	 * @param exdomainCode
	 * @param currCount
	 * @param totalSendTimes
	 * @param protocolType
	 * @param switchToTcp
	 */
	public void notifyRsp(boolean result, String exdomainCode, int currCount,
			int totalSendTimes, int protocolType, int switchToTcp);
	
	/**
	 * 通知外域订阅过期
	 * @param exDomainCode
	 * @throws EIVSException
	 */
	public void notifyExdomainSubscribeInvalid(String exDomainCode) throws EIVSException;
	
	
	public void deleteMainDev(NssCmd nssCmd);
	
	/**
	 * 处理主设备的删除
	 * @param devCode
	 * @param originDomainCode
	 * @param catalogEventMap
	 */
	public void processMainDevDelete(String devCode, String originDomainCode, Map<String, CatalogEvent> catalogEventMap);
	
	/**
	 * 检查NSS和PCG之间的共享目录是否同步
	 * 收集所有目录变化事件，然后主动通过NSS向PCG拉取共享设备信息，如果本地有共享设备而NSS中不存在，则发送通知
	 * 通知ALL订阅该目录的所有订阅方
	 * 
	 * 1、判断catalogevent是否存在，如果不存在，则代表共享目录无变化
	 * 2、调用NSS接口获取domaincode下共享目录
	 * 3、和本地共享目录对比
	 *  3.1、如果碰到NssCode相同的，则判断设备名称是否一致，如果不一致，则进行更新
	 *  3.2、如果节点存在，NSS中不存在，则进行删除动作
	 *  3.3、如果节点不存在，NSS中存在，则进行添加动作
	 * 4、检查目录是否完全同步
	 *	如果domaincode下的共享目录有变化，则将发生变化的通知ALL订阅方
	 */
	public void checkInvalidNotifyData();
	
	
	/**
	 * 查询本地是否存在可用的目录主设备，判断domain下目录订阅状态设置
	 * true: 本地无可用目录主设备，所以domainsubstatus置成1，对应通知状态inactive置成1
	 * false：本地有可用目录主设备，所以domainsubstatus置成0，对应通知状态inactive置成0
	 * 如果本地目录主设备数量没变化不通知，如果变化了就通知，这个点确保目录的全量同步。如果之前相等，后续会通过定时任务处理
	 * @param domainCode
	 */
	public boolean checkNotifyAll(String domainCode);
	
	/**
	 * 处理目录事件通知
	 * @param catalogEventMap
	 */
	public boolean processCatalogNotify(Map<String, CatalogEvent> catalogEventMap);
	
	/**
	 * 注册后向DB33发送同步的目录
	 * @param domainCode
	 */
	public void sendDB33CatalogAfterRegister(String domainCode);
	
	/**
	 * 向DB33同步设备信息 采用循环发送 模式
	 * @param domainCode
	 * @param catalogSingleBeanList
	 * @throws EIVSException
	 * @throws InterruptedException
	 */
	public void sendDb33SingleDeviceLoop(String domainCode,List<CatalogSingleBean> catalogSingleBeanList)
			                                     throws EIVSException, InterruptedException;


}
