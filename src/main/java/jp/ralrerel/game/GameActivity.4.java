package jp.ralrerel.game;
import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.lang.reflect.Array;

class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private static final String HOMEPAGE_URL = "http://developer.example/";

    static Context appContext;
    public static boolean appEnabled;
    private boolean flagged;
    private int selectedUnit;
    private boolean boardDrawn;
    private boolean boardDirty;
    private int turnCount;
    private int drawX;
    private boolean paused;
    private int maxA;
    private boolean isStartRequested;
    private int maxB;
    private String timeLabelA;
    private int stage;
    private boolean isLoaded;
    private BitmapBuffer overlayImage;
    private int scrollX;
    private int offsetX;
    private int itemCount;
    private int itemCount2;
    private boolean hasSaveData;
    private int helpPage;
    private boolean canMove;
    private int maxLevel;
    private int cursor;
    private String buttonLabel;
    private BitmapBuffer bgSprite;
    private int boardCols;
    private BitmapBuffer helpButton;
    private BitmapBuffer cursorSprite;
    private BitmapBuffer spriteMain;
    private boolean isDragging;
    private BitmapBuffer backgroundSprite;
    public int orientation;
    private GameCanvas canvas;
    private int actionCount;
    private BitmapBuffer backBuffer2;
    private int countdown;
    private int frameCounter;
    private BitmapBuffer backBuffer3;
    private int countdown2;
    private int cols;
    private int baseX;
    private int buttonTop;
    private int adOffsetY;
    private boolean flushing;
    private int barX;
    private float scale2;
    private boolean commentSaved;
    private int state;
    private int barLength;
    private int ghostCount;
    private int menuIndex;
    private int baseY;
    private int animCount;
    private boolean keyHandled;
    private int animX;
    private int actionCounter;
    private int animY;
    private int animWidth;
    private int animHeight;
    private boolean isActive;
    final String[] labelsA;
    private final int[][] baseCosts2;
    private int[] buttonKind;
    private final String[] menuItems;
    private int[][] cellTypes;
    private int[][] cellData;
    private int[][][][] boardCells;
    private int[][] cellProduction;
    private int[] cellKinds;
    private int[] cellXs;
    private int[] cellYs;
    private boolean[] cellActive;
    private boolean[] cellFixed;
    private boolean[] achievementUnlocked;
    private final String[] helpTexts2;
    private int[][] baseValues;
    private int[][] bestA;
    private int[][] bestB;
    private int[] animFrame2;
    private int[] adCounts;
    private boolean[] animEnabled;
    private int[] buildX;
    private int[] cellFlags;
    private int mode;

    private void drawBoard() {
        this.canvas.drawImage(this.backBuffer3, 0, 20);
        int frame = this.countdown2;
        // Only countdown2 values 0 to 19 draw. Each step picks a 15 by 10 source region 10 px
        // further down the sheet.
        if (frame >= 0 && frame < 20) {
            this.canvas.drawRegion(this.spriteMain, 5, 230, 0, frame * 10, 15, 10);
        }
        // turnCount is recounted from zero on every call.
        turnCount = 0;
        for (int idx1 = 0; idx1 < barLength; idx1++) {
            for (int idx0 = 0; idx0 < 2; idx0++) {
                for (int idx3 = 0; idx3 < baseY; idx3++) {
                    for (int idx4 = 0; idx4 < 80; idx4++) {
                        if (cellKinds[idx4] != 12) {
                            int cellY = cellYs[idx4];
                            // 行の境目にいるユニットは2回目の描画で重ねる
                            if (cellY / 100 % 20 < 11 && cellY / 100 % 20 > 9 ? idx0 != 0 : idx0 != 1) {
                                int cellX = this.cellXs[idx4];
                                // The column is pixel x / 20, rounded down. The row adds 9 before
                                // dividing, so pixel y 30 gives row (30 + 9) / 20 = 1. Units at
                                // cellX 25000 (pixel 250) or more are skipped here.
                                if (idx3 == cellX / 100 / 20 && idx1 == (cellY / 100 + 9) / 20 && cellX < 25000) {
                                    int saleValue = getSellValue(idx4);
                                    // Only units with a positive sell value are drawn and counted
                                    // in turnCount. Values 1 to 9 also draw a 10 by 10 region of
                                    // cursorSprite, chosen by the value.
                                    if (saleValue > 0) {
                                        this.drawNextPiece(cellKinds[idx4], this.cellXs[idx4] / 100 - 10, cellYs[idx4] / 100 + 8);
                                        turnCount++;
                                    }
                                    if (saleValue > 0 && saleValue < 10) {
                                        this.canvas.drawRegion(this.cursorSprite, this.cellXs[idx4] / 100, cellYs[idx4] / 100 + 20, 0, saleValue * 10, 10, 10);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // セルごとの塗りつぶしフラグ
        boolean[][] filled = (boolean[][]) Array.newInstance(boolean.class, 11, 12);
        for (int y = 0; y < barLength; y++) {
            for (int x = 0; x < baseY; x++) {
                filled[y][x] = false;
            }
        }
        markOccupied(filled);
        //アイテムを置いたところを塗りつぶす
        for (int y = 0; y < barLength; y++) {
            for (int x = 0; x < baseY; x++) {
                int cell = cellTypes[y][x];
                // Kind 3 is drawn whatever markOccupied reports. Other nonzero kinds are drawn
                // only where it marked the cell.
                if ((cell & 0xff) == 3) {
                    drawSpecialTile(cell & 0xff, x * 20, y * 20 + 18);
                } else if (filled[y][x] && (cell & 0xff) != 0) {
                    drawOutlinedFallback(cell & 0xff, x * 20, y * 20 + 18);
                }
            }
        }
        //通路(つくったライン)を描画する
        for (int y = 0; y < barLength; y++) {
            for (int x = 0; x < baseY; x++) {
                // A cellData value of -1 means the cell has no link. Any other value is a unit
                // index whose stored position ends the line.
                if ((cellTypes[y][x] & 0xff) != 0 && cellData[y][x] != -1) {
                    int left = x * 20;
                    int l1 = left + 10;//x
                    int top = y * 20;
                    int l2 = top + 10;//y
                    int codeA = Color.rgb(255, 0, 0);
                    int kind = cellTypes[y][x] & 0xff;
                    if (isEnterKey(kind)) {
                        codeA = Color.rgb(255, 255, 255);
                    }
                    if (isRoundType(kind)) {
                        //点の場合
                        int radiusA = getRadius(kind, (cellTypes[y][x] & 0xf00) >> 8);
                        canvas.setColor(codeA);
                        int arcX = l1 - radiusA;
                        int arcY = l2 - radiusA;
                        int diameter = radiusA * 2;
                        // Kind 17 draws three rings, each 10 px smaller on every side. Other kinds
                        // draw two circles 1 px apart, giving a ring two pixels thick.
                        if (kind == 17) {
                            this.canvas.drawArc(arcX, arcY + 20, diameter, diameter, 0, 360);
                            this.canvas.drawArc(arcX + 10, arcY + 30, diameter - 20, diameter - 20, 0, 360);
                            this.canvas.drawArc(arcX + 20, arcY + 40, diameter - 40, diameter - 40, 0, 360);
                        } else {
                            this.canvas.drawArc(arcX, arcY + 20, diameter, diameter, 0, 360);
                            this.canvas.drawArc(arcX + 1, arcY + 21, diameter - 2, diameter - 2, 0, 360);
                        }
                    } else if (isSpecialType(kind)) {
                        //線の場合
                        codeA = Color.rgb(255, 255, 136);
                        // The four lines start just beside the centre and run to y 0, y 240, x 0
                        // and x 240. Flag value 1 follows isWideType, and value 2 is always added
                        // here.
                        drawAnimatedLine(l1, top + 28, l1, 0, codeA, (isWideType(kind) ? 1 : 0) | 2);
                        drawAnimatedLine(l1, top + 32, l1, 240, codeA, (isWideType(kind) ? 1 : 0) | 2);
                        drawAnimatedLine(left + 8, top + 30, 0, top + 30, codeA, (isWideType(kind) ? 1 : 0) | 2);
                        drawAnimatedLine(left + 12, top + 30, 240, top + 30, codeA, (isWideType(kind) ? 1 : 0) | 2);
                    } else {
                        int target = cellData[y][x];
                        // Both ends are shifted 20 px down, matching the board image drawn at y
                        // 20.
                        drawAnimatedLine(l1, top + 30, cellXs[target] / 100, cellYs[target] / 100 + 20, codeA, isWideType(kind) ? 1 : 0);
                    }
                }
            }
        }
        if (!boardDrawn) {
            for (int idx0 = 0; idx0 < 80; idx0++) {
                // A unit that is both active and fixed gets only the active image.
                if (this.cellActive[idx0]) {
                    this.canvas.drawImage(this.bgSprite, this.cellXs[idx0] / 100 - 16, cellYs[idx0] / 100 + 4);
                } else if (this.cellFixed[idx0]) {
                    this.canvas.drawImage(this.helpButton, this.cellXs[idx0] / 100 - 16, cellYs[idx0] / 100 + 4);
                }
            }
            // Cleared after one draw, so this image appears for a single call.
            if (flagged) {
                flagged = false;
                this.canvas.drawImage(this.bgSprite, -6, 214);
            }
        }
    }

    /**
     * The text is split on '\n' and each piece is drawn 16 px below the previous one. The first
     * baseline is y plus the font height minus its descent. Text without a newline draws one line;
     * a trailing newline draws a final empty string.
     */
    private void drawLines(String text, int x, int y) {
        String seg;
        int idx1;
        int lineOffset = (this.canvas.getFontHeight() - this.canvas.getFontDescent()) + y;
        int idx0 = 0;
        while (true) {
            idx1 = text.indexOf(10, idx0);
            if (idx1 == -1) {
                break;
            }
            seg = text.substring(idx0, idx1);
            idx0 = idx1 + 1;
            this.canvas.drawString(seg, x, lineOffset);
            lineOffset += 16;
        }
        seg = text.substring(idx0);
        this.canvas.drawString(seg, x, lineOffset);
    }

    private void resetMenu() {
        this.drawX = 0;
        this.mode = 38;
        setLabels("", "戻る");
    }

    /**
     * Counts units of kind 12, the same kind drawBoard leaves out.
     */
    private int countSpecialCells() {
        int idx1 = 0;
        for (int idx0 = 0; idx0 < 80; idx0++) {
            if (this.cellKinds[idx0] == 12) {
                idx1++;
            }
        }
        return idx1;
    }

    /**
     * Ten entries per row: idx 23 reads row 2, column 3.
     */
    private int getCell(int idx) {
        return this.cellProduction[idx / 10][idx % 10];
    }

    /**
     * The score is weight * (1 + level * (level - 1) / 2). Level 4 adds weight / 2 and level 5
     * adds (3 * weight) / 2. With weight 10, levels 1 to 5 give 10, 20, 40, 75 and 125. Level 1 or
     * below returns the weight unchanged.
     */
    private int computeScore(int shape, int level) {
        int weight = this.baseCosts2[shape][2];
        int value = weight;
        for (int i = level - 1; i > 0; i--) {
            value += weight * i;
        }
        if (level != 4) {
            if (level != 5) {
                return value;
            }
            weight *= 3;
        }
        value += weight / 2;
        return value;
    }

    private void handleKey(int key) {
        int action = this.mode;
        if (action != 0) {
            if (action == 1) {
                String url;
                if (key == 1) {
                    switch (this.menuIndex) {
                        case 0:
                            this.isActive = false;
                            this.mode = 100;
                            return;
                        case 1:
                            loadGame();
                            resumeGame();
                            return;
                        case 2:
                            this.mode = 102;
                            return;
                        case 3:
                            this.mode = 6;
                            return;
                        case 4:
                            this.mode = 15;
                            this.helpPage = 1;
                            return;
                        case 5:
                            this.mode = 16;
                            return;
                        case 6:
                            this.mode = 105;
                            return;
                        case 7:
                            showInfo();
                            return;
                        case 8:
                            url = HOMEPAGE_URL;
                            break;
                        default:
                            return;
                    }
                } else {
                    if (key == 2) {
                        // セーブデータがなければ「続き」を飛ばす
                        do {
                            if (this.menuIndex <= 0) {
                                this.menuIndex = menuItems.length - 1;
                            } else {
                                this.menuIndex--;
                            }
                        } while (!hasSaveData && this.menuIndex == 1);
                        return;
                    }
                    // Down wraps to 0 after the last item. Like key 2, it never stops on entry 1
                    // while there is no save data.
                    if (key == 3) {
                        do {
                            if (this.menuIndex >= menuItems.length - 1) {
                                this.menuIndex = 0;
                            } else {
                                this.menuIndex++;
                            }
                        } while (!hasSaveData && this.menuIndex == 1);
                        return;
                    }
                    if (key != 6) {
                        if (key == 7) {
                            playExitSequence();
                        }
                        return;
                    }
                    // Key 6 opens the same page as menu entry 8.
                    url = HOMEPAGE_URL;
                }
                openUrl(url);
                return;
            }
            if (action != 100) {
                switch (action) {
                    case 106:
                        this.handleCellSelection(key);
                        return;
                    case 107:
                        this.handleEscapeKey(key);
                        return;
                    case 108:
                        this.handleTabKey(key);
                        return;
                    case 109:
                        this.moveSelectionY(key);
                        return;
                    case 110:
                        this.handleMenuActionAlt(key);
                        return;
                    case 111:
                        this.handleMenuCommand(key);
                        return;
                    case 112:
                        this.handleMenuAction2(key);
                        return;
                    case 113:
                        this.handleBuyKey(key);
                        return;
                    case 114:
                        this.handleOptionKeyAlt(key);
                        return;
                    case 115:
                        this.handleOptionKey(key);
                        return;
                    case 116:
                        this.handleButton(key);
                        return;
                    case 117:
                    case 119:
                        this.navigateMenu(key);
                        return;
                    case 118:
                        this.handleSaveKey(key);
                        return;
                    case 120:
                        this.handleSaveState(key);
                        return;
                    case 121:
                        this.handleKeyAction(key);
                        return;
                    case 122:
                        this.onSoftKeyAlt(key);
                        return;
                    default:
                        return;
                }
            }
            // In mode 100 the cursor wraps over 0 to 6, so getSelectableFlags must return at least
            // seven entries. Confirming is ignored when the flag at the cursor is false. With save
            // data it goes to mode 18 instead of starting the stage.
            if (key == 1) {
                boolean[] enable = this.getSelectableFlags();
                if (!enable[cursor]) {
                    return;
                }
                this.boardCols = cursor;
                if (hasSaveData) {
                    this.mode = 18;
                    this.maxLevel = 2;
                    return;
                }
                this.beginStage();
                return;
            }
            if (key == 2) {
                this.isActive = false;
                this.cursor = this.cursor > 0 ? this.cursor - 1 : 6;
                return;
            }
            if (key == 3) {
                this.isActive = false;
                this.cursor = this.cursor < 6 ? this.cursor + 1 : 0;
                return;
            }
            if (key == 6) {
                this.isActive = !this.isActive;
                return;
            }
            if (key != 7) {
                this.keyHandled = false;
                return;
            }
        }
        // Reached on any key in mode 0 and on key 7 in mode 100; both go to the mode 1 menu.
        this.mode = 1;
    }

    private void setRunning(boolean running) {
        // Starting is always applied. Stopping is applied only while actionCount is nonzero or a
        // start was requested. Otherwise paused stays as it is and the mode switches to 107 with
        // just a back label.
        if (running || actionCount != 0 || isStartRequested) {
            paused = running;
            setTitles(running ? "開始" : "停止", buttonLabel);
            if (running) {
                actionCounter = 99999999;
                return;
            }
            return;
        }
        commentSaved = false;
        mode = 107;
        setTitles("", "戻る");
    }

    private void startAnimation(int startX, int boardSubX, int endX, int boardSubY,
                                int animCount, boolean isActiveCells1, boolean isActiveCells2, boolean isActiveCells3,
                                boolean isActiveCells4, boolean isActiveCells5) {
        // The mode that was active before the animation is kept in ghostCount.
        this.ghostCount = this.mode;
        this.animX = startX;
        this.animY = boardSubX;
        this.animWidth = endX;
        this.animHeight = boardSubY;
        this.animCount = animCount;
        for (int idx = 0; idx < animCount; idx++) {
            // Every entry defaults to true and only the first five can be turned off by the
            // arguments. animCount must not exceed animEnabled.length.
            this.animEnabled[idx] = true;
        }
        if (0 < animCount) {
            this.animEnabled[0] = isActiveCells1;
        }
        if (1 < animCount) {
            this.animEnabled[1] = isActiveCells2;
        }
        if (2 < animCount) {
            this.animEnabled[2] = isActiveCells3;
        }
        if (3 < animCount) {
            this.animEnabled[3] = isActiveCells4;
        }
        if (4 < animCount) {
            this.animEnabled[4] = isActiveCells5;
        }
        onIdle();
    }

    private void copyBoardStats() {
        computePaths(0, 10, 4095, false);
        this.maxA = 0;
        // maxA starts at 0, so a board with only negative values leaves it at 0.
        for (int idx0 = 0; idx0 < barLength; idx0++) {
            for (int idx1 = 0; idx1 < baseY; idx1++) {
                this.bestA[idx0][idx1] = this.baseValues[idx0][idx1];
                if (this.maxA > this.baseValues[idx0][idx1]) {
                    this.maxA = this.maxA;
                } else {
                    this.maxA = this.baseValues[idx0][idx1];
                }
            }
        }

        // This second pass overwrites baseValues, so the bestA snapshot above has to be taken
        // before this call.
        computePaths(0, 10, 4095, true);
        this.maxB = 0;
        for (int idx0 = 0; idx0 < barLength; idx0++) {
            for (int idx1 = 0; idx1 < baseY; idx1++) {
                this.bestB[idx0][idx1] = this.baseValues[idx0][idx1];
                if (this.maxB > this.baseValues[idx0][idx1]) {
                    this.maxB = this.maxB;
                } else {
                    this.maxB = this.baseValues[idx0][idx1];
                }
            }
        }
    }

    private void drawMenu(String[] items, int x, int y, int gap) {
        this.layoutButtons(items, x, y, gap, null);
    }
}
