package com.huawei.pcg.common.constants;

/**
 * 为动态订阅/订阅同步（域间在线用户变化通知）信息，
 * 后续随着同步消息的扩展可能要独立另外建表。现在实现上用BusinessTypeName和sessionId这两个字段表示一路订阅或同步。
 * 其中businessType=1表示：本域订阅对端域在线用户列表变化。businessType=2表示：对端域订阅本域在线用户列表。
 * 
 * 
 */
public interface SubscribeConstants
{
    /**
     * 本域订阅对端域在线用户列表
     */
    int LOCAL_SUB_EXTERN_RES = 1;

    /**
     * 对端域订阅本域在线用户列表
     */
    int EXTERN_SUB_LOCAL_RES = 2;

    /**
     * IsCanceled=false表示此条订阅（本域订阅或者对端域订阅）未取消
     */
    String TYPE_SUBSCRIBE = "false";

    /**
     * IsCanceled=true表示此条订阅（本域订阅或者对端域订阅）已取消
     */
    String TYPE_CANCEL_SUBSCRIBE = "true";

}
