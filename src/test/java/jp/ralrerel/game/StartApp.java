package jp.ralrerel.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import stubserver.GameServer;

/**
 * The start command (not a test: surefire runs it only when named, see README). Starts the stand-in
 * server, builds BoeiU as Android does at a phone size, hands the surface callbacks to the game as the
 * system does, then sends the steps of -Dkeys (key names of KeyEvent without KEYCODE_, BUTTON_* keys
 * coming from a gamepad, wait:MS, tap:X,Y in screen pixels, ball:DX,DY a trackball roll, ballpress a
 * trackball press, pause, resume) and writes each new screen to target/screens/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class StartApp {
    private GameActivity game;
    private ActivityController<BoeiU> controller;
    private Bitmap lastFrame;
    private Bitmap frameBefore;
    private int screenCount;
    private File screens;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        screens = new File(System.getProperty("screens", "target/screens"));
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }
        GameServer server = new GameServer();
        if (!"off".equals(System.getProperty("server"))) {
            System.setProperty("game.server", server.start());
        }
        controller = launch();
        game = GameActivity.instance;
        run(Integer.getInteger("boot", 6000));
        String keys = System.getProperty("keys", "");
        for (String step : keys.isEmpty() ? new String[0] : keys.split("(?<!(?:tap|ball):-?\\d{1,5}),")) {
            System.out.println("step " + step);
            if (step.startsWith("wait:")) {
                run(Integer.parseInt(step.substring(5)));
                continue;
            } else if (step.startsWith("tap:")) {
                String[] xy = step.substring(4).split(",");
                touch(MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                // a quick tap: an arrow held 100 ms starts to repeat
                run(30);
                touch(MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            } else if (step.startsWith("ball:")) {
                String[] xy = step.substring(5).split(",");
                ball(MotionEvent.ACTION_MOVE, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            } else if (step.equals("ballpress")) {
                ball(MotionEvent.ACTION_DOWN, 0, 0);
                run(80);
                ball(MotionEvent.ACTION_UP, 0, 0);
            } else if (step.equals("pause")) {
                controller.pause();
            } else if (step.equals("resume")) {
                controller.resume();
            } else {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + step);
                int source = step.startsWith("BUTTON_") ? InputDevice.SOURCE_GAMEPAD : InputDevice.SOURCE_KEYBOARD;
                long now = SystemClock.uptimeMillis();
                controller.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, 0, 0, 0, 0, source));
                run(80);
                controller.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0, 0, 0, 0, 0, source));
            }
            run(Integer.getInteger("stepWait", 500));
        }
        run(500);
        server.stop();
        System.out.println("mode " + mode() + ", " + screenCount + " screens in " + screens);
    }

    /** Builds BoeiU as Android does, lays its view out at 360x640 and hands it the surface callbacks; the game thread starts. */
    static ActivityController<BoeiU> launch() {
        return launch(360, 640);
    }

    /** The same at width x height (the qualifiers of the test give the orientation). */
    static ActivityController<BoeiU> launch(int width, int height) {
        // the host's media player: each sound the game loads plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<BoeiU> controller = Robolectric.buildActivity(BoeiU.class).setup();
        GameActivity game = GameActivity.instance;
        game.layout(0, 0, width, height);
        SurfaceHolder holder = game.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(game).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
        return controller;
    }

    /**
     * The device turning: when the activity asks for the other orientation (GameActivity.applyOrientation
     * re-applies the game's orientation at each stage end), Android rotates the screen, tells the
     * activity, which keeps itself through the change (manifest configChanges), and gives the view a
     * surface of the new size. Run on the main thread, as the tests' idle loops do.
     */
    static void rotate(ActivityController<BoeiU> controller) {
        int requested = controller.get().getRequestedOrientation();
        boolean land = requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        boolean isLand = controller.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!land && requested != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || land == isLand) {
            return;
        }
        RuntimeEnvironment.setQualifiers(land ? "w640dp-h360dp-land" : "w360dp-h640dp-port");
        controller.configurationChange();
        GameActivity game = GameActivity.instance;
        game.layout(0, 0, land ? 640 : 360, land ? 360 : 640);
        SurfaceHolder holder = game.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(game).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, land ? 640 : 360, land ? 360 : 640);
        }
    }

    private Object mode() throws Exception {
        java.lang.reflect.Field field = GameActivity.class.getDeclaredField("mode");
        field.setAccessible(true);
        return field.get(game);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        game.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A trackball event: relative motion (dx, dy) for a roll, as the system reports it. */
    private void ball(int action, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, dx, dy, 0);
        event.setSource(InputDevice.SOURCE_TRACKBALL);
        game.dispatchTrackballEvent(event);
        event.recycle();
    }

    /** Lets the game run for ms, running the main looper's posts and saving each new screen. */
    private void run(int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            rotate(controller);
            Bitmap frame = GameActivity.painter == null ? null : GameActivity.painter.getFrame();
            // a blinking prompt alternates two frames: each is saved once
            if (frame != null && (lastFrame == null || !frame.sameAs(lastFrame))
                    && (frameBefore == null || !frame.sameAs(frameBefore))) {
                frameBefore = lastFrame;
                lastFrame = frame;
                File file = new File(screens, String.format("%02d.png", ++screenCount));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screen " + file + " (mode " + mode() + ")");
            }
            Thread.sleep(20);
        }
    }
}
