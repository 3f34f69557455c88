package jp.ralrerel.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

/**
 * The launcher: shows one GameActivity view and is the host it calls back. The view takes its own
 * key, trackball and touch events.
 *
 * Stand-ins, as no ad, billing or analytics library is linked:
 * - ads: no ad is ever available. A reward video request (adRequested) is answered with adFailed,
 *   showInterstitial shows nothing (interstitialShowing stays false), there is no banner
 *   (adsEnabled is false) and no overlay.
 * - billing: nothing is paid for; requestPurchaseRestore finds nothing to restore.
 * - analytics: sendEvent and onGameEnd only write the log.
 */
public class BoeiU extends Activity {
    private static final String TAG = "MyTrace";

    /** Save-file coding: 0 undecided, 1 coded, 2 plain. AssetStreams decides it on reading "soft". */
    static int encMode;
    /** Key of the save-file coding; null makes AssetStreams use its placeholder key. */
    static String softKey;
    static boolean noSound;
    /** True from onPause to onResume; GameActivity.pollInput holds the game thread meanwhile. */
    static volatile boolean suspended;
    /** Set by GameActivity.applyOrientation, cleared once changeOrientation has run. */
    static volatile boolean orientationPending;
    static volatile boolean interstitialShowing;
    /** A purchase flow is under way; the settings dialog then starts no restore. */
    static volatile boolean purchaseBusy;
    static boolean adsEnabled;
    static boolean trackingEnabled = true;
    /** The settings dialog tells the host when it opens (setDialogOpen(true)). */
    static boolean pauseOnDialog;
    static boolean autoBackup;
    /** Hides the "(*)" mark on the restore-purchases row of the settings. */
    static boolean restoreUnavailable;
    /** Keyboard devices are laid out as touch-only (GameActivity.loadSettings). */
    static boolean keyboardDisabled;
    static final boolean isEmulator = Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk");
    /** Landscape touches skip the edge remapping (filterInput). */
    static boolean hardwareKeys;
    /** Quick taps skip the soft-key bar remapping (GameActivity.toScreenY). */
    static boolean rawTouchInput;
    static boolean hideRotateButton;

    /** Runs on the main thread; the game thread posts UI work here. */
    final Handler handler = new Handler(Looper.getMainLooper());
    /** Reward video state, written by GameActivity.runConfirmedAction and by the ad stand-in. */
    volatile boolean adRequested;
    volatile boolean adLoaded;
    volatile boolean adFailed;
    volatile boolean adShowing;
    /** An ad over the game view that a touch closes; never shown. */
    volatile boolean overlayVisible;

    private GameActivity game;
    private boolean pausedOnce;
    /** Ad stand-in: answers each reward video request with a failure, as a loader with no ad does. */
    private final Thread adWatcher = new Thread("AdStandIn") {
        @Override
        public void run() {
            while (!isInterrupted()) {
                if (adRequested) {
                    adRequested = false;
                    Log.i(TAG, "stand-in: no reward video available");
                    adFailed = true;
                }
                try {
                    sleep(50L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        game = new GameActivity(this);
        game.setRestoring(state != null);
        game.setActivity(this);
        setContentView(game);
        game.requestFocus();
        reportOrientation(getResources().getConfiguration());
        adWatcher.setDaemon(true);
        adWatcher.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        suspended = true;
        pausedOnce = true;
        game.releaseResources();
    }

    /** A resume after a pause restarts the game's timers and BGM (GameActivity.clearAllSlots). */
    @Override
    protected void onResume() {
        super.onResume();
        suspended = false;
        if (pausedOnce) {
            game.clearAllSlots();
        }
    }

    @Override
    protected void onDestroy() {
        adWatcher.interrupt();
        super.onDestroy();
    }

    /** The manifest keeps the activity through rotation; the game is told the new layout. */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        orientationPending = false;
        reportOrientation(config);
    }

    /** Passes Configuration.orientation (1 portrait, 2 landscape) and the screen size in pixels. */
    private void reportOrientation(Configuration config) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        game.onOrientationChanged(config.orientation, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Fixes the screen to the game's orientation code, posted by GameActivity.applyOrientation: 1 and
     * -1 landscape and any other code portrait, as applyOrientation maps them itself, except 6
     * ("向き(自動)"), which follows the sensor. Then releases the waiting game thread.
     */
    void changeOrientation(int orientation) {
        setRequestedOrientation(orientation == 1 || orientation == -1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : orientation == 6 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        orientationPending = false;
    }

    /** The game has stopped (GameActivity.closeGame): closes the app. */
    void release() {
        adWatcher.interrupt();
        handler.post(this::finish);
    }

    /** Opens url in the browser; any thread. */
    void openUrl(String url) {
        handler.post(() -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.i(TAG, "no activity for " + url);
            }
        });
    }

    /**
     * Asks for the ranking comment (at most 20 chars, no emoji), starting from text; UI thread. OK
     * answers GameActivity.onTextInput(1, text), cancel answers (1, ""), which the game takes as "do
     * not register". The answer runs on its own thread, as the game then sends the ranking.
     */
    void showTextInputDialog(String text) {
        NoEmojiEditText edit = new NoEmojiEditText(this, 20);
        edit.setText(text == null ? "" : text);
        new AlertDialog.Builder(this)
                .setTitle("コメント")
                .setMessage("(20文字以内 絵文字不可)")
                .setView(edit)
                .setPositiveButton("OK", (dialog, which) -> answerText(edit.getText().toString()))
                .setNegativeButton("キャンセル", (dialog, which) -> answerText(""))
                .setOnCancelListener(dialog -> answerText(""))
                .show();
    }

    private void answerText(String text) {
        new Thread(() -> game.onTextInput(1, text), "TextInput").start();
    }

    /** Billing stand-in: a restore that finds nothing, answered on the UI thread. */
    void requestPurchaseRestore() {
        Log.i(TAG, "stand-in: no purchases to restore");
        handler.post(() -> game.onPurchaseRestore(false));
    }

    /** Billing stand-in: nothing is bought, so no purchase bit is set. */
    int purchaseFlags() {
        return 0;
    }

    /** Ad stand-in: no interstitial is ever loaded. */
    void loadInterstitial() {
        Log.i(TAG, "stand-in: no interstitial to load");
    }

    /** Ad stand-in: no interstitial, so interstitialShowing stays false and the game goes on. */
    void showInterstitial() {
        Log.i(TAG, "stand-in: no interstitial available");
    }

    /** Slot-0 reward granted, which would hide the ads for a while. Ad stand-in: log only. */
    void setRewardActive(boolean active) {
        Log.i(TAG, "stand-in: reward active = " + active);
    }

    /** At start when the config holds the slot-0 reward bit; the same as setRewardActive. */
    void applyOption(boolean active) {
        setRewardActive(active);
    }

    /** The settings/exit dialog opens or closes (an ad would go with it). Ad stand-in: log only. */
    void setDialogOpen(boolean open) {
        Log.i(TAG, "stand-in: dialog open = " + open);
    }

    void hideOverlay() {
        overlayVisible = false;
    }

    /** Analytics stand-in: the event is only logged. */
    void sendEvent(String name) {
        Log.i(TAG, "event: " + name);
    }

    /** End of a stage (skipAd true while the ad-free reward runs). Analytics stand-in: log only. */
    void onGameEnd(boolean skipAd) {
        Log.i(TAG, "event: game end, skipAd = " + skipAd);
    }

    /**
     * The settings read at start (they take effect after a restart): screen sleep "しない" keeps the
     * screen on, and the navigation bar setting hides it (immersive, a swipe shows it for a while).
     */
    void applyScreenSettings(boolean keepScreenOn, boolean hideNavigationBar) {
        handler.post(() -> {
            if (keepScreenOn) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            if (hideNavigationBar) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    /** Settings changed: asks Android's backup service to save them. */
    void backupSettings() {
        new BackupManager(this).dataChanged();
    }
}
