/*
 * Loads Firebase Remote Config and reports every parameter whose key starts with the A/B test
 * prefix to analytics, one event per key. initClass sets the in-app defaults from an XML resource
 * and then starts fetchAndActivate. Its completion listener sends the prefixed values and then
 * calls the caller's onComplete, whether the fetch succeeded or failed. getValue reads any key
 * from the same Remote Config singleton, so it can be used both by the report and by other code.
 */
package com.quanevo.abtests

import android.app.Activity
import android.util.Log
import com.quanevo.analytics.AppAnalytics.EventInterpreter
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.InstallationTokenResult
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import org.json.JSONObject

class abtestsClass {
    companion object staticFields {

        val TAG = javaClass.getSimpleName()

        /**
         * Only keys starting with this prefix are sent by sendABTestValues; other keys can still
         * be read through getValue.
         */
        private val m_abTestsPrefix = "AB_TEST_"
        /**
         * Event name shared by every per-key report, so each test is told apart by the key inside
         * the JSON payload.
         */
        private val m_abTestValueEvent ="AB_TEST_VALUE"

        fun initClass(_activity : Activity, onComplete: () -> Unit) {

            val remoteConfig = Firebase.remoteConfig

            // Set default Remote Config parameter values. An app uses the in-app default values, and
            // when you need to adjust those defaults, you set an updated value for only the values you
            // want to change in the Firebase console.
            remoteConfig.setDefaultsAsync(R.xml.abtests_defaults)

            // The listener runs on success and on failure alike, so the report is sent even when
            // the fetch fails, using whatever values Remote Config then holds.
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener() { task ->
                        Log.d(TAG,"remoteConfig activated");
                        // The values are sent before onComplete, so the report call is made before
                        // the caller continues.
                        sendABTestValues(_activity)

                    var s = if (task.isSuccessful) ("remoteConfig fetch " + "complete")
                    else ("remoteConfig fetch " + "failed")
                    Log.d(TAG,s);
                    onComplete()
                }
        }

        // Logs the Firebase installation token
        private fun logInstallationToken(task: Task<InstallationTokenResult>) {
            if (task.isSuccessful) {
                Log.d("Installations", "Firebase Android installation token: " + task.result?.token)
            } else {
                Log.e("Installations", "Unable to get installation token")
            }
        }

        @JvmStatic
        fun getValue(_key : String) : String {
            val remoteConfig = Firebase.remoteConfig
            return remoteConfig.getString(_key)
        }

        private fun sendABTestValues(_activity : Activity)
        {
            val remoteConfig = Firebase.remoteConfig
            val keys = remoteConfig.getKeysByPrefix(m_abTestsPrefix)
            for(key in keys)
            {
                val value = getValue(key)
                // Each key becomes its own one-entry JSON object; for example, key AB_TEST_X with
                // value "b" is sent as {"AB_TEST_X":"b"}. With no prefixed keys, no event is sent.
                val resultJSON = JSONObject(mapOf(key to value)).toString()
                EventInterpreter.sendAnalyticsJson(_activity,m_abTestValueEvent, resultJSON)
            }
        }
    }
}
