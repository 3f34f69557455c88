package jp.ralrerel.game;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataInputStream;
import java.util.Calendar;

/**
 * Game view that draws on its own surface; screenState picks which screen drawScreen renders, and
 * dialogs route keys through handlers such as onCloseKey and onLevelUpAllKey.
 */
class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Renderer painter;
    private int levelUpCost;
    private boolean limitSwap9And10;
    private long lastUpdateTime;
    private int buttonCount;
    private boolean autoMode;
    private boolean vibrationOn;
    private boolean swap7And8;
    private boolean forceSwap9And10;
    private int mapHeight;
    private int stageSelection;
    private boolean swap11And12;
    private int mapWidth;
    private int menuScroll;
    private int menuSelection;
    private int helpScroll;
    private boolean swap13And14;
    private int recordCategory;
    private int recordCursor;
    private int messageIndex;
    private int textScroll;
    private BitmapBuffer backgroundImage;
    private long lastNetworkTime;
    private long lastFrameTime;
    private int highlightRow;
    private BitmapBuffer titleImage;
    private boolean unlimitedFunds;
    private boolean highlightVisible;
    private boolean paused;
    private boolean repaintNeeded;
    private boolean menuOpen;
    private boolean drawing;
    private BitmapBuffer frameImage;
    private boolean waiting;
    private int blinkCounter;
    private Renderer renderer;
    public int deviceType;
    public int deviceFlags;
    private BitmapBuffer cursorImage;
    private int labelCount;
    private String leftSoftKey;
    private String rightSoftKey;
    private int viewRight;
    private int frameCounter;
    private int titleState;
    private int score;
    private int turnNumber;
    private int funds;
    private int timer;
    private boolean forceNewsUpdate;
    private int unitCount;
    private int battlePhase;
    private int scrollOffset;
    private boolean downgradeAllowed;
    private int infoScroll;
    private int animationStep;
    private int selectedUnit;
    private boolean loaded;
    private BitmapBuffer iconImage;
    private int menuTop;
    private boolean dirty;
    private int menuCursor;
    private boolean flatView;
    private boolean soundLoaded;
    private int selectedType;
    private int softVersion;
    private int targetIndex;
    private boolean textReady;
    private BitmapBuffer panelImage;
    private int pageIndex;
    private boolean mirrorEnemies;
    private BitmapBuffer markerImage;
    private int menuItemCount;
    private int keyRepeat;
    private int cursorColumn;
    private boolean confirmYes;
    private boolean inputWait;
    private boolean soundPlaying;
    private int cursorRow;
    private int gridRows;
    private int gridColumns;
    private boolean dialogActive;
    private int headerOffset;
    private int costMultiplier;
    private int newsMonth;
    private int selectedUnitType;
    private boolean raisedLabels;
    private int nextNewsMonth;
    private int selectedUnitLevel;
    private boolean bgmEnabled;
    private int[][] tileMap;
    private int[][] unitMap;
    private int[] unitStats;
    private boolean[] unitAlive;
    private int[] menuItems;
    private final String[] infoTexts;
    private final String[] helpTexts;
    private int[] scores;
    /**
     * Each cell keeps the unit type in the low byte (0 = empty) and its level in bits 8-11, so a
     * level can never pass 15.
     */
    private int[][] deployGrid;
    private int[] categoryOpen;
    private int[] clearedStages;
    private String[] categoryNames;
    private int[][] stageRecords;
    private int[][] playCounts;
    private int[][] recordTypes;
    private int[][] scoreHistory;
    private final String[][] unitTexts;
    final String[] stageNames;
    /**
     * Column 5 of a type's row is its highest level, checked by buildUnitMenu and the level-up
     * loop.
     */
    private final int[][] unitSpecs;
    private int[] unitOrder;
    private boolean[] unlockedUnits;
    private final String[][] stageMessages;
    private int[] stageUnits;
    final String[] menuLabels;
    private final String[] helpTitles;
    private final String[] tipTexts;
    private final String[] optionLabels;
    private int[][] attackTable;
    final String[] resultTexts;
    private boolean[] availableTypes;
    private int[] typeCounts;
    private boolean[] typeMoved;
    private boolean[] touchDown;
    private int[] touchAction;
    private int[] touchX;
    private int[] touchY;
    private int[] labelDrawX;
    private int[] labelDrawY;
    private int[] labelDrawWidth;
    private int[] labelDrawHeight;
    private int[] labelX;
    private int[] labelY;
    private int[] labelWidth;
    private int[] labelHeight;
    private int[] labelSprites;
    private boolean[] labelFlags;
    private StringBuffer[] labelTexts;
    private int[] buttonX;
    private int[] buttonY;
    private int[] buttonWidth;
    private int[] buttonHeight;
    private int[] buttonValues;
    private int[] buttonColors;
    private String[] buttonLabels;
    private String[] buttonSubLabels;
    private int[] touchFlags;
    private int screenState;
    private String[] newsLines;

    /**
     * Types 8 to 17 map to slots 0 to 9 (type minus 8); any other type has no icon and gives -1.
     */
    private int iconSlot(int type) {
        int slot;
        switch (type) {
            case 8:
                slot = 0;
                break;
            case 9:
                slot = 1;
                break;
            case 10:
                slot = 2;
                break;
            case 11:
                slot = 3;
                break;
            case 12:
                slot = 4;
                break;
            case 13:
                slot = 5;
                break;
            case 14:
                slot = 6;
                break;
            case 15:
                slot = 7;
                break;
            case 16:
                slot = 8;
                break;
            case 17:
                slot = 9;
                break;
            default:
                slot = -1;
                break;
        }
        return slot;
    }

    /**
     * Returns true when the news is current or the fetch is not due yet, false when the reply is
     * unusable, leaving newsMonth unchanged so the next call tries again.
     */
    private boolean updateNews(boolean showProgress) {
        Calendar instance = Calendar.getInstance();
        // Months are counted as year * 100 + month, with Calendar's 0-based month shifted to 1-12,
        // so March of year Y is Y*100+3 and later months always compare greater.
        int month = instance.get(1) * 100 + instance.get(2) + 1;
        if (month == newsMonth && !forceNewsUpdate) {
            return true;
        }
        int nextMonth = this.nextNewsMonth;
        // A nextNewsMonth of 0 sets no limit; the limit applies only when progress is shown and no
        // update is forced.
        if (month < nextMonth && nextMonth != 0 && showProgress && !forceNewsUpdate) {
            return true;
        }
        int index = 0;
        if (showProgress) {
            renderer.setFontSize(12);
            // The black screen is flushed before the blocking request, so it stays up while the
            // request runs.
            fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
            endDraw();
        }
        String[] fields = split('|', httpGet("http://info.example/common/getinfo.php?last=" + newsMonth + "&app=BoeiU&type=2"));
        if (showProgress) {
            beginDraw();
        }
        // The reply needs "OK", then the next due month, then exactly the 20 news lines kept in
        // newsLines; shorter replies are dropped whole.
        if (fields.length >= 22 && fields[0].equals("OK")) {
            for (; index < 20; index++) {
                newsLines[index] = fields[index + 2];
            }
            newsMonth = month;
            this.nextNewsMonth = parseNumber(fields[1]);
            // Saving right away keeps a restart from fetching the same month again.
            saveData();
            return true;
        }
        return false;
    }

    // Tile ids are kept in bits 8-15 of tileMap, unit values in the low byte of unitMap.
    private boolean isBlocked(int x, int y, boolean enemy) {
        if (x >= 0 && mapWidth > x && y >= 0 && mapHeight > y) {
            int tile = tileMap[y][x];
            // These tile ids block every side, as does any cell off the map.
            if ((tile & 0xff00) >> 8 != 2 && (tile & 0xff00) >> 8 != 18 && (tile & 0xff00) >> 8 != 34
                    && (tile & 0xff00) >> 8 != 50 && (tile & 0xff00) >> 8 != 35 && (tile & 0xff00) >> 8 != 51
                    && (tile & 0xff00) >> 8 != 4 && (tile & 0xff00) >> 8 != 75 && (tile & 0xff00) >> 8 != 58
                    && (tile & 0xff00) >> 8 != 59 && (tile & 0xff00) >> 8 != 60 && (tile & 0xff00) >> 8 != 74
                    && (tile & 0xff00) >> 8 != 76 && (tile & 0xff00) >> 8 != 90 && (tile & 0xff00) >> 8 != 91
                    && (tile & 0xff00) >> 8 != 69 && (tile & 0xff00) >> 8 != 85 && (tile & 0xff00) >> 8 != 67
                    && (tile & 0xff00) >> 8 != 68 && (tile & 0xff00) >> 8 != 83 && (tile & 0xff00) >> 8 != 84
                    && (tile & 0xff00) >> 8 != 92) {
                // Tile 6 and tiles 96 to 110 block only the player's side.
                if (!enemy && ((tile & 0xff00) >> 8 == 6 || 96 <= (tile & 0xff00) >> 8 && (tile & 0xff00) >> 8 <= 109
                        || (tile & 0xff00) >> 8 == 110)) {
                    return true;
                }
                // A cell whose unit byte is 3 stays open to the player and one with 2 stays open
                // to the enemy, even when isEnemy would report them.
                if (!enemy && (unitMap[y][x] & 0xff) == 3) {
                    return false;
                }
                if (enemy && (unitMap[y][x] & 0xff) == 2) {
                    return false;
                }
                int unit = unitMap[y][x];
                // Otherwise a cell blocks only while an enemy unit stands on it.
                return (unit & 0xff) != 0 && isEnemy(unit & 0xff);
            }
        }
        return true;
    }

    /**
     * The file starts with width, height, one unused byte and a count, then one tile byte per
     * cell, row by row; tileMap and unitMap must already be at least that large.
     */
    private void loadMap(int stage) {
        int extraCount;
        int index;
        try {
            DataInputStream stream = AssetStreams.openRawDataInput("BE" + stageCode(stage));
            mapWidth = unsignedByte(stream.readByte());
            mapHeight = unsignedByte(stream.readByte());
            unsignedByte(stream.readByte());
            extraCount = unsignedByte(stream.readByte());
            index = 0;
            for (int y = 0; y < mapHeight; y++) {
                for (int x = 0; x < mapWidth; x++) {
                    int tileId = unsignedByte(stream.readByte());
                    int[] row = tileMap[y];
                    // Each cell is cleared first, so no value from the previous stage's map
                    // survives; unitMap is emptied as well.
                    row[x] = 0;
                    unitMap[y][x] = 0;
                    row[x] = tileId << 8 | row[x] & ~0xff00;
                }
            }
        } catch (Exception e) {
            // A short or missing file leaves the map partly loaded with the new width and height.
            return;
        }
        for (; index < extraCount; index++) {}
    }

    /**
     * Keys 4 and 5 flip the yes/no choice and keys 7 and 15 close the dialog; key 1 runs the
     * level-up only while "yes" is chosen and closes the dialog either way.
     */
    private void onLevelUpAllKey(int key) {
        if (key != 1) {
            if (key != 7 && key != 15) {
                if (key != 4 && key != 5) {
                    dialogActive = false;
                    return;
                }
                confirmYes ^= true;
                return;
            }
        } else if (confirmYes) {
            // The cursor is moved over every cell during the loop and put back afterwards.
            int savedColumn = this.cursorColumn;
            int savedRow = this.cursorRow;
            setSoftKeys("", "");
            beginDraw();
            clearScreen();
            showProgress(100);
            int levelUps = 0;
            for (int row = 0; row < gridRows; row++) {
                for (int column = 0; column < gridColumns; column++) {
                    this.cursorColumn = column;
                    this.cursorRow = row;
                    int cell = deployGrid[row][column];
                    if ((cell & 0xff) != 0) {
                        this.selectedUnitType = cell & 0xff;
                        this.selectedUnitLevel = (cell & 0xf00) >> 8;
                        int raised = 0;
                        // Raises one unit a level at a time until it reaches its highest level or
                        // the next price exceeds funds; with unlimitedFunds, funds may go below
                        // zero.
                        while (true) {
                            int level = this.selectedUnitLevel;
                            int[][] specs = this.unitSpecs;
                            int type = this.selectedUnitType;
                            if (level < specs[type][5]) {
                                int price = levelUpPrice(type, level);
                                levelUpCost = price;
                                int money = this.funds;
                                if (money >= price || unlimitedFunds) {
                                    this.funds = money - price;
                                    int[] gridRow = deployGrid[this.cursorRow];
                                    int currentColumn = this.cursorColumn;
                                    // Writes level + 1 into bits 8-11 of the cell and reads it
                                    // back into selectedUnitLevel, which decides the next loop
                                    // test.
                                    this.selectedUnitLevel = ((gridRow[currentColumn] = gridRow[currentColumn] & ~0xf00 | this.selectedUnitLevel + 1 << 8) & 0xf00) >> 8;
                                    levelUps++;
                                    raised = 1;
                                    continue;
                                }
                            }
                            // The message and 30-frame pause appear once per unit raised, not once
                            // per level.
                            if (raised != 0) {
                                beginDraw();
                                clearScreen();
                                drawMessage("LV\u30a2\u30c3\u30d7\u4e2d\uff01", 116);
                                endDraw();
                                waitFrames(30);
                            }
                            break;
                        }
                    }
                }
            }
            this.cursorColumn = savedColumn;
            this.cursorRow = savedRow;
            beginDraw();
            drawMessage(levelUps > 0 ? levelUps + "\u56de\u3001LV\u30a2\u30c3\u30d7\u3055\u305b\u307e\u3057\u305f\uff01"
                    : "LV\u30a2\u30c3\u30d7\u3057\u307e\u305b\u3093\u3067\u3057\u305f\uff01", 116);
            endDraw();
            drawStatus();
            refreshGrid();
            // The title shows the cell under the restored cursor, which need not be one that was
            // raised.
            setTitle(unitTexts[deployGrid[this.cursorRow][this.cursorColumn] & 0xff][0] + "(LV" + ((deployGrid[this.cursorRow][this.cursorColumn] & 0xf00) >> 8) + ")");
        }
        closeDialog();
    }

    /**
     * Records a label in the first slot holding the same sprite, or appends a new slot; a null
     * text adds nothing.
     */
    private void addLabel(int sprite, int x, int y, int width, int height, boolean flag, String text) {
        if (text == null) {
            return;
        }
        int[] offset = spriteOffset(sprite, x, y);
        boolean[] fixed = new boolean[1];
        int isNew = 0;
        int offsetX = x + offset[0];
        int offsetY = y + offset[1];
        int left = computeLabelX(sprite, offsetX, offsetY, fixed);
        String shownText;
        // In the mirrored flat view, left and right sprite pairs are swapped, and 24/26, 27/29 and
        // 30/32 also take a fixed digit as text.
        if (flatView && mirrorEnemies && !fixed[0]) {
            BitmapBuffer image = spriteImage(sprite);
            // An explicit width stands in only when the sprite has no image.
            int imageWidth = image == null && width != -1 && height != -1 ? width : image.getWidth();
            if (sprite != 2) {
                if (sprite != 3) {
                    if (sprite != 24) {
                        if (sprite != 32) {
                            if (sprite != 26) {
                                if (sprite != 27) {
                                    if (sprite != 29) {
                                        if (sprite != 30) {
                                            switch (sprite) {
                                                case 7:
                                                    if (swap7And8) {
                                                        sprite = 8;
                                                    }
                                                    break;
                                                case 8:
                                                    if (swap7And8) {
                                                        sprite = 7;
                                                    }
                                                    break;
                                                case 9:
                                                    if (!forceSwap9And10) {
                                                        boolean limited = limitSwap9And10;
                                                        // Sprites 9 and 10 swap unless limitSwap9And10 is
                                                        // set while deviceFlags bit 2 is clear;
                                                        // forceSwap9And10 overrides that.
                                                        if ((!limited || (deviceFlags & 4) == 0) && limited) {
                                                            break;
                                                        }
                                                    }
                                                    sprite = 10;
                                                    break;
                                                case 10:
                                                    if (!forceSwap9And10) {
                                                        boolean limited = limitSwap9And10;
                                                        if ((!limited || (deviceFlags & 4) == 0) && limited) {
                                                            break;
                                                        }
                                                    }
                                                    sprite = 9;
                                                    break;
                                                case 11:
                                                    if (swap11And12) {
                                                        sprite = 12;
                                                    }
                                                    break;
                                                case 12:
                                                    if (swap11And12) {
                                                        sprite = 11;
                                                    }
                                                    break;
                                                case 13:
                                                    if (swap13And14) {
                                                        sprite = 14;
                                                    }
                                                    break;
                                                case 14:
                                                    if (swap13And14) {
                                                        sprite = 13;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            shownText = text;
                                        } else {
                                            shownText = "9";
                                            sprite = 32;
                                        }
                                    } else {
                                        shownText = "4";
                                        sprite = 27;
                                    }
                                } else {
                                    shownText = "6";
                                    sprite = 29;
                                }
                            } else {
                                shownText = "1";
                                sprite = 24;
                            }
                        } else {
                            shownText = "7";
                            sprite = 30;
                        }
                    } else {
                        shownText = "3";
                        sprite = 26;
                    }
                } else {
                    shownText = text;
                    sprite = 2;
                }
            } else {
                shownText = text;
                sprite = 3;
            }
            int edge = left + imageWidth;
            // Mirrors across a 240-pixel width: a 40-wide label at 30 moves to 240 - 70 = 170;
            // sprites 0 and 1 use 252 when raisedLabels is set.
            left = 240 - edge;
            if (raisedLabels && (sprite == 0 || sprite == 1)) {
                left = 252 - edge;
            }
        } else {
            shownText = text;
        }
        // The slot is looked up after remapping, so a swapped sprite reuses the slot of its
        // partner.
        int slot = findLabel(sprite);
        if (width == -1 || height == -1) {
            BitmapBuffer image = spriteImage(sprite);
            width = image.getWidth();
            // With no size given, the label takes half the image height.
            height = image.getHeight() / 2;
        }
        if (slot == -1) {
            slot = labelCount;
            isNew = 1;
        }
        // Unzoomed coordinates are kept for layout; the labelDraw arrays get the zoomed ones.
        labelX[slot] = left;
        labelY[slot] = offsetY;
        labelWidth[slot] = width;
        labelHeight[slot] = height;
        if (!flatView && isZoomed()) {
            // Left of x=200 the label scales toward the left edge, otherwise toward viewRight:
            // with viewRight 240, zoom 50 and left 300, 300 - 160 = 140, then 240 - (240 - 140) *
            // 50 / 100 = 190.
            if (left < 200) {
                left = left * zoomPercent() / 100;
            } else {
                int viewEdge = this.viewRight;
                left = viewEdge - (viewEdge - (left - (400 - viewEdge))) * zoomPercent() / 100;
            }
        }
        int drawX = isZoomed() && 23 <= sprite && sprite <= 32 ? left + 2 : left;
        // The vertical zoom is centred on y=132: y 232 at 50 percent gives 100 * 50 / 100 + 132 =
        // 182.
        offsetY -= 132;
        int drawY = offsetY * zoomPercent() / 100 + 132;
        int drawWidth = scale(width);
        int drawHeight = scale(height);
        labelDrawX[slot] = drawX;
        labelDrawY[slot] = drawY;
        labelDrawWidth[slot] = drawWidth;
        labelDrawHeight[slot] = drawHeight;
        labelSprites[slot] = sprite;
        labelFlags[slot] = flag;
        labelTexts[slot] = new StringBuffer(shownText);
        if (isNew != 0) {
            labelCount++;
        }
    }

    // Waits until all keys are released, then until a key or touch comes in.
    private void waitForKeyPress() {
        inputWait = true;
        while (keyState() != 0 || touchDown[0]) {
            sleep(15L);
        }
        while (keyState() == 0 && !touchDown[0]) {
            sleep(15L);
        }
        inputWait = false;
    }

    /**
     * Value 0 is the "yes" button and any other value is "no"; the button area sits 2 pixels
     * inside the given box.
     */
    private void addChoiceButton(int x, int y, int width, int height, int value) {
        String label = value == 0 ? "\u306f\u3044" : "\u3044\u3044\u3048";
        int[] xs = buttonX;
        int index = buttonCount;
        xs[index] = x + 2;
        buttonY[index] = y + 2;
        buttonLabels[index] = label;
        buttonSubLabels[index] = null;
        buttonWidth[index] = width - 4;
        buttonColors[index] = painter.getColor();
        int[] heights = buttonHeight;
        int current = buttonCount;
        heights[current] = height - 4;
        buttonValues[current] = value;
        boolean yes = this.confirmYes;
        boolean selected = false;
        // The yellow double border marks the button matching the current confirmYes choice.
        if (yes && value == 0 || !yes && value == 1) {
            drawRect(x + 1, y + 1, buttonWidth[current] + 1, heights[current] + 1, Color.rgb(255, 255, 0));
            int[] widths = buttonWidth;
            int last = buttonCount;
            drawRect(x, y, widths[last] + 3, buttonHeight[last] + 3, Color.rgb(255, 255, 0));
        }
        buttonCount++;
        // The button also reads as selected while the first touch point lies over a button with
        // this value.
        setButtonSelected(value, buttonAt(touchX[0], touchY[0], false) == value ? true : selected);
    }

    private boolean inType32Group(int type) {
        return type == 32 || type == 33 || type == 34 || type == 35;
    }

    /**
     * On an empty cell with no unlimited funds the menu is hidden and screenState stays as it was.
     */
    private void buildUnitMenu() {
        menuItemCount = 0;
        menuCursor = 0;
        int cell = deployGrid[cursorRow][cursorColumn];
        if ((cell & 0xff) == 0) {
            if (!unlimitedFunds) {
                setMenuVisible(false);
                return;
            }
            addMenuItem(9);
        } else {
            // Items 6 and 8 are offered only below the type's highest level.
            if ((cell & 0xf00) >> 8 < unitSpecs[cell & 0xff][5]) {
                addMenuItem(6);
                addMenuItem(8);
            }
            if (unlimitedFunds || battlePhase == 0) {
                addMenuItem(9);
            }
            // Item 7 needs downgrades allowed, phase 0 and a level above 1.
            if (downgradeAllowed && battlePhase == 0 && 1 < (deployGrid[cursorRow][cursorColumn] & 0xf00) >> 8) {
                addMenuItem(7);
            }
            addMenuItem(10);
            if (battlePhase == 0 || !downgradeAllowed) {
                addMenuItem(11);
            }
        }
        screenState = 26;
        setSoftKeys(leftSoftKey, "\u623b\u308b");
    }

    /**
     * States 1, 100 and 102 set their soft keys before resetScreen; an unknown state draws
     * nothing.
     */
    private void drawScreen() {
        int state = screenState;
        if (state != 1) {
            if (state != 100) {
                if (state != 102) {
                    switch (state) {
                        case 106:
                            drawDeployScreen();
                            break;
                        case 107:
                            drawBattleScreen();
                            break;
                        case 108:
                            drawOptionScreen();
                            break;
                        case 109:
                            drawSoundScreen();
                            break;
                        case 110:
                            drawDifficultyScreen();
                            break;
                        case 111:
                            drawUnitListScreen();
                            break;
                        case 112:
                            drawMapScreen();
                            break;
                        case 113:
                            drawHelpMenuScreen();
                            break;
                        case 114:
                            drawHelpScreen();
                            break;
                        case 115:
                            drawConfigScreen();
                            break;
                        case 116:
                            drawNewsScreen();
                            break;
                        case 117:
                            drawResultScreen();
                            break;
                        case 118:
                            drawTextList(helpTexts, 8, 28, helpScroll);
                            break;
                        case 119:
                            drawStageListScreen();
                            break;
                        case 120:
                            drawStageInfoScreen();
                            break;
                        case 121:
                            drawTextList(infoTexts, 8, 28, infoScroll);
                            break;
                        case 122:
                            drawCreditScreen();
                            break;
                        default:
                            break;
                    }
                } else {
                    setSoftKey(1, "");
                    setSoftKey(2, "\u623b\u308b");
                    resetScreen();
                    drawRankingScreen();
                }
            } else {
                drawNetScreen();
            }
        } else {
            setSoftKey(1, "\uff7b\uff72\uff84");
            setSoftKey(2, "\u7d42\u4e86");
            resetScreen();
            drawTitleScreen();
        }
    }

    private void showMessage(String text, boolean top) {
        drawMessage(text, top ? 28 : 200);
    }

    private void drawRecords() {
        drawFrame();
        drawHeader("\u6210\u7e3e\u78ba\u8a8d - " + categoryNames[recordCategory], 12, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawArrow(20, 17, Color.rgb(255, 255, 0), 0);
        drawArrow(220, 17, Color.rgb(255, 255, 0), 1);
        int next;
        // Each category lists ten stages, numbered category * 10 + 1 to + 10, so category 2 shows
        // stages 21 to 30.
        for (int row = 0; row < 10; row = next) {
            next = row + 1;
            int stage = recordCategory * 10 + next;
            int lineY = row * 16 + 40;
            int color = Color.rgb(255, 255, 255);
            if (highlightRow == row && highlightVisible) {
                color = Color.rgb(255, 255, 0);
            }
            drawText("\u30b9\u30c6\u30fc\u30b8" + padNumber(stage, 3), 40, lineY, color);
            int[] cleared = clearedStages;
            int category = recordCategory;
            // A row's record is shown only for stages up to the cleared count, and only when the
            // category is open.
            if (next <= cleared[category] && categoryOpen[category] != 0) {
                // A record of 0 means none; type 2 shows the raw value, others show it as a level.
                drawRightText(stageRecords[category][row] == 0 ? "\u672a\u8a18\u9332"
                        : recordTypes[category][row] == 2 ? "" + stageRecords[recordCategory][row] : "\u30ec\u30d9\u30eb" + stageRecords[recordCategory][row], 180, lineY, color);
                if (playCounts[recordCategory][row] > 0) {
                    drawText(padNumber(playCounts[recordCategory][row], 4) + "\u56de", 192, lineY, color);
                }
            }
        }
        int[][] records = stageRecords;
        int category = recordCategory;
        String message;
        // The net soft key is offered only when the row under recordCursor has a record.
        if (records[category][recordCursor] > 0) {
            setSoftKeys("\uff88\uff6f\uff84\n\u63a5\u7d9a", "\u623b\u308b");
            message = "\u30cd\u30c3\u30c8\u8a18\u9332\u3092\u53c2\u7167/\u767b\u9332\u53ef\u80fd\u3067\u3059\u3002";
            drawCenteredText(message, 210, Color.rgb(255, 255, 255));
        } else {
            int open = categoryOpen[category];
            setSoftKeys("", "\u623b\u308b");
            if (open != 0) {
                message = "\u53f3\u5074\u306e\u6570\u5b57\u306f\u30d7\u30ec\u30a4\u56de\u6570\u3067\u3059\u3002";
                drawCenteredText(message, 210, Color.rgb(255, 255, 255));
            }
        }
        // The arrow sits 6 pixels below the text line of its row.
        drawArrow(16, recordCursor * 16 + 46, Color.rgb(255, 255, 0), 1);
    }

    private String forcesLabel(int stage) {
        return hasAirForce(stage) ? "\u9678\u7a7a\u8ecd" : "\u9678\u8ecd\u306e\u307f";
    }

    private int firstAvailableType() {
        // Type 0 is never returned; -1 means no type from 1 to 27 is available.
        for (int type = 1; type < 28; type++) {
            if (availableTypes[type]) {
                return type;
            }
        }
        return -1;
    }

    private void readSoftData() {
        try {
            DataInputStream stream = AssetStreams.openRecord("soft", 0);
            stream.readInt();
            stream.readInt();
            stream.close();
        } catch (Exception e) {}
    }

    private boolean isType29At(int column, int row) {
        return column >= 0 && gridColumns > column && row >= 0 && gridRows > row && (deployGrid[row][column] & 0xff) == 29;
    }

    // Breaks text into lines no wider than maxWidth, keeping punctuation and short digit runs together.
    private String wrapText(String text, int maxWidth) {
        int pos = 0;
        String result = "";
        int start = 0;
        while (pos < text.length()) {
            // One leading space is dropped at the start of each line.
            if (text.charAt(start) == ' ') {
                start++;
                pos++;
            }
            int lineEnd = text.indexOf(10, start);
            int newline;
            // A line breaks at its own newline only when everything up to it fits; otherwise
            // characters are added one at a time until the next would overflow.
            if (lineEnd == -1 || renderer.stringWidth(text.substring(start, lineEnd)) > maxWidth) {
                int nextPos;
                for (; pos < text.length(); pos = nextPos) {
                    Renderer measure = renderer;
                    nextPos = pos + 1;
                    if (measure.stringWidth(text.substring(start, nextPos)) > maxWidth) {
                        break;
                    }
                }
                lineEnd = pos;
                newline = -1;
            } else {
                newline = lineEnd;
            }
            if (lineEnd < text.length()) {
                char endChar = text.charAt(lineEnd);
                // Closing punctuation and the halfwidth sound marks join the line they follow even
                // if that overflows, so no line starts with them.
                switch (endChar) {
                    case '\u2026':
                    case '\u3001':
                    case '\u3002':
                    case '\uff01':
                    case '\uff1f':
                    case '\uff9e':
                    case '\uff9f':
                        lineEnd++;
                        break;
                    default:
                        // A break inside a number moves back by up to five digits so short numbers
                        // stay whole.
                        if (Character.isDigit(endChar)) {
                            int limit = 5;
                            while (true) {
                                int previous = lineEnd - 1;
                                char previousChar = text.charAt(previous);
                                int remaining = limit - 1;
                                if (limit == 0 || !Character.isDigit(previousChar)) {
                                    break;
                                }
                                lineEnd = previous;
                                limit = remaining;
                            }
                        }
                        break;
                }
            }
            String line = result + text.substring(start, lineEnd);
            if (newline != -1) {
                lineEnd++;
            }
            if (newline == -1) {
                result = line + "\n";
                // After a width break, a newline right at the break is skipped so no empty line
                // follows.
                if (lineEnd < text.length() && text.charAt(lineEnd) == '\n') {
                    start = lineEnd + 1;
                    pos = lineEnd + 1;
                    continue;
                }
            } else {
                result = line + "\n";
            }
            start = lineEnd;
            pos = lineEnd;
        }
        return result;
    }

    private void onCloseKey(int key) {
        // Only keys 1, 7 and 16 close the dialog; other keys just clear dialogActive.
        if (key != 1 && key != 7 && key != 16) {
            dialogActive = false;
        } else {
            closeDialog();
        }
    }

    private void idle() {}

    private void refreshAndWait() {
        inputWait = true;
        handleInput(-1);
        repaintAll();
        inputWait = false;
    }

    private void drawRegion(int x, int y, int width, int height) {
        drawImageRegion(x, y, width, height, 0, 0);
    }

    private boolean isType31(int type) {
        return type == 31;
    }
}
