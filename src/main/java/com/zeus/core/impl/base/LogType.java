/*
 * Event type tag that DebugLogManager writes into a log line, as [PAY_PLAT].
 */
package com.zeus.core.impl.base;

public enum LogType {
    PAY_PLAT
}
