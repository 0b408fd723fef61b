// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
package com.huawei.nss.bean;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An NSS message before encoding or after decoding; subclasses give the body.
 */
public abstract class NssMessage
{
    /** Transaction numbers are this prefix (the start time, hex) and a counter. */
    private static final String TRANS_PREFIX = Long.toHexString(System.currentTimeMillis()) + "-";

    private static final AtomicLong TRANS_SEQ = new AtomicLong();

    private NssHeader header;

    public NssHeader getHeader()
    {
        return header;
    }

    public void setHeader(NssHeader header)
    {
        this.header = header;
    }

    /**
     * Encodes header and body. A header without a transaction number (a new request) gets a
     * fresh one; a header that has one (a reply reusing its request's header) keeps it.
     */
    public NssBaseMessage encode()
    {
        if (header == null)
        {
            header = new NssHeader();
        }
        if (header.getTransactionNo() == null || header.getTransactionNo().isEmpty())
        {
            header.setTransactionNo(TRANS_PREFIX + TRANS_SEQ.incrementAndGet());
        }
        return new NssBaseMessage(header.copy(), encodeBody());
    }

    /**
     * Takes the received header, then decodes the body.
     */
    public void decode(NssBaseMessage message)
    {
        header = message.getNssHeader();
        decodeBody(message.getBody());
    }

    public abstract String getMessage();

    protected abstract byte[] encodeBody();

    protected abstract void decodeBody(byte[] body);
}
