/* Stand-in for the native RTSP client library libivs_rtsp_client.so that 001_client loads through
 * JNA: a real RTSP/1.0 client over TCP that reports through the callback RtspCallback implements. */

#define _GNU_SOURCE
#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

/*
 * Model: one handle is one RTSP session on its own TCP connection, opened by SETUP to the server
 * address. The Send functions write the request and return 0 once it is sent; the reply, the
 * server's ANNOUNCE requests and the end of the connection reach the registered callback later,
 * from one dispatcher thread started by Init, in the order they arrived. Only OPTIONS also waits
 * for its reply, to fill the caller's buffer.
 *
 * Codes: functions return 0 on success, else one of the ERR_ codes below. The callback's errCode
 * is 0 for a 2xx reply, the RTSP status code for any other reply, or an ERR_ code.
 */
#define ERR_PARAM 1   /* unknown handle, missing argument, not initialised, or wrong state */
#define ERR_CONNECT 2 /* TCP connect to the server failed */
#define ERR_SEND 3    /* writing the request failed */
#define ERR_TIMEOUT 4 /* no reply within the timeout (seconds) */
#define ERR_CLOSED 5  /* connection closed before the reply */
#define ERR_REPLY 6   /* SETUP reply without server ports in its Transport */

/* Callback msgType values. */
#define MSG_SETUP 0
#define MSG_PLAY 1
#define MSG_PAUSE 2
#define MSG_TEARDOWN 3
#define MSG_ANNOUNCE 4
#define MSG_OPTIONS 7
#define MSG_STREAM_END 8

#define MAX_SESSIONS 1024
#define MAX_PENDING 16
#define OPTION_CHARS 1024 /* size of the char[] buffer the Java caller passes to SendOptionMsg */
#define IN_BUF 65536

/* The JNA structures (001_client InetAddr, MediaAddr, MediaRange); ip in network byte order. */
typedef struct
{
    uint32_t ip;
    uint16_t port;
} InetAddr;

typedef struct
{
    uint32_t ip;
    uint16_t videoPort;
    uint16_t audioPort;
} MediaAddr;

typedef struct
{
    int beginOffset;
    int endOffset;
    int rangeType; /* 0 NPT, 1 UTC, 2 SMPTE */
    int businessType;
} MediaRange;

typedef void (*RtspCallback)(long handle, int msgType, int errCode, const char *param, const char *user);

typedef struct
{
    int cseq;
    int msgType;
    time_t deadline;
} Pending;

typedef struct
{
    long handle;
    int refs; /* guarded by g_lock: the table, the reader thread and queued events each hold one */
    pthread_mutex_t lock;
    pthread_cond_t cond;
    int fd;
    int closing;  /* freed by FreeHandle or Cleanup: no more callbacks */
    int tornDown; /* TEARDOWN sent: the end of the connection is no stream end */
    int businessType;
    int cseq;
    char sessionId[128];
    RtspCallback cb;
    char user[256];
    Pending pending[MAX_PENDING];
    int pendingCount;
    int optCseq; /* OPTIONS a caller waits for, 0 if none */
    int optDone;
    int optErr;
    char optText[OPTION_CHARS];
    struct sockaddr_in peer;
} Session;

typedef struct Event
{
    Session *s;
    int msgType;
    int errCode;
    char *param;
    struct Event *next;
} Event;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_eventCond = PTHREAD_COND_INITIALIZER;
static Session *g_sessions[MAX_SESSIONS];
static long g_nextHandle = 1;
static int g_running;
static pthread_t g_dispatcher;
static Event *g_head;
static Event *g_tail;
static int g_logOn;
static int g_logLevel;

static void logMsg(int level, const char *fmt, ...)
{
    va_list ap;
    char line[1024];

    if (!g_logOn || level > g_logLevel)
    {
        return;
    }
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    fprintf(stderr, "[rtsp_client] %s\n", line);
}

/* Finds a session by handle and takes a reference on it. */
static Session *acquire(long handle)
{
    Session *s = NULL;
    int i;

    pthread_mutex_lock(&g_lock);
    for (i = 0; i < MAX_SESSIONS; i++)
    {
        if (g_sessions[i] != NULL && g_sessions[i]->handle == handle)
        {
            s = g_sessions[i];
            s->refs++;
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return s;
}

static void release(Session *s)
{
    int last;

    pthread_mutex_lock(&g_lock);
    last = (--s->refs == 0);
    pthread_mutex_unlock(&g_lock);
    if (last)
    {
        if (s->fd >= 0)
        {
            close(s->fd);
        }
        pthread_mutex_destroy(&s->lock);
        pthread_cond_destroy(&s->cond);
        free(s);
    }
}

/* Queues a callback for the dispatcher thread. */
static void post(Session *s, int msgType, int errCode, const char *param)
{
    Event *e = calloc(1, sizeof *e);

    e->s = s;
    e->msgType = msgType;
    e->errCode = errCode;
    e->param = strdup(param != NULL ? param : "");
    pthread_mutex_lock(&g_lock);
    if (!g_running)
    {
        pthread_mutex_unlock(&g_lock);
        free(e->param);
        free(e);
        return;
    }
    s->refs++;
    if (g_tail != NULL)
    {
        g_tail->next = e;
    }
    else
    {
        g_head = e;
    }
    g_tail = e;
    pthread_cond_signal(&g_eventCond);
    pthread_mutex_unlock(&g_lock);
}

static void *dispatch(void *arg)
{
    Event *e;

    (void)arg;
    pthread_mutex_lock(&g_lock);
    while (g_running)
    {
        if (g_head == NULL)
        {
            pthread_cond_wait(&g_eventCond, &g_lock);
            continue;
        }
        e = g_head;
        g_head = e->next;
        if (g_head == NULL)
        {
            g_tail = NULL;
        }
        pthread_mutex_unlock(&g_lock);

        Session *s = e->s;
        RtspCallback cb;
        char user[sizeof s->user];

        pthread_mutex_lock(&s->lock);
        cb = s->closing ? NULL : s->cb;
        memcpy(user, s->user, sizeof user);
        pthread_mutex_unlock(&s->lock);
        if (cb != NULL)
        {
            logMsg(7, "callback handle %ld msgType %d errCode %d", s->handle, e->msgType, e->errCode);
            cb(s->handle, e->msgType, e->errCode, e->param, user);
        }
        release(s);
        free(e->param);
        free(e);
        pthread_mutex_lock(&g_lock);
    }
    e = g_head;
    g_head = NULL;
    g_tail = NULL;
    pthread_mutex_unlock(&g_lock);
    while (e != NULL)
    {
        Event *next = e->next;

        release(e->s);
        free(e->param);
        free(e);
        e = next;
    }
    return NULL;
}

static int sendAll(int fd, const char *data, size_t len)
{
    while (len > 0)
    {
        ssize_t n = send(fd, data, len, MSG_NOSIGNAL);

        if (n <= 0)
        {
            return -1;
        }
        data += n;
        len -= (size_t)n;
    }
    return 0;
}

/* Copies the value of a header of a NUL-terminated message head; 0 when the header is absent. */
static int header(const char *head, const char *name, char *out, size_t size)
{
    size_t nameLen = strlen(name);
    const char *line;

    for (line = strstr(head, "\r\n"); line != NULL; line = strstr(line, "\r\n"))
    {
        line += 2;
        if (strncasecmp(line, name, nameLen) == 0 && line[nameLen] == ':')
        {
            const char *v = line + nameLen + 1;
            size_t len;

            v += strspn(v, " \t");
            len = strcspn(v, "\r\n");
            if (len >= size)
            {
                len = size - 1;
            }
            memcpy(out, v, len);
            out[len] = '\0';
            return 1;
        }
    }
    return 0;
}

/* Builds "ip:videoPort[,audioPort];" from the server ports and source of the Transport specs. */
static int mediaAddress(Session *s, const char *transport, char *out, size_t size)
{
    char copy[512];
    char ip[64] = "";
    int ports[2];
    int count = 0;
    char *specSave;
    char *spec;

    snprintf(copy, sizeof copy, "%s", transport);
    for (spec = strtok_r(copy, ",", &specSave); spec != NULL && count < 2; spec = strtok_r(NULL, ",", &specSave))
    {
        char *paramSave;
        char *p;

        for (p = strtok_r(spec, ";", &paramSave); p != NULL; p = strtok_r(NULL, ";", &paramSave))
        {
            p += strspn(p, " ");
            if (strncmp(p, "server_port=", 12) == 0)
            {
                ports[count++] = atoi(p + 12);
            }
            else if (strncmp(p, "source=", 7) == 0 && ip[0] == '\0')
            {
                snprintf(ip, sizeof ip, "%s", p + 7);
            }
        }
    }
    if (count == 0)
    {
        return -1;
    }
    if (ip[0] == '\0')
    {
        inet_ntop(AF_INET, &s->peer.sin_addr, ip, sizeof ip);
    }
    if (count == 2)
    {
        snprintf(out, size, "%s:%d,%d;", ip, ports[0], ports[1]);
    }
    else
    {
        snprintf(out, size, "%s:%d;", ip, ports[0]);
    }
    return 0;
}

/* The header lines of a reply without its status line and CSeq, joined by CRLF. */
static void replyText(const char *head, char *out, size_t size)
{
    const char *line = strstr(head, "\r\n");
    size_t used = 0;

    out[0] = '\0';
    while (line != NULL && line[2] != '\0' && used + 1 < size)
    {
        size_t len;

        line += 2;
        len = strcspn(line, "\r\n");
        if (len > 0 && strncasecmp(line, "CSeq:", 5) != 0)
        {
            snprintf(out + used, size - used, "%s%.*s", used > 0 ? "\r\n" : "", (int)len, line);
            used = strlen(out);
        }
        line = strstr(line, "\r\n");
    }
}

/* Called with s->lock held. */
static void finishOption(Session *s, int cseq, int err, const char *text)
{
    if (s->optCseq != 0 && (cseq == s->optCseq || cseq < 0))
    {
        snprintf(s->optText, sizeof s->optText, "%s", text);
        s->optErr = err;
        s->optDone = 1;
        pthread_cond_broadcast(&s->cond);
    }
}

static void handleReply(Session *s, const char *head)
{
    char value[512];
    char param[OPTION_CHARS] = "";
    int status = 0;
    int cseq = header(head, "CSeq", value, sizeof value) ? atoi(value) : -1;
    int err;
    int msgType = -1;
    int i;

    sscanf(head, "RTSP/%*s %d", &status);
    err = (status >= 200 && status < 300) ? 0 : status;
    logMsg(7, "handle %ld reply CSeq %d status %d", s->handle, cseq, status);
    pthread_mutex_lock(&s->lock);
    for (i = 0; i < s->pendingCount; i++)
    {
        if (s->pending[i].cseq == cseq)
        {
            msgType = s->pending[i].msgType;
            s->pending[i] = s->pending[--s->pendingCount];
            break;
        }
    }
    if (msgType == MSG_SETUP && err == 0)
    {
        if (header(head, "Session", value, sizeof value))
        {
            value[strcspn(value, ";")] = '\0';
            snprintf(s->sessionId, sizeof s->sessionId, "%.127s", value);
        }
        if (!header(head, "Transport", value, sizeof value) || mediaAddress(s, value, param, sizeof param) != 0)
        {
            err = ERR_REPLY;
        }
    }
    else if (msgType == MSG_OPTIONS)
    {
        replyText(head, param, sizeof param);
        finishOption(s, cseq, err, param);
    }
    pthread_mutex_unlock(&s->lock);
    if (msgType >= 0)
    {
        post(s, msgType, err, param);
    }
}

/* A request from the server: ANNOUNCE is answered and reported, anything else is refused. */
static void handleRequest(Session *s, const char *head, const char *body)
{
    char value[32];
    char reply[512];
    int cseq = header(head, "CSeq", value, sizeof value) ? atoi(value) : 0;
    int announce = strncmp(head, "ANNOUNCE ", 9) == 0;
    int len;

    pthread_mutex_lock(&s->lock);
    len = snprintf(reply, sizeof reply, "RTSP/1.0 %s\r\nCSeq: %d\r\n", announce ? "200 OK" : "501 Not Implemented", cseq);
    if (s->sessionId[0] != '\0')
    {
        len += snprintf(reply + len, sizeof reply - len, "Session: %s\r\n", s->sessionId);
    }
    len += snprintf(reply + len, sizeof reply - len, "\r\n");
    sendAll(s->fd, reply, (size_t)len);
    pthread_mutex_unlock(&s->lock);
    if (announce)
    {
        post(s, MSG_ANNOUNCE, 0, body);
    }
}

/* Handles every complete message at the start of buf; returns the length left over. */
static size_t handleInput(Session *s, char *buf, size_t len)
{
    for (;;)
    {
        char *end = memmem(buf, len, "\r\n\r\n", 4);
        char value[32];
        size_t headLen;
        size_t bodyLen;
        char *head;
        char *body;

        if (end == NULL)
        {
            return len;
        }
        headLen = (size_t)(end - buf) + 4;
        head = strndup(buf, headLen - 2);
        bodyLen = header(head, "Content-Length", value, sizeof value) ? strtoul(value, NULL, 10) : 0;
        if (headLen + bodyLen > len)
        {
            free(head);
            return len;
        }
        body = strndup(buf + headLen, bodyLen);
        if (strncmp(head, "RTSP/", 5) == 0)
        {
            handleReply(s, head);
        }
        else
        {
            handleRequest(s, head, body);
        }
        free(head);
        free(body);
        len -= headLen + bodyLen;
        memmove(buf, buf + headLen + bodyLen, len);
    }
}

static void expireRequests(Session *s)
{
    time_t now = time(NULL);
    int i = 0;

    pthread_mutex_lock(&s->lock);
    while (i < s->pendingCount)
    {
        Pending p = s->pending[i];

        if (p.deadline > now)
        {
            i++;
            continue;
        }
        s->pending[i] = s->pending[--s->pendingCount];
        if (p.msgType == MSG_OPTIONS)
        {
            finishOption(s, p.cseq, ERR_TIMEOUT, "");
        }
        post(s, p.msgType, ERR_TIMEOUT, "");
    }
    pthread_mutex_unlock(&s->lock);
}

/* The connection ended: open requests fail, and a stream not torn down is reported as ended. */
static void connectionLost(Session *s)
{
    int i;

    pthread_mutex_lock(&s->lock);
    finishOption(s, -1, ERR_CLOSED, "");
    if (!s->closing)
    {
        logMsg(7, "handle %ld connection closed", s->handle);
        for (i = 0; i < s->pendingCount; i++)
        {
            post(s, s->pending[i].msgType, ERR_CLOSED, "");
        }
        if (!s->tornDown)
        {
            post(s, MSG_STREAM_END, 0, "");
        }
    }
    s->pendingCount = 0;
    shutdown(s->fd, SHUT_RDWR);
    pthread_mutex_unlock(&s->lock);
}

static void *reader(void *arg)
{
    Session *s = arg;
    char *buf = malloc(IN_BUF);
    size_t len = 0;

    for (;;)
    {
        struct pollfd p = { s->fd, POLLIN, 0 };

        if (poll(&p, 1, 500) > 0)
        {
            ssize_t n = recv(s->fd, buf + len, IN_BUF - len, 0);

            if (n <= 0)
            {
                break;
            }
            len = handleInput(s, buf, len + (size_t)n);
            if (len == IN_BUF)
            {
                break; /* a message larger than the buffer */
            }
        }
        expireRequests(s);
    }
    connectionLost(s);
    free(buf);
    release(s);
    return NULL;
}

/* Writes a request on the session's connection and records it as waiting for its reply. */
static int sendRequest(Session *s, int msgType, const char *method, const char *url, const char *extra, int timeout)
{
    char msg[4096];
    int len;
    int ret = 0;

    pthread_mutex_lock(&s->lock);
    if (s->fd < 0 || s->closing || s->pendingCount == MAX_PENDING || (msgType == MSG_OPTIONS && s->optCseq != 0))
    {
        pthread_mutex_unlock(&s->lock);
        return ERR_PARAM;
    }
    len = snprintf(msg, sizeof msg, "%s %s RTSP/1.0\r\nCSeq: %d\r\n%s", method, url, s->cseq + 1, extra);
    if (s->sessionId[0] != '\0' && len < (int)sizeof msg)
    {
        len += snprintf(msg + len, sizeof msg - len, "Session: %s\r\n", s->sessionId);
    }
    if (len < (int)sizeof msg)
    {
        len += snprintf(msg + len, sizeof msg - len, "\r\n");
    }
    if (len >= (int)sizeof msg)
    {
        pthread_mutex_unlock(&s->lock);
        return ERR_PARAM;
    }
    logMsg(7, "handle %ld sending %s %s CSeq %d", s->handle, method, url, s->cseq + 1);
    if (sendAll(s->fd, msg, (size_t)len) != 0)
    {
        ret = ERR_SEND;
    }
    else
    {
        Pending *p = &s->pending[s->pendingCount++];

        p->cseq = ++s->cseq;
        p->msgType = msgType;
        p->deadline = time(NULL) + timeout;
        if (msgType == MSG_TEARDOWN)
        {
            s->tornDown = 1;
        }
        if (msgType == MSG_OPTIONS)
        {
            s->optCseq = p->cseq;
            s->optDone = 0;
        }
    }
    pthread_mutex_unlock(&s->lock);
    return ret;
}

static int simpleRequest(long handle, int msgType, const char *method, const char *url, const char *extra, int timeout)
{
    Session *s;
    int ret;

    if (url == NULL || (s = acquire(handle)) == NULL)
    {
        return ERR_PARAM;
    }
    ret = sendRequest(s, msgType, method, url, extra, timeout);
    release(s);
    return ret;
}

/* Opens the session's connection and starts its reader thread. */
static int connectSession(Session *s, const InetAddr *server, int timeout)
{
    struct timeval tv = { timeout > 0 ? timeout : 0, 0 };
    struct sockaddr_in addr;
    pthread_t thread;
    int fd = socket(AF_INET, SOCK_STREAM, 0);

    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = server->ip;
    addr.sin_port = htons(server->port);
    /* On Linux the send timeout bounds connect() as well. */
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
    if (connect(fd, (struct sockaddr *)&addr, sizeof addr) != 0)
    {
        char ip[INET_ADDRSTRLEN];

        logMsg(3, "handle %ld connect to %s:%u failed: %s", s->handle, inet_ntop(AF_INET, &addr.sin_addr, ip, sizeof ip),
            (unsigned)server->port, strerror(errno));
        close(fd);
        return ERR_CONNECT;
    }
    pthread_mutex_lock(&s->lock);
    if (s->fd >= 0 || s->closing)
    {
        pthread_mutex_unlock(&s->lock);
        close(fd);
        return ERR_PARAM;
    }
    s->fd = fd;
    s->peer = addr;
    pthread_mutex_lock(&g_lock);
    s->refs++;
    pthread_mutex_unlock(&g_lock);
    pthread_create(&thread, NULL, reader, s);
    pthread_detach(thread);
    pthread_mutex_unlock(&s->lock);
    return 0;
}

/* One transport spec asking for RTP to ip:port (RTCP on port + 1). */
static int transportSpec(char *out, size_t size, int tcp, uint32_t ip, unsigned port)
{
    char dest[64] = "";
    char text[INET_ADDRSTRLEN];

    if (ip != 0)
    {
        snprintf(dest, sizeof dest, ";destination=%s", inet_ntop(AF_INET, &ip, text, sizeof text));
    }
    return snprintf(out, size, "RTP/AVP%s;unicast%s;client_port=%u-%u", tcp ? "/TCP" : "", dest, port, port + 1);
}

/* A Range time: NPT seconds, UTC clock time from epoch seconds, or SMPTE h:m:s. */
static void rangeTime(char *out, size_t size, int type, int seconds)
{
    time_t t = seconds;
    struct tm tm;

    if (type == 1)
    {
        gmtime_r(&t, &tm);
        strftime(out, size, "%Y%m%dT%H%M%SZ", &tm);
    }
    else if (type == 2)
    {
        snprintf(out, size, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
    else
    {
        snprintf(out, size, "%d", seconds);
    }
}

int RTSP_CLIENT_SetLog(int logLevel, int logFlag, const char *logPath)
{
    (void)logPath;
    g_logLevel = logLevel;
    g_logOn = logFlag;
    return 0;
}

int RTSP_CLIENT_Init(const char *logPath)
{
    (void)logPath;
    pthread_mutex_lock(&g_lock);
    if (!g_running)
    {
        g_running = 1;
        pthread_create(&g_dispatcher, NULL, dispatch, NULL);
    }
    pthread_mutex_unlock(&g_lock);
    return 0;
}

int RTSP_CLIENT_GetHandle(int flag, long *handle)
{
    Session *s;
    int i;

    (void)flag;
    if (handle == NULL)
    {
        return ERR_PARAM;
    }
    pthread_mutex_lock(&g_lock);
    for (i = 0; i < MAX_SESSIONS && g_sessions[i] != NULL; i++)
    {
    }
    if (!g_running || i == MAX_SESSIONS)
    {
        pthread_mutex_unlock(&g_lock);
        return ERR_PARAM;
    }
    s = calloc(1, sizeof *s);
    pthread_mutex_init(&s->lock, NULL);
    pthread_cond_init(&s->cond, NULL);
    s->fd = -1;
    s->refs = 1;
    s->handle = g_nextHandle++;
    g_sessions[i] = s;
    *handle = s->handle;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

int RTSP_CLIENT_SetExceptionCallBack(long handle, RtspCallback cb, const char *user)
{
    Session *s = acquire(handle);

    if (s == NULL)
    {
        return ERR_PARAM;
    }
    pthread_mutex_lock(&s->lock);
    s->cb = cb;
    snprintf(s->user, sizeof s->user, "%s", user != NULL ? user : "");
    pthread_mutex_unlock(&s->lock);
    release(s);
    return 0;
}

int RTSP_CLIENT_SetSessionBusinessType(long handle, int businessType)
{
    Session *s = acquire(handle);

    if (s == NULL)
    {
        return ERR_PARAM;
    }
    pthread_mutex_lock(&s->lock);
    s->businessType = businessType;
    pthread_mutex_unlock(&s->lock);
    release(s);
    return 0;
}

/* Connects to serverAddr and sends SETUP asking for RTP to the local media address: one
 * transport spec for the video port and, when there is one, a second for the audio port. The
 * local address and the peer media address are not used. */
int RTSP_CLIENT_SendSetupMsg(long handle, const InetAddr *localAddr, const InetAddr *serverAddr, const char *url,
    int timeout, int tcpFlag, const MediaAddr *localMediaAddr, const MediaAddr *peerMediaAddr, int extraValue,
    int extraFlag, int secondExtraFlag)
{
    char transport[512];
    int len;
    Session *s;
    int ret;

    (void)localAddr;
    (void)peerMediaAddr;
    (void)extraValue;
    (void)extraFlag;
    (void)secondExtraFlag;
    if (serverAddr == NULL || url == NULL || localMediaAddr == NULL || (s = acquire(handle)) == NULL)
    {
        return ERR_PARAM;
    }
    len = snprintf(transport, sizeof transport, "Transport: ");
    len += transportSpec(transport + len, sizeof transport - len, tcpFlag, localMediaAddr->ip, localMediaAddr->videoPort);
    if (localMediaAddr->audioPort != 0)
    {
        len += snprintf(transport + len, sizeof transport - len, ",");
        len += transportSpec(transport + len, sizeof transport - len, tcpFlag, localMediaAddr->ip, localMediaAddr->audioPort);
    }
    snprintf(transport + len, sizeof transport - len, "\r\n");
    ret = connectSession(s, serverAddr, timeout);
    if (ret == 0)
    {
        ret = sendRequest(s, MSG_SETUP, "SETUP", url, transport, timeout);
    }
    release(s);
    return ret;
}

int RTSP_CLIENT_SendPlayMsg(long handle, const char *url, double scale, const MediaRange *range, int timeout)
{
    char extra[256] = "";
    int len = 0;

    if (range != NULL)
    {
        static const char *const units[] = { "npt", "clock", "smpte" };
        int type = (range->rangeType >= 0 && range->rangeType <= 2) ? range->rangeType : 0;
        char begin[32];
        char end[32] = "";

        rangeTime(begin, sizeof begin, type, range->beginOffset);
        if (range->endOffset > range->beginOffset)
        {
            rangeTime(end, sizeof end, type, range->endOffset);
        }
        len = snprintf(extra, sizeof extra, "Range: %s=%s-%s\r\n", units[type], begin, end);
    }
    snprintf(extra + len, sizeof extra - len, "Scale: %g\r\n", scale);
    return simpleRequest(handle, MSG_PLAY, "PLAY", url, extra, timeout);
}

int RTSP_CLIENT_SendPauseMsg(long handle, const char *url, int timeout)
{
    return simpleRequest(handle, MSG_PAUSE, "PAUSE", url, "", timeout);
}

int RTSP_CLIENT_SendTeardownMsg(long handle, const char *url, int timeout)
{
    return simpleRequest(handle, MSG_TEARDOWN, "TEARDOWN", url, "", timeout);
}

/* Sends OPTIONS on the session's connection and waits for the reply: its header lines (without
 * the status line and CSeq) go to buf, with their count in *len, and to the callback as msgType 7.
 * JNA passes the Java char[] as it is, 16-bit UTF-16 units (not wchar_t), and the caller's array
 * holds OPTION_CHARS of them. Returns the reply's error code. */
int RTSP_CLIENT_SendOptionMsg(long handle, const char *url, int timeout, uint16_t *buf, int *len)
{
    Session *s;
    struct timespec deadline;
    int ret;
    int i;

    if (url == NULL || (s = acquire(handle)) == NULL)
    {
        return ERR_PARAM;
    }
    ret = sendRequest(s, MSG_OPTIONS, "OPTIONS", url, "", timeout);
    if (ret != 0)
    {
        release(s);
        return ret;
    }
    clock_gettime(CLOCK_REALTIME, &deadline);
    deadline.tv_sec += timeout + 2; /* the reader times the request out first */
    pthread_mutex_lock(&s->lock);
    while (!s->optDone)
    {
        if (pthread_cond_timedwait(&s->cond, &s->lock, &deadline) == ETIMEDOUT)
        {
            finishOption(s, -1, ERR_TIMEOUT, "");
        }
    }
    ret = s->optErr;
    for (i = 0; s->optText[i] != '\0' && i < OPTION_CHARS - 1; i++)
    {
        if (buf != NULL)
        {
            buf[i] = (unsigned char)s->optText[i];
        }
    }
    if (buf != NULL)
    {
        buf[i] = 0;
    }
    if (len != NULL)
    {
        *len = i;
    }
    s->optCseq = 0;
    pthread_mutex_unlock(&s->lock);
    release(s);
    return ret;
}

/* Marks a taken session closed and drops the table's reference; the reader thread then ends. */
static void closeSession(Session *s)
{
    pthread_mutex_lock(&s->lock);
    s->closing = 1;
    if (s->fd >= 0)
    {
        shutdown(s->fd, SHUT_RDWR);
    }
    pthread_mutex_unlock(&s->lock);
    release(s);
}

int RTSP_CLIENT_FreeHandle(long handle)
{
    Session *s = NULL;
    int i;

    pthread_mutex_lock(&g_lock);
    for (i = 0; i < MAX_SESSIONS; i++)
    {
        if (g_sessions[i] != NULL && g_sessions[i]->handle == handle)
        {
            s = g_sessions[i];
            g_sessions[i] = NULL;
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (s == NULL)
    {
        return ERR_PARAM;
    }
    closeSession(s);
    return 0;
}

/* Frees every handle and stops the dispatcher; queued callbacks are dropped. */
int RTSP_CLIENT_Cleanup(void)
{
    Session *taken[MAX_SESSIONS];
    int running;
    int i;

    pthread_mutex_lock(&g_lock);
    for (i = 0; i < MAX_SESSIONS; i++)
    {
        taken[i] = g_sessions[i];
        g_sessions[i] = NULL;
    }
    running = g_running;
    g_running = 0;
    pthread_cond_broadcast(&g_eventCond);
    pthread_mutex_unlock(&g_lock);
    if (running)
    {
        pthread_join(g_dispatcher, NULL);
    }
    for (i = 0; i < MAX_SESSIONS; i++)
    {
        if (taken[i] != NULL)
        {
            closeSession(taken[i]);
        }
    }
    return 0;
}
