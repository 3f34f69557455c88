package jp.ralrerel.game;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static GameCanvas painter;
    private int mapLevelUpCost;
    private int exitLock;
    private int stockColumn;
    private int scrollPosition;
    private int stockRow;
    private byte soundFlags;
    private boolean pendingRedraw;
    private int bonusCount;
    private BitmapBuffer iconSheet;
    private int frameCounter;
    private BitmapBuffer tileSheet;
    private boolean paused;
    private int selectedIndex;
    private int currentWorld;
    private boolean longPressActive;
    private BitmapBuffer unitSheet;
    private int waveNumber;
    private boolean unsavedChanges;
    private long lastFrameTime;
    private BitmapBuffer enemySheet;
    private boolean unlimitedFunds;
    private boolean soundEnabled;
    private int redrawState;
    private int scrollY;
    private BitmapBuffer effectSheet;
    private boolean musicEnabled;
    private int stockFunds;
    private int scrollX;
    private boolean vibrationEnabled;
    private BitmapBuffer backgroundSheet;
    public int gameSpeed;
    private float scale;
    private GameCanvas graphics;
    private BitmapBuffer screenBuffer;
    public int displayFlags;
    private BitmapBuffer cursorSheet;
    private BoeiU activity;
    private String leftLabel;
    private String rightLabel;
    private String savedLabelSlot1;
    public int screenOffset;
    private String savedLabelSlot2;
    private int stockUnitLevel;
    private int editWorld;
    private int editStage;
    private int adHeight;
    private boolean touchStartedInside;
    private BitmapBuffer dialogBackup;
    private int stockLevelUpCost;
    private boolean subKeyPressed;
    private int tickCount;
    private int stageTimer;
    private int mapFunds;
    private int enemyCount;
    private boolean initialized;
    private int messageTimer;
    private BitmapBuffer numberSheet;
    private int cursorBlink;
    private boolean dialogOpen;
    private int lastKey;
    private boolean exitRequested;
    private int pressX;
    private boolean stageHandicap;
    private boolean wideLayout;
    private int pressY;
    private boolean dataSaved;
    private boolean editHandicap;
    private int dragX;
    private boolean showMarks;
    private int dragY;
    private boolean helpShown;
    private int cursorColumn;
    private boolean confirmYes;
    private boolean menuOpen;
    private boolean waitingForKey;
    private boolean dragScrolling;
    private int cursorRow;
    private boolean demoMode;
    private boolean textInputActive;
    private boolean replayMode;
    private boolean inputBlocked;
    private BitmapBuffer mapSheet;
    private NoEmojiEditText nameInput;
    private int speechTimer;
    private int turn;
    private int spawnTimer;
    private int killCount;
    private boolean bossAlive;
    private boolean gameOver;
    private long pressTime;
    private int comboCount;
    private String playerName;
    private int highScore;
    private int baseHp;
    private int maxBaseHp;
    private int elapsedTurns;
    private boolean autoPlay;
    private boolean fastForward;
    private boolean stageCleared;
    private int selectedStage;
    private int menuScroll;
    private boolean levelUpDialogOpen;
    private boolean clockVisible;
    private boolean subKeysEnabled;
    private boolean screenSleepEnabled;
    private int restoreCount;
    private int editLayer;
    private int mapUnitType;
    private int mapUnitLevel;
    private boolean touchAdjusted;
    private int[][] enemyPaths;
    private int[][] stockUnits;
    private int[] keyMap;
    private final String[][] stockUnitInfo;
    private int[] unitPrices;
    private final int[][] stockUnitSpecs;
    private int[][] bulletData;
    final String[] messages;
    private int[][] effectData;
    private int[] soundIds;
    private int[][] routeMap;
    private int[][] mapUnits;
    private int[][][][] stageCells;
    private int[] stageCounts;
    private int[][] stageRecords;
    private int[][] stagePlayCounts;
    private int[][] stageRecordTypes;
    private int[][] stageTargets;
    private final String[][] mapUnitInfo;
    private final int[][] mapUnitSpecs;
    private int[] enemyTypes;
    private int[] enemyHp;
    private int[] enemySpeeds;
    private int[] enemyX;
    private int[] enemyY;
    private final String[] stageNames;
    private int[] touchCalibration;
    private StringBuffer labelSlot1;
    private StringBuffer labelSlot2;
    private boolean[] touchDown;
    private boolean[] touchDragging;
    private boolean[] touchMoved;
    private boolean[] touchActive;
    private int[] touchedButton;
    private int[] touchHoldFrames;
    private int[] touchX;
    private int[] touchY;
    private int[] touchStartX;
    private int[] touchStartY;
    private int[] buttonXs;
    private int[] buttonYs;
    private StringBuffer[] buttonLabels;
    private int[] rangeTable;
    private String[] settingValues;
    private int[] settingOrder;
    private int mode;
    private GameData gameData;

    /**
     * A null label gives an empty string. In modes 0, 1 and -1 one specific label is blanked while
     * exitLock is set. Otherwise it is swapped for another label, or blanked once exitRequested is
     * set.
     */
    private String labelFor(int index, String label) {
        String empty = "";
        if (label == null) {
            return "";
        }
        int currentMode = mode;
        if (currentMode == 0 || currentMode == 1 || currentMode == -1) {
            if (exitLock != 0 && label.equals("\u7d42\u4e86")) {
                return "";
            }
            if (label.equals("\u7d42\u4e86")) {
                return !exitRequested ? "\u30e1\u30cb\u30e5\u30fc" : empty;
            }
        }
        return label;
    }

    private boolean isStageAvailable() {
        int count = stageCounts[currentWorld];
        return true;
    }

    /**
     * Pointer 0 alone records the press origin, time and whether it began inside the play area.
     * Any other pointer resets touchStartedInside to false.
     */
    private void onTouchDown(int rawX, int rawY, int pointer) {
        int x = toScreenX(rawX);
        int y = toScreenY(rawY);
        boolean wide = this.wideLayout;
        // On the wide layout x is clamped to 0..239.
        if (wide) {
            if (x >= 239) {
                x = 239;
            }
            if (x <= 0) {
                x = 0;
            }
        }
        int[] touchX = this.touchX;
        touchX[pointer] = x;
        int[] touchY = this.touchY;
        touchY[pointer] = y;
        boolean inside;
        // y is bounded only on the wide layout, and x may equal 240 here.
        if (x >= 0 && x <= 240 && (!wide || y >= 0 && y <= 240)) {
            inside = true;
        } else {
            inside = false;
        }
        boolean[] touchActive = this.touchActive;
        // A repeated down for a pointer already active only updates its position.
        if (touchActive[pointer]) {
            return;
        }
        touchActive[pointer] = true;
        touchStartX[pointer] = touchX[pointer];
        touchStartY[pointer] = touchY[pointer];
        touchMoved[pointer] = false;
        touchStartedInside = false;
        subKeyPressed = false;
        if (pointer == 0) {
            pressX = touchX[pointer];
            pressY = touchY[pointer];
            pressTime = System.currentTimeMillis();
            dragX = 0;
            dragY = 0;
            touchStartedInside = inside;
        }
        // Order matters: overlays take the touch first, then buttons (pointer 0 only, and only
        // with no wait or dialog), then the sub key, then the field.
        if (handleOverlayDown(this.touchX[pointer], this.touchY[pointer], inside)) {
            return;
        }
        if (!waitingForKey && !inputBlocked && !dialogOpen && pointer == 0
                && handleButtonDown(this.touchX[pointer], this.touchY[pointer], inside)) {
            return;
        }
        if (isOnSubKey(x, y) && inside) {
            pressSubKey(1);
            subKeyPressed = true;
        } else if (mode != -4 || this.wideLayout || x >= 0 && 240 > x) {
            touchDragging[pointer] = false;
            touchDown[pointer] = true;
            onFieldTouchDown(this.touchX[pointer], this.touchY[pointer], pointer);
        }
    }

    /**
     * Key handling is the same as for map level-up: 1 confirms, 7 and 15 close, and 4 and 5
     * toggle. Any other key only clears levelUpDialogOpen and skips closeStockLevelUp.
     */
    private void handleStockLevelUpKey(int key) {
        if (key != 1) {
            if (key != 7 && key != 15) {
                if (key != 4 && key != 5) {
                    levelUpDialogOpen = false;
                    return;
                }
                confirmYes ^= true;
                return;
            }
        } else if (confirmYes) {
            setStockLabels("", "");
            int funds = stockFunds;
            int cost = this.stockLevelUpCost;
            // When funds are short nothing is deducted and the level stays unchanged.
            if (funds < cost) {
                beginStockMessage();
                showStockMessage("\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093\uff01", 116);
                endStockMessage();
                setStockLabels("", "");
                waitForAnyKey();
            } else {
                int[] row = stockUnits[stockRow];
                int column = stockColumn;
                // The low 8 bits (unit type) are kept. Example: cell 0x205 at level 2 becomes
                // 0x305.
                int otherBits = row[column] & ~0xf00;
                // bits 8-11 of a unit cell hold its level
                row[column] = stockUnitLevel + 1 << 8 | otherBits;
                stockFunds = funds - cost;
                beginStockMessage();
                showStockMessage("LV\u30a2\u30c3\u30d7\u3055\u305b\u307e\u3057\u305f\uff01", 116);
                endStockMessage();
                refreshStockUnits();
                waitForAnyKey();
                showStockUnitName(stockUnitInfo[stockUnits[stockRow][stockColumn] & 0xff][0] + "(LV"
                        + ((stockUnits[stockRow][stockColumn] & 0xf00) >> 8) + ")");
            }
        }
        closeStockLevelUp();
    }

    /**
     * Example: value 5 and extra 2 pack to 0x105. On layer 1 this is stored as 0x41400. Value must
     * fit in 7 bits and extra in 3 bits, or the result spills into the neighbouring layer's bits.
     */
    private void setStageCell(int x, int y, int value, int extra) {
        // each cell packs three 10-bit layers, selected by editLayer
        int packed = value | extra << 7;
        int layer = this.editLayer;
        if (layer == 0) {
            int[][][] world = stageCells[editWorld];
            int stage = this.editStage;
            // Only the stage index modulo 10 selects the stage within editWorld.
            world[stage % 10][y][x] &= ~0x3ff;
            world[stage % 10][y][x] |= packed;
        }
        if (layer == 1) {
            packed <<= 10;
            int[][][] world = stageCells[editWorld];
            int stage = this.editStage;
            world[stage % 10][y][x] &= ~0xffc00;
            world[stage % 10][y][x] |= packed;
        }
        if (layer == 2) {
            int[][][] world = stageCells[editWorld];
            int stage = this.editStage;
            // This mask keeps the lower 20 bits and the top two bits, so only layer 2's bits 20-29
            // are cleared before the OR.
            world[stage % 10][y][x] &= 0xc00fffff;
            int[] cells = world[stage % 10][y];
            cells[x] = packed << 20 | cells[x];
        }
    }

    /**
     * waitingForKey keeps the touch handlers from acting on buttons during the wait.
     */
    private void waitForAnyKey() {
        waitingForKey = true;
        waitForKey(-1);
        clearKeys();
        waitingForKey = false;
    }

    /**
     * Nothing is added until isReady(). Every row is shifted down by adHeight.
     */
    private void addButtons() {
        if (!isReady()) {
            return;
        }
        addButton(5, 168, adHeight + 244, -1, -1, false, "");
        addButton(6, 204, adHeight + 244, -1, -1, false, "");
        addButton(7, 0, adHeight + 244, -1, -1, false, "");
        addButton(8, 28, adHeight + 244, -1, -1, false, "");
        addButton(9, 56, adHeight + 244, -1, -1, false, "");
        addButton(10, 84, adHeight + 244, -1, -1, false, "");
        addButton(11, 112, adHeight + 244, -1, -1, false, "");
        addButton(12, 140, adHeight + 244, -1, -1, false, "");
        addButton(4, 166, adHeight + 296, -1, -1, true, "");
        addButton(22, 8, adHeight + 244, 38, 26, false, getSpeedLabel(gameSpeed));
        addButton(21, 48, adHeight + 244, 38, 26, false, "\u30dc\u30bf\u30f3\n \u914d\u7f6e");
        addButton(18, 88, adHeight + 244, 38, 26, false, getMenuButtonLabel());
        addButton(0, 60, adHeight + 286, -1, -1, true, "");
        addButton(1, 60, adHeight + 326, -1, -1, true, "");
        addButton(2, 14, adHeight + 308, -1, -1, true, "");
        addButton(3, 106, adHeight + 308, -1, -1, true, "");
    }

    /**
     * This uses the same height formula as showMessageAt. Example: one newline gives height 44 and
     * y 98.
     */
    private void showCenteredMessage(String message) {
        int lines = 0;
        for (int i = 0; i < message.length(); i++) {
            if (message.charAt(i) == '\n') {
                lines++;
            }
        }
        showMessageAt(message, (240 - (lines * 16 + 28)) / 2);
    }

    private void drawText(String text, int y, boolean centered) {
        drawTextWithWidth(text, y, measureText(text), centered);
    }

    /**
     * Low 8 bits hold the unit type and bits 8-11 its level.
     */
    private void drawMapCursor() {
        int cell = mapUnits[cursorRow][cursorColumn];
        drawCursor(cell & 0xff, (cell & 0xf00) >> 8, true);
    }

    /**
     * Blocks the calling thread, polling keys every 15 ms. The screen is copied to dialogBackup
     * first and drawn back after, so the dialog leaves no trace. The answer defaults to no.
     */
    private boolean showConfirmDialog() {
        dialogOpen = true;
        confirmYes = false;
        savedLabelSlot1 = new String(labelSlot1);
        savedLabelSlot2 = new String(labelSlot2);
        BitmapBuffer backup = dialogBackup = BitmapBuffer.create(getWidth(), getHeight());
        new GameCanvas(backup).drawImage(screenBuffer, 0, 0);
        setLabelSlot(1, "");
        setLabelSlot(2, "");
        refreshLabels();
        saveScreen();
        painter.beginOverlay(12);
        drawConfirmDialog();
        // Waits for every key to be released, so the key that opened the dialog cannot answer it.
        while (readKeys() != 0) {
            sleepMillis(15L);
        }
        // Bit 2 confirms the current choice, and bits 0x10 and 0x20 flip it.
        while ((readKeys() & 2) == 0) {
            if ((readKeys() & 0x10) == 0 && (readKeys() & 0x20) == 0) {
                sleepMillis(15L);
                continue;
            }
            confirmYes ^= true;
            drawConfirmDialog();
            while (readKeys() != 0) {
                sleepMillis(15L);
            }
        }
        clearKeys();
        restoreScreen();
        redrawState = 3;
        new GameCanvas(screenBuffer).drawImage(dialogBackup, 0, 0);
        painter.endOverlay(3);
        // In mode -4 the labels are not restored, and declining goes back to the game-over state.
        if (mode != -4) {
            setLabelSlot(1, savedLabelSlot1);
            setLabelSlot(2, savedLabelSlot2);
            refreshLabels();
        } else if (!confirmYes) {
            resumeGameOver();
        }
        // dialogOpen is cleared before the action runs, so the action's touches and buttons are
        // handled normally.
        dialogOpen = false;
        if (confirmYes) {
            prepareConfirmedAction();
            runConfirmedAction();
        }
        return confirmYes;
    }

    private void storeRestorePoint() {
        settingValues[getSettingIndex(6)] = getRestoreLabel();
        // The settings backup runs only when BoeiU.autoBackup is set.
        if (BoeiU.autoBackup) {
            activity.backupSettings();
        }
    }

    /**
     * stage packs world * 10 + index, so 23 means world 2, stage 3. Shows "-----" when the index
     * is past the world's stage count or the record is 0.
     */
    private String getStageRecordText(int stage) {
        int world = stage / 10;
        int index = stage % 10;
        if (index < stageCounts[world] && stageRecords[world][index] != 0) {
            StringBuilder builder;
            int record;
            if (getStageRecordType(stage) == 1) {
                builder = new StringBuilder();
                builder.append("\u30ec\u30d9\u30eb");
                record = stageRecords[world][index];
            } else {
                builder = new StringBuilder();
                builder.append("");
                record = stageRecords[world][index];
            }
            return builder.append(record).toString();
        }
        return "-----";
    }

    private int getStageRecordType(int stage) {
        return stageRecordTypes[stage / 10][stage % 10];
    }

    private int getDefaultOffset() {
        return 0;
    }

    private boolean isStageScene() {
        int currentMode = mode;
        if (currentMode != 2 && currentMode != 19 && currentMode != 21) {
            switch (currentMode) {
                case 23:
                case 24:
                case 25:
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    /**
     * A pointer counts as moved once it has gone more than 12 px from its start on either axis.
     * Example: start x 100, now 113. The flag is never cleared here.
     */
    private void onTouchMove(int rawX, int rawY, int pointer) {
        int x = toScreenX(rawX);
        int y = toScreenY(rawY);
        if (wideLayout) {
            if (x >= 239) {
                x = 239;
            }
            if (x <= 0) {
                x = 0;
            }
        }
        int[] touchX = this.touchX;
        touchX[pointer] = x;
        touchY[pointer] = y;
        int startX = touchStartX[pointer];
        int currentX = touchX[pointer];
        int deltaX = startX - currentX;
        if ((startX - currentX <= 0 ? -deltaX : deltaX) <= 12) {
            int startY = touchStartY[pointer];
            int deltaY = startY - y;
            if ((startY - y <= 0 ? -deltaY : deltaY) > 12) {
                touchMoved[pointer] = true;
            }
        } else {
            touchMoved[pointer] = true;
        }
        if (pointer == 0) {
            resetLongPress();
        }
        // Returns early only when a button handled the move and this pointer has no touched
        // button. Otherwise the move is treated as a field drag.
        if (!waitingForKey && !inputBlocked && !dialogOpen && pointer == 0
                && handleButtonMove(this.touchX[pointer], touchY[pointer], touchStartedInside)
                && touchedButton[pointer] == -1) {
            return;
        }
        touchDragging[pointer] = true;
        onFieldTouchMove(this.touchX[pointer], touchY[pointer], pointer);
    }

    /**
     * Key 1 acts only when yes is selected. Keys 7 and 15 close without acting, and keys 4 and 5
     * flip yes/no and keep the dialog open. Any other key only clears levelUpDialogOpen and skips
     * closeMapLevelUp.
     */
    private void handleMapLevelUpKey(int key) {
        if (key != 1) {
            if (key != 7 && key != 15) {
                if (key != 4 && key != 5) {
                    levelUpDialogOpen = false;
                    return;
                }
                confirmYes ^= true;
                return;
            }
        } else if (confirmYes) {
            setLabels("", "");
            int levelsGained = 0;
            // Keeps levelling the unit one step at a time until it reaches the spec's level cap in
            // column 5 or funds run out. Each step pays the cost for the level just left.
            do {
                int funds = this.mapFunds;
                int cost = mapLevelUpCost;
                // With unlimitedFunds the cost is still subtracted, so mapFunds may go below zero.
                if (funds < cost && !unlimitedFunds) {
                    break;
                }
                int[] row = mapUnits[cursorRow];
                int column = this.cursorColumn;
                row[column] = row[column] & ~0xf00 | mapUnitLevel + 1 << 8;
                this.mapFunds = funds - cost;
                beginMapMessage();
                showMapMessage("LV\u30a2\u30c3\u30d7\u4e2d\uff01(LV" + (mapUnitLevel + 1) + ")", 116);
                endMapMessage();
                delay(150);
                // The level is read back from the cell so that the next cost is computed for the
                // new level.
                int level = mapUnitLevel = (mapUnits[cursorRow][this.cursorColumn] & 0xf00) >> 8;
                mapLevelUpCost = getLevelUpCost(mapUnitType, level);
                levelsGained++;
            } while (mapUnitLevel < mapUnitSpecs[mapUnitType][5]);
            beginMapMessage();
            showMapMessage(levelsGained > 0
                    ? "LV" + mapUnitLevel + "\u307e\u3067\u3001\u30a2\u30c3\u30d7\u3055\u305b\u307e\u3057\u305f\uff01"
                    : "LV\u30a2\u30c3\u30d7\u3057\u307e\u305b\u3093\u3067\u3057\u305f\uff01", 116);
            endMapMessage();
            refreshMapUnits();
            waitForConfirmKey();
            showMapUnitName(mapUnitInfo[mapUnits[cursorRow][this.cursorColumn] & 0xff][0] + "(LV"
                    + ((mapUnits[cursorRow][this.cursorColumn] & 0xf00) >> 8) + ")");
        }
        closeMapLevelUp();
    }

    /**
     * Scans all 80 enemy slots and skips type 12. Positions are stored times 100, and the grid
     * cell is 20 px. An enemy is marked only when its y lies 6 to 10 px into a cell row, and the
     * mark goes one row lower (row + 1), so cells needs at least 11 rows and 12 columns. Example:
     * x 3500, y 12800 gives px 35, py 128 and offset 8, so row 7 is marked in columns 1 and 2.
     */
    private void markEnemyCells(boolean[][] cells) {
        for (int enemy = 0; enemy < 80; enemy++) {
            if (enemyTypes[enemy] != 12) {
                int px = enemyX[enemy] / 100;
                int py = enemyY[enemy] / 100;
                int offsetY = py % 20;
                if (6 <= offsetY && offsetY <= 10) {
                    int column = (px - 10) / 20;
                    int row = py / 20;
                    if (column < 12 && row < 10) {
                        row++;
                        boolean[] rowCells = cells[row];
                        rowCells[column] = true;
                        // An enemy that is not centred on its column (px % 20 != 10) also covers
                        // the next column, up to column 11.
                        if (px % 20 != 10 && column < 11) {
                            column++;
                            rowCells[column] = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * timeout is in milliseconds, polled in 15 ms steps, so 1500 gives 100 polls. -1 waits until a
     * key arrives.
     */
    private void waitForKey(int timeout) {
        waitingForKey = true;
        int frames = timeout / 15;
        clearKeyBuffer(1);
        // Waits for bit 2 to be released first, so a key still held from before does not end the
        // wait at once.
        while ((pollKeys() & 2) != 0) {
            delay(15);
        }
        while ((pollKeys() & 2) == 0) {
            delay(15);
            if (timeout != -1 && --frames == 0) {
                break;
            }
        }
        acknowledgeKey();
        clearKeyBuffer(1);
        clearTouchBuffer(1);
        clearKeys();
        waitingForKey = false;
    }

    /**
     * 75 is returned only on the wide layout with no menu, text input or 0x400 flag. It applies to
     * buttons 5-12 whose label is missing, multi-line or wider than 24 px.
     */
    private int getButtonScale(int button) {
        if (wideLayout && !menuOpen && !textInputActive && (displayFlags & 0x400) == 0 && isReady()) {
            int labelIndex = getButtonLabelIndex(button);
            if (labelIndex >= 0 && buttonLabels[labelIndex].indexOf("\n") < 0
                    && getTextWidth(new String(buttonLabels[labelIndex])) <= 24) {
                return 100;
            }
            if (button != 5 && button != 6) {
                switch (button) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        break;
                    default:
                        return 100;
                }
            }
            return 75;
        }
        return 100;
    }

    /**
     * The box is 12 px of padding each side of the text, and 16 px per newline plus 28, centred
     * across 240 px.
     */
    private void showMessageAt(String message, int y) {
        int lines = 0;
        for (int i = 0; i < message.length(); i++) {
            if (message.charAt(i) == '\n') {
                lines++;
            }
        }
        int width = getTextWidth(message) + 24;
        int height = lines * 16 + 28;
        int x = (240 - width) / 2;
        fillWindow(x, y, width, height);
        drawWindowFrame(x, y, width, height, Color.rgb(255, 255, 0));
        drawString(message, x + 12, y + 8, Color.rgb(255, 255, 255));
    }

    /**
     * The row is mapped through settingOrder. Unknown settings draw a blank label and value.
     */
    private void drawSettingRow(int row, int y) {
        int setting = settingOrder[row];
        String empty = "";
        String label;
        String value;
        switch (setting) {
            case 0:
                value = getClockLabel();
                label = "\u6642\u8a08\u8868\u793a";
                break;
            case 1:
                value = getSubKeyLabel();
                label = "\u30b5\u30d6\u30ad\u30fc\u4f7f\u7528";
                break;
            case 2:
                value = getSubKeyPositionLabel();
                label = "\u30b5\u30d6\u30ad\u30fc\u4f4d\u7f6e";
                break;
            case 3:
                label = new StringBuilder().append("\u753b\u9762\u30b9\u30ea\u30fc\u30d7").append(showMarks ? "(#)" : empty)
                        .toString();
                value = getScreenSleepLabel();
                break;
            case 4:
                value = getNavigationBarLabel();
                label = "\uff85\uff8b\uff9e\uff79\uff9e\uff70\uff7c\uff6e\uff9d\uff8a\uff9e\uff70";
                break;
            case 5:
                label = "\u30bf\u30c3\u30c1\u4f4d\u7f6e";
                value = "\u8abf\u6574\u3059\u308b";
                break;
            case 6:
                label = new StringBuilder().append("\u30ea\u30b9\u30c8\u30a2").append(showMarks && !BoeiU.restoreUnavailable ? "(*)" : empty)
                        .toString();
                value = getRestoreLabel();
                break;
            case 7:
                label = getAdCounter(0) <= 20 ? "\u5e83\u544a\u975e\u8868\u793a" : "\u5e83\u544a\u975e\u8868\u793a\u4e2d";
                value = isAdHidden(0) ? "\u5f8c" + getAdHiddenTimeLabel(0) : "\u3059\u308b";
                break;
            case 8:
                label = "\uff8c\uff9f\uff97\uff72\uff8a\uff9e\uff7c\uff70\uff8e\uff9f\uff98\uff7c\uff70";
                value = "\u78ba\u8a8d\u3059\u308b";
                break;
            default:
                label = "";
                value = "";
                break;
        }
        drawShadowText(label, 28, y + 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawButton(128, y, 80, 22, row, value);
    }

    /**
     * Cells are 20 px. The range circle is centred 10 px right of and 30 px below the cell's
     * top-left corner. Units with no range that are line units get lines running to the screen
     * edges at 0 and 240.
     */
    private void drawCursor(int unitType, int level, boolean showRange) {
        int x = cursorColumn * 20;
        int y = cursorRow * 20;
        drawRect(x, y + 19, 19, 20, Color.rgb(255, 255, 0), 2);
        if (unitType != 0 && showRange) {
            int range = getUnitRange(unitType, level);
            if (range > 0) {
                graphics.setColor(Color.rgb(255, 255, 0));
                GameCanvas canvas = graphics;
                x += 10;
                y += 30;
                int width;
                int height = width = range * 2;
                canvas.drawArc(x - range, y - range, width, height, 0, 360);
            } else if (isLineUnit(unitType)) {
                int centerX = x + 10;
                int rgb = Color.rgb(255, 255, 0);
                int endX = centerX;
                drawLine(centerX, y + 28, endX, 0, rgb, 2);
                drawLine(centerX, y + 32, endX, 240, Color.rgb(255, 255, 0), 2);
                y += 30;
                int rgb1 = Color.rgb(255, 255, 0);
                int endY = y;
                drawLine(x + 8, y, 0, endY, rgb1, 2);
                drawLine(x + 12, y, 240, endY, Color.rgb(255, 255, 0), 2);
            }
        }
    }

    private void drawTwoValues(String left, String right, int y) {
        drawRightText(left, 96, y);
        drawRightText(right, 220, y);
    }

    /**
     * Flags are set before writing. Labels are put back only in modes 23 and 24, and every other
     * mode leaves through returnFromSave.
     */
    private void saveGame() {
        String leftLabel = this.leftLabel;
        String rightLabel = this.rightLabel;
        setLabels("", "");
        beginMapMessage();
        showMapMessage("\u4fdd\u5b58\u4e2d\u2026", 116);
        endMapMessage();
        dataSaved = true;
        unsavedChanges = false;
        writeSaveData();
        beginMapMessage();
        showMapMessage("\u4fdd\u5b58\u3057\u307e\u3057\u305f\uff01", 116);
        endMapMessage();
        waitForConfirmKey();
        int currentMode = mode;
        if (currentMode != 23 && currentMode != 24) {
            returnFromSave();
        } else {
            setLabels(leftLabel, rightLabel);
        }
    }

    private String getStageRecordLabel(int stage) {
        if (getStageRecordType(stage) == 1) {
            return "\u9054\u6210LV";
        }
        return "\uff78\uff98\uff71\u6642\u306e\u6b8b\u8cc7\u91d1";
    }

    /**
     * Returns -1 unless the record type is 1. With handicap on, each play past the second (past
     * the third in editing) lowers the target by 2, by at most 15 in total. Example: 7 plays in
     * mode 2 lower it by 10. Fewer plays than that offset give a negative bonus, which raises the
     * target.
     */
    private int getStageTarget(int stage) {
        if (getStageRecordType(stage) == 1) {
            int plays;
            int bonus;
            if (mode == 2) {
                if (!stageHandicap) {
                    bonus = 0;
                } else {
                    plays = stagePlayCounts[currentWorld][stage % 10] - 2;
                    bonus = plays * 2;
                }
            } else if (!editHandicap) {
                bonus = 0;
            } else {
                plays = stagePlayCounts[editWorld][stage % 10] - 3;
                bonus = plays * 2;
            }
            int capped = bonus >= 15 ? 15 : bonus;
            return stageTargets[stage / 10][stage % 10] - capped;
        }
        return -1;
    }

    /**
     * Calibration offsets are given for x 40, 120 and 200. They are held flat outside that span
     * and blended linearly inside it, with integer division truncating. Example: x 80 uses the
     * mean of offsets 0 and 1.
     */
    private int calibrateX(int x) {
        int offset;
        if (x < 40) {
            offset = this.touchCalibration[0];
        } else {
            int weightedNext;
            int prevValue;
            int prevWeight;
            // interpolate between the three calibration points at 40, 120 and 200
            if (x < 120) {
                int[] calibration = this.touchCalibration;
                weightedNext = calibration[1] * (x - 40);
                prevValue = calibration[0];
                prevWeight = 120 - x;
                offset = (weightedNext + prevValue * prevWeight) / 80;
            } else if (x >= 200) {
                offset = this.touchCalibration[2];
            } else {
                int[] calibration = this.touchCalibration;
                weightedNext = calibration[1] * (200 - x);
                prevValue = calibration[2];
                prevWeight = x - 120;
                offset = (weightedNext + prevValue * prevWeight) / 80;
            }
        }
        return x - offset;
    }

    private boolean isMenuScene() {
        int currentMode = mode;
        if (currentMode != 100 && currentMode != 106) {
            switch (currentMode) {
                case 110:
                case 111:
                case 112:
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    /**
     * The pointer is marked inactive before the handlers run. A touch that pressed the sub key
     * skips button handling.
     */
    private void onTouchUp(int rawX, int rawY, int pointer) {
        int x = toScreenX(rawX);
        int y = toScreenY(rawY);
        if (wideLayout) {
            if (x >= 239) {
                x = 239;
            }
            if (x <= 0) {
                x = 0;
            }
        }
        touchX[pointer] = x;
        touchY[pointer] = y;
        touchActive[pointer] = false;
        longPressActive = false;
        if (pointer == 0) {
            resetLongPress();
        }
        if (!waitingForKey && !inputBlocked && !subKeyPressed && !dialogOpen && pointer == 0
                && handleButtonUp(touchX[pointer], touchY[pointer], touchStartedInside) && touchedButton[pointer] == -1) {
            touchDown[pointer] = false;
            return;
        }
        onFieldTouchUp(touchX[pointer], touchY[pointer], pointer);
        touchDragging[pointer] = false;
        touchDown[pointer] = false;
        dragScrolling = false;
    }
}
