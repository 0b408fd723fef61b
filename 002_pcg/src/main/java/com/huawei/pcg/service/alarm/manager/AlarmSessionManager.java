/*
 * Keeps a process-wide registry of pending alarm query sessions keyed by message sequence number.
 * A ConcurrentHashMap backs it, so callers on different threads can add, look up and remove
 * entries. AlarmSessionTimer removes an entry when its timer fires.
 */
package com.huawei.pcg.service.alarm.manager;

import com.huawei.pcg.service.alarm.bean.AlarmSessionBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Document:
 * This class use manage the alarm info,query alarm session
 */
public final class AlarmSessionManager
{
    /**当前返回数据会话列表**/
    private static Map<Integer, AlarmSessionBean> alarmSessionMap = new ConcurrentHashMap<Integer, AlarmSessionBean>();
    private AlarmSessionManager()
    {
    }
    public static void putAlarmSessionMap(int msgSeq, AlarmSessionBean alarmSessionBean)
    {
        // Replaces any session already stored under the same sequence number.
        alarmSessionMap.put(msgSeq, alarmSessionBean);
    }
    /**
     * 获取alarm session bean
     * 
     * @param msgSeq
     * @return AlarmSessionBean
     */
    public static AlarmSessionBean getAlarmSessionBean(int msgSeq)
    {
        return alarmSessionMap.get(msgSeq);
    }
    public static void removeAlarmSessionBean(int msgSeq)
    {
        alarmSessionMap.remove(msgSeq);
    }
    public static boolean contains(int msgSeq)
    {
        boolean isFlag = false;
        if (alarmSessionMap.containsKey(msgSeq))
        {
            isFlag = true;
        }
        return isFlag;
    }
}
