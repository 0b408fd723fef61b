/*
 * Request kind codes 1 to 3, a message sequence ceiling of 1000, and keepalive method names.
 */
package com.huawei.pcg.common.constants;

public interface EdmConstants {
	   int REGISTER_REQUEST =  1;
	   int KEEPLIVE_REQUEST = 2;
	   int LOGOUT_REQUEST = 3;
	   //最大的消息序号
	   int MAX_MSG_SEQ = 1000;
	   String OPTIONES = "OPTIONES";
	   String REGISTER = "REGISTER";
	   //心跳保活
	   String T28181_OPTIONES= "Keepalive";
}
