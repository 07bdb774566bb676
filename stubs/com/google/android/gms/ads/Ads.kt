// Stand-in for Google Mobile Ads, which no reachable registry serves: only the members
// that MainActivity calls. No ad network: the banner stays blank, an interstitial is ready
// once loaded and closes once shown.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

open class AdListener {
    open fun onAdClosed() {}

    open fun onAdFailedToLoad(errorCode: Int) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    /**
     * Loaded at once, unlike the real SDK, which loads over the network and may call
     * onAdFailedToLoad.
     */
    fun loadAd(request: AdRequest) {
        isLoaded = true
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        // Closes on the next main-looper pass without being displayed; the real ad closes only
        // when dismissed.
        Handler(Looper.getMainLooper()).post { adListener?.onAdClosed() }
    }
}

object MobileAds {
    fun initialize(context: Context, appId: String) {}
}
