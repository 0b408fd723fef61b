package com.huawei.pcg.adapter.manager;

import com.huawei.pcg.adapter.event.RequestBean;
import com.huawei.pcg.adapter.event.SessionStatus;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.SipHelper;
import com.huawei.pcg.service.media.bean.StreamInfoBean;
import com.huawei.pcg.service.media.manager.MediaClientManager;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;

/**
 * Manage stored SIP Requests.
 */
public final class RequestManager {
    /**
     * MyLogger Instance
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Stream invalid timeout
     */
    private static final int STREAM_TIMEOUT = 30000;
    
    
    /**
     * RequestManager Instance
     */
    private static RequestManager instance = null;
    
    /**
     * Age limit in milliseconds for entries whose sip type is neither 5 nor 9. See
     * checkInvalidSipSession.
     */
    private static final int SIP_SESSION_TIMEOUT = 60000;
    
    /**
     * Store SIP Request
     */
    private Map<String, RequestBean> requests = new ConcurrentHashMap<String, RequestBean>();
    
    
    /**
     * Used to store receiving ACK request for INVITE process
     */
    private Map<String, SessionStatus> status = Collections.synchronizedMap(new HashMap<String, SessionStatus>());
    
    /**
     * RequestManager private Constructor
     */
    private RequestManager() {

    }
    
    /**
     * Get RequestManager Instance
     * @return RequestManager
     */
    public static RequestManager getInstance() {
        // The whole check runs under the class lock on every call, so only one instance is ever
        // created.
        synchronized (RequestManager.class) {
            if (null == instance) {
                instance = new RequestManager();
            }
            
            return instance;
        }
    }
    
    /**
     * get saved SIP Requests.
     * @param key key
     * @return SipServletRequest
     */
    public SipServletRequest getRequest(String key) {
        SipServletRequest request = null;
        
        RequestBean requestBean = requests.get(key);
        if (null != requestBean) {
            request = requestBean.getSipServletRequest();
        }
        
        return request;
    }
    
    /**
     * get saved SIP Response.
     * @param key key
     * @return SipServletResponse
     */
    public SipServletResponse getResponse(String key) {
        SipServletResponse response = null;
        
        RequestBean requestBean = requests.get(key);
        if (null != requestBean) {
            response = requestBean.getResponse();
        }
        
        return response;
    }
    
    /**
     * return Stored ACK
     * @param sessionId sessionId
     * @return SipServletRequest
     */
    public SipServletRequest getAck(String sessionId) {
        SessionStatus sessionStatus = status.get(sessionId);
        if (null != sessionStatus) {
            return sessionStatus.getAck();
        }
        
        return null;
    }
    
    /**
     * store SIP Requests
     * @param key key
     * @param value SipServletRequest
     */
    public void putRequest(String key, SipServletRequest value) {
        // Entries stored here get sip type 6 and no service type, and have no SessionStatus. So
        // putAck for this key does nothing, and the periodic check drops the entry after 60
        // seconds.
        requests.put(key, new RequestBean(6, value, null));
    };
    
    /**
     * store SIP Requests
     * @param sessionId sessionId
     * @param value SipServletRequest
     * @param sipType sipType
     * @param serviceType serviceType
     */
    public void putRequestByType(String sessionId, SipServletRequest value, int sipType, String serviceType) {
        requests.put(sessionId, new RequestBean(sipType, value, serviceType));
        // Only this method creates a SessionStatus. Storing the same key again replaces it with a
        // fresh one, which discards any ACK already saved.
        status.put(sessionId, new SessionStatus());
    };
    
    /**
     * store SIP Response
     * @param sessionId sessionId
     * @param value SipServletResponse
     * @param sipType sipType
     * @param serviceType serviceType
     */
    public void putResponseByType(String sessionId, SipServletResponse value, int sipType, String serviceType) {
        // This replaces whatever bean is stored under the key, including a request, so getRequest
        // then returns that bean's request, if any. The SessionStatus entry is left untouched.
        requests.put(sessionId, new RequestBean(sipType, value, serviceType));
    };
    
    /**
     * Store ACK for INVITE process
     * @param sessionId sessionId
     * @param value SipServletRequest
     */
    public void putAck(String sessionId, SipServletRequest value) {
        // The ACK is dropped unless putRequestByType has created a status for this session.
        if (null != status.get(sessionId)) {
            SessionStatus sessionStatus = status.get(sessionId);
            sessionStatus.setAck(value);
        }
    }
    
    /**
     * @param key key
     * @return RequestBean
     */
    public RequestBean getRequestBean(String key) {
        return requests.get(key);
    }
    
    /**
     * delete SIP Requests, using at SIP message response by stack
     * @param sessionId sessionId
     */
    public void removeSipRequest(String sessionId) {
        if (sessionId == null) {
            return;
        }
        
        // Clear the SIP sessions of INVITE and SUBSCRIBE requests
        RequestBean requestBean = getRequestBean(sessionId);
        // The session must be cleared before the entries below are removed, because
        // clearSipSession reads the request, ACK and response back from these maps.
        if (null != requestBean && (requestBean.getSipType() == 5 || requestBean.getSipType() == 9)) {
            clearSipSession(sessionId);
        }
        
        requests.remove(sessionId);
        status.remove(sessionId);
    }
    
    /**
     * delete SIP Requests, don't manage sipsession
     * @param sessionId sessionId
     */
    public void removeSipRequestWithoutSession(String sessionId) {
        // The status entry and its stored ACK stay in place.
        requests.remove(sessionId);
    }
    
    /**
     * clean all resource
     */
    public void cleanAllResource() {
        // Stored SIP sessions are not cleared here. Only the maps are emptied.
        requests.clear();
        status.clear();
    }
    
    /**
     * delete invalid SIP Requests
     */
    public void checkInvalidSipSession() {
        LOGGER.info("checkInvalidSipSession", "sip request size:" + requests.size());
        Set<Map.Entry<String, RequestBean>> requestSet = requests.entrySet();
        Iterator<Map.Entry<String, RequestBean>> requestIterator = requestSet.iterator();
        Map.Entry<String, RequestBean> requestEntry = null;
        RequestBean requestBean = null;
        // The ConcurrentHashMap iterator tolerates concurrent puts, and removing through it is
        // allowed.
        while (requestIterator.hasNext()) {
            requestEntry = requestIterator.next();
            requestBean = requestEntry.getValue();
            // Entries of types 5 and 9 have no age limit in this branch. For example, any other
            // type stored at time t is removed at the first check after t + 60000 ms.
            if (requestBean == null || (5 != requestBean.getSipType() && 9 != requestBean.getSipType()
                    && System.currentTimeMillis() - requestBean.getCurrTime() > SIP_SESSION_TIMEOUT)) {
                // Delete non-INVITE information older than 60 seconds
                LOGGER.info("checkInvalidSipSession", "remove no invite sip info from RequestManager. object:"
                        + (requestBean == null ? "" : requestBean.toString()));
                requestIterator.remove();
            }
            // Delete INVITE information that has no requested stream
            else if (5 == requestBean.getSipType()
                    && null == MediaClientManager.getStreamInfoByServiceId(requestEntry.getKey())
                    && !"6".equals(requestBean.getServiceType())) {
                // A type 5 entry lives as long as stream info exists for its key, or as long as
                // its service type is "6".
                clearSipSession(requestEntry.getKey());
                requestIterator.remove();
                status.remove(requestEntry.getKey());
            }
            else if (9 == requestBean.getSipType()) {
                // The 1000L keeps the product in long arithmetic. For example, an expiry of 3600 s
                // gives a limit of 3,600,000 ms.
                if (System.currentTimeMillis() - requestBean.getCurrTime()
                        > Pcg.getSubscribeExpires() * 1000L) {
                    clearSipSession(requestEntry.getKey());
                    requestIterator.remove();
                    status.remove(requestEntry.getKey());
                    LOGGER.info("checkInvalidSipSession", "remove timeout subscribe sip info from RequestManager. object:"
                            + requestBean.toString());
                }
            }
        }
    }
    
    /**
     * Clear the SIP sessions of the stored request, ACK and response
     * @param sessionId sessionId
     */
    private void clearSipSession(String sessionId) {
        SipHelper.clearSipSessionByRequest(getRequest(sessionId));
        SipHelper.clearSipSessionByRequest(getAck(sessionId));
        SipHelper.clearSipSessionByResponse(getResponse(sessionId));
    }
    
    /**
     * delete invalid stream info 
     */
    public void checkInvalidMediaSession() {
        List<StreamInfoBean> streamInfoList = MediaClientManager.getAllStreamInfo();
        LOGGER.info("checkInvalidMediaSession", "request stream size:" + streamInfoList.size());
        for (StreamInfoBean streamInfoBean : streamInfoList) {
            // A stream whose status has not been "send Ack" for over 30000 ms is dropped together
            // with its stored request. For types 5 and 9 the SIP session is also cleared.
            if (!"send Ack".equals(streamInfoBean.getStatus())
                    && System.currentTimeMillis() - streamInfoBean.getStatusChangeTime() > STREAM_TIMEOUT) {
                LOGGER.info("checkInvalidMediaSession", "remove stream info. object:" + streamInfoBean.toString());
                MediaClientManager.removeStreamInfoByServiceId(streamInfoBean.getServId());
                getInstance().removeSipRequest(streamInfoBean.getServId());
            }
        }
    }
    
    /**
     * @return Map<String, RequestBean>
     */
    public Map<String, RequestBean> getRequests() {
        // This returns the live map, so changes made by callers change the stored requests.
        return requests;
    }
}
