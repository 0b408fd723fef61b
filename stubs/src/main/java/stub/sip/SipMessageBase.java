// Part of the SIP servlet container stand-in (see SipContainer): what requests and responses share,
// over the live JAIN-SIP message (in Mobicents this is SipServletMessageImpl).
package stub.sip;

import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;

import javax.servlet.sip.Address;
import javax.servlet.sip.Parameterable;
import javax.servlet.sip.SipApplicationSession;
import javax.servlet.sip.SipServletMessage;
import javax.servlet.sip.SipSession;
import javax.sip.InvalidArgumentException;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.ToHeader;
import javax.sip.message.Message;

/**
 * A SIP servlet message over a JAIN-SIP message. Every header and body change goes straight into
 * the JAIN-SIP message, which is what is sent. Any header may be set and any content type used.
 */
public abstract class SipMessageBase implements SipServletMessage
{
    protected final SipContainer container;

    protected final SipSessionImpl session;

    protected final Message message;

    private final String remoteAddr;

    private final int remotePort;

    /**
     * @param remoteAddr sender's address of a received message, else null
     * @param remotePort sender's port of a received message, else -1
     */
    protected SipMessageBase(SipContainer container, SipSessionImpl session, Message message,
        String remoteAddr, int remotePort)
    {
        this.container = container;
        this.session = session;
        this.message = message;
        this.remoteAddr = remoteAddr;
        this.remotePort = remotePort;
    }

    /**
     * @return the JAIN-SIP message itself; changes to it go out with send()
     */
    public Message getMessage()
    {
        return message;
    }

    /**
     * @return the session as its implementation class
     */
    public SipSessionImpl getSipSession()
    {
        return session;
    }

    @Override
    public String getCallId()
    {
        return ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId();
    }

    @Override
    public String getMethod()
    {
        return ((CSeqHeader) message.getHeader(CSeqHeader.NAME)).getMethod();
    }

    @Override
    public SipSession getSession()
    {
        return session;
    }

    /**
     * The create flag is ignored and the message's own session is returned either way, whereas the
     * SIP Servlet API creates a session only when create is true and none exists yet.
     */
    @Override
    public SipSession getSession(boolean create)
    {
        return session;
    }

    @Override
    public SipApplicationSession getApplicationSession()
    {
        return session.getApplicationSession();
    }

    /**
     * As with getSession, create is ignored here: the session's application session is returned
     * whatever the flag says.
     */
    @Override
    public SipApplicationSession getApplicationSession(boolean create)
    {
        return session.getApplicationSession();
    }

    /**
     * @return the value of the first header of that name, or null
     */
    @Override
    public String getHeader(String name)
    {
        Header header = message.getHeader(name);
        if (header == null)
        {
            return null;
        }
        String text = header.toString();
        return text.substring(text.indexOf(':') + 1).trim();
    }

    /**
     * No check is made on the header name, so system headers such as Call-ID, From, To or CSeq can
     * be replaced here and in addHeader, while the SIP Servlet API throws IllegalArgumentException
     * for them.
     */
    @Override
    public void setHeader(String name, String value)
    {
        message.setHeader(parseHeader(name, value));
    }

    @Override
    public void addHeader(String name, String value)
    {
        message.addHeader(parseHeader(name, value));
    }

    private Header parseHeader(String name, String value)
    {
        try
        {
            return container.getHeaderFactory().createHeader(name, value);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("bad header " + name + ": " + value, e);
        }
    }

    /**
     * Sets the body: a byte[] as it is, anything else as text in the charset of the content type
     * (UTF-8 if it names none).
     */
    @Override
    public void setContent(Object content, String contentType) throws UnsupportedEncodingException
    {
        // Nothing checks whether the message is committed before the body is replaced, while the
        // SIP Servlet API throws IllegalStateException when content is set on a committed message.
        ContentTypeHeader type = (ContentTypeHeader) parseHeader(ContentTypeHeader.NAME, contentType);
        String charset = type.getParameter("charset");
        byte[] body = content instanceof byte[] ? (byte[]) content
            : content.toString().getBytes(charset != null ? charset : "UTF-8");
        try
        {
            message.setContent(body, type);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("bad content", e);
        }
    }

    @Override
    public byte[] getRawContent()
    {
        return message.getRawContent();
    }

    @Override
    public Address getFrom()
    {
        return new AddressImpl(((FromHeader) message.getHeader(FromHeader.NAME)).getAddress());
    }

    @Override
    public Address getTo()
    {
        return new AddressImpl(((ToHeader) message.getHeader(ToHeader.NAME)).getAddress());
    }

    @Override
    public void setExpires(int seconds)
    {
        try
        {
            message.setExpires(container.getHeaderFactory().createExpiresHeader(seconds));
        }
        catch (InvalidArgumentException e)
        {
            throw new IllegalArgumentException("bad expires " + seconds, e);
        }
    }

    @Override
    public int getExpires()
    {
        ExpiresHeader expires = message.getExpires();
        return expires == null ? -1 : expires.getExpires();
    }

    @Override
    public String getRemoteAddr()
    {
        return remoteAddr;
    }

    @Override
    public int getRemotePort()
    {
        return remotePort;
    }

    /**
     * Adds a Contact with this container's address if the message has none.
     *
     * @param user user part, may be null
     * @param transport "udp" or "tcp"
     */
    protected void addContactIfMissing(String user, String transport)
    {
        if (message.getHeader(ContactHeader.NAME) != null)
        {
            return;
        }
        String uri = "sip:" + (user != null ? user + "@" : "") + container.getIp() + ":" + container.getPort()
            + ("tcp".equalsIgnoreCase(transport) ? ";transport=tcp" : "");
        message.setHeader(parseHeader(ContactHeader.NAME, "<" + uri + ">"));
    }

    /**
     * @return the SIP text of the message
     */
    @Override
    public String toString()
    {
        return message.toString();
    }

    /**
     * Every method from here to the end throws UnsupportedOperationException instead of doing what
     * SipServletMessage specifies, so attributes, typed address and parameterable headers, content
     * type and length, locales, transport, local address and security queries all fail in this
     * stub.
     */
    @Override
    public void addAcceptLanguage(Locale locale) { throw new UnsupportedOperationException(); }
    @Override
    public void addAddressHeader(String name, Address address, boolean first) { throw new UnsupportedOperationException(); }
    @Override
    public void addParameterableHeader(String name, Parameterable value, boolean first) { throw new UnsupportedOperationException(); }
    @Override
    public Locale getAcceptLanguage() { throw new UnsupportedOperationException(); }
    @Override
    public Iterator<Locale> getAcceptLanguages() { throw new UnsupportedOperationException(); }
    @Override
    public Address getAddressHeader(String name) { throw new UnsupportedOperationException(); }
    @Override
    public ListIterator<Address> getAddressHeaders(String name) { throw new UnsupportedOperationException(); }
    @Override
    public Object getAttribute(String name) { throw new UnsupportedOperationException(); }
    @Override
    public Enumeration<String> getAttributeNames() { throw new UnsupportedOperationException(); }
    @Override
    public String getCharacterEncoding() { throw new UnsupportedOperationException(); }
    @Override
    public Object getContent() { throw new UnsupportedOperationException(); }
    @Override
    public Locale getContentLanguage() { throw new UnsupportedOperationException(); }
    @Override
    public int getContentLength() { throw new UnsupportedOperationException(); }
    @Override
    public String getContentType() { throw new UnsupportedOperationException(); }
    @Override
    public HeaderForm getHeaderForm() { throw new UnsupportedOperationException(); }
    @Override
    public Iterator<String> getHeaderNames() { throw new UnsupportedOperationException(); }
    @Override
    public ListIterator<String> getHeaders(String name) { throw new UnsupportedOperationException(); }
    @Override
    public String getInitialRemoteAddr() { throw new UnsupportedOperationException(); }
    @Override
    public int getInitialRemotePort() { throw new UnsupportedOperationException(); }
    @Override
    public String getInitialTransport() { throw new UnsupportedOperationException(); }
    @Override
    public String getLocalAddr() { throw new UnsupportedOperationException(); }
    @Override
    public int getLocalPort() { throw new UnsupportedOperationException(); }
    @Override
    public Parameterable getParameterableHeader(String name) { throw new UnsupportedOperationException(); }
    @Override
    public ListIterator<? extends Parameterable> getParameterableHeaders(String name) { throw new UnsupportedOperationException(); }
    @Override
    public String getProtocol() { throw new UnsupportedOperationException(); }
    @Override
    public String getRemoteUser() { throw new UnsupportedOperationException(); }
    @Override
    public String getTransport() { throw new UnsupportedOperationException(); }
    @Override
    public Principal getUserPrincipal() { throw new UnsupportedOperationException(); }
    @Override
    public boolean isCommitted() { throw new UnsupportedOperationException(); }
    @Override
    public boolean isSecure() { throw new UnsupportedOperationException(); }
    @Override
    public boolean isUserInRole(String role) { throw new UnsupportedOperationException(); }
    @Override
    public void removeAttribute(String name) { throw new UnsupportedOperationException(); }
    @Override
    public void removeHeader(String name) { throw new UnsupportedOperationException(); }
    @Override
    public void setAcceptLanguage(Locale locale) { throw new UnsupportedOperationException(); }
    @Override
    public void setAddressHeader(String name, Address address) { throw new UnsupportedOperationException(); }
    @Override
    public void setAttribute(String name, Object value) { throw new UnsupportedOperationException(); }
    @Override
    public void setCharacterEncoding(String encoding) { throw new UnsupportedOperationException(); }
    @Override
    public void setContentLanguage(Locale locale) { throw new UnsupportedOperationException(); }
    @Override
    public void setContentLength(int length) { throw new UnsupportedOperationException(); }
    @Override
    public void setContentType(String type) { throw new UnsupportedOperationException(); }
    @Override
    public void setHeaderForm(HeaderForm form) { throw new UnsupportedOperationException(); }
    @Override
    public void setParameterableHeader(String name, Parameterable value) { throw new UnsupportedOperationException(); }
}
