package com.huawei.pcg.msgtransfer.model.httpbean;

/**
 * Response to a DB33 catalog notify. Only the result code is written.
 */
public class NssCatalogNotifyRspBean extends CommonRspBean
{
}
