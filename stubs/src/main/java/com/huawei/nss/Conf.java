// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
package com.huawei.nss;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/**
 * Library settings: the charset of message text and the directory of the configuration files.
 * <p>
 * The configuration directory is the webapp's {@code WEB-INF/classes/}: the system property
 * {@code nss.conf.dir} when the host sets it, otherwise the class path directory that holds the
 * library's own config file {@value #LINK_CONF} (the 002_pcg {@code target/classes} directory in a
 * Maven build or test).
 */
public final class Conf
{
    /** The library's own config file: the links it makes at init. */
    public static final String LINK_CONF = "nss_link.xml";

    /** The msgType to listener map. */
    public static final String LISTENER_CONF = "nss_listener.xml";

    private static volatile String confDir;

    private Conf()
    {
    }

    public static Charset getCharset()
    {
        return NssConstant.DEFAULT_CHARSET;
    }

    /**
     * A new decoder on every call: decoders keep state and the callers run on several threads.
     */
    public static CharsetDecoder getCharsetDecoder()
    {
        return getCharset().newDecoder();
    }

    /**
     * Absolute path of a configuration file given by bare name, or null if the configuration
     * directory can't be found.
     */
    public static String getFilePath(String fileName)
    {
        String dir = getConfDir();
        return dir == null ? null : new File(dir, fileName).getAbsolutePath();
    }

    private static String getConfDir()
    {
        if (confDir == null)
        {
            String dir = System.getProperty("nss.conf.dir");
            if (dir == null || dir.isEmpty())
            {
                dir = findDir(Thread.currentThread().getContextClassLoader());
            }
            if (dir == null)
            {
                dir = findDir(Conf.class.getClassLoader());
            }
            confDir = dir;
        }
        return confDir;
    }

    private static String findDir(ClassLoader loader)
    {
        URL url = loader == null ? null : loader.getResource(LINK_CONF);
        if (url == null || !"file".equals(url.getProtocol()))
        {
            return null;
        }
        try
        {
            return new File(url.toURI()).getParent();
        }
        catch (URISyntaxException e)
        {
            return null;
        }
    }
}
