/*
 * Keeps one lazily created shared instance whose package-visible userRoles list starts empty;
 * getInstance creates it on the first call.
 */
package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.List;

final class UserRoleStore {

    List<UserRole> userRoles;

    static UserRoleStore getInstance() {
        if(instance == null ) {
            instance = new UserRoleStore();
        }

        return instance;
    }

    UserRoleStore() {
        this.userRoles = new ArrayList<>();
    }
    private static UserRoleStore instance;


}
