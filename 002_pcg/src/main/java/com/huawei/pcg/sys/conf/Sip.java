/*
 * Loads sip.properties with defaults of 64 processor threads, memory threshold 85 and transport
 * udp, and exposes validated getters over the loaded map. Each getter checks its raw value against
 * a pattern. On failure it logs, writes the default back into the map, reports a configuration
 * read alarm built by getDevAlarmReportInfoBean and returns the default. The write-back means a
 * bad value raises the alarm once, until loadProp replaces the map again.
 */
package com.huawei.pcg.sys.conf;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.PropertiesUtils;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.protocol.nss.bean.DevAlarmReportInfoBean;
import com.huawei.pcg.sys.alarm.PropertiesAlarmManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sip.properties读取
 *
 */
public final class Sip {
	private static final MyLogger LOGGER = MyLogger.getLogger();
	private static final String FILE_PATH_SIP = "sip.properties";
	/**
	 * sip设置 处理线程数
	 */
	private static final String PROCESSOR_THREAD_NUM = "sip.processorThreadNum";
	
	private static final int PROCESSOR_THREAD_NUM_VALUE = 64;
	/**
	 * sip 内存阈值
	 */
	private static final String MEMORY_THRESHOLD = "sip.memoryThreshold";
	private static final int MEMORY_THRESHOLD_VALUE = 85;
	/**
	 * sip 传输协议
	 */
	private static final String SIP_TRANSPORT = "sip.transport";
	private static final String SIP_TRANSPORT_VALUE = "udp";
	private static final Map<String, String> DEFAULT_PROP_MAP = new HashMap<String, String>();
	/**
	 * Replaced wholesale by loadProp; the getters also write defaults into it.
	 */
	private static Map<String,String> propertiesMap = new HashMap<String, String>();
	private static PropertiesAlarmManager propertiesAlarmManager = PropertiesAlarmManager.getInstance(Pcg.getMsgSender());
	static {
		DEFAULT_PROP_MAP.put(PROCESSOR_THREAD_NUM,String.valueOf(PROCESSOR_THREAD_NUM_VALUE));
		DEFAULT_PROP_MAP.put(MEMORY_THRESHOLD,String.valueOf(MEMORY_THRESHOLD_VALUE));
		DEFAULT_PROP_MAP.put(SIP_TRANSPORT,SIP_TRANSPORT_VALUE);
		loadProp();
	}
	
	private Sip() {
	}
	/**
	 * 加载sip.properties
	 */
	public static void loadProp() {
		propertiesMap = PropertiesUtils.getPropertiesMap(FILE_PATH_SIP, DEFAULT_PROP_MAP);
	}
	

	
	/**
	 * sip服务端线程数
	 * @return int
	 */
	
	public static int getProcessorThreadNum() {
        int processorThreadNumInt = PROCESSOR_THREAD_NUM_VALUE;
        String processorThreadNum = propertiesMap.get(PROCESSOR_THREAD_NUM);
        String currentValue = processorThreadNum;
		// The pattern needs at least one non-zero digit. "0" and "000" are rejected, while "010"
		// is accepted and parsed as 10.
		if(!StringUtil.validate(processorThreadNum,"^[0-9]*[1-9][0-9]*$")){
		    // config error alarm
			LOGGER.error("get SIP Properties", "", PROCESSOR_THREAD_NUM + " is not valid.");
			// set default value
			propertiesMap.put(PROCESSOR_THREAD_NUM, String.valueOf(PROCESSOR_THREAD_NUM_VALUE));
			
			final DevAlarmReportInfoBean bean = getDevAlarmReportInfoBean();
			bean.setCurrentValue(currentValue);
			bean.setDefaltValue(String.valueOf(PROCESSOR_THREAD_NUM_VALUE));
			bean.setParamName(PROCESSOR_THREAD_NUM);
			// Called directly on the calling thread, without the delay OverloadLimit uses.
			propertiesAlarmManager.alarmReport(bean);
		} else {
		    processorThreadNumInt = Integer.parseInt(processorThreadNum);
		}
		        
		return processorThreadNumInt;
	}
	
	public static double getMemoryThreshold() {
        double memoryThresholdInt = MEMORY_THRESHOLD_VALUE;
        String memoryThreshold = propertiesMap.get(MEMORY_THRESHOLD);
        String currentValue = memoryThreshold;
		// Accepts whole or decimal numbers. "85", "85.5" and ".5" pass, while "85." and "-1" fail
		// and yield 85.0.
		if(!StringUtil.validate(memoryThreshold, "^([0-9]+|[0-9]*[.][0-9]+)$")){
		    // config error alarm
			LOGGER.error("get SIP Properties", "", MEMORY_THRESHOLD + " is not valid.");
			// set default value
			propertiesMap.put(MEMORY_THRESHOLD, String.valueOf(MEMORY_THRESHOLD_VALUE));
			final DevAlarmReportInfoBean bean = getDevAlarmReportInfoBean();
			bean.setCurrentValue(currentValue);
			bean.setDefaltValue(String.valueOf(MEMORY_THRESHOLD_VALUE));
			bean.setParamName(MEMORY_THRESHOLD);
			propertiesAlarmManager.alarmReport(bean);
		} else {
			memoryThresholdInt = Double.parseDouble(memoryThreshold);
		}
		        
		return memoryThresholdInt;
	}
	public static String getSipTransport() {
        String sipTransport = propertiesMap.get(SIP_TRANSPORT);
        String currentValue = sipTransport;
		// Rejected values fall back to udp, which is also what this caller receives.
		if(!StringUtil.validate(sipTransport, "udp|tcp")){
		    // config error alarm
			LOGGER.error("get SIP Properties", "", SIP_TRANSPORT + " is not valid.");
			// set default value
			propertiesMap.put(SIP_TRANSPORT, SIP_TRANSPORT_VALUE);
			sipTransport = SIP_TRANSPORT_VALUE;
			DevAlarmReportInfoBean bean = getDevAlarmReportInfoBean();
			bean.setCurrentValue(currentValue);
			bean.setDefaltValue(SIP_TRANSPORT_VALUE);
			bean.setParamName(SIP_TRANSPORT);
			propertiesAlarmManager.alarmReport(bean);
		} 
		return sipTransport;
	}
	
	/**
	 * Shared by all three getters, it fills only the file name and alarm type. Callers add the
	 * parameter name and the current and default values.
	 */
	private static DevAlarmReportInfoBean getDevAlarmReportInfoBean() {
		final DevAlarmReportInfoBean bean = new DevAlarmReportInfoBean();
		bean.setFileName(FILE_PATH_SIP);
		bean.setAlarmType("ALARM_PCG_CONFIG_READ_FAIL");
		return bean;
	}
}
