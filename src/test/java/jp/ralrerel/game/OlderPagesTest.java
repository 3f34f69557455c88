package jp.ralrerel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import org.junit.Test;

/** The older game's 13-page help and series page from its title, and the map list's entries that need no slot. */
public class OlderPagesTest extends GameHarness {

    @Test
    public void helpTurnsItsThirteenPagesAndPageThirteensKeyOpensTheLink() throws Exception {
        toOlderTitle();
        toTitleItem(3);                                // 遊び方 ("continue" is skipped without a save)
        waitFor("mode", 15);
        assertEquals(1, get("helpPage"));
        key(KeyEvent.KEYCODE_DPAD_LEFT);                    // wraps to the last page
        assertEquals(13, get("helpPage"));
        assertEquals("ｱｸｾｽ", get("leftLabelText").toString());
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertEquals("http://games.example/app/Narikin.phtml", openedPage());
        key(KeyEvent.KEYCODE_DPAD_CENTER);                  // OK turns on, wrapping to page 1
        assertEquals(1, get("helpPage"));
        key(KeyEvent.KEYCODE_SOFT_LEFT);                    // no link on other pages
        assertNull(shadowOf(app.get()).getNextStartedActivity());
        key(KeyEvent.KEYCODE_BACK);
        waitFor("mode", 1);
    }

    @Test
    public void seriesPageOpensTheSeriesSite() throws Exception {
        toOlderTitle();
        toTitleItem(5);                                // 大作戦シリーズ
        waitFor("mode", 105);
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertEquals("http://games.example/app/wars.phtml", openedPage());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 1);
    }

    @Test
    public void optionsShowARowsNewValueBeforeItIsKept() throws Exception {
        toOlderTitle();
        toTitleItem(4);                                // オプション
        waitFor("mode", 16);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);                   // drawing row
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);                   // tutorial row: all seen
        assertEquals("少し省略", call("getPrintMode"));
        assertEquals("全て表示済", call("describeFilterState"));
        assertEquals(0, get("difficulty2"));                // played with only once the page is left
    }

    @Test
    public void aMapListEntryWithoutSlotRefetchesOnlyAStoredMapSet() throws Exception {
        stopLoop();
        int[] mapNumbers = (int[]) get("mapNumbers");
        int[][] records = (int[][]) get("stageRecords");
        int slot = 0;
        while (mapNumbers[slot] != 201012) {
            slot++;
        }
        set("itemIndex", 0);
        set("downloadNames", new String[] {"通常マップ1"});
        records[slot][0] = 5;
        call("useItem", -555);                              // not stored: nothing fetched
        assertEquals(5, records[slot][0]);
        call("useItem", -201012);                           // stored: fetched again, its records cleared
        assertEquals(0, records[slot][0]);
        assertEquals(201012, mapNumbers[slot]);
    }

    /** The page the game asked the browser for. */
    private String openedPage() throws Exception {
        Intent page = null;
        for (int i = 0; i < 50 && page == null; i++) {
            idle(20);
            page = shadowOf(app.get()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        return page.getDataString();
    }
}
