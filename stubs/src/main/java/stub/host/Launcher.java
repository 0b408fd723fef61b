// Stand-in for the host program (Tomcat with the SIP servlet container): embedded Jetty deploys the
// PCG webapp, and the SIP container stand-in runs its SIP servlets in the same ServletContext.
// Its terminal also stands in for the OM console of cloud mode (MML commands, log level).
package stub.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the program from a run directory laid out as the code expects: {@code <base>/webapps/pcg}
 * (the exploded war), {@code <base>/conf/server.xml} (its first Connector with an ipAddress gives the
 * SIP address and port) and the working directory {@code <base>/bin}.
 */
public final class Launcher
{
    /** The host last started in this JVM. */
    private static volatile Launcher running;

    private final Server server;

    private final WebAppContext webapp;

    private Object sipContainer;

    private Launcher(File base, String httpHost, int httpPort)
    {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost(httpHost);
        connector.setPort(httpPort);
        server.addConnector(connector);
        webapp = new WebAppContext(new File(base, "webapps/pcg").getAbsolutePath(), "/");
        webapp.setThrowUnavailableOnStartupException(true);
        // JAIN SDP's javax.sdp comes with the webapp's gov.nist classes, which the SDP helper casts
        // to, even when the host's class path has its own copy (as in the program tests).
        webapp.prependSystemClass("-javax.sdp.");
        server.setHandler(webapp);
    }

    /**
     * Deploys the webapp, then starts the SIP container on the address of conf/server.xml.
     *
     * @param base run directory
     * @param httpHost HTTP address
     * @param httpPort HTTP port, 0 for any free one
     * @return the running host
     * @throws Exception when the webapp or the SIP container does not start
     */
    public static Launcher start(File base, String httpHost, int httpPort) throws Exception
    {
        Launcher launcher = new Launcher(base, httpHost, httpPort);
        launcher.server.start();
        Element connector = sipConnector(new File(base, "conf/server.xml"));
        // The container is the webapp's own class, so that it shares the servlet API classes of the
        // servlets it runs.
        Class<?> container = launcher.webapp.getClassLoader().loadClass("stub.sip.SipContainer");
        Method startSip = container.getMethod("start", ServletContext.class, File.class, String.class, int.class);
        launcher.sipContainer = startSip.invoke(null, launcher.webapp.getServletContext(),
                new File(launcher.webapp.getWar(), "WEB-INF/sip.xml"), connector.getAttribute("ipAddress"),
                Integer.parseInt(connector.getAttribute("port")));
        running = launcher;
        return launcher;
    }

    /**
     * OM console of cloud mode (CSP stand-ins of the webapp, called in its class loader):
     * {@code mml CONFIG METHOD [key=value ...]} runs CmSdk.runCommand (one MML command, result
     * printed), {@code loglevel SERVICE LEVEL} runs LogLevelMgr.setLogLevel, {@code alarms} lists
     * the alarms the alarm SDK has sent.
     *
     * @param line the command line
     * @return what the stand-in returns
     * @throws Exception when the command fails
     */
    public static Object console(String line) throws Exception
    {
        String[] words = line.trim().split("\\s+");
        ClassLoader loader = running.webapp.getClassLoader();
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try
        {
            if ("mml".equals(words[0]) && words.length >= 3)
            {
                Map<String, String> data = new LinkedHashMap<>();
                for (int i = 3; i < words.length; i++)
                {
                    String[] pair = words[i].split("=", 2);
                    data.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
                return loader.loadClass("com.huawei.csp.om.cmsdk.sdkmain.CmSdk")
                        .getMethod("runCommand", String.class, String.class, Map.class)
                        .invoke(null, words[1], words[2], data);
            }
            if ("loglevel".equals(words[0]) && words.length == 3)
            {
                return loader.loadClass("com.huawei.csp.runlog.sdk.level.service.LogLevelMgr")
                        .getMethod("setLogLevel", String.class, String.class).invoke(null, words[1], words[2]);
            }
            if ("alarms".equals(words[0]))
            {
                Class<?> alarms = loader.loadClass("com.huawei.csp.om.alarmsdk.alarmmanager.AlarmManager");
                return alarms.getMethod("getSentAlarms").invoke(alarms.getMethod("getInstance").invoke(null));
            }
            return "usage: mml CONFIG METHOD [key=value ...] | loglevel SERVICE LEVEL | alarms";
        }
        finally
        {
            thread.setContextClassLoader(previous);
        }
    }

    private static Element sipConnector(File serverXml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList connectors = factory.newDocumentBuilder().parse(serverXml).getElementsByTagName("Connector");
        for (int i = 0; i < connectors.getLength(); i++)
        {
            Element connector = (Element) connectors.item(i);
            if (connector.hasAttribute("ipAddress"))
            {
                return connector;
            }
        }
        throw new IllegalStateException("no Connector with an ipAddress in " + serverXml);
    }

    /**
     * @return the HTTP port the webapp is served on
     */
    public int getHttpPort()
    {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /**
     * Stops the SIP container, then the webapp.
     *
     * @throws Exception when Jetty does not stop
     */
    public void stop() throws Exception
    {
        if (null != sipContainer)
        {
            sipContainer.getClass().getMethod("stop").invoke(sipContainer);
        }
        server.stop();
    }

    /**
     * Runs the program until the process ends, taking console commands (see console) from standard
     * input. Arguments: run directory (default ".."), HTTP port (default 8080). The HTTP address is
     * 127.0.0.1 unless the system property pcg.http.host says otherwise.
     *
     * @param args arguments
     * @throws Exception when start-up fails
     */
    public static void main(String[] args) throws Exception
    {
        File base = new File(args.length > 0 ? args[0] : "..").getCanonicalFile();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        final Launcher launcher = start(base, System.getProperty("pcg.http.host", "127.0.0.1"), port);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try
            {
                launcher.stop();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); null != line; line = in.readLine())
        {
            try
            {
                Object result = line.isBlank() ? "" : console(line);
                if (!line.trim().startsWith("mml") || result instanceof String)
                {
                    // CmSdk.runCommand prints its own result
                    System.out.println(result);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        launcher.server.join();
    }
}
