/*
 * Holds a photo's id and its list of size variants, each with URL, type, width and height, all
 * filled by the key names on the fields. Story reads the sizes, taking element 0 for a preview and
 * a single picked size for the full source. Equality is value-based: Size compares type and url
 * through g_2.a and then width and height, and Photo compares id and then the size list.
 */
package ru.nordetia.vkapi.model;

import d.a.c.v.c_2;

import g.z.d.g_2;

import java.util.List;

public final class Photo {
    @c_2("id")
    private long photoId;

    @c_2("sizes")
    private List<Size> sizes;

    /**
     * Story.getPreviewImageUrl calls get(0) on this list, so an empty list there throws
     * IndexOutOfBoundsException.
     */
    public final List<Size> getSizes() {
        return sizes;
    }

    public static final class Size {
        @c_2("url")
        private String url;

        @c_2("type")
        private String type;

        @c_2("width")
        private int width;

        @c_2("height")
        private int height;
        public final String getUrl() {
            return url;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Size)) return false;
            Size size = (Size) other;

            if (!g_2.a(type, size.type)) return false;
            if (!g_2.a(url, size.url)) return false;
            if (width != size.width) return false;
            if (height != size.height) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Needs both type and url to be non-null; unlike equals, no null check is made here.
            int result = type.hashCode();
            result = 31 * result + url.hashCode();
            result = 31 * result + width;
            result = 31 * result + height;

            return result;
        }

        @Override
        public String toString() {
            return "Size(type=" + type + ", url=" + url + ", width=" + width + ", height=" + height + ")";
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Photo)) return false;
        Photo photo = (Photo) other;

        if (photoId != photo.photoId) return false;
        if (!g_2.a(sizes, photo.sizes)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(photoId);
        // Needs sizes to be non-null, or this throws NullPointerException.
        result = 31 * result + sizes.hashCode();

        return result;
    }

    @Override
    public String toString() {
        return "Photo(id=" + photoId + ", sizes=" + sizes + ")";
    }
}
