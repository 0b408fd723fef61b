/*
 * Drives the native RTSP client through RtspClientManager against an in-process MuRtspServer, and
 * checks each outcome in the order the callbacks arrive. startMu starts the server and initialises
 * the client once for the whole class. setup then obtains a handle, registers the Recorder
 * callback and sends SETUP. Each test then calls next for every expected callback in turn. JUnit
 * creates a new instance for each test, so each test has its own events queue and Recorder.
 */
package com.huawei.ivs.rtsp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.jna.Callback;
import com.sun.jna.NativeLong;
import com.sun.jna.ptr.NativeLongByReference;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.mu.MuRtspServer;

/**
 * The native RTSP client as the PCG drives it (RtspClientManager), against the MU stand-in: each
 * result arrives through the registered callback.
 */
public class RtspClientManagerTest
{
    /**
     * Shared by both tests: it is started once before any test runs and stopped once after all of
     * them.
     */
    private static MuRtspServer mu;

    /** One callback: "msgType errCode param". */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    public class Recorder implements Callback
    {
        /**
         * Called from the native client. The string it queues is what next() matches on; for
         * example, msgType 1 with errCode 0 gives a string starting with "1 0 ".
         */
        public void invoke(NativeLong handle, int msgType, int errCode, String param, String user)
        {
            events.add(msgType + " " + errCode + " " + param);
        }
    }

    private final Recorder recorder = new Recorder();

    @BeforeClass
    public static void startMu() throws Exception
    {
        mu = new MuRtspServer();
        // Started with 0; the port actually in use is read back with getPort() for both the URL
        // and the InetAddr.
        mu.start(0);
        // init must succeed before any handle is requested. Every RtspClientManager call checked
        // in this class treats 0 as success.
        assertEquals(0, RtspClientManager.init(""));
    }

    @AfterClass
    public static void stopMu() throws Exception
    {
        mu.stop();
    }

    /**
     * Waits at most 5 seconds for the next queued callback. It fails if none arrives, or if the
     * callback does not start with the expected msgType followed by errCode 0. Callbacks therefore
     * have to arrive in exactly the order the test asks for them.
     */
    private String next(int msgType) throws InterruptedException
    {
        String event = events.poll(5, TimeUnit.SECONDS);
        assertTrue("callback " + msgType + ", got " + event, null != event && event.startsWith(msgType + " 0"));
        return event;
    }

    /**
     * Returns a handle that already has the callback registered and SETUP sent. The SETUP answer
     * arrives later as callback 0, so the caller's next step is next(0).
     */
    private long setup(String url) throws Exception
    {
        NativeLongByReference out = new NativeLongByReference();
        // The native side writes the new handle through this pointer, and getValue() reads it back
        // as a long.
        assertEquals(0, RtspClientManager.getHandle(false, out.getPointer()));
        long handle = out.getValue().longValue();
        // Registered before SETUP is sent, so that the SETUP answer has a callback to reach.
        assertEquals(0, RtspClientManager.setExceptionCallBack(handle, recorder, "user"));
        RtspSetupBean bean = new RtspSetupBean();
        bean.setHandle(handle);
        InetAddr server = new InetAddr();
        server.ip = 0x0100007F; // 127.0.0.1, first octet in the lowest byte as the native side reads it
        server.port = (short) mu.getPort();
        bean.setServerAddr(server);
        bean.setUrl(url);
        bean.setTimeOut(5);
        bean.setTcpFlag(true);
        MediaAddr local = new MediaAddr();
        // The cast to short keeps the low 16 bits: 40000 becomes -25536 in Java but is still 40000
        // as an unsigned port on the native side. The same applies to mu.getPort() above 32767.
        local.mediaVideoPort = (short) 40000;
        local.mediaAudioPort = (short) 40002;
        bean.setLocalMediaAddr(local);
        assertEquals(0, RtspClientManager.sendSetupMsg(bean));
        return handle;
    }

    @Test
    public void setupAnnouncePlayAndTeardownReachTheCallback() throws Exception
    {
        String url = "rtsp://127.0.0.1:" + mu.getPort() + "/live/cam1";
        long handle = setup(url);
        // The SETUP callback param must be exactly one entry of the form ip:port,number followed
        // by ';'.
        assertTrue(next(0).matches("0 0 127\\.0\\.0\\.1:\\d+,\\d+;"));
        // Callback 4 follows SETUP, and its param must contain an m=video line.
        assertTrue(next(4).contains("m=video"));

        MediaRange range = new MediaRange();
        // A default MediaRange and a speed of 1.0 are sent; the PLAY result arrives as callback 1.
        assertEquals(0, RtspClientManager.sendPlayMsg(handle, url, 1.0, range, 5));
        next(1);
        assertEquals(0, RtspClientManager.sendPauseMsg(handle, url, 5));
        next(2);
        assertEquals(0, RtspClientManager.sendTeardownMsg(handle, url, 5));
        next(3);
        // The handle is freed only after the TEARDOWN callback has been consumed.
        assertEquals(0, RtspClientManager.freeHandle(handle));
    }

    @Test
    public void streamEndedByTheServerIsReported() throws Exception
    {
        String url = "rtsp://127.0.0.1:" + mu.getPort() + "/live/cam2";
        long handle = setup(url);
        next(0);
        next(4);
        // Ends every session the server knows of, this test's session included; the client must
        // then report callback 8.
        for (String session : mu.sessionIds())
        {
            mu.endStream(session);
        }
        next(8);
        // The result is not checked here; the test passes once callback 8 has arrived.
        RtspClientManager.freeHandle(handle);
    }
}
