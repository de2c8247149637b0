/*
 * Connects the game to the Zendesk support SDK through a single lazily created instance. show adds
 * device, OS, game and screen details to the caller's JSON and writes it to info.json beside the
 * save profile. It stores both paths on the instance, then asks GameActivity to show Zendesk. init
 * sets up Zendesk and Chat from string resources, and sets up identity, Support and AnswerBot only
 * for a stored profile with both name and email. It also registers the FCM token with Chat's push
 * provider. Each show method builds the intent for one Zendesk screen and starts it through the
 * wrapper at the end, which skips null intents.
 */
package com.quanevo.bfg.placeholder.support.Zendesk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.support.Zendesk.model.UserProfile;
import com.quanevo.cc5.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import zendesk.answerbot.AnswerBot;
import zendesk.chat.Chat;
import zendesk.chat.PushNotificationsProvider;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.messaging.Engine;
import zendesk.messaging.MessagingActivity;
import zendesk.support.CustomField;
import zendesk.support.Support;
import zendesk.support.SupportEngine;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.ViewArticleActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

public class ZendeskManager {
    /**
     * Created lazily by getInstance; the private constructor keeps it the only instance.
     */
    private static ZendeskManager instance;
    private static final String TAG = "ZendeskManager";
    /**
     * Both paths are set by show, and jsonParamsPath only when show gets as far as building it.
     */
    public String saveProfilePath;
    public String jsonParamsPath;

    /**
     * synchronized so two threads making the first call at once cannot create two instances.
     */
    public static synchronized ZendeskManager getInstance() {
        if (instance == null) {
            instance = new ZendeskManager();
        }
        return instance;
    }

    public static void show(String paramsJson, String profilePath) {
        // Stored before the try, so the profile path is kept even if the JSON or the file write
        // fails.
        getInstance().saveProfilePath  = profilePath;


        try {
            // paramsJson must be a JSON object; otherwise JSONException skips the file, but
            // Zendesk is still shown below. The puts that follow overwrite any same-named keys
            // from the caller.
            JSONObject jsonParams = new JSONObject(paramsJson);
            jsonParams.put( "Device", Build.BRAND + " " + Build.MODEL);
            jsonParams.put( "OS_Version",Build.VERSION.RELEASE);
            jsonParams.put( "Game_Name", GameActivity.getGameActivity().getGameName());
            jsonParams.put( "AppID", "com.quanevo.uc5.free2play");

            jsonParams.put( "Game_Version", "54(1.0.54)");
            jsonParams.put( "TargetPlatformSDK", Build.VERSION.SDK_INT);
            jsonParams.put( "Resolution", getScreenResolution(GameActivity.getGameActivity()));

            // info.json is written next to the save profile
            String[] tmp = profilePath.split("/");
            // Drops the last path segment and appends info.json. "/data/files/save.dat" splits
            // into "", "data", "files", "save.dat"; the first three join to "/data/files", giving
            // "/data/files/info.json". A path with no slash gives "/info.json".
            getInstance().jsonParamsPath = String.join("/", Arrays.copyOf(tmp, tmp.length - 1)) + "/info.json";
            // Creates or truncates the file. A path that cannot be opened throws
            // FileNotFoundException, an IOException, which is caught below.
            PrintWriter out = new PrintWriter(getInstance().jsonParamsPath, "UTF-8");
            out.println(jsonParams.toString());
            out.close();
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        // Reached whether or not info.json was written.
        GameActivity.getGameActivity().showZendesk();
    }

    public void showHelperCenter() {
        Intent intent = HelpCenterActivity.builder().intent(GameActivity.getGameActivity());
        safedk_GameActivity_startActivity_6fb082c38928fd0f17952ae9fa196c36(GameActivity.getGameActivity(), intent);
    }

    public void showViewArticle() {
        Intent intent = ViewArticleActivity.builder().intent(GameActivity.getGameActivity());
        safedk_GameActivity_startActivity_6fb082c38928fd0f17952ae9fa196c36(GameActivity.getGameActivity(), intent);
    }

    public void showRequest(String infoJsonPath,String profilePath) {

        // Custom field id 0 carries the game name, and the subject is the OS version and package
        // name separated by a space. Only the file at profilePath is attached.
        ArrayList<CustomField> fields = new ArrayList<>();
        fields.add(new CustomField(0L, GameActivity.getGameActivity().getGameName()));

        String requestSubject = String.format("%s %s", GameActivity.getGameActivity().getVersionOS(), GameActivity.getGameActivity().getPackageName());
        Intent intent = RequestActivity.builder()
                .withFiles(new File(profilePath))
                .withCustomFields(fields)
                .withRequestSubject(requestSubject)
                .intent(GameActivity.getGameActivity());
        safedk_GameActivity_startActivity_6fb082c38928fd0f17952ae9fa196c36(GameActivity.getGameActivity(), intent);
    }

    public void showRequestList() {
        Intent intent = RequestListActivity
                .builder()
                .intent(GameActivity.getGameActivity());
        safedk_GameActivity_startActivity_6fb082c38928fd0f17952ae9fa196c36(GameActivity.getGameActivity(), intent);
    }

    public void showMessaging() {
        // Opens messaging with SupportEngine as its only engine and a fixed bot label.
        Engine answerBot = SupportEngine.engine();

        MessagingActivity.builder()
                .withEngines(answerBot)
                .withBotLabelString("Abobus")
                .show(GameActivity.getGameActivity());
    }

    public void init() {
        // Zendesk is set up first because Support and AnswerBot below are initialized from
        // Zendesk.INSTANCE; the URL and ids come from string resources.
        Zendesk.INSTANCE.init(GameActivity.getGameActivity(),
                GameActivity.getGameActivity().getString(R.string.zendesk_url),
                GameActivity.getGameActivity().getString(R.string.zendesk_appID),
                GameActivity.getGameActivity().getString(R.string.zendesk_clientID));
        Chat.INSTANCE.init(GameActivity.getGameActivity(),
                GameActivity.getGameActivity().getString(R.string.zendesk_appID),
                GameActivity.getGameActivity().getString(R.string.zendesk_clientID));

        UserProfile userProfile = Global.getStorage(GameActivity.getGameActivity()).getUserProfile();
        // Identity, Support and AnswerBot are set up only when both name and email are non-empty.
        // A profile with a name but an empty email skips all three here.
        if (!userProfile.getEmail().isEmpty() && !userProfile.getName().isEmpty()) {
            Identity identity = new AnonymousIdentity.Builder()
                    .withNameIdentifier(userProfile.getName())
                    .withEmailIdentifier(userProfile.getEmail())
                    .build();
            Zendesk.INSTANCE.setIdentity(identity);
            Support.INSTANCE.init(Zendesk.INSTANCE);
            AnswerBot.INSTANCE.init(Zendesk.INSTANCE, Support.INSTANCE);
        }

        // The token arrives asynchronously; on failure it is logged and nothing is registered.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        PushNotificationsProvider pushProvider = Chat.INSTANCE.providers()
                                .pushNotificationsProvider();
                        // Registration is skipped when Chat provides no push provider.
                        if (pushProvider != null) {
                            pushProvider.registerPushToken(token);
                        }
                    }
                });
    }

    private ZendeskManager() {
    }

    /**
     * Formats the default display's metrics as "{width,height}", for example "{1080,2340}".
     */
    private static String getScreenResolution(Context context) {

        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display display = wm.getDefaultDisplay();

        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return "{" + metrics.widthPixels + "," + metrics.heightPixels + "}";
    }

    /**
     * Logs the call, then starts the intent on the given activity; a null intent is ignored after
     * logging.
     */
    public static void safedk_GameActivity_startActivity_6fb082c38928fd0f17952ae9fa196c36(GameActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/quanevo/bfg/placeholder/GameActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
