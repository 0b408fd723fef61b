// Stand-in for the in-house CSP OM model definition annotations, which can't be had.
package com.huawei.csp.om.modeldef.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a configuration class whose command methods the CM SDK calls; the value is the
 * configuration name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Configuration
{
    String value();
}
