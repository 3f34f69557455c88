package jp.ralrerel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubserver.GameServer;

/** The start as the README's start command runs it: BoeiU built, surface handed over, boot to the title menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class StartTest {
    GameActivity game;

    @Test
    public void bootsToTheTitleMenuAndASecondLaunchFindsTheMaps() throws Exception {
        GameServer server = new GameServer();
        System.setProperty("game.server", server.start());
        try {
            ActivityController<BoeiU> first = launch();
            waitForMode(0);
            assertEquals(999901, ((int[]) field("mapIds"))[0]);
            assertEquals("スマホ初期マップ", ((String[]) field("mapNames"))[9]);
            first.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            first.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            waitForMode(1);
            assertEquals(7, ((String[]) field("titleMenuItems")).length);
            stop();
        } finally {
            server.stop();
        }
        // the server is down now: the maps come from the save files, and the news is not due again
        launch();
        waitForMode(0);
        assertEquals(999901, ((int[]) field("mapIds"))[0]);
        stop();
        System.clearProperty("game.server");
    }

    private ActivityController<BoeiU> launch() {
        ActivityController<BoeiU> controller = StartApp.launch();
        game = GameActivity.instance;
        return controller;
    }

    private void stop() throws Exception {
        Field thread = GameActivity.class.getDeclaredField("gameThread");
        thread.setAccessible(true);
        Thread running = (Thread) thread.get(game);
        thread.set(game, null);
        running.join(5000);
    }

    private void waitForMode(int mode) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while ((int) field("mode") != mode) {
            assertTrue("mode " + field("mode") + " never became " + mode, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Object field(String name) throws Exception {
        Field field = GameActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }
}
