// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
package com.huawei.nss.bean;

/**
 * An encoded message with its routing: the element type and link it goes to or came from.
 */
public class NssCmd
{
    private final int elementType;

    private final short msgType;

    private final String linkID;

    private final String transID;

    private final NssBaseMessage nssBaseMessage;

    private volatile long offerTime;

    public NssCmd(int elementType, short msgType, String linkID, String transID, NssBaseMessage nssBaseMessage)
    {
        this.elementType = elementType;
        this.msgType = msgType;
        this.linkID = linkID;
        this.transID = transID;
        this.nssBaseMessage = nssBaseMessage;
    }

    public int getElementType()
    {
        return elementType;
    }

    public short getMsgType()
    {
        return msgType;
    }

    /**
     * The msgType as {@code 0x} and four upper-case hex digits, e.g. {@code 0x9E03}.
     */
    public String getMsgTypeHex()
    {
        return String.format("0x%04X", msgType & 0xFFFF);
    }

    public String getLinkID()
    {
        return linkID;
    }

    public String getTransID()
    {
        return transID;
    }

    public NssBaseMessage getNssBaseMessage()
    {
        return nssBaseMessage;
    }

    /**
     * Epoch ms at which the command entered the inbound queue.
     */
    public long getOfferTime()
    {
        return offerTime;
    }

    public void setOfferTime(long offerTime)
    {
        this.offerTime = offerTime;
    }

    @Override
    public String toString()
    {
        return "NssCmd[elementType=" + elementType + ", msgType=" + getMsgTypeHex() + ", linkID=" + linkID
                + ", transID=" + transID + "]";
    }
}
