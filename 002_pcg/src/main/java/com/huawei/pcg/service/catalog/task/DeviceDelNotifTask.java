/*
 * Tells the NSS side that shared devices were deleted. When the list is non-empty, run builds one
 * delete request of type "Device" that holds every device and stamps each device with this node's
 * long-connect SMU domain code as its origin. It then converts the request to XML and sends it
 * with the device-delete notify message type. A null or empty list sends nothing.
 */
package com.huawei.pcg.service.catalog.task;

import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgReqTrans;
import com.huawei.pcg.protocol.nss.NssClientAdapter;
import com.huawei.pcg.service.device.bean.NssDelDeviceReqBean;
import com.huawei.pcg.service.register.PcgRegisterService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class DeviceDelNotifTask implements Runnable {
    private final static MyLogger LOGGER = MyLogger.getLogger();
    /**
     * Resolved once at class load from the Spring web context.
     */
    private static PcgRegisterService pcgRegisterService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        pcgRegisterService = (PcgRegisterService) wac.getBean("pcgRegisterService");
    }

    private List<ShareDevInfoBean> delShareDevList;

    public DeviceDelNotifTask(List<ShareDevInfoBean> delShareDevList) {
        this.delShareDevList = delShareDevList;
    }

    @Override
    public void run() {
        LOGGER.info("DeviceDelNotifTask start");
        if (ListUtils.isListNotEmpty(delShareDevList)) {
            LOGGER.debug("receive delShareDevList size:" + delShareDevList.size());
            String originDomainCode = pcgRegisterService.getLongConnectSmuDomainCode();
            NssDelDeviceReqBean nssReqBean = new NssDelDeviceReqBean();

            nssReqBean.setDevType("Device");
            List<ShareDevInfoBean> devList = new ArrayList<>();
            nssReqBean.setDevList(devList);

            for (ShareDevInfoBean shareDevInfoBean : delShareDevList) {
                // Sets the origin domain on the caller's own beans, so the list given to the
                // constructor is changed in place.
                shareDevInfoBean.setOriginDomainCode(originDomainCode);//此网元的域号
                devList.add(shareDevInfoBean);
            }
            String xmlMsg = SmuToPcgReqTrans.parseNssDelDeviceReqBean(nssReqBean);
            NssClientAdapter.sendNss(xmlMsg, NssMsgType.NSS_DEVICE_DEL_NOFITY_REQ);
        }
    }
}
