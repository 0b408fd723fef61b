// Stand-in for Mobicents SIP Servlets' JainSipUtils (org.mobicents.servlet.sip), part of the SIP
// servlet container that can't run here; see stub.sip.SipContainer.
package org.mobicents.servlet.sip;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide header and content type sets that the application edits before setting
 * Call-ID, Contact or Authentication-Info and before sending "Application/..." bodies. The
 * stand-in container allows all of these anyway, so the sets are kept but not read.
 */
public final class JainSipUtils
{
    /** Headers the application may not set; not read by the stand-in. */
    public static final Set<String> SYSTEM_HEADERS = ConcurrentHashMap.newKeySet();

    /** Headers that take a list of values; not read by the stand-in. */
    public static final Set<String> LIST_HEADER_NAMES = ConcurrentHashMap.newKeySet();

    /** Content type main parts accepted in setContent; not read by the stand-in. */
    public static final Set<String> IANA_ALLOWED_CONTENT_TYPES = ConcurrentHashMap.newKeySet();

    private JainSipUtils()
    {
    }
}
