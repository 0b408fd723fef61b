package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.model.BaseBean;

/**
 * SMU answer to a stream-start URL request: RTSP URL and server address. The port is kept as the
 * text of the message.
 */
public class NssStreamStartGetUrlRespBean extends BaseBean
{
    private String url;

    private String ip;

    private String port;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public String getPort()
    {
        return port;
    }

    public void setPort(String port)
    {
        this.port = port;
    }
}
