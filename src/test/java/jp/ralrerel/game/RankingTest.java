package jp.ralrerel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import android.app.AlertDialog;
import android.graphics.Color;
import android.content.DialogInterface;
import android.widget.EditText;

/** The older game's net ranking: view/register through the stand-in, a comment in the text dialog, its request/reply rules. */
public class RankingTest extends GameHarness {
    @Test
    public void registersTheTotalThenLeavesACommentThroughTheDialog() throws Exception {
        toOlderTitle();
        ((int[][]) get("recordTable"))[0][0] = 30;          // the total of the seven bests
        set("beTitleCursor", 3);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 6);
        assertTrue((boolean) get("hasRanking"));
        key(KeyEvent.KEYCODE_SOFT_LEFT);                    // 登録 -> confirm
        waitFor("mode", 18);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 8);
        assertEquals(1, get("lastState"));
        assertEquals(1, get("entryRank"));
        assertEquals(1, get("entryStatus"));
        assertEquals(30, ((int[]) get("mapCounts"))[0]);
        assertEquals(1, ((int[]) get("rankingIds"))[0]);
        key(KeyEvent.KEYCODE_DPAD_CENTER);                  // high enough: the comment prompt
        waitFor("mode", 18);
        assertEquals(1, get("confirmKind"));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 9);
        idle(300);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("よろしく");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("currentPhase", 1);
        waitFor("mode", 10);
        assertEquals("よろしく", server.comment(1));
        // "登録しました" is the boxed note over the screen, not the field's message line
        waitUntil(() -> pixels(Color.rgb(255, 255, 0), 0, 80, 240, 1) > 0);
        assertEquals(0, get("mapWidthTiles"));
    }

    @Test
    public void rankingRequestAndReplyRules() throws Exception {
        // an empty comment is not registered
        call("acceptText", 1, "");
        assertEquals(10, get("mode"));
        assertEquals(0, get("currentPhase"));
        // viewing only does not register; id 0 (no entry) becomes a negated random id
        assertTrue((boolean) call("fetchRanking", -1, 0));
        assertEquals(0, get("entryRank"));
        assertTrue(((int[]) get("rankingIds"))[0] < 0);
        // a comment for an id with no entry is refused
        assertFalse((boolean) call("submitRanking", 10, 0, "x", 0));
        // register, then a comment longer than 20 characters is cut to 20
        ((int[]) get("rankingIds"))[0] = 0;
        assertTrue((boolean) call("fetchRanking", 10, 0));
        assertTrue((boolean) call("submitRanking", 10, 0, "123456789012345678901234", 0));
        assertEquals("12345678901234567890", server.comment(1));
        // with no reply the request fails and the registered id stays
        server.stop();
        assertFalse((boolean) call("fetchRanking", 10, 0));
        assertEquals(1, ((int[]) get("rankingIds"))[0]);
        // the id is kept in save file "2"
        call("saveGameState");
        ((int[]) get("rankingIds"))[0] = 7;
        call("clearTransientState");
        assertEquals(1, ((int[]) get("rankingIds"))[0]);
    }
}
