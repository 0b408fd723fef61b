// Stand-in for the in-house CSP alarm SDK, which can't be had: annotations on an alarm parameter.
package com.huawei.csp.om.alarmsdk.parse.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations that define an alarm parameter on a field of the alarm class.
 */
public final class AlarmParameter
{
    private AlarmParameter()
    {
    }

    /** Position of the parameter. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ParameterOrder
    {
        int value();
    }

    /** Key used in Alarm.appendParameter. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ParameterKeyName
    {
        String value();
    }

    /** Description, one entry per language. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ParameterDescribe
    {
        String[] value();
    }

    /** Key property flag, e.g. "Y". */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ParaKeyProperty
    {
        String value();
    }
}
