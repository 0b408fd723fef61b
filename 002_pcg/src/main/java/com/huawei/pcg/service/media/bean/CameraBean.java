/*
 * Carries a camera's identity through a media request: its external domain, connection code,
 * stream type, file name and display name. Two convenience setters fill the lookup keys in one
 * call, and every other member is a plain accessor that stores or returns a value without checks.
 * exdomain defaults to false and exdomainID to 0 until set.
 */
package com.huawei.pcg.service.media.bean;

import com.huawei.pcg.model.BaseBean;

public class CameraBean extends BaseBean {
    private boolean exdomain;
    private long exdomainID;
    private String nvrCode;
    private String exDomainCode;
    private String connCode;
    private String streamType;
    private String camCode;    
    private String fileName;
    private String cameraName;
    
    /**
     * Fills only the domain code and connection code, the pair used as a query key. Other fields
     * keep whatever they held, so a reused bean still carries an old streamType or camCode.
     */
    public void setQueryDeviceData(String exdomainCode, String devCode) {
        setExDomainCode(exdomainCode);
        setConnCode(devCode);
    }
    
    /**
     * Takes connCode first and exdomainCode second, the reverse of setQueryDeviceData. Passing
     * arguments in the other method's order silently swaps the two keys.
     */
    public void setSubjectValue(String connCode, String exdomainCode,
            String streamType) {
        setConnCode(connCode);
        setExDomainCode(exdomainCode);
        setStreamType(streamType);
    }

    public boolean isExdomain() {
        return exdomain;
    }

    public void setExdomain(boolean exdomain) {
        this.exdomain = exdomain;
    }

    public long getExdomainID() {
        return exdomainID;
    }

    public void setExdomainID(long exdomainID) {
        this.exdomainID = exdomainID;
    }

    public String getNvrCode() {
        return nvrCode;
    }

    public void setNvrCode(String nvrCode) {
        this.nvrCode = nvrCode;
    }

    public String getExDomainCode() {
        return exDomainCode;
    }

    public void setExDomainCode(String exDomainCode) {
        this.exDomainCode = exDomainCode;
    }

    public String getConnCode() {
        return connCode;
    }

    public void setConnCode(String connCode) {
        this.connCode = connCode;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getCamCode() {
        return camCode;
    }

    public void setCamCode(String camCode) {
        this.camCode = camCode;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

}
