// Part of the SIP servlet container stand-in (see SipContainer): the SipFactory put in the
// ServletContext.
package stub.sip;

import java.text.ParseException;
import java.util.ArrayList;

import javax.servlet.sip.Address;
import javax.servlet.sip.AuthInfo;
import javax.servlet.sip.Parameterable;
import javax.servlet.sip.ServletParseException;
import javax.servlet.sip.SipApplicationSession;
import javax.servlet.sip.SipFactory;
import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipURI;
import javax.servlet.sip.URI;
import javax.sip.InvalidArgumentException;
import javax.sip.address.AddressFactory;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ViaHeader;
import javax.sip.message.Request;

import org.mobicents.servlet.sip.message.SipServletRequestImpl;
import org.mobicents.servlet.sip.security.AuthInfoImpl;

import gov.nist.javax.sip.Utils;

/**
 * Makes addresses, URIs, application sessions, credentials and new requests (any method name,
 * such as DO) for the application.
 */
class SipFactoryImpl implements SipFactory
{
    private final SipContainer container;

    SipFactoryImpl(SipContainer container)
    {
        this.container = container;
    }

    @Override
    public Address createAddress(String address) throws ServletParseException
    {
        try
        {
            return new AddressImpl(container.getAddressFactory().createAddress(address));
        }
        catch (ParseException e)
        {
            throw new ServletParseException("bad address " + address);
        }
    }

    @Override
    public URI createURI(String uri) throws ServletParseException
    {
        try
        {
            return new SipURIImpl(container.getAddressFactory().createURI(uri));
        }
        catch (ParseException e)
        {
            throw new ServletParseException("bad URI " + uri);
        }
    }

    /**
     * @param host host, or host:port
     */
    @Override
    public SipURI createSipURI(String user, String host)
    {
        try
        {
            // A null user is joined as the text null, giving sip:null@host, whereas the
            // javax.servlet.sip contract allows a null user for a URI without a user part.
            return new SipURIImpl(container.getAddressFactory().createURI("sip:" + user + "@" + host));
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("bad SIP URI " + user + "@" + host, e);
        }
    }

    @Override
    public SipApplicationSession createApplicationSession()
    {
        return container.createApplicationSession();
    }

    @Override
    public AuthInfo createAuthInfo()
    {
        return new AuthInfoImpl();
    }

    /**
     * Creates a request in a new session of the application session: new Call-ID and From tag,
     * CSeq 1, Request-URI the To URI.
     */
    @Override
    public SipServletRequest createRequest(SipApplicationSession appSession, String method, URI from, URI to)
    {
        AddressFactory addresses = container.getAddressFactory();
        HeaderFactory headers = container.getHeaderFactory();
        javax.sip.address.URI fromUri = ((SipURIImpl) from).getJainUri();
        javax.sip.address.URI toUri = ((SipURIImpl) to).getJainUri();
        try
        {
            Request request = container.getMessageFactory().createRequest(
                (javax.sip.address.URI) toUri.clone(), method, container.getProvider().getNewCallId(),
                headers.createCSeqHeader(1L, method),
                headers.createFromHeader(addresses.createAddress((javax.sip.address.URI) fromUri.clone()),
                    Utils.getInstance().generateTag()),
                headers.createToHeader(addresses.createAddress((javax.sip.address.URI) toUri.clone()), null),
                new ArrayList<ViaHeader>(), headers.createMaxForwardsHeader(70));
            SipSessionImpl session = new SipSessionImpl(container, (SipApplicationSessionImpl) appSession, request);
            return new SipServletRequestImpl(container, session, request, null, null, -1);
        }
        catch (ParseException | InvalidArgumentException e)
        {
            throw new IllegalArgumentException("cannot create " + method, e);
        }
    }

    /**
     * From here down every overload throws UnsupportedOperationException in this stub, unlike a
     * real SipFactory, which builds the address, parameterable or request; here requests can only
     * be made from two URIs.
     */
    @Override
    public Address createAddress(URI uri) { throw new UnsupportedOperationException(); }
    @Override
    public Address createAddress(URI uri, String displayName) { throw new UnsupportedOperationException(); }
    @Override
    public SipApplicationSession createApplicationSessionByKey(String key) { throw new UnsupportedOperationException(); }
    @Override
    public Parameterable createParameterable(String value) { throw new UnsupportedOperationException(); }
    @Override
    public SipServletRequest createRequest(SipApplicationSession appSession, String method, Address from, Address to) { throw new UnsupportedOperationException(); }
    @Override
    public SipServletRequest createRequest(SipApplicationSession appSession, String method, String from, String to) { throw new UnsupportedOperationException(); }
    @Override
    public SipServletRequest createRequest(SipServletRequest origin, boolean sameCallId) { throw new UnsupportedOperationException(); }
}
