/*
 * Tree of stories: each container has its own story list and, under the "grouped" key, a list of
 * nested containers of the same type, so the data can nest to any depth. Either list may be
 * absent, and equals and hashCode both allow null for each.
 */
package ru.nordetia.vkapi.model;

import d.a.c.v.c_2;

import g.z.d.g_2;

import java.util.List;

public final class StoriesContainer {
    @c_2("stories")
    private List<Story> stories;

    /**
     * Same type as the outer container, so code that walks it may need to go deeper than one
     * level.
     */
    @c_2("grouped")
    private List<StoriesContainer> communityStories;
    public final List<StoriesContainer> getCommunityStories() {
        return communityStories;
    }

    public final List<Story> getStories() {
        return stories;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof StoriesContainer)) return false;
        StoriesContainer container = (StoriesContainer) other;

        if (!g_2.a(stories, container.stories)) return false;
        if (!g_2.a(communityStories, container.communityStories)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Missing lists count as 0, so a container whose two lists are both null hashes to 0.
        int storiesHashCode = stories == null ? 0 : stories.hashCode();
        int communityStoriesHashCode = communityStories == null ? 0 : communityStories.hashCode();

        int result = storiesHashCode;
        result = 31 * result + communityStoriesHashCode;

        return result;
    }

    @Override
    public String toString() {
        return "StoriesContainer(stories=" + stories + ", communityStories=" + communityStories + ")";
    }
}
