/*
 * Community record that takes part in owner lists through Owner, with id, name and photo URL
 * filled by key name. Its owner id is the negated group id, which keeps groups apart from users in
 * one id space.
 */
package ru.nordetia.vkapi.model;

import app.common.owner.model.Owner;

import d.a.c.v.c_2;

import g.z.d.g_2;

public final class Group implements Owner {

    @c_2("id")
    public long groupId;

    @c_2("name")
    public String name = "";

    @c_2("photo_50")
    public String photoUrl;

    /**
     * Negated, so group 5 gets owner id -5 while user 5 keeps 5.
     */
    @Override
    public long getOwnerId() {
        return -groupId;
    }

    @Override
    public String getOwnerName() {
        return name;
    }

    @Override
    public String getOwnerPhotoUrl() {
        return getPhotoUrl();
    }

    public final String getPhotoUrl() {
        // A null photoUrl never returns: the branch calls g_2.q and then throw null, which raises
        // NullPointerException, so getOwnerPhotoUrl also fails for a group without a photo.
        String url = photoUrl;
        if (url == null) {
            // property was never initialized
            g_2.q("img");
            throw null;
        }
        return url;
    }
}
