// Stand-in for Mobicents SIP Servlets' AuthInfoImpl (org.mobicents.servlet.sip.security), part of
// the SIP servlet container that can't run here; see stub.sip.SipContainer.
package org.mobicents.servlet.sip.security;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.sip.AuthInfo;

/**
 * Credentials by realm, read by SipServletRequest.addAuthHeader(response, authInfo); the status
 * code given with them is not needed, as the challenge itself tells 401 from 407.
 */
public class AuthInfoImpl implements AuthInfo
{
    private final Map<String, AuthInfoEntry> entries =
        Collections.synchronizedMap(new HashMap<String, AuthInfoEntry>());

    @Override
    public void addAuthInfo(int statusCode, String realm, String userName, String password)
    {
        entries.put(realm, new AuthInfoEntry(userName, password));
    }

    /**
     * @param realm realm of a challenge
     * @return the credentials given for that realm, or null
     */
    public AuthInfoEntry getAuthInfo(String realm)
    {
        return entries.get(realm);
    }
}
