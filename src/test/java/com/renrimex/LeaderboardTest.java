/*
 * Exercises the leaderboard as reached from the solved screen and from level setup. The time sent
 * is the current puzzle's best at its last played size. The main test starts a LeaderboardActivity
 * from the solved screen's intent and answers its name dialog. It then waits on the message, retry
 * button, progress bar and rows while the state moves from no server to a local server on port
 * 8089. Removing the stored player id makes the same device submit as a second player.
 */
package com.renrimex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The leaderboard from the solved screen and level setup; name dialog, server errors, time order. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void noNetworkToasts() {
        Context c = RuntimeEnvironment.getApplication();
        // With no active network info, both leaderboard buttons show the no-internet toast.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SolvedScreenTest.solved("00:10").findViewById(R.id.btnLeaderBoard).performClick();
        assertEquals(str(R.string.noInternetError), ShadowToast.getTextOfLatestToast());
        // The toasts are cleared so the second check cannot pass on the first toast.
        ShadowToast.reset();
        Intent i = new Intent(c, LevelSetupActivity.class).putExtra("puzzleName", UIApplication.currentSelectedPuzzle.name);
        Robolectric.buildActivity(LevelSetupActivity.class, i).setup().get().findViewById(R.id.btnLeaderboard).performClick();
        assertEquals(str(R.string.noInternetError), ShadowToast.getTextOfLatestToast());
    }

    // Types a name into the open ChangeNameDialog and presses OK.
    static void name(String n) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.etPlayerName)).setText(n);
        d.findViewById(R.id.btnNameOk).performClick();
    }

    static String rows(LeaderboardActivity a) {
        // Each row is written as "name time;", e.g. "Bob 01:30;", in the order the rows are laid
        // out.
        LinearLayout l = a.findViewById(R.id.llLeaderboardRows);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getChildCount(); i++)
            s.append(((TextView) l.getChildAt(i).findViewById(R.id.txtName)).getText()).append(' ')
                    .append(((TextView) l.getChildAt(i).findViewById(R.id.txtTime)).getText()).append(';');
        return s.toString();
    }

    @Test
    public void sendAndList() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        PuzzleSolvedActivity s = SolvedScreenTest.solved("01:30");
        long[] best = UIApplication.currentSelectedPuzzle.arrayOfBestPuzzlePlayedTimesInMillisec;
        int dim = UIApplication.currentSelectedPuzzle.lastPlayedDimension;
        // 90000 ms is 01:30, the time the rows must show for this player.
        best[dim] = 90000;
        while (app.getNextStartedActivity() != null) ;
        s.findViewById(R.id.btnLeaderBoard).performClick();
        Robo.until(() -> app.peekNextStartedActivity() != null, 10000);
        Intent open = app.getNextStartedActivity();
        assertEquals(LeaderboardActivity.class.getName(), open.getComponent().getClassName());
        LeaderboardActivity a = Robolectric.buildActivity(LeaderboardActivity.class, open).setup().get();
        // Gives the name dialog time to appear.
        Robo.run(200);

        name("  ");                    // an empty name is refused
        assertEquals(str(R.string.changeNameEmpty), ShadowToast.getTextOfLatestToast());
        name("Bob");                   // no server yet: message with retry
        View retry = a.findViewById(R.id.btnLeaderboardRetry);
        TextView msg = a.findViewById(R.id.txtLeaderboardMessage);
        Robo.until(() -> msg.getText().length() > 0, 20000);
        assertEquals(str(R.string.leaderboardServerError), msg.getText().toString());
        assertTrue(retry.isShown());

        // Starts the server in this process on port 8089; retry then loads the rows from it.
        leaderboard.LeaderboardServer.main(new String[]{"8089"});
        retry.performClick();
        Robo.until(() -> rows(a).length() > 0, 20000);
        assertEquals("Bob 01:30;", rows(a));

        a.findViewById(R.id.btnChangeName).performClick();
        Robo.run(200);
        name("Bo");                    // a rename keeps the phone's one entry
        View progress = a.findViewById(R.id.pbLeaderboard);
        Robo.until(() -> progress.getVisibility() == View.GONE, 20000);
        assertEquals("Bo 01:30;", rows(a));

        UIApplication.editor.remove("playerId").commit(); // a second phone, faster
        // 30000 ms is 00:30, which sorts ahead of 01:30.
        best[dim] = 30000;
        a.findViewById(R.id.btnChangeName).performClick();
        Robo.run(200);
        name("Al");
        Robo.until(() -> progress.getVisibility() == View.GONE, 20000);
        // Rows are listed in ascending time order.
        assertEquals("Al 00:30;Bo 01:30;", rows(a));
    }
}
