/*
 * Stand-in for vivo's union SDK (a sign-in and billing service that can't be had here), see README.md.
 */
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    void process(List<OrderResultInfo> orderResultInfos);
}
