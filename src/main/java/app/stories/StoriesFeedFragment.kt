/*
 * Shows a three-column grid of stories and a search box whose query goes to
 * StorySearchViewModel.search, which is built with the current window width. The view model's
 * state flow drives grid versus empty-text visibility, the loading holder and the adapter
 * contents. Its event flow drives error dialogs and opening the stories dialog. Both flows are
 * collected only while the view is at least STARTED. The loading holder is attached under
 * sourceTag when the view is created and detached under the same tag when it is destroyed.
 */
package app.stories

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.window.layout.WindowMetricsCalculator
import ru.nordetia.storiesvk.R
import ru.nordetia.storiesvk.databinding.FragmentStoriesFeedBinding
import app.services.AppServices
import app.stories2.StoriesFragment
import app.util.ErrorHandler
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.launch

class StoriesFeedFragment : Fragment(R.layout.fragment_stories_feed) {

    private val loadingHandler by lazy {
        AppServices.loadingScreenHandler
    }

    private val sourceTag = "feed"

    /**
     * The factory runs only on first access to feedViewModel, which is in onViewCreated, so
     * requireActivity is safe to call here and the width in pixels is the one at that moment.
     */
    private val feedViewModel: StorySearchViewModel by viewModels {
        val windowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(requireActivity())
        StorySearchViewModel.Factory(windowMetrics.bounds.width()) }
    private val binding : FragmentStoriesFeedBinding by viewBinding(FragmentStoriesFeedBinding::bind)

    /**
     * Clicks on items go straight to feedViewModel.openFeed.
     */
    private val storiesAdapter
            by lazy {
                StoryAdapter(
                    feedViewModel::openFeed
                )
            }


    override fun onDestroyView() {
        super.onDestroyView()
        // Uses the same tag as attachHolder in onViewCreated so every attach is paired with a
        // detach.
        loadingHandler.detachHolder(sourceTag)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingHandler.attachHolder(sourceTag)
        with(binding){
            searchButton.setOnClickListener{ onSearchClick(it) }
            searchInput.setOnEditorActionListener { v, actionId, event ->
                onEditorAction(v, actionId, event)
            }
            // работа с RV
            val rv = rvFriendsStories
            rv.setHasFixedSize(true)
            rv.layoutManager = GridLayoutManager(activity, 3)
            rv.adapter = storiesAdapter
        }

        // подр-ка на уведомления в стейтах
        viewLifecycleOwner.lifecycleScope.launch {
            feedViewModel.state
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect(::renderState)
        }
        // подр-ка на уведомления о событиях
        viewLifecycleOwner.lifecycleScope.launch {
            feedViewModel.events
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect(::handleEvent)
        }
    }

    private fun handleEvent(event: FeedEvent) {
        when (event) {
            is FeedEvent.ApiFailure -> {
                ErrorHandler.handleApiError(requireActivity(), event.apiError)
            }
            is FeedEvent.ThrowableFailure -> {
                // The retry callback re-runs the pending search in the view model.
                ErrorHandler.handleNetworkError(requireActivity(), event.error, feedViewModel::relaunchPendingSearch)
            }
            is FeedEvent.ShowAlert -> {
                ErrorHandler.showErrorDialog(
                    requireContext(),
                    event.title?.resolveText(requireContext()),
                    event.body.resolveText(requireContext()),
                    feedViewModel::relaunchPendingSearch
                )
            }
            // With no position, openStoryDialog falls back to the all-stories dialog.
            FeedEvent.Dismissed -> {
                openStoryDialog()
            }
            is FeedEvent.NavigateToFeedStory -> {
                openStoryDialog(position = event.position)
            }
        }
    }

    /**
     * An empty list hides the grid and shows tvNoStories instead; a non-empty list does the
     * reverse.
     */
    private fun renderState(state: StoriesFeedState) {
        val hasStories = state.stories.isNotEmpty()
        binding.rvFriendsStories.isVisible = hasStories

        binding.tvNoStories.isVisible = !hasStories
        loadingHandler.setHolderLoading(sourceTag, state.isLoading)
        // отображаем стоиз
        storiesAdapter.setStories(state.stories)
        // The whole list is replaced, so every visible cell is rebound, not just the changed ones.
        storiesAdapter.notifyDataSetChanged()
    }

    private fun hideKeyboard() {
        // If the fragment is detached, context is null and the method returns without doing
        // anything.
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        manager.hideSoftInputFromWindow(activity?.window?.attributes?.token, 0)
    }

    private fun openStoryDialog(position: Int? = null) {
        // Showing a dialog after the state is saved would make the fragment manager throw, so the
        // navigation is logged and dropped instead.
        if (isStateSaved) {
            ErrorHandler.logError(IllegalStateException("Can't navigate to StoryFragment - FeedFragment in saved state."))
            return
        }
        hideKeyboard()
        // без позиции (или если по ней диалог не создан) открываем диалог по умолчанию
        val dialog = position?.let { StoriesFragment.newStoryAt(it) }
            ?: StoriesFragment.newAllStories()

        dialog.show(parentFragmentManager, "stories_dialog")
    }

    // что искать в сторисах
    private fun submitSearch() {
        // If the view or its text is unavailable, the search runs with an empty query.
        feedViewModel.search(view?.findViewById<EditText>(R.id.searchInput)?.text?.toString() ?: "")
    }

    private fun onSearchClick(view: View) = submitSearch()

    /**
     * Returning true consumes only the search action; any other action returns false and keeps the
     * default handling.
     */
    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean = when (actionId) {
        EditorInfo.IME_ACTION_SEARCH -> {
            submitSearch()
            true
        }
        else -> false
    }
}
