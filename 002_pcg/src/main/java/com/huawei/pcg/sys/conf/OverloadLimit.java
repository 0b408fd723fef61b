/*
 * Reads traffic ceilings from overload.properties when the class loads, with 1024 as the default
 * for both the inner and outer keys. getOverloadOuter returns the outer ceiling. If the stored
 * text is not a valid non-negative int, it logs, overwrites the map entry with the default and
 * reports a configuration alarm after a delay. Because the default is written back, later calls
 * return 1024 without raising the alarm again.
 */
package com.huawei.pcg.sys.conf;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.PropertiesUtils;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.protocol.nss.bean.DevAlarmReportInfoBean;
import com.huawei.pcg.sys.alarm.PropertiesAlarmManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 西向南向流量上限配置
 *
 */
public final class OverloadLimit {
	private static final MyLogger LOGGER = MyLogger.getLogger();
	private static final String FILE_PATH_OVERLOAD = "overload.properties";
	
	/**
	 * 西向服务端流量上限值
	 */
	private static final String OVERLOAD_INNER = "overload.inner";
	private static final int OVERLOAD_INNER_VALUE = 1024;
	
	private static final String OVERLOAD_OUTER = "overload.outer";
	/**
	 * 南向客户端流量上限值
	 */
	private static final int OVERLOAD_OUTER_VALUE = 1024;
	
	/**
	 * Filled in the static block before loadProp runs, so PropertiesUtils receives both defaults.
	 */
	private static final Map<String, String> DEFAULT_PROP_MAP = new HashMap<String, String>();
	private static Map<String,String> propertiesMap = new HashMap<String, String>();
	private static PropertiesAlarmManager propertiesAlarmManager = PropertiesAlarmManager.getInstance(Pcg.getMsgSender());
	
	static {
		DEFAULT_PROP_MAP.put(OVERLOAD_INNER,String.valueOf(OVERLOAD_INNER_VALUE));
		DEFAULT_PROP_MAP.put(OVERLOAD_OUTER,String.valueOf(OVERLOAD_OUTER_VALUE));
		
		loadProp();
	}
	
	private OverloadLimit() {
	}
	
	private static void loadProp() {
		propertiesMap = PropertiesUtils.getPropertiesMap(FILE_PATH_OVERLOAD, DEFAULT_PROP_MAP);
	}
	
	private static boolean isIntValue(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * 获取南向客户端流量上限值
	 */
	public static int getOverloadOuter() {
		int overloadOuterInt = OVERLOAD_OUTER_VALUE;
		// Accepts digits only, including 0 and leading zeros ("007" gives 7). A digit string
		// beyond int range is treated as not valid.
		String currentValue = propertiesMap.get(OVERLOAD_OUTER).trim();
		// Example: 99999999999 passes the digit pattern but overflows int, so isIntValue fails and
		// 1024 is returned.
		if(!StringUtil.validate(currentValue, "^\\d+$") || !isIntValue(currentValue)){
		    // config error alarm
			LOGGER.error("get overload properties", "", OVERLOAD_OUTER + " is not valid.");
			// set default value
			propertiesMap.put(OVERLOAD_OUTER, String.valueOf(OVERLOAD_OUTER_VALUE));
			DevAlarmReportInfoBean bean = new DevAlarmReportInfoBean();
			bean.setConfParamAlarmData(OVERLOAD_OUTER, String.valueOf(OVERLOAD_OUTER_VALUE), currentValue,"ALARM_PCG_CONFIG_READ_FAIL", FILE_PATH_OVERLOAD);
			// The report runs on its own Timer thread after 10000 ms, so this call returns at
			// once. The task cancels the timer after reporting, which lets its thread end.
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					propertiesAlarmManager.alarmReport(bean);
					t.cancel();
				}
			}, 10000);
		} else {
		    overloadOuterInt = Integer.parseInt(currentValue);
		}
		        
		return overloadOuterInt;
	}
}
