package jp.ralrerel.game;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

/**
 * SurfaceView that is its own SurfaceHolder callback and Runnable. It holds the game state, the
 * loaded images and sounds, and the key and touch handling in one object.
 */
class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static GameCanvas painter;
    private byte pendingByte;
    private int menuCursor;
    private int cellWeight;
    private int[] activeCounts;
    private byte flags;
    private int mapEditCursor;
    private boolean viewReady;
    private int baseCost;
    private boolean animEnabled;
    private int editMode;
    private int levelCounter;
    private boolean gameOver;
    private int activeMode;
    private boolean simpleMode;
    private int extraCount;
    private byte keyState;
    private boolean wasPressed;
    private boolean restoring;
    private int rotateCount;
    private boolean hasPending;
    private boolean dialogOpen;
    private BitmapBuffer andBaseImage;
    private int bgmVolume;
    private BitmapBuffer andUpImage;
    private int hoverIndex;
    private int seVolume;
    private BitmapBuffer spriteMain;
    private int itemCount2;
    private String infoMessage;
    private BitmapBuffer tileImage;
    private int idleTimer;
    private int messageTimer;
    private BitmapBuffer cellImage;
    private boolean hasSaveData;
    private BitmapBuffer confirmDialog;
    private boolean autoMode;
    private BitmapBuffer infoDialog;
    private String menuLabel;
    private BitmapBuffer backButton;
    private int handCount;
    private String inputText;
    private BitmapBuffer iconSheet;
    private boolean isKeyDown;
    private int playerLevel;
    private int[] scoreValues;
    private boolean bossSpawned;
    private BitmapBuffer arrowImage;
    private int waveStride;
    private boolean menuOpen;
    private BitmapBuffer bottomSheet;
    private int cursorPos;
    private BitmapBuffer backBuffer;
    private long lastDrawTime;
    private BitmapBuffer okButton;
    private BitmapBuffer backImage;
    private BitmapBuffer nextButton;
    private boolean seEnabled;
    private int boardRows;
    private BitmapBuffer bgSprite;
    private BitmapBuffer andYRightImage;
    private int fadeLevel;
    private BitmapBuffer helpButton;
    private BitmapBuffer mapImage;
    private BitmapBuffer cursorSprite;
    private BitmapBuffer backgroundSheet;
    private BitmapBuffer backgroundSprite;
    private BitmapBuffer andMGamesImage;
    private int cursorX;
    private BitmapBuffer buttonImage;
    private BitmapBuffer menuImage;
    private BitmapBuffer overlayImage;
    private BitmapBuffer andType21Image;
    private int selectedKind;
    private BitmapBuffer enemyImage;
    private GameCanvas canvas;
    private BitmapBuffer andType22Image;
    private int lastState;
    private int cursorY;
    private int frameCount2;
    private BitmapBuffer drawArrow;
    private BitmapBuffer overlayBuffer;
    public int brightness;
    private BitmapBuffer andType23Image;
    private int countdown;
    private int selectedUnit;
    private int buttonState;
    private BitmapBuffer cursorSprite2;
    private BoeiU activity;
    public int timerAlive;
    private int buttonCount2;
    private int enemyCount;
    private String textSlot2;
    private int listTop;
    private BitmapBuffer bgSheet;
    private String pendingTextA;
    private int levelTier;
    private BitmapBuffer labelSheet;
    private String pendingTextB;
    private String statusText;
    private BitmapBuffer backBuffer3;
    private long lastRedrawTime;
    private int cellWidth;
    private int stageIndex2;
    private byte mapState;
    private BitmapBuffer foregroundSprite;
    private int frameCounter2;
    private byte menuState;
    private BitmapBuffer cellImage2;
    private int hudY;
    private BitmapBuffer bgImage;
    private int cellHeight;
    private int turnCount;
    private int inputDelay;
    private int exitLimit;
    private BitmapBuffer beNumberSmallImage;
    private BitmapBuffer bitmapSheet;
    private BitmapBuffer bgImage2;
    private BitmapBuffer mainSprite;
    private BitmapBuffer buttonSheet;
    private BitmapBuffer quitButton;
    private int hoverEnemy;
    private BitmapBuffer cursorSprite3;
    private boolean checkpointReached;
    private BitmapBuffer mainSheet;
    private int iconPrefs;
    private boolean commentSaved;
    private boolean hasRanking;
    private boolean helpOpen;
    private int barLength;
    private int barOffset;
    private int ghostCount;
    private int baseX;
    private int baseY;
    private int cellIndex2;
    private int animCount;
    private boolean keyHandled;
    private String message;
    private int hudX;
    private int hintCount;
    Random random;
    private int actionCounter;
    private int hitCount;
    private int fadeAlpha;
    private int cursorX2;
    private int mapIndex2;
    private int cursorY2;
    private final String[][] unitNames;
    private int[] enemyOrder;
    private int[] columnCounts;
    final String[] itemLabels;
    private final String[] mapMenuItems;
    private int[][] cellBonus;
    private int[] mapCounts;
    SoundClip bgmPlayer;
    SoundClip dialog;
    private int[][] cellTypes;
    private int[][] cellHits;
    private int[] bonusIncome;
    private int[][] hiddenPath;
    private int[][] launchTimes;
    private int[][] cellMorale;
    private int[] enemyTypeOrder;
    private int[] unitSpeeds;
    final String[] itemNames;
    final String[] itemInfo;
    private final String[] helpTexts2;
    private final String[] mapEditMenuItems;
    private int[] unitCosts;
    private boolean[] buttonEnabled;
    private boolean[] flagsDrawn;
    private int[] buildIds;
    private int[] buildX;
    private int[] buttonX;
    private int[] buttonY;
    private int[] buildingRange;
    private int[] idTable;
    private int mode;
    private TouchTracker touchTracker;


    private void loadAssets() {
        // Mode 1 uses the "BE" asset set instead.
        if (this.editMode == 1) {
            loadBeAssets();
            return;
        }
        // Any failure here is swallowed. Images and sounds assigned before the failing call stay
        // set, and later ones stay null.
        try {
            ImageHolder imageHolder = ImageLoader.load("Title.gif");
            imageHolder.reset();
            this.backImage = imageHolder.getImage();
            ImageHolder imageHolder2 = ImageLoader.load("MapChip.gif");
            imageHolder2.reset();
            this.buttonImage = imageHolder2.getImage();
            ImageHolder imageHolder3 = ImageLoader.load("Baku.gif");
            imageHolder3.reset();
            this.bgSprite = imageHolder3.getImage();
            ImageHolder imageHolder4 = ImageLoader.load("Enmaku.gif");
            imageHolder4.reset();
            this.helpButton = imageHolder4.getImage();
            ImageHolder imageHolder5 = ImageLoader.load("Number.gif");
            imageHolder5.reset();
            this.cursorSprite = imageHolder5.getImage();
            ImageHolder imageHolder6 = ImageLoader.load("NumberS.gif");
            imageHolder6.reset();
            this.backgroundSprite = imageHolder6.getImage();
            ImageHolder imageHolder7 = ImageLoader.load("Tower.gif");
            imageHolder7.reset();
            this.overlayImage = imageHolder7.getImage();
            ImageHolder imageHolder8 = ImageLoader.load("Enemy.gif");
            imageHolder8.reset();
            this.enemyImage = imageHolder8.getImage();
            ImageHolder imageHolder9 = ImageLoader.load("UmiBase.gif");
            imageHolder9.reset();
            this.drawArrow = imageHolder9.getImage();
            ImageHolder imageHolder10 = ImageLoader.load("MenuArrow.gif");
            imageHolder10.reset();
            this.cursorSprite2 = imageHolder10.getImage();
            ImageHolder imageHolder11 = ImageLoader.load("DownArrow.gif");
            imageHolder11.reset();
            this.bgSheet = imageHolder11.getImage();
            ImageHolder imageHolder12 = ImageLoader.load("RightArrow.gif");
            imageHolder12.reset();
            this.labelSheet = imageHolder12.getImage();
            ResourceRef dataHolder = ImageLoader.resolveRef("Main.mld");
            dataHolder.reset();
            this.bgmPlayer = SoundClip.create(0);
            this.bgmPlayer.load(dataHolder);
            this.bgmPlayer.setLooping(true);
            ResourceRef dataHolder2 = ImageLoader.resolveRef("Hit.mld");
            dataHolder2.reset();
            this.dialog = SoundClip.create(1);
            this.dialog.load(dataHolder2);
            setupAfterLoad();
            applyMainSettings(true);
        } catch (Exception e) {
        }
        // Created even if asset loading threw, so the back buffer always exists after this call.
        this.backBuffer3 = BitmapBuffer.create(240, 220);
        // When restoring, the slot state is left as it is. Otherwise slot 1 is cleared and
        // committed before slot 0.
        if (!this.restoring) {
            clearSlotDone(1);
            commitSlot(1);
            clearSlotDone(0);
            commitSlot(0);
        }
    }


    private void handleMenuKey(int i) {
        switch (i) {
            case 1:
                switch (this.menuCursor) {
                    case 0:
                        this.commentSaved = true;
                        this.mode = 36;
                        return;
                    case 1:
                        setCancelState();
                        return;
                    case 2:
                        openItemPanel();
                        return;
                    default:
                        return;
                }
            case 2:
                // Up wraps from the first entry to the last of helpTexts2. Down, below, wraps from
                // the last back to 0.
                this.menuCursor = (this.menuCursor > 0 ? this.menuCursor : this.helpTexts2.length) - 1;
                return;
            case 3:
                this.menuCursor = this.menuCursor < this.helpTexts2.length - 1 ? this.menuCursor + 1 : 0;
                return;
            case 4:
                // Left and right cycle mapIndex2 through 0, 1 and 2.
                this.mapIndex2 = this.mapIndex2 > 0 ? this.mapIndex2 - 1 : 2;
                return;
            case 5:
                this.mapIndex2 = this.mapIndex2 < 2 ? this.mapIndex2 + 1 : 0;
                return;
            case 7:
                goToTitle();
                return;
            case 8:
                handleCommand(i);
                return;
            // Unhandled keys clear keyHandled so the caller can pass them on.
            default:
                this.keyHandled = false;
                return;
        }
    }

    private void onIdle() {
    }


    private void handleScrollKey(int i) {
        switch (i) {
            // Keys 33 and 35 fade with 4, and 34 and 36 with 5. These match the sound numbers
            // placeTower plays for the same codes.
            case 33:
            case 35:
                applyFade(4);
                return;
            case 34:
            case 36:
                applyFade(5);
                return;
            default:
                return;
        }
    }


    private boolean isLargeUnit(int i) {
        // Unit kinds 14 to 17 count as large.
        return i == 14 || i == 15 || i == 16 || i == 17;
    }


    private void initStageState() {
        this.editMode = 0;
        this.extraCount = 0;
        this.infoMessage = "";
        this.messageTimer = 0;
        this.frameCounter2 = 0;
        this.lastDrawTime = 0L;
        copyBoardStats();
        countItemTypes();
        this.cellIndex2 = 0;
        this.barOffset = 0;
        this.hitCount = 4;
        this.hintCount = 9;
        this.fadeAlpha = 1;
        // scoreValues points to, not copies, unitSpeeds or enemyTypeOrder, and waveStride takes
        // that array's length.
        this.waveStride = isSecondStage(this.stageIndex2) ? (this.scoreValues = this.unitSpeeds).length : (this.scoreValues = this.enemyTypeOrder).length;
    }

    private void drawArrowIcon(int i, int i2) {
        // Always the 6x11 region at the top-left of buttonSheet.
        this.canvas.drawRegion(this.buttonSheet, i, i2, 0, 0, 6, 11);
    }


    // Draws a small arrow head pointing left (dir 0) or right (dir 1).
    private void drawSlantLine(int i, int i2, int i3, int dir) {
        int offset = 0;

        switch (dir) {
            case 0:
                offset = -2;
                break;
            case 1:
                offset = 2;
                break;
        }
        int x = i;
        fillRect(x, i2 - 5, 2, 10, i3);
        fillRect(x += offset, i2 - 4, 2, 8, i3);
        fillRect(x += offset, i2 - 3, 2, 6, i3);
        fillRect(x += offset, i2 - 2, 2, 4, i3);
        fillRect(x + offset, i2 - 1, 2, 2, i3);
    }


    private void drawStartPrompt() {
        drawYesNoChoice(44, 106, 152, 48, this.commentSaved);
        drawCenteredText3("開始して良いですか？", 114);
    }


    private void drawTowerCell(int id, int x, int y) {
        // Ids are 1-based on a sheet 12 cells wide with a 20x24 stride, but only the top 20x15 of
        // each cell is drawn. Id 14 becomes index 13, which is column 1, row 1, source (20, 24).
        int id2 = id - 1;
        this.canvas.drawRegion(this.overlayImage, x, y, 20 * (id2 % 12), 24 * (id2 / 12), 20, 15);
    }


    // Each save file holds ten 200-byte slots.
    private byte[] readSaveSlot(int slot) {
        byte slotData[] = new byte[200];
        int pos = 0;
        int fileIndex = slot / 10;
        int posOffset = slot % 10;
        byte fileData[] = new byte[2000];
        try {
            readSaveChunk(fileIndex, fileData);
            // Scans the whole 2000-byte buffer but copies only the 200 bytes inside the slot's
            // window, so pos never passes 199.
            for (int i = 0; i < fileData.length; i++) {
                if (i >= posOffset * 200 && i < (posOffset + 1) * 200) {
                    slotData[pos++] = fileData[i];
                }
            }
        } catch (Exception e) {
            return slotData;
        }

        return slotData;
    }


    private int findSlotIndex(int i) {
        // Searches only the first buttonCount2 entries and returns the first match, or -1 if none.
        for (int i2 = 0; i2 < this.buttonCount2; i2++) {
            if (this.buildingRange[i2] == i) {
                return i2;
            }
        }
        return -1;
    }


    private String getRotateLabel(int rotation) {
        // Rotation values other than 1, 2 and 6 get the generic label.
        switch (rotation) {
            default:
                return "画面\n回転";
            case 1:
                return "向き\n(横)";
            case 2:
                return "向き\n(縦)";
            case 6:
                return " 向き\n(自動)";
        }
    }


    private void restartGame() {
        resetGame2();
    }

    private void loadAndImages() {
        ImageHolder imageHolder = ImageLoader.load("AndBase.png");
        imageHolder.reset();
        this.andBaseImage = imageHolder.getImage();
        ImageHolder imageHolder2 = ImageLoader.load("AndUp.png");
        imageHolder2.reset();
        this.andUpImage = imageHolder2.getImage();
        ImageHolder imageHolder3 = ImageLoader.load("AndDown.png");
        imageHolder3.reset();
        this.spriteMain = imageHolder3.getImage();
        ImageHolder imageHolder4 = ImageLoader.load("AndLeft.png");
        imageHolder4.reset();
        this.tileImage = imageHolder4.getImage();
        ImageHolder imageHolder5 = ImageLoader.load("AndRight.png");
        imageHolder5.reset();
        this.cellImage = imageHolder5.getImage();
        ImageHolder imageHolder6 = ImageLoader.load("AndType21.png");
        imageHolder6.reset();
        this.andType21Image = imageHolder6.getImage();
        ImageHolder imageHolder7 = ImageLoader.load("AndType22.png");
        imageHolder7.reset();
        this.andType22Image = imageHolder7.getImage();
        ImageHolder imageHolder8 = ImageLoader.load("AndType23.png");
        imageHolder8.reset();
        this.andType23Image = imageHolder8.getImage();
        ImageHolder imageHolder9 = ImageLoader.load("AndLabel2.png");
        imageHolder9.reset();
        this.confirmDialog = imageHolder9.getImage();
        ImageHolder imageHolder10 = ImageLoader.load("AndLabel3.png");
        imageHolder10.reset();
        this.infoDialog = imageHolder10.getImage();
        ImageHolder imageHolder11 = ImageLoader.load("AndLabel4.png");
        imageHolder11.reset();
        this.backButton = imageHolder11.getImage();
        ImageHolder imageHolder12 = ImageLoader.load("AndEnter.png");
        imageHolder12.reset();
        this.iconSheet = imageHolder12.getImage();
        ImageHolder imageHolder13 = ImageLoader.load("AndYBase1.png");
        imageHolder13.reset();
        this.arrowImage = imageHolder13.getImage();
        ImageHolder imageHolder14 = ImageLoader.load("AndYBase2.png");
        imageHolder14.reset();
        this.bottomSheet = imageHolder14.getImage();
        ImageHolder imageHolder15 = ImageLoader.load("AndYUp.png");
        imageHolder15.reset();
        this.backBuffer = imageHolder15.getImage();
        ImageHolder imageHolder16 = ImageLoader.load("AndYDown.png");
        imageHolder16.reset();
        this.okButton = imageHolder16.getImage();
        ImageHolder imageHolder17 = ImageLoader.load("AndYLeft.png");
        imageHolder17.reset();
        this.nextButton = imageHolder17.getImage();
        ImageHolder imageHolder18 = ImageLoader.load("AndYRight.png");
        imageHolder18.reset();
        this.andYRightImage = imageHolder18.getImage();
        ImageHolder imageHolder19 = ImageLoader.load("AndYEnter.png");
        imageHolder19.reset();
        this.backgroundSheet = imageHolder19.getImage();
        ImageHolder imageHolder20 = ImageLoader.load("AndYLabel2.png");
        imageHolder20.reset();
        this.mapImage = imageHolder20.getImage();
        ImageHolder imageHolder21 = ImageLoader.load("AndMGames.png");
        imageHolder21.reset();
        this.andMGamesImage = imageHolder21.getImage();
        ImageHolder imageHolder22 = ImageLoader.load("AndYMini.png");
        imageHolder22.reset();
        this.menuImage = imageHolder22.getImage();
        // These flags are set only after all 22 image calls have returned.
        this.gameOver = true;
        this.wasPressed = true;
        this.dialogOpen = false;
    }


    private void handleOptionKey(int i) {
        switch (i) {
            case 1:
                switch (this.hoverIndex) {
                    case 0:
                        this.commentSaved = true;
                        this.mode = 120;
                        return;
                    case 1:
                        goToBackMenu();
                        return;
                    default:
                        return;
                }
            case 2:
                // Cursor wraps at both ends of mapMenuItems.
                this.hoverIndex = (this.hoverIndex > 0 ? this.hoverIndex : this.mapMenuItems.length) - 1;
                return;
            case 3:
                this.hoverIndex = this.hoverIndex < this.mapMenuItems.length - 1 ? this.hoverIndex + 1 : 0;
                return;
            case 7:
                handleMenuBack();
                return;
            default:
                this.keyHandled = false;
                return;
        }
    }


    private boolean checkHit(int cx, int cy, int id) {
        hitTestEnabled(cx, cy, id);
        int len = this.buildIds[id];
        return false;
    }


    private void requestRedraw() {
        this.cursorPos = 1;
    }


    private boolean isBackKey(int i2) {
        return i2 == 11;
    }

    private void resetSession() {
        this.message = "";
        this.actionCounter = 0;
        this.iconPrefs = 0;
        this.lastRedrawTime = 0L;
        resetRotation();
        countSpecialTiles();
        this.frameCount2 = 0;
        this.selectedKind = 0;
        this.listTop = 4;
        this.buttonState = 4;
        this.levelTier = 1;
        // activeCounts refers to columnCounts or enemyOrder itself, and levelCounter starts at
        // that array's length.
        this.activeCounts = isFlagSet(this.boardRows) ? (this.activeCounts = this.columnCounts) : (this.activeCounts = this.enemyOrder);
        this.levelCounter = this.activeCounts.length;
    }


    private void drawListNoFlags(String[] items, int x, int y, int width) {
        drawListMenu(items, x, y, width, null);
    }


    /**
     * Same shape as drawSlantLine: columns shrink by 2 px each step, so the tip points the way ofs
     * moves.
     */
    private void drawSlantLineB(int x, int y, int color, int dir) {
        int ofs = 0;
        switch (dir) {
            case 0:
                ofs = -2;
                break;
            case 1:
                ofs = 2;
                break;
        }
        int x2 = x;
        fillRect(x2, y - 5, 2, 10, color);
        int x3 = x2 + ofs;
        fillRect(x3, y - 4, 2, 8, color);
        int x4 = x3 + ofs;
        fillRect(x4, y - 3, 2, 6, color);
        int x5 = x4 + ofs;
        fillRect(x5, y - 2, 2, 4, color);
        fillRect(x5 + ofs, y - 1, 2, 2, color);
    }


    private void drawLevelUpPrompt() {
        drawYesNoDialog(4, 89, 232, 82, this.commentSaved);
        drawInfoText("LVアップ可能な全てのユニットを\n最大LVまで上げますか？", 99);
    }


    private void drawBuildingSprite(int spriteId, int x, int y) {
        // Same layout as drawTowerCell but 11 cells per row. Id 12 becomes index 11, which is
        // column 0, row 1, source (0, 24).
        int spriteId2 = spriteId - 1;
        this.canvas.drawRegion(this.bgImage2, x, y, 20 * (spriteId2 % 11), 24 * (spriteId2 / 11), 20, 15);
    }

    private void fillColorRect(int x, int y, int width, int height, int color) {
        // Draws through the static painter, not this view's canvas field.
        painter.setColor(color);
        painter.fillRect(x, y, width, height);
    }


    /**
     * Disabled buttons never hit and report -1, the same as a miss. id must be a valid index into
     * buttonEnabled.
     */
    private int hitTestEnabled(int x, int y, int id) {
        if (!this.buttonEnabled[id]) {
            return -1;
        }
        return hitTestButton(x, y, id);
    }


    private int countCellType(int type) {
        int count = 0;
        for (int row = 0; row < this.barLength; row++) {
            for (int col = 0; col < this.baseY; col++) {
                // Only the low 8 bits of a cell give its type, so 0x105 counts as type 5. Rows run
                // to barLength and columns to baseY.
                if (((this.cellTypes[row][col] & 255) == type) == true) {
                    count++;
                }
            }
        }
        return count;
    }


    private void initGameData() {
        this.random = new Random();
        clearTransientState();
        boolean bak_boot = this.hasPending;
        // Any pendingByte other than 8 wipes 18000 bytes of storage and writes default settings.
        // hasPending is kept at the value read before the wipe.
        if (this.pendingByte != 8) {
            writeZeroBytes(2, 18000, 0);
            clearTransientState();
            this.hasPending = bak_boot;
            this.bgmVolume = 6;
            this.seVolume = 6;
            this.itemCount2 = 2;
            this.playerLevel = 1;
            this.autoMode = true;
            saveGameState();
            // Setting flags to -1 after the save makes the next check true, so a freshly wiped
            // save is also seeded with map counts.
            this.flags = (byte) -1;
        }
        // Seeds mapCounts[0] and all ten cellBonus[0] entries with 10, then saves again.
        if (this.flags != 5) {
            this.mapCounts[0] = 10;
            for(int i = 0;i < 10;i++) {
                this.cellBonus[0][i] = 10;
            }
            saveGameState();
        }
        // Any keyState other than 5 drops the save-data flag before baseX is decided below.
        if (this.keyState != 5) {
            this.hasSaveData = false;
            saveGameState();
        }
        if (this.hasSaveData) {
            this.baseX = 1;
        }
        // Leaves the game in mode -2 on every path.
        this.mode = -2;
    }

    private void loadBeAssets() {
        try {
            ImageHolder a = ImageLoader.load("BETitle.gif");
            a.reset();
            this.foregroundSprite = a.getImage();
            ImageHolder b = ImageLoader.load("BEMapChip.gif");
            b.reset();
            this.bitmapSheet = b.getImage();
            ImageHolder c = ImageLoader.load("BEBaku.gif");
            c.reset();
            this.cellImage2 = c.getImage();
            ImageHolder d = ImageLoader.load("BENumber.gif");
            d.reset();
            this.bgImage = d.getImage();
            ImageHolder e = ImageLoader.load("BENumberS.gif");
            e.reset();
            this.beNumberSmallImage = e.getImage();
            ImageHolder f = ImageLoader.load("BETower.gif");
            f.reset();
            this.bgImage2 = f.getImage();
            ImageHolder g = ImageLoader.load("BEEnemy.gif");
            g.reset();
            this.mainSprite = g.getImage();
            ImageHolder h = ImageLoader.load("BEMenuArrow.gif");
            h.reset();
            this.buttonSheet = h.getImage();
            ImageHolder i = ImageLoader.load("BEDownArrow.gif");
            i.reset();
            this.quitButton = i.getImage();
            ImageHolder j = ImageLoader.load("BERightArrow.gif");
            j.reset();
            this.cursorSprite3 = j.getImage();
            ResourceRef dataHolder = ImageLoader.resolveRef("BEMain.mld");
            dataHolder.reset();
            this.bgmPlayer = SoundClip.create(0);
            this.bgmPlayer.load(dataHolder);
            this.bgmPlayer.setLooping(true);
            ResourceRef dataHolder2 = ImageLoader.resolveRef("BEHit.mld");
            dataHolder2.reset();
            this.dialog = SoundClip.create(1);
            this.dialog.load(dataHolder2);
            setBattleMode(true);
        } catch (Exception e6) {
        }
        // Created even when a BE asset failed to load.
        this.mainSheet = BitmapBuffer.create(240, 220);
    }


    private void handleMapEditMenu(int i) {
        switch (i) {
            case 1:
                switch (this.mapEditCursor) {
                    case 0:
                        resetBoard();
                        return;
                    case 1:
                        startPlayMode(true);
                        return;
                    // Entries 2 to 4 choose map slot 0 to 2 before saving.
                    case 2:
                        this.mapIndex2 = 0;
                        saveMap();
                        return;
                    case 3:
                        this.mapIndex2 = 1;
                        saveMap();
                        return;
                    case 4:
                        this.mapIndex2 = 2;
                        saveMap();
                        return;
                    case 5:
                        this.mode = 41;
                        return;
                    default:
                        return;
                }
            case 2:
                // Cursor wraps at both ends of mapEditMenuItems.
                this.mapEditCursor = (this.mapEditCursor > 0 ? this.mapEditCursor : this.mapEditMenuItems.length) - 1;
                return;
            case 3:
                this.mapEditCursor = this.mapEditCursor < this.mapEditMenuItems.length - 1 ? this.mapEditCursor + 1 : 0;
                return;
            default:
                this.keyHandled = false;
                return;
        }
    }


    private void setLabels(String str, String str2) {
        this.pendingTextA = str;
        this.pendingTextB = str2;
        // Text goes into slots 1 and 2 in that order before pending sound events are flushed.
        setTextSlot(1, str);
        setTextSlot(2, str2);
        flushSoundEvents();
    }

    private void placeTower(int x, int y, int id) {
        // While bossSpawned is set, touches change nothing, including the option and menu hit
        // tests below.
        if (this.bossSpawned) {
            return;
        }
        // Reset to -1 before the hit test so a miss leaves "no button" rather than the previous
        // press.
        this.buildIds[id] = -1;
        this.hoverEnemy = -1;
        this.cellWeight = -1;
        this.buildIds[id] = hitTestEnabled(x, y, id);
        if (this.buildIds[id] != -1) {
            setPressedKey(this.buildIds[id], id,  true);
            this.menuOpen = true;
            // Button redraws go between lock and unlock on the shared painter. Keep every drawing
            // call inside such a pair.
            painter.lock();
            setButtonVisible(this.buildIds[id], true);
            painter.unlock();
            switch (this.buildIds[id]) {
                case 15:
                case 16:
                case 17:
                case 18:
                    this.buildX[id] = 8;
                    break;
                case 20:
                case 22:
                    this.buildX[id] = 8;
                    break;
                case 33:
                    playStageSound(4);
                    this.buildX[id] = 2;
                    break;
                case 34:
                    playStageSound(5);
                    this.buildX[id] = 2;
                    break;
                case 35:
                    playStageSound(4);
                    this.buildX[id] = 3;
                    break;
                case 36:
                    playStageSound(5);
                    this.buildX[id] = 3;
                    break;
                default:
                    this.buildX[id] = toIconId(this.buildIds[id]);
                    break;
            }
            // Codes 15 to 18, 20 and 22 play no sound. Codes 33 to 36 play two: one inside the
            // switch and one here, using buildX of 2 or 3.
            if (this.buildIds[id] != 20 && this.buildIds[id] != 22 && (this.buildIds[id] < 15 || this.buildIds[id] > 18)) {
                playStageSound(this.buildX[id]);
            }
        }
        // Only pointer 0 can hit options and menu entries. Other pointers only press buttons.
        if (id == 0) {
            this.hoverEnemy = hitTestOption(x, y);
            if (this.hoverEnemy != -1) {
                setStateValue(this.hoverEnemy);
                this.checkpointReached = true;
            }
            this.cellWeight = hitTestMenuEntry(x, y, true);
            if (this.cellWeight != -1) {
                painter.lock();
                drawEntryById(this.cellWeight, true);
                painter.unlock();
                int cellValue = this.cellWeight;
                // Entries 7 to 15 clear their overlay. Any other entry was only redrawn as
                // pressed.
                switch (cellValue) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        clearOverlay(cellValue);
                        return;
                }

            }
        }
    }


    private void resetCursor() {
        this.animCount = 0;
        // -1 marks "nothing selected" for these fields.
        this.ghostCount = -1;
        this.baseCost = 0;
        this.activeMode = -1;
        this.cellWeight = -1;
        this.handCount = -1;
        this.isKeyDown = false;
    }


    private boolean isRareKind(int id) {
        // Kinds 25 to 31 count as rare.
        switch (id) {
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                return true;
            default:
                return false;
        }
    }

    private void updateTowerState() {
        // Result codes: -1 means the fetch failed, 0 means it succeeded without ranking data, and
        // 1 means it succeeded with ranking data, in which case the map count for hudX is also
        // updated and saved.
        this.lastState = -1;
        clearSlotDone(1);
        if (!this.hasRanking) {
            if (fetchRanking(-1, this.hudX)) {
                this.lastState = 0;
            }
        } else if (fetchRanking(this.cellBonus[this.hudX][0], this.hudX)) {
            this.mapCounts[this.hudX] = this.cellBonus[this.hudX][0];
            saveGameState();
            this.lastState = 1;
        }
        // Slot 1 is cleared both before and after the fetch, then committed.
        clearSlotDone(1);
        commitSlot(1);
    }


    private void drawSelectListBox(String[] items, int x, int y, int index, int width, boolean[] selected) {
        // Height is 16 px per item plus 12 px of padding, so 3 items give 60 px.
        drawPanelBox(x, y, width, items.length * 16 + 12);
        drawSelectList(items, x, y, index, selected);
    }
}
