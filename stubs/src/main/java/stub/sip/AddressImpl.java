// Part of the SIP servlet container stand-in (see SipContainer): javax.servlet.sip Address over a
// JAIN-SIP address.
package stub.sip;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.sip.Address;
import javax.servlet.sip.URI;

/**
 * An address of a From or To header or made by the factory. It wraps the JAIN-SIP address itself,
 * so setURI changes the message that holds it.
 */
public class AddressImpl implements Address
{
    private final javax.sip.address.Address address;

    public AddressImpl(javax.sip.address.Address address)
    {
        this.address = address;
    }

    @Override
    public URI getURI()
    {
        return new SipURIImpl(address.getURI());
    }

    @Override
    public void setURI(URI uri)
    {
        address.setURI((javax.sip.address.URI) ((SipURIImpl) uri).getJainUri().clone());
    }

    @Override
    public Object clone()
    {
        return new AddressImpl((javax.sip.address.Address) address.clone());
    }

    @Override
    public String toString()
    {
        return address.toString();
    }

    /**
     * All methods from here down throw UnsupportedOperationException in this stub, while a
     * javax.servlet.sip Address in a real container returns or sets its display name, expires, q,
     * value and parameters.
     */
    @Override
    public String getDisplayName() { throw new UnsupportedOperationException(); }
    @Override
    public int getExpires() { throw new UnsupportedOperationException(); }
    @Override
    public float getQ() { throw new UnsupportedOperationException(); }
    @Override
    public boolean isWildcard() { throw new UnsupportedOperationException(); }
    @Override
    public void setDisplayName(String name) { throw new UnsupportedOperationException(); }
    @Override
    public void setExpires(int seconds) { throw new UnsupportedOperationException(); }
    @Override
    public void setQ(float q) { throw new UnsupportedOperationException(); }
    @Override
    public String getParameter(String name) { throw new UnsupportedOperationException(); }
    @Override
    public Iterator<String> getParameterNames() { throw new UnsupportedOperationException(); }
    @Override
    public Set<Map.Entry<String, String>> getParameters() { throw new UnsupportedOperationException(); }
    @Override
    public String getValue() { throw new UnsupportedOperationException(); }
    @Override
    public void removeParameter(String name) { throw new UnsupportedOperationException(); }
    @Override
    public void setParameter(String name, String value) { throw new UnsupportedOperationException(); }
    @Override
    public void setValue(String value) { throw new UnsupportedOperationException(); }
}
