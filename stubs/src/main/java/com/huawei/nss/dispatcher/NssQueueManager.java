// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
package com.huawei.nss.dispatcher;

import com.huawei.nss.Conf;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.nss.log.LogerManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The inbound queue and its worker threads. Each received message that no synchronous
 * transaction claims is queued, and a worker hands it to the listener mapped to its msgType in
 * the file {@value Conf#LISTENER_CONF}; a message with no listener is logged and dropped.
 */
public final class NssQueueManager
{
    private static final NssQueueManager INSTANCE = new NssQueueManager();

    private static final int WORKERS = 8;

    private static final LogerManager LOG = LogerManager.getInstance();

    private final BlockingQueue<NssCmd> queue = new LinkedBlockingQueue<>();

    private final AtomicInteger received = new AtomicInteger();

    private final Map<Short, NssMessageListener> listeners = new HashMap<>();

    private NssQueueManager()
    {
    }

    public static NssQueueManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Creates the listeners named in the map (after the Spring context is up: they fetch their
     * beans when their class loads) and starts the workers.
     */
    public synchronized void init()
    {
        loadListeners();
        for (int i = 0; i < WORKERS; i++)
        {
            Thread worker = new Thread(this::work, "nss-worker-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * Queues a received message, stamped with the time.
     */
    public void offer(NssCmd cmd)
    {
        cmd.setOfferTime(System.currentTimeMillis());
        received.incrementAndGet();
        queue.offer(cmd);
    }

    public int size()
    {
        return queue.size();
    }

    /**
     * Number of messages queued since start.
     */
    public int receiveNum()
    {
        return received.get();
    }

    /**
     * The live queue.
     */
    public BlockingQueue<NssCmd> getBlockingQueue()
    {
        return queue;
    }

    private void work()
    {
        while (true)
        {
            NssCmd cmd;
            try
            {
                cmd = queue.take();
            }
            catch (InterruptedException e)
            {
                return;
            }
            NssMessageListener listener = listeners.get(cmd.getMsgType());
            if (listener == null)
            {
                LOG.writeNssInfoMessage("no listener for " + cmd + ", dropped");
                continue;
            }
            try
            {
                listener.messageProcess(cmd);
            }
            catch (Throwable t)
            {
                LOG.writeNssErrorMessage("listener failed on " + cmd, t);
            }
        }
    }

    /**
     * Reads {@code <listener msgType="0x0E12|3602" class="..."/>} entries; one instance per class.
     */
    private void loadListeners()
    {
        String path = Conf.getFilePath(Conf.LISTENER_CONF);
        if (path == null || !new File(path).isFile())
        {
            LOG.writeNssErrorMessage("NSS listener map not found: " + Conf.LISTENER_CONF, null);
            return;
        }
        NodeList entries;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            entries = factory.newDocumentBuilder().parse(new File(path)).getElementsByTagName("listener");
        }
        catch (Exception e)
        {
            LOG.writeNssErrorMessage("cannot read " + path, e);
            return;
        }
        Map<String, NssMessageListener> byClass = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
        {
            loader = NssQueueManager.class.getClassLoader();
        }
        for (int i = 0; i < entries.getLength(); i++)
        {
            Element entry = (Element) entries.item(i);
            String className = entry.getAttribute("class").trim();
            try
            {
                NssMessageListener listener = byClass.get(className);
                if (listener == null)
                {
                    listener = (NssMessageListener) Class.forName(className, true, loader)
                            .getDeclaredConstructor().newInstance();
                    byClass.put(className, listener);
                }
                for (String type : entry.getAttribute("msgType").split("\\|"))
                {
                    listeners.put(parseType(type.trim()), listener);
                }
            }
            catch (Throwable t)
            {
                LOG.writeNssErrorMessage("cannot create NSS listener " + className, t);
            }
        }
        LOG.writeNssInfoMessage("NSS listeners loaded for " + listeners.size() + " msgTypes");
    }

    private static short parseType(String type)
    {
        if (type.startsWith("0x") || type.startsWith("0X"))
        {
            return (short) Integer.parseInt(type.substring(2), 16);
        }
        return (short) Integer.parseInt(type);
    }
}
