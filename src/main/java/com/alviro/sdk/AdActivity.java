/*
 * Hosts one ad-related command in a title-less, full-screen activity: onCreate reads a command id,
 * communication token and Reason from the launching intent, builds the matching Command and hands
 * it an empty frame, then forwards resume, pause, back and configuration changes to it. Present
 * and dismiss are broadcast to the app's own package, tagged with the token, so the presenter that
 * launched the activity can track it. Dismiss goes out either right after a failed start or from
 * onPause once the activity is finishing. The static part checks at run time that the manifest
 * declares this activity with every configChanges flag it needs, and throws with a ready-to-paste
 * snippet when it does not.
 */
package com.alviro.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class AdActivity extends Activity {

    /**
     * One behaviour the activity can host. initialize runs once from onCreate with the full-screen
     * frame, and returning false makes the activity finish and report a dismiss; the other methods
     * receive the activity's lifecycle callbacks as the system delivers them.
     */
    interface Command {
        boolean initialize(AdActivity activity, FrameLayout frame, Intent intent, int communicationToken, AdCreativeView.Listener.Reason reason);
        void onResume();
        void onPause();
        void onBackPressed();
        void onConfigurationChanged(Configuration newConfig);
    }

    /**
     * Every extra and action name is namespaced under the canonical class name;
     * INTENT_EXTRA_COMMUNICATION_TOKEN and ACTION_EXTRA_COMMUNICATION_TOKEN build the same string.
     */
    private final static String PREFIX = AdActivity.class.getCanonicalName() + ".";
    static final String INTENT_EXTRA_COMMAND_ID = PREFIX + "CommandId";
    static final String INTENT_EXTRA_COMMUNICATION_TOKEN = PREFIX + "CommunicationToken";
    static final String INTENT_EXTRA_REASON = PREFIX + "Reason";

    /**
     * Broadcast actions the presenter's receiver listens for; each carries the token and, as the
     * parameter, a Reason name.
     */
    static final String ACTION_NOTIFY_PRESENT_SCREEN = PREFIX + "NOTIFY_PRESENT_SCREEN";
    static final String ACTION_NOTIFY_DISMISS_SCREEN = PREFIX + "NOTIFY_DISMISS_SCREEN";
    static final String ACTION_NOTIFY_REFRESH_SCREEN = PREFIX + "NOTIFY_REFRESH_SCREEN";
    static final String ACTION_NOTIFY_LEAVE_APPLICATION = PREFIX + "NOTIFY_LEAVE_APPLICATION";
    static final String ACTION_EXTRA_COMMUNICATION_TOKEN = PREFIX + "CommunicationToken";
    static final String ACTION_EXTRA_PARAMETER = PREFIX + "Parameter";

    /**
     * Values of INTENT_EXTRA_COMMAND_ID chosen by onCreate's switch; any other value, including
     * the -1 default for a missing extra, finishes the activity.
     */
    static final int COMMAND_SHOW_AD_CREATIVE_VIEW = 0;
    static final int COMMAND_SHOW_OPEN_URL = 1;
    static final int COMMAND_CREATE_CALENDAR_EVENT = 2;
    static final int COMMAND_OPEN_WEBVIEW_WINDOW = 3;

    /**
     * Marks an intent without a token; notifyReceiver sends nothing for it, and the presenter's
     * token generator never returns it.
     */
    static final int COMMUNICATION_TOKEN_INVALID = -1;

    /**
     * Mask and text are kept in step: the mask is what the manifest's configChanges must contain,
     * the text is what the error message suggests. After the static block the text reads
     * keyboard|keyboardHidden|orientation|uiMode|screenLayout|screenSize|smallestScreenSize.
     */
    private static int requiredConfigChanges = 0;
    private static String requiredConfigChangesString = "";
    static {
        requiredConfigChanges |= ActivityInfo.CONFIG_KEYBOARD;
        requiredConfigChangesString += "keyboard";
        requiredConfigChanges |= ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
        requiredConfigChangesString += "|keyboardHidden";
        requiredConfigChanges |= ActivityInfo.CONFIG_ORIENTATION;
        requiredConfigChangesString += "|orientation";
        requiredConfigChanges |= ActivityInfo.CONFIG_UI_MODE;
        requiredConfigChangesString += "|uiMode";
        requiredConfigChanges |= ActivityInfo.CONFIG_SCREEN_LAYOUT;
        requiredConfigChangesString += "|screenLayout";
        addHoneycombRequiredConfigChanges();
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static void addHoneycombRequiredConfigChanges() {
        // The two screen-size flags join the mask only on API 13 and later, so on older devices
        // the check does not require them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            requiredConfigChanges |= ActivityInfo.CONFIG_SCREEN_SIZE;
            requiredConfigChanges |= ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE;
        }

        // The suggested manifest config always lists these, whatever the running API level.
        requiredConfigChangesString += "|screenSize";
        requiredConfigChangesString += "|smallestScreenSize";
    }

    /**
     * Read from the launching intent in onCreate and reused when onPause reports the dismiss.
     */
    private int communicationToken;
    private AdCreativeView.Listener.Reason reason;
    private Command command;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, so the window setup comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // An empty frame filling the screen becomes the content view and is handed to the command,
        // which can add its own views.
        FrameLayout frame = new FrameLayout(this);
        frame.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frame);

        Intent intent = getIntent();
        int commandId = intent.getIntExtra(INTENT_EXTRA_COMMAND_ID, -1);
        communicationToken = intent.getIntExtra(INTENT_EXTRA_COMMUNICATION_TOKEN, COMMUNICATION_TOKEN_INVALID);
        reason = AdCreativeView.Listener.Reason.valueOf(intent.getStringExtra(INTENT_EXTRA_REASON));

        // Present is reported before the command runs, so each later dismiss, from a failed start
        // or from onPause, pairs with it in the presenter's screen count.
        notifyReceiver(communicationToken, ACTION_NOTIFY_PRESENT_SCREEN, reason.toString());

        switch (commandId) {
            case COMMAND_SHOW_AD_CREATIVE_VIEW:
                command = new AdActivityShowAdCreativeView();
                break;

            case COMMAND_SHOW_OPEN_URL:
                command = new AdActivityOpenUrl();
                break;

            case COMMAND_CREATE_CALENDAR_EVENT:
                command = new AdActivityCreateCalendarEvent();
                break;

            case COMMAND_OPEN_WEBVIEW_WINDOW:
                command = new AdActivityOpenWebViewWindow();
                break;

            default:
                command = null;
        }

        if (command != null) {
            // Finishing inside onCreate skips onResume and onPause, so the dismiss sent here is
            // the only one for that launch.
            if (command.initialize(this, frame, getIntent(), communicationToken, reason) == false) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(this, "Failed to initialize ad activity. commandId: " + commandId);
                }
                finish();
                notifyReceiver(communicationToken, ACTION_NOTIFY_DISMISS_SCREEN, reason.toString());
            }
        } else {
            if (Logger.isLoggable(Log.ASSERT)) {
                Logger.wtf(this, "Invalid command. commandId: " + commandId);
            }
            finish();
            notifyReceiver(communicationToken, ACTION_NOTIFY_DISMISS_SCREEN, reason.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        command.onResume();
    }

    @Override
    protected void onPause() {
        // The command pauses first. When the activity is finishing, dismiss is sent here, which
        // covers finishes the command asks for, including on back.
        command.onPause();

        if (isFinishing()) {
            notifyReceiver(communicationToken, ACTION_NOTIFY_DISMISS_SCREEN, reason.toString());
        }

        super.onPause();
    }

    /**
     * Back goes to the command, which decides how to leave, so the system does not finish the
     * activity itself.
     */
    @Override
    public void onBackPressed() {
        command.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        command.onConfigurationChanged(newConfig);
    }

    /**
     * Sends a broadcast limited to this app's package, carrying the token so the presenter can
     * keep only its own; tokenless launches send nothing and a null parameter is left out of the
     * intent.
     */
    void notifyReceiver(int communicationToken, String action, String parameter) {
        if (communicationToken != COMMUNICATION_TOKEN_INVALID) {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.setPackage(getPackageName());
            intent.putExtra(ACTION_EXTRA_COMMUNICATION_TOKEN, communicationToken);
            if (parameter != null) {
                intent.putExtra(ACTION_EXTRA_PARAMETER, parameter);
            }
            sendBroadcast(intent);
        }
    }

    /**
     * Matches by fully qualified name and returns null when no declared activity has it.
     */
    private static ActivityInfo findActivityInfo(String name, PackageInfo packageInfo) {
        for (ActivityInfo activityInfo : packageInfo.activities) {
            if (activityInfo.name.equals(name)) {
                return activityInfo;
            }
        }
        return null;
    }

    /**
     * Builds the manifest snippet shown in error messages from the canonical name and the
     * suggested configChanges text.
     */
    private static String validManifestConfig() {
        String config = "<activity";
        config += "    android:name=\"" + AdActivity.class.getCanonicalName() + "\"";
        config += "    android:configChanges=\"" + requiredConfigChangesString + "\" />";
        return config;
    }

    /**
     * Throws RuntimeException when the package info can't be read, when this activity is not
     * declared, or when its configChanges lack any required flag; otherwise returns normally.
     */
    public static void assertManifestConfigurationIsValid(Context context) {
        String adActivityName = AdActivity.class.getCanonicalName();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        }
        catch (NameNotFoundException e) {
            throw new RuntimeException("Failed to find package info. package: " + packageName, e);
        }

        ActivityInfo adActivityInfo = findActivityInfo(AdActivity.class.getCanonicalName(), packageInfo);
        if (adActivityInfo == null) {
            String message = "AndroidManifest.xml is missing " + adActivityName + " declaration\n";
            message += "Please add below config to your AndroidManifest.xml:\n" + validManifestConfig();
            throw new RuntimeException(message);
        }

        // Every required bit must be set and extra bits are allowed. For example, configChanges of
        // orientation alone leaves keyboard and the other required bits clear, so the AND differs
        // from the mask and the check throws.
        boolean valid = (adActivityInfo.configChanges & requiredConfigChanges) == requiredConfigChanges;
        if (valid == false) {
            String message = adActivityName + " is not properly configured in AndroidManifest.xml.";
            message += " Please add below config to your AndroidManifest.xml:\n" + validManifestConfig();
            throw new RuntimeException(message);
        }
    }
}
