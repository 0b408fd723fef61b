/*
 * Timer task that, when it fires, stops the handle recording for the stored command through a
 * service bean taken from the Spring web application context.
 */
package com.huawei.pcg.service.record.timer;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.record.HandleRecordClientService;

import java.util.TimerTask;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class StopHandleRecord extends TimerTask
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static HandleRecordClientService handleRecordClientService;

    private NssCmd cmd;

    private String msgSeq;

    /**
     * Runs once, when the class is first loaded, so the class must not be used before the web
     * application context is up; without a context, wac is null and class loading fails.
     */
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        handleRecordClientService = (HandleRecordClientService) wac
                .getBean("handleRecordClientService");
    }

    public StopHandleRecord(NssCmd cmd, String msgSeq)
    {
        this.cmd = cmd;
        this.msgSeq = msgSeq;
    }

    @Override
    public void run() 
    {
        LOGGER.info("StopHandleRecord timer runner,msgSeq = " + msgSeq);
        try 
        {
            // A null command makes the task do nothing apart from the log line.
            if (null != cmd)
            {
                handleRecordClientService.stopRecord(cmd, true);
            }
        } 
        catch (EIVSException e) 
        {
            // run cannot declare the checked EIVSException, so it is logged here and the task ends
            // normally.
            LOGGER.error("StopHandleRecord timer", e);
        }
    }
}
