/*
 * Produces the numbered strings that SIP media messages carry. These are a Subject header value
 * (camera code, padded request sequence, local domain code and stream ID) and an SSRC string
 * (media-type flag, five characters of the domain code, four-digit counter). Both counters live in
 * one lazily created singleton. Each counter is advanced under its own static lock, so Subject and
 * SSRC generation never wait on each other.
 */
package com.huawei.pcg.protocol.sip.manager;

import com.huawei.pcg.sys.conf.Pcg;

/**
 * 
 * Class description:sip媒体相关消息的公共方法类
 *         本类提供的功能：生成sip消息subject头域
 */
public final class MediaSeqManager
{
    //单实例
    private static MediaSeqManager instance  = null;
    //媒体请求序列号锁
    private static byte[] mediaSeqLock = new byte[0];
    //媒体请求最大序列号
    private static int mediaMaxSeq = 99999999;
    //ssrc序列号锁
    private static byte[] ssrcLock = new byte[0];
    //ssrc最大序列号
    private static int ssrcMaxSeq = 9999;
    //媒体请求序列号计数器
    private int mediaReqSeq = 1;
    //Ssrc 序列号
    private int ssrcSeq = 0;

    /**
     * 构造函数
     */
    private MediaSeqManager()
    {
    }

    /**
     * 获取实例
     * @return result
     */
    public static MediaSeqManager getInstance()
    {
        // Locking on the class makes the null check and the creation one step, so concurrent first
        // callers share one instance and its counters.
        synchronized(MediaSeqManager.class)
        {
            if(null == instance)
            {
                instance = new MediaSeqManager();
            }
            return instance;
        }
    }
    /**
     * 
     *  方法说明： subject 标签
     *  @param caremaCode 摄像机编码
     *  @param localDoaminCode 本域编码
     *  @param streamID 请求编码
     *  @param mediaType 媒体类型
     *  @return subject内容
     */
    public String createSubjectHeader(final String caremaCode, final String localDoaminCode,
            String streamID, String mediaType)
    {
        StringBuilder value = new StringBuilder();
        value.append(caremaCode);
        value.append(':');
        // The sequence sits between the camera code and the domain code: camera C, domain D and
        // stream S give "C:0000000002,D:S" on the first call with media type "1".
        value.append(getMediaReqSeq(mediaType));
        value.append(',');
        value.append(localDoaminCode);
        value.append(':');
        value.append(streamID);
        return value.toString();

    }
    /**
     * 
     *  方法说明：生成Subject片段
     *  @param mediaType 媒体类型
     *  @return current seq string
     */
    public String getMediaReqSeq(String mediaType)
    {
        String currSeq = "";
        synchronized(mediaSeqLock)
        {
            // Normally the counter runs 2, 3, … up to 99999999, then is reset to 1 and raised to 2
            // again. A nonzero test setting pins it at 1, so every Subject carries the same
            // sequence.
            if(0 == Pcg.getTestMediaSameSubject())
            {
                if(mediaReqSeq >= mediaMaxSeq)
                {
                    mediaReqSeq = 1;
                }
                mediaReqSeq++;
            } else
            {
                mediaReqSeq = 1;
            }

            // Media type "1" yields ten zero-padded digits. Any other type gets a leading "1" plus
            // nine digits, so 2 becomes "1000000002"; the eight-digit maximum fits both widths.
            currSeq = intToStringLeftFillZero(mediaReqSeq, 10);           
            if(!"1".equals(mediaType))
            {
                currSeq = "1" + intToStringLeftFillZero(mediaReqSeq, 9);
            }
        }
        return currSeq;
    }

    /**
     * 
     * 将整型按照长度len转换字符串，左边自动补0，如999 规定4位，转成 0999
     * @param index 整型值
     * @param len 字符串长度
     * @return 补0后的字符串
     */
    public String intToStringLeftFillZero(int index, int len)
    {
        StringBuffer ret = new StringBuffer();
        String tmp = String.valueOf(index);
        int tmpLen = tmp.length();
        // A value with len or more digits is returned unpadded and untruncated, and a minus sign
        // counts toward the length.
        for(int i = 0; i < len - tmpLen; i++)
        {
            ret.append("0");
        }
        ret.append(tmp);
        return ret.toString();
    }
     
    /**
     * 生成ssrc：媒体类型标志位 + 域编码片段 + 4位序列号
     * @param mediaType 媒体类型
     * @param localDomainCode 本域编码
     * @return ssrc
     */
    public String getSsrc(String mediaType, String localDomainCode) 
    {
        int seq;
        synchronized(ssrcLock)
        {
            // The counter runs from 1 to 9999 and then wraps back to 1, so it always fits the
            // four-digit field. It is copied to seq inside the lock, so the string built
            // afterwards uses the number this call claimed.
            if(ssrcSeq >= ssrcMaxSeq)
            {
            	ssrcSeq = 0;
            }
            ssrcSeq++;
            seq = ssrcSeq;
        }
        // A domain code longer than eight characters contributes its characters 3 to 7, so
        // "ABCDEFGHIJ" gives "DEFGH"; shorter codes use "00000". With that domain and sequence 1,
        // media type "1" gives "0DEFGH0001" and other types give "1DEFGH0001".
        String middle = localDomainCode.length() > 8 ? localDomainCode.substring(3, 8) : "00000";
        String currSeq = "0" + middle + intToStringLeftFillZero(seq, 4);           
        if(!"1".equals(mediaType))
        {
            currSeq = "1" + middle + intToStringLeftFillZero(seq, 4);
        }
    	return currSeq;
    }
}
