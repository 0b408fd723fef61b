// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
package com.huawei.nss.bean;

/**
 * Header of an NSS message: msgType, transaction number and rspCode (0 = success).
 */
public class NssHeader
{
    private short msgType;

    private String transactionNo;

    private int rspCode;

    public short getMsgType()
    {
        return msgType;
    }

    public void setMsgType(short msgType)
    {
        this.msgType = msgType;
    }

    public String getTransactionNo()
    {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo)
    {
        this.transactionNo = transactionNo;
    }

    public int getRspCode()
    {
        return rspCode;
    }

    public void setRspCode(int rspCode)
    {
        this.rspCode = rspCode;
    }

    /**
     * A copy with the same fields.
     */
    public NssHeader copy()
    {
        NssHeader header = new NssHeader();
        header.msgType = msgType;
        header.transactionNo = transactionNo;
        header.rspCode = rspCode;
        return header;
    }

    @Override
    public String toString()
    {
        return String.format("NssHeader[msgType=0x%04X, transactionNo=%s, rspCode=%d]", msgType & 0xFFFF,
                transactionNo, rspCode);
    }
}
