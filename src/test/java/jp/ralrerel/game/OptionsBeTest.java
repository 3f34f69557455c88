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
import org.robolectric.shadows.ShadowAlertDialog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import stubserver.GameServer;

/** The older game's options: rows joined to the values it plays with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class OptionsBeTest {
    GameActivity game;
    ActivityController<BoeiU> app;
    GameServer server;

    @Before
    public void launch() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server = new GameServer();
        System.setProperty("game.server", server.start());
        app = Robolectric.buildActivity(BoeiU.class).setup();
        game = GameActivity.instance;
        game.layout(0, 0, 360, 640);
        SurfaceHolder holder = game.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(game).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 360, 640);
        }
        waitFor("mode", 0);
    }

    @After
    public void stop() throws Exception {
        stopLoop();
        server.stop();
        System.clearProperty("game.server");
    }

    @Test
    public void optionRowsAreTheValuesTheOlderGamePlaysWith() throws Exception {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 1);
        toTitleItem(5);
        waitFor("editMode", 1);
        waitFor("mode", 0);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 1);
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

    private void toTitleItem(int downs) throws Exception {
        for (int i = 0; i < downs; i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private void key(int code) throws Exception {
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle(100);
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(250);
    }

    private void idle(int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void waitFor(String name, Object value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!value.equals(name.equals("stageReady") ? stageReady() : get(name))) {
            assertTrue(name + " " + get(name) + " never became " + value, System.currentTimeMillis() < end);
            idle(20);
        }
    }

    // the stage is loaded and the game thread waits on its first hint
    private boolean stageReady() throws Exception {
        return (boolean) get("inputWait") && (int) get("mode") == 100 && (int) get("frameNumber") == 0
                && ((int[][]) get("tileMap"))[10][0] >> 8 == 0x24;
    }

    private void stopLoop() throws Exception {
        Thread running = (Thread) get("gameThread");
        if (running != null) {
            set("gameThread", null);
            running.join(5000);
        }
    }

    private Object get(String name) throws Exception {
        Field field = GameActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    private void set(String name, Object value) throws Exception {
        Field field = GameActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(game, value);
    }

    private Object call(String name, Object... args) {
        try {
            for (Method method : GameActivity.class.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(game, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
