package jp.ralrerel.game;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Game view driving its own loop. Fields come in two parallel sets, plain and alt-prefixed, each
 * with matching handlers; menuBusy is shared by both.
 */
class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private int frameCounter;
    private int dialogPrice;
    private int viewOffset;
    private int stageMenuCursor;
    private int stageScore;
    private boolean bonusFlag;
    private int modeLevel;
    private int altCol;
    private boolean stageFlag;
    private long startTime;
    private int modeStage;
    private int altRow;
    private long lastTime;
    private boolean restarted;
    private boolean altToggleState;
    private int baseInterval;
    private int scrollY;
    private int scrollX;
    private String statusText;
    private int sceneId;
    private int cursorTimer;
    private int altTurnCount;
    private int altWave;
    private boolean soundOn;
    private boolean vibrateOn;
    private String altPendingTextA;
    private int bestScore;
    private int altEnemyCount;
    private String altPendingTextB;
    private boolean altFlushRequested;
    private int menuTop;
    private int savedStageGroup;
    private boolean soundLoaded;
    private long lastTick;
    private boolean paused;
    private int touchX;
    private int touchY;
    private BitmapBuffer unitImage;
    private long pauseTime;
    private int altScore;
    private BitmapBuffer mapImage;
    private boolean freeMode;
    private int dragX;
    private int dragY;
    private BitmapBuffer enemyImage;
    private boolean touching;
    private int altStageNumber;
    private BitmapBuffer iconImage;
    private boolean savedFreeMode;
    private boolean showGrid;
    private boolean toggleState;
    private boolean menuOpen;
    private int altMoney;
    private boolean stageEnded;
    private boolean dataSaved;
    private boolean dataLoaded;
    private boolean altKeepPlacing;
    private BitmapBuffer overlayImage;
    private boolean resumeAvailable;
    private GameCanvas canvas;
    private int cursorBlink;
    private int altStageGroup;
    private String pendingTextA;
    private int altSelectedUnit;
    private String pendingTextB;
    private int stageLimit;
    private int effectTimer;
    private int stageGroup;
    private int stageNumber;
    private byte dataVersion;
    private int savedStageNumber;
    private int defeatCount;
    private int hintIndex;
    private int townCount;
    private int enemyTimer;
    private int money;
    private int messageTimer;
    private boolean tutorialShown;
    private int altRows;
    private int capitalCount;
    private int gameProgress;
    private int richCityCount;
    private int animPhase;
    private boolean puzzleMode;
    private boolean autoSave;
    private int altAnimPhase;
    private int mapIndex;
    private boolean savedCustomFunds;
    private int unitMenuSize;
    private boolean restartPending;
    private boolean loadPending;
    private boolean customFunds;
    private int unitMenuCursor;
    private boolean musicOn;
    private boolean flushRequested;
    private int cursorCol;
    private boolean showPrice;
    private int frame;
    private int cursorRow;
    private boolean keepPlacing;
    private int altTurnTimer;
    private boolean menuBusy;
    private int highWave;
    private int selectedUnit;
    private int bestWave;
    private int dialogUnitType;
    private int dialogUnitLevel;
    public int totalScore;
    private int[][] altTerrain;
    private int[][] altUnits;
    private int[][] altUnitTargets;
    private int[][] altUnitStrength;
    private int[] clearScores;
    final String[] helpTexts;
    private final String[][] enemyNames;
    final int[] unitLimits;
    private final int[][] altUnitData;
    private int[] enemyKinds;
    private int[] enemyLevels;
    private final int[][] enemyData;
    private final String[] optionLabels;
    private final String[] optionHelp;
    final String[] stageNames;
    private int[][] altMapData;
    private int[][] recordTable;
    private int[][] terrain;
    private int[][] units;
    private int[][] unitCooldowns;
    private int[][] unitTargets;
    private int[][] unitStrength;
    private int[][] playCounts;
    private int[][] clearFlags;
    private int[][] clearTimes;
    private final String[][] unitNames;
    private final int[][] unitTable;
    private int[] cellIntervals;
    private int[] cellValues;
    private boolean[] cellMarked;
    private boolean[] cellVisited;
    private boolean[] unlocked;
    private final String[] titleMenu;
    private final String[] stageMenuItems;
    final String[] unitMenuLabels;
    private String[] unitMenuItems;
    private int[] unitMenuActions;
    final int[] maxSpecialUnits;
    private int[] specialUnitCounts;
    private int[][] enemyPaths;
    private int waveIndex;
    private int[] waveData;
    private int spawnIndex;
    private int[] spawnTimes;
    private int[] spawnKinds;
    private String[] saveKeys;
    private int[] enemyXs;
    private int[] enemyYs;
    private long[] recordTimes;
    private int mode;

    private void drawStageMenu() {
        drawMenu(stageMenuItems, 4, 24, stageMenuCursor);
        // Play counts are kept per stage group and indexed by the last digit of the stage number.
        // The note appears once a stage has been started 10 or more times, and only while custom
        // funds are off.
        if (playCounts[stageGroup][stageNumber % 10] >= 10 && !customFunds) {
            drawTextBlock("\u30b9\u30c6\u30fc\u30b8\u9078\u629e\u753b\u9762(\u6b21\u3078\u9032\u3080\u3092\u62bc\u3059)\u3067\n\u521d\u671f\u8cc7\u91d1\u3092\u9ad8\u304f\u8a2d\u5b9a\u53ef\u80fd\u3067\u3059\u3002",
                    4, 192);
        }
    }

    /** Draws text so that it ends at the given x position. */
    private void drawTextRight(String text, int right, int y) {
        drawText(text, right - canvas.stringWidth(text), y);
    }

    /**
     * Opens the upgrade dialog for the unit under the cursor. A unit cell keeps the type in bits
     * 0-7 and the level in bits 8-11, so 0x305 is type 5 at level 3.
     */
    private void openUpgradeDialog() {
        int cell = units[cursorRow][cursorCol];
        if ((cell & 0xff) == 0) {
            return;
        }
        int type = dialogUnitType = cell & 0xff;
        // unitTable[type][5] is the level cap; at or above it no dialog opens and mode is left
        // unchanged.
        if ((dialogUnitLevel = (cell & 0xf00) >> 8) >= unitTable[type][5]) {
            return;
        }
        showHint(8);
        dialogPrice = upgradeCost(dialogUnitType, dialogUnitLevel);
        showPrice = true;
        mode = 29;
        setLabels("", "\u623b\u308b");
    }

    private int enemyReward(int index) {
        return computeReward(enemyKinds[index], enemyLevels[index]);
    }

    /**
     * Pads with leading zeros up to width, so zeroPad(42, 5) gives "00042". Text already width
     * characters or longer comes back unchanged.
     */
    private String zeroPad(int value, int width) {
        String text = "" + value;
        int remaining = width - text.length();
        while (true) {
            int next = remaining - 1;
            if (remaining <= 0) {
                return text;
            }
            text = "0" + text;
            remaining = next;
        }
    }

    /**
     * Starts a draw only on the first call while flushRequested is clear, and returns true only
     * for that call. This lets every rejection path call it before drawing without starting a
     * second frame.
     */
    private boolean requestFlush() {
        if (!flushRequested) {
            flushRequested = true;
            canvas.beginDraw();
            return true;
        }
        return false;
    }

    /**
     * In mode -4, keys 7 and 20 are remapped to 1 and 6 before the general translation. In every
     * other mode translateKey alone decides.
     */
    private int mapKey(int key) {
        if (mode == -4) {
            if (key == 7) {
                return 1;
            }
            if (key == 20) {
                return 6;
            }
        }
        return translateKey(key);
    }

    /**
     * Action 1 places selectedUnit at the cursor. Actions 2-5, 8-17 and 19 go to handleCommand,
     * and 6 flips the toggle. Action 7, and a placement that ends placing, fall through to
     * returnToField. Any other value only clears menuBusy.
     */
    private void handleMenuAction(int action) {
        switch (action) {
            case 1:
                {
                    int[][] terrain = this.terrain;
                    int row = this.cursorRow;
                    int[] terrainRow = terrain[row];
                    int col = this.cursorCol;
                    // The ground code sits in bits 8-15 of the terrain cell.
                    int ground = (terrainRow[col] & 0xff00) >> 8;
                    String labelA = this.pendingTextA;
                    String labelB = this.pendingTextB;
                    if (hasEnemyAt(col, row)) {
                        showWarning("\u6575\u304c\u5b58\u5728\u3057\u307e\u3059\uff01");
                        return;
                    }
                    // Each rejection sets message and drops to the shared draw at y 116. The
                    // per-kind limit draws its own two-line message at y 110 and breaks out so
                    // that draw is skipped.
                    messageShown: {
                        String message;
                        if (cannotPlace(this.selectedUnit, ground)) {
                            requestFlush();
                            message = "\u305d\u3053\u306b\u306f\u7f6e\u3051\u307e\u305b\u3093\uff01";
                        } else if ((this.units[this.cursorRow][this.cursorCol] & 0xff) != 0) {
                            requestFlush();
                            message = "\u65e2\u306b\u30e6\u30cb\u30c3\u30c8\u304c\u5b58\u5728\u3057\u307e\u3059\uff01";
                        } else if (this.money < unitCost(this.selectedUnit) && !freeMode) {
                            requestFlush();
                            message = "\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093\uff01";
                        } else {
                            // The total city count is checked first. The per-kind limit is read at
                            // selectedUnit - 25, so every unit for which isCity is true must be 25
                            // or higher.
                            if (!isCity(this.selectedUnit) || countCities() < 10) {
                                if (isCity(this.selectedUnit)) {
                                    int[] placedCounts = specialUnitCounts;
                                    int unit = this.selectedUnit;
                                    if (placedCounts[unit - 25] >= maxSpecialUnits[unit - 25]) {
                                        requestFlush();
                                        drawCenteredMessage(unitNames[this.selectedUnit][0]
                                                + "\u306f\u3001\n\u3053\u308c\u4ee5\u4e0a\u8a2d\u7f6e\u51fa\u6765\u307e\u305b\u3093\uff01",
                                                110);
                                        break messageShown;
                                    }
                                }
                                // Place the unit tentatively to test whether routes stay open
                                int[] unitRow = this.units[this.cursorRow];
                                int placeCol = this.cursorCol;
                                // Replaces only the type byte; the level bits and anything above
                                // them stay as they were.
                                unitRow[placeCol] = unitRow[placeCol] & ~0xff | this.selectedUnit;
                                // Code 0 accepts the placement, and 1, 2 and 3 each draw their own
                                // route message. Any other nonzero code still undoes the
                                // placement, with no message drawn.
                                int placeError = checkPlacement();
                                if (placeError != 0) {
                                    requestFlush();
                                    String errorText;
                                    if (placeError != 1) {
                                        if (placeError != 2) {
                                            if (placeError == 3) {
                                                errorText = "\u5165\u308a\u53e3\u306f\u585e\u3052\u307e\u305b\u3093\uff01";
                                                drawCenteredMessage(errorText, 116);
                                            }
                                        } else {
                                            errorText = "\u7a7a\u8def\u304c\u884c\u304d\u6b62\u307e\u308a\u306b\u306a\u308a\u307e\u3059\uff01";
                                            drawCenteredMessage(errorText, 116);
                                        }
                                    } else {
                                        errorText = "\u9678\u8def\u304c\u884c\u304d\u6b62\u307e\u308a\u306b\u306a\u308a\u307e\u3059\uff01";
                                        drawCenteredMessage(errorText, 116);
                                    }
                                    endDraw();
                                    setLabels("", "");
                                    waitForInput();
                                    setLabels(labelA, labelB);
                                    // Takes the tentative unit back out. Without this the rejected
                                    // unit would stay on the map.
                                    this.units[this.cursorRow][this.cursorCol] &= ~0xff;
                                } else {
                                    // A placement that passes the route check is still undone if
                                    // it encloses an enemy.
                                    if (!enclosesEnemy()) {
                                        this.money -= unitCost(this.selectedUnit);
                                        int[][] units = this.units;
                                        int placedRow = this.cursorRow;
                                        int[] cells = units[placedRow];
                                        int placedCol = this.cursorCol;
                                        int cleared = cells[placedCol] & ~0xff;
                                        int placedUnit = this.selectedUnit;
                                        // Sets the type and forces the level bits to 1, so a new
                                        // unit always starts at level 1. Type 3 on an empty cell
                                        // gives 0x103.
                                        cells[placedCol] = (cells[placedCol] = cleared | placedUnit) & ~0xf00 | 0x100;
                                        // The target resets to -1 and strength starts at the
                                        // level-1 value of unitStat.
                                        unitTargets[placedRow][placedCol] = -1;
                                        unitStrength[placedRow][placedCol] = unitStat(placedUnit, 1);
                                        // Money is already deducted and the cell committed before
                                        // paths are rebuilt, so the new unit is part of the
                                        // rebuilt routes and the redrawn status.
                                        rebuildPaths();
                                        updateMap();
                                        requestFlush();
                                        drawField();
                                        drawStatus();
                                        endDrawDelay(100);
                                        // With keepPlacing set the handler returns and placement
                                        // mode stays open. Otherwise afterPlace runs and the break
                                        // leads on to returnToField.
                                        if (!keepPlacing) {
                                            afterPlace();
                                            break;
                                        }
                                        return;
                                    }
                                    requestFlush();
                                    drawCenteredMessage("\u6575\u3092\u9589\u3058\u8fbc\u3081\u307e\u3059\uff01", 116);
                                    endDraw();
                                    setLabels("", "");
                                    waitForInput();
                                    setLabels(labelA, labelB);
                                    this.units[this.cursorRow][this.cursorCol] &= ~0xff;
                                }
                                redrawScreen();
                                return;
                            }
                            requestFlush();
                            message = "\u90fd\u5e02\u306f\u3001\u3053\u308c\u4ee5\u4e0a\u8a2d\u7f6e\u51fa\u6765\u307e\u305b\u3093\uff01";
                        }
                        drawCenteredMessage(message, 116);
                    }
                    // Shared tail for rejections: labels stay blank while waiting for a key, then
                    // the labels saved on entry come back.
                    endDraw();
                    setLabels("", "");
                    waitForInput();
                    setLabels(labelA, labelB);
                    return;
                }
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
                handleCommand(action);
                return;
            case 6:
                setToggleState(!toggleState);
                return;
            case 7:
                break;
            default:
                menuBusy = false;
                return;
        }
        returnToField();
    }

    /**
     * Clears both soft keys. In scene 6 the alt-mode state is also reset and the game restarted;
     * menuBusy is cleared in every case.
     */
    private void closeMenu() {
        setSoftKey(1, "");
        setSoftKey(2, "");
        refreshSoftKeys();
        if (sceneId == 6) {
            modeLevel = 1;
            modeStage = 1;
            setRunning(false);
            altTurnTimer = 0;
            altTurnCount = 0;
            resetEnemies();
            resetAltMap();
            resetAltStage();
            menuBusy = false;
            restarted = true;
            restartGame();
        }
        menuBusy = false;
    }

    /**
     * Always returns false, whatever the input.
     */
    private boolean handleTouch(int action, float x, float y, int pointer) {
        return false;
    }

    /** Saves the total of all clear scores when every score is set and it beats the record. */
    private void updateBestTotal() {
        // All 7 clear scores must be nonzero. The first zero returns without saving, so a partial
        // set never replaces the record in recordTable[0][0].
        int total = 0;
        for (int i = 0; i < 7; i++) {
            int score = clearScores[i];
            if (score == 0) {
                return;
            }
            total += score;
        }
        if (total > recordTable[0][0]) {
            saveRecord(total, 0);
            saveData();
        }
    }

    private void drawCenteredMessage(String text, int y) {
        // Centres on a 240-pixel width with 24 pixels of padding. A text width of 100 gives x =
        // (240 - 124) / 2 = 58.
        drawTextBlock(text, (240 - (textWidth(text) + 24)) / 2, y);
    }

    private void drawSizedBubble(String text, int y) {
        drawBubble(text, y, textWidth(text));
    }

    private void drawUnitMenu() {
        drawBackground();
        // Only the first unitMenuSize entries are shown; unitMenuItems may hold more.
        String[] items = new String[unitMenuSize];
        for (int i = 0; i < unitMenuSize; i++) {
            items[i] = unitMenuItems[i];
        }
        drawMenu(items, 4, 24, unitMenuCursor);
        String help;
        // The help line follows the action id of the highlighted entry; an unlisted id shows an
        // empty line.
        switch (unitMenuActions[unitMenuCursor]) {
            case 6:
                help = "\u30e6\u30cb\u30c3\u30c8\u306eLV\u3092\u4e0a\u3052\u307e\u3059\u3002";
                break;
            case 7:
                help = "\u30e6\u30cb\u30c3\u30c8\u306eLV\u3092\u4e0b\u3052\u307e\u3059\u3002";
                break;
            case 8:
                help = "\u30e6\u30cb\u30c3\u30c8\u306eLV\u3092\u6700\u5927\u307e\u3067\u4e0a\u3052\u307e\u3059\u3002";
                break;
            case 9:
                help = "\u5168\u30e6\u30cb\u30c3\u30c8\u306eLV\u3092\u6700\u5927\u307e\u3067\u4e0a\u3052\u307e\u3059\u3002";
                break;
            case 10:
                help = "\u30e6\u30cb\u30c3\u30c8\u306e\u60c5\u5831\u3092\u8868\u793a\u3057\u307e\u3059\u3002";
                break;
            case 11:
                help = "\u30e6\u30cb\u30c3\u30c8\u3092\u58f2\u5374\u3057\u307e\u3059\u3002";
                break;
            default:
                help = "";
                break;
        }
        drawPanel(4, 208, 232, 28);
        drawLabel(help, 18, 216);
    }

    /** Draws icon number {@code index} (1-based) from a sheet of 12 icons per row, 20x24 each. */
    private void drawIcon(int index, int x, int y) {
        // Index 13 gives cell 12, which is column 0 and row 1, so the source rectangle starts at
        // (0, 24).
        int cell = index - 1;
        int column = cell % 12;
        int row = cell / 12;
        canvas.drawImage(overlayImage, x, y, column * 20, row * 24, 20, 24);
    }

    /**
     * Opens the sell dialog for the unit under the cursor. Once the game has started, selling is
     * refused in puzzle mode. It is also refused for path-changing units or type 4 on stages that
     * forbid path changes, unless the ground code is 2, 18, 34 or 50.
     */
    private void openSellDialog() {
        int type = units[cursorRow][cursorCol] & 0xff;
        if (type == 0) {
            return;
        }
        int progress = this.gameProgress;
        if (progress > 0 && puzzleMode) {
            String labelA = this.pendingTextA;
            String labelB = this.pendingTextB;
            setLabels("", "");
            requestFlush();
            drawCenteredMessage("\u8a70\u3081\u30e2\u30fc\u30c9\u3067\u306f\u3001\u30b2\u30fc\u30e0\u958b\u59cb\u5f8c\n\u30e6\u30cb\u30c3\u30c8\u58f2\u5374\u306f\u51fa\u6765\u307e\u305b\u3093\uff01",
                    110);
            endDraw();
            waitForInput();
            setLabels(labelA, labelB);
            return;
        }
        if (progress > 0 && !allowsPathChange(stageNumber) && (altersPath(type) || type == 4)) {
            int terrainCell = terrain[cursorRow][cursorCol];
            if ((terrainCell & 0xff00) >> 8 != 2 && (terrainCell & 0xff00) >> 8 != 18 && (terrainCell & 0xff00) >> 8 != 34
                    && (terrainCell & 0xff00) >> 8 != 50) {
                String labelA = this.pendingTextA;
                String labelB = this.pendingTextB;
                setLabels("", "");
                requestFlush();
                drawCenteredMessage("\u3053\u306e\u30b9\u30c6\u30fc\u30b8\u3067\u306f\u3001\u6575\u306e\u9032\u8def\u3092\n\u5909\u66f4\u3059\u308b\u30e6\u30cb\u30c3\u30c8\u58f2\u5374\u306f\u51fa\u6765\u307e\u305b\u3093\uff01",
                        110);
                endDraw();
                waitForInput();
                setLabels(labelA, labelB);
                return;
            }
        }
        showHint(10);
        int cell = units[cursorRow][cursorCol];
        // Sets the dialog type and level from the cell, as in openUpgradeDialog. The price is the
        // unit value minus sellPenalty.
        dialogPrice = unitValue(dialogUnitType = cell & 0xff, dialogUnitLevel = (cell & 0xf00) >> 8) - sellPenalty();
        showPrice = true;
        mode = 31;
        setLabels("", "\u623b\u308b");
    }

    /** Base reward grows by a fifth per level, then scales with the rich city count. */
    private int computeReward(int kind, int level) {
        // Level 1 keeps the base reward, and levels 0 or below add nothing. With base 100 at level
        // 3: 100 -> 120 -> 144. With richCityCount 2 the result is 144 * 12 / 10 = 172, using
        // integer division at every step.
        int reward = enemyData[kind][2];
        while (--level > 0) {
            reward += reward / 5;
        }
        return reward * (richCityCount + 10) / 10;
    }

    /** Shortens large values with an ellipsis; the cut-off depends on the digit count of the current money. */
    private String formatMoney(long value) {
        // The thresholds come from how many digits money has, not from value. With 7 or more
        // digits, values of at least 1,000,000 are cut below 10,000: 1234567 becomes "1234…". With
        // 6 digits the limit is 10,000,000 and the cut 100,000. With fewer digits it is
        // 100,000,000 and 1,000,000.
        String moneyText = "" + money;
        int length = moneyText.length();
        int limit = 1000000;
        int cut;
        if (length >= 7) {
            cut = 10000;
        } else if (moneyText.length() == 6) {
            limit = 10000000;
            cut = 100000;
        } else {
            cut = 1000000;
            limit = 100000000;
        }
        StringBuilder builder;
        if (value >= limit) {
            for (; value >= cut; value /= 10L) {}
            builder = new StringBuilder();
            builder.append(value);
            builder.append("\u2026");
        } else {
            builder = new StringBuilder();
            builder.append(value);
            builder.append("");
        }
        return builder.toString();
    }

    /**
     * Same one-shot rule as requestFlush, using the alt flag.
     */
    private boolean altRequestFlush() {
        if (!altFlushRequested) {
            altFlushRequested = true;
            canvas.beginDraw();
            return true;
        }
        return false;
    }

    /**
     * Alt counterpart of handleMenuAction. Cost comes from altUnitData[unit][0], and money is
     * always checked because there is no free mode. The city cap counts town, capital and
     * rich-city units together.
     */
    private void handleAltMenuAction(int action) {
        switch (action) {
            case 1:
                {
                    int[][] terrain = this.altTerrain;
                    int row = altRow;
                    int[] terrainRow = terrain[row];
                    int col = altCol;
                    int ground = (terrainRow[col] & 0xff00) >> 8;
                    String labelA = altPendingTextA;
                    String labelB = altPendingTextB;
                    if (altHasEnemyAt(col, row)) {
                        altShowWarning("\u6575\u304c\u5b58\u5728\u3057\u307e\u3059\uff01");
                        return;
                    }
                    String message;
                    if (altCannotPlace(this.altSelectedUnit, ground)) {
                        altRequestFlush();
                        message = "\u305d\u3053\u306b\u306f\u7f6e\u3051\u307e\u305b\u3093\uff01";
                        altDrawCenteredMessage(message, 116);
                    } else if ((this.altUnits[altRow][altCol] & 0xff) != 0) {
                        altRequestFlush();
                        message = "\u65e2\u306b\u30e6\u30cb\u30c3\u30c8\u304c\u5b58\u5728\u3057\u307e\u3059\uff01";
                        altDrawCenteredMessage(message, 116);
                    } else {
                        int funds = altMoney;
                        int[][] unitData = this.altUnitData;
                        int unit = this.altSelectedUnit;
                        if (funds < unitData[unit][0]) {
                            altRequestFlush();
                            message = "\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093\uff01";
                            altDrawCenteredMessage(message, 116);
                        } else if (!altIsCity(unit) || this.townCount + capitalCount + richCityCount < 10) {
                            int chosenUnit = this.altSelectedUnit;
                            // Unit 14 is refused once richCityCount reaches 5.
                            if (chosenUnit != 14 || richCityCount < 5) {
                                // Place the unit tentatively to test whether routes stay open
                                int[] unitRow = this.altUnits[altRow];
                                int placeCol = altCol;
                                unitRow[placeCol] = chosenUnit | unitRow[placeCol] & ~0xff;
                                int placeError = altCheckPlacement();
                                if (placeError != 0) {
                                    altRequestFlush();
                                    String errorText;
                                    if (placeError != 1) {
                                        if (placeError != 2) {
                                            if (placeError == 3) {
                                                errorText = "\u5165\u308a\u53e3\u306f\u585e\u3052\u307e\u305b\u3093\uff01";
                                                altDrawCenteredMessage(errorText, 116);
                                            }
                                        } else {
                                            errorText = "\u7a7a\u8def\u304c\u884c\u304d\u6b62\u307e\u308a\u306b\u306a\u308a\u307e\u3059\uff01";
                                            altDrawCenteredMessage(errorText, 116);
                                        }
                                    } else {
                                        errorText = "\u9678\u8def\u304c\u884c\u304d\u6b62\u307e\u308a\u306b\u306a\u308a\u307e\u3059\uff01";
                                        altDrawCenteredMessage(errorText, 116);
                                    }
                                    altEndDraw();
                                    altSetLabels("", "");
                                    altWaitForInput();
                                    altSetLabels(labelA, labelB);
                                    this.altUnits[altRow][altCol] &= ~0xff;
                                } else {
                                    if (!altEnclosesEnemy()) {
                                        int currentFunds = altMoney;
                                        int[][] costData = this.altUnitData;
                                        int placedUnit = this.altSelectedUnit;
                                        altMoney = currentFunds - costData[placedUnit][0];
                                        int[][] units = this.altUnits;
                                        int placedRow = altRow;
                                        int[] cells = units[placedRow];
                                        int placedCol = altCol;
                                        // Same packing as the main handler: the selected type goes
                                        // in the low byte and the level is set to 1.
                                        cells[placedCol] = (cells[placedCol] = cells[placedCol] & ~0xff | placedUnit) & ~0xf00 | 0x100;
                                        altUnitTargets[placedRow][placedCol] = -1;
                                        altUnitStrength[placedRow][placedCol] = altUnitStat(placedUnit, 1);
                                        altRebuildPaths();
                                        altUpdateMap();
                                        altRequestFlush();
                                        altDrawField();
                                        altEndDrawDelay(100);
                                        if (!altKeepPlacing) {
                                            altAfterPlace();
                                            break;
                                        }
                                        return;
                                    }
                                    altRequestFlush();
                                    altDrawCenteredMessage("\u6575\u3092\u9589\u3058\u8fbc\u3081\u307e\u3059\uff01", 116);
                                    altEndDraw();
                                    altSetLabels("", "");
                                    altWaitForInput();
                                    altSetLabels(labelA, labelB);
                                    this.altUnits[altRow][altCol] &= ~0xff;
                                }
                                altRedrawScreen();
                                return;
                            }
                            altRequestFlush();
                            altDrawCenteredMessage("\u6210\u91d1\u90fd\u5e02\u306f\u3001\n\u3053\u308c\u4ee5\u4e0a\u8a2d\u7f6e\u51fa\u6765\u307e\u305b\u3093\uff01",
                                    110);
                        } else {
                            altRequestFlush();
                            message = "\u90fd\u5e02\u306f\u3001\u3053\u308c\u4ee5\u4e0a\u8a2d\u7f6e\u51fa\u6765\u307e\u305b\u3093\uff01";
                            altDrawCenteredMessage(message, 116);
                        }
                    }
                    altEndDraw();
                    altSetLabels("", "");
                    altWaitForInput();
                    altSetLabels(labelA, labelB);
                    return;
                }
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
                altHandleCommand(action);
                return;
            case 6:
                setAltToggleState(!altToggleState);
                return;
            case 7:
                break;
            default:
                menuBusy = false;
                return;
        }
        altReturnToField();
    }

    /**
     * A fresh start (retry false) restores the saved stage selection and shows a loading screen; a
     * retry keeps the current selection. Both paths reset money, counters and the map.
     */
    private void startStage(boolean retry) {
        setLabels("", "");
        if (!retry) {
            this.stageNumber = savedStageNumber;
            customFunds = savedCustomFunds;
            freeMode = savedFreeMode;
            stageGroup = savedStageGroup;
            requestFlush();
            fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
            drawCenteredMessage("\u30c7\u30fc\u30bf\u8aad\u307f\u51fa\u3057\u4e2d\u2026", 116);
            endDraw();
            if (loadPending) {
                loadPending = false;
            }
        }
        // Funds always reset to the stage's initial amount, even on a retry.
        money = initialMoney(this.stageNumber);
        int[] counts = playCounts[stageGroup];
        int stage = this.stageNumber;
        // Retries count as plays too, and this is the count drawStageMenu compares with 10.
        counts[stage % 10]++;
        // Any stage that isNormalStage rejects runs in puzzle mode. That mode blocks selling after
        // the game starts.
        this.puzzleMode = !isNormalStage(stage);
        stageLimit = stageLimitFor(this.stageNumber);
        stageScore = 0;
        defeatCount = 0;
        enemyTimer = 0;
        stageEnded = false;
        toggleState = true;
        stageFlag = false;
        gameProgress = 0;
        baseInterval = 12;
        loadMap(this.stageNumber);
        // Resets 80 cells, so the three cell arrays must hold at least 80 entries.
        for (int i = 0; i < 80; i++) {
            cellIntervals[i] = 12;
            cellMarked[i] = false;
            cellVisited[i] = false;
        }
        updateMap();
        resetUnits();
        resetEnemies();
        if (!retry) {
            // prepareStage runs only on a fresh start.
            prepareStage();
        }
        int hint;
        // Free mode shows hint 11 only. Otherwise a normal stage shows hint 0 and a puzzle stage
        // shows 13 then 14. Bonus and special hints are added after either case.
        if (freeMode) {
            hint = 11;
            showHint(hint);
        } else {
            boolean puzzle = this.puzzleMode;
            if (!puzzle) {
                showHint(0);
            } else if (puzzle) {
                showHint(13);
                hint = 14;
                showHint(hint);
            }
        }
        if (isBonusStage(this.stageNumber)) {
            showHint(5);
        }
        if (isSpecialStage(this.stageNumber)) {
            showHint(6);
        }
        returnToField();
    }

    private boolean isHighRank(int level) {
        return level >= 7;
    }
}
