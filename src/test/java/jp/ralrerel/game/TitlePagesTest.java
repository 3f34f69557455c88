package jp.ralrerel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import org.junit.Test;

/** The title's records / net record and map management, run with keys as the start command runs them. */
public class TitlePagesTest extends GameHarness {
    @Test
    public void netRecordIsOfferedForARecordAndKeepsTheServersBest() throws Exception {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 1);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 4);
        // no record on map 1 stage 1: the net key does nothing
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        idle(300);
        assertEquals(4, (int) get("mode"));
        int[][] records = (int[][]) get("stageRecords");
        records[0][0] = 7;
        askNetRecord();
        assertEquals(-1, get("netRecord"));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 4);
        // a lower record is not registered: the server's 7 is shown
        records[0][0] = 5;
        askNetRecord();
        assertEquals(7, get("netRecord"));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 4);
        // no server: the failure message, then back to the records
        server.stop();
        askNetRecord();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 4);
    }

    @Test
    public void aListedMapIsDownloadedIntoTheChosenSlot() throws Exception {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 1);
        // left on the title: the map hint, then the prompt to fetch the list
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        waitUntil(() -> (boolean) get("inputWait"));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 18);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 12);
        int[] ids = (int[]) get("items");
        int entry = 0;
        while (ids[entry] != 201201) {
            entry++;
        }
        download(entry, 1, 2);
        assertEquals(201201, ((int[]) get("mapNumbers"))[12]);
        assertEquals(((String[]) get("downloadNames"))[entry], ((String[]) get("mapNames"))[12]);
        // over the map in use (slot 1): the save is given up
        set("finished", true);
        set("stageIndex", 0);
        download(entry, 0, 0);
        assertEquals(201201, ((int[]) get("mapNumbers"))[0]);
        assertFalse((boolean) get("finished"));
    }

    /** From the map list: entry, then slot page/row, confirm, and the "got it" note. */
    private void download(int entry, int page, int row) throws Exception {
        set("itemCursorY", entry / 10);
        set("itemCursorX", entry % 10);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 13);
        set("targetPage", page);
        set("targetCursor", row);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 18);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitUntil(() -> (boolean) get("inputWait"));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 12);
    }

    private void askNetRecord() throws Exception {
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        waitFor("mode", 18);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitUntil(() -> (boolean) get("inputWait"));
    }
}
