/*
 * Keeps one shared SSH session to an SFTP server and uploads local files into a per-node folder
 * under a configured remote base path. Connection settings come from SFTPConfigBean at
 * construction and can later be replaced through the setters or setConnectParameter. init builds
 * and connects the session once. connect reuses that session, rebuilds it when it has dropped,
 * opens a fresh sftp channel and walks into backPath and then the node code folder. upload adds a
 * further subdirectory, streams the file, then closes the channel but leaves the session open for
 * the next call.
 */
package com.huawei.pcg.protocol.sftp;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.sys.node.NodeUtil;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.helpers.LogLog;

/**
 * 
 * a simple instance for sftp.
 * 
 */
public final class SFtpUtil
{
    /**
     * Created by the first getInstance call and shared by every later caller.
     */
    private static SFtpUtil instance = null;

    /**
     * Null means no session yet or the last attempt failed; init only builds a new one while this
     * is null.
     */
    private Session sshSession = null;

    /**
     * Single worker thread, so tasks queued by initSession run one after another in the order
     * submitted.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    private String ftpServer = ""; // ftp服务器地址
    
    private String ftpPort = ""; // ftp服务器端口号

    private String ftpUser = ""; // 用户名

    private String ftpPwd = ""; // 密码

    /**
     * Remote base path; when it is blank, upload skips the transfer and reports success.
     */
    private String backPath; // 上传到ftp服务器的新目录

    private boolean uploadOver = true; // 是否上传完成标志
    
    private SFtpUtil(SFTPConfigBean sftpConfigBean)
    {
        super();
        initFtpInfo(sftpConfigBean);
    }

    public static SFtpUtil getInstance(SFTPConfigBean sftpConfigBean)
    {
        // Later calls return the existing instance and ignore their config argument, so settings
        // change only through the setters.
        if (null == instance)
        {
            instance = new SFtpUtil(sftpConfigBean);
        }
        return instance;
    }

    /**
     * Getter method
     * @return the ftpServer
     */
    public String getFtpServer()
    {
        return ftpServer;
    }

    /**
     * Setter method
     * @param ftpServer the ftpServer to set
     */
    public void setFtpServer(String ftpServer)
    {
        this.ftpServer = ftpServer;
    }

    /**
     * Getter method
     * @return the ftpPort
     */
    public String getFtpPort()
    {
        return ftpPort;
    }

    /**
     * Setter method
     * @param ftpPort the ftpPort to set
     */
    public void setFtpPort(String ftpPort)
    {
        this.ftpPort = ftpPort;
    }

    /**
     * Getter method
     * @return the ftpUser
     */
    public String getFtpUser()
    {
        return ftpUser;
    }

    /**
     * Setter method
     * @param ftpUser the ftpUser to set
     */
    public void setFtpUser(String ftpUser)
    {
        this.ftpUser = ftpUser;
    }

    /**
     * Getter method
     * @return the ftpPwd
     */
    public String getFtpPwd()
    {
        return ftpPwd;
    }

    /**
     * Setter method
     * @param ftpPwd the ftpPwd to set
     */
    public void setFtpPwd(String ftpPwd)
    {
        this.ftpPwd = ftpPwd;
    }

    /**
     * Getter method
     * @return the backPath
     */
    public String getBackPath()
    {
        return backPath;
    }

    /**
     * Setter method
     * @param backPath the backPath to set
     */
    public void setBackPath(String backPath)
    {
        this.backPath = backPath;
    }

    /**
     * Getter method
     * @return the uploadOver
     */
    public boolean isUploadOver()
    {
        return uploadOver;
    }

    /**
     * Setter method
     * @param uploadOver the uploadOver to set
     */
    public void setUploadOver(boolean uploadOver)
    {
        this.uploadOver = uploadOver;
    }

    /**
     * Copies the config values into the fields; only the constructor calls it.
     */
    private void initFtpInfo(SFTPConfigBean sftpConfigBean)
    {
        this.ftpServer = sftpConfigBean.getServerIp();
        this.ftpPort = sftpConfigBean.getServerPort();
        this.ftpUser = sftpConfigBean.getUser();
        this.ftpPwd = sftpConfigBean.getPwd();
        this.backPath = sftpConfigBean.getLogPath();
    }

    /**
     * 创建Session，并初始化
     * @throws JSchException 异常
     */
    public void initSession() throws JSchException
    {
        // Hands init to the background thread and returns at once, so the declared JSchException
        // never comes from here; InitSessionTask logs any failure instead.
        scheduledExecutorService.execute(new InitSessionTask());
    }

    /**
     * 创建Session，用于和sftp服务器进行交互。
     * @throws JSchException 异常
     */
    public synchronized void init() throws JSchException
    {
        // An existing session is kept even if its settings have changed; call destroySession first
        // so the next init uses new server, port, user or password values.
        if (null == sshSession)
        {
            // 创建一个JSch实例
            JSch jsch = new JSch();
            // 在JSch实例中创建一个Session连接，拥有指定的username， hostname，port.
            sshSession = jsch.getSession(ftpUser, ftpServer, Integer.parseInt(ftpPort));
            LogLog.debug("Session created.");
            // 设置密码
            sshSession.setPassword(ftpPwd);
            // StrictHostKeyChecking set to no lets JSch connect to a server whose host key is not
            // already known; ftpPort must hold a decimal integer for parseInt above.
            Properties sshConfig = new Properties();
            sshConfig.put("StrictHostKeyChecking", "no");
            // 设置sshSession中的Properties属性值
            sshSession.setConfig(sshConfig);

            // 连接创建的一个sshSession
            sshSession.connect();
            LogLog.debug("Session connected success.");
        }
    }

    /**
     * Background wrapper that initSession uses to run init off the caller's thread.
     */
    class InitSessionTask implements Runnable
    {

        /**
         * the InitSessionTask
         */
        @Override
        public void run()
        {
            try
            {
                init();
            }
            catch (JSchException e)
            {
                synchronized (SFtpUtil.this)
                {
                    // Clears a session that was created but failed to connect, so the next connect
                    // builds a new one instead of reusing it.
                    sshSession = null;
                }
                LogLog.error("FTP Session error", e);
            }

        }

    }

    /**
     * 断开Session
     */
    public synchronized void destroySession()
    {
        if (null != sshSession)
        {
            if (sshSession.isConnected())
            {
                sshSession.disconnect();
            }
            // Nulling lets the next init build a session from the current field values.
            sshSession = null;
        }
    }

    /**
     * 创建一个channel，同时建立连接
     * @return ChannelSftp对象
     * @throws EIVSException 异常
     */
    private synchronized ChannelSftp connect() throws EIVSException
    {
        // Returns a connected channel whose working directory is backPath and then the node
        // folder; for example, backPath a/b and node code N leave it in a/b/N.
        ChannelSftp sftp = null;
        try
        {
            // 如果SSH Session为null，初始化一次
            if (null == sshSession)
            {
                init();
            }
            // 如果SSH Session没有被创建成功或者被关闭，销毁重新创建一个session
            if (!sshSession.isConnected())
            {
                // A dropped session is discarded and rebuilt rather than reconnected.
                sshSession = null;
                init();
            }
            if (null != sshSession)
            {
                // 创建一个sftp通道
                Channel channel = sshSession.openChannel("sftp");
                channel.connect();
                sftp = (ChannelSftp) channel;
                LogLog.debug("Opening Channel success.");
                LogLog.debug("Connected to " + ftpServer + " success.");

                // create the remote dirs.
                try
                {
                    designateBackPath(sftp);
                    cdDir(sftp, NodeUtil.getNodeCode());
                }
                catch (EIVSException e)
                {
                    // Closes the channel before rethrowing so a failed directory setup does not
                    // leave it open; the session itself stays.
                    sftp.disconnect();
                    throw e;
                }
            }
        }
        catch (JSchException e)
        {
            // init may have assigned the session before connect threw, so it is cleared to force a
            // rebuild on the next call.
            sshSession = null;
            LogLog.error("sftp connect error.", e);
            throw new EIVSException("1", "sftp connect error.", e);
        }
        return sftp;
    }

    /**
     * Get IP address.
     * @throws EIVSException 异常
     * @return localhost InetAddress IP.
     */
    public String getIp() throws EIVSException
    {
        try
        {
            // Resolves the local host name, so the result depends on name resolution and can be a
            // loopback address.
            InetAddress address = InetAddress.getLocalHost();
            return address.getHostAddress();
        }
        catch (UnknownHostException e)
        {
            LogLog.error("get local ip error.", e);
            throw new EIVSException("1", "get local ip error.", e);
        }
    }

    /**
     * 创建远程目录
     * @param sftp ChannelSftp
     * @param directory 目录
     * @return 成功 true
     * @throws EIVSException 异常
     */
    private boolean cdDir(ChannelSftp sftp, String directory) throws EIVSException
    {
        // Returns true when the directory already existed and false when it was just created.
        // mkdir makes only one level, which is why designateBackPath walks the base path one
        // segment at a time.
        boolean hasDir = false;
        try
        {
            sftp.cd(directory);
            hasDir = true;
        }
        catch (SftpException e)
        {
            LogLog.error("no dir:" + directory, e);
        }

        if (!hasDir)
        {
            try
            {
                sftp.mkdir(directory);
                sftp.cd(directory);
            }
            catch (SftpException e)
            {
                LogLog.error("mkdir error:" + directory, e);
                throw new EIVSException("1", "mkdir error:" + directory, e);
            }
        }
        return hasDir;
    }

    /**
     * 关闭channel
     * @param sftp ChannelSftp
     * @throws EIVSException EIVSException
     */
    private void disconnect(ChannelSftp sftp) throws EIVSException
    {
        try
        {
            // Closes only the channel; the SSH session remains open for reuse.
            sftp.disconnect();

            LogLog.debug("sftp disconnect success.");
        }
        catch (RuntimeException e)
        {
            LogLog.error("sftp disconnect error.", e);
            throw new EIVSException("1", "sftp disconnect error.", e);
        }
    }

    public synchronized boolean upload(String uploadFile,String directory)
            throws EIVSException
    {
        // A blank base path means uploads are off, and the call reports success without
        // connecting.
        if(StringUtils.isBlank(backPath))
        {
            return true;
        }
        ChannelSftp sftp = connect();
        if (null == sftp)
        {
            return false;
        }

        boolean success = false;
        FileInputStream fis = null;
        try
        {
            // Covers the case where the session dropped after connect returned.
            if (null != sshSession && sshSession.isConnected())
            {
                // directory is relative to the node folder that connect entered, and it is created
                // if missing.
                cdDir(sftp, directory);
                File file = new File(uploadFile);
                fis = FileUtils.openInputStream(file);
                // Stored under the local file's bare name in the current remote directory; put's
                // default mode overwrites an existing file of that name.
                sftp.put(fis, file.getName());

                LogLog.debug("sftp upload success.");
                success = true;
            }
            else
            {
                LogLog.error("The session with FTP server is NOT availiable.");
            }
        }
        catch (SftpException e)
        {
            LogLog.error("sftp upload error.", e);
            throw new EIVSException("1",
                    "sftp upload error.", e);
        }
        catch (IOException e)
        {
            LogLog.error("sftp upload error.", e);
            throw new EIVSException("1",
                    "sftp upload error.", e);
        }
        finally
        {
            if (null != fis)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    LogLog.error("fis close error.", e);
                }
            }
            // Runs whether or not the transfer threw; a disconnect failure is only logged, so it
            // cannot replace an upload exception.
            try
            {
                // disconnect
                disconnect(sftp);
            }
            catch (EIVSException ex)
            {
                LogLog.error("disconnect fail. ", ex);
            }
        }

        return success;
    }

    public String setConnectParameter(String configName, String configValue)
    {
        // Maps a configuration name to its property key and applies the value; an unknown name
        // returns null and changes nothing. Server, port, user and password take effect only after
        // the session is destroyed.
        String key = null;
        if ("WorkSpace".equals(configName))
        {
            key = "pcg.logback.path";
            this.setBackPath(configValue);
        }
        else if ("ServerAddr".equals(configName))
        {
            key = "pcg.logback.ftpServer";
            this.setFtpServer(configValue);
        }
        else if ("ServerPort".equals(configName))
        {
            key = "pcg.logback.ftpPort";
            this.setFtpPort(configValue);
        }
        else if ("Username".equals(configName))
        {
            key = "pcg.logback.ftpUser";
            this.setFtpUser(configValue);
        }
        else if ("Password".equals(configName))
        {
            key = "pcg.logback.ftpPwd";
            this.setFtpPwd(configValue);
        }
        return key;
    }

    private void designateBackPath(ChannelSftp sftp) throws EIVSException
    {
        // Splitting "/x/y" gives ["", "x", "y"]. The empty first segment puts "/" in front of the
        // next one, so the walk is cd "/x" then "y", starting from the root instead of the login
        // directory.
        String[] subBackPath = backPath.split("/");
        for(int i = 0; i < subBackPath.length; i++)
        {
            if(StringUtils.isEmpty(subBackPath[i]))
            {
                subBackPath[i+1] = "/" + subBackPath[i+1];
            }
            else
            {
                cdDir(sftp, subBackPath[i]);
            }
        }
    }
}
