package com.huawei.pcg.common.constants;

/**
 * The SIP message queues, each with its own thread pool, size limit and timeout.
 */
public enum SipMsgQueueType
{
    /**
     * Every message that is neither an alarm nor a keepalive.
     */
    DEFAULT("DEFAULT"),

    /**
     * Alarm messages.
     */
    ALARM("ALARM"),

    /**
     * Keepalive messages.
     */
    KEEP_ALIVE("KEEP_ALIVE");

    private final String name;

    private SipMsgQueueType(String name)
    {
        this.name = name;
    }

    /**
     * @return the queue name, the key of the message counters in SipMsgCountManager
     */
    public String getName()
    {
        return name;
    }
}
