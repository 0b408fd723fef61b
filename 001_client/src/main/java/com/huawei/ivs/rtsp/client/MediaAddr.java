/*
 * JNA mapping of a native media-address struct: a 32-bit address followed by video and audio ports
 * as 16-bit fields.
 */
package com.huawei.ivs.rtsp.client;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class MediaAddr extends Structure {
	public int ip; /* ip地址.網絡字节序 */
	/**
	 * Java short is signed, so a port of 50000 is stored and printed as -15536.
	 */
	public short mediaVideoPort; /* 视频端口号 */
	public short mediaAudioPort; /* 音频端口号 */

	public String toString() {
		return "MediaAddr [ip=" + this.ip + ", mediaAudioPort="
				+ this.mediaAudioPort + ", mediaVideoPort="
				+ this.mediaVideoPort + "]";
	}

	protected List getFieldOrder() {
		return Arrays.asList(new String[] { "ip", "mediaVideoPort",
				"mediaAudioPort" });
	}

}
