/*
 * One story, identified by id and owner id, with a date and a type string that chooses which
 * payload counts: the photo for "photo" and the video for "video". getPreviewImageUrl and
 * getSrcUrl both branch on that type, and any other value makes them throw q with the whole story
 * in the message. A story whose type names a payload that is null ends in NullPointerException.
 */
package ru.nordetia.vkapi.model;

import d.a.c.v.c_2;

import g.q;
import g.z.d.e_2;
import g.z.d.g_2;

public final class Story {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {}

        public Companion(e_2 constructorMarker) {
            this();
        }
    }

    @c_2("id")
    private long storyId;

    public final long getStoryId() {
        return storyId;
    }

    @c_2("owner_id")
    private long ownerId;

    public final long getOwnerId() {
        return ownerId;
    }

    @c_2("date")
    private long date;

    public final long getDate() {
        return date;
    }

    @c_2("type")
    private String type;

    public final String getType() {
        return type;
    }

    @c_2("photo")
    private Photo photo;

    @c_2("video")
    private Video video;
    public final Video getVideo() {
        return video;
    }

    public final String getPreviewImageUrl() {
        String previewUrl;
        // A photo's preview is its first size and a video's is its first frame, so an empty list
        // throws IndexOutOfBoundsException.
        if (g_2.a(type, "photo")) {
            previewUrl = photo.getSizes().get(0).getUrl();
        } else if (g_2.a(type, "video")) {
            previewUrl = video.getFirstFrames().get(0).getUrl();
        } else {
            throw new q("getPreviewImageUrl Unexpected story type: " + this);
        }
        return previewUrl;
    }

    public final String getSrcUrl() {
        String srcUrl;
        if (g_2.a(type, "photo")) {
            // Kotlin collections helper picks one size out of the list
            srcUrl = g.u.g_2.k(photo.getSizes()).getUrl();
        } else if (g_2.a(type, "video")) {
            // Uses Video.getSrc, which returns the highest of 720/480/360/240 that is present and
            // throws NoSuchElementException if none is.
            srcUrl = video.getSrc();
        } else {
            throw new q("getSrcUrl Unexpected story type: " + this);
        }
        return srcUrl;
    }
}
