/*
 * Talks to a Milestone video server for the gateway. A SOAP login over HTTP with NT credentials
 * yields a token. The camera list comes from an HTTP GET of the system info XML. Record queries
 * and PTZ commands open a raw socket to the camera port, send a connect message with the token,
 * read its reply, then send one request and read that reply. Each call builds and closes its own
 * client or socket, and no state is shared beyond the logger. Failures are logged, not thrown, and
 * give a null token or an empty list.
 */
package com.huawei.pcg.protocol.milestone;

import com.huawei.nss.NssConstant;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.protocol.milestone.bean.AuthInfo;
import com.huawei.pcg.protocol.milestone.util.MilestoneUtils;
import com.huawei.pcg.service.record.bean.RecordDataBean;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * milestone接口的具体实现
 */
public final class MilestoneAdapter {

	private static final MyLogger LOGGER = MyLogger.getLogger();

	private MilestoneAdapter() {
	}

	/**
	 * 注册到milestone系统
	 * 
	 * @param authInfo
	 *            <认证信息>
	 * @return String <令牌>
	 */
	public static String regToMilestone(AuthInfo authInfo) {

		// Stays null if any step fails; callers pass it straight into createConnectData.
		String token = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			// AuthScope.ANY makes these credentials apply to any host, port and realm.
			NTCredentials creds = new NTCredentials(authInfo.getUsername(),
					authInfo.getPassword(), authInfo.getWorkStation(),
					authInfo.getDomain());
			// milestone账号认证
			httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY,
					creds);
			HttpHost target = new HttpHost(authInfo.getHost(),
					authInfo.getPort(), "http");
			HttpContext localContext = new BasicHttpContext();
			// Connection setup is limited to 5 seconds and each socket read to 10 seconds, so an
			// unreachable server fails fast into the catch below.
			httpclient.getParams().setParameter("http.connection.timeout", 5000);
			httpclient.getParams().setParameter("http.socket.timeout", 10000);
			// 调用soap方式获取令牌
			HttpPost httpPost = new HttpPost("http://" + authInfo.getHost()
					+ "/ServerAPI/ServerCommandService.asmx");
			httpPost.setHeader("SOAPAction",
					"http://videoos.net/2/XProtectCSServerCommand/Login");
			httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
			String postData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Login xmlns=\"http://videoos.net/2/XProtectCSServerCommand\"><instanceId>INSTANCE_ID_PLACEHOLDER</instanceId><currentToken></currentToken></Login></soap:Body></soap:Envelope>";
			StringEntity myEntity = new StringEntity(postData, "utf-8");
			httpPost.setEntity(myEntity);
			HttpResponse response = httpclient.execute(target, httpPost,
					localContext);
			HttpEntity entity = response.getEntity();
			String responseXml = EntityUtils.toString(entity);
			// The token is the text between the Token tags in the SOAP reply; no other part of the
			// reply is checked.
			token = StringUtil.substringBetween(responseXml, "<Token>",
					"</Token>");
		} catch (Exception e) {
			LOGGER.error("regToMilestone", "register to milestone error. ", e);
		} finally {
			// The client is closed on both the success and the failure path.
			safeClose(httpclient);
		}
		return token;
	}

	/**
	 * Closes a client, tolerating null and logging any close error instead of throwing it, so a
	 * finally block cannot replace the method's normal result.
	 */
	private static void safeClose(DefaultHttpClient client) {
		if (null != client) {
			try {
				client.close();
			} catch (Exception e) {
				LOGGER.error("safeClose", "close it ", e);
			}
		}
	}

	/**
	 * 通过获取系统信息，获取到了全部的摄像机列表
	 * 
	 * @param authInfo
	 *            <认证信息>
	 * @return List<ShareDevInfoBean> <摄像机列表>
	 */
	public static List<ShareDevInfoBean> getMileStoneSysInfo(
			AuthInfo authInfo, ExternDomainInfo exDomainInfo) {
		// Starts as an empty list, which is what the caller gets when the request or the parsing
		// fails.
		List<ShareDevInfoBean> list = new ArrayList<ShareDevInfoBean>();
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			NTCredentials creds = new NTCredentials(authInfo.getUsername(),
					authInfo.getPassword(), authInfo.getWorkStation(),
					authInfo.getDomain());
			// milestone账号认证
			httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY,
					creds);
			HttpHost target = new HttpHost(authInfo.getHost(),
					authInfo.getPort(), "http");
			httpclient.getParams().setParameter("http.connection.timeout", 5000);
			httpclient.getParams().setParameter("http.socket.timeout", 10000);

			HttpContext localContext = new BasicHttpContext();
			HttpGet httpget = new HttpGet("http://" + authInfo.getHost()
					+ "/rcserver/systeminfo.xml");
			httpget.setHeader("SOAPAction",
					"http://videoos.net/2/XProtectCSServerCommand/Login");
			httpget.setHeader("Content-Type", "text/xml; charset=utf-8");
			LOGGER.info("getMileStoneSysInfo", "httpget:" + httpget.toString());
			HttpResponse response = httpclient.execute(target, httpget,
					localContext);
			HttpEntity entity = response.getEntity();
			// Decoded explicitly as UTF-8, unlike the login reply, which uses EntityUtils' default
			// charset.
			String responseXml = EntityUtils.toString(entity, "utf-8");
			LOGGER.info("getMileStoneSysInfo",
					"camera response xml from milestone:"
							+ MsgUtil.filterPwdLogMessage(responseXml));
			// 判断接收到的xml第一行有没有回车
			if (StringUtils.isNotEmpty(responseXml)) {
				int begin = 0;
				int flagIndex = responseXml.indexOf("?>");
				// The first character is cut only when the declaration end is found at index 54;
				// at any other index the text is kept from position 0.
				if (54 == flagIndex) {
					begin++; // 跳过问号前的第一个不合法的字符
				}

				if (-1 != flagIndex) {
					// A newline is inserted after the declaration: <?xml version="1.0"?><a/>
					// becomes <?xml version="1.0"?>\n<a/>. Without "?>" nothing is parsed and the
					// list stays empty.
					String xml = responseXml.substring(begin, flagIndex) + "?>\n"
							+ responseXml.substring(flagIndex + 2);
					list = MilestoneUtils.parseCameraInfo(xml, exDomainInfo);
				}
			}
			LOGGER.info("queryRecordInfo", "camera from milestone is:" + list);
		} catch (Exception e) {
			LOGGER.error("getMileStoneSysInfo",
					"query device information from milestone error. ", e);
		} finally {
			safeClose(httpclient);
		}
		return list;
	}

	/**
	 * 报警查询
	 * 
	 * @param authInfo
	 *            <认证信息>
	 * @param centerTime
	 *            <录像时间>
	 * @param timeSpan
	 *            <时间跨度>
	 * @param recordMethod
	 *            <请求数据方式>
	 * @return List<RecordDataBean> <录像信息列表>
	 */
	public static List<RecordDataBean> queryRecordInfo(AuthInfo authInfo,
			long centerTime, long timeSpan, String recordMethod) {

		// 4096 bytes for the connect reply; the query reply starts with ten times that, 40960 bytes.
		int buffer = 4096;
		// Returned empty if the login, socket I/O or parsing fails; the exception is only logged.
		List<RecordDataBean> recordList = new ArrayList<RecordDataBean>();
		Socket socket = null;
		try {
			// 获取令牌
			String token = regToMilestone(authInfo);

			// 连接Milestone的设备端口方式
			socket = new Socket(InetAddress.getByName(authInfo.getHost()),
					authInfo.getCameraPort());

			// 输出通道
			DataOutputStream sendChannel = new DataOutputStream(
					socket.getOutputStream());

			// Set before the first read, so any read that waits more than 10 seconds throws and
			// ends the whole query in the catch below.
			socket.setSoTimeout(10000);

			// 连接字符串拼接
			String connectData = MilestoneUtils.createConnectData(
					authInfo.getCameraId(), token);
			// The connect message goes first, and its reply is read before the query is sent on
			// the same socket.
			sendChannel.write(connectData.getBytes(NssConstant.DEFAULT_CHARSET));
			sendChannel.flush();

			// 输入通道
			DataInputStream recvChannel = new DataInputStream(
					socket.getInputStream());

			// 接收响应connect
			byte[] cBuff = new byte[buffer];
			int totalBytesRcvd = 0;

			// 一次成功的接收到消息的大小
			int recvLen = 0;

			// Ends when the text ends with "methodresponse>", the buffer is full, or at end of stream.
			while (true) {
				if (-1 == (recvLen = recvChannel.read(cBuff, totalBytesRcvd,
						buffer - totalBytesRcvd))) {
					break;
				}

				totalBytesRcvd += recvLen;

				// Each pass decodes all bytes received so far. The 4096-byte cap ends the loop
				// even if the end tag never arrives, and the connect reply is only logged.
				if (totalBytesRcvd >= buffer || new String(cBuff, 0, totalBytesRcvd,
						NssConstant.DEFAULT_CHARSET).trim().endsWith("methodresponse>")) {
					break;
				}
			}

			String connectRsp = new String(cBuff, 0,
					totalBytesRcvd, NssConstant.DEFAULT_CHARSET);
			LOGGER.info("queryRecordInfo", "connect response message from milestone:"
					+ connectRsp);

			// 发送查询消息
			String alarmsData = MilestoneUtils.createAlarmsData(centerTime,
					timeSpan);
			LOGGER.info("queryRecordInfo", "record query message send to milestone:"
					+ alarmsData);
			sendChannel.write(alarmsData.getBytes(NssConstant.DEFAULT_CHARSET));
			sendChannel.flush();

			// 接收响应查询消息
			cBuff = new byte[buffer * 10];
			totalBytesRcvd = 0;

			// Reads 4096 bytes at a time until the text ends with "methodresponse>" or the stream
			// ends. The buffer doubles whenever fewer than 4096 bytes of space remain.
			while (true) {
				// Example: with a 40960-byte buffer and 36864 bytes received, 36864+4096 fits
				// exactly and nothing grows; after a tenth full read, 40960+4096 exceeds it and
				// the buffer doubles to 81920.
				if (totalBytesRcvd + buffer > cBuff.length) {
					cBuff = Arrays.copyOf(cBuff, cBuff.length * 2);
				}
				if (-1 == (recvLen = recvChannel.read(cBuff, totalBytesRcvd,
						buffer))) {
					break;
				}
				totalBytesRcvd += recvLen;
				// 判断消息是否结束
				String alarmsRsp = new String(cBuff, 0,
						totalBytesRcvd, NssConstant.DEFAULT_CHARSET);

				if (alarmsRsp.trim().endsWith(
						"methodresponse>")) {
					break;
				}
			}

			String alarmsRsp = new String(cBuff, 0,
					totalBytesRcvd, NssConstant.DEFAULT_CHARSET);
			LOGGER.info("queryRecordInfo", "record response message from milestone:"
					+ alarmsRsp);
			// 判断接收到的xml第一行有没有回车
			if (StringUtils.isNotEmpty(alarmsRsp)) {
				// Same newline insertion as for the camera list, but without the index-54
				// adjustment; if no declaration is found the list stays empty.
				int flagIndex = alarmsRsp.indexOf("?>");
				if (-1 != flagIndex) {
					String alarmsXml = alarmsRsp.substring(0, flagIndex) + "?>\n"
							+ alarmsRsp.substring(flagIndex
									+ 2);

					// recordMethod is passed to the parser unchanged.
					recordList = MilestoneUtils.parseRecordInfo(alarmsXml, recordMethod);
				}

				LOGGER.info("queryRecordInfo", "record from milestone is:"
						+ recordList);
			}
		} catch (Exception e) {
			LOGGER.error("queryRecordInfo",
					"query record information from milestone error. ", e);
		} finally {
			// Closing the socket also closes both data streams wrapped around it.
			if (null != socket) {
				try {
					socket.close();
				} catch (IOException e) {
					LOGGER.error("queryRecordInfo", "close socket error. ", e);
				}
			}
		}
		return recordList;
	}

	/**
	 * 云台控制
	 * 
	 * @param authInfo
	 *            <认证信息>
	 * @param ptzCmd
	 *            <云台控制指令>
	 */
	public static void ptcControl(AuthInfo authInfo, String ptzCmd) {
		// Sends one PTZ command. It uses the same login and connect handshake as the record query
		// but a 2048-byte connect buffer, then sends the command and reads its reply, which is
		// only logged.
		LOGGER.info("ptcControl", " ptzCmd:" + ptzCmd);
		int buffer = 2048;
		Socket socket = null;
		try {
			// 获取令牌
			String token = regToMilestone(authInfo);

			// 连接Milestone的设备端口方式
			socket = new Socket(InetAddress.getByName(authInfo.getHost()),
					authInfo.getCameraPort());

			// 输出通道
			DataOutputStream sendChannel = new DataOutputStream(
					socket.getOutputStream());

			socket.setSoTimeout(10000);

			// 连接字符串拼接
			String connectData = MilestoneUtils.createConnectData(
					authInfo.getCameraId(), token);
			sendChannel.write(connectData.getBytes(NssConstant.DEFAULT_CHARSET));
			sendChannel.flush();

			// 输入通道
			DataInputStream recvChannel = new DataInputStream(
					socket.getInputStream());

			// 接收响应connect
			byte[] cBuff = new byte[buffer];
			int totalBytesRcvd = 0;

			// 一次成功的接收到消息的大小
			int recvLen = 0;

			while (true) {
				if (-1 == (recvLen = recvChannel.read(cBuff, totalBytesRcvd,
						buffer - totalBytesRcvd))) {
					break;
				}

				totalBytesRcvd += recvLen;

				// Same end rule as the record query's connect reply, capped at 2048 bytes.
				if (totalBytesRcvd >= buffer || new String(cBuff, 0, totalBytesRcvd,
						NssConstant.DEFAULT_CHARSET).trim().endsWith("methodresponse>")) {
					break;
				}
			}

			String connectRsp = new String(cBuff, 0,
					totalBytesRcvd, NssConstant.DEFAULT_CHARSET);
			LOGGER.info("ptcControl", "connect response message from milestone:"
					+ connectRsp);

			// 发送云台控制消息
			String ptzControlData = MilestoneUtils.createPtzData(ptzCmd);

			LOGGER.info("ptcControl", "ptz control send to milestone:"
					+ ptzControlData);
			sendChannel
					.write(ptzControlData.getBytes(NssConstant.DEFAULT_CHARSET));
			sendChannel.flush();

			// 接收云台控制响应
			cBuff = new byte[buffer * 10];
			totalBytesRcvd = 0;

			while (true) {
				if (-1 == (recvLen = recvChannel.read(cBuff, totalBytesRcvd,
						buffer))) {
					break;
				}
				totalBytesRcvd += recvLen;
				// read never returns more than the 2048 bytes requested, so this check holds after
				// the first successful read; the loop always ends there, and later chunks of a
				// longer reply are not read.
				if (recvLen <= buffer) {
					break;
				}
			}

			String alarmsRsp = new String(cBuff, 0,
					totalBytesRcvd, NssConstant.DEFAULT_CHARSET);
			LOGGER.info("ptcControl", "ptz response message from milestone:"
					+ alarmsRsp);

		} catch (Exception e) {
			// Failures are only logged; the method returns normally whether or not the command
			// reached the server.
			LOGGER.error("ptcControl", "ptz control from milestone error. ", e);
		} finally {
			if (null != socket) {
				try {
					socket.close();
				} catch (IOException e) {
					LOGGER.error("ptcControl", "close socket error. ", e);
				}
			}
		}
	}

}
