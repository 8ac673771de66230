/*
 * Gives a story page typed access to its image, video and status views, found once under a
 * FrameLayout root given to bind. Page code then reads fields instead of searching the tree.
 */
package ru.nordetia.storiesvk.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import ru.nordetia.storiesvk.R;

/** Hand-written view binding for fragment_story.xml (no binding generator runs in this build). */
public final class StoryBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final ImageView imageStoryItem;
    @NonNull public final VideoView videoStoryItem;
    @NonNull public final ProgressBar progress;
    @NonNull public final TextView textStoryVideoBuffer;
    @NonNull public final View leftTouchArea;

    private StoryBinding(@NonNull View rootView) {
        // Casting first means a root of the wrong type fails with ClassCastException before any
        // lookup.
        this.rootView = (FrameLayout) rootView;
        imageStoryItem = rootView.findViewById(R.id.imageStoryItem);
        videoStoryItem = rootView.findViewById(R.id.videoStoryItem);
        progress = rootView.findViewById(R.id.progress);
        textStoryVideoBuffer = rootView.findViewById(R.id.textStoryVideoBuffer);
        leftTouchArea = rootView.findViewById(R.id.leftTouchArea);
    }

    @Override @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Every call makes a new binding. Two calls on the same root find the same views, because
     * lookups only search and never change the tree.
     */
    @NonNull
    public static StoryBinding bind(@NonNull View rootView) {
        return new StoryBinding(rootView);
    }
}
