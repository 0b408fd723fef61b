/*
 * JNA mapping of a native credentials struct: four byte buffers stored inline, 32 + 32 + 64 + 64 =
 * 192 bytes.
 */
package com.huawei.ivs.rtsp.client;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class Authentica extends Structure {
	public byte[] username = new byte[32]; /* 用户名 */
	public byte[] password = new byte[32]; /* 用户密码 */
	public byte[] realm = new byte[64]; /* 信任域名 */
	public byte[] nonce = new byte[64];	/* 临时码 */
	  
	/**
	 * The listed order sets the memory layout and must match the native struct.
	 */
	protected List getFieldOrder() {    
		 return Arrays.asList(new String[] { "username", "password", "realm", "nonce" });
	}
}
