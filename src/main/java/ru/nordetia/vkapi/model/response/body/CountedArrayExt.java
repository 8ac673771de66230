package ru.nordetia.vkapi.model.response.body;

import d.a.c.v.c_2;

import g.u.g_2;

import java.util.List;

import ru.nordetia.vkapi.model.Group;
import ru.nordetia.vkapi.model.User;

public final class CountedArrayExt<T> extends CountedArray<T> {

    /**
     * Both lists start from g_2.b(), as items does under mask 3.
     */
    @c_2("profiles") private List<User> profiles = g_2.b();
    @c_2("groups") private List<Group> groups = g_2.b();

    public CountedArrayExt() {
        // Mask 3 leaves count at 0 and items at their default.
        super(0, null, 3, null);
    }

    public final List<Group> getGroups() {
        return this.groups;
    }

    public final List<User> getProfiles() {
        return this.profiles;
    }
}
