/*
 * Pairs one Owner, a User or Group, with that owner's stories. Unlike the other model types it has
 * no key annotations and is built only through the constructor, so its fields are final. Equality
 * compares owner, then stories.
 */
package ru.nordetia.vkapi.model;

import app.common.owner.model.Owner;

import g.z.d.g_2;

import java.util.List;

public final class StoriesOwner {
    private final Owner owner;

    public final Owner getOwner() {
        return owner;
    }

    private final List<Story> stories;
    public final List<Story> getStories() {
        return stories;
    }

    /**
     * Neither argument is checked here, but hashCode later needs both to be non-null.
     */
    public StoriesOwner(Owner owner, List<Story> stories) {
        this.owner = owner;
        this.stories = stories;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof StoriesOwner)) return false;
        StoriesOwner storiesOwner = (StoriesOwner) other;

        if (!g_2.a(owner, storiesOwner.owner)) return false;
        if (!g_2.a(stories, storiesOwner.stories)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = owner.hashCode();
        result = 31 * result + stories.hashCode();

        return result;
    }

    @Override
    public String toString() {
        return "StoriesOwner(owner=" + owner + ", stories=" + stories + ")";
    }
}
