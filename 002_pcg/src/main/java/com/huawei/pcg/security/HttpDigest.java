/*
 * Checks SIP digest credentials. checkDomainResponse pulls the fields from a raw Authorization
 * header value, recomputes the expected response from the stored password and compares the two;
 * calculateSha256Response builds a SHA-256 response from parts it is given. Both compute HA1 =
 * H(user:realm:password), HA2 = H(method:uri) and response = H(HA1:...:HA2). checkDomainResponse
 * fixes the method to REGISTER and uses MD5 unless the algorithm field starts with "SHA-256". MD5
 * goes through MD5.md5Encrypt and SHA-256 through DigestUtils, both as hex strings.
 */
package com.huawei.pcg.security;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.StringUtil;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

/**
 * http摘要认证
 */
public final class HttpDigest {
    /**
     * 日志对象
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    private static final String COLON = ":";
    private HttpDigest() {
    }

    /**
     * Returns true only when realm, nonce, response and uri are all found and the recomputed value
     * equals the client's response exactly.
     */
    public static boolean checkDomainResponse(String authorization, String password) {
        String qote = "\"";
        String comma = ",";

        // Each quoted parameter is read as the text between name=" and the next double quote.
        String userName = StringUtil.substringBetween(authorization, "username=" + qote, qote);
        String realm = StringUtil.substringBetween(authorization, "realm=" + qote, qote);
        String nonce = StringUtil.substringBetween(authorization, "nonce=" + qote, qote);
        String uri = StringUtil.substringBetween(authorization, "uri=" + qote, qote);
        String response = StringUtil.substringBetween(authorization, "response=" + qote, qote);
        String opaque = StringUtil.substringBetween(authorization, "opaque=" + qote, qote);
        String cnonce = StringUtil.substringBetween(authorization, "cnonce=" + qote, qote);
        // nc and qop are unquoted, so they are read up to the next comma; algorithm is read up to
        // the next space.
        String nc = StringUtil.substringBetween(authorization, "nc=", comma);
        String qop = StringUtil.substringBetween(authorization, "qop=", comma);
        String algorithm = StringUtil.substringBetween(authorization, "algorithm=", " ");

        qop = StringUtil.processNullStrToEmpty(qop);
        // A missing cnonce or nc becomes empty, so the assembly below leaves that part out.
        cnonce = cnonce == null ? "" : cnonce;
        nc = nc == null ? "" : nc;
        LOGGER.debug("param:username=" + userName);
        LOGGER.debug("param:realm=" + realm);
        LOGGER.debug("param:nonce=" + nonce);
        LOGGER.debug("param:uri=" + uri);
        LOGGER.debug("param:response=" + response);
        LOGGER.debug("param:opaque=" + opaque);
        LOGGER.debug("param:cnonce=" + cnonce);
        LOGGER.debug("param:nc=" + nc);
        LOGGER.debug("param:qop=" + qop);
        if (realm == null || nonce == null || response == null || uri == null) {
            LOGGER.error("http digest", "117008", "params real || nonce || response || uri");
            return false;
        } else {
            // The method is fixed as REGISTER, so a response computed for any other method will
            // not match.
            String a2 = "REGISTER:" + uri;
            String a1 = userName + COLON + realm + COLON + password;
            String ha2 = MD5.md5Encrypt(a2);
            String ha1 = MD5.md5Encrypt(a1);
            // Both hashes switch together; an algorithm of "SHA-256-sess" also starts with this
            // prefix and is hashed the same way.
            if (StringUtils.isNotEmpty(algorithm) && algorithm.startsWith("SHA-256")) {
                ha2 = DigestUtils.sha256Hex(a2);
                ha1 = DigestUtils.sha256Hex(a1);
            }
            // Builds nonce[:nc][:cnonce][:qop]:HA2, adding each optional part only when it is
            // non-empty. For example, nc 00000001, cnonce abc and qop auth give
            // "nonce:00000001:abc:auth:HA2", and with none of them it is just "nonce:HA2".
            StringBuffer sb = new StringBuffer();

            sb.append(nonce).append(":");
            if (nc.length() > 0) {
                sb.append(nc).append(":");
            }
            if (cnonce.length() > 0) {
                sb.append(cnonce).append(":");
            }
            if (qop.length() > 0) {
                sb.append(qop).append(":");
            }
            sb.append(ha2);
            // The final hash covers HA1, a colon and the assembled string, using the same
            // algorithm choice as HA1 and HA2.
            String myResponse = MD5.md5Encrypt(ha1 + COLON + sb.toString());
            if (StringUtils.isNotEmpty(algorithm) && algorithm.startsWith("SHA-256")) {
                myResponse = DigestUtils.sha256Hex(ha1 + COLON + sb.toString());
            }
            // myResponse is null if MD5 is unavailable. equals compares the hex strings
            // case-sensitively.
            if (myResponse != null && myResponse.equals(response)) {
                return true;
            }
            LOGGER.error("http digest", "117007", "response"
                    + " not equal.");
            return false;
        }
    }

    /**
     * 计算SHA-256协议授权
     */
    public static String calculateSha256Response(
            String userName,
            String realm,
            String passwd,
            String nonce,
            String ncValue,
            String cnonceValue,
            String method,
            String digestUriValue,
            String qopValue) {

        // Throws NullPointerException when the user, realm, password, method, uri or nonce is
        // null; nc, cnonce and qop may be null.
        if (userName == null || realm == null || passwd == null || method == null || digestUriValue == null || nonce == null) {
            throw new NullPointerException( "Null parameter to MessageDigestAlgorithm.calculateResponse()" );
        } else {
            String a1 = userName + ":" + realm + ":" + passwd;
            String a2 = method + ":" + digestUriValue;
            // The qop form is used only when nc, cnonce and qop are all set and qop is "auth" or
            // "auth-int", ignoring case; otherwise the data is just nonce:HA2.
            if (cnonceValue != null && qopValue != null && ncValue != null && (qopValue.equalsIgnoreCase("auth")
                    || qopValue.equalsIgnoreCase("auth-int")) ) {
                return keyedDigest(sha256(a1), nonce + ":" + ncValue + ":" + cnonceValue + ":" + qopValue + ":" + sha256(a2));
            } else {
                return keyedDigest(sha256(a1), nonce + ":" + sha256(a2));
            }
        }
    }


    private static String sha256(String data){
        return DigestUtils.sha256Hex(data);
    }

    /**
     * The result is SHA-256 of secret:data, so the final response is sha256(HA1:data).
     */
    private static String keyedDigest(String secret, String data){
        return sha256(secret + ':' + data);
    }
}
