/*
 * Runs the club screen, a landscape, full-screen activity that shows sign-in options to logged-out
 * users and an invite-friends fragment to logged-in ones. onCreate sets up the window and the
 * Facebook SDK, then shows a progress bar and blocks input while Helper refreshes club info.
 * setupGui rebuilds listeners and visibility when that refresh ends, after login or logout, and on
 * every resume. Sign-in flows started from onClick report back through onActivityResult, onLogin,
 * onRegistration or signInFailed, and results reach native code through external callbacks. The
 * companion keeps the most recently created instance so code without an Activity reference can
 * reach it.
 */
package com.quanevo.dominiclub

import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.utils.widget.ImageFilterButton
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
import androidx.fragment.app.FragmentContainerView
import com.quanevo.dominiclub.auth.EmailAuthFirebaseActivity
import com.quanevo.dominiclub.auth.FacebookAuth
import com.quanevo.dominiclub.auth.GoogleAuth
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONObject

class DCActivity : AppCompatActivity(), View.OnClickListener {
    private val TAG = this::class.simpleName

    /**
     * Created once per activity instance, passed to FacebookAuth.init in onCreate, and given every
     * activity result so the Facebook SDK can finish its login flow.
     */
    private val m_facebookCallbackManager: CallbackManager = CallbackManager.Factory.create()
    private var mInviteFragment: FragmentContainerView? = null

    /**
     * Ordinals double as startActivityForResult request codes (EMAIL is 1, GOOGLE is 3), so
     * reordering the constants changes the codes that onActivityResult matches.
     */
    enum class SIGN_IN_TYPE{
        APPLE,
        EMAIL,
        FACEBOOK,
        GOOGLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any step that can return early, so sharedInstance works even then; it is
        // never cleared here and keeps pointing at the last created instance.
        mInstance = this

        FacebookSdk.sdkInitialize(this.applicationContext)
        AppEventsLogger.activateApp(application)

        //region Hide the status bar and prevent it from being shown
        window.setFlags(FLAG_FULLSCREEN, FLAG_FULLSCREEN)
        requestedOrientation = SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        setContentView(R.layout.dominiclub_activity_main)
        //endregion

        //region Hide the notch and use the entire screen
        mInviteFragment = findViewById(R.id.invite_friends_fragment)

        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Without an insets controller onCreate stops here, skipping cutout mode,
        // FacebookAuth.init and the initial loading, so only onResume sets up the GUI.
        val windowInsetsController = ViewCompat.getWindowInsetsController(window.decorView) ?: return
        // Configure the behavior of the hidden system bars.
        windowInsetsController.systemBarsBehavior = BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Hide both the status bar and the navigation bar.
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())

        // The cutout mode attribute exists only from API 28, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val layoutParams = window.attributes
            layoutParams.layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        //endregion

        FacebookAuth.init(m_facebookCallbackManager)

        startLoading(true)
        continueLoading()
    }

    /**
     * setupGui runs again once fresh club info arrives, because onResume may already have built
     * the GUI from older data.
     */
    private fun continueLoading() {
        Helper.updateDominiClubInfo(this) {
            setupGui()
            startLoading(false)
        }
    }

    /**
     * True disables input and shows the spinner, and false reverses both. Calls do not nest, so
     * any false call ends loading even while another operation is still running.
     */
    fun startLoading(needToStart: Boolean) {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)

        if (needToStart) {
            Helper.enableUserInput(this, false)
            progressBar.visibility = View.VISIBLE
        } else {
            Helper.enableUserInput(this, true)
            progressBar.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        setupGui()
    }

    external fun onLoginCallback()

    /**
     * Called after a successful sign-in. It stores the Firebase uid, uploads the local balance
     * from Helper.m_gameInfo, and refreshes club info. Only after both callbacks does it rebuild
     * the GUI, hide loading and notify native code.
     */
    fun onLogin() {
        startLoading(true)

        val crtUser = UserInfoHelper.crtFirebaseUser
            ?: throw Exception("Error while calling UserInfoHelper.getCrtFirebaseUser()!")
        UserInfoHelper.saveUserId(crtUser.getUid())

        Helper.sendLocalBallance(this, Helper.m_gameInfo) {
            Helper.updateDominiClubInfo(this) {
                setupGui()
                startLoading(false)
                onLoginCallback()
            }
        }
    }

    /**
     * Sends a REGISTRATION_USER event with the current user id, then passes the sign-in type and
     * email consent to native code. Loading wraps these calls synchronously.
     */
    fun onRegistration(_signInType: Int, _hasEmailConsent: Boolean) {
        startLoading(true)

        val params = mapOf(ServerHelper.EventParam.UNUQIE_ID.fieldName to UserInfoHelper.getCrtUserId())
        InviteEvent.sendAnalytics(this, ServerHelper.Events.REGISTRATION_USER.fieldName, JSONObject(params).toString())

        onRegistrationCallback(_signInType, _hasEmailConsent)

        startLoading(false)
    }

    private external fun onRegistrationCallback(_signInType: Int, _hasEmailConsent: Boolean)

    /**
     * Signs out of the Firebase app that Helper supplies, clears local user state, then tells
     * native code the club is closed. The user-id deletion in onLogout finishes in a callback,
     * which refreshes the GUI and hides loading again.
     */
    fun logout() {
        val dominiClubFirebaseInstance = Helper.getDominiClubFirebaseInstance()

        startLoading(true)
        FirebaseAuth.getInstance(dominiClubFirebaseInstance).signOut()

        onLogout()
        startLoading(false)

        onDominiClubClosedCallback()
    }

    private fun onLogout() {
        startLoading(true)

        UserInfoHelper.deleteUserId(this) {
            Helper.onLogout()
            setupGui()

            startLoading(false)
        }
    }

    // Used for checking cheats are enabled or not
    external fun isCheatsOn(): Boolean

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Facebook
        m_facebookCallbackManager.onActivityResult(requestCode, resultCode, data)

        // Google
        if (requestCode == SIGN_IN_TYPE.GOOGLE.ordinal) {
            // Only Google results are routed by request code. Facebook results go to the callback
            // manager above no matter the code, and email results (code 1) fall to the warning.
            GoogleAuth.processAuth(this, resultCode, data)
        } else {
            // Do nothing
            Log.w(TAG, "Check flag")
        }
    }

    fun signInFailed(_signInType: SIGN_IN_TYPE, _exceptionMsg: String? = null){
        startLoading(false)

        // Email and Apple failures keep this default message. When offline, the no-connection
        // message replaces any method-specific one, so a Facebook failure while offline shows
        // token_no_connection followed by the exception text.
        var resId = R.string.email_sign_in_failed

        if(!Helper.isInternetAvailable(this)){
            resId = R.string.token_no_connection
        } else {
            when(_signInType){
                SIGN_IN_TYPE.GOOGLE -> resId = R.string.google_sign_in_failed
                SIGN_IN_TYPE.FACEBOOK -> resId = R.string.facebook_sign_in_failed
                else -> {}
            }
        }

        // Show user msg to inform users about a problem related with the current auth method
        var msg = getString(resId)
        if(_exceptionMsg != null) {
            msg += "\n$_exceptionMsg"
        }

        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    private fun checkServiceAvailable(){
        val emailLoginButton = findViewById<RelativeLayout>(R.id.loginBtnWithEmail)
        val statusLabel = findViewById<TextView>(R.id.statusMessage)

        // When Helper reports the service down, email login is hidden and the status label is
        // shown. The Facebook and Google buttons are left as they are.
        if(Helper.isServiceDown(this)){
            emailLoginButton.visibility = View.GONE
            statusLabel.visibility = View.VISIBLE
        } else {
            emailLoginButton.visibility = View.VISIBLE
            statusLabel.visibility = View.GONE
        }
    }

    /**
     * Runs from onResume and after every async refresh, so it must stay repeatable: it only sets
     * listeners, text and visibility.
     */
    fun setupGui(){
        checkServiceAvailable()

        findViewById<ImageFilterButton>(R.id.closeBtn).setOnClickListener(this)
        findViewById<View>(R.id.privacyPoliciyTV).setOnClickListener(this)

        if(!UserInfoHelper.isLoggedIn()) {
            findViewById<RelativeLayout>(R.id.loginBtnWithEmail).setOnClickListener(this)
            findViewById<RelativeLayout>(R.id.loginWithFacebookContainer).setOnClickListener(this)
            findViewById<RelativeLayout>(R.id.loginWithGoogleContainer).setOnClickListener(this)

            val registrationBonusText = findViewById<TextView>(R.id.pos1TV)
            // Fills the %coins% placeholder, so a bonus of 500 turns "%coins%" in the string into
            // "500".
            registrationBonusText.text = resources.getString(R.string.token_get_coins_for_registration).replace(
                "%coins%", Helper.getRegistrationBonusInfo().toString()
            )

            if(mInviteFragment != null)
                mInviteFragment!!.visibility = View.GONE
        } else {
            // setup invite section fragment if user is already logged in
            val invite = getInviteFriendsFragment()
            // For logged-in users, the fragment sets itself up with its container view, and then
            // the container is made visible.
            invite.setupGui(mInviteFragment!!)
            if(mInviteFragment != null)
                mInviteFragment!!.visibility = View.VISIBLE
        }
    }

    /**
     * The cast assumes the invite_friends_fragment container holds an InviteFriendsFragment; any
     * other fragment, or none, makes it throw.
     */
    fun getInviteFriendsFragment(): InviteFriendsFragment {
        return supportFragmentManager
            .findFragmentById(R.id.invite_friends_fragment) as InviteFriendsFragment
    }

    /**
     * Holds the elapsedRealtime of the last accepted click. Starting at 0 lets the first click
     * through.
     */
    private var mLastClickTime: Long = 0
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {
        // Ignore clicks that follow the previous one within a second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            // With clicks at 5000 ms and 5600 ms, the second is dropped and one at 6100 ms is
            // accepted. The timer is shared by all buttons, so a quick tap on a different button
            // is dropped too.
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()

        when(v.id){
            R.id.closeBtn -> {
                onDominiClubClosedCallback()
                finish()
            }
            R.id.privacyPoliciyTV -> {
                Helper.openUrl(this, getString(R.string.token_privacy_url))
            }
            R.id.loginBtnWithEmail -> {
                // Uses request code EMAIL.ordinal, which is 1; onActivityResult has no branch of
                // its own for it.
                startActivityForResult(Intent(this, EmailAuthFirebaseActivity::class.java),
                    SIGN_IN_TYPE.EMAIL.ordinal)
            }
            R.id.loginWithFacebookContainer -> {
                FacebookAuth.auth(this)
            }
            R.id.loginWithGoogleContainer -> {
                GoogleAuth.auth(this)
            }
        }
    }

    external fun onDominiClubClosedCallback()

    companion object {
        var mInstance: DCActivity? = null

        // Returns the instance last set in onCreate, or null if none has been created. It may be
        // an activity that has since finished.
        fun sharedInstance(): DCActivity? {
            return mInstance
        }
    }
}
