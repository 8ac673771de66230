/*
 * Gives the stories feed screen typed access to its search field, search button, no-stories text
 * and grid. They are found once under a LinearLayout root passed to bind.
 */
package ru.nordetia.storiesvk.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import ru.nordetia.storiesvk.R;

/** Hand-written view binding for fragment_stories_feed.xml (no binding generator runs in this build). */
public final class FragmentStoriesFeedBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final EditText searchInput;
    @NonNull public final Button searchButton;
    @NonNull public final TextView tvNoStories;
    @NonNull public final RecyclerView rvFriendsStories;

    private FragmentStoriesFeedBinding(@NonNull View rootView) {
        // A root of any other view type makes this cast throw ClassCastException before any
        // lookup.
        this.rootView = (LinearLayout) rootView;
        searchInput = rootView.findViewById(R.id.searchInput);
        searchButton = rootView.findViewById(R.id.searchButton);
        tvNoStories = rootView.findViewById(R.id.tvNoStories);
        rvFriendsStories = rootView.findViewById(R.id.rvFriendsStories);
    }

    @Override @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Builds a new binding on every call. The view tree is only searched, never changed, so two
     * calls on one root find the same views.
     */
    @NonNull
    public static FragmentStoriesFeedBinding bind(@NonNull View rootView) {
        return new FragmentStoriesFeedBinding(rootView);
    }
}
