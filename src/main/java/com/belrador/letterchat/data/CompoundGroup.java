/*
 * Groups several CMContactGroup objects under one compound group, whose type marker is set to 1.
 */
package com.belrador.letterchat.data;

import java.util.ArrayList;
import java.util.List;

public class CompoundGroup extends CMContactGroup {
    private List<CMContactGroup> list = new ArrayList<>();

    public CompoundGroup() {
        mType = 1;
    }

    public void addContact(CMContactGroup group) {
        list.add(group);
    }

    public List<CMContactGroup> getGroups() {
        return list;
    }

}
