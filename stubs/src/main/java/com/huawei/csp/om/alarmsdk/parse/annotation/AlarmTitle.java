// Stand-in for the in-house CSP alarm SDK, which can't be had: annotations on an alarm class.
package com.huawei.csp.om.alarmsdk.parse.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations that define an alarm on its class.
 */
public final class AlarmTitle
{
    private AlarmTitle()
    {
    }

    /** Marks an alarm definition class. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Alarm
    {
    }

    /** Major severity. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface MAJOR
    {
    }

    /** Global alarm. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Global
    {
    }

    /** Cleared automatically. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface AutoClean
    {
    }

    /** Process event type. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface EventType_PROCESS
    {
    }

    /** The alarm id. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface AlarmID
    {
        String value();
    }

    /** The alarm name, one entry per language. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface AlarmName
    {
        String[] value();
    }
}
