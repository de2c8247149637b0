/*
 * Shows a full-screen, back-proof progress screen for asset downloads, controlled entirely through
 * companion state. Other code sets progress (percent) and message, calls show() to launch the
 * screen from the application context, and calls hide() to end it. A Timer ticks every 500 ms and
 * hops to the UI thread to redraw the message, the clipped progress bar and the percent text. When
 * that tick sees the final flag, it cancels the timer and finishes the screen. activity_opened
 * blocks a second launch until that happens. The rotating tips are set once, at creation.
 */
package com.quanevo.bfg.placeholder.PlayAssetDelivery

import android.content.Intent
import android.graphics.drawable.ClipDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.quanevo.analytics.AppAnalytics.EventInterpreter
import com.quanevo.bfg.placeholder.App
import com.quanevo.cc5.R
import com.tomer.fadingtextview.FadingTextView
import java.util.Timer
import java.util.TimerTask

class PlayAssetDeliveryUI : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The layout is inflated with no parent, so its views can be looked up before
        // setContentView attaches it.
        val mMainView = View.inflate(
            this,
            R.layout.play_assets_delivery,
            null
        );

        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // With the bars hidden, a swipe brings them back only temporarily.
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // Configure the behavior of the hidden system bars.

        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())

        windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())

        // Hide the navigation bar.

        windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())

        etPercentView = mMainView.findViewById<TextView>(R.id.etPercent)
        messageView = mMainView.findViewById<TextView>(R.id.statusMessage)
        fadingTextView = mMainView.findViewById<FadingTextView>(R.id.fading_text_view)

        val vImage = mMainView.findViewById<ImageView>(R.id.line)

        // The image must hold a ClipDrawable or nothing, or this cast throws; level 0 clips it
        // fully, so the bar starts empty.
        mImageDrawable = vImage.getDrawable() as ClipDrawable?
        mImageDrawable?.setLevel(0)

        this.setContentView(mMainView);

        activityUpdateTimer = Timer()

        // TimerTask runs on a background thread, so all view work and finish() go through
        // runOnUiThread. The first tick comes after 100 ms, and later ticks come every 500 ms.
        activityUpdateTimer.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread{
                    // hide() only sets the flag, so the screen closes on the next tick, up to 500
                    // ms later. activity_opened is cleared here so that show() can launch the
                    // screen again.
                    if(activity_final) {
                        activityUpdateTimer.cancel();
                        activity_opened = false
                        finish();
                    } else{
                        updateMessage()
                        updateProgress()
                    }
                }
            }
        }, TIMER_START_DELAY, TIMER_DOTS_CHANGE_PERIOD)
        updateTip()

        EventInterpreter.sendAnalyticsJson(this, "GUI_GPAD", "")
    }


    // The timer holds this screen, so it ends with it; a recreated screen starts its own.
    override fun onDestroy() {
        activityUpdateTimer.cancel()
        super.onDestroy()
    }

    /**
     * Back is swallowed, so the user cannot leave before hide() is called.
     */
    override fun onBackPressed() {
        //nothing
    }

    private fun updateMessage() {
        // Each tick fills the first blank with a dot: "   " → ".  " → ".. " → "...", then the next
        // tick resets it to three blanks.
        val ind = dots.indexOf(" ")
        if(ind != -1){
            dots[ind] = '.'
        } else{
            dots = dots.replace(0, dots.length, "   ")
        }

        messageView?.setText(message)
    }

    private fun updateProgress() {
        if(mImageDrawable != null) {
            // progress is a percent and LEVEL_DIFF is 100, so 42% gives level 4200 of 10000. The
            // value is not clamped, so callers keep progress within 0–100.
            val level: Int =  progress * LEVEL_DIFF// where level is a value between 0 and 10000 (fully hidden or visible)
            mImageDrawable!!.setLevel(level)
        }

        etPercentView?.setText(progress.toString() + "%")
    }

    private fun updateTip() {
        // The tips rotate in this order: the start tip, then the free-to-play tips, then the
        // common tips.
        val messages = ArrayList<String>()
        messages.add(resources.getString(R.string.downloading_assets_start_tip))
        val freeToPlayTips = resources.getStringArray(R.array.downloading_assets_tips_FREE2PLAY)
        messages.addAll(freeToPlayTips)
        val commonTips = resources.getStringArray(R.array.downloading_assets_tips)
        messages.addAll(commonTips)
        fadingTextView?.setTexts(messages.toTypedArray())
    }


    private var dotsView: TextView? = null
    private var etPercentView: TextView? = null
    private var messageView: TextView? = null
    private var fadingTextView: FadingTextView? = null
    private var mImageDrawable : ClipDrawable? = null
    private lateinit var activityUpdateTimer: Timer

    companion object {

        /**
         * Written by download code and read on every UI tick; shown as "<progress>%".
         */
        var progress = 0;
        private val LOG_TAG = this::class.java.simpleName;
        private var dots = StringBuilder("   ");
        /**
         * Text redrawn on every tick, so a new value shows within one timer period.
         */
        var message = "Downloading assets";
        /**
         * Set by show() and cleared only by the tick that finishes the screen; it keeps show()
         * from stacking a second screen.
         */
        private var activity_opened = false
        /**
         * Set by hide() and reset by show(); the timer polls it to decide when to close.
         */
        private var activity_final = false

        private const val MAX_LEVEL = 10000
        /**
         * 100 level units per percent, which maps 0–100% onto 0–10000.
         */
        private  const val LEVEL_DIFF = (MAX_LEVEL/100)
        private  const val MESSAGE =  "Downloading assets"
        private  const val TIMER_DOTS_CHANGE_PERIOD =  500L // milliseconds
        private  const val TIMER_START_DELAY =  100L  // milliseconds

        fun show() {
            if(activity_opened == false){
                activity_final = false
                activity_opened = true
                val intent = Intent(
                    App.getApp(),
                    PlayAssetDeliveryUI::class.java
                )
                // The activity is started from the application context, not from an Activity, so
                // Android needs NEW_TASK here.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                App.getApp().startActivity(intent)
            }
        }

        fun hide() {
            activity_final = true
        }
    }
}
