// Stand-in for the in-house CSE Java SDK (csejsdk) framework entry, which can't be had.
// It brings up only the ServiceComb service registry, which the project reads its instance ids from.
package com.huawei.csp.csejsdk.core.api;

import org.apache.log4j.Logger;
import org.apache.servicecomb.config.ConfigUtil;
import org.apache.servicecomb.serviceregistry.RegistryUtils;

/**
 * Starts the microservice framework: loads the ServiceComb configuration (microservice.yaml) and
 * creates and registers this microservice instance in the registry. Without a service center, the
 * system property local.registry.file must be set so that the local registry is used.
 */
public final class Framework
{
    private static final Logger LOGGER = Logger.getLogger(Framework.class);

    private Framework()
    {
    }

    /**
     * Initialises the configuration and the service registry, then registers this instance.
     */
    public static void start()
    {
        LOGGER.info("Framework start, local.registry.file=" + System.getProperty("local.registry.file"));
        ConfigUtil.installDynamicConfig();
        RegistryUtils.init();
        RegistryUtils.run();
        LOGGER.info("Framework started, service " + RegistryUtils.getMicroservice().getServiceName() + " id "
                + RegistryUtils.getMicroserviceInstance().getServiceId() + " instance "
                + RegistryUtils.getMicroserviceInstance().getInstanceId());
    }
}
