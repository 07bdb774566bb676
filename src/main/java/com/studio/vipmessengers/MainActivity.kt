/*
 * Shows a screen of image buttons that open other installed apps or this app's store listing, with
 * a banner ad and an interstitial ad. onCreate starts loading the interstitial, inflates the
 * layout, wires the buttons and loads the banner. Each app button shows the interstitial if one is
 * ready and opens its app when the ad closes; otherwise it opens the app at once. Back sends the
 * user to the home screen.
 */
package com.studio.vipmessengers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {
    /**
     * Created in initInterstitialAd, which onCreate calls first, so every click listener can read
     * it. The same instance is shown and reloaded for all three app buttons.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    private val handler: Handler by lazy {
        Handler()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initInterstitialAd()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initViews()
        initAdView()
    }

    private fun initViews() {

        findViewById<ImageView>(R.id.facebook).setOnClickListener {
            // isLoaded is read at click time, so when no ad is ready the target app opens with no
            // ad shown.
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
                // This replaces any earlier listener on the shared interstitial, so the app opened
                // on close is the one whose button was tapped last.
                mInterstitialAd.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        // A new load starts before handing off to the target app, so a later tap
                        // can find a ready ad.
                        mInterstitialAd.loadAd(AdRequest.Builder().build())
                        openApp("com.facebook.katana")

                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        super.onAdFailedToLoad(errorCode)
                        Log.i("add", "" + errorCode)
                    }
                }
            } else {
                openApp("com.facebook.katana")
            }
        }
        findViewById<ImageView>(R.id.instagram).setOnClickListener {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
                mInterstitialAd.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        mInterstitialAd.loadAd(AdRequest.Builder().build())
                        openApp("com.instagram.android")

                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        super.onAdFailedToLoad(errorCode)
                        Log.i("add", "" + errorCode)
                    }
                }
            } else {
                openApp("com.instagram.android")
            }
        }
        findViewById<ImageView>(R.id.tikTok).setOnClickListener {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
                mInterstitialAd.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        mInterstitialAd.loadAd(AdRequest.Builder().build())
                        openApp("com.zhiliaoapp.musically")

                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        super.onAdFailedToLoad(errorCode)
                        Log.i("add", "" + errorCode)
                    }
                }
            } else {
                openApp("com.zhiliaoapp.musically")
            }
        }
        // Opens the store listing for this app's own package name rather than another app's.
        findViewById<ImageView>(R.id.rateUs).setOnClickListener {
            openPlayStore(this@MainActivity)
        }


    }

    /**
     * Tries the market: scheme first. If starting that activity throws, for example when nothing
     * handles the scheme, it builds a second intent with the web listing URL and the same flags,
     * and starts that instead.
     */
    private fun openPlayStore(activity: Activity) {
        val appPackageName = activity.packageName
        var intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=$appPackageName")
        )
        setFlags(intent)
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            intent =
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            setFlags(intent)
            activity.startActivity(intent)
        }
    }

    /**
     * NO_HISTORY keeps the store screen off the back stack once the user leaves it. From Lollipop
     * on, NEW_DOCUMENT opens it as its own recents entry; older versions use EXCLUDE_FROM_RECENTS
     * instead.
     */
    private fun setFlags(intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }
    }

    /**
     * Returns the enabled flag, so an installed but disabled app counts as missing. An unknown
     * package throws NameNotFoundException, and that or any other runtime exception from the
     * lookup yields false.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        } catch (e: RuntimeException) {
            false
        }
    }

    /**
     * A package that passes the install check can still have no launcher activity. In that case
     * the launch intent is null and nothing happens. The launch is also skipped while this
     * activity is finishing.
     */
    fun openApp(packageName: String) {
        val context: Context = this@MainActivity
        if (isPackageInstalled(context, packageName)) {
            if (!isFinishing) {
                val launchIntent: Intent? =
                    packageManager.getLaunchIntentForPackage(packageName)
                if (launchIntent != null) {
                    startActivity(launchIntent)
                }
            }
        } else {
            val toast = Toast.makeText(context, "No app found ", Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }

    /**
     * The builder is kept so that each reload after the banner's ad closes builds a new request
     * from it. Load failures are only logged with their error code.
     */
    private fun initAdView() {
        MobileAds.initialize(this@MainActivity, getString(R.string.app_id))
        val adRequest = AdRequest.Builder()
        findViewById<AdView>(R.id.adView).loadAd(adRequest.build())
        findViewById<AdView>(R.id.adView).adListener =
            object : AdListener() {
                override fun onAdClosed() {
                    findViewById<AdView>(R.id.adView).loadAd(adRequest.build())
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    Log.d("add", "index$errorCode")
                }
            }
    }

    private fun initInterstitialAd() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.interstitialAd)

        mInterstitialAd.loadAd(AdRequest.Builder().build())

    }

    /**
     * Clears any callbacks or messages still queued on the handler, so none of them run after the
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)


    }

    /**
     * Back neither finishes nor pops this activity. It starts the home screen in a new task, so
     * this activity stays in its task.
     */
    override fun onBackPressed() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
