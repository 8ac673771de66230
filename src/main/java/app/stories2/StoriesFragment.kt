/*
 * Shows one owner's stories in a full-height bottom sheet, one story per ViewPager2 page, with
 * swiping turned off. onViewCreated picks the owner from SessionStore according to the "view_mode"
 * argument set by the factory, and dismisses the sheet if none is found or the fragment is being
 * restored. Pages report playback through the StoriesContainer and StoryLoaderListener callbacks,
 * which are forwarded to StoryPlayController; the controller moves the pager back through
 * switchStory and showStory. A per-storyId download state map is shared by the download button,
 * the permission result and the downloader's completion callback, and applyDownloadState shows the
 * matching control.
 */
package app.stories2

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.services.AppServices
import app.common.SessionStore
import app.util.ErrorHandler
import app.util.MainActivityNotifier
import app.util.StoryDownloader
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import extensions.unsafeLazy
import ru.nordetia.storiesvk.MainActivity
import ru.nordetia.storiesvk.R
import ru.nordetia.storiesvk.databinding.FragmentStoriesBinding
import ru.nordetia.storiesvk.ui.story.StoryPlayController
import ru.nordetia.vkapi.model.Story
import ru.nordetia.vkapi.model.StoriesOwner

class StoriesFragment : BottomSheetDialogFragment(), StoriesContainer, StoryLoaderListener {

    /**
     * Assigned only in onViewCreated; it is unset when the owner lookup fails, and the sheet is
     * then dismissed.
     */
    private lateinit var stories: StoriesOwner
    private val binding by viewBinding { fragment: Fragment ->
        FragmentStoriesBinding.bind(fragment.requireView())
    }

    /**
     * 1 means an owner chosen by feed position (newStoryAt); 2 means SessionStore.selectedStories
     * (newAllStories). A missing argument reads as 0 and takes the same branch as 2.
     */
    private val viewMode by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getInt("view_mode") }

    private val analytics by unsafeLazy(AppServices::getAnalytics)

    private lateinit var adapter: StoriesPagerAdapter

    private lateinit var permissionLauncher: ActivityResultLauncher<String>

    /**
     * Each state makes exactly one of the three download views visible in applyDownloadState.
     */
    private enum class DownloadState {
        NOT_STARTED, IN_PROGRESS, COMPLETED
    }

    /**
     * Контроллер для быстрых действий: пауза, продолжение воспроиведения, листание историй
     */
    private lateinit var storyPlayController: StoryPlayController

    /**
     * Состояние загрузки каждой истории по storyId
     */
    private lateinit var storyIdToDownloadState: MutableMap<Long, DownloadState>

    /**
     * Built on first use. Its completion callback records COMPLETED for any story, but updates the
     * UI and logs analytics only if that story is the one on screen; other stories show the stored
     * state when showStory reaches them.
     */
    private val downloader by lazy(LazyThreadSafetyMode.NONE) {
        StoryDownloader(requireActivity().applicationContext) { storyId ->
            storyIdToDownloadState[storyId] = DownloadState.COMPLETED
            if (stories.storyList[binding.storiesPager.currentItem].storyId == storyId) {
                applyDownloadState(DownloadState.COMPLETED)
                // для аналитики
                analytics.logStoryDownloadFinish()
            }
        }
    }

    companion object Factory {
        /**
         * @param storyNum индекс нужной сторис
         */
        fun newStoryAt(storyNum: Int): StoriesFragment {
            // The grid position is read back in onViewCreated to pick the owner, with view_mode 1.
            val args = Bundle()
            args.putInt("position", storyNum)
            args.putInt("view_mode", 1)
            val fragment = StoriesFragment()
            fragment.arguments = args

            return fragment
        }

        fun newAllStories(): StoriesFragment {
            // No position is stored; the owner comes from SessionStore.selectedStories.
            val fragment = StoriesFragment()
            val args = Bundle()
            args.putInt("view_mode", 2)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Only inflates the view; the binding delegate binds to requireView() later, so binding is
     * usable from onViewCreated on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_stories, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because the Activity Result API requires registration before the
        // fragment is started.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            onPermissionResult(isGranted)
        }
    }


    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Reading downloader here creates it if no download was ever started, so that cancelAll can be
     * called.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            downloader.cancelAll()
            (activity as MainActivity).showRateIfNeeded()
        } catch (e: IllegalArgumentException) {
            // Ignored
        }
        // activity stays non-null until onDetach, after onDestroy; isAdded is already false here.
        if (activity != null) {
            MainActivityNotifier.notifyMainActivity(activity)
        }
    }

    private fun onDownloadClick(view: View) {
        startDownload(currentStory)
    }

    /**
     * Refreshes the date and download controls for the story at index; it does not move the pager.
     */
    private fun showStory(index: Int) {
        val curStory = stories.storyList[index]

        ErrorHandler.logStory(curStory)
        binding.tvStoryDate.text = ErrorHandler.formatStoryDate(requireContext(), curStory.date)

        // getValue throws if the id is absent; onViewCreated fills the map for every story before
        // the first call.
        applyDownloadState(storyIdToDownloadState.getValue(curStory.storyId))
    }

    /**
     * переключает сторис на выбранную
     *
     * @param index индекс в списке сторис
     */
    private fun switchStory(index: Int) {
        // With 3 pages, index 3 is logged and ignored. If the pager has no adapter, Int.MAX_VALUE
        // lets every index through.
        if (index >= (binding.storiesPager.adapter?.itemCount ?: Int.MAX_VALUE)) {
            Log.e("StoriesFragment", "switchStory: index out or not exist = $index")
            return
        }
        binding.storiesPager.currentItem = index
        showStory(index)
    }

    /**
     * Follows the pager's current page, so it is only valid after stories and the adapter are set.
     */
    private val currentStory: Story
        get() = stories.storyList[binding.storiesPager.currentItem]

    private fun applyDownloadState(state: DownloadState) {
        binding.btnDownload.visibility =
            if (state == DownloadState.NOT_STARTED) View.VISIBLE else View.GONE
        binding.progressStoryDownload.visibility =
            if (state == DownloadState.IN_PROGRESS) View.VISIBLE else View.GONE
        binding.imgStoryDownloadCompleted.visibility =
            if (state == DownloadState.COMPLETED) View.VISIBLE else View.GONE
    }

    /**
     * On a grant the current story is downloaded; on a denial a long toast is shown.
     */
    private fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            downloader.download(currentStory)
        } else {
            Toast.makeText(
                context, getString(R.string.storage_permission_denied),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * From Android 10 (API 29), or when storage permission is already held, the download starts at
     * once; otherwise the permission result continues it in onPermissionResult.
     */
    private fun startDownload(story: Story) {
        // для аналитики
        analytics.logStoryDownloadClick()

        // Для андроид 10 и выше запрос разрешений при сохранении не нужен
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            ErrorHandler.hasStoragePermission(requireActivity())
        ) {
            // The state is set before the download starts, so the completion callback's COMPLETED
            // replaces IN_PROGRESS.
            storyIdToDownloadState[story.storyId] = DownloadState.IN_PROGRESS
            applyDownloadState(DownloadState.IN_PROGRESS)
            downloader.download(story)
        } else {
            permissionLauncher.launch(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // BottomSheetDialogFragment creates a BottomSheetDialog, so this cast holds.
        val dialog = dialog as BottomSheetDialog

        val bottomSheet: View? =
            dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            // The sheet opens expanded and skips the collapsed state, so dragging it down hides it
            // directly.
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
            BottomSheetBehavior.from(bottomSheet).skipCollapsed = true

            // растягиваем нижний лист на всю высоту
            val layoutParams = bottomSheet.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            bottomSheet.layoutParams = layoutParams
        }

        // Mode 1 reads the shared story feed. Every other mode takes the single selected owner.
        if (viewMode == 1) {
            val list = SessionStore.stories.value
            if (list != null && list.isNotEmpty()) {
                // position defaults to 0 and is a feed grid position: owners with no stories have no cell.
                stories = list.filter { it.storyList.isNotEmpty() }[requireArguments().getInt("position", 0)]
            }
        } else {
            val data = SessionStore.selectedStories
            if (data != null) {
                stories = data
            }
        }

        // When the fragment is restored, the state it needs is not rebuilt, so the sheet is closed
        // instead.
        if (!this::stories.isInitialized || savedInstanceState != null) {
            // иногда stories не проинициализирован
            this.dismiss()
            return
        }

        // Every story starts as NOT_STARTED. Stories that share a storyId share one entry.
        storyIdToDownloadState = HashMap(stories.storyList.size)
        for (story in stories.storyList) {
            storyIdToDownloadState[story.storyId] = DownloadState.NOT_STARTED
        }

        with(binding) {
            // Ника пользователя
            tvOwnerName.text = stories.ownerObject.name

            // Аватарка пользователя
            Glide.with(this@StoriesFragment).load(
                stories.ownerObject.photoUrl
            ).into(imgOwnerAvatar)
            imgOwnerAvatar.setOnClickListener { view -> onAvatarClick(view) }

            btnClose.setOnClickListener { view -> onCloseClick(view) }

            // Загрузка
            btnDownload.setOnClickListener { view -> onDownloadClick(view) }
        }

        // Swiping is disabled, so pages change only through switchStory, which is driven by
        // StoryPlayController.
        adapter = StoriesPagerAdapter(this, stories.storyList)
        with(binding.storiesPager) {
            isUserInputEnabled = false
            adapter = this@StoriesFragment.adapter
        }
        adapter.notifyDataSetChanged()

        // Продолжительности сторис
        val durations = FloatArray(this.stories.storyList.size)
        for (i in this.stories.storyList.indices) {
            val story = this.stories.storyList[i]
            durations[i] = if (story.video != null) story.video!!.duration.toFloat() + 1 else 4.0f
        }

        // The controller receives the durations, dismissAllowingStateLoss to close the sheet, and
        // switchStory to change pages.
        storyPlayController = StoryPlayController(
            viewLifecycleOwner,
            binding.storiesIndicator,
            durations,
            { dismissAllowingStateLoss() },
            this::switchStory
        )

        // The pager starts at page 0, so the date and download controls are filled for that story.
        showStory(0)
    }

    private fun onAvatarClick(view: View) {
        ErrorHandler.openLink(view.context, stories.ownerObject.profileUrl)
    }

    /**
     * The page callbacks below only forward to storyPlayController, which exists only after
     * onViewCreated completes.
     */
    override fun pauseStory() {
        storyPlayController.pause()
    }

    override fun resumeStory() {
        storyPlayController.resume()
    }

    /**
     * A null duration is passed on to skipTo unchanged.
     */
    override fun onStoryPlaying(duration: Int?) {
        storyPlayController.skipTo(duration)
    }

    override fun showNextStory() {
        storyPlayController.next()
    }

    override fun showPreviousStory() {
        storyPlayController.previous()
    }

    /**
     * Buffering stops the progress and loading starts it again.
     */
    override fun onStoryBuffering() {
        storyPlayController.stop()
    }

    override fun onStoryLoaded() {
        storyPlayController.start()
    }
}
