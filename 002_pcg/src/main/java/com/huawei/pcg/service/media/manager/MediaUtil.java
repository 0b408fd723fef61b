/*
 * Builds the text of RTSP PLAY and PAUSE stream control messages in the 28181 format, from a
 * control request and the stream info that MediaClientManager holds under the request's service
 * ID. Both builders take the same steps: look up the stream, turn the play time into an NPT start
 * with getNptStartTime, decode the packed play rate into a Scale value, map the control code to a
 * method, then append header lines ending in CRLF. The plain builder emits Scale and, except for
 * code 4, a Range header. The foreign-domain builder also stores the scale on the request, and for
 * IVS platforms it chooses between Scale and an open Range by comparing against the request bean
 * held on the stream. Unknown control codes and unknown service IDs give null.
 */
package com.huawei.pcg.service.media.manager;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamCtrlReqBean;
import com.huawei.pcg.service.media.bean.StreamInfoBean;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

/**
 * 视频客户端工具类
 * 
 */
public final class MediaUtil
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * 播放 偏移
     */
    private static final long OFFSET_CUR = -2L;

    /**
     * 正放算法
     */
    private static final int FRONT = 1;

    /**
     * 倒放算法
     */
    private static final int BACK = 2;

    /**
     * 普通播放
     */
    private static final int PLAY = 3;

    /**
     * 暂停算法
     */
    private static final int PAUSE = 4;

    /**
     * 单帧算法
     */
    private static final int SINGEL = 7;

    /**
     * 获取播放时间
     */
    private static final int GET_PLAY_TIME = 32;

    /**
     * 构造函数
     */
    private MediaUtil()
    {

    }
    
    /**
     * 创建28181格式流控消息
     * 
     * @param streamCtrlReqBean 携带流控所需要的的外域流控信息的对象
     * @return 28181格式的流控消息
     */
    public static String create28181StreamCtrlMessage(NssStreamCtrlReqBean streamCtrlReqBean)
    {
        // 获取码流信息对象
        StreamInfoBean streamInfoBean = MediaClientManager.getStreamInfoByServiceId(streamCtrlReqBean.getServiceID());

        // Without a saved stream there is no start or end time to work from, so no message is
        // built.
        if (null == streamInfoBean)
        {
            // 如果StreamInfoBean为空
            return null;
        }

        // 媒体流开始时间
        long gStartTime = streamInfoBean.getStartTime();

        // 媒体流结束时间
        long gEndTime = streamInfoBean.getEndTime();

        // NPT的开始时间
        long gNptStartTime = 0L;

        // NPT的结束时间
        long gNptEndTime = 0L;

        // rtsp中的msg
        String gMethod;

        // 解析播放时间
        try
        {
            // Example: a stream start of 1630805394, an end of 1630805655 and a play time of
            // 1630805455 give an NPT start of 61 and an end of 261.
            long gPlayTime = Long.parseLong(streamCtrlReqBean.getPlayTime());
            // 计算播放时间
            gNptStartTime = getNptStartTime(gPlayTime, gStartTime);
            gNptEndTime = gEndTime - gStartTime;
        }
        catch (NumberFormatException e)
        {
            // 播放时间字符串为空或者非法字符串时抛出异常，直接请求播放结束时间
            gNptEndTime = gEndTime - gStartTime;
        }

        // The play rate packs a mode in its high part (rate / 65536) and a factor in its low part
        // (rate % 65536); e.g. 65538 gives mode 1 and scale 2.0, 131076 gives mode 2 and scale 1/4
        // = 0.25, and any mode-3 value gives 256. A non-numeric rate or control code makes
        // parseInt throw NumberFormatException, which this method does not catch.
        String gScale = streamCtrlReqBean.getPlayRate();
        // 计算tmpScale数值
        double tmpGScale = Integer.parseInt(gScale) % 65536;
        // 计算key数值
        int i = Integer.parseInt(gScale) / 65536;
        // 换算，当key等于2时，取倒数
        tmpGScale = BACK == i ? (1 / tmpGScale) : tmpGScale;
        // 当key等于3时，倍数取256
        tmpGScale = (PLAY) == i ? 256 : tmpGScale;

        // 1为向前播放，2为向后播放，3为播放，4为暂停，7为单帧
        int gControlCode = Integer.parseInt(streamCtrlReqBean.getControlCode());
        switch (gControlCode)
        {
            case FRONT:
                gMethod = "PLAY";
                break;
            case BACK:
                gMethod = "PLAY";
                // Backward play is expressed by negating the scale, e.g. 2.0 becomes -2.0.
                tmpGScale = -tmpGScale;
                break;
            case PLAY:
                gMethod = "PLAY";
                break;
            case PAUSE:
                gMethod = "PAUSE";
                break;
            case SINGEL:
                // Single-frame uses the PAUSE method but, unlike code 4, still gets a Range header
                // below.
                gMethod = "PAUSE";
                break;
            // 未知的控制码
            default:
                return null;
        }
        // 消息主体组件
        StringBuffer gBuffer = new StringBuffer();
        gBuffer.append(gMethod + " RTSP/1.0");
        gBuffer.append("\r\n");
        gBuffer.append("CSeq: " + streamCtrlReqBean.getMsgSeq());
        gBuffer.append("\r\n");
        gBuffer.append("Scale: " + tmpGScale);
        gBuffer.append("\r\n");
        // 如果命令是暂停，不需要添加range字段
        if (PAUSE != gControlCode)
        {
            // A forward play then yields PLAY RTSP/1.0, CSeq, Scale: 2.0 and Range: npt=61-261,
            // each followed by CRLF.
            if (OFFSET_CUR != gNptStartTime)
            {
                gBuffer.append("Range: npt=");
                // Range值例子：npt=1630805394-1630805655

                gBuffer.append(gNptStartTime);
                gBuffer.append("-");
                gBuffer.append(gNptEndTime);
            }
            else
            {
                gBuffer.append("Range: npt=now-");
                gBuffer.append(gNptEndTime);
            }
            gBuffer.append("\r\n");
        }

        LOGGER.info("createStreamCtrlMessage", "parsed information is [" + gBuffer.toString() + "]");

        return gBuffer.toString();
    }

    /**
     * 创建28181外域格式流控消息
     * 
     * @param streamCtrlReqBean 携带流控所需要的的外域流控信息的对象
     * @return 28181外域格式的流控消息
     */
    public static String create28181ExStreamCtrlMessage(NssStreamCtrlReqBean streamCtrlReqBean)
    {
        // 获取码流信息对象
        StreamInfoBean streamInfoBean = MediaClientManager.getStreamInfoByServiceId(streamCtrlReqBean.getServiceID());
        LOGGER.info("createStreamCtrlMessage", "sipSession");

        if (null == streamInfoBean)
        {
            // 如果StreamInfoBean为空
            return null;
        }

        // 旧的NssStreamCtrlReqBean对象
        NssStreamCtrlReqBean nssStreamCtrlReqBean = streamInfoBean.getNssStreamCtrlReqBean();

        // 媒体流开始时间
        long gStartTime = streamInfoBean.getStartTime();

        // 媒体流结束时间
        long gEndTime = streamInfoBean.getEndTime();

        // NPT的开始时间
        long gNptStartTime = 0L;

        // NPT的结束时间
        long gNptEndTime = 0L;

        // 解析播放时间
        try
        {
            long gPlayTime = Long.parseLong(streamCtrlReqBean.getPlayTime());
            // 计算播放时间
            gNptStartTime = getNptStartTime(gPlayTime, gStartTime);
            gNptEndTime = gEndTime - gStartTime;
        }
        catch (NumberFormatException e)
        {
            // 播放时间字符串为空或者非法字符串时抛出异常，直接请求播放结束时间
            gNptEndTime = gEndTime - gStartTime;
        }

        String gScale = streamCtrlReqBean.getPlayRate();
        // 计算tmpScale数值
        double tmpGScale = Integer.parseInt(gScale) % 65536;
        // 计算key数值
        int i = Integer.parseInt(gScale) / 65536;
        // 换算，当key等于2时，取倒数
        tmpGScale = (BACK == i) ? (1 / tmpGScale) : tmpGScale;
        // 当key等于3时，倍数取256
        tmpGScale = (PLAY) == i ? 256 : tmpGScale;
        // 1为向前播放，2为向后播放，3为播放，4为暂停，7为单帧，32为获取播放时间
        int gControlCode = Integer.parseInt(streamCtrlReqBean.getControlCode());
        // Here the sign flip for backward play happens before the control code is checked, and the
        // final scale is stored on the request through setSipScale.
        tmpGScale = (BACK == gControlCode) ? -tmpGScale : tmpGScale;

        streamCtrlReqBean.setSipScale(tmpGScale);
        LOGGER.info("createStreamCtrlMessage", "tmpGScale is [" + tmpGScale + "]");
        // initGmethod maps codes 1, 2 and 3 to PLAY and codes 4 and 7 to PAUSE; any other code
        // yields an empty string, and the method returns null.
        String gMethod = initGmethod(gControlCode);

        // 控制码没有对应的方法时不生成消息
        if (StringUtils.isEmpty(gMethod))
        {
            return null;
        }
        // 消息主体组件
        StringBuffer gBuffer = new StringBuffer();
        gBuffer.append(gMethod);
        gBuffer.append(" RTSP/1.0");
        gBuffer.append("\r\n");
        gBuffer.append("CSeq: ");
        gBuffer.append(streamCtrlReqBean.getMsgSeq());
        gBuffer.append("\r\n");

        if (GET_PLAY_TIME == gControlCode)
        {
            gBuffer.append("Require: implicit-play\r\n");
            gBuffer.append("Proxy-Require: gzipped-messages\r\n");
            gBuffer.append("GetVideoTime: time and timetick\r\n");
        }
        else if (PAUSE != gControlCode && SINGEL != gControlCode)
        {
            // ivs平台需区别处理
            if (1 == streamCtrlReqBean.getIsIvsPlat())
            {
                // BigDecimal comparison ignores differences such as trailing zeros; the scale
                // counts as changed only when the stream holds a previous request bean and that
                // bean's recorded scale differs.
                boolean isScaleNotEqual =
                        (null != nssStreamCtrlReqBean)
                                && (0 != BigDecimal.valueOf(tmpGScale).compareTo(
                                        BigDecimal.valueOf(nssStreamCtrlReqBean.getSipScale())));
                // A changed scale sends only the Scale header; with no stored request the
                // first-control rules apply; otherwise an open Range such as npt=61- is sent.
                if (isScaleNotEqual)
                {
                    // 新旧两次倍数不相等时只携带Scale
                    gBuffer.append("Scale: " + tmpGScale);
                }
                else if (null == nssStreamCtrlReqBean)
                {
                    firstStreamCtrlSipMsg(gBuffer, streamInfoBean, tmpGScale, gNptStartTime);
                }
                else
                {
                    addRangeToCtrlSipMsg(gBuffer, gNptStartTime, "");
                }
            }
            else
            {
                // Non-IVS platforms always get Scale plus a Range closed by the stream length,
                // e.g. npt=61-261.
                gBuffer.append("Scale: " + tmpGScale);
                gBuffer.append("\r\n");
                addRangeToCtrlSipMsg(gBuffer, gNptStartTime, String.valueOf(gNptEndTime));
            }
            // The Scale and Range helpers leave the line open, so this CRLF ends whichever header
            // the branches above appended.
            gBuffer.append("\r\n");
        }
        else
        {
            // Pause and single-frame requests carry PauseTime: now instead of Scale or Range.
            gBuffer.append("PauseTime: ");
            gBuffer.append("now");
            gBuffer.append("\r\n");
        }

        LOGGER.info("createStreamCtrlMessage", "parsed information is [" + gBuffer.toString() + "]");

        return gBuffer.toString();
    }

    /**
     * @function:根据发送的流控命令来获得匹配的方法源
     * @param gControlCode 流控命令
     * @return String 返回的方法源
     */
    private static String initGmethod(int gControlCode)
    {
        String method = "";
        switch (gControlCode)
        {
            case FRONT:
                method = "PLAY";
                break;
            case BACK:
                method = "PLAY";
                break;
            case PLAY:
                method = "PLAY";
                break;
            case PAUSE:
                method = "PAUSE";
                break;
            case SINGEL:
                method = "PAUSE";
                break;
            default:
                method = "";
                break;
        }
        return method;
    }

    /**
     * 首次流控时，根据已发送次数封装流控消息：未发送时携带Scale，已发送一次时携带Range。
     * 
     * @param gBuffer stringbuffer引用类型，在内部改变值后，外部可见。
     * @param streamInfoBean streamInfoBean
     * @param tmpGScale 流控系数因子
     * @param gNptStartTime gNptStartTime
     */
    private static void firstStreamCtrlSipMsg(StringBuffer gBuffer, StreamInfoBean streamInfoBean, double tmpGScale,
            long gNptStartTime)
    {
        // Only send counts 0 and 1 add a header: 0 gives Scale, 1 gives an open Range, and any
        // higher count adds nothing, leaving just the caller's trailing CRLF.
        if (0 == streamInfoBean.getHasSendTimes())
        {
            gBuffer.append("Scale: ").append(tmpGScale);
        }
        else if (1 == streamInfoBean.getHasSendTimes())
        {
            addRangeToCtrlSipMsg(gBuffer, gNptStartTime, "");
        }
    }

    /**
     * 添加range到发送的流控消息体中。
     * 
     * @param gBuffer 流控sip消息体对象
     * @param gNptStartTime rang的开始时间
     * @param gNptEndTime rang的结束时间
     */
    private static void addRangeToCtrlSipMsg(StringBuffer gBuffer, long gNptStartTime, String gNptEndTime)
    {
        // With an empty end the range is open, e.g. a start of 61 gives npt=61- and the -2 value
        // gives npt=now-.
        if (OFFSET_CUR != gNptStartTime)
        {
            // npt=1630805394-1630805655
            gBuffer.append("Range: npt=").append(gNptStartTime).append('-').append(gNptEndTime);
        }
        else
        {
            gBuffer.append("Range: npt=now-").append(gNptEndTime);
        }
    }

    /**
     * 根据playTime计算实际的开始播放时间。
     * 
     * @param playTime playTime
     * @param startTime startTime
     * @return NPT的开始时间
     */
    private static long getNptStartTime(long playTime, long startTime)
    {
        // There are three cases: -2 passes through, any value below 31536000 (the seconds in 365
        // days) is already taken as an offset, and larger values are treated as absolute times and
        // made relative to the stream start. E.g. 120 stays 120, while 1630805455 with a start of
        // 1630805394 becomes 61; other negatives such as -5 also pass unchanged.
        long nptStartTime = 0;
        // 如果像是一个开始的offset，就返回OFFSET_CUR
        if (OFFSET_CUR == playTime)
        {
            nptStartTime = OFFSET_CUR;
        }
        // 小于一年秒数时视为相对偏移，直接使用
        else if (31536000L > playTime)
        {
            nptStartTime = playTime;
        }
        // 如果是一个正常时间戳，就做差值。
        else
        {
            nptStartTime = playTime - startTime;
        }
        return nptStartTime;
    }
}
