package jp.ralrerel.game;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
  public static GameCanvas painter;
  private boolean useAltLayout;
  private long enemyTimer;
  private boolean mocoButtonEnabled;
  private long lastTimeY;
  private long elapsedMs;
  private int rowCount;
  private int touchedColumn;
  private int colCount;
  private boolean isActive;
  private BitmapBuffer panelImage;
  private int touchedRow;
  private boolean needsFullRedraw;
  private String infoMessage;
  private int drawStep;
  private boolean cancelPending;
  private BitmapBuffer bgImage;
  private int frameCount;
  private int bestTime;
  private int mode;
  private int frameNumber;
  private int spawnCount;
  private int actionCount;
  private boolean cancelHandled;
  private boolean altPressed;
  private boolean buttonsReady;
  private boolean cancelHandled2;
  private int activeButton;
  private boolean isLoaded;
  private boolean debugMode;
  private boolean buttonReleased;
  private int statusIconIndex;
  private int boxWidth;
  private BitmapBuffer leftPanelImage;
  private boolean buttonHeld;
  private BitmapBuffer rightPanelImage;
  private int redrawState;
  private BitmapBuffer frameBuffer;
  private int difficulty;
  public int orientation;
  private BitmapBuffer mainSheet;
  private GameCanvas canvas;
  private BitmapBuffer backBuffer;
  public int flags2;
  private BitmapBuffer arrowImage;
  private int lastTouchY;
  private BoeiU activity;
  private int returnState;
  private int adOffsetY;
  private String messageLine1;
  private String messageLine2;
  private int topMargin;
  private BitmapBuffer snapshotImage;
  private int bottomMargin;
  private BitmapBuffer markImage;
  private int leftPanelWidth;
  private boolean calibrationReset;
  private BitmapBuffer levelDigitsImage;
  private int cursorRow;
  private int cursorCol;
  private int offsetY;
  private int rightPanelWidth;
  private boolean hasCursor;
  private int sampleCount;
  private BitmapBuffer statusIconsImage;
  private int leftPanelOffset;
  private int helpIndex;
  private int topPanelOffset;
  private boolean tenKeyAvailable;
  private int menuCursor;
  private int maxCellCostWeight;
  private boolean isPortrait;
  private int dialogH;
  private int maxCellCostAlt;
  private BitmapBuffer mapImage;
  private boolean showExtraMark;
  private boolean keypadLayout;
  private int drawnUnitCount;
  private boolean dialogShadow;
  private boolean fullKeyLayout;
  private boolean isFirstFrame;
  private int scrollX;
  private boolean barLayout;
  private int scrollY;
  private int stageIndex;
  private boolean isTouching;
  private int memoIndex;
  private boolean layoutPending;
  private boolean isMenuOpen2;
  private boolean gameOver;
  private int[][] cellTypes;
  private int[][] cellUnits;
  private int[] unitKind;
  private int[] unitState;
  private int[] unitX;
  private int[] unitY;
  private boolean[] unitMarked;
  private int[][] distanceGrid;
  private int[][] cellCosts2;
  private int[][] cellCostsAlt;
  SoundClip dialog;
  private int[][][][] unitSprites;
  private String[] mapNames;
  private int[] menuValues;
  private final String[] helpTexts;
  private int[] counters;
  private int[][] baseValues;
  private int[][] upgradeCosts;
  private int[] offsetsX;
  private int[] offsetsY;
  private boolean[] flagsDrawn;
  private boolean[] extraRowEnabled;
  private int[] itemColor;
  private int[] cellOwners;
  private boolean[] buttonEnabled;
  private int[] rangeTable;
  private int[] powerTable;
  private int[] costTable;
  private int[] samplesX;
  private int[] samplesY;
  private int gameState;
  private TouchTracker touchTracker;

  private void drawBattleField()
  {
    canvas.drawImage(mapImage, 0, 20);
    int statusIndex = statusIconIndex;
    if (statusIndex >= 0 && statusIndex < 20) {
      canvas.drawRegion(statusIconsImage, 5, 230, 0, statusIndex * 10, 15, 10);
    }
    drawnUnitCount = 0;
    for (int row = 0; row < rowCount; row++) {
      for (int pass = 0; pass < 2; pass++) {
        for (int col = 0; col < colCount; col++) {
          for (int unit = 0; unit < 80; unit++) {
            int kind = unitKind[unit];
            // Kind 12 marks an unused unit slot and is never drawn.
            if (kind != 12) {
              int y = unitY[unit];
              // units standing halfway between two rows are drawn in the second pass
              if (y / 100 % 20 < 11 && y / 100 % 20 > 9 ? pass != 0 : pass != 1) {
                int x = unitX[unit];
                // Positions are stored times 100. The owning row is (y/100 + 9) / 20, so pixel y
                // 10 falls in row 0 and pixel y 11 in row 1. Units at pixel x 250 or more are not
                // drawn.
                if (col == x / 100 / 20 && row == (y / 100 + 9) / 20 && x < 25000) {
                  drawUnit(kind, x / 100 - 10, y / 100 + 8);
                  drawnUnitCount++;
                  int level = unitLevel(unit);
                  // Only levels 0..9 have a digit drawn under the unit.
                  if (level < 10) {
                    canvas.drawRegion(levelDigitsImage, unitX[unit] / 100, unitY[unit] / 100 + 20, 0, level * 10, 10, 10);
                  }
                }
              }
            }
          }
        }
      }
    }
    boolean[][] visible = new boolean[11][12];
    for (int row = 0; row < rowCount; row++) {
      for (int col = 0; col < colCount; col++) {
        visible[row][col] = false;
      }
    }
    markVisibleCells(visible);
    for (int row = 0; row < rowCount; row++) {
      for (int col = 0; col < colCount; col++) {
        int cell = cellTypes[row][col];
        // Type 3 tiles are drawn whether or not the cell is visible. Other non-zero types need
        // visibility.
        if ((cell & 0xff) == 3) {
          drawBaseTile(cell & 0xff, col * 20, row * 20 + 18);
        } else if (visible[row][col] && (cell & 0xff) != 0) {
          drawCellTile(cell & 0xff, col * 20, row * 20 + 18);
        }
      }
    }
    for (int row = 0; row < rowCount; row++) {
      for (int col = 0; col < colCount; col++) {
        int cell = cellTypes[row][col];
        if ((cell & 0xff) != 0 && cellUnits[row][col] != -1) {
          int centerX = col * 20 + 10;
          int top = row * 20;
          int centerY = top + 10;
          if (isAreaType(cell & 0xff)) {
            // area attack: draw the range as a red circle
            int current = cellTypes[row][col];
            // The low 8 bits hold the cell type and bits 8..11 are passed to unitRange as its
            // second argument.
            int radius = unitRange(current & 0xff, (current & 0xf00) >> 8);
            canvas.setColor(Color.rgb(255, 0, 0));
            int left = centerX - radius;
            int upper = centerY - radius;
            int diameter = radius * 2;
            // The second arc, inset by 1 pixel, makes the ring 2 pixels thick. The +20 shifts it
            // below the top bar.
            canvas.drawArc(left, upper + 20, diameter, diameter, 0, 360);
            int innerDiameter = diameter - 2;
            canvas.drawArc(left + 1, upper + 21, innerDiameter, innerDiameter, 0, 360);
          } else {
            // single target: draw a line to the targeted unit
            int target = cellUnits[row][col];
            int targetX = unitX[target] / 100;
            int targetY = unitY[target] / 100;
            drawLine(centerX, top + 30, targetX, targetY + 20, Color.rgb(255, 0, 0), isBeamType(cellTypes[row][col] & 0xff));
          }
        }
      }
    }
    for (int unit = 0; unit < 80; unit++) {
      if (unitMarked[unit]) {
        int x = unitX[unit] / 100;
        int y = unitY[unit] / 100;
        canvas.drawImage(markImage, x - 16, y + 4);
      }
    }
    if (showExtraMark) {
      // This is a one-shot mark: it is cleared as it is drawn, so it shows for a single frame.
      showExtraMark = false;
      canvas.drawImage(markImage, -6, 214);
    }
  }

  private void drawText(String text, int x, int y, int color)
  {
    // The colour stays set on the canvas for later drawing.
    canvas.setColor(color);
    drawString(text, x, y);
  }

  private void showReturnMenu()
  {
    menuCursor = 0;
    // Enters state 121 with the cursor on the first item.
    gameState = 121;
    setSoftKeys("", "\u623b\u308b");
  }

  /**
   * Counts the 80 unit slots whose kind is 12, the value drawBattleField treats as unused.
   */
  private int countEmptyCells()
  {
    int count = 0;
    for (int i = 0; i < 80; i++) {
      if (unitKind[i] == 12) count++;
    }
    return count;
  }

  private int filterInput(int event)
  {
    // Portrait layouts and devices with hardware keys skip all edge remapping.
    if (this.isPortrait || BoeiU.hardwareKeys) {
      return event;
    }

    long elapsed_time = System.currentTimeMillis();
    // For 1200 ms after an event in the middle band, events pass through unchanged and neither
    // edge flag nor timestamp is updated.
    if (elapsed_time - this.elapsedMs < 1200)
      return event;  // shortly after an input in the middle area: leave it as is

    boolean pressed = isTouching || isMenuOpen2;

    // enemyTimer and lastTimeY are both set to the current time on every filtered call, so each
    // 600 ms window is measured from the previous filtered event.
    if (elapsed_time - enemyTimer < 600) {  // short interval
        // If the previous event left a flag set, a touch on the left edge (0..19) within 600 ms
        // becomes -8, so it stays on the left-hand control.
        if (pressed && 0 <= event && event < 20) { // left edge
          event = -8;
        }
        isTouching = -128 <= event && event < 0;
    } else {
        isTouching = false;
    }
    enemyTimer = elapsed_time;
    if (elapsed_time - lastTimeY < 600) {
        // In the same way, a touch on the right edge (220..239) within 600 ms of a flagged event
        // becomes 248.
        if (pressed && 220 <= event && event < 240) { // right edge
          event = 248;
        }
        isMenuOpen2 = 240 <= event && event < 288;
    } else {
      isMenuOpen2 = false;
    }
    lastTimeY = elapsed_time;

    if (24 <= event && event < 216) { // middle area
      elapsedMs = elapsed_time;
    }

    return event;
  }

  private int computeCellScore(int cellType, int distance, int cellX, int cellY)
  {
    int value = computeButtonHeight(cellType, distance);
    int bonusPct;

    if (isSpecialKey(cellType)) {
      bonusPct = 10 + counters[2];
    } else {
      bonusPct = 10 + counters[1];
    }

    // Multiplying before dividing keeps precision. Each counter point adds 10%, so value 200 with
    // counters[1] = 5 gives 200*15/10 = 300.
    value = value * bonusPct / 10;

    int nearBonus = 0;
    if (isOpenCell(cellX - 1, cellY)) nearBonus += 50;
    if (isOpenCell(cellX + 1, cellY)) nearBonus += 50;
    if (isOpenCell(cellX, cellY - 1)) nearBonus += 50;
    if (isOpenCell(cellX, cellY + 1)) nearBonus += 50;

    // Each open orthogonal neighbour adds 50%. Continuing the example, two open neighbours give
    // 300*200/100 = 600.
    int edgeMultiplier = 100 + nearBonus;

    return value * edgeMultiplier / 100;
  }

  private boolean isEditable()
  {
    return true;
  }

  private void finishCalibration(int step)
  {
    calibrationReset = false;
    if (step == 6) {
      // Finishing with no samples resets all offsets to zero and saves them, but returns without
      // leaving calibration.
      if (sampleCount == 0) {
        calibrationReset = true;
        for (int i = 0; i < 3; i++) {
          offsetsX[i] = 0;
          offsetsY[i] = 0;
        }
        saveSettings();
        return;
      }
      // With 1 to 8 samples nothing is saved and calibration stays active.
      if (sampleCount < 9) {
        return;
      }
      // average the 3x3 samples per column (x) and per row (y)
      offsetsX[0] = (samplesX[0] + samplesX[3] + samplesX[6]) / 3;
      offsetsY[0] = (samplesY[0] + samplesY[1] + samplesY[2]) / 3;
      offsetsX[1] = (samplesX[1] + samplesX[4] + samplesX[7]) / 3;
      offsetsY[1] = (samplesY[3] + samplesY[4] + samplesY[5]) / 3;
      offsetsX[2] = (samplesX[2] + samplesX[5] + samplesX[8]) / 3;
      offsetsY[2] = (samplesY[6] + samplesY[7] + samplesY[8]) / 3;
      for (int i = 0; i < 3; i++) {
        // Each offset is clamped to -16..16 pixels.
        offsetsX[i] = Math.max(-16, Math.min(16, offsetsX[i]));
        offsetsY[i] = Math.max(-16, Math.min(16, offsetsY[i]));
      }
      saveSettings();
    } else if (step != 7) {
      return;
    }
    gameState = returnState;
    resetInput();
    redrawState = 3;
    // The saved snapshot is copied back into the back buffer before the refresh, so the screen
    // from before calibration reappears.
    new GameCanvas(backBuffer).drawImage(snapshotImage, 0, 0);
    painter.setDrawMode(3);
    setMessageLine(1, messageLine1);
    setMessageLine(2, messageLine2);
    refreshScreen();
  }

  private boolean hitTestCell(int x, int y)
  {
    // The grid starts at y = 20 and has 11 rows, or 12 when extraRowEnabled[0] is set.
    int rows = extraRowEnabled[0] ? 12 : 11;
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < 12; col++) {
        int left = col * 20;
        int top = row * 20 + 20;
        // Both edges are inclusive, so a point on a shared border matches the upper or left cell
        // first. For example, x = 20 gives column 0.
        if (left <= x && x <= left + 20 && top <= y && y <= row * 20 + 40) {
          touchedColumn = col;
          touchedRow = row;
          return true;
        }
      }
    }
    return false;
  }

  private int maxTextWidth(String[] lines)
  {
    int max = 0;
    for (int i = 0; i < lines.length; i++) {
      // Returns 0 for an empty array.
      if (max <= canvas.stringWidth(lines[i])) {
        max = canvas.stringWidth(lines[i]);
      }
    }
    return max;
  }

  private void computeCellCostMaxima()
  {
    resetGrid(0, 10, 4095, false);
    maxCellCostWeight = 0;
    for (int r = 0; r < rowCount; r++) {
      for (int c = 0; c < colCount; c++) {
        cellCosts2[r][c] = distanceGrid[r][c];
        // The maxima start at 0, so a grid with no positive value leaves the maximum at 0.
        if (maxCellCostWeight <= cellCosts2[r][c]) {
          maxCellCostWeight = cellCosts2[r][c];
        }
      }
    }

    // Same pass as above with the last flag set to true. The results go to the alternate table and
    // its own maximum.
    resetGrid(0, 10, 4095, true);
    maxCellCostAlt = 0;
    for (int r = 0; r < rowCount; r++) {
      for (int c = 0; c < colCount; c++) {
        cellCostsAlt[r][c] = distanceGrid[r][c];
        if (maxCellCostAlt <= cellCostsAlt[r][c]) {
          maxCellCostAlt = cellCostsAlt[r][c];
        }
      }
    }
  }

  private void drawMenuList(String[] items, int x, int y, int selected, int width, boolean[] enabled)
  {
    // Height is 16 pixels per item plus 12 pixels of padding. For example, 3 items give 60.
    layoutMenu(x, y, width, items.length * 16 + 12);
    drawSelectableList(items, x, y, selected, enabled);
  }

  private void layoutButtons()
  {
    painter.beginFrame();
    layoutPending = false;
    buttonsReady = true;
    // Layouts are mutually exclusive and checked in this priority: keypad, full-key, bar,
    // landscape, then portrait.
    if (keypadLayout) {
      addButton(5, 8, 248, -1, -1, false, "");
      addButton(6, 168, 248, -1, -1, false, "");
      if (!BoeiU.hideRotateButton && rotateLabel(orientation) != null) {
        addButton(22, 8, 292, 46, 29, false, rotateLabel(orientation));
        addButton(20, 186, 292, 46, 29, false, " \u30ad\u30fc\n\u64cd\u4f5c\u3078");
      }
      addButton(7, 74, 251, -1, -1, false, "");
      addButton(8, 120, 251, -1, -1, false, "");
      addButton(9, 74, 292, -1, -1, false, "");
      addButton(10, 120, 292, -1, -1, false, "");
      painter.drawRegion(panelImage, 0, 240, 0, 0, 240, 128);
    } else if (fullKeyLayout) {
      addButton(7, 4, 6, -1, -1, false, "");
      addButton(8, 54, 6, -1, -1, false, "");
      addButton(9, 4, 44, -1, -1, false, "");
      addButton(10, 54, 44, -1, -1, false, "");
      addButton(11, 104, 6, -1, -1, false, "");
      addButton(12, 104, 44, -1, -1, false, "");
      addButton(16, 8, 46, 46, 29, false, menuLabel());
      addButton(22, 62, 46, 46, 29, false, rotateLabel(orientation));
      int nextX;
      int nextY;
      if (useAltLayout) {
        nextX = 190;
        addButton(5, 190, 6, -1, -1, false, "");
        nextY = 44;
      } else {
        addButton(17, 64, topMargin + 248, 46, 29, false, menuLabel());
        addButton(15, 186, 42, -1, -1, true, " Moco\n\u30b2\u30fc\u30e0");
        addButton(5, 8, topMargin + 246, -1, -1, false, "");
        nextY = topMargin + 246;
        nextX = 186;
      }
      addButton(6, nextX, nextY, -1, -1, false, "");
      addButton(24, 4, 16, -1, -1, false, "1");
      addButton(25, 38, 16, -1, -1, false, "2");
      addButton(26, 72, 16, -1, -1, false, "3");
      addButton(27, 106, 16, -1, -1, false, "4");
      addButton(28, 140, 16, -1, -1, false, "5");
      addButton(29, 4, 46, -1, -1, false, "6");
      addButton(30, 38, 46, -1, -1, false, "7");
      addButton(31, 72, 46, -1, -1, false, "8");
      addButton(32, 106, 46, -1, -1, false, "9");
      addButton(23, 140, 46, -1, -1, false, "0");
      int top = topMargin;
      if (top > 0) {
        // The top strip is drawn shifted up by topPanelOffset, and the bottom strip starts at y =
        // 240, below the 240-pixel play area.
        painter.drawRegion(panelImage, 0, -topPanelOffset, 0, 0, 240, top);
      }
      int bottom = bottomMargin;
      if (bottom > 0) {
        painter.drawRegion(panelImage, 0, 240, 0, 0, 240, bottom);
      }
    } else if (barLayout) {
      addButton(5, 2, topMargin - 44, -1, -1, false, "");
      addButton(8, 50, topMargin - 44, -1, -1, false, "");
      addButton(9, 98, topMargin - 44, -1, -1, false, "");
      addButton(10, 146, topMargin - 44, -1, -1, false, "");
      addButton(6, 194, topMargin - 44, -1, -1, false, "");
      addButton(24, 70, keypadTop() + 4, -1, -1, false, "1");
      addButton(25, 104, keypadTop() + 4, -1, -1, false, "2");
      addButton(26, 138, keypadTop() + 4, -1, -1, false, "3");
      addButton(27, 172, keypadTop() + 4, -1, -1, false, "4");
      addButton(28, 206, keypadTop() + 4, -1, -1, false, "5");
      addButton(29, 70, keypadTop() + 34, -1, -1, false, "6");
      addButton(30, 104, keypadTop() + 34, -1, -1, false, "7");
      addButton(31, 138, keypadTop() + 34, -1, -1, false, "8");
      addButton(32, 172, keypadTop() + 34, -1, -1, false, "9");
      addButton(23, 206, keypadTop() + 34, -1, -1, false, "0");
      int top = topMargin;
      if (top > 0) {
        painter.drawRegion(panelImage, 0, -topPanelOffset, 0, 0, 240, top);
      }
      int bottom = bottomMargin;
      if (bottom > 0) {
        painter.drawRegion(panelImage, 0, 240, 0, 0, 240, bottom);
      }
    } else if (!isPortrait) {
      drawSidePanels(4, 132);
      addButton(22, 27, 90, 46, 29, false, rotateLabel(orientation));
      addButton(7, 4, 4, -1, -1, false, "");
      addButton(8, 52, 4, -1, -1, false, "");
      addButton(9, 4, 42, -1, -1, false, "");
      addButton(10, 52, 42, -1, -1, false, "");
      addButton(11, 4, 80, -1, -1, false, "");
      addButton(12, 52, 80, -1, -1, false, "");
      int buttonX = 348;
      String label;
      int buttonId;
      int buttonY;
      if (mocoButtonEnabled) {
        addButton(5, 348, 104, -1, -1, false, "");
        addButton(6, 398, 104, -1, -1, false, "");
        addButton(4, 372, 164, -1, -1, true, "");
        label = " Moco\n\u30b2\u30fc\u30e0";
        buttonId = 15;
        buttonX = 370;
        buttonY = 18;
      } else {
        addButton(5, 348, 54, -1, -1, false, "");
        addButton(6, 348, 104, -1, -1, false, "");
        label = "";
        buttonId = 4;
        buttonY = 164;
      }
      addButton(buttonId, buttonX, buttonY, -1, -1, true, label);
      addButton(13, 9, 164, -1, -1, false, "");
      addButton(14, mocoButtonEnabled ? 398 : 348, 164, -1, -1, false, "");
      addButton(24, 2, 14, -1, -1, false, "1");
      addButton(25, 34, 14, -1, -1, false, "2");
      addButton(26, 66, 14, -1, -1, false, "3");
      addButton(27, 2, 42, -1, -1, false, "4");
      addButton(28, 34, 42, -1, -1, false, "5");
      addButton(29, 66, 42, -1, -1, false, "6");
      addButton(30, 2, 70, -1, -1, false, "7");
      addButton(31, 34, 70, -1, -1, false, "8");
      addButton(32, 66, 70, -1, -1, false, "9");
      addButton(23, 34, 98, -1, -1, false, "0");
      // In landscape the side panels sit to the left of x = 0 and to the right of x = 240.
      painter.drawRegion(leftPanelImage, -leftPanelOffset, 0, 0, 0, leftPanelWidth, 240);
      painter.drawRegion(rightPanelImage, 240, 0, 0, 0, rightPanelWidth, 240);
    } else {
      addButton(0, 56, topMargin + 248, -1, -1, true, "");
      addButton(1, 56, topMargin + 328, -1, -1, true, "");
      addButton(2, 4, topMargin + 288, -1, -1, true, "");
      addButton(3, 108, topMargin + 288, -1, -1, true, "");
      addButton(4, 56, topMargin + 288, -1, -1, true, "");
      addButton(22, 5, topMargin + 328, 46, 29, false, rotateLabel(orientation));
      addButton(18, 109, topMargin + 328, 46, 29, false, menuLabel());
      if (isEditable()) {
        addButton(21, 109, topMargin + 248, 46, 29, false, "\u30dc\u30bf\u30f3\n \u914d\u7f6e");
      }
      if (tenKeyAvailable) {
        addButton(20, 109, topMargin + 248, 46, 29, false, "10\u30ad\u30fc\n\u64cd\u4f5c\u3078");
      }
      if (mocoButtonEnabled && (flags2 & 4) == 0) {
        addButton(7, 4, 6, -1, -1, false, "");
        addButton(8, 54, 6, -1, -1, false, "");
        addButton(9, 4, 44, -1, -1, false, "");
        addButton(10, 54, 44, -1, -1, false, "");
        addButton(11, 104, 6, -1, -1, false, "");
        addButton(12, 104, 44, -1, -1, false, "");
        addButton(16, 8, 8, 46, 29, false, menuLabel());
        addButton(15, 186, 42, -1, -1, true, " Moco\n\u30b2\u30fc\u30e0");
      } else {
        addButton(7, 4, topMargin + 248, -1, -1, false, "");
        addButton(8, 108, topMargin + 248, -1, -1, false, "");
        addButton(9, 4, topMargin + 328, -1, -1, false, "");
        addButton(10, 108, topMargin + 328, -1, -1, false, "");
        if (mocoButtonEnabled) {
          addButton(15, 186, 42, -1, -1, true, " Moco\n\u30b2\u30fc\u30e0");
        }
      }
      addButton(13, 26, topMargin + 284, -1, -1, false, "");
      addButton(14, 108, topMargin + 284, -1, -1, false, "");
      addButton(5, 172, topMargin + 258, -1, -1, false, "");
      addButton(6, 172, topMargin + 316, -1, -1, false, "");
      addButton(24, 10, topMargin + 248, -1, -1, false, "1");
      addButton(25, 50, topMargin + 248, -1, -1, false, "2");
      addButton(26, 90, topMargin + 248, -1, -1, false, "3");
      addButton(27, 10, topMargin + 288, -1, -1, false, "4");
      addButton(28, 50, topMargin + 288, -1, -1, false, "5");
      addButton(29, 90, topMargin + 288, -1, -1, false, "6");
      addButton(30, 10, topMargin + 328, -1, -1, false, "7");
      addButton(31, 50, topMargin + 328, -1, -1, false, "8");
      addButton(32, 90, topMargin + 328, -1, -1, false, "9");
      addButton(23, 130, topMargin + 328, -1, -1, false, "0");
      if ((flags2 & 0x400) == 0) {
        drawStatusBar();
      }
      int top = topMargin;
      if (top > 0) {
        painter.drawRegion(panelImage, 0, -topPanelOffset, 0, 0, 240, top);
      }
      int bottom = bottomMargin;
      if (bottom > 0) {
        painter.drawRegion(panelImage, 0, 240, 0, 0, 240, bottom);
      }
    }
    drawButtons();
    needsFullRedraw = true;
    // Press, hold and cancel state is cleared after relayout, so input from the old button set
    // does not carry over.
    cancelPending = false;
    cancelHandled = false;
    altPressed = false;
    cancelHandled2 = false;
    activeButton = -1;
    buttonHeld = false;
    buttonReleased = false;
    setButtonPressed(0, false);
    setButtonPressed(1, false);
    setButtonPressed(2, false);
    setButtonPressed(3, false);
    setButtonPressed(4, false);
    // buttonSlot returns -1 when button 15 was not added in this layout. The check keeps that -1
    // from being used as an index.
    if (buttonSlot(15) != -1 && buttonEnabled[buttonSlot(15)]) {
      setButtonPressed(15, false);
    }
    updateCursor(-1, -1, 0);
    painter.setDrawMode(3);
    painter.endFrame();
  }

  private void showMemoConfirm()
  {
    drawDialogBox(4, 59, 232, 122, dialogShadow);
    // The memo number is shown 1-based.
    showConfirmDialog("\u30e1\u30e2\u756a\u53f7" + (memoIndex + 1)
        + "\u306e\u30de\u30c3\u30d7\u30e1\u30e2\u5185\u5bb9\u3067\n\u30e6\u30cb\u30c3\u30c8\u3092\u8a2d\u7f6e/LV\u30a2\u30c3\u30d7\u3057\u307e\u3059\u304b\uff1f\n\n\u203b \u5de6\u4e0a\u3088\u308a\u3001\u8cc7\u91d1\u306e\u3042\u308b\u9650\u308a\n\u3000 \u884c\u3044\u307e\u3059\u3002\n",
        69);
  }
}
