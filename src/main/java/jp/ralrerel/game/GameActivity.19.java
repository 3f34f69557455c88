package jp.ralrerel.game;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Painter painter;
    public static boolean isLoaded2;
    private int cellWeight;
    private boolean isDirty;
    private int dialogType;
    private boolean hasTimeLimit;
    private int frameCount;
    private boolean paused;
    private int dialogResult;
    private int keyState;
    private String pendingText;
    private long lastTrackballTime;
    private long lastTickTime;
    private int backCounter;
    private int lastKeyCode;
    private boolean inputLocked;
    private int cooldown;
    private boolean backKeyDown;
    private int heldKey;
    private boolean menuKeyDown;
    private int moveDirection;
    private boolean isSoundOn;
    private boolean isWaiting;
    private int waitTime;
    private float trackballX;
    private volatile boolean sizeLocked;
    private float densityScale;
    private boolean hasWon;
    private int viewWidth;
    public int flags2;
    private int viewHeight;
    private BoeiU activity;
    private int offsetX;
    private int offsetY;
    private long createdTime;
    private int frameIndex;
    private int subState;
    private int hudWidth;
    private byte loadByte;
    private int score;
    private int highScore;
    private int stage;
    private int lives;
    private boolean started;
    private int level;
    private int selection;
    private int helpIndex;
    private int bottomEdge;
    private GameState gameState;
    private boolean inLoop;
    private boolean exitRequested;
    private float scale3;
    private int pendingKey;
    private int hoverEnemy;
    private boolean checkpointReached;
    private int pendingFlag;
    private boolean canRetreat;
    private boolean deferredRedraw;
    private boolean released;
    private boolean hideButtonsRequested;
    private boolean soundPlaying;
    private int timeLeft;
    private boolean canSave;
    private boolean finished2;
    private boolean fireHeld;
    private int cursorX;
    private boolean insideUpdate;
    private boolean inDebt;
    private int cursorY;
    private boolean confirmed3;
    private boolean dialogPending;
    private long lastTouchTime;
    private boolean visible;
    public int maxCost;
    final String[] texts;
    private final String[][] textTable;
    private String[] lines;
    private int[] values;
    private final String[] helpTexts2;
    private int[] table;
    private int frameDelay2;
    private Thread gameThread;
    private boolean[] enemyUnlocked;
    private boolean[] enemyVisible;
    private int[] buttonWidths;
    private int[] buttonHeights;
    private int animFrame;
    private boolean[] eventPending;
    private boolean[] eventFlags;
    private int[] slotX;
    private int[] slotY;
    private int[] slotState;
    private int mode;
    private TouchTracker indexOfStage;

    @Override // android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean downLevel;
        if (keyCode == 4) {
            this.backKeyDown = true;
        }
        if (keyCode == 82) {
            this.menuKeyDown = true;
        }
        if (keyCode == 24) {
            this.isSoundOn = true;
        }
        if (keyCode == 25) {
            this.isWaiting = true;
        }
        if (this.mode == 0 || this.mode == 1) {
            // Keycode 4 is BACK. A back press that is not from a gamepad (source 0x401) or
            // joystick (0x01000010) requests exit in modes 0 and 1, unless inLoop is set.
            if (!((event.getSource() & 1025) == 1025 || (event.getSource() & 16777232) == 16777232 || keyCode != 4 || this.inLoop)) {
                this.exitRequested = true;
            }
        }
        // A key that is already down is ignored on auto-repeat until onKeyUp resets lastKeyCode to
        // -1.
        if (!this.exitRequested && this.lastKeyCode != keyCode) {
            // gamepad or joystick input
            if ((event.getSource() & 1025) == 1025 || (event.getSource() & 16777232) == 16777232) {
                Log.i("MyTrace", "onKeyDown by Joystick key=" + keyCode + ",isPrevFire=" + this.inDebt);
                if (keyCode == 4) {
                    this.dialogPending = true;
                }
                if (this.dialogPending && keyCode == 4) {
                    return true;
                }
                // Gamepad DPAD_CENTER (23) counts only straight after a BUTTON_B (97) press. It is
                // then treated as B.
                if (!this.inDebt && keyCode == 23 && (event.getSource() & 1025) == 1025) {
                    return true;
                }
                if (keyCode == 4 || (keyCode == 23 && (event.getSource() & 1025) == 1025)) {
                    keyCode = 97;
                }
                switch (keyCode) {
                    case 96:
                    case 97:
                    case 99:
                    case 100:
                        this.fireHeld = true;
                        break;
                }
                if (keyCode == 97) {
                    downLevel = true;
                } else {
                    downLevel = false;
                }
                this.inDebt = downLevel;
                // Once a face button (A, B, X or Y) has been seen, only D-pad, face, shoulder and
                // thumb keys reach the game. Other keys are consumed.
                if (this.fireHeld) {
                    switch (keyCode) {
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 96:
                        case 97:
                        case 99:
                        case 100:
                        case 102:
                        case 103:
                        case 104:
                        case 105:
                        case 106:
                        case 107:
                            break;
                        default:
                            return true;
                    }
                }
            }
            this.lastKeyCode = keyCode;
            keyPressed(keyToAction(keyCode));
        }
        // Consumes BACK and MENU so the system does not act on them.
        if (keyCode == 4 || keyCode == 82) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override // android.view.KeyEvent.Callback
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            this.backKeyDown = false;
        }
        if (keyCode == 82) {
            this.menuKeyDown = false;
        }
        if (keyCode == 24) {
            this.isSoundOn = false;
        }
        if (keyCode == 25) {
            this.isWaiting = false;
        }
        this.lastKeyCode = -1;
        if ((event.getSource() & 1025) == 1025 || (event.getSource() & 16777232) == 16777232) {
            Log.i("MyTrace", "onKeyUp by Joystick key=" + keyCode);
            if (keyCode == 4) {
                this.dialogPending = false;
            }
            // Remaps the keys the same way as onKeyDown, so each release matches its press.
            if (keyCode == 4 || (keyCode == 23 && (event.getSource() & 1025) == 1025)) {
                keyCode = 97;
            }
            keyReleased(keyToAction(keyCode));
        }
        // Any key release clears hoverEnemy and cellWeight.
        this.hoverEnemy = -1;
        this.cellWeight = -1;
        if (keyCode == 4) {
            this.backCounter = 0;
        }
        if (keyCode == 4 || keyCode == 82) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        // A touch, other than a release, while isDirty is set, or any touch while the overlay is
        // shown, only closes the overlay.
        if ((event.getAction() != 1 && this.isDirty) || this.activity.overlayVisible) {
            this.isDirty = false;
            releaseResources();
            this.activity.hideOverlay();
            return true;
        } else if (painter == null) {
            return true;
        } else {
            if (this.lastTouchTime != 0) {
                this.lastTouchTime = System.currentTimeMillis();
            }
            float[] fArr = new float[4];
            float[] fArr2 = new float[4];
            int actionStatus = event.getAction();
            fArr[0] = event.getX();
            fArr2[0] = event.getY();
            int actionStatus2 = 0;
            int pointerCount = 1;
            // Multi-touch tracking through indexOfStage is used only when frameDelay2 is at least
            // 5. Otherwise a single pointer is taken from the event.
            if (this.frameDelay2 >= 5) {
                actionStatus = this.indexOfStage.handleEvent(event);
                if (actionStatus == 3) {
                    return true;
                }
                pointerCount = this.indexOfStage.getPointerCount();
                actionStatus2 = this.indexOfStage.findSlot();
                this.indexOfStage.fillCoordinates(fArr, fArr2);
            }
            // screen coordinates to game coordinates
            for (int i2 = 0; i2 < pointerCount; i2++) {
                // Maps screen to game coordinates by removing the view offset and the scaled
                // margin, then dividing by the scale. With offsetX 10, helpIndex 20 and scale3 2,
                // screen x 110 gives (110 - 10 - 40) / 2 = 30. Y is computed the same way and then
                // shifted up by 2 more units.
                fArr[i2] = ((fArr[i2] - ((float) this.offsetX)) - (((float) this.helpIndex) * this.scale3)) / this.scale3;
                fArr2[i2] = (((fArr2[i2] - ((float) this.offsetY)) - (((float) this.bottomEdge) * this.scale3)) / this.scale3) - ((float) 2);
                if (this.mode != -10340) {
                    fArr[i2] = (float) adjustForCurve((int) fArr[i2]);
                    fArr2[i2] = (float) curveOffset((int) fArr2[i2]);
                }
            }
            // Waits in 5 ms steps while the painter is locked. After about 180 steps, roughly 0.9
            // s, the lock is forced open so touch handling cannot hang.
            for (int i3 = 0; painter.isLocked(); i3++) {
                sleepQuietly(5);
                if (i3 > 180) {
                    Log.i("MyTrace", "Force unlock!!!");
                    painter.forceUnlock();
                }
            }
            // handleTouch gets up to 4 attempts with a 25 ms pause after each failure, then the
            // event is dropped.
            for (int i4 = 0; !handleTouch(actionStatus, actionStatus2, pointerCount, fArr, fArr2); i4++) {
                sleepQuietly(25);
                if (i4 > 2) {
                    break;
                }
            }
            return true;
        }
    }

    @Override // android.view.View
    public boolean onTrackballEvent(MotionEvent event) {
        this.trackballX = event.getX();
        this.densityScale = event.getY();
        switch (event.getAction()) {
            case 0:
                this.hasWon = true;
                keyPressed(1);
                break;
            case 1:
                this.hasWon = false;
                keyReleased(1);
                break;
            case 2:
                int direction = 0;
                if ((this.trackballX > 0.0f ? this.trackballX : -this.trackballX) > (this.densityScale > 0.0f ? this.densityScale : -this.densityScale)) {
                    if (this.trackballX > 0.0f) {
                        direction = 5;
                    } else if (this.trackballX < -0.0f) {
                        direction = 4;
                    }
                } else if (this.densityScale > 0.0f) {
                    direction = 3;
                } else if (this.densityScale < -0.0f) {
                    direction = 2;
                }
                long currentTime = System.currentTimeMillis();
                int i2 = 1000;
                if (direction == this.animFrame) {
                    i2 = (int) (currentTime - this.lastTickTime);
                }
                if (i2 <= 25) {
                    i2 = 25;
                }
                // Faster rolls in the same direction give a bigger step. A 25 ms gap (the floor)
                // gives 100/25+1 = 5 and a 50 ms gap gives 3. A change of direction starts at 1000
                // ms, which gives 1.
                int angle = (100 / i2) + 1;
                if (handleTrackball(direction, this.trackballX, this.densityScale, angle)) {
                    this.animFrame = direction;
                    this.lastTickTime = currentTime;
                    break;
                } else {
                    this.lastTickTime = currentTime;
                    // When handleTrackball declines the move, the cursor moves at most once per
                    // 100 ms.
                    if (currentTime - this.lastTrackballTime > 100) {
                        cursorMoved(direction);
                        this.animFrame = direction;
                        this.lastTrackballTime = currentTime;
                        break;
                    }
                }
                break;
        }
        return true;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The loop runs only while gameThread is non-null, so clearing that field stops it.
        while (this.gameThread == null) {
            sleepQuietly(50);
        }
        drawSplash();
        // Creates the zero-filled working files before any data is loaded.
        AssetStreams.createZeroedFile("0", 343500);
        AssetStreams.createZeroedFile("1", 60500);
        AssetStreams.createZeroedFile("2", 18000);
        initGraphics();
        setupRenderOrder();
        if ((this.flags2 & 16) != 0) {
            this.activity.applyOption(true);
        }
        initSound();
        initData();
        clearHandlers();
        loadSettings();
        startGame();
        int sleepDelay = 35;
        while (this.gameThread != null) {
            long startTime = System.currentTimeMillis();
            sleepQuietly(sleepDelay);
            pollInput();
            // Tells the painter once for each change of mode.
            if (this.hudWidth != this.mode) {
                this.hudWidth = this.mode;
                painter.sendEvent(1);
            }
            checkClock();
            updateTimers();
            updateTimersAndHit();
            updateState();
            // In modes 0 and 1 the slot flags are updated after drawMenu; in other modes they are
            // updated before it.
            if (!(this.mode == 0 || this.mode == 1)) {
                updateSlotFlags();
            }
            drawMenu();
            if (this.mode == 0 || this.mode == 1) {
                updateSlotFlags();
            }
            if (this.cooldown > 0) {
                this.cooldown--;
            }
            if (this.dialogResult != 0) {
                painter.sendEvent(3);
                showDialog(this.dialogResult, this.pendingText);
                this.dialogResult = 0;
            }
            int eIndex2 = findPendingEvent();
            if (eIndex2 != -1) {
                this.eventPending[eIndex2] = false;
                int touchAction = eventToAction(eIndex2);
                // A pending event is still cleared during cooldown, but its action is then
                // skipped.
                if (touchAction != -1 && this.cooldown == 0) {
                    this.insideUpdate = true;
                    handleTap(0, touchAction);
                    this.insideUpdate = false;
                }
            }
            int eIndex3 = findFlaggedStage();
            if (eIndex3 != -1) {
                this.eventFlags[eIndex3] = false;
                this.insideUpdate = true;
                handleTap(1, eIndex3);
                this.insideUpdate = false;
            }
            if (this.exitRequested) {
                handleTap(3, 0);
                finishSession();
                this.exitRequested = false;
                this.checkpointReached = true;
            }
            if (this.hasTimeLimit) {
                if (this.maxCost == 0) {
                    handleTap(3, 0);
                }
                playLevel();
                this.hasTimeLimit = false;
                this.checkpointReached = true;
            }
            if (this.checkpointReached || this.canRetreat) {
                this.checkpointReached = false;
                this.canRetreat = false;
                handleTap(3, 0);
            }
            if (this.deferredRedraw) {
                this.deferredRedraw = false;
                flushSoundEvents();
                flushPendingActions();
            }
            this.finished2 = false;
            if (this.canSave) {
                this.canSave = false;
                restartStage();
            }
            if (this.hideButtonsRequested) {
                this.hideButtonsRequested = false;
                // Hides buttons 4 to 6 as one batched painter update under the shared lock.
                synchronized (SyncLock.lock) {
                    painter.beginUpdate();
                    setButtonVisible(4, false);
                    setButtonVisible(5, false);
                    setButtonVisible(6, false);
                    painter.endUpdate();
                }
            }
            long endTime = System.currentTimeMillis();
            long diff = endTime - startTime;
            int sleepDelay2 = 35;
            // count down the active timers and fire the expired ones
            for (int i2 = 0; i2 < 7; i2++) {
                if (this.enemyUnlocked[i2]) {
                    int[] iArr = this.buttonHeights;
                    iArr[i2] = (int) (((long) iArr[i2]) - diff);
                    if (this.buttonHeights[i2] < 15) {
                        if (this.enemyVisible[i2]) {
                            if (this.buttonHeights[i2] < -100) {
                                this.buttonHeights[i2] = -100;
                            }
                            int[] iArr2 = this.buttonHeights;
                            iArr2[i2] = iArr2[i2] + this.buttonWidths[i2];
                        } else {
                            this.enemyUnlocked[i2] = false;
                        }
                        this.confirmed3 = true;
                        handleTap(2, i2);
                        this.confirmed3 = false;
                    }
                    if (sleepDelay2 > this.buttonHeights[i2]) {
                        sleepDelay2 = this.buttonHeights[i2];
                    }
                }
            }
            sleepDelay = sleepDelay2 < 15 ? 15 : sleepDelay2;
            long endTime2 = System.currentTimeMillis();
            long diff2 = endTime2 - endTime;
            // Also charges the time spent running the handlers above, so that time is not lost
            // from the countdowns.
            for (int i3 = 0; i3 < 7; i3++) {
                if (this.enemyUnlocked[i3]) {
                    int[] iArr3 = this.buttonHeights;
                    iArr3[i3] = (int) (((long) iArr3[i3]) - diff2);
                }
            }
            expireTimer(endTime2);
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("MyTrace", "surfaceChanged is called!");
        // While sizeLocked is set, surface size changes are ignored.
        if (!this.sizeLocked) {
            setupSurface(width, height);
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("MyTrace", "surfaceCreated is called!");
        isLoaded2 = false;
        // The first creation starts the game thread with a 1 MiB stack. A surface created again
        // later only resumes the painter.
        if (this.gameThread == null) {
            setupSurface(getWidth(), getHeight());
            this.gameThread = new Thread(new ThreadGroup("main"), this, "name", 1048576);
            this.gameThread.start();
            return;
        }
        painter.resume();
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("MyTrace", "surfaceDestroyed is called!");
        isLoaded2 = true;
    }
}
