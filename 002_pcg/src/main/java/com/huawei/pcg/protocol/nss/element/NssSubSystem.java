/*
 * Holds, in one process-wide object, the network elements of the NSS subsystem that links this
 * system with external domains: the OMU, SMU and MU elements, a connect IP, and a map of domain
 * routes. Callers get the shared object through getInstance, then read or replace each part
 * through its getter and setter. Nothing is filled in by the class itself, so every field stays
 * null until some caller sets it.
 */
package com.huawei.pcg.protocol.nss.element;

import com.huawei.pcg.service.register.bean.DomainRouteBean;

import java.util.Map;

/**
 * <p>
 * Description: NSS以外部域互联子系统中的网元 <br>
 * </p>
 *
 */
public final class NssSubSystem {
    /**
     * Created on the first getInstance call, with no locking; every later call returns this same
     * object.
     */
    private static NssSubSystem instance = null;

    /**
     * The setter stores the caller's map reference as is, so later changes the caller makes to
     * that map show through this getter.
     */
    private Map<String, DomainRouteBean> domainRoutesMap;

    private NetElement omuElement;

    private NetElement smuElement;

    private NetElement muElement;

    private String connectIp;

    private NssSubSystem() {
    }

    /**
     * Lazily creates the single instance if it is still null, then returns it.
     */
    public static NssSubSystem getInstance() {
        if (null == instance) {
            instance = new NssSubSystem();
        }

        return instance;
    }

    public String getConnectIp() {
        return connectIp;
    }

    public void setConnectIp(String connectIp) {
        this.connectIp = connectIp;
    }

    public NetElement getOmuElement() {
        return omuElement;
    }

    public void setOmuElement(NetElement omuElement) {
        this.omuElement = omuElement;
    }

    public NetElement getSmuElement() {
        return smuElement;
    }

    public void setSmuElement(NetElement smuElement) {
        this.smuElement = smuElement;
    }

    public NetElement getMuElement() {
        return muElement;
    }

    public void setMuElement(NetElement muElement) {
        this.muElement = muElement;
    }

    public Map<String, DomainRouteBean> getDomainRoutesMap() {
        return domainRoutesMap;
    }

    public void setDomainRoutesMap(Map<String, DomainRouteBean> domainRoutesMap) {
        this.domainRoutesMap = domainRoutesMap;
    }
}
