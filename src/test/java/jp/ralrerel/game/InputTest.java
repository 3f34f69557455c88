package jp.ralrerel.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import stubserver.GameServer;

/** Keys, gamepad, trackball, touch on the on-screen pad and list rows, the layout, and touch calibration. */
public class InputTest extends GameHarness {
    /** Each test launches the app itself, at the size it needs: only the server is started here. */
    @Before
    @Override
    public void launch() throws Exception {
        server = new GameServer();
        System.setProperty("game.server", server.start());
    }

    @Test
    public void keyMappingLatchesAndTheGamepadFilter() throws Exception {
        app = Robolectric.buildActivity(BoeiU.class).setup();
        game = GameActivity.instance;
        int[][] keys = {{KeyEvent.KEYCODE_DPAD_CENTER, 1}, {KeyEvent.KEYCODE_DPAD_UP, 2}, {KeyEvent.KEYCODE_DPAD_RIGHT, 5},
            {KeyEvent.KEYCODE_SOFT_LEFT, 6}, {KeyEvent.KEYCODE_BACK, 7}, {KeyEvent.KEYCODE_0, 8}, {KeyEvent.KEYCODE_POUND, 19},
            {KeyEvent.KEYCODE_BUTTON_A, 1}, {KeyEvent.KEYCODE_VOLUME_UP, -1}};
        for (int[] key : keys) {
            assertEquals(key[1], call("keyToAction", key[0]));
        }
        // a keyboard key is latched down and held, and its release reaches the game too
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, InputDevice.SOURCE_KEYBOARD);
        assertTrue(((boolean[]) get("keyDown"))[3]);
        assertEquals(1 << 3, get("pressedMask"));
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN, InputDevice.SOURCE_KEYBOARD);
        assertTrue(((boolean[]) get("keyUp"))[3]);
        assertEquals(0, get("pressedMask"));
        // a gamepad's centre counts only after its B; its A is OK
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_GAMEPAD);
        assertFalse(((boolean[]) get("keyDown"))[1]);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_GAMEPAD);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
        assertTrue(((boolean[]) get("keyDown"))[1]);
    }

    @Test
    public void touchCurveAndCalibrationTaps() throws Exception {
        app = Robolectric.buildActivity(BoeiU.class).setup();
        game = GameActivity.instance;
        System.arraycopy(new int[] {4, 0, -8}, 0, (int[]) get("offsetsX"), 0, 3);
        System.arraycopy(new int[] {-2, 6, 2}, 0, (int[]) get("buttonY"), 0, 3);
        // held flat outside 40..200, blended between the targets
        assertEquals(16, call("adjustForCurve", 20));
        assertEquals(78, call("adjustForCurve", 80));
        assertEquals(228, call("adjustForCurve", 220));
        assertEquals(78, call("curveOffset", 80));
        // upright, in quick taps one just above the pad panel after one on it goes to the panel
        assertEquals(250, call("toScreenY", 250));
        assertEquals(250, call("toScreenY", 250));
        assertEquals(248, call("toScreenY", 230));
        // in calibration a tap counts when at most 32 px off the current target
        set("mode", -10340);
        assertEquals(false, call("handleTouch", 40 + 33, 40, true));
        assertEquals(true, call("handleTouch", 40 + 32, 40 - 5, true));
        assertEquals(1, get("calibrationCount"));
        assertEquals(32, ((int[]) get("samplesX"))[0]);
        assertEquals(-5, ((int[]) get("samplesY"))[0]);
    }

    @Test
    public void titleChoicesByKeysGamepadAndTrackball() throws Exception {
        launch(360, 640);
        waitFor("mode", 0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_KEYBOARD);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_KEYBOARD);
        waitFor("mode", 1);
        // a trackball roll down moves the cursor (past the greyed "continue"), a gamepad A chooses
        ball(MotionEvent.ACTION_MOVE, 0, 1);
        waitFor("titleCursor", 2);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
        waitFor("mode", 4);
    }

    @Test
    public void thePadPanelAndListRowsAnswerTouch() throws Exception {
        launch(360, 640);
        waitFor("mode", 0);
        tapButton(4);
        waitFor("mode", 1);
        // the pad panel under the field, the six sub keys above it; the soft keys carry the title's labels
        assertEquals(128, get("bottomMargin"));
        for (int id = 0; id <= 12; id++) {
            assertTrue("button " + id, (int) call("getButtonLabelIndex", id) >= 0);
        }
        int left = (int) call("getButtonLabelIndex", 5);
        assertEquals("\uff7b\uff72\uff84", ((StringBuffer[]) get("textBuffers"))[left].toString());
        assertTrue(((boolean[]) get("labelFlags"))[left]);
        // a tap on the row "records" chooses it; the pad's right soft key goes back
        tap(100, 80 + 6 + 2 * 16 + 8);
        waitFor("mode", 4);
        tapButton(6);
        waitFor("mode", 1);
        // the button layout key (21) holds no key to repeat: its press leaves the title as it is
        tapButton(21);
        assertEquals(1, get("mode"));
        // the pad's down arrow and OK
        tapButton(1);
        waitFor("titleCursor", 3);
        tapButton(4);
        waitFor("mode", 15);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void landscapePutsThePadBesideTheField() throws Exception {
        launch(640, 360);
        waitFor("mode", 0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_KEYBOARD);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_KEYBOARD);
        waitFor("mode", 1);
        assertEquals(104, get("helpIndex"));
        assertEquals(0, get("bottomMargin"));
        tapButton(1);
        waitFor("titleCursor", 2);
        tapButton(4);
        waitFor("mode", 4);
    }

    @Test
    public void calibrationIsAveragedSavedAndUsedAfterARestart() throws Exception {
        launch(360, 640);
        waitFor("mode", 0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_KEYBOARD);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_KEYBOARD);
        waitFor("mode", 1);
        call("startCalibration");
        waitFor("mode", -10340);
        // taps 6 px right of and 3 px above each target; one 40 px off is refused
        tap(40 + 40, 40);
        idle(300);
        assertEquals(0, get("calibrationCount"));
        int[][] targets = (int[][]) get("calibrationTargets");
        for (int[] target : targets) {
            tap(target[0] + 6, target[1] - 3);
            idle(150);
        }
        assertEquals(9, get("calibrationCount"));
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT, InputDevice.SOURCE_KEYBOARD);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SOFT_LEFT, InputDevice.SOURCE_KEYBOARD);
        waitFor("mode", 1);
        assertArrayEquals(new int[] {6, 6, 6}, (int[]) get("offsetsX"));
        assertArrayEquals(new int[] {-3, -3, -3}, (int[]) get("buttonY"));
        // the same slip, aimed at the top of the row "records", now lands on it (not on the greyed row above)
        tap(100 + 6, 80 + 6 + 2 * 16 + 1 - 3);
        waitFor("mode", 4);
        stopLoop();
        launch(360, 640);
        waitFor("mode", 0);
        assertArrayEquals(new int[] {6, 6, 6}, (int[]) get("offsetsX"));
        assertArrayEquals(new int[] {-3, -3, -3}, (int[]) get("buttonY"));
    }

    @Test
    public void aTapOnTheFieldMovesTheCursorAndItsReleaseIsOkThere() throws Exception {
        toMainStage();
        ((int[][]) get("cellTypes"))[0][0] = 0x105;
        // an empty cell: the cursor goes there, and OK there opens nothing
        tap(5 * 20 + 10, 3 * 20 + 20 + 10);
        waitFor("cursorColumn", 5);
        assertEquals(3, get("cursorRow"));
        assertEquals(19, get("mode"));
        // the unit's cell: the release opens its unit menu
        tap(10, 20 + 10);
        waitFor("mode", 26);
        assertEquals(0, get("cursorColumn"));
        assertEquals(0, get("cursorRow"));
    }

    @Test
    public void aTapOnAMenuRowRunsThatRow() throws Exception {
        toMainStage();
        ((int[][]) get("cellTypes"))[0][0] = 0x105;
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 26);
        // unit menu rows from y 30, 16 px each: LV up, max LV, all max LV, info, sell
        tap(60, 30 + 3 * 16 + 8);
        waitFor("mode", 33);
        key(KeyEvent.KEYCODE_BACK);
        waitFor("mode", 19);
        key(KeyEvent.KEYCODE_BACK);
        waitFor("mode", 24);
        // the command menu's third row: LV display
        tap(60, 30 + 2 * 16 + 8);
        waitFor("mode", 25);
    }

    @Test
    public void theSixFunctionButtonsShowEachModesCommandsAndRunThem() throws Exception {
        toMainStage();
        assertEquals("\u4e00\u500b\n\u8a2d\u7f6e", label(7));
        assertEquals("\u901f\u5ea6\n UP", label(12));
        tapButton(7);
        waitFor("mode", 21);
        assertEquals("\u623b\u308b", label(7));
        // a puzzle stage offers sale and memo view in place of the speeds
        set("memoEnabled", true);
        tapButton(7);
        waitFor("mode", 19);
        assertEquals("\uff95\uff86\uff6f\uff84\n\u58f2\u5374", label(11));
        assertEquals("\u30e1\u30e21\n\u8868\u793a", label(12));
    }

    /** Main stage 1 of the first map from the start screen by keys, the one-time hints marked seen, the game thread running. */
    private void toMainStage() throws Exception {
        launch(360, 640);
        waitFor("mode", 0);
        set("colorValue", -1);
        for (int mode : new int[] {1, 2, 19}) {
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            waitFor("mode", mode);
        }
    }

    /** The label on-screen button id shows, "" when it is hidden. */
    private String label(int id) throws Exception {
        int slot = (int) call("getButtonLabelIndex", id);
        return ((boolean[]) get("labelFlags"))[slot] ? ((StringBuffer[]) get("textBuffers"))[slot].toString() : "";
    }

    private void launch(int width, int height) {
        app = StartApp.launch(width, height);
        game = GameActivity.instance;
    }

    private void key(int action, int code, int source) throws Exception {
        long now = SystemClock.uptimeMillis();
        app.get().dispatchKeyEvent(new KeyEvent(now, now, action, code, 0, 0, 0, 0, 0, source));
        idle(80);
    }

    private void ball(int action, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, dx, dy, 0);
        event.setSource(InputDevice.SOURCE_TRACKBALL);
        game.dispatchTrackballEvent(event);
        event.recycle();
    }

    /** A tap at field point (x, y), sent in screen pixels as the layout shows that point. */
    private void tap(int x, int y) throws Exception {
        float scale = (float) get("viewScale");
        float sx = (int) get("offsetX") + ((int) get("helpIndex") + x + 0.5f) * scale;
        float sy = (int) get("offsetY") + ((int) get("bottomEdge") + y + 2 + 0.5f) * scale;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, sx, sy, 0);
            game.dispatchTouchEvent(event);
            event.recycle();
            idle(30);
        }
    }

    /** A tap on the middle of on-screen button id. */
    private void tapButton(int id) throws Exception {
        int slot = (int) call("getButtonLabelIndex", id);
        int x = ((int[]) get("labelDrawX"))[slot] + ((int[]) get("labelDrawWidth"))[slot] / 2;
        int y = ((int[]) get("labelDrawY"))[slot] + ((int[]) get("labelDrawHeight"))[slot] / 2;
        tap(x, y);
    }
}
