// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
// Wire framing of the stand-in (our own; every NSS link, both directions), big-endian:
//   short  msgType
//   short  n, then n bytes: the transaction number in UTF-8 (n = 0 for none)
//   int    rspCode
//   int    m, then m bytes: the body (XML text in UTF-8, or a binary struct)
// One frame follows another on the TCP stream; there is no other message on the link.
package com.huawei.nss.bean;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * An encoded NSS message, as carried on a link: header and body bytes.
 */
public class NssBaseMessage
{
    /** Largest body accepted from a link. */
    private static final int MAX_BODY = 16 * 1024 * 1024;

    private final NssHeader nssHeader;

    private final byte[] body;

    public NssBaseMessage(NssHeader nssHeader, byte[] body)
    {
        this.nssHeader = nssHeader;
        this.body = body == null ? new byte[0] : body;
    }

    public NssHeader getNssHeader()
    {
        return nssHeader;
    }

    public byte[] getBody()
    {
        return body;
    }

    public String getTransactionNo()
    {
        return nssHeader.getTransactionNo();
    }

    public int getRspCode()
    {
        return nssHeader.getRspCode();
    }

    /**
     * Writes this message as one frame, in a single write.
     */
    public void write(OutputStream out) throws IOException
    {
        byte[] transNo = nssHeader.getTransactionNo() == null ? new byte[0]
                : nssHeader.getTransactionNo().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(12 + transNo.length + body.length);
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeShort(nssHeader.getMsgType());
        data.writeShort(transNo.length);
        data.write(transNo);
        data.writeInt(nssHeader.getRspCode());
        data.writeInt(body.length);
        data.write(body);
        bytes.writeTo(out);
        out.flush();
    }

    /**
     * Reads one frame; EOFException at the end of the stream.
     */
    public static NssBaseMessage read(DataInputStream in) throws IOException
    {
        NssHeader header = new NssHeader();
        header.setMsgType(in.readShort());
        byte[] transNo = new byte[in.readUnsignedShort()];
        in.readFully(transNo);
        header.setTransactionNo(new String(transNo, StandardCharsets.UTF_8));
        header.setRspCode(in.readInt());
        int length = in.readInt();
        if (length < 0 || length > MAX_BODY)
        {
            throw new IOException("bad NSS body length " + length);
        }
        byte[] body = new byte[length];
        in.readFully(body);
        return new NssBaseMessage(header, body);
    }

    @Override
    public String toString()
    {
        return "NssBaseMessage[" + nssHeader + ", bodyLength=" + body.length + "]";
    }
}
