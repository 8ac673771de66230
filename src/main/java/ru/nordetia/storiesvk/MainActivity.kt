/*
 * Hosts the app's main screen: two tab fragments (the stories feed, imported as FriendsFragment,
 * and ProfileFragment), a banner ad, a loading overlay and a rate-the-app prompt. onCreate reads
 * stored ids, wires the views and tabs, adds the fragments and then calls loadData. loadData
 * chains ad setup, the user request and the stories request, and the last two write their results
 * into SessionStore and UserStore for the fragments to read. SessionStore survives a configuration
 * change because it is cleared only when the activity finishes. Together with the ad provider
 * saved in onSaveInstanceState, this lets a recreated activity skip the network reload.
 */
package ru.nordetia.storiesvk

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import extensions.unsafeLazy
import app.stories.StoriesFeedFragment as FriendsFragment
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import profile.ProfileFragment
import vk.repository.ApiResult
import vk.repository.Repository
import vk.repository.VkRepository
import app.util.AnalyticsHelper
import app.util.ErrorHandler
import app.util.LoadingScreenController
import app.util.SnackbarHelper
import ru.nordetia.vkapi.model.User
import app.common.Preferences
import app.common.SessionStore
import app.services.AppServices
import session.UserStore

class MainActivity : AppCompatActivity() {

    private val adsManager by unsafeLazy {
        AppServices.getAdsManager()
    }
    private val analytics by unsafeLazy { AppServices.getAnalytics() }
    private val appConfig by unsafeLazy { AppServices.getAppConfig() }

    private val countryCodeFetcher by unsafeLazy {
        AppServices.createCountyCodeFetcher()
    }

    /**
     * The callback writes to loadingFrame, so it must not run before onCreate has assigned that
     * view.
     */
    private val loadingController: LoadingScreenController by unsafeLazy {
        AppServices.createLoadingScreenController { visible ->
            loadingFrame.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Key under which this screen registers with the loading controller; attach, set and detach
     * all have to use the same value.
     */
    private val screenTag = "main"

    private val storiesApi: Repository = VkRepository
    private var adsDisposable: Disposable? = null

    private lateinit var bottomTabs: TabLayout
    private lateinit var loadingFrame: ViewGroup
    private lateinit var rateContainer: LinearLayout

    /**
     * true opens the store link and thanks the user, false opens the feedback link. Either way,
     * writing "set" under "mark_status" makes showRateIfNeeded's empty-string check fail, so the
     * prompt is not shown again.
     */
    private fun applyRateChoice(choice: Boolean) {
        analytics.logFeedbackAnswer(choice)
        val (webLinkRes, toastRes) = if (choice) {
            R.string.rate_store_link to R.string.rate_thanks
        } else {
            R.string.feedback_link to R.string.feedback_thanks
        }
        Toast.makeText(this, toastRes, Toast.LENGTH_LONG).show()
        webLinkRes.let(::getString).let { link ->
            ErrorHandler.openLink(this, link)
        }
        rateContainer.visibility = View.GONE
        Preferences.putString(this, "mark_status", "set")
    }

    private fun setupTabs() {
        // Инициализация идентификаторов вкладок
        bottomTabs.getTabAt(0)?.setId(R.id.friendsTab)
        // These ids are what onTabSelected maps to fragment tags, so they must match the ids
        // checked there.
        bottomTabs.getTabAt(1)?.setId(R.id.profileTab)
        // Обработчик переключения вкладок
        bottomTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Turns the tab id into the fragment tag used in addFragments; any other id, or a null
            // tab, is ignored.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.id?.let { tabId ->
                    if (tabId == R.id.profileTab) "ProfileFragment"
                    else if (tabId == R.id.friendsTab) "FriendsFragment"
                    else null
                })?.let(::showFragment)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * Shows only the fragment whose tag equals tag and hides every other added fragment, including
     * untagged ones, in a single transaction.
     */
    private infix fun showFragment(tag: String) {
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment.tag == tag) transaction.show(fragment)
            else transaction.hide(fragment)
        }
        transaction.commit()
    }

    /**
     * The ApiResult passes through doOnSuccess unchanged, so a Failure still reaches loadData's
     * success callback after ErrorHandler has handled it.
     */
    private fun getStories() =
        storiesApi.getStories(null, true, arrayOf("photo_50"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { result ->
                when (result) {
                    is ApiResult.Success -> {
                        // Сохраняем историю в SessionStore
                        SessionStore.stories.value = result.value
                    }

                    is ApiResult.Failure -> {
                        ErrorHandler.handleApiError(this, result.error)
                    }
                }
            }

    /**
     * Requests users for an empty id array with the photo_50 field and stores the first user
     * returned in both UserStore and SessionStore.
     */
    private fun getCurrentUser(): Single<ApiResult<List<User>>> {
        return storiesApi.getUsers(    emptyArray<Long>(),
            arrayOf("photo_50"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { result ->
                when (result) {
                    is ApiResult.Success -> {
                        // An empty list logs out and finishes the activity. The return only skips
                        // storing the user: the result still goes downstream, so loadData's
                        // flatMap still requests stories.
                        if (result.value.firstOrNull() == null) {
                            ErrorHandler.logout(this)
                            finish()
                            return@doOnSuccess
                        }
                        // Сохраняем пользователя в UserStore
                        UserStore.setUser(result.value.first())
                        // Сохраняем пользователя в SessionStore
                        SessionStore.userHolder.value = result.value.first()
                    }

                    is ApiResult.Failure -> {
                        ErrorHandler.handleApiError(this, result.error)
                    }
                }
            }
    }

    /**
     * A non-null providerKey skips the config lookup. Otherwise the provider comes from appConfig
     * for the fetched country code.
     */
    private infix fun initAds(
        providerKey: String?
    ): Completable {

        val mapToProvider = { countryCode: String ->
            Maybe.just(
                (providerKey ?: runBlocking(Dispatchers.IO) {
                    appConfig.getAdsProvider(countryCode)
                }) to countryCode
            )
        }

        // The trailing subscribeOn moves this callable and the lookup off the main thread.
        // retry(3) resubscribes after an error, giving up to four attempts, and after the fourth
        // failure the pair ("yandex", "RUS") is used.
        return Single.fromCallable<String> {
            // A null country code becomes "RUS" rather than an error.
            countryCodeFetcher.getCountryCode() ?: "RUS"
        }.flatMapMaybe(mapToProvider)
            .retry(3)
            .onErrorReturn { "yandex" to "RUS" }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { (provider, countryCode) ->
                AnalyticsHelper.setAdProperties(provider, countryCode)
                // Ad manager settings are applied on the main thread, after observeOn.
                adsManager.setTestMode(false)
                adsManager.setInterstitialFrequency(40)
                adsManager.setProvider(provider)

                Completable.complete()
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Fast path: when stories are already cached and a provider was restored, only the ads are
     * reconfigured, with no loading screen and no requests.
     */
    private fun loadData(providerKey: String?) {
        if (SessionStore.stories.value != null && providerKey != null
        ) {
            initAds(providerKey).subscribe()
            return
        }
        // The full path below calls initAds(null), so it resolves the provider again even when
        // providerKey is set. The key is only carried into retries.
        loadingController.setHolderLoading(screenTag, true)

        // Disposing the previous chain stops a retried load from running in parallel with the one
        // it replaces.
        adsDisposable?.dispose()

        adsDisposable = initAds(null)
            .andThen(getCurrentUser())
            .flatMap { getStories() }
            .doFinally {
                // doFinally also runs on error and on dispose, so the overlay is cleared in every
                // case.
                loadingController.setHolderLoading(screenTag, false)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onDataLoaded()
            }, { error ->
                if (ErrorHandler.handleNetworkError(this, error) { loadData(providerKey) })
                    return@subscribe
                else {
                    Log.e("MainActivity", "loadData: unexpected error", error)
                    val errorMessage = getString(R.string.ph_unexpected_error, error.localizedMessage)
                    SnackbarHelper.showSnackbar(this, errorMessage) { loadData(providerKey) }
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("action", "loadData")
                        recordException(error)
                    }
                }
            })
    }

    /**
     * Posts to the UI thread so it can be called from any thread. It tells the ads manager that
     * content is ready.
     */
    fun onDataLoaded() {
        runOnUiThread {
            adsManager.onContentLoaded()
        }
    }

    /**
     * Shown only while "mark_status" is still empty, meaning the user never answered, and
     * Preferences.shouldAskForRate agrees. It runs on every resume.
     */
    fun showRateIfNeeded() {
        if (Preferences.getString(this, "mark_status", "") == "" &&
            Preferences.shouldAskForRate(this)
        ) {
            rateContainer.visibility = View.VISIBLE
            analytics.logFeedbackShow()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loadingController.attachHolder(screenTag)
        // Сохранение id в Crashlytics
        FirebaseCrashlytics.getInstance().setUserId(requireNotNull(Preferences.getUserId(this)))
        // The token defaults to an empty string when none is stored.
        UserStore.setToken(Preferences.getString(this, "user_token", ""))
        // Инициализация UI компонентов
        bottomTabs = findViewById(R.id.bottomTabs)
        loadingFrame = findViewById(R.id.loading_frame)
        rateContainer = findViewById(R.id.appRateContainer)
        // Обработчики для кнопок в плашке с оценкой
        findViewById<Button>(R.id.rateYesButton).setOnClickListener {
            applyRateChoice(true)
        }
        findViewById<Button>(R.id.rateNoButton).setOnClickListener {
            applyRateChoice(false)
        }
        // инициализация вкладок
        setupTabs()
        // добавление фрагментов
        addFragments()
        // Инициализация рекламы
        adsManager.attachBanner(this, findViewById<FrameLayout>(R.id.adBanner))
        // The saved key is null on first launch, which forces the full load.
        loadData(savedInstanceState?.getString("ads_provider_key"))
    }

    /**
     * After recreation the fragment manager restores both fragments by tag, so they are reused.
     * Only on a fresh start, when neither is added, are both added, with the feed hidden so the
     * profile is visible.
     */
    private fun addFragments() {
        val friends = supportFragmentManager.findFragmentByTag("FriendsFragment")
                as? FriendsFragment
            ?: FriendsFragment()
        val profile = supportFragmentManager.findFragmentByTag("ProfileFragment")
                as? ProfileFragment
            ?: ProfileFragment()

        if (!friends.isAdded && !profile.isAdded) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.fragmentContainer, friends, "FriendsFragment")
            transaction.hide(friends)
            transaction.add(R.id.fragmentContainer, profile, "ProfileFragment")
            transaction.commit()
            // Выбираем вкладку профиля, так как показан его фрагмент
            (0 until bottomTabs.tabCount).forEach { i ->
                bottomTabs.getTabAt(i)?.let { tab ->
                    if (tab.customView?.id == R.id.profileTab) {
                        bottomTabs.selectTab(tab)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // SessionStore is cleared only on a real finish. Keeping it across rotation is what lets
        // loadData take its fast path.
        if (isFinishing) {
            SessionStore.clear()
        }
        // Stops any pending load, so its callbacks do not touch a destroyed activity.
        adsDisposable?.dispose()
        loadingController.detachHolder(screenTag)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Проверка результата запроса разрешения
        if ((grantResults.isEmpty()) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(
                this,
                getString(R.string.permission_denied),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onResume() {
        super.onResume()
        showRateIfNeeded()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the current provider so the recreated activity can pass it to loadData.
        outState.putString("ads_provider_key", adsManager.getProvider())
        super.onSaveInstanceState(outState)
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java).apply {
                // CLEAR_TOP removes activities stacked above an existing MainActivity in the task
                // instead of adding another copy on top.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }
    }
}
