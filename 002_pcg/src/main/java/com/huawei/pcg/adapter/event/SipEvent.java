package com.huawei.pcg.adapter.event;

import com.huawei.pcg.model.BaseBean;

/**
 * One incoming SIP request, queued for the SipListener that handles it.
 */
public class SipEvent extends BaseBean
{
    /**
     * Body of the request, decoded with the sending domain's encoding.
     */
    private String content;

    /**
     * User part of the From header.
     */
    private String srcCode;

    /**
     * User part of the To header (set for MESSAGE and DO only).
     */
    private String toCode;

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getSrcCode()
    {
        return srcCode;
    }

    public void setSrcCode(String srcCode)
    {
        this.srcCode = srcCode;
    }

    public String getToCode()
    {
        return toCode;
    }

    public void setToCode(String toCode)
    {
        this.toCode = toCode;
    }

    @Override
    public String toString()
    {
        return super.toString(this);
    }
}
