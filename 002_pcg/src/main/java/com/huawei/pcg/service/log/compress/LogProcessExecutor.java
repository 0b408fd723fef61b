/*
 * Singleton that, once runLogProcessTask is called, runs LogProcessTask on a single scheduler
 * thread with a fixed delay between runs. Each run visits the log4j loggers runLogger and
 * debugLogger. For every DateTimeRollingFileAppender it finds, the run does three things in order:
 * it queues rolled files and existing zips found beside the active file, zips the oldest queued
 * files once their count reaches maxBackupIndex, and, unless Pcg.isVCN5x0() is true, uploads the
 * queued zips over SFTP. The file queues belong to each appender and persist between runs, so one
 * scan continues the work left by the last. Calling runLogProcessTask twice schedules two tasks on
 * the same thread.
 */
package com.huawei.pcg.service.log.compress;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.log.DateTimeRollingFileAppender;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.FileUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.protocol.sftp.SFtpUtil;
import com.huawei.pcg.sys.alarm.PropertiesAlarmManager;
import com.huawei.pcg.sys.conf.Pcg;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * <p>
 * LogProcessExecutor
 * </p>
 * 
 */
public class LogProcessExecutor
{
    /**
     * LOGGER
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * LOG_SCAN_TIME
     */
    private static final long LOG_SCAN_TIME = 60000;

    /**
     * INSTANCE
     */
    private static final LogProcessExecutor INSTANCE = new LogProcessExecutor();

    /**
     * loggerList
     **/
    private static LinkedBlockingQueue<String> loggerList = new LinkedBlockingQueue<String>();

    /**
     * Only these two logger names are scanned; the static queue is shared by every LogProcessTask
     * run.
     */
    static
    {
        loggerList.add("runLogger");
        loggerList.add("debugLogger");
    }

    /**
     * schedule
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    /**
     * LogProcessExecutor.
     */
    private LogProcessExecutor()
    {
        super();
    }

    /**
     * getInstance
     *
     * @return LogProcessExecutor
     */
    public static LogProcessExecutor getInstance()
    {
        return INSTANCE;
    }

    /**
     * 执行处理Log的定时任务
     * 
     * @param logScanTime
     */
    public void runLogProcessTask(String logScanTime)
    {
        // LOG_SCAN_TIME (60000 ms) is handed to StringUtil.getLong as its default alongside the
        // configured text.
        long scanTime = StringUtil.getLong(logScanTime, LOG_SCAN_TIME);

        LOGGER.info("runLogProcessTask", "logScanTime" + logScanTime);

        // scanTime serves as both the initial delay and the pause between the end of one run and
        // the start of the next; if a run throws, the executor suppresses every later run.
        scheduledExecutorService.scheduleWithFixedDelay(new LogProcessTask(), scanTime, scanTime, TimeUnit.MILLISECONDS);
    }

    /**
     * LogProcessTask:
     * 
     */
    private static class LogProcessTask implements Runnable
    {
        /**
         * 处理文件任务
         */
        @Override
        public void run()
        {
            Logger logger = null;

            for (String loggerName : loggerList)
            {
                logger = Logger.getLogger(loggerName);

                Enumeration<?> iter = logger.getAllAppenders();

                while (iter != null && iter.hasMoreElements())
                {
                    Object object = iter.nextElement();

                    if (object instanceof DateTimeRollingFileAppender)
                    {
                        DateTimeRollingFileAppender appender = (DateTimeRollingFileAppender)object;

                        // The order matters: getFiles fills both queues, compressFiles moves files
                        // from the file queue into the zip queue, and uploadFiles drains the zip
                        // queue.
                        getFiles(appender);

                        compressFiles(appender);

                        if (!Pcg.isVCN5x0())
                        {
                            uploadFiles(appender);
                        }
                    }
                }
            }
        }

        /**
         * 查找需要压缩的文件
         */
        public void getFiles(DateTimeRollingFileAppender appender)
        {
            // Example: "logs/pcg_run.log" gives firstName "logs/pcg_run" and endName ".log". A
            // file name with no dot makes lastIndexOf return -1 and substring throw.
            String fileName = appender.getFile();
            int pointIndex = fileName.lastIndexOf('.');

            String firstName = fileName.substring(0, pointIndex);
            String endName = fileName.substring(pointIndex);

            File file = new File(fileName);
            String parent = file.getParent();

            try
            {

                // A bare file name has no parent, so the current directory is listed instead;
                // files come back sorted by name.
                File[] flist = listSortedFiles(null == parent ? new File(".") : new File(parent));

                long zipFileQueueMaxLength = appender.getZipFileQueueMaxLength();

                for (File f : flist)
                {
                    String path = f.getPath();

                    // With the example above, "logs/pcg_run.2.log" matches: it contains the base
                    // name, is not the active file and ends in ".log". The active
                    // "logs/pcg_run.log" is skipped because it contains fileName.
                    if (path.replace('\\', '/').contains(firstName) && !path.replace('\\', '/').contains(fileName)
                        && path.replace('\\', '/').endsWith(endName))
                    {
                        // Every scan lists the directory again, so this contains check keeps files
                        // already queued by earlier runs from being added twice.
                        if (!appender.getFilesQueue().contains(path))
                        {
                            appender.getFilesQueue().put(path);
                        }
                    }
                    else if (path.replace('\\', '/').contains(firstName) && !path.replace('\\', '/').contains(fileName)
                        && path.replace('\\', '/').endsWith(".zip"))
                    {
                        // The zip queue cap applies only here; zips found beyond it are logged and
                        // left on disk, and they are picked up on a later scan once uploads have
                        // drained the queue.
                        if (!appender.getZipFilesQueue().contains(f.getPath()))
                        {
                            if (zipFileQueueMaxLength > appender.getZipFilesQueue().size())
                            {
                                appender.getZipFilesQueue().put(path);
                            }
                            else
                            {
                                LOGGER.error("The count of ZIP File is more than " + zipFileQueueMaxLength);
                            }

                        }
                    }
                }
            }
            catch (InterruptedException e)
            {
                LOGGER.error("getFiles error.");
            }
        }

        /**
         * 对log文件进行上传
         *
         * @param appender
         */
        private void uploadFiles(DateTimeRollingFileAppender appender)
        {
            // The size is read once, so this loop handles only the zips queued at its start. Each
            // poll removes one entry, and a zip that fails to upload is not put back here;
            // getFiles finds it on disk again next scan if it still exists.
            int zipCount = appender.getZipFilesQueue().size();
            boolean success = false;
            String zipFile;
            String tmpFileInfo = null;

            // The upload-over flag on the shared SFtpUtil instance is false for the whole loop and
            // set true only after it.
            SFtpUtil.getInstance(Pcg.getSFtpConfigBean()).setUploadOver(false);
            
            for (int i = 0; i < zipCount; i++)
            {
                zipFile = appender.getZipFilesQueue().poll();

                if (null == zipFile || zipFile.length() == 0)
                {
                    continue;
                }

                try
                {
                    // The remote folder is chosen by looking for "run" anywhere in the full local
                    // path; every other zip goes to "debug".
                    String path = zipFile.contains("run") ? "run" : "debug";
                    
                    success = SFtpUtil.getInstance(Pcg.getSFtpConfigBean()).upload(zipFile, path);
                }
                catch (EIVSException e)
                {
                    success = false;

                    PropertiesAlarmManager.getInstance(Pcg.getMsgSender())
                        .processSysAlarm("ALARM_PCG_LOG_BCK_FAIL", "1", new File(zipFile));

                    LOGGER.error("Upload reserved files error." + e.getMessage());
                }

                // After a successful upload the local zip is deleted and the alarm is sent with
                // "0"; every failure sends the same alarm with "1".
                if (success)
                {
                    File file = new File(zipFile);

                    success = file.delete();

                    if (!success)
                    {
                        LOGGER.error("Delete zip file fail." + file.getName());
                    }

                    PropertiesAlarmManager.getInstance(Pcg.getMsgSender())
                        .processSysAlarm("ALARM_PCG_LOG_BCK_FAIL", "0", file);
                }
                else
                {
                    // tmpFileInfo remembers the last failed zip of this run. Example: a.zip, b.zip
                    // and c.zip all fail. After a it holds a; on b, a is deleted and b is kept; on
                    // c, b is deleted and c is kept. Only c stays on disk.
                    if (StringUtils.isNotEmpty(tmpFileInfo))
                    {
                        File file = new File(tmpFileInfo);

                        if (file.exists())
                        {
                            success = file.delete();

                            if (!success)
                            {
                                LOGGER.error("Fail to delete the file(" + tmpFileInfo + ")");
                            }

                            tmpFileInfo = zipFile;
                        }
                        else
                        {
                            // When the remembered file has already gone, the memory is cleared and
                            // the current failed zip is not remembered, so the next failure starts
                            // the tracking again.
                            LOGGER.error("The file(" + tmpFileInfo + ") does NOT exist.");
                            tmpFileInfo = null;
                        }
                    }
                    else
                    {
                        tmpFileInfo = zipFile;
                    }

                    PropertiesAlarmManager.getInstance(Pcg.getMsgSender())
                        .processSysAlarm("ALARM_PCG_LOG_BCK_FAIL", "1", new File(zipFile));
                }
            }
            
            SFtpUtil.getInstance(Pcg.getSFtpConfigBean()).setUploadOver(true);//判断所有上传文件处理结束的标识
        }

        /**
         * 对log文件进行压缩
         * 
         * @param appender
         */
        private void compressFiles(DateTimeRollingFileAppender appender)
        {
            // Example: 5 queued files with maxBackupIndex 3 gives 5 - 3 + 1 = 3 polls, leaving 2
            // files in the queue. The queue is FIFO, so the files queued first, lowest by name
            // when first scanned, are zipped first.
            int count = appender.getFilesQueue().size();
            int maxBackupIndex = appender.getMaxBackupIndex();

            if (count >= maxBackupIndex)
            {
                for (int i = 0; i < count - maxBackupIndex + 1; i++)
                {
                    String backupFile = appender.getFilesQueue().poll();

                    try
                    {
                        // If polls outnumber the entries left, poll returns null. The exception
                        // thrown here is caught below and only logged, and the loop moves on.
                        if (null == backupFile)
                        {
                            throw new EIVSException("1", "backupFile is null.");
                        }

                        // The code then expects backupFile + ".zip" next to the original. For
                        // "pcg_run.2.log" this is "pcg_run.2.log.zip", which is renamed to
                        // "pcg_run.2.zip" after the original is deleted.
                        FileUtil.makeZip(backupFile);

                        File file = new File(backupFile);

                        boolean success = file.delete();

                        if (success)
                        {
                            File srcFile = new File(backupFile + ".zip");
                            // String.replace changes every ".log" in the whole path, directory
                            // names included, not only the extension.
                            File tarFile = new File(backupFile.replace(".log", ".zip"));

                            success = srcFile.renameTo(tarFile);

                            if (success)
                            {
                                // Unlike getFiles, this put does not check
                                // getZipFileQueueMaxLength, so newly compressed zips are always
                                // queued.
                                appender.getZipFilesQueue().put(tarFile.getPath());
                            }
                            else
                            {
                                LOGGER.error("Fail to rename the file(" + tarFile.getPath() + ")");
                            }
                        }
                        else
                        {
                            LOGGER.error("Fail to delete file(" + backupFile + ")");
                        }

                    }
                    catch (InterruptedException e)
                    {
                        // An interrupted put raises the backup-failure alarm for the file; a
                        // rename that has already happened is not undone.
                        PropertiesAlarmManager.getInstance(Pcg.getMsgSender()).processSysAlarm("ALARM_PCG_LOG_BCK_FAIL",
                            "1", new File(backupFile));
                    }
                    catch (EIVSException e)
                    {
                        LOGGER.error("Fail to rename the file( null )");
                    }

                }
            }
        }

        /**
         * listSortedFiles
         *
         * @param dirFile
         * @return 按文件名排序的文件
         */
        private File[] listSortedFiles(File dirFile)
        {
            File[] files = dirFile.listFiles();

            // A path that is not a directory, or cannot be read, yields no files, so getFiles
            // queues nothing.
            if (null == files)
            {
                return new File[0];
            }

            FileWrapper[] fileWrappers = new FileWrapper[files.length];

            for (int i = 0; i < files.length; i++)
            {
                fileWrappers[i] = new FileWrapper(files[i]);
            }

            // The sort is by plain string order of names, so "pcg_run.10.log" sorts before
            // "pcg_run.2.log".
            Arrays.sort(fileWrappers);

            File[] sortedFiles = new File[files.length];

            for (int i = 0; i < files.length; i++)
            {
                sortedFiles[i] = fileWrappers[i].getFile();
            }

            return sortedFiles;
        }

        /**
         * FileWrapper:
         * 
         */
        static class FileWrapper implements Comparable<FileWrapper>
        {
            /**
             * file
             */
            private File file;

            /**
             * FileWrapper:construct.
             *
             * @param file
             */
            public FileWrapper(File file)
            {
                super();
                this.file = file;
            }

            /**
             * equals
             *
             * @param obj
             * @return boolean
             */
            @Override
            public boolean equals(Object obj)
            {
                if (!(obj instanceof FileWrapper))
                {
                    return false;
                }

                FileWrapper fileWrapper = (FileWrapper)obj;

                // Arrays.sort uses only compareTo, so this name-based equals and the inherited
                // hashCode play no part in listSortedFiles.
                return file.getName().equals(fileWrapper.getFile().getName());
            }

            /**
             * hashCode
             *
             * @return int
             */
            @Override
            public int hashCode()
            {
                return super.hashCode();
            }

            /**
             * compareTo
             *
             * @param obj
             * @return int
             */
            @Override
            public int compareTo(FileWrapper obj)
            {
                // Only the simple file name is compared, not the full path; files with the same
                // name compare as equal.
                if (file.getName().compareTo(obj.getFile().getName()) > 0)
                {
                    return 1;
                }
                else if (file.getName().compareTo(obj.getFile().getName()) < 0)
                {
                    return -1;
                }
                else
                {
                    return 0;
                }
            }

            /**
             * return getFile
             *
             * @return File
             */
            public File getFile()
            {
                return file;
            }

        }
    }

}
