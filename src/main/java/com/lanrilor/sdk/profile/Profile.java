/*
 * Gson model of the agent's SDK profile, whose groups can be looked up by id or by type. Both
 * lookups read through getGroups and compare case-insensitively. Each returns a fresh list, since
 * several groups may match.
 */
package com.lanrilor.sdk.profile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK profile the agent assigns to the app: its groups of settings.
 * JSON: {"uuid": .., "name": .., "groups": [{"uuid": .., "type": .., "name": .., "settings": {..}}]}
 */
public class Profile {
    @SerializedName("uuid")
    private String uuid;

    @SerializedName("name")
    private String name;

    @SerializedName("groups")
    private List<ProfileGroupSettings> groups;

    public List<ProfileGroupSettings> getGroups() {
        // A missing "groups" key leaves the field null. The shared empty list spares callers a
        // null check but cannot be added to.
        return groups != null ? groups : Collections.<ProfileGroupSettings>emptyList();
    }

    public List<ProfileGroupSettings> getGroupsByUUID(String groupUuid) {
        List<ProfileGroupSettings> result = new ArrayList<>();
        for (ProfileGroupSettings group : getGroups()) {
            // A null id matches nothing and gives an empty list. An id of "ABC" matches a group
            // whose uuid is "abc".
            if (groupUuid != null && groupUuid.equalsIgnoreCase(group.getUUID())) {
                result.add(group);
            }
        }
        return result;
    }

    public List<ProfileGroupSettings> getGroupsByType(String type) {
        List<ProfileGroupSettings> result = new ArrayList<>();
        for (ProfileGroupSettings group : getGroups()) {
            if (type != null && type.equalsIgnoreCase(group.getType())) {
                result.add(group);
            }
        }
        return result;
    }
}
