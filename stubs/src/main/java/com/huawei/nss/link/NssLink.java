// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
package com.huawei.nss.link;

import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.log.LogerManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One TCP link to a peer element, with the framing of NssBaseMessage. Open and close are
 * reported under the link's lock: the open once, the close at most once and after the open; a
 * link closed before it opened reports nothing.
 */
final class NssLink
{
    private static final LogerManager LOG = LogerManager.getInstance();

    private final int elementType;

    private final String linkID;

    private final String remoteIp;

    private final int port;

    private final Socket socket;

    private final OutputStream out;

    private final NssLinkStatusReporter reporter;

    private boolean opened;

    private boolean closed;

    /**
     * @param name prefix of the link ID: SMU, OMU or MU
     * @param remoteIp the peer address as given (dialled) or seen (accepted)
     */
    NssLink(int elementType, String name, Socket socket, String remoteIp, NssLinkStatusReporter reporter)
            throws IOException
    {
        this.elementType = elementType;
        this.remoteIp = remoteIp;
        this.port = socket.getPort();
        this.linkID = name + "#" + remoteIp + ":" + port;
        this.socket = socket;
        this.out = socket.getOutputStream();
        this.reporter = reporter;
        socket.setTcpNoDelay(true);
    }

    int getElementType()
    {
        return elementType;
    }

    String getLinkID()
    {
        return linkID;
    }

    /**
     * Opens the link, then reads messages and hands them to the container until the link drops
     * or is closed; closes it at the end.
     */
    void run()
    {
        open();
        try
        {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true)
            {
                NssLinkContainer.getInstance().receive(this, NssBaseMessage.read(in));
            }
        }
        catch (EOFException e)
        {
            LOG.writeNssInfoMessage("NSS link " + linkID + " closed by the peer");
        }
        catch (IOException e)
        {
            if (!isClosed())
            {
                LOG.writeNssErrorMessage("NSS link " + linkID + " failed", e);
            }
        }
        finally
        {
            close();
        }
    }

    /**
     * Sends one message; a failed send closes the link.
     */
    boolean send(NssBaseMessage message)
    {
        try
        {
            synchronized (out)
            {
                message.write(out);
            }
            return true;
        }
        catch (IOException e)
        {
            LOG.writeNssErrorMessage("send on NSS link " + linkID + " failed", e);
            close();
            return false;
        }
    }

    private synchronized void open()
    {
        if (closed)
        {
            return;
        }
        opened = true;
        NssLinkContainer.getInstance().register(this);
        LOG.writeNssInfoMessage("NSS link " + linkID + " open");
        try
        {
            reporter.notifyOpen(elementType, linkID, remoteIp, port);
        }
        catch (Throwable t)
        {
            LOG.writeNssErrorMessage("notifyOpen failed for " + linkID, t);
        }
    }

    private synchronized boolean isClosed()
    {
        return closed;
    }

    /**
     * Closes the socket and reports the close if the open was reported. A second caller returns
     * only after the first has reported.
     */
    synchronized void close()
    {
        if (closed)
        {
            return;
        }
        closed = true;
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            LOG.writeNssErrorMessage("closing NSS link " + linkID, e);
        }
        NssLinkContainer.getInstance().unregister(this);
        if (opened)
        {
            LOG.writeNssInfoMessage("NSS link " + linkID + " closed");
            try
            {
                reporter.notifyClose(elementType, linkID);
            }
            catch (Throwable t)
            {
                LOG.writeNssErrorMessage("notifyClose failed for " + linkID, t);
            }
        }
    }
}
