/*
 * Looks up the story viewer's views once under an inflated layout root and keeps them as fields,
 * so callers read fields instead of searching the tree. bind is the only way to build one, and the
 * root must be a FrameLayout.
 */
package ru.nordetia.storiesvk.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;
import ru.nordetia.storiesvk.R;

/** Hand-written view binding for fragment_stories.xml (no binding generator runs in this build). */
public final class FragmentStoriesBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final ViewPager2 storiesPager;
    @NonNull public final LinearLayout storiesIndicator;
    @NonNull public final ImageView imgOwnerAvatar;
    @NonNull public final TextView tvOwnerName;
    @NonNull public final TextView tvStoryDate;
    @NonNull public final Button btnClose;
    @NonNull public final Button btnDownload;
    @NonNull public final ProgressBar progressStoryDownload;
    @NonNull public final ImageView imgStoryDownloadCompleted;

    private FragmentStoriesBinding(@NonNull View rootView) {
        // The cast throws ClassCastException if the layout's root is not a FrameLayout, before any
        // lookup runs.
        this.rootView = (FrameLayout) rootView;
        // Each lookup searches only the tree under this root, so every id must belong to a view
        // inside this layout.
        storiesPager = rootView.findViewById(R.id.storiesPager);
        storiesIndicator = rootView.findViewById(R.id.storiesIndicator);
        imgOwnerAvatar = rootView.findViewById(R.id.imgOwnerAvatar);
        tvOwnerName = rootView.findViewById(R.id.tvOwnerName);
        tvStoryDate = rootView.findViewById(R.id.tvStoryDate);
        btnClose = rootView.findViewById(R.id.btnClose);
        btnDownload = rootView.findViewById(R.id.btnDownload);
        progressStoryDownload = rootView.findViewById(R.id.progressStoryDownload);
        imgStoryDownloadCompleted = rootView.findViewById(R.id.imgStoryDownloadCompleted);
    }

    /**
     * Returns the same root that was passed to bind, typed as FrameLayout.
     */
    @Override @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Each call builds a new binding with fresh lookups. Nothing is cached per root view, and the
     * view tree is only searched, never changed.
     */
    @NonNull
    public static FragmentStoriesBinding bind(@NonNull View rootView) {
        return new FragmentStoriesBinding(rootView);
    }
}
