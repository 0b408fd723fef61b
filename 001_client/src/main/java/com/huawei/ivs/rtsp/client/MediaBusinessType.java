/*
 * Media business-type codes; MediaRange defaults its mediaBusinessType field to the first.
 */
package com.huawei.ivs.rtsp.client;

public interface MediaBusinessType {
	int BUSYNESS_TYPE_LIVEVIDEO = 0; /* 实况回放一种码流(音视频复合) */
	int BUSYNESS_TYPE_RECORD_REPLAY = 1; /* 录像回放 */
}
