/*
 * Shows the invite-friends screen: reward amounts and the user's id filled into string templates,
 * a share chooser for an invite message, and an in-layout panel for entering a friend's invite
 * code. setupGui binds the views and stores the panel in m_EnterDialog, which the later handlers
 * read. Every click goes through one debounced onClick, which sends it on by view id. A submitted
 * code is checked locally, then sent through Helper.applyInviteCode. While the reply is pending,
 * sendingPromocodeInProgress disables the panel's buttons, and every reply path turns them back
 * on.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class InviteFriendsFragment : Fragment(R.layout.invite_friends_fragment), View.OnClickListener  {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Time of the last click that onClick accepted, from SystemClock.elapsedRealtime, so
     * wall-clock changes do not affect it.
     */
    private var mLastClickTime: Long = 0
    /**
     * Invite-code panel inside this layout, shown and hidden through its visibility rather than as
     * a separate window. It stays null until setupGui runs, so the panel handlers do nothing
     * before then.
     */
    private var m_EnterDialog : FragmentContainerView? = null

    @Throws(JSONException::class)
    private fun debugShowBalance() {
        val serverRes = Helper.getServerRes()
        val coinsText = requireView().findViewById<View>(R.id.debugTextCoins) as? TextView
        if (coinsText != null) {
            coinsText.visibility = View.VISIBLE
            coinsText.text = "COINS: " + GameRes.getResTotalByType(serverRes, GameRes.ResType.COINS)
        }
        val gemsText = requireView().findViewById<View>(R.id.debugTextGems) as? TextView
        if (gemsText != null) {
            gemsText.visibility = View.VISIBLE
            gemsText.text =
                "GEMS: " + GameRes.getResTotalByType(serverRes, GameRes.ResType.CRYSTALS)
        }
    }

    /**
     * Must run before any panel click is handled, because it sets m_EnterDialog. Each text fills
     * its %coins% or %userId% placeholder by plain string replacement.
     */
    fun setupGui(view: View) {
        m_EnterDialog = view.findViewById(R.id.promocode_dialog)
        view.findViewById<View>(R.id.closeBtn).setOnClickListener(this)
        val inviteFriendsBonus = Helper.getInviteBonusInfo()
        (view.findViewById<View>(R.id.invite_text1) as? TextView)?.text = resources.getString(R.string.feature_x_coins_reward)
            .replace("%coins%", inviteFriendsBonus.toString())
        (view.findViewById<View>(R.id.invite_description_text1) as? TextView)?.text = resources.getString(R.string.description_how_to_get_reward)
            .replace("%coins%", inviteFriendsBonus.toString())
        (view.findViewById<View>(R.id.invite_description_text2) as? TextView)?.text = resources.getString(R.string.description_friends_reward)
            .replace("%coins%", inviteFriendsBonus.toString())
        (view.findViewById<View>(R.id.invite_text2) as? TextView)?.text = resources
            .getString(R.string.feature_reward_for_your_friend).replace("%coins%", inviteFriendsBonus.toString())
        (view.findViewById<View>(R.id.userEmail) as? TextView)?.text = resources
            .getString(R.string.token_your_id).replace("%userId%", Helper.getUserEmail())
        view.findViewById<View>(R.id.inviteFriendsBtn).setOnClickListener(this)
        val promocodeBtn = view.findViewById<View>(R.id.enterPromocodeBtn)
        promocodeBtn.setOnClickListener(this)
        view.findViewById<View>(R.id.privacyPoliciyTV).setOnClickListener(this)
        view.findViewById<View>(R.id.logoutDebug).setOnClickListener(this)
        // Once an invite code has been used, the entry button is removed, so the panel can no
        // longer be opened from this screen.
        if (Helper.isInviteCodeAlreadyUsed()) {
            promocodeBtn.visibility = View.GONE
        } else {
            promocodeBtn.visibility = View.VISIBLE
        }

        val registerBonus = Helper.getRegistrationBonusInfo()
        val msg = resources.getString(R.string.congrats_on_registration).replace("%coins%", registerBonus.toString())
    }

    override fun onClick(v: View) {
        // Ignores any click less than 1000 ms after the last accepted one. The timestamp moves
        // only on accepted clicks: with accepted clicks at 5000, a click at 5800 is dropped and
        // one at 6100 goes through.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return
        mLastClickTime = SystemClock.elapsedRealtime()
        val id = v.id
        if (id == R.id.closeBtn) {
            // Requires the fragment to be hosted by a DCActivity; any other context makes this
            // cast throw.
            val activity = v.context as DCActivity
            activity.onDominiClubClosedCallback()
            activity.finish()
        } else if (id == R.id.logoutDebug) {
            (v.context as DCActivity).logout()
        } else if (id == R.id.inviteFriendsBtn) {
            inviteFriends(v)
        } else if (id == R.id.enterPromocodeBtn) {
            enterInviteCode(v)
        }  else if (id == R.id.closePromoBtn) {
            // The panel's OK and close buttons get this listener only in enterInviteCode, so these
            // two branches run only after the panel has been opened once.
            m_EnterDialog?.visibility = View.GONE
        }  else if (id == R.id.okPromoBtn) {
            onInviteCodeEntered(v)
        } else if (id == R.id.privacyPoliciyTV) {
            Helper.openUrl(v.context as DCActivity, getString(R.string.token_privacy_url))
        }
    }


    private fun getInviteOneLink() : String {
        return Helper.inviteOneLink
    }
    private fun inviteFriends(view : View) {
        var msg = view.context.getString(R.string.token_invite_friend_msg)
        // Fills the message template's three placeholders with the game name, the user's own
        // invite code and the download link.
        msg = msg.replace("%game_id%", Helper.gameName)
                 .replace("%promocode%", Helper.getInviteCode())
                 .replace("%game_download_links%", getInviteOneLink())
        val eventParams = mutableMapOf(
            ServerHelper.EventParam.UNUQIE_ID.fieldName to UserInfoHelper.getCrtUserId(),
            ServerHelper.EventParam.INVITE_CODE.fieldName to Helper.getInviteCode())
        // The analytics payload is the map serialized as a JSON object string.
        InviteEvent.sendAnalytics(view.context as Activity, ServerHelper.Events.INVITE_FRIENDS.fieldName, JSONObject(eventParams).toString())
        // The chooser fires this broadcast when the user picks a target app. FLAG_UPDATE_CURRENT
        // with request code 0 means each share reuses and refreshes one PendingIntent; it is mutable
        // so that the chooser can add the chosen app.
        val intent = Intent(view.context, ApplicationSelectorReceiver::class.java)
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        val pendingIntent = PendingIntent.getBroadcast(view.context, 0, intent, flags)
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(
            Intent.EXTRA_TEXT, msg
        )
        // Passing the IntentSender makes the chooser send the broadcast above after the user picks
        // an app.
        startActivity(Intent.createChooser(sharingIntent,
            getString(R.string.token_invite_friends),  pendingIntent.intentSender))
    }

    private fun onInviteCodeEntered(view: View) {
        val textPromocode = m_EnterDialog?.findViewById<TextView?>(R.id.textEditPromoCode)
        // Trimmed and uppercased with Locale.ROOT, so the result does not depend on the device
        // language. For example, " ab12c " becomes "AB12C".
        val inviteCodeStr = textPromocode?.text.toString().trim().uppercase(Locale.ROOT)
        // Codes shorter than six characters are rejected without calling the server. "AB12C" has
        // five characters, so it gets the alert here.
        if (inviteCodeStr.length < 6) {
            showInvalidePromocodeAlert(view)
            return
        }

        // Disabling OK and close before the asynchronous call stops a second submission while one
        // is still pending.
        sendingPromocodeInProgress(true)

        val activity = view.context as Activity
        Helper.applyInviteCode(activity, inviteCodeStr, fun(sessionId: String) {
            // An empty session id means the code was refused. On success the panel is hidden, the
            // reward is requested and announced, and the buttons come back only after the club
            // info refresh finishes.
            if (sessionId.isNotEmpty()) {
                m_EnterDialog?.visibility = View.GONE
                Helper.obtainRewardForAcceptingInvitation(activity, sessionId, inviteCodeStr)
                Helper.onInviteRewardObtained(activity, Helper.getInviteBonusInfo())

                Helper.updateDominiClubInfo(activity) {
                    sendingPromocodeInProgress(false)
                }
            } else {
                sendingPromocodeInProgress(false)
                showInvalidePromocodeAlert(view)
            }
        })
    }

    private fun showInvalidePromocodeAlert(view : View) {
        // The built-in AlertDialog is used, and its single neutral button only dismisses it.
        val dlg = AlertDialog.Builder(view.context).create()
        dlg.setMessage(getString(R.string.token_invalid_invite_code))
        dlg.setButton(AlertDialog.BUTTON_NEUTRAL, "OK") { di, i -> di.dismiss() }
        dlg.show()
    }

    /**
     * Toggles the panel's busy state. While busy, OK and close are disabled and the progress bar
     * is visible; otherwise the reverse.
     */
    internal fun sendingPromocodeInProgress(isInProgress: Boolean) {
        val okPromoBtn = m_EnterDialog?.findViewById<View?>(R.id.okPromoBtn)
        okPromoBtn?.isEnabled = !isInProgress

        val closePromoBtn = m_EnterDialog?.findViewById<View?>(R.id.closePromoBtn)
        closePromoBtn?.isEnabled = !isInProgress

        val progressBar = m_EnterDialog?.findViewById<View?>(R.id.promocodeProgressBar)
        progressBar?.visibility = if (isInProgress) View.VISIBLE else View.GONE
    }
    /**
     * Opens the panel and attaches the OK and close listeners each time. Setting a listener again
     * replaces the earlier one, so repeated opens do not stack handlers.
     */
    private fun enterInviteCode(view : View) {
        val okPromoBtn = m_EnterDialog?.findViewById<View?>(R.id.okPromoBtn)
        okPromoBtn?.setOnClickListener(this)

        val closePromoBtn = m_EnterDialog?.findViewById<View?>(R.id.closePromoBtn)
        closePromoBtn?.setOnClickListener(this)

        m_EnterDialog?.visibility = View.VISIBLE
    }

}
