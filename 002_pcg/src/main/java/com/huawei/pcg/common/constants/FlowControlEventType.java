package com.huawei.pcg.common.constants;

/**
 * Kind of flow-control event raised on a SIP message queue.
 */
public enum FlowControlEventType
{
    /**
     * The queue is over its size limit.
     */
    QUEUE_FULL("QUEUE_FULL"),

    /**
     * A message waited in the queue longer than the queue timeout.
     */
    OVERTIME("OVERTIME");

    private final String name;

    private FlowControlEventType(String name)
    {
        this.name = name;
    }

    /**
     * @return the name written into flow-control alarms and logs
     */
    public String getName()
    {
        return name;
    }
}
