/*
 * Connects a game's user-progress calls to Google Play Games through one shared GameHelper.
 * onCreate builds the helper, attaches a listener that only logs sign-in outcomes, and sets
 * isInitialized. onStart, onStop and onActivityResult forward to the helper only after that flag
 * is set. Login, logout, leaderboard display, score submission and achievement unlocks run their
 * helper work on the activity's UI thread. The helper and listener are static, so every instance
 * shares whichever helper the latest onCreate built.
 */
package org.cocos2dx.plugin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

public class UserProgressGoogle extends UserProgress
{
    private static GameHelper mHelper = null;
    private static GameHelper.GameHelperListener mHelperListener = null;
    private boolean isInitialized = false;
    /**
     * Request code sent with the leaderboard intent, so its result comes back through
     * onActivityResult.
     */
    private final static int INTENT_LEADERBOARD = 4801;

	@Override
    public void login()
	{		
		try {
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mHelper.beginUserInitiatedSignIn();
				}
			});
		} catch (Exception e) {
		}
    }
	
	@Override
	public void setDebug(boolean debug)
	{
		super.setDebug(debug);
		// setDebug can run before onCreate has built the helper; in that case only the superclass
		// flag is set, and onCreate applies bDebug later.
		if (mHelper != null) {
			mHelper.enableDebugLog(debug);
		}
	};

	@Override
	public void logout()
	{
		try {
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mHelper.signOut();
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	public boolean isSignedIn()
	{
		// Needs onCreate to have run first, because mHelper starts null.
		return mHelper.isSignedIn();
	}

	@Override
	public void showLeaderboard(final String leaderboardId)
	{
		// A signed-out user gets the sign-in flow instead of the board, so the caller must ask
		// again after sign-in.
		if (!isSignedIn()) {
			login();
		} else {
			try {
				mContext.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mContext.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
								mHelper.getApiClient(), leaderboardId), INTENT_LEADERBOARD);
					}
				});
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void reportScore(final int score, final String leaderboardId)
	{		
		if (!isSignedIn()) {
			// The score is dropped, not queued, while signed out.
			LogD("Submit Score: User not authorised in Google Play");
		} else {
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					LogD("Submit Score: " + score + " to " + leaderboardId);
					GoogleApiClient client = mHelper.getApiClient();
					if (client != null) {
						Games.Leaderboards.submitScore(client, leaderboardId, score);
					}
				}
			});
		}
	};

	@Override
	public void unlockAchievement(final String car) {
		// For example, "9" selects the second ID, while a non-numeric string makes Integer.valueOf
		// throw NumberFormatException out of this method.
		int carId = Integer.valueOf(car);
		String achievementID;
		// Only cars 8..13 have an achievement
		switch(carId){
		case 8: achievementID = "CgkI--7_2NEMEAIQBA";break;
		case 9: achievementID = "CgkI--7_2NEMEAIQBQ";break;
		case 10: achievementID = "CgkI--7_2NEMEAIQBg";break;
		case 11: achievementID = "CgkI--7_2NEMEAIQBw";break;
		case 12: achievementID = "CgkI--7_2NEMEAIQCA";break;
		case 13: achievementID = "CgkI--7_2NEMEAIQCQ";break;
		default: return;
		}
		// Copied into a final local so the anonymous Runnable can capture it.
		final String fAchievementID = achievementID;
		if (!isSignedIn()) {
			LogD("Unlock Achievement failed! User not authorised in Google Play");
		} else {
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					LogD("Unlock Achievement: " + car + " = " + fAchievementID);
					GoogleApiClient client = mHelper.getApiClient();
					if (client != null) {
						Games.Achievements.unlock(client, fAchievementID);
					}
				}
			});
		}
	}
	
	@Override
	public void onCreate(){	
		mHelper = new GameHelper(mContext, GameHelper.CLIENT_GAMES);
		if (bDebug) {
			mHelper.enableDebugLog(bDebug);
		}
		
		mHelperListener = new GameHelper.GameHelperListener()
		{
			@Override
			public void onSignInFailed()
			{
				LogD("onSignInFailed: " + mHelper.getSignInError());
			}
			@Override
			public void onSignInSucceeded()
			{
                LogD("onSignInSucceeded");
            }
        };
        
        mHelper.setup(mHelperListener);
        
        // Gates the lifecycle forwarding below until the helper and its listener exist.
        isInitialized = true;
	}
	
	@Override
	public void onStart(){        
		if (isInitialized) {
			mHelper.onStart(mContext);
		}
    }
	
	@Override
	public void onStop(){    
		if (isInitialized) {
			mHelper.onStop();
		}	
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (isInitialized) {
			mHelper.onActivityResult(requestCode, resultCode, intent);
		}
	}

}
