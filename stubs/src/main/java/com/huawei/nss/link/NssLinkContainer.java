// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
package com.huawei.nss.link;

import com.huawei.nss.Conf;
import com.huawei.nss.bean.ConnectInfo;
import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.dispatcher.NssQueueManager;
import com.huawei.nss.dispatcher.NssTransactionMgr;
import com.huawei.nss.log.LogerManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The NSS links. Long links dialled by the library (the OMU at init, the SMU through addLink) are
 * redialled while they are wanted; MU links are accepted, a new one replacing the old. Received
 * messages go to the transaction that waits for them, or else to the inbound queue.
 */
public final class NssLinkContainer
{
    private static final NssLinkContainer INSTANCE = new NssLinkContainer();

    private static final LogerManager LOG = LogerManager.getInstance();

    private static final int SMU_ELEMENT_TYPE = 20105;

    private static final int MU_ELEMENT_TYPE = 30105;

    private static final int OMU_ELEMENT_TYPE = 10105;

    private static final int CONNECT_TIMEOUT = 10000;

    private static final long REDIAL_MILLIS = 5000;

    /** Open links by link ID. */
    private final Map<String, NssLink> links = new ConcurrentHashMap<>();

    /** Wanted long links by element type; guarded by this. */
    private final Map<Integer, Dialler> diallers = new HashMap<>();

    private NssLinkContainer()
    {
    }

    public static NssLinkContainer getInstance()
    {
        return INSTANCE;
    }

    /**
     * Dials the OMU and accepts MU links as the library's config file {@value Conf#LINK_CONF}
     * says: {@code <Omu ip="…" port="…"/>} and {@code <Mu listenIp="…" listenPort="…"/>}, the
     * addresses 127.0.0.1 when not given.
     */
    public void init(NssLinkStatusReporter reporter)
    {
        String path = Conf.getFilePath(Conf.LINK_CONF);
        Element root;
        try
        {
            if (path == null || !new File(path).isFile())
            {
                throw new IOException("not found");
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder().parse(new File(path)).getDocumentElement();
        }
        catch (Exception e)
        {
            LOG.writeNssErrorMessage("cannot read the NSS link config " + Conf.LINK_CONF, e);
            return;
        }
        Element omu = (Element) root.getElementsByTagName("Omu").item(0);
        if (omu != null)
        {
            ConnectInfo info = new ConnectInfo();
            info.setRemoteIp(attribute(omu, "ip", "127.0.0.1"));
            info.setRemotePort(Integer.parseInt(omu.getAttribute("port").trim()));
            addLink(OMU_ELEMENT_TYPE, info, reporter);
        }
        Element mu = (Element) root.getElementsByTagName("Mu").item(0);
        if (mu != null)
        {
            accept(attribute(mu, "listenIp", "127.0.0.1"), Integer.parseInt(mu.getAttribute("listenPort").trim()),
                    reporter);
        }
    }

    /**
     * Wants a long link to the element: dials it now and again whenever it drops. A link already
     * wanted for the element type is closed first (its close reported before the new open).
     */
    public synchronized void addLink(int elementType, ConnectInfo connectInfo, NssLinkStatusReporter reporter)
    {
        disConnect(elementType);
        Dialler dialler = new Dialler(elementType, connectInfo, reporter);
        diallers.put(elementType, dialler);
        startThread(dialler::run, "nss-link-" + name(elementType));
    }

    /**
     * Closes every link of the element type and stops redialling it; returns after the closes
     * have been reported.
     */
    public synchronized void disConnect(int elementType)
    {
        Dialler dialler = diallers.remove(elementType);
        if (dialler != null)
        {
            dialler.stop();
        }
        for (NssLink link : links.values())
        {
            if (link.getElementType() == elementType)
            {
                link.close();
            }
        }
    }

    public boolean isLink(int elementType)
    {
        return find(elementType) != null;
    }

    /**
     * Sends on the link named by the command's link ID, or else on a link of its element type.
     *
     * @return false if there is no such link or the send fails
     */
    public boolean sendMsg(NssCmd cmd)
    {
        NssLink link = cmd.getLinkID() == null ? null : links.get(cmd.getLinkID());
        if (link == null)
        {
            link = find(cmd.getElementType());
        }
        if (link == null)
        {
            LOG.writeNssErrorMessage("no NSS link for " + cmd, null);
            return false;
        }
        return link.send(cmd.getNssBaseMessage());
    }

    /**
     * Sends on a link of its own and waits for the reply with the same transaction number, then
     * closes the link.
     *
     * @return the reply, or null on a connect failure or when no reply came in time
     */
    public NssCmd sendMsg(ConnectInfo connectInfo, NssCmd cmd, long connectTimeout, long replyTimeout)
    {
        String remote = connectInfo.getRemoteIp() + ":" + connectInfo.getRemotePort();
        String linkID = name(cmd.getElementType()) + "#" + remote;
        try (Socket socket = new Socket())
        {
            socket.connect(new InetSocketAddress(connectInfo.getRemoteIp(), connectInfo.getRemotePort()),
                    (int) connectTimeout);
            cmd.getNssBaseMessage().write(socket.getOutputStream());
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            long deadline = System.currentTimeMillis() + replyTimeout;
            while (true)
            {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0)
                {
                    throw new SocketTimeoutException("no reply");
                }
                socket.setSoTimeout((int) left);
                NssBaseMessage reply = NssBaseMessage.read(in);
                if (cmd.getTransID() != null && cmd.getTransID().equals(reply.getTransactionNo()))
                {
                    return new NssCmd(cmd.getElementType(), reply.getNssHeader().getMsgType(), linkID,
                            reply.getTransactionNo(), reply);
                }
                LOG.writeNssInfoMessage("dropped " + reply + " on the short link to " + remote);
            }
        }
        catch (IOException e)
        {
            LOG.writeNssErrorMessage("short NSS link to " + remote + " for " + cmd + " failed", e);
            return null;
        }
    }

    void register(NssLink link)
    {
        links.put(link.getLinkID(), link);
    }

    void unregister(NssLink link)
    {
        links.remove(link.getLinkID(), link);
    }

    /**
     * A message read from a link: the reply of a waiting transaction, or else queued for the
     * listeners.
     */
    void receive(NssLink link, NssBaseMessage message)
    {
        NssCmd cmd = new NssCmd(link.getElementType(), message.getNssHeader().getMsgType(), link.getLinkID(),
                message.getTransactionNo(), message);
        if (!NssTransactionMgr.getInstance().putSyncRsp(cmd))
        {
            NssQueueManager.getInstance().offer(cmd);
        }
    }

    private NssLink find(int elementType)
    {
        for (NssLink link : links.values())
        {
            if (link.getElementType() == elementType)
            {
                return link;
            }
        }
        return null;
    }

    private void accept(String ip, int port, NssLinkStatusReporter reporter)
    {
        ServerSocket server;
        try
        {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(ip, port));
        }
        catch (IOException e)
        {
            LOG.writeNssErrorMessage("cannot listen for MU links on " + ip + ":" + port, e);
            return;
        }
        LOG.writeNssInfoMessage("listening for MU links on " + ip + ":" + port);
        startThread(() ->
        {
            while (true)
            {
                try
                {
                    Socket socket = server.accept();
                    // one MU link at a time: the old one's close is reported before the new open
                    disConnect(MU_ELEMENT_TYPE);
                    NssLink link = new NssLink(MU_ELEMENT_TYPE, name(MU_ELEMENT_TYPE), socket,
                            socket.getInetAddress().getHostAddress(), reporter);
                    startThread(link::run, "nss-link-MU");
                }
                catch (IOException e)
                {
                    LOG.writeNssErrorMessage("accepting an MU link failed", e);
                }
            }
        }, "nss-accept-MU");
    }

    private static String name(int elementType)
    {
        switch (elementType)
        {
            case SMU_ELEMENT_TYPE:
                return "SMU";
            case OMU_ELEMENT_TYPE:
                return "OMU";
            case MU_ELEMENT_TYPE:
                return "MU";
            default:
                return "NE" + elementType;
        }
    }

    private static String attribute(Element element, String name, String fallback)
    {
        String value = element.getAttribute(name).trim();
        return value.isEmpty() ? fallback : value;
    }

    private static void startThread(Runnable task, String name)
    {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Dials one long link, and again after each drop, until stopped.
     */
    private static final class Dialler
    {
        private final int elementType;

        private final ConnectInfo info;

        private final NssLinkStatusReporter reporter;

        private boolean stopped;

        private Socket socket;

        private NssLink link;

        Dialler(int elementType, ConnectInfo info, NssLinkStatusReporter reporter)
        {
            this.elementType = elementType;
            this.info = info;
            this.reporter = reporter;
        }

        void run()
        {
            String remote = info.getRemoteIp() + ":" + info.getRemotePort();
            boolean failing = false;
            while (true)
            {
                Socket current = new Socket();
                synchronized (this)
                {
                    if (stopped)
                    {
                        return;
                    }
                    socket = current;
                }
                try
                {
                    current.connect(new InetSocketAddress(info.getRemoteIp(), info.getRemotePort()),
                            CONNECT_TIMEOUT);
                    NssLink opened = new NssLink(elementType, name(elementType), current, info.getRemoteIp(),
                            reporter);
                    synchronized (this)
                    {
                        link = opened;
                    }
                    if (isStopped())
                    {
                        opened.close();
                        return;
                    }
                    failing = false;
                    opened.run();
                }
                catch (IOException e)
                {
                    closeQuietly(current);
                    if (!failing && !isStopped())
                    {
                        LOG.writeNssErrorMessage("cannot dial the " + name(elementType) + " at " + remote
                                + ", retrying every " + REDIAL_MILLIS + " ms", e);
                    }
                    failing = true;
                }
                synchronized (this)
                {
                    try
                    {
                        if (!stopped)
                        {
                            wait(REDIAL_MILLIS);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
            }
        }

        /**
         * Stops redialling and closes the current link; returns after its close was reported.
         */
        void stop()
        {
            NssLink current;
            Socket dialling;
            synchronized (this)
            {
                stopped = true;
                current = link;
                dialling = socket;
                notifyAll();
            }
            if (current != null)
            {
                current.close();
            }
            closeQuietly(dialling);
        }

        private synchronized boolean isStopped()
        {
            return stopped;
        }

        private static void closeQuietly(Socket socket)
        {
            try
            {
                if (socket != null)
                {
                    socket.close();
                }
            }
            catch (IOException e)
            {
                LOG.writeNssErrorMessage("closing a socket", e);
            }
        }
    }
}
