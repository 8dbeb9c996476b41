/*
 * One queued server command: an endpoint path, string parameters, and an id set from the identity
 * hash when built.
 */
package com.belrador.letterchat.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BatchCommand implements Serializable {
    public String cmd;
    public Map<String, String> params = new HashMap<>();
    public String id;

    public BatchCommand() {
        id = Integer.toString(hashCode());
    }
}
