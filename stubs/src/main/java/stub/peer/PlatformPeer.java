// Stand-in for the platform peers the PCG links to over NSS (OMU, SMU and MU), which can't be had:
// real TCP links in the NSS library stand-in's framing, answering from reply files.
package stub.peer;

import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.bean.NssHeader;
import com.huawei.nss.bean.NssMessage;
import com.huawei.nss.bean.NssXmlMessage;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * The platform side of the PCG's NSS links. It listens on 127.0.0.1 as OMU and as SMU (the PCG
 * dials both; a new link replaces the old one) and dials the PCG's MU port as MU when asked.
 * <p>
 * Each request the PCG sends is answered from the replies directory, by the file named after the
 * request's msgType: {@code 0x100B.xml} (an XML body) or else {@code 0x100B.bin} (a binary body).
 * The reply keeps the request's transaction number; its msgType is the request's plus 0x9000 and
 * its rspCode 0, unless the top lines of an XML file say otherwise ({@code #msgType=0xA00B},
 * {@code #rspCode=279140000}; other top lines starting with {@code #} are comments). A request
 * with no reply file is logged and not answered.
 * <p>
 * As licence server it always refuses: every licence apply (0x0E24) is answered with 0 available,
 * whatever the files say, and once the PCG has registered (0x0004 answered with rspCode 0) the SMU
 * notifies it (0x0C8F) that licences are controlled with 0 cameras allowed.
 * <p>
 * From a terminal: {@code PlatformPeer OMU_PORT SMU_PORT REPLIES_DIR}, then lines
 * {@code send OMU|SMU|MU 0xNNNN [BODY_FILE]} (a .bin file is sent as is, any other as XML text),
 * {@code mu HOST PORT} (dial the PCG's MU port) and {@code quit}.
 */
public class PlatformPeer
{
    private static final Logger LOG = Logger.getLogger(PlatformPeer.class);

    private static final short REGISTER = 0x0004;

    private static final short LICENCE_APPLY = 0x0E24;

    private static final short LICENCE_STATUS_NOTIFY = 0x0C8F;

    /** Reply msgType = request msgType + this. */
    private static final int RSP_OFFSET = 0x9000;

    /** How long the terminal waits for a reply. */
    private static final long TERMINAL_TIMEOUT = 30000;

    private final int omuPort;

    private final int smuPort;

    private final File repliesDir;

    private final List<ServerSocket> servers = new CopyOnWriteArrayList<>();

    /** Open links by element name: OMU, SMU, MU. */
    private final Map<String, Socket> links = new ConcurrentHashMap<>();

    /** Requests sent to the PCG, by transaction number, waiting for their reply. */
    private final Map<String, BlockingQueue<NssBaseMessage>> pending = new ConcurrentHashMap<>();

    /** Everything the PCG sent, in order. */
    private final List<NssBaseMessage> receivedMessages = new CopyOnWriteArrayList<>();

    public PlatformPeer(int omuPort, int smuPort, String repliesDir)
    {
        this.omuPort = omuPort;
        this.smuPort = smuPort;
        this.repliesDir = new File(repliesDir);
    }

    /**
     * Listens as OMU and as SMU.
     */
    public void start() throws IOException
    {
        listen("OMU", omuPort);
        listen("SMU", smuPort);
    }

    /**
     * Dials the PCG's MU port as MU.
     */
    public void connectMu(String host, int port) throws IOException
    {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), 10000);
        open("MU", socket);
    }

    /**
     * Sends an XML request (null for no body) on the element's link and waits for its reply.
     *
     * @return the reply, or null if none came in time
     * @throws IOException if there is no such link or the send fails
     */
    public NssBaseMessage send(String element, short msgType, String xmlBody, long timeoutMs)
            throws IOException, InterruptedException
    {
        NssXmlMessage message = new NssXmlMessage();
        message.setXmlMsg(xmlBody);
        return send(element, msgType, message, timeoutMs);
    }

    /**
     * Sends a request with a binary body on the element's link and waits for its reply.
     *
     * @return the reply, or null if none came in time
     * @throws IOException if there is no such link or the send fails
     */
    public NssBaseMessage send(String element, short msgType, byte[] body, long timeoutMs)
            throws IOException, InterruptedException
    {
        NssMessage message = new NssMessage()
        {
            @Override
            public String getMessage()
            {
                return null;
            }

            @Override
            protected byte[] encodeBody()
            {
                return body;
            }

            @Override
            protected void decodeBody(byte[] bytes)
            {
            }
        };
        return send(element, msgType, message, timeoutMs);
    }

    /**
     * The messages of this msgType the PCG has sent so far, requests and replies, in order.
     */
    public List<NssBaseMessage> received(short msgType)
    {
        List<NssBaseMessage> found = new ArrayList<>();
        for (NssBaseMessage message : receivedMessages)
        {
            if (message.getNssHeader().getMsgType() == msgType)
            {
                found.add(message);
            }
        }
        return found;
    }

    /**
     * Stops listening and closes every link.
     */
    public void stop()
    {
        for (ServerSocket server : servers)
        {
            closeQuietly(server);
        }
        servers.clear();
        for (Socket socket : links.values())
        {
            closeQuietly(socket);
        }
        links.clear();
    }

    private NssBaseMessage send(String element, short msgType, NssMessage message, long timeoutMs)
            throws IOException, InterruptedException
    {
        Socket socket = links.get(element);
        if (socket == null)
        {
            throw new IOException("no " + element + " link");
        }
        NssBaseMessage request = request(msgType, message);
        BlockingQueue<NssBaseMessage> reply = new ArrayBlockingQueue<>(1);
        pending.put(request.getTransactionNo(), reply);
        try
        {
            write(socket, request);
            return reply.poll(timeoutMs, TimeUnit.MILLISECONDS);
        }
        finally
        {
            pending.remove(request.getTransactionNo());
        }
    }

    private void listen(String element, int port) throws IOException
    {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        servers.add(server);
        LOG.info("listening as " + element + " on 127.0.0.1:" + port);
        new Thread(() ->
        {
            while (!server.isClosed())
            {
                try
                {
                    open(element, server.accept());
                }
                catch (IOException e)
                {
                    if (!server.isClosed())
                    {
                        LOG.error("accepting an " + element + " link failed", e);
                    }
                }
            }
        }, "peer-accept-" + element).start();
    }

    private void open(String element, Socket socket) throws IOException
    {
        socket.setTcpNoDelay(true);
        Socket old = links.put(element, socket);
        if (old != null)
        {
            closeQuietly(old);
        }
        LOG.info(element + " link open with " + socket.getRemoteSocketAddress());
        new Thread(() -> read(element, socket), "peer-" + element).start();
    }

    private void read(String element, Socket socket)
    {
        try
        {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true)
            {
                handle(element, socket, NssBaseMessage.read(in));
            }
        }
        catch (IOException e)
        {
            LOG.info(element + " link closed (" + e + ")");
        }
        finally
        {
            links.remove(element, socket);
            closeQuietly(socket);
        }
    }

    /**
     * A message from the PCG: the reply to one of our requests, or else a request to answer.
     */
    private void handle(String element, Socket socket, NssBaseMessage message) throws IOException
    {
        LOG.info(element + " received " + message);
        receivedMessages.add(message);
        BlockingQueue<NssBaseMessage> waiter = pending.get(message.getTransactionNo());
        if (waiter != null)
        {
            waiter.offer(message);
            return;
        }
        short msgType = message.getNssHeader().getMsgType();
        NssBaseMessage reply = msgType == LICENCE_APPLY ? refuseLicence(message) : replyFromFile(message);
        if (reply == null)
        {
            return;
        }
        write(socket, reply);
        if (msgType == REGISTER && reply.getRspCode() == 0)
        {
            NssXmlMessage notify = new NssXmlMessage();
            notify.setXmlMsg("<Content><LicenseStatus>1</LicenseStatus>"
                    + "<ExdomainCameraAccessNum>0</ExdomainCameraAccessNum></Content>");
            write(socket, request(LICENCE_STATUS_NOTIFY, notify));
        }
    }

    /**
     * The licence server's answer to an apply: nothing available, whatever was asked.
     */
    private NssBaseMessage refuseLicence(NssBaseMessage apply)
    {
        LOG.info("licence apply refused: " + new String(apply.getBody(), StandardCharsets.UTF_8));
        NssXmlMessage reply = new NssXmlMessage();
        reply.setHeader(replyHeader(apply));
        reply.setXmlMsg("<Content><AvailableNumber>0</AvailableNumber></Content>");
        return reply.encode();
    }

    /**
     * The reply from the request's file, or null (logged) if there is none or it can't be read.
     */
    private NssBaseMessage replyFromFile(NssBaseMessage request)
    {
        String name = hex(request.getNssHeader().getMsgType());
        NssHeader header = replyHeader(request);
        File xml = new File(repliesDir, name + ".xml");
        File bin = new File(repliesDir, name + ".bin");
        try
        {
            if (xml.isFile())
            {
                List<String> lines = Files.readAllLines(xml.toPath(), StandardCharsets.UTF_8);
                int first = 0;
                for (; first < lines.size() && lines.get(first).startsWith("#"); first++)
                {
                    String line = lines.get(first);
                    if (line.startsWith("#msgType="))
                    {
                        header.setMsgType((short) Integer.decode(line.substring(9).trim()).intValue());
                    }
                    else if (line.startsWith("#rspCode="))
                    {
                        header.setRspCode(Integer.decode(line.substring(9).trim()));
                    }
                }
                NssXmlMessage reply = new NssXmlMessage();
                reply.setHeader(header);
                reply.setXmlMsg(String.join("\n", lines.subList(first, lines.size())).trim());
                return reply.encode();
            }
            if (bin.isFile())
            {
                return new NssBaseMessage(header, Files.readAllBytes(bin.toPath()));
            }
        }
        catch (IOException | NumberFormatException e)
        {
            LOG.error("cannot read the reply file for " + name, e);
            return null;
        }
        LOG.warn("no reply file " + name + ".xml or .bin in " + repliesDir + ": not answered");
        return null;
    }

    /**
     * The request's header (so its transaction number) with the reply msgType and rspCode 0.
     */
    private static NssHeader replyHeader(NssBaseMessage request)
    {
        NssHeader header = request.getNssHeader().copy();
        header.setMsgType((short) (header.getMsgType() + RSP_OFFSET));
        header.setRspCode(0);
        return header;
    }

    /**
     * Encodes a new request: a fresh transaction number, rspCode 0.
     */
    private static NssBaseMessage request(short msgType, NssMessage message)
    {
        NssHeader header = new NssHeader();
        header.setMsgType(msgType);
        message.setHeader(header);
        return message.encode();
    }

    private static void write(Socket socket, NssBaseMessage message) throws IOException
    {
        synchronized (socket)
        {
            message.write(socket.getOutputStream());
        }
        LOG.info("sent " + message);
    }

    private static String hex(short msgType)
    {
        return String.format("0x%04X", msgType & 0xFFFF);
    }

    private static void closeQuietly(AutoCloseable closeable)
    {
        try
        {
            closeable.close();
        }
        catch (Exception e)
        {
            LOG.error("closing " + closeable, e);
        }
    }

    /**
     * Terminal use: args OMU_PORT SMU_PORT REPLIES_DIR, then commands from stdin (see the class
     * comment). The peer keeps serving after stdin ends, until quit.
     */
    public static void main(String[] args) throws IOException
    {
        if (args.length != 3)
        {
            System.err.println("usage: PlatformPeer OMU_PORT SMU_PORT REPLIES_DIR");
            System.exit(2);
        }
        BasicConfigurator.configure();
        PlatformPeer peer = new PlatformPeer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2]);
        peer.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null)
        {
            String[] words = line.trim().split("\\s+");
            try
            {
                if ("send".equals(words[0]) && (words.length == 3 || words.length == 4))
                {
                    short msgType = (short) Integer.decode(words[2]).intValue();
                    NssBaseMessage reply;
                    if (words.length == 3)
                    {
                        reply = peer.send(words[1], msgType, (String) null, TERMINAL_TIMEOUT);
                    }
                    else if (words[3].endsWith(".bin"))
                    {
                        reply = peer.send(words[1], msgType, Files.readAllBytes(new File(words[3]).toPath()),
                                TERMINAL_TIMEOUT);
                    }
                    else
                    {
                        reply = peer.send(words[1], msgType,
                                new String(Files.readAllBytes(new File(words[3]).toPath()), StandardCharsets.UTF_8),
                                TERMINAL_TIMEOUT);
                    }
                    print(reply);
                }
                else if ("mu".equals(words[0]) && words.length == 3)
                {
                    peer.connectMu(words[1], Integer.parseInt(words[2]));
                }
                else if ("quit".equals(words[0]))
                {
                    break;
                }
                else if (!words[0].isEmpty())
                {
                    System.out.println("commands: send OMU|SMU|MU 0xNNNN [BODY_FILE] | mu HOST PORT | quit");
                }
            }
            catch (IOException | InterruptedException | RuntimeException e)
            {
                System.out.println("failed: " + e);
            }
        }
        if (line != null)
        {
            peer.stop();
        }
    }

    /**
     * Prints a reply's msgType, rspCode and body: text, or hex if it has NUL bytes.
     */
    private static void print(NssBaseMessage reply)
    {
        if (reply == null)
        {
            System.out.println("no reply in " + TERMINAL_TIMEOUT + " ms");
            return;
        }
        byte[] body = reply.getBody();
        boolean binary = false;
        for (byte b : body)
        {
            binary |= b == 0;
        }
        System.out.println("reply msgType=" + hex(reply.getNssHeader().getMsgType()) + " rspCode="
                + reply.getRspCode());
        System.out.println(binary ? HexFormat.of().formatHex(body) : new String(body, StandardCharsets.UTF_8));
    }
}
