/*
 * Starts a PlatformPeer on a free local port with one canned reply file named after message type
 * 0x0A20. It then links NSS element type 20105 to that peer and blocks until the link opens. The
 * open callback stores the link id in a shared NetElement, which both tests pass to
 * CommonMethod.sendReqMsgToLongConnect. One test expects a reply of type 0x9A20 whose body equals
 * the file content. The other sends 0x0A21, which has no file, and expects null.
 */
package com.huawei.pcg.common.method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.nss.bean.ConnectInfo;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.link.NssLinkContainer;
import com.huawei.nss.link.NssLinkStatusReporter;
import com.huawei.pcg.protocol.nss.element.NetElement;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.peer.PlatformPeer;

/**
 * Synchronous NSS requests on the SMU link (sendReqMsgToLongConnect): the reply with the request's
 * transaction number comes back to the caller; no reply gives null after the wait.
 */
public class CommonMethodTest
{
    private static PlatformPeer smu;

    private static NetElement element = new NetElement();

    @BeforeClass
    public static void link() throws Exception
    {
        File replies = Files.createTempDirectory("replies").toFile();
        Files.write(new File(replies, "0x0A20.xml").toPath(),
                "<Content><RecordList/></Content>".getBytes(StandardCharsets.UTF_8));
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed again before the peer
        // binds that port.
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        smu = new PlatformPeer(0, port, replies.getPath());
        smu.start();
        final Object open = new Object();
        ConnectInfo info = new ConnectInfo();
        info.setRemoteIp("127.0.0.1");
        info.setRemotePort(port);
        NssLinkContainer.getInstance().addLink(20105, info, new NssLinkStatusReporter()
        {
            public void notifyOpen(int elementType, String linkId, String remoteIp, int port)
            {
                element.setLinkID(linkId);
                synchronized (open)
                {
                    open.notifyAll();
                }
            }

            public void notifyClose(int elementType, String linkId)
            {
            }
        });
        synchronized (open)
        {
            // The null check covers an open that fired before this block. The wait is capped at
            // 5000 ms, so a link that never opens leaves linkID null and the tests fail instead of
            // hanging.
            if (null == element.getLinkID())
            {
                open.wait(5000);
            }
        }
    }

    @AfterClass
    public static void unlink()
    {
        // Drops the link before stopping the peer, so both tests share one link for the whole
        // class.
        NssLinkContainer.getInstance().disConnect(20105);
        smu.stop();
    }

    @Test
    public void replyToTheRequestComesBackToTheCaller()
    {
        NssCmd rsp = CommonMethod.sendReqMsgToLongConnect((short) 0x0A20, "<Content/>", element, 20105);
        // Masking with 0xFFFF reads the short type as unsigned, so 0x9A20 compares equal instead
        // of as a negative number.
        assertEquals(0x9A20, rsp.getMsgType() & 0xFFFF);
        assertEquals("<Content><RecordList/></Content>",
                new String(rsp.getNssBaseMessage().getBody(), StandardCharsets.UTF_8));
    }

    @Test
    public void noReplyGivesNullAfterTheWait()
    {
        // No 0x0A21.xml was written, so this request gets no reply and the call is expected to
        // return null once its wait ends.
        assertNull(CommonMethod.sendReqMsgToLongConnect((short) 0x0A21, "<Content/>", element, 20105));
    }
}
