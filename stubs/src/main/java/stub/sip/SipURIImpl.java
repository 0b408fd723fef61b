// Part of the SIP servlet container stand-in (see SipContainer): javax.servlet.sip URI over a
// JAIN-SIP URI.
package stub.sip;

import java.text.ParseException;
import java.util.Iterator;

import javax.servlet.sip.SipURI;
import javax.servlet.sip.URI;

/**
 * A URI of a message or made by the factory. It wraps the JAIN-SIP URI itself, so changes show in
 * the message that holds it. Only SIP URIs reach the application, so every URI is a SipURI here.
 */
public class SipURIImpl implements SipURI
{
    private final javax.sip.address.URI uri;

    public SipURIImpl(javax.sip.address.URI uri)
    {
        this.uri = uri;
    }

    /**
     * @return the wrapped JAIN-SIP URI
     */
    public javax.sip.address.URI getJainUri()
    {
        return uri;
    }

    private javax.sip.address.SipURI sip()
    {
        return (javax.sip.address.SipURI) uri;
    }

    @Override
    public String getUser()
    {
        return sip().getUser();
    }

    @Override
    public void setTransportParam(String transport)
    {
        try
        {
            sip().setTransportParam(transport);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("bad transport " + transport, e);
        }
    }

    @Override
    public boolean isSipURI()
    {
        return uri.isSipURI();
    }

    @Override
    public String getScheme()
    {
        return uri.getScheme();
    }

    @Override
    public SipURI clone()
    {
        return new SipURIImpl((javax.sip.address.URI) uri.clone());
    }

    @Override
    public String toString()
    {
        return uri.toString();
    }

    /**
     * From here to the end each method throws UnsupportedOperationException, unlike a container's
     * SipURI, which reads and sets host, port, user, password, URI headers and parameters; only
     * getUser, setTransportParam, the scheme, clone and toString work here.
     */
    @Override
    public String getHeader(String name) { throw new UnsupportedOperationException(); }
    @Override
    public Iterator<String> getHeaderNames() { throw new UnsupportedOperationException(); }
    @Override
    public String getHost() { throw new UnsupportedOperationException(); }
    @Override
    public boolean getLrParam() { throw new UnsupportedOperationException(); }
    @Override
    public String getMAddrParam() { throw new UnsupportedOperationException(); }
    @Override
    public String getMethodParam() { throw new UnsupportedOperationException(); }
    @Override
    public int getPort() { throw new UnsupportedOperationException(); }
    @Override
    public String getTransportParam() { throw new UnsupportedOperationException(); }
    @Override
    public int getTTLParam() { throw new UnsupportedOperationException(); }
    @Override
    public String getUserParam() { throw new UnsupportedOperationException(); }
    @Override
    public String getUserPassword() { throw new UnsupportedOperationException(); }
    @Override
    public boolean isSecure() { throw new UnsupportedOperationException(); }
    @Override
    public void removeHeader(String name) { throw new UnsupportedOperationException(); }
    @Override
    public void setHeader(String name, String value) { throw new UnsupportedOperationException(); }
    @Override
    public void setHost(String host) { throw new UnsupportedOperationException(); }
    @Override
    public void setLrParam(boolean lr) { throw new UnsupportedOperationException(); }
    @Override
    public void setMAddrParam(String maddr) { throw new UnsupportedOperationException(); }
    @Override
    public void setMethodParam(String method) { throw new UnsupportedOperationException(); }
    @Override
    public void setPort(int port) { throw new UnsupportedOperationException(); }
    @Override
    public void setSecure(boolean secure) { throw new UnsupportedOperationException(); }
    @Override
    public void setTTLParam(int ttl) { throw new UnsupportedOperationException(); }
    @Override
    public void setUser(String user) { throw new UnsupportedOperationException(); }
    @Override
    public void setUserParam(String user) { throw new UnsupportedOperationException(); }
    @Override
    public void setUserPassword(String password) { throw new UnsupportedOperationException(); }
    @Override
    public String getParameter(String name) { throw new UnsupportedOperationException(); }
    @Override
    public Iterator<String> getParameterNames() { throw new UnsupportedOperationException(); }
    @Override
    public void removeParameter(String name) { throw new UnsupportedOperationException(); }
    @Override
    public void setParameter(String name, String value) { throw new UnsupportedOperationException(); }
}
