/*
 * Checks the leaderboard plug-in's actions against Games, which records scores and achievements
 * only while the client is connected. setUp clears ShareLeaderboard's private static userProgress
 * by reflection, and clears Games' static records, because both outlive a single test. The
 * Activity is built but not set up, so each test chooses when its lifecycle hooks, and with them
 * ShareLeaderboard's, run.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.Games;
import com.openname.bogracer.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareLeaderboardTest {
    private ActivityController<AppActivity> game;
    private ShareLeaderboard plugin;

    @Before
    public void setUp() throws Exception {
        Field userProgress = ShareLeaderboard.class.getDeclaredField("userProgress");
        userProgress.setAccessible(true);
        userProgress.set(null, null);
        Games.Leaderboards.scores.clear();
        Games.Achievements.unlocked.clear();
        game = Robolectric.buildActivity(AppActivity.class);
        plugin = new ShareLeaderboard(game.get());
    }

    private void share(String... table) {
        plugin.share(Tables.of(table));
    }

    private List<Integer> scores() {
        // Stays null until a score reaches "board", which is how the tests check that nothing was
        // sent.
        return Games.Leaderboards.scores.get("board");
    }

    @Test
    public void activityHooksStartAndStopTheSession() {
        share("action", "login");
        share("action", "submitscore", "score", "10", "leaderboardId", "board");
        // setup() hasn't run onCreate yet, so the login has no effect and the score is not
        // recorded.
        assertNull(scores());

        game.setup();
        share("action", "login");
        // stop() disconnects, so the score of 20 is dropped; start() reconnects without a new
        // login, so 30 is kept.
        game.stop();
        share("action", "submitscore", "score", "20", "leaderboardId", "board");
        game.start();
        share("action", "submitscore", "score", "30", "leaderboardId", "board");
        assertEquals(List.of(30), scores());
    }

    @Test
    public void loginAndLogout() {
        game.setup();
        share("action", "login");
        share("action", "submitscore", "score", "10", "leaderboardId", "board");
        share("action", "logout");
        // After logout the client stays disconnected, so 20 is dropped.
        share("action", "submitscore", "score", "20", "leaderboardId", "board");
        assertEquals(List.of(10), scores());
    }

    @Test
    public void showLeaderboardSignsInFirst() {
        game.setup();
        ShadowActivity screen = shadowOf(game.get());
        share("action", "showleaderboard", "leaderboardId", "board");
        // The first request only signs in, so no screen starts yet.
        assertNull(screen.getNextStartedActivityForResult());

        share("action", "showleaderboard", "leaderboardId", "board");
        ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
        // The screen is started for a result with request code 4801 and carries the board's id.
        assertEquals(4801, started.requestCode);
        assertEquals("board", started.intent.getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));
    }

    @Test
    public void submitScoreSendsOnlyPositiveScores() {
        game.setup();
        // This score is sent before login, so it is dropped.
        share("action", "submitscore", "score", "10", "leaderboardId", "board");
        share("action", "login");
        // A score of 0 is not sent, even while signed in.
        share("action", "submitscore", "score", "0", "leaderboardId", "board");
        share("action", "submitscore", "score", "15", "leaderboardId", "board");
        assertEquals(List.of(15), scores());
    }

    @Test
    public void unlockAchievementOnlyForCarsEightToThirteen() {
        game.setup();
        // Nothing unlocks before login, even for car 8.
        share("action", "unlockachievement", "car", "8");
        share("action", "login");
        share("action", "unlockachievement", "car", "7");
        assertTrue(Games.Achievements.unlocked.isEmpty());
        share("action", "unlockachievement", "car", "8");
        // Car 7 unlocks nothing, while car 8 unlocks exactly one achievement, whose id is fixed in
        // the plug-in.
        assertEquals(List.of("CgkI--7_2NEMEAIQBA"), Games.Achievements.unlocked);
    }
}
