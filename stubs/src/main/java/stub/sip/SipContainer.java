// Stand-in for the SIP servlet container (Mobicents SIP Servlets on Tomcat), which can't run here:
// a plain container over JAIN-SIP that runs the servlets named in WEB-INF/sip.xml.
package stub.sip;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.sip.SipServlet;
import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;
import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionState;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.header.CallIdHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.mobicents.servlet.sip.message.SipServletRequestImpl;
import org.mobicents.servlet.sip.message.SipServletResponseImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import gov.nist.javax.sip.RequestEventExt;
import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.Utils;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;
import gov.nist.javax.sip.stack.SIPServerTransaction;

/**
 * A minimal SIP servlet container. start() reads a sip.xml, creates its servlets in the given
 * ServletContext (with the javax.servlet.sip.SipFactory attribute set there), and listens on UDP
 * and TCP at the given address. Every received request goes to the main servlet (sip.xml
 * main-servlet, else the first servlet; servlet-mapping rules are not read) as
 * service(request, null), every response (but 100) as service(null, response) on the session that
 * sent the request; a transaction timeout arrives as a 408. A CANCEL is answered 200 and its
 * INVITE 487 before the servlet sees it.
 */
public final class SipContainer implements SipListener
{
    private static final Logger LOGGER = Logger.getLogger(SipContainer.class);

    /** Application session lifetime in minutes when sip.xml sets none. */
    private static final int DEFAULT_SESSION_TIMEOUT = 3;

    private final ServletContext context;

    private final String ip;

    private final int port;

    private final ClassLoader loader;

    private final List<Servlet> servlets = new ArrayList<Servlet>();

    private Servlet mainServlet;

    private int sessionTimeout = DEFAULT_SESSION_TIMEOUT;

    private SipStack stack;

    private SipProvider provider;

    private final List<ListeningPoint> listeningPoints = new ArrayList<ListeningPoint>();

    private MessageFactory messageFactory;

    private HeaderFactory headerFactory;

    private AddressFactory addressFactory;

    private final Map<String, SipSessionImpl> sessions = new ConcurrentHashMap<String, SipSessionImpl>();

    private final Set<SipApplicationSessionImpl> appSessions = ConcurrentHashMap.newKeySet();

    private ScheduledExecutorService expiry;

    private volatile boolean ready;

    private SipContainer(ServletContext context, String ip, int port)
    {
        this.context = context;
        this.ip = ip;
        this.port = port;
        ClassLoader contextLoader = context.getClassLoader();
        this.loader = contextLoader != null ? contextLoader : Thread.currentThread().getContextClassLoader();
    }

    /**
     * Starts the container.
     *
     * @param context the web application's context; the servlets are created in it
     * @param sipXml the deployment descriptor (WEB-INF/sip.xml)
     * @param ip address to listen on (UDP and TCP)
     * @param port port to listen on (UDP and TCP)
     * @return the running container, for stop()
     * @throws ServletException if sip.xml can't be read, a servlet can't be made or fails its init,
     *         or the SIP stack can't listen
     */
    public static SipContainer start(ServletContext context, File sipXml, String ip, int port)
        throws ServletException
    {
        SipContainer container = new SipContainer(context, ip, port);
        try
        {
            container.startStack();
            container.startServlets(sipXml);
        }
        catch (Exception e)
        {
            container.stop();
            throw e instanceof ServletException ? (ServletException) e
                : new ServletException("SIP container start failed", e);
        }
        container.ready = true;
        LOGGER.info("SIP container listening on " + ip + ":" + port + " (udp, tcp)");
        return container;
    }

    private void startStack() throws Exception
    {
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "sip-container-" + ip + "-" + port);
        properties.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off");
        properties.setProperty("gov.nist.javax.sip.REENTRANT_LISTENER", "true");
        properties.setProperty("gov.nist.javax.sip.THREAD_POOL_SIZE", "16");
        // a container hands every NOTIFY to the servlet, also one outside a subscription it made
        properties.setProperty("gov.nist.javax.sip.DELIVER_UNSOLICITED_NOTIFY", "true");
        stack = new SipStackImpl(properties);
        messageFactory = new MessageFactoryImpl();
        headerFactory = new HeaderFactoryImpl();
        addressFactory = new AddressFactoryImpl();
        for (String transport : new String[] {ListeningPoint.UDP, ListeningPoint.TCP})
        {
            ListeningPoint point = stack.createListeningPoint(ip, port, transport);
            listeningPoints.add(point);
            if (provider == null)
            {
                provider = stack.createSipProvider(point);
            }
            else
            {
                provider.addListeningPoint(point);
            }
        }
        provider.addSipListener(this);
        stack.start();
        expiry = Executors.newSingleThreadScheduledExecutor(task ->
        {
            Thread thread = new Thread(task, "sip-session-expiry");
            thread.setDaemon(true);
            return thread;
        });
        // Expiry is checked only every 30 seconds, and the expired application session is
        // invalidated directly with no SipApplicationSessionListener called, unlike a JSR 289
        // container, which first calls sessionExpired and lets the listener extend the lifetime.
        expiry.scheduleWithFixedDelay(this::expireSessions, 30, 30, TimeUnit.SECONDS);
    }

    private void startServlets(File sipXml) throws Exception
    {
        DocumentBuilderFactory builders = DocumentBuilderFactory.newInstance();
        builders.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Element root = builders.newDocumentBuilder().parse(sipXml).getDocumentElement();
        String timeout = text(root, "session-timeout");
        if (timeout != null)
        {
            sessionTimeout = Integer.parseInt(timeout);
        }
        String mainName = text(root, "main-servlet");
        context.setAttribute(SipServlet.SIP_FACTORY, new SipFactoryImpl(this));
        NodeList servletElements = root.getElementsByTagName("servlet");
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try
        {
            for (int i = 0; i < servletElements.getLength(); i++)
            {
                Config config = new Config((Element) servletElements.item(i));
                Servlet servlet = (Servlet) Class.forName(config.className, true, loader)
                    .getDeclaredConstructor().newInstance();
                servlet.init(config);
                servlets.add(servlet);
                if (mainServlet == null || config.name.equals(mainName))
                {
                    mainServlet = servlet;
                }
            }
        }
        finally
        {
            thread.setContextClassLoader(old);
        }
        if (mainServlet == null)
        {
            throw new ServletException("no servlet in " + sipXml);
        }
    }

    private static String text(Element parent, String tag)
    {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    /**
     * Destroys the servlets and deletes the listening points and the SIP stack.
     */
    public synchronized void stop()
    {
        ready = false;
        if (expiry != null)
        {
            expiry.shutdownNow();
        }
        for (Servlet servlet : servlets)
        {
            servlet.destroy();
        }
        servlets.clear();
        context.removeAttribute(SipServlet.SIP_FACTORY);
        if (stack == null)
        {
            return;
        }
        try
        {
            if (provider != null)
            {
                provider.removeSipListener(this);
                stack.deleteSipProvider(provider);
            }
            for (ListeningPoint point : listeningPoints)
            {
                stack.deleteListeningPoint(point);
            }
        }
        catch (Exception e)
        {
            LOGGER.warn("SIP stack cleanup failed", e);
        }
        stack.stop();
        stack = null;
        LOGGER.info("SIP container on " + ip + ":" + port + " stopped");
    }

    public String getIp()
    {
        return ip;
    }

    public int getPort()
    {
        return port;
    }

    public SipProvider getProvider()
    {
        return provider;
    }

    public MessageFactory getMessageFactory()
    {
        return messageFactory;
    }

    public HeaderFactory getHeaderFactory()
    {
        return headerFactory;
    }

    AddressFactory getAddressFactory()
    {
        return addressFactory;
    }

    SipApplicationSessionImpl createApplicationSession()
    {
        SipApplicationSessionImpl appSession = new SipApplicationSessionImpl(this, sessionTimeout);
        appSessions.add(appSession);
        return appSession;
    }

    void removeApplicationSession(SipApplicationSessionImpl appSession)
    {
        appSessions.remove(appSession);
    }

    static String sessionKey(String callId, String localTag)
    {
        return callId + "|" + localTag;
    }

    void registerSession(SipSessionImpl session)
    {
        sessions.put(session.getKey(), session);
    }

    void unregisterSession(SipSessionImpl session)
    {
        if (session.getKey() != null)
        {
            sessions.remove(session.getKey(), session);
        }
    }

    private void expireSessions()
    {
        long now = System.currentTimeMillis();
        for (SipApplicationSessionImpl appSession : appSessions)
        {
            if (appSession.isExpired(now) && appSession.isValid())
            {
                try
                {
                    appSession.invalidate();
                }
                catch (IllegalStateException e)
                {
                    // invalidated meanwhile by the application
                }
            }
        }
    }

    @Override
    public void processRequest(RequestEvent event)
    {
        if (!ready)
        {
            return;
        }
        Request request = event.getRequest();
        ServerTransaction transaction = event.getServerTransaction();
        try
        {
            if (transaction == null && !Request.ACK.equals(request.getMethod()))
            {
                transaction = provider.getNewServerTransaction(request);
            }
            SipSessionImpl session = Request.CANCEL.equals(request.getMethod())
                ? cancel(request, transaction) : findSession(request);
            if (session == null)
            {
                return;
            }
            RequestEventExt ext = (RequestEventExt) event;
            SipServletRequestImpl servletRequest = new SipServletRequestImpl(this, session, request, transaction,
                ext.getRemoteIpAddress(), ext.getRemotePort());
            if (transaction != null)
            {
                transaction.setApplicationData(servletRequest);
            }
            session.touch();
            dispatch(servletRequest, null);
        }
        catch (Exception e)
        {
            LOGGER.warn("cannot handle " + request.getMethod() + " request", e);
        }
    }

    /**
     * @return the session of the dialog the request's To tag names, else a new server side session
     */
    private SipSessionImpl findSession(Request request)
    {
        String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
        String toTag = ((ToHeader) request.getHeader(ToHeader.NAME)).getTag();
        if (toTag != null)
        {
            SipSessionImpl session = sessions.get(sessionKey(callId, toTag));
            if (session != null && session.isValid())
            {
                return session;
            }
        }
        // A request whose To tag matches no live session gets a new session that reuses that tag
        // and reaches the servlet like an initial request, whereas a JSR 289 container treats a
        // request with a To tag as part of an existing dialog and does not start a new one for it.
        SipSessionImpl session = new SipSessionImpl(this, createApplicationSession(), request,
            toTag != null ? toTag : Utils.getInstance().generateTag());
        registerSession(session);
        return session;
    }

    /**
     * Answers a CANCEL 200 and its INVITE 487 (if not answered finally yet).
     *
     * @return the INVITE's session, or null if the INVITE is unknown
     */
    private SipSessionImpl cancel(Request request, ServerTransaction transaction) throws Exception
    {
        SIPServerTransaction invite = ((SIPServerTransaction) transaction).getCanceledInviteTransaction();
        if (invite == null || !(invite.getApplicationData() instanceof SipServletRequestImpl))
        {
            transaction.sendResponse(messageFactory.createResponse(Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST,
                request));
            return null;
        }
        transaction.sendResponse(messageFactory.createResponse(Response.OK, request));
        SipServletRequestImpl inviteRequest = (SipServletRequestImpl) invite.getApplicationData();
        if (invite.getState() == TransactionState.TRYING || invite.getState() == TransactionState.PROCEEDING)
        {
            inviteRequest.createResponse(Response.REQUEST_TERMINATED).send();
        }
        return inviteRequest.getSipSession();
    }

    @Override
    public void processResponse(ResponseEvent event)
    {
        ClientTransaction transaction = event.getClientTransaction();
        if (!ready || transaction == null || event.getResponse().getStatusCode() == Response.TRYING
            || !(transaction.getApplicationData() instanceof SipServletRequestImpl))
        {
            return;
        }
        deliver((SipServletRequestImpl) transaction.getApplicationData(), event.getResponse());
    }

    /**
     * A request the application sent got no answer: the servlet gets a 408 for it.
     */
    @Override
    public void processTimeout(TimeoutEvent event)
    {
        ClientTransaction transaction = event.getClientTransaction();
        if (!ready || event.isServerTransaction()
            || !(transaction.getApplicationData() instanceof SipServletRequestImpl))
        {
            return;
        }
        try
        {
            deliver((SipServletRequestImpl) transaction.getApplicationData(),
                messageFactory.createResponse(Response.REQUEST_TIMEOUT, transaction.getRequest()));
        }
        catch (Exception e)
        {
            LOGGER.warn("cannot report timeout", e);
        }
    }

    private void deliver(SipServletRequestImpl request, Response response)
    {
        SipSessionImpl session = request.getSipSession();
        session.received(response);
        dispatch(null, new SipServletResponseImpl(this, session, response, request));
    }

    private void dispatch(SipServletRequest request, SipServletResponse response)
    {
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try
        {
            mainServlet.service(request, response);
        }
        catch (Exception e)
        {
            LOGGER.error("SIP servlet failed on " + (request != null ? request.getMethod() + " request"
                : response.getStatus() + " response"), e);
        }
        finally
        {
            thread.setContextClassLoader(old);
        }
    }

    @Override
    public void processIOException(IOExceptionEvent event)
    {
        LOGGER.warn("SIP I/O error with " + event.getHost() + ":" + event.getPort() + "/" + event.getTransport());
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event)
    {
    }

    /**
     * This stub does nothing when a dialog ends, so its sessions live until they are invalidated
     * or expire, while a JSR 289 container marks them ready to invalidate and by default
     * invalidates them then.
     */
    @Override
    public void processDialogTerminated(DialogTerminatedEvent event)
    {
    }

    /**
     * A servlet's name, class and init-params from sip.xml, and its ServletConfig.
     */
    private final class Config implements ServletConfig
    {
        private final String name;

        private final String className;

        private final Map<String, String> params = new LinkedHashMap<String, String>();

        Config(Element servlet)
        {
            name = text(servlet, "servlet-name");
            className = text(servlet, "servlet-class");
            NodeList initParams = servlet.getElementsByTagName("init-param");
            for (int i = 0; i < initParams.getLength(); i++)
            {
                Element param = (Element) initParams.item(i);
                params.put(text(param, "param-name"), text(param, "param-value"));
            }
        }

        @Override
        public String getServletName()
        {
            return name;
        }

        @Override
        public ServletContext getServletContext()
        {
            return context;
        }

        @Override
        public String getInitParameter(String param)
        {
            return params.get(param);
        }

        @Override
        public Enumeration<String> getInitParameterNames()
        {
            return Collections.enumeration(params.keySet());
        }
    }
}
