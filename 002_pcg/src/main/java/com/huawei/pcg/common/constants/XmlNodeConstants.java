package com.huawei.pcg.common.constants;

/**
 * XML node name
 * 
 */
public interface XmlNodeConstants
{
    /**
     * CV_HEADER
     */
    String MSG_HEADER = "MESSAGE/CV_HEADER/";

    /**
     * Content node name
     */
    String MSG_CONTENT = "Content/";

    /**
     * Child node and its root node related with message request
     */
    String VERSION = "MESSAGE/VERSION"; // Version

    /**
     * This equals MSG_HEADER + "MSG_TYPE", so keep the two in step if the header path changes.
     */
    String MSG_TYPE = "MESSAGE/CV_HEADER/MSG_TYPE"; // Message Type

    String MSG_SEQ = "MESSAGE/CV_HEADER/MSG_SEQ"; // Message sequence number

    /**
     * Unlike the header paths above, these paths start at Content rather than at MESSAGE.
     */
    String RESULT_CODE = "Content/RESULT_CODE"; // Result code of message 

    /**
     * A trailing '/' marks a prefix: EXDOMAIN_INFO + "EXDOMAIN_CODE" gives EXDOMAIN_CODE. Paths
     * without it name a single node.
     */
    String EXDOMAIN_INFO = "Content/EXDOMAIN_INFO/";

    String EXDOMAIN_CODE = "Content/EXDOMAIN_INFO/EXDOMAIN_CODE";

    String EXDOMAIN_USER_CODE = "Content/EXDOMAIN_INFO/EXDOMAIN_USER_CODE";

    String ALARM_OUT_INFO = "Content/ALARM_OUT_INFO/";

    String ALARM_OUT_CODE = "Content/ALARM_OUT_INFO/ALARM_OUT_CODE"; // Id of the OUT device alarm

    String EVENT_SUBSCRIBE_INFO = "Content/EVENT_SUBSCRIBE_INFO/";

    String EVENT_SUBSCRIBE_NOTIFY_INFO = "Content/EVENT_SUBSCRIBE_NOTIFY_INFO/";

    String DIR_SUBSCRIBE_INFO = "Content/DIR_SUBSCRIBE_INFO/"; // Domain directory subscribe notification

    String ALARM_INFO = "Content/ALARM_INFO/";

    String ALARM_IN_CODE = "Content/ALARM_INFO/ALARM_IN_CODE"; // Internal alarm id of the alarm

    String ALARM_TYPE = "Content/ALARM_INFO/ALARM_TYPE"; // Alarm type

    String OCCUR_TIME = "Content/ALARM_INFO/OCCUR_TIME"; // Occurring time of the alarm

    String ALARM_DESC = "Content/ALARM_INFO/ALARM_DESC"; // desc of the alarm

    /**
     * This node sits under ALARM_INFO and is distinct from EXDOMAIN_CODE under EXDOMAIN_INFO.
     */
    String ALARM_EXTERN_DOMAIN_CODE = "Content/ALARM_INFO/EXTERN_DOMAIN_CODE"; // Domain code of external domain

    String MEDIA_INFO = "Content/MEDIA_INFO/";

    String MEDIA_RSP = "Content/MEDIA_RSP/";

    String PTZ_INFO = "Content/PTZ/";

}
