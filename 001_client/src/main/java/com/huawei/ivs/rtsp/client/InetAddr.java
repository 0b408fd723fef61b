/*
 * JNA structure that passes a server IPv4 address and port to the native RTSP client, with
 * getFieldOrder fixing the native layout as ip followed by port.
 */
package com.huawei.ivs.rtsp.client;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class InetAddr extends Structure {
	public int ip; /* ip地址.網絡字节序 */
	public short port; /* 端口号 */

	public String toString() {
		return "InetAddr [ip=" + this.ip + ", port=" + this.port + "]";
	}

	protected List getFieldOrder() {
		return Arrays.asList(new String[] { "ip", "port" });
	}

}
