/*
 * Runs a maintenance command that asks for the device catalog tree of one external domain and then
 * waits until that work finishes. deviceCatalogFromExdomain builds a small XML body from the
 * exDomainCode field and wraps it in an NSS message of type NSS_GET_EXDOMAIN_TREE_REQ addressed to
 * the OMU element. It hands that command to the catalog client service, then polls the external
 * domain server manager until no catalog lock time is recorded for the domain. exDomainCode must
 * be set through its setter before the command runs, because it is both the request payload and
 * the key that is polled.
 */
package com.huawei.pcg.csp.mml;

import com.huawei.csp.om.cmsdk.configitembase.MaintainOperationResult;
import com.huawei.csp.om.modeldef.annotation.Configuration;
import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssHeader;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.protocol.nss.element.NssSubSystem;
import com.huawei.pcg.service.catalog.CatalogClientService;
import com.huawei.pcg.service.edm.manager.ExternDomainServerManager;

import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.ContextLoader;

@Configuration("DeviceCatalog")
public class DeviceCatalog
{

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceCatalog.class);
    /**
     * Static and shared by every instance, so lock-time checks from concurrent commands run one at
     * a time; the zero-length array serves only as a monitor.
     */
    private static byte[] querySynLock = new byte[0];
    /**
     * Looked up in the current web application context when the object is built, so an instance
     * can only be created once that context exists.
     */
    private CatalogClientService catalogClientService = (CatalogClientService) ContextLoader.getCurrentWebApplicationContext().getBean("catalogClientService");
    private ExternDomainServerManager exDomainClientManager = ExternDomainServerManager.getInstance();

    // 域编号
    private String exDomainCode;

    /**
     * 目录同步获取跨域设备信息
     * 
     * @param taskID
     * @param originData
     * @return
     */
    public MaintainOperationResult deviceCatalogFromExdomain(String taskID, String originData)
    {
        // The result starts from the task ID; only the send-failure path, the completion path and
        // the interrupt path below set a result code.
        MaintainOperationResult result = new MaintainOperationResult(taskID);
        JSONObject resultJson = new JSONObject();

        LOGGER.info("deviceCatalogFromExdomain begin!");
        // 封装请求Catalog内容
        Document doc = DocumentHelper.createDocument();
        Element contentElement = doc.addElement("Content");
        // The request body names only the target domain, giving the shape
        // Content/ExDomainInfo/ExDomainCode with the domain code as text.
        contentElement.addElement("ExDomainInfo").addElement("ExDomainCode").addText(exDomainCode);
        // 组织消息体
        NssHeader nssHeader = new NssHeader();
        nssHeader.setMsgType(NssMsgType.NSS_GET_EXDOMAIN_TREE_REQ);
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.setHeader(nssHeader);
        nssXmlMessage.setXmlMsg(doc.asXML());
        NssBaseMessage nssBaseMessage = nssXmlMessage.encode();
        // The command takes the OMU element type and link ID from the NssSubSystem singleton and
        // reuses the transaction number of the encoded message.
        NssCmd cmd = new NssCmd(NssSubSystem.getInstance().getOmuElement().getElementType(), NssMsgType.NSS_GET_EXDOMAIN_TREE_REQ,
                NssSubSystem.getInstance().getOmuElement().getLinkID(), nssBaseMessage.getTransactionNo(), nssBaseMessage);
        // 发送查询Catalog消息至external-server
        try
        {
            // The second argument is passed as false; if sending throws EIVSException, the method
            // returns 279139001 at once and no polling happens.
            this.catalogClientService.queryDeviceCatalogFromExdomain(cmd, false);
        }
        catch (EIVSException e1)
        {
            LOGGER.error("processRequest", new Object[] { String.valueOf(279139001), "excuteCatalogQuery error", e1 });
            result.setResult(279139001);
            result.setStrDesc("excuteCatalogQuery error");
            result.setStrDesc_zh("执行目录同步失败！");
            return result;
        }
        // 锁定容序列，等待查询完成
        LOGGER.info("waiting for complete, extern domain = " + this.exDomainCode);
        // Polls once a second. The loop exits when the manager has no catalog lock time left for
        // this domain, which is how completion is detected, or when the thread is interrupted,
        // which ends the command with 279139001.
        while (true)
        {
            synchronized (this.querySynLock)
            {
                // There is no upper bound on the wait: the loop keeps sleeping one second per pass
                // for as long as the manager holds a lock time for this domain code.
                String lockTime = this.exDomainClientManager.getCatalogLockTimeFromMap(exDomainCode);
                if (lockTime == null)
                {
                    result.setResult(0);
                    result.setStrDesc("excuteCatalogQuery success");
                    result.setStrDesc_zh("执行目录同步成功！");
                    break;
                }
            }
            try
            {
                TimeUnit.SECONDS.sleep(1);
            }
            catch (InterruptedException e)
            {
                LOGGER.error("sleep interrupted.");
                // Restores the interrupt flag so that code further up the call stack can still see
                // the interruption.
                Thread.currentThread().interrupt();
                result.setResult(279139001);
                result.setStrDesc("excuteCatalogQuery error");
                result.setStrDesc_zh("执行目录同步失败！");
                break;
            }
        }
        LOGGER.info("catalog query completed, extern domain = " + this.exDomainCode);
        // 封装返回请求，并响应
        result.setReturnData(resultJson);
        LOGGER.info("deviceCatalogFromExdomain end!");
        return result;
    }

    /** Getter method Of exDomainCode */
    public String getExDomainCode()
    {
        return exDomainCode;
    }

    /** Setter method Of exDomainCode */
    public void setExDomainCode(String exDomainCode)
    {
        this.exDomainCode = exDomainCode;
    }

}
