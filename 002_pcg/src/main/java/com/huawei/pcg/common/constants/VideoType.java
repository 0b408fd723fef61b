package com.huawei.pcg.common.constants;

import com.huawei.pcg.common.exception.EIVSException;

import java.util.Locale;

/**
 * Enum of video type
 * 
 * 
 */
public enum VideoType
{
    MJPEG(24), MPEG4(97), MPEG2(98), H264(99), H265(108);

    /**
     * Int value of video type
     */
    int videoValue;

    private VideoType(int value)
    {
        this.videoValue = value;
    }

    /**
     * Get enumeration name of media type according to media type value
     * 
     * @param value Value of media type
     * @return Enumeration name of media type, empty if not found
     */
    public static String getNameByVlaue(int value)
    {
        VideoType[] videoTypes = VideoType.values();
        // An empty string, not null, is returned when no type has this value.
        String name = "";
        for (int i = 0; i < videoTypes.length; i++)
        {
            if (value == videoTypes[i].videoValue)
            {
                name = videoTypes[i].name();
                break;
            }

        }
        return name;
    }

    /**
     * Get value of media type according to name
     * 
     * @param videoName Name of media type
     * @return Value of media type
     * @throws EIVSException if the name is null or unknown
     */
    public static int getValueByName(String videoName) throws EIVSException
    {
        int value = -1;
        if (null == videoName)
        {
            throw new EIVSException(com.huawei.pcg.common.constants.ResultCode.PARAMETER_ILLEGAL,
                    "illegal parameter");
        }
        // All hyphens are removed first, so "H-264" matches H264.
        videoName = videoName.replaceAll("-", "");

        // A single leading "3" is dropped, so "3H264" becomes "H264" before lookup.
        if (videoName.startsWith("3"))
        {
            videoName = videoName.substring(1);
        }
        try
        {
            // No constant name contains the letter I, so locale-specific uppercasing cannot turn a
            // valid name into a miss; "mpeg4" still finds MPEG4.
            videoName = videoName.toUpperCase(Locale.getDefault());
            // valueOf throws IllegalArgumentException for any name not exactly matching a
            // constant, and that is turned into PARAMETER_ILLEGAL.
            value = VideoType.valueOf(videoName).getVideoValue();
        }
        catch (IllegalArgumentException e)
        {
            throw new EIVSException(com.huawei.pcg.common.constants.ResultCode.PARAMETER_ILLEGAL,
                    "illegal parameter", e);
        }
        return value;
    }

    public int getVideoValue()
    {
        return videoValue;
    }
}
