/*
 * Answers every HTTP-to-SIP request conversion with the fixed text REGISTER, ignoring the bean it
 * receives.
 */
package com.huawei.pcg.msgtransfer.t669;

import com.huawei.pcg.msgtransfer.MsgTransSuperClass;

public class OptionsTrans extends MsgTransSuperClass {
    
    @Override
    
    public String executeHttpToSipReq(Object objBean) {
        return "REGISTER";
        
    }

}
