/*
 * Sends calls to the club server as Volley string requests. Each call is named by a function name
 * appended to a base URL. GET calls carry their parameters in the query string; postRequest sends
 * them as a JSON body instead. Every request goes through one lazily created queue and gets a
 * fresh retry policy. The caller's onComplete or onError lambda receives the raw response text or
 * the VolleyError. The base URL of both servers can be redirected through a single system
 * property.
 */
package com.quanevo.dominiclub

import android.content.Context
import android.net.Uri
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

class ServerHelper {
    /**
     * Remote function names, used as the path segment that constructUrl appends to the base URL.
     */
    enum class Func(private val funcName: String) {
        GET_DOMINI_CLUB_CONFIG("getDominiClubConfig"),
        GET_USER_INFO("getUserInfo_v2"),
        GET_INVITE_CODES("getInviteCodes"),
        SET_START_RES("setStartRes"),
        ADD_RES("addRes"),
        SUB_RES("subRes"),
        APPLY_INVITE_CODE("applyInviteCode"),
        CONFIRM_APPLY_INVITE_CODE("confirmApplyInviteCode"),
        GET_GAME_ID_ALIAS("getGameIdAlias");

        fun getFuncName() = funcName
    }

    /**
     * Event names passed to analytics, such as INVITE_FRIENDS from the invite screen.
     */
    enum class Events(val fieldName: String) {
        INVITE_FRIENDS("invite_friend"),
        GET_COINS_FRIENDLINK("get_coins_friendlink"),
        GET_COINS_INVITE("get_coins_invite"),
        REGISTRATION_USER("Registration_user"),
        IS_FIRST_REGISTERED_GAME("isFirstRegisteredGame"),
        UNIQUE_ID_INSTALL_FRIENDLINK("uniqueIdInstallFriendlink"),
        INSTALL_FRIENDLINK("Install_friendlink_new")
    }

    /**
     * Keys used inside event parameter maps. The invite screen uses unique_id and inviteCode.
     */
    enum class EventParam(val fieldName: String) {
        UNUQIE_ID("unique_id"),
        SESSION_ID("sessionId"),
        INVITE_CODE("inviteCode")
    }

    companion object {
        /** The setting (a system property) that points both servers' base URL elsewhere. */
        private const val m_serverSetting = "dominiclub.server"
        private const val m_serverUrl = "https://club-server.example"
        /**
         * The system property wins when it is set; otherwise the built-in club server URL is used.
         */
        private fun getServerUrl(): String {
            return System.getProperty(m_serverSetting) ?: m_serverUrl
        }

        private const val m_InviteFriendsServerUrl = "https://invite-server.example"
        fun getInviteFriendsServerUrl(): String {
            // Reads the same property as getServerUrl, so one override sends both servers' calls
            // to the same base URL.
            return System.getProperty(m_serverSetting) ?: m_InviteFriendsServerUrl
        }

        /**
         * A new one for each request, as it counts that request's retries. The first argument is
         * the initial timeout in milliseconds.
         */
        private val m_retryPolicy: RetryPolicy get() = DefaultRetryPolicy(
            DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        private fun constructUrl(funcName: String, params: Map<String, String>, url: String) : String {
            val builder = Uri.parse(url).buildUpon()
            builder.appendPath(funcName)
            for (entry in params.entries) {
                builder.appendQueryParameter(entry.key, entry.value)
            }
            return builder.build().toString()
        }

        fun getRequest(context: Context, funcName: String, params: Map<String, String>,
                       onComplete: (result: String) -> Unit,
                       onError: (error: VolleyError) -> Unit ) {
            val url = constructUrl(funcName, params, getServerUrl())
            execGetRequest(context, url, onComplete, onError)
        }

        /**
         * Same as getRequest, but against a caller-chosen base URL, such as the invite server's.
         */
        fun getRequestWithUrl(context: Context, funcName: String, params: Map<String, String>,
                       url: String,
                       onComplete: (result: String) -> Unit,
                       onError: (error: VolleyError) -> Unit ) {
            val requestUrl = constructUrl(funcName, params, url)
            execGetRequest(context, requestUrl, onComplete, onError)
        }

        /** One queue, and its dispatcher threads, serves every request. */
        private var m_queue: RequestQueue? = null
        private fun getQueue(context: Context): RequestQueue {
            // Created on first use from the application context, so the shared queue does not keep
            // the first caller's Activity alive.
            return m_queue ?: Volley.newRequestQueue(context.applicationContext).also { m_queue = it }
        }

        private fun execGetRequest(context: Context, url: String,
                              onComplete: (result: String) -> Unit,
                              onError: (error: VolleyError) -> Unit ) {
            val queue = getQueue(context)
            // Volley calls these listeners on the main thread by default, so the callbacks may
            // touch views.
            val stringRequest = StringRequest(
                Request.Method.GET, url, { result -> onComplete(result) },
                { error -> onError(error) }
            )
            stringRequest.setRetryPolicy(m_retryPolicy)
            queue.add(stringRequest)
        }

        fun postRequest(context: Context, funcName: String, params: Map<String, String>,
                        onComplete: (result: String) -> Unit,
                        onError: (error: VolleyError) -> Unit) {
            // The URL gets no query parameters here, because the parameters travel in the body
            // built below.
            val url = constructUrl(funcName, mutableMapOf<String, String>(), getServerUrl())

            val queue = getQueue(context)
            val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, url,
                Response.Listener<String> { response ->
                    Log.d("Response", response)
                    onComplete(response)
                },
                Response.ErrorListener {
                error ->
                Log.d("Error.Response", error.localizedMessage ?: "Response error")
                onError(error)
            }) {
                // Parameters are sent as a JSON body instead of query parameters
                override fun getBody(): ByteArray {
                    // Each map entry becomes a JSON string field, so {inviteCode=AB12CD} is sent
                    // as the UTF-8 bytes of {"inviteCode":"AB12CD"}.
                    return JSONObject(params).toString().toByteArray(Charsets.UTF_8)
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }
            }
            stringRequest.setRetryPolicy(m_retryPolicy)
            queue.add(stringRequest)
        }
    }
}
