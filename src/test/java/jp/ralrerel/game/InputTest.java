package jp.ralrerel.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import stubserver.GameServer;

/** Keys, gamepad, trackball, touch on the on-screen pad and list rows, the layout, and touch calibration. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class InputTest {
    private GameServer server;
    private ActivityController<BoeiU> controller;
    private GameActivity game;

    @Before
    public void startServer() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server = new GameServer();
        System.setProperty("game.server", server.start());
    }

    @After
    public void stopAll() throws Exception {
        stop();
        server.stop();
        System.clearProperty("game.server");
    }

    @Test
    public void keyMappingLatchesAndTheGamepadFilter() throws Exception {
        controller = Robolectric.buildActivity(BoeiU.class).setup();
        game = GameActivity.instance;
        int[][] keys = {{KeyEvent.KEYCODE_DPAD_CENTER, 1}, {KeyEvent.KEYCODE_DPAD_UP, 2}, {KeyEvent.KEYCODE_DPAD_RIGHT, 5},
            {KeyEvent.KEYCODE_SOFT_LEFT, 6}, {KeyEvent.KEYCODE_BACK, 7}, {KeyEvent.KEYCODE_0, 8}, {KeyEvent.KEYCODE_POUND, 19},
            {KeyEvent.KEYCODE_BUTTON_A, 1}, {KeyEvent.KEYCODE_VOLUME_UP, -1}};
        for (int[] key : keys) {
            assertEquals(key[1], call("keyToAction", new Class<?>[] {int.class}, key[0]));
        }
        // a keyboard key is latched down and held, and its release reaches the game too
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, InputDevice.SOURCE_KEYBOARD);
        assertTrue(((boolean[]) field("keyDown"))[3]);
        assertEquals(1 << 3, field("pressedMask"));
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN, InputDevice.SOURCE_KEYBOARD);
        assertTrue(((boolean[]) field("keyUp"))[3]);
        assertEquals(0, field("pressedMask"));
        // a gamepad's centre counts only after its B; its A is OK
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_GAMEPAD);
        assertFalse(((boolean[]) field("keyDown"))[1]);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_GAMEPAD);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
        assertTrue(((boolean[]) field("keyDown"))[1]);
    }

    @Test
    public void touchCurveAndCalibrationTaps() throws Exception {
        controller = Robolectric.buildActivity(BoeiU.class).setup();
        game = GameActivity.instance;
        System.arraycopy(new int[] {4, 0, -8}, 0, (int[]) field("offsetsX"), 0, 3);
        System.arraycopy(new int[] {-2, 6, 2}, 0, (int[]) field("buttonY"), 0, 3);
        // held flat outside 40..200, blended between the targets
        assertEquals(16, call("adjustForCurve", new Class<?>[] {int.class}, 20));
        assertEquals(78, call("adjustForCurve", new Class<?>[] {int.class}, 80));
        assertEquals(228, call("adjustForCurve", new Class<?>[] {int.class}, 220));
        assertEquals(78, call("curveOffset", new Class<?>[] {int.class}, 80));
        // upright, in quick taps one just above the pad panel after one on it goes to the panel
        assertEquals(250, call("toScreenY", new Class<?>[] {int.class}, 250));
        assertEquals(250, call("toScreenY", new Class<?>[] {int.class}, 250));
        assertEquals(248, call("toScreenY", new Class<?>[] {int.class}, 230));
        // in calibration a tap counts when at most 32 px off the current target
        set("mode", -10340);
        Class<?>[] tap = {int.class, int.class, boolean.class};
        assertEquals(false, call("handleTouch", tap, 40 + 33, 40, true));
        assertEquals(true, call("handleTouch", tap, 40 + 32, 40 - 5, true));
        assertEquals(1, field("calibrationCount"));
        assertEquals(32, ((int[]) field("touchOffsetX"))[0]);
        assertEquals(-5, ((int[]) field("touchOffsetY"))[0]);
    }

    @Test
    public void titleChoicesByKeysGamepadAndTrackball() throws Exception {
        launch(360, 640);
        waitForMode(0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_KEYBOARD);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_KEYBOARD);
        waitForMode(1);
        // a trackball roll down moves the cursor (past the greyed "continue"), a gamepad A chooses
        ball(MotionEvent.ACTION_MOVE, 0, 1);
        waitFor("titleCursor", 2);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
        waitForMode(4);
    }

    @Test
    public void thePadPanelAndListRowsAnswerTouch() throws Exception {
        launch(360, 640);
        waitForMode(0);
        tapButton(4);
        waitForMode(1);
        // the pad panel under the field, the six sub keys above it; the soft keys carry the title's labels
        assertEquals(128, field("bottomMargin"));
        for (int id = 0; id <= 12; id++) {
            assertTrue("button " + id, (int) call("getButtonLabelIndex", new Class<?>[] {int.class}, id) >= 0);
        }
        int left = (int) call("getButtonLabelIndex", new Class<?>[] {int.class}, 5);
        assertEquals("\uff7b\uff72\uff84", ((StringBuffer[]) field("textBuffers"))[left].toString());
        assertTrue(((boolean[]) field("labelFlags"))[left]);
        // a tap on the row "records" chooses it; the pad's right soft key goes back
        tap(100, 80 + 6 + 2 * 16 + 8);
        waitForMode(4);
        tapButton(6);
        waitForMode(1);
        // the pad's down arrow and OK
        tapButton(1);
        waitFor("titleCursor", 3);
        tapButton(4);
        waitForMode(15);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void landscapePutsThePadBesideTheField() throws Exception {
        launch(640, 360);
        waitForMode(0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_KEYBOARD);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_KEYBOARD);
        waitForMode(1);
        assertEquals(104, field("helpIndex"));
        assertEquals(0, field("bottomMargin"));
        tapButton(1);
        waitFor("titleCursor", 2);
        tapButton(4);
        waitForMode(4);
    }

    @Test
    public void calibrationIsAveragedSavedAndUsedAfterARestart() throws Exception {
        launch(360, 640);
        waitForMode(0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_KEYBOARD);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_KEYBOARD);
        waitForMode(1);
        invoke("startCalibration");
        waitForMode(-10340);
        // taps 6 px right of and 3 px above each target; one 40 px off is refused
        tap(40 + 40, 40);
        idle(300);
        assertEquals(0, field("calibrationCount"));
        int[][] targets = (int[][]) field("buttonLayout");
        for (int[] target : targets) {
            tap(target[0] + 6, target[1] - 3);
            idle(150);
        }
        assertEquals(9, field("calibrationCount"));
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT, InputDevice.SOURCE_KEYBOARD);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SOFT_LEFT, InputDevice.SOURCE_KEYBOARD);
        waitForMode(1);
        assertArrayEquals(new int[] {6, 6, 6}, (int[]) field("offsetsX"));
        assertArrayEquals(new int[] {-3, -3, -3}, (int[]) field("buttonY"));
        // the same slip, aimed at the top of the row "records", now lands on it (not on the greyed row above)
        tap(100 + 6, 80 + 6 + 2 * 16 + 1 - 3);
        waitForMode(4);
        stop();
        launch(360, 640);
        waitForMode(0);
        assertArrayEquals(new int[] {6, 6, 6}, (int[]) field("offsetsX"));
        assertArrayEquals(new int[] {-3, -3, -3}, (int[]) field("buttonY"));
    }

    private void launch(int width, int height) {
        controller = Robolectric.buildActivity(BoeiU.class).setup();
        game = GameActivity.instance;
        game.layout(0, 0, width, height);
        SurfaceHolder holder = game.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(game).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
    }

    private void stop() throws Exception {
        if (game == null) {
            return;
        }
        Thread running = (Thread) field("gameThread");
        set("gameThread", null);
        if (running != null) {
            running.join(5000);
        }
        game = null;
    }

    private void key(int action, int code, int source) {
        long now = SystemClock.uptimeMillis();
        controller.get().dispatchKeyEvent(new KeyEvent(now, now, action, code, 0, 0, 0, 0, 0, source));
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
        float scale = (float) field("scale3");
        float sx = (int) field("offsetX") + ((int) field("helpIndex") + x + 0.5f) * scale;
        float sy = (int) field("offsetY") + ((int) field("bottomEdge") + y + 2 + 0.5f) * scale;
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
        int slot = (int) call("getButtonLabelIndex", new Class<?>[] {int.class}, id);
        int x = ((int[]) field("labelDrawX"))[slot] + ((int[]) field("labelDrawWidth"))[slot] / 2;
        int y = ((int[]) field("labelDrawY"))[slot] + ((int[]) field("labelDrawHeight"))[slot] / 2;
        tap(x, y);
    }

    /** Runs a private method of the game that takes no arguments. */
    private void invoke(String name) throws Exception {
        Method method = GameActivity.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(game);
    }

    private void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void waitForMode(int mode) throws Exception {
        waitFor("mode", mode);
    }

    private void waitFor(String name, int value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while ((int) field(name) != value) {
            assertTrue(name + " " + field(name) + " never became " + value, System.currentTimeMillis() < end);
            idle(20);
        }
    }

    private Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = GameActivity.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(game, args);
    }

    private Object field(String name) throws Exception {
        Field field = GameActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    private void set(String name, Object value) throws Exception {
        Field field = GameActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(game, value);
    }
}
