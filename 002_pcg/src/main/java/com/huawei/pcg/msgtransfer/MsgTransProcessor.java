package com.huawei.pcg.msgtransfer;

/**
 * message transfer interface
 */
public interface MsgTransProcessor
{            
    /**
     * convert http request to sip request message
     *
     * @param object  http request object
     * @return sip request message
     */
    String executeHttpToSipReq(Object object);
    
    /**
     * convert http response to sip response message
     *
     * @param object http response object
     * @return sip response message
     */
    String executeHttpToSipResp(Object object);
    
    /**
     * convert sip request message to bean
     *
     * @param sipData xml message string
     * @return  http request information bean
     */
    Object executeSipReqXmlToBean(String sipData);
    
    /**
     * convert sip response message to bean
     *
     * @param sipData xml message string
     * @return http response information bean
     */
    Object executeSipRespXmlToBean(String sipData);
    
    /**
     * check msg is response msg
     *
     * @param srcData message string
     * @return true is response msg,else is false
     */
    boolean isResponseMsg(String srcData);
    
    /**
     * common error response message for http request
     *
     * @param object http request object
     * @return sip response error message
     */
    String commonErrorResp(Object object);
}
