/*
 * Tracks SIP message flow-control incidents and turns them into alarm raise and clear reports.
 * Each pair of event type (queue full or overtime) and message queue type (keep-alive, alarm,
 * other) has its own queue, chosen by getTargetEventQueue. addFlowControlEvent raises the alarm
 * only when that queue is empty and otherwise replaces the held event, so each queue holds at most
 * one event, the latest. Each call to checkFlowControlEvents clears the alarm for any queue whose
 * event is older than the configured span, and adding and clearing lock the same instance monitor.
 */
package com.huawei.pcg.model;

import com.huawei.pcg.common.constants.FlowControlEventType;
import com.huawei.pcg.common.constants.SipMsgQueueType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.sys.alarm.PropertiesAlarmManager;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.util.CollectionUtils;

/**
 * sip msg flow control manager
 */
public class FlowControlManager {

	/**
	 * logger
	 */
	private static final MyLogger LOGGER = MyLogger.getLogger();

	/**
	 * manager instance
	 */
	private volatile static FlowControlManager instance;

	/**
	 * flow control event queue :心跳队列满定长
	 */
	private BlockingQueue<FlowControlEvent> keepAliveFullEventQueue = new LinkedBlockingQueue<FlowControlEvent>();

	/**
	 * flow control event queue : 心跳队列超时
	 */
	private BlockingQueue<FlowControlEvent> keepAliveOvertimeEventQueue = new LinkedBlockingQueue<FlowControlEvent>();

	/**
	 * flow control event queue : 告警队列满定长
	 */
	private BlockingQueue<FlowControlEvent> alarmFullEventQueue = new LinkedBlockingQueue<FlowControlEvent>();

	/**
	 * flow control event queue : 告警队列超时
	 */
	private BlockingQueue<FlowControlEvent> alarmOvertimeEventQueue = new LinkedBlockingQueue<FlowControlEvent>();
	/**
	 * flow control event queue : 默认队列满定长
	 */
	private BlockingQueue<FlowControlEvent> defaultFullEventQueue = new LinkedBlockingQueue<FlowControlEvent>();

	/**
	 * flow control event queue : 默认队列超时
	 */
	private BlockingQueue<FlowControlEvent> defaultOvertimeEventQueue = new LinkedBlockingQueue<FlowControlEvent>();

	/**
	 * 流控告警解除周期
	 */
	private final static long FLOWCONTROL_ALARMOFFLINE_TIMESPAN = Pcg.getAlarmOfflineTimespan() * 1000L;
	
	/**
	 * constructor
	 */
	private FlowControlManager() {

	}

	/**
	 * get instance
	 * 
	 * @return
	 */
	public static FlowControlManager getInstance() {
		// The null check runs under the class lock on every call, so two threads cannot each
		// create an instance.
		synchronized (FlowControlManager.class){
				if (null == instance) {
					instance = new FlowControlManager();
			}
		}
		return instance;
	}

	/**
	 * add flow control event
	 * 
	 * @param flowControlEvent
	 * @param sipMsgQueueType
	 * @return
	 * @throws InterruptedException
	 */
	public synchronized boolean addFlowControlEvent(FlowControlEvent flowControlEvent,
			SipMsgQueueType sipMsgQueueType) throws InterruptedException {
		// 根据事件类型获取当前流控事件队列
		FlowControlEventType flowControlEventType = flowControlEvent
				.getFlowControlEventType();
		// Picks one of six queues; for example QUEUE_FULL with ALARM gives alarmFullEventQueue,
		// and OVERTIME with KEEP_ALIVE gives keepAliveOvertimeEventQueue.
		BlockingQueue<FlowControlEvent> targetEventQueue = getTargetEventQueue(
				flowControlEventType, sipMsgQueueType);

		// 如果当前队列为空，则上报告警并将异常事件添加到队列
		if (CollectionUtils.isEmpty(targetEventQueue)) {
			// An empty queue means no alarm is currently raised for this pair, so only the first
			// event of a streak reports the alarm on, with flag "1".
			LOGGER.info("sip flow control, report alarm on to omu, alarm event is " + flowControlEvent.toString());
			PropertiesAlarmManager.getInstance(Pcg.getMsgSender())
					.processFlowControlAlarm(
							"ALARM_PCG_FLOW_CONTROL_ERROR_ON",
							"1",
							sipMsgQueueType.getName(),
							flowControlEvent.getFlowControlEventType()
									.getName(), true);
		}
		//如果队列不为空，则更新该队列的时间
		else
		{
			// Dropping the held event before the offer keeps one event per queue and restarts its
			// age from this event's time, so continued incidents postpone the clear: with a
			// 60-second span, events at 0 s and 40 s keep the alarm up until a check after 100 s.
			targetEventQueue.clear();
		}
		// 将异常事件添加到队列
		return targetEventQueue.offer(flowControlEvent);
	}

	/**
	 * get target event queue
	 * 
	 * @param flowControlEventType
	 * @param sipMsgQueueType
	 * @return
	 */
	public BlockingQueue<FlowControlEvent> getTargetEventQueue(FlowControlEventType flowControlEventType, SipMsgQueueType sipMsgQueueType) {
		// Any event type other than QUEUE_FULL selects an overtime queue, and any queue type other
		// than KEEP_ALIVE or ALARM selects a default queue.
		BlockingQueue<FlowControlEvent> targetEventQueue;
		// 根据事件类型及消息类型获取当前流控事件队列
		if (FlowControlEventType.QUEUE_FULL == flowControlEventType) {
			switch (sipMsgQueueType) {
			case KEEP_ALIVE:
				targetEventQueue = keepAliveFullEventQueue;
				break;
			case ALARM:
				targetEventQueue = alarmFullEventQueue;
				break;
			default:
				targetEventQueue = defaultFullEventQueue;
				break;
			}
		} else {
			switch (sipMsgQueueType) {
			case KEEP_ALIVE:
				targetEventQueue = keepAliveOvertimeEventQueue;
				break;
			case ALARM:
				targetEventQueue = alarmOvertimeEventQueue;
				break;
			default:
				targetEventQueue = defaultOvertimeEventQueue;
				break;
			}
		}
		return targetEventQueue;
	}

	/**
	 * check flow control event
	 * 
	 * @throws InterruptedException
	 */
	public void checkFlowControlEvents() throws InterruptedException {
		// Each of the six queues is checked in turn; the queue type passed here is the one the
		// clear report names, DEFAULT for the two shared default queues.
		processAlarmEventsForEachQueue(keepAliveFullEventQueue,
				FlowControlEventType.QUEUE_FULL, SipMsgQueueType.KEEP_ALIVE);

		processAlarmEventsForEachQueue(keepAliveOvertimeEventQueue,
				FlowControlEventType.OVERTIME, SipMsgQueueType.KEEP_ALIVE);

		processAlarmEventsForEachQueue(alarmFullEventQueue,
				FlowControlEventType.QUEUE_FULL, SipMsgQueueType.ALARM);

		processAlarmEventsForEachQueue(alarmOvertimeEventQueue,
				FlowControlEventType.OVERTIME, SipMsgQueueType.ALARM);
		
		processAlarmEventsForEachQueue(defaultFullEventQueue,
				FlowControlEventType.QUEUE_FULL, SipMsgQueueType.DEFAULT);

		processAlarmEventsForEachQueue(defaultOvertimeEventQueue,
				FlowControlEventType.OVERTIME, SipMsgQueueType.DEFAULT);
	}

	/**
	 * process alarm event for each queue
	 * 
	 * @param eventQueue
	 * @param flowControlEventType
	 * @param sipMsgQueueType
	 * @throws InterruptedException
	 */
	private synchronized void processAlarmEventsForEachQueue(BlockingQueue<FlowControlEvent> eventQueue, FlowControlEventType flowControlEventType, SipMsgQueueType sipMsgQueueType) throws InterruptedException {
		// 如果队列为空，则直接退出
		if (CollectionUtils.isEmpty(eventQueue)) {
			// Nothing held means no alarm is up for this queue, so there is nothing to clear.
			return;
		}

		// 获取队列头部元素，如果队列头部元素为空或者时间间隔小于规定时长，则直接退出
		FlowControlEvent flowControlEvent = eventQueue.peek();
		// Only an event older than the span clears; the configured value is in seconds and
		// multiplied by 1000, so 30 gives 30000 ms and an event stamped at 10000 ms clears on a
		// check after 40000 ms.
		if (null != flowControlEvent
			&& System.currentTimeMillis() - flowControlEvent.getEventTime() > FLOWCONTROL_ALARMOFFLINE_TIMESPAN) {
			// 上报取消告警
			LOGGER.info("sip flow control, report alarm off to omu, alarm event is " + flowControlEvent.toString());
			// Removing the event before the report empties the queue, so the next
			// addFlowControlEvent for this pair raises the alarm again.
			eventQueue.poll();
			PropertiesAlarmManager.getInstance(Pcg.getMsgSender())
			.processFlowControlAlarm("ALARM_PCG_FLOW_CONTROL_ERROR_OFF",
						"0",
						sipMsgQueueType.getName(),
						flowControlEvent.getFlowControlEventType().getName(), true);
		}
	}

}
