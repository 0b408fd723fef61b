/*
 * Loads an alarm status file into a concurrent map, creating the file when it does not exist. Each
 * non-empty line with exactly three comma-separated fields becomes an entry: an
 * AlarmStatusFileInfoBean built from the first two fields is the key, and the third field is the
 * value. Other lines are skipped. A missing file yields an empty map after its directory and file
 * are created. An IOException is logged, and whatever was loaded up to that point is returned.
 */
package com.huawei.pcg.sys.alarm;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.protocol.nss.bean.AlarmStatusFileInfoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang.StringUtils;

public final class AlarmFileLoader
{
    /**
     * 日志对象
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Private constructor: the class is used only through its static method.
     */
    private AlarmFileLoader()
    {
    }
    
    /**
     * 加载告警状态文件到内存
     * 
     * @return 告警状态映射
     */
    public static Map<AlarmStatusFileInfoBean, String> loadFile(String alarmStatusFilePath)
    {
        LOGGER.info("loadFile", "starts to load alarm status file ...");
        Map<AlarmStatusFileInfoBean, String> alarmStatusMap = new ConcurrentHashMap<AlarmStatusFileInfoBean, String>();
        String filePath = alarmStatusFilePath;
        // 兼容windows和linux
        filePath = filePath.replace("/", File.separator);
        File file = FileUtils.getFile(filePath);
        boolean res = true;
        FileInputStream  fis = null;
        InputStreamReader isr=null;
        try
        {
            if (file == null)
            {
                return alarmStatusMap;
            }
            else if (!file.exists())
            {
                // Only the direct parent is created, with mkdir, so one missing level at most. If
                // the directory already exists, res stays true. Because of the &&, createNewFile
                // runs only when res is true. Either way the map returned is empty.
                String fileDir = file.getParent();
                File dir = new File(fileDir);
                if (!dir.exists()) {
                    res = dir.mkdir();
                }
                res = res && file.createNewFile();
                if(!res){
                    LOGGER.error("make dir fail.");
                }
            }
            else
            {
                fis = FileUtils.openInputStream(file);
                isr = new InputStreamReader(fis,
                        "UTF-8");
                LineIterator itr = new LineIterator(isr);
                while (itr.hasNext()){
                    String line = itr.nextLine();
                    if (StringUtils.isEmpty(line))
                    {
                        continue;
                    }
                    // For example, "A,k,1" maps key (A,k) to "1", while "A,k" and "A,k,1,x" are
                    // skipped. split drops trailing empty fields, so "A,k," has two fields and is
                    // skipped too.
                    String[] tmp = line.split(",");
                    if (3 == tmp.length)
                    {
                        AlarmStatusFileInfoBean info = new AlarmStatusFileInfoBean();
                        info.setAlarmType(tmp[0]);
                        info.setFlagKey(tmp[1]);
                        alarmStatusMap.put(info, tmp[2]);
                    }
                }
                LOGGER.info("loadFile", "load alarm status to memery success.");
            }
        }
        catch (IOException e)
        {
            // Entries read before the failure stay in the returned map.
            LOGGER.error("loadFile", "load alarm status to memery fail. ", e);
        }finally {
            if(null != isr){
                try{
                    isr.close();
                }catch (IOException e){
                    LOGGER.error("loadFile","close file isr fail.",e);
                }

            }
            // The stream is closed separately so it is still released when the reader was never
            // created, for example when the reader constructor throws.
            if(null != fis){
                try{
                    fis.close();
                }catch (IOException e){
                    LOGGER.error("loadFile","close file fis fail.",e);
                }
            }
        }
        return alarmStatusMap;
    }
}
