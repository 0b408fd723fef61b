package com.huawei.pcg.adapter.event;

import com.huawei.pcg.common.constants.SipConstants;

import org.apache.commons.lang.StringUtils;

/**
 * Digest challenge sent in the WWW-Authenticate header of a 401 answer to REGISTER.
 */
public class AuthorizationBean
{
    private String nonce;

    private String opaque;

    public String getNonce()
    {
        return nonce;
    }

    public void setNonce(String nonce)
    {
        this.nonce = nonce;
    }

    public String getOpaque()
    {
        return opaque;
    }

    public void setOpaque(String opaque)
    {
        this.opaque = opaque;
    }

    /**
     * @return true when the nonce or the opaque is null or empty
     */
    public boolean isNonceOrOpaqueEmpty()
    {
        return StringUtils.isEmpty(nonce) || StringUtils.isEmpty(opaque);
    }

    /**
     * Builds the header value, e.g. Digest realm="example",nonce="...",opaque="...",algorithm=MD5.
     * HttpDigest.checkDomainResponse checks the answer against the same realm and algorithm.
     */
    public String constructAuthenticateInfo()
    {
        StringBuilder sb = new StringBuilder("Digest ");
        sb.append("realm=\"").append(SipConstants.AUTH_REALM).append('"');
        sb.append(",nonce=\"").append(nonce).append('"');
        sb.append(",opaque=\"").append(opaque).append('"');
        sb.append(",algorithm=").append(SipConstants.AUTH_MD5);
        return sb.toString();
    }
}
