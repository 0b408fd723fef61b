// Stand-in for the RTSP side of the MU media server, which can't be had: answers the native RTSP
// client (stubs/native) over TCP.
package stub.mu;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A plain RTSP/1.0 responder with one session per connection. SETUP echoes each transport spec
 * of the request with server ports and the source address added, and is followed by an ANNOUNCE
 * carrying an SDP (H.264 video, and PCMA audio when a second spec asks for audio). OPTIONS, PLAY,
 * PAUSE and TEARDOWN are answered 200. endStream closes a session's connection, which the client
 * reports as the end of the stream; endFile sends an ANNOUNCE in the stream, as at the end of a
 * recorded file.
 */
public class MuRtspServer
{
    private final Map<String, Socket> sessions = new ConcurrentHashMap<String, Socket>();

    private final AtomicInteger nextSession = new AtomicInteger(1);

    private final AtomicInteger nextPort = new AtomicInteger(30000);

    private final AtomicInteger nextAnnounce = new AtomicInteger(1000);

    private ServerSocket serverSocket;

    /**
     * Listens on the port (0 for any free one) and serves each connection on its own thread.
     */
    public void start(int port) throws IOException
    {
        serverSocket = new ServerSocket(port);
        Thread acceptor = new Thread(this::accept, "mu-rtsp-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    /**
     * Stops listening and closes every session's connection.
     */
    public void stop() throws IOException
    {
        serverSocket.close();
        for (String sessionId : sessionIds())
        {
            endStream(sessionId);
        }
    }

    /**
     * The ids of the sessions set up and not yet torn down or ended.
     */
    public Set<String> sessionIds()
    {
        return new HashSet<String>(sessions.keySet());
    }

    /**
     * Ends a session's stream by closing its connection; false when there is no such session.
     */
    public boolean endStream(String sessionId)
    {
        Socket socket = sessions.remove(sessionId);
        if (socket == null)
        {
            return false;
        }
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            // closed already
        }
        return true;
    }

    /**
     * Tells a session's client that the file has been sent, with an ANNOUNCE that has no body;
     * false when there is no such session.
     */
    public boolean endFile(String sessionId) throws IOException
    {
        Socket socket = sessions.get(sessionId);
        if (socket == null)
        {
            return false;
        }
        String announce = "ANNOUNCE rtsp://" + socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort()
                + "/ RTSP/1.0\r\nCSeq: " + nextAnnounce.getAndIncrement() + "\r\nSession: " + sessionId
                + "\r\nContent-Length: 0\r\n\r\n";
        synchronized (socket)
        {
            socket.getOutputStream().write(announce.getBytes(StandardCharsets.UTF_8));
        }
        return true;
    }

    private void accept()
    {
        try
        {
            while (true)
            {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> serve(socket), "mu-rtsp-" + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            }
        }
        catch (IOException e)
        {
            // server socket closed by stop
        }
    }

    private void serve(Socket socket)
    {
        String sessionId = null;
        int announceCseq = 0;
        try
        {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String head;
            while ((head = readHead(in)) != null)
            {
                String[] lines = head.split("\r\n");
                Map<String, String> headers = new HashMap<String, String>();
                for (int i = 1; i < lines.length; i++)
                {
                    int colon = lines[i].indexOf(':');
                    if (colon > 0)
                    {
                        headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
                    }
                }
                in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String[] request = lines[0].split(" ");
                // The client's answer to an ANNOUNCE needs nothing.
                if (request[0].startsWith("RTSP/") || request.length < 2)
                {
                    continue;
                }
                String method = request[0];
                String session = headers.getOrDefault("session", "").split(";")[0];
                StringBuilder reply = new StringBuilder();
                String announce = null;
                if ("OPTIONS".equals(method))
                {
                    reply.append("RTSP/1.0 200 OK\r\nPublic: OPTIONS, SETUP, PLAY, PAUSE, TEARDOWN\r\n");
                }
                else if ("SETUP".equals(method) && headers.containsKey("transport"))
                {
                    String ip = socket.getLocalAddress().getHostAddress();
                    String[] specs = headers.get("transport").split(",");
                    int[] ports = new int[specs.length];
                    StringBuilder transport = new StringBuilder();
                    for (int i = 0; i < specs.length; i++)
                    {
                        ports[i] = nextPort.getAndAdd(2);
                        transport.append(i > 0 ? "," : "").append(specs[i].trim()).append(";server_port=").append(ports[i])
                                .append('-').append(ports[i] + 1).append(";source=").append(ip);
                    }
                    sessionId = String.valueOf(nextSession.getAndIncrement());
                    sessions.put(sessionId, socket);
                    session = sessionId;
                    reply.append("RTSP/1.0 200 OK\r\nTransport: ").append(transport).append("\r\n");
                    announce = sdp(sessionId, ip, ports);
                }
                else if (("PLAY".equals(method) || "PAUSE".equals(method) || "TEARDOWN".equals(method))
                        && session.equals(sessionId))
                {
                    reply.append("RTSP/1.0 200 OK\r\n");
                    if ("PLAY".equals(method))
                    {
                        for (String name : new String[] { "Range", "Scale" })
                        {
                            if (headers.containsKey(name.toLowerCase()))
                            {
                                reply.append(name).append(": ").append(headers.get(name.toLowerCase())).append("\r\n");
                            }
                        }
                    }
                    if ("TEARDOWN".equals(method))
                    {
                        sessions.remove(sessionId, socket);
                        sessionId = null;
                    }
                }
                else if ("SETUP".equals(method))
                {
                    reply.append("RTSP/1.0 461 Unsupported Transport\r\n");
                }
                else if ("PLAY".equals(method) || "PAUSE".equals(method) || "TEARDOWN".equals(method))
                {
                    reply.append("RTSP/1.0 454 Session Not Found\r\n");
                }
                else
                {
                    reply.append("RTSP/1.0 501 Not Implemented\r\n");
                }
                reply.append("CSeq: ").append(headers.getOrDefault("cseq", "0")).append("\r\n");
                if (!session.isEmpty())
                {
                    reply.append("Session: ").append(session).append("SETUP".equals(method) ? ";timeout=60" : "").append("\r\n");
                }
                synchronized (socket)
                {
                    out.write(reply.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                    if (announce != null)
                    {
                        byte[] body = announce.getBytes(StandardCharsets.UTF_8);
                        String announceHead = "ANNOUNCE " + request[1] + " RTSP/1.0\r\nCSeq: " + (++announceCseq)
                                + "\r\nSession: " + sessionId + "\r\nContent-Type: application/sdp\r\nContent-Length: "
                                + body.length + "\r\n\r\n";
                        out.write(announceHead.getBytes(StandardCharsets.UTF_8));
                        out.write(body);
                    }
                    out.flush();
                }
            }
        }
        catch (IOException | RuntimeException e)
        {
            // connection ended or unreadable request
        }
        finally
        {
            if (sessionId != null)
            {
                sessions.remove(sessionId, socket);
            }
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // closed already
            }
        }
    }

    /**
     * The stream's SDP: video on the first server port, audio on the second when there is one.
     */
    private static String sdp(String sessionId, String ip, int[] ports)
    {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\no=- ").append(sessionId).append(" 1 IN IP4 ").append(ip).append("\r\ns=Play\r\nc=IN IP4 ")
                .append(ip).append("\r\nt=0 0\r\nm=video ").append(ports[0])
                .append(" RTP/AVP 99\r\na=rtpmap:99 H264/90000\r\na=sendonly\r\n");
        if (ports.length > 1)
        {
            sdp.append("m=audio ").append(ports[1]).append(" RTP/AVP 8\r\na=rtpmap:8 PCMA/8000\r\na=sendonly\r\n");
        }
        return sdp.toString();
    }

    /**
     * Reads a message head up to its empty line; null at the end of the connection.
     */
    private static String readHead(InputStream in) throws IOException
    {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last = 0;
        int c;
        while ((c = in.read()) >= 0)
        {
            head.write(c);
            last = (last << 8) | c;
            if (last == 0x0D0A0D0A)
            {
                return new String(head.toByteArray(), 0, head.size() - 4, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * Runs the server on the port given (default 554) until the process ends.
     */
    public static void main(String[] args) throws Exception
    {
        MuRtspServer server = new MuRtspServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 554);
        System.out.println("MU RTSP server listening on port " + server.getPort());
        Thread.currentThread().join();
    }
}
