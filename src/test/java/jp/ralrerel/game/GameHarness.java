package jp.ralrerel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubserver.GameServer;

/**
 * The tests' shared start: the app launched as the start command launches it (StartApp.launch, the
 * stand-in server up) and booted to the start screen, with keys, idling (the device turning as
 * StartApp.rotate does) and reflective access to GameActivity's state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public abstract class GameHarness {
    GameActivity game;
    ActivityController<BoeiU> app;
    GameServer server;

    @Before
    public void launch() throws Exception {
        server = new GameServer();
        System.setProperty("game.server", server.start());
        app = StartApp.launch();
        game = GameActivity.instance;
        waitFor("mode", 0);
    }

    @After
    public void stop() throws Exception {
        stopLoop();
        server.stop();
        System.clearProperty("game.server");
    }

    /** The game thread ended and the app launched again on the same save files, booted to mode 0. */
    void relaunch() throws Exception {
        stopLoop();
        app = StartApp.launch();
        game = GameActivity.instance;
        waitFor("mode", 0);
    }

    /** A key pressed and released on the activity, as a keyboard sends it. */
    void key(int code) throws Exception {
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle(100);
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(250);
    }

    /** From a title menu's first item: DPAD_DOWN downs times, then DPAD_CENTER. */
    void toTitleItem(int downs) throws Exception {
        for (int i = 0; i < downs; i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** From the start screen to the older game's title menu through the main title's switch item. */
    void toOlderTitle() throws Exception {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 1);
        toTitleItem(5);
        waitFor("editMode", 1);
        waitFor("mode", 0);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 1);
    }

    /** Main stage 1 of map set 999901 from the title's "from the beginning", the game thread stopped and every one-time hint seen. */
    void startMainStage() throws Exception {
        stopLoop();
        set("colorValue", -1);
        set("mode", 1);
        input(1);
        assertEquals(2, get("mode"));
        input(1);
    }

    /** Older game on, stage loaded and shown as the start key makes it, the game thread stopped (its hints marked seen). */
    void startOlderStage(int stage) throws Exception {
        stopLoop();
        call("switchGame", 1);
        set("filterMode", 0x7f);
        set("boardCols", stage);
        call("runConfirmedCommand");
        assertEquals(106, get("mode"));
    }

    /** Lets the game thread run for ms while the main looper runs its posts. */
    void idle(int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            StartApp.rotate(app);
            Thread.sleep(20);
        }
    }

    void waitFor(String name, Object value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!value.equals(get(name))) {
            assertTrue(name + " " + get(name) + " never became " + value, System.currentTimeMillis() < end);
            idle(20);
        }
    }

    /** Idles until condition holds (20 s at most). */
    void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("mode " + get("mode") + ": the wait timed out", System.currentTimeMillis() < end);
            idle(20);
        }
    }

    /** Ends the game loop, so that a test drives the game's methods itself. */
    void stopLoop() throws Exception {
        Thread running = (Thread) get("gameThread");
        if (running != null) {
            set("gameThread", null);
            running.join(5000);
        }
    }

    Object get(String name) throws Exception {
        Field field = GameActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    void set(String name, Object value) throws Exception {
        Field field = GameActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(game, value);
    }

    /** Calls the GameActivity method of that name whose parameters take args (ints for int...). */
    Object call(String name, Object... args) {
        try {
            for (Method method : GameActivity.class.getDeclaredMethods()) {
                if (method.getName().equals(name) && takes(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method.invoke(game, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean takes(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive()
                    ? java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType() : types[i];
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /** Runs a handler that stops for a message (waitForInput or waitForConfirmKey) and answers it with OK. */
    void answering(Callable<?> action) throws Exception {
        Throwable[] failure = new Throwable[1];
        Thread handler = new Thread(() -> {
            try {
                action.call();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        handler.start();
        while (handler.isAlive()) {
            if ((boolean) get("inputWait") || (boolean) get("waitingForKey")) {
                game.pressSubKey(1);
                Thread.sleep(30);
                game.setFade(1);
            }
            Thread.sleep(10);
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** How many pixels of the screen's back buffer in the logical rectangle (x, y, width, height) are color. */
    int pixels(int color, int x, int y, int width, int height) throws Exception {
        GameCanvas screen = GameActivity.painter;
        Field originX = GameCanvas.class.getDeclaredField("originX");
        Field originY = GameCanvas.class.getDeclaredField("originY");
        originX.setAccessible(true);
        originY.setAccessible(true);
        int left = x + (int) originX.get(screen);
        int top = y + (int) originY.get(screen);
        int count = 0;
        for (int row = top; row < top + height; row++) {
            for (int column = left; column < left + width; column++) {
                count += screen.getBuffer().bitmap.getPixel(column, row) == color ? 1 : 0;
            }
        }
        return count;
    }

    /** An action code (1 OK, 2-5 arrows, 6 soft left, 7 soft right...) handed to the key dispatch. */
    Object input(int action) throws Exception {
        return call("handleInput", action);
    }
}
