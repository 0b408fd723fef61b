/*
 * Starts the platform framework, then brings up the configuration SDK and the alarm SDK in that
 * order, logging failures. Framework.start must succeed first: an exception from it skips all
 * later steps. A failure in the log-level handler step or the configuration SDK step is only
 * logged, and the next step still runs. getClassPath supplies the folder the configuration SDK
 * works in.
 */
package com.huawei.pcg.service.device.task;

import com.huawei.csp.csejsdk.core.api.Framework;
import com.huawei.csp.om.alarmsdk.alarmmanager.AlarmManager;
import com.huawei.csp.om.alarmsdk.alarmmodel.AlarmModel;
import com.huawei.csp.om.cmsdk.sdkmain.CmSdk;
import com.huawei.csp.om.transport.vertx.init.OmsdkStarter;
import com.huawei.csp.runlog.sdk.level.service.LogLevelMgr;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.log.impl.LogLevelHandlerImpl;
import com.huawei.pcg.sys.init.SysContextLoaderListener;

import org.apache.servicecomb.serviceregistry.RegistryUtils;

public class CspRegistThread implements Runnable {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Override
    public void run() {
        try {
            Framework.start();
            try {
                LogLevelMgr.setLogLevelHandler(new LogLevelHandlerImpl());
            } catch (Exception e) {
                LOGGER.error("setLogLevelHander error!", e);
            }
            
            try {
                CmSdk.setWorkingFolder(getClassPath() + "conf");
                String[] confClassPackags = { "com.huawei.pcg.csp.mml" };
                LOGGER.info("HOSTING_SERVER_IP", System.getenv("HOSTING_SERVER_IP"));
                CmSdk.starter(confClassPackags);
                OmsdkStarter.omsdkInit();
                LOGGER.info("WorkingFolder:conf  end ");
            } catch (Exception e) {
                LOGGER.error("", "CmSdk start failed " + e.toString(), e);
            }
            
            LOGGER.info("Begin to init the csp alarm sdk.");
            String[] annotationPackageNames={"com.huawei.pcg.sys.alarm.cspAlarm"};
            AlarmManager alarmManager = AlarmManager.getInstance();
            // The service and instance IDs come from the ServiceComb registry and are read only
            // after Framework.start has returned; any exception here or in alarm init is caught by
            // the outer handler.
            String serviceID = RegistryUtils.getMicroserviceInstance().getServiceId();
            String serviceInsID = RegistryUtils.getMicroserviceInstance().getInstanceId();
            int result =alarmManager.init(annotationPackageNames, serviceID, serviceInsID, AlarmModel.RsetClear.YES);
            LOGGER.info("Init the csp alarm finished, the result is {}, the serviceInsID is {}",result+"");
        } catch (Exception e) {
            LOGGER.error("framework start error" + e.toString());
        }
    }
    
    /**
     * Returns the file path of the class loader's root resource, with only %20 decoded to a space.
     * Example: a root of /opt/my%20app/classes/ yields /opt/my app/classes/, so run uses /opt/my
     * app/classes/conf. With no class loader or no root resource it returns an empty string, and
     * the working folder becomes the relative path conf.
     */
    public static String getClassPath()
    {
        if( (null != SysContextLoaderListener.class.getClassLoader()))
        {
            if(  (null != SysContextLoaderListener.class.getClassLoader().getResource(""))
                    && (null !=  SysContextLoaderListener.class.getClassLoader().getResource("").getFile()))
            {
             return SysContextLoaderListener.class.getClassLoader().getResource("").getFile().replaceAll("%20", " ");
            }
        }
        LOGGER.error("getClassPath enter else branch.");
        return "";
    }
}
