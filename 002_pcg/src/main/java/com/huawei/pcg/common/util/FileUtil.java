/*
 * Packs a file or folder tree into a zip archive, and deletes single files. makeZip opens the
 * archive stream, and recurseFiles walks the tree depth first, writing each regular file as one
 * entry named by its bare file name. makeZip then closes the streams. I/O errors during zipping
 * are logged, not thrown. delete reports failure through EIVSException.
 */
package com.huawei.pcg.common.util;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * 文件处理类
 * 
 * 
 */
public final class FileUtil
{
    /**
     * zip包缓冲区的空间
     */
    private static final int ZIP_BUFFER_SIZE = 2048;

    /**
     * 日志
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * 私有构造函数
     */
    private FileUtil()
    {
    }

    /**
     * 打包文件夹内所有文件到指定文件目录文件夹
     * 
     * @param filepath
     *            文件名路径
     */
    public static void makeZip(String filepath)
    {
        /**
         * 使用指定目录名，生成zip文件
         */
        String zipFileName = new StringBuilder(filepath).append(".zip").toString();
        // The archive goes beside the folder, e.g. "/data/logs" becomes "/data/logs.zip", so it is
        // not inside the tree being walked.
        makeZip(filepath, zipFileName);
    }

    /**
     * 打包文件夹内所有文件到指定文件目录文件夹
     * 
     * @param filepath
     *            文件名路径
     * @param zipFileName
     *            zip文件名
     */
    public static void makeZip(String filepath,String zipFileName)
    {
        /**
         * 文件输出流
         */
        FileOutputStream fos = null;

        /**
         * zip流
         */
        ZipOutputStream zos = null;

        try
        {
            /**
             * 需要打包的文件目录
             */
            File file = new File(filepath);

            /**
             * 需要生成的zip文件形式的档案
             */
            File zipFile = FileUtils.getFile(zipFileName);

            if (null != zipFile)
            {
                // FileUtils.openOutputStream creates missing parent directories and throws
                // IOException if the target is a directory or cannot be written.
                fos = FileUtils.openOutputStream(zipFile);
                zos = new ZipOutputStream(fos);

                // Every entry goes through this one stream, which must stay open until the walk
                // ends.
                recurseFiles(file, zos);
            }

        }
        catch (IOException e)
        {
            LOGGER.error("makeZip failed.", e);
        }
        finally
        {
            /**
             * 将zip流关闭
             */
            if (null != zos)
            {
                // The zip stream is closed first so it writes its central directory before the
                // file stream underneath is released. ZipOutputStream.close also closes that file
                // stream, so the second close matters only when the zip stream was never created.
                try
                {
                    zos.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("makeZip close stream failed.", e);
                }
            }
            /**
             * 将文件输出流关闭
             */
            if (null != fos)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("makeZip close stream failed.", e);
                }
            }
        }
    }

    /**
     * 递归压缩文件夹到zip文件
     * 
     * @param file
     *            文件
     * @param zos
     *            zip流
     */
    private static void recurseFiles(File file, ZipOutputStream zos)
    {
        // 判断文件是否是一个文件夹，如果是，递归处理其下的子文件
        if (file.isDirectory())
        {
            /**
             * 子文件名
             */
            String[] fileNames = file.list();

            // list() returns null when the folder cannot be read, which skips it without an error.
            if (fileNames != null)
            {
                for (String fileName : fileNames)
                {
                    /**
                     * 递归处理
                     */
                    recurseFiles(new File(file, fileName), zos);
                }
            }
        }
        else
        {
            /**
             * 为文件则直接写入到zip流中，zip内文件名称为原文件名称
             */
            byte buf[] = new byte[ZIP_BUFFER_SIZE];
            // Only the bare name is used, so the folder structure is flattened. A second file with
            // the same name in another subfolder makes putNextEntry throw a ZipException, which is
            // logged, and that file is skipped.
            ZipEntry zipEntry = new ZipEntry(file.getName());
            FileInputStream fin = null;
            BufferedInputStream in = null;

            try
            {
                // The file is opened before putNextEntry, so a missing or unreadable file adds no
                // entry.
                fin = new FileInputStream(file);
                in = new BufferedInputStream(fin);

                // write entry fields
                zos.putNextEntry(zipEntry);

                /**
                 * 记录写zip流数据长度
                 */
                int len = 0;

                /**
                 * 将文件读入zip流中
                 */
                while ((len = in.read(buf)) >= 0)
                {
                    zos.write(buf, 0, len);
                }
            }
            catch (IOException e)
            {
                LOGGER.error("recurseFiles failed.", e);
            }
            finally
            {
                if (null != in)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        LOGGER.error("recurseFiles close stream failed.", e);
                    }
                }
                if (null != fin)
                {
                    try
                    {
                        fin.close();
                    }
                    catch (IOException e)
                    {
                        LOGGER.error("recurseFiles close stream failed.", e);
                    }
                }
                // closeEntry runs even after a write error, so the next file can start a fresh
                // entry.
                if (null != zos)
                {
                    try
                    {
                        zos.closeEntry();
                    }
                    catch (IOException e)
                    {
                        LOGGER.error("recurseFiles close stream failed.", e);
                    }
                }
            }
        }
    }

    /**
     * 删除文件
     * 
     * @param file
     * @throws EIVSException
     */
    public static void delete(File file) throws EIVSException
    {
        // File.delete returns false for a missing file or a non-empty folder; that is turned into
        // EIVSException with code 5010.
        if (!file.getAbsoluteFile().delete())
        {
            throw new EIVSException("5010", "delete file fail "
                    + file.getName());
        }
    }
}
