package jp.ralrerel.game;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private long savedTime;
    private int lockCount;
    private boolean specialMode;
    private int turnCount;
    private boolean paused;
    private int bgmVolume;
    private int seVolume;
    private GameImage tileImage;
    private int itemCount2;
    private String infoMessage;
    private int rotateCount;
    private int difficulty2;
    private int messageTimer;
    private boolean boardLocked;
    private int fadeCount;
    private int mapWidthTiles;
    private boolean autoMode;
    private boolean keyPressed;
    private int remainingFrames;
    private int buttonCount;
    private int unitValue;
    private GameImage unitImage;
    private long lastEventTime;
    private GameImage iconImage;
    private boolean disqualified;
    private GameImage cursorImage;
    private int cellSpriteType;
    private long hoverTime;
    private int iconIndex;
    private GameImage effectImage;
    private boolean roundEnded;
    private GameImage panelImage;
    private boolean animating;
    private boolean pendingFlush;
    private GameImage titleImage;
    private GameImage backgroundImage;
    private int baseOrder;
    public int orientation;
    private int actionType;
    public int configOrientation;
    private GameImage buttonImage;
    private int usedCount;
    private int selectedUnit;
    private GameImage backBuffer3;
    private int countdown2;
    private int selectedLevel;
    private int stageIndex;
    private int stageIndex2;
    private GameImage frameImage;
    private int requiredGold;
    private int frameCounter2;
    private int grayLevel;
    private GameImage mapImage;
    private int tickCount;
    private int choiceIndex;
    private int cellCount;
    private int cols;
    private int spawnCount;
    private int spawnTimer;
    private boolean selecting;
    private int tickIndex;
    private int bestLevel;
    private int unitIndex;
    private boolean hovering;
    private int scrollY;
    private boolean dragging;
    private int lastKey;
    private GameImage fontImage;
    private boolean menuOpen;
    private float scale;
    private boolean scrolling;
    private int cellIndex;
    private boolean checkpointReached;
    private boolean textDirty;
    private int iconPrefs;
    private int roundTurnCount;
    private int attackRange;
    private boolean commentSaved;
    private int scrollX;
    private int cellY2;
    private int cooldown2;
    private int frameNumber;
    private boolean canSave;
    private int ghostCount;
    private boolean finished2;
    private int animCount;
    private boolean keyHandled;
    private int hudX;
    private int animX;
    private int actionCounter;
    private int waveIndex;
    private int animY;
    private int blinkTimer;
    private int fadeAlpha;
    private int animWidth;
    private int waveCount;
    private boolean tileLoaded;
    private int animHeight;
    private boolean running;
    private final String[][] unitNames;
    private int[] specialKeys;
    private int[] blockedCodes;
    private int[] unitLevels;
    private boolean[] unitVisibleFlags;
    final String[] menuItems;
    private final String[][] stageNames;
    private int[][] cellBonusArr;
    private int[][] cellUnlocksArr;
    private int[][] cellTypesArr;
    private int[][] cellStates;
    private int[] highScores;
    private int[][] tileLayers;
    private int[][] gridValues;
    private final String[][] rankLabels;
    private final int[][] unitStatsArr;
    private final String[] helpTexts;
    private final String[] tutorialTexts;
    final String[] stageTitles;
    private int[] counters;
    private int[][] spawnTable;
    private int[] waveSizes;
    private int frameDelay;
    private boolean[] buttonEnabled;
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyHp;
    private int[] bonusX;
    private int[] bonusY;
    private boolean[] bonusActive;
    private boolean[] cellSelectedArr;
    private int[] tutorialFlags;
    final int[][] levelTable;
    private int mode;
    private SurfaceHolder surfaceHolder;

     /** 
     * 毎フレーム呼ばれる更新処理（ゲーム状態を進める）
     */
    private void updateUnits() {
        // While cooldown2 is positive, nothing below runs, including the message timers, so they
        // pause rather than tick down.
        if (cooldown2 > 0) {
            keyHandled = false;
            return;
        }

        // ==== プレイ画面での進行 ====
        if (mode == 19 || mode == 23) {
            if (countdown2 <= 0) {
                setHovering(false);
                keyHandled = true;
                return;
            }
            // The stage counts as cleared only when bestLevel has reached the required level and
            // no free cell is left. The stored score becomes the larger of the old score and
            // stageIndex2 % 10 + 2; for example, stageIndex2 = 13 gives 5.
            if (bestLevel >= requiredLevel(stageIndex2) && freeCellCount() == 0) {
                highScores[stageIndex] = (highScores[stageIndex] > stageIndex2 % 10 + 2 ? highScores[stageIndex] : stageIndex2 % 10 + 2);
                setHovering(true);
                keyHandled = true;
                return;
            }
            if (!animating) {
                actionType = baseOrder;
                // When the speed-up condition holds, actionType is capped at 3. In cases 2 and 3
                // this also makes the marked frames leave keyHandled false.
                boolean speedUp = (cellIndex == 1 && turnCount > 30) || (cellIndex == 2 && turnCount > 15);
                if (speedUp) {
                    // 段階を3までに抑える
                    actionType = (3 < baseOrder ? 3 : baseOrder);
                }
                keyHandled = true;
                switch (actionType) {
                // Case 0 steps only when frameCounter2 is a multiple of 4, and case 1 only when it
                // is even.
                case 0:
                    if (frameCounter2 % 4 != 0) {
                        keyHandled = false;
                    } else {
                        stepGrid();
                        updateCells();
                    }
                    break;
                case 1:
                    if (frameCounter2 % 2 != 0) {
                        keyHandled = false;
                    } else {
                        stepGrid();
                        updateCells();
                    }
                    break;
                case 2:
                    stepGrid();
                    updateCells();
                    if (this.cols % 4 == 0 || this.cols % 4 == 2) {
                        keyHandled = !speedUp;
                    }
                    break;
                case 3: {
                    // The do-while runs skip + 1 times. With an even cols, skip becomes 0 for one
                    // step; with an odd cols, skip is 1 for two steps.
                    int skip = 2 - this.cols % 2;
                    if (skip == 2) {
                        skip = 0;
                    }
                    do {
                        stepGrid();
                        updateCells();
                    } while (skip-- > 0);
                    if (this.cols % 4 == 3) {
                        keyHandled = !speedUp;
                    }
                    break;
                }
                case 4: {
                    // This makes cols + skip reach the next multiple of 4. For example, cols = 5
                    // gives skip 3 and four steps, and cols = 8 gives skip 0 and one step. Cases 5
                    // and 6 do the same with 8 and 16.
                    int skip = 4 - this.cols % 4; 
                    if (skip == 4) {
                        skip = 0;
                    }
                    do {
                        stepGrid();
                        updateCells();
                    } while (skip-- > 0);
                    break;
                }
                case 5: {
                	int skip = 8 - this.cols % 8;
                    if (skip == 8) {
                        skip = 0;
                    }
                    do {
                        stepGrid();
                        updateCells();
                    } while (skip-- > 0);
                    break;
                }
                case 6: {
                	int skip = 16 - this.cols % 16;
                    if (skip == 16) {
                        skip = 0;
                    }
                    do {
                        stepGrid();
                        updateCells();
                    } while (skip-- > 0);
                    break;
                }
                }
                // This counter advances once per unpaused update, whether or not a step ran.
                frameCounter2++;
            }
        }
        if (messageTimer > 0) {
            messageTimer--;
            // keyHandled is set only on the tick where the timer reaches zero, not while it is
            // counting.
            if (messageTimer == 0) {
                keyHandled = true;
            }
        }
        if (mapWidthTiles > 0) {
            mapWidthTiles--;
            if (mapWidthTiles == 0) {
                keyHandled = true;
            }
        }
    }

    private void drawText(String text, int x, int y) {
        drawShadowText(text, x, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void drawOptionsMenu() {
        clearBackground();
        drawTitleText("オプション", 15, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawRankRow("BGM音量", padLeft(bgmVolume, 4), "BGMの音量の設定です。0にするとBGMは鳴りません。左右キーで設定を変更してください。", 0);
        drawRankRow("効果音音量", padLeft(seVolume, 4), "効果音(爆発音)の音量の設定です。0にするとBGMは鳴りません。機種によっては、効果音は鳴らないことがあります。", 1);
        drawRankRow("描写処理", getPrintMode(), "敵が多くなった場合に、描写が遅くなる場合、少し省略またはかなり省略(非常に遅い機種の場合)を選んでください。", 2);
        drawRankRow("チュートリアル", describeFilterState(), "左を押すと、チュートリアルを全て未表示に(もう一度見たい場合に)、右で全て表示済みに設定(不要な場合に)します。", 3);
    }

    private void drawSellDialog() {
        drawYesNoChoice(4, 24, 232, 212, commentSaved);
        // A negative requiredGold means selling costs gold, and its size is shown as a positive
        // amount.
        if (requiredGold >= 0) {
            drawCenteredText2("売却すると、" + requiredGold + " 得られますが、\n売却しますか？", 34);
        } else {
            drawCenteredText2("売却には、" + -requiredGold + " 必要ですが、\n売却しますか？", 34);
        }
        drawUnitIcon(selectedUnit, 110, 73);
        drawText("ユニット：" + unitNames[selectedUnit][0], 36, 110);
        drawText("レ ベ ル：" + selectedLevel, 36, 126);
        drawText("手 数 料：" + isKeyDown(), 128, 126);
        drawText("売却価格：" + sumUnitValues(selectedUnit, selectedLevel), 36, 142);
        drawUnitDetails(36, 158, selectedUnit, selectedLevel);
    }

    private void drawIntroPage() {
        clearBackground();
        drawTitleText("成金大作戦シリーズ", 10, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawLines(
            "本ゲームで登場するユニットが登場する\n成金大作戦シリーズも公開中です。\n\n"
            + "成金大作戦シリーズは、大小さまざまな\nマップで、自軍敵軍がそれぞれユニット\nを生産・指揮し戦います。\n\n"
            + "戦略シミュレーションゲームが好きな方\nに特にお勧めです。無料版もあります。\n\n"
            + "詳しい情報やダウンロードは、アクセス\nキーより可能です。\n",
            12, 40);
    }

    // 地形コード(上位バイト)を分類番号に変換する。該当しない場合は0
    private int tileCategory(int col, int row) {
        // Bits 8 to 15 of the cell hold the terrain code. The low byte is ignored here.
        int terrain = (cellUnlocksArr[row][col] & 0xff00) >> 8;
        if (terrain == 0x02 || terrain == 0x12 || terrain == 0x22 || terrain == 0x32) return 1;
        if (terrain == 0x03 || terrain == 0x1b || terrain == 0x0a || terrain == 0x0b || terrain == 0x0c || terrain == 0x1a || terrain == 0x1c || terrain == 0x2a || terrain == 0x2b || terrain == 0x42 || terrain == 0x52 || terrain == 0x40 || terrain == 0x41 || terrain == 0x50 || terrain == 0x51 || terrain == 0x2c) return 2;
        if (terrain == 0x1e || terrain == 0x0d || terrain == 0x0e || terrain == 0x0f || terrain == 0x1d || terrain == 0x1f || terrain == 0x2d || terrain == 0x2e || terrain == 0x3d || terrain == 0x3e || terrain == 0x3f || terrain == 0x4d || terrain == 0x4e || terrain == 0x5d || terrain == 0x5e || terrain == 0x2f) return 3;
        // The codes for category 4 and category 5 are the same sets that canPassTile tests. If
        // either list changes, the other must change with it.
        if (terrain == 0x04 || terrain == 0x4b || terrain == 0x3a || terrain == 0x3b || terrain == 0x3c || terrain == 0x4a || terrain == 0x4c || terrain == 0x5a || terrain == 0x5b || terrain == 0x45 || terrain == 0x55 || terrain == 0x43 || terrain == 0x44 || terrain == 0x53 || terrain == 0x54 || terrain == 0x5c) return 4;
        if (terrain == 0x06 || (0x60 <= terrain && terrain <= 0x6d) || terrain == 0x6e) return 5;
        if (terrain == 0x24) return 6;
        return 0;
    }

    // タップ位置にある選択可能な項目の番号を返す。無ければ-1
    private int hitTestOption(int x, int y) {
        // The x range includes both edges, but the bottom edge of y is excluded. Each row is
        // animHeight tall; for example, animY 40, animHeight 18 and y 76 give index 2. When
        // animHeight is 0 the y range is empty, so the division is never reached.
        if (mode == ghostCount && buttonEnabled[0] && animX <= x && x <= animX + animWidth && animY <= y && y < animY + animCount * animHeight) {
            int index = (y - animY) / animHeight;
            // cellSelectedArr needs at least animCount entries. A row whose flag is false counts
            // as a miss.
            if (cellSelectedArr[index]) {
                return index;
            }
        }
        return -1;
    }
    
    private String formatLevel(int level) {
        return "レベル" + level;
    }

    /**
     * 地形進入可否判定
     * 
     * @return true=進入可、false=進入不可。
     */
    private boolean canPassTile(int passability, int level) {
        // Terrain in this set is always passable.
        if (level == 4 || level == 0x4b || level == 0x3a || level == 0x3b || level == 0x3c || level == 0x4a || level == 0x4c || level == 0x5a || level == 0x5b || level == 0x45 || level == 0x55 || level == 0x43 || level == 0x44 || level == 0x53 || level == 0x54 || level == 0x5c) return true;
        // Terrain in this set is passable unless passability is 0x11 or 3.
        if (level == 0x06 || (0x60 <= level && level <= 0x6d) || level == 0x6e) return passability != 0x11 && passability != 3;
        return false;
    }

    private void drawMap() {
        // The map is 12 by 11 cells of 20 pixels each. Tile ids index a sprite sheet 16 tiles
        // wide, so id 37 is column 5, row 2.
        GameCanvas canvas = new GameCanvas(backBuffer3);
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 12; x++) {
                int baseIdx = getTileId(x, y);
                drawSpriteOn(canvas, x * 20, y * 20, baseIdx % 16, baseIdx / 16);
            }
        }
        // The overlay pass must come after the base pass so it draws on top. It uses only the low
        // byte of each cell and is drawn 2 pixels higher.
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 12; x++) {
                int cell = cellTypesArr[y][x];
                int spec = cell & 0x000000ff; // specialType
                if (spec != 0) {
                    drawCellSprite(canvas, spec, x * 20, y * 20 - 2);
                }
            }
        }
    }

    private void handleButton(int buttonId) {
        // Only these four codes go back. Any other code clears keyHandled.
        if (buttonId == 0x01 || buttonId == 0x0D || buttonId == 0x07 || buttonId == 0x08) {
            handleMenuBack();
        } else {
            keyHandled = false;
        }
    }

    private void showMessage(String text, int duration) {
        infoMessage = text;
        // The duration is counted in update ticks and shares infoMessage with messageTimer.
        mapWidthTiles = duration;
    }

    private void restartStage() {
        sleepQuietly(150L);
        applyOrientation(orientation);
        // configOrientation is copied before saveConfig, so the saved config holds the orientation
        // just applied.
        configOrientation = orientation;
        if (!canSave && !finished2) {
            finished2 = true;
        }
        saveConfig();
        frameDelay = 0;
        checkpointReached = true;
    }

    private int getFixedValue() {
        return 1;
    }

    private boolean canMoveTo(int terrainId) {
        // The checks run in order, and the first match refuses entry. Only ids from 1 to 35 can
        // pass.
        if (!isStageSpecial(stageIndex2) && isBlockedCode(terrainId)) {
            return false; // 進入不可
        }
        if (!isStageLocked(stageIndex2) && isSpecialKey(terrainId)) {
            return false; // 進入不可
        }
        if (unitVisible(terrainId)) {
            return false; // 進入不可
        }
        return 1 <= terrainId && terrainId < 36; // 1-35なら進入可能
    }

    private void updateTurn() {
        // While buttonCount is positive, the round timers below do not tick.
        if (buttonCount > 0) {
            keyHandled = false;
            return;
        }
        // ゲームプレイ画面
        if (mode == 106 || mode == 110 || ((mode == 112 || mode == 113) && !autoMode)) {
            if (remainingFrames <= 0) {
                endRound();
                keyHandled = true;
                return;
            }
            if (!paused) {
                rotateCount = itemCount2;
                boolean speedUp = (difficulty2 == 1 && roundTurnCount > 30) || (difficulty2 == 2 && roundTurnCount > 15);
                if (speedUp) {
                    // 段階を3までに抑える
                    rotateCount = (3 < itemCount2 ? 3 : itemCount2);
                }
                keyHandled = true;
                // Only values 0 to 4 are handled. Any other value runs no step, but iconPrefs
                // still advances and keyHandled stays true.
                switch (rotateCount) {
                case 0:
                    if (iconPrefs % 4 != 0) {
                        keyHandled = false;
                    } else {
                        updateTick();
                        tickCells();
                    }
                    break;
                case 1:
                    if (iconPrefs % 2 != 0) {
                        keyHandled = false;
                    } else {
                        updateTick();
                        tickCells();
                    }
                    break;
                case 2:
                    updateTick();
                    tickCells();
                    if (frameNumber % 4 == 0 || frameNumber % 4 == 2) {
                        keyHandled = !speedUp;
                    }
                    break;
                case 3: {
                    // As in updateUnits, this gives one step for an even frameNumber and two for
                    // an odd one. Case 4 tops up to the next multiple of 4.
                    int skip = 2 - frameNumber % 2;
                    if (skip == 2) {
                        skip = 0;
                    }
                    do {
                        updateTick();
                        tickCells();
                    } while (skip-- > 0);
                    if (frameNumber % 4 == 3) {
                        keyHandled = !speedUp;
                    }
                    break;
                }
                case 4: {
                    int skip = 4 - frameNumber % 4;
                    if (skip == 4) {
                        skip = 0;
                    }
                    do {
                        updateTick();
                        tickCells();
                    } while (skip-- > 0);
                    break;
                }
                }
                iconPrefs++;
            }
        }
        if (actionCounter > 0) {
            actionCounter--;
            if (actionCounter == 0) {
                keyHandled = true;
            }
        }
        if (blinkTimer > 0) {
            blinkTimer--;
            if (blinkTimer == 0) {
                keyHandled = true;
            }
        }
    }

    private void drawCenteredText2(String text, int y) {
        // The text is centred in 240 pixels; a width of 100 gives x = 70. Text wider than 240
        // starts at a negative x.
        drawText(text, (240 - measureText(text)) / 2, y);
    }

    private void drawMenuRow(String label, String value, String description, int index) {
        // Rows are 18 pixels apart starting at y = 40. The highlight for the row at index
        // fadeCount is drawn 6 pixels lower.
        int y = 40 + index * 18;
        drawShadowText(label, 48, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawOutlinedText(value, 208, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        if (index == 0) {
            refreshForeground();
        }
        addEntry(36, y, 180, 16, index, label, value);
        if (fadeCount == index) {
            int x0 = 24;
            int y0 = index * 18 + 46;
            buildGrid(x0, y0, Color.rgb(255, 255, 0), 1);
            drawCenteredTextRight(description, 160, Color.rgb(255, 255, 255), 200);
        }
    }

    private void drawStatusBar() {
        drawGrayBars();
        int printNumber = this.bestLevel;
        // A bestLevel of 0 falls back to the value from getCell.
        if (printNumber == 0) {
            printNumber = getCell(this.stageIndex2);
        }
        String status;
        // A value of -1 in column 6 skips the remaining-count form of the status.
        if (this.mode == 23 && this.unitStatsArr[this.fadeAlpha][6] != -1 && this.disqualified) {
            status = "LV" + printNumber + " 残" + (this.unitStatsArr[this.fadeAlpha][6] - buttonCount2(this.fadeAlpha));
        } else if (this.disqualified) {
            status = "LV" + printNumber + " ∞";
        } else {
            status = "LV" + printNumber + " " + getStageLabel(this.spawnCount);
        }
        drawHudLabel(status, 4, 4);
        // When both timers are running, the mapWidthTiles message takes priority.
        if (mapWidthTiles > 0) {
            drawOutlinedText(infoMessage, 236, 4, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        } else if (messageTimer > 0) {
            drawCenteredText3(infoMessage, 236, 4);
        }
    }

    private String toPercentEncoding(String text) {
        String result = "";
        // The bytes come from the platform default charset. Each byte becomes %xx in lowercase
        // hex, so byte -29 becomes 227, written "%e3". An empty string returns "".
        byte[] unicodeBytes = text.getBytes();
        for (int i = 0; i < unicodeBytes.length; i++) {
            result += "%";
            int byte2 = (int) unicodeBytes[i];
            if (byte2 < 0) byte2 += 256;
            if (byte2 < 16) result += "0";
            result += Integer.toHexString(byte2);
        }
        return result;
    }

    private int sumUnitCounts() {
        int counter = 0;
        // Only the first 7 entries are summed, so counters needs at least 7.
        for (int i = 0; i < 7; i++) {
            counter += this.counters[i];
        }
        return counter;
    }
    
    private int priceTier(int price) {
        // The thresholds are inclusive. 1,000,000 gives 0, 999,999 gives 1, and anything below
        // 100,000, including negatives, gives 3.
        if (price >= 1000000) { // 100万以上
            return 0;
        } else if (price >= 500000) { // 50万以上
            return 1;
        } else if (price >= 100000) { // 10万以上
            return 2;
        } else { // 10万未満
            return 3;
        }
    }
    
    private String formatUnitName(int idx) {
        // Level表示
        return formatLevel(cellBonusArr[hudX][idx]);
    }

    /** 
     * 対象マスの下位8ビットを一時的に外して終了条件を判定し、該当すればメッセージを表示する。
     * 判定後にマスの値を戻す。
     */
    private boolean checkBattleEnd() {
        int clearFlag = cellTypesArr[cellY2][attackRange];
        // The low byte of the target cell is cleared only while the checks run. It is restored on
        // every return path before copyBoardStats, which therefore sees the original value.
        cellTypesArr[cellY2][attackRange] &= 0xffffff00;
        int cond = getStatusCode();
        boolean ended = true;
        if (cond != 0) {
            prepareEvent();
            // Any non-zero status ends the battle, but only status 1 shows a message.
            if (cond == 1) {
                showEventMessage("陸路が行き止まりになります！", 116);
            }
            flushPending();
            refreshBoard();
        } else if (!hasLethalCell()) {
            ended = false;
        } else {
            prepareEvent();
            showEventMessage("敵を閉じ込めます！", 116);
            flushPending();
            refreshBoard();
        }
        cellTypesArr[cellY2][attackRange] = clearFlag;
        copyBoardStats();

        return ended;
    }
}
