package jp.ralrerel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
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

/** The settings panel and its config file, the exit dialog and exit notice, suspend and resume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class SettingsExitTest {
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
    public void stopServer() throws Exception {
        stop();
        server.stop();
        System.clearProperty("game.server");
    }

    @Test
    public void settingsRowsAreSavedInTheConfigAndAppliedAtTheNextStart() throws Exception {
        toTitle();
        key(KeyEvent.KEYCODE_SOFT_RIGHT);
        waitFor(() -> (boolean) field("inExitDialog"));
        key(KeyEvent.KEYCODE_POUND);                       // screen sleep: "しない"
        waitFor(() -> (int) field("brightness") == 1);
        touchRow(7);                                       // clock: on
        touchRow(10);                                      // navigation bar: hidden
        key(KeyEvent.KEYCODE_0);                           // restore: the stand-in finds nothing
        waitFor(() -> (int) field("restoreState") == 2);
        assertEquals("完了", call("getRestoreLabel"));
        touchRow(14);                                      // privacy policy
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("privacy"));
        field("configOrientation", 2);
        key(KeyEvent.KEYCODE_SOFT_LEFT);                   // OK closes and saves
        waitFor(() -> !(boolean) field("inExitDialog"));
        stop();

        toTitle();
        assertEquals(1, (int) field("brightness"));
        assertEquals(1 | 8, (int) field("flags2") & 0xf);
        assertEquals(2, (int) field("orientation"));
        call("saveConfig");                                // a later save keeps the orientation read
        call("loadConfig");
        assertEquals(2, (int) field("orientation"));
        assertEquals("隠す", call("getNavigationBarLabel"));
        idle();
        int windowFlags = controller.get().getWindow().getAttributes().flags;
        assertTrue((windowFlags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void exitDialogNoReturnsYesShowsTheNoticeWithItsLinkThenCloses() throws Exception {
        toTitle();
        key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> (boolean) field("inExitDialog"));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);                  // "いいえ"
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> !(boolean) field("inExitDialog"));
        assertEquals(1, (int) field("mode"));

        key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> (boolean) field("inExitDialog"));
        key(KeyEvent.KEYCODE_DPAD_CENTER);                 // "はい" is preselected
        waitFor(() -> (int) field("mode") == -4);
        String[] news = (String[]) field("endMessages");
        int shown = (int) field("messageIndex");
        key(KeyEvent.KEYCODE_SOFT_LEFT);                   // "ｱｸｾｽ"
        Intent link = waitFor(() -> shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(news[shown + 1], link.getDataString());
        assertTrue(news[shown + 1].startsWith("http://") && !news[shown].startsWith("http://"));
        assertFalse(controller.get().isFinishing());
        key(KeyEvent.KEYCODE_DPAD_CENTER);                 // closes the notice and the app
        waitFor(() -> controller.get().isFinishing());
    }

    @Test
    public void pausePausesTheBgmResumeRestartsItAtTheOptionVolumeAndZeroKeepsItOff() throws Exception {
        toTitle();
        MediaPlayer bgm = ((SoundClip) field("bgmPlayer")).mediaPlayer;
        assertTrue(bgm.isPlaying());
        controller.pause();
        assertFalse(bgm.isPlaying());
        controller.resume();
        assertTrue(bgm.isPlaying());
        assertEquals(0.36f, shadowOf(bgm).getLeftVolume(), 0.001f);   // option volume 6
        controller.pause();
        field("bgmVolume", 0);
        controller.resume();
        assertFalse(bgm.isPlaying());
    }

    private void toTitle() throws Exception {
        controller = Robolectric.buildActivity(BoeiU.class).setup();
        game = GameActivity.instance;
        game.layout(0, 0, 360, 640);
        SurfaceHolder holder = game.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(game).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 360, 640);
        }
        waitFor(() -> (int) field("mode") == 0);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> (int) field("mode") == 1);
        Thread.sleep(300);
    }

    /** A touch on a settings row as the touch path hands it on: entry 7 + row, on the UI thread. */
    private void touchRow(int entry) throws Exception {
        Method method = GameActivity.class.getDeclaredMethod("clearOverlay", int.class);
        method.setAccessible(true);
        synchronized (SyncLock.lock) {
            method.invoke(game, entry);
        }
        idle();
    }

    private void key(int code) throws Exception {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Thread.sleep(120);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Thread.sleep(250);
        idle();
    }

    private void stop() throws Exception {
        if (game == null) {
            return;
        }
        Field thread = GameActivity.class.getDeclaredField("gameThread");
        thread.setAccessible(true);
        Thread running = (Thread) thread.get(game);
        thread.set(game, null);
        if (running != null) {
            running.join(5000);
        }
        game = null;
    }

    private <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            assertTrue("timed out, mode " + field("mode"), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object call(String name) throws Exception {
        Method method = GameActivity.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(game);
    }

    private Object field(String name) throws Exception {
        Field field = GameActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    private void field(String name, int value) throws Exception {
        Field field = GameActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(game, value);
    }
}
