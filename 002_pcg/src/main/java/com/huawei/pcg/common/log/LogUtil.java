/*
 * Handles a log-level change command by decoding its XML body into a LogLevelInfoBean. It checks
 * that the command is addressed to this node and to the run log, then schedules a level switch at
 * a begin time and a return to INFO at an end time. The net element ID read from nss_net.xml must
 * equal moduleName#nodeCode from the message. One static Timer holds the pending switches; each
 * accepted request cancels and replaces it, so only the latest request's tasks stay pending. The
 * reply is NSS_SET_LOG_LEVEL_RSP with 0 when scheduled, 279141001 for another node, 279141002 for
 * a log type other than "run", or 279141005 for bad content.
 */
package com.huawei.pcg.common.log;

import com.huawei.nss.Conf;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssMessage;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.XmlTools;
import com.huawei.pcg.service.log.bean.LogLevelInfoBean;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.w3c.dom.Element;

/**
 * 修改日志级别工具类
 * <功能详细描述>
 * 
 */
public final class LogUtil
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Grade strings not listed here, such as "9", give a null level, and the request is refused.
     */
    private static Map<String, Level> levelsMap = new HashMap<String, Level>();
    
    private static Timer levleTimer = new Timer();
    /**
     * Grades 0 to 7 map onto four log4j levels, and several grades share one level; for example, 1
     * and 2 both give FATAL.
     */
    static
    {
        levelsMap.put("0", Level.FATAL);
        levelsMap.put("1", Level.FATAL);
        levelsMap.put("2", Level.FATAL);
        levelsMap.put("3", Level.ERROR);
        levelsMap.put("4", Level.WARN);
        levelsMap.put("5", Level.WARN);
        levelsMap.put("6", Level.INFO);
        levelsMap.put("7", Level.DEBUG);
    }
    
    private LogUtil()
    {
        
    }
    
    /**
     * 修改日志级别
     * @param msg 消息
     */
    public static void editLogLevel(NssCmd msg)
    {
        LogLevelInfoBean info = getLogLevelInfo(msg);
        int respCode = 0;
        try
        {
            if (null == info)
            {
                throw new EIVSException(String.valueOf(279141005),
                        "receive msg is error");
            }
            
            String localNetElementID = getLocalNetElementID();
            String netElementID = "";
            String moduleName = info.getModuleName();
            String nodeCode = info.getNodeCode();
            // Both parts are trimmed and joined with '#', so " mod " and " 01 " give "mod#01"; if
            // either part is empty the ID stays empty.
            if (StringUtils.isNotEmpty(moduleName) && StringUtils.isNotEmpty(nodeCode))
            {
                netElementID = moduleName.trim() + "#" + nodeCode.trim();
            }
            if (!localNetElementID.equals(netElementID))
            {
                LOGGER.error("receive ModuleName is " + info.getModuleName()
                        + ", NodeCode is " + info.getNodeCode());
                respCode = 279141001;
                
            }
            else
            {
                String logType = info.getLogType();
                if (StringUtils.isNotEmpty(logType))
                {
                    logType = logType.trim();
                }
                
                if ("run".equals(logType))
                {
                    String logGrade = info.getLogGrade();
                    String beginTime = info.getBeginTime();
                    String endTime = info.getEndTime();
                    // An unknown grade is refused like a bad time.
                    final Level level = levelsMap.get(logGrade);
                    Date begin = DateUtils.utcStrToLocalTime(beginTime);
                    Date end = DateUtils.utcStrToLocalTime(endTime);
                    Date now = new Date();
                    if (null == level || null == begin || null == end)
                    {
                        throw new EIVSException(String.valueOf(279141005),
                                "LogGrade, BeginTime or EndTime format error");
                    }
                    if (end.before(begin))
                    {
                        throw new EIVSException(String.valueOf(279141005),
                                "EndTime is befor BeginTime");
                    }
                    // A begin time already passed is moved to now, so the new level applies at
                    // once. For example, begin 10:00, end 11:00 and now 10:30 give a switch at
                    // 10:30 and a return to INFO at 11:00.
                    if (begin.before(now))
                    {
                        begin = now;
                    }
                    // An end equal to begin passes the earlier check because before() is strict;
                    // only an end already in the past is refused here.
                    if (end.before(now))
                    {
                        throw new EIVSException(String.valueOf(279141005),
                                "EndTime is befor Now");
                    }
                    
                    // Cancelling the old timer drops any switch or restore still pending from an
                    // earlier request. A cancelled Timer cannot take new tasks, so a fresh one is
                    // created.
                    if (null != levleTimer)
                    {
                        levleTimer.cancel();
                    }
                    levleTimer = new Timer();
                    
                    // Sets both the logger named runLogger and the logger from
                    // MyLogger.getLogger() to the requested level.
                    TimerTask bTask = new TimerTask()
                    {
                        
                        @Override
                        public void run(){
                                                        
                            MyLogger runLogger = MyLogger.getLogger("runLogger");
                            MyLogger debugLogger = MyLogger.getLogger();
                            runLogger.setLevel(level);
                            debugLogger.setLevel(level);
                            LOGGER.info("eidtLogLevel", "level:" + level + " set success");
                        }
                    };
                    
                    // Restores INFO on the loggers named runLogger and debugLogger when the end
                    // time arrives.
                    TimerTask eTask = new TimerTask()
                    {
                        
                        @Override
                        public void run(){
                                                        
                            MyLogger runLogger = MyLogger.getLogger("runLogger");
                            MyLogger debugLogger = MyLogger.getLogger("debugLogger");
                            runLogger.setLevel(Level.INFO);
                            debugLogger.setLevel(Level.INFO);
                            LOGGER.info("eidtLogLevel", "level:" + Level.INFO + " set success");
                        }
                    };                    
                    
                    // Both tasks run once, at their given dates, on the timer's single background
                    // thread.
                    levleTimer.schedule(bTask, begin);
                    
                    levleTimer.schedule(eTask, end);
                }
                else
                {
                    LOGGER.error("receive LogType is " + logType);
                    respCode = 279141002;
                }
            }
            
        }
        catch (EIVSException e)
        {
            LOGGER.error("editLogLevel", "receive msg is error", e);
            // Any EIVSException, whatever its own error code, is answered with this code.
            respCode = 279141005;//内部错误
        }
        // Sent after the try block, so refused and failed requests are answered too; the data
        // argument is null.
        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_SET_LOG_LEVEL_RSP, null, respCode);
    }
    
    /**
     * Reads the text of the first NetElementID element in nss_net.xml on each call.
     */
    private static String getLocalNetElementID()
    {
        String path = Conf.getFilePath("nss_net.xml");
        Element e = XmlTools.createRootElement(new File(path));
        return XmlTools.getNodeValue(e.getElementsByTagName("NetElementID").item(0));
    }
    
    private static LogLevelInfoBean getLogLevelInfo(NssCmd msg)
    {
        NssMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        // An empty decoded body yields null, which editLogLevel answers with 279141005.
        if (StringUtils.isEmpty(xmlMsg))
        {
            return null;
        }
        LOGGER.info("receive msg  trans id" + msg.getTransID());
        return XmlTools.transXml2Bean(xmlMsg, LogLevelInfoBean.class);
    }
}
