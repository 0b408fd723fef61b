/*
 * Answers NSS record-list queries for cameras in external domains, always replying with
 * NSS_GET_RECORD_LIST_RSP. queryRecord checks the requested time window and resolves the camera's
 * external domain. A Milestone domain is queried at once and answered in the same call. Any other
 * domain gets one or two SIP queries, each keyed by a new sequence number in the static sessionMap
 * with a 15-second timeout task. Replies arrive through processRecordQueryRespRequest, which
 * gathers chunks via updateRecordInfo, or, for DB33 domains, through doSuccessResponse and
 * doErrorResponse. Each final path answers the stored NssCmd and then drops the session, the saved
 * domain info and the timer kept under that sequence number.
 */
package com.huawei.pcg.service.record.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.model.httpbean.NssRecordQueryReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryRespBean;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuRspTrans;
import com.huawei.pcg.protocol.milestone.MilestoneAdapter;
import com.huawei.pcg.protocol.milestone.bean.AuthInfo;
import com.huawei.pcg.protocol.milestone.util.MilestoneUtils;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.service.media.manager.MediaClientManager;
import com.huawei.pcg.service.record.RecordQueryClientService;
import com.huawei.pcg.service.record.bean.RecordDataBean;
import com.huawei.pcg.service.record.bean.RecordQuerySessionBean;
import com.huawei.pcg.sys.conf.Pcg;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class RecordQueryClientServiceImpl implements RecordQueryClientService {

    /**
     * Seconds to wait for a SIP answer; scheduled as SIP_MESSAGE_RESP_TIMEOUT * 1000L
     * milliseconds, so 15 000 ms per query.
     */
    private static final int SIP_MESSAGE_RESP_TIMEOUT = 15;

    /**
     * Joins record type names in getQueryRecordType, and queryRecord uses the same separator to
     * split them into two SIP queries.
     */
    private static final String RECORD_TYPE_SPLIT_FLAG = ",";

    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Static, so every instance of this service shares one table of pending SIP queries. The key
     * is the SIP sequence number, which is also used as the string key for MediaClientManager and
     * as the timer id. A combined query holds two entries that point at each other through
     * brotherSeq.
     */
    private static Map<Integer, RecordQuerySessionBean> sessionMap = new ConcurrentHashMap<Integer, RecordQuerySessionBean>();

    /**
     * Sorts records by ascending start time for analyseRecordList, before page slicing.
     */
    private static class StartTimeComparator implements Comparator<RecordDataBean>, Serializable {

        private static final long serialVersionUID = -6828952126744450708L;

        @Override
        public int compare(RecordDataBean recordA, RecordDataBean recordB) {
            return recordA.getStartTime().compareTo(recordB.getStartTime());
        }
    }

    /**
     * Holds the timeout tasks, each registered under its sequence number in the "PRECORD_INDEX"
     * group; every cleanup path cancels by that same pair.
     */
    private ScheduledManager scheduleManager = ScheduledManager.getInstance();

    @Autowired
    private CommonManager commonManager;

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    @Override
    public void queryRecord(final NssCmd msg) throws EIVSException {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        // The XML body carries a PagerModel whose query map supplies CAMERACODE, FROMTIME, TOTIME,
        // RECORDTYPE and RECORDMETHOD.
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg)) {
            throw new EIVSException("5001", "receive xmlMsg error");
        }
        NssRecordQueryReqBean nssRecordQueryReqBean = parseXmlMsg(xmlMsg);
        PagerModel pagerModel = nssRecordQueryReqBean.getPagerModel();
        Map<String, Object> map = pagerModel.getQueryMap();
        // FROMTIME and TOTIME must both match yyyyMMddHHmmss, for example 20230101120000. A
        // missing or malformed value goes to the ParseException branch.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        long startLong = 0;
        long endLong = 0;
        String startTime = (String) map.get("FROMTIME");
        String endTime = (String) map.get("TOTIME");
        try {
            Date startDate = dateFormat.parse(startTime);
            Date endDate = dateFormat.parse(endTime);

            LOGGER.info("queryRecord", "startTime:" + startTime + ", endTime:" + endTime);

            startLong = startDate.getTime();
            endLong = endDate.getTime();
            // The allowed window in milliseconds. For example, 7 search days gives 7 * 24 * 3600 *
            // 1000 = 604 800 000 ms. A longer span is refused without contacting any domain.
            long searchTime = Pcg.getRecordSearchDay() * 24L * 60 * 60 * 1000L;
            if ((endLong - startLong) > searchTime) {
                // The request is rejected with an empty body and this result code, and no session
                // is created.
                CommonMethod.nssSendMsg(msg, NssMsgType.NSS_GET_RECORD_LIST_RSP, "", 279139020);
                return;
            }
        } catch (ParseException e) {
            LOGGER.error("queryRecord", "date parse failed.", e);
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_GET_RECORD_LIST_RSP, "", 279140000);
            return;
        }

        // 查询对应的外域编码
        String localId = nssRecordQueryReqBean.getCameraCode() + "#" + nssRecordQueryReqBean.getExternDoaminId();
        ShareDevInfoBean resultBean = shareResInfoDao.getShareResInfoByLocalDevCode(localId);
        // A share record found under "camera#domainId" names the external domain by its code.
        // Without one, the numeric domain id from CAMERACODE is looked up in memory.
        ExternDomainInfo exdomainInfo = null != resultBean
                ? commonManager.getExternDomainInfo(resultBean.getExDomainCode())
                : DomainInfoMemory.getInstance().getExdomainInfoById(
                        Integer.parseInt(nssRecordQueryReqBean.getExternDoaminId()));

        // Milestone is answered in this same call and needs no session or timer. Its times are
        // moved from UTC to local before the records are queried and clipped.
        if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_MILESTONE == exdomainInfo.getProtocolType()) {
            startTime = StringUtil.utc2Local(startTime, "yyyyMMddHHmmss", "yyyyMMddHHmmss");
            endTime = StringUtil.utc2Local(endTime, "yyyyMMddHHmmss", "yyyyMMddHHmmss");
            LOGGER.info("queryRecord", "utc2Local, startTime:" + startTime + ", endTime:" + endTime);

            // If the converted strings fail to parse, startLong and endLong keep the UTC values
            // parsed above, and the query still goes ahead.
            try {
                startLong = dateFormat.parse(startTime).getTime();
                endLong = dateFormat.parse(endTime).getTime();
            } catch (Exception e) {
                LOGGER.error("queryRecord", "milestone date parse failed.", e);
            }

            processMilestoneRecordQuery(exdomainInfo, nssRecordQueryReqBean, startLong, endLong, msg);
            return;
        }

        // The new sequence number keys the session, the saved domain info and the timer. For DB33
        // it is also sent as the SIP session id, so the reply can be matched to this request.
        int sipMsgSeq = MsgSeqManager.getliveMsgSeq();
        nssRecordQueryReqBean.setSipMsgSeq(sipMsgSeq);

        LOGGER.info("queryRecord", "receive record query request. camercode:"
                + nssRecordQueryReqBean.getCameraCode() + ", msgSeq:" + sipMsgSeq);

        // The session stores the original NssCmd, so any later path (reply, error or timeout) can
        // answer the NSS side. It also stores the 1-based page bounds used to decide when enough
        // records have arrived.
        RecordQuerySessionBean recordQuerySessionBean = new RecordQuerySessionBean();
        recordQuerySessionBean.setCurrNum(0);
        recordQuerySessionBean.setSumNum(0);
        recordQuerySessionBean.setFormIndex(nssRecordQueryReqBean.getFromIndex());
        recordQuerySessionBean.setToIndex(nssRecordQueryReqBean.getToIndex());
        recordQuerySessionBean.setExternId(nssRecordQueryReqBean.getExternDoaminId());
        recordQuerySessionBean.setRecordMethod((String) nssRecordQueryReqBean.getPagerModel().getQueryMap()
                .get("RECORDMETHOD"));
        recordQuerySessionBean.setMsg(msg);
        recordQuerySessionBean.setCameraCode(nssRecordQueryReqBean.getCameraCode());

        SipUrlBean sipUrlBean = buildRecordQuerySipUrlBean(nssRecordQueryReqBean.getExternDoaminId());

        ExternDomainInfo externDomain = commonManager.createExternDomainInfo(sipUrlBean.getExternDomainInfo(),
                nssRecordQueryReqBean.getCameraCode());

        // The session and domain info are stored before any SIP message is sent, so an early reply
        // can still find them.
        sessionMap.put(sipMsgSeq, recordQuerySessionBean);
        MediaClientManager.saveMediaExdomainInfo(sipMsgSeq + "", externDomain); // 保存外域信息

        RecordQueryTimeTask recordQueryTimeTask = new RecordQueryTimeTask(sipMsgSeq);
        scheduleManager.schedule(recordQueryTimeTask, SIP_MESSAGE_RESP_TIMEOUT * 1000L, sipMsgSeq,
                "PRECORD_INDEX");

        String recordType = getQueryRecordType(nssRecordQueryReqBean.getPagerModel().getQueryMap());

        // A comma means two type names, such as "manual,alarm", so two SIP queries are sent.
        // getQueryRecordType turns "111" into "all", so a split here always gives exactly two
        // names.
        if (recordType.contains(RECORD_TYPE_SPLIT_FLAG)) {
            recordQuerySessionBean.setNeedCombinate(true);

            int sipMsgSeqB = MsgSeqManager.getliveMsgSeq();
            recordQuerySessionBean.setBrotherSeq(sipMsgSeqB);

            RecordQuerySessionBean recordQuerySessionBeanB = new RecordQuerySessionBean();
            // The brother session takes a copy of the first session's request data, and the two
            // point at each other through brotherSeq. Whichever finishes second merges both record
            // lists in updateRecordInfo.
            recordQuerySessionBeanB.setRecordQuerySessionData(recordQuerySessionBean);
            recordQuerySessionBeanB.setBrotherSeq(sipMsgSeq);
            sessionMap.put(sipMsgSeqB, recordQuerySessionBeanB);

            MediaClientManager.saveMediaExdomainInfo(sipMsgSeqB + "", externDomain); // 保存外域信息

            RecordQueryTimeTask recordQueryTimeTaskB = new RecordQueryTimeTask(sipMsgSeqB);
            scheduleManager.schedule(recordQueryTimeTaskB, SIP_MESSAGE_RESP_TIMEOUT * 1000L, sipMsgSeqB,
                    "PRECORD_INDEX");

            String[] type = recordType.split(RECORD_TYPE_SPLIT_FLAG);
            // The first type goes out under sipMsgSeq. The bean's sequence is then switched to
            // sipMsgSeqB, so the second query's DB33 session id matches the brother's session.
            queryDeviceRecordByType(msg, nssRecordQueryReqBean, type[0], sipUrlBean);

            nssRecordQueryReqBean.setSipMsgSeq(sipMsgSeqB);
            queryDeviceRecordByType(msg, nssRecordQueryReqBean, type[1], sipUrlBean);
        } else {
            queryDeviceRecordByType(msg, nssRecordQueryReqBean, recordType, sipUrlBean);
        }
    }

    /**
     * Builds Milestone credentials for the camera and asks for records around the middle of the
     * window. It clips each record to [startTime, endTime], cuts out the requested page and
     * replies to NSS right away with result code 0.
     */
    private void processMilestoneRecordQuery(ExternDomainInfo exdomainInfo, NssRecordQueryReqBean recordQueryInfo,
            long startTime, long endTime, final NssCmd msg) {
        String localId = recordQueryInfo.getCameraCode() + "#" + recordQueryInfo.getExternDoaminId();
        ShareDevInfoBean resultBean = shareResInfoDao.getShareResInfoByLocalDevCode(localId);

        String cameraId = recordQueryInfo.getCameraCode();

        // Without a share record, the camera code and port 80 are used. With one, the share
        // record's IPC device id and any port in its address are used instead.
        int cameraPort = 80;
        if (null != resultBean) {
            cameraId = resultBean.getIpcDeviceId();
            // The share record's address is expected in host:port form. Without a share record,
            // the camera code and port 80 are used, and without a port in the address, port 80.
            String[] addressParts = resultBean.getAddress().split(":");
            if (addressParts.length > 1) {
                cameraPort = Integer.parseInt(addressParts[1]);
            }
        }

        AuthInfo authInfo = MilestoneUtils.buildAuthInfo(exdomainInfo, cameraId, cameraPort);
        // 设置查询服务器的时间段
        long timeSpan = (endTime - startTime) / 2L; // 查询的时间段取一半
        long centerTime = startTime + timeSpan; // 查询的中心时间，北向的开始时间和结束时间的中间

        final String recordMethod = (String) recordQueryInfo.getPagerModel().getQueryMap().get("RECORDMETHOD");
        List<RecordDataBean> recordList = MilestoneAdapter.queryRecordInfo(authInfo, centerTime, timeSpan, recordMethod);

        // Orders records by start time, and by end time when starts are equal, before they are
        // clipped.
        Collections.sort(recordList, new Comparator<RecordDataBean>() {
            @Override
            public int compare(RecordDataBean o1, RecordDataBean o2) {
                Long start1 = DateUtils.getTime(o1.getStartTime(), "yyyyMMddHHmmss");
                Long end1 = DateUtils.getTime(o1.getEndTime(), "yyyyMMddHHmmss");
                Long start2 = DateUtils.getTime(o2.getStartTime(), "yyyyMMddHHmmss");
                Long end2 = DateUtils.getTime(o2.getEndTime(), "yyyyMMddHHmmss");

                int result = start1.compareTo(start2);
                if (result == 0) {
                    result = end1.compareTo(end2);
                }

                return result;
            }
        });

        // Clips records to the query window, with times compared in the same units as startTime
        // and endTime. A record that only touches the window, such as end == startTime, is
        // removed. Example window 10:00–12:00: a record from 09:30 to 10:30 becomes 10:00–10:30,
        // and a record from 09:00 to 13:00 becomes 10:00–12:00.
        Iterator<RecordDataBean> iterator = recordList.iterator();
        while (iterator.hasNext()) {
            RecordDataBean recordData = iterator.next();
            long start = DateUtils.getTime(recordData.getStartTime(), "yyyyMMddHHmmss");
            long end = DateUtils.getTime(recordData.getEndTime(), "yyyyMMddHHmmss");
            if (end <= startTime || endTime <= start){
                iterator.remove();
                continue;
            } else if (startTime < end && startTime > start) {
                // startTime is in milliseconds, so it is divided by 1000 before being formatted.
                recordData.setStartTime(DateUtils.minitimeToStr(startTime / 1000L, "yyyyMMddHHmmss"));
                if (endTime <= end) {
                    recordData.setEndTime(DateUtils.minitimeToStr(endTime / 1000L, "yyyyMMddHHmmss"));
                }
                continue;
            } else if (endTime > start && endTime < end) {
                recordData.setEndTime(DateUtils.minitimeToStr(endTime / 1000L, "yyyyMMddHHmmss"));
                if (startTime >= start) {
                    recordData.setStartTime(DateUtils.minitimeToStr(startTime / 1000L, "yyyyMMddHHmmss"));
                }
                continue;
            }
        }

        // The page is a subList view of the clipped and re-sorted list. sumNum still reports the
        // count of every clipped record, not only the page.
        List<RecordDataBean> filterList = analyseRecordList(recordList, recordQueryInfo.getFromIndex(),
                recordQueryInfo.getToIndex());
        LOGGER.info("processMilestoneRecordQuery", "filterList:" + filterList);

        SipRecordQueryRespBean recordBean = new SipRecordQueryRespBean();
        recordBean.setSumNum(recordList.size());
        recordBean.setFromIndex(recordQueryInfo.getFromIndex());
        recordBean.setToIndex(recordQueryInfo.getToIndex());
        recordBean.setCameraCode(recordQueryInfo.getCameraCode());
        recordBean.setRecordList(filterList);

        String xmlrsp = PcgToSmuRspTrans.constructRecordQueryResponse(recordBean, exdomainInfo.getId() + "");
        LOGGER.info("processMilestoneRecordQuery", "record info response to SMU:\n" + xmlrsp);
        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_GET_RECORD_LIST_RSP, xmlrsp, 0);
    }
    
    @Override
    public void processRecordQueryRespRequest(SipMsgRspBean sipMsgRspBean) throws EIVSException {

        int msgSeq = sipMsgRspBean.getMsgSeq();

        Object object = MsgTransHandler.executeSipRespXmlToBean(sipMsgRspBean.getSipContent(),
                sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType());

        // The session may already be gone, for example after a timeout or after its brother
        // finished. Later chunks then find null here.
        RecordQuerySessionBean sessionBean = sessionMap.get(msgSeq);
        if (null != object && object instanceof SipRecordQueryRespBean) {
            SipRecordQueryRespBean sipRecordQueryRespBean = (SipRecordQueryRespBean) object;
            LOGGER.info("processRecordQueryRespRequest", "sipRecordQueryRespBean:" + sipRecordQueryRespBean);

            String result = sipRecordQueryRespBean.getResultCode();
            if (null != sessionBean) {
                String xmlrsp = "";
                if ("0".equals(result)) {
                    // updateRecordInfo returns true only when this session has its needed count
                    // and either has no brother, has a finished brother, or its brother's session
                    // is gone. Otherwise the session waits for more chunks and its timer keeps
                    // running.
                    if (updateRecordInfo(msgSeq, sipRecordQueryRespBean,
                            Integer.parseInt(sipMsgRspBean.getProtocolType()), sessionBean.getRecordMethod())) {
                        RecordQuerySessionBean sessionBeanTemp = sessionMap.get(msgSeq);

                        // This is the bean built up across chunks. For GB28181 protocols its list
                        // has already been cut down to the requested page.
                        SipRecordQueryRespBean temp = sessionBeanTemp.getSipRecordQueryRespBean();
                        temp.setSumNum(sessionBeanTemp.getSumNum());
                        temp.setFromIndex(sessionBeanTemp.getFormIndex());
                        temp.setToIndex(sessionBeanTemp.getToIndex());
                        temp.setCameraCode(sipRecordQueryRespBean.getCameraCode());

                        temp.setCameraName(sipRecordQueryRespBean.getCameraName());

                        // Once the merged reply is sent, the brother's session, domain info and
                        // timer are dropped, so its later chunks or its timeout cause no second
                        // reply.
                        if (sessionBeanTemp.isNeedCombinate()) {
                            MediaClientManager.removeMediaExdomainInfo(sessionBeanTemp.getBrotherSeq() + "");
                            sessionMap.remove(sessionBeanTemp.getBrotherSeq());
                            scheduleManager.cancelTimerTask(sessionBeanTemp.getBrotherSeq(),
                                    "PRECORD_INDEX");
                        }

                        xmlrsp = PcgToSmuRspTrans.constructRecordQueryResponse(sessionBeanTemp
                                .getSipRecordQueryRespBean(), sessionBeanTemp.getExternId());
                        LOGGER.info("record info response to SMU:\n" + xmlrsp);
                        // The result code passed here is always 0, because this branch runs only
                        // when the result equals "0".
                        CommonMethod.nssSendMsg(sessionBean.getMsg(), NssMsgType.NSS_GET_RECORD_LIST_RSP, xmlrsp, Integer
                                .parseInt(sipRecordQueryRespBean.getResultCode()));

                        MediaClientManager.removeMediaExdomainInfo(msgSeq + "");
                        sessionMap.remove(msgSeq);
                        scheduleManager.cancelTimerTask(msgSeq, "PRECORD_INDEX");
                    } else {
                        LOGGER.info("record info receive not finished. msgSeq:" + msgSeq);
                    }
                } else {
                    // A non-zero result ends both halves of a combined query. The NSS side gets an
                    // empty body carrying the domain's result code.
                    LOGGER.info("processRecordQueryRespRequest", "parameter validate failed.");
                    if (sessionBean.isNeedCombinate()) {
                        MediaClientManager.removeMediaExdomainInfo(sessionBean.getBrotherSeq() + "");
                        sessionMap.remove(sessionBean.getBrotherSeq());
                        scheduleManager.cancelTimerTask(sessionBean.getBrotherSeq(), "PRECORD_INDEX");
                    }
                    CommonMethod.nssSendMsg(sessionBean.getMsg(), NssMsgType.NSS_GET_RECORD_LIST_RSP, xmlrsp, Integer
                            .parseInt(sipRecordQueryRespBean.getResultCode()));
                    MediaClientManager.removeMediaExdomainInfo(msgSeq + "");
                    sessionMap.remove(msgSeq);
                    scheduleManager.cancelTimerTask(msgSeq, "PRECORD_INDEX");
                }
            } else {
                LOGGER.error("sessionBean is null.");
            }
        } else {
            // The body did not parse as a record response. The NSS side gets result code 1 if a
            // session still exists, and only this sequence number is cleaned up.
            if (null != sessionBean) {
                CommonMethod.nssSendMsg(sessionBean.getMsg(), NssMsgType.NSS_GET_RECORD_LIST_RSP, null, 1);
            }

            sessionMap.remove(msgSeq);
            MediaClientManager.removeMediaExdomainInfo(msgSeq + "");
            scheduleManager.cancelTimerTask(msgSeq, "PRECORD_INDEX");
        }
    }

    @Override
    public void doErrorResponse(SipMessage sipMessage) {
        LOGGER.error("send record query msg to externdomain error response.");
        String msgSeq = sipMessage.getSessionId();
        ExternDomainInfo externDomain = MediaClientManager.getExdomainInfoByRequestId(msgSeq);
        if (externDomain != null && (externDomain.getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)) {
            RecordQuerySessionBean sessionBean = sessionMap.get(Integer.parseInt(msgSeq));
            CommonMethod.nssSendMsg(sessionBean.getMsg(), NssMsgType.NSS_GET_RECORD_LIST_RSP, null, 1);
            MediaClientManager.removeMediaExdomainInfo(msgSeq);
            sessionMap.remove(Integer.parseInt(msgSeq));
            scheduleManager.cancelTimerTask(Integer.parseInt(msgSeq), "PRECORD_INDEX");

        }
    }

    @Override
    public void doSuccessResponse(SipMessage sipMessage) {
        String msgSeq = sipMessage.getSessionId();
        ExternDomainInfo externDomain = MediaClientManager.getExdomainInfoByRequestId(msgSeq);
        if (externDomain != null && (externDomain.getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)) {
            RecordQuerySessionBean sessionBean = sessionMap.get(Integer.parseInt(msgSeq));
            LOGGER.info("sip str 2 bean null null null sipStr: " + sipMessage.getContent());
            Object object = MsgTransHandler.executeSipRespXmlToBean(sipMessage.getContent(),
                    externDomain.getProtocolType() + "", "Do_FileList");
            if (object instanceof SipRecordQueryRespBean) {
                SipRecordQueryRespBean gSipRecordQueryRespBean = (SipRecordQueryRespBean) object;
                gSipRecordQueryRespBean.setCameraCode(sessionBean.getCameraCode());
                String xmlrsp = PcgToSmuRspTrans.constructRecordQueryResponse(gSipRecordQueryRespBean, externDomain.getId() + "");
                LOGGER.info("record info response to SMU:\n" + xmlrsp);
                CommonMethod.nssSendMsg(sessionBean.getMsg(), NssMsgType.NSS_GET_RECORD_LIST_RSP, xmlrsp, Integer.parseInt(gSipRecordQueryRespBean.getResultCode()));
            } else {
                CommonMethod.nssSendMsg(sessionBean.getMsg(), NssMsgType.NSS_GET_RECORD_LIST_RSP, null, 1);
            }
            // Clears this sequence number's session, domain info and timer after the reply.
            removeRecordCach(msgSeq);
        }
    }

    /**
     * Shared cleanup for the DB33 paths. The sequence number arrives as the SIP session id string
     * and is parsed back to the int map key.
     */
    private void removeRecordCach(String msgSeq) {
        MediaClientManager.removeMediaExdomainInfo(msgSeq);
        sessionMap.remove(Integer.parseInt(msgSeq));
        scheduleManager.cancelTimerTask(Integer.parseInt(msgSeq), "PRECORD_INDEX");
    }
    /**
     * Sends one SIP record query for one type. It writes the type and the converted external
     * camera code into the shared request bean, so later uses of that bean see the changed values.
     */
    private void queryDeviceRecordByType(final NssCmd msg, NssRecordQueryReqBean nssRecordQueryReqBean,
            String recordType, SipUrlBean sipUrlBean) throws EIVSException {
        nssRecordQueryReqBean.getPagerModel().getQueryMap().put("RECORDTYPE", recordType);
        // 转换为sip消息
        int protocolType = sipUrlBean.getExternDomainInfo().getProtocolType();

        String cameraCode = nssRecordQueryReqBean.getCameraCode();
        // Maps the NSS camera code to the device id the external domain knows, using the domain's
        // connection code.
        String exCameraCode = commonManager
                .convertToIpcDeviceId(sipUrlBean.getExternDomainInfo().getConnDomainCode(), cameraCode);
        nssRecordQueryReqBean.setCameraCode(exCameraCode);
        String reqData = MsgTransHandler.executeHttpToSipReq(nssRecordQueryReqBean, String.valueOf(protocolType), String
                .valueOf(msg.getMsgType()));

        LOGGER.info("queryDeviceRecordByType", " trans obj to sip req , after trans : xml "
                + MsgUtil.filterPwdLogMessage(reqData));

        SipMsgBean sipMsgBean = commonManager.buildRecordQuerySipBean(nssRecordQueryReqBean, reqData);
        // 补录录像根据sip消息中的设备编码查询外域编码
        String recordMethod = (String) nssRecordQueryReqBean.getPagerModel().getQueryMap().get("RECORDMETHOD");
        // Supplementary records (RECORDMETHOD "1"), domains with recLocationControl 0, and DB33
        // domains all clear the to-used flag and set the converted camera code on the SIP bean.
        if ("1".equals(recordMethod) || 0 == sipUrlBean.getExternDomainInfo().getRecLocationControl()
                || protocolType == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33) {
            sipMsgBean.setToUsed(false);
            sipMsgBean.setCameraCode(nssRecordQueryReqBean.getCameraCode());
        }
        // DB33 carries the sequence number as its session id and uses an Application/DDCP body.
        // Its answers come back through doSuccessResponse and doErrorResponse; other protocols
        // answer through processRecordQueryRespRequest.
        if (protocolType == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33) {
            sipMsgBean.setSessionId(String.valueOf(nssRecordQueryReqBean.getSipMsgSeq()));
            sipMsgBean.setFromUsed(false);
            sipMsgBean.setContextType("Application/DDCP");
            SipAdapter.sendDoMessage(sipUrlBean, sipMsgBean, this);
        } else {
            SipAdapter.sendMessage(sipUrlBean, sipMsgBean, this);
        }
    }

    /**
     * Pairs the external domain, looked up by its numeric id, with the local protocol settings for
     * that domain's protocol type.
     */
    private SipUrlBean buildRecordQuerySipUrlBean(String externDomainId) throws EIVSException {

        ExternDomainInfo externDoaminInfo = DomainInfoMemory.getInstance().getExdomainInfoById(
                Integer.parseInt(externDomainId));

        DomainProtocolInfo locdomainInfo = DomainInfoMemory.getInstance().getDomainProtocolInfo(
                externDoaminInfo.getProtocolType());

        SipUrlBean sipUrlBean = new SipUrlBean();
        sipUrlBean.setDomainProtocolInfo(locdomainInfo);
        sipUrlBean.setExternDomainInfo(externDoaminInfo);
        return sipUrlBean;
    }

    /**
     * Adds one SIP chunk to the session and reports whether the reply can now be built. It is
     * synchronized, so chunks for the two halves of a combined query are not merged at the same
     * time.
     */
    private synchronized boolean updateRecordInfo(int msgSeq, SipRecordQueryRespBean sipRecordQueryRespBean,
            int protocolType, String recordMethod) {

        RecordQuerySessionBean sessionBean = sessionMap.get(msgSeq);
        if (null != sessionBean) {
            SipRecordQueryRespBean sipRecordQueryRespBeanTemp = sessionBean.getSipRecordQueryRespBean();
            if (null == sipRecordQueryRespBeanTemp) {
                sipRecordQueryRespBeanTemp = new SipRecordQueryRespBean();

            }

            List<RecordDataBean> recordList = sipRecordQueryRespBeanTemp.getRecordList();

            // The first chunk starts a new list. Each later chunk is appended to the list kept in
            // the session's bean, and every record is stamped with the request's record method.
            if (!ListUtils.isListNotEmpty(recordList)) {
                recordList = new ArrayList<RecordDataBean>();
            }

            List<RecordDataBean> tempList = sipRecordQueryRespBean.getRecordList();
            if (ListUtils.isListNotEmpty(tempList)) {
                for (RecordDataBean record : tempList) {
                    record.setRecordMethod(recordMethod);
                    recordList.add(record);
                }
            }

            sipRecordQueryRespBeanTemp.setRecordList(recordList);
            // sumNum comes from the latest chunk, while currNum counts every record received so
            // far.
            sessionBean.setSumNum(sipRecordQueryRespBean.getSumNum());

            int recordSize = recordList.size();
            sessionBean.setCurrNum(recordSize);
            sessionBean.setSipRecordQueryRespBean(sipRecordQueryRespBeanTemp);

            LOGGER.info("processRecordQueryRespRequest", "MillisTime[" + System.currentTimeMillis()
                    + "] RecordQuerySessionBean:" + sessionBean + ",currentNum is" + recordSize);

            int number = getNeedReceiveRecordNum(sessionBean.getSumNum(), sessionBean.getFormIndex(), sessionBean
                    .getToIndex(), protocolType);

            // Example for a non-GB28181 protocol: sumNum 30 with page 11–20 needs 10 records.
            // Chunks of 6 and then 4 give recordSize 6 (keep waiting), then 10 (done).
            if (recordSize >= number) {
                sessionBean.setReceiveOver(true);

                if (sessionBean.isNeedCombinate()) {
                    RecordQuerySessionBean brotherSessionBean = sessionMap.get(sessionBean.getBrotherSeq());

                    // The brother's session is gone, having been removed by timeout or cleanup, so
                    // this session replies with its own records only.
                    if (null == brotherSessionBean) {
                        LOGGER.info("brotherSessionBean is null. sessionMap:" + sessionMap);
                        return true;
                    }

                    // The brother has not finished yet. This session stays marked as received
                    // over, and the brother's last chunk will merge both lists.
                    if (!brotherSessionBean.isReceiveOver()) {
                        return false;
                    }

                    // The two sums are added together and the brother's records are appended,
                    // giving one combined total and list for the reply.
                    sessionBean.setSumNum(sessionBean.getSumNum() + brotherSessionBean.getSumNum());
                    sipRecordQueryRespBeanTemp.setSumNum(sessionBean.getSumNum());
                    recordList.addAll(brotherSessionBean.getSipRecordQueryRespBean().getRecordList());
                }

                // GB28181 domains send every record, so the full list is sorted and cut down to
                // the requested page here. Other protocols already sent only the page.
                if (protocolType == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181 || protocolType == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX) {
                    List<RecordDataBean> list = analyseRecordList(recordList, sessionBean.getFormIndex(), sessionBean
                            .getToIndex());
                    sipRecordQueryRespBeanTemp.setRecordList(list);
                }
                return true;
            } else {
                return false;
            }
        } else {
            LOGGER.error("sessionBean is null.");
            return false;
        }
    }

    /**
     * Works out how many records must arrive before the reply is ready; fromIndex and toIndex are
     * 1-based and inclusive. For example, with from 11 and to 20: realNum 15 needs 5, and realNum
     * 30 needs 10.
     */
    private int getNeedReceiveRecordNum(int realNum, int fromIndex, int toIndex, int protocolType) {

        int needReceiveRecordNum = 0;

        // 协议类型3和4需要全部返回
        if (protocolType == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181 || protocolType == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX) {
            needReceiveRecordNum = realNum;
        } else {
            // When realNum is below fromIndex, neither branch matches and 0 is returned, so the
            // first chunk already completes the session.
            if (fromIndex <= realNum && realNum < toIndex) {
                needReceiveRecordNum = realNum - fromIndex + 1;
            } else if (toIndex <= realNum) {
                needReceiveRecordNum = toIndex - fromIndex + 1;
            }
        }

        return needReceiveRecordNum;
    }

    /**
     * Sorts recordList in place by start time and returns the 1-based, inclusive page from
     * fromIndex to toIndex as a view over that list. For example, size 5 with page 3–10 gives
     * subList(2, 5), which is records 3 to 5. fromIndex must be at least 1.
     */
    private List<RecordDataBean> analyseRecordList(List<RecordDataBean> recordList, int fromIndex, int toIndex) {

        List<RecordDataBean> result = new ArrayList<RecordDataBean>();
        if (null != recordList && !recordList.isEmpty()) {
            Collections.sort(recordList, new StartTimeComparator());

            int size = recordList.size();
            if (fromIndex <= size) {
                toIndex = Math.min(toIndex, size);

                result = recordList.subList(fromIndex - 1, toIndex);
            } else {
                // A fromIndex past the end of the list, such as 6 of 5, gives an empty page. A
                // null or empty input also gives an empty list.
                result = new ArrayList<RecordDataBean>();
            }
        }

        return result;
    }

    /**
     * Turns the NSS XML into a request bean. CAMERACODE has the form "camera#domainId" and is
     * split at its first '#', so "cam01#12" becomes camera "cam01" and domain "12".
     */
    private NssRecordQueryReqBean parseXmlMsg(String xmlMsg) throws EIVSException {

        PagerModel pagerModel = CommonMethod.decodeXML(xmlMsg);
        if (null == pagerModel) {
            throw new EIVSException("5001", "receive xmlMsg error");
        }

        String srcCode = (String) pagerModel.getQueryMap().get("CAMERACODE");
        if (!srcCode.contains("#")) {
            throw new EIVSException("2", "camera code error");
        }

        String cameraCode = srcCode.substring(0, srcCode.indexOf("#"));
        String externId = srcCode.substring(srcCode.indexOf("#") + 1, srcCode.length());

        NssRecordQueryReqBean nssRecordQueryReqBean = new NssRecordQueryReqBean();
        nssRecordQueryReqBean.setRecordQueryData(cameraCode, externId, pagerModel);
        return nssRecordQueryReqBean;
    }

    /**
     * Fires SIP_MESSAGE_RESP_TIMEOUT seconds after a query is sent. Each half of a combined query
     * has its own task.
     */
    private class RecordQueryTimeTask extends TimerTask {

        private int msgSeq;

        public RecordQueryTimeTask(int msgSeq) {
            this.msgSeq = msgSeq;
        }

        @Override
        public void run() {
            LOGGER.info("RecordQueryTimeTask", "start RecordQuery timmer task, timertask id is " + msgSeq);
            RecordQuerySessionBean sessionBean = sessionMap.get(msgSeq);
            // The NSS side gets result code 1 only if the session is still pending. A session
            // already answered and removed gets no second reply.
            if (null != sessionBean) {
                CommonMethod.nssSendMsg(sessionBean.getMsg(), NssMsgType.NSS_GET_RECORD_LIST_RSP, null, 1);
            }

            // Only this sequence number is cleared here; a brother session times out through its
            // own task.
            sessionMap.remove(msgSeq);
            MediaClientManager.removeMediaExdomainInfo(msgSeq + "");
            scheduleManager.cancelTimerTask(msgSeq, "PRECORD_INDEX");
            LOGGER.info("RecordQueryTimeTask", "response timeout. msgSeq[" + msgSeq + "]");
        }
    }

    /**
     * RECORDTYPE is a three-character flag string in the order manual, time, alarm. For example,
     * "101" gives "manual,alarm" and "010" gives "time", while "111", "000" or null give "all".
     */
    private String getQueryRecordType(Map<String, Object> queryMap) {
        String type = "all";

        StringBuffer sb = new StringBuffer();
        String recordType = (String) queryMap.get("RECORDTYPE");

        if (!"111".equals(recordType)) {
            String[] rTypes = { "manual", "time", "alarm" };
            for (int i = 0; i < rTypes.length; i++) {
                // Any value other than null and "111" must be at least three characters long,
                // because charAt reads positions 0 to 2.
                if (recordType != null && recordType.charAt(i) == '1') {
                    sb.append(rTypes[i] + RECORD_TYPE_SPLIT_FLAG);
                }
            }

            // Removes the trailing separator: "manual,alarm," becomes "manual,alarm".
            if (sb.length() > 0) {
                type = sb.substring(0, sb.lastIndexOf(RECORD_TYPE_SPLIT_FLAG));
            }
        }
        return type;
    }
}
