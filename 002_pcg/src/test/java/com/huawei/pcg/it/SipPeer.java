package com.huawei.pcg.it;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * An external domain as the PCG sees it: a JAIN-SIP user agent on 127.0.0.1 whose From user is
 * the domain code. Requests it receives are answered 200 unless their method is held for the test
 * to answer.
 */
public final class SipPeer implements SipListener
{
    /**
     * Domain code used as the From user of every request and in the stack name.
     */
    public final String code;

    /**
     * Local UDP port the stack listens on; it is also written into Via, From and Contact.
     */
    public final int port;

    private final SipStack stack;

    private final SipProvider provider;

    public final AddressFactory addresses;

    public final HeaderFactory headers;

    public final MessageFactory messages;

    /**
     * One response queue per transaction opened by send(); processResponse drops responses for any
     * transaction not in this map.
     */
    private final Map<ClientTransaction, BlockingQueue<Response>> answers = new ConcurrentHashMap<>();

    /**
     * Every request received, including ACKs and requests already answered, in arrival order;
     * await() takes from it.
     */
    private final BlockingQueue<Incoming> incoming = new LinkedBlockingQueue<>();

    /**
     * Methods left unanswered; the test thread writes it through hold() while the stack's event
     * thread reads it, hence the synchronized set.
     */
    private final Set<String> held = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Next CSeq number, starting at 1, shared by every request this peer builds and advanced only
     * inside nextCSeq.
     */
    private long cseq = 1;

    /** A request the PCG sent to this peer. */
    public final class Incoming
    {
        public final Request request;

        /**
         * Null for an ACK, which gets no server transaction.
         */
        final ServerTransaction transaction;

        Incoming(Request request, ServerTransaction transaction)
        {
            this.request = request;
            this.transaction = transaction;
        }

        public String body()
        {
            // Empty string when the request has no content; bytes are decoded with the platform
            // default charset.
            return null == request.getRawContent() ? "" : new String(request.getRawContent());
        }

        /**
         * When body is non-null, contentType must be "type/subtype": "Application/MANSCDP+xml"
         * splits into type "Application" and subtype "MANSCDP+xml". When body is null, contentType
         * is ignored and the response has no content.
         */
        public void respond(int status, String contentType, String body) throws Exception
        {
            Response response = messages.createResponse(status, request);
            if (null != body)
            {
                String[] type = contentType.split("/");
                response.setContent(body, headers.createContentTypeHeader(type[0], type[1]));
            }
            transaction.sendResponse(response);
        }
    }

    public SipPeer(String code, int port) throws Exception
    {
        this.code = code;
        this.port = port;
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        Properties properties = new Properties();
        // The name includes code and port, so two peers in one JVM get different stack names.
        properties.setProperty("javax.sip.STACK_NAME", "peer-" + code + "-" + port);
        properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        stack = factory.createSipStack(properties);
        addresses = factory.createAddressFactory();
        headers = factory.createHeaderFactory();
        messages = factory.createMessageFactory();
        ListeningPoint udp = stack.createListeningPoint("127.0.0.1", port, "udp");
        provider = stack.createSipProvider(udp);
        provider.addSipListener(this);
    }

    /** Leaves requests of this method for the test to answer. */
    public void hold(String method)
    {
        held.add(method);
    }

    /**
     * A request to the PCG from this domain, To user toUser.
     */
    public Request request(String method, String toUser, String contentType, String body) throws Exception
    {
        // Request URI and To both name toUser at the PCG's SIP host and port.
        SipURI target = addresses.createSipURI(toUser, PcgRun.SIP_HOST + ":" + PcgRun.SIP_PORT);
        Address from = addresses.createAddress(addresses.createSipURI(code, "127.0.0.1:" + port));
        Address to = addresses.createAddress(addresses.createSipURI(toUser, PcgRun.SIP_HOST + ":" + PcgRun.SIP_PORT));
        List<ViaHeader> via = new ArrayList<>();
        via.add(headers.createViaHeader("127.0.0.1", port, "udp", null));
        // Each request gets a new Call-ID, a From tag from the current nanoTime in hex and a To
        // without a tag, so it starts outside any existing dialog; Max-Forwards is 70.
        Request request = messages.createRequest(target, method, provider.getNewCallId(),
                headers.createCSeqHeader(nextCSeq(), method), headers.createFromHeader(from, Long.toHexString(System.nanoTime())),
                headers.createToHeader(to, null), via, headers.createMaxForwardsHeader(70));
        request.addHeader(headers.createContactHeader(from));
        if (null != body)
        {
            String[] type = contentType.split("/");
            ContentTypeHeader header = headers.createContentTypeHeader(type[0], type[1]);
            request.setContent(body, header);
        }
        return request;
    }

    /**
     * Synchronized so that concurrent callers never get the same number.
     */
    private synchronized long nextCSeq()
    {
        return cseq++;
    }

    /**
     * Sends the request and returns its final response, or null after 10 s.
     */
    public Response send(Request request) throws Exception
    {
        ClientTransaction transaction = provider.getNewClientTransaction(request);
        BlockingQueue<Response> queue = new LinkedBlockingQueue<>();
        // The queue is registered before sendRequest, so processResponse always finds it, even for
        // the first response.
        answers.put(transaction, queue);
        transaction.sendRequest();
        long end = System.currentTimeMillis() + 10000;
        // Provisional (1xx) responses are skipped, and each poll waits only for the time left: a
        // 100 Trying after 2 s leaves 8 s for the final answer.
        while (System.currentTimeMillis() < end)
        {
            Response response = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (null != response && response.getStatusCode() >= 200)
            {
                return response;
            }
        }
        return null;
    }

    public Response send(String method, String toUser, String contentType, String body) throws Exception
    {
        return send(request(method, toUser, contentType, body));
    }

    /**
     * The next request of this method the PCG sent, or null after the timeout.
     */
    public Incoming await(String method, long timeoutMs) throws InterruptedException
    {
        // Requests of other methods are set aside and put back in the finally block, even on
        // timeout or interrupt, so a later await for their method still finds them. They go to the
        // tail, behind any that arrived meanwhile.
        long end = System.currentTimeMillis() + timeoutMs;
        List<Incoming> others = new ArrayList<>();
        try
        {
            while (System.currentTimeMillis() < end)
            {
                Incoming next = incoming.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (null != next && method.equals(next.request.getMethod()))
                {
                    return next;
                }
                if (null != next)
                {
                    others.add(next);
                }
            }
            return null;
        }
        finally
        {
            incoming.addAll(others);
        }
    }

    public void stop()
    {
        provider.removeSipListener(this);
        stack.stop();
    }

    @Override
    public void processRequest(RequestEvent event)
    {
        Request request = event.getRequest();
        try
        {
            // An ACK gets no server transaction and no response.
            ServerTransaction transaction = null;
            if (!Request.ACK.equals(request.getMethod()))
            {
                // Uses the transaction the stack already made when there is one; otherwise it
                // creates a new one.
                transaction = null == event.getServerTransaction() ? provider.getNewServerTransaction(request)
                        : event.getServerTransaction();
            }
            Incoming in = new Incoming(request, transaction);
            // The 200 is sent before the request is queued, so by the time await returns an unheld
            // request, it has already been answered.
            if (null != transaction && !held.contains(request.getMethod()))
            {
                in.respond(Response.OK, null, null);
            }
            incoming.add(in);
        }
        catch (Exception e)
        {
            // Checked failures are rethrown unchecked on the stack's event thread.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void processResponse(ResponseEvent event)
    {
        // Looks up the queue that send() registered for this transaction.
        BlockingQueue<Response> queue = answers.get(event.getClientTransaction());
        if (null != queue)
        {
            queue.add(event.getResponse());
        }
    }

    /**
     * Timeouts are not reported; send() just returns null after its 10 s.
     */
    @Override
    public void processTimeout(TimeoutEvent event)
    {
    }

    @Override
    public void processIOException(IOExceptionEvent event)
    {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event)
    {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event)
    {
    }

    /** The CSeq method of a response, for asserting what it answers. */
    public static String method(Response response)
    {
        // Reads the method from the CSeq header, e.g. INVITE for a 200 that answers an INVITE.
        return ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
    }
}
