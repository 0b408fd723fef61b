/*
 * Declares NssCmd-driven handlers to configure, query and delete external domain nodes.
 */
package com.huawei.pcg.service.edm;

import com.huawei.nss.bean.NssCmd;

public interface ExDomainNodeService {
    void configExDomainNode(final NssCmd cmd);

    void getExDomainNode(final NssCmd cmd);

    void deleteExDomainNode(final NssCmd cmd);

}
