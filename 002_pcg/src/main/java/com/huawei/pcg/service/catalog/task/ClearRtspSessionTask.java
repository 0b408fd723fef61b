/*
 * Clears the RTSP sessions held for shared devices when sharing with a neighbouring domain changes
 * or is cancelled. The constructor stores the changed device list. run filters that list to
 * entries whose device type is "01" and asks the media server service to clear the session for
 * each kept entry's external domain code and device ID, with one call per device.
 */
package com.huawei.pcg.service.catalog.task;

import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.service.media.MediaServerService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 异步清除本域Smu节点候与其他域公共节点间的RTSP session
 */
public class ClearRtspSessionTask implements Runnable {
    /**
     * Fetched once at class load from the Spring web context, which must already exist.
     */
    private static MediaServerService mediaServerService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        mediaServerService = (MediaServerService) wac.getBean("mediaServerService");
    }

    private List<ShareDevInfoBean> delDevInfoBeanList;

    /**
     *
     * @param delDevInfoBeanList 发生变化的分享设备信息.
     */
    public ClearRtspSessionTask(List<ShareDevInfoBean> delDevInfoBeanList) {
        this.delDevInfoBeanList = delDevInfoBeanList;
    }

    @Override
    public void run() {
        List<ShareDevInfoBean> cancelShareCameralList = getShareCamera(this.delDevInfoBeanList);
        if (ListUtils.isListNotEmpty(cancelShareCameralList)) {
            // 清除邻域服务RTSP交互对应的本域侧会话,变更/取消邻域共享时调此方法
            for (ShareDevInfoBean shareDevInfoBean : cancelShareCameralList) {
                mediaServerService.clearRtspSessionByExDomainAndDevCode(shareDevInfoBean.getExDomainCode(), shareDevInfoBean.getDeviceID());
            }
        }
    }

    /**
     * 过滤获取分享摄像机
     *
     * @param dest 需要过来的数据源
     * @return List<ShareDevInfoBean>
     */
    private List<ShareDevInfoBean> getShareCamera(List<ShareDevInfoBean> dest) {
        // Never returns null. A null or empty input gives an empty list, so run makes no
        // media-server calls. Entries with a null device type are skipped because equals is called
        // on the literal.
        List<ShareDevInfoBean> ret = new ArrayList<>();
        if (ListUtils.isListNotEmpty(dest)) {
            for (ShareDevInfoBean shareDevInfoBean : dest) {
                if ("01".equals(shareDevInfoBean.getDeviceType())) { // 摄像机或摄像头
                    ret.add(shareDevInfoBean);
                }
            }
        }
        return ret;
    }

}
