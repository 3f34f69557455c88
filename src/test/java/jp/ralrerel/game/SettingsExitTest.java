/*
 * Drives the running game through keys and the settings-row touch path. Settings changes are saved
 * to the config, read back after a relaunch and kept by a later save. The exit dialog's No returns
 * to the title (mode 1); Yes shows the exit notice (mode -4), whose link key opens the line after
 * the shown news text and whose OK finishes the activity. Pausing and resuming stop and restart
 * the BGM player at the option volume, unless that volume is 0.
 */
package jp.ralrerel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.WindowManager;
import org.junit.Test;

/** The settings panel and its config file, the exit dialog and exit notice, suspend and resume. */
public class SettingsExitTest extends GameHarness {
    @Test
    public void settingsRowsAreSavedInTheConfigAndAppliedAtTheNextStart() throws Exception {
        toTitle();
        // SOFT_RIGHT on the title opens the settings panel; inExitDialog turns true for it, as for
        // the exit dialog.
        key(KeyEvent.KEYCODE_SOFT_RIGHT);
        waitUntil(() -> (boolean) get("inExitDialog"));
        // brightness 1 is also the value read back after the relaunch, where it must have set
        // FLAG_KEEP_SCREEN_ON on the window.
        key(KeyEvent.KEYCODE_POUND);                       // screen sleep: "しない"
        waitUntil(() -> (int) get("brightness") == 1);
        touchRow(7);                                       // clock: on
        touchRow(10);                                      // navigation bar: hidden
        key(KeyEvent.KEYCODE_0);                           // restore: the stand-in finds nothing
        // restoreState 2 is the finished state, labelled 完了.
        waitUntil(() -> (int) get("restoreState") == 2);
        assertEquals("完了", call("getRestoreLabel"));
        touchRow(14);                                      // privacy policy
        // No wait is needed: touchRow's idle has already run the started activity.
        Intent page = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("privacy"));
        set("configOrientation", 2);
        key(KeyEvent.KEYCODE_SOFT_LEFT);                   // OK closes and saves
        waitUntil(() -> !(boolean) get("inExitDialog"));
        // The activity is rebuilt, so each value checked from here on comes from the saved config.
        relaunch();
        toTitle();
        assertEquals(1, (int) get("brightness"));
        // The two touched rows show as bits 1 and 8 of flags2, so its low four bits must read 9.
        assertEquals(1 | 8, (int) get("flags2") & 0xf);
        assertEquals(2, (int) get("orientation"));
        // Saving and loading again must keep orientation 2, the value read at start, not fall back
        // to another.
        call("saveConfig");                                // a later save keeps the orientation read
        call("loadConfig");
        assertEquals(2, (int) get("orientation"));
        assertEquals("隠す", call("getNavigationBarLabel"));
        // Lets the main looper apply the window flag before it is read.
        idle(20);
        int windowFlags = app.get().getWindow().getAttributes().flags;
        assertTrue((windowFlags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void exitDialogNoReturnsYesShowsTheNoticeWithItsLinkThenCloses() throws Exception {
        toTitle();
        // BACK on the title opens the same exit dialog that the settings panel uses.
        key(KeyEvent.KEYCODE_BACK);
        waitUntil(() -> (boolean) get("inExitDialog"));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);                  // "いいえ"
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitUntil(() -> !(boolean) get("inExitDialog"));
        assertEquals(1, (int) get("mode"));

        key(KeyEvent.KEYCODE_BACK);
        waitUntil(() -> (boolean) get("inExitDialog"));
        key(KeyEvent.KEYCODE_DPAD_CENTER);                 // "はい" is preselected
        waitUntil(() -> (int) get("mode") == -4);
        String[] news = (String[]) get("newsLines");
        // The notice shows newsLines[messageIndex] and links to the entry after it: shown at index
        // 2, the link is news[3].
        int shown = (int) get("messageIndex");
        key(KeyEvent.KEYCODE_SOFT_LEFT);                   // "ｱｸｾｽ"
        waitUntil(() -> shadowOf(app.get()).peekNextStartedActivity() != null);
        Intent link = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(news[shown + 1], link.getDataString());
        assertTrue(news[shown + 1].startsWith("http://") && !news[shown].startsWith("http://"));
        // The link key starts the browser but leaves the app open; only OK closes it.
        assertFalse(app.get().isFinishing());
        key(KeyEvent.KEYCODE_DPAD_CENTER);                 // closes the notice and the app
        waitUntil(() -> app.get().isFinishing());
    }

    @Test
    public void pausePausesTheBgmResumeRestartsItAtTheOptionVolumeAndZeroKeepsItOff() throws Exception {
        toTitle();
        MediaPlayer bgm = ((SoundClip) get("bgmPlayer")).mediaPlayer;
        assertTrue(bgm.isPlaying());
        app.pause();
        assertFalse(bgm.isPlaying());
        app.resume();
        assertTrue(bgm.isPlaying());
        // Robolectric's shadow keeps the volume the game set on the player: 0.36 is expected for
        // option volume 6.
        assertEquals(0.36f, shadowOf(bgm).getLeftVolume(), 0.001f);   // option volume 6
        app.pause();
        set("bgmVolume", 0);
        app.resume();
        assertFalse(bgm.isPlaying());
    }

    private void toTitle() throws Exception {
        // CENTER leaves the boot screen; the title is mode 1.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 1);
        // Gives the game thread 300 ms of real time after mode 1 before the test sends more input.
        Thread.sleep(300);
    }

    /** A touch on a settings row as the touch path hands it on: entry 7 + row, on the UI thread. */
    private void touchRow(int entry) throws Exception {
        // The call runs under SyncLock.lock, as the touch path makes it; entry is 7 plus the row,
        // so touchRow(10) is row 3.
        synchronized (SyncLock.lock) {
            call("clearOverlay", entry);
        }
        // Runs what the call posted to the main looper before the test goes on.
        idle(20);
    }
}
