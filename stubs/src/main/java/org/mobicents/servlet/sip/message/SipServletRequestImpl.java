// Stand-in for Mobicents SIP Servlets' SipServletRequestImpl (org.mobicents.servlet.sip.message):
// the request of the SIP servlet container stand-in (see stub.sip.SipContainer) over JAIN-SIP.
package org.mobicents.servlet.sip.message;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.sip.Address;
import javax.servlet.sip.AuthInfo;
import javax.servlet.sip.B2buaHelper;
import javax.servlet.sip.Proxy;
import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;
import javax.servlet.sip.SipURI;
import javax.servlet.sip.URI;
import javax.servlet.sip.ar.SipApplicationRoutingDirective;
import javax.servlet.sip.ar.SipApplicationRoutingRegion;
import javax.sip.ClientTransaction;
import javax.sip.InvalidArgumentException;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.mobicents.servlet.sip.security.AuthInfoEntry;
import org.mobicents.servlet.sip.security.AuthInfoImpl;

import gov.nist.javax.sip.Utils;
import stub.sip.SipContainer;
import stub.sip.SipMessageBase;
import stub.sip.SipSessionImpl;
import stub.sip.SipURIImpl;

/**
 * A received request (with its JAIN-SIP server transaction) or one the application creates and
 * sends (through a JAIN-SIP client transaction, an ACK without one).
 */
public class SipServletRequestImpl extends SipMessageBase implements SipServletRequest
{
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Request request;

    /** Server transaction of a received request; null for one to send. */
    private final ServerTransaction transaction;

    /**
     * @param transaction server transaction of a received request, null for one to send
     * @param remoteAddr sender's address of a received request, else null
     * @param remotePort sender's port of a received request, else -1
     */
    public SipServletRequestImpl(SipContainer container, SipSessionImpl session, Request request,
        ServerTransaction transaction, String remoteAddr, int remotePort)
    {
        super(container, session, request, remoteAddr, remotePort);
        this.request = request;
        this.transaction = transaction;
    }

    ServerTransaction getTransaction()
    {
        return transaction;
    }

    @Override
    public SipServletResponse createResponse(int status)
    {
        return createResponse(status, null);
    }

    @Override
    public SipServletResponse createResponse(int status, String reason)
    {
        if (transaction == null)
        {
            throw new IllegalStateException("not a received request");
        }
        try
        {
            Response response = container.getMessageFactory().createResponse(status, request);
            ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
            if (status > 100 && to.getTag() == null)
            {
                to.setTag(session.getLocalTag());
            }
            if (reason != null)
            {
                response.setReasonPhrase(reason);
            }
            return new SipServletResponseImpl(container, session, response, this);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("cannot create response " + status, e);
        }
    }

    /**
     * Sends the request from this container's address over the transport named in the request URI
     * (UDP if none); responses come back to the servlet on this request's session.
     */
    @Override
    public void send() throws IOException
    {
        session.checkValid();
        String transport = transport();
        try
        {
            ViaHeader via = container.getHeaderFactory().createViaHeader(container.getIp(), container.getPort(),
                transport, Utils.getInstance().generateBranchId());
            request.setHeader(via);
            String method = request.getMethod();
            if (Request.INVITE.equals(method) || Request.SUBSCRIBE.equals(method) || Request.NOTIFY.equals(method))
            {
                addContactIfMissing(((SipURI) getFrom().getURI()).getUser(), transport);
            }
            if (Request.ACK.equals(method))
            {
                session.sent(request);
                container.getProvider().sendRequest(request);
                return;
            }
            ClientTransaction client = container.getProvider().getNewClientTransaction(request);
            client.setApplicationData(this);
            session.sent(request);
            client.sendRequest();
        }
        catch (ParseException | InvalidArgumentException | SipException e)
        {
            throw new IOException("cannot send " + request.getMethod(), e);
        }
    }

    private String transport()
    {
        javax.sip.address.URI uri = request.getRequestURI();
        String transport = uri instanceof javax.sip.address.SipURI
            ? ((javax.sip.address.SipURI) uri).getTransportParam() : null;
        return transport != null ? transport.toLowerCase(Locale.ROOT) : "udp";
    }

    @Override
    public URI getRequestURI()
    {
        return new SipURIImpl(request.getRequestURI());
    }

    @Override
    public void setRequestURI(URI uri)
    {
        request.setRequestURI((javax.sip.address.URI) ((SipURIImpl) uri).getJainUri().clone());
    }

    /**
     * Answers each digest challenge (WWW-Authenticate of a 401, Proxy-Authenticate of a 407) of the
     * response with an Authorization or Proxy-Authorization header (MD5, qop auth if offered),
     * using the credentials given for the challenge's realm.
     */
    @Override
    public void addAuthHeader(SipServletResponse challenge, AuthInfo authInfo)
    {
        Response response = (Response) ((SipServletResponseImpl) challenge).getMessage();
        boolean proxy = response.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
        request.removeHeader(proxy ? ProxyAuthorizationHeader.NAME : AuthorizationHeader.NAME);
        ListIterator<?> challenges = response.getHeaders(proxy ? ProxyAuthenticateHeader.NAME
            : WWWAuthenticateHeader.NAME);
        while (challenges.hasNext())
        {
            WWWAuthenticateHeader header = (WWWAuthenticateHeader) challenges.next();
            AuthInfoEntry entry = ((AuthInfoImpl) authInfo).getAuthInfo(header.getRealm());
            if (entry == null)
            {
                throw new SecurityException("no credentials for realm " + header.getRealm());
            }
            request.addHeader(digest(header, entry, proxy));
        }
    }

    private AuthorizationHeader digest(WWWAuthenticateHeader challenge, AuthInfoEntry entry, boolean proxy)
    {
        String uri = request.getRequestURI().toString();
        String qop = challenge.getQop() != null && challenge.getQop().contains("auth") ? "auth" : null;
        String nc = "00000001";
        String cnonce = Long.toHexString(RANDOM.nextLong());
        String ha1 = md5(entry.getUserName() + ":" + challenge.getRealm() + ":" + entry.getPassword());
        String ha2 = md5(request.getMethod() + ":" + uri);
        String response = qop == null ? md5(ha1 + ":" + challenge.getNonce() + ":" + ha2)
            : md5(ha1 + ":" + challenge.getNonce() + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);
        try
        {
            AuthorizationHeader header = proxy
                ? container.getHeaderFactory().createProxyAuthorizationHeader(challenge.getScheme())
                : container.getHeaderFactory().createAuthorizationHeader(challenge.getScheme());
            header.setUsername(entry.getUserName());
            header.setRealm(challenge.getRealm());
            header.setNonce(challenge.getNonce());
            header.setURI(request.getRequestURI());
            header.setResponse(response);
            if (challenge.getAlgorithm() != null)
            {
                header.setAlgorithm(challenge.getAlgorithm());
            }
            if (challenge.getOpaque() != null)
            {
                header.setOpaque(challenge.getOpaque());
            }
            if (qop != null)
            {
                header.setQop(qop);
                header.setCNonce(cnonce);
                header.setNonceCount(1);
            }
            return header;
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("cannot build authorization", e);
        }
    }

    private static String md5(String text)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * In this stub this overload throws UnsupportedOperationException, as do createCancel,
     * getMaxForwards, setMaxForwards, isInitial, pushRoute and getProxy below, while the SIP
     * Servlet API has them work: this overload answers the challenge with the given user name and
     * password, createCancel builds a CANCEL for the request and getMaxForwards gives the
     * Max-Forwards value.
     */
    @Override
    public void addAuthHeader(SipServletResponse challenge, String user, String password) { throw new UnsupportedOperationException(); }
    @Override
    public SipServletRequest createCancel() { throw new UnsupportedOperationException(); }
    @Override
    public B2buaHelper getB2buaHelper() { throw new UnsupportedOperationException(); }
    @Override
    public Address getInitialPoppedRoute() { throw new UnsupportedOperationException(); }
    /**
     * getInputStream and getReader throw UnsupportedOperationException in this stub, whereas the
     * SIP Servlet API has both always return null for SIP messages.
     */
    @Override
    public ServletInputStream getInputStream() { throw new UnsupportedOperationException(); }
    @Override
    public int getMaxForwards() { throw new UnsupportedOperationException(); }
    @Override
    public Address getPoppedRoute() { throw new UnsupportedOperationException(); }
    @Override
    public Proxy getProxy() { throw new UnsupportedOperationException(); }
    @Override
    public Proxy getProxy(boolean create) { throw new UnsupportedOperationException(); }
    @Override
    public BufferedReader getReader() { throw new UnsupportedOperationException(); }
    @Override
    public SipApplicationRoutingRegion getRegion() { throw new UnsupportedOperationException(); }
    @Override
    public URI getSubscriberURI() { throw new UnsupportedOperationException(); }
    @Override
    public SipApplicationRoutingDirective getRoutingDirective() { throw new UnsupportedOperationException(); }
    @Override
    public boolean isInitial() { throw new UnsupportedOperationException(); }
    @Override
    public void pushPath(Address path) { throw new UnsupportedOperationException(); }
    @Override
    public void pushRoute(Address route) { throw new UnsupportedOperationException(); }
    @Override
    public void pushRoute(SipURI route) { throw new UnsupportedOperationException(); }
    @Override
    public void setMaxForwards(int maxForwards) { throw new UnsupportedOperationException(); }
    @Override
    public void setRoutingDirective(SipApplicationRoutingDirective directive, SipServletRequest origin) { throw new UnsupportedOperationException(); }
    @Override
    public long getContentLengthLong() { throw new UnsupportedOperationException(); }
    @Override
    public String getParameter(String name) { throw new UnsupportedOperationException(); }
    @Override
    public Enumeration<String> getParameterNames() { throw new UnsupportedOperationException(); }
    @Override
    public String[] getParameterValues(String name) { throw new UnsupportedOperationException(); }
    @Override
    public Map<String, String[]> getParameterMap() { throw new UnsupportedOperationException(); }
    @Override
    public String getScheme() { throw new UnsupportedOperationException(); }
    @Override
    public String getServerName() { throw new UnsupportedOperationException(); }
    @Override
    public int getServerPort() { throw new UnsupportedOperationException(); }
    @Override
    public String getRemoteHost() { throw new UnsupportedOperationException(); }
    @Override
    public Locale getLocale() { throw new UnsupportedOperationException(); }
    @Override
    public Enumeration<Locale> getLocales() { throw new UnsupportedOperationException(); }
    @Override
    public RequestDispatcher getRequestDispatcher(String path) { throw new UnsupportedOperationException(); }
    @Override
    public String getRealPath(String path) { throw new UnsupportedOperationException(); }
    @Override
    public String getLocalName() { throw new UnsupportedOperationException(); }
    @Override
    public ServletContext getServletContext() { throw new UnsupportedOperationException(); }
    @Override
    public AsyncContext startAsync() { throw new UnsupportedOperationException(); }
    @Override
    public AsyncContext startAsync(ServletRequest request, ServletResponse response) { throw new UnsupportedOperationException(); }
    @Override
    public boolean isAsyncStarted() { throw new UnsupportedOperationException(); }
    @Override
    public boolean isAsyncSupported() { throw new UnsupportedOperationException(); }
    @Override
    public AsyncContext getAsyncContext() { throw new UnsupportedOperationException(); }
    @Override
    public DispatcherType getDispatcherType() { throw new UnsupportedOperationException(); }
}
