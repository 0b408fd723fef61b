package com.huawei.pcg.common.log;

import com.huawei.pcg.sys.node.NodeUtil;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 
 * <扩展的log4j滚动日志类> <功能详细描述>
 * 
 */
public class DateTimeRollingFileAppender extends FileAppender {

    /**
     * 默认的队列最大的部分
     */
    private final static int ZIP_FILE_QUEUE_MAX_LENGTH = 1024;

    /**
     * 计算队列最大长度的总大小
     */
    private final static long ZIP_FILE_QUEUE_PARM = 2147483648L; // 2GB

    /**
     * 默认的最小循环日志文件个数
     */
    private final static int MIN_BACK_UP_NUM = 5;

    /**
     * 默认的最大循环日志文件个数
     */
    private final static int MAX_BACK_UP_NUM = 10;

    /**
     * 单个日志文件大小，字节，默认10M
     */
    private final static long MIN_FILE_SIZE = 1024 * 1024 * 10;

    /**
     * 单个日志文件大小，字节，默认30M
     */
    private final static long MAX_FILE_SIZE = 1024 * 1024 * 30;

    /**
     * 对象锁
     */
    private static byte[] fileLock = new byte[0];

    /**
     * 压缩队列
     */
    private LinkedBlockingQueue<String> filesQueue = new LinkedBlockingQueue<String>();

    /**
     * 上传队列
     */
    private LinkedBlockingQueue<String> zipFilesQueue = new LinkedBlockingQueue<String>();

    /**
     * 单个日志文件大小，字节，默认10M
     */
    private long maxFileSize = MIN_FILE_SIZE;

    /**
     * 循环日志文件个数，log4j默认为1个
     */
    private int maxBackupIndex = MIN_BACK_UP_NUM;

    /**
     * 下次需滚动日志的日志大小
     */
    private long nextRollover = 0;

    /**
     * 滚动日志的时间格式字符 标志位
     */
    private String datePattern = "yyyyMMddHHmmss";

    /***
     * 构造
     */
    public DateTimeRollingFileAppender() {
        super();
        // Only this constructor installs OnlyOnceErrorHandler; the other two keep log4j's default
        // handler.
        super.setErrorHandler(new OnlyOnceErrorHandler());
    }

    /**
     * 构造
     * 
     * @param layout Layout
     * @param filename 文件名称
     * @param append 是否追加
     * @throws IOException 异常
     */
    public DateTimeRollingFileAppender(Layout layout, String filename,
            boolean append) throws IOException {
        super(layout, filename, append);
    }

    /**
     * 构造
     * 
     * @param layout Layout
     * @param filename 文件名称
     * @throws IOException 异常
     */
    public DateTimeRollingFileAppender(Layout layout, String filename)
            throws IOException {
        super(layout, filename);
    }

    /**
     * getZipFileQueueMaxLength
     * 
     * @return 队列最大长度
     */
    public long getZipFileQueueMaxLength() {
        // maxFileSize is held between 10 and 30 MB, so this gives 204 down to 68 (2 GB / 30 MB),
        // always below the 1024 cap.
        return Math.min(ZIP_FILE_QUEUE_PARM / maxFileSize, ZIP_FILE_QUEUE_MAX_LENGTH);

    }

    /**
     * Returns value of the <b>maxBackups</b> option.
     * 
     * @return the maxBackupIndex
     */
    public int getMaxBackupIndex() {
        return maxBackupIndex;
    }

    /**
     * Get the maximum size that the output file is allowed to reach before
     * being rolled over to backup files.
     * 
     * @return long value of max file size
     */
    public long getMaximumFileSize() {
        return maxFileSize;
    }

    /**
     * getFilesQueue
     * 
     * @return 队列
     */
    public LinkedBlockingQueue<String> getFilesQueue() {
        return filesQueue;
    }

    /**
     * getZipFilesQueue
     * 
     * @return Zip打包后的队列
     */
    public LinkedBlockingQueue<String> getZipFilesQueue() {
        return zipFilesQueue;
    }

    /**
     * Rollover the current file to a new file.
     */
    public void rollOver() {

        // Pushing the next threshold one full file size beyond the current count keeps subAppend
        // from retrying rollOver on every event after a failed rename, e.g. count 10 MB, max 10
        // MB, next at 20 MB.
        if (qw != null && qw instanceof CountingQuietWriter) {
            final long size = ((CountingQuietWriter) qw).getCount();
            LogLog.debug("rolling over count=" + size);
            nextRollover = size + maxFileSize;
        }
        LogLog.debug("maxBackupIndex=" + maxBackupIndex);

        boolean renameSucceeded = true;
        // If maxBackups <= 0, then there is no file renaming to be done.
        if (maxBackupIndex > 0) {
            // The name must contain a '.'; the stamp goes before the last one, e.g. run.log
            // becomes run_<yyyyMMddHHmmss>.log.
            int pointIndex = fileName.lastIndexOf('.');
            String firstName = fileName.substring(0, pointIndex);
            String endName = fileName.substring(pointIndex);

            LogLog.debug("datePattern=" + datePattern);
            // The stamp has one-second resolution, so two rollovers in the same second produce the
            // same target name, which is why the existing file is handled first.
            SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
            File file = new File(firstName + '_' + sdf.format(new Date())
                    + endName);

            if (file.exists()) {
                LogLog.error("The file " + file.getName() + " exists.");
                // An existing target is deleted first because renaming onto an existing file can
                // fail on some platforms. If the delete fails, there is no rename and no reopen.
                renameSucceeded = file.delete();
            }

            if (renameSucceeded) {
                File target = file;

                // The file must be closed before the rename, since Windows cannot rename an open
                // file.
                this.closeFile(); // keep windows happy.

                file = new File(fileName);
                LogLog.debug("Renaming file " + file + " to " + target);
                renameSucceeded = file.renameTo(target);
                if (!renameSucceeded) {
                    LogLog.error("Renaming file " + file + " to " + target
                            + " failed.");
                    try {
                        // If the rename fails, the same file is reopened in append mode so logging
                        // continues; setFile restores the byte count from the file length.
                        setFile(fileName, true, bufferedIO, bufferSize);
                    } catch (IOException e) {
                        LogLog.error("setFile(" + fileName + ", true)"
                                + " call failed.", e);
                    }
                } else {
                    LogLog.debug("Renaming file " + file + " to " + target
                            + " success.");
                }
            } else {
                LogLog.error("delete the file " + file.getName() + " failed.");
            }
        }
        if (renameSucceeded) {
            try {
                // The file is truncated only after a successful rename, so a failed rename never
                // discards log content. Resetting nextRollover lets the plain size limit apply
                // again.
                setFile(fileName, false, bufferedIO, bufferSize);
                nextRollover = 0;
            } catch (IOException e) {
                LogLog.error("setFile(" + fileName + ", false) call failed.", e);
            }
        }
    }

    /**
     * Sets the <code>fileName</code> and <code>append</code> properties for
     * this appender.
     * 
     * @param fileName fileName
     * @param append append
     * @param bufferedIO buffered
     * @param bufferSize bufferSize
     * @throws IOException 异常
     */
    public void setFile(String fileName, boolean append, boolean bufferedIO,
            int bufferSize) throws IOException {
        synchronized (fileLock) {
            // The lock is static, so file opens are serialized across every instance of this
            // appender.
            super.setFile(fileName, append, this.bufferedIO, this.bufferSize);
            if (append) {
                File f = new File(fileName);
                // In append mode the counter starts at the existing file length, so the size check
                // covers what was written earlier.
                if (qw instanceof CountingQuietWriter) {
                    ((CountingQuietWriter) qw).setCount(f.length());
                }
            }
        }
    }

    /**
     * Set the maximum number of backup files to keep around.
     * 
     * <p>
     * The value is limited to the range from 5 to 10.
     * 
     * @param maxBackups int
     */
    public void setMaxBackupIndex(int maxBackups) {
        LogLog.debug("Log4j read new maxBackups(" + maxBackups + ")");
        // The value is clamped to 5..10, e.g. 0 becomes 5 and 20 becomes 10.
        this.maxBackupIndex = Math.min(Math.max(maxBackups, MIN_BACK_UP_NUM),
                MAX_BACK_UP_NUM);
    }

    /**
     * Set the maximum size that the output file is allowed to reach before
     * being rolled over to backup files.
     * 
     * <p>
     * The value is limited to the range from 10M to 30M.
     * 
     * @param maxFileSize String
     */
    public void setMaxFileSize(String maxFileSize) {
        LogLog.debug("Log4j read new maxFileSize(" + maxFileSize + ")");
        // An unparsable value falls back to the current size plus 1 and is then clamped to 10..30
        // MB, e.g. "100MB" becomes 30 MB and "1KB" becomes 10 MB.
        long tmpSize = OptionConverter.toFileSize(maxFileSize,
                this.maxFileSize + 1);
        this.maxFileSize = Math.min(Math.max(tmpSize, MIN_FILE_SIZE),
                MAX_FILE_SIZE);
    }

    @Override
    protected void setQWForFiles(Writer writer) {
        // A counting writer is required; the size checks in subAppend and rollOver skip any other
        // writer type.
        this.qw = new CountingQuietWriter(writer, errorHandler);
    }

    /**
     * Appends the event and rolls the file over when it has reached the
     * maximum size.
     */
    @Override
    protected void subAppend(LoggingEvent event) {
        super.subAppend(event);
        if (fileName != null && qw instanceof CountingQuietWriter) {
            long size = ((CountingQuietWriter) qw).getCount();
            // Both limits must be reached: the size limit and the threshold that a failed rename
            // pushed ahead.
            if (size >= maxFileSize && size >= nextRollover) {
                rollOver();
            }
        }
    }
    
    @Override
    public void setFile(String file) {
        // 将文件名中'#'与最后一个'_'之间的部分替换为当前节点编码
        String code = NodeUtil.getNodeCode();
        // The text between '#' and the last '_' is the node slot, e.g. "/x/pcg#A1_run.log" with
        // code N7 becomes "/x/pcg#N7_run.log". Without a '#', the start index is 0. replace
        // substitutes every occurrence of that text in the path, not only the slot.
        String src = file.substring(file.indexOf("#")+1, file.lastIndexOf("_"));
        file = file.replace(src, code);
        
        super.setFile(file);
    }
}
