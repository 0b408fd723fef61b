/*
 * Tests HttpDigest's check of a digest Authorization header against responses computed with
 * DigestUtils. HA1 = H(user:realm:password) and HA2 = H(REGISTER:uri). Without qop, the response
 * is H(HA1:nonce:HA2); with qop it is H(HA1:nonce:nc:cnonce:qop:HA2). H is MD5 or SHA-256, as the
 * algorithm parameter says. The SHA-256 builder used when the PCG registers itself is checked
 * against the same formula.
 */
package com.huawei.pcg.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

/**
 * Digest checks of a REGISTER's Authorization header (J16) and the SHA-256 answer the PCG builds
 * when it registers itself (J15).
 */
public class HttpDigestTest
{
    private static final String USER = "34020000002000000001";

    private static final String REALM = "3402000000";

    private static final String NONCE = "d8Fq3kYzP0aB7cVn1mLx9sT2wE5rU4iO";

    private static final String URI = "sip:34020000002000000001@3402000000";

    /**
     * Joins the fixed username, realm, nonce and uri with the given response, with no space after
     * commas, then appends tail for the algorithm and qop fields.
     */
    private static String header(String response, String tail)
    {
        return "Digest username=\"" + USER + "\",realm=\"" + REALM + "\",nonce=\"" + NONCE + "\",uri=\"" + URI
                + "\",response=\"" + response + "\"" + tail;
    }

    @Test
    public void md5ResponseWithoutQopMatchesOnlyTheStoredPassword()
    {
        String ha1 = DigestUtils.md5Hex(USER + ":" + REALM + ":secret");
        String ha2 = DigestUtils.md5Hex("REGISTER:" + URI);
        // No qop, so the response is H(HA1:nonce:HA2).
        String auth = header(DigestUtils.md5Hex(ha1 + ":" + NONCE + ":" + ha2), ",algorithm=MD5");

        assertTrue(HttpDigest.checkDomainResponse(auth, "secret"));
        // A different password changes HA1, so the same header no longer matches.
        assertFalse(HttpDigest.checkDomainResponse(auth, "wrong"));
    }

    @Test
    public void md5ResponseWithQopTakesNcAndCnonce()
    {
        String ha1 = DigestUtils.md5Hex(USER + ":" + REALM + ":secret");
        String ha2 = DigestUtils.md5Hex("REGISTER:" + URI);
        // With qop=auth, nc 00000001 and cnonce 0a4f113b sit between the nonce and HA2.
        String response = DigestUtils.md5Hex(ha1 + ":" + NONCE + ":00000001:0a4f113b:auth:" + ha2);
        String auth = header(response, ",cnonce=\"0a4f113b\",nc=00000001,qop=auth,algorithm=MD5");

        assertTrue(HttpDigest.checkDomainResponse(auth, "secret"));
    }

    @Test
    public void sha256ResponseBuiltForRegisterPassesTheCheck()
    {
        // Arguments are user, realm, password, nonce, nc, cnonce, method, uri and qop, in the
        // order the expected value uses them.
        String response = HttpDigest.calculateSha256Response(USER, REALM, "secret", NONCE, "00000001", "0a4f113b",
                "REGISTER", URI, "auth");
        String expected = DigestUtils.sha256Hex(DigestUtils.sha256Hex(USER + ":" + REALM + ":secret") + ":" + NONCE
                + ":00000001:0a4f113b:auth:" + DigestUtils.sha256Hex("REGISTER:" + URI));
        assertEquals(expected, response);

        // The algorithm value ends in a space here, and the check still passes.
        String auth = header(response, ",cnonce=\"0a4f113b\",nc=00000001,qop=auth,algorithm=SHA-256 ");
        assertTrue(HttpDigest.checkDomainResponse(auth, "secret"));
        assertFalse(HttpDigest.checkDomainResponse(auth, "wrong"));
    }

    @Test
    public void headerWithoutNonceIsRejected()
    {
        // A header with no nonce fails even with the right password.
        String auth = "Digest username=\"" + USER + "\",realm=\"" + REALM + "\",uri=\"" + URI + "\",response=\"00\"";
        assertFalse(HttpDigest.checkDomainResponse(auth, "secret"));
    }
}
