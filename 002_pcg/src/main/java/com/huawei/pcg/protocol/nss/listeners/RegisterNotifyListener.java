/*
 * On a registration-success notice, ignores the command's content and submits a new
 * QuerySmuInfoTimer task to the cached executor, so the query runs off the listener thread.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.nsslink.QuerySmuInfoTimer;
import com.huawei.pcg.common.schedule.ScheduledManager;

/**
 * 接收到注册成功消息（域内请求触发）
 */
public class RegisterNotifyListener implements NssMessageListener
{
    @Override
    public void messageProcess(NssCmd cmd)
    {
        ScheduledManager.getInstance().getCachedExecInstance()
        .execute(new QuerySmuInfoTimer(null, true));
    }

}
