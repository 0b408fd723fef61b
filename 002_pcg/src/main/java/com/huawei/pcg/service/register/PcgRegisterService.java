package com.huawei.pcg.service.register;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.protocol.nss.bean.SmuInfoRespBean;
import com.huawei.pcg.service.register.bean.DomainRouteBean;

import java.util.Map;

/**
 * Register-side operations towards the SMU: querying its info, connecting and registering, and
 * keeping the cache of domain routes that arrive as responses or pushes.
 */
public interface PcgRegisterService {
    /**
     * 处理查询smu信息的响应
     */
    void querySmuInfoNssResp(NssCmd cmd);

    /**
     *
     * <p>
     * Title: querySmuInfoForTimer
     * </p>
     * <p>
     * Description: send get smu infomation request
     * </p>
     *
     * @return SmuInfoRespBean
     */
    SmuInfoRespBean querySmuInfoForTimer();

    /**
     * 连接smu
     * <p>
     * Title: connectSmu
     * </p>
     *
     * @param masterSmuIp
     * @param pcgLocalIp 
     * @return
     * 
     */
    String connectSmu(String masterSmuIp, String pcgLocalIp);

    /**
     * 处理获取域路由的响应
     * <p>
     * Title: getDomainRoteResp
     * </p>
     *
     * @param cmd
     *            
     */
    void getDomainRoteResp(NssCmd cmd);

    /**
     * 获取域路由信息map
     * <p>
     * Title: getDomianRouteMap
     * </p>
     *
     * @return
     * 
     */
    Map<String, DomainRouteBean> getDomianRouteMap();

    /**
     * 根据域码取域路由信息
     * <p>
     * Title: getDomianRoute
     * </p>
     *
     * @param domainCode
     * @return
     * 
     */
    DomainRouteBean getDomianRoute(String domainCode);
    
    /**
     * 更新域路由信息
     * <p>
     * Title: updateDomainRoute
     * </p>
     *
     * @param cmd
     * 
     */
    void updateDomainRoute(NssCmd cmd);

    /**
     * 向所连接的SMU 注册
     * <p>
     * Title: sendSmuReg
     * </p>
     *
     * @return
     * 
     */
    boolean sendSmuReg();

    /**
     * 获取SMU 状连接的OMU域编码
     * 
     * @return
     */
    String getLongConnectSmuDomainCode();

    /**
     * Reports whether some local-domain route in the route cache has its progressive-transmit flag
     * set to 1.
     */
    boolean isLocalDomainProTransmit();

    /**
     * Applies a domain info notification to the first local-domain route found in the cache.
     */
    void updateDomainNotifyInfo(NssCmd cmd);
}
