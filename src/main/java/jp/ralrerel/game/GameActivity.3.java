package jp.ralrerel.game;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Calendar;

class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
  public static GameCanvas painter;
  private boolean canAdvance;
  private int cursorCol;
  private int waveNumber;
  private boolean adStarted;
  private int cursorRow;
  private byte touchPhase;
  private boolean autoWave;
  private boolean rewardPending;
  private int mapRows;
  private int mapCols;
  private boolean stopped;
  private String playerName;
  private boolean soundEnabled;
  private int money;
  private boolean gameOver;
  private int score;
  private int lives;
  private int frameCount;
  private boolean cleared;
  private BitmapBuffer unitSheet;
  private String rewardMessage;
  private boolean dragging;
  private int enemyCount;
  private boolean fastForward;
  private int elapsedTime;
  private String passwordText;
  private int titleCursor;
  private int waveTimer;
  private boolean keyRepeat;
  private int subPage;
  private boolean recordSelected;
  private int confirmMode;
  private int selectedStage;
  private int mapCursorX;
  private int playerLevel;
  private int mapCursorY;
  private BitmapBuffer tileSheet;
  private int recordCursorX;
  private int itemIndex;
  private BitmapBuffer statusBarImage;
  private int itemCursorX;
  private BitmapBuffer iconSheet;
  private int itemCursorY;
  private int recordIndex;
  private int itemRowCount;
  private boolean showMapInfo;
  private int targetCursor;
  private int targetPage;
  private boolean waveRunning;
  private boolean spawnPending;
  private boolean loaded;
  private BoeiU activity;
  private int selectedUnit;
  private BitmapBuffer backgroundImage;
  private String softKeyRight;
  public int viewOffsetY;
  private int enemySpawned;
  private int selectedMap;
  private volatile boolean threadRunning;
  private int screenWidth;
  private int screenHeight;
  private int scale;
  private int statusWidth;
  private boolean vibrate;
  private int killCount;
  private int enemiesLeft;
  private boolean replayLoaded;
  private int goldEarned;
  private boolean debugLabel;
  private int bestScore;
  private BitmapBuffer cursorImage;
  private boolean showMapPreview;
  private boolean statusBarHidden;
  private boolean fullAccess;
  private boolean rewardShown;
  private int speedLevel;
  private boolean previewAvailable;
  private int stageCount;
  private boolean confirmFromList;
  private boolean paused;
  private int tick;
  private NoEmojiEditText nameInput;
  private int gridRows;
  private int dialogReturnScreen;
  private int gridCols;
  private int dialogItemCount;
  private boolean mapScrolling;
  private int dialogX;
  private int dialogY;
  private int dialogWidth;
  private int dialogHeight;
  private boolean unlimitedFunds;
  private int[][] enemyTable;
  private int[] bestLevels;
  private int[] clearCounts;
  private int[] cells;
  private final String[][] stageInfo;
  private int[][] mapDistance;
  private int[][] enemyPaths;
  final String[] helpLines;
  private int[][] towerGrid;
  private int[] mapFlags;
  private int[][] records;
  private final int[][] unitStats;
  private int[] upgradeLevels;
  private final String[] titleMenuItems;
  private final String[] unitNames;
  private String[] menuLabels;
  private int[][] gridDistance;
  private int[][] rangeGrid;
  final String[] messages;
  private int[] items;
  private boolean[] unitUnlocked;
  private int[] waveEnemies;
  private int[] towerX;
  private int[] towerY;
  private boolean[] dialogItemEnabled;
  private int[] costs;
  private int screen;

  private void showRunSoftKeys() {
    screen = 106;
    setMenuSoftKeys(stopped ? "\u958b\u59cb" : "\u505c\u6b62", "\uff92\uff86\uff6d\uff70");
  }

  /**
   * Remembers the current screen as the one to return to. A null enabled array enables every item;
   * otherwise it needs at least count entries, and dialogItemEnabled must hold count entries.
   */
  private void openDialog(int x, int y, int width, int height, int count, boolean[] enabled) {
    dialogReturnScreen = screen;
    this.dialogX = x;
    this.dialogY = y;
    this.dialogWidth = width;
    this.dialogHeight = height;
    this.dialogItemCount = count;
    for (int i = 0; i < count; i++) {
      dialogItemEnabled[i] = enabled == null ? true : enabled[i];
    }
    drawDialog();
  }

  // Flood-fills step distances into gridDistance, starting from (col,row)
  private void spreadGridDistance(int col, int row, int stepsLeft, int distance, int fromDir, boolean flag) {
    // A budget of 0 writes nothing. Each recursion level spends one step, so stepsLeft also bounds
    // the recursion depth.
    int remaining = stepsLeft - 1;
    if (remaining < 0) {
      return;
    }
    if (isGridBlocked(col, row, flag)) {
      return;
    }
    int[] line = gridDistance[row];
    int current = line[col];
    int next = distance + 1;
    // Cells already at or below the new value are left alone. The caller must fill gridDistance
    // with large values first, or nothing is written.
    if (current <= next) {
      return;
    }
    // fromDir 4 marks the seed cell, which keeps its distance; every neighbour gets one more.
    // Seeding with distance 0 gives 0 at the seed, 1 beside it and 2 beyond. The seed is written
    // only if its stored value is above distance + 1.
    if (fromDir != 4) {
      distance = next;
    }
    line[col] = distance;
    // fromDir is the move just made (2 left, 3 right, 0 up, 1 down), so the branch leading
    // straight back to the previous cell is skipped.
    if (fromDir != 3 && col > 0) {
      spreadGridDistance(col - 1, row, remaining, distance, 2, flag);
    }
    if (fromDir != 2 && col < gridCols - 1) {
      spreadGridDistance(col + 1, row, remaining, distance, 3, flag);
    }
    if (fromDir != 1 && row > 0) {
      spreadGridDistance(col, row - 1, remaining, distance, 0, flag);
    }
    if (fromDir != 0 && row < gridRows - 1) {
      spreadGridDistance(col, row + 1, remaining, distance, 1, flag);
    }
  }

  private void drawClock(boolean visible) {
    if (statusBarHidden) {
      return;
    }
    Calendar now = Calendar.getInstance();
    int hour = now.get(Calendar.HOUR_OF_DAY);
    int minute = now.get(Calendar.MINUTE);
    // The hour is space-padded and the minute zero-padded, so 9:05 gives " 9:05".
    String time = (hour < 10 ? " " : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
    // Drawing under RenderLock.monitor keeps the overlay from interleaving with other code holding
    // that lock.
    synchronized (RenderLock.monitor) {
      painter.beginOverlay();
      // The status bar sits right of the 240 px play area and is 14 px high.
      painter.drawImageRegion(statusBarImage, 240, 0, 0, 0, statusWidth, 14);
      // With visible false, only the bar background is redrawn, which blanks the time.
      if (visible) {
        drawOutlinedText(debugLabel ? "*LMW*" : time, (statusWidth - 30) / 2 + 240, 1, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
      }
      painter.endOverlay();
    }
  }

  private void drawReward() {
    if (rewardPending) {
      Log.i("MyTrace", "drawGetReward!");
      // The flag is cleared before drawing, so each pending reward message is shown once.
      rewardPending = false;
      rewardShown = true;
      painter.beginFrame();
      painter.setFontSize(12);
      drawMessage(rewardMessage);
      painter.endFrame();
      // Screen -4 does not return to play here.
      if (screen != -4) {
        returnToPlay();
      }
    }
  }

  private void showSelectedUnitInfo() {
    // Cells are 20 px, and the info panel starts 18 px below the cell's top.
    int x = cursorCol * 20;
    int y = cursorRow * 20;
    beginInfoPanel();
    drawUnitInfo(selectedUnit, x, y + 18);
    drawUnitRange(selectedUnit, 1, true);
    endInfoPanel();
  }

  private void drawStageSelect() {
    int stage = selectedStage;
    // Advancing needs three clears of the newest unlocked stage (playerLevel - 1) and is never
    // offered on the last stage, index 6.
    canAdvance = clearCounts[stage] >= 3 && playerLevel - 1 == stage && stage != 6;
    setSoftKey(1, "\u8cc7\u91d1\u221e");
    setSoftKey(2, "\u623b\u308b");
    refreshSoftKeys();
    fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
    String[] labels = new String[7];
    for (int i = 0; i < 7; i++) {
      labels[i] = "\u30b9\u30c6\u30fc\u30b8 " + zeroPad(i + 1, 2);
    }
    drawList(labels, 4, 4, selectedStage, getClearedFlags());
    drawFrame(4, 128, 204, 62);
    // Stages at or past playerLevel show placeholders, and a best level of 0 means no record.
    drawText(new StringBuilder().append("\u30b9\u30c6\u30fc\u30b8\u540d\uff1a").append(stage >= playerLevel ? "-----" : getStageName(stage))
        .toString(), 20, 136, Color.rgb(255, 255, 255));
    drawText(new StringBuilder().append("\u904e\u53bb\u30d9\u30b9\u30c8\uff1a")
        .append(stage < playerLevel && bestLevels[stage] != 0 ? "\u30ec\u30d9\u30eb" + bestLevels[stage] : "-----").toString(), 20, 152,
        Color.rgb(255, 255, 255));
    drawText(new StringBuilder().append("\u30af\u30ea\u30a2\u6761\u4ef6\uff1a").append(stage < playerLevel ? getClearCondition(stage) : "-----")
        .toString(), 20, 168, Color.rgb(255, 255, 255));
    drawCenteredText(!unlimitedFunds ? "\u30af\u30ea\u30a2\u304c\u53b3\u3057\u3044\u5834\u5408\u3001\u300c\u8cc7\u91d1\u221e\u300d\u3067\u3001\n\u8cc7\u91d1\u7121\u9650\u3067\u30d7\u30ec\u30a4\u53ef\u80fd\u3067\u3059\u3002"
        : "\u8cc7\u91d1\u7121\u9650\u30d7\u30ec\u30a4\uff08\u8a18\u9332\u6b8b\u308a\u307e\u305b\u3093\uff09\u3002",
        202, Color.rgb(255, 255, 255));
  }

  private void playRewardVideo() {
    BoeiU host = this.activity;
    // The flags are cleared first so results left from an earlier request cannot end the wait
    // below at once.
    host.adLoaded = false;
    host.adFailed = false;
    host.adRequested = true;
    painter.beginFrame();
    painter.setFontSize(12);
    drawMessage("\u52d5\u753b\u53d6\u5f97\u4e2d\u2026");
    painter.endFrame();
    // Wait until the ad has either loaded or failed
    BoeiU current;
    boolean adReady;
    // This polls every 30 ms and ends only when the host sets adLoaded or adFailed, so this thread
    // blocks until then.
    while (true) {
      current = this.activity;
      adReady = current.adLoaded;
      if (adReady || current.adFailed) {
        break;
      }
      sleep(30);
    }
    if (adReady && !current.adFailed) {
      painter.beginFrame();
      drawMessage("\u52d5\u753b\u6e96\u5099\u304c\u3067\u304d\u307e\u3057\u305f\n\u30bf\u30c3\u30c1\u3067\u52d5\u753b\u8996\u8074\u958b\u59cb");
      painter.endFrame();
      // Waits until getTouchState reports 0 before starting the video.
      while (getTouchState() != 0) {
        sleep(15);
      }
      adStarted = true;
      this.activity.adShowing = true;
      // Wait while the ad is being shown
      while (true) {
        BoeiU showing = this.activity;
        // Returns without calling returnToPlay once the host clears adShowing or reports failure.
        if (!showing.adShowing || showing.adFailed) {
          return;
        }
        sleep(30);
      }
    }
    // Reached when loading failed or ended without a loaded ad.
    painter.beginFrame();
    drawMessage("\u52d5\u753b\u53d6\u5f97\u304c\u3067\u304d\u307e\u305b\u3093\n\u901a\u4fe1\u74b0\u5883\u7b49\u3092\u3054\u78ba\u8a8d\u304f\u3060\u3055\u3044\n\u307e\u305f\u306f\u8868\u793a\u3067\u304d\u308b\u5e83\u544a\u304c\u3042\u308a\u307e\u305b\u3093");
    painter.endFrame();
    returnToPlay();
  }

  private int findBaseCell() {
    // Returns the first of the 80 cells holding 12, or -1 if none does.
    for (int i = 0; i < 80; i++) {
      if (cells[i] == 12) {
        return i;
      }
    }
    return -1;
  }

  private String getStageName(int stage) {
    return stageInfo[stage][0];
  }

  private int getUpgradeCost(int unit, int level) {
    int base = unitStats[unit][2];
    int cost = base;
    int step = level;
    // The cost is base times (1 + 1 + 2 + ... + (level - 1)). Levels 0 and 1 cost base. With base
    // 10, level 3 costs 10 + 20 + 10 = 40.
    while (--step > 0) {
      cost += base * step;
    }
    // Level 4 adds half of base (base 10 gives 70 + 5 = 75). Level 5 adds half of three times base
    // (110 + 15 = 125). No other level gets this surcharge.
    if (level != 4) {
      if (level != 5) {
        return cost;
      }
      base *= 3;
    }
    cost += base / 2;
    return cost;
  }

  private boolean[] getClearedFlags() {
    boolean[] cleared = new boolean[7];
    // Entries are true for the first playerLevel stages, so playerLevel 3 marks indexes 0 to 2.
    for (int i = 0; i < 7; i++) {
      if (playerLevel >= i + 1) {
        cleared[i] = true;
      } else {
        cleared[i] = false;
      }
    }
    return cleared;
  }

  /**
   * Keys are 1 select, 2/3 horizontal steps, 4/5 vertical steps, and 6 and 7 as each screen uses
   * them. Any path that does not return ends on the title screen (screen 1), and screen 0 always
   * does.
   */
  private void handleMenuKey(int key) {
    int current = screen;
    if (current != 0) {
      if (current == 1) {
        // Title menu
        if (key != 1) {
          if (key == 2) {
            int index;
            // Index 1 is skipped unless fullAccess is set, and the cursor wraps at both ends.
            do {
              index = titleCursor;
              if (index <= 0) {
                index = titleMenuItems.length - 1;
              } else {
                index--;
              }
              titleCursor = index;
            } while (!fullAccess && index == 1);
            return;
          }
          if (key == 3) {
            int index;
            do {
              index = titleCursor;
              if (index >= titleMenuItems.length - 1) {
                index = 0;
              } else {
                index++;
              }
              titleCursor = index;
            } while (!fullAccess && index == 1);
            return;
          }
          if (key != 6) {
            if (key != 7) {
              return;
            }
            onTitleBack();
            return;
          }
          openUrl("http://studio.example/");
          return;
        }
        switch (titleCursor) {
          case 0:
            showMapPreview = false;
            showMapInfo = false;
            screen = 2;
            resetMapSelect();
            return;
          case 1:
            resetMapSelect();
            resumeGame(true);
            return;
          case 2:
            recordIndex = -1;
            recordSelected = false;
            screen = 4;
            return;
          case 3:
            screen = 15;
            subPage = 1;
            return;
          case 4:
            screen = 16;
            return;
          case 5:
            screen = 17;
            return;
          case 6:
            confirmQuit();
            return;
          default:
            return;
        }
      }
      if (current == 2) {
        // Map selection
        switch (key) {
          case 1:
            {
              boolean[] open = getOpenMaps();
              int col = mapCursorX;
              if (!open[col]) {
                return;
              }
              // Maps are laid out ten per row, so selectedMap runs from 0 to 99.
              selectedMap = col + mapCursorY * 10;
              // With fullAccess, the choice goes through confirm screen 18 in mode 1 instead of
              // starting the map.
              if (fullAccess) {
                confirmFromList = false;
                screen = 18;
                confirmMode = 1;
                return;
              }
              startMap(false);
              return;
            }
          case 2:
            showMapPreview = false;
            mapCursorX = mapCursorX > 0 ? mapCursorX - 1 : 9;
            return;
          case 3:
            showMapPreview = false;
            mapCursorX = mapCursorX < 9 ? mapCursorX + 1 : 0;
            return;
          case 4:
            mapCursorY = mapCursorY > 0 ? mapCursorY - 1 : 9;
            showMapPreview = false;
            showMapInfo = false;
            return;
          case 5:
            mapCursorY = mapCursorY >= 9 ? 0 : mapCursorY + 1;
            showMapPreview = false;
            showMapInfo = false;
            return;
          case 6:
            if (hasMapInfo()) {
              showMapInfo ^= true;
              return;
            }
            if (previewAvailable) {
              showMapPreview ^= true;
            }
            return;
          case 7:
            break;
          // Any key outside 1 to 7 stops map scrolling.
          default:
            mapScrolling = false;
            return;
        }
      } else if (current == 4) {
        // Records
        switch (key) {
          // After starting the replay, this breaks out of the switch and so also reaches the
          // title-screen assignment at the end.
          case 1:
          case 7:
            if (recordSelected) {
              if (!replayLoaded) {
                loadReplay();
              }
              startReplay();
            }
            break;
          case 2:
            recordCursorX = recordCursorX > 0 ? recordCursorX - 1 : 9;
            recordIndex = -1;
            return;
          case 3:
            recordCursorX = recordCursorX < 9 ? recordCursorX + 1 : 0;
            recordIndex = -1;
            return;
          case 4:
            mapCursorY = mapCursorY > 0 ? mapCursorY - 1 : 9;
            recordIndex = -1;
            return;
          case 5:
            mapCursorY = mapCursorY < 9 ? mapCursorY + 1 : 0;
            recordIndex = -1;
            return;
          case 6:
            // Only cells holding a positive record open confirm screen 18 in mode 0.
            if (records[mapCursorY][recordCursorX] > 0) {
              confirmFromList = true;
              screen = 18;
              confirmMode = 0;
            }
            return;
          default:
            return;
        }
      } else if (current == 5) {
        if (key == 6) {
          openUrl("http://studio.example/app/BoeiU/verup.phtml");
          return;
        }
        if (key != 7) {
          return;
        }
      } else if (current == 17) {
        if (key != 1) {
          if (key == 3) {
            // Key 3 acts here only while key bit 4 or 0x400 is held and subPage is 11.
            if ((getKeyBits() & 4) == 0 && (getKeyBits() & 0x400) == 0 || subPage != 11) {
              return;
            }
            mapFlags[mapCursorY] = 10;
            return;
          }
          if (key == 6) {
            openUrl("http://studio.example/app/wars.phtml");
            return;
          }
          if (key != 7) {
            return;
          }
        }
      } else {
        switch (current) {
          case 12:
            // Item list
            switch (key) {
              case 1:
                {
                  // Items are indexed ten per row, so row 1, column 3 is index 13.
                  int index = itemIndex = itemCursorY * 10 + itemCursorX;
                  int item = items[index];
                  // An empty slot (0) ignores selection.
                  if (item == 0) {
                    return;
                  }
                  // Items without targets are used at once; the others go to target selection on
                  // screen 13.
                  if (!hasItemTargets(item)) {
                    useItem(items[itemIndex]);
                    return;
                  }
                  screen = 13;
                  return;
                }
              case 2:
                itemCursorX = itemCursorX > 0 ? itemCursorX - 1 : 9;
                return;
              case 3:
                itemCursorX = itemCursorX < 9 ? itemCursorX + 1 : 0;
                return;
              case 4:
                // Moving up from row 0 wraps to the last row, itemRowCount - 1.
                itemCursorY = (itemCursorY <= 0 ? itemRowCount : itemCursorY) - 1;
                return;
              case 5:
                itemCursorY = itemCursorY < itemRowCount - 1 ? itemCursorY + 1 : 0;
                return;
              case 6:
                screen = 14;
                return;
              case 7:
                screen = 1;
                return;
              default:
                return;
            }
          case 13:
            // Item target selection
            switch (key) {
              case 1:
                confirmFromList = true;
                screen = 18;
                confirmMode = 3;
                return;
              case 2:
                targetCursor = targetCursor > 0 ? targetCursor - 1 : 9;
                return;
              case 3:
                targetCursor = targetCursor < 9 ? targetCursor + 1 : 0;
                return;
              case 4:
                // There are only two target pages, 0 and 1, and both directions wrap between them.
                targetPage = targetPage > 0 ? targetPage - 1 : 1;
                return;
              case 5:
                targetPage = targetPage < 1 ? targetPage + 1 : 0;
                return;
              case 7:
                screen = 12;
                return;
              default:
                return;
            }
          case 14:
            if (key != 7) {
              return;
            }
            screen = 12;
            return;
          case 19:
            onScreen19Key(key);
            return;
          case 20:
            onScreen20Key(key);
            return;
          case 21:
            onScreen21Key(key);
            return;
          case 22:
            onScreen22Key(key);
            return;
          case 23:
            onScreen23Key(key);
            return;
          case 24:
            onScreen24Key(key);
            return;
          case 25:
            onScreen25Key(key);
            return;
          case 26:
            onScreen26Key(key);
            return;
          case 27:
            onScreen27Key(key);
            return;
          case 28:
            onScreen28Key(key);
            return;
          case 29:
            onScreen29Key(key);
            return;
          case 30:
            onScreen30Key(key);
            return;
          case 31:
            onScreen31Key(key);
            return;
          case 32:
            onScreen32Key(key);
            return;
          case 33:
            onScreen33Key(key);
            return;
          case 34:
            onScreen34Key(key);
            return;
          case 35:
            onScreen35Key(key);
            return;
          case 36:
            onScreen36Key(key);
            return;
          case 37:
            onScreen37Key(key);
            return;
          case 38:
            onScreen38Key(key);
            return;
          case 39:
            onScreen39Key(key);
            return;
          case 40:
            onScreen40Key(key);
            return;
          case 41:
            onScreen41Key(key);
            return;
          default:
            return;
        }
      }
    }
    screen = 1;
  }

  private void trackEvent(String name) {
    // No event is sent unless BoeiU.trackingEnabled is set.
    if (BoeiU.trackingEnabled) {
      activity.sendEvent(name);
    }
  }

  private void setWaveRunning(boolean run) {
    // Stopping with no enemies left and no spawn pending opens screen 20 instead, and waveRunning
    // keeps its old value.
    if (!run && enemiesLeft == 0 && !spawnPending) {
      confirmFromList = false;
      screen = 20;
      setSoftKeys("", "\u623b\u308b");
      return;
    }
    waveRunning = run;
    setSoftKeys(run ? "\u958b\u59cb" : "\u505c\u6b62", softKeyRight);
    // Starting sets waveTimer to 99999999, while stopping cancels autoWave.
    if (run) {
      waveTimer = 99999999;
    } else {
      autoWave = false;
    }
  }

  /**
   * Only the first three items can be disabled; the rest, up to count, stay enabled.
   */
  private void openDialogWithFlags(int x, int y, int width, int height, int count, boolean first, boolean second, boolean third) {
    dialogReturnScreen = screen;
    this.dialogX = x;
    this.dialogY = y;
    this.dialogWidth = width;
    this.dialogHeight = height;
    this.dialogItemCount = count;
    for (int i = 0; i < count; i++) {
      dialogItemEnabled[i] = true;
    }
    if (count > 0) {
      dialogItemEnabled[0] = first;
    }
    if (1 < count) {
      dialogItemEnabled[1] = second;
    }
    if (2 < count) {
      dialogItemEnabled[2] = third;
    }
    drawDialog();
  }

  // Flood-fills step distances into mapDistance, starting from (col,row)
  private void spreadMapDistance(int col, int row, int stepsLeft, int distance, int fromDir, boolean flag) {
    // This follows the same rules as spreadGridDistance, but works on mapDistance and is bounded
    // by mapCols and mapRows.
    int remaining = stepsLeft - 1;
    if (remaining < 0) {
      return;
    }
    if (isMapBlocked(col, row, flag)) {
      return;
    }
    int[] line = mapDistance[row];
    int current = line[col];
    int next = distance + 1;
    if (current <= next) {
      return;
    }
    if (fromDir != 4) {
      distance = next;
    }
    line[col] = distance;
    if (fromDir != 3 && col > 0) {
      spreadMapDistance(col - 1, row, remaining, distance, 2, flag);
    }
    if (fromDir != 2 && col < mapCols - 1) {
      spreadMapDistance(col + 1, row, remaining, distance, 3, flag);
    }
    if (fromDir != 1 && row > 0) {
      spreadMapDistance(col, row - 1, remaining, distance, 0, flag);
    }
    if (fromDir != 0 && row < mapRows - 1) {
      spreadMapDistance(col, row + 1, remaining, distance, 1, flag);
    }
  }

  /**
   * The box is sized from the text, with 16 px per extra line and 32 px of side padding, centred
   * in 240x240. One line gives height 68. One newline gives 84, so y is 78 and the buttons sit at
   * y 126. Text wider than 208 px makes x negative.
   */
  private void drawConfirmBox(String message) {
    int lines = 0;
    for (int i = 0; i < message.length(); i++) {
      if (message.charAt(i) == '\n') {
        lines++;
      }
    }
    int width = measureText(message) + 32;
    int height = lines * 16 + 68;
    int x = (240 - width) / 2;
    int y = (240 - height) / 2;
    drawWindow(x, y, width, height);
    drawTextLines(message, x + 16, y + 8, Color.rgb(255, 255, 255));
    resetButtons();
    int buttonY = y + height - 36;
    drawButton(40, buttonY, 70, 26, 0);
    drawButton(130, buttonY, 70, 26, 1);
  }
}
