/*
 * Watches the NssQueueManager's blocking queue on its own thread, which the constructor starts.
 * Every 30 seconds it logs the queue size and the received count. It then drops each queued
 * command whose offer time is more than QUEUE_TIMEOUT old, unless its hex message type is in
 * neverTimeoutCmds.
 */
package com.huawei.pcg.protocol.nss;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.dispatcher.NssQueueManager;
import com.huawei.nss.log.LogerManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Monitor the cache queue of NssQueueManager
 */
public class NssQueueMonitor implements Runnable {
	/**
	 * The value is in milliseconds, so it can be compared directly with the current time minus a
	 * command's offer time.
	 */
	private static final int QUEUE_TIMEOUT = 30*1000;
	private static List<String> neverTimeoutCmds = Arrays.asList(new String[]
			{"0x0E02","0x017A","0x0C01","0x0A12","0x0192","0x0193"});
	
	private LogerManager logger = LogerManager.getInstance();

	private NssQueueManager nssQueueManager;

	private int size;
	
	private int messageNum;

	/**
	 * Constructor of NssQueueMonitor (starts the monitoring thread)
	 */
	public NssQueueMonitor(NssQueueManager nssQueueManager) {
		this.nssQueueManager = nssQueueManager;
		ScheduledExecutorService scheduledExecutor = Executors
				.newSingleThreadScheduledExecutor();
		scheduledExecutor.execute(this);
	}

	/**
	 * Periodically log the queue size and remove timed-out messages
	 */
	@Override
	public void run() {
		while (true) {
			try {
				size = nssQueueManager.size();
				messageNum = nssQueueManager.receiveNum();
                StringBuilder message = new StringBuilder();
				message.append("The size of nss Queue: ").append(size).append(", receive:").append(messageNum);
				logger.writeNssInfoMessage(message.toString());
				
				BlockingQueue<NssCmd> blockQueue = nssQueueManager.getBlockingQueue();
				Iterator<NssCmd> iterator = blockQueue.iterator();
				while(iterator.hasNext()){
				  NssCmd cmd = iterator.next();
				  // With a 30000 ms limit, an unlisted command offered 31000 ms ago is removed and
				  // one offered 29000 ms ago stays. Null entries are skipped.
				  if(cmd != null  && !(neverTimeoutCmds.contains(cmd.getMsgTypeHex())) && (System.currentTimeMillis()-cmd.getOfferTime()>QUEUE_TIMEOUT)){
				      logger.writeNssInfoMessage("remove timeout message. msgtype = "+cmd.getMsgTypeHex()+", transid = " + cmd.getTransID());
					  // Removal goes through the iterator, so the entry is taken out of the live
					  // queue while the scan continues.
					  iterator.remove();
				  }
				}
				
				TimeUnit.SECONDS.sleep(30);
			} catch (InterruptedException e) {
				// An interrupt is only logged and the loop carries on, so interrupting this thread
				// does not stop the monitoring.
				logger.writeNssErrorMessage("SipProcessor Error", e);
			}
		}
	}
}
