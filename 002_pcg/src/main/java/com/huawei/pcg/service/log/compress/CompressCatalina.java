/*
 * Compresses Tomcat log files under ../logs, relative to the working directory, for each file-name
 * prefix configured in Pcg.getLogPres() (split on "|"). For each prefix, the newest matching file
 * is zipped to <prefix>.zip and then emptied, and the older matches are deleted. Zip files in that
 * directory whose names are not one of the <prefix>.zip names are removed. The pres list is state
 * shared between compressFile and delZipFiles, and it has to be filled in full before any prefix
 * is processed. Repeated calls on one instance append the same names to pres again.
 */
package com.huawei.pcg.service.log.compress;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.FileUtil;
import com.huawei.pcg.sys.conf.Pcg;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * 对catalina.out进行压缩处理
 * 
 */
public class CompressCatalina
{
    /**
     * Tomcat的日志的目录
     */
    private static final String CATALINA_PATH = ".." + File.separator + "logs";

    /**
     * MyLogger
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * 日志文件名字符串
     */
    private List<String> pres = new ArrayList<String>();

    /**
     * 对不同文件进行压缩处理
     */
    public void compressFile()
    {
        // The pipe is escaped because split takes a regex; for example "catalina|localhost" gives
        // two prefixes and pres becomes [catalina.zip, localhost.zip].
        String[] filePres = Pcg.getLogPres().split("\\|");

        for (String pre : filePres)
        {
            pres.add(pre + ".zip");
        }

        // This second loop runs only after all zip names are in pres; otherwise delZipFiles, run
        // for the first prefix, would delete the zip of a later prefix.
        for (String filePre : filePres)
        {
            process(filePre);
        }
    }

    /**
     * 处理特定文件
     *
     * @param filePre
     */
    private void process(String filePre)
    {
        List<File> paths = new ArrayList<File>();
        List<File> zipPaths = new ArrayList<File>();

        try
        {
            File file = new File(CATALINA_PATH);

            if (file.exists() && file.isDirectory())
            {
                File[] files = file.listFiles();

                if (null == files)
                {
                    return;
                }

                for (File f : files)
                {
                    // The name is lowercased but the prefix is not, so prefixes are matched as
                    // given against the lowercase name.
                    String fileName = f.getName().toLowerCase(Locale.getDefault());

                    // The zip check comes first, so a file such as catalina.zip is never treated
                    // as a log to compress, even though it starts with the prefix.
                    if (fileName.endsWith("zip"))
                    {
                        zipPaths.add(f);
                    }
                    else if (fileName.startsWith(filePre))
                    {
                        paths.add(f);
                    }
                }

                // Newest first, so index 0 in compress is the most recently modified matching
                // file.
                Collections.sort(paths, new ModDateComparator());

                compress(paths, zipPaths, filePre);
            }
            else
            {
                LOGGER.info("compressFile", "There is no path named" + CATALINA_PATH);
            }
        }
        catch (IOException e)
        {
            LOGGER.error("compressFile, Compress fail.");
        }
    }

    /**
     * 压缩最新的日志文件并置空，删除其余日志文件
     *
     * @param paths
     * @param zipPaths
     * @param filePre
     * @throws IOException
     */
    private void compress(List<File> paths, List<File> zipPaths, String filePre) throws IOException
    {
        // Example: catalina.out modified at 300 and catalina.1.log at 100 sort as [catalina.out,
        // catalina.1.log]. catalina.out is zipped to ../logs/catalina.zip and emptied, and
        // catalina.1.log is deleted.
        if (!paths.isEmpty())
        {
            int i = 0;

            for (File f : paths)
            {
                if (0 == i)
                {
                    LOGGER.info("compressFile", "Starts to compress file catalina.out");

                    // This name is in pres, so delZipFiles keeps it; other zip files found in the
                    // directory listing are removed.
                    String zipPath = CATALINA_PATH + File.separator + filePre + ".zip";
                    FileUtil.makeZip(f.getPath(), zipPath);

                    // zipPaths was listed before this zip was written, so the zip just made is not
                    // among the candidates for deletion.
                    delZipFiles(zipPaths);
                    LOGGER.info("compressFile", "Compress file " + f.getPath() + " success.");

                    // The newest file is emptied in place rather than deleted, so it still exists
                    // after the run.
                    writeToFile(f);
                }
                else
                {
                    // A failed delete is only logged; the file stays and is matched again on the
                    // next run.
                    boolean result = f.delete();

                    if (!result)
                    {
                        LOGGER.error("Fail to delete file " + f.getName());
                    }
                }

                i++;
            }
        }
        else
        {
            LOGGER.info("compressFile", "There is no file to compress.");
        }
    }

    /**
     * 将文件置空
     *
     * @param f
     */
    private void writeToFile(File f)
    {
        BufferedWriter bufferedWriter = null;
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;

        try
        {
            // Opening the stream without append truncates the file to zero length; the flush and
            // empty write that follow add no content.
            fileOutputStream = FileUtils.openOutputStream(f);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.flush();
            bufferedWriter.write("");
        }
        catch (FileNotFoundException e)
        {
            LOGGER.error("write file fail.");
        }
        catch (IOException e)
        {
            LOGGER.error("write file fail.");
        }
        finally
        {
            // Closing the BufferedWriter also closes the writer and stream under it, so the two
            // later closes act on streams that are already closed.
            if (null != bufferedWriter)
            {
                try
                {
                    bufferedWriter.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("close buffer fail.");
                }
            }

            if (null != fileOutputStream)
            {
                try
                {
                    fileOutputStream.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("close buffer fail.");
                }
            }

            if (null != outputStreamWriter)
            {
                try
                {
                    outputStreamWriter.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("close buffer fail.");
                }
            }
        }
    }

    /**
     * 删除已经压缩的多余的文件
     *
     * @param zipPaths
     */
    private void delZipFiles(List<File> zipPaths)
    {
        if (!zipPaths.isEmpty())
        {
            for (File f : zipPaths)
            {
                /* 删除除源日志文件外的压缩文件 */
                if (!pres.contains(f.getName()))
                {
                    boolean result = f.delete();

                    if (!result)
                    {
                        LOGGER.error("Fail to delete file " + f.getName());
                    }
                }
            }
        }
    }

    /**
     * 按修改时间从新到旧排序
     * 
     */
    private static class ModDateComparator implements Comparator<File>, Serializable
    {
        private static final long serialVersionUID = 9061710781968487713L;

        /**
         * compare
         *
         * @param first
         * @param second
         * @return int
         */
        @Override
        public int compare(File first, File second)
        {
            // The first time is taken from the second, so the order is newest first. Last-modified
            // 200 vs 100 gives a diff of -100, so this returns -1 and the 200 file comes first.
            // Returning the sign avoids overflow from casting the long difference to int.
            long diff = second.lastModified() - first.lastModified();

            if (diff > 0)
            {
                return 1;
            }
            else if (diff == 0)
            {
                return 0;
            }
            else
            {
                return -1;
            }
        }
    }
}
