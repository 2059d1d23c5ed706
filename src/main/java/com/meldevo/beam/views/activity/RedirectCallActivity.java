/*
 * Receives an item shared from another app, forwards it to the home screen and then closes at
 * once. The shared content is routed only by the intent's MIME type. Text types go to
 * handleSendText, image and video types go to handleSendMedia, and anything else, including a
 * missing type, is dropped. finishAndRemoveTask runs in every case, so this activity never stays
 * on screen or in recents.
 */
package com.meldevo.beam.views.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;

public class RedirectCallActivity extends OblafenActivity {
    private static final String TAG = "RedirectCallActivity";

    void handleSendMedia(Intent intent) {
        Log.add(TAG, ": handleSendImage");
        if (intent.getExtras() != null) {
            // The shared item is read from the standard stream extra as a Uri. If that extra is
            // missing, nothing is started.
            Uri mediaUri = (Uri) intent.getExtras().get("android.intent.extra.STREAM");
            Log.add(TAG, ": handleSendImage: mediaUri=", mediaUri);
            if (mediaUri != null) {
                startActivity(HomeActivity.getIntentThirdPartyShareMedia(this, mediaUri));
            }
        }
    }

    void handleSendText(Intent intent) {
        Log.add(TAG, ": handleSendText");
        // The text extra must be present and non-empty; otherwise nothing is started.
        if (intent.getExtras() != null && intent.getExtras().containsKey("android.intent.extra.TEXT")) {
            String sharedText = intent.getStringExtra("android.intent.extra.TEXT");
            Log.add(TAG, ": handleSendText: sharedText=", sharedText);
            if (!TextUtils.isEmpty(sharedText)) {
                startActivity(HomeActivity.getIntentThirdPartyShareText(this, sharedText));
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.add(TAG, ": onActivityResult: resultCode=", Integer.valueOf(resultCode), "requestCode=", Integer.valueOf(requestCode));
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }


    public void onCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": onCreate");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Log.logIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();
            Log.add(TAG, ": onCreate: action=", action);
            // The action is only logged and does not affect the routing.
            if (!TextUtils.isEmpty(type)) {
                if (type.startsWith("text/")) {
                    handleSendText(intent);
                } else if (type.startsWith("image/") || type.startsWith("video/")) {
                    handleSendMedia(intent);
                }
            }
        }
        // Runs even when nothing was forwarded, so a share with an unsupported type simply closes.
        finishAndRemoveTask();
    }

    public void onDestroy() {
        Log.add(TAG, ": onDestroy");
        super.onDestroy();
    }

    public void onPause() {
        Log.add(TAG, ": onPause");
        super.onPause();
    }

    public void onResume() {
        Log.add(TAG, ": onResume");
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.add(TAG, ": onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    public void onStart() {
        Log.add(TAG, ": onStart");
        super.onStart();
    }

    public void onStop() {
        Log.add(TAG, ": onStop");
        super.onStop();
    }
}
