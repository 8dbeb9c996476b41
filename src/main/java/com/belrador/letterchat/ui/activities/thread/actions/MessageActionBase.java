/*
 * Groups the action's messages by accountId once, at construction, so each subclass can work per
 * account through accMap.
 */
package com.belrador.letterchat.ui.activities.thread.actions;

import com.belrador.letterchat.data.CMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class MessageActionBase implements IAction {
    protected Map<String, List<CMMessage>> accMap;
    MessageActionBase(List<CMMessage> messages) {
        accMap = splitMessageList(messages);
    }

    /**
     * Keeps the input order within each account. A list is created only when its account is first
     * seen, so no list in the map is empty; an empty input gives an empty map.
     */
    private Map<String, List<CMMessage>> splitMessageList(List<CMMessage> list) {
        Map<String, List<CMMessage>> mapList = new HashMap<>();
        for (CMMessage msg : list) {
            List<CMMessage> subList = mapList.get(msg.accountId);
            if (subList == null) {
                subList = new ArrayList<>();
                mapList.put(msg.accountId, subList);
            }
            subList.add(msg);
        }
        return mapList;
    }
}
