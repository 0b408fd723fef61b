// Stand-in for the in-house CSE Java SDK (csejsdk) service helper, which can't be had.
package com.huawei.csp.csejsdk.common.utils;

import org.apache.servicecomb.serviceregistry.RegistryUtils;

/**
 * Facts about the running microservice.
 */
public final class ServiceUtils
{
    private ServiceUtils()
    {
    }

    /**
     * Returns this microservice's name (service_description.name in microservice.yaml), as
     * registered by Framework.start.
     */
    public static String getServiceName()
    {
        return RegistryUtils.getMicroservice().getServiceName();
    }
}
