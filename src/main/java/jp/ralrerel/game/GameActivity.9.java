package jp.ralrerel.game;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static GameCanvas painter;
    private boolean busy;
    private int earnedMoney;
    private int prevMode;
    private int cursorX;
    private int edgeIndex;
    private int cursorY;
    private boolean isBusy2;
    private long elapsedMs;
    private boolean paused;
    private int maxA;
    private BitmapBuffer bgImage;
    private boolean isStartRequested;
    private int maxB;
    private int gridOffset;
    private String infoMessage;
    private boolean hasSaveData;
    private boolean isDragging2;
    private String statusText;
    private boolean isPaused3;
    private int menuTop;
    private int remainingFrames;
    private int bottomRow2;
    private int buttonState;
    private int savedRow;
    private long lastTime;
    private BitmapBuffer backImage;
    private boolean disqualified;
    private int actionCount;
    private BitmapBuffer mapImage;
    private boolean hasSpecialTile;
    private int boardRows;
    private BitmapBuffer baseImage;
    private boolean backKeyDown;
    private int cursorFlag;
    private int buttonY;
    private boolean finished;
    private BitmapBuffer bgSprite;
    private long hoverStartTime;
    private int boardCols;
    private BitmapBuffer buttonB;
    private boolean paused2;
    private int itemX;
    private boolean isDirty3;
    private BitmapBuffer cursorSprite;
    private boolean confirmed2;
    private int bottomRow;
    private int itemTotal;
    private BitmapBuffer cursorSprite2;
    private boolean isUnlimitedFunds;
    private boolean isFading;
    private int gold;
    private int cursorY3;
    private boolean isDebug;
    private BitmapBuffer overlayImage;
    private GameCanvas canvas;
    private int countdown;
    private BitmapBuffer drawArrow;
    private int savedCountdown;
    private int itemCount2;
    private BitmapBuffer cursorSprite3;
    private int selectedUnit;
    private int selectedLevel;
    private int cooldown;
    private int stageIndex2;
    private int cursorY2;
    private byte menuState;
    private int requiredGold;
    private int animFrame;
    private int selectedRow;
    private BitmapBuffer nextButton;
    private int pageCount;
    private int cooldown2;
    private int funds;
    private int hitCount;
    private boolean debugMode;
    private int currentCell;
    private boolean editMode;
    private int cursorLimit;
    private BitmapBuffer bgImage2;
    private boolean blinkOn;
    private int cols;
    private boolean isDown;
    private int rowCount2;
    private boolean menuKeyDown;
    private BitmapBuffer helpButton;
    private int allyBase;
    private boolean flagQ0;
    private boolean backPending;
    private boolean commentSaved;
    private int state;
    private int baseOffset;
    private int buttonAnim;
    private int frameNumber;
    private int barLength;
    private int spawnCount;
    private int baseY;
    private boolean keyHandled;
    private int totalWaves;
    private int enemyCount;
    private int animOffset;
    private int unitIndex;
    private boolean isActive;
    private boolean isSaved;
    private int levelIndex;
    private int[][] cellTypes2;
    private int[][] cellFlags2;
    private int[][] cellOwners2;
    private int[] levelCounts;
    final String[] helpTexts;
    private final int[][] baseCosts2;
    private int[] unitKind;
    private int[] cellCosts;
    private int[] enemyX;
    private int[] attackValues;
    private int[] cellX;
    private int[] cellY;
    private int[] unitHp;
    private boolean[] unitVisible;
    private final String[][] unitNames2;
    private String[] stageNames;
    private int[] dirtyRows;
    private final String[][] menuLabels2;
    private int[][] cellCosts2;
    private int[][] cellCostsAlt;
    final String[] gameOverMessages;
    private int[][] cellRange;
    private int[][] cellTypes;
    private int[][] cellData;
    private int[][] cellTimers;
    private int[][] cellUnlocks;
    private int[][] grid2;
    private int[][] cellSupply;
    private final String[][] unitInfo;
    final int[] grid;
    private final int[][] baseCosts;
    private int[] cellKinds;
    private int[] cellTimers2;
    private int[] airAttack;
    private int[] cellXs;
    private int[] cellYs;
    private long[] enemyHp;
    private int[] explosionFrames;
    private int[] explosionX;
    private boolean[] cellActive;
    private boolean[] cellFixed;
    private boolean[] cellMarked;
    private final String[][] enemyNames;
    private final String[] helpTexts2;
    final String[] tutorialTexts;
    private String[] menuLabels3;
    private int[][] bestA;
    private int[][] bestB;
    final String[] messages;
    final String[] clearMessages;
    private int[] cellSizes;
    private boolean[] slotFlags;
    private int[] spawnX;
    private boolean menuMode;
    private int[] itemXs;
    int[] unitStats;
    private int[] cellFlags;
    private int[] cooldowns;
    private int[] buildX;
    private int[] unitCosts;
    private int[] itemCosts;
    private String[] labelTexts;
    private String[] noteTexts;
    private int mode;

    /**
     * マップ座標指定で破壊
     * @param mapX マップX
     * @param mapY マップY
     */
    private void attackCell(int mapX, int mapY) {
        // The cell value is packed: the low 8 bits hold the unit id and bits 8 to 11 hold its
        // level, so 0x305 is unit 5 at level 3.
        int v=cellTypes[mapY][mapX];
        int unitId = v & 0xff;
        // Tile centre in pixels on the 20-pixel grid, so mapX 3 gives 70; enemy positions are kept
        // at 100 times pixel scale and divided down below.
        int cx0 =mapX*20+10;
        int cy0 =mapY*20+10;
        int level = (v & 0xf00) >>8;//レベル
        int range = computeUpgradeCost(unitId,level );//射程
        int power1 = computeCellValue(unitId, level, mapX, mapY);//攻撃力1
        int power2 = computeAirValue(unitId, level, mapX, mapY);//攻撃力2
        int power3 = computeDamage(unitId, level, mapX, mapY);

        int maxScore = 0;
        int bestIndex = 0;
        int bestIndex2 = 0;
        int attackPower = 0;
        int attackPower2 = 0;
        boolean isAtk = false;

        for (int i = 0; i < 80; i++) {
            int dataId = cellKinds[i];
            // Kind 12 marks an empty enemy slot, so all 80 slots are scanned but only the filled
            // ones can be hit.
            if (dataId == 12)
                continue;
            long hp =enemyHp[i];
            int ex = cellXs[i] / 100;
            int ey = cellYs[i] / 100;

            // This hit lands on any ground target standing inside the tile itself, whatever the
            // range, and the target still goes on to the checks below.
            if (isSpaceKey(unitId) && !isAirUnit(dataId)) {
                int mx = ex / 20;
                int my = ey / 20;
                if (mx == mapX && my == mapY) {
                    enemyHp[i] -= power1;
                    cellActive[i] = true;
                    cellTimers[mapY][mapX] = computeCost(unitId, level);
                    if (attackPower < power1) {
                        attackPower = power1;
                        bestIndex = i;
                    }
                    isAtk = true;
                }
            }

            // -1 means no range limit
            if (range != -1) {
                int dx = cx0 - ex;
                int dy = cy0 - ey;
                if ((dx * dx + dy * dy) > (range*range)) {
                    continue;
                }
            }

            int p =isAirUnit(dataId)?power2:power1;
            if (isAreaType(unitId)) {
                if (isEnterKey(unitId)) {
                    explosionX[i] =power3;
                    cellFixed[i] = true;
                    cellData[mapY][mapX] = 1;
                    cellTimers[mapY][mapX] = computeCost(unitId, level);
                    if (attackPower < power3) {
                        attackPower = power3;
                        bestIndex = i;
                    }
                } else {
                    if (p <= 0) {
                        continue;
                    }
                    enemyHp[i] -= p;

                    cellActive[i] = true;
                    cellData[mapY][mapX] = 1;
                    cellTimers[mapY][mapX] = computeCost(unitId, level);
                    if (attackPower < p) {
                        attackPower =p;
                        bestIndex = i;
                    }
                }
            } else if (isSpecialType(unitId)) {
                if (p <= 0) {
                    continue;
                }
                // skipped only when the target is off by 10 or more on both axes
                int dx = ex - cx0;
                if(dx<0)dx=-dx;
                if (dx >=10) {
                    int dy = ey - cy0;
                    if(dy<0)dy=-dy;
                    if (dy >=10) {
                        continue;
                    }
                }
                enemyHp[i] -=p;
                cellActive[i] = true;
                cellData[mapY][mapX] = 1;
                cellTimers[mapY][mapX] = computeCost(unitId, level);
                if (attackPower < p) {
                    attackPower =p;
                    bestIndex = i;
                }
            } else {
                // single-target units only pick the best-scoring target here
                if (p != 0 && hp > 0) {
                    if (isEnterKey(unitId)) {
                        // The score is the power left over the target's current explosionX value,
                        // times 100, plus its cell gain; power3 60 against 40 gives 2000 before
                        // the gain.
                        int pcx = (power3-explosionX[i])*100;
                        if(pcx<=0)continue;
                        pcx+= getCellGain(dataId,ex,ey);
                        if(maxScore<pcx){
                            maxScore=pcx;
                            attackPower2=power3;
                            bestIndex2=i;
                        }
                        continue;
                    }
                    int pc=getCellGain(dataId,ex,ey);
                    if(maxScore<pc) {
                        maxScore = pc;
                        attackPower2 = p;
                        bestIndex2 = i;
                    }
                }
                continue;
            }
            // Only the area and special branches reach this line; single-target units always
            // continue above and are applied after the loop.
            isAtk = true;
        }
        // The single chosen target is hit once here, after every slot has been scored.
        if(maxScore>0) {
            if (isEnterKey(unitId)) {
                explosionX[bestIndex2] =attackPower2;
                cellFixed[bestIndex2] = true;
                cellData[mapY][mapX] = bestIndex2;
                cellTimers[mapY][mapX] = computeCost(unitId, level);
                if (attackPower < attackPower2) {
                    attackPower = attackPower2;
                    bestIndex = bestIndex2;
                }
            } else {
                enemyHp[bestIndex2] -= attackPower2;

                cellActive[bestIndex2] = true;
                cellData[mapY][mapX] = bestIndex2;
                cellTimers[mapY][mapX] = computeCost(unitId, level);
                if (attackPower < attackPower2) {
                    attackPower = attackPower2;
                    bestIndex = bestIndex2;
                }
            }
            isAtk=true;
        }
        if (attackPower > 0) {
            // The message reports the strongest hit of this call; with no hit above zero nothing
            // is shown.
            showMessage(enemyNames[cellKinds[bestIndex]][0] + "(LV" + cellTimers2[bestIndex] + ",HP=" + formatNumberLong(enemyHp[bestIndex]<=0?0:enemyHp[bestIndex]) + ")");
        }
        if (isAtk)
            throttledRedraw();
    }
    private void drawWhiteText(String text,int x,int y){
        drawShadowText(text,x,y, Color.rgb(255, 255,255), Color.rgb(0, 0,0));
    }

    private void showInfoBox(String txt, int y,int width) {
        // The box is centred in the 240-pixel width with 14 pixels per wrapped line; width 200
        // with two line breaks gives x 20 and h 42.
        int xx = (240-width)/2;
        int h = (countChar(wrapText(txt,width),'\n')+1)*14;
        fillBox(xx- 8,y- 4,width + 16,h + 24);

        y+=4;
        drawCenteredTextRight(txt,y,Color.rgb(255, 255,255), width);
        y+= h;
        // The confirm label sits just below the last text line.
        drawCenteredTextAt("了解",y,Color.rgb(0, 0,0), Color.rgb(255, 255,0));
        resetPlayState();
        showInfo(y);
    }
    private void showUpgradeDialog(){
        refreshAll();
        String[] arr = new String[itemTotal];
        // Only the first itemTotal names are listed, so itemTotal must not exceed the length of
        // stageNames.
        for(int i = 0; i< itemTotal; i++){
            arr[i] = stageNames[i];
        }
        drawSelectList(arr, 4, 24, cursorY3);
        String s="";
        // Help text follows the entry kind of the cursor row; kinds other than 6, 7 and 8 show a
        // blank line.
        switch (dirtyRows[cursorY3]){
            case 6:s="ユニットのLVを上げます。";break;
            case 7:s="ユニットの情報を表示します。";break;
            case 8:s="ユニットを売却します。";break;
        }
        fillBox(4,208,240-8,24+4);
        drawText(s,18,208+8);
    }

    private void drawTileFrom(GameCanvas gc,int chipId, int tileX, int titleY){
        // Chip ids start at 1 on a sheet of 12 tiles per row, each 20 by 24; chip 14 reads from x
        // 20, y 24.
        int tx = chipId-1;
        int ox= (tx % 12);
        int oy= (tx / 12);
        GameCanvas c=canvas;
        // The canvas field is swapped for gc during the draw and put back after, so helpers that
        // use the field would target gc meanwhile.
        canvas=gc;
        gc.drawRegion(overlayImage, tileX , titleY,ox*20,oy*24,20,24);
        canvas=c;
    }

    private void openUnitMenu(){
        int v =cellTypes2[cursorY][cursorX];
        int unitId = v & 0xff;
        // An empty tile (unit id 0) opens no menu.
        if (unitId == 0)
            return;
        setPhase(6);
        v =cellTypes2[cursorY][cursorX];
        selectedUnit = v & 0xff;//ユニット
        selectedLevel = (v & 0xf00) >>8;//レベル
        requiredGold = sumUnitValues(selectedUnit,selectedLevel)-keyCost();
        commentSaved=true;
        mode=115;
        setTitles("","戻る");
    }

    /**
     * Targets at x 240 and beyond (column 12 or more) score 0. Otherwise the score is the gap to
     * the best value for that tile times 100, so maxA 30 against bestA 25 gives 500.
     */
    private int getCellGain(int kind, int x, int y) {
        int mx=x/20;
        if (mx >= 12)
            return 0;
        int score;
        if (isAirUnit(kind)) {
            score = maxB - bestB[y / 20][mx];
        } else {
            score = maxA - bestA[y / 20][mx];
        }
        score*=100;
        return score;
    }
    // shortens the number more the more digits the current gold has
    private String formatNumberShort(int gold) {
        // Thresholds depend on the digit count of this.gold, not of the argument. With this.gold
        // at 1234567, a value of 2345678 is cut to 2345 and shown as "2345…".
        int n = 100000000;
        int base =1000000;
        String s = ""+this.gold;
        if (s.length() >= 7) {
            base = 10000;
            n = 1000000;
        } else if (s.length() == 6) {
            base = 100000;
            n = 10000000;
        }
        if (gold >= n) {
            while (gold >= base) {
                gold /= 10;
            }
            return gold + "…";
        }
        return gold + "";
    }
    private void runEndSequence(boolean cleaned){
        setLabels("","");
        clearSlotDone(1);
        for(int i2=0;;) {
            pollTime();
            drawBoard();
            drawStatusBar();
            if(i2< messages.length) {
                // clearMessages is indexed with the bound of messages, so it needs at least
                // messages.length entries.
                String msg = cleaned ?clearMessages[i2] :messages[i2];
                showWindowMessage(msg);
                flushPending();
                waitFrames(1500);
                i2++;
            }else{
                break;
            }
        }
        flushPending();
        refreshBoard();
        resetMenu();
        clearSlotDone(1);
        commitSlot(1);
        // Only the last decimal digit is kept, so stage 23 gives row 3.
        selectedRow=stageIndex2%10;
        editMode= cleaned;
        if(blinkOn) {
            mode = 40;
            prevMode = 0;
        }else{
            mode=41;
        }
    }
    private void handleKeyAction(int keyCode){
        switch (keyCode) {
            case 1:{
                if(commentSaved) {
                    setLabels("", "");
                    boolean b = false;
                    for (int y = 0; y < barLength; y++) {
                        for (int x = 0; x < baseY; x++) {
                            int level = getPackedValue(x, y) & 0x7f;
                            if (level != 0) {
                                b = true;
                            }
                        }
                    }
                    // The unit bytes are cleared first so every tile is placed again from the
                    // packed values, in row-major order.
                    if (b) {
                        for (int y = 0; y < barLength; y++) {
                            for (int x = 0; x < baseY; x++) {
                                cellTypes[y][x] &= ~0xff;
                            }
                        }
                        drawMap();
                        // Funds restart from the stage total, not from the current funds.
                        funds = getTotalScore(stageIndex2);
                        int count1 = 0;
                        int count2 = 0;
                        // packed value: low 7 bits unit, the rest the target level
                        placement:
                        for (int y1 = 0; y1 < barLength; y1++) {
                            for (int x1 = 0; x1 < baseY; x1++) {
                                int d = getPackedValue(x1, y1);
                                int level = d & 0x7f;
                                int level2 = d >> 7;
                                if (level == 0)
                                    continue;
                                // The whole placement stops at the first unit that cannot be paid
                                // for; when disqualified, cost is never checked and funds may go
                                // below zero.
                                if (funds < scaledPrice(level) && !disqualified) {
                                    break placement;
                                }
                                cellTypes[y1][x1] &= ~0xff;
                                cellTypes[y1][x1] |= level;
                                funds -= scaledPrice(level);
                                cellTypes[y1][x1] &= ~0xf00;
                                // Each placed unit starts at level 1 with no target.
                                cellTypes[y1][x1] |= 0x100;
                                cellData[y1][x1] = -1;
                                cellTimers[y1][x1] = computeCost(level, 1);
                                countItemTypes();
                                count1++;
                                boolean up = false;
                                drawMap();
                                pollTime();
                                drawBoard();
                                drawStatusBar();
                                String msg = unitInfo[level][0] + "を設置中！";
                                showTextBanner(msg, 0x74);
                                flushPending();
                                // 1500/50 is a wait of 30.
                                waitFrames(1500/50);
                                int v=cellTypes[y1][x1];
                                unitIndex=v&0xff;
                                levelIndex=(v& 0xf00)>>8;
                                // Levels rise one at a time toward the packed target and stop at
                                // the first one that cannot be paid for; levelIndex is read back
                                // from the cell after each step.
                                while(levelIndex<level2) {
                                    earnedMoney =sumColumn(unitIndex,levelIndex);
                                    if(funds>= earnedMoney ||disqualified){
                                        funds -= earnedMoney;
                                        cellTypes[y1][x1] &= ~0xf00;
                                        cellTypes[y1][x1] |= ((levelIndex + 1)<<8);
                                        levelIndex = (cellTypes[y1][x1] & 0xf00) >> 8;
                                        count2++;
                                        up=true;
                                    }else{
                                        break;
                                    }
                                }
                                if(up){
                                    pollTime();
                                    refreshPanel();
                                    showTextBanner("LVアップ中！", 0x74);
                                    flushPending();
                                    waitFrames(1500/50);
                                }
                            }
                        }
                        pollTime();
                        drawBoard();
                        if (count1 > 0) {
                            String m2 = count1 + "回、設置しました！\n" + count2 + "回、LVアップしました！";
                            showTextBanner(m2, 0x6c);
                        } else {
                            String msg = "設置しませんでした！";
                            showTextBanner(msg, 0x74);
                        }
                        flushPending();
                        refreshBoard();
                        copyBoardStats();
                    } else {
                        pollTime();
                        drawBoard();
                        String msg = "メモ内容がありません！";
                        showTextBanner(msg, 0x74);
                        flushPending();
                        refreshBoard();
                    }
                }
                finishAction();
            } break;
            case 7:
            case 15:
                finishAction();
                break;
            case 4:
            case 5:
                // Keys 4 and 5 toggle whether key 1 places the stored units or only finishes.
                commentSaved = !commentSaved;
                break;
            default:
                // Any other key is left marked as not handled.
                keyHandled =false;
                break;
        }
    }
    private void loadStage(){
        boardRows =boardCols;
        busy = isActive;
        setTitles("", "");
        beginFrame();
        fillRect(0,0, 240,240, Color.rgb(0, 0,0));
        drawCenteredText2("データ読み出し中…",0x74);
        flushPendingInput();

        if(hasSaveData) {
            hasSaveData = false;
        }

        // The load counter is raised before the save so the saved state includes this load.
        levelCounts[boardRows]++;
        saveGameState();

        remainingFrames=20;
        animFrame =0;

        state=0;

        frameNumber =0;
        isStartRequested=false;
        paused = true;
        flagQ0 =false;
        countdown=0;

        baseOffset = 12;
        gold=getUnitStat(boardRows);
        {
            resetUnit(boardRows);

            // 12 marks an empty unit slot
            for (int i = 0; i < 80; i++) {
                unitKind[i] = 12;
                unitVisible[i]=false;
            }

            drawStage();
            prepareUnits();
            initBoard();

            // Board 0 starts in phase 0 and board 2 in phase 4; other boards keep their phase.
            if (boardRows == 0) {
                setPhase(0);
            }

            if (boardRows == 2)
                setPhase(4);

            finishLoad();
        }
    }
    private boolean isHighTier(int v){
        return v>=7;
    }
    /**
     * マップX,Y指定で攻撃
     * @param mapX マップX
     * @param mapY マップY
     */
    private void attackCellAlt(int mapX, int mapY) {
        // Same packing as the other map: low 8 bits unit, bits 8 to 11 level. Unlike attackCell,
        // the range check here has no unlimited value.
        int v=cellTypes2[mapY][mapX];
        int val=v&0xff;
        int cx0 =mapX*20+10;
        int cy0 =mapY*20+10;
        int level = (v & 0xf00) >>8;
        int range = computeScaled(val,level );//射程
        int power1 = scaledCost(val,level);//攻撃力1
        int power2 = scaledValue(val,level);//攻撃力2

        int maxScore = 0;
        int bestIdx = 0;

        int bestPower=0;
        int bestPower2=0;
        int bestIdx2=0;
        boolean isAtk=false;

        for (int i = 0; i < 80; i++) {
            int dataId = unitKind[i];
            if (dataId == 12)
                continue;
            int hp=unitHp[i];
            int ex = cellX[i] / 100;
            int ey = cellY[i] / 100;

            // A tile hit is tracked apart from the scored pick, in bestPower2 and bestIdx2.
            if (isRangedType(val)&&!isHighTier(dataId)) {
                int mx = ex / 20;
                int my = ey / 20;
                if(mx==mapX&&my==mapY){
                    unitHp[i]-=power1;
                    unitVisible[i] =true;
                    cellOwners2[mapY][mapX]=computeStat(val,level);

                    if(bestPower2<power1){
                        bestPower2=power1;
                        bestIdx2=i;
                    }
                    isAtk=true;
                }
            }

            int dx=cx0-ex;
            int dy=cy0-ey;
            if((dx*dx+dy*dy)>(range*range)){
                continue;
            }

            int p =isHighTier(dataId)?power2:power1;
            // These units hit every target in range and move on without scoring.
            if(isBackKey(val)){
                unitHp[i]-=p;
                unitVisible[i] =true;
                cellFlags2[mapY][mapX]=1;
                cellOwners2[mapY][mapX]=computeStat(val,level);

                if(bestPower2<p){
                    bestPower2=p;
                    bestIdx2=i;
                }
                isAtk = true;
                continue;
            }

            if (p != 0 && hp > 0) {
                // Damage counts only up to the remaining hp, and a kill adds 1000; hp 30 against
                // power 50 scores 30 + 1000, then (a - b) * 100 more.
                int dif = hp<p?hp:p;//与ダメージ
                if (hp - p <= 0) {//キル
                    dif+=1000;
                }
                int a,b;
                if(isHighTier(dataId)){
                    a=allyBase;
                    b=cellCostsAlt[ey/100/20][ex/100/20];
                }else{
                    a=rowCount2;
                    b=cellCosts2[ey/100/20][ex/100/20];
                }
                int dif2 = (a-b)*100;
                dif+=dif2;

                if (maxScore < dif) {
                    maxScore =dif;
                    bestPower=p;
                    bestIdx=i;
                }
            }
        }
        if(maxScore>0) {
            unitHp[bestIdx] -= bestPower;

            unitVisible[bestIdx] = true;

            cellFlags2[mapY][mapX]=bestIdx;
            cellOwners2[mapY][mapX]=computeStat(val,level);

            // On a tie the tile hit wins the report; with no scored target the tile hit is
            // reported instead.
            if(bestPower2>=bestPower){
                bestPower=bestPower2;
                bestIdx=bestIdx2;
            }
            isAtk=true;
        }else{
            bestPower=bestPower2;
            bestIdx=bestIdx2;
        }
        if (bestPower > 0) {
            showMessage2(unitNames2[unitKind[bestIdx]][0] + "(LV" + enemyX[bestIdx] + ",HP="+ formatNumberShort(unitHp[bestIdx]>0?unitHp[bestIdx]:0) + ")");
        }
        if(isAtk)
            throttledUpdate();
    }
    private void drawCenteredMessage(String s,int y){
        drawWhiteText(s,(240- measureText(s))/2,y);
    }
    private void drawUnitRow(int level,int index){
        if(!canMoveTo(level))
            return;
        // Rows are 32 pixels apart, so index 2 draws its icon at y 118.
        int y=32*index;
        if(isSpecialKey(level)){
            canvas.drawImage(drawArrow, 32, y+54);
        }else{
            drawSprite(32,y+54,0);
            drawSprite(32,y+58,0);
        }
        drawUnitIcon(level,32,y+54);
        String s=unitInfo[level][0];
        drawWhiteText(s, 66,y+59);

        drawCenteredText3(""+ scaledPrice(level),212,y+59);
        drawDiagonal(20,y+50,200,30,Color.rgb(51,51,136),1);
    }
    private void refreshPanel(){
        drawBoard();
        redrawCurrentCell();
        drawStatusBar();
    }
    private void drawTile(int chip,int tx,int ty){
        // This sheet has 11 tiles per row, so chip 12 reads from x 0, y 24.
        int ox=((chip-1) % 11);
        int oy=((chip-1) / 11);
        canvas.drawRegion(bgImage2,tx,ty,ox*20,oy*24,20,24);
    }

    // action: 0 = down, 1 = up, 2 = move
    private boolean handleTouch(int action,int index,int touchCount,float[]x,float[] y){
        // Input is handled under the shared lock; while the painter is busy the event is refused
        // and false is returned.
        synchronized (SyncLock.lock) {
            if (painter.isBusy())
                return false;
            if (action== 0) {
                onTouchDown((int)x[index],(int)y[index],index);
            } else if (action== 1) {
                onTouchUp((int)x[index],(int)y[index],index);
            } else if (action== 2) {
                // A move updates every pointer from 0 to touchCount - 1, each under its position
                // as id.
                for (int i = 0; i < touchCount; i++) {
                    onTouchMove((int)x[i],(int)y[i],i);
                }
            }
            return true;
        }
    }

    private int getUnitValue(int index){
        return getNeighborCost(index,explosionFrames[index]);
    }
    private String formatNumber(int gold) {
        int base =1000000;
        int n = 10000;
        // Values from 1000000 up are divided down below 10000, so 1234567 shows as "1234…".
        if (gold>= base) {
            while (gold>= n) {
                gold /= 10;
            }
            return gold + "…";
        }
        return gold + "";
    }

    private void showIntro(){
        setTitles("","");
        clearSlotDone(1);
        for(int i=0;;){
            beginFrame();
            drawLevelHeader();
            drawInfo();
            if(i<gameOverMessages.length){
                showMessage3(gameOverMessages[i]);
                flushPendingInput();
                waitFrames(1500);
                i++;
            }else{
                break;
            }
        }
        flushPendingInput();

        endTurn();

        requestPhaseThree();
        clearSlotDone(1);
        commitSlot(1);

        savedCountdown=countdown;
        bottomRow=boardRows;

        if(hasSaveData){
            // savedRow is kept across restoreSaved and written back before saving.
            int v = savedRow;
            restoreSaved();
            savedRow=v;
            saveGameState();
        }

        mode=122;
    }

    private void handleMenuKey(int keyCode){
        switch (keyCode) {
            case 6:
            case 11:
                isSaved = !isSaved;
                break;
            case 1:
            case 7:
            case 8:
                updateMenu();
                break;
            default:
                keyHandled=false;
                break;
        }
    }
}
