// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
package com.huawei.nss;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Constants of the NSS library.
 */
public final class NssConstant
{
    /** Charset of the text the NSS messages carry. */
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

    private NssConstant()
    {
    }
}
