// Stand-in for a Milestone XProtect VMS server (external domains of protocol type 5): its web
// services (SOAP Login, systeminfo.xml) behind NTLM, and its image server's XML socket protocol.
package stub.milestone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A Milestone VMS on loopback with the cameras and recordings given. On the HTTP port, after an
 * NTLM handshake with the configured user and password: POST /ServerAPI/ServerCommandService.asmx
 * (SOAP Login) issues a token, GET /rcserver/systeminfo.xml lists the cameras. On the image server
 * port, each connection takes XML method calls ending in a blank line: connect (camera id and a
 * valid token), then alarms (the camera's recordings around a centre time) or ptz.
 */
public class MilestoneServer
{
    /** A camera: its GUID, its display name and its recordings. */
    public record Camera(String guid, String name, List<Recording> recordings)
    {
    }

    /** A recording from start to end, both in epoch milliseconds. */
    public record Recording(long start, long end)
    {
    }

    private static final String COMMAND_NS = "http://videoos.net/2/XProtectCSServerCommand";

    /** How long a token stays valid: four hours. */
    private static final long TOKEN_TTL_MS = 4L * 60 * 60 * 1000;

    private static final Set<String> PTZ_COMMANDS = Set.of("up", "upleft", "upright", "down", "downleft", "downright",
            "left", "right", "zoomin", "zoomout", "home");

    private final String user;

    private final String password;

    private final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();

    private final Map<String, Long> tokens = new ConcurrentHashMap<String, Long>();

    private final Map<InetSocketAddress, byte[]> challenges = new ConcurrentHashMap<InetSocketAddress, byte[]>();

    private final Map<String, List<String>> ptzLog = new ConcurrentHashMap<String, List<String>>();

    private final SecureRandom random = new SecureRandom();

    private final HttpServer http;

    private final ServerSocket imageServer;

    /**
     * Binds both ports on loopback (0 for any free one); start serves them.
     */
    public MilestoneServer(int httpPort, int imagePort, String user, String password, List<Camera> cameras)
            throws IOException
    {
        this.user = user;
        this.password = password;
        for (Camera camera : cameras)
        {
            this.cameras.put(camera.guid(), camera);
            ptzLog.put(camera.guid(), new CopyOnWriteArrayList<String>());
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::handle);
        imageServer = new ServerSocket(imagePort, 50, loopback);
    }

    public void start()
    {
        http.start();
        Thread acceptor = new Thread(this::accept, "milestone-image-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException
    {
        http.stop(0);
        imageServer.close();
    }

    public int getHttpPort()
    {
        return http.getAddress().getPort();
    }

    public int getImagePort()
    {
        return imageServer.getLocalPort();
    }

    /**
     * The PTZ commands a camera has accepted, oldest first.
     */
    public List<String> ptzCommands(String cameraGuid)
    {
        return new ArrayList<String>(ptzLog.getOrDefault(cameraGuid, List.of()));
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (!authenticated(exchange))
            {
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("/ServerAPI/ServerCommandService.asmx".equals(path) && "POST".equals(method))
            {
                login(exchange, body);
            }
            else if ("/rcserver/systeminfo.xml".equals(path) && "GET".equals(method))
            {
                // The real server puts a byte order mark before a declaration that ends at index 54.
                reply(exchange, 200, "\uFEFF<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>" + systemInfo());
            }
            else
            {
                exchange.sendResponseHeaders(404, -1);
            }
        }
        catch (RuntimeException e)
        {
            exchange.sendResponseHeaders(400, -1);
        }
        finally
        {
            exchange.close();
        }
    }

    /**
     * Runs the NTLM handshake on the exchange's connection; answers 401 until it succeeds.
     */
    private boolean authenticated(HttpExchange exchange) throws IOException
    {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String challenge = "NTLM";
        if (authorization != null && authorization.startsWith("NTLM "))
        {
            byte[] message = Base64.getDecoder().decode(authorization.substring(5).trim());
            InetSocketAddress connection = exchange.getRemoteAddress();
            int type = Ntlm.type(message);
            if (type == 1)
            {
                byte[] serverChallenge = new byte[8];
                random.nextBytes(serverChallenge);
                challenges.put(connection, serverChallenge);
                challenge = "NTLM " + Base64.getEncoder().encodeToString(Ntlm.challenge(serverChallenge, "VMS"));
            }
            else if (type == 3)
            {
                byte[] serverChallenge = challenges.remove(connection);
                if (serverChallenge != null && Ntlm.verify(message, serverChallenge, user, password))
                {
                    return true;
                }
            }
        }
        exchange.getResponseHeaders().set("WWW-Authenticate", challenge);
        exchange.sendResponseHeaders(401, -1);
        return false;
    }

    /**
     * SOAP Login: a new token valid for TOKEN_TTL_MS; a SOAP fault for any other call.
     */
    private void login(HttpExchange exchange, byte[] body) throws IOException
    {
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        Element call = null;
        try
        {
            Element soapBody = child(parse(body).getDocumentElement(), "Body");
            call = soapBody == null ? null : child(soapBody, "Login");
        }
        catch (Exception e)
        {
            // not XML: answered as a fault below
        }
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
        if (call == null || !COMMAND_NS.equals(call.getNamespaceURI())
                || !(COMMAND_NS + "/Login").equals(action == null ? null : action.replace("\"", "")))
        {
            reply(exchange, 500, envelope + "<soap:Fault><faultcode>soap:Client</faultcode>"
                    + "<faultstring>Unknown SOAP action or body</faultstring></soap:Fault></soap:Body></soap:Envelope>");
            return;
        }
        long now = System.currentTimeMillis();
        tokens.values().removeIf(expiry -> expiry < now);
        String token = "TOKEN#" + UUID.randomUUID() + "#";
        tokens.put(token, now + TOKEN_TTL_MS);
        reply(exchange, 200, envelope + "<LoginResponse xmlns=\"" + COMMAND_NS + "\"><LoginResult><RegistrationTime>"
                + Instant.ofEpochMilli(now) + "</RegistrationTime><TimeToLive><MicroSeconds>" + TOKEN_TTL_MS * 1000
                + "</MicroSeconds></TimeToLive><TimeToLiveLimited>false</TimeToLiveLimited><Token>" + token
                + "</Token></LoginResult></LoginResponse></soap:Body></soap:Envelope>");
    }

    /**
     * One recording server (engine) holding every camera, reached at the image server port.
     */
    private String systemInfo()
    {
        StringBuilder xml = new StringBuilder("<systeminfo><engines><engine><cameras>");
        for (Camera camera : cameras.values())
        {
            xml.append("<camera cameraid=\"").append(escape(camera.name())).append("\"><guid>")
                    .append(escape(camera.guid())).append("</guid><hostname>")
                    .append(imageServer.getInetAddress().getHostAddress()).append("</hostname><port>")
                    .append(getImagePort()).append("</port></camera>");
        }
        return xml.append("</cameras></engine></engines></systeminfo>").toString();
    }

    private static void reply(HttpExchange exchange, int status, String xml) throws IOException
    {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private void accept()
    {
        try
        {
            while (true)
            {
                Socket socket = imageServer.accept();
                Thread thread = new Thread(() -> serveImage(socket), "milestone-image-" + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            }
        }
        catch (IOException e)
        {
            // server socket closed by stop
        }
    }

    /**
     * Answers the method calls of one image server connection, each reply in a single write.
     */
    private void serveImage(Socket socket)
    {
        try (socket)
        {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            Camera camera = null;
            byte[] call;
            while ((call = readCall(in)) != null)
            {
                Element root = parse(call).getDocumentElement();
                String requestId = text(root, "requestid");
                String method = text(root, "methodname");
                String result;
                if ("connect".equals(method))
                {
                    camera = connect(root);
                    result = camera == null ? "<connected>no</connected><errorreason>Camera or token not valid</errorreason>"
                            : "<connected>yes</connected>";
                }
                else if (camera == null)
                {
                    result = "<error>Not connected</error>";
                }
                else if ("alarms".equals(method))
                {
                    result = alarms(camera, Long.parseLong(text(root, "centertime")),
                            Long.parseLong(text(root, "timespan")), Integer.parseInt(text(root, "numalarms")));
                }
                else if ("ptz".equals(method) && PTZ_COMMANDS.contains(text(root, "ptzcommand")))
                {
                    ptzLog.get(camera.guid()).add(text(root, "ptzcommand"));
                    result = "<result>ok</result>";
                }
                else
                {
                    result = "<error>Unknown method or command</error>";
                }
                out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodresponse><requestid>" + escape(requestId)
                        + "</requestid><methodname>" + escape(method) + "</methodname>" + result
                        + "</methodresponse>\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
        catch (Exception e)
        {
            // connection ended or unreadable call
        }
    }

    /**
     * The camera named by a connect call, if its connectparam carries the same id and a live token.
     */
    private Camera connect(Element call)
    {
        Camera camera = cameras.get(text(call, "cameraid"));
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : text(call, "connectparam").split("&"))
        {
            int equals = pair.indexOf('=');
            if (equals > 0)
            {
                params.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        Long expiry = tokens.get(params.getOrDefault("connectiontoken", ""));
        if (camera == null || !camera.guid().equals(params.get("id")) || expiry == null
                || expiry < System.currentTimeMillis())
        {
            return null;
        }
        return camera;
    }

    /**
     * The camera's recordings overlapping centre ± span, earliest first, at most the number asked.
     */
    private static String alarms(Camera camera, long centre, long span, int max)
    {
        StringBuilder xml = new StringBuilder("<alarms>");
        camera.recordings().stream().filter(r -> r.start() < centre + span && r.end() > centre - span)
                .sorted(Comparator.comparingLong(Recording::start)).limit(Math.max(max, 0))
                .forEach(r -> xml.append("<alarm startTime=\"").append(r.start()).append("\" endTime=\"")
                        .append(r.end()).append("\"/>"));
        return xml.append("</alarms>").toString();
    }

    /**
     * Reads one method call up to its blank line; null at the end of the connection.
     */
    private static byte[] readCall(InputStream in) throws IOException
    {
        ByteArrayOutputStream call = new ByteArrayOutputStream();
        int last = 0;
        int c;
        while ((c = in.read()) >= 0)
        {
            call.write(c);
            last = (last << 8) | c;
            if (last == 0x0D0A0D0A)
            {
                return call.toByteArray();
            }
        }
        return null;
    }

    private static Document parse(byte[] xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    /**
     * The first child element with the local name given, or null.
     */
    private static Element child(Element parent, String localName)
    {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element && localName.equals(node.getLocalName()))
            {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * The trimmed text of a child element; empty when it is missing.
     */
    private static String text(Element parent, String localName)
    {
        Element element = child(parent, localName);
        return element == null ? "" : element.getTextContent().trim();
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Runs the server from a properties file (default: the sample milestone/milestone.properties on
     * the class path) until the process ends.
     */
    public static void main(String[] args) throws Exception
    {
        Properties conf = new Properties();
        try (InputStream in = args.length > 0 ? new FileInputStream(args[0])
                : MilestoneServer.class.getResourceAsStream("/milestone/milestone.properties"))
        {
            conf.load(in);
        }
        List<Camera> cameras = new ArrayList<Camera>();
        for (String id : conf.getProperty("cameras").split(","))
        {
            List<Recording> recordings = new ArrayList<Recording>();
            for (String range : conf.getProperty(id.trim() + ".recordings", "").split(","))
            {
                if (!range.isBlank())
                {
                    String[] ends = range.trim().split("/");
                    recordings.add(new Recording(Instant.parse(ends[0]).toEpochMilli(), Instant.parse(ends[1]).toEpochMilli()));
                }
            }
            cameras.add(new Camera(conf.getProperty(id.trim() + ".guid"), conf.getProperty(id.trim() + ".name"), recordings));
        }
        MilestoneServer server = new MilestoneServer(Integer.parseInt(conf.getProperty("httpPort")),
                Integer.parseInt(conf.getProperty("imagePort")), conf.getProperty("user"), conf.getProperty("password"),
                cameras);
        server.start();
        System.out.println("Milestone VMS listening on HTTP port " + server.getHttpPort() + ", image server port "
                + server.getImagePort());
        Thread.currentThread().join();
    }
}
