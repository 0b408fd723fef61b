/*
 * Plain holder of an SFTP target's server address, port, user, password and path, each kept as a
 * String with no checks. Setters store values unchanged and getters return them, so any parsing or
 * validation is left to the caller.
 */
package com.huawei.pcg.protocol.sftp;

/**
 * SFTP target for log and alarm file upload, built by Pcg.getSFtpConfigBean from the log FTP
 * properties.
 */
public class SFTPConfigBean
{
    private String serverIp;

    /**
     * Kept as text, so no numeric range is enforced here and an unparsable value passes through.
     */
    private String serverPort;

    private String user;

    /**
     * Stored and returned exactly as set; nothing in this class masks or encodes it.
     */
    private String pwd;

    private String logPath;

    public String getServerIp()
    {
        return serverIp;
    }

    public void setServerIp(String serverIp)
    {
        this.serverIp = serverIp;
    }

    public String getServerPort()
    {
        return serverPort;
    }

    public void setServerPort(String serverPort)
    {
        this.serverPort = serverPort;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getPwd()
    {
        return pwd;
    }

    public void setPwd(String pwd)
    {
        this.pwd = pwd;
    }

    public String getLogPath()
    {
        return logPath;
    }

    public void setLogPath(String logPath)
    {
        this.logPath = logPath;
    }
}
