// Stand-in for Google Play Games services, which is not part of this project: only what the game
// calls. What a connected client sends is kept here, where a test can see it.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Games {
    public static final class Leaderboards {
        public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
        public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

        /** The scores submitted, per leaderboard id. */
        public static final Map<String, List<Integer>> scores = new HashMap<>();

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_SHOW).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        /**
         * Here a score is only added to the static map while the client is connected; nothing is
         * sent to the service.
         */
        public static void submitScore(GoogleApiClient client, String leaderboardId, int score) {
            if (client.isConnected()) {
                scores.computeIfAbsent(leaderboardId, id -> new ArrayList<>()).add(score);
            }
        }
    }

    public static final class Achievements {
        /** The achievement ids unlocked, in order. */
        public static final List<String> unlocked = new ArrayList<>();

        public static void unlock(GoogleApiClient client, String achievementId) {
            if (client.isConnected() && !unlocked.contains(achievementId)) {
                unlocked.add(achievementId);
            }
        }
    }
}
