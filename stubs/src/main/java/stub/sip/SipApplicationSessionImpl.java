// Part of the SIP servlet container stand-in (see SipContainer): the application session.
package stub.sip;

import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.sip.ServletTimer;
import javax.servlet.sip.SipApplicationSession;
import javax.servlet.sip.SipSession;
import javax.servlet.sip.URI;

/**
 * Groups the SIP sessions of one application conversation. It expires when no message has passed
 * in its sessions for the deployment's session timeout (setExpires changes that, 0 for never);
 * expiring or invalidating it invalidates its SIP sessions.
 */
public class SipApplicationSessionImpl implements SipApplicationSession
{
    private final SipContainer container;

    private final List<SipSessionImpl> sessions = new CopyOnWriteArrayList<SipSessionImpl>();

    private volatile boolean valid = true;

    /** Lifetime in minutes after the last message, 0 or less for never. */
    private volatile int expiresMinutes;

    /** Time in ms at which the session expires, 0 for never. */
    private volatile long expiryTime;

    SipApplicationSessionImpl(SipContainer container, int timeoutMinutes)
    {
        this.container = container;
        setExpiry(timeoutMinutes);
    }

    /**
     * Restarts the lifetime; called for each message sent or received in one of its sessions.
     */
    void touch()
    {
        setExpiry(expiresMinutes);
    }

    void addSession(SipSessionImpl session)
    {
        sessions.add(session);
    }

    /**
     * @param now current time in ms
     * @return true if the session has a lifetime and it is over
     */
    boolean isExpired(long now)
    {
        long expiry = expiryTime;
        return expiry > 0 && now > expiry;
    }

    private void setExpiry(int minutes)
    {
        expiresMinutes = minutes;
        expiryTime = minutes > 0 ? System.currentTimeMillis() + minutes * 60000L : 0;
    }

    /**
     * Sets the lifetime from now on; 0 or less means the session never expires.
     */
    @Override
    public int setExpires(int minutes)
    {
        checkValid();
        setExpiry(minutes);
        return minutes;
    }

    @Override
    public boolean isValid()
    {
        return valid;
    }

    @Override
    public synchronized void invalidate()
    {
        checkValid();
        valid = false;
        for (SipSessionImpl session : sessions)
        {
            if (session.isValid())
            {
                session.invalidate();
            }
        }
        container.removeApplicationSession(this);
    }

    private void checkValid()
    {
        if (!valid)
        {
            throw new IllegalStateException("application session is invalid");
        }
    }

    @Override
    public void encodeURI(URI uri) { throw new UnsupportedOperationException(); }
    @Override
    public URL encodeURL(URL url) { throw new UnsupportedOperationException(); }
    @Override
    public String getApplicationName() { throw new UnsupportedOperationException(); }
    @Override
    public Object getAttribute(String name) { throw new UnsupportedOperationException(); }
    @Override
    public Iterator<String> getAttributeNames() { throw new UnsupportedOperationException(); }
    @Override
    public long getCreationTime() { throw new UnsupportedOperationException(); }
    @Override
    public long getExpirationTime() { throw new UnsupportedOperationException(); }
    @Override
    public String getId() { throw new UnsupportedOperationException(); }
    @Override
    public boolean getInvalidateWhenReady() { throw new UnsupportedOperationException(); }
    @Override
    public void setInvalidateWhenReady(boolean invalidateWhenReady) { throw new UnsupportedOperationException(); }
    @Override
    public long getLastAccessedTime() { throw new UnsupportedOperationException(); }
    @Override
    public Iterator<?> getSessions() { throw new UnsupportedOperationException(); }
    @Override
    public Iterator<?> getSessions(String protocol) { throw new UnsupportedOperationException(); }
    @Override
    public SipSession getSipSession(String id) { throw new UnsupportedOperationException(); }
    @Override
    public Object getSession(String id, Protocol protocol) { throw new UnsupportedOperationException(); }
    @Override
    public ServletTimer getTimer(String id) { throw new UnsupportedOperationException(); }
    @Override
    public Collection<ServletTimer> getTimers() { throw new UnsupportedOperationException(); }
    @Override
    public boolean isReadyToInvalidate() { throw new UnsupportedOperationException(); }
    @Override
    public void removeAttribute(String name) { throw new UnsupportedOperationException(); }
    @Override
    public void setAttribute(String name, Object value) { throw new UnsupportedOperationException(); }
}
