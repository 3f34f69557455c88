package jp.ralrerel.game;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataOutputStream;

class GameActivity extends SurfaceView implements Runnable, SurfaceHolder.Callback {
    static Context appContext;
    public static GameGraphics graphics;
    private boolean scoreInvalid;
    private boolean optionEnabled;
    private int stageKills;
    private int layoutType;
    private int cursorIndex;
    private boolean stageCleared;
    private long lastTouchTime;
    private byte pendingKey;
    private int scrollOffset;
    private long lastFieldTouchTime;
    private int bossType;
    private int padOriginX;
    private GameImage panelImage;
    private int padOriginY;
    private boolean menuVisible;
    private int selectedColumn;
    private String noticeText;
    private boolean pauseRequested;
    private int resultCounter;
    private int selectedRow;
    private int dialogIndex;
    private int noticeTimer;
    private int viewOffsetX;
    private boolean vibrationEnabled;
    private GameImage backgroundImage;
    private int menuScroll;
    private boolean hintShown;
    private int tick;
    private boolean subGameActive;
    private boolean dialogOpen;
    private int noticeLock;
    private String inputText;
    private boolean soundOn;
    private GameImage iconImage;
    private int downloadKind;
    private int lineCount;
    private boolean showResult;
    private int resultGroup;
    private GameImage titleImage;
    private int resultStage;
    private int previousState;
    private long stageElapsed;
    private int popupState;
    private long lastFrameTime;
    private int resultCursor;
    private GameImage messageImage;
    private boolean demoMode;
    private int selectedUnit;
    private int timerCount;
    private int subTimer;
    private GameImage footerImage;
    private int subStageIndex;
    private boolean stageActive;
    private boolean saving;
    private boolean stageFailed;
    private volatile boolean surfaceReady;
    public int orientation;
    private GameGraphics screenGraphics;
    public int configOrientation;
    public int brightness;
    private int subScore;
    private BoeiU activity;
    public int configLow;
    private int inputCursor;
    private int lives;
    public int gameSpeed;
    private int menuIndex;
    private int stageGroup;
    private int stageNumber;
    private int bgmVolume;
    private int stageBonus;
    private int effectCount;
    private int seVolume;
    private int stageFrames;
    private int stageIndex;
    private GameImage unitSheet;
    private int coins;
    private int spawnCount;
    private int altScore;
    private int touchCount;
    private boolean speedUp;
    private int menuPage;
    private int animFrame;
    private int powerBonus;
    private int stageScore;
    private int viewScrollX;
    private boolean altScoreMode;
    private int viewScrollY;
    private GameImage tileImage;
    private boolean memoEnabled;
    private float displayWidth;
    private float displayHeight;
    private boolean touchInput;
    private boolean gameRunning;
    private boolean editMode;
    private int loadingState;
    private boolean highlight;
    private boolean rankingSent;
    private boolean transparentButtons;
    private int step;
    private int baseScale;
    private int cursorX;
    private boolean swapButtons;
    private boolean muted;
    private int mapRows;
    private long lastSaveTime;
    private int subResultCounter;
    private int mapColumns;
    private boolean needsRedraw;
    private boolean initialOrientation;
    private int memoIndex;
    private boolean virtualPad;
    private boolean paused;
    private boolean showUnitLevels;
    private boolean lastTouchInBar;
    private int[][] enemyStats;
    private int[][] waveTable;
    private int[] subBestScores;
    private int[] subEnemyTypes;
    private int[] subEnemyX;
    private int[] subEnemyY;
    final String[] helpTexts;
    final String[] menuLabels;
    private int[][] subPathMap;
    private int[][] subAirPathMap;
    private int[][] mapGround;
    private int[][] mapUnits;
    private int[][] unitTargets;
    private int[][] unitCooldowns;
    private int[][][][] memoUnits;
    private int[][][][] memoLevels;
    private int[] mapIds;
    private int[] mapStatus;
    private String[] mapNames;
    private int[][] highScores;
    private int[][] playCounts;
    private int[][] rankScores;
    private int[][] rankStages;
    private int[][] rankKills;
    private int[][] rankLives;
    private int[][] rankMoney;
    private int[][] rankTime;
    private int[][] rankUnits;
    private int[][] rankDifficulty;
    private int[][] rankSpeed;
    private int[][] rankFlags;
    private final String[][] unitTexts;
    private final int[][] unitParams;
    private int[] enemyTypes;
    private int[] enemyHp;
    private int[] enemyX;
    private int[] enemyY;
    private boolean[] enemyHit;
    private boolean[] enemySlowed;
    private final String[] stageNames;
    private int[] upgradeLevels;
    private int[][] pathCosts;
    private int[][] groundPath;
    private int[][] airPath;
    private final String[] tipTexts;
    private int[] slotValues;
    private int[] slotFlags;
    private StringBuffer inputBuffer;
    private StringBuffer composeBuffer;
    private boolean[] fullMapFlags;
    private boolean[] touchFlags;
    private int[] counters;
    private int[] randomSeeds;
    private int[] effectX;
    private int[] effectY;
    private int[] effectType;
    private int[] effectTimer;
    private int[] keyHoldFrames;
    private boolean[] keyPressed;
    private boolean[] keyReleased;
    private int[] unitCosts;
    private String[] messageLines;
    private String[] messageLines2;
    private int[] savedStats;
    private long[] savedTimes;
    private int[] soundIds;
    private int gameState;

    private void drawShadowedText(String text, int x, int y, int color, int shadowColor) {
        drawTextShadow(text, x, y, shadowColor);
        screenGraphics.setColor(color);
        drawText(text, x, y);
    }

    private void openBackMenu() {
        previousState = gameState;
        gameState = 33;
        setSoftKeys("", "\u623b\u308b");
    }

    private int freeEnemySlots() {
        return 80 - enemyCount();
    }

    // Remaps quick successive taps that land near the soft-key bar
    private int filterTouchY(int y) {
        if (touchInput && !BoeiU.rawTouchInput) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastFieldTouchTime < 1200L) {
                return y;
            }
            long sinceLast = currentTimeMillis - lastTouchTime;
            boolean inBar = false;
            if (sinceLast < 600L) {
                if (lastTouchInBar && 220 <= y && y < 240) {
                    y = 248;
                }
                if (240 <= y && y <= 263) {
                    inBar = true;
                }
            }
            lastTouchInBar = inBar;
            lastTouchTime = currentTimeMillis;
            if (24 <= y && y < 216) {
                lastFieldTouchTime = currentTimeMillis;
            }
        }
        return y;
    }

    private int effectivePower(int unitType, int level) {
        return basePower(unitType, level) * (powerBonus + 10) / 10;
    }

    private boolean enemyReachedGoal() {
        for (int index = 0; index < 80; index++) {
            int type = enemyTypes[index];
            if (type != 12) {
                int column = enemyX[index] / 100 / 20;
                int row = enemyY[index] / 100 / 20;
                if (column < 12) {
                    if (isFlyingEnemy(type)) {
                        if (airPath[row][column] == 4000) {
                            return true;
                        }
                    } else if (groundPath[row][column] == 4000) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void onStageResultChoice(int choice) {
        if (choice != 1) {
            if (choice != 6) {
                needsRedraw = false;
            } else {
                prepareSave();
                showMessage("\u30c7\u30fc\u30bf\u4fdd\u5b58\u4e2d\u2026", 116);
                saveProgress();
                gameState = 0;
                if (!demoMode && !editMode) {
                    if (stageMode(stageNumber) == 1) {
                        int score = this.stageScore;
                        int[] scores = highScores[stageGroup];
                        int stage = this.stageIndex;
                        if (scores[stage] < score) {
                            scores[stage] = score;
                            saveStageData();
                        }
                    } else if (altScoreMode) {
                        int score = this.altScore;
                        int[] scores = highScores[stageGroup];
                        int stage = this.stageIndex;
                        if (scores[stage] < score) {
                            scores[stage] = score;
                            saveStageData();
                        }
                    }
                    showResult = true;
                    int current = resultCursor = this.stageIndex;
                    gameState = 4;
                    resultStage = current;
                    resultGroup = stageGroup;
                }
                gameRunning = false;
                resultCounter = 0;
                saveStageData();
                finishStage();
            }
        }
    }

    private void resetStage() {
        lives = initialLives(stageNumber);
        stageKills = 0;
        stageFrames = 0;
        this.spawnCount = 0;
        stageFailed = false;
        stageActive = true;
        stageCleared = false;
        stageScore = 0;
        bossType = 12;
        noticeText = "";
        noticeTimer = 0;
        stageBonus = 0;
        stageElapsed = 0L;
        playCounts[stageGroup][stageNumber % 10]++;
        for (int index = 0; index < 80; index++) {
            enemyTypes[index] = 12;
            enemyHit[index] = false;
            enemySlowed[index] = false;
        }
        for (int row = 0; row < mapRows; row++) {
            for (int column = 0; column < mapColumns; column++) {
                int[] units = mapUnits[row];
                if ((units[column] & 0xff) != 0) {
                    unitTargets[row][column] = -1;
                    unitCooldowns[row][column] = cooldownFor(units[column] & 0xff, 1);
                }
            }
        }
        beginStage();
    }

    // Finds the 20x20 map cell under (x, y); the map starts 20 pixels down
    private boolean pickCell(int x, int y) {
        int rows = fullMapFlags[0] ? 12 : 11;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 12; column++) {
                int left = column * 20;
                int top = row * 20;
                int bottom = top + 20;
                if (left <= x) {
                    left += 20;
                    if (x <= left && bottom <= y) {
                        top += 40;
                        if (y <= top) {
                            selectedColumn = column;
                            selectedRow = row;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void updateSoftKeys() {
        if (layoutType != 1) {
            int state = gameState;
            String label1;
            String label2;
            String label3;
            String label4;
            String label5;
            String label6;
            if (state != 19) {
                if (state != 21) {
                    if (state == 33) {
                        label5 = "";
                        label6 = "";
                        label1 = "";
                        label2 = "";
                        label3 = "";
                        label4 = "\u623b\u308b";
                        setButtonLabels(label1, label2, label3, label4, label5, label6);
                    } else if (state == 35) {
                        if (memoEnabled && memoIndex == 0) {
                            label5 = "";
                            label6 = "\u623b\u308b";
                            label1 = "";
                            label2 = "";
                            label3 = "";
                            label4 = "";
                            setButtonLabels(label1, label2, label3, label4, label5, label6);
                        }
                    } else if (state == 23) {
                        setPadVisible(false);
                        if (memoEnabled) {
                            label5 = "\uff95\uff86\uff6f\uff84\n\u58f2\u5374";
                            label6 = "\u30e1\u30e21\n\u8868\u793a";
                            label1 = "\u4e00\u500b\n\u8a2d\u7f6e";
                            label2 = "\u9023\u7d9a\n\u8a2d\u7f6e";
                            label3 = "";
                            label4 = "";
                            setButtonLabels(label1, label2, label3, label4, label5, label6);
                        }
                    } else {
                        if (state == 24) {
                            label5 = "";
                            label6 = "";
                            label1 = "";
                            label2 = "";
                            label3 = "\u623b\u308b";
                        } else {
                            label5 = "";
                            label6 = "";
                            label1 = "";
                            label2 = "";
                            label3 = "";
                        }
                        label4 = "";
                        setButtonLabels(label1, label2, label3, label4, label5, label6);
                    }
                } else if (touchInput) {
                    boolean swap = this.swapButtons;
                    setTouchKeys(swap ? "" : "\u623b\u308b", !swap ? "" : "\u623b\u308b", "", "");
                } else {
                    label5 = "";
                    label6 = "";
                    label1 = "";
                    label2 = "";
                    label3 = "";
                    label4 = "";
                    setButtonLabels(label1, label2, label3, label4, label5, label6);
                }
            } else {
                setPadVisible(false);
                if (memoEnabled) {
                    label5 = "\uff95\uff86\uff6f\uff84\n\u58f2\u5374";
                    label6 = "\u30e1\u30e21\n\u8868\u793a";
                } else {
                    label5 = "\u901f\u5ea6\nDOWN";
                    label6 = "\u901f\u5ea6\n UP";
                }
                label1 = "\u4e00\u500b\n\u8a2d\u7f6e";
                label2 = "\u9023\u7d9a\n\u8a2d\u7f6e";
                label3 = "LV\u8868\u793a";
                label4 = "\u6226\u6cc1\n\u78ba\u8a8d";
                setButtonLabels(label1, label2, label3, label4, label5, label6);
            }
            if (gameState != 21) {
                setPadVisible(false);
            } else if (!touchInput && popupState == 0) {
                setPadVisible(true);
            }
            return;
        }
        updateAltSoftKeys();
    }

    private void applyOrientation(int requested) {
        Log.i("MyTrace", "orient = " + requested + " andConfigOrient = " + orientation);
        Configuration configuration = getResources().getConfiguration();
        orientation = requested;
        surfaceReady = false;
        if (!initialOrientation) {
            sleepMillis(250L);
        }
        int waited = 0;
        while (pendingTaskCount() != 0) {
            int next = waited + 1;
            if (waited >= 50) {
                break;
            }
            sleepMillis(50L);
            waited = next;
        }
        sleepMillis(50L);
        int current = orientation;
        if ((current != 1 && current != -1 || configuration.orientation == 2)
                && (current == 1 || current == -1 || configuration.orientation != 2)) {
            setupScreen(current, (int) displayWidth, (int) displayHeight);
            if (initialOrientation) {
                BoeiU activity = this.activity;
                BoeiU.orientationPending = true;
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.activity.changeOrientation(GameActivity.this.orientation);
                    }
                });
                while (BoeiU.orientationPending) {
                    sleepMillis(50L);
                }
            }
            onResize(getWidth(), getHeight());
        } else {
            orientation = requested;
            if (requested != -1 && requested != 1) {
                this.activity.setRequestedOrientation(1);
            } else {
                this.activity.setRequestedOrientation(0);
            }
            setupScreen(orientation, (int) displayWidth, (int) displayHeight);
        }
        while (!surfaceReady) {
            sleepMillis(50L);
        }
        needsRedraw = true;
        inputBuffer = null;
        composeBuffer = null;
        inputBuffer = new StringBuffer("");
        composeBuffer = new StringBuffer("");
        inputCursor = 0;
        popupState = 0;
        touchFlags[0] = false;
        initialOrientation = false;
        resetHud();
        for (int key = 0; key < 33; key++) {
            keyHoldFrames[key] = 0;
            keyPressed[key] = false;
            keyReleased[key] = false;
        }
        resetInput();
    }

    private void showChoiceList(String[] items, int x, int y, int cursor, boolean[] enabled) {
        int length = items.length;
        int maxWidth = 0;
        for (int index = 0; index < length; index++) {
            if (maxWidth <= screenGraphics.stringWidth(items[index])) {
                maxWidth = screenGraphics.stringWidth(items[index]);
            }
        }
        drawChoiceList(items, x, y, cursor, maxWidth + 36, enabled);
    }

    private void drawButton(int buttonId, String label, int x, int y, int width, int height, boolean pressed) {
        if (label == null) {
            return;
        }
        if (isCompactScreen()) {
            graphics.setFontSize(10);
        }
        measureText(label);
        graphics.getFontSize();
        GameImage image = buttonImage(buttonId);
        int drawY;
        if (virtualPad) {
            int padY;
            if (buttonId != 0) {
                if (buttonId != 1) {
                    if (buttonId != 2) {
                        if (buttonId != 3) {
                            drawY = y;
                        } else {
                            int padX = padOriginX + scale(51);
                            int padTop = padOriginY + scale(13);
                            x = padX - viewScrollX;
                            drawY = padTop - viewScrollY;
                        }
                    } else {
                        int padX = padOriginX + scale(4);
                        int padTop = padOriginY + scale(13);
                        x = padX - viewScrollX;
                        drawY = padTop - viewScrollY;
                    }
                } else {
                    int padX = padOriginX + scale(14);
                    padY = padOriginY + scale(51);
                    x = padX - viewScrollX;
                    drawY = padY - viewScrollY;
                }
            } else {
                int padX = padOriginX + scale(14);
                padY = padOriginY + scale(4);
                x = padX - viewScrollX;
                drawY = padY - viewScrollY;
            }
        } else {
            drawY = y;
        }
        if (image != null) {
            graphics.drawImageRegion(image, x, drawY, 0, pressed ? image.getHeight() / 2 : 0, image.getWidth(), image.getHeight() / 2, buttonAlpha());
        } else {
            fillRect(x, drawY, width, height, pressed ? Color.rgb(51, 51, 51) : Color.rgb(0, 0, 0));
        }
        int textY = drawY - 1;
        if (pressed) {
            textY = drawY + 1;
        }
        if (16 <= buttonId && buttonId <= 22) {
            GameGraphics g = graphics;
            g.setFontSize(g.getFontSize() - 2);
            measureText(label);
            graphics.getFontSize();
        }
        GameGraphics g = graphics;
        g.setFontSize(g.getFontSize() * fontPercent(buttonId) / 100);
        int textWidth = measureText(label);
        int lineHeight = graphics.getFontSize();
        int paddedWidth = textWidth + 2;
        if (paddedWidth > width) {
            GameGraphics g2 = graphics;
            g2.setFontSize(g2.getFontSize() * width / paddedWidth);
            textWidth = measureText(label);
            lineHeight = graphics.getFontSize();
        }
        if (label.indexOf("\n") >= 0) {
            int newline = label.indexOf("\n");
            int totalHeight = lineHeight + (graphics.getFontSize() + 1);
            String firstLine = label.substring(0, newline);
            String secondLine = label.substring(newline + 1);
            if (16 <= buttonId && buttonId <= 22) {
                int lineX = x + (width - textWidth) / 2;
                int lineY = y + (height - totalHeight) / 2;
                drawPlainText(firstLine, lineX, lineY, Color.rgb(170, 170, 170));
                drawPlainText(secondLine, lineX, lineY + graphics.getFontSize(), Color.rgb(170, 170, 170));
            } else {
                int lineX = x + (width - textWidth) / 2;
                int lineY = textY + (height - totalHeight) / 2;
                drawOutlinedText(firstLine, lineX, lineY - 1, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                drawOutlinedText(secondLine, lineX, lineY + graphics.getFontSize(), Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
        } else if (16 <= buttonId && buttonId <= 22) {
            drawPlainText(label, x + (width - textWidth) / 2, y + (height - lineHeight) / 2 - 1, Color.rgb(170, 170, 170));
        } else {
            drawOutlinedText(label, x + (width - textWidth) / 2, textY + (height - lineHeight) / 2 - 2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        graphics.setFontSize(12);
    }

    private void drawMapMemo() {
        setSoftKeys("\u5207\u66ff", "\u623b\u308b");
        for (int row = 0; row < 11; row++) {
            for (int column = 0; column < 12; column++) {
                int tile = (mapGround[row][column] & 0xff00) >> 8;
                int tileColumn = tile % 16;
                int tileRow = tile / 16;
                drawTile(screenGraphics, column * 20, row * 20 + 20, tileColumn, tileRow);
            }
        }
        if (showUnitLevels) {
            for (int row = 0; row < mapRows; row++) {
                for (int column = 0; column < mapColumns; column++) {
                    int unit = unitAt(column, row);
                    int unitType = unit & 0x7f;
                    if (unitType != 0) {
                        int level = unit >> 7;
                        int cellX = column * 20;
                        int cellY = row * 20;
                        drawRect(cellX, cellY + 18, 20, 24, Color.rgb(0, 0, 255));
                        if (unitParams[unitType][5] > 1) {
                            String text = "LV" + level;
                            cellX++;
                            cellY += 26;
                            drawColoredText(text, cellX, cellY, level < unitParams[unitType][5] ? Color.rgb(255, 255, 0) : Color.rgb(255, 170, 170));
                        } else {
                            String text = unitTexts[unitType][2];
                            cellX += 4;
                            cellY += 26;
                            drawColoredText(text, cellX, cellY, Color.rgb(255, 170, 170));
                        }
                    }
                }
            }
        } else {
            for (int row = 0; row < 11; row++) {
                for (int column = 0; column < 12; column++) {
                    int unitType = unitAt(column, row) & 0x7f;
                    if (unitType != 0) {
                        drawUnitIcon(unitType, column * 20, row * 20 + 18);
                    }
                }
            }
        }
        drawMapFooter();
        drawStatusText("\u4fdd\u5b58\u30de\u30c3\u30d7\u30e1\u30e2(\u30e1\u30e2\u756a\u53f7" + (memoIndex + 1) + ")\u8868\u793a\u4e2d", 4);
    }

    private void drawCenteredText(String text, int y) {
        drawText(text, (240 - textWidth(text)) / 2, y);
    }

    private void openInfoScreen() {
        gameState = 117;
        setPanelKeys("", "\u623b\u308b");
    }

    private int freeSubEnemySlots() {
        return 80 - subEnemyCount();
    }

    private boolean downloadMap(int slot, int mapId, String mapName) {
        String url = "http://game.example/app/getdata.php?xu=" + encodeId(mapId) + "&yu=" + (random(90000) + 10000);
        boolean done = false;
        try {
            byte[] data = httpGet(url);
            if (data != null) {
                storeMapData(slot, data);
                for (int rank = 0; rank < 10; rank++) {
                    int offset = rank * 200;
                    rankScores[slot][rank] = readInt(data, offset + 4);
                    rankStages[slot][rank] = readByte(data, offset + 8);
                    rankKills[slot][rank] = readShort(data, offset + 9);
                    rankLives[slot][rank] = readByte(data, offset + 11);
                    rankMoney[slot][rank] = readShort(data, offset + 12);
                    rankTime[slot][rank] = readShort(data, offset + 14);
                    rankUnits[slot][rank] = readShort(data, offset + 16);
                    rankDifficulty[slot][rank] = readByte(data, offset + 18);
                    rankSpeed[slot][rank] = readByte(data, offset + 19);
                    rankFlags[slot][rank] = readByte(data, offset + 20);
                }
                mapIds[slot] = mapId;
                mapNames[slot] = mapName;
                int keepMemo;
                if ((featureFlags() & 0x100) != 0 && downloadKind == 11) {
                    mapStatus[slot] = 10;
                    keepMemo = 1;
                } else {
                    mapStatus[slot] = 1;
                    keepMemo = 0;
                }
                for (int stage = 0; stage < 10; stage++) {
                    highScores[slot][stage] = 0;
                    playCounts[slot][stage] = 0;
                }
                if (keepMemo == 0) {
                    for (int stage = 0; stage < 10; stage++) {
                        for (int row = 0; row < 11; row++) {
                            for (int column = 0; column < 12; column++) {
                                memoLevels[slot][stage][row][column] = 0;
                                memoUnits[slot][stage][row][column] = 0;
                            }
                        }
                    }
                }
                saveStageData();
            }
            done = true;
        } catch (Exception e) {}
        return done;
    }

    // Each level above 1 shortens the base cooldown by a twentieth; upgrades cut it further
    private int cooldownFor(int unitType, int level) {
        int cooldown;
        int base = cooldown = unitParams[unitType][4];
        while (--level > 0) {
            cooldown -= base / 20;
        }
        return cooldown * (10 - upgradeLevels[6]) / 10;
    }

    private boolean subEnemyReachedGoal() {
        for (int index = 0; index < 80; index++) {
            int type = subEnemyTypes[index];
            if (type != 12) {
                int column = subEnemyX[index] / 100 / 20;
                int row = subEnemyY[index] / 100 / 20;
                if (column < 12) {
                    if (isFlyingSubEnemy(type)) {
                        if (subAirPathMap[row][column] == 4000) {
                            return true;
                        }
                    } else if (subPathMap[row][column] == 4000) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void onSubResultChoice(int choice) {
        if (choice != 1) {
            if (choice != 6) {
                needsRedraw = false;
            } else {
                gameState = 0;
                int[] bests = subBestScores;
                int index = subStageIndex;
                int best = bests[index];
                int score = this.subScore;
                if (best < score && !scoreInvalid) {
                    bests[index] = score;
                    saveSubData();
                }
                recordSubResult();
                subGameActive = false;
                subResultCounter = 0;
                saveSubData();
                finishSubStage();
            }
        }
    }

    private void saveConfig() {
        try {
            int index = 0;
            DataOutputStream stream = SaveStorage.openOutput("config", 0);
            int brightnessValue = this.brightness;
            int saved = configOrientation;
            int current = orientation;
            stream.writeInt(saved == current ? current : saved);
            stream.writeInt(brightnessValue);
            stream.writeInt(configLow);
            stream.writeInt(gameSpeed);
            stream.writeInt(bgmVolume);
            stream.writeInt(seVolume);
            for (int slot = 0; slot < 3; slot++) {
                stream.writeInt(slotValues[slot]);
                stream.writeInt(slotFlags[slot]);
            }
            stream.writeUTF(userToken());
            for (int slot = 0; slot < 15; slot++) {
                stream.writeLong(savedTimes[slot]);
            }
            for (; index < 50; index++) {
                stream.writeInt(savedStats[index]);
            }
            stream.close();
            SaveStorage.commit();
        } catch (Exception e) {}
    }

    private void showNotice(String text) {
        if (noticeLock > 0) {
            return;
        }
        noticeText = text;
        noticeTimer = 20;
    }
}
