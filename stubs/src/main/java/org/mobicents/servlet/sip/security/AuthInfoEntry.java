// Stand-in for Mobicents SIP Servlets' AuthInfoEntry (org.mobicents.servlet.sip.security), part of
// the SIP servlet container that can't run here; see stub.sip.SipContainer.
package org.mobicents.servlet.sip.security;

/**
 * Credentials for one realm, as given to AuthInfo.addAuthInfo.
 */
public class AuthInfoEntry
{
    private final String userName;

    private final String password;

    public AuthInfoEntry(String userName, String password)
    {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }
}
