// Part of the SIP servlet container stand-in (see SipContainer): the SIP session, which keeps the
// dialog state over JAIN-SIP messages.
package stub.sip;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.sip.Address;
import javax.servlet.sip.SipApplicationSession;
import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipSession;
import javax.servlet.sip.URI;
import javax.servlet.sip.ar.SipApplicationRoutingRegion;
import javax.sip.InvalidArgumentException;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.mobicents.servlet.sip.message.SipServletRequestImpl;

/**
 * One side of a SIP conversation. A session made by SipFactory.createRequest (client side) keeps
 * its first request; once a 2xx to its INVITE or SUBSCRIBE arrives it is in a dialog. A session
 * made for a received request (server side) is in a dialog with the sender at once. createRequest
 * builds an in-dialog request, or, with no dialog, a copy of the first request (as for a REGISTER
 * sent again). Responses and in-dialog requests come back on the same object.
 */
public class SipSessionImpl implements SipSession
{
    private final SipContainer container;

    private final SipApplicationSessionImpl appSession;

    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

    private volatile boolean valid = true;

    /** Client side: the request made by the factory; null on the server side. */
    private final Request initialRequest;

    private String callId;

    private javax.sip.address.Address localAddress;

    private String localTag;

    private javax.sip.address.Address remoteAddress;

    private String remoteTag;

    private javax.sip.address.URI remoteTarget;

    private long localCSeq;

    private boolean dialog;

    /** Key under which the container finds this session, null until known. */
    private String key;

    /**
     * Client side session for a request made by the factory.
     */
    SipSessionImpl(SipContainer container, SipApplicationSessionImpl appSession, Request initialRequest)
    {
        this.container = container;
        this.appSession = appSession;
        this.initialRequest = initialRequest;
        this.localCSeq = ((CSeqHeader) initialRequest.getHeader(CSeqHeader.NAME)).getSeqNumber();
        appSession.addSession(this);
    }

    /**
     * Server side session for a received request; localTag is the tag this side puts in To.
     */
    SipSessionImpl(SipContainer container, SipApplicationSessionImpl appSession, Request received,
        String localTag)
    {
        this.container = container;
        this.appSession = appSession;
        this.initialRequest = null;
        FromHeader from = (FromHeader) received.getHeader(FromHeader.NAME);
        ToHeader to = (ToHeader) received.getHeader(ToHeader.NAME);
        ContactHeader contact = (ContactHeader) received.getHeader(ContactHeader.NAME);
        this.callId = ((CallIdHeader) received.getHeader(CallIdHeader.NAME)).getCallId();
        this.localAddress = to.getAddress();
        this.localTag = localTag;
        this.remoteAddress = from.getAddress();
        this.remoteTag = from.getTag();
        this.remoteTarget = contact != null ? contact.getAddress().getURI() : from.getAddress().getURI();
        this.dialog = true;
        this.key = SipContainer.sessionKey(callId, localTag);
        appSession.addSession(this);
    }

    String getKey()
    {
        return key;
    }

    /**
     * @return the tag this side puts in its From (client side) or To (server side)
     */
    public synchronized String getLocalTag()
    {
        return localTag;
    }

    /**
     * Notes a request of this session going out. The first request fixes the Call-ID (which the
     * application may have set) and the parties, and makes the session findable.
     */
    public synchronized void sent(Request request)
    {
        touch();
        if (request != initialRequest || key != null)
        {
            return;
        }
        FromHeader from = (FromHeader) request.getHeader(FromHeader.NAME);
        callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
        localAddress = from.getAddress();
        localTag = from.getTag();
        remoteAddress = ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress();
        remoteTarget = request.getRequestURI();
        key = SipContainer.sessionKey(callId, localTag);
        container.registerSession(this);
    }

    /**
     * Notes a response to a request of this session; a 2xx to the first INVITE or SUBSCRIBE
     * starts the dialog.
     */
    public synchronized void received(Response response)
    {
        touch();
        int status = response.getStatusCode();
        String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
        if (dialog || initialRequest == null || status < 200 || status >= 300
            || !method.equals(initialRequest.getMethod())
            || !(Request.INVITE.equals(method) || Request.SUBSCRIBE.equals(method)))
        {
            return;
        }
        remoteTag = ((ToHeader) response.getHeader(ToHeader.NAME)).getTag();
        ContactHeader contact = (ContactHeader) response.getHeader(ContactHeader.NAME);
        if (contact != null)
        {
            remoteTarget = contact.getAddress().getURI();
        }
        dialog = true;
    }

    /**
     * Keeps the application session alive.
     */
    public void touch()
    {
        appSession.touch();
    }

    @Override
    public SipServletRequest createRequest(String method)
    {
        checkValid();
        Request request;
        synchronized (this)
        {
            if (dialog)
            {
                request = createDialogRequest(method, ++localCSeq);
            }
            else if (initialRequest != null)
            {
                request = copyInitialRequest(method, ++localCSeq);
            }
            else
            {
                throw new IllegalStateException("session has no dialog");
            }
        }
        return new SipServletRequestImpl(container, this, request, null, null, -1);
    }

    /**
     * @param inviteCSeq CSeq number of the INVITE being acknowledged
     * @return an ACK inside this session's dialog
     */
    public synchronized Request createAckRequest(long inviteCSeq)
    {
        return createDialogRequest(Request.ACK, inviteCSeq);
    }

    private Request createDialogRequest(String method, long cseq)
    {
        HeaderFactory headers = container.getHeaderFactory();
        try
        {
            return container.getMessageFactory().createRequest(
                (javax.sip.address.URI) remoteTarget.clone(), method,
                headers.createCallIdHeader(callId), headers.createCSeqHeader(cseq, method),
                headers.createFromHeader((javax.sip.address.Address) localAddress.clone(), localTag),
                headers.createToHeader((javax.sip.address.Address) remoteAddress.clone(), remoteTag),
                new ArrayList<ViaHeader>(), headers.createMaxForwardsHeader(70));
        }
        catch (ParseException | InvalidArgumentException e)
        {
            throw new IllegalStateException("cannot create " + method, e);
        }
    }

    private Request copyInitialRequest(String method, long cseq)
    {
        Request request = (Request) initialRequest.clone();
        try
        {
            request.setMethod(method);
            request.setHeader(container.getHeaderFactory().createCSeqHeader(cseq, method));
        }
        catch (ParseException | InvalidArgumentException e)
        {
            throw new IllegalStateException("cannot create " + method, e);
        }
        request.removeHeader(ViaHeader.NAME);
        request.removeHeader(AuthorizationHeader.NAME);
        request.removeHeader(ProxyAuthorizationHeader.NAME);
        request.removeHeader(ContentTypeHeader.NAME);
        request.removeContent();
        return request;
    }

    @Override
    public SipApplicationSession getApplicationSession()
    {
        return appSession;
    }

    @Override
    public Object getAttribute(String name)
    {
        checkValid();
        return attributes.get(name);
    }

    /**
     * Sets an attribute; a null value removes it.
     */
    @Override
    public void setAttribute(String name, Object value)
    {
        checkValid();
        if (value == null)
        {
            attributes.remove(name);
        }
        else
        {
            attributes.put(name, value);
        }
    }

    @Override
    public void removeAttribute(String name)
    {
        checkValid();
        attributes.remove(name);
    }

    @Override
    public boolean isValid()
    {
        return valid;
    }

    @Override
    public void invalidate()
    {
        checkValid();
        valid = false;
        container.unregisterSession(this);
    }

    /**
     * @throws IllegalStateException if the session was invalidated
     */
    public void checkValid()
    {
        if (!valid)
        {
            throw new IllegalStateException("SIP session is invalid");
        }
    }

    @Override
    public Enumeration<String> getAttributeNames() { throw new UnsupportedOperationException(); }
    @Override
    public String getCallId() { throw new UnsupportedOperationException(); }
    @Override
    public long getCreationTime() { throw new UnsupportedOperationException(); }
    @Override
    public String getId() { throw new UnsupportedOperationException(); }
    @Override
    public boolean getInvalidateWhenReady() { throw new UnsupportedOperationException(); }
    @Override
    public void setInvalidateWhenReady(boolean invalidateWhenReady) { throw new UnsupportedOperationException(); }
    @Override
    public long getLastAccessedTime() { throw new UnsupportedOperationException(); }
    @Override
    public Address getLocalParty() { throw new UnsupportedOperationException(); }
    @Override
    public SipApplicationRoutingRegion getRegion() { throw new UnsupportedOperationException(); }
    @Override
    public Address getRemoteParty() { throw new UnsupportedOperationException(); }
    @Override
    public ServletContext getServletContext() { throw new UnsupportedOperationException(); }
    @Override
    public State getState() { throw new UnsupportedOperationException(); }
    @Override
    public URI getSubscriberURI() { throw new UnsupportedOperationException(); }
    @Override
    public boolean isReadyToInvalidate() { throw new UnsupportedOperationException(); }
    @Override
    public void setHandler(String name) { throw new UnsupportedOperationException(); }
    @Override
    public void setOutboundInterface(InetAddress address) { throw new UnsupportedOperationException(); }
    @Override
    public void setOutboundInterface(InetSocketAddress address) { throw new UnsupportedOperationException(); }
}
