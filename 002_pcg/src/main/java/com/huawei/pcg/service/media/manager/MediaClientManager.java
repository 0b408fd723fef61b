/*
 * Keeps static, process-wide registries of media sessions: stream info beans keyed by service ID
 * and foreign-domain info keyed by request ID, both held in ConcurrentHashMaps, plus a
 * synchronized counter that issues SDP session IDs. saveStreamInfo and removeStreamInfoByServiceId
 * write both maps under the same service ID, so getExdomainInfoByRequestId can find a domain entry
 * saved that way by using the service ID. The lookups by call ID, by device and domain, by IP or
 * by a named getter scan the entries in turn. ConcurrentHashMap rejects null keys, so a null ID
 * passed to put, get or remove throws NullPointerException.
 */
package com.huawei.pcg.service.media.manager;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.service.media.bean.StreamInfoBean;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 点播对象管理器
 * 
 * <p>
 * 媒体会话中流信息、外域信息管理中心。负责创建媒体会话ID、获取/保存/删除媒体综合信息条目 （StreamInfoBean）、获取/保存/删除外域码流对象（请求ID：ExdomainInfo）
 * 
 */
public final class MediaClientManager
{
    /**
     * sdp传输协议为UDP
     */
    public static final int SDP_TRANS_PROTOCOL_UDP = 0;

    private static final MyLogger LOGGER = MyLogger.getLogger();

    // 媒体综合信息集合{serviceid,streaminfo}
    private static Map<String, StreamInfoBean> streamInfoMap = new ConcurrentHashMap<String, StreamInfoBean>();

    // SDP协商中，sessionID的初始值
    private static int sdpSessionSeq = 0;

    // 点播外域码流集合{requestID,externDomainInfo}
    private static Map<String, ExternDomainInfo> mediaExdomainMap = new ConcurrentHashMap<String, ExternDomainInfo>();

    /**
     * 构造函数
     */
    private MediaClientManager()
    {

    }

    /**
     * 保存流信息
     * @param serviceID 业务ID
     * @param stream 流信息
     * @param exdomain 外域信息
     */
    public static void saveStreamInfo(String serviceID, StreamInfoBean stream, ExternDomainInfo exdomain)
    {
        // A null stream or domain object is skipped rather than stored, so one call can update
        // just one of the two maps; an existing entry under the same ID is replaced.
        if (null != stream)
        {
            streamInfoMap.put(serviceID, stream);
        }
        if (null != exdomain)
        {
            // The service ID is used as the request ID key here, which is what lets
            // removeStreamInfoByServiceId clear the domain entry with the same value.
            saveMediaExdomainInfo(serviceID, exdomain);
        }
    }

    /**
     * 从streamInfoMap中，删除指定serviceID的streamInfo。删除serviceID对应的外域号码流信息
     * 
     * @param serviceID 服务ID
     */
    public static void removeStreamInfoByServiceId(String serviceID)
    {
        streamInfoMap.remove(serviceID);
        removeMediaExdomainInfo(serviceID);
    }

    /**
     * 获取指定serviceID的stream信息
     * 
     * @param serviceID 点播ID
     * @return 媒体综合信息
     */
    public static StreamInfoBean getStreamInfoByServiceId(String serviceID)
    {
        return streamInfoMap.get(serviceID);
    }

    /**
     * 向mediaExdomainMap加入(key:requestID，value:externDoamin)对
     * 
     * @param requestId 请求ID
     * @param exdomain 外域号码流信息
     */
    public static void saveMediaExdomainInfo(String requestId, ExternDomainInfo exdomain)
    {
        LOGGER.info("saveMediaExdomainInfo", "mediaExdomainMap size:" + mediaExdomainMap.size());
        mediaExdomainMap.put(requestId, exdomain);
    }

    /**
     *  从mediaExdomainMap删除指定的外域信息(key:requestID，value:externDoamin)对
     * 
     * @param requestId 请求ID
     */
    public static void removeMediaExdomainInfo(String requestId)
    {
        mediaExdomainMap.remove(requestId);
    }

    /**
     * 通过sip消息中的callID获取对应的stream
     * 
     * @param callID sip消息中的callID
     * @return StreamInfoBean 对应的媒体综合信息
     */
    public static StreamInfoBean getStreamInfoByCallId(String callID)
    {
        if (StringUtils.isEmpty(callID))
        {
            return null;
        }

        // Scans a copied snapshot, so concurrent saves or removals do not disturb the loop; the
        // first bean whose call ID matches is returned, and hash map order is not fixed when
        // several match.
        List<StreamInfoBean> streamList = getAllStreamInfo();
        for (StreamInfoBean tempBean : streamList)
        {
            if (!StringUtils.isEmpty(callID) && callID.equals(tempBean.getCallId()))
            {
                return tempBean;
            }
        }

        return null;
    }

    /**
     * 通过摄像头id及外域码获取对应的stream
     * @param deviceid 设备id
     * @param externDomain 外域编码
     * @return 媒体
     */
    public static List<StreamInfoBean> getStreamInfoByExdomainAndDeviceId(String deviceid, String externDomain)
    {
        List<StreamInfoBean> streamInfoList = new ArrayList<StreamInfoBean>();

        for (Map.Entry<String, StreamInfoBean> ackEntry : streamInfoMap.entrySet())
        {
            StreamInfoBean streamInfoBean = ackEntry.getValue();
            // equals is called on the arguments, so deviceid and externDomain must not be null;
            // every matching bean is collected, and an empty list means no match.
            if (deviceid.equals(streamInfoBean.getCameraCode())
                    && externDomain.equals(streamInfoBean.getExternDoaminCode()))
            {
                streamInfoList.add(streamInfoBean);
            }
        }

        return streamInfoList;
    }

    /**
     * 通过摄像头id及ip获取对应的外域
     * @param cameraId 源端摄像机编码。
     * @param ip 对端连接ip
     * @return 外域信息bean
     */
    public static ExternDomainInfo getExdomainInfoByCameraCodeAndIp(String cameraId, String ip)
    {
        if (StringUtils.isEmpty(ip) || StringUtils.isEmpty(cameraId))
        {
            return null;
        }
        Collection<ExternDomainInfo> collect = mediaExdomainMap.values();
        // Only the connection IP is compared here; cameraId takes part solely in the empty check
        // above, so the first entry with that IP is returned.
        for (ExternDomainInfo tempDomain : collect)
        {
            if (ip.equals(tempDomain.getConnIp()))
            {
                return tempDomain;
            }
        }

        return null;
    }

    /**
     * 根据请求码回去对应的外域控制流对象
     * @param requestId 请求编号
     * @return 媒体外域对象
     */
    public static ExternDomainInfo getExdomainInfoByRequestId(String requestId)
    {
        return mediaExdomainMap.get(requestId);
    }

    /**
     * 是否录播模式/回放播模式
     * 
     * @param mode 码流业务模式
     * @return 是否为录播或回放模式
     */
    public static boolean isRecordOrReplayMode(int mode)
    {
        boolean isRecord;
        // Modes 2, 3, 4, 7 and 8 yield true; every other value, including negatives, yields false.
        switch (mode)
        {
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
                isRecord = true;
                break;
            default:
                isRecord = false;
        }
        return isRecord;
    }

    /**
     * 获取所有的stream信息
     * 
     * @return List<StreamInfoBean> 流信息列表
     */
    public static List<StreamInfoBean> getAllStreamInfo()
    {
        // A new list is built on each call, so adding to or removing from it leaves the map
        // untouched, but the beans in it are the same objects the map holds.
        return new ArrayList<StreamInfoBean>(streamInfoMap.values());
    }

    /**
     * 清除所有的stream信息
     * 
     */
    public static void clearAllStreamInfo()
    {
        streamInfoMap.clear();
        mediaExdomainMap.clear();
    }

    /**
     * 给会话列表同步使用
     * 
     * @return 非IVS会话数量
     */
    public static int getNotIVSMediaSessionNum()
    {
        int counter = 0;
        List<StreamInfoBean> streamInfoList = getAllStreamInfo();
        for (StreamInfoBean streamInfoBean : streamInfoList)
        {
            // Beans whose status is exactly this string are skipped; the rest are counted only
            // when their IsIvsPlat flag equals 1.
            if ("send invite return error response".equals(streamInfoBean.getStatus()))
            {
                continue;
            }

            if (streamInfoBean.getIsIvsPlat() == 1)
            {
                counter++;
            }
        }

        return counter;
    }

    /**
     * query stream info
     * 
     * @param fieldName 字段名，通过其get方法取值比较
     * @param value 查询的值
     * @return 流信息
     */
    public static StreamInfoBean queryStreamInfo(String fieldName, String value)
    {
        // Builds the getter name from the field, e.g. callId becomes getCallId; getDeclaredMethod
        // finds only methods declared on StreamInfoBean itself, and a missing one is logged and
        // yields null.
        String methodName = "get" + StringUtils.capitalize(fieldName);
        Method method;
        try
        {
            method = StreamInfoBean.class.getDeclaredMethod(methodName);
        }
        catch (Exception e)
        {
            LOGGER.error("queryStreamInfo", "no such method:" + methodName, e);
            return null;
        }
        Iterator<StreamInfoBean> iter = streamInfoMap.values().iterator();
        while (iter.hasNext())
        {
            StreamInfoBean streamInfo = iter.next();
            try
            {
                // The getter result is compared as text via toString, so a numeric field holding 5
                // matches the string "5"; beans whose getter returns null are passed over.
                Object result = method.invoke(streamInfo);
                if (result == null)
                {
                    continue;
                }
                if (StringUtils.equals(value, result.toString()))
                {
                    return streamInfo;
                }

            }
            catch (Exception e)
            {
                LOGGER.error("queryStreamInfo", "method invoke error.", e);
                // An invocation failure ends the whole scan, and the method returns null without
                // trying the remaining beans.
                break;
            }
        }
        return null;
    }

    /**
     * 创建SDP Session ID
     * 
     * @return SDP Session ID，符号位始终置0
     */
    public static synchronized String createSdpSessionID()
    {

        // Clearing the sign bit keeps the value non-negative: after Integer.MAX_VALUE is issued,
        // the increment wraps to Integer.MIN_VALUE, and this mask turns it back into 0.
        sdpSessionSeq &= 0x7FFFFFFF;

        // Zero-pads to 32 digits, e.g. 5 becomes 31 zeros followed by 5; the post-increment inside
        // the synchronized method gives each caller a distinct ID until the counter wraps.
        return String.format("%032d", sdpSessionSeq++);
    }
}
