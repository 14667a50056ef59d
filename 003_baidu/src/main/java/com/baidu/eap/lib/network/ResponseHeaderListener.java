/*
 * Lets a request add entries to the header map before it is sent.
 */
package com.baidu.eap.lib.network;

import java.util.List;
import java.util.Map;

public interface ResponseHeaderListener {
    void receiveHeaders(Map<String, List<String>> headers);
}
