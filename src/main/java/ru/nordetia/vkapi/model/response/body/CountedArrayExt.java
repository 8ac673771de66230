/*
 * Adds users under profiles and communities under groups to the counted list, as Gson reads them
 * from the reply. Its constructor passes mask 3 to the base, so a reply with no count or items
 * still gives 0 and an empty list.
 */
package ru.nordetia.vkapi.model.response.body;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;

import java.util.List;

import ru.nordetia.vkapi.model.Community;
import ru.nordetia.vkapi.model.User;

public final class CountedArrayExt<T> extends CountedArray<T> {

    /**
     * Both lists start empty, as items does under mask 3.
     */
    @SerializedName("profiles") private List<User> profiles = Collections.emptyList();
    @SerializedName("groups") private List<Community> groups = Collections.emptyList();

    public CountedArrayExt() {
        super(0, null, 3, null);
    }

    public final List<Community> getGroups() {
        return this.groups;
    }

    public final List<User> getProfiles() {
        return this.profiles;
    }
}
