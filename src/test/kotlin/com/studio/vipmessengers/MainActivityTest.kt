/*
 * Robolectric tests that drive MainActivity through its buttons and back key and check which
 * intents it starts. Each test gets a fresh, fully set-up activity from the field initializer. The
 * started getter pops the next start recorded by the activity's shadow. The install helper
 * registers fake activities so that intents resolve. Ad close callbacks are posted to the main
 * looper, so tests expecting a launch after an ad idle that looper first.
 */
package com.studio.vipmessengers

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Each read consumes one recorded start and yields null once none is left, so tests copy it
     * into a local before checking several fields.
     */
    private val started get() = shadowOf(activity).nextStartedActivity

    private fun tap(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Both calls are needed: the activity entry makes the component known, and the filter lets
     * implicit intents match it.
     */
    private fun install(component: ComponentName, filter: IntentFilter) =
        shadowOf(activity.packageManager).run {
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(component, filter)
        }

    @Test
    fun startShowsTheIconsAndTheBanner() {
        for (id in listOf(R.id.facebook, R.id.instagram, R.id.tikTok, R.id.rateUs, R.id.adView)) {
            val view = activity.findViewById<View>(id)
            assertTrue(view.isShown && view.width > 0 && view.height > 0)
        }
    }

    @Test
    fun adsTakeTheirIdsAndLoad() {
        // Reflection reaches the private field, so renaming it in MainActivity makes this test
        // throw NoSuchFieldException.
        val field = MainActivity::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }
        val interstitial = field.get(activity) as InterstitialAd
        assertEquals(activity.getString(R.string.interstitialAd), interstitial.adUnitId)
        assertTrue(interstitial.isLoaded)
        assertNotNull(activity.findViewById<AdView>(R.id.adView).adListener)
    }

    @Test
    fun installedMessengerOpensAfterTheAdCloses() {
        val main = ComponentName("com.zhiliaoapp.musically", "com.zhiliaoapp.musically.Main")
        install(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        tap(R.id.tikTok)
        // The tap only shows the interstitial; the launch waits for onAdClosed, which is posted
        // but not yet run.
        assertNull(started)
        // Running the queued main-looper tasks delivers the close callback that triggers the
        // launch.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(main, started.component)
        tap(R.id.tikTok) // a new ad was loaded: it is shown first again
        assertNull(started)
    }

    @Test
    fun missingMessengerShowsACentredToast() {
        tap(R.id.facebook)
        shadowOf(Looper.getMainLooper()).idle()
        // The trailing space is part of the expected text, so the toast string must match exactly.
        assertEquals("No app found ", ShadowToast.getTextOfLatestToast())
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().gravity)
        assertNull(started)
    }

    private fun assertStore(uri: String) {
        val intent = started
        assertEquals(Uri.parse("$uri?id=com.studio.vipmessengers"), intent.data)
        val flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        // Masking with the two flags checks that both are set while still allowing any others.
        assertEquals(flags, intent.flags and flags)
    }

    @Test
    fun rateUsOpensTheMarket() {
        tap(R.id.rateUs)
        assertStore("market://details")
    }

    @Test
    fun rateUsFallsBackToTheWebStore() {
        // With activity checking on, starting an intent that nothing resolves throws, so the rate
        // flow only passes by reaching the https intent served by the fake browser.
        shadowOf(activity.application).checkActivities(true)
        install(ComponentName("browser", "browser.Main"), IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        tap(R.id.rateUs)
        assertStore("https://play.google.com/store/apps/details")
    }

    @Test
    fun backGoesHome() {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        val intent = started
        assertEquals(Intent.ACTION_MAIN, intent.action)
        assertEquals(setOf(Intent.CATEGORY_HOME), intent.categories)
        // Exact equality, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        assertFalse(activity.isFinishing)
    }
}
