package com.huawei.pcg.it;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An external domain on a plain UDP socket, for what a JAIN-SIP peer cannot do: answer a NOTIFY
 * outside its own subscriptions (JAIN-SIP says 481, and DB33 peers get them that way) and answer a
 * SUBSCRIBE with an Expires header. Every request is answered (200 unless status says otherwise)
 * and kept for await, its whitespace between elements taken out.
 */
final class RawDomain extends Thread implements AutoCloseable
{
    final String code;

    final int port;

    volatile int status = 200;

    private final DatagramSocket socket;

    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    RawDomain(String code, int port) throws IOException
    {
        this.code = code;
        this.port = port;
        socket = new DatagramSocket(port, InetAddress.getByName(PcgRun.SIP_HOST));
        setDaemon(true);
        start();
    }

    /** Takes over the SIP port of a peer the PCG already knows. */
    static RawDomain takeOver(SipPeer peer) throws IOException
    {
        peer.stop();
        return new RawDomain(peer.code, peer.port);
    }

    @Override
    public void run()
    {
        byte[] buffer = new byte[65535];
        try
        {
            while (true)
            {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (text.startsWith("SIP/2.0"))
                {
                    continue;
                }
                StringBuilder answer = new StringBuilder("SIP/2.0 " + status + " raw\r\n");
                for (String line : text.split("\r\n\r\n")[0].split("\r\n"))
                {
                    String name = line.replaceFirst("\\s*:.*", "").toLowerCase();
                    if (name.matches("via|v|from|f|call-id|i|cseq"))
                    {
                        answer.append(line).append("\r\n");
                    }
                    else if (name.matches("to|t"))
                    {
                        answer.append(line).append(line.contains("tag=") ? "" : ";tag=raw").append("\r\n");
                    }
                }
                byte[] bytes = answer.append("Expires: 3600\r\nContent-Length: 0\r\n\r\n").toString()
                        .getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                requests.add(text.replaceAll(">\\s+<", "><"));
            }
        }
        catch (IOException closed)
        {
            // the test is over
        }
    }

    /** The next request holding every text, or null after the timeout; others are dropped. */
    String await(long ms, String... texts) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        for (String in; null != (in = requests.poll(Math.max(0, end - System.currentTimeMillis()),
                TimeUnit.MILLISECONDS));)
        {
            boolean all = true;
            for (String text : texts)
            {
                all &= in.contains(text);
            }
            if (all)
            {
                return in;
            }
        }
        return null;
    }

    @Override
    public void close()
    {
        socket.close();
    }
}
