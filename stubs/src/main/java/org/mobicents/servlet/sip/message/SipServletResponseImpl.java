// Stand-in for Mobicents SIP Servlets' SipServletResponseImpl (org.mobicents.servlet.sip.message):
// the response of the SIP servlet container stand-in (see stub.sip.SipContainer) over JAIN-SIP.
package org.mobicents.servlet.sip.message;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.sip.Proxy;
import javax.servlet.sip.ProxyBranch;
import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;
import javax.servlet.sip.SipURI;
import javax.sip.InvalidArgumentException;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import stub.sip.SipContainer;
import stub.sip.SipMessageBase;
import stub.sip.SipSessionImpl;

/**
 * A response the application creates for a received request, or one received for a request the
 * application sent (delivered on that request's session).
 */
public class SipServletResponseImpl extends SipMessageBase implements SipServletResponse
{
    private final Response response;

    /** The request this response answers. */
    private final SipServletRequestImpl request;

    public SipServletResponseImpl(SipContainer container, SipSessionImpl session, Response response,
        SipServletRequestImpl request)
    {
        super(container, session, response, null, -1);
        this.response = response;
        this.request = request;
    }

    @Override
    public int getStatus()
    {
        return response.getStatusCode();
    }

    /**
     * Sends this response through the server transaction of the request it answers; a 2xx to
     * INVITE or SUBSCRIBE gets this container's Contact if it has none.
     */
    @Override
    public void send() throws IOException
    {
        ServerTransaction transaction = request.getTransaction();
        if (transaction == null)
        {
            throw new IllegalStateException("not a response to a received request");
        }
        String method = getMethod();
        if (getStatus() / 100 == 2 && (Request.INVITE.equals(method) || Request.SUBSCRIBE.equals(method)))
        {
            ViaHeader via = (ViaHeader) response.getHeader(ViaHeader.NAME);
            addContactIfMissing(((SipURI) getTo().getURI()).getUser(), via.getTransport());
        }
        try
        {
            session.touch();
            transaction.sendResponse(response);
        }
        catch (SipException | InvalidArgumentException e)
        {
            throw new IOException("cannot send response " + getStatus(), e);
        }
    }

    /**
     * @return the ACK for this 2xx to INVITE, inside the dialog it started
     */
    @Override
    public SipServletRequest createAck()
    {
        // This stub builds the ACK without checking the response, where the SIP Servlet API throws
        // IllegalStateException for a provisional response or one that does not answer an INVITE.
        long cseq = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber();
        Request ack = session.createAckRequest(cseq);
        return new SipServletRequestImpl(container, session, ack, null, null, -1);
    }

    @Override
    public boolean isBranchResponse()
    {
        // Fixed false in this stub, which does no proxying; the SIP Servlet API gives true for a
        // response received on a proxy branch.
        return false;
    }

    @Override
    public SipServletRequest createPrack() { throw new UnsupportedOperationException(); }
    @Override
    public Iterator<String> getChallengeRealms() { throw new UnsupportedOperationException(); }
    /**
     * getOutputStream and getWriter throw UnsupportedOperationException in this stub, whereas the
     * SIP Servlet API has both always return null.
     */
    @Override
    public ServletOutputStream getOutputStream() { throw new UnsupportedOperationException(); }
    @Override
    public Proxy getProxy() { throw new UnsupportedOperationException(); }
    @Override
    public ProxyBranch getProxyBranch() { throw new UnsupportedOperationException(); }
    @Override
    public String getReasonPhrase() { throw new UnsupportedOperationException(); }
    @Override
    public SipServletRequest getRequest() { throw new UnsupportedOperationException(); }
    @Override
    public PrintWriter getWriter() { throw new UnsupportedOperationException(); }
    @Override
    public void sendReliably() { throw new UnsupportedOperationException(); }
    @Override
    public void setStatus(int status) { throw new UnsupportedOperationException(); }
    @Override
    public void setStatus(int status, String reason) { throw new UnsupportedOperationException(); }
    @Override
    public void setContentLengthLong(long length) { throw new UnsupportedOperationException(); }
    @Override
    public void setBufferSize(int size) { throw new UnsupportedOperationException(); }
    @Override
    public int getBufferSize() { throw new UnsupportedOperationException(); }
    @Override
    public void flushBuffer() { throw new UnsupportedOperationException(); }
    @Override
    public void resetBuffer() { throw new UnsupportedOperationException(); }
    @Override
    public void reset() { throw new UnsupportedOperationException(); }
    @Override
    public void setLocale(Locale locale) { throw new UnsupportedOperationException(); }
    @Override
    public Locale getLocale() { throw new UnsupportedOperationException(); }
}
