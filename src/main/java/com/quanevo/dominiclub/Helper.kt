/*
 * Sets up and caches the club side of the game. It registers a separately named Firebase app from
 * the bundled google-services resource, then runs a fixed chain of server calls through
 * ServerHelper: remote config, start balance, invite codes, then user info. Results land in
 * companion fields (m_dominiClubConfig, m_InviteCodes, m_UserModel, m_gameInfo) that the getters
 * read later, so they return defaults such as -1, "" or {} until the chain has filled them. Each
 * step of the chain moves on whether its request succeeds or fails, so a failed call leaves the
 * old value in place. Invite codes are applied and confirmed against both the game id and its
 * alias, and confirmed sessions become a coin grant, analytics events and a dialog.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.utils.widget.ImageFilterButton
import androidx.fragment.app.FragmentActivity

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import com.safedk.android.utils.Logger

import org.json.JSONArray
import org.json.JSONObject

class Helper {

    /**
     * These fields are shared by every caller; request callbacks write them and the getters below
     * read whatever the last completed request stored.
     */
    companion object staticFields{
        private const val TAG: String = "Helper"
        /**
         * Becomes true only after initializeApp has registered the named app, so a second
         * initDClub does not register the same name again.
         */
        var m_firebaseInited : Boolean = false
        /**
         * The one game record used by every request; initDClub and the setters fill it before the
         * update chain sends it.
         */
        var m_gameInfo : gameInfo = gameInfo()

        /**
         * getDominiClubFirebaseInstance looks the app up by this name, so it must match the name
         * passed to initializeApp.
         */
        val m_secondFirebaseName = "dominiclub"
        /**
         * Used as the config refresh interval when the config is missing or has no interval key.
         */
        private val m_defTimeBetweenCheckMs: Long = 5000
        /**
         * Starts at 0, so the first isNeedToUpdateConfig call sees a gap larger than the interval
         * and fetches.
         */
        private var m_lastCheckTime: Long = 0
        /**
         * Null until the first config response parses; isServiceDown, getConfigBooleanValue and
         * the interval lookup then fall back to false or the default.
         */
        internal var m_dominiClubConfig: JSONObject? = null
        private var m_UserInfoHelper: UserInfoHelper? = null
        /**
         * Cleared by onLogout; getUserEmail, getServerRes and getUserInfoJsonString return empty
         * values while it is null.
         */
        internal var m_UserModel: JSONObject? = null
        /**
         * Stays -1 until a config response holds registrationBonus.COINS.FREE as an int.
         */
        internal var m_coinsRegistration = -1


        /**
         * Set only when a GET_INVITE_CODES response parses; later reads see the last good
         * response.
         */
        internal var m_InviteCodes : JSONObject? = null
        private var m_gameName: String = ""
        /**
         * Appended to the uid on invite-server calls only, e.g. uid "abc" is sent as
         * "abc_android".
         */
        private var m_PlatformPrefix: String = "_android"
        private var m_InviteOneLink : String = ""
        /**
         * These external functions are implemented in native code; the CPP entry points below
         * finish by calling one of them.
         */
        external fun onInitDCClub()
        external fun onDominiClubInfoUpdatedInternal()
        external fun sendLocalBallanceCallback()
        external fun addResCallback()
        external fun subResCallback()

        val gameName: String
            get() = m_gameName

        val inviteOneLink: String
            get() = m_InviteOneLink

        /**
         * Game id and name are stored before Firebase init and before UserInfoHelper is built,
         * because every later request sends m_gameId. UserInfoHelper gets onInitDCClub to call
         * back into native code.
         */
        @JvmStatic
        fun initDClub(fragmentActivity: FragmentActivity, gameId: String, gameName: String)
        {
            ConnectionChecker.startChecks()
            m_gameInfo.m_gameId = gameId
            m_gameName = gameName
            initFirebaseStuff(fragmentActivity)
            m_UserInfoHelper = UserInfoHelper(fragmentActivity, ::onInitDCClub)
        }

        /**
         * Stored as given with no validation; sendLocalBallance sends it as the resources field.
         */
        @JvmStatic
        fun setStartRes(startRes: String)
        {
            m_gameInfo.m_startBallance = startRes
        }

        /**
         * Also sent unchanged by sendLocalBallance.
         */
        @JvmStatic
        fun setBonusForInstall(bonusForInstall: String)
        {
            m_gameInfo.m_bonusForInstall = bonusForInstall
        }

        /**
         * Each Firebase option falls back to "" when its key is missing from the bundled JSON. A
         * parse error from readJsonByName is not caught here. The flag is set only after
         * initializeApp returns.
         */
        private fun initFirebaseStuff(gameActivity: Activity)
        {
            if (m_firebaseInited)
                return
            val dominiClubConfig = readJsonByName(gameActivity)

            val options = FirebaseOptions.Builder()
                .setProjectId(getProjectId(dominiClubConfig))
                .setApplicationId(getApplicationId(dominiClubConfig))
                .setApiKey(getApiKey(dominiClubConfig))
                .build()

            FirebaseApp.initializeApp(gameActivity, options, m_secondFirebaseName)

            m_firebaseInited = true
        }

        /**
         * Signs out only the auth instance bound to the named app; any default Firebase app is
         * untouched.
         */
        fun signOutSilently()
        {
            getDominiClubFirebaseAuthInstance().signOut()
        }

        /**
         * Only clears the cached model; it does not sign out of Firebase.
         */
        fun onLogout()
        {
            m_UserModel = null
        }

        /**
         * FirebaseApp.getInstance throws IllegalStateException if initFirebaseStuff has not
         * registered this name yet.
         */
        fun getDominiClubFirebaseInstance(): FirebaseApp
        {
            return FirebaseApp.getInstance(m_secondFirebaseName)
        }

        fun getDominiClubFirebaseAuthInstance(): FirebaseAuth
        {
            return FirebaseAuth.getInstance(getDominiClubFirebaseInstance())
        }

        /**
         * The order matters: config comes first because isServiceDown in the later steps reads it,
         * and invite codes load before user info because getUserInfo then confirms sessions from
         * m_InviteCodes. Each step passes control to the next whether its request succeeds or
         * fails.
         */
        fun updateDominiClubInfo(context: Activity, onComplete: () -> Unit)
        {
            getDominiClubConfig(context,
            {
                sendLocalBallance(context, m_gameInfo,
                 {
                     getInviteCodes(context,
                     {
                         getUserInfo(context,
                         {
                             onComplete()
                         })
                     })
                 })
            })
        }

        /**
         * Entry point for native code; it reports completion through
         * onDominiClubInfoUpdatedInternal instead of a lambda.
         */
        @JvmStatic
        fun updateDominiClubInfoCPP(context: Activity)
        {
            updateDominiClubInfo(context, ::updateDominiClubInfoCPPCallback)
        }

        /**
         * Runs the same chain but hands completion to a Kotlin lambda.
         */
        @JvmStatic
        fun updateDominiClubInfoForTestApp(context: Activity, onComplete: () -> Unit)
        {
            updateDominiClubInfo(context, { updateDominiClubInfoForTestAppCallback(onComplete) })
        }

        private fun updateDominiClubInfoCPPCallback()
        {
            onDominiClubInfoUpdatedInternal()
        }

        private fun updateDominiClubInfoForTestAppCallback(onSuccess: () -> Unit)
        {
            onSuccess()
        }

        /**
         * Returns true only when the cached config holds registrationBonus.COINS.FREE as an int. A
         * null config throws at !!, which is caught and gives false, as does any missing key. The
         * activity argument is not read.
         */
        @JvmStatic
        fun isResponseServerCPP(context: Activity) : Boolean
        {
            return try {
                val coins =m_dominiClubConfig!!.getJSONObject("registrationBonus").getJSONObject("COINS")
                Log.e( "isResponseServer", coins.getInt("FREE").toString() )
                true } catch ( e:Exception) {
                print( e.localizedMessage )
                false }
        }

        /**
         * A null object or a missing key gives defValue; a key that is present but not a boolean
         * makes getBoolean throw JSONException to the caller.
         */
        internal fun getBooleanWithDefault(json:JSONObject?, key:String, defValue:Boolean): Boolean
        {
            if (json == null)
                return defValue
            if (!json.has(key))
                return defValue
            return json.getBoolean(key)
        }

        /**
         * Same rules as getBooleanWithDefault, for long values.
         */
        private fun getLongWithDefault(json:JSONObject?, key:String, defValue:Long):Long
        {
            if (json == null)
                return defValue
            if (!json.has(key))
                return defValue
            return json.getLong(key)
        }

        /**
         * The JSON key is the resource's entry name (time_between_checks_ms), not the integer
         * value stored in that resource.
         */
        private fun getTimeBetweenChecks( activity:Activity ):Long
        {
            val key = activity.resources.getResourceEntryName(R.integer.time_between_checks_ms)
            return getLongWithDefault(m_dominiClubConfig, key, m_defTimeBetweenCheckMs)
        }

        /**
         * Returning true also records the time, so a fetch that then fails still blocks retries
         * for a full interval. Example with 5000 ms: last check at 10000, now 14000 gives 4000,
         * not more than 5000, so false; at 15001 it is true.
         */
        private fun isNeedToUpdateConfig( activity:Activity ):Boolean
        {
            val curTime : Long = System.currentTimeMillis()
            if (curTime - m_lastCheckTime > getTimeBetweenChecks( activity ))
            {
                m_lastCheckTime = curTime
                return true
            }
            return false
        }

        /**
         * Within the interval this calls onSuccess at once and keeps the cached config.
         */
        private fun getDominiClubConfig(activity: Activity, onSuccess: () -> Unit)
        {
            if( !isNeedToUpdateConfig( activity ))
            {
                onSuccess()
                return
            }
            ServerHelper.getRequest(
            activity,
            ServerHelper.Func.GET_DOMINI_CLUB_CONFIG.getFuncName(),
            mutableMapOf(requestParams.gameId.field to m_gameInfo.m_gameId),
            {
                // The config is assigned before the bonus is read, so if the bonus path is missing
                // the new config stays while m_coinsRegistration keeps its old value.
                try {
                    m_dominiClubConfig = JSONObject( it )
                    m_coinsRegistration = m_dominiClubConfig!!.getJSONObject("registrationBonus").getJSONObject("COINS").getInt("FREE")
                } catch ( e:Exception) { print( e.localizedMessage ) }
                onSuccess()
            },
            { onSuccess() }
            )
        }

        /**
         * Skipped when the service is down or no user is signed in. Otherwise the new user model
         * replaces the cached one and invite sessions are confirmed.
         */
        internal fun getUserInfo(activity: Activity, onSuccess: () -> Unit)
        {
            if( isServiceDown(activity))
            {
                onSuccess()
                return
            }
            val userId = UserInfoHelper.getCrtUserId()
            if (userId.isEmpty())
            {
                onSuccess()
                return
            }
            ServerHelper.getRequest(
            activity,
            ServerHelper.Func.GET_USER_INFO.getFuncName(),
            mutableMapOf(requestParams.uid.field to userId),
            {
                // A parse failure in here still calls onSuccess from the catch, so the chain goes
                // on.
                try {
                    m_UserModel = JSONObject( it )
                    // the alias is needed to match invite sessions of this game
                    if( m_gameInfo.m_gameAlias.isEmpty() )
                        getGameAlias(activity,
                        {
                            confirmApplyInviteCodes(activity)
                            onSuccess()
                        })
                    else
                    {
                        confirmApplyInviteCodes(activity)
                        onSuccess()
                    }
                } catch ( e:Exception) { print( e.localizedMessage ); onSuccess() }
            },
            { onSuccess() }
            )
        }

        /**
         * The invite server needs the platform-suffixed uid plus the game id; a response that does
         * not parse leaves the previous m_InviteCodes unchanged.
         */
        internal fun getInviteCodes(activity: Activity, onSuccess: () -> Unit)
        {
            if( isServiceDown(activity))
            {
                onSuccess()
                return
            }
            val userId = UserInfoHelper.getCrtUserId()
            if (userId.isEmpty())
            {
                onSuccess()
                return
            }
            ServerHelper.getRequestWithUrl(
            activity,
            ServerHelper.Func.GET_INVITE_CODES.getFuncName(),
            mutableMapOf(requestParams.uid.field to userId + m_PlatformPrefix,
                requestParams.gameId.field to m_gameInfo.m_gameId),
            ServerHelper.getInviteFriendsServerUrl(),
            {
                // Parse errors are only printed; onSuccess runs either way.
                try { m_InviteCodes = JSONObject( it ) } catch ( e:Exception) { print( e.localizedMessage ) }
                onSuccess()
            },
            { onSuccess() }
            )
        }

        /**
         * Returns -1 until a config fetch has set the value.
         */
        @JvmStatic
        fun getRegistrationBonusInfo( ):Int
        {
            return m_coinsRegistration
        }

        @JvmStatic
        fun getInviteBonusInfo( ):Int
        {
            // Comes from gameInfo, where m_rewardForInvite starts at 15; nothing in this class
            // changes it.
            return m_gameInfo.m_rewardForInvite
        }

        /**
         * True only when usedInviteCodes has a key for the game id or the alias. With no invite
         * data the safe call yields null and the result is false. If the object lacks
         * usedInviteCodes, getJSONObject throws, which is caught and gives false.
         */
        @JvmStatic
        fun isInviteCodeAlreadyUsed( ): Boolean
        {
            return try {
                val usedInviteCodes = m_InviteCodes?.getJSONObject(userInfoFields.usedInviteCodes.field)
                usedInviteCodes != null && (usedInviteCodes.has(m_gameInfo.m_gameId) || usedInviteCodes.has(m_gameInfo.m_gameAlias))
            }
            catch (e: Exception)
            {
                Log.e(TAG, e.message ?: "exception!")
                false
            }
        }

        /**
         * Posts every field of the given gameInfo with the current uid. The response is ignored
         * and onComplete runs on success or failure. With no user, no request is made.
         */
        fun sendLocalBallance(context: Activity, gameInfo: gameInfo, onComplete: () -> Unit)
        {
            val userId = UserInfoHelper.getCrtUserId()
            if (userId.isEmpty())
            {
                onComplete()
                return
            }
            ServerHelper.postRequest(context,
            ServerHelper.Func.SET_START_RES.getFuncName(),
            mutableMapOf(requestParams.bonusForInstall.field to gameInfo.m_bonusForInstall,
                requestParams.gameId.field to gameInfo.m_gameId,
                requestParams.invitedBy.field to gameInfo.m_invitedBy,
                requestParams.resources.field to gameInfo.m_startBallance,
                requestParams.uid.field to userId),
            { onComplete() },
            { onComplete() }
            )
        }

        /**
         * Native entry point; addResCallback is called once the request ends, whatever its
         * outcome.
         */
        @JvmStatic
        fun addResCPP(context: Activity, resources: String)
        {
            addRes(context, resources, { addResCallback() })
        }

        @JvmStatic
        fun addResForTestApp(context: Activity, resources: String, onComplete: () -> Unit)
        {
            addRes(context, resources, onComplete)
        }

        /**
         * The resources string must be a JSON object; it is parsed and then sent as
         * jsonReq.toString(). Invalid JSON or a missing user calls onComplete without any request,
         * so callers cannot tell a skip from a success.
         */
        fun addRes(context: Activity, resources: String, onComplete: () -> Unit)
        {
            val userId = UserInfoHelper.getCrtUserId()
            if (userId.isEmpty())
            {
                onComplete()
                return
            }
            val jsonReq = try { JSONObject(resources) }
            catch (e : Exception)
            {
                print( e.localizedMessage )
                onComplete()
                return
            }
            ServerHelper.postRequest(context,
            ServerHelper.Func.ADD_RES.getFuncName(),
            mutableMapOf(requestParams.resources.field to jsonReq.toString(),
                requestParams.uid.field to userId),
            { onComplete() },
            { onComplete() }
            )
        }

        @JvmStatic
        fun subResCPP(context: Activity, resources: String)
        {
            subRes(context, resources, { subResCallback() })
        }

        @JvmStatic
        fun subResForTestApp(context: Activity, resources: String, onComplete: () -> Unit)
        {
            subRes(context, resources, { onComplete() })
        }

        /**
         * Mirrors addRes but posts SUB_RES; the same skip rules apply.
         */
        fun subRes(context: Activity, resources: String, onComplete: () -> Unit)
        {
            val userId = UserInfoHelper.getCrtUserId()
            if (userId.isEmpty())
            {
                onComplete()
                return
            }
            val jsonReq = try { JSONObject(resources) }
            catch (e : Exception)
            {
                print( e.localizedMessage )
                onComplete()
                return
            }
            ServerHelper.postRequest(context,
            ServerHelper.Func.SUB_RES.getFuncName(),
            mutableMapOf(requestParams.resources.field to jsonReq.toString(),
                requestParams.uid.field to userId),
            { onComplete() },
            { onComplete() }
            )
        }

        /**
         * Reads the raw google_services resource as text; JSONObject throws JSONException if the
         * text is not a JSON object, and that exception reaches initFirebaseStuff.
         */
        fun readJsonByName(context: Activity): JSONObject
        {
            val json = context.resources
                .openRawResource(R.raw.google_services)
                .bufferedReader()
                .use { it.readText() }
            return JSONObject(json)
        }

        /**
         * The first element that has the key wins. Every element must be an object or
         * getJSONObject throws. An empty array gives the range 0..-1, which does not loop, so the
         * result is null.
         */
        fun getObjectFromArrayByName(jsonArray: JSONArray, key: String): JSONObject?
        {
            for (i in 0..jsonArray.length() - 1)
            {
                val curObject = jsonArray.getJSONObject(i)

                if( curObject.has(key) )
                    return curObject.getJSONObject(key)
            }
            return null
        }

        /**
         * Same search as above, but the value found must be an array.
         */
        fun getArrayFromArrayByName(jsonArray: JSONArray, key: String): JSONArray?
        {
            for (i in 0..jsonArray.length() - 1)
            {
                val curObject = jsonArray.getJSONObject(i)

                if( curObject.has(key) )
                    return curObject.getJSONArray(key)
            }
            return null
        }

        /**
         * Returns "" when no element has the key.
         */
        fun getStringFromArrayByName(jsonArray: JSONArray, key: String): String
        {
            for (i in 0..jsonArray.length() - 1)
            {
                val curObject = jsonArray.getJSONObject(i)

                if( curObject.has(key) )
                    return curObject.getString(key)
            }
            return ""
        }

        /**
         * Reads project_info.project_id; any missing level is caught and gives "".
         */
        fun getProjectId(googleConfig: JSONObject): String
        {
            try
            {
                val projectInfo = googleConfig.getJSONObject("project_info")
                return projectInfo.getString("project_id")
            }
            catch (e: Exception)
            {
                Log.e(TAG, e.toString())
                return ""
            }
        }

        /**
         * Takes client_info from the first client entry that has one, then mobilesdk_app_id; a
         * missing entry or key gives "".
         */
        fun getApplicationId(googleConfig: JSONObject): String
        {
            try
            {
                val client = getObjectFromArrayByName(googleConfig.getJSONArray("client"), "client_info")
                return client?.getString("mobilesdk_app_id") ?: return ""
            }
            catch (e: Exception)
            {
                Log.e(TAG, e.toString())
                return ""
            }
        }

        /**
         * Takes the first client entry that has an api_key array, then current_key from the first
         * element of that array that has it.
         */
        fun getApiKey(googleConfig: JSONObject): String
        {
            try
            {
                val client = getArrayFromArrayByName(googleConfig.getJSONArray("client"), "api_key")

                return if( client != null ) getStringFromArrayByName(client, "current_key") else return ""
            }
            catch (e: Exception)
            {
                Log.e(TAG, e.toString())
                return ""
            }
        }

        @JvmStatic
        fun getUserEmailForTestApp(): String
        {
            return getUserEmail()
        }

        /**
         * Returns "" when there is no model; a model without an email makes getString throw, which
         * is caught and also gives "".
         */
        fun getUserEmail(): String
        {
            return try {
                m_UserModel?.getString(userInfoFields.email.field)
                ?: return ""
            }
            catch (e: Exception)
            {
                Log.e(TAG, e.message ?: "exception!")
                ""
            }
        }

        /**
         * The game id is looked up before the alias, so a code stored under both returns the
         * game-id one. Missing data or errors give "".
         */
        @JvmStatic
        fun getInviteCode(): String
        {
            try {
                val referralCodes = m_InviteCodes?.getJSONObject(userInfoFields.inviteCodes.field)

                if (referralCodes != null && referralCodes.has(m_gameInfo.m_gameId))
                    return referralCodes.getString(m_gameInfo.m_gameId) ?: return ""

                if (referralCodes != null && referralCodes.has(m_gameInfo.m_gameAlias))
                    return referralCodes.getString(m_gameInfo.m_gameAlias) ?: return ""
            }
            catch (e: Exception)
            {
                Log.e(TAG, e.message ?: "exception!")
            }

            return ""
        }

        /**
         * The callback gets "" when the service is down or no user is signed in, the same value it
         * gets when no session is created.
         */
        fun applyInviteCode(context: Activity, inviteCode: String, onComplete: (String)->Unit)
        {
            if( isServiceDown(context))
            {
                onComplete("")
                return
            }
            val userId = UserInfoHelper.getCrtUserId()
            if (userId.isEmpty())
            {
                onComplete("")
                return
            }
            applyBaseGameInviteCode(context, inviteCode, onComplete)
        }

        /**
         * A success flag gives the sessionId. An unsuccessful response, a parse error or a failed
         * request each retry once with the alias through applyAliasGameInviteCode.
         */
        private fun applyBaseGameInviteCode(activity: Activity, inviteCode: String, onSuccess: (String)->Unit)
        {
            val userId = UserInfoHelper.getCrtUserId()
            if (userId.isEmpty())
            {
                onSuccess("")
                return
            }
            ServerHelper.getRequestWithUrl(
            activity,
            ServerHelper.Func.APPLY_INVITE_CODE.getFuncName(),
            mutableMapOf(requestParams.uid.field to userId + m_PlatformPrefix,
                requestParams.inviteCode.field to inviteCode,
                requestParams.gameId.field to m_gameInfo.m_gameId),
            ServerHelper.getInviteFriendsServerUrl(),
            {
                try {
                    val json = JSONObject( it )
                    // the code may belong to the alias game id, so fall back to it
                    if( getBooleanWithDefault(json, requestParams.success.field, false) )
                        onSuccess( json.getString(requestParams.sessionId.field) ?: "" )
                    else
                        applyAliasGameInviteCode( activity, inviteCode, onSuccess )
                } catch ( e:Exception) { print( e.localizedMessage ); applyAliasGameInviteCode( activity, inviteCode, onSuccess ) }
            },
            { applyAliasGameInviteCode( activity, inviteCode, onSuccess ) }
            )
        }

        /**
         * Last attempt, using the alias as gameId. res is never reassigned, so every path that is
         * not a success reports "".
         */
        internal fun applyAliasGameInviteCode(activity: Activity, inviteCode: String, onSuccess: (String)->Unit)
        {
            var res = ""
            val userId = UserInfoHelper.getCrtUserId()
            if (userId.isEmpty())
            {
                onSuccess(res)
                return
            }
            ServerHelper.getRequestWithUrl(
            activity,
            ServerHelper.Func.APPLY_INVITE_CODE.getFuncName(),
            mutableMapOf(requestParams.uid.field to userId + m_PlatformPrefix,
                requestParams.inviteCode.field to inviteCode,
                requestParams.gameId.field to m_gameInfo.m_gameAlias),
            ServerHelper.getInviteFriendsServerUrl(),
            {
                try {
                    val json = JSONObject( it )
                    if( getBooleanWithDefault(json, requestParams.success.field, false) )
                        onSuccess( json.getString(requestParams.sessionId.field) ?: res )
                    else
                        onSuccess( res )
                } catch ( e:Exception) { print( e.localizedMessage ); onSuccess( res ) }
            },
            {
                onSuccess( res )
            }
            )
        }

        /**
         * Grants all coins in one addRes call, bonus times session count (3 sessions at 15 gives
         * 45 FREE coins), then sends one analytics event per session with that session id and the
         * invite code. The addRes completion does nothing.
         */
        private fun obtainReward( activity:Activity, event:ServerHelper.Events, inviteSessionIds:JSONArray, inviteCode:String)
        {
            var res = GameRes()
            res.addResByTypeAndCurrency(GameRes.ResType.COINS, GameRes.CurrencyType.FREE, getInviteBonusInfo() * inviteSessionIds.length())
            addRes( activity, res.toJSON(), { } )

            for( i in 0..inviteSessionIds.length()-1)
            {
                val fields = mapOf(ServerHelper.EventParam.SESSION_ID.fieldName to inviteSessionIds.get(i),ServerHelper.EventParam.INVITE_CODE.fieldName to inviteCode)
                InviteEvent.sendAnalytics( activity, event.fieldName, JSONObject(fields ).toString())
            }
        }

        /**
         * Rewards every session the server confirmed, using the invite-sending event name.
         */
        internal fun obtainRewardForSendingInvitation(activity:Activity, inviteSessionIds:JSONArray, inviteCode:String)
        {
            obtainReward( activity, ServerHelper.Events.GET_COINS_INVITE, inviteSessionIds, inviteCode )
        }

        /**
         * Wraps the single session in an array, so the grant is one bonus.
         */
        fun obtainRewardForAcceptingInvitation(activity:Activity, inviteSessionId:String, inviteCode:String)
        {
            obtainReward( activity, ServerHelper.Events.GET_COINS_FRIENDLINK, JSONArray().put(inviteSessionId), inviteCode )
        }

        /**
         * Ids are joined with a trailing comma, which substringBeforeLast then removes: ["a","b"]
         * gives "a,b," and then "a,b". The dialog value is computed the same way as the grant, so
         * the two match.
         */
        private fun confirmApplyInviteCodes(activity:Activity, inviteSessionIds:Array<String>)
        {
            if( isServiceDown(activity))
                return
            val userId = UserInfoHelper.getCrtUserId()
            var allIds = ""
            for( id in inviteSessionIds)
                allIds += id + ","

            ServerHelper.getRequestWithUrl(
            activity,
            ServerHelper.Func.CONFIRM_APPLY_INVITE_CODE.getFuncName(),
            mutableMapOf(requestParams.uid.field to userId + m_PlatformPrefix,
                requestParams.inviteSessionId.field to allIds.substringBeforeLast(',')),
            ServerHelper.getInviteFriendsServerUrl(),
            {
                try {
                    val json = JSONObject( it )
                    // A missing success flag counts as false; an empty confirmed array grants
                    // nothing and shows no dialog.
                    if( getBooleanWithDefault(json, requestParams.success.field, false) )
                    {
                        val confirmedSessionIds = json.getJSONArray(requestParams.confirmed.field)
                        if( confirmedSessionIds.length() > 0 )
                        {
                            obtainRewardForSendingInvitation(activity,confirmedSessionIds,getInviteCode())
                            onInviteRewardObtained(activity, getInviteBonusInfo() * confirmedSessionIds.length())
                        }
                    }
                } catch ( e:Exception) { print( e.localizedMessage ) }
            },
            { }
            )
        }

        /**
         * Inflates the bonus layout, shows the reward number, makes the window background
         * transparent so only the layout is visible, and wires the OK button to dismiss.
         */
        fun onInviteRewardObtained(context: Activity, reward:Int)
        {
            val factory = context.layoutInflater
            val layout = factory.inflate(R.layout.bonus_from_friend_dialog, null)
            layout.findViewById<TextView>(R.id.bonusValue).text = reward.toString()
            val builder: AlertDialog.Builder = AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog)
            builder.setView(layout)
            val createdDialog: AlertDialog = builder.create()
            createdDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            layout.findViewById<ImageFilterButton>(R.id.okBonusBtn).setOnClickListener (View.OnClickListener {
                createdDialog.dismiss()
            })
            createdDialog.show()
        }

        /**
         * Stores the value under the response's alias key. Failures keep the previous alias and
         * still call onSuccess.
         */
        internal fun getGameAlias(context: android.app.Activity, onSuccess: () -> Unit)
        {
            if( isServiceDown(context))
                return
            ServerHelper.getRequest(
            context,
            ServerHelper.Func.GET_GAME_ID_ALIAS.getFuncName(),
            mutableMapOf(requestParams.gameId.field to m_gameInfo.m_gameId),
            {
                try {
                    val json = JSONObject( it )
                    m_gameInfo.m_gameAlias = json.getString(requestParams.gameIdMapAlias.field)
                } catch ( e:Exception) { print( e.localizedMessage ) }
                onSuccess()
            },
            { onSuccess() }
            )
        }

        /**
         * A session counts for this game if its gameId equals either the id or the alias.
         */
        private fun isThisGame(gameId:String):Boolean
        {
            return (gameId == m_gameInfo.m_gameId || gameId == m_gameInfo.m_gameAlias)
        }

        /**
         * Collects the ids of invite sessions that belong to this game and confirms them in one
         * request. A malformed session entry throws and ends the whole scan through the catch, so
         * none are confirmed. No match means no request.
         */
        fun confirmApplyInviteCodes(context: Activity)
        {
            try
            {
                val inviteSessions = m_InviteCodes?.getJSONArray(userInfoFields.inviteSessions.field) ?: JSONArray()

                var inviteSessionIds = arrayOf<String>()

                for( i in 0..inviteSessions.length()-1)
                {
                    val inviteSession = inviteSessions.getJSONObject(i)
                    val id  = inviteSession.getString( requestParams.id.field)
                    val gameId  = inviteSession.getString( requestParams.gameId.field)
                    if( isThisGame(gameId))
                        inviteSessionIds +=id
                }

                if( inviteSessionIds.isNotEmpty())
                    confirmApplyInviteCodes( context, inviteSessionIds )
            }
            catch( e:Exception) { print( e.localizedMessage ) }
        }

        /**
         * Gives false when the config has not loaded or lacks the key.
         */
        fun getConfigBooleanValue(key:String) : Boolean
        {
            return Helper.getBooleanWithDefault(m_dominiClubConfig, key, false)
        }

        @JvmStatic
        fun getServerResJSON( ): String
        {
            return getServerRes().toString()
        }

        /**
         * Gives an empty object when no model is cached, and also when the model lacks resources,
         * since that throw is caught.
         */
        fun getServerRes( ): JSONObject
        {
            return try {
                m_UserModel?.getJSONObject(userInfoFields.resources.field)
                ?: return JSONObject()
            }
            catch (e: Exception)
            {
                Log.e(TAG, e.message ?: "exception!")
                JSONObject()
            }
        }

        /**
         * Posts to the UI thread, so it can be called from request callbacks on any thread.
         */
        fun showToastOnUIThread( activity:Activity, stringId:Int, toastLength:Int )
        {
            activity.runOnUiThread {Toast.makeText(activity, activity.getText(stringId), toastLength).show()}
        }

        /**
         * The config key is the entry name of R.bool.the_service_is_down_for_maintance. Until a
         * config loads this is false, so requests are attempted.
         */
        fun isServiceDown( context:Activity ): Boolean
        {
            return getConfigBooleanValue( context.resources.getResourceEntryName(R.bool.the_service_is_down_for_maintance) )
        }

        /**
         * The subject joins two string resources, a fixed literal and the game name. The intent
         * starts only when some activity can handle ACTION_SENDTO, and a RuntimeException while
         * starting it shows a toast instead.
         */
        fun openEmailClient( activity:Activity, emailAddress:String )
        {
            val subject = activity.getString(R.string.token_support_subject) + " 1.0.1 " + activity.getString(R.string.token_email_question) + Helper.gameName
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:$emailAddress?subject=$subject")
            if (intent.resolveActivity(activity.packageManager) != null)
            {
                try { safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent) } catch (e: RuntimeException) { Helper.showToastOnUIThread(activity, R.string.token_no_email_client, Toast.LENGTH_SHORT)}
            }
        }

        /**
         * Starts an ACTION_VIEW intent for the parsed URL through the logging wrapper below, with
         * no resolve check.
         */
        fun openUrl( activity:Activity, url:String )
        {
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        /**
         * Sets or clears FLAG_NOT_TOUCHABLE on the window; a null activity or window makes it a
         * no-op.
         */
        fun enableUserInput(inActivity: Activity?, isNeedToEnable : Boolean)
        {
            if (isNeedToEnable)
                inActivity?.getWindow()?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            else
                inActivity?.getWindow()?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }

        /**
         * Always posts, so the function runs later even when the caller is already on the main
         * thread.
         */
        fun runOnMainThread(funcToRun: () -> Unit)
        {
            Handler(Looper.getMainLooper()).post { funcToRun() }
        }

        /**
         * getPreferences is scoped to the given activity, so a value saved from one activity is
         * not seen from another. apply writes asynchronously.
         */
        fun saveString(activity: Activity, inKey: String, inValue:String) = activity.getPreferences(Context.MODE_PRIVATE) .edit().putString(inKey, inValue).apply()

        /**
         * A missing key returns "".
         */
        fun getString(activity: Activity, inKey: String): String? = activity.getPreferences(Context.MODE_PRIVATE).getString(inKey, "")

        /**
         * On API 23 and later, only Wi-Fi, cellular, Ethernet and Bluetooth transports count as
         * connected; any other transport returns false. Older versions use the deprecated
         * NetworkInfo.isConnected.
         */
        private fun isConnectedToAny(activity: Activity) : Boolean
        {
            val connectionManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                val nw = connectionManager.activeNetwork ?: return false
                val actNw = connectionManager.getNetworkCapabilities(nw) ?: return false
                return when {
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
                    else -> false
                }
            }
            else
            {
                @Suppress("DEPRECATION") val nwInfo = connectionManager.activeNetworkInfo ?: return false
                @Suppress("DEPRECATION") return nwInfo.isConnected
            }
        }

        @JvmStatic
        fun setInviteOneLink(link: String)
        {
            m_InviteOneLink = link
        }

        /**
         * Needs both a local network link and a positive result from ConnectionChecker, whose
         * checks start in initDClub.
         */
        @JvmStatic
        fun isInternetAvailable(activity: Activity): Boolean
        {
            return isConnectedToAny(activity) && ConnectionChecker.isInternetAvailable()
        }

        /**
         * Fields are plain strings sent as they are in request maps; m_gameAlias stays "" until
         * getGameAlias fills it.
         */
        class gameInfo {
            var m_bonusForInstall : String = ""
            var m_gameId : String = ""
            var m_gameAlias : String = ""
            var m_invitedBy : String = ""
            var m_startBallance : String = ""
            var m_rewardForInvite : Int = 15
        }

        /**
         * Returns "{}" when no model is cached.
         */
        @JvmStatic
        fun getUserInfoJsonString(): String
        {
            if (m_UserModel != null)
                return m_UserModel.toString()
            return "{}"
        }

        // Logged wrapper around Activity.startActivity; skips a null intent
        fun safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity: Activity, intent: Intent?)
        {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null)
                return
            activity.startActivity(intent)
        }

    }

    /**
     * Keys read from the user model and invite-code responses; the getters above look them up by
     * field.
     */
    enum class userInfoFields(val field: String)
    {
        created("created"),
        email("email"),
        registeredGames("registeredGames"),
        resources("resources"),
        inviteCodes("inviteCodes"),
        inviteSessions("inviteSessions"),
        usedInviteCodes("usedInviteCodes")
    }

    /**
     * Names used both as request map keys and as response keys; gameIdMapAlias reads the alias key
     * in the getGameAlias response.
     */
    enum class requestParams(val field: String)
    {
        authToken("authToken"),
        bonusForInstall("bonusForInstall"),
        gameId("gameId"),
        invitedBy("invitedBy"),
        resources("resources"),
        uid("uid"),
        inviteCode("inviteCode"),
        sessionId("sessionId"),
        inviteSessionId("inviteSessionId"),
        success("success"),
        confirmed("confirmed"),
        gameIdMapBase("base"),
        gameIdMapAlias("alias"),
        id("id"),
    }
}
