/*
 * Every lifecycle callback runs the superclass's version first and then the matching static
 * ShareLeaderboard hook, so the leaderboard plug-in follows the game's lifecycle.
 * ShareLeaderboardTest shows the effect: a login made before onCreate does nothing, and onStop and
 * onStart drop the sign-in and then restore it.
 */
package com.openname.bogracer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.plugin.ShareLeaderboard;

/**
 * The game's launcher Activity. It drives ShareLeaderboard's lifecycle hooks; the engine's GL view
 * is not part of this project, so the Activity has no content of its own.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareLeaderboard.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ShareLeaderboard.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ShareLeaderboard.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on, whatever its request code.
        ShareLeaderboard.onActivityResult(requestCode, resultCode, data);
    }
}
