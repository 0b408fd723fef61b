// Stand-in for the in-house encryption library's exception (com.huawei.paas.encrypt.cbb), which
// can't be had.
package com.huawei.paas.encrypt.cbb;

/**
 * A value could not be encrypted or decrypted, or the key is missing or invalid.
 */
public class CipherException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CipherException(String message)
    {
        super(message);
    }

    public CipherException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
