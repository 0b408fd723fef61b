package com.huawei.pcg.msgtransfer.model.sipbean;

import static org.junit.Assert.assertEquals;

import com.huawei.pcg.dao.bean.PtzPresetInfo;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The handoff between the thread that asks a lower domain for its presets and the thread that
 * receives the answer (J46).
 */
public class SipPresetQueryRspBeanTest
{
    @Test
    public void anAnswerThatComesBeforeTheWaitIsKept() throws Exception
    {
        SipPresetQueryRspBean answer = new SipPresetQueryRspBean();
        answer.setPresetList(new ArrayList<PtzPresetInfo>());
        SipPresetQueryRspBean waiting = new SipPresetQueryRspBean();
        waiting.doRespond(answer);
        waiting.waitRespond(10L, TimeUnit.MILLISECONDS);
        assertEquals(SipPresetQueryRspBean.RESPOND_OK, waiting.getResult());
    }
}
