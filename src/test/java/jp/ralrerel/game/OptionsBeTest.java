package jp.ralrerel.game;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import org.junit.Test;

/** The older game's options: rows joined to the values it plays with. */
public class OptionsBeTest extends GameHarness {
    @Test
    public void optionRowsAreTheValuesTheOlderGamePlaysWith() throws Exception {
        toOlderTitle();
        set("seVolume", 4);
        set("beTitleCursor", 5);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 16);
        assertEquals(4, get("seLevel"));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);                   // BGM row up, played at once
        assertEquals(get("bgmLevel"), get("bgmVolume"));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);                   // drawing row
        key(KeyEvent.KEYCODE_BACK);
        waitFor("mode", 1);
        assertEquals(1, get("difficulty2"));
        set("seVolume", 0);
        call("clearTransientState");
        assertEquals(4, get("seVolume"));
    }
}
