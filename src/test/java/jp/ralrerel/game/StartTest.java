package jp.ralrerel.game;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import org.junit.Test;

/** The start as the README's start command runs it: BoeiU built, surface handed over, boot to the title menu. */
public class StartTest extends GameHarness {
    @Test
    public void bootsToTheTitleMenuAndASecondLaunchFindsTheMaps() throws Exception {
        assertEquals(999901, ((int[]) get("mapNumbers"))[0]);
        assertEquals("スマホ初期マップ", ((String[]) get("mapNames"))[9]);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 1);
        assertEquals(7, ((String[]) get("titleMenuItems")).length);
        // the server is down now: the maps come from the save files, and the news is not due again
        server.stop();
        relaunch();
        assertEquals(999901, ((int[]) get("mapNumbers"))[0]);
    }
}
