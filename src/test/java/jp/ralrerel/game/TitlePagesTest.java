package jp.ralrerel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import stubserver.GameServer;

/** The title's records / net record and map management, run with keys as the start command runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class TitlePagesTest {
    GameActivity game;
    ActivityController<BoeiU> controller;
    GameServer server = new GameServer();

    @Test
    public void netRecordIsOfferedForARecordAndKeepsTheServersBest() throws Exception {
        start();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> mode() == 4);
        // no record on map 1 stage 1: the net key does nothing
        press(KeyEvent.KEYCODE_SOFT_LEFT);
        idle(300);
        assertEquals(4, mode());
        int[][] records = (int[][]) field("cellHealth");
        records[0][0] = 7;
        askNetRecord();
        assertEquals(-1, field("netRecord"));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> mode() == 4);
        // a lower record is not registered: the server's 7 is shown
        records[0][0] = 5;
        askNetRecord();
        assertEquals(7, field("netRecord"));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> mode() == 4);
        // no server: the failure message, then back to the records
        server.stop();
        askNetRecord();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> mode() == 4);
    }

    @Test
    public void aListedMapIsDownloadedIntoTheChosenSlot() throws Exception {
        start();
        // left on the title: the map hint, then the prompt to fetch the list
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        waitFor(() -> (boolean) field("inputWait"));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> mode() == 18);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> mode() == 12);
        int[] ids = (int[]) field("items");
        int entry = 0;
        while (ids[entry] != 201201) {
            entry++;
        }
        download(entry, 1, 2);
        assertEquals(201201, ((int[]) field("mapIds"))[12]);
        assertEquals(((String[]) field("downloadNames"))[entry], ((String[]) field("mapNames"))[12]);
        // over the map in use (slot 1): the save is given up
        set("finished", true);
        set("stageIndex", 0);
        download(entry, 0, 0);
        assertEquals(201201, ((int[]) field("mapIds"))[0]);
        assertFalse((boolean) field("finished"));
    }

    /** From the map list: entry, then slot page/row, confirm, and the "got it" note. */
    private void download(int entry, int page, int row) throws Exception {
        set("itemCursorY", entry / 10);
        set("itemCursorX", entry % 10);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> mode() == 13);
        set("targetPage", page);
        set("targetCursor", row);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> mode() == 18);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> (boolean) field("inputWait"));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> mode() == 12);
    }

    private void askNetRecord() throws Exception {
        press(KeyEvent.KEYCODE_SOFT_LEFT);
        waitFor(() -> mode() == 18);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> (boolean) field("inputWait"));
    }

    private void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        System.setProperty("game.server", server.start());
        controller = Robolectric.buildActivity(BoeiU.class).setup();
        game = GameActivity.instance;
        game.layout(0, 0, 360, 640);
        SurfaceHolder holder = game.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(game).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 360, 640);
        }
        waitFor(() -> mode() == 0);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> mode() == 1);
    }

    @After
    public void stop() throws Exception {
        server.stop();
        System.clearProperty("game.server");
        Field thread = GameActivity.class.getDeclaredField("gameThread");
        thread.setAccessible(true);
        Thread running = (Thread) thread.get(game);
        thread.set(game, null);
        running.join(5000);
    }

    private void press(int code) throws Exception {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle(100);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(100);
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    private void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.holds()) {
            assertTrue("mode " + mode(), System.currentTimeMillis() < end);
            idle(20);
        }
    }

    private void idle(int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private int mode() throws Exception {
        return (int) field("mode");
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
