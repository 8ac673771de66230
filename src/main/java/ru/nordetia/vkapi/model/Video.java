/*
 * Maps one video record onto a Video with its id, duration, preview frames and a VideoFile of up
 * to four MP4 URLs, one per resolution. getSrc picks the best URL that is present, and Story calls
 * it and reads the first preview frame. Equality and hashing are value-based throughout, with each
 * nested type comparing every field it holds. Fields are filled by key name through the
 * SerializedName annotations, and no constructors or setters are shown.
 */
package ru.nordetia.vkapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import java.util.List;
import java.util.NoSuchElementException;

public final class Video {
    /**
     * Read only by equals, hashCode and toString, so two videos with the same URLs but different
     * ids are not equal.
     */
    @SerializedName("id")
    private long videoId;

    /**
     * Story.getPreviewImageUrl takes element 0, so a video story needs at least one frame here.
     */
    @SerializedName("first_frame")
    private List<FirstFrame> firstFrames;

    public final List<FirstFrame> getFirstFrames() {
        return firstFrames;
    }

    /**
     * Any of the four URLs may be null; getSrc decides which one is used.
     */
    @SerializedName("files")
    private VideoFile files;

    @SerializedName("duration")
    private long duration;

    public final long getDuration() {
        return duration;
    }

    public static final class FirstFrame {
        @SerializedName("url")
        private String url;

        public final String getUrl() {
            return url;
        }

        @SerializedName("width")
        private int width;

        public final int getWidth() {
            return width;
        }

        @SerializedName("height")
        private int height;

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof FirstFrame)) return false;
            FirstFrame frame = (FirstFrame) other;

            if (!Objects.equals(url, frame.url)) return false;
            if (width != frame.width) return false;
            if (height != frame.height) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Needs url to be non-null, although equals accepts a null url through Objects.equals.
            int result = url.hashCode();
            result = 31 * result + width;
            result = 31 * result + height;

            return result;
        }

        @Override
        public String toString() {
            return "FirstFrame(url=" + url + ", width=" + width + ", height=" + height + ")";
        }
    }

    public static final class VideoFile {
        @SerializedName("mp4_240")
        private String src240p;
        public final String getSrc240p() {
            return src240p;
        }

        @SerializedName("mp4_360")
        private String src360p;
        public final String getSrc360p() {
            return src360p;
        }

        @SerializedName("mp4_480")
        private String src480p;
        public final String getSrc480p() {
            return src480p;
        }

        @SerializedName("mp4_720")
        private String src720p;
        public final String getSrc720p() {
            return src720p;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof VideoFile)) return false;
            VideoFile file = (VideoFile) other;

            if (!Objects.equals(src240p, file.src240p)) return false;
            if (!Objects.equals(src360p, file.src360p)) return false;
            if (!Objects.equals(src480p, file.src480p)) return false;
            if (!Objects.equals(src720p, file.src720p)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Each missing URL counts as 0, so a VideoFile with all four URLs null hashes to 0,
            // and one with only mp4_720 set hashes to that string's hash.
            int src240pHashCode = src240p == null ? 0 : src240p.hashCode();
            int src360pHashCode = src360p == null ? 0 : src360p.hashCode();
            int src480pHashCode = src480p == null ? 0 : src480p.hashCode();
            int src720pHashCode = src720p == null ? 0 : src720p.hashCode();

            int result = src240pHashCode;
            result = 31 * result + src360pHashCode;
            result = 31 * result + src480pHashCode;
            result = 31 * result + src720pHashCode;

            return result;
        }

        @Override
        public String toString() {
            return "VideoFile(src240p=" + src240p + ", src360p=" + src360p + ", src480p=" + src480p + ", src720p=" + src720p + ")";
        }
    }

    // Highest available quality first
    public final String getSrc() {
        // Tries 720 first, then 480, then 360. For example, with only mp4_360 and mp4_240 present,
        // 720 and 480 come back null and the 360 URL is kept. If files itself is null, this line
        // throws NullPointerException.
        String src = files.getSrc720p();
        if (src == null) {
            src = files.getSrc480p();
            if (src == null) {
                src = files.getSrc360p();
            }
        }
        // Reached with src still null only when the three higher qualities are all missing; if 240
        // is missing too, the method throws instead of returning null.
        if (src == null) {
            src = files.getSrc240p();
            if (src == null) {
                throw new NoSuchElementException("Unexpected video src");
            }
        }
        return src;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Video)) return false;
        Video video = (Video) other;

        if (videoId != video.videoId) return false;
        if (!Objects.equals(firstFrames, video.firstFrames)) return false;
        if (!Objects.equals(files, video.files)) return false;
        if (duration != video.duration) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Unlike equals, this needs firstFrames and files to be non-null.
        int result = Long.hashCode(videoId);
        result = 31 * result + firstFrames.hashCode();
        result = 31 * result + files.hashCode();
        result = 31 * result + Long.hashCode(duration);

        return result;
    }

    @Override
    public String toString() {
        return "Video(id=" + videoId + ", firstFrames=" + firstFrames + ", files=" + files + ", duration=" + duration + ")";
    }
}
