/*
 * Person record that takes part in owner lists through Owner, with id, first name and photo URL
 * filled by key name. Its owner id is the user id unchanged, which stays apart from Group's
 * negated ids.
 */
package ru.nordetia.vkapi.model;

import app.common.owner.model.Owner;

import d.a.c.v.c_2;

import g.z.d.g_2;

public final class User implements Owner {

    @c_2("id")
    public long userId;

    @c_2("first_name")
    public String firstName;

    @c_2("photo_50")
    public String photoUrl;

    @Override
    public long getOwnerId() {
        return userId;
    }

    @Override
    public String getOwnerName() {
        return getFirstName();
    }

    @Override
    public String getOwnerPhotoUrl() {
        return getPhotoUrl();
    }

    public final String getFirstName() {
        // A null firstName never returns: the branch calls g_2.q and then throw null, which raises
        // NullPointerException, so getOwnerName fails the same way.
        String name = firstName;
        if (name == null) {
            // property was never initialized
            g_2.q("firstName");
            throw null;
        }
        return name;
    }

    public final String getPhotoUrl() {
        // Same pattern for a missing photoUrl, so getOwnerPhotoUrl cannot return null.
        String url = photoUrl;
        if (url == null) {
            // property was never initialized
            g_2.q("img");
            throw null;
        }
        return url;
    }
}
