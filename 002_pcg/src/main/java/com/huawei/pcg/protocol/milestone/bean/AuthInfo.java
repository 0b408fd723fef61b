/*
 * Mutable holder that a caller fills before one Milestone request. It keeps the NTLM credentials,
 * the HTTP endpoint and the camera target together so they can be passed as a single object. No
 * field is checked when it is set: strings may be null, and the two ports are plain ints that read
 * 0 until set.
 */
package com.huawei.pcg.protocol.milestone.bean;

/**
 * Connection and credential data for one request to the Milestone VMS: NTLM login (user,
 * password, workstation, domain), the HTTP host and port, and the camera id and socket port.
 */
public class AuthInfo
{
    private String username;

    private String password;

    private String workStation;

    private String domain;

    private String host;

    /**
     * The HTTP port of host, as opposed to cameraPort below. It is not range-checked, so values
     * outside 1 to 65535 are stored as given.
     */
    private int port;

    private String cameraId;

    /**
     * The socket port used together with cameraId, kept apart from the HTTP port above.
     */
    private int cameraPort;

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    /**
     * Kept as plain text in memory for the NTLM login, and returned unchanged by the getter.
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getWorkStation()
    {
        return workStation;
    }

    public void setWorkStation(String workStation)
    {
        this.workStation = workStation;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * No validation is done, and 0 (the unset value) is returned as is.
     */
    public void setPort(int port)
    {
        this.port = port;
    }

    public String getCameraId()
    {
        return cameraId;
    }

    public void setCameraId(String cameraId)
    {
        this.cameraId = cameraId;
    }

    public int getCameraPort()
    {
        return cameraPort;
    }

    public void setCameraPort(int cameraPort)
    {
        this.cameraPort = cameraPort;
    }
}
