// Stand-in for the in-house CSP alarm SDK, which can't be had: alarm parameter types.
package com.huawei.csp.om.alarmsdk.parse.annotation;

/**
 * Types of alarm parameter fields.
 */
public final class ParameterType
{
    private ParameterType()
    {
    }

    /** A text parameter. */
    public static final class StrParameter
    {
    }
}
