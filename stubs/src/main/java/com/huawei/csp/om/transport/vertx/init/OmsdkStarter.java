// Stand-in for the in-house CSP OM SDK vert.x transport, which can't be had. The console side is
// reached in-process through CmSdk.runCommand, so no transport is opened.
package com.huawei.csp.om.transport.vertx.init;

import org.apache.log4j.Logger;

/**
 * Starts the OM SDK transport.
 */
public final class OmsdkStarter
{
    private static final Logger LOGGER = Logger.getLogger(OmsdkStarter.class);

    private OmsdkStarter()
    {
    }

    /**
     * Does nothing but log: commands arrive through CmSdk.runCommand.
     */
    public static void omsdkInit()
    {
        LOGGER.info("OM SDK transport init (no transport in the stand-in, use CmSdk.runCommand)");
    }
}
