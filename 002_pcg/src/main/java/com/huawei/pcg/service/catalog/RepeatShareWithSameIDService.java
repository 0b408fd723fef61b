package com.huawei.pcg.service.catalog;

import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareRelationList;

import java.util.List;

/**
 * Keeps devices shared under the same ID tied to one share ID. Relations are loaded, compared with
 * the local list, and expired records are retired on a schedule.
 */
public interface RepeatShareWithSameIDService {
	/**
	 * 定时删除share_rel_dev_id_new表中失效的关联记录，
	 * 失效的关联记录 ： bindResStatus为0，传递状态为0的目录推送包，多次确认无需再传，将状态更该为3。
	 */
	void deleteExpiredRelationRecordbyQuartz();

	/**
	 * ShareRelationList保存已共享相同ID关联的设备记录。
	 * <通知源域（包含多个关联的外域），目录ID，共享目录ID，关联目录ID>
	 * 初始化ShareRelationList成员，需要到表ShareResRelDev中查询所有有效的共享目录ID及其关联目录ID，首先需要判断关联目录按照如下顺序判断是否已经在ShareDevInfo表中，
	 * 	如果都不在则使用共享目录ID填充关联目录ID成员。
	 * （1）PartCode
	 * （2）PartDeviceCode
	 * （3）LocalDeviceCode
	 * 存储结构如下：
	 * <SrcCode,List<ShareDevInfo>> new HashMap<String, List<ShareDevInfoBean>>();
	 * SrcCode：源域编码
	 * ShareDevInfo：源域资源对应的所有组里面关联相同ID记录和共享（大写为共享组记录）。
	 * 初始化过程完成后，需要对ShareRelationList进行封装处理，删除具有相同FactDevCode，但FactGroupCode不相同的所有记录，最终确保列表内对应的共享目录ID唯一。
	 */
	void initShareResRelation();

	/**
	 * 获取ShareResRelDev表本域的所有关联记录
	 *  目的一：为了供quartz组件定时处理服务。
	 *  目的二：为了,用以过滤当前记录列表中已经存在的相同记录。
	 * @param domainCode 本域系统编码
	 * @return ShareRelationList
	 */
	ShareRelationList getLocalShareRelationList(String domainCode);

	/**
	 * 处理ShareResRelDev表新增关联记录的处理逻辑。
	 *
	 * @param shareDevList
	 * @param localShareRelList
	 */
	void processAddOrUpdateRelation(List<ShareDevInfoBean> shareDevList, ShareRelationList localShareRelList);

	/**
	 * 查询关系表中该设备已共享到该外域的设备ID。
	 *
	 * @param shareDevInfoBean 共享设备（originDevCode, originDomainCode, exDomainCode）
	 * @param protocolType 外域协议类型
	 * @return 已存在的设备ID，没有时返回null
	 */
	String getExistIDFromDB(ShareDevInfoBean shareDevInfoBean, int protocolType);
}
