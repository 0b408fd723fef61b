/*
 * Runs the registration and heartbeat loop for one external domain code. About every 30 seconds it
 * reads the domain's session from RegManager. If the domain is registered with fewer than 3
 * failures, it sends the register-fail alarm with "0" and a keepalive. If it is registered with 3
 * or more failures, it raises the alarm with "1", clears the RTSP sessions and sends the register
 * message again. If it is not registered, it raises the alarm with "1" and registers again. The
 * loop ends when stopThread is called or when the session is gone from RegManager.
 */
package com.huawei.pcg.service.edm.thread;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.edm.KeepAliveClientService;
import com.huawei.pcg.service.edm.RegisterClientService;
import com.huawei.pcg.service.edm.bean.RegisterSessionBean;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.sys.alarm.PropertiesAlarmManager;
import com.huawei.pcg.sys.conf.Pcg;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class RegToExternDomainThread implements Runnable {

	private static RegisterClientService registerClientService;
	
	private static KeepAliveClientService keepAliveClientService;
	
	private static MediaServerService mediaServerService;
	
	private static final MyLogger LOGGER = MyLogger.getLogger();

	/**
	 * Zero-length array used only as the monitor for wait and notifyAll between run and
	 * stopThread.
	 */
	private byte[] aweakThread = new byte[0];
	
	private String connCode;
	
	private RegManager regManager = RegManager.getInstance();

	/**
	 * Set to false only by stopThread; it is checked before the wait, inside the lock and after
	 * the wait.
	 */
	private boolean start = true;
	
	
	static{
		WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
		registerClientService = (RegisterClientService) wac.getBean("registerClientService");
		keepAliveClientService = (KeepAliveClientService) wac.getBean("keepAliveClientService");	
		mediaServerService = (MediaServerService) wac.getBean("mediaServerService");
	}
	
	public RegToExternDomainThread(String connCode) {
		this.connCode = connCode;
	}
	
	@Override
	public void run() {
		LOGGER.info("EDM", "exdomain reg thread", "register and heart beat thread is start,extern domain code:" + connCode);
		RegisterSessionBean info = null;
		while (start) {
			// Checked before waiting as well, so a thread started for a code with no session exits
			// at once.
			info = regManager.getRegisterInfo(connCode);
			//info为空，返回，不再定时注册
			if(null==info){
				break;
			}
			synchronized (aweakThread) {
				// Checked while holding the lock, so a stopThread that already ran its notifyAll
				// makes the loop skip the wait and not sleep the full 30 seconds.
				if(start){
					try {
						// Returns after 30 seconds or on notifyAll. An interrupt is only logged
						// and the loop goes on, so an interrupt alone does not end the thread.
						aweakThread.wait(30000);
					} catch (InterruptedException e) {
						LOGGER.error("EDM", "aweakThread", "aweakThread wait", e);
					}
				}	
			}
			// The flag and the session are checked again after the wait, so a stop or a removal
			// during the wait ends the thread without another pass.
			info = regManager.getRegisterInfo(connCode);
			if (!start || null == info) {
				break;
			}
			if (info.isRegSuccess()) {
				// The failure count is raised through RegManager.failCountAdd. For example, with a
				// count of 3 the domain is treated as lost and registered again here.
				if (info.getFailCount() >= 3) {
					// generate alarm
					PropertiesAlarmManager.getInstance(Pcg.getMsgSender())
							.processExternDomainAlarm("ALARM_PCG_REGISTER_FAIL",
									"1", connCode, false);
					// 清除该外域的RTSP会话信息
					mediaServerService.clearRtspSessionInfoByExDomainCode(connCode);
					try {
						// A failed send is logged and the loop continues; the next pass tries
						// again 30 seconds later.
						registerClientService.sendRegisterMsg(info.getSipUrlBean(), 1,connCode);
					} catch (EIVSException e) {
						LOGGER.error("EDM", "RegToExternDomainThread", e);
					}
				}else{
					PropertiesAlarmManager.getInstance(Pcg.getMsgSender())
					.processExternDomainAlarm("ALARM_PCG_REGISTER_FAIL",
							"0", connCode, false);
					keepAliveClientService.keepAliveToExternDomain(info.getSipUrlBean(), connCode);
				}
			}else{
				try {
                    // generate alarm
                    PropertiesAlarmManager.getInstance(Pcg.getMsgSender())
                            .processExternDomainAlarm("ALARM_PCG_REGISTER_FAIL",
                                    "1", connCode, false);
                    registerClientService.sendRegisterMsg(info.getSipUrlBean(),1,connCode);
                } catch (EIVSException e) {
                    LOGGER.error("EDM", "RegToExternDomainThread", e);
                }
			}
		}
		
		LOGGER.info("EDM", "exdomain reg thread", "register and heart beat thread is stoped,extern domain code:" + connCode);
	}
	
	public void stopThread(){
		// The flag is set before notifyAll, so the woken loop sees it in the check after its wait
		// and exits.
		start = false;
		synchronized (aweakThread) {
			aweakThread.notifyAll();
		}
	}

}
