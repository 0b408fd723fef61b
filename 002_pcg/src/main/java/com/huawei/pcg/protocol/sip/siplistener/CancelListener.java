/*
 * Accepts CANCEL requests and does nothing with them; messageProcess sends no response and changes
 * no state.
 */
package com.huawei.pcg.protocol.sip.siplistener;

import com.huawei.pcg.adapter.event.SipEvent;
import com.huawei.pcg.adapter.listener.SipListener;

import javax.servlet.sip.SipServletRequest;

/**
 * 
 * cancel监听器
 * 
 */
public class CancelListener implements SipListener
{
	@Override
	public void messageProcess(SipEvent sipvent, SipServletRequest sipServletRequest)
	{
	}
}
