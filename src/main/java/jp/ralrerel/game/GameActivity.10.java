package jp.ralrerel.game;

import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class GameActivity extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {

    public static GameCanvas screenCanvas;
    private boolean soundEnabled;
    private long lastFrameTime;
    private int cellWeight;
    private int[] activeCounts;
    private int frameCount;
    private int levelCounter;
    private int tickCount;
    private boolean paused;
    private int latestWaveKind;
    private int scrollX;
    private boolean vibrationEnabled;
    private int latestWaveLevel;
    private boolean autoSaveEnabled;
    private BitmapBuffer titleImage;
    private boolean isInMenu;
    private boolean tutorialShown;
    private BitmapBuffer backgroundImage;
    private int scrollY;
    private boolean initialized;
    private int difficulty2;
    private String statusText;
    private boolean surfaceReady;
    private boolean needsRedraw;
    private boolean cancelPending;
    private int[] waveKinds;
    private boolean speedUp;
    private int waveKindCount;
    private BitmapBuffer panelImage;
    private int filterMode;
    private int selectedIndex;
    private BitmapBuffer cursorImage;
    private boolean showGrid;
    private int stage;
    private BitmapBuffer fontImage;
    private BitmapBuffer mapImage;
    private long hoverStartTime;
    private int menuIndex;
    private BitmapBuffer unitImage;
    private int itemTotal;
    private int money;
    private int cursorX2;
    private BitmapBuffer iconSheet;
    private boolean backPending;
    private boolean showRange;
    private boolean confirmPending;
    private BitmapBuffer effectImage;
    private int menuTop;
    private volatile boolean isRunning;
    public int orientation;
    private float scale;
    private BitmapBuffer frameImage;
    private boolean isGameOver;
    private int menuCount;
    private int dialogState;
    private BitmapBuffer logoImage;
    private int dialogTimer;
    private GameCanvas painter;
    public int displayMode;
    private boolean loadPending;
    private BitmapBuffer menuImage;
    private int waitTimer;
    private int playerLevel;
    public int flags2;
    private BoeiU activity;
    public int brightness;
    private int enemyCount;
    private int colorValue;
    public int dailyCounter;
    private int gameSpeed;
    private int waveStage;
    private int configLow;
    private int configHigh;
    private BitmapBuffer tileImage;
    private int firstCityCount;
    private int volume;
    private int lastKeyCode;
    private int touchStartX;
    private boolean saveDirty;
    private int touchStartY;
    private int secondCityCount;
    private int waveCounter;
    private BitmapBuffer buttonImage;
    private int thirdCityCount;
    private int boardX;
    private int lineMode;
    private int boardY;
    private boolean hasBoss;
    private int hoverEnemy;
    private int boxWidth;
    private boolean checkpointReached;
    private int scoreTotal;
    private int boardHeight;
    private boolean touchLocked;
    private boolean commentSaved;
    private boolean hasCursor;
    private boolean menuOpen;
    private int step;
    private int baseOffset;
    private boolean helpOpen;
    private int selectedLevel2;
    private String keyName;
    private int keyTicks;
    private boolean keyHandled;
    private int blinkTimer;
    private int animY;
    private boolean resumePending;
    private int messageIndex;
    private int[] unitKind;
    private int[] cellCosts;
    private int[] enemyX;
    private int[] enemyY;
    private int[] cellFlags;
    private int[] cellX;
    private int[] cellY;
    private int[] unitHp;
    private int[] enemyKind;
    private final String[][] unitNames2;
    private final int[][] unitStats;
    private int[] dirtyRows;
    SoundClip bgmPlayer;
    SoundClip sePlayer;
    private int[][] mapCells;
    private int[] mapRow;
    private int[][] routeTable;
    private int[][] costTable;
    private int[][] rangeTable;
    private int[] waveUnitKind;
    private int[] waveUnitWave;
    private int[] waveUnitLevel;
    private int[] waveUnitState;
    private int[] waveUnitPhase;
    private int[] waveUnitX;
    private int[] waveUnitY;
    private long[] waveUnitHp;
    private int[] waveUnitMode;
    private int[] waveUnitCounter;
    private final String[][] waveUnitNames;
    private final int[][] waveUnitStats;
    private final String[] helpTexts;
    final String[] messages;
    private Thread gameThread;
    private int[] buttonX;
    private int[] buttonY;
    private boolean[] buttonEnabled;
    private int[] buildIds;
    private int[] buildX;
    private int[] pointerX;
    private int[] pointerY;
    private int[] effectX;
    private int[] effectY;
    private int[] idTable;
    private int[] buttonStates;
    private long[] deadlines;
    private int mode;
    private String[] endMessages;

    private void stopGame() {
        // mode is set to -4 before release. showExitScreen sets the same value before exitApp.
        mode = -4;
        activity.release();
        gameThread = null;
    }

    private boolean isSpecialKind(int kind) {
        return kind == 7 || kind == 9 || kind == 12 || kind == 20 || kind == 24;
    }

    private boolean spawnNextWave() {
        int wave;
        if (waveCounter == 0) {
            wave = getFirstWave(waveStage);
        } else {
            if (waveCounter >= getLastWave(waveStage)) {
                return false;
            }
            wave = waveCounter + 1;
        }
        waveCounter = wave;
        // Kinds cycle through waveKinds, and the level rises once per full cycle. Example: with
        // waveKindCount 5, wave 7 uses waveKinds[1] at level 2.
        int kind = waveKinds[(waveCounter - 1) % waveKindCount];
        int level = (waveCounter - 1) / waveKindCount + 1;
        int hp = waveUnitStats[kind][1];
        long life = computeWaveHp(kind, level);
        int required = waveUnitStats[kind][3];
        // A wave is placed whole or not at all. The counter steps back by one so this wave number
        // can come up again on a later call. The loop below relies on this check for a free slot
        // per unit.
        if (freeWaveCount() < required) {
            waveCounter--;
            return false;
        }
        for (int k = 0; k < required; k++) {
            int slot = findFreeWaveSlot();
            waveUnitKind[slot] = kind;
            waveUnitWave[slot] = waveCounter;
            waveUnitLevel[slot] = level;
            waveUnitState[slot] = 12;
            waveUnitPhase[slot] = 0;
            // Units of one wave start in a row 2000 apart from x 25000, e.g. 25000, 27000 and
            // 29000 for three.
            waveUnitX[slot] = k * 2000 + 25000;
            waveUnitY[slot] = 1000;
            waveUnitHp[slot] = life;
            waveUnitMode[slot] = 2;
            waveUnitCounter[slot] = 0;
        }
        latestWaveKind = kind;
        latestWaveLevel = level;
        showWaveMessage(waveUnitNames[kind][0] + "(LV" + level + ",HP=" + formatWaveHp(life) + ")", 40);
        return true;
    }

    /** flags bit 1: thick line, bit 2: keep the full length */
    private void drawLineWithFlags(int x1, int y1, int x2, int y2, int color, int flags) {
        painter.setColor(color);
        int dx = x1 - x2;
        if (dx <= 0) dx = -dx;
        int dy = y1 - y2;
        if (dy <= 0) dy = -dy;
        // dx and dy come from the untrimmed ends, so the thickness choice below uses the full
        // length. Lines whose squared length exceeds 40 keep only their middle third: (0,0)-(30,0)
        // is drawn from x 10 to 20.
        if ((flags & 2) == 0 && dx * dx + dy * dy > 40) {
            int offsetX = (x2 - x1) / 3;
            int offsetY = (y2 - y1) / 3;
            x1 += offsetX;
            y1 += offsetY;
            x2 -= offsetX;
            y2 -= offsetY;
        }
        // Thick lines add pixels across the main direction. Mostly horizontal lines (dy < dx/2)
        // get one row above. Steep lines (dx < dy/2) get one column to the right. Diagonals get
        // columns on both sides.
        if ((flags & 1) != 0 && lineMode == 0) {
            if (dx >= dy / 2) {
                if (dy < dx / 2) {
                    painter.drawLine(x1, y1 - 1, x2, y2 - 1);
                    painter.drawLine(x1, y1, x2, y2);
                    return;
                }
                painter.drawLine(x1 - 1, y1, x2 - 1, y2);
            }
            painter.drawLine(x1, y1, x2, y2);
            painter.drawLine(x1 + 1, y1, x2 + 1, y2);
            return;
        }
        painter.drawLine(x1, y1, x2, y2);
    }

    private void drawIconFrom(GameCanvas target, int x, int y, int col, int row) {
        // The pattern index is built with 16 per row, but the sheet is read as 12 cells of 20 px
        // per row. Example: col 3, row 1 gives pattern 19 and source (140, 20).
        int pattern = row * 16 + col;
        // painter points at target only for the draw and is restored afterwards, so the caller's
        // painter is unchanged.
        GameCanvas old = painter;
        painter = target;
        int px = pattern % 12;
        int py = pattern / 12;
        target.drawRegion(iconSheet, x, y, px * 20, py * 20, 20, 20);
        painter = old;
    }

    private void drawStatusPanel() {
        drawFrame(4, 24, 232, 212);
        drawLabeledValue("ステージ名", getStageName(stage), 34);
        drawLabeledValue("クリア条件", getClearCondition(stage), 50);
        // The level is shown as at least 1.
        drawLabeledValue("所持資金/LV", money + "/" + (playerLevel <= 1 ? 1 : playerLevel), 66);
        drawLabeledValue("生存敵数", "" + countLiveEnemies(), 82);
        drawLabeledValue("個別都市数", firstCityCount + "個/" + secondCityCount + "個/" + thirdCityCount + "個", 108);
        // The three counts are added as integers before "個" is appended. Putting a string first
        // would concatenate the digits instead.
        drawLabeledValue("総都市数", firstCityCount + secondCityCount + thirdCityCount + "個", 124);
        drawLabeledValue("最新の敵情報", "", 150);
        // kind 12 means no enemy has appeared yet
        drawLabeledValue("名前", baseOffset == 12 ? "--" : unitNames2[baseOffset][0], 166);
        drawLabeledValue("敵LV", baseOffset == 12 ? "--" : "" + selectedLevel2, 182);
        drawLabeledValue("体力", baseOffset == 12 ? "--" : "" + computeHp(baseOffset, selectedLevel2), 198);
        drawLabeledValue("収益", baseOffset != 12 ? "" + computeReward(baseOffset, selectedLevel2) : "--", 214);
    }

    private void drawStatChangeSecondary(String label, int oldValue, int newValue, int y) {
        StringBuilder delta = new StringBuilder();
        // The delta is added whenever newValue is nonzero, even when oldValue shows as "--". Equal
        // values give "(+0)". Example: 10 → 7 shows "(-3)".
        if (newValue != 0) {
            delta.append(oldValue <= newValue ? "(+" : "(-").append(Math.abs(newValue - oldValue)).append(")");
        }
        // Values of zero or below show as "--" here, whereas drawStatChange does so only for
        // exactly zero.
        drawTextSecondary(label + " " + (oldValue <= 0 ? "  --" : padLeft(oldValue, 4)) + " → " + (newValue > 0 ? padLeft(newValue, 4) : "  --") + delta, 44, y);
    }

    private void showExitScreen() {
        SoundClip clip = bgmPlayer;
        if (clip != null) {
            clip.stop();
        }
        beginFrame();
        fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        drawCenteredText("終了処理中...", 80, Color.rgb(255, 255, 255));
        endFrame();
        // The shutdown frame stays up 100 ms before saveData runs. An interrupted sleep is
        // ignored.
        try {
            Thread.sleep(100L);
        } catch (Exception ignored) {}
        saveData();
        beginFrame();
        // The index is always even because endMessages is read in pairs: the note here and the
        // link at messageIndex + 1 in updateTimersAndHit.
        messageIndex = randomBelow(10) * 2;
        setRequestParam(1, "ｱｸｾｽ");
        setRequestParam(2, "");
        fetchNews();
        fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        drawCenteredText("アプリを終了しました", 80, Color.rgb(255, 255, 255));
        drawCenteredText("ミニお知らせ", 120, Color.rgb(255, 255, 255));
        drawCenteredNote(endMessages[messageIndex], 150, Color.rgb(255, 255, 255));
        endFrame();
        mode = -4;
        exitApp();
    }

    private int findIndexOf(int id) {
        for (int i = 0; i < enemyCount; i++) {
            if (idTable[i] == id) return i;
        }
        // Returns 0 both for a match in slot 0 and when no id matches within the first enemyCount
        // entries.
        return 0;
    }

    private String describeDisplayState() {
        // 65535 (all sixteen low bits) counts as fully shown, 0 as none shown, and anything else
        // as partial.
        return colorValue == 65535 ? "全て表示済" : (colorValue == 0 ? "表示未" : "一部表示済");
    }

    private boolean finishIfPending(int code) {
        if (cancelPending) {
            cancelPending = false;
            // A pending cancel resets the painter before the menu code runs. dispatchMenu runs in
            // both cases; the result only reports whether a cancel was consumed.
            painter.reset();
            dispatchMenu(code);
            return true;
        }
        dispatchMenu(code);
        return false;
    }

    private void loadConfig() {
        resetHover();
        try {
            // The field order must match the writer: six ints, three x/y pairs, the device name,
            // 15 longs, then 50 ints. Any exception skips the rest, keeps the values read so far,
            // and the clamping below still runs.
            DataInputStream in = AssetStreams.openSaveDataInput("config", 0);
            orientation = in.readInt();
            flags2 = in.readInt();
            brightness = in.readInt();
            dailyCounter = in.readInt();
            configLow = in.readInt();
            configHigh = in.readInt();
            for (int i = 0; i < 3; i++) {
                buttonX[i] = in.readInt();
                buttonY[i] = in.readInt();
            }
            String savedKind = in.readUTF();
            for (int i = 0; i < 15; i++) deadlines[i] = in.readLong();
            for (int i = 0; i < 50; i++) buttonStates[i] = in.readInt();
            in.close();
            Log.i("MyTrace", "andConfigOrient = " + orientation + " kishu = " + savedKind + " getConfigKishu() = " + getDeviceName());
            // On API 23 and later, a config saved on another device resets orientation and the
            // button offsets. An empty saved name keeps them.
            if (Build.VERSION.SDK_INT >= 23 && !savedKind.equals("") && !savedKind.equals(getDeviceName())) {
                Log.i("MyTrace", "Init Config!");
                orientation = 0;
                for (int i = 0; i < 3; i++) {
                    buttonX[i] = 0;
                    buttonY[i] = 0;
                }
            }
        } catch (Exception ignored) {}

        // Codes 3, 4, 5 and 7 are folded into 2 or 6 with a flag bit set in flags2, before the
        // range clamp.
        switch (orientation) {
            case 3: flags2 |= 0x80; orientation = 2; break;
            case 4: flags2 |= 0x200; orientation = 2; break;
            case 5: flags2 |= 0x100; orientation = 2; break;
            case 7: flags2 |= 0x80; orientation = 6; break;
        }

        // orientation is clamped to 0..8 and brightness to 0..1.
        orientation = orientation >= 8 ? 8 : orientation;
        orientation = orientation <= 0 ? 0 : orientation;
        brightness = brightness >= 1 ? 1 : brightness;
        brightness = brightness <= 0 ? 0 : brightness;

        // Offsets whose magnitude exceeds 16 reset to 0; others keep their sign.
        for (int i = 0; i < 3; i++) {
            int x = buttonX[i];
            if (x <= 0) x = -x;
            if (x > 16) buttonX[i] = 0;
            int y = buttonY[i];
            if (y <= 0) y = -y;
            if (y > 16) buttonY[i] = 0;
        }
    }

    private void handleMenuCommand(int code) {
        switch (code) {
            case 1:
                isInMenu = false;
                // Acts on the value stored for the selected row. Values not listed only close the
                // menu.
                switch (dirtyRows[cursorX2]) {
                    case 5: showCancelMenu(); break;
                    case 4: adjustSpeedLabel(false); break;
                    case 3: adjustSpeedLabel(true); break;
                    case 2: showExit(); break;
                    case 10: closeDialog(); break;
                    case 1: toggleAutoBattle(true); break;
                    case 0: toggleAutoBattle(false); break;
                    case 9: goBack(); break;
                }
                break;
            case 2:
                // Up and down wrap around: 0 goes to itemTotal - 1, and the last row goes to 0.
                // With itemTotal 0, up leaves cursorX2 at -1.
                cursorX2 = (cursorX2 <= 0 ? itemTotal : cursorX2) - 1;
                break;
            case 3:
                cursorX2 = cursorX2 < itemTotal - 1 ? cursorX2 + 1 : 0;
                break;
            case 6:
                setRunning(!paused);
                break;
            case 7:
                showMenu();
                break;
            default:
                // Unhandled codes clear keyHandled, so the key counts as not consumed.
                keyHandled = false;
                break;
        }
    }

    private void updateTimersAndHit() {
        checkDelayElapsed();
        if (isGameOver) return;
        // A pending back expires 8000 ms after hoverStartTime and ends the game with a checkpoint.
        if (backPending && System.currentTimeMillis() - hoverStartTime >= 8000L) {
            backPending = false;
            isGameOver = true;
            checkpointReached = true;
        }
        if (mode == 0 || mode == 1) {
            // Tapping inside the board box while back is pending opens the link paired with the
            // shown note.
            if (buttonEnabled[0] && backPending) {
                int px = pointerX[0], py = pointerY[0];
                if (inRect(boardX, boardX + boxWidth, boardY, boardY + boardHeight, px, py)) {
                    String[] file = {endMessages[messageIndex + 1]};
                    openUrl(file[0]);
                }
            }
            if (mode == 1 || hasBoss) {
                if (hasCursor || helpOpen || animY <= 82) {
                    backPending = false;
                    isGameOver = true;
                    checkpointReached = true;
                }
            }
        } else if (backPending) {
            backPending = false;
            isGameOver = true;
        }
    }

    private void updateHover(int x, int y, int index) {
        // buildIds, hoverEnemy and cellWeight use -1 for nothing hovered. Leaving or changing the
        // hovered item first redraws the old one unhighlighted inside a beginDraw/endDraw pair.
        if (!buttonEnabled[index]) return;
        if (!checkHit(x, y, index)) {
            int hit = findHitIndex(x, y, index);
            if (hit != -1) {
                if (hit != buildIds[index]) {
                    if (buildIds[index] != -1) {
                        screenCanvas.beginDraw();
                        setButtonVisible(buildIds[index], false);
                        screenCanvas.endDraw();
                        handleScrollKey(buildIds[index]);
                        setFade(buildX[index]);
                    }
                    placeTower(x, y, index);
                }
            } else if (buildIds[index] != -1) {
                screenCanvas.beginDraw();
                setButtonVisible(buildIds[index], false);
                screenCanvas.endDraw();
                handleScrollKey(buildIds[index]);
                setFade(buildX[index]);
                buildIds[index] = -1;
            }
        }

        // Only pointer 0 also tracks options and buttons.
        if (index == 0) {
            int opt = hitTestOption(x, y);
            if (opt != -1) {
                if (opt != hoverEnemy) placeTower(x, y, 0);
            } else if (hoverEnemy != -1) {
                checkpointReached = true;
                hoverEnemy = -1;
            }
            int button = hitTestButton(x, y, true);
            if (button != -1) {
                if (button != cellWeight) {
                    if (cellWeight != -1) {
                        screenCanvas.beginDraw();
                        drawEntryById(cellWeight, false);
                        screenCanvas.endDraw();
                    }
                    placeTower(x, y, 0);
                }
            } else if (cellWeight != -1) {
                screenCanvas.beginDraw();
                drawEntryById(cellWeight, false);
                screenCanvas.endDraw();
                cellWeight = -1;
            }
        }
    }

    private boolean isCommandKind(int kind) {
        return kind == 6 || kind == 10;
    }

    private boolean spawnStageUnit(int index) {
        int wave = index + 1;
        // Same cycling as spawnNextWave: with levelCounter 4, index 9 gives wave 10, kind
        // activeCounts[1], at level 3.
        int kind = activeCounts[index % levelCounter];
        int level = index / levelCounter + 1;
        int hp = unitStats[kind][1];
        int cost = computeHp(kind, level);
        int required = unitStats[kind][3];
        // All required units are placed or none; nothing changes when slots run short.
        if (freeCount() < required) return false;
        for (int k = 0; k < required; k++) {
            int slot = findFreeSlot();
            unitKind[slot] = kind;
            cellCosts[slot] = wave;
            enemyX[slot] = level;
            enemyY[slot] = 12;
            cellFlags[slot] = 0;
            cellX[slot] = k * 2000 + 25000;
            cellY[slot] = 1000;
            unitHp[slot] = cost;
            enemyKind[slot] = 2;
        }
        // The status panel reads baseOffset and selectedLevel2, so it shows this unit from now on.
        baseOffset = kind;
        selectedLevel2 = level;
        showMessage(unitNames2[kind][0] + "(LV" + level + ",HP=" + formatCost(cost) + ")", 40);
        return true;
    }

    private void drawLineWithFlag(int x1, int y1, int x2, int y2, int color, boolean soften) {
        painter.setColor(color);
        int dx = x1 - x2;
        if (dx <= 0) dx = -dx;
        int dy = y1 - y2;
        if (dy <= 0) dy = -dy;
        // Here trimming to the middle third always applies. Thickening needs soften and
        // difficulty2 == 0.
        if (dx * dx + dy * dy > 40) {
            int offsetX = (x2 - x1) / 3;
            int offsetY = (y2 - y1) / 3;
            x1 += offsetX;
            y1 += offsetY;
            x2 -= offsetX;
            y2 -= offsetY;
        }
        if (soften && difficulty2 == 0) {
            if (dx >= dy / 2) {
                if (dy < dx / 2) {
                    painter.drawLine(x1, y1 - 1, x2, y2 - 1);
                    painter.drawLine(x1, y1, x2, y2);
                    return;
                }
                painter.drawLine(x1 - 1, y1, x2 - 1, y2);
            }
            painter.drawLine(x1, y1, x2, y2);
            painter.drawLine(x1 + 1, y1, x2 + 1, y2);
            return;
        }
        painter.drawLine(x1, y1, x2, y2);
    }

    private void drawSpriteFrom(GameCanvas target, int x, int y, int col, int row) {
        int pattern = row * 16 + col;
        GameCanvas old = painter;
        painter = target;
        int px = pattern % 12;
        int py = pattern / 12;
        target.drawRegion(buttonImage, x, y, px * 20, py * 20, 20, 20);
        painter = old;
    }

    private void showStartPrompt() {
        drawYesNoDialog(44, 106, 152, 48, commentSaved);
        drawPrompt("開始して良いですか？", 114);
    }

    private void drawStatChange(String label, int oldValue, int newValue, int y) {
        StringBuilder delta = new StringBuilder();
        if (newValue != 0) {
            delta.append(oldValue <= newValue ? "(+" : "(-").append(Math.abs(newValue - oldValue)).append(")");
        }
        drawText(label + " " + (oldValue == 0 ? "  --" : padLeft(oldValue, 4)) + " → " + (newValue != 0 ? padLeft(newValue, 4) : "  --") + delta, 44, y);
    }

    private String[] splitByChar(char delimiter, String source) {
        // Padding with 22 delimiters ends every field, including the last one in source, with a
        // delimiter, and guarantees at least 22 entries. Fields absent from source come back as
        // empty strings. Example: "a,b" gives 23 entries: "a", "b" and 21 empty strings.
        for (int i = 0; i < 22; i++) source = source + delimiter;
        int length = 0;
        int index = source.indexOf(delimiter);
        while (index >= 0) {
            length++;
            index = source.indexOf(delimiter, index + 1);
        }
        String[] result = new String[length];
        index = source.indexOf(delimiter);
        int start = 0;
        int part = 0;
        while (index >= 0) {
            result[part++] = source.substring(start, index);
            start = index + 1;
            index = source.indexOf(delimiter, start);
        }
        return result;
    }

    private byte[] readAllBytes(InputStream in) throws IOException {
        byte[] buffer = new byte[65535];
        int offset = 0;
        int read;
        // At most 65535 bytes are returned. Once the buffer is full, the read asks for zero bytes,
        // gets 0 back and the loop ends, so longer input is cut at that size.
        while ((read = in.read(buffer, offset, buffer.length - offset)) > 0) {
            offset += read;
        }
        byte[] trimmed = new byte[offset];
        System.arraycopy(buffer, 0, trimmed, 0, offset);
        return trimmed;
    }

    private String describeFilterState() {
        // Same rule, with 127 (all seven low bits) as the full set.
        return filterMode == 127 ? "全て表示済" : (filterMode == 0 ? "表示未" : "一部表示済");
    }

    private void postMessage(String text, int delay) {
        screenCanvas.flush();
        screenCanvas.setStyle(12);
        keyName = text;
        keyTicks = delay;
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // keyName is read when the runnable runs on the handler's thread, not when it is
                // posted. A later postMessage before then shows the newer text.
                showTextInputDialog(keyName);
            }
        });
    }
}
