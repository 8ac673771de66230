package app.ads

/** The banner's state. */
enum class ViewState { EMPTY, LOADING, SHOWN, FAILED }

/** The interstitial's state. */
enum class LoadState { EMPTY, LOADING, READY, SHOWN, LOADING_FAILED, SHOW_FAILED }
