package jp.ralrerel.game;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;

class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private int menuCursor;
	private int gold;
	private int baseCount;
	private int bonusPoints;
	private int editMode;
	private int stepCounter;
	private int turnCount;
	private boolean isStartRequested;
	private boolean isBusy;
	private boolean isGameReady;
	private long startTimeMs;
	private int enemyCount;
	private boolean isDirty;
	private int level;
	private byte colorIndex;
	private int spawnInterval;
	private boolean backPending;
	private boolean animDirty;
	private boolean hasPending;
	private long lastFrameMs;
	private int rowCount;
	private boolean isLocked;
	private boolean blinkState;
	private int midX;
	private int midY;
	private int infoCursor;
	private boolean toggled;
	private boolean dialogDirty;
	private boolean fadeMode;
	private int colCount;
	private boolean isFixed;
	private boolean showingUnitInfo;
	private boolean isInMenu;
	private int itemCount;
	private int titleCursor;
	private boolean hasInfo;
	private int mapCursorX;
	private int mapCursorY;
	private int prevMode;
	private int rowCursor;
	private long lastTime;
	private int buyCount;
	private boolean isTouching;
	private int cellCount;
	private BitmapBuffer helpButton;
	private int cursorY2;
	private int fadeLevel;
	private int selectedIndex;
	private BitmapBuffer titleImage;
	private int helpHeight;
	private int effectLevel;
	private boolean isPaused;
	private boolean fastForward;
	private int rank3Id;
	private int lastIdleTime;
	private boolean hasPrev;
	private boolean resetFlag;
	private boolean isBelowRankFlag;
	private int configKind;
	private int listRow;
	public int dailyCounter;
	private int listPage;
	private int lastListPage;
	private int listRowCount;
	private int offsetX;
	private int selectedUnitType;
	private int offsetY;
	public int animationId;
	private int stageIndex;
	private int boxWidth;
	private boolean initDone;
	private int actionCount;
	private int gridOffset;
	private int fadeAlpha;
	private int frameCounter;
	private int calibrationCount;
	private int marginX;
	private int marginY;
	private float screenWidth;
	private float screenHeight;
	private float screenScale;
	private int downX;
	private boolean easyModeOption;
	private int downY;
	private int delayCounter;
	private boolean easyModeRun;
	private int listCursor;
	private int velocityX;
	private int frameTick;
	private boolean touchAdjusted;
	private int velocityY;
	private int state;
	private boolean hasRanking;
	private int cols;
	private boolean isExiting;
	private BitmapBuffer splashImage;
	private int mapRowCount;
	private int unitListRow;
	private long frameStartMs;
	private int ghostCount;
	private int mapColCount;
	private int pageCount;
	private int viewedUnit;
	private boolean yesSelected;
	private int prevSelect;
	private final String[][] stockUnitInfo;
	final String[] labelsA;
	private final int[][] altUnitData;
	private int[] enemyY;
	private int[] enemyYs;
	private int[] cellWeights;
	private final int[][] cellPositions;
	private int[][] subPathMap;
	private int[][] subAirPathMap;
	private int[][] moveCosts;
	private int[][] attackCosts;
	private int[][] playCounts;
	private int[][] rangeGrid;
	/**
	 * Column 5 of a type's row is its highest level, checked by buildUnitMenu and the level-up
	 * loop.
	 */
	private final int[][] unitParams;
	private int[] waveUnitKind;
	private int[] waveUnitCol;
	private final String[] speedLabels;
	private int[] counters;
	private int[][] gridDistance;
	private int[][] groundPath;
	private int[][] airPath;
	private Thread gameThread;
	private int[] buttonLeft;
	private int[] touchX;
	private int[] touchY;
	private int[] buttonHeight;
	private int[] moveX;
	private StringBuffer[] textBuffers;
	private int[] moveY;
	private int[] barY;
	final int[][] calibrationTargets;
	private long[] deadlines;
	private int mode;
	private SurfaceHolder surfaceHolder;

	/**
	 * Consumes the tap only in the calibration mode or modes 4 and 6. Returns true when the tap
	 * was used, false otherwise, including whenever gameOver is false.
	 */
	private boolean handleTouch(int x, int y, boolean gameOver) {
		if (gameOver) {
			switch (mode) {
				case -10340: {
					// touch calibration: record how far the tap is from the current target
					initDone = false;
					if (calibrationCount < 9) {
						int[] target = calibrationTargets[calibrationCount];
						int xAxis = x - target[0];
						int yAxis = y - target[1];
						Log.i("MyTrace", "andSetTPosTimes = " + calibrationCount +
								" xzure = " + xAxis + " yzure = " + yAxis);
						if (Math.abs(xAxis) > 32 || Math.abs(yAxis) > 32) break;
						samplesX[calibrationCount] = xAxis;
						samplesY[calibrationCount] = yAxis;
						calibrationCount++;
						canRetreat = true;
						return true;
					}

					break;
				}
				case 4:
				case 6: {
					int tappedIndex = hitTestOption(x, y);
					// Fires setEffect(1) only when the tap hits no index and mode differs from
					// ghostCount.
					if (tappedIndex != -1 || mode == ghostCount) break;
					setEffect(1);
					return true;
				}
				default:
					break;
			}

		}
		return false;
	}

	private void drawMultiLineText(String string, int x, int y) {
		// Moves y from the top of the first line to its baseline. Later lines sit 16 px apart, and
		// text after the last '\n' is always drawn.
		y += painter.getFontHeight() - painter.getFontDescent();
		int searchStart = 0;

		while (true) {
			int nextBreak = string.indexOf('\n', searchStart);
			if (nextBreak == -1) {
				painter.drawString(string.substring(searchStart), x, y);
				return;
			}

			painter.drawString(string.substring(searchStart, nextBreak), x, y);
			searchStart = nextBreak + 1;
			y += 16;
		}
	}

	private void playFadeIn() {
		stopLoopTimer(1);

		// Nine frames with offset 0, 2, … 16. Each frame draws 24 bands, 10 px apart. The top of
		// every band is black; each group of three bands starts one step later. Example: offset 4,
		// step 6 gives 4 - 2 + 1 = 3 px.
		for (int offset = 0; offset < 18; offset += 2) {
			requestFlush();

			int rowOffset = 0;
			int step = 0;
			while (rowOffset < 240) {
				int thickness = offset - (step / 3) + 1;
				// A band is drawn only when its thickness is 1 to 12.
				if (thickness > 0 && thickness <= 12) {
					fillRect(0, rowOffset, 240, thickness, Color.rgb(0, 0, 0));
				}

				rowOffset += 10;
				step += 1;
			}

			flushPending();
			waitFrames(15);
		}

		stopLoopTimer(1);
		startLoopTimer(1);
	}

	private void drawMapScreen() {
		if (lastListPage > 0) hasInfo = true;
		drawFrame(4, 24, 232, 212);
		drawText(labelsA[listPage], 32, 32);
		drawTextRight("価格", 212, 32);
		startAnimation(20, 52, 200, 32, 4,
				flagX(0), flagX(1), flagX(2), flagX(3), false);

		// Each page starts 4 entries further on, so page 2 begins at entry 8. The cursor highlight
		// is at 50 + listRow * 32.
		int sourceIndex = 4 * listPage;
		for (int row = 0; row < listRowCount; row++) {
			drawCardEntry(getListEntry(sourceIndex), row);
			sourceIndex++;
		}

		drawThickRect(20, 50 + listRow * 32, 200, 30,
				Color.rgb(0xFF, 0xFF, 0), 2);
		if (isValidStep(selectedUnitType)) {
			drawCenteredText(stockUnitInfo[selectedUnitType][1], 184);
		}

		// Page numbers are shown 1-based, for example "2/3".
		drawTextRight("" + (listPage + 1) + "/" + (lastListPage + 1), 232, 220);
	}

	private void drawRect(int x, int y, int width, int height) {
		int line = 0;
		while (line < height) {
			fillRect(x, y + line, width, 1, Color.rgb(0x30, 0x30, 0x30));
			line++;
		}
	}

	private void setCancelState() {
		prevMode = mode;
		mode = 35;
		setLabels("", "戻る");
	}

	// Encodes the score with random digits and a checksum for the ranking server.
	private String buildScoreCode(int score) {
		Random random = new Random();
		// Digit ranges after the sign flips: multiplier 1–9, secondDigit 10–99 (always two
		// digits), thirdDigit and fourthDigit 0–9. With score -1 the encoded part stays positive,
		// because secondDigit is at least 10.
		int firstDigit = random.nextInt() / 10 % 9;
		int secondDigit = random.nextInt() / 10 % 90;
		int thirdDigit = random.nextInt() / 10 % 10;
		int fourthDigit = random.nextInt() / 10 % 10;
		if (firstDigit < 0) {
			firstDigit *= -1;
		}

		if (secondDigit < 0) {
			secondDigit *= -1;
		}

		if (fourthDigit < 0) {
			fourthDigit *= -1;
		}

		int multiplier = firstDigit + 1;
		secondDigit += 10;
		// Example: score 100, secondDigit 25, multiplier 3 gives (200 + 25) * 3 = 675. The code is
		// then "4"+"3"+"675"+"25"+"7" = "43675257".
		int encodedScore = (score * 2 + secondDigit) * multiplier;
		String code = "" + (thirdDigit < 0 ? thirdDigit * -1 : thirdDigit);
		code = code + multiplier;
		code = code + encodedScore;
		code = code + secondDigit;
		code = code + fourthDigit;

		// The checksum is the sum of the digits: 39 for the example above, giving
		// "9DY43675257XU3".
		int checksum = 0;
		for (int index = 0; index < code.length(); index++) {
			checksum += code.charAt(index) - 48;
		}

		return checksum % 10 + "DY" + code + "XU" + checksum / 10;
	}

	private int stageLimitFor(int index) {
		// Index is row * 10 + column, so 23 reads row 2, column 3.
		return stageSellRules[index / 10][index % 10];
	}

	private int computeCellValue(int tile, int index, int x, int y) {
		int base = getCellWeight(tile, index);
		boolean feature = isSpecialKey(tile);
		// Integer math runs left to right. Each passable neighbour adds 50 %. Example: base 40,
		// counter 5, two neighbours: 40*15/10 = 60, then 60*200/100 = 120.
		return base * ((feature ? counters[2] : counters[0]) + 10) / 10 *
				(100 + (canPassTile(x - 1, y) ? 50 : 0)
						+ (canPassTile(x + 1, y) ? 50 : 0)
						+ (canPassTile(x, y - 1) ? 50 : 0)
						+ (canPassTile(x, y + 1) ? 50 : 0))
				/ 100;
	}

	private boolean isFlagSet(int index) {
		return cellPositions[index][2] == 1;
	}

	private boolean submitRanking(int score, int slot, String comment, int slotId) {
		// Truncated to 20 characters before percent-encoding. Success only when the first '|'
		// field of the reply is "OK".
		if (comment.length() > 20) {
			comment = comment.substring(0, 20);
		}

		String request = "http://ranking.example/app/Boei/rankingreg.php?app=Boei"
				+ "&score=" + buildScoreCode(score)
				+ "&id=" + rankingIds[slotId]
				+ "&comment=" + toPercentEncoding(comment);
		return splitByChar('|', downloadText(request + "&ver=1"))[0].equals("OK");
	}

	private void handleMenuBack() {
		if (isInMenu) {
			mode = 111;
			setLabels("", "戻る");
		} else {
			resetBoard();
		}

		updateCellInfo();
	}

	private int alwaysOne(int tile) {
		return 1;
	}

	private void resetLongPress() {
		long frameDelta = System.currentTimeMillis() - frameStartMs;
		// Clamped to at least 1 ms. Drags taking 100 ms or more zero the velocity. Example: dx 10
		// over 40 ms gives weight 60, so velocityX is 600.
		frameDelta = frameDelta >= 1L ? System.currentTimeMillis() - frameStartMs : 1L;
		if (frameDelta < 100L) {
			int deltaX = touchX[0] - downX;
			// If both axes moved 2 px or less, the previous velocity is kept.
			if (Math.abs(deltaX) > 2) {
				int weight = (int) (100L - frameDelta);
				velocityX = deltaX * weight;
				velocityY = weight * (touchY[0] - downY);
			} else {
				int deltaY = touchY[0] - downY;
				if (Math.abs(deltaY) > 2) {
					int weight = (int) (100L - frameDelta);
					velocityX = deltaX * weight;
					velocityY = weight * (touchY[0] - downY);
				}
			}
		} else {
			velocityX = 0;
			velocityY = 0;
		}

		// Always re-bases the pointer and the timestamp, so the next call measures only the newest
		// movement.
		downX = touchX[0];
		downY = touchY[0];
		frameStartMs = System.currentTimeMillis();
	}

	private void drawTextAt(String string, int x, int y, int color) {
		painter.setColor(color);
		drawMultiLineText(string, x, y);
	}

	private void playFadeOut() {
		stopLoopTimer(1);

		for (int offset = 0; offset < 18; offset += 2) {
			altRequestFlush();

			int rowOffset = 0;
			int step = 0;
			while (rowOffset < 240) {
				int thickness = offset - (step / 3) + 1;
				if (thickness > 0 && thickness <= 12) {
					fillRect(0, rowOffset, 240, thickness, Color.rgb(0, 0, 0));
				}

				rowOffset += 10;
				step += 1;
			}

			flushPendingInput();
			waitFrames(15);
		}

		stopLoopTimer(1);
		startLoopTimer(1);
	}

	private void drawUnitDetail() {
		showingUnitInfo = true;
		int dialogLeft = 4;
		int dialogTop = 24;
		int dialogWidth = 232;
		int dialogHeight = 212;
		drawFrame(dialogLeft, dialogTop, dialogWidth, dialogHeight);
		drawCenteredText(unitDescriptions[viewedUnit][0] + "のユニット情報です。", 34);
		drawUnitIcon(viewedUnit, 110, 55);
		drawText("ユニット：" + unitDescriptions[viewedUnit][0], 36, 90);
		drawText("価　　格：" + scaledPrice(viewedUnit), 36, 106);
		drawUnitStats(36, 122, viewedUnit, 1);
		drawCenteredText(unitDescriptions[viewedUnit][1], 162);
	}

	private void drawSplash() {
		ImageHolder holder = ImageLoader.load("AndSplash.png");
		holder.reset();

		splashImage = holder.getImage();
		painter.lockCanvas();

		// Centres the 200×33 splash in logical pixels, then shifts it by the scaled offset and the
		// margin. The bitmap is recycled right after drawing.
		int viewWidth = (int) (screenWidth / screenScale);
		int viewHeight = (int) (screenHeight / screenScale);
		int scaledX = (int) ((float) offsetX / screenScale);
		int scaledY = (int) ((float) offsetY / screenScale);
		int drawX = ((viewWidth - 200) / 2) - scaledX - marginX;
		int drawY = ((viewHeight - 33) / 2) - scaledY - marginY;

		painter.drawImage(splashImage, drawX, drawY);
		painter.unlockCanvas();
		splashImage.recycle();
		splashImage = null;
		sleepQuietly(250L);
	}

	private void goToBackMenu() {
		mode = 119;
		setLabels("", "戻る");
	}

	/**
	 * Directions are 0 up, 1 down, 2 left, 3 right. 4000 marks a neighbour off the map, and other
	 * directions return -1. At x 12, y 0, every direction returns costs[0][11].
	 */
	private int getNeighborCost(int tileId, int direction) {
		int[][] costs = isHighTier(waveUnitKind[tileId]) ? airPath : groundPath;
		int x = waveUnitCol[tileId];
		if (x == 12 && waveUnitRow[tileId] == 0) {
			return costs[0][11];
		}

		switch (direction) {
			case 0: {
				int y = waveUnitRow[tileId];
				return y <= 0 ? 4000 : costs[y - 1][x];
			}
			case 1: {
				int y = waveUnitRow[tileId];
				return y >= mapRowCount - 1 ? 4000 : costs[y + 1][x];
			}
			case 2: {
				if (x <= 0) {
					return 4000;
				}

				return costs[waveUnitRow[tileId]][x - 1];
			}
			case 3: {
				if (x >= mapColCount - 1) {
					return 4000;
				}

				return costs[waveUnitRow[tileId]][x + 1];
			}
			default:
				return -1;
		}
	}

	private int initialMoney(int index) {
		int base = 0;
		int tier = getStageRecordType(index);
		if (tier == 2) {
			// The bonus applies only to tier 2. Mode 2 uses selectedStage minus 9, other modes use
			// stageIndex minus 10. Example: grid value 15 in mode 2 gives 6000. Capped at 50000.
			if (mode == 2) {
				if (easyModeOption) {
					base = (playCounts[mapCursorY][index % 10] - 9) * 1000;
				}
			} else if (easyModeRun) {
				base = (playCounts[stageIndex][index % 10] - 10) * 1000;
			}

			if (base >= 50000) {
				base = 50000;
			}
		}

		return stageInitialMoney[index / 10][index % 10] + base;
	}

	private int scaledCost(int kind, int level) {
		int next = getBaseCost(kind, level);
		// Example: actionCount 5 scales the cost by 15/10.
		return next * (actionCount + 10) / 10;
	}

	private boolean fetchRanking(int score, int slot) {
		String request = "http://ranking.example/app/Boei/rankingreg.php?app=Boei&score="
				+ buildScoreCode(score) + "&id=" + rankingIds[slot];
		request = request + "&ver=1";
		// Score -1 only reads the ranking. splitByChar pads the reply, so a missing field reads as 0.
		if (score == -1) {
			request = request + "&getonly=on";
		}

		clearResults(false);
		String response = downloadText(request);
		// no reply: the fields read before, the ranking id among them, are kept
		if (networkError) {
			return false;
		}
		String[] parts = splitByChar('|', response);
		configKind = parseLeadingInt(parts[1]);
		isBelowRankFlag = parseLeadingInt(parts[2]) == 1;
		lastIdleTime = parseLeadingInt(parts[3]);
		fadeLevel = parseLeadingInt(parts[4]);
		effectLevel = parseLeadingInt(parts[5]);
		rank3Id = parseLeadingInt(parts[6]);
		rankingIds[slot] = parseLeadingInt(parts[7]);
		prevSelect = parseLeadingInt(parts[8]);
		// the same reply under the names the ranking keys read it by
		entryRank = configKind;
		entryStatus = isBelowRankFlag ? 1 : 0;
		entryPoints = lastIdleTime;
		// An id of 0 from the server is replaced by a negated random value.
		if (rankingIds[slot] == 0) {
			rankingIds[slot] = -randomBelow(1073741823);
		}

		return parts[0].equals("OK");
	}

	private void updateMenu() {
		// Coming back to mode 23 restores it with start/stop labels. The right label depends on
		// isExiting.
		if (prevMode != 23) {
			if (hasPrev) {
				mode = 24;
				setLabels("", "戻る");
			} else {
				returnToField();
			}
		} else {
			mode = prevMode;
			if (isExiting) {
				setLabels(isPaused ? "開始" : "停止", "終了");
			} else {
				setLabels(isPaused ? "開始" : "停止", "取消");
			}
		}

		updateCellLabel();
	}

	private void setStateValue(int value) {
		// In edit mode the value goes to setPendingValue. Otherwise modes not listed drop it.
		if (editMode == 1) {
			setPendingValue(value);
		} else {
			switch (mode) {
				case 1:
					titleCursor = value;
					break;
				case 2:
					mapCursorX = value;
					break;
				case 12:
					rowCursor = value;
					break;
				case 13:
					cursorY2 = value;
					break;
				case 21:
					unitListRow = value;
					break;
				case 34:
					menuCursor = value;
					break;
				case 38:
					infoCursor = value;
					break;
				case 40:
					baseCount = value;
					mapEditCursor = value;
					break;
				case 25:
					listCursor = value;
					break;
				case 24:
				case 26:
					frameTick = value;
					unitMenuCursor = value;
			}

		}
	}

	private void computePaths(int tileId, int kind, int x, boolean forMove) {
		for (int row = 0; row < mapRowCount; row++) {
			for (int col = 0; col < mapColCount; col++) {
				// Every cell is reset to 4000 before startMove, so values from an earlier call
				// never remain.
				gridDistance[row][col] = 4000;
			}
		}

		spreadGridDistance(tileId, kind, x + 1, 0, 4, forMove);
	}

	private void drawCenteredText(String string, int y, int color) {
		painter.setColor(color);
		int width = measureText(string);
		drawMultiLineText(string, (240 - width) / 2, y);
	}

	private void drawOutlinedText(String string, int x, int y, int color, int outlineColor) {
		// The four 1 px offsets are drawn first so that the main colour ends up on top.
		drawTextAt(string, x, y + 1, outlineColor);
		drawTextAt(string, x + 1, y, outlineColor);
		drawTextAt(string, x, y - 1, outlineColor);
		drawTextAt(string, x - 1, y, outlineColor);
		drawTextAt(string, x, y, color);
	}

	private void drawUnitDetailAlt() {
		hasInfo = true;
		drawFrame(4, 24, 232, 212);
		drawCenteredText(stockUnitInfo[selectedUnitType][0] + "のユニット情報です。", 34);
		drawUnitGrid(selectedUnitType, 110, 55);
		drawText("ユニット：" + stockUnitInfo[selectedUnitType][0], 36, 90);
		drawText("価　　格：" + altUnitData[selectedUnitType][0], 36, 106);
		drawUnitDetails(36, 122, selectedUnitType, 1);
		drawCenteredText(stockUnitInfo[selectedUnitType][1], 162);
	}

	private void drawLabelValue(String label, String value, int rowIndex) {
		int y = rowIndex * 16 + 12;
		drawText(label, 64, y);
		drawText("：" + value, 124, y);
	}

	private void openResultMenu() {
		menuCursor = 0;
		mode = 34;
		setLabels("", "戻る");
	}

	private int getTableValue(int tileId, int direction) {
		// Same neighbour rules as getNeighborCost, bounded by rowCount and colCount instead.
		int[][] table = isAirUnit(unitKind[tileId]) ? subAirPathMap : subPathMap;
		int x = enemyY[tileId];
		if (x == 12 && enemyYs[tileId] == 0) {
			return table[0][11];
		} else {
			switch (direction) {
				case 0: {
					int y = enemyYs[tileId];
					return y <= 0 ? 4000 : table[y - 1][x];
				}
				case 1: {
					int y = enemyYs[tileId];
					return y >= rowCount - 1 ? 4000 : table[y + 1][x];
				}
				case 2: {
					if (x <= 0) {
						return 4000;
					}

					return table[enemyYs[tileId]][x - 1];
				}
				case 3: {
					if (x >= colCount - 1) {
						return 4000;
					}

					return table[enemyYs[tileId]][x + 1];
				}
				default:
					return -1;
			}

		}
	}

	private int getUnitStat(int index) {
		return cellPositions[index][0];
	}

	private int getUnitRange(int unitId, int rank) {
		int base = unitParams[unitId][3];
		if (base == -1) {
			return -1;
		} else {
			int cost = base;

			// Adds base/20 once per rank above 1. Example: base 200, rank 3, counters[5] 5: 220 *
			// 15 / 10 = 330. A rank of 1 or less keeps base.
			for (int i = rank; --i > 0; cost += base / 20) {
			}

			return cost * (counters[5] + 10) / 10;
		}
	}

	// True while the deadline lies within the allowed hours, or when no deadline is set.
	private boolean isTimerExpired(int slot) {
		// && binds before ||, so a negative deadline alone makes this true. Example: durationHours
		// 2 allows up to 7,200,000 ms remaining.
		return deadlines[slot] - System.currentTimeMillis() >= 0L
				&& deadlines[slot] - System.currentTimeMillis() < durationHours[slot] * 3600000L
				&& System.currentTimeMillis() != 0L
				|| deadlines[slot] < 0L;
	}




	private boolean soundEnabled;
	private int gridWidth;
	private int drawX;
	private int adOffsetY;
	private int gridHeight;
	private boolean vibrationEnabled;
	private int lastIndex;
	private int hoverIndex;
	private int lastState;
	private int defaultWave;
	private boolean finished;
	private BitmapBuffer backImage;
	private String statusText;
	private int defaultDistance;
	private int bgmLevel;
	private boolean isDrawing;
	private boolean dialogPending;
	private boolean animating;
	private int seLevel;
	private int defaultHp;
	private int speedLevel;
	private int settingCursor;
	private BitmapBuffer baseImage;
	private int helpPage;
	private BitmapBuffer unitImage;
	private int confirmKind;
	private int cursor;
	private boolean hasPendingInput;
	private int buttonCount;
	private int recordCursorX;
	private int downloadCursor;
	private BitmapBuffer mapImage;
	private int switchLevel;
	private long lastDrawMs;
	private int rankingScroll;
	private BitmapBuffer iconImage;
	private int feedbackCount;
	private BitmapBuffer fontImage;
	private boolean unlimitedFundsOption;
	private int downloadSlot;
	private int netRecord;
	private int downloadGroup;
	private boolean isNetworkOn;
	private int optionCursor;
	private int entryPoints;
	private int subOptionCursor;
	private long pauseStartMs;
	private boolean isPortrait;
	private int entryRank;
	public int maxCost;
	private int entryStatus;
	public int flags2;
	private boolean rankingRequested;
	private int switchSetting;
	private int currentStageId;
	private int restartCount;
	private int waveCount;
	private int viewDistance;
	private int optionLevel;
	private int bgmVolume;
	private int seVolume;
	private int speedSetting;
	private int recordCursor;
	private boolean alwaysShowClock;
	private boolean clockSuspended;
	private boolean menuOpen;
	private boolean canChangeDifficulty;
	private boolean soundLoaded;
	private boolean confirmed;
	private int cursorColumn;
	private boolean isSaved;
	private int cursorRow;
	private NoEmojiEditText inputField;
	private int cooldown2;
	private boolean gameOver;
	private long lastTouchMs;
	private int beTitleCursor;
	private boolean isDragging;
	private boolean keyHandled;
	private int selectedUnit;
	private int memoSlot;
	private boolean hasFlag;
	public int stateFlags;
	private int linkIndex;
	private int[][] distanceGrid;
	private int[][] stageRecords;
	private int[] unitCosts;
	private boolean[] optionChecked;
	final String[] menuLabels;
	private int[] items;
	private int[] unitCounts;
	private int lastClockMinute;
	private int[] buildX;
	private int[] buildY;
	private int[] buildingTimer;
	private int[] waveEnemies;
	private long[] unitTimers;

	/**
	 * Keys are dropped, with keyHandled cleared, while cooldown2 is positive. Modes -4, -3,
	 * 15 (help), 16 (settings) and 18 (confirm) are handled here; any other mode goes to
	 * handleStageScreenKey.
	 */
	private void handleInput(int key) {
		int keyDelay = this.cooldown2;
		int wrapFirst = 0;
		if (keyDelay > 0) {
			keyHandled = false;
			return;
		}
		int state = mode;
		int firstPage = 1;
		String url;
		if (state != -4) {
			if (state == -3) {
				closeGame();
				return;
			}
			if (state != 15) {
				int lastSetting = 3;
				int maxVolume = 10;
				int lastOption = 2;
				if (state != 16) {
					if (state != 18) {
						handleStageScreenKey(key);
						return;
					}
					if (key != 1) {
						if (key != 7) {
							if (key != 4 && key != 5) {
								return;
							}
							// Keys 4 and 5 both flip the same two-way choice.
							yesSelected ^= true;
							return;
						}
						// Key 7 leaves the confirm screen without acting. Kind 2 is not matched
						// here, so it falls through to mode 1 at the end.
						int kind = confirmKind;
						if (kind == 0) {
							mode = 4;
							return;
						}
						if (kind == 1) {
							mode = 2;
							return;
						}
						if (kind != 2) {
							if (kind != 3) {
								return;
							}
							mode = 13;
							return;
						}
					} else {
						int kind = confirmKind;
						if (kind == 0) {
							if (yesSelected) {
								// The progress message is drawn and flushed before the blocking
								// request, so it stays on screen while the request runs.
								requestFlush();
								int messageY = 88;
								drawMessage("\u901a\u4fe1\u4e2d\u2026", 88);
								endDraw();
								int[][] scores = stageRecords;
								int group = mapCursorY;
								int[] groupScores = scores[group];
								int slot = recordCursorX;
								boolean registered = registerNetRecord(groupScores[slot], mapNumbers[group], slot);
								requestFlush();
								String message;
								if (registered) {
									String prefix;
									// The stage id is group * 10 + slot, so group 2, slot 3 gives
									// 23.
									if (isNormalMode(mapCursorY * 10 + recordCursorX)) {
										prefix = "LV";
									} else {
										prefix = "";
									}
									int record = netRecord;
									StringBuilder builder;
									int score;
									// Three outcomes: the server had no record, the server record
									// is at least the local score, or the local score beats it.
									if (record == -1) {
										// no record on the server yet
										builder = new StringBuilder();
										builder.append("\u30cd\u30c3\u30c8\u8a18\u9332\u306f\u3001\u3042\u308a\u307e\u305b\u3093\u3067\u3057\u305f\uff01\n");
										builder.append(prefix);
										score = stageRecords[mapCursorY][recordCursorX];
										drawMessage(builder.append(score)
												.append("\u306e\u8a18\u9332\u3092\u767b\u9332\u3057\u307e\u3057\u305f\uff01")
												.toString(), 80);
									} else if (record >= stageRecords[mapCursorY][recordCursorX]) {
										message = "\u30cd\u30c3\u30c8\u8a18\u9332\u306f\u3001" + prefix + netRecord
												+ "\u3067\u3057\u305f\uff01";
										drawMessage(message, messageY);
									} else {
										builder = new StringBuilder();
										builder.append("\u30cd\u30c3\u30c8\u8a18\u9332\u306f\u3001");
										builder.append(prefix);
										builder.append(netRecord);
										builder.append("\u3067\u3057\u305f\uff01\n");
										builder.append(prefix);
										score = stageRecords[mapCursorY][recordCursorX];
										drawMessage(builder.append(score)
												.append("\u306e\u8a18\u9332\u3092\u767b\u9332\u3057\u307e\u3057\u305f\uff01")
												.toString(), 80);
									}
								} else {
									message = "\u901a\u4fe1\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u6642\u9593\u3092\u304a\u3044\u3066\u304b\u3089\u3001\u8a66\u3057\u3066\u304f\u3060\u3055\u3044\u3002\n\u30d0\u30fc\u30b8\u30e7\u30f3\u30a2\u30c3\u30d7\u304c\u5fc5\u8981\u306a\n\u53ef\u80fd\u6027\u3082\u3042\u308a\u307e\u3059\u3002";
									messageY = 64;
									drawMessage(message, messageY);
								}
								endDraw();
								waitForInput();
							}
							mode = 4;
							return;
						}
						if (kind == 1) {
							if (yesSelected) {
								// Answering yes leaves mode unchanged. Answering no clears both
								// easyModeOption and unlimitedFundsOption before going back to mode 2.
								startPlayMode(false);
								return;
							}
							easyModeOption = false;
							unlimitedFundsOption = false;
							mode = 2;
							return;
						}
						if (kind != 2) {
							if (kind != 3) {
								return;
							}
							if (yesSelected) {
								requestFlush();
								drawMessage("\u30c7\u30fc\u30bf\u53d6\u5f97\u4e2d\u2026", 96);
								endDraw();
								int stageId = targetPage * 10 + targetCursor;
								int[] ids = items;
								int cursor = itemIndex;
								downloadStageData(stageId, ids[cursor], downloadNames[cursor]);
								requestFlush();
								drawMessage("\u30c7\u30fc\u30bf\u53d6\u5f97\u3057\u307e\u3057\u305f\uff01", 96);
								endDraw();
								waitForInput();
								mode = 12;
								// The cached flag is cleared and data saved only when the download
								// replaced the stage currently loaded.
								if (stageIndex == targetPage * 10 + targetCursor) {
									finished = false;
									saveStageData();
								}
								return;
							}
							mode = 13;
							return;
						}
						if (yesSelected) {
							mode = 12;
							// If loading returns false, execution falls through and mode ends at
							// 1, not 12.
							if (loadSavedStage()) {
								return;
							}
						}
					}
				} else {
					if (key == 2) {
						int cursor = settingCursor;
						// The settings cursor wraps over 0..3. Volumes wrap over 0..10 in both
						// directions and speed wraps over 0..2. The switch row jumps straight to 0
						// or 65535 instead of stepping.
						settingCursor = cursor > 0 ? cursor - 1 : lastSetting;
						return;
					}
					if (key == 3) {
						int cursor = settingCursor;
						settingCursor = cursor < 3 ? cursor + 1 : wrapFirst;
						return;
					}
					if (key == 4 || key == 5) {
						int cursor = settingCursor;
						if (cursor != 0) {
							if (cursor != 1) {
								if (cursor != 2) {
									if (cursor != 3) {
										return;
									}
									if (key != 4) {
										if (key != 5) {
											return;
										}
										colorValue = 65535;
										return;
									}
									colorValue = 0;
									return;
								}
								if (key != 4) {
									if (key != 5) {
										return;
									}
									int speed = this.speedSetting;
									this.speedSetting = speed < 2 ? speed + 1 : wrapFirst;
									return;
								}
								int speed = this.speedSetting;
								this.speedSetting = speed > 0 ? speed - 1 : lastOption;
								return;
							}
							if (key != 4) {
								if (key != 5) {
									return;
								}
								int volume = this.seVolume;
								this.seVolume = volume < 10 ? volume + 1 : wrapFirst;
								setupAfterLoad();
								return;
							}
							int volume = this.seVolume;
							this.seVolume = volume > 0 ? volume - 1 : maxVolume;
							// the players take the new volume
							setupAfterLoad();
							return;
						}
						if (key != 4) {
							if (key == 5) {
								int volume = this.bgmVolume;
								this.bgmVolume = volume < 10 ? volume + 1 : wrapFirst;
							}
						} else {
							int volume = this.bgmVolume;
							this.bgmVolume = volume > 0 ? volume - 1 : maxVolume;
						}
						// Only the BGM row reaches applyVolume. Changing the SE row returns
						// without it.
						setupAfterLoad();
						applyVolume(true);
						return;
					}
					if (key != 7) {
						return;
					}
					requestFlush();
					drawMessage("\u30c7\u30fc\u30bf\u4fdd\u5b58\u4e2d\u2026", 116);
					endDraw();
					// Settings are saved before the fall-through to mode 1.
					saveStageData();
					// the volumes are kept in the config file
					saveConfig();
				}
				mode = 1;
				return;
			}
			// Help pages run 1..20 and wrap at both ends. Keys 1 and 5 both advance.
			int lastPage = 20;
			int page;
			if (key == 1) {
				page = helpPage;
				helpPage = page < 20 ? 1 + page : firstPage;
				return;
			}
			if (key == 4) {
				int current = helpPage;
				helpPage = current > 1 ? current - 1 : lastPage;
				return;
			}
			if (key == 5) {
				page = helpPage;
				helpPage = page < 20 ? 1 + page : firstPage;
				return;
			}
			if (key != 6) {
				if (key != 7) {
					return;
				}
				mode = 1;
				return;
			}
			if (helpPage != -1) {
				return;
			}
			url = "http://games.example/app/Narikin.phtml";
		} else {
			if (key == 1) {
				closeGame();
				return;
			}
			if (key != 6) {
				return;
			}
			// The link list is read at linkIndex + 1.
			url = newsLines[linkIndex + 1];
		}
		openUrl(url);
	}

	/**
	 * The key is "map-slot" with a 1-based slot, so map 7, slot 0 gives "7-1".
	 */
	private boolean registerNetRecord(int score, int mapNumber, int slot) {
		String mapText = "" + mapNumber;
		String key = mapText + "-" + (slot + 1);
		String url = "http://games.example/app/UBoei/nettopreg.php?app=UBoei&key=" + key + "&score=" + buildScoreCode(score);
		// the reply is "status|record"
		String[] fields = splitByChar('|', httpGet(url + "&ver=5"));
		// netRecord is overwritten even when the status is not OK.
		netRecord = parseInt(fields[1]);
		// Returns true only for the exact status "OK".
		return fields[0].equals("OK");
	}

	private void returnToField() {
		mode = 19;
		setLabels(isPaused ? "\u958b\u59cb" : "\u505c\u6b62", "\uff92\uff86\uff6d\uff70");
	}

	/**
	 * Only the listed modes store the value. Any other mode ignores it.
	 */
	private void setPendingValue(int v) {
		switch (mode) {
		case 1:
			beTitleCursor = v;
			break;
		case 112:
			optionCursor = v;
			listRow = v;
			break;
		case 118:
			infoCursor = v;
			break;
		case 121:
			hoverIndex = v;
			break;
		case 100:
			cursor = v;
			break;
		case 108:
			listCursor = v;
			break;
		case 111:
		case 113:
			subOptionCursor = v;
			altCommandCursor = v;
			break;
		}
	}

	/**
	 * Every cell is reset to 4000, which marks it as not yet reached, before spreading from (x, y)
	 * with range + 1. The grid is indexed [col][row].
	 */
	private void resetGrid(int x, int y, int range, boolean flag) {
		for (int col = 0; col < rowCount; col++) {
			for (int row = 0; row < colCount; row++) {
				distanceGrid[col][row] = 4000;
			}
		}
		spreadMapDistance(x, y, range + 1, 0, 4, flag);
	}

	/**
	 * lastClockMinute 0 means the clock has not been drawn yet. That forces one draw even when the
	 * clock is hidden or suspended. Mode -4 never draws. At 00:00 minuteOfDay is itself 0, so for
	 * that minute the redraw condition holds on every call.
	 */
	private void checkClock() {
		int flags = this.flags2;
		boolean showClock = true;
		if ((flags & 1) == 0 && !alwaysShowClock) {
			showClock = false;
		}
		if ((!clockSuspended && showClock || lastClockMinute == 0) && mode != -4) {
			Calendar now = Calendar.getInstance();
			int minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
			int last = lastClockMinute;
			// redraw only when the minute changes
			if (last != minuteOfDay || last == 0) {
				lastClockMinute = minuteOfDay;
				drawClock(showClock);
			}
		}
	}

	private void drawCenteredText(String text, int y, int color, int style) {
		// Centres the text on a 240-pixel width. A width of 100 gives x = 70.
		drawOutlinedText(text, (240 - measureText(text)) / 2, y, color, style);
	}

	/**
	 * Cells are 20 px and the unit is drawn 18 px lower. Column 3, row 2 gives x = 60 and y = 58.
	 */
	private void drawCursorUnit() {
		int x = cursorColumn * 20;
		int y = cursorRow * 20;
		requestFlush();
		drawChoice(selectedUnit, x, y + 18);
		highlightCell(selectedUnit, 1, true);
		altEndDraw();
	}

	private void drawStageInfo() {
		// The cursor is 0-based here, while the row labels below are 1-based. In group 2 the
		// labels run 21..30, each padded to 3.
		int slotIndex = this.mapCursorX + this.mapCursorY * 10;
		this.canChangeDifficulty = isDifficultyAdjustable();
		setLabels(isUnlimitedFundsAvailable() ? "\u8cc7\u91d1\u221e" : canChangeDifficulty ? "\u96e3\u6613\u5ea6" : "", "\u623b\u308b");
		fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));

		final String[] rowLabels = new String[10];
		for (int i = 0; i < 10; i++) {
			rowLabels[i] = padLeft((this.mapCursorY * 10 + (i + 1)), 3);
		}
		this.isDrawing = true;
		drawRect(4, 4, 48, 172);
		drawSelectableList(rowLabels, 4, 4, this.mapCursorX, getUnlockedFlags());

		drawRect(52, 4, 184, 172);
		drawRect(4, 176, 184+48, 28);
		// The detail block is drawn only when the group has a nonzero map number.
		if (this.mapNumbers[this.mapCursorY] != 0) {
			drawLabelValue("\uff79\uff9e\uff70\uff91\uff93\uff70\uff84\uff9e", isNormalMode(slotIndex) ? "\u30ce\u30fc\u30de\u30eb\u30e2\u30fc\u30c9" : "\u8a70\u3081\u30e2\u30fc\u30c9", 0);
			drawLabelValue("\u521d\u671f\u8cc7\u91d1", this.unlimitedFundsOption ? "\u221e" : "" + initialMoney(slotIndex), 1);
			drawLabelValue("\u9996\u90fd\u4f53\u529b", "" + initialLives(slotIndex), 2);
			drawLabelValue("\uff95\uff86\uff6f\uff84\u58f2\u5374", formatSellRate(stageLimitFor(slotIndex)), 3);
			drawLabelValue("\u6311\u6226LV", getChallengeLevel(slotIndex), 4);
			drawLabelValue("\u767b\u5834\u6575\u8ecd", getEnemyArmy(slotIndex), 5);
			drawLabelValue("\u767b\u5834\u9593\u9694", "" + getSpawnInterval(slotIndex), 6);
			drawLabelValue("\u9762\uff78\uff98\uff71\u6761\u4ef6", getStageClearCondition(slotIndex), 7);
			drawLabelValue("\u6b8b\u308b\u8a18\u9332", getRemainingRecord(slotIndex), 8);
			drawLabelValue("\u904e\u53bb\u30d9\u30b9\u30c8", getPastBest(slotIndex), 9);
			drawWhiteText("\u30de\u30c3\u30d7\u7a2e\u5225\uff1a" + mapNames[this.mapCursorY], 16, 184);
		}
		drawCenteredText(
			unlimitedFundsOption ? "\u8cc7\u91d1\u7121\u9650\uff08\u8a18\u9332\u6b8b\u308a\u307e\u305b\u3093\uff09\u3002" :
			(!canChangeDifficulty ? "\u30b9\u30c6\u30fc\u30b8\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002" :
				getStageRecordType(slotIndex) == 1 ? (!easyModeOption ? "\u30af\u30ea\u30a2\u6761\u4ef6\u3092\u4f4e\u304f\u8a2d\u5b9a\u53ef\u80fd\u3067\u3059\u3002" : "\u30af\u30ea\u30a2LV\u3092\u4f4e\u304f\u8a2d\u5b9a\u4e2d\u3067\u3059\u3002") : (!easyModeOption ? "\u521d\u671f\u8cc7\u91d1\u3092\u9ad8\u304f\u8a2d\u5b9a\u53ef\u80fd\u3067\u3059\u3002" : "\u521d\u671f\u8cc7\u91d1\u3092\u9ad8\u304f\u8a2d\u5b9a\u4e2d\u3067\u3059\u3002")),
			222, Color.rgb(255, 255, 255));
	}

	private void closeDialog() {
		infoCursor = 0;
		mode = 118;
		setLabels("", "\u623b\u308b");
	}

	/**
	 * Scans only the first 80 cells. Returns the first cell of type 12, or -1 if there is none.
	 */
	private int findFreeWaveSlot() {
		for (int i = 0; i < 80; i++) {
			if (waveUnitKind[i] == 12) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Three 10-bit values are packed per cell. Layer 0 is bits 0-9, layer 1 is bits 10-19, and any
	 * other layer is bits 20-29. Packed (3<<20)|(2<<10)|1 gives 1, 2 and 3. currentStageId % 10
	 * picks the level, and the array is indexed [y][x].
	 */
	private int unitAt(int x, int y) {
		// each cell packs three 10-bit values, one per layer
		int packed = memoUnits[stageIndex][currentStageId % 10][y][x];
		int layer = this.memoSlot;
		if (layer == 0) {
			return packed & 0x3ff;
		}
		return (layer == 1 ? packed >> 10 : packed >> 20) & 0x3ff;
	}

	/**
	 * Adds base / 20 (integer division) once for each level above 1. Level 1 or below returns
	 * base. Base 100 at level 4 gives 115. A base under 20 never grows.
	 */
	private int computeScaled(int kind, int level) {
		int value;
		int base = value = altUnitData[kind][3];
		while (--level > 0) {
			value += base / 20;
		}
		return value;
	}

	/**
	 * Slot i is unlocked when the group's count is at least i + 1, so a count of 3 unlocks slots
	 * 0-2.
	 */
	private boolean[] getUnlockedFlags() {
		boolean[] a = new boolean[10];
		for (int i = 0; i < 10; i++) {
			if (unlockedStages[mapCursorY] >= (i + 1)) {
				a[i] = true;
			} else {
				a[i] = false;
			}
		}
		return a;
	}

	/**
	 * Same layout as handleInput, keyed on buttonCount. Mode 6 shows the ranking, 8 an
	 * entry result, and 10 and 102 only return. 105 opens its own link, and 15 is help with 13
	 * pages. Unmatched modes go to handleGameScreenKey.
	 */
	private void handleMenuInput(int key) {
		int keyDelay = buttonCount;
		int wrapFirst = 0;
		if (keyDelay > 0) {
			keyHandled = false;
			return;
		}
		int state = mode;
		int firstPage = 1;
		String url;
		if (state != -4) {
			if (state == -3) {
				closeGame();
				return;
			}
			if (state == 6) {
				if (key != 1) {
					if (key == 6) {
						mode = 18;
						confirmKind = 0;
						yesSelected = true;
						return;
					}
					if (key != 7) {
						return;
					}
					rankingScroll = 0;
				} else {
					rankingScroll = 0;
				}
				mode = 1;
				return;
			}
			int lastSetting = 3;
			if (state == 8) {
				if (key != 1 && key != 7) {
					return;
				}
				if (entryStatus != 1) {
					mode = 6;
					return;
				}
				int rank = entryRank;
				// The entry confirm is offered only for status 1 with a rank in 1..100 and below
				// entryPoints / 20 + 3. With entryPoints 40 the rank must be under 5.
				if (1 > rank || rank > 100 || rank >= entryPoints / 20 + 3) {
					mode = 6;
					return;
				}
				mode = 18;
				confirmKind = 1;
				yesSelected = true;
				return;
			}
			int maxVolume = 10;
			if (state == 10) {
				if (key != 1 && key != 7) {
					return;
				}
				mode = 6;
				return;
			}
			int lastOption = 2;
			if (state == 18) {
				if (key != 1) {
					if (key != 7) {
						if (key != 4 && key != 5) {
							return;
						}
						yesSelected ^= true;
						return;
					}
					int kind = confirmKind;
					// Key 7 sends kinds 0 and 1 to mode 6 and kind 2 to mode 100.
					if (kind != 0 && kind != 1) {
						if (kind != 2) {
							return;
						}
						mode = 100;
						return;
					}
				} else {
					int kind = confirmKind;
					if (kind == 0) {
						if (yesSelected) {
							mode = 7;
							return;
						}
					} else {
						if (kind != 1) {
							if (kind != 2) {
								return;
							}
							if (yesSelected) {
								runConfirmedCommand();
								return;
							}
							mode = 100;
							return;
						}
						if (yesSelected) {
							mode = 9;
							rankingRequested = true;
							return;
						}
					}
				}
				mode = 6;
				return;
			}
			if (state == 102) {
				if (key != 1 && key != 7) {
					return;
				}
				mode = 1;
				return;
			}
			if (state != 105) {
				if (state != 15) {
					if (state != 16) {
						handleGameScreenKey(key);
						return;
					}
					if (key == 2) {
						int cursor = settingCursor;
						settingCursor = cursor > 0 ? cursor - 1 : lastSetting;
						return;
					}
					if (key == 3) {
						int cursor = settingCursor;
						settingCursor = cursor < 3 ? cursor + 1 : wrapFirst;
						return;
					}
					if (key == 4 || key == 5) {
						int cursor = settingCursor;
						if (cursor != 0) {
							if (cursor != 1) {
								if (cursor != 2) {
									if (cursor != 3) {
										return;
									}
									if (key != 4) {
										if (key != 5) {
											return;
										}
										// The switch row jumps between 0 and 127.
										switchLevel = 127;
										return;
									}
									switchLevel = 0;
									return;
								}
								if (key != 4) {
									if (key != 5) {
										return;
									}
									int speed = speedLevel;
									speedLevel = speed < 2 ? speed + 1 : wrapFirst;
									return;
								}
								int speed = speedLevel;
								speedLevel = speed > 0 ? speed - 1 : lastOption;
								return;
							}
							if (key != 4) {
								if (key != 5) {
									return;
								}
								int volume = seLevel;
								seLevel = volume < 10 ? volume + 1 : wrapFirst;
								return;
							}
							int volume = seLevel;
							seLevel = volume > 0 ? volume - 1 : maxVolume;
							return;
						}
						if (key != 4) {
							if (key == 5) {
								int volume = bgmLevel;
								bgmLevel = volume < 10 ? volume + 1 : wrapFirst;
							}
						} else {
							int volume = bgmLevel;
							bgmLevel = volume > 0 ? volume - 1 : maxVolume;
						}
						// Only the BGM row reaches setBattleMode.
						bgmVolume = bgmLevel;
						setBattleMode(true);
						return;
					}
					if (key != 7) {
						return;
					}
					saveBeOptions();
					saveConfig();
					mode = 1;
					return;
				}
				int lastPage = 13;
				int page;
				if (key == 1) {
					page = helpPage;
					helpPage = page < 13 ? 1 + page : firstPage;
					return;
				}
				if (key == 4) {
					int current = helpPage;
					helpPage = current > 1 ? current - 1 : lastPage;
					return;
				}
				if (key == 5) {
					page = helpPage;
					helpPage = page < 13 ? 1 + page : firstPage;
					return;
				}
				if (key != 6) {
					if (key != 7) {
						return;
					}
					mode = 1;
					return;
				}
				// On the last help page, key 6 opens the link.
				if (helpPage != 13) {
					return;
				}
				url = "http://games.example/app/Narikin.phtml";
			} else {
				if (key == 1) {
					mode = 1;
					return;
				}
				if (key != 6) {
					if (key != 7) {
						return;
					}
					mode = 1;
					return;
				}
				url = "http://games.example/app/wars.phtml";
			}
		} else {
			if (key == 1) {
				closeGame();
				return;
			}
			if (key != 6) {
				return;
			}
			url = newsLines[linkIndex + 1];
		}
		openUrl(url);
	}

	/**
	 * Replaces every occurrence left to right by recursing on the rest of the text. Inserted text
	 * is never rescanned. ("a-b-c", "-", "+") gives "a+b+c". Recursion depth grows with the number
	 * of matches.
	 */
	private String replaceAll2(String text, String target, String replacement) {
		int index = text.indexOf(target);
		if (index == -1) {
			return text;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(text.substring(0, index) + replacement);
		if (target.length() + index < text.length()) {
			buffer.append(replaceAll2(text.substring(index + target.length(), text.length()), target, replacement));
		}
		return buffer.toString();
	}


  private boolean canAdvance;
  private int waveNumber;
  private boolean adStarted;
  private byte touchPhase;
  private boolean autoWave;
  private boolean rewardPending;
  private boolean paused;
  private String playerName;
  private int money;
  private int score;
  private int lives;
  private int frameCount;
  private boolean cleared;
  private BitmapBuffer unitSheet;
  private String rewardMessage;
  private boolean dragging;
  private int elapsedTime;
  private String passwordText;
  private int waveTimer;
  private boolean keyRepeat;
  private boolean recordSelected;
  private int playerLevel;
  private BitmapBuffer tileSheet;
  private int itemIndex;
  private BitmapBuffer statusBarImage;
  private int itemCursorX;
  private BitmapBuffer iconSheet;
  private int itemCursorY;
  private int recordIndex;
  private int itemRowCount;
  private int targetCursor;
  private int targetPage;
  private boolean waveRunning;
  private boolean spawnPending;
  private boolean loaded;
  private BoeiU activity;
  private BitmapBuffer backgroundImage;
  private String softKeyRight;
  public int viewOffsetY;
  private int enemySpawned;
  private int selectedMap;
  private volatile boolean threadRunning;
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
  private boolean statusBarHidden;
  private boolean rewardShown;
  private int stageCount;
  private int tick;
  private NoEmojiEditText nameInput;
  private int dialogReturnScreen;
  private int dialogItemCount;
  private boolean mapScrolling;
  private int dialogX;
  private int dialogY;
  private int dialogWidth;
  private int dialogHeight;
  private boolean altUnlimitedFundsOption;
  private int[][] enemyTable;
  private int[] bestLevels;
  private int[] unitKind;
  private int[][] enemyPaths;
  private int[][] towerGrid;
  private int[] upgradeLevels;
  final String[] messages;
  private boolean[] unitUnlocked;
  private int[] towerX;
  private int[] towerY;
  private int[] costs;

  private void resetBoard() {
    mode = 106;
    setLabels(paused ? "\u958b\u59cb" : "\u505c\u6b62", "\uff92\uff86\uff6d\uff70");
  }

  /**
   * Remembers the current screen as the one to return to. A null enabled array enables every item;
   * otherwise it needs at least count entries, and dialogItemEnabled must hold count entries.
   */
  private void openDialog(int x, int y, int width, int height, int count, boolean[] enabled) {
    dialogReturnScreen = mode;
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
    if (fromDir != 2 && col < mapColCount - 1) {
      spreadGridDistance(col + 1, row, remaining, distance, 3, flag);
    }
    if (fromDir != 1 && row > 0) {
      spreadGridDistance(col, row - 1, remaining, distance, 0, flag);
    }
    if (fromDir != 0 && row < mapRowCount - 1) {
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
    // Drawing under SyncLock.lock keeps the overlay from interleaving with other code holding
    // that lock.
    synchronized (SyncLock.lock) {
      painter.beginOverlay();
      // The status bar sits right of the 240 px play area and is 14 px high.
      painter.drawRegion(statusBarImage, 240, 0, 0, 0, statusWidth, 14);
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
      if (mode != -4) {
        returnToPlay();
      }
    }
  }

  private void showSelectedUnitInfo() {
    // Cells are 20 px, and the info panel starts 18 px below the cell's top.
    int x = cursorColumn * 20;
    int y = cursorRow * 20;
    requestFlush();
    drawUnitIcon(selectedUnit, x, y + 18);
    drawUnitRange(selectedUnit, 1, true);
    endDraw();
  }

  private void drawNetScreen() {
    int stage = cursor;
    // Advancing needs three clears of the newest unlocked stage (playerLevel - 1) and is never
    // offered on the last stage, index 6.
    canAdvance = stageStartCounts[stage] >= 3 && playerLevel - 1 == stage && stage != 6;
    setSoftKey(1, "\u8cc7\u91d1\u221e");
    setSoftKey(2, "\u623b\u308b");
    redrawSoftKeys();
    fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
    String[] labels = new String[7];
    for (int i = 0; i < 7; i++) {
      labels[i] = "\u30b9\u30c6\u30fc\u30b8 " + zeroPad(i + 1, 2);
    }
    drawListMenu(labels, 4, 4, cursor, getClearedFlags());
    drawFrame(4, 128, 204, 62);
    // Stages at or past playerLevel show placeholders, and a best level of 0 means no record.
    drawText(new StringBuilder().append("\u30b9\u30c6\u30fc\u30b8\u540d\uff1a").append(stage >= playerLevel ? "-----" : getStageName(stage))
        .toString(), 20, 136, Color.rgb(255, 255, 255));
    drawText(new StringBuilder().append("\u904e\u53bb\u30d9\u30b9\u30c8\uff1a")
        .append(stage < playerLevel && bestLevels[stage] != 0 ? "\u30ec\u30d9\u30eb" + bestLevels[stage] : "-----").toString(), 20, 152,
        Color.rgb(255, 255, 255));
    drawText(new StringBuilder().append("\u30af\u30ea\u30a2\u6761\u4ef6\uff1a").append(stage < playerLevel ? getClearCondition(stage) : "-----")
        .toString(), 20, 168, Color.rgb(255, 255, 255));
    drawCenteredText(!altUnlimitedFundsOption ? "\u30af\u30ea\u30a2\u304c\u53b3\u3057\u3044\u5834\u5408\u3001\u300c\u8cc7\u91d1\u221e\u300d\u3067\u3001\n\u8cc7\u91d1\u7121\u9650\u3067\u30d7\u30ec\u30a4\u53ef\u80fd\u3067\u3059\u3002"
        : "\u8cc7\u91d1\u7121\u9650\u30d7\u30ec\u30a4\uff08\u8a18\u9332\u6b8b\u308a\u307e\u305b\u3093\uff09\u3002",
        202, Color.rgb(255, 255, 255));
  }

  private void runConfirmedAction() {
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
      sleepQuietly(30);
    }
    if (adReady && !current.adFailed) {
      painter.beginFrame();
      drawMessage("\u52d5\u753b\u6e96\u5099\u304c\u3067\u304d\u307e\u3057\u305f\n\u30bf\u30c3\u30c1\u3067\u52d5\u753b\u8996\u8074\u958b\u59cb");
      painter.endFrame();
      // Waits until pollKeys reports no held key before starting the video.
      while (pollKeys() != 0) {
        sleepQuietly(15);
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
        sleepQuietly(30);
      }
    }
    // Reached when loading failed or ended without a loaded ad.
    painter.beginFrame();
    drawMessage("\u52d5\u753b\u53d6\u5f97\u304c\u3067\u304d\u307e\u305b\u3093\n\u901a\u4fe1\u74b0\u5883\u7b49\u3092\u3054\u78ba\u8a8d\u304f\u3060\u3055\u3044\n\u307e\u305f\u306f\u8868\u793a\u3067\u304d\u308b\u5e83\u544a\u304c\u3042\u308a\u307e\u305b\u3093");
    painter.endFrame();
    returnToPlay();
  }

  private int findFreeSlot() {
    // Returns the first of the 80 cells holding 12, or -1 if none does.
    for (int i = 0; i < 80; i++) {
      if (unitKind[i] == 12) {
        return i;
      }
    }
    return -1;
  }

  private String getStageName(int stage) {
    return stageTitles[stage][0];
  }

  private int computeButtonHeight(int unit, int level) {
    int base = unitParams[unit][2];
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
  private void handleStageScreenKey(int key) {
    int current = mode;
    if (current != 0) {
      if (current == 1) {
        // Title menu
        if (key != 1) {
          if (key == 2) {
            int index;
            // Index 1 is skipped unless finished is set, and the cursor wraps at both ends.
            do {
              index = titleCursor;
              if (index <= 0) {
                index = titleMenuItems.length - 1;
              } else {
                index--;
              }
              titleCursor = index;
            } while (!finished && index == 1);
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
            } while (!finished && index == 1);
            return;
          }
          if (key == 4) {
            // Left opens map management: its hint once, then the prompt to fetch the map list.
            showHint(15);
            // the title again under the prompt, without the hint box
            repaintAll();
            yesSelected = true;
            confirmKind = 2;
            mode = 18;
            return;
          }
          if (key == 5) {
            // Right shows the version notice.
            mode = 5;
            return;
          }
          if (key != 6) {
            if (key != 7) {
              return;
            }
            playExitSequence();
            return;
          }
          openUrl("http://studio.example/");
          return;
        }
        switch (titleCursor) {
          case 0:
            easyModeOption = false;
            unlimitedFundsOption = false;
            mode = 2;
            resetMapSelect();
            return;
          case 1:
            resetMapSelect();
            resumeGame(true);
            return;
          case 2:
            recordIndex = -1;
            recordSelected = false;
            mode = 4;
            return;
          case 3:
            mode = 15;
            helpPage = 1;
            return;
          case 4:
            mode = 16;
            return;
          case 5:
            mode = 17;
            return;
          case 6:
            switchGame(1);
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
              boolean[] open = getUnlockedFlags();
              int col = mapCursorX;
              if (!open[col]) {
                return;
              }
              // Maps are laid out ten per row, so selectedMap runs from 0 to 99.
              selectedMap = col + mapCursorY * 10;
              // With finished, the choice goes through confirm screen 18 in mode 1 instead of
              // starting the map.
              if (finished) {
                yesSelected = false;
                mode = 18;
                confirmKind = 1;
                return;
              }
              startPlayMode(false);
              return;
            }
          case 2:
            easyModeOption = false;
            mapCursorX = mapCursorX > 0 ? mapCursorX - 1 : 9;
            return;
          case 3:
            easyModeOption = false;
            mapCursorX = mapCursorX < 9 ? mapCursorX + 1 : 0;
            return;
          case 4:
            mapCursorY = mapCursorY > 0 ? mapCursorY - 1 : 9;
            easyModeOption = false;
            unlimitedFundsOption = false;
            return;
          case 5:
            mapCursorY = mapCursorY >= 9 ? 0 : mapCursorY + 1;
            easyModeOption = false;
            unlimitedFundsOption = false;
            return;
          case 6:
            if (isUnlimitedFundsAvailable()) {
              unlimitedFundsOption ^= true;
              return;
            }
            if (canChangeDifficulty) {
              easyModeOption ^= true;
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
            if (stageRecords[mapCursorY][recordCursorX] > 0) {
              yesSelected = true;
              mode = 18;
              confirmKind = 0;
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
            // Key 3 acts here only while key bit 4 or 0x400 is held and helpPage is 11.
            if ((pollKeys() & 4) == 0 && (pollKeys() & 0x400) == 0 || helpPage != 11) {
              return;
            }
            unlockedStages[mapCursorY] = 10;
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
                  mode = 13;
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
                mode = 14;
                return;
              case 7:
                mode = 1;
                return;
              default:
                return;
            }
          case 13:
            // Item target selection
            switch (key) {
              case 1:
                yesSelected = true;
                mode = 18;
                confirmKind = 3;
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
                mode = 12;
                return;
              default:
                return;
            }
          case 14:
            if (key != 7) {
              return;
            }
            mode = 12;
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
    mode = 1;
  }

  private void trackEvent(String name) {
    // No event is sent unless BoeiU.trackingEnabled is set.
    if (BoeiU.trackingEnabled) {
      activity.sendEvent(name);
    }
  }

  private void setToggleState(boolean run) {
    // Stopping with no enemies left and no spawn pending opens screen 20 instead, and isPaused
    // keeps its old value.
    if (!run && enemiesLeft == 0 && !spawnPending) {
      yesSelected = false;
      mode = 20;
      setLabels("", "\u623b\u308b");
      return;
    }
    isPaused = run;
    setLabels(run ? "\u958b\u59cb" : "\u505c\u6b62", pendingTextB);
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
    dialogReturnScreen = mode;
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

  // Flood-fills step distances into distanceGrid, starting from (col,row)
  private void spreadMapDistance(int col, int row, int stepsLeft, int distance, int fromDir, boolean flag) {
    // This follows the same rules as spreadGridDistance, but works on distanceGrid and is bounded
    // by mapColCount and mapRowCount.
    int remaining = stepsLeft - 1;
    if (remaining < 0) {
      return;
    }
    if (isMapBlocked(col, row, flag)) {
      return;
    }
    int[] line = distanceGrid[row];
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
    if (fromDir != 2 && col < colCount - 1) {
      spreadMapDistance(col + 1, row, remaining, distance, 3, flag);
    }
    if (fromDir != 1 && row > 0) {
      spreadMapDistance(col, row - 1, remaining, distance, 0, flag);
    }
    if (fromDir != 0 && row < rowCount - 1) {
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
    drawFrame(x, y, width, height);
    drawTextAt(message, x + 16, y + 8, Color.rgb(255, 255, 255));
    resetPlayState();
    int buttonY = y + height - 36;
    drawButton(40, buttonY, 70, 26, 0);
    drawButton(130, buttonY, 70, 26, 1);
  }


    private static final String HOMEPAGE_URL = "http://developer.example/";

    static Context appContext;
    public static boolean appEnabled;
    private boolean flagged;
    private boolean boardDrawn;
    private boolean boardDirty;
    private int maxA;
    private int maxB;
    private String timeLabelA;
    private int stage;
    private boolean isLoaded;
    private BitmapBuffer overlayImage;
    private int scrollX;
    private int altGameSpeed;
    private boolean hasSaveData;
    private boolean canMove;
    private String buttonLabel;
    private BitmapBuffer bgSprite;
    private int boardCols;
    private BitmapBuffer cursorSprite;
    private BitmapBuffer backgroundSprite;
    public int orientation;
    private GameCanvas canvas;
    private BitmapBuffer backBuffer2;
    private int countdown;
    private BitmapBuffer fieldImage;
    private int indicatorFrame;
    private int baseX;
    private boolean flushing;
    private int barX;
    private float scale2;
    private int animCount;
    private int animX;
    private int actionCounter;
    private int animY;
    private int animWidth;
    private int animHeight;
    private int[] buttonKind;
    private final String[] menuItems;
    /**
     * Each cell keeps the unit type in the low byte (0 = empty) and its level in bits 8-11, so a
     * level can never pass 15.
     */
    private int[][] cellTypes;
    private int[][] unitTargets;
    private int[][][][] boardCells;
    private int[] waveUnitX;
    private int[] waveUnitY;
    private boolean[] enemyHit;
    private boolean[] enemySlowed;
    private final String[] memoMenuItems;
    private int[] adCounts;
    private int[] cellFlags;

    private void drawBoard() {
        this.canvas.drawImage(this.fieldImage, 0, 20);
        int frame = this.capitalHp;
        // Only capitalHp values 0 to 19 draw. Each step picks a 15 by 10 source region 10 px
        // further down the sheet.
        if (frame >= 0 && frame < 20) {
            this.canvas.drawRegion(this.backgroundSprite, 5, 230, 0, frame * 10, 15, 10);
        }
        // turnCount is recounted from zero on every call.
        turnCount = 0;
        for (int idx1 = 0; idx1 < mapRowCount; idx1++) {
            for (int idx0 = 0; idx0 < 2; idx0++) {
                for (int idx3 = 0; idx3 < mapColCount; idx3++) {
                    for (int idx4 = 0; idx4 < 80; idx4++) {
                        if (waveUnitKind[idx4] != 12) {
                            int cellY = waveUnitY[idx4];
                            // 行の境目にいるユニットは2回目の描画で重ねる
                            if (cellY / 100 % 20 < 11 && cellY / 100 % 20 > 9 ? idx0 != 0 : idx0 != 1) {
                                int cellX = this.waveUnitX[idx4];
                                // The column is pixel x / 20, rounded down. The row adds 9 before
                                // dividing, so pixel y 30 gives row (30 + 9) / 20 = 1. Units at
                                // cellX 25000 (pixel 250) or more are skipped here.
                                if (idx3 == cellX / 100 / 20 && idx1 == (cellY / 100 + 9) / 20 && cellX < 25000) {
                                    int saleValue = getSellValue(idx4);
                                    // Only units with a positive sell value are drawn and counted
                                    // in turnCount. Values 1 to 9 also draw a 10 by 10 region of
                                    // cursorSprite, chosen by the value.
                                    if (saleValue > 0) {
                                        this.drawNextPiece(waveUnitKind[idx4], this.waveUnitX[idx4] / 100 - 10, waveUnitY[idx4] / 100 + 8);
                                        turnCount++;
                                    }
                                    if (saleValue > 0 && saleValue < 10) {
                                        this.canvas.drawRegion(this.cursorSprite, this.waveUnitX[idx4] / 100, waveUnitY[idx4] / 100 + 20, 0, saleValue * 10, 10, 10);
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
        for (int y = 0; y < mapRowCount; y++) {
            for (int x = 0; x < mapColCount; x++) {
                filled[y][x] = false;
            }
        }
        markOccupied(filled);
        //アイテムを置いたところを塗りつぶす
        for (int y = 0; y < mapRowCount; y++) {
            for (int x = 0; x < mapColCount; x++) {
                int cell = cellTypes[y][x];
                // Kind 3 is drawn whatever markOccupied reports. Other nonzero kinds are drawn
                // only where it marked the cell.
                if ((cell & 0xff) == 3) {
                    drawUnitIcon(cell & 0xff, x * 20, y * 20 + 18);
                } else if (filled[y][x] && (cell & 0xff) != 0) {
                    drawOutlinedFallback(cell & 0xff, x * 20, y * 20 + 18);
                }
            }
        }
        //通路(つくったライン)を描画する
        for (int y = 0; y < mapRowCount; y++) {
            for (int x = 0; x < mapColCount; x++) {
                // A unitTargets value of -1 means the cell has no link. Any other value is a unit
                // index whose stored position ends the line.
                if ((cellTypes[y][x] & 0xff) != 0 && unitTargets[y][x] != -1) {
                    int left = x * 20;
                    int l1 = left + 10;//x
                    int top = y * 20;
                    int l2 = top + 10;//y
                    int codeA = Color.rgb(255, 0, 0);
                    int kind = cellTypes[y][x] & 0xff;
                    if (isEnterKey(kind)) {
                        codeA = Color.rgb(255, 255, 255);
                    }
                    if (isAreaType(kind)) {
                        //点の場合
                        int radiusA = getUnitRange(kind, (cellTypes[y][x] & 0xf00) >> 8);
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
                        int target = unitTargets[y][x];
                        // Both ends are shifted 20 px down, matching the board image drawn at y
                        // 20.
                        drawAnimatedLine(l1, top + 30, waveUnitX[target] / 100, waveUnitY[target] / 100 + 20, codeA, isWideType(kind) ? 1 : 0);
                    }
                }
            }
        }
        if (!boardDrawn) {
            for (int idx0 = 0; idx0 < 80; idx0++) {
                // A unit that is both active and fixed gets only the active image.
                if (this.enemyHit[idx0]) {
                    this.canvas.drawImage(this.bgSprite, this.waveUnitX[idx0] / 100 - 16, waveUnitY[idx0] / 100 + 4);
                } else if (this.enemySlowed[idx0]) {
                    this.canvas.drawImage(this.helpButton, this.waveUnitX[idx0] / 100 - 16, waveUnitY[idx0] / 100 + 4);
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
    private int freeWaveCount() {
        int idx1 = 0;
        for (int idx0 = 0; idx0 < 80; idx0++) {
            if (this.waveUnitKind[idx0] == 12) {
                idx1++;
            }
        }
        return idx1;
    }

    /**
     * Ten entries per row: idx 23 reads row 2, column 3.
     */
    private int getFirstWave(int idx) {
        return this.stageFirstWaves[idx / 10][idx % 10];
    }

    /**
     * The score is weight * (1 + level * (level - 1) / 2). Level 4 adds weight / 2 and level 5
     * adds (3 * weight) / 2. With weight 10, levels 1 to 5 give 10, 20, 40, 75 and 125. Level 1 or
     * below returns the weight unchanged.
     */
    private int computeScore(int shape, int level) {
        int weight = this.altUnitData[shape][2];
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

    private void handleGameScreenKey(int key) {
        int action = this.mode;
        if (action != 0) {
            if (action == 1) {
                String url;
                if (key == 1) {
                    switch (this.beTitleCursor) {
                        case 0:
                            this.altUnlimitedFundsOption = false;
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
                            loadBeOptions();
                            this.mode = 16;
                            return;
                        case 6:
                            this.mode = 105;
                            return;
                        case 7:
                            switchGame(0);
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
                            if (this.beTitleCursor <= 0) {
                                this.beTitleCursor = menuItems.length - 1;
                            } else {
                                this.beTitleCursor--;
                            }
                        } while (!hasSaveData && this.beTitleCursor == 1);
                        return;
                    }
                    // Down wraps to 0 after the last item. Like key 2, it never stops on entry 1
                    // while there is no save data.
                    if (key == 3) {
                        do {
                            if (this.beTitleCursor >= menuItems.length - 1) {
                                this.beTitleCursor = 0;
                            } else {
                                this.beTitleCursor++;
                            }
                        } while (!hasSaveData && this.beTitleCursor == 1);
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
                        this.handleButton(key);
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
            // In mode 100 the cursor wraps over 0 to 6, so getClearedFlags must return at least
            // seven entries. Confirming is ignored when the flag at the cursor is false. With save
            // data it goes to mode 18 instead of starting the stage.
            if (key == 1) {
                boolean[] enable = this.getClearedFlags();
                if (!enable[cursor]) {
                    return;
                }
                this.boardCols = cursor;
                if (hasSaveData) {
                    this.mode = 18;
                    this.confirmKind = 2;
                    return;
                }
                this.runConfirmedCommand();
                return;
            }
            if (key == 2) {
                this.altUnlimitedFundsOption = false;
                this.cursor = this.cursor > 0 ? this.cursor - 1 : 6;
                return;
            }
            if (key == 3) {
                this.altUnlimitedFundsOption = false;
                this.cursor = this.cursor < 6 ? this.cursor + 1 : 0;
                return;
            }
            if (key == 6) {
                this.altUnlimitedFundsOption = !this.altUnlimitedFundsOption;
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
        // Pausing is always applied. Starting is applied only while enemies are on the field or a
        // start was requested. Otherwise paused stays as it is and the mode switches to 107 with
        // just a back label.
        if (running || countLiveEnemies() != 0 || isStartRequested) {
            paused = running;
            setLabels(running ? "開始" : "停止", pendingTextB);
            if (running) {
                actionCounter = 99999999;
                return;
            }
            return;
        }
        yesSelected = false;
        mode = 107;
        setLabels("", "戻る");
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
            // arguments. animCount must not exceed dialogItemEnabled.length.
            this.dialogItemEnabled[idx] = true;
        }
        if (0 < animCount) {
            this.dialogItemEnabled[0] = isActiveCells1;
        }
        if (1 < animCount) {
            this.dialogItemEnabled[1] = isActiveCells2;
        }
        if (2 < animCount) {
            this.dialogItemEnabled[2] = isActiveCells3;
        }
        if (3 < animCount) {
            this.dialogItemEnabled[3] = isActiveCells4;
        }
        if (4 < animCount) {
            this.dialogItemEnabled[4] = isActiveCells5;
        }
        onIdle();
    }

    private void copyBoardStats() {
        computePaths(0, 10, 4095, false);
        this.maxA = 0;
        // maxA starts at 0, so a board with only negative values leaves it at 0.
        for (int idx0 = 0; idx0 < mapRowCount; idx0++) {
            for (int idx1 = 0; idx1 < mapColCount; idx1++) {
                this.groundPath[idx0][idx1] = this.gridDistance[idx0][idx1];
                if (this.maxA > this.gridDistance[idx0][idx1]) {
                    this.maxA = this.maxA;
                } else {
                    this.maxA = this.gridDistance[idx0][idx1];
                }
            }
        }

        // This second pass overwrites gridDistance, so the groundPath snapshot above has to be taken
        // before this call.
        computePaths(0, 10, 4095, true);
        this.maxB = 0;
        for (int idx0 = 0; idx0 < mapRowCount; idx0++) {
            for (int idx1 = 0; idx1 < mapColCount; idx1++) {
                this.airPath[idx0][idx1] = this.gridDistance[idx0][idx1];
                if (this.maxB > this.gridDistance[idx0][idx1]) {
                    this.maxB = this.maxB;
                } else {
                    this.maxB = this.gridDistance[idx0][idx1];
                }
            }
        }
    }

    private void drawMenu(String[] items, int x, int y, int gap) {
        this.drawListMenu(items, x, y, gap, null);
    }


    private ReservedBaseB gameState;
    private int selection;
    private boolean running;
    private int timer;
    private int[] values;
    private int[][] grid;
    private int[] levels;
    private int[] scores;

    // Draws help page "stage" of 13.
    private void showHelp() {
        // Clearing first stops the previous page's text from showing through when the stage
        // changes.
        clearBackground();
        drawArrowHead(40, 20,
        		Color.rgb(255, 255, 0), 0);
        drawArrowHead(200, 20,
        		Color.rgb(255, 255, 0), 1);
        // The total of 13 is fixed here and must match the number of cases in the switch below, so
        // adding a page means changing both.
        drawTitleText("遊び方 "+helpPage+"/13" , 15,
        		Color.rgb(255, 255, 255), 
        		Color.rgb(0, 0, 0));
        // Each case builds its page by appending lines. "\n\n" leaves a blank line between
        // paragraphs, and each section heading starts with ■ or ●.
        String st0 = "";
        // Only stage values 1 to 13 add text. Any other value leaves st0 empty, so the page shows
        // only the header and the two cell panels.
        switch(helpPage){
        case 1:
        	st0+="■成金大防衛について\n";
        	st0+="成金大防衛は、防衛シミュレーションゲームです。ユニットを効率良く設定して、敵の攻撃を防衛します。\n\n";
        	st0+="自分、敵のユニットはともに成金大作戦でお馴染みのものが多く登場します。\n\n";
        	break;
        case 2:
        	st0+= "■ゲームの目的\n";
        	st0+= "ウェーブごとに右上から登場する敵を、左下の首都まで出来るだけ辿り着かせないようにすることです。\n\n";
        	st0+= "ウェーブ毎にLVが上がって、敵がだんだん強くなります。20回首都に辿り着かれると、ゲーム終了です。\n\n";
        	st0+= "規定LV以上粘ると、次のステージが選べる、面クリア方式になっています。\n";
        	break;
        case 3:
        	st0+= "■ゲームの流れ\n";
        	st0+= "まず、ゲームを始めると、ユニットの初期配置を行います。\n\n";
        	st0+= "この初期配置中には、後述するユニットの売却を行っても、売却回数に数えられず、売値も買値と同じになる特典があります。\n\n";
        	st0+= "開始キーでゲーム開始です。ゲーム開始後も、停止キーで敵の進攻は一時停止可能です。\n\n";
        	break;
        case 4:
        	st0+= "■敵について\n";
        	st0+= "敵は、陸軍と空軍に分かれます。\n\n";
        	st0+= "陸軍、空軍でも速度の速いもの遅いもの、体力のあるものないものなどにさらに分かれます。\n\n";
        	st0+= "●敵のレベル\n";
        	st0+= "敵自体にもLVがあります。ウェーブを重ねるにつれ、敵LVが上がり、体力が倍ずつ(敵LV10を超えると1.5倍ずつ)増えていきます。\n\n";
        	break;
        case 5:
        	st0+= "●敵の進む道のり\n";
        	st0+= "敵は、陸軍は森林を除く平地の箇所を、空軍は森林を除く平地と水上を、首都まで最も近い道のりになるように進みます。\n\n";
        	st0+= "ユニットのある場所は、ユニットの種類により敵が進攻可能な場合と、不可能な場合に分かれます(空の敵のみ進攻不可なユニットなども存在します)。\n\n";
        	break;
        case 6:
        	st0+= "■ユニットについて\n";
        	st0+="ユニットは、様々な特性を持つユニットがあります。\n\n";
        	st0 += "地形や周りのユニットに応じて、資金の範囲内で効率の良さそうなユニットを設置してください。\n";
        	break;
        case 7:
        	st0+= "●ユニットの設置\n";
        	st0+="ユニットは岩山と水上(空中ブロックと電磁波トラップは水上でも設置可能)を除く場所に設置可能です。\n\n";
        	st0+="ただし、敵の首都への道のりをなくしたり、敵を閉じ込めたりする場所へは設置出来ません。\n\n";
        	break;
        case 8:
        	st0+= "●ユニットのLVアップ\n";
        	st0+="多くのユニットはLVアップが可能です。\n\n";
        	st0+="LVアップすると、攻撃力が上がったり、射程範囲が広がったり、攻撃速度が上がります。\n\n";
        	break;
        case 9:
        	st0+= "●ユニットの売却\n";
        	st0+="ユニットは売却も可能です。\n\n";
        	st0+="ただし、売却を何度も行うと、手数料がかかるようになり、売却時に逆にお金の支払いが必要になるので、注意してください。\n\n";
        	break;
        case 10:
        	st0+= "■収入に関して\n";
        	st0+= "●基本収入\n";
        	st0+= "敵を倒したときに、敵の種類と敵LVに応じた一定の収入が得られます。\n\n";
        	st0+= "●利息収入\n";
        	st0+= "ウェーブ内の全ての敵を倒したときに、所持金の3%の利息収入が得られます。\n\n";
        	break;
        case 11:
        	st0+= "■マップメモに関して\n";
        	st0+= "現在のマップ状態(地形とユニット)を保存する機能です。\n\n";
        	st0 += "メモしておきたいような配置がある場合、メモ代わりに使用可能です。";
        	break;
        case 12:
        	st0+= "■ネットランキング\n";
        	st0 += "全てのステージをクリア後、各ステージのベスト記録の合計をネットランキングで競うことが可能です。\n\n";
        	st0 += "■難易度に関して\n";
        	st0 += "特定回数クリアできなかった場合に、ステージ選択画面でクリアLVを低くすることが可能です。どうしてもクリアが難しい方向けの設定です。→ 資金∞を可能にしたため、この仕様は意味がなくなりました。\n\n";
        	break;
        case 13:
        	st0+= "■成金シリーズ\n";
        	st0 += "さらに多くのユニットが登場するバージョンも作成予定です。\n\n";
        	st0 += "また、Exampleゲームでは他にも成金シリーズを公開しています。\n\n興味のある方はアクセスキーでアクセスしてみてください。";
        	break;
        }

        drawCenteredTextRight( st0, 40,
        		Color.rgb(255, 255, 255), 
        		0xd8);
    }



  private boolean useAltLayout;
  private long enemyTimer;
  private boolean mocoButtonEnabled;
  private long lastTimeY;
  private long elapsedMs;
  private int touchedColumn;
  private BitmapBuffer panelImage;
  private int touchedRow;
  private boolean needsFullRedraw;
  private String infoMessage;
  private int drawStep;
  private boolean cancelPending;
  private BitmapBuffer bgImage;
  private int bestTime;
  private int frameNumber;
  private int spawnCount;
  private boolean cancelHandled;
  private boolean altPressed;
  private boolean buttonsReady;
  private boolean cancelHandled2;
  private int activeButton;
  private boolean debugMode;
  private boolean buttonReleased;
  private BitmapBuffer leftPanelImage;
  private boolean buttonHeld;
  private BitmapBuffer rightPanelImage;
  private int cooldown;
  private BitmapBuffer frameBuffer;
  private int difficulty;
  private BitmapBuffer mainSheet;
  private BitmapBuffer backBuffer;
  private BitmapBuffer arrowImage;
  private int lastTouchY;
  private int returnState;
  private String messageLine1;
  private String messageLine2;
  private int topMargin;
  private BitmapBuffer snapshotImage;
  private int bottomMargin;
  private BitmapBuffer markImage;
  private int leftPanelWidth;
  private BitmapBuffer levelDigitsImage;
  private int cursorCol;
  private int rightPanelWidth;
  private boolean hasCursor;
  private BitmapBuffer statusIconsImage;
  private int leftPanelOffset;
  private int helpIndex;
  private int topPanelOffset;
  private boolean tenKeyAvailable;
  private int maxCellCostWeight;
  private int dialogH;
  private int maxCellCostAlt;
  private boolean showExtraMark;
  private boolean keypadLayout;
  private int drawnUnitCount;
  private boolean fullKeyLayout;
  private boolean isFirstFrame;
  private boolean barLayout;
  private int scrollY;
  private boolean layoutPending;
  private boolean isMenuOpen2;
  private int[][] altUnits;
  private int[] unitState;
  private int[] cellX;
  private int[] cellY;
  private boolean[] unitMarked;
  SoundClip dialog;
  private int[][][][] unitSprites;
  private String[] mapNames;
  private int[] menuValues;
  private int[][] upgradeCosts;
  private int[] offsetsX;
  private int[] buttonY;
  private boolean[] flagsDrawn;
  private int[] itemColor;
  private int[] cellOwners;
  private boolean[] labelFlags;
  private int[] rangeTable;
  private int[] powerTable;
  private int[] costTable;
  private TouchTracker touchTracker;

  private void drawLevelHeader()
  {
    canvas.drawImage(mainSheet, 0, 20);
    int statusIndex = remainingFrames;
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
              int y = cellY[unit];
              // units standing halfway between two rows are drawn in the second pass
              if (y / 100 % 20 < 11 && y / 100 % 20 > 9 ? pass != 0 : pass != 1) {
                int x = cellX[unit];
                // Positions are stored times 100. The owning row is (y/100 + 9) / 20, so pixel y
                // 10 falls in row 0 and pixel y 11 in row 1. Units at pixel x 250 or more are not
                // drawn.
                if (col == x / 100 / 20 && row == (y / 100 + 9) / 20 && x < 25000) {
                  drawChoice(kind, x / 100 - 10, y / 100 + 8);
                  drawnUnitCount++;
                  int level = unitLevel(unit);
                  // Only levels 0..9 have a digit drawn under the unit.
                  if (level < 10) {
                    canvas.drawRegion(levelDigitsImage, cellX[unit] / 100, cellY[unit] / 100 + 20, 0, level * 10, 10, 10);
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
        int cell = altUnits[row][col];
        // Type 3 tiles are drawn whether or not the cell is visible. Other non-zero types need
        // visibility.
        if ((cell & 0xff) == 3) {
          drawUnitGrid(cell & 0xff, col * 20, row * 20 + 18);
        } else if (visible[row][col] && (cell & 0xff) != 0) {
          drawCellTile(cell & 0xff, col * 20, row * 20 + 18);
        }
      }
    }
    for (int row = 0; row < rowCount; row++) {
      for (int col = 0; col < colCount; col++) {
        int cell = altUnits[row][col];
        if ((cell & 0xff) != 0 && altUnitTargets[row][col] != -1) {
          int centerX = col * 20 + 10;
          int top = row * 20;
          int centerY = top + 10;
          if (isAreaType(cell & 0xff)) {
            // area attack: draw the range as a red circle
            int current = altUnits[row][col];
            // The low 8 bits hold the cell type and bits 8..11 are passed to computeScaled as its
            // second argument.
            int radius = computeScaled(current & 0xff, (current & 0xf00) >> 8);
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
            int target = altUnitTargets[row][col];
            int targetX = cellX[target] / 100;
            int targetY = cellY[target] / 100;
            drawLine(centerX, top + 30, targetX, targetY + 20, Color.rgb(255, 0, 0), isBeamType(altUnits[row][col] & 0xff));
          }
        }
      }
    }
    for (int unit = 0; unit < 80; unit++) {
      if (unitMarked[unit]) {
        int x = cellX[unit] / 100;
        int y = cellY[unit] / 100;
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
    drawMultiLineText(text, x, y);
  }

  private void showReturnMenu()
  {
    recordCursor = 0;
    // Enters state 121 with the cursor on the first item.
    mode = 121;
    setLabels("", "\u623b\u308b");
  }

  /**
   * Counts the 80 unit slots whose kind is 12, the value drawBattleField treats as unused.
   */
  private int freeCount()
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

  private int computeAirValue(int cellType, int distance, int cellX, int cellY)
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

  private void applyAction(int step)
  {
    initDone = false;
    if (step == 6) {
      // Finishing with no samples resets all offsets to zero and saves them, but returns without
      // leaving calibration.
      if (calibrationCount == 0) {
        initDone = true;
        for (int i = 0; i < 3; i++) {
          offsetsX[i] = 0;
          buttonY[i] = 0;
        }
        saveConfig();
        return;
      }
      // With 1 to 8 samples nothing is saved and calibration stays active.
      if (calibrationCount < 9) {
        return;
      }
      // average the 3x3 samples per column (x) and per row (y)
      offsetsX[0] = (samplesX[0] + samplesX[3] + samplesX[6]) / 3;
      buttonY[0] = (samplesY[0] + samplesY[1] + samplesY[2]) / 3;
      offsetsX[1] = (samplesX[1] + samplesX[4] + samplesX[7]) / 3;
      buttonY[1] = (samplesY[3] + samplesY[4] + samplesY[5]) / 3;
      offsetsX[2] = (samplesX[2] + samplesX[5] + samplesX[8]) / 3;
      buttonY[2] = (samplesY[6] + samplesY[7] + samplesY[8]) / 3;
      for (int i = 0; i < 3; i++) {
        // Each offset is clamped to -16..16 pixels.
        offsetsX[i] = Math.max(-16, Math.min(16, offsetsX[i]));
        buttonY[i] = Math.max(-16, Math.min(16, buttonY[i]));
      }
      saveConfig();
    } else if (step != 7) {
      return;
    }
    mode = returnState;
    resetInput();
    cooldown = 3;
    // The saved snapshot is copied back into the back buffer before the refresh, so the screen
    // from before calibration reappears.
    new GameCanvas(screenBuffer).drawImage(snapshotImage, 0, 0);
    painter.setDrawMode(3);
    setSoftKey(1, messageLine1);
    setSoftKey(2, messageLine2);
    redrawSoftKeys();
    // and redrawn, so that its touch rows (resetInput cleared them) answer again
    checkpointReached = true;
  }

  // Open the touch calibration (mode -10340) over the current screen, which applyAction puts back
  // with its soft keys; the settings row "touch position" leads here.
  private void startCalibration()
  {
    returnState = mode;
    messageLine1 = new String(leftLabelText);
    messageLine2 = new String(rightLabelText);
    snapshotImage = BitmapBuffer.create(screenBuffer.getWidth(), screenBuffer.getHeight());
    new GameCanvas(snapshotImage).drawImage(screenBuffer, 0, 0);
    calibrationCount = 0;
    initDone = false;
    mode = -10340;
    checkpointReached = true;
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

  private void rotate()
  {
    resetGrid(0, 10, 4095, false);
    maxCellCostWeight = 0;
    for (int r = 0; r < rowCount; r++) {
      for (int c = 0; c < colCount; c++) {
        subPathMap[r][c] = distanceGrid[r][c];
        // The maxima start at 0, so a grid with no positive value leaves the maximum at 0.
        if (maxCellCostWeight <= subPathMap[r][c]) {
          maxCellCostWeight = subPathMap[r][c];
        }
      }
    }

    // Same pass as above with the last flag set to true. The results go to the alternate table and
    // its own maximum.
    resetGrid(0, 10, 4095, true);
    maxCellCostAlt = 0;
    for (int r = 0; r < rowCount; r++) {
      for (int c = 0; c < colCount; c++) {
        subAirPathMap[r][c] = distanceGrid[r][c];
        if (maxCellCostAlt <= subAirPathMap[r][c]) {
          maxCellCostAlt = subAirPathMap[r][c];
        }
      }
    }
    // the maxima under the names the unit attack (attackCellAlt) reads them by
    rowCount2 = maxCellCostWeight;
    allyBase = maxCellCostAlt;
  }

  private void drawChoiceList(String[] items, int x, int y, int selected, int width, boolean[] enabled)
  {
    // Height is 16 pixels per item plus 12 pixels of padding. For example, 3 items give 60.
    drawFrame(x, y, width, items.length * 16 + 12);
    drawSelectableList(items, x, y, selected, enabled);
    // the rows answer touch (hitTestOption): 16 px each from y + 6, disabled ones not
    startAnimation(x, y + 6, width, 16, items.length, rowEnabled(enabled, 0), rowEnabled(enabled, 1), rowEnabled(enabled, 2), rowEnabled(enabled, 3), rowEnabled(enabled, 4));
  }

  private void resetHud()
  {
    painter.beginFrame();
    layoutPending = false;
    buttonsReady = true;
    // the buttons of this layout are registered anew
    labelCount = 0;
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
    // getButtonLabelIndex returns -1 when button 15 was not added in this layout. The check keeps that -1
    // from being used as an index.
    if (getButtonLabelIndex(15) != -1 && labelFlags[getButtonLabelIndex(15)]) {
      setButtonPressed(15, false);
    }
    updateCursor(-1, -1, 0);
    painter.setDrawMode(3);
    painter.endFrame();
  }

  private void showMemoConfirm()
  {
    drawDialogBox(4, 59, 232, 122, yesSelected);
    // The memo number is shown 1-based.
    showConfirmDialog("\u30e1\u30e2\u756a\u53f7" + (memoSlot + 1)
        + "\u306e\u30de\u30c3\u30d7\u30e1\u30e2\u5185\u5bb9\u3067\n\u30e6\u30cb\u30c3\u30c8\u3092\u8a2d\u7f6e/LV\u30a2\u30c3\u30d7\u3057\u307e\u3059\u304b\uff1f\n\n\u203b \u5de6\u4e0a\u3088\u308a\u3001\u8cc7\u91d1\u306e\u3042\u308b\u9650\u308a\n\u3000 \u884c\u3044\u307e\u3059\u3002\n",
        69);
  }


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
    private int menuScroll;
    private boolean hintShown;
    private boolean subGameActive;
    private boolean dialogOpen;
    private int noticeLock;
    private String inputText;
    private boolean soundOn;
    private int downloadKind;
    private int lineCount;
    private boolean showResult;
    private int resultGroup;
    private int resultStage;
    private int previousState;
    private long stageElapsed;
    private int popupState;
    private long lastFrameTime;
    private int resultCursor;
    private BitmapBuffer messageImage;
    private boolean disqualified;
    private int timerCount;
    private int subTimer;
    private BitmapBuffer footerImage;
    private int subStageIndex;
    private boolean stageActive;
    private boolean saving;
    private boolean stageFailed;
    private volatile boolean surfaceReady;
    public int configOrientation;
    private int subScore;
    public int brightness;
    private int inputCursor;
    private int menuIndex;
    private int stageBonus;
    private int effectCount;
    private int stageFrames;
    private int menuTop;
    private int coins;
    private int altScore;
    private int touchCount;
    private boolean speedUp;
    private int menuPage;
    private int animFrame;
    private int powerBonus;
    private int stageScore;
    private int viewScrollX;
    private boolean lastRunCleared;
    private int viewScrollY;
    private BitmapBuffer tileImage;
    private boolean memoEnabled;
    private float displayWidth;
    private float displayHeight;
    private boolean touchInput;
    private boolean gameRunning;
    private int loadingState;
    private boolean highlight;
    private boolean rankingSent;
    private boolean transparentButtons;
    private int step;
    private int baseScale;
    private int cursorX;
    private boolean swapButtons;
    private boolean muted;
    private long lastSaveTime;
    private int subResultCounter;
    private int mapColumns;
    private boolean initialOrientation;
    private boolean virtualPad;
    private boolean showUnitLevels;
    private boolean lastTouchInBar;
    private int[][] enemyStats;
    private int[][] waveTable;
    private int[][] cellTimers;
    private final String[][] unitDescriptions;
    private final String[] stageNames;
    private int[][] pathCosts;
    private StringBuffer leftLabelText;
    private StringBuffer rightLabelText;
    private boolean[] extraRowEnabled;
    // the on-screen pad art by button id, upright and landscape (setupPadArt)
    private BitmapBuffer[] padArt;
    private BitmapBuffer[] padArtY;
    private int[] randomSeeds;
    private int[] effectX;
    private int[] effectY;
    private int[] effectType;
    private int[] effectTimer;
    private int[] keyHoldFrames;
    private String[] messageLines;
    private String[] messageLines2;
    private long[] savedTimes;
    private int[] soundIds;

    private void drawShadowedText(String text, int x, int y, int color, int shadowColor) {
        drawTextShadow(text, x, y, shadowColor);
        painter.setColor(color);
        drawText(text, x, y);
    }

    private void openBackMenu() {
        previousState = mode;
        mode = 33;
        setLabels("", "\u623b\u308b");
    }

    private int freeEnemySlots() {
        return 80 - enemyCount();
    }

    // Remaps quick successive taps that land near the soft-key bar
    private int toScreenY(int y) {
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
        return getBaseCost(unitType, level) * (powerBonus + 10) / 10;
    }

    private boolean hasLethalCell() {
        for (int index = 0; index < 80; index++) {
            int type = waveUnitKind[index];
            if (type != 12) {
                int column = waveUnitX[index] / 100 / 20;
                int row = waveUnitY[index] / 100 / 20;
                if (column < 12) {
                    if (isAirUnit(type)) {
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

    private void onScreen41Key(int choice) {
        if (choice != 1) {
            if (choice != 6) {
                keyHandled = false;
            } else {
                requestFlush();
                showMessage("\u30c7\u30fc\u30bf\u4fdd\u5b58\u4e2d\u2026", 116);
                endDraw();
                mode = 0;
                if (!disqualified && !easyModeRun) {
                    if (getStageRecordType(currentStageId) == 1) {
                        int score = this.stageScore;
                        int[] scores = stageRecords[stageIndex];
                        int stage = this.menuTop;
                        if (scores[stage] < score) {
                            scores[stage] = score;
                            saveStageData();
                        }
                    } else if (lastRunCleared) {
                        int score = this.altScore;
                        int[] scores = stageRecords[stageIndex];
                        int stage = this.menuTop;
                        if (scores[stage] < score) {
                            scores[stage] = score;
                            saveStageData();
                        }
                    }
                    showResult = true;
                    int current = resultCursor = this.menuTop;
                    mode = 4;
                    resultStage = current;
                    resultGroup = stageIndex;
                }
                gameRunning = false;
                resultCounter = 0;
                saveStageData();
                finishStage(false);
            }
        }
    }

    private void resetStage() {
        capitalHp = initialLives(currentStageId);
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
        mapWidthTiles = 0;
        stageBonus = 0;
        stageElapsed = 0L;
        playCounts[stageIndex][currentStageId % 10]++;
        for (int index = 0; index < 80; index++) {
            waveUnitKind[index] = 12;
            enemyHit[index] = false;
            enemySlowed[index] = false;
        }
        for (int row = 0; row < mapRowCount; row++) {
            for (int column = 0; column < mapColumns; column++) {
                int[] units = cellTypes[row];
                if ((units[column] & 0xff) != 0) {
                    unitTargets[row][column] = -1;
                    cellTimers[row][column] = computeCost(units[column] & 0xff, 1);
                }
            }
        }
        resetWaves();
        returnToField();
    }

    // Finds the 20x20 map cell under (x, y); the map starts 20 pixels down
    private boolean pickCell(int x, int y) {
        int rows = extraRowEnabled[0] ? 12 : 11;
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
            int state = mode;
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
                        if (memoEnabled && memoSlot == 0) {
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
                    updateButtons(swap ? "" : "\u623b\u308b", !swap ? "" : "\u623b\u308b", "", "");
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
            if (mode != 21) {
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
            sleepQuietly(250L);
        }
        int waited = 0;
        while (pendingTaskCount() != 0) {
            int next = waited + 1;
            if (waited >= 50) {
                break;
            }
            sleepQuietly(50L);
            waited = next;
        }
        sleepQuietly(50L);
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
                    sleepQuietly(50L);
                }
            }
            setupSurface(getWidth(), getHeight());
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
            sleepQuietly(50L);
        }
        keyHandled = true;
        leftLabelText = null;
        rightLabelText = null;
        leftLabelText = new StringBuffer("");
        rightLabelText = new StringBuffer("");
        inputCursor = 0;
        popupState = 0;
        buttonEnabled[0] = false;
        initialOrientation = false;
        resetHud();
        for (int key = 0; key < 33; key++) {
            keyHoldFrames[key] = 0;
            keyReleased[key] = false;
        }
        resetInput();
    }

    private void drawListMenu(String[] items, int x, int y, int cursor, boolean[] enabled) {
        int length = items.length;
        int maxWidth = 0;
        for (int index = 0; index < length; index++) {
            if (maxWidth <= painter.stringWidth(items[index])) {
                maxWidth = painter.stringWidth(items[index]);
            }
        }
        drawChoiceList(items, x, y, cursor, maxWidth + 36, enabled);
    }

    private void drawButton(int buttonId, String label, int x, int y, int width, int height, boolean pressed) {
        if (label == null) {
            return;
        }
        if (isCompactScreen()) {
            painter.setFontSize(10);
        }
        measureText(label);
        painter.getFontSize();
        BitmapBuffer image = buttonImage(buttonId);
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
            painter.drawImageRegion(image, x, drawY, 0, pressed ? image.getHeight() / 2 : 0, image.getWidth(), image.getHeight() / 2, buttonAlpha());
        } else {
            fillRect(x, drawY, width, height, pressed ? Color.rgb(51, 51, 51) : Color.rgb(0, 0, 0));
        }
        int textY = drawY - 1;
        if (pressed) {
            textY = drawY + 1;
        }
        if (16 <= buttonId && buttonId <= 22) {
            GameCanvas g = painter;
            g.setFontSize(g.getFontSize() - 2);
            measureText(label);
            painter.getFontSize();
        }
        GameCanvas g = painter;
        g.setFontSize(g.getFontSize() * fontPercent(buttonId) / 100);
        int textWidth = measureText(label);
        int lineHeight = painter.getFontSize();
        int paddedWidth = textWidth + 2;
        if (paddedWidth > width) {
            GameCanvas g2 = painter;
            g2.setFontSize(g2.getFontSize() * width / paddedWidth);
            textWidth = measureText(label);
            lineHeight = painter.getFontSize();
        }
        if (label.indexOf("\n") >= 0) {
            int newline = label.indexOf("\n");
            int totalHeight = lineHeight + (painter.getFontSize() + 1);
            String firstLine = label.substring(0, newline);
            String secondLine = label.substring(newline + 1);
            if (16 <= buttonId && buttonId <= 22) {
                int lineX = x + (width - textWidth) / 2;
                int lineY = y + (height - totalHeight) / 2;
                drawTextAt(firstLine, lineX, lineY, Color.rgb(170, 170, 170));
                drawTextAt(secondLine, lineX, lineY + painter.getFontSize(), Color.rgb(170, 170, 170));
            } else {
                int lineX = x + (width - textWidth) / 2;
                int lineY = textY + (height - totalHeight) / 2;
                drawOutlinedText(firstLine, lineX, lineY - 1, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                drawOutlinedText(secondLine, lineX, lineY + painter.getFontSize(), Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
        } else if (16 <= buttonId && buttonId <= 22) {
            drawTextAt(label, x + (width - textWidth) / 2, y + (height - lineHeight) / 2 - 1, Color.rgb(170, 170, 170));
        } else {
            drawOutlinedText(label, x + (width - textWidth) / 2, textY + (height - lineHeight) / 2 - 2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        painter.setFontSize(12);
    }

    private void drawMapMemo() {
        setLabels("\u5207\u66ff", "\u623b\u308b");
        for (int row = 0; row < 11; row++) {
            for (int column = 0; column < 12; column++) {
                int tile = (mapGround[row][column] & 0xff00) >> 8;
                int tileColumn = tile % 16;
                int tileRow = tile / 16;
                drawSpriteFrom(painter, column * 20, row * 20 + 20, tileColumn, tileRow);
            }
        }
        if (showUnitLevels) {
            for (int row = 0; row < mapRowCount; row++) {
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
                            drawTextAt(text, cellX, cellY, level < unitParams[unitType][5] ? Color.rgb(255, 255, 0) : Color.rgb(255, 170, 170));
                        } else {
                            String text = unitDescriptions[unitType][2];
                            cellX += 4;
                            cellY += 26;
                            drawTextAt(text, cellX, cellY, Color.rgb(255, 170, 170));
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
        drawStatusText("\u4fdd\u5b58\u30de\u30c3\u30d7\u30e1\u30e2(\u30e1\u30e2\u756a\u53f7" + (memoSlot + 1) + ")\u8868\u793a\u4e2d", 4);
    }

    private void drawCenteredText(String text, int y) {
        // The text is centred in 240 pixels; a width of 100 gives x = 70. Text wider than 240
        // starts at a negative x.
        drawText(text, (240 - measureText(text)) / 2, y);
    }

    private void openInfoScreen() {
        mode = 117;
        setLabels("", "\u623b\u308b");
    }

    private int freeSubEnemySlots() {
        return 80 - subEnemyCount();
    }

    private boolean downloadStageData(int slot, int mapId, String mapName) {
        String url = "http://game.example/app/getdata.php?xu=" + buildScoreCode(mapId) + "&yu=" + (random(90000) + 10000);
        boolean done = false;
        try {
            byte[] data = httpGetBytes(url);
            if (data != null) {
                storeMapData(slot, data);
                readStageRecords(slot, data);
                mapNumbers[slot] = mapId;
                mapNames[slot] = mapName;
                int keepMemo;
                if ((featureFlags() & 0x100) != 0 && downloadKind == 11) {
                    unlockedStages[slot] = 10;
                    keepMemo = 1;
                } else {
                    unlockedStages[slot] = 1;
                    keepMemo = 0;
                }
                for (int stage = 0; stage < 10; stage++) {
                    stageRecords[slot][stage] = 0;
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
                done = true;
            } else {
                // no reply (no connection, or the server knows no such map set)
                networkError = true;
            }
        } catch (Exception e) {}
        return done;
    }

    // The stage parameters of the ten 200-byte stage records of map set slot.
    private void readStageRecords(int slot, byte[] data) {
        for (int rank = 0; rank < 10; rank++) {
            int offset = rank * 200;
            stageInitialMoney[slot][rank] = readInt(data, offset + 4);
            stageRecordTypes[slot][rank] = readByte(data, offset + 8);
            stageTargets[slot][rank] = readShort(data, offset + 9);
            stageLives[slot][rank] = readByte(data, offset + 11);
            stageSpawnIntervals[slot][rank] = readShort(data, offset + 12);
            stageFirstWaves[slot][rank] = readShort(data, offset + 14);
            stageLastWaves[slot][rank] = readShort(data, offset + 16);
            stageSellRules[slot][rank] = readByte(data, offset + 18);
            stageWaterFlags[slot][rank] = readByte(data, offset + 19);
            stageAirFlags[slot][rank] = readByte(data, offset + 20);
        }
    }

    // Each level above 1 shortens the base cooldown by a twentieth; upgrades cut it further
    private int computeCost(int unitType, int level) {
        int cooldown;
        int base = cooldown = unitParams[unitType][4];
        while (--level > 0) {
            cooldown -= base / 20;
        }
        return cooldown * (10 - counters[6]) / 10;
    }

    private boolean subEnemyReachedGoal() {
        for (int index = 0; index < 80; index++) {
            int type = unitKind[index];
            if (type != 12) {
                int column = cellX[index] / 100 / 20;
                int row = cellY[index] / 100 / 20;
                if (column < 12) {
                    if (isHighTier(type)) {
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

    private void onSoftKeyAlt(int choice) {
        if (choice != 1) {
            if (choice != 6) {
                keyHandled = false;
            } else {
                mode = 0;
                int[] bests = bestLevels;
                int index = subStageIndex;
                int best = bests[index];
                int score = this.subScore;
                if (best < score && !scoreInvalid) {
                    bests[index] = score;
                    saveGameState();
                }
                recordSubResult();
                subGameActive = false;
                subResultCounter = 0;
                saveGameState();
                finishStage(false);
            }
        }
    }

    private void saveConfig() {
        try {
            int index = 0;
            // the first save makes the file (flushToFile only writes into a file that is there)
            AssetStreams.createZeroedFile("config", 0);
            DataOutputStream stream = AssetStreams.beginWrite("config", 0);
            int brightnessValue = this.flags2;
            int saved = configOrientation;
            int current = orientation;
            stream.writeInt(saved == current ? current : saved);
            stream.writeInt(brightnessValue);
            stream.writeInt(brightness);
            stream.writeInt(dailyCounter);
            stream.writeInt(bgmVolume);
            stream.writeInt(seVolume);
            for (int slot = 0; slot < 3; slot++) {
                stream.writeInt(offsetsX[slot]);
                stream.writeInt(buttonY[slot]);
            }
            stream.writeUTF(userToken());
            for (int slot = 0; slot < 15; slot++) {
                stream.writeLong(savedTimes[slot]);
            }
            for (; index < 50; index++) {
                stream.writeInt(savedStats[index]);
            }
            stream.close();
            // flushToFile drops a write to a missing file: the first save makes config.dat (empty
            // until this write; a zero-filled one would read back as all settings 0)
            AssetStreams.createZeroedFile("config", 0);
            AssetStreams.flushToFile();
        } catch (Exception e) {}
    }

    private void showWarning(String text) {
        if (noticeLock > 0) {
            return;
        }
        noticeText = text;
        noticeTimer = 20;
        showNotice(text, 20);
    }


    private int dialogPrice;
    private int viewOffset;
    private int stageMenuCursor;
    private boolean bonusFlag;
    private int modeLevel;
    private boolean stageFlag;
    private long startTime;
    private int modeStage;
    private int cursorY;
    private boolean restarted;
    private int baseInterval;
    private int sceneId;
    private int cursorTimer;
    private int altTurnCount;
    private int altWave;
    private boolean vibrateOn;
    private String altPendingTextA;
    private int altEnemyCount;
    private String altPendingTextB;
    private boolean altFlushRequested;
    private long lastTick;
    private long pauseTime;
    private int dragX;
    private int dragY;
    private BitmapBuffer enemyImage;
    private boolean touching;
    private int altStageNumber;
    private boolean showGrid;
    private boolean stageEnded;
    private boolean dataLoaded;
    private boolean altKeepPlacing;
    private boolean resumeAvailable;
    private int cursorBlink;
    private int altStageGroup;
    private String pendingTextA;
    private int altSelectedUnit;
    private String pendingTextB;
    private int stageLimit;
    private byte dataVersion;
    private int defeatCount;
    private int hintIndex;
    private int townCount;
    private int spawnTimer;
    private int funds;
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
    private int unitMenuSize;
    private boolean restartPending;
    private int unitMenuCursor;
    private boolean musicOn;
    private boolean flushRequested;
    private int frame;
    private boolean keepPlacing;
    private int altTurnTimer;
    private int highWave;
    private int bestWave;
    private int dialogUnitType;
    private int dialogUnitLevel;
    public int totalScore;
    final String[] bundleNames;
    private final String[][] enemyNames;
    private int[][] altMapData;
    private int[][] mapGround;
    private int[][] unitCooldowns;
    private int[][] clearFlags;
    private int[][] clearTimes;
    private int[] cellValues;
    private boolean[] unlocked;
    private int waveIndex;
    private int[] waveData;
    private int spawnIndex;
    private int[] spawnTimes;
    private int[] spawnKinds;
    private String[] saveKeys;
    private int[] enemyXs;
    private long[] recordTimes;

    private void drawStageMenu() {
        drawMenu(stageMenuItems, 4, 24, mapEditCursor);
        // Play counts are kept per stage group and indexed by the last digit of the stage number.
        // The note appears once a stage has been started 10 or more times, and only while custom
        // funds are off.
        if (playCounts[stageIndex][currentStageId % 10] >= 10 && !easyModeRun) {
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
        int cell = cellTypes[cursorRow][cursorColumn];
        if ((cell & 0xff) == 0) {
            return;
        }
        int type = dialogUnitType = cell & 0xff;
        // unitParams[type][5] is the level cap; at or above it no dialog opens and mode is left
        // unchanged.
        if ((dialogUnitLevel = (cell & 0xf00) >> 8) >= unitParams[type][5]) {
            return;
        }
        showHint(7);
        dialogPrice = upgradeCost(dialogUnitType, dialogUnitLevel);
        yesSelected = true;
        mode = 29;
        setLabels("", "\u623b\u308b");
    }

    private int enemyReward(int index) {
        return computeReward(unitKind[index], enemyLevels[index]);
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
    private int eventToAction(int key) {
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
     * returnToField. Any other value only clears keyHandled.
     */
    private void onScreen23Key(int action) {
        switch (action) {
            case 1:
                {
                    int[][] mapGround = this.mapGround;
                    int row = this.cursorRow;
                    int[] terrainRow = mapGround[row];
                    int col = this.cursorColumn;
                    // The ground code sits in bits 8-15 of the terrain cell.
                    int ground = (terrainRow[col] & 0xff00) >> 8;
                    String labelA = this.pendingTextA;
                    String labelB = this.pendingTextB;
                    if (hasEnemyAt(col, row)) {
                        showNotice("\u6575\u304c\u5b58\u5728\u3057\u307e\u3059\uff01", 20);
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
                        } else if ((this.cellTypes[this.cursorRow][this.cursorColumn] & 0xff) != 0) {
                            requestFlush();
                            message = "\u65e2\u306b\u30e6\u30cb\u30c3\u30c8\u304c\u5b58\u5728\u3057\u307e\u3059\uff01";
                        } else if (this.funds < scaledPrice(this.selectedUnit) && !disqualified) {
                            requestFlush();
                            message = "\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093\uff01";
                        } else {
                            // The total city count is checked first. The per-kind limit is read at
                            // selectedUnit - 25, so every unit for which isCity is true must be 25
                            // or higher.
                            if (!isCity(this.selectedUnit) || countCities() < 10) {
                                if (isCity(this.selectedUnit)) {
                                    int[] placedCounts = counters;
                                    int unit = this.selectedUnit;
                                    if (placedCounts[unit - 25] >= cityLimits[unit - 25]) {
                                        requestFlush();
                                        drawCenteredMessage(unitDescriptions[this.selectedUnit][0]
                                                + "\u306f\u3001\n\u3053\u308c\u4ee5\u4e0a\u8a2d\u7f6e\u51fa\u6765\u307e\u305b\u3093\uff01",
                                                110);
                                        break messageShown;
                                    }
                                }
                                // Place the unit tentatively to test whether routes stay open
                                int[] unitRow = this.cellTypes[this.cursorRow];
                                int placeCol = this.cursorColumn;
                                // Replaces only the type byte; the level bits and anything above
                                // them stay as they were.
                                unitRow[placeCol] = unitRow[placeCol] & ~0xff | this.selectedUnit;
                                // Code 0 accepts the placement, and 1, 2 and 3 each draw their own
                                // route message. Any other nonzero code still undoes the
                                // placement, with no message drawn.
                                int placeError = getStatusCode();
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
                                    this.cellTypes[this.cursorRow][this.cursorColumn] &= ~0xff;
                                } else {
                                    // A placement that passes the route check is still undone if
                                    // it encloses an enemy.
                                    if (!enclosesEnemy()) {
                                        this.funds -= scaledPrice(this.selectedUnit);
                                        int[][] cellTypes = this.cellTypes;
                                        int placedRow = this.cursorRow;
                                        int[] cells = cellTypes[placedRow];
                                        int placedCol = this.cursorColumn;
                                        int cleared = cells[placedCol] & ~0xff;
                                        int placedUnit = this.selectedUnit;
                                        // Sets the type and forces the level bits to 1, so a new
                                        // unit always starts at level 1. Type 3 on an empty cell
                                        // gives 0x103.
                                        cells[placedCol] = (cells[placedCol] = cleared | placedUnit) & ~0xf00 | 0x100;
                                        // The target resets to -1 and strength starts at the
                                        // level-1 value of computeCost.
                                        unitTargets[placedRow][placedCol] = -1;
                                        cellTimers[placedRow][placedCol] = computeCost(placedUnit, 1);
                                        // Money is already deducted and the cell committed before
                                        // paths are rebuilt, so the new unit is part of the
                                        // rebuilt routes and the redrawn status.
                                        copyBoardStats();
                                        drawMap();
                                        requestFlush();
                                        drawBoard();
                                        drawStatusBar();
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
                                    this.cellTypes[this.cursorRow][this.cursorColumn] &= ~0xff;
                                }
                                updateCellLabel();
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
                setToggleState(!isPaused);
                return;
            case 7:
                break;
            default:
                keyHandled = false;
                return;
        }
        returnToField();
    }

    /**
     * Clears both soft keys. In scene 6 the alt-mode state is also reset and the game restarted;
     * keyHandled is cleared in every case.
     */
    private void closeMenu() {
        setSoftKey(1, "");
        setSoftKey(2, "");
        redrawSoftKeys();
        if (sceneId == 6) {
            modeLevel = 1;
            modeStage = 1;
            setRunning(false);
            altTurnTimer = 0;
            altTurnCount = 0;
            resetEnemies();
            resetAltMap();
            resetAltStage();
            keyHandled = false;
            restarted = true;
            restartGame();
        }
        keyHandled = false;
    }

    /**
     * Always returns false, whatever the input.
     */
    private boolean handleTrackball(int action, float x, float y, int pointer) {
        return false;
    }

    /** Saves the total of all clear scores when every score is set and it beats the record. */
    private void recordSubResult() {
        // All 7 clear scores must be nonzero. The first zero returns without saving, so a partial
        // set never replaces the record in recordTable[0][0].
        int total = 0;
        for (int i = 0; i < 7; i++) {
            int score = bestLevels[i];
            if (score == 0) {
                return;
            }
            total += score;
        }
        if (total > recordTable[0][0]) {
            saveRecord(total, 0);
            saveStageData();
        }
    }

    private void drawCenteredMessage(String text, int y) {
        // Centres on a 240-pixel width with 24 pixels of padding. A text width of 100 gives x =
        // (240 - 124) / 2 = 58.
        drawTextBlock(text, (240 - (measureText(text) + 24)) / 2, y);
    }

    private void drawSizedBubble(String text, int y) {
        drawBubble(text, y, measureText(text));
    }

    private void drawUnitMenu() {
        clearBackground();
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
        drawFrame(4, 208, 232, 28);
        drawText(help, 18, 216);
    }

    /** Draws icon number {@code index} (1-based) from a sheet of 12 icons per row, 20x24 each. */
    private void drawUnitIcon(int index, int x, int y) {
        // Index 13 gives cell 12, which is column 0 and row 1, so the source rectangle starts at
        // (0, 24).
        int cell = index - 1;
        int column = cell % 12;
        int row = cell / 12;
        canvas.drawRegion(overlayImage, x, y, column * 20, row * 24, 20, 24);
    }

    /**
     * Opens the sell dialog for the unit under the cursor. Once the game has started, selling is
     * refused in puzzle mode. It is also refused for path-changing units or type 4 on stages that
     * forbid path changes, unless the ground code is 2, 18, 34 or 50.
     */
    private void openSellDialog() {
        int type = cellTypes[cursorRow][cursorColumn] & 0xff;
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
        if (progress > 0 && !allowsPathChange(currentStageId) && (altersPath(type) || type == 4)) {
            int terrainCell = mapGround[cursorRow][cursorColumn];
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
        int cell = cellTypes[cursorRow][cursorColumn];
        // Sets the dialog type and level from the cell, as in openUpgradeDialog. The price is the
        // unit value minus sellPenalty.
        earnedMoney = unitValue(dialogUnitType = cell & 0xff, dialogUnitLevel = (cell & 0xf00) >> 8) - sellPenalty();
        yesSelected = true;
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
    private String formatWaveHp(long value) {
        // The thresholds come from how many digits money has, not from value. With 7 or more
        // digits, values of at least 1,000,000 are cut below 10,000: 1234567 becomes "1234…". With
        // 6 digits the limit is 10,000,000 and the cut 100,000. With fewer digits it is
        // 100,000,000 and 1,000,000.
        String moneyText = "" + funds;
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
    private void handleMenuActionAlt(int action) {
        switch (action) {
            case 1:
                {
                    int[][] tileMap = this.tileMap;
                    int row = cursorY;
                    int[] terrainRow = tileMap[row];
                    int col = cursorX;
                    int ground = (terrainRow[col] & 0xff00) >> 8;
                    String labelA = altPendingTextA;
                    String labelB = altPendingTextB;
                    if (altHasEnemyAt(col, row)) {
                        showWarning("\u6575\u304c\u5b58\u5728\u3057\u307e\u3059\uff01");
                        return;
                    }
                    String message;
                    if (altCannotPlace(this.altSelectedUnit, ground)) {
                        altRequestFlush();
                        message = "\u305d\u3053\u306b\u306f\u7f6e\u3051\u307e\u305b\u3093\uff01";
                        altDrawCenteredMessage(message, 116);
                    } else if ((this.altUnits[cursorY][cursorX] & 0xff) != 0) {
                        altRequestFlush();
                        message = "\u65e2\u306b\u30e6\u30cb\u30c3\u30c8\u304c\u5b58\u5728\u3057\u307e\u3059\uff01";
                        altDrawCenteredMessage(message, 116);
                    } else {
                        int funds = gold;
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
                                int[] unitRow = this.altUnits[cursorY];
                                int placeCol = cursorX;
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
                                    waitForInput();
                                    altSetLabels(labelA, labelB);
                                    this.altUnits[cursorY][cursorX] &= ~0xff;
                                } else {
                                    if (!altEnclosesEnemy()) {
                                        int currentFunds = gold;
                                        int[][] costData = this.altUnitData;
                                        int placedUnit = this.altSelectedUnit;
                                        gold = currentFunds - costData[placedUnit][0];
                                        int[][] altUnits = this.altUnits;
                                        int placedRow = cursorY;
                                        int[] cells = altUnits[placedRow];
                                        int placedCol = cursorX;
                                        // Same packing as the main handler: the selected type goes
                                        // in the low byte and the level is set to 1.
                                        cells[placedCol] = (cells[placedCol] = cells[placedCol] & ~0xff | placedUnit) & ~0xf00 | 0x100;
                                        altUnitTargets[placedRow][placedCol] = -1;
                                        altUnitCooldowns[placedRow][placedCol] = computeStat(placedUnit, 1);
                                        rotate();
                                        drawStage();
                                        altRequestFlush();
                                        drawLevelHeader();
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
                                    waitForInput();
                                    altSetLabels(labelA, labelB);
                                    this.altUnits[cursorY][cursorX] &= ~0xff;
                                }
                                updateCellInfo();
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
                    waitForInput();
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
                setRunning(!paused);
                return;
            case 7:
                break;
            default:
                keyHandled = false;
                return;
        }
        resetBoard();
    }

    /**
     * A fresh start (retry false) restores the saved stage selection and shows a loading screen; a
     * retry keeps the current selection. Both paths reset money, counters and the map.
     */
    private void startPlayMode(boolean retry) {
        setLabels("", "");
        if (!retry) {
            this.currentStageId = selectedMap;
            easyModeRun = easyModeOption;
            disqualified = unlimitedFundsOption;
            stageIndex = mapCursorY;
            requestFlush();
            fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
            drawCenteredMessage("\u30c7\u30fc\u30bf\u8aad\u307f\u51fa\u3057\u4e2d\u2026", 116);
            endDraw();
            if (finished) {
                finished = false;
            }
        }
        // Funds always reset to the stage's initial amount, even on a retry.
        funds = initialMoney(this.currentStageId);
        int[] counts = playCounts[stageIndex];
        int stage = this.currentStageId;
        // Retries count as plays too, and this is the count drawStageMenu compares with 10.
        counts[stage % 10]++;
        // Any stage that isNormalMode rejects runs in puzzle mode. That mode blocks selling after
        // the game starts.
        // The six buttons' labels read it as memoEnabled (sell and memo view in place of the speeds).
        this.puzzleMode = memoEnabled = !isNormalMode(stage);
        capitalHp = initialLives(this.currentStageId);
        stageScore = 0;
        defeatCount = 0;
        spawnTimer = 0;
        stageEnded = false;
        isPaused = true;
        stageFlag = false;
        gameProgress = 0;
        baseInterval = 12;
        loadStageMap(this.currentStageId);
        // Resets 80 cells, so the three cell arrays must hold at least 80 entries.
        for (int i = 0; i < 80; i++) {
            waveUnitKind[i] = 12;
            enemyHit[i] = false;
            enemySlowed[i] = false;
        }
        drawMap();
        resetUnits();
        resetEnemies();
        resetWaves();
        if (!retry) {
            // saveStageData runs only on a fresh start.
            saveStageData();
        }
        int hint;
        // Free mode shows hint 11 only. Otherwise a normal stage shows hint 0 and a puzzle stage
        // shows 13 then 14. Bonus and special hints are added after either case.
        if (disqualified) {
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
        if (isSecondStage(this.currentStageId)) {
            showHint(5);
        }
        if (isStageLocked(this.currentStageId)) {
            showHint(6);
        }
        returnToField();
    }

    private boolean isAirUnit(int level) {
        return level >= 7;
    }


    private boolean busy;
    private int earnedMoney;
    private int edgeIndex;
    private boolean isBusy2;
    private boolean isDragging2;
    private boolean isPaused3;
    private int remainingFrames;
    private int bottomRow2;
    private int buttonState;
    private int savedRow;
    private boolean hasSpecialTile;
    private int boardRows;
    private boolean backKeyDown;
    private int cursorFlag;
    private long hoverStartTime;
    private BitmapBuffer buttonB;
    private boolean paused2;
    private int itemX;
    private boolean isDirty3;
    private boolean confirmed2;
    private int bottomRow;
    private int itemTotal;
    private BitmapBuffer cursorSprite2;
    private boolean isUnlimitedFunds;
    private boolean isFading;
    private int cursorY3;
    private boolean isDebug;
    private BitmapBuffer drawArrow;
    private int savedCountdown;
    private BitmapBuffer cursorSprite3;
    private int sellUnit;
    private int selectedLevel;
    private byte menuState;
    private int requiredGold;
    private BitmapBuffer nextButton;
    private int unitListRows;
    private int currentCell;
    private int cursorLimit;
    private BitmapBuffer bgImage2;
    private boolean blinkOn;
    private boolean isDown;
    private int rowCount2;
    private boolean menuKeyDown;
    private int allyBase;
    private boolean flagQ0;
    private int latestEnemyKind;
    private int buttonAnim;
    private int totalWaves;
    private int animOffset;
    private int unitIndex;
    private int levelIndex;
    private int[][] altUnitTargets;
    private int[][] altUnitCooldowns;
    private int[] stageStartCounts;
    private int[] enemyLevels;
    private int[] attackValues;
    private int[] unitHp;
    private final String[][] unitNames2;
    private int[] altCommandIds;
    final String[] gameOverMessages;
    private int[][] grid2;
    private int[][] stageSpawnIntervals;
    final int[] unitListTypes;
    private int[] airAttack;
    private boolean[] cellMarked;
    private String[] menuLabels3;
    final String[] clearMessages;
    private int[] cellSizes;
    private boolean[] slotFlags;
    private int[] spawnX;
    private boolean menuMode;
    private int[] cooldowns;
    private String[] labelTexts;
    private String[] noteTexts;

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
        int range = getUnitRange(unitId,level );//射程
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
            int dataId = waveUnitKind[i];
            // Kind 12 marks an empty enemy slot, so all 80 slots are scanned but only the filled
            // ones can be hit.
            if (dataId == 12)
                continue;
            long hp =enemyHp[i];
            int ex = waveUnitX[i] / 100;
            int ey = waveUnitY[i] / 100;

            // This hit lands on any ground target standing inside the tile itself, whatever the
            // range, and the target still goes on to the checks below.
            if (isSpaceKey(unitId) && !isAirUnit(dataId)) {
                int mx = ex / 20;
                int my = ey / 20;
                if (mx == mapX && my == mapY) {
                    enemyHp[i] -= power1;
                    enemyHit[i] = true;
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
                    waveUnitSlow[i] =power3;
                    enemySlowed[i] = true;
                    unitTargets[mapY][mapX] = 1;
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

                    enemyHit[i] = true;
                    unitTargets[mapY][mapX] = 1;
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
                enemyHit[i] = true;
                unitTargets[mapY][mapX] = 1;
                cellTimers[mapY][mapX] = computeCost(unitId, level);
                if (attackPower < p) {
                    attackPower =p;
                    bestIndex = i;
                }
            } else {
                // single-target units only pick the best-scoring target here
                if (p != 0 && hp > 0) {
                    if (isEnterKey(unitId)) {
                        // The score is the power left over the target's current waveUnitSlow value,
                        // times 100, plus its cell gain; power3 60 against 40 gives 2000 before
                        // the gain.
                        int pcx = (power3-waveUnitSlow[i])*100;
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
                waveUnitSlow[bestIndex2] =attackPower2;
                enemySlowed[bestIndex2] = true;
                unitTargets[mapY][mapX] = bestIndex2;
                cellTimers[mapY][mapX] = computeCost(unitId, level);
                if (attackPower < attackPower2) {
                    attackPower = attackPower2;
                    bestIndex = bestIndex2;
                }
            } else {
                enemyHp[bestIndex2] -= attackPower2;

                enemyHit[bestIndex2] = true;
                unitTargets[mapY][mapX] = bestIndex2;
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
            showNotice(enemyNames[waveUnitKind[bestIndex]][0] + "(LV" + waveUnitLevel[bestIndex] + ",HP=" + formatWaveHp(enemyHp[bestIndex]<=0?0:enemyHp[bestIndex]) + ")", 40);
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
        drawFrame(xx- 8,y- 4,width + 16,h + 24);

        y+=4;
        drawCenteredTextRight(txt,y,Color.rgb(255, 255,255), width);
        y+= h;
        // The confirm label sits just below the last text line.
        drawTitleText("了解",y,Color.rgb(0, 0,0), Color.rgb(255, 255,0));
        resetPlayState();
        showInfo(y);
    }
    private void drawUnitListScreen(){
        refreshAll();
        String[] arr = new String[itemTotal];
        // Only the first itemTotal names are listed, so itemTotal must not exceed the length of
        // stageNames.
        for(int i = 0; i< itemTotal; i++){
            arr[i] = altCommandLabels[i];
        }
        drawSelectList(arr, 4, 24, altCommandCursor);
        String s="";
        // Help text follows the entry kind of the cursor row; kinds other than 6, 7 and 8 show a
        // blank line.
        switch (altCommandIds[altCommandCursor]){
            case 6:s="ユニットのLVを上げます。";break;
            case 7:s="ユニットの情報を表示します。";break;
            case 8:s="ユニットを売却します。";break;
        }
        drawFrame(4,208,240-8,24+4);
        drawText(s,18,208+8);
    }

    // Main unit sprite chipId (Tower.gif) at (tileX, titleY) of canvas gc.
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
        int v =altUnits[cursorY][cursorX];
        int unitId = v & 0xff;
        // An empty tile (unit id 0) opens no menu.
        if (unitId == 0)
            return;
        setPhase(6);
        v =altUnits[cursorY][cursorX];
        sellUnit = v & 0xff;//ユニット
        selectedLevel = (v & 0xf00) >>8;//レベル
        requiredGold = sumUnitValues(sellUnit,selectedLevel)-keyCost();
        yesSelected=true;
        mode=115;
        setLabels("","戻る");
    }

    /**
     * Targets at x 240 and beyond (column 12 or more) score 0. Otherwise the score is the gap to
     * the best value for that tile times 100, so maxA 30 against groundPath 25 gives 500.
     */
    private int getCellGain(int kind, int x, int y) {
        int mx=x/20;
        if (mx >= 12)
            return 0;
        int score;
        if (isAirUnit(kind)) {
            score = maxB - airPath[y / 20][mx];
        } else {
            score = maxA - groundPath[y / 20][mx];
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
    private void endStageRun(boolean cleaned){
        setLabels("","");
        stopLoopTimer(1);
        for(int i2=0;;) {
            requestFlush();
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
        stopLoopTimer(1);
        startLoopTimer(1);
        // Only the last decimal digit is kept, so stage 23 gives row 3.
        selectedRow=currentStageId%10;
        lastRunCleared= cleaned;
        // the run's record as the result screen saves it: LV reached, or funds left on a cleared puzzle
        stageScore = bestLevel;
        altScore = funds;
        if(blinkOn) {
            mode = 40;
            prevMode = 0;
        }else{
            mode=41;
        }
    }
    private void onScreen36Key(int keyCode){
        switch (keyCode) {
            case 1:{
                if(yesSelected) {
                    setLabels("", "");
                    boolean b = false;
                    for (int y = 0; y < mapRowCount; y++) {
                        for (int x = 0; x < mapColCount; x++) {
                            int level = unitAt(x, y) & 0x7f;
                            if (level != 0) {
                                b = true;
                            }
                        }
                    }
                    // The unit bytes are cleared first so every tile is placed again from the
                    // packed values, in row-major order.
                    if (b) {
                        for (int y = 0; y < mapRowCount; y++) {
                            for (int x = 0; x < mapColCount; x++) {
                                cellTypes[y][x] &= ~0xff;
                            }
                        }
                        drawMap();
                        // Funds restart from the stage total, not from the current funds.
                        funds = initialMoney(currentStageId);
                        int count1 = 0;
                        int count2 = 0;
                        // packed value: low 7 bits unit, the rest the target level
                        placement:
                        for (int y1 = 0; y1 < mapRowCount; y1++) {
                            for (int x1 = 0; x1 < mapColCount; x1++) {
                                int d = unitAt(x1, y1);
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
                                unitTargets[y1][x1] = -1;
                                cellTimers[y1][x1] = computeCost(level, 1);
                                countItemTypes();
                                count1++;
                                boolean up = false;
                                drawMap();
                                requestFlush();
                                drawBoard();
                                drawStatusBar();
                                String msg = unitDescriptions[level][0] + "を設置中！";
                                drawCenteredMessage(msg, 0x74);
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
                                    earnedMoney =upgradeCost(unitIndex,levelIndex);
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
                                    requestFlush();
                                    refreshBoard();
                                    drawCenteredMessage("LVアップ中！", 0x74);
                                    flushPending();
                                    waitFrames(1500/50);
                                }
                            }
                        }
                        requestFlush();
                        drawBoard();
                        if (count1 > 0) {
                            String m2 = count1 + "回、設置しました！\n" + count2 + "回、LVアップしました！";
                            drawCenteredMessage(m2, 0x6c);
                        } else {
                            String msg = "設置しませんでした！";
                            drawCenteredMessage(msg, 0x74);
                        }
                        flushPending();
                        refreshBoard();
                        copyBoardStats();
                    } else {
                        requestFlush();
                        drawBoard();
                        String msg = "メモ内容がありません！";
                        drawCenteredMessage(msg, 0x74);
                        flushPending();
                        refreshBoard();
                    }
                }
                returnToField();
            } break;
            case 7:
            case 15:
                returnToField();
                break;
            case 4:
            case 5:
                // Keys 4 and 5 toggle whether key 1 places the stored units or only finishes.
                yesSelected = !yesSelected;
                break;
            default:
                // Any other key is left marked as not handled.
                keyHandled =false;
                break;
        }
    }
    private void runConfirmedCommand(){
        boardRows =boardCols;
        busy = altUnlimitedFundsOption;
        setLabels("", "");
        altRequestFlush();
        fillRect(0,0, 240,240, Color.rgb(0, 0,0));
        drawCenteredText("データ読み出し中…",0x74);
        flushPendingInput();

        if(hasSaveData) {
            hasSaveData = false;
        }

        // The load counter is raised before the save so the saved state includes this load.
        stageStartCounts[boardRows]++;
        saveGameState();

        remainingFrames=20;
        animFrame =0;

        state=0;

        frameNumber =0;
        isStartRequested=false;
        paused = true;
        flagQ0 =false;
        countdown=0;

        latestEnemyKind = 12;
        gold=getUnitStat(boardRows);
        // unlimited funds: more than any play can spend (the HUD shows ∞)
        if (busy) {
            gold = 999999999;
        }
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

            resetBoard();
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
        int v=altUnits[mapY][mapX];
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
                    altUnitCooldowns[mapY][mapX]=computeStat(val,level);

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
                altUnitTargets[mapY][mapX]=1;
                altUnitCooldowns[mapY][mapX]=computeStat(val,level);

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
                    b=subAirPathMap[ey/20][Math.min(ex/20, 11)];
                }else{
                    a=rowCount2;
                    b=subPathMap[ey/20][Math.min(ex/20, 11)];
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

            altUnitTargets[mapY][mapX]=bestIdx;
            altUnitCooldowns[mapY][mapX]=computeStat(val,level);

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
            showNotice(unitNames2[unitKind[bestIdx]][0] + "(LV" + enemyLevels[bestIdx] + ",HP="+ formatNumberShort(unitHp[bestIdx]>0?unitHp[bestIdx]:0) + ")", 40);
        }
        if(isAtk)
            throttledUpdate();
    }
    private void altDrawCenteredMessage(String s,int y){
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
        String s=unitDescriptions[level][0];
        drawWhiteText(s, 66,y+59);

        drawTextRight(""+ scaledPrice(level),212,y+59);
        drawThickRect(20,y+50,200,30,Color.rgb(51,51,136),1);
    }
    private void refreshBoard(){
        drawBoard();
        drawFieldCursor();
        drawStatusBar();
    }
    private void drawUnitGrid(int chip,int tx,int ty){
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
        return getNeighborCost(index,waveUnitDir[index]);
    }
    private String getStageLabel(int gold) {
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

    private void endRound(){
        setLabels("","");
        stopLoopTimer(1);
        for(int i=0;;){
            altRequestFlush();
            drawLevelHeader();
            drawInfo();
            if(i<gameOverMessages.length){
                showWindowMessage(gameOverMessages[i]);
                flushPendingInput();
                waitFrames(1500);
                i++;
            }else{
                break;
            }
        }
        flushPendingInput();

        waitForInput();

        resetMenu();
        stopLoopTimer(1);
        startLoopTimer(1);

        savedCountdown=countdown;
        bottomRow=boardRows;
        // the run's record and stage under the names the result page and its key read them by
        thisRunLevel = subScore = savedCountdown;
        subStageIndex = bottomRow;
        scoreInvalid = busy;

        if(hasSaveData){
            // savedRow is kept across clearTransientState and written back before saving.
            int v = savedRow;
            clearTransientState();
            savedRow=v;
            saveGameState();
        }

        mode=122;
    }

    private void onScreen35Key(int keyCode){
        switch (keyCode) {
            case 6:
            case 11:
                showUnitLevels = !showUnitLevels;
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



    private int cellWeight;
    private int[] activeCounts;
    private int levelCounter;
    private int tickCount;
    private int latestWaveKind;
    private int latestWaveLevel;
    private boolean autoSaveEnabled;
    private boolean initialized;
    private int difficulty2;
    private boolean needsRedraw;
    private int[] scoreValues;
    private int waveKindCount;
    private int filterMode;
    private int altCommandCursor;
    private boolean showRange;
    private boolean confirmPending;
    private BitmapBuffer effectImage;
    private volatile boolean isRunning;
    private BitmapBuffer frameImage;
    private boolean isGameOver;
    private int menuCount;
    private int dialogState;
    private BitmapBuffer logoImage;
    private int dialogTimer;
    public int displayMode;
    private BitmapBuffer menuImage;
    private int waitTimer;
    private int colorValue;
    private int gameSpeed;
    private int waveStage;
    private int firstCityCount;
    private int volume;
    private int lastKeyCode;
    private boolean saveDirty;
    private int secondCityCount;
    private int waveCounter;
    private BitmapBuffer buttonImage;
    private int thirdCityCount;
    private int boardX;
    private int lineMode;
    private int boardY;
    private boolean hasBoss;
    private int hoverEnemy;
    private boolean checkpointReached;
    private int scoreTotal;
    private int boardHeight;
    private boolean touchLocked;
    private boolean helpOpen;
    private int latestEnemyLevel;
    private String keyName;
    private int keyTicks;
    private int blinkTimer;
    private boolean resumePending;
    private int messageIndex;
    SoundClip bgmPlayer;
    private int[][] mapCells;
    private int[] mapRow;
    private int[][] routeTable;
    private boolean[] buttonEnabled;
    private int[] touchedButton;
    private int[] settingOrder;
    private int[] savedStats;

    private void closeGame() {
        // mode is set to -4 before release. enterResultState sets the same value before exitApp.
        mode = -4;
        activity.release();
        gameThread = null;
    }

    private boolean isWideType(int kind) {
        return kind == 7 || kind == 9 || kind == 12 || kind == 20 || kind == 24;
    }

    private boolean spawnNextWave() {
        int wave;
        if (waveCounter == 0) {
            wave = getFirstWave(waveStage);
        } else {
            if (waveCounter >= requiredLevel(waveStage)) {
                return false;
            }
            wave = waveCounter + 1;
        }
        waveCounter = wave;
        // Kinds cycle through scoreValues, and the level rises once per full cycle. Example: with
        // waveKindCount 5, wave 7 uses scoreValues[1] at level 2.
        int kind = scoreValues[(waveCounter - 1) % waveKindCount];
        int level = (waveCounter - 1) / waveKindCount + 1;
        int hp = waveUnitStats[kind][1];
        long life = computeWaveHp(kind, level);
        int required = waveUnitStats[kind][3];
        // A wave is placed whole or not at all. The counter steps back by one so this wave number
        // can come up again on a later call. The loop below relies on this check for a free slot
        // per unit.
        if (freeWaveCount() < required) {
            waveCounter--;
            return false;
        }
        for (int k = 0; k < required; k++) {
            int slot = findFreeWaveSlot();
            waveUnitKind[slot] = kind;
            waveUnitWave[slot] = waveCounter;
            waveUnitLevel[slot] = level;
            waveUnitCol[slot] = 12;
            waveUnitRow[slot] = 0;
            // Units of one wave start in a row 2000 apart from x 25000, e.g. 25000, 27000 and
            // 29000 for three.
            waveUnitX[slot] = k * 2000 + 25000;
            waveUnitY[slot] = 1000;
            enemyHp[slot] = life;
            waveUnitDir[slot] = 2;
            waveUnitSlow[slot] = 0;
        }
        latestWaveKind = kind;
        latestWaveLevel = level;
        showWaveMessage(enemyNames[kind][0] + "(LV" + level + ",HP=" + formatWaveHp(life) + ")", 40);
        return true;
    }

    /** flags bit 1: thick line, bit 2: keep the full length */
    private void drawAnimatedLine(int x1, int y1, int x2, int y2, int color, int flags) {
        painter.setColor(color);
        int dx = x1 - x2;
        if (dx <= 0) dx = -dx;
        int dy = y1 - y2;
        if (dy <= 0) dy = -dy;
        // dx and dy come from the untrimmed ends, so the thickness choice below uses the full
        // length. Lines whose squared length exceeds 40 keep only their middle third: (0,0)-(30,0)
        // is drawn from x 10 to 20.
        if ((flags & 2) == 0 && dx * dx + dy * dy > 40) {
            int offsetX = (x2 - x1) / 3;
            int offsetY = (y2 - y1) / 3;
            x1 += offsetX;
            y1 += offsetY;
            x2 -= offsetX;
            y2 -= offsetY;
        }
        // Thick lines add pixels across the main direction. Mostly horizontal lines (dy < dx/2)
        // get one row above. Steep lines (dx < dy/2) get one column to the right. Diagonals get
        // columns on both sides.
        if ((flags & 1) != 0 && lineMode == 0) {
            if (dx >= dy / 2) {
                if (dy < dx / 2) {
                    painter.drawLine(x1, y1 - 1, x2, y2 - 1);
                    painter.drawLine(x1, y1, x2, y2);
                    return;
                }
                painter.drawLine(x1 - 1, y1, x2 - 1, y2);
            }
            painter.drawLine(x1, y1, x2, y2);
            painter.drawLine(x1 + 1, y1, x2 + 1, y2);
            return;
        }
        painter.drawLine(x1, y1, x2, y2);
    }

    private void drawIconFrom(GameCanvas target, int x, int y, int col, int row) {
        // The pattern index is built with 16 per row, but the sheet is read as 12 cells of 20 px
        // per row. Example: col 3, row 1 gives pattern 19 and source (140, 20).
        int pattern = row * 16 + col;
        // painter points at target only for the draw and is restored afterwards, so the caller's
        // painter is unchanged.
        GameCanvas old = painter;
        painter = target;
        int px = pattern % 12;
        int py = pattern / 12;
        target.drawRegion(bitmapSheet, x, y, px * 20, py * 20, 20, 20);
        painter = old;
    }

    private void drawResultScreen() {
        drawFrame(4, 24, 232, 212);
        drawLabeledValue("ステージ名", getStageName(boardRows), 34);
        drawLabeledValue("クリア条件", getClearCondition(boardRows), 50);
        // The level is shown as at least 1.
        drawLabeledValue("所持資金/LV", (busy ? "\u221e" : "" + gold) + "/" + (countdown <= 1 ? 1 : countdown), 66);
        drawLabeledValue("生存敵数", "" + countLiveEnemies(), 82);
        drawLabeledValue("個別都市数", firstCityCount + "個/" + secondCityCount + "個/" + thirdCityCount + "個", 108);
        // The three counts are added as integers before "個" is appended. Putting a string first
        // would concatenate the digits instead.
        drawLabeledValue("総都市数", firstCityCount + secondCityCount + thirdCityCount + "個", 124);
        drawLabeledValue("最新の敵情報", "", 150);
        // kind 12 means no enemy has appeared yet
        drawLabeledValue("名前", latestEnemyKind == 12 ? "--" : unitNames2[latestEnemyKind][0], 166);
        drawLabeledValue("敵LV", latestEnemyKind == 12 ? "--" : "" + latestEnemyLevel, 182);
        drawLabeledValue("体力", latestEnemyKind == 12 ? "--" : "" + computeHp(latestEnemyKind, latestEnemyLevel), 198);
        drawLabeledValue("収益", latestEnemyKind != 12 ? "" + computeReward(latestEnemyKind, latestEnemyLevel) : "--", 214);
    }

    private void drawStatChangeSecondary(String label, int oldValue, int newValue, int y) {
        StringBuilder delta = new StringBuilder();
        // The delta is added whenever newValue is nonzero, even when oldValue shows as "--". Equal
        // values give "(+0)". Example: 10 → 7 shows "(-3)".
        if (newValue != 0) {
            delta.append(oldValue <= newValue ? "(+" : "(-").append(Math.abs(newValue - oldValue)).append(")");
        }
        // Values of zero or below show as "--" here, whereas drawStatChange does so only for
        // exactly zero.
        drawText(label + " " + (oldValue <= 0 ? "  --" : padLeft(oldValue, 4)) + " → " + (newValue > 0 ? padLeft(newValue, 4) : "  --") + delta, 44, y);
    }

    private void enterResultState() {
        SoundClip clip = bgmPlayer;
        if (clip != null) {
            clip.pause();
        }
        altRequestFlush();
        fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        drawCenteredText("終了処理中...", 80, Color.rgb(255, 255, 255));
        altEndDraw();
        // The shutdown frame stays up 100 ms before saveStageData runs. An interrupted sleep is
        // ignored.
        try {
            Thread.sleep(100L);
        } catch (Exception ignored) {}
        saveStageData();
        altRequestFlush();
        // The index is always even because newsLines is read in pairs: the note here and the
        // link at messageIndex + 1 in updateTimersAndHit.
        messageIndex = randomBelow(10) * 2;
        // the mode -4 key handlers open newsLines[linkIndex + 1]: the link of this note
        linkIndex = messageIndex;
        setSoftKey(1, "ｱｸｾｽ");
        setSoftKey(2, "");
        redrawSoftKeys();
        fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        drawCenteredText("アプリを終了しました", 80, Color.rgb(255, 255, 255));
        drawCenteredText("ミニお知らせ", 120, Color.rgb(255, 255, 255));
        drawCenteredNote(newsLines[messageIndex], 150, Color.rgb(255, 255, 255));
        altEndDraw();
        mode = -4;
        exitApp();
    }

    private int findIndexOf(int id) {
        for (int i = 0; i < enemyCount; i++) {
            if (settingOrder[i] == id) return i;
        }
        // Returns 0 both for a match in slot 0 and when no id matches within the first enemyCount
        // entries.
        return 0;
    }

    private String describeDisplayState() {
        // 65535 (all sixteen low bits) counts as fully shown, 0 as none shown, and anything else
        // as partial.
        return colorValue == 65535 ? "全て表示済" : (colorValue == 0 ? "表示未" : "一部表示済");
    }

    private boolean finishIfPending(int code) {
        if (cancelPending) {
            cancelPending = false;
            // A pending cancel resets the painter before the menu code runs. dispatchMenu runs in
            // both cases; the result only reports whether a cancel was consumed.
            painter.reset();
            dispatchMenu(code);
            return true;
        }
        dispatchMenu(code);
        return false;
    }

    private void loadConfig() {
        resetHover();
        try {
            // The field order must match the writer: six ints, three x/y pairs, the device name,
            // 15 longs, then 50 ints. Any exception skips the rest, keeps the values read so far,
            // and the clamping below still runs.
            DataInputStream in = AssetStreams.openSaveDataInput("config", 0);
            orientation = in.readInt();
            flags2 = in.readInt();
            brightness = in.readInt();
            dailyCounter = in.readInt();
            bgmVolume = in.readInt();
            seVolume = in.readInt();
            for (int i = 0; i < 3; i++) {
                offsetsX[i] = in.readInt();
                buttonY[i] = in.readInt();
            }
            String savedKind = in.readUTF();
            for (int i = 0; i < 15; i++) deadlines[i] = in.readLong();
            for (int i = 0; i < 50; i++) savedStats[i] = in.readInt();
            in.close();
            Log.i("MyTrace", "andConfigOrient = " + orientation + " kishu = " + savedKind + " getConfigKishu() = " + getDeviceName());
            // On API 23 and later, a config saved on another device resets orientation and the
            // button offsets. An empty saved name keeps them.
            if (Build.VERSION.SDK_INT >= 23 && !savedKind.equals("") && !savedKind.equals(getDeviceName())) {
                Log.i("MyTrace", "Init Config!");
                orientation = 0;
                for (int i = 0; i < 3; i++) {
                    offsetsX[i] = 0;
                    buttonY[i] = 0;
                }
            }
        } catch (Exception ignored) {}

        // Codes 3, 4, 5 and 7 are folded into 2 or 6 with a flag bit set in flags2, before the
        // range clamp.
        switch (orientation) {
            case 3: flags2 |= 0x80; orientation = 2; break;
            case 4: flags2 |= 0x200; orientation = 2; break;
            case 5: flags2 |= 0x100; orientation = 2; break;
            case 7: flags2 |= 0x80; orientation = 6; break;
        }

        // orientation is clamped to 0..8 and brightness to 0..1.
        orientation = orientation >= 8 ? 8 : orientation;
        orientation = orientation <= 0 ? 0 : orientation;
        brightness = brightness >= 1 ? 1 : brightness;
        brightness = brightness <= 0 ? 0 : brightness;

        // Offsets whose magnitude exceeds 16 reset to 0; others keep their sign.
        for (int i = 0; i < 3; i++) {
            int x = offsetsX[i];
            if (x <= 0) x = -x;
            if (x > 16) offsetsX[i] = 0;
            int y = buttonY[i];
            if (y <= 0) y = -y;
            if (y > 16) buttonY[i] = 0;
        }
        // saveConfig writes configOrientation: keep the orientation read, or the next save drops it
        configOrientation = orientation;
    }

    private void handleMenuCommand(int code) {
        switch (code) {
            case 1:
                isInMenu = false;
                // Acts on the value stored for the selected row. Values not listed only close the
                // menu.
                switch (altCommandIds[altCommandCursor]) {
                    case 5: showCancelMenu(); break;
                    case 4: adjustSpeedLabel(false); break;
                    case 3: adjustSpeedLabel(true); break;
                    case 2: showExit(); break;
                    case 10: closeDialog(); break;
                    case 1: toggleAutoBattle(true); break;
                    case 0: toggleAutoBattle(false); break;
                    case 9: goBack(); break;
                }
                break;
            case 2:
                // Up and down wrap around: 0 goes to itemTotal - 1, and the last row goes to 0.
                // With itemTotal 0, up leaves altCommandCursor at -1.
                altCommandCursor = (altCommandCursor <= 0 ? itemTotal : altCommandCursor) - 1;
                break;
            case 3:
                altCommandCursor = altCommandCursor < itemTotal - 1 ? altCommandCursor + 1 : 0;
                break;
            case 6:
                setRunning(!paused);
                break;
            case 7:
                resetBoard();
                break;
            default:
                // Unhandled codes clear keyHandled, so the key counts as not consumed.
                keyHandled = false;
                break;
        }
    }

    private void updateTimersAndHit() {
        checkDelayElapsed();
        if (isGameOver) return;
        // A pending back expires 8000 ms after hoverStartTime and ends the game with a checkpoint.
        if (backPending && System.currentTimeMillis() - hoverStartTime >= 8000L) {
            backPending = false;
            isGameOver = true;
            checkpointReached = true;
        }
        if (mode == 0 || mode == 1) {
            // Tapping inside the board box while back is pending opens the link paired with the
            // shown note.
            if (buttonEnabled[0] && backPending) {
                int px = touchX[0], py = touchY[0];
                if (inRect(boardX, boardX + boxWidth, boardY, boardY + boardHeight, px, py)) {
                    String[] file = {newsLines[messageIndex + 1]};
                    openUrl(file[0]);
                }
            }
            if (mode == 1 || hasBoss) {
                if (hasCursor || helpOpen || animY <= 82) {
                    backPending = false;
                    isGameOver = true;
                    checkpointReached = true;
                }
            }
        } else if (backPending) {
            backPending = false;
            isGameOver = true;
        }
    }

    private void updateCursor(int x, int y, int index) {
        // touchedButton, hoverEnemy and cellWeight use -1 for nothing hovered. Leaving or changing the
        // hovered item first redraws the old one unhighlighted inside a beginDraw/endDraw pair.
        if (!buttonEnabled[index]) return;
        if (!checkHit(x, y, index)) {
            int hit = hitTestEnabled(x, y, index);
            if (hit != -1) {
                if (hit != touchedButton[index]) {
                    if (touchedButton[index] != -1) {
                        painter.beginDraw();
                        setButtonVisible(touchedButton[index], false);
                        painter.endDraw();
                        handleScrollKey(touchedButton[index]);
                        setFade(buildX[index]);
                    }
                    placeTower(x, y, index);
                }
            } else if (touchedButton[index] != -1) {
                painter.beginDraw();
                setButtonVisible(touchedButton[index], false);
                painter.endDraw();
                handleScrollKey(touchedButton[index]);
                setFade(buildX[index]);
                touchedButton[index] = -1;
            }
        }

        // Only pointer 0 also tracks options and buttons.
        if (index == 0) {
            int opt = hitTestOption(x, y);
            if (opt != -1) {
                if (opt != hoverEnemy) placeTower(x, y, 0);
            } else if (hoverEnemy != -1) {
                checkpointReached = true;
                hoverEnemy = -1;
            }
            int button = buttonAt(x, y, true);
            if (button != -1) {
                if (button != cellWeight) {
                    if (cellWeight != -1) {
                        painter.beginDraw();
                        setButtonSelected(cellWeight, false);
                        painter.endDraw();
                    }
                    placeTower(x, y, 0);
                }
            } else if (cellWeight != -1) {
                painter.beginDraw();
                setButtonSelected(cellWeight, false);
                painter.endDraw();
                cellWeight = -1;
            }
        }
    }

    private boolean isBeamType(int kind) {
        return kind == 6 || kind == 10;
    }

    private boolean spawnStageUnit(int index) {
        int wave = index + 1;
        // Same cycling as spawnNextWave: with levelCounter 4, index 9 gives wave 10, kind
        // activeCounts[1], at level 3.
        int kind = activeCounts[index % levelCounter];
        int level = index / levelCounter + 1;
        int hp = enemyData[kind][1];
        int cost = computeHp(kind, level);
        int required = enemyData[kind][3];
        // All required units are placed or none; nothing changes when slots run short.
        if (freeCount() < required) return false;
        for (int k = 0; k < required; k++) {
            int slot = findFreeSlot();
            unitKind[slot] = kind;
            cellCosts[slot] = wave;
            enemyLevels[slot] = level;
            enemyY[slot] = 12;
            enemyYs[slot] = 0;
            cellX[slot] = k * 2000 + 25000;
            cellY[slot] = 1000;
            unitHp[slot] = cost;
            enemyKind[slot] = 2;
        }
        // The status panel reads latestEnemyKind and latestEnemyLevel, so it shows this unit from now on.
        latestEnemyKind = kind;
        latestEnemyLevel = level;
        showNotice(unitNames2[kind][0] + "(LV" + level + ",HP=" + formatNumberShort(cost) + ")", 40);
        return true;
    }

    // Target line of an older-game unit (drawLevelHeader); soften thickens it on the full drawing setting.
    private void drawLine(int x1, int y1, int x2, int y2, int color, boolean soften) {
        painter.setColor(color);
        int dx = x1 - x2;
        if (dx <= 0) dx = -dx;
        int dy = y1 - y2;
        if (dy <= 0) dy = -dy;
        // Here trimming to the middle third always applies. Thickening needs soften and
        // difficulty2 == 0.
        if (dx * dx + dy * dy > 40) {
            int offsetX = (x2 - x1) / 3;
            int offsetY = (y2 - y1) / 3;
            x1 += offsetX;
            y1 += offsetY;
            x2 -= offsetX;
            y2 -= offsetY;
        }
        if (soften && difficulty2 == 0) {
            if (dx >= dy / 2) {
                if (dy < dx / 2) {
                    painter.drawLine(x1, y1 - 1, x2, y2 - 1);
                    painter.drawLine(x1, y1, x2, y2);
                    return;
                }
                painter.drawLine(x1 - 1, y1, x2 - 1, y2);
            }
            painter.drawLine(x1, y1, x2, y2);
            painter.drawLine(x1 + 1, y1, x2 + 1, y2);
            return;
        }
        painter.drawLine(x1, y1, x2, y2);
    }

    // Map chip (col, row) at (x, y) of canvas target.
    private void drawSpriteFrom(GameCanvas target, int x, int y, int col, int row) {
        int pattern = row * 16 + col;
        GameCanvas old = painter;
        painter = target;
        int px = pattern % 12;
        int py = pattern / 12;
        target.drawRegion(buttonImage, x, y, px * 20, py * 20, 20, 20);
        painter = old;
    }

    private void showStartPrompt() {
        drawYesNoDialog(44, 106, 152, 48, yesSelected);
        drawCenteredText("開始して良いですか？", 114);
    }

    private void drawStatChange(String label, int oldValue, int newValue, int y) {
        StringBuilder delta = new StringBuilder();
        if (newValue != 0) {
            delta.append(oldValue <= newValue ? "(+" : "(-").append(Math.abs(newValue - oldValue)).append(")");
        }
        drawText(label + " " + (oldValue == 0 ? "  --" : padLeft(oldValue, 4)) + " → " + (newValue != 0 ? padLeft(newValue, 4) : "  --") + delta, 44, y);
    }

    private String[] splitByChar(char delimiter, String source) {
        // Padding with 22 delimiters ends every field, including the last one in source, with a
        // delimiter, and guarantees at least 22 entries. Fields absent from source come back as
        // empty strings. Example: "a,b" gives 23 entries: "a", "b" and 21 empty strings.
        for (int i = 0; i < 22; i++) source = source + delimiter;
        int length = 0;
        int index = source.indexOf(delimiter);
        while (index >= 0) {
            length++;
            index = source.indexOf(delimiter, index + 1);
        }
        String[] result = new String[length];
        index = source.indexOf(delimiter);
        int start = 0;
        int part = 0;
        while (index >= 0) {
            result[part++] = source.substring(start, index);
            start = index + 1;
            index = source.indexOf(delimiter, start);
        }
        return result;
    }

    private byte[] readAllBytes(InputStream in) throws IOException {
        byte[] buffer = new byte[65535];
        int offset = 0;
        int read;
        // At most 65535 bytes are returned. Once the buffer is full, the read asks for zero bytes,
        // gets 0 back and the loop ends, so longer input is cut at that size.
        while ((read = in.read(buffer, offset, buffer.length - offset)) > 0) {
            offset += read;
        }
        byte[] trimmed = new byte[offset];
        System.arraycopy(buffer, 0, trimmed, 0, offset);
        return trimmed;
    }

    private String describeFilterState() {
        // Same rule, with 127 (all seven low bits) as the full set.
        return switchLevel == 127 ? "全て表示済" : (switchLevel == 0 ? "表示未" : "一部表示済");
    }

    private void postMessage(String text, int delay) {
        painter.flush();
        painter.setStyle(12);
        keyName = text;
        keyTicks = delay;
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // keyName is read when the runnable runs on the handler's thread, not when it is
                // posted. A later postMessage before then shows the newer text.
                activity.showTextInputDialog(keyName);
            }
        });
    }


    private byte pendingByte;
    private byte flags;
    private int mapEditCursor;
    private boolean viewReady;
    private int baseCost;
    private int activeMode;
    private boolean simpleMode;
    private int extraCount;
    private byte keyState;
    private boolean wasPressed;
    private boolean restoring;
    private int rotateCount;
    private BitmapBuffer andBaseImage;
    private BitmapBuffer andUpImage;
    private BitmapBuffer spriteMain;
    private int idleTimer;
    private BitmapBuffer cellImage;
    private BitmapBuffer confirmDialog;
    private boolean autoMode;
    private BitmapBuffer infoDialog;
    private String menuLabel;
    private BitmapBuffer backButton;
    private int handCount;
    private boolean isKeyDown;
    private boolean bossSpawned;
    private int waveStride;
    private BitmapBuffer bottomSheet;
    private int cursorPos;
    private long lastDrawTime;
    private BitmapBuffer okButton;
    private boolean seEnabled;
    private BitmapBuffer andYRightImage;
    private BitmapBuffer backgroundSheet;
    private BitmapBuffer andMGamesImage;
    private BitmapBuffer andType21Image;
    private int selectedKind;
    private BitmapBuffer andType22Image;
    private int enemyAnimFrame;
    private BitmapBuffer overlayBuffer;
    private BitmapBuffer andType23Image;
    public int timerAlive;
    private int buttonCount2;
    private String textSlot2;
    private int listTop;
    private BitmapBuffer bgSheet;
    private int levelTier;
    private BitmapBuffer labelSheet;
    private long lastRedrawTime;
    private int cellWidth;
    private byte mapState;
    private BitmapBuffer foregroundSprite;
    private int playTickCount;
    private BitmapBuffer cellImage2;
    private int hudY;
    private int cellHeight;
    private int inputDelay;
    private int exitLimit;
    private BitmapBuffer beNumberSmallImage;
    private BitmapBuffer bitmapSheet;
    private BitmapBuffer mainSprite;
    private BitmapBuffer buttonSheet;
    private BitmapBuffer quitButton;
    private int altTickCount;
    private int unitListPage;
    private String message;
    private int hudX;
    private int unitListLastPage;
    Random random;
    final String[] itemLabels;
    private int[][] recordTable;
    private int[] mapCounts;
    private int[][] cellHits;
    private int[] bonusIncome;
    private int[][] hiddenPath;
    private int[][] launchTimes;
    private int[][] stageWaterFlags;
    private int[] buttonX;


    private void initSound() {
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
            // the main enemy sheet as drawNextPiece reads it
            this.iconB = this.enemyImage;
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
            applyVolume(true);
        } catch (Exception e) {
        }
        // Created even if asset loading threw, so the back buffer always exists after this call.
        this.fieldImage = BitmapBuffer.create(240, 220);
        // the field picture under the name the LV display (drawTileBoard) reads it by
        boardImage = fieldImage;
        // When restoring, the slot state is left as it is. Otherwise slot 1 is cleared and
        // committed before slot 0.
        if (!this.restoring) {
            stopLoopTimer(1);
            startLoopTimer(1);
            stopLoopTimer(0);
            startLoopTimer(0);
        }
    }


    private void onScreen34Key(int i) {
        switch (i) {
            case 1:
                switch (this.menuCursor) {
                    case 2:
                        this.yesSelected = true;
                        this.mode = 36;
                        return;
                    case 1:
                        setCancelState();
                        return;
                    case 0:
                        openItemPanel();
                        return;
                    default:
                        return;
                }
            case 2:
                // Up wraps from the first entry to the last of memoMenuItems. Down, below, wraps from
                // the last back to 0.
                this.menuCursor = (this.menuCursor > 0 ? this.menuCursor : this.memoMenuItems.length) - 1;
                return;
            case 3:
                this.menuCursor = this.menuCursor < this.memoMenuItems.length - 1 ? this.menuCursor + 1 : 0;
                return;
            case 4:
                // Left and right cycle memoSlot through 0, 1 and 2.
                this.memoSlot = this.memoSlot > 0 ? this.memoSlot - 1 : 2;
                return;
            case 5:
                this.memoSlot = this.memoSlot < 2 ? this.memoSlot + 1 : 0;
                return;
            case 7:
                returnToField();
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
                setFade(4);
                return;
            case 34:
            case 36:
                setFade(5);
                return;
            default:
                return;
        }
    }


    private boolean isAreaType(int i) {
        // Unit kinds 14 to 17 count as large.
        return i == 14 || i == 15 || i == 16 || i == 17;
    }


    private void resetEnemies() {
        this.editMode = 0;
        this.extraCount = 0;
        this.infoMessage = "";
        this.messageTimer = 0;
        this.playTickCount = 0;
        this.lastDrawTime = 0L;
        copyBoardStats();
        countItemTypes();
        this.unitListPage = 0;
        this.unitListRow = 0;
        this.unitListRows = 4;
        this.unitListLastPage = 9;
        this.selectedUnit = 1;
        // scoreValues points to, not copies, unitSpeeds or enemyTypeOrder, and waveStride takes
        // that array's length.
        this.waveStride = isSecondStage(this.currentStageId) ? (this.scoreValues = this.unitSpeeds).length : (this.scoreValues = this.enemyTypeOrder).length;
    }

    private void drawArrowIcon(int i, int i2) {
        // Always the 6x11 region at the top-left of buttonSheet.
        this.canvas.drawRegion(this.buttonSheet, i, i2, 0, 0, 6, 11);
    }


    // Draws a small arrow head pointing left (dir 0) or right (dir 1).
    private void drawArrowHead(int i, int i2, int i3, int dir) {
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
        drawYesNoDialog(44, 106, 152, 48, this.yesSelected);
        drawCenteredText("開始して良いですか？", 114);
    }


    private void drawOutlinedFallback(int id, int x, int y) {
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


    private int getButtonLabelIndex(int i) {
        // Searches only the first labelCount entries and returns the first match, or -1 if none.
        for (int i2 = 0; i2 < this.labelCount; i2++) {
            if (this.labelSprites[i2] == i) {
                return i2;
            }
        }
        return -1;
    }


    private String rotateLabel(int rotation) {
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
        resetGame();
    }

    private void initGraphics() {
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
        // the panel art under the names the layout, button and clock code read it by
        this.panelImage = this.andBaseImage;
        this.leftPanelImage = this.arrowImage;
        this.rightPanelImage = this.statusBarImage = this.bottomSheet;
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
        setupPadArt();
    }

    // The pad art by button id for spriteImage, taken as loaded: And*.png upright, the AndY*.png set
    // in landscape (arrows, OK, sub keys, digits; soft keys and the small label buttons have one look).
    private void setupPadArt() {
        BitmapBuffer[] pad = {andUpImage, spriteMain, tileImage, cellImage, iconSheet};
        BitmapBuffer[] padY = {backBuffer, okButton, nextButton, andYRightImage, backgroundSheet};
        padArt = new BitmapBuffer[33];
        padArtY = new BitmapBuffer[33];
        for (int id = 0; id < 33; id++) {
            BitmapBuffer label = id < 5 ? null : id < 7 ? backButton : id == 15 ? andMGamesImage : id < 15 ? null : confirmDialog;
            padArt[id] = id < 5 ? pad[id] : id < 15 && id > 6 ? infoDialog : id == 21 ? andType21Image : id == 22 ? andType22Image : id > 22 ? andType23Image : label;
            padArtY[id] = id < 5 ? padY[id] : id < 15 && id > 6 ? mapImage : id > 22 ? menuImage : label;
        }
    }


    private void handleKeyAction(int i) {
        switch (i) {
            case 1:
                switch (this.hoverIndex) {
                    case 0:
                        this.yesSelected = true;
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
        int len = this.touchedButton[id];
        return false;
    }


    private void requestRedraw() {
        this.cursorPos = 1;
    }


    private boolean isBackKey(int i2) {
        return i2 == 11;
    }

    private void initBoard() {
        this.message = "";
        this.actionCounter = 0;
        this.altTickCount = 0;
        this.lastRedrawTime = 0L;
        rotate();
        countSpecialTiles();
        this.enemyAnimFrame = 0;
        this.selectedKind = 0;
        this.listTop = 4;
        this.buttonState = 4;
        // the unit list opens on its first page (one page per category, four rows each)
        this.listPage = 0;
        this.listRowCount = 4;
        this.lastListPage = 4;
        this.levelTier = 1;
        // activeCounts refers to columnCounts or enemyOrder itself, and levelCounter starts at
        // that array's length.
        this.activeCounts = isFlagSet(this.boardRows) ? (this.activeCounts = this.columnCounts) : (this.activeCounts = this.enemyOrder);
        this.levelCounter = this.activeCounts.length;
    }


    private void drawSelectList(String[] items, int x, int y, int width) {
        drawListMenu(items, x, y, width, null);
    }


    /**
     * Same shape as drawArrowHead: columns shrink by 2 px each step, so the tip points the way ofs
     * moves.
     */
    private void drawArrow(int x, int y, int color, int dir) {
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
        drawYesNoDialog(4, 89, 232, 82, this.yesSelected);
        drawCenteredText("LVアップ可能な全てのユニットを\n最大LVまで上げますか？", 99);
    }


    private void drawCellTile(int spriteId, int x, int y) {
        // Same layout as drawTowerCell but 11 cells per row. Id 12 becomes index 11, which is
        // column 0, row 1, source (0, 24).
        int spriteId2 = spriteId - 1;
        this.canvas.drawRegion(this.bgImage2, x, y, 20 * (spriteId2 % 11), 24 * (spriteId2 / 11), 20, 15);
    }

    private void fillRect(int x, int y, int width, int height, int color) {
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
        return hitTestMenuEntry(x, y, id);
    }


    private int buttonCount2(int type) {
        int count = 0;
        for (int row = 0; row < this.mapRowCount; row++) {
            for (int col = 0; col < this.mapColCount; col++) {
                // Only the low 8 bits of a cell give its type, so 0x105 counts as type 5. Rows run
                // to mapRowCount and columns to mapColCount.
                if (((this.cellTypes[row][col] & 255) == type) == true) {
                    count++;
                }
            }
        }
        return count;
    }


    private void initData() {
        this.random = new Random();
        clearTransientState();
        boolean bak_boot = this.hasPending;
        // Any pendingByte other than 8 wipes 18000 bytes of storage and writes default settings.
        // hasPending is kept at the value read before the wipe.
        if (this.pendingByte != 8) {
            writeZeroBytes(2, 18000, 0);
            clearTransientState();
            this.hasPending = bak_boot;
            this.bgmLevel = 6;
            this.seLevel = 6;
            this.altGameSpeed = 2;
            this.playerLevel = 1;
            this.autoMode = true;
            saveGameState();
            // Setting flags to -1 after the save makes the next check true, so a freshly wiped
            // save is also seeded with map counts.
            this.flags = (byte) -1;
        }
        // Seeds mapCounts[0] and all ten recordTable[0] entries with 10, then saves again.
        if (this.flags != 5) {
            this.mapCounts[0] = 10;
            for(int i = 0;i < 10;i++) {
                this.recordTable[0][i] = 10;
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
            // the same images under the names the field drawer (drawLevelHeader) reads them by
            this.statusIconsImage = this.beNumberSmallImage;
            this.levelDigitsImage = this.bgImage;
            this.markImage = this.cellImage2;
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


    private void onScreen40Key(int i) {
        switch (i) {
            case 1:
                switch (this.mapEditCursor) {
                    case 0:
                        resetStage();
                        return;
                    case 1:
                        startPlayMode(true);
                        return;
                    // Entries 2 to 4 choose map slot 0 to 2 before saving.
                    case 2:
                        this.memoSlot = 0;
                        saveMap();
                        return;
                    case 3:
                        this.memoSlot = 1;
                        saveMap();
                        return;
                    case 4:
                        this.memoSlot = 2;
                        saveMap();
                        return;
                    case 5:
                        this.mode = 41;
                        return;
                    default:
                        return;
                }
            case 2:
                // Cursor wraps at both ends of stageMenuItems.
                this.mapEditCursor = (this.mapEditCursor > 0 ? this.mapEditCursor : this.stageMenuItems.length) - 1;
                return;
            case 3:
                this.mapEditCursor = this.mapEditCursor < this.stageMenuItems.length - 1 ? this.mapEditCursor + 1 : 0;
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
        setSoftKey(1, str);
        setSoftKey(2, str2);
        redrawSoftKeys();
        // the same pair under the names saveGame and openDetailPanel restore it by
        leftLabel = currentLeftTitle = str;
        rightLabel = currentRightTitle = str2;
        // the six function buttons take this mode's labels with the soft keys
        updateSoftKeys();
    }

    private void placeTower(int x, int y, int id) {
        // While bossSpawned is set, touches change nothing, including the option and menu hit
        // tests below.
        if (this.bossSpawned) {
            return;
        }
        // Reset to -1 before the hit test so a miss leaves "no button" rather than the previous
        // press.
        this.touchedButton[id] = -1;
        this.hoverEnemy = -1;
        this.cellWeight = -1;
        this.touchedButton[id] = hitTestEnabled(x, y, id);
        if (this.touchedButton[id] != -1) {
            setPressedKey(this.touchedButton[id], id,  true);
            this.menuOpen = true;
            // Button redraws go between lock and unlock on the shared painter. Keep every drawing
            // call inside such a pair.
            painter.lock();
            setButtonVisible(this.touchedButton[id], true);
            painter.unlock();
            switch (this.touchedButton[id]) {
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
                    this.buildX[id] = toIconId(this.touchedButton[id]);
                    break;
            }
            // Codes 15 to 18, 20 and 22 play no sound. Codes 33 to 36 play two: one inside the
            // switch and one here, using buildX of 2 or 3.
            if (this.touchedButton[id] != 20 && this.touchedButton[id] != 22 && (this.touchedButton[id] < 15 || this.touchedButton[id] > 18)) {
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
            this.cellWeight = buttonAt(x, y, true);
            if (this.cellWeight != -1) {
                painter.lock();
                setButtonSelected(this.cellWeight, true);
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


    private void resetInput() {
        this.animCount = 0;
        // -1 marks "nothing selected" for these fields.
        this.ghostCount = -1;
        this.baseCost = 0;
        this.activeMode = -1;
        this.cellWeight = -1;
        this.handCount = -1;
        this.isKeyDown = false;
    }


    private boolean isCity(int id) {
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

    private void runRankingRequest() {
        // Result codes: -1 means the fetch failed, 0 means it succeeded without ranking data, and
        // 1 means it succeeded with ranking data, in which case the map count for hudX is also
        // updated and saved.
        this.lastState = -1;
        stopLoopTimer(1);
        if (!this.hasRanking) {
            if (fetchRanking(-1, this.hudX)) {
                this.lastState = 0;
            }
        } else if (fetchRanking(this.recordTable[this.hudX][0], this.hudX)) {
            this.mapCounts[this.hudX] = this.recordTable[this.hudX][0];
            saveGameState();
            this.lastState = 1;
        }
        // Slot 1 is cleared both before and after the fetch, then committed.
        stopLoopTimer(1);
        startLoopTimer(1);
    }


    private void drawSelectListBox(String[] items, int x, int y, int index, int width, boolean[] selected) {
        // Height is 16 px per item plus 12 px of padding, so 3 items give 60 px.
        drawFrame(x, y, width, items.length * 16 + 12);
        drawSelectList(items, x, y, index, selected);
    }


    private long savedTime;
    private int lockCount;
    private boolean specialMode;
    private boolean boardLocked;
    private int fadeCount;
    private int mapWidthTiles;
    private boolean keyPressed;
    private int unitValue;
    private long lastEventTime;
    private int cellSpriteType;
    private long hoverTime;
    private int iconIndex;
    private boolean roundEnded;
    private boolean pendingFlush;
    private int mainGameSpeed;
    private int actionType;
    private int usedCount;
    private int capitalHp;
    private int grayLevel;
    private int choiceIndex;
    private boolean selecting;
    private int tickIndex;
    private int bestLevel;
    private boolean hovering;
    private int lastKey;
    private boolean scrolling;
    private int cellIndex;
    private boolean textDirty;
    private int roundTurnCount;
    private boolean canSave;
    private boolean finished2;
    private boolean tileLoaded;
    private int[] specialKeys;
    private int[] blockedCodes;
    private int[] unitLevels;
    private boolean[] unitVisibleFlags;
    private final String[][] stageTitles;
    private int[][] cellStates;
    private int[] unlockedStages;
    private int[][] tileLayers;
    private int[][] gridValues;
    private final String[] speedIds;
    private int[][] spawnTable;
    private int[] waveSizes;
    private int frameDelay;
    private int[] bonusX;
    private int[] bonusY;
    private boolean[] bonusActive;
    private int[] tutorialFlags;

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
            if (capitalHp <= 0) {
                endStageRun(false);
                keyHandled = true;
                return;
            }
            // The stage counts as cleared only when bestLevel has reached the required level and
            // no free cell is left. The stored score becomes the larger of the old score and
            // currentStageId % 10 + 2; for example, currentStageId = 13 gives 5.
            if (bestLevel >= requiredLevel(currentStageId) && freeCellCount() == 0) {
                unlockedStages[stageIndex] = (unlockedStages[stageIndex] > currentStageId % 10 + 2 ? unlockedStages[stageIndex] : currentStageId % 10 + 2);
                endStageRun(true);
                keyHandled = true;
                return;
            }
            if (!isPaused) {
                actionType = mainGameSpeed;
                // When the speed-up condition holds, actionType is capped at 3. In cases 2 and 3
                // this also makes the marked frames leave keyHandled false.
                boolean speedUp = (speedSetting == 1 && turnCount > 30) || (speedSetting == 2 && turnCount > 15);
                if (speedUp) {
                    // 段階を3までに抑える
                    actionType = (3 < mainGameSpeed ? 3 : mainGameSpeed);
                }
                keyHandled = true;
                switch (actionType) {
                // Case 0 steps only when playTickCount is a multiple of 4, and case 1 only when it
                // is even.
                case 0:
                    if (playTickCount % 4 != 0) {
                        keyHandled = false;
                    } else {
                        stepGrid();
                        updateCells();
                    }
                    break;
                case 1:
                    if (playTickCount % 2 != 0) {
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
                playTickCount++;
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
        drawRankRow("BGM音量", padLeft(bgmLevel, 4), "BGMの音量の設定です。0にするとBGMは鳴りません。左右キーで設定を変更してください。", 0);
        drawRankRow("効果音音量", padLeft(seLevel, 4), "効果音(爆発音)の音量の設定です。0にするとBGMは鳴りません。機種によっては、効果音は鳴らないことがあります。", 1);
        drawRankRow("描写処理", getPrintMode(), "敵が多くなった場合に、描写が遅くなる場合、少し省略またはかなり省略(非常に遅い機種の場合)を選んでください。", 2);
        drawRankRow("チュートリアル", describeFilterState(), "左を押すと、チュートリアルを全て未表示に(もう一度見たい場合に)、右で全て表示済みに設定(不要な場合に)します。", 3);
    }

    private void drawConfigScreen() {
        drawYesNoDialog(4, 24, 232, 212, yesSelected);
        // A negative requiredGold means selling costs gold, and its size is shown as a positive
        // amount.
        if (requiredGold >= 0) {
            drawCenteredText("売却すると、" + requiredGold + " 得られますが、\n売却しますか？", 34);
        } else {
            drawCenteredText("売却には、" + -requiredGold + " 必要ですが、\n売却しますか？", 34);
        }
        drawUnitIcon(sellUnit, 110, 73);
        drawText("ユニット：" + stockUnitInfo[sellUnit][0], 36, 110);
        drawText("レ ベ ル：" + selectedLevel, 36, 126);
        drawText("手 数 料：" + keyCost(), 128, 126);
        drawText("売却価格：" + sumUnitValues(sellUnit, selectedLevel), 36, 142);
        drawUnitDetails(36, 158, sellUnit, selectedLevel);
    }

    private void drawSeriesInfo() {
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
        int terrain = (mapGround[row][col] & 0xff00) >> 8;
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
            // dialogItemEnabled needs at least animCount entries. A row whose flag is false counts
            // as a miss.
            if (dialogItemEnabled[index]) {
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
    private boolean altCannotPlace(int passability, int level) {
        // Terrain in this set is always passable.
        if (level == 4 || level == 0x4b || level == 0x3a || level == 0x3b || level == 0x3c || level == 0x4a || level == 0x4c || level == 0x5a || level == 0x5b || level == 0x45 || level == 0x55 || level == 0x43 || level == 0x44 || level == 0x53 || level == 0x54 || level == 0x5c) return true;
        // Terrain in this set is passable unless passability is 0x11 or 3.
        if (level == 0x06 || (0x60 <= level && level <= 0x6d) || level == 0x6e) return passability != 0x11 && passability != 3;
        return false;
    }

    private void drawMap() {
        // The map is 12 by 11 cells of 20 pixels each. Tile ids index a sprite sheet 16 tiles
        // wide, so id 37 is column 5, row 2.
        GameCanvas canvas = new GameCanvas(fieldImage);
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 12; x++) {
                int baseIdx = getTileId(x, y);
                drawSpriteFrom(canvas, x * 20, y * 20, baseIdx % 16, baseIdx / 16);
            }
        }
        // The overlay pass must come after the base pass so it draws on top. It uses only the low
        // byte of each cell and is drawn 2 pixels higher.
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 12; x++) {
                int cell = cellTypes[y][x];
                int spec = cell & 0x000000ff; // specialType
                if (spec != 0) {
                    drawTileFrom(canvas, spec, x * 20, y * 20 - 2);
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

    // A note on the field's message line (yellow, at the right of the status bar) for duration updates.
    private void showNotice(String text, int duration) {
        infoMessage = text;
        // The duration is counted in update ticks and shares infoMessage with messageTimer.
        mapWidthTiles = duration;
    }

    // The boxed message at y, as drawMessage draws it: the form the save, sale and ranking notes call.
    private void showMessage(String text, int y) {
        drawMessage(text, y);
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
        if (!isStageSpecial(currentStageId) && isBlockedCode(terrainId)) {
            return false; // 進入不可
        }
        if (!isStageLocked(currentStageId) && isSpecialKey(terrainId)) {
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
                rotateCount = altGameSpeed;
                boolean speedUp = (difficulty2 == 1 && drawnUnitCount > 30) || (difficulty2 == 2 && drawnUnitCount > 15);
                if (speedUp) {
                    // 段階を3までに抑える
                    rotateCount = (3 < altGameSpeed ? 3 : altGameSpeed);
                }
                keyHandled = true;
                // Only values 0 to 4 are handled. Any other value runs no step, but altTickCount
                // still advances and keyHandled stays true.
                switch (rotateCount) {
                case 0:
                    if (altTickCount % 4 != 0) {
                        keyHandled = false;
                    } else {
                        updateTick();
                        tickCells();
                    }
                    break;
                case 1:
                    if (altTickCount % 2 != 0) {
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
                altTickCount++;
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

    private void drawRankRow(String label, String value, String description, int index) {
        // Rows are 18 pixels apart starting at y = 40. The highlight for the row at index
        // fadeCount is drawn 6 pixels lower.
        int y = 40 + index * 18;
        drawShadowText(label, 48, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawOutlinedTextRight(value, 208, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        if (index == 0) {
            refreshForeground();
        }
        addEntry(36, y, 180, 16, index, label, value);
        if (settingCursor == index) {
            int x0 = 24;
            int y0 = index * 18 + 46;
            drawArrowHead(x0, y0, Color.rgb(255, 255, 0), 1);
            drawCenteredTextRight(description, 160, Color.rgb(255, 255, 255), 200);
        }
    }

    private void drawStatusBar() {
        drawMapFooter();
        int printNumber = this.bestLevel;
        // A bestLevel of 0 falls back to the value from getFirstWave.
        if (printNumber == 0) {
            printNumber = getFirstWave(this.currentStageId);
        }
        String status;
        // A value of -1 in column 6 skips the remaining-count form of the status.
        if (this.mode == 23 && this.unitParams[this.selectedUnit][6] != -1 && this.disqualified) {
            status = "LV" + printNumber + " 残" + (this.unitParams[this.selectedUnit][6] - buttonCount2(this.selectedUnit));
        } else if (this.disqualified) {
            status = "LV" + printNumber + " ∞";
        } else {
            status = "LV" + printNumber + " " + getStageLabel(this.funds);
        }
        drawText(status, 4, 4);
        // When both timers are running, the mapWidthTiles message takes priority.
        if (mapWidthTiles > 0) {
            drawOutlinedText(infoMessage, 236 - measureText(infoMessage), 4, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        } else if (messageTimer > 0) {
            drawTextRight(infoMessage, 236, 4);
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

    private int countCities() {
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
        return formatLevel(recordTable[hudX][idx]);
    }

    /** 
     * 対象マスの下位8ビットを一時的に外して終了条件を判定し、該当すればメッセージを表示する。
     * 判定後にマスの値を戻す。
     */
    private boolean checkBattleEnd() {
        int clearFlag = cellTypes[cursorRow][cursorColumn];
        // The low byte of the target cell is cleared only while the checks run. It is restored on
        // every return path before copyBoardStats, which therefore sees the original value.
        cellTypes[cursorRow][cursorColumn] &= 0xffffff00;
        int cond = getStatusCode();
        boolean ended = true;
        if (cond != 0) {
            requestFlush();
            // Any non-zero status ends the battle, but only status 1 shows a message.
            if (cond == 1) {
                drawMessage("陸路が行き止まりになります！", 116);
            }
            flushPending();
            refreshBoard();
        } else if (!hasLethalCell()) {
            ended = false;
        } else {
            requestFlush();
            drawMessage("敵を閉じ込めます！", 116);
            flushPending();
            refreshBoard();
        }
        cellTypes[cursorRow][cursorColumn] = clearFlag;
        copyBoardStats();

        return ended;
    }


    private int levelUpCost;
    private boolean limitSwap9And10;
    private long lastUpdateTime;
    private int yesNoButtonCount;
    private boolean vibrationOn;
    private boolean swap7And8;
    private boolean forceSwap9And10;
    private int stageSelection;
    private boolean swap11And12;
    private int menuSelection;
    private boolean swap13And14;
    private int textScroll;
    private long lastNetworkTime;
    private int highlightRow;
    private boolean highlightVisible;
    private boolean repaintNeeded;
    private boolean drawing;
    private boolean waiting;
    private int blinkCounter;
    public int deviceType;
    private int labelCount;
    private String leftSoftKey;
    private String rightSoftKey;
    private int viewRight;
    private int titleState;
    private int turnNumber;
    private boolean forceNewsUpdate;
    private int unitCount;
    private int battlePhase;
    private int animationStep;
    private boolean dirty;
    private boolean flatView;
    private int selectedType;
    private int softVersion;
    private int targetIndex;
    private boolean textReady;
    private int pageIndex;
    private boolean mirrorEnemies;
    private BitmapBuffer markerImage;
    private boolean inputWait;
    private boolean soundPlaying;
    private int headerOffset;
    private int costMultiplier;
    private int newsMonth;
    private boolean raisedLabels;
    private int nextNewsMonth;
    private int selectedUnitLevel;
    private boolean bgmEnabled;
    private int[][] scoreHistory;
    final String[] unitCategoryTitles;
    private int[] unitOrder;
    private boolean[] unlockedUnits;
    private int[] stageUnits;
    private int[][] attackTable;
    private int[] typeCounts;
    private boolean[] typeMoved;
    private boolean[] touchDown;
    private int[] touchAction;
    private int[] buttonWidth;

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
    private boolean checkUpdate(boolean showProgress) {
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
            painter.setFontSize(12);
            // The black screen is flushed before the blocking request, so it stays up while the
            // request runs.
            fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
            endDraw();
        }
        // downloadText sets networkError when no reply comes; the boot code reads it after a false.
        networkError = false;
        String[] fields = splitByChar('|', downloadText("http://info.example/common/getinfo.php?last=" + newsMonth + "&app=BoeiU&type=2"));
        if (showProgress) {
            requestFlush();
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
            saveStageData();
            return true;
        }
        return false;
    }

    // Older game: true if a ground (enemy = false) or air enemy cannot enter the cell.
    // Tile ids are kept in bits 8-15 of tileMap, unit values in the low byte of altUnits.
    private boolean isMapBlocked(int x, int y, boolean enemy) {
        if (x >= 0 && colCount > x && y >= 0 && rowCount > y) {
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
                if (!enemy && (altUnits[y][x] & 0xff) == 3) {
                    return false;
                }
                if (enemy && (altUnits[y][x] & 0xff) == 2) {
                    return false;
                }
                int unit = altUnits[y][x];
                // Otherwise a cell blocks only while an enemy unit stands on it.
                return (unit & 0xff) != 0 && isEnemy(unit & 0xff);
            }
        }
        return true;
    }

    /**
     * The file starts with width, height, one unused byte and a count, then one tile byte per
     * cell, row by row; tileMap and altUnits must already be at least that large.
     */
    private void resetUnit(int stage) {
        int extraCount;
        int index;
        try {
            DataInputStream stream = AssetStreams.openRawDataInput("BE" + stageCode(stage));
            colCount = unsignedByte(stream.readByte());
            rowCount = unsignedByte(stream.readByte());
            unsignedByte(stream.readByte());
            extraCount = unsignedByte(stream.readByte());
            index = 0;
            for (int y = 0; y < rowCount; y++) {
                for (int x = 0; x < colCount; x++) {
                    int tileId = unsignedByte(stream.readByte());
                    int[] row = tileMap[y];
                    // Each cell is cleared first, so no value from the previous stage's map
                    // survives; altUnits is emptied as well.
                    row[x] = 0;
                    altUnits[y][x] = 0;
                    row[x] = tileId << 8 | row[x] & ~0xff00;
                }
            }
            stream.close();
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
    private void onScreen32Key(int key) {
        if (key != 1) {
            if (key != 7 && key != 15) {
                if (key != 4 && key != 5) {
                    keyHandled = false;
                    return;
                }
                yesSelected ^= true;
                return;
            }
        } else if (yesSelected) {
            // The cursor is moved over every cell during the loop and put back afterwards.
            int savedColumn = this.cursorColumn;
            int savedRow = this.cursorRow;
            setLabels("", "");
            requestFlush();
            refreshBoard();
            showProgress(100);
            int levelUps = 0;
            for (int row = 0; row < mapRowCount; row++) {
                for (int column = 0; column < mapColCount; column++) {
                    this.cursorColumn = column;
                    this.cursorRow = row;
                    int cell = cellTypes[row][column];
                    if ((cell & 0xff) != 0) {
                        this.selectedUnitType = cell & 0xff;
                        this.selectedUnitLevel = (cell & 0xf00) >> 8;
                        int raised = 0;
                        // Raises one unit a level at a time until it reaches its highest level or
                        // the next price exceeds funds; with disqualified, funds may go below
                        // zero.
                        while (true) {
                            int level = this.selectedUnitLevel;
                            int[][] specs = this.unitParams;
                            int type = this.selectedUnitType;
                            if (level < specs[type][5]) {
                                int price = upgradeCost(type, level);
                                levelUpCost = price;
                                int money = this.funds;
                                if (money >= price || disqualified) {
                                    this.funds = money - price;
                                    int[] gridRow = cellTypes[this.cursorRow];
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
                                requestFlush();
                                refreshBoard();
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
            requestFlush();
            drawMessage(levelUps > 0 ? levelUps + "\u56de\u3001LV\u30a2\u30c3\u30d7\u3055\u305b\u307e\u3057\u305f\uff01"
                    : "LV\u30a2\u30c3\u30d7\u3057\u307e\u305b\u3093\u3067\u3057\u305f\uff01", 116);
            endDraw();
            drawStatusBar();
            waitForConfirmKey();
            // The title shows the cell under the restored cursor, which need not be one that was
            // raised.
            showStockUnitName(unitDescriptions[cellTypes[this.cursorRow][this.cursorColumn] & 0xff][0] + "(LV" + ((cellTypes[this.cursorRow][this.cursorColumn] & 0xf00) >> 8) + ")");
        }
        updateMenu();
    }

    /**
     * Records a label in the first slot holding the same sprite, or appends a new slot; a null
     * text adds nothing.
     */
    private void addButton(int sprite, int x, int y, int width, int height, boolean flag, String text) {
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
                                                        // set while flags2 bit 2 is clear;
                                                        // forceSwap9And10 overrides that.
                                                        if ((!limited || (flags2 & 4) == 0) && limited) {
                                                            break;
                                                        }
                                                    }
                                                    sprite = 10;
                                                    break;
                                                case 10:
                                                    if (!forceSwap9And10) {
                                                        boolean limited = limitSwap9And10;
                                                        if ((!limited || (flags2 & 4) == 0) && limited) {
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
        int slot = getButtonLabelIndex(sprite);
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
        textBuffers[slot] = new StringBuffer(shownText);
        if (isNew != 0) {
            labelCount++;
        }
    }

    // Waits until all keys are released, then until a key or touch comes in.
    private void waitForInput() {
        inputWait = true;
        while (pollKeys() != 0 || touchDown[0]) {
            sleepQuietly(15L);
        }
        while (pollKeys() == 0 && !touchDown[0]) {
            sleepQuietly(15L);
        }
        // The key that ends the wait is used up here: once it is let go, its latches are dropped.
        while (pollKeys() != 0 || touchDown[0]) {
            sleepQuietly(15L);
        }
        restoreScreen();
        inputWait = false;
    }

    /**
     * Value 0 is the "yes" button and any other value is "no"; the button area sits 2 pixels
     * inside the given box.
     */
    private void addChoiceButton(int x, int y, int width, int height, int value) {
        String label = value == 0 ? "\u306f\u3044" : "\u3044\u3044\u3048";
        int[] xs = buttonLeft;
        int index = yesNoButtonCount;
        xs[index] = x + 2;
        buttonTop[index] = y + 2;
        buttonLabels[index] = label;
        buttonSubLabels[index] = null;
        buttonWidth[index] = width - 4;
        buttonColors[index] = painter.getColor();
        int[] heights = buttonHeight;
        int current = yesNoButtonCount;
        heights[current] = height - 4;
        buttonValues[current] = value;
        boolean yes = this.yesSelected;
        boolean selected = false;
        // The yellow double border marks the button matching the current yesSelected choice.
        if (yes && value == 0 || !yes && value == 1) {
            drawRect(x + 1, y + 1, buttonWidth[current] + 1, heights[current] + 1, Color.rgb(255, 255, 0));
            int[] widths = buttonWidth;
            int last = yesNoButtonCount;
            drawRect(x, y, widths[last] + 3, buttonHeight[last] + 3, Color.rgb(255, 255, 0));
        }
        yesNoButtonCount++;
        // The button also reads as selected while the first touch point lies over a button with
        // this value.
        setButtonSelected(value, buttonAt(touchX[0], touchY[0], false) == value ? true : selected);
    }

    private boolean inType32Group(int type) {
        return type == 32 || type == 33 || type == 34 || type == 35;
    }

    /**
     * On an empty cell with no unlimited funds the menu is hidden and mode stays as it was.
     */
    private void buildUnitMenu() {
        unitMenuSize = 0;
        unitMenuCursor = 0;
        int cell = cellTypes[cursorRow][cursorColumn];
        if ((cell & 0xff) == 0) {
            if (!disqualified) {
                setMenuVisible(false);
                return;
            }
            addMenuItem(9);
        } else {
            // Items 6 and 8 are offered only below the type's highest level.
            if ((cell & 0xf00) >> 8 < unitParams[cell & 0xff][5]) {
                addMenuItem(6);
                addMenuItem(8);
            }
            if (disqualified || gameProgress == 0) {
                addMenuItem(9);
            }
            // Item 7 needs downgrades allowed, phase 0 and a level above 1.
            if (puzzleMode && gameProgress == 0 && 1 < (cellTypes[cursorRow][cursorColumn] & 0xf00) >> 8) {
                addMenuItem(7);
            }
            addMenuItem(10);
            if (gameProgress == 0 || !puzzleMode) {
                addMenuItem(11);
            }
        }
        mode = 26;
        setLabels(leftSoftKey, "\u623b\u308b");
    }

    /**
     * States 1, 100 and 102 set their soft keys before resetScreen; an unknown state draws
     * nothing.
     */
    private void dispatchSubScreen() {
        int state = mode;
        if (state != 1) {
            if (state != 100) {
                if (state != 102) {
                    switch (state) {
                        case 106:
                            drawDifficultyScreen();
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
                            drawMenu(menuLabels, 8, 28, infoCursor);
                            break;
                        case 119:
                            drawStageListScreen();
                            break;
                        case 120:
                            drawStageInfoScreen();
                            break;
                        case 121:
                            drawMenu(mapMenuItems, 8, 28, hoverIndex);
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
                    redrawSoftKeys();
                    drawStageRecords();
                }
            } else {
                drawNetScreen();
            }
        } else {
            setSoftKey(1, "\uff7b\uff72\uff84");
            setSoftKey(2, "\u7d42\u4e86");
            redrawSoftKeys();
            drawTitleScreen();
        }
    }

    private void showMessage(String text, boolean top) {
        drawMessage(text, top ? 28 : 200);
    }

    private void drawRecords() {
        clearBackground();
        drawTitleText("\u6210\u7e3e\u78ba\u8a8d - " + mapNames[mapCursorY], 12, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawArrow(20, 17, Color.rgb(255, 255, 0), 0);
        drawArrow(220, 17, Color.rgb(255, 255, 0), 1);
        int next;
        // the new record onScreen41Key marked blinks (blinkState) while its category is shown
        highlightRow = resultStage;
        highlightVisible = showResult && resultGroup == mapCursorY && blinkState;
        // Each category lists ten stages, numbered category * 10 + 1 to + 10, so category 2 shows
        // stages 21 to 30.
        for (int row = 0; row < 10; row = next) {
            next = row + 1;
            int stage = mapCursorY * 10 + next;
            int lineY = row * 16 + 40;
            int color = Color.rgb(255, 255, 255);
            if (highlightRow == row && highlightVisible) {
                color = Color.rgb(255, 255, 0);
            }
            drawText("\u30b9\u30c6\u30fc\u30b8" + padLeft(stage, 3), 40, lineY, color);
            int[] cleared = unlockedStages;
            int category = mapCursorY;
            // A row's record is shown only for stages up to the cleared count, and only when the
            // category is open.
            if (next <= cleared[category] && mapNumbers[category] != 0) {
                // A record of 0 means none; type 2 shows the raw value, others show it as a level.
                drawRightText(stageRecords[category][row] == 0 ? "\u672a\u8a18\u9332"
                        : stageRecordTypes[category][row] == 2 ? "" + stageRecords[mapCursorY][row] : "\u30ec\u30d9\u30eb" + stageRecords[mapCursorY][row], 180, lineY, color);
                if (playCounts[mapCursorY][row] > 0) {
                    drawText(padLeft(playCounts[mapCursorY][row], 4) + "\u56de", 192, lineY, color);
                }
            }
        }
        int[][] records = stageRecords;
        int category = mapCursorY;
        String message;
        // The net soft key is offered only when the row under recordCursor has a record.
        if (records[category][recordCursorX] > 0) {
            setLabels("\uff88\uff6f\uff84\n\u63a5\u7d9a", "\u623b\u308b");
            message = "\u30cd\u30c3\u30c8\u8a18\u9332\u3092\u53c2\u7167/\u767b\u9332\u53ef\u80fd\u3067\u3059\u3002";
            drawCenteredText(message, 210, Color.rgb(255, 255, 255));
        } else {
            int open = mapNumbers[category];
            setLabels("", "\u623b\u308b");
            if (open != 0) {
                message = "\u53f3\u5074\u306e\u6570\u5b57\u306f\u30d7\u30ec\u30a4\u56de\u6570\u3067\u3059\u3002";
                drawCenteredText(message, 210, Color.rgb(255, 255, 255));
            }
        }
        // The arrow sits 6 pixels below the text line of its row.
        drawArrow(16, recordCursorX * 16 + 46, Color.rgb(255, 255, 0), 1);
    }

    private String getEnemyArmy(int stage) {
        return isSecondStage(stage) ? "\u9678\u7a7a\u8ecd" : "\u9678\u8ecd\u306e\u307f";
    }

    private int firstAvailableType() {
        // Type 0 is never returned; -1 means no type from 1 to 27 is available.
        for (int type = 1; type < 28; type++) {
            if (keyDown[type]) {
                return type;
            }
        }
        return -1;
    }

    private void readSoftData() {
        try {
            DataInputStream stream = AssetStreams.openSaveDataInput("soft", 0);
            stream.readInt();
            stream.readInt();
            stream.close();
        } catch (Exception e) {}
    }

    private boolean isOpenCell(int column, int row) {
        return column >= 0 && mapColCount > column && row >= 0 && mapRowCount > row && (cellTypes[row][column] & 0xff) == 29;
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
            if (lineEnd == -1 || painter.stringWidth(text.substring(start, lineEnd)) > maxWidth) {
                int nextPos;
                for (; pos < text.length(); pos = nextPos) {
                    GameCanvas measure = painter;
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

    private void onScreen33Key(int key) {
        // Only keys 1, 7 and 16 close the dialog; other keys just clear keyHandled.
        if (key != 1 && key != 7 && key != 16) {
            keyHandled = false;
        } else {
            updateMenu();
        }
    }

    private void drawDialog() {}

    // Back to the screen under a reward or video message once a key or touch has been seen (its
    // latch is dropped, so the key only closes the message).
    private void returnToPlay() {
        waitForInput();
        restoreScreen();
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


    private int mapLevelUpCost;
    private int exitLock;
    private int stockColumn;
    private int scrollPosition;
    private int stockRow;
    private byte soundFlags;
    private boolean pendingRedraw;
    private int bonusCount;
    private boolean longPressActive;
    private boolean unsavedChanges;
    private BitmapBuffer enemySheet;
    private BitmapBuffer effectSheet;
    private boolean musicEnabled;
    private BitmapBuffer screenBuffer;
    private BitmapBuffer cursorSheet;
    private String leftLabel;
    private String rightLabel;
    private String savedLabelSlot1;
    public int screenOffset;
    private String savedLabelSlot2;
    private int stockUnitLevel;
    private int adHeight;
    private boolean touchStartedInside;
    private BitmapBuffer dialogBackup;
    private int stockLevelUpCost;
    private boolean subKeyPressed;
    private int stageTimer;
    private BitmapBuffer numberSheet;
    private boolean exitRequested;
    private boolean wideLayout;
    private boolean showMarks;
    private boolean helpShown;
    private boolean waitingForKey;
    private boolean dragScrolling;
    private boolean demoMode;
    private boolean textInputActive;
    private boolean replayMode;
    private boolean inputBlocked;
    private BitmapBuffer mapSheet;
    private int speechTimer;
    private int turn;
    private boolean bossAlive;
    private int comboCount;
    private int highScore;
    private int baseHp;
    private int maxBaseHp;
    private int elapsedTurns;
    private boolean autoPlay;
    private int selectedStage;
    private boolean clockVisible;
    private boolean subKeysEnabled;
    private boolean screenSleepEnabled;
    private int restoreCount;
    private int mapUnitType;
    private int mapUnitLevel;
    private int[] keyMap;
    private int[] unitPrices;
    private int[][] bulletData;
    private int[][] effectData;
    private int[][] routeMap;
    private int[] enemySpeeds;
    private int[] touchHoldFrames;
    private int[] buttonXs;
    private int[] buttonYs;
    private ReservedBaseD gameData;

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
        int count = unlockedStages[mapCursorY];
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
        boolean[] buttonEnabled = this.buttonEnabled;
        // A repeated down for a pointer already active only updates its position.
        if (buttonEnabled[pointer]) {
            return;
        }
        buttonEnabled[pointer] = true;
        touchStartX[pointer] = touchX[pointer];
        touchStartY[pointer] = touchY[pointer];
        touchMoved[pointer] = false;
        touchStartedInside = false;
        subKeyPressed = false;
        if (pointer == 0) {
            downX = touchX[pointer];
            downY = touchY[pointer];
            frameStartMs = System.currentTimeMillis();
            velocityX = 0;
            velocityY = 0;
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
            placeTower(this.touchX[pointer], this.touchY[pointer], pointer);
        }
    }

    /**
     * Key handling is the same as for map level-up: 1 confirms, 7 and 15 close, and 4 and 5
     * toggle. Any other key only clears keyHandled and skips handleMenuBack.
     */
    private void handleOptionKeyAlt(int key) {
        if (key != 1) {
            if (key != 7 && key != 15) {
                if (key != 4 && key != 5) {
                    keyHandled = false;
                    return;
                }
                yesSelected ^= true;
                return;
            }
        } else if (yesSelected) {
            setLabels("", "");
            int funds = gold;
            int cost = this.stockLevelUpCost;
            // When funds are short nothing is deducted and the level stays unchanged.
            if (funds < cost) {
                altRequestFlush();
                drawMessage("\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093\uff01", 116);
                flushPendingInput();
                setLabels("", "");
                waitForConfirmKey();
            } else {
                int[] row = altUnits[stockRow];
                int column = stockColumn;
                // The low 8 bits (unit type) are kept. Example: cell 0x205 at level 2 becomes
                // 0x305.
                int otherBits = row[column] & ~0xf00;
                // bits 8-11 of a unit cell hold its level
                row[column] = stockUnitLevel + 1 << 8 | otherBits;
                gold = funds - cost;
                altRequestFlush();
                drawMessage("LV\u30a2\u30c3\u30d7\u3055\u305b\u307e\u3057\u305f\uff01", 116);
                flushPendingInput();
                drawStage();
                waitForConfirmKey();
                showStockUnitName(stockUnitInfo[altUnits[stockRow][stockColumn] & 0xff][0] + "(LV"
                        + ((altUnits[stockRow][stockColumn] & 0xf00) >> 8) + ")");
            }
        }
        handleMenuBack();
    }

    /**
     * Example: value 5 and extra 2 pack to 0x105. On layer 1 this is stored as 0x41400. Value must
     * fit in 7 bits and extra in 3 bits, or the result spills into the neighbouring layer's bits.
     */
    private void setStageCell(int x, int y, int value, int extra) {
        // each cell packs three 10-bit layers, selected by memoSlot
        int packed = value | extra << 7;
        int layer = this.memoSlot;
        if (layer == 0) {
            int[][][] world = memoUnits[stageIndex];
            int stage = this.currentStageId;
            // Only the stage index modulo 10 selects the stage within world.
            world[stage % 10][y][x] &= ~0x3ff;
            world[stage % 10][y][x] |= packed;
        }
        if (layer == 1) {
            packed <<= 10;
            int[][][] world = memoUnits[stageIndex];
            int stage = this.currentStageId;
            world[stage % 10][y][x] &= ~0xffc00;
            world[stage % 10][y][x] |= packed;
        }
        if (layer == 2) {
            int[][][] world = memoUnits[stageIndex];
            int stage = this.currentStageId;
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
    private void waitForConfirmKey() {
        waitingForKey = true;
        waitFrames(-1);
        resetInput();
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
        addButton(22, 8, adHeight + 244, 38, 26, false, rotateLabel(orientation));
        addButton(21, 48, adHeight + 244, 38, 26, false, "\u30dc\u30bf\u30f3\n \u914d\u7f6e");
        addButton(18, 88, adHeight + 244, 38, 26, false, menuLabel());
        addButton(0, 60, adHeight + 286, -1, -1, true, "");
        addButton(1, 60, adHeight + 326, -1, -1, true, "");
        addButton(2, 14, adHeight + 308, -1, -1, true, "");
        addButton(3, 106, adHeight + 308, -1, -1, true, "");
    }

    /**
     * This uses the same height formula as drawMessage. Example: one newline gives height 44 and
     * y 98.
     */
    private void drawMessage(String message) {
        int lines = 0;
        for (int i = 0; i < message.length(); i++) {
            if (message.charAt(i) == '\n') {
                lines++;
            }
        }
        drawMessage(message, (240 - (lines * 16 + 28)) / 2);
    }

    private void drawText(String text, int y, boolean centered) {
        drawTextWithWidth(text, y, measureText(text), centered);
    }

    /**
     * Low 8 bits hold the unit type and bits 8-11 its level.
     */
    private void drawMapCursor() {
        int cell = cellTypes[cursorRow][cursorColumn];
        drawUnitRange(cell & 0xff, (cell & 0xf00) >> 8, true);
    }

    /**
     * Blocks the calling thread, polling keys every 15 ms. The screen is copied to dialogBackup
     * first and drawn back after, so the dialog leaves no trace. The answer defaults to no.
     */
    private boolean runYesNoDialog() {
        dialogOpen = true;
        yesSelected = false;
        savedLabelSlot1 = new String(leftLabelText);
        savedLabelSlot2 = new String(rightLabelText);
        BitmapBuffer backup = dialogBackup = BitmapBuffer.create(getWidth(), getHeight());
        new GameCanvas(backup).drawImage(screenBuffer, 0, 0);
        setSoftKey(1, "");
        setSoftKey(2, "");
        redrawSoftKeys();
        redrawSoftKeys();
        painter.beginOverlay(12);
        drawConfirmDialog();
        // Waits for every key to be released, so the key that opened the dialog cannot answer it.
        while (pollKeys() != 0) {
            sleepQuietly(15L);
        }
        // Bit 2 confirms the current choice, and bits 0x10 and 0x20 flip it.
        while ((pollKeys() & 2) == 0) {
            if ((pollKeys() & 0x10) == 0 && (pollKeys() & 0x20) == 0) {
                sleepQuietly(15L);
                continue;
            }
            yesSelected ^= true;
            drawConfirmDialog();
            while (pollKeys() != 0) {
                sleepQuietly(15L);
            }
        }
        resetInput();
        restoreScreen();
        cooldown = 3;
        new GameCanvas(screenBuffer).drawImage(dialogBackup, 0, 0);
        painter.endOverlay(3);
        // In mode -4 the labels are not restored, and declining goes back to the game-over state.
        if (mode != -4) {
            setSoftKey(1, savedLabelSlot1);
            setSoftKey(2, savedLabelSlot2);
            redrawSoftKeys();
        } else if (!yesSelected) {
            resumeGameOver();
        }
        // dialogOpen is cleared before the action runs, so the action's touches and buttons are
        // handled normally.
        dialogOpen = false;
        if (yesSelected) {
            prepareConfirmedAction();
            runConfirmedAction();
        }
        return yesSelected;
    }

    private void storeRestorePoint() {
        buttonSubLabels[findIndexOf(6)] = getRestoreLabel();
        // The settings backup runs only when BoeiU.autoBackup is set.
        if (BoeiU.autoBackup) {
            activity.backupSettings();
        }
    }

    /**
     * stage packs world * 10 + index, so 23 means world 2, stage 3. Shows "-----" when the index
     * is past the world's stage count or the record is 0.
     */
    private String getPastBest(int stage) {
        int world = stage / 10;
        int index = stage % 10;
        if (index < unlockedStages[world] && stageRecords[world][index] != 0) {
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

    private boolean isPlayMode() {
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
        updateCursor(this.touchX[pointer], touchY[pointer], pointer);
    }

    /**
     * Key 1 acts only when yes is selected. Keys 7 and 15 close without acting, and keys 4 and 5
     * flip yes/no and keep the dialog open. Any other key only clears keyHandled and skips
     * updateMenu.
     */
    private void onScreen30Key(int key) {
        if (key != 1) {
            if (key != 7 && key != 15) {
                if (key != 4 && key != 5) {
                    keyHandled = false;
                    return;
                }
                yesSelected ^= true;
                return;
            }
        } else if (yesSelected) {
            setLabels("", "");
            int levelsGained = 0;
            // Keeps levelling the unit one step at a time until it reaches the spec's level cap in
            // column 5 or funds run out. Each step pays the cost for the level just left.
            do {
                int funds = this.funds;
                int cost = mapLevelUpCost;
                // With disqualified the cost is still subtracted, so funds may go below zero.
                if (funds < cost && !disqualified) {
                    break;
                }
                int[] row = cellTypes[cursorRow];
                int column = this.cursorColumn;
                row[column] = row[column] & ~0xf00 | mapUnitLevel + 1 << 8;
                this.funds = funds - cost;
                requestFlush();
                drawMessage("LV\u30a2\u30c3\u30d7\u4e2d\uff01(LV" + (mapUnitLevel + 1) + ")", 116);
                flushPending();
                sleepQuietly(150);
                // The level is read back from the cell so that the next cost is computed for the
                // new level.
                int level = mapUnitLevel = (cellTypes[cursorRow][this.cursorColumn] & 0xf00) >> 8;
                mapLevelUpCost = upgradeCost(mapUnitType, level);
                levelsGained++;
            } while (mapUnitLevel < unitParams[mapUnitType][5]);
            requestFlush();
            drawMessage(levelsGained > 0
                    ? "LV" + mapUnitLevel + "\u307e\u3067\u3001\u30a2\u30c3\u30d7\u3055\u305b\u307e\u3057\u305f\uff01"
                    : "LV\u30a2\u30c3\u30d7\u3057\u307e\u305b\u3093\u3067\u3057\u305f\uff01", 116);
            flushPending();
            drawMap();
            waitForConfirmKey();
            showStockUnitName(unitDescriptions[cellTypes[cursorRow][this.cursorColumn] & 0xff][0] + "(LV"
                    + ((cellTypes[cursorRow][this.cursorColumn] & 0xf00) >> 8) + ")");
        }
        updateMenu();
    }

    /**
     * Scans all 80 enemy slots and skips type 12. Positions are stored times 100, and the grid
     * cell is 20 px. An enemy is marked only when its y lies 6 to 10 px into a cell row, and the
     * mark goes one row lower (row + 1), so cells needs at least 11 rows and 12 columns. Example:
     * x 3500, y 12800 gives px 35, py 128 and offset 8, so row 7 is marked in columns 1 and 2.
     */
    private void markOccupied(boolean[][] cells) {
        for (int enemy = 0; enemy < 80; enemy++) {
            if (waveUnitKind[enemy] != 12) {
                int px = waveUnitX[enemy] / 100;
                int py = waveUnitY[enemy] / 100;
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
    private void waitFrames(int timeout) {
        waitingForKey = true;
        int frames = timeout / 15;
        stopLoopTimer(1);
        // Waits for bit 2 to be released first, so a key still held from before does not end the
        // wait at once.
        while ((pollKeys() & 2) != 0) {
            sleepQuietly(15);
        }
        while ((pollKeys() & 2) == 0) {
            sleepQuietly(15);
            if (timeout != -1 && --frames == 0) {
                break;
            }
        }
        restoreScreen();
        stopLoopTimer(1);
        startLoopTimer(1);
        resetInput();
        waitingForKey = false;
    }

    /**
     * 75 is returned only on the wide layout with no menu, text input or 0x400 flag. It applies to
     * buttons 5-12 whose label is missing, multi-line or wider than 24 px.
     */
    private int fontPercent(int button) {
        if (wideLayout && !menuOpen && !textInputActive && (flags2 & 0x400) == 0 && isReady()) {
            int labelIndex = getButtonLabelIndex(button);
            if (labelIndex >= 0 && textBuffers[labelIndex].indexOf("\n") < 0
                    && measureText(new String(textBuffers[labelIndex])) <= 24) {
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
    private void drawMessage(String message, int y) {
        int lines = 0;
        for (int i = 0; i < message.length(); i++) {
            if (message.charAt(i) == '\n') {
                lines++;
            }
        }
        int width = measureText(message) + 24;
        int height = lines * 16 + 28;
        int x = (240 - width) / 2;
        drawRect(x, y, width, height);
        drawRect(x, y, width, height, Color.rgb(255, 255, 0));
        drawTextAt(message, x + 12, y + 8, Color.rgb(255, 255, 255));
    }

    /**
     * The row is mapped through settingOrder. Unknown settings draw a blank label and value.
     */
    private void drawMenuItem(int row, int y) {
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
                value = settingText();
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
                label = remainingHours(0) <= 20 ? "\u5e83\u544a\u975e\u8868\u793a" : "\u5e83\u544a\u975e\u8868\u793a\u4e2d";
                value = isTimerExpired(0) ? "\u5f8c" + getAdHiddenTimeLabel(0) : "\u3059\u308b";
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
        drawButton(128, y, 80, 22, row + 7, value);
    }

    /**
     * Cells are 20 px. The range circle is centred 10 px right of and 30 px below the cell's
     * top-left corner. Units with no range that are line units get lines running to the screen
     * edges at 0 and 240.
     */
    private void drawUnitRange(int unitType, int level, boolean showRange) {
        int x = cursorColumn * 20;
        int y = cursorRow * 20;
        drawThickRect(x, y + 19, 19, 20, Color.rgb(255, 255, 0), 2);
        if (unitType != 0 && showRange) {
            int range = getUnitRange(unitType, level);
            if (range > 0) {
                painter.setColor(Color.rgb(255, 255, 0));
                GameCanvas canvas = painter;
                x += 10;
                y += 30;
                int width;
                int height = width = range * 2;
                canvas.drawArc(x - range, y - range, width, height, 0, 360);
            } else if (isSpecialType(unitType)) {
                int centerX = x + 10;
                int rgb = Color.rgb(255, 255, 0);
                int endX = centerX;
                drawAnimatedLine(centerX, y + 28, endX, 0, rgb, 2);
                drawAnimatedLine(centerX, y + 32, endX, 240, Color.rgb(255, 255, 0), 2);
                y += 30;
                int rgb1 = Color.rgb(255, 255, 0);
                int endY = y;
                drawAnimatedLine(x + 8, y, 0, endY, rgb1, 2);
                drawAnimatedLine(x + 12, y, 240, endY, Color.rgb(255, 255, 0), 2);
            }
        }
    }

    private void drawTwoValues(String left, String right, int y) {
        drawTextRight(left, 96, y);
        drawTextRight(right, 220, y);
    }

    /**
     * Flags are set before writing. Labels are put back only in modes 23 and 24, and every other
     * mode leaves through updateMenu.
     */
    private void saveGame() {
        String leftLabel = this.leftLabel;
        String rightLabel = this.rightLabel;
        setLabels("", "");
        requestFlush();
        drawMessage("\u4fdd\u5b58\u4e2d\u2026", 116);
        flushPending();
        finished = true;
        unsavedChanges = false;
        saveStageData();
        saveStage();
        requestFlush();
        drawMessage("\u4fdd\u5b58\u3057\u307e\u3057\u305f\uff01", 116);
        flushPending();
        waitForConfirmKey();
        int currentMode = mode;
        if (currentMode != 23 && currentMode != 24) {
            updateMenu();
        } else {
            setLabels(leftLabel, rightLabel);
        }
    }

    private String getRemainingRecord(int stage) {
        if (getStageRecordType(stage) == 1) {
            return "\u9054\u6210LV";
        }
        return "\uff78\uff98\uff71\u6642\u306e\u6b8b\u8cc7\u91d1";
    }

    /**
     * A puzzle stage gives its last wave (record type 2). With handicap on, each play past the second (past
     * the third in editing) lowers the target by 2, by at most 15 in total. Example: 7 plays in
     * mode 2 lower it by 10. Fewer plays than that offset give a negative bonus, which raises the
     * target.
     */
    private int requiredLevel(int stage) {
        if (getStageRecordType(stage) == 1) {
            int plays;
            int bonus;
            if (mode == 2) {
                if (!easyModeOption) {
                    bonus = 0;
                } else {
                    plays = playCounts[mapCursorY][stage % 10] - 2;
                    bonus = plays * 2;
                }
            } else if (!easyModeRun) {
                bonus = 0;
            } else {
                plays = playCounts[stageIndex][stage % 10] - 3;
                bonus = plays * 2;
            }
            int capped = bonus >= 15 ? 15 : bonus;
            return stageTargets[stage / 10][stage % 10] - capped;
        }
        return getLastWave(stage);
    }

    /**
     * Calibration offsets are given for x 40, 120 and 200. They are held flat outside that span
     * and blended linearly inside it, with integer division truncating. Example: x 80 uses the
     * mean of offsets 0 and 1.
     */
    private int adjustForCurve(int x) {
        int offset;
        if (x < 40) {
            offset = this.offsetsX[0];
        } else {
            int weightedNext;
            int prevValue;
            int prevWeight;
            // interpolate between the three calibration points at 40, 120 and 200
            if (x < 120) {
                int[] calibration = this.offsetsX;
                weightedNext = calibration[1] * (x - 40);
                prevValue = calibration[0];
                prevWeight = 120 - x;
                offset = (weightedNext + prevValue * prevWeight) / 80;
            } else if (x >= 200) {
                offset = this.offsetsX[2];
            } else {
                int[] calibration = this.offsetsX;
                weightedNext = calibration[1] * (200 - x);
                prevValue = calibration[2];
                prevWeight = x - 120;
                offset = (weightedNext + prevValue * prevWeight) / 80;
            }
        }
        return x - offset;
    }

    private boolean isMenuMode() {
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
        buttonEnabled[pointer] = false;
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


	private static final int ACTION_BUILD = 1;
	private static final int ACTION_CONFIRM = 4;
	private static final int ACTION_CANCEL = 5;

	private static final int MODE_CONT = 24;

	private int lastStage;
	private boolean slot7Shown;
	private boolean isMenuOpen;
	private boolean slot8Shown;
	private boolean slot9Shown;
	private boolean dirty2;
	private boolean slot10Shown;
	private boolean hasTimeLimit;
	private String statusLabel;
	private int sellCounter;
	private String saveName;
	private String menuTitle;
	private int rows;
	private int maxCount;
	private boolean confirmed3;
	private boolean hasTimer;
	private BitmapBuffer iconB;
	private int helpStep;
	private int adPaddingY;
	private int altSaleCount;
	private int animCount2;
	private int statusX;
	private int bottomEdge;
	private boolean initAdvance;
	private boolean fxOn;
	private boolean hasHitRect;
	private int rowIndex;
	private boolean busy2;
	private int columnCount;
	private boolean altLayout;
	private boolean flagX2;
	private boolean inDebt;
	private int spawnCount2;
	private boolean hidden;
	private boolean insideUpdate;
	private long gameStartTime;
	private boolean flagX;
	private int extendCount;
	private int[][] cellMarks;
	private int[][][][] spriteTable;
	private int[][][][] effectTable;
	private StringBuffer textBuffer;
	private int[] stageCounts;
	private int[] cellXBase;

	private void onScreen31Key(int state) {
		if (state == ACTION_BUILD) {
			if (yesSelected) {
				setLabels("", "");

				if (checkBattleEnd()) {
					return;
				}

				// earnedMoney can be negative, so the sale is refused when it would drive
				// spawnCount below zero. Once disqualified is set, this check is skipped.
				if (funds + earnedMoney < 0
						&& !disqualified) {
					// 資金不足
					requestFlush();
					showMessage("資金が足りません！", 116);
					flushPending();
					drawMap();
					refreshBoard();
				} else {
					// Only the low byte, the unit type, is cleared; the upper bits of the cell
					// stay. The sale always falls through to resetInput below.
					cellTypes[cursorRow][cursorColumn] &= ~0xff;
					funds += earnedMoney;

					copyBoardStats();
					countItemTypes();

					requestFlush();
					showMessage("売却しました！", 116);
					flushPending();
					drawMap();
					refreshBoard();
					if (bestLevel >= 1) {
						bonusCount++;
					}
					sellCounter = 0;
				}
			}
		} else if (state == ACTION_CONFIRM || state == ACTION_CANCEL) {
			yesSelected = !yesSelected;
			return;
		} else if (state != 7 && state != 17) {
			keyHandled = false;
			return;
		}

		updateMenu();

	}

	/**
	 * Units whose kind is 12 are skipped. Positions are stored at 100 times pixel scale, and
	 * columns start at x=10. For example, cellX=2500 and cellY=2700 give px=25 and py=27, so col
	 * is 0, the offset is 7, and row 1 is recorded as row 2. The row can reach 10 after the
	 * increment, so occupied needs 11 rows of at least 12 columns.
	 */
	private void markVisibleCells(boolean[][] occupied) {
		for (int i = 0; i < 80; i++) {
			if (unitKind[i] != 12) {
				int px = cellX[i] / 100;
				int py = cellY[i] / 100;
				int offset = py % 20;
				// マスの境目付近にいるユニットだけ、その下の行に記録
				if (6 <= offset && offset <= 10) {
					int col = (px - 10) / 20;
					int row = py / 20;
					if (col < 12 && row < 10) {
						row++;
						boolean[] line = occupied[row];
						line[col] = true;
						// 横方向にまたがっていれば隣のマスも
						if (px % 20 != 10 && col < 11) {
							col++;
							line[col] = true;
						}
					}
				}
			}
		}
	}

	private int noneCode(int n) {
		return -1;
	}

	private void emptyHook() {

	}

	/**
	 * The 20x24 frame is taken from column p, in row 0 or row 1. The blink bit of enemyAnimFrame
	 * depends on actionType: 0x10 for 0, 8 for 1, 2 for 4, 1 for 5 and 6, and 4 otherwise.
	 */
	private void drawNextPiece(int p, int x, int y) {
		int poffy = 0;
		if ((enemyAnimFrame & 4) != 0) {
			poffy = 1;
		}
		if (actionType == 0) {
			if ((enemyAnimFrame & 0x10) != 0) {
				poffy = 1;
			} else {
				poffy = 0;
			}
		} else if (actionType != 1) {
			if (actionType != 4) {
				if (actionType == 5 || actionType == 6) {
					if ((enemyAnimFrame & 1) != 0) {
						poffy = 1;
					} else {
						poffy = 0;
					}
				}
			} else {
				if ((enemyAnimFrame & 2) != 0) {
					poffy = 1;
				} else {
					poffy = 0;
				}
			}
		} else {
			if ((enemyAnimFrame & 8) != 0) {
				poffy = 1;
			} else {
				poffy = 0;
			}
		}
		this.canvas.drawRegion(this.iconB, x, y, p * 20, poffy * 24, 20, 24);
	}

	/**
	 * The low byte of a altUnits entry holds the type and bits 8-11 hold a count. For example,
	 * 0x305 gives type 5 and count 3.
	 */
	private void redrawCurrentCell() {
		// カーソル位置のマスを強調表示
		int p = altUnits[cursorY][cursorX];
		highlightCell(p & 0xff, (p & 0xf00) >> 8, true);
	}

	private void drawLabeledValue(String bol1, String bol2, int boaa) {
		drawTextRight(bol1, 96, boaa);
		drawTextRight(bol2, 220, boaa);
	}

	private void altSaveGame() {
		setLabels("", "");
		altRequestFlush();
		drawCenteredText("保存中…", 116);
		flushPendingInput();
		// hasSaveData is set and dirty2 is cleared before saveGameState runs.
		hasSaveData = true;
		dirty2 = false;
		saveGameState();
		altRequestFlush();
		drawCenteredText("保存しました！", 116);
		flushPendingInput();
		waitForInput();
		handleMenuBack();
	}

	private String getRestoreLabel() {
		String boat = "";
		switch (restoreState) {
			case 0:
				boat = "実行";
				break;
			case 2:
				boat = "完了";
				break;
			case 1:
				boat = "実行中…";
				break;
			default:
				break;
		}
		return boat;
	}

	/**
	 * The deduction is twice the level count minus 2 (mode 100) or minus 3 (other modes), capped
	 * at 10 but with no lower bound. A negative total therefore raises the result. For example, a
	 * count of 5 in mode 100 deducts 6, and a count of 8 deducts 10 instead of 12.
	 */
	private int computeDeduction(int v) {
		int n = 0;
		int total = 0;
		if (mode == 100) {
			if (!altUnlimitedFundsOption) {
				total = 0;
			} else {
				n = stageStartCounts[v] - 2;
				total = n * 2;
			}
		} else {
			if (!busy) {
				total = 0;
			} else {
				n = stageStartCounts[v] - 3;
				total = n * 2;
			}
		}
		if (total >= 10) {
			total = 10;
		}
		total = m1Value(v) - total;
		return total;
	}

	private int m1Value(int v) {
		return cellPositions[v][1];
	}

	/**
	 * Linear interpolation through buttonY[0] at py=40, buttonY[1] at 120 and buttonY[2] at 200,
	 * held flat outside that range. For example, py=80 with buttonY[0]=0 and buttonY[1]=8 gives
	 * v=4 and returns 76. The division truncates toward zero.
	 */
	private int curveOffset(int py) {
		int v = 0;
		if (py < 40) {
			v = buttonY[0];
		} else if (py < 120) {
			v = (buttonY[1] * (py - 40) + buttonY[0] * (120 - py)) / 80;
		} else if (py < 200) {
			v = (buttonY[1] * (200 - py) + buttonY[2] * (py - 120)) / 80;
		} else {
			v = buttonY[2];
		}
		// 縦方向の補正
		py = py - v;
		return py;
	}

	private boolean canPass(int px, int py) {
		if (dragging) {
			return false;
		}
		if (busy2) {
			return true;
		}
		if (animCount > 0 && ghostCount == mode) {
			return false;
		}
		if (baseCost > 0 && activeMode == mode) {
			return false;
		}
		if ((mode == 0 || mode == 1) && backPending
				&& inRect(boardX, boardX + boxWidth, boardY, boardY + boardHeight, px, py)) {
			return false;
		}
		if (hasHitRect && inRect(boardX, boardX + boxWidth, boardY, boardY + boardHeight, px, py)) {
			return false;
		}
		return true;
	}

	private void playEffectA() {
		if (seVolume > 0) {
			// The volume step is multiplied by 10, so 5 plays at 50. A step of 0 or less pauses
			// instead.
			dialog.setVolume(seVolume * 10);
			dialog.play();
		} else {
			dialog.pause();
		}
	}

	private void handleOptionKey(int key) {
		if (key == ACTION_BUILD) {
			if (yesSelected) {
				setLabels("", "");
				// Unlike onScreen31Key, there is no disqualified bypass here; funds are always
				// checked.
				if (gold + requiredGold >= 0) {
					altUnits[cursorY][cursorX] &= ~0xff;
					gold += requiredGold;
					rotate();
					countSpecialTiles();
					altRequestFlush();
					drawMessage("売却しました！", 116);
					flushPendingInput();
					drawStage();
					waitForInput();
					if (countdown >= 1) {
						altSaleCount++;
					}
					actionCounter = 0;
				} else {
					// 資金不足
					altRequestFlush();
					drawMessage("資金が足りません！", 116);
					flushPendingInput();
					drawStage();
					waitForInput();
				}
			}
		} else if (key == ACTION_CONFIRM || key == ACTION_CANCEL) {
			yesSelected = !yesSelected;
			return;
		} else if (key != 7 && key != 17) {
			keyHandled = false;
			return;
		}

		handleMenuBack();

	}

	private void finishStage(boolean cleared) {
		// isMenuOpen keeps the value passed in, before an expired timer forces cleared to true.
		isMenuOpen = cleared;
		if (isTimerExpired(0)) {
			cleared = true;
		}
		painter.resetState();
		activity.onGameEnd(cleared);
		ghostCount = -1;
		flagX = true;
		restartStage();
	}

	private boolean blockedAt(int n) {
		return false;
	}

	private void drawFrame(int x, int y, int w, int h) {
		fillBox(x, y, w, h, Color.rgb(0, 0, 0));
		w -= 1;
		h -= 1;
		for (int c = 0; c < h; c++) {
			// The gray runs from 64 at the top row down toward about 37 at the bottom. Because w
			// and h are reduced by one first, the black fill stays visible as a one-pixel right
			// and bottom edge.
			int col = 3200 / (50 + c * 35 / (h - 1));
			fillBox(x, y + c, w, 1, Color.rgb(col, col, col));
		}
	}

	/**
	 * This uses the same frame layout as drawNextPiece, but the bit of altTickCount is chosen by
	 * rotateCount: 8 for 1, 2 for 4, 16 for 0, and 4 otherwise.
	 */
	private void drawChoice(int p, int x, int y) {
		int poffy = 0;
		if ((altTickCount & 4) != 0) {
			poffy = 1;
		} else {
			poffy = 0;
		}
		if (rotateCount == 1) {
			if ((altTickCount & 8) != 0) {
				poffy = 1;
			} else {
				poffy = 0;
			}
		} else {
			if (rotateCount == 4) {
				if ((altTickCount & 2) != 0) {
					poffy = 1;
				} else {
					poffy = 0;
				}
			} else {
				if (rotateCount == 0) {
					if ((altTickCount & 16) != 0) {
						poffy = 1;
					} else {
						poffy = 0;
					}
				}
			}
		}
		canvas.drawRegion(this.mainSprite, x, y, p * 20, poffy * 24, 20, 24);
	}

	private void highlightCell(int col, int count, boolean selected) {
		// カーソルを表示
		int px = cursorX * 20;
		int py = cursorY * 20;
		drawThickRect(px, py + 19, 19, 20, Color.rgb(255, 255, 0), 2);
		if (col != 0 && selected) {
			int c = computeScaled(col, count);
			if (c > 0) {
				canvas.setColor(Color.rgb(255, 255, 0));
				// The circle is centered at (px+10, py+30) with radius c, and it is drawn only
				// when computeScaled returns a positive value.
				canvas.drawArc(px + 10 - c, py + 30 - c, c * 2, c * 2, 0, 360);
			}
		}
	}

	private void drawShadowText(String text, int x, int y, int textColor, int shadowColor) {
		// 影描画
		drawTextAt(text, x + 1, y + 1, shadowColor);
		drawTextAt(text, x, y, textColor);
	}

	private void setTimeLimit(int maxTime, int hours, String title, String msg) {
		int _t = hours;
		if (mode == -4) {
			setSoftKey(1, "");
			setSoftKey(2, "");
			redrawSoftKeys();
		} else {
			// Extra hours are added only when the timer is expired and at most 3 hours remain.
			if (isTimerExpired(maxTime) && remainingHours(maxTime) <= 3) {
				_t += remainingHours(maxTime);
			}
		}
		maxCost = maxTime;
		lastStage = _t;
		// Only the literal "<hours>時間" is rewritten, so the texts must contain exactly that form
		// for the extended hours to show.
		statusLabel = replaceAll2(title, (hours + "時間"), (_t + "時間"));
		statusText = replaceAll2(msg, (hours + "時間"), (_t + "時間"));
		hasTimeLimit = true;
	}

	private String settingText() {
		return brightness == 0 ? "端末設定" : "しない";
	}

	/**
	 * n is split into tens and units; for example, 23 reads stageSpawnIntervals[2][3].
	 */
	private int getSpawnInterval(int n) {
		return this.stageSpawnIntervals[n / 10][n % 10];
	}

	private int scaledPrice(int p) {
		int price = unitParams[p][0];
		if (puzzleMode && isCity(p)) {
			// In puzzle mode a city unit costs three times the base
			// price.
			price *= 3;
		}
		return price;
	}

	private boolean hasItem(int col) {
		int t = unitListPage * 4 + col;
		return canMoveTo(unitListTypeAt(t));
	}

	private void playEffectB() {
		if (seVolume > 0) {
			dialog.setVolume(seVolume * 10);
			dialog.play();
		} else {
			dialog.pause();
		}
	}

	private void emptyCallback() {

	}

	private int emptyCode(int n) {
		return -1;
	}

	private void fillBox(int px, int py, int pw, int ph, int color) {
		painter.setColor(color);
		painter.fillRect(px, py, pw, ph);
	}

	/**
	 * Each image covers one 240-pixel half. In portrait, a y of 240 or more reads the lower half
	 * with 240 subtracted from the source y, and the destination is shifted up by bottomEdge. In
	 * landscape, an x of 240 or more reads bottomSheet, and the destination is shifted left by
	 * helpIndex.
	 */
	private void drawTile(int px, int srcx, int w, int h) {
		if (isPortrait) {
			// 縦画面
			if (srcx >= 240) {
				if (adPaddingY > 0) {
					painter.drawRegion(this.andBaseImage, px, srcx - this.bottomEdge, px, srcx - this.bottomEdge - 240, w, h);
				}
			} else {
				if (adHeight > 0) {
					painter.drawRegion(this.andBaseImage, px, srcx - this.bottomEdge, px, srcx, w, h);
				}
			}
		} else {
			// 横画面
			if (px >= 240) {
				painter.drawRegion(this.bottomSheet, px - helpIndex, srcx, px - helpIndex - 240, srcx, w, h);
			} else {
				painter.drawRegion(this.arrowImage, px - helpIndex, srcx, px, srcx, w, h);
			}
		}
	}

	private void showResults() {
		setLabels("OK", "");
		drawFrame(4, 24, 232, 212);
		drawCenteredText("ステージ" + (menuTop + 1), 36);

		if (getStageRecordType(currentStageId) == 1) {
			if (stageRecords[stageIndex][menuTop] != 0) {
				drawText("これまでの最高記録：レベル" + stageRecords[stageIndex][menuTop], 40, 64);
			} else {
				drawText("これまでの最高記録：--", 40, 64);
			}
			drawText("今回の記録　　　　：レベル" + bestLevel, 40, 80);

			if (disqualified || easyModeRun) {
				drawCenteredText("今回は成績は残りません…", 110, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			} else {
				// A stored best of 0 means no record yet, so any result counts as new. The
				// compared value is bestLevel here and spawnCount in the other branch.
				if (stageRecords[stageIndex][menuTop] == 0 || stageRecords[stageIndex][menuTop] < this.bestLevel) {
					drawCenteredText("おめでとうございます！\n新記録を達成しました！", 110,
							Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
				} else {
					drawCenteredText("記録更新はなりませんでした…", 110, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				}
			}
		} else {
			if (!lastRunCleared) {
				if (stageRecords[stageIndex][menuTop] != 0) {
					drawText("これまでの最高記録：" + stageRecords[stageIndex][menuTop], 40, 64);
				} else {
					drawText("これまでの最高記録：----", 40, 64);
				}
				drawText("今回の記録　　　　：----", 40, 80);
				drawCenteredText("記録更新はなりませんでした…", 110, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			} else {
				if (stageRecords[stageIndex][menuTop] != 0) {
					drawText("これまでの最高記録：" + stageRecords[stageIndex][menuTop], 40, 64);
				} else {
					drawText("これまでの最高記録：--", 40, 64);
				}
				drawText("今回の記録　　　　：" + funds, 40, 80);

				if (disqualified || easyModeRun) {
					drawCenteredText("今回は成績は残りません…", 110, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				} else {
					if (stageRecords[stageIndex][menuTop] == 0 || stageRecords[stageIndex][menuTop] < this.funds) {
						drawCenteredText("おめでとうございます！\n新記録を達成しました！", 110,
								Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
					} else {
						drawCenteredText("記録更新はなりませんでした…", 110, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
					}
				}
			}
		}
		drawUnitIcon(5, 80, 154);
		drawUnitIcon(7, 110, 154);
		drawUnitIcon(16, 140, 154);
		drawCenteredText("OKで次へ進みます。\n" + (finished ? "注意！セーブデータは消えます！" : ""), 194);
	}

	private void drawTitleText(String text, int y, int color, int shadowColor) {
		// Centering assumes a 240-pixel width; text 100 pixels wide starts at x=70.
		int x = (240 - measureText(text)) / 2;
		drawShadowText(text, x, y, color, shadowColor);
	}

	private void goBack2() {
		mode = MODE_CONT;
		setLabels("", "戻る");
	}

	private String getSubKeyPositionLabel() {
		return (flags2 & 4) != 0 ? "下側" : "上側";
	}

	private int getSellValue2(int n) {
		return cellPositions[n][3];
	}

	/**
	 * This sums t*(1 + 1 + 2 + ... + (n-1)) and scales the result to 5/8. For example, t=100 and
	 * n=3 give 400 and then 250. When n is 1 or less the loop never runs, so s stays t. s*125 is
	 * computed in int before the division.
	 */
	private int upgradeCost(int i, int n) {
		int t = unitParams[i][0];

		int s = t;
		while (--n > 0) {
			s += t * n;
		}

		return s*125/200;
	}

	private boolean flagX(int col) {
		int t = listPage * 4 + col;
		return isValidStep(getRowValue(t));
	}

	private void applyVolume(boolean b) {
		if (bgmVolume > 0 && b) {
			bgmPlayer.setVolume(bgmVolume * 10);
			bgmPlayer.play();
		} else {
			bgmPlayer.pause();
		}
	}

	/**
	 * ボタン4つの表示テキストを更新する。
	 */
	private void updateButtons(String text1, String text2, String text3, String text4) {
		if (confirmed && (hasCursor || helpOpen)) {
			return;
		}
		if (mode == -4) {
			return;
		}
		// In portrait with bit 2 of flags2 set, only modes 0, 1, 4 and 6 update the buttons.
		if (!hasCursor) {
			if (isPortrait) {
				if ((flags2 & 2) != 0) {
					if (mode != 0 && mode != 1 && mode != 4 && mode != 6) {
						return;
					}
				}
			}
		}
		slot7Shown = applySlotLabel(7, text1);
		slot8Shown = applySlotLabel(8, text2);
		slot9Shown = applySlotLabel(9, text3);
		slot10Shown = applySlotLabel(10, text4);
		redrawFunctionButtons();
	}

	private int toScreenX(int n) {
		return n;
	}

	private void drawInitScreen() {
		canvas.setFontSize(12);

		// After all 9 taps the first button becomes "設定". It shows "初期化" only before the first
		// tap, and it is blank in between.
		String bol = calibrationCount >= 9 ? "設定" : calibrationCount == 0 ? "初期化" : "";
		setSoftKey(1, bol);
		setSoftKey(2, "戻る");
		redrawSoftKeys();
		fillRect(0, 0, 240, 240, Color.rgb(64, 64, 64));
		drawCenteredText("9つの□の中心を左上から順にタップ。", 12, Color.rgb(255, 255, 255));
		if (initDone) {
			fillRect(40, 152, 160, 28, Color.rgb(0, 0, 0));
			drawCenteredText("初期化しました。", 160, Color.rgb(255, 255, 255));
		} else {
			if (calibrationCount >= 9) {
				fillRect(10, 144, 220, 44, Color.rgb(0, 0, 0));
				drawCenteredText("完全な調整をしたい場合、画面の向き\nを変えた際には再実行してください。",
						152, Color.rgb(255, 255, 255));
			}
		}
		// タップ済みの点は黄色で塗りつぶす
		for (int i = 0; i < 9; i++) {
			int colRow[] = calibrationTargets[i];
			int cx = colRow[0];
			int cy = colRow[1];
			int col = calibrationCount;
			if (i >= col) {
				fillBox(cx - 5, cy - 5, 10, 10, Color.rgb(255, 255, 255));
			} else {
				fillRect(cx - 5, cy - 5, 10, 10, Color.rgb(255, 255, 0));
			}
			drawTextAt("" + (i + 1), cx - 3, cy + 8, Color.rgb(255, 255, 255));
		}
	}


	private static final String TAG = "MyTrace";
	private boolean started;
	private boolean rightLabelChanged;
	private int rewardHours;
	private int selectedCount;
	private boolean rewardGranted;
	private boolean dialogCancelled;
	private boolean slot11Shown;
	private int fadeStep;
	private boolean slot12Shown;
	private int holdCount;
	private int adInterCount;
	private long lastInterstitialTime;
	private int pressedMask;
	private int repeatKey;
	private int targetX;
	private int targetY;
	private long lastKeyTime;
	private float zoom;
	private int restoreState;
	private int currentPhase;
	private int thisRunLevel;
	private int menuItemCount;
	private String currentLeftTitle;
	private String currentRightTitle;
	private String savedLeftLabel;
	private BitmapBuffer boardImage;
	private String savedRightLabel;
	private volatile boolean quitRequested;
	private int tickLimit;
	private int stepX;
	private int stepY;
	private boolean introShown;
	private int life;
	private float viewWidth;
	private boolean inExitDialog;
	private float viewHeight;
	private float scaleFactor;
	private boolean landscape;
	private boolean landscapeCompact;
	private boolean redrawPending;
	private boolean landscapeFull;
	private int queueSize;
	private boolean landscapeSideKeys;
	private int speed;
	private boolean detailFromBoard;
	private BitmapBuffer spriteSheet;
	private boolean sixButtonLayout;
	private boolean blinking;
	private boolean moved;
	private boolean leftLabelChanged;
	public int rewardSlot;
	private int[][] cellEffects;
	private int[] unitXs;
	private int[] unitYs;
	private boolean[] keyDown;
	private boolean[] keyUp;
	private int[] colors;
	private int[] itemCounts;
	private long[] rewardDeadlines;
	private String[] titles;
	private ReservedBaseC support;

	private void drawExitDialog() {
		if (altLayout) {
			// The box grows 26 px per item and is centred in 240. For 3 items it is 122 px tall
			// and starts at y = 59.
			int i2 = menuItemCount * 26 + 44;
			int i3 = (240 - i2) / 2;
			painter.beginFrame();
			drawFrame(10, i3, 220, i2);
			resetPlayState();
			int i4 = i3 + 14;
			for (int i5 = 0; i5 < menuItemCount; i5++) {
				drawMenuItem(i5, i4);
				i4 += 26;
			}
			i4 += 8;
			drawTitleText("\u203b\uff7d\uff98\uff70\uff8c\uff9f/\uff85\uff8b\uff9e\uff8a\uff9e\uff70\u306f\u518d\u8d77\u52d5\u5f8c\u6709\u52b9",
					i4, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		} else {
			painter.beginFrame();
			drawFrame(10, 80, 220, 80);
			drawTitleText("本当にアプリを終了しますか？", 90, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			resetPlayState();
			drawButton(40, 120, 70, 26, 0);
			drawButton(130, 120, 70, 26, 1);
		}
		painter.endFrame();
	}

	private void drawCreditScreen() {
		String string = "";
		setLabels("OK", "");
		drawFrame(4, 24, 232, 212);
		drawCenteredText("ステージ" + (bottomRow + 1) + " - " + getStageName(bottomRow), 36);
		drawText("これまでの最高記録：" + (bestLevels[bottomRow] == 0 ? "--" : "レベル" + bestLevels[bottomRow]), 40, 64);
		drawText("今回の記録　　　　：レベル" + thisRunLevel, 40, 80);
		String string2;
		int i2;
		int i3;
		// No earlier record (0) counts as a new one. Equalling the best does not.
		if (bestLevels[bottomRow] == 0 || bestLevels[bottomRow] < thisRunLevel) {
			i3 = Color.rgb(255, 255, 0);
			i2 = Color.rgb(0, 0, 0);
			string2 = "おめでとうございます！\n新記録を達成しました！";
		} else {
			i3 = Color.rgb(255, 255, 255);
			i2 = Color.rgb(0, 0, 0);
			string2 = "記録更新はなりませんでした…";
		}
		drawCenteredText(string2, 110, i3, i2);
		drawChoice(4, 80, 154);
		drawChoice(6, 110, 154);
		drawChoice(11, 140, 154);
		drawCenteredText("OKで次へ進みます。\n" + (hasSaveData ? "注意！セーブデータは消えます！" : string), 194);
	}

	private void drawRightAlignedShadow(String text, int x, int y, int color, int shadow) {
		// x is the right edge of the text.
		drawShadowText(text, x - canvas.stringWidth(text), y, color, shadow);
	}

	private void showBackButton() {
		mode = 111;
		setLabels("", "戻る");
	}

	private String getSubKeyLabel() {
		return (flags2 & 2) != 0 ? "しない" : "する";
	}

	private int getUnlockLevel(int x, int y) {
		// Bits 8–15 hold the level. Grids are indexed [row][column], so y comes first.
		return (mapGround[y][x] & 0xFF00) >> 8;
	}

	private int computeTotalCost(final int id, int n) {
		int value;
		int n2 = value = altUnitData[id][0];
		// Total is base × (1 + n(n−1)/2), scaled by 5/8 with truncation. For base 100 and n = 3:
		// 100 + 200 + 100 = 400, so 250. Any n ≤ 1 gives base × 5/8.
		while (--n > 0) {
			value += n2 * n;
		}
		return value * 125 / 200;
	}

	// Stage with air enemies (record +20): hint 5, the enemy order with air kinds, the units that fight air alone.
	private boolean isSecondStage(int n) {
		// n packs a cell as row × 10 + column. For example, 23 is row 2, column 3.
		return stageAirFlags[n / 10][n % 10] == 1;
	}

	private void setBattleMode(boolean play) {
		int volume = bgmVolume;
		// Zero volume stops playback even when play is requested. Volume is scaled by 10, so 5
		// becomes 50.
		if (volume > 0 && play) {
			bgmPlayer.setVolume(volume * 10);
			bgmPlayer.play();
		} else {
			bgmPlayer.pause();
		}
	}

	private void onKeyA(int n) {
		if (n == 0) {
			updateUnits();
		}
	}

	private void setButtonLabels(String string, String string2, String string3, String string4, String string5, String string6) {
		// No labels change while a confirmed help or side-key view is up, in landscape with option
		// bit 2, or in mode -4.
		if ((confirmed && (landscapeSideKeys || helpOpen)) || (!landscapeSideKeys && landscape && (flags2 & 2) != 0) || mode == -4) {
			return;
		}
		if (!sixButtonLayout) {
			updateButtons(string, string2, string3, string4);
			return;
		}
		slot7Shown = applySlotLabel(7, string);
		slot8Shown = applySlotLabel(8, string2);
		slot9Shown = applySlotLabel(9, string3);
		slot10Shown = applySlotLabel(10, string4);
		slot11Shown = applySlotLabel(11, string5);
		slot12Shown = applySlotLabel(12, string6);
		redrawFunctionButtons();
	}

	private int translateKey(int n) {
		if (editMode == 1) {
			return toScreenX(n);
		}
		// Edit mode 1 bypasses these remappings. In the modes listed below, every key 20–25
		// becomes 7.
		switch (mode) {
		case 19:
		case 23:
			switch (n) {
			case 20:
				n = 9;
				break;
			case 21:
				n = 10;
				break;
			case 22:
				n = 11;
				break;
			case 23:
				n = 13;
				break;
			case 24:
				n = 12;
				// Puzzle mode gives keys 24 and 25 different commands.
				if (puzzleMode) {
					n = 17;
				}
				break;
			case 25:
				n = 14;
				if (puzzleMode) {
					n = 8;
				}
				break;
			}
			break;
		case 21:
		case 24:
		case 33:
		case 35:
		case 38:
			switch (n) {
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				n = 7;
				break;
			}
			break;
		}
		return n;
	}

	private void drawTextWithShadow(String string, int n, int n2, int n3, int n4) {
		// The shadow is drawn first at +1,+1 so the main text lands on top.
		drawTextAt(string, n + 1, n2 + 1, n4);
		drawTextAt(string, n, n2, n3);
	}

	private boolean showExitDialog() {
		if (BoeiU.pauseOnDialog) {
			activity.setDialogOpen(true);
		}
		inExitDialog = true;
		yesSelected = true;
		quitRequested = false;
		redrawSoftKeys();
		savedLeftLabel = new String(leftLabelText);
		savedRightLabel = new String(rightLabelText);
		if (altLayout) {
			setSoftKey(1, "OK");
		} else {
			setSoftKey(1, "");
		}
		setSoftKey(2, "");
		redrawSoftKeys();
		// The undimmed screen is copied before dimming so it can be put back unchanged when the
		// dialog is dismissed.
		frameBuffer = BitmapBuffer.create(getWidth(), getHeight());
		new GameCanvas(frameBuffer).drawImage(screenBuffer, 0, 0);
		redrawSoftKeys();
		painter.dim(12);
		drawExitDialog();
		// All keys must be released first, so the key that opened the dialog is not read as an
		// answer.
		while (pollKeys() != 0) {
			sleepQuietly(15L);
		}
		if (altLayout) {
			// This runs until a quit, a cancel or key 0x40. Key 0x80000 toggles bit 0 of
			// brightness, and key 0x100 starts at most one purchase restore.
			while (!quitRequested && !dialogCancelled && (pollKeys() & 0x40) == 0) {
				if ((pollKeys() & 0x80000) != 0) {
					brightness ^= 1;
					buttonSubLabels[2] = settingText();
					drawExitDialog();
					while (pollKeys() != 0) {
						sleepQuietly(15L);
					}
				}
				if ((pollKeys() & 0x100) != 0 && !BoeiU.purchaseBusy) {
					if (restoreState == 0) {
						// restoreState moves from 0 to 1 here. onPurchaseRestore later sets it to
						// 2, so the request is never sent twice.
						++restoreState;
						requestPurchaseRestore();
					}
					drawExitDialog();
					while (pollKeys() != 0) {
						sleepQuietly(15L);
					}
				}
				// touched rows (clearOverlay) act on the UI thread meanwhile
				sleepQuietly(15L);
			}
			while ((pollKeys() & 0x40) != 0) {
				sleepQuietly(15L);
			}
		} else {
			// Left/right keys toggle the yes/no choice until OK is pressed
			while ((pollKeys() & 0x2) == 0) {
				if ((pollKeys() & 0x10) != 0 || (pollKeys() & 0x20) != 0) {
					yesSelected = !yesSelected;
					drawExitDialog();
					while (pollKeys() != 0) {
						sleepQuietly(15L);
					}
				} else {
					sleepQuietly(15L);
				}
			}
		}
		resetInput();
		restoreScreen();
		cooldown = 3;
		// The saved screen and labels are restored only when the game is not quitting.
		if (!quitRequested) {
			new GameCanvas(screenBuffer).drawImage(frameBuffer, 0, 0);
			painter.fadeIn(3);
			setSoftKey(1, savedLeftLabel);
			setSoftKey(2, savedRightLabel);
			redrawSoftKeys();
		}
		inExitDialog = false;
		saveConfig();
		// The alternate layout always returns false. A quit in that layout goes through
		// enterResultState instead of the return value.
		if (altLayout) {
			activity.setDialogOpen(false);
			updateDisplay();
			saveConfig();
			if (quitRequested) {
				enterResultState();
			}
			return false;
		}
		if (!yesSelected) {
			activity.setDialogOpen(false);
		}
		saveConfig();
		return yesSelected;
	}

	private void drawTileBoard() {
		canvas.drawImage(boardImage, 0, 20);
		int frame = capitalHp;
		// Frames 0–19 are 10 px tall strips of the sprite. Other values draw no indicator.
		if (frame >= 0 && frame < 20) {
			canvas.drawRegion(backgroundSprite, 5, 230, 0, frame * 10, 15, 10);
		}
		for (int row = 0; row < mapRowCount; row++) {
			for (int col = 0; col < mapColCount; col++) {
				// The low byte is the unit id, where 0 means an empty cell, and bits 8–11 are the
				// level.
				final int typeId = cellTypes[row][col];
				if ((typeId & 0xFF) != 0) {
					final int id = typeId & 0xFF;
					final int lv = (typeId & 0xF00) >> 8;
					int x = col * 20;
					int y = row * 20;
					fillRect(x, y + 18, 20, 24, Color.rgb(0, 0, 255));
					if (unitParams[id][5] > 1) {
						// Units with more than one level show their level: yellow below the
						// maximum in enemyData[id][5], pink at it.
						drawTextAt("LV" + lv, x + 1, y + 26, lv < unitParams[id][5] ? Color.rgb(255, 255, 0) : Color.rgb(255, 170, 170));
					} else {
						drawTextAt(unitDescriptions[id][2], x + 4, y + 26, Color.rgb(255, 170, 170));
					}
				}
			}
		}
		redrawCurrentCell();
		drawStatusBar();
	}

	private void drawFrameBox(int x, int y, int w, int h, int color) {
		// The top and bottom rows are one pixel shorter at each end, which trims the corners.
		fillRect(x + 2, y, w - 2, 1, color);
		fillRect(x + 1, y + 1, w, h - 2, color);
		fillRect(x + 2, y + h - 1, w - 2, 1, color);
	}

	private void openDetailPanel(boolean flag) {
		String text;
		String text2;
		// Once a puzzle-mode game has started, placing is refused and the current titles are
		// restored.
		if (gameProgress <= 0 || !puzzleMode) {
			showHint(1);
			detailFromBoard = flag;
			mode = 21;
			text = "詳細";
			text2 = "戻る";
		} else {
			text = currentLeftTitle;
			text2 = currentRightTitle;
			setLabels("", "");
			requestFlush();
			drawMessage("詰めモードでは、ゲーム開始後\nユニット設置は出来ません！", 110);
			flushPending();
			refreshBoard();
		}
		setLabels(text, text2);
	}

	private String getClockLabel() {
		return (flags2 & 1) != 0 ? "有り" : "無し";
	}

	private int getCellLevel(int x, int y) {
		return (tileMap[y][x] & 0xFF00) >> 8;
	}

	private int computeDamage(final int id, int n, int col, int row) {
		final int[] stats = unitParams[id];
		// A zero in stats[1] falls back to stats[2].
		int n2 = stats[1];
		if (n2 == 0) {
			n2 = stats[2];
		}
		// Level 2 multiplies by 1.5 and level 3 by 2.5, both truncating. For example, 10 at level
		// 3 becomes 25.
		if (n == 2) {
			n2 += n2 / 2;
		}
		if (n == 3) {
			n2 += n2 / 2 + n2;
		}
		// Each occupied neighbour raises the value by half
		if (isOpenCell(col - 1, row)) {
			n2 += n2 / 2;
		}
		if (isOpenCell(col + 1, row)) {
			n2 += n2 / 2;
		}
		if (isOpenCell(col, row - 1)) {
			n2 += n2 / 2;
		}
		if (isOpenCell(col, row + 1)) {
			n2 += n2 / 2;
		}
		return n2;
	}

	// Stage with water (record +19): hint 6, and the units that stand on water are offered (canMoveTo).
	private boolean isStageLocked(int n) {
		return stageWaterFlags[n / 10][n % 10] == 1;
	}

	private boolean handleCommandKey(final int n, int n2) {
		boolean handled = true;
		boolean applied = false;
		if (n != 0) {
			if (n == 3 && mode == -10340) {
				canvas.beginFrame();
				drawInitScreen();
				canvas.endFrame();
				return true;
			}
			handled = false;
		} else {
			if (mode == -10340) {
				applyAction(n2);
				applied = true;
			}
			// This is checked again after applyAction, because the action may leave mode -10340.
			// In that case the result is whether an action ran.
			if (mode == -10340) {
				canvas.beginFrame();
				drawInitScreen();
				canvas.endFrame();
			} else {
				handled = applied;
			}
		}
		return handled;
	}

	private void onKeyB(int n) {
		if (n == 0) {
			updateTurn();
		}
	}

	private void setSoftKey(int n, String string) {
		String label = labelFor(n, prepareText(n, string));
		// A null label leaves both the stored text and the slot untouched.
		if (label == null) {
			return;
		}
		int slot;
		switch (n) {
		case 1:
			// An unchanged label returns before the changed flag is set, avoiding a needless
			// update.
			if (leftLabelText.toString().equals(label)) {
				return;
			}
			leftLabelText = new StringBuffer(label);
			leftLabelChanged = true;
			slot = 5;
			break;
		case 2:
			if (rightLabelText.toString().equals(label)) {
				return;
			}
			rightLabelText = new StringBuffer(label);
			rightLabelChanged = true;
			slot = 6;
			break;
		default:
			return;
		}
		// The text is stored even when the slot is absent. An empty label hides the slot rather
		// than showing blank text.
		if (getButtonLabelIndex(slot) < 0) {
			return;
		}
		if (!label.equals("")) {
			setSlotEnabled(slot, true);
			setLabel(slot, label);
			return;
		}
		setSlotEnabled(slot, false);
	}

	public void handleTouchEvent(int n, int n2) {
		if (editMode == 1) {
			handleMenuTouch(n, n2);
			return;
		}
		keyHandled = false;
		switch (n) {
		default:
			break;
		case 3:
			keyHandled = true;
			break;
		case 2:
			handleKeyA(n2);
			break;
		case 0:
			keyHandled = true;
			// A fresh press restarts the hold count.
			holdCount = 0;
			menuIndex = n2;
			handleInput(n2);
			break;
		}
		// Redraw happens only for input the handler marked as consumed.
		if (keyHandled) {
			repaintAll();
			redrawPending = false;
		}
	}

	public void handleMenuTouch(int n, int n2) {
		keyHandled = false;
		switch (n) {
		default:
			break;
		case 3:
			keyHandled = true;
			break;
		case 1:
			if (isLocked) {
				isLocked = false;
				postMessage("", 0);
			}
			break;
		case 2:
			handleKeyB(n2);
			break;
		case 0:
			keyHandled = true;
			holdCount = 0;
			menuIndex = n2;
			handleMenuInput(n2);
			break;
		}
		if (keyHandled) {
			updateState();
			redrawPending = false;
		}
	}

	public void onTextInput(int n, String s) {
		if (editMode == 1) {
			acceptText(n, s);
		}
	}

	public boolean isInputAllowed() {
		// Mode -4 allows input even while the exit dialog is open.
		if (mode == -4) {
			return true;
		}
		if (inExitDialog) {
			return false;
		}
		switch (mode) {
		default:
			return false;
		case 0:
		case 1:
			return true;
		}
	}

	public void acceptText(int n, String inputText) {
		if (n == 2 || n == 1) {
			this.inputText = inputText;
			// Empty input drops back to mode 10 at phase 0.
			if (!"".equals(inputText)) {
				mode = 11;
			} else {
				mode = 10;
				currentPhase = 0;
			}
			updateState();
		}
	}

	public boolean isAdEnabled() {
		return BoeiU.adsEnabled && !landscape;
	}

	public void clearAllSlots() {
		if (editMode == 1) {
			clearAllSlotsWithBgm();
		}
		else {
			stopLoopTimer(1);
			startLoopTimer(1);
			stopLoopTimer(0);
			startLoopTimer(0);
			if (mode != -4) {
				applyVolume(true);
			}
		}
	}

	public void clearAllSlotsWithBgm() {
		stopLoopTimer(1);
		startLoopTimer(1);
		stopLoopTimer(0);
		startLoopTimer(0);
		if (mode != -4) {
			setBattleMode(true);
		}
	}

	public void pollInput() {
		int n = 0;
		while (BoeiU.suspended) {
			// This is 172800 waits of 500 ms, which is 24 hours suspended before the game is
			// stopped.
			if (n >= 172800) {
				closeGame();
				break;
			}
			try {
				Thread.sleep(500L);
			} catch (Exception obj) {}
			++n;
		}
	}

	public void showPendingMessage(String text, boolean b, boolean b2) {
		if (!b) {
			return;
		}
		registerName(text);
		updateDisplay();
		redrawPending = true;
	}

	public void pressSubKey(int id) {
		final int index = keyIndexOf(id);
		// The timer is reset even for ids that map to no key.
		lastKeyTime = 0L;
		if (index == -1) {
			return;
		}
		// One bit per key index, so indices must stay below 32. keyDown latches the press so a
		// press and release between polls is still seen.
		pressedMask |= 1 << index;
		keyDown[index] = true;
	}

	public void onPurchaseRestore(boolean b) {
		Log.i(TAG, "sendPurchaseRestore is called. success=" + b);
		restoreState = 2;
		if (inExitDialog) {
			synchronized (SyncLock.lock) {
				painter.beginSyncFrame();
				buttonSubLabels[findIndexOf(6)] = statusText();
				setButtonVisible(findIndexOf(6) + 7, false);
				// the panel's rows are drawn from the settings themselves: redraw it with the answer
				drawExitDialog();
				painter.endSyncFrame();
			}
		}
	}

	public void setFade(int id) {
		final int index = keyIndexOf(id);
		if (index == -1) {
			return;
		}
		pressedMask &= ~(1 << index);
		keyUp[index] = true;
	}

	public void onRewardGranted() {
		rewardGranted = true;
		if (mode != -4) {
			// Outside mode -4 the slot holds an absolute deadline in epoch ms. In mode -4 it holds
			// a negative duration instead. The long literal keeps the multiplication out of int
			// overflow.
			rewardDeadlines[rewardSlot] = System.currentTimeMillis() + rewardHours * 3600000L;
		} else {
			rewardDeadlines[rewardSlot] = rewardHours * -3600000L;
		}
		// Only slot 0 also sets option bit 0x10 and notifies the activity.
		if (rewardSlot == 0) {
			flags2 |= 0x10;
			activity.setRewardActive(true);
		}
		saveConfig();
	}

	public void playStageSound(int id) {
		pressSubKey(id);
		scheduleKeyRepeat(id);
	}

	public void scheduleKeyRepeat(int id) {
		final int index = keyIndexOf(id);
		if (index == -1) {
			return;
		}
		// The first repeat is due 100 ms after the press.
		keyRepeatAt[index] = System.currentTimeMillis() + 100L;
	}

	void startReplay() {
		final int count = adInterCount;
		boolean b;
		// Shown on the second call and every fourth one after, at most once per 10 minutes
		if (count + 1 == 2 || (count - 1) % 4 == 0) {
			Log.i(TAG, "System.currentTimeMillis() - andInterTimePrev = " + (System.currentTimeMillis() - lastInterstitialTime));
			// This returns before adInterCount is incremented. A call that is due but throttled
			// leaves the count unchanged, so the next call is still due.
			if (System.currentTimeMillis() - lastInterstitialTime < 600000L) {
				return;
			}
			lastInterstitialTime = System.currentTimeMillis();
			b = true;
		} else {
			b = false;
		}
		if (b) {
			activity.showInterstitial();
			canvas.beginFrame();
			// The screen is blanked, then the game thread blocks until the interstitial closes.
			fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
			canvas.endFrame();
			while (BoeiU.interstitialShowing) {
				sleepQuietly(30L);
			}
		}
		adInterCount++;
		Log.i(TAG, "adInterCnt = " + adInterCount + " todisp = " + b);
	}

	public void setActivity(BoeiU activity) {
		this.activity = activity;
	}

	// Android brought the app back (onCreate with a kept state): the boot shows "復帰中..." and reads the
	// saves again (restoreState) without the update check.
	void setRestoring(boolean restored) {
		restoring = restored;
	}

	public void onOrientationChanged(int n, int n2, int n3) {
		Log.i(TAG, "orient = " + n + " width = " + n2 + " height = " + n3);
		landscape = n != 1;
		// Bit 0x200 takes precedence over 0x100, which takes precedence over 0x80, so at most one
		// landscape variant is active. n == 1 means portrait.
		landscapeFull = landscape && (flags2 & 0x200) != 0;
		landscapeSideKeys = !landscapeFull && landscape && (flags2 & 0x100) != 0;
		landscapeCompact = !landscapeFull && landscape && !landscapeSideKeys && (flags2 & 0x80) != 0;
		// Six buttons are never used in full landscape and always used in portrait. Otherwise they
		// need side keys, or else help closed and option bit 0x400 clear.
		sixButtonLayout = !landscapeFull && (n == 1 || landscapeSideKeys || (landscape && !landscapeSideKeys && !helpOpen && (flags2 & 0x400) == 0));
		viewWidth = n2;
		viewHeight = n3;
		setupMargins();
	}

	// The layout flags and panel margins the button layout (resetHud), setupSurface, the touch
	// mapping and drawTile read, each under its names. Layout coordinates start at the top left of
	// the whole surface: upright, a top strip (six sub keys on top, with the Moco link) and the pad
	// panel lie above and below the field; landscape puts 104-px panels left and right of it.
	private void setupMargins() {
		isPortrait = !landscape;
		// upright, quick taps just above the pad panel go to it (toScreenY)
		touchInput = isPortrait;
		fullKeyLayout = landscapeFull;
		barLayout = landscapeSideKeys;
		mocoButtonEnabled = isPortrait && (flags2 & 4) == 0;
		int top = mocoButtonEnabled || fullKeyLayout ? 84 : barLayout ? 44 : 0;
		int bottom = isPortrait ? 128 : fullKeyLayout ? 48 : barLayout ? 64 : 0;
		int side = landscape && !fullKeyLayout && !barLayout ? 104 : 0;
		topMargin = adHeight = bottomEdge = topPanelOffset = top;
		bottomMargin = adPaddingY = bottom;
		helpIndex = leftPanelOffset = leftPanelWidth = rightPanelWidth = statusWidth = side;
		// the clock's status bar lies in the right panel: with none, the time is not drawn over the field
		statusBarHidden = side == 0;
		displayWidth = viewWidth;
		displayHeight = viewHeight;
	}


    private byte statusByte;
    private int cardIndex;
    private int backCounter;
    private int attackRange;
    private int altStageIndex;
    private boolean isHardMode;
    private int subState;
    private boolean dragActive;
    private boolean autoScroll;
    private boolean endingFlag;
    private int blinkTick;
    private boolean networkError;
    private int[][] bestTable;
    private int[] menuActions;
    private int[] bestScores;
    final String[] menuTitles;
    private int[] livesCounter;
    private int[][] scoreTable;
    private boolean[] timerRepeats;
    private int[] costPerGroup;
    private boolean[] unlockedFlags;

    public int loadSettings() {
        loadConfig();

        // 設定項目（configuration）を取得
        Configuration config = getResources().getConfiguration();

        // Records that no orientation had been chosen on entry, so the default controls are
        // applied after applyControlConfig and can override its result.
        boolean oriA = false;

        if(orientation == 0)
        {
            oriA = true;
            if(BoeiU.isEmulator && !BoeiU.keyboardDisabled)
            {
                Log.i("MyTrace","Orient: ORIENT_YOKO (Emulator)");
                orientation = 1;
            }
        }

        // キーボードの種類別に画面向きを決める
        if( (config.keyboard == Configuration.KEYBOARD_QWERTY && !BoeiU.keyboardDisabled) || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_START)) {
            if(orientation == 0) {
                Log.i("MyTrace", "Orient: ORIENT_YOKO (Key)");
                orientation = 1;
            }
        } else if(config.keyboard == Configuration.KEYBOARD_12KEY) {
            // 10キー端末
            altPressed = true;
            if(orientation == 0) {
                orientation = 1;
                // A 12-key device with a D-pad gets orientation 2 and bit 0x200. Every other path
                // that starts unset ends at orientation 1.
                if(config.navigation == Configuration.NAVIGATION_DPAD) {
                    this.flags2 |= 0x200;
                    orientation = 2;
                }
                Log.i("MyTrace", "Orient: ANDROID_SCREEN_MUKI (10-Key)");
            }
        } else {
            if(orientation == 0) {
                orientation = 1;
                Log.i("MyTrace", "Orient: ANDROID_SCREEN_MUKI (Default)");
            }
        }
        // 必要ないビットを削除
        if((flags2 & 0x200) != 0 && !altPressed)
        {
            flags2 = (flags2 & ~0x200);
        }
        if((flags2 & 0x100) != 0)
        {
            flags2 = (flags2 & ~0x200);
        }

        // コントロール情報
        applyControlConfig();
        if(oriA)
        {
            applyDefaultControls();
        }

        // These lines only OR bits in, so bits set in savedStats[0] by an earlier call are never
        // cleared here. Only bits 5 to 11 of flags2 (mask 0xfe0) carry over, and the orientation
        // goes in from bit 16. For example, flags2 0x220 with orientation 2 adds 0x20220.
        savedStats[0] |= (flags2 & 0xfe0);   // 定数の領域だけ引き継ぐ
        savedStats[0] |= (orientation << 16);// 縦横情報をつける

        Log.i("MyTrace","andConfigSts = "+flags2 + " andConfigOrient = "+orientation+" conteConfigOrient[0] = " + savedStats[0]);
        // the settings that take effect at a start: screen sleep ("しない" keeps it on) and the navigation bar
        activity.applyScreenSettings(brightness == 1, (flags2 & 8) != 0);
        updateTimers();
        return orientation;
    }


    public void repaintAll() {
        requestFlush();
        canvas.setFontSize(12);

        switch(mode) {
        case -2: {
            if(restoring) {
                // リストアの場合
                fillRect(0, 0, 240, 240, Color.rgb(0,0,0));
                drawCenteredText("復帰中...", 110, Color.rgb(255,255,255));
                // 描画フラッシュ
                flushPending();
                restoreState(); // リストア処理
            } else {
                fillRect(0, 0, 240, 240, Color.rgb(0,0,0));
                drawCenteredText("起動準備中...", 110, Color.rgb(255,255,255));
                // 一度フラッシュ
                flushPending();
                requestFlush();
                resetGame();    // ゲーム情報の初期化

                // ----------------------------
                // アプリ通信チェック
                // ----------------------------
                if(!checkUpdate(true) && networkError) {
                    // 通信失敗
                    fillRect(0, 0, 240, 240, Color.rgb(0,0,0));
                    drawTextAt("通信に失敗しました。\n更新情報取得の為、通信を許可して\n下さい。この通信は数ヶ月に1回のみ\n発生します。",
                        15,76,Color.rgb(255,255,255));
                    mode = -3;
                    // This break leaves the whole mode switch with mode at -3. The failure text is
                    // still flushed at the end of the method, and the map download is skipped.
                    break;
                }
                fillRect(0, 0, 240, 240, Color.rgb(0,0,0));
                drawBootScreen();
                // 一度フラッシュ
                flushPending();
            }
            // The initial map set is downloaded only while isDragging is false. Setting it
            // afterwards keeps later passes through mode -2 from downloading again.
            if(!isDragging) {
                requestFlush();
                fillRect(0, 0, 240, 240, Color.rgb(0,0,0));
                drawCenteredText("初期マップデータ取得中...", 110, Color.rgb(255,255,255));
                // 一度フラッシュ
                flushPending();
                // --------------------------------------------------
                // マップ情報の設定
                // --------------------------------------------------
                requestFlush();
                downloadStageData(0, 999901, "通常マップ初期");

                downloadStageData(1, 201012, "通常マップ1");

                downloadStageData(2, 201112, "通常マップ2");

                downloadStageData(3, 999911, "上級マップ1");

                downloadStageData(4, 999902, "詰めマップ初期");

                downloadStageData(5, 999903, "詰めマップ1");

                downloadStageData(6, 201010, "詰めマップ2");

                downloadStageData(7, 201104, "詰めマップ3");

                downloadStageData(8, 201108, "詰めマップ4");

                downloadStageData(9, 555501, "スマホ初期マップ");

                isDragging = true;
                saveGameState();
            }
            blinkTick = 0;
            requestFlush();
            // Restoring or a nonzero extraCount sets frameCount to 6. Otherwise frameCount keeps
            // its current value.
            if(extraCount != 0 || restoring) {
                titleCursor = 6;
            }
            mode = 0;
        }  // no break
        case 0: {
            setSoftKey(1,"");
            setSoftKey(2,"");
            redrawSoftKeys();
            drawTopScreen();
            break;
        }
        case 5: {
            // バージョン情報
            setLabels("VerUp", "戻る");
            showVersionUpdate();
            break;
        }
        case 12: {
            // マップ選択
            setLabels("説明", "戻る");
            showMapList();
            break;
        }
        case 13: {
            setLabels("", "戻る");
            drawMapSaveMenu();
            break;
        }
        case 14: {
            setLabels("", "戻る");
            showMapHelp();
            break;
        }
        case 15: {
            setSoftKey(1,helpPage == -1 ? "ｱｸｾｽ" : "");
            setSoftKey(2,"戻る");
            redrawSoftKeys();
            drawMainHelpPage();
            break;
        }
        case 16: {
            // オプション
            setSoftKey(1,"");
            setSoftKey(2,"戻る");
            redrawSoftKeys();
            showOptions();
            break;
        }
        case 17: {
            setSoftKey(1,"ｱｸｾｽ");
            setSoftKey(2,"戻る");
            redrawSoftKeys();
            drawSeriesInfo();
            break;
        }
        case 18: {
            // 確認（ＯＫ・キャンセル）
            setSoftKey(1, "");
            setSoftKey(2,"戻る");
            redrawSoftKeys();
            // Only confirmKind values 0 to 3 draw a prompt. Any other value leaves the dialog area
            // blank apart from the soft keys.
            switch(confirmKind) {
            case 1: {
                drawTextBox("現在のセーブデータが消えますが、\n良いですか？",
                        68,192,yesSelected);
                break;
            }
            case 2: {
                // マップデータ取得
                drawTextBox("ネットに接続して、マップデータ\n更新処理を行いますか？",
                        74,180,yesSelected);
                break;
            }
            case 3: {
                // The stronger warning appears when the selected entry is the map in use. For
                // example, gridOffset 2 and cursorY2 3 point at stageIndex 23.
                if(finished && stageIndex == targetPage * 10 + targetCursor){
                    drawTextBox("マップデータを取得しますか？\n注意！現在のデータは上書きされ、\nセーブデータも消えます！",
                            76,192,yesSelected);
                }else{
                    drawTextBox("マップデータを取得しますか？\n注意！現在のデータは上書きされます！",
                            74,180,yesSelected);
                }
                break;
            }
            case 0: {
                showLabel("ネット記録を参照/登録(通信)しますか？",80,yesSelected);
                break;
            }
            }
            break;
        }
        default: {
            dispatchScreen();
            break;
        }
        }
        // 一度フラッシュ
        flushPending();
    }
    public void updateState() {
        altRequestFlush();
        canvas.setFontSize(12);
        switch(mode) {
        case -2: {
            fillRect(0, 0, 240, 240, Color.rgb(0,0,0));
            if(!checkUpdate(true) && networkError) {
                // 通信失敗
                fillRect(0, 0, 240, 240, Color.rgb(0,0,0));
                drawCenteredText("通信に失敗しました。\n更新情報取得の為、通信を許可して\n下さい。この通信は数ヶ月に1回のみ\n発生します。",
                        76,Color.rgb(255,255,255));
                mode = -3;
                break;
            }
            fillRect(0, 0, 240, 240, Color.rgb(0,0,0));
            drawCenteredText("起動中...", 110, Color.rgb(255,255,255));
            blinkTick = 0;
            flushPendingInput();
            altRequestFlush();
            prepareStart();
            mode = 0;
        }  // no break
        case 0: {
            setSoftKey(1,"");
            setSoftKey(2,"");
            redrawSoftKeys();

            // スタート画面
            drawStartScreen();
            break;
        }
        case 6: {
            // ランキング
            boolean rankingTouroku = false;
            // The ranking is offered for registration only when recordTable[hudX][0] is strictly
            // greater than mapCounts[hudX]; an equal value only shows the ranking. The result is
            // kept in hasRanking for the mode 18 prompt.
            hasRanking = rankingTouroku = recordTable[hudX][0] > mapCounts[hudX] ? true:false;     // 自動判定を行う
            setSoftKeyNow(1, rankingTouroku ? "登録" : "表示");
            setSoftKeyNow(2, "戻る");
            drawRankingScreen();
            break;
        }
        case 7: {
            // 登録・表示通信実行
            showCommunicating();
            runRankingRequest();
            // The request runs once. Switching to mode 8 before falling through means later calls
            // only redraw the result.
            mode = 8;
        }  // no break
        case 8: {
            setSoftKey(1,"");
            setSoftKey(2,"戻る");
            redrawSoftKeys();
            drawRankingScreen();
            break;
        }
        case 9: {
            // コメント入力: the ranking stays behind the text-input dialog, opened once
            setSoftKey(1,"");
            setSoftKey(2,"");
            redrawSoftKeys();
            drawRankingScreen();
            if (rankingRequested) {
                rankingRequested = false;
                postMessage("", 1);
            }
            break;
        }
        case 11: {
            // 登録・ランキング通信実行
            setSoftKey(1,"");
            setSoftKey(2,"");
            redrawSoftKeys();

            showCommunicating();

            currentPhase = submitRanking(recordTable[hudX][0],configKind,inputText,hudX) ? 1 : -1;
            // currentPhase is 1 on success and -1 on failure. Mode 10 then keeps showing that
            // message without sending again.
            mode = 10;
        }  // no break
        case 10: {
            setSoftKey(1,"");
            setSoftKey(2,"");
            redrawSoftKeys();

            // Values other than 1, 0 and -1 show no message.
            switch(currentPhase){
            case 1:
                showMessage("登録しました",80);
                break;
            case 0:
                showMessage("登録しませんでした",80);
                break;
            case -1:
                showMessage("登録できませんでした",80);
                break;
            }
            break;
        }
        case 105: {
            setSoftKey(1,"ｱｸｾｽ");
            setSoftKey(2,"戻る");
            redrawSoftKeys();
            drawSeriesInfo();
            break;
        }
        case 18: {
            // 確認（ＯＫ・キャンセル）
            setSoftKey(1, "");
            setSoftKey(2,"戻る");
            redrawSoftKeys();
            switch(confirmKind) {
            case 2: {
                drawTextBox("現在のセーブデータが消えますが、\n良いですか？",
                        68,192,yesSelected);
                break;
            }
            case 1: {
                drawTextBox("上位なのでコメント残せます。コメント残しますか？\n(20文字以内 絵文字不可)",
                        68,220,yesSelected);
                break;
            }
            case 0: {
                showLabel(hasRanking ? "ランキングに登録(通信)しますか？":"ランキングを表示(通信)しますか？",80,yesSelected);
                break;
            }
            }
            break;
        }
        case 15:{
            setSoftKey(1,helpPage == 13 ? "ｱｸｾｽ" : "");
            setSoftKey(2,"戻る");
            redrawSoftKeys();
            showHelp();
            break;
        }
        case 16:{
            setSoftKey(1,"");
            setSoftKey(2,"戻る");
            redrawSoftKeys();
            drawOptionsMenu();
            break;
        }
        default: {
            dispatchSubScreen();
            break;
        }
        }
        // 一度フラッシュ
        flushPendingInput();

    }
    public void onFrameEnd() {
        if(timerRepeats[1]) {
            painter.notifyEvent(3);
            // 画面終了のチェック
            if(mode == -4) {
                return;
            }
            // コントロール変更を反映
            resetHud();
        }

        backCounter = 0;
        // endingFlag stays false while the screen is ending (mode -4) or movement is not allowed.
        endingFlag = (mode == -4 || !canMove) ? false : true;
    }
    public void releaseResources() {
        if(bgmPlayer != null) {
            bgmPlayer.pause();
        }

        if(dialog != null) {
            dialog.pause();
        }
    }

    /**
     * A key value of 1 is the per-tick call that handles cooldown, key repeat and blinking. Any
     * other value goes to onKeyA.
     */
    public void handleKeyA(int key) {
        if(key != 1) {
            onKeyA(key);
        } else {
            // The counter counts down to 0 and never goes below it.
            if(cooldown2 > 0) {
                --cooldown2;
            }

            if(isPlayMode()) {
                // Key repeat applies only to menuIndex values 1 to 5. Each is tested as bit (1 <<
                // menuIndex) of the key state.
                if(menuIndex != 1 && menuIndex != 2 && menuIndex != 3 && menuIndex != 4 && menuIndex != 5) {
                    return;
                }
                if((pollKeys() & (1<<menuIndex)) == 0){
                    // Releasing the key restarts the repeat count, so the next press again waits
                    // for the third tick.
                    holdCount = 0;
                    return;
                }
                // 押しっぱなしの場合は連続入力
                if((++holdCount == 3 || holdCount >= 5)){
                    handleInput(menuIndex);
                }else{
                    return;
                }
            }else if(blinkTick++%5!=0){
                return;
            } else{
                // 点滅更新
                blinkState = !blinkState;   // 反転
                if(mode != 0 && mode != 4) {
                    return;
                }
            }

            keyHandled = true;
        }

    }
    /**
     * Same tick logic as handleKeyA, but it uses the menu check, the bits from getStageIndex and
     * handleMenuInput. The blink-driven keyHandled applies only in mode 0 or 6.
     */
    public void handleKeyB(int key) {
        if(key != 1) {
            onKeyB(key);
        } else {
            if(buttonCount > 0) {
                --buttonCount;
            }

            if(isMenuMode()) {
                if(menuIndex != 1 && menuIndex != 2 && menuIndex != 3 && menuIndex != 4 && menuIndex != 5) {
                    return;
                }
                if((pollKeys() & (1<<menuIndex)) == 0){
                    holdCount = 0;
                    return;
                }
                // 押しっぱなしの場合は連続入力
                if((++holdCount == 3 || holdCount >= 5)){
                    handleMenuInput(menuIndex);
                }else{
                    return;
                }
            }else if(blinkTick++%5!=0){
                return;
            } else{
                // 点滅更新
                blinkState = !blinkState;   // 反転
                if(mode != 0 && mode != 6) {
                    return;
                }
            }

            keyHandled = true;
        }

    }



    static GameActivity instance;
    private int[][] tileMap;
    private int[][] levelGrid;
    private int[][] flagGrid;
    final int[] itemIds;
    private int[] cellCosts;
    private int[] enemyKind;
    private boolean[] unitVisible;
    private boolean[] unitAlive;
    private int[] enemyOrder;
    private int[] columnCounts;
    private final int[][] enemyData;
    final String[] levelLabels;
    private final String[] mapMenuItems;
    final String[] commandMenuItems;
    private String[] altCommandLabels;
    private int[] rankingIds;
    private int[][][][] memoUnits;
    private int[][][][] memoLevels;
    private int[][] cellStates2;
    private int[] mapNumbers;
    private int[] enemyIds;
    private int[][] stageInitialMoney;
    private int[][] stageRecordTypes;
    private int[][] stageTargets;
    private int[][] stageLives;
    private int[][] stageFirstWaves;
    private int[][] stageLastWaves;
    // last wave of which an enemy reached the capital (no interest for it)
    private int leakedWave;
    private int[][] stageSellRules;
    private int[][] stageAirFlags;
    private int[] waveUnitRow;
    private int[] waveUnitDir;
    private int[] waveUnitSlow;
    /**
     * enemyHp is long, while the other per-enemy arrays are int, so its values may exceed the int
     * range.
     */
    private long[] enemyHp;
    private int[] waveUnitWave;
    private int[] waveUnitLevel;
    private boolean[] achievementUnlocked;
    private int[] enemyTypeOrder;
    private int[] unitSpeeds;
    private final int[][] waveUnitStats;
    private final String[] titleMenuItems;
    private final String[] buttonLabelsNormal;
    private final String[] startMenuItemsAlt;
    private final String[] mapMenuLabels;
    private final String[] stageMenuItems;
    final String[] unitMenuLabels;
    private String[] unitMenuItems;
    private int[] unitMenuActions;
    final int[] cityLimits;
    private String[] downloadNames;
    private int sdkVersion;
    /**
     * gameThread starts null; the constructor itself creates and starts no thread.
     */
    private boolean[] timerRunning;
    private int[] timerIntervals;
    private int[] timerRemaining;
    private int passCount;
    private long[] keyRepeatAt;
    private boolean sameGround;
    private String currentMessage;
    private boolean[] touchMoved;
    private boolean[] touchDragging;
    private int[] touchStartX;
    private int[] touchStartY;
    int[] cursorFlags;
    private int[] labelDrawX;
    private int[] labelDrawY;
    private int[] labelDrawWidth;
    private int[] labelDrawHeight;
    private int[] labelX;
    private int[] labelY;
    private int[] labelWidth;
    private int[] labelHeight;
    private int[] labelSprites;
    private boolean[] keyReleased;
    private boolean[] dialogItemEnabled;
    private int[] buttonTop;
    private int[] buttonValues;
    private int[] buttonColors;
    private String[] buttonLabels;
    private String[] buttonSubLabels;
    private int[] samplesX;
    private int[] samplesY;
    private int[] durationHours;
    private String[] newsLines;
    /**
     * touchTracker is set only when the API level is 5 or more and otherwise stays null, so every
     * use must allow for null.
     */

    /**
     * The constructor allocates every table at a fixed size, and nothing here resizes them later.
     * Later indexing must therefore stay within the sizes set here.
     */
    public GameActivity(Context context) {
        super(context);
        // All the 11 x 12 grids share one shape: the first index runs 0 to 10 and the second 0 to
        // 11.
        this.tileMap = new int[11][12];
        this.altUnits = new int[11][12];
        this.levelGrid = new int[11][12];
        this.altUnitTargets = new int[11][12];
        this.altUnitCooldowns = new int[11][12];
        this.flagGrid = new int[11][12];
        // counters and buttonWidth are both sized 7.
        this.counters = new int[7];
        this.bestLevels = new int[7];
        this.bundleNames = new String[]{"\u3053\u306e\u30b2\u30fc\u30e0\u306e\u76ee\u7684\u306f\u3001\u53f3\u4e0a\u304b\u3089\u767b\u5834\u3059\u308b\u6575\u3092\u3001\u5de6\u4e0b\u306e\u81ea\u5206\u306e\u9996\u90fd\u307e\u3067\u8fbf\u308a\u7740\u304b\u305b\u306a\u3044\u3088\u3046\u306b\u3059\u308b\u3053\u3068\u3067\u3059(20\u56de\u8fbf\u308a\u7740\u304b\u308c\u308b\u3068\u30b2\u30fc\u30e0\u7d42\u4e86)\u3002\n\n\u6575\u306f\u68ee\u6797\u90e8\u5206\u306b\u306f\u9032\u5165\u3067\u304d\u307e\u305b\u3093\u3002\n\n\u307e\u305a\u306f\u3001\u30e1\u30cb\u30e5\u30fc\u304b\u3089\u30e6\u30cb\u30c3\u30c8\u3092\u8a2d\u7f6e\u3057\u3066\u4e0b\u3055\u3044\u3002",
                "\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u76f8\u624b\u3092\u653b\u6483\u3057\u305f\u308a\u3001\u9053\u3092\u585e\u3044\u3060\u308a\u69d8\u3005\u306a\u5f79\u5272\u304c\u3042\u308a\u307e\u3059\u3002\n\n\u3088\u304f\u5206\u304b\u3089\u306a\u3044\u5834\u5408\u306f\u3001\u4e00\u756a\u6700\u521d\u306f\u8efd\u6226\u8eca\u3092\u9053(\u68ee\u6797\u3092\u9664\u3044\u305f\u90e8\u5206\u90e8\u5206)\u6cbf\u3044\u306b\u8907\u6570\u8a2d\u7f6e\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u901a\u5e38\u5ca9\u5c71\u3092\u9664\u3044\u305f\u4efb\u610f\u306e\u7b87\u6240\u306b\u914d\u7f6e\u53ef\u80fd\u3067\u3059\u3002\n\n\u305f\u3060\u3057\u3001\u6575\u306e\u9996\u90fd\u3078\u306e\u9053\u3092\u585e\u3050\u3088\u3046\u306b\u306f\u914d\u7f6e\u3067\u304d\u307e\u305b\u3093\u3002\n\n\u591a\u304f\u306e\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u6575\u306e\u9032\u653b\u3092\u9632\u304e\u307e\u3059(\u30c8\u30e9\u30c3\u30d7\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u6575\u306e\u9032\u653b\u3092\u9632\u304e\u307e\u305b\u3093)\u3002",
                "\u90fd\u5e02\u30e6\u30cb\u30c3\u30c8\u306f\u5408\u8a08\u3057\u306610\u500b\u307e\u3067\u3001\u305f\u3060\u3057\u3001\u6210\u91d1\u90fd\u5e02\u306f\u6700\u59275\u500b\u307e\u3067\u3057\u304b\u914d\u7f6e\u51fa\u6765\u306a\u3044\u3068\u8a00\u3046\u5236\u9650\u304c\u3042\u308a\u307e\u3059\u3002",
                "\u3053\u306e\u30b9\u30c6\u30fc\u30b8\u3067\u306f\u3001\u76f8\u624b\u5074\u306b\u7a7a\u306e\u6575\u304c\u767b\u5834\u3057\u307e\u3059\u3002\n\n\u7a7a\u306e\u6575\u306f\u6c34\u4e0a\u3092\u901a\u884c\u53ef\u80fd\u3067\u3059\u3002\n\n\u3053\u306e\u30b9\u30c6\u30fc\u30b8\u3067\u306f\u3001\u7a7a\u306e\u6575\u306b\u6c34\u4e0a\u3092\u901a\u3089\u308c\u308b\u3068\u8fd1\u9053\u306b\u306a\u3063\u3066\u3057\u307e\u3046\u305f\u3081\u3001\u7a7a\u4e2d\u30d6\u30ed\u30c3\u30af\u3067\u6c34\u4e0a\u3092\u901a\u308c\u306a\u3044\u3088\u3046\u306b\u3059\u308b\u306e\u304c\u304a\u52e7\u3081\u3067\u3059\u3002",
                "\u30e6\u30cb\u30c3\u30c8\u306b\u3088\u3063\u3066\u306f\u3001LV\u30a2\u30c3\u30d7\u3092\u884c\u3046\u3053\u3068\u304c\u53ef\u80fd\u3067\u3059\u3002\n\nLV\u306f\u6700\u59275\u307e\u3067\u4e0a\u304c\u308a\u307e\u3059\u3002",
                "\u30e6\u30cb\u30c3\u30c8\u3092\u58f2\u5374\u3059\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002\u305f\u3060\u3057\u3001\u58f2\u5374\u3092\u7e70\u308a\u8fd4\u3059\u3068\u624b\u6570\u6599\u304c\u304b\u304b\u308b\u3088\u3046\u306b\u306a\u308b\u306e\u3067\u3001\u6ce8\u610f\u304c\u5fc5\u8981\u3067\u3059\u3002\n\n\u521d\u56de\u306e\u6575\u3092\u767b\u5834\u3055\u305b\u308b\u524d\u306a\u3089\u3001\u58f2\u5374\u56de\u6570\u306f\u6570\u3048\u3089\u308c\u305a\u3001\u624b\u6570\u6599\u306f\u304b\u304b\u308b\u3053\u3068\u3082\u3042\u308a\u307e\u305b\u3093\u3002\u307e\u305f\u58f2\u5374\u4fa1\u683c\u3082\u3001\u8cb7\u5024\u306b\u306a\u308a\u307e\u3059\u3002"};
        // stockUnitInfo has 18 rows, one per altUnitData row. Row 0 has four entries and every
        // other row has five, so reading index 4 is valid only for rows 1 to 17.
        this.stockUnitInfo = new String[][]{{"--", "---", "", ""},
                {"\u30d6\u30ed\u30c3\u30af",
                "\u5b89\u3044\u304c\u3001\u653b\u6483\u306f\u4e0d\u53ef\u80fd\u3002\n\u6575\u306e\u9032\u884c\u59a8\u5bb3\u306b\u9069\u3057\u3066\u3044\u308b\u3002",
                "--", "--", "\u30d6"},
                {"\u5730\u4e0a\u30d6\u30ed\u30c3\u30af",
                "\u5b89\u3044\u304c\u3001\u653b\u6483\u306f\u4e0d\u53ef\u80fd\u3002\n\u9678\u306e\u6575\u306e\u307f\u9032\u884c\u59a8\u5bb3\u3059\u308b\u3002",
                "--", "--", "\u5730"},
                {"\u7a7a\u4e2d\u30d6\u30ed\u30c3\u30af",
                "\u5b89\u3044\u304c\u3001\u653b\u6483\u306f\u4e0d\u53ef\u80fd\u3002\n\u7a7a\u306e\u6575\u306e\u307f\u9032\u884c\u59a8\u5bb3\u3059\u308b\u3002\n\u6c34\u4e0a\u3067\u3082\u8a2d\u7f6e\u53ef\u80fd\u3002",
                "--", "--", "\u7a7a"},
                {"\u8efd\u6226\u8eca",
                "\u5730\u4e0a\u306e\u6575\u306e\u307f\u653b\u6483\u53ef\u80fd\u3002\n\u653b\u6483\u529b\u306f\u3042\u307e\u308a\u306a\u3044\u3002",
                "\u666e\u901a", "\u901f\u3081", "--"},
                {"\u6226\u8eca",
                "\u5730\u4e0a\u30fb\u7a7a\u306e\u6575\u4e21\u65b9\u306b\u653b\u6483\u53ef\u80fd\u3002\n\u653b\u6483\u529b\u306f\u666e\u901a\u3002",
                "\u666e\u901a", "\u666e\u901a", "--"},
                {"\u91cd\u6226\u8eca",
                "\u5730\u4e0a\u30fb\u7a7a\u306e\u6575\u4e21\u65b9\u306b\u653b\u6483\u53ef\u80fd\u3002\n\u653b\u6483\u529b\u306f\u5f37\u3044\u304c\u3001\u5c04\u7a0b\u306f\u72ed\u304f\u3001\n\u653b\u6483\u901f\u5ea6\u3082\u9045\u3044\u3002",
                "\u72ed\u3044", "\u9045\u3044", "--"},
                {"\u5bfe\u7a7a\u6226\u8eca",
                "\u7a7a\u306e\u6575\u306e\u307f\u653b\u6483\u53ef\u80fd\u3002\n\u7a7a\u653b\u6483\u306e\u57fa\u672c\u30e6\u30cb\u30c3\u30c8\u3002",
                "\u3084\u3084\u5e83\u3044", "\u666e\u901a", "--"},
                {"\u5bfe\u5730\u30df\u30b5\u30a4\u30eb",
                "\u5730\u4e0a\u306e\u6575\u306e\u307f\u653b\u6483\u53ef\u80fd\n\u5c04\u7a0b\u7bc4\u56f2\u304c\u5e83\u3044\u3002",
                "\u5e83\u3044", "\u666e\u901a", "--"},
                {"\u5bfe\u7a7a\u30df\u30b5\u30a4\u30eb",
                "\u7a7a\u306e\u6575\u306e\u307f\u653b\u6483\u53ef\u80fd\n\u5c04\u7a0b\u7bc4\u56f2\u304c\u5e83\u3044\u3002",
                "\u5e83\u3044", "\u666e\u901a", "--"},
                {"\u30d1\u30ef\u30fc\u30df\u30b5\u30a4\u30eb",
                "\u5730\u4e0a\u30fb\u7a7a\u306e\u6575\u4e21\u65b9\u306b\u653b\u6483\u53ef\u80fd\u3002\n\u653b\u6483\u529b\u306f\u5f37\u304f\u3001\u5c04\u7a0b\u7bc4\u56f2\u3082\u5e83\u3044\u3002",
                "\u5e83\u3044", "\u666e\u901a", "--"},
                {"\u30d1\u30ef\u30fc\u30dc\u30e0",
                "\u7bc4\u56f2\u5185\u306e\u6575\u306b\u540c\u6642\u653b\u6483\u53ef\u80fd\u3002\n\u653b\u6483\u529b\u306f\u975e\u5e38\u306b\u5f37\u3044\u304c\u3001\n\u653b\u6483\u901f\u5ea6\u306f\u9045\u3044\u3002",
                "\u666e\u901a", "\u9045\u3044", "--"},
                {"\u5de5\u5834\u90fd\u5e02",
                "\u5168\u3066\u306e\u30e6\u30cb\u30c3\u30c8\u306e\u9678\u3078\u306e\u653b\u6483\u529b\u304c\n10%\u5897\u3048\u308b\u3002\u8907\u6570\u8a2d\u7f6e\u3059\u308b\u3068\u3001\u305d\u306e\u5206\n\u52b9\u679c\u306f\u5897\u3048\u308b\u3002\u653b\u6483\u306f\u4e0d\u53ef\u80fd\u3002",
                "--", "--", "\u5de5"},
                {"\u98db\u884c\u5834\u90fd\u5e02",
                "\u5168\u3066\u306e\u30e6\u30cb\u30c3\u30c8\u306e\u7a7a\u3078\u306e\u653b\u6483\u529b\u304c\n10%\u5897\u3048\u308b\u3002\u8907\u6570\u8a2d\u7f6e\u3059\u308b\u3068\u3001\u305d\u306e\u5206\n\u52b9\u679c\u306f\u5897\u3048\u308b\u3002\u653b\u6483\u306f\u4e0d\u53ef\u80fd\u3002",
                "--", "--", "\u98db"},
                {"\u6210\u91d1\u90fd\u5e02",
                "\u8a2d\u7f6e\u3059\u308b\u3068\u3001\u57fa\u672c\u53ce\u5165\u304c10%\u5897\u3048\u308b\u3002\n\u8907\u6570\u8a2d\u7f6e\u3059\u308b\u3068\u3001\u305d\u306e\u5206\u52b9\u679c\u306f\n\u5897\u3048\u308b\u3002\u653b\u6483\u306f\u4e0d\u53ef\u80fd\u3002",
                "--", "--", "\u6210"},
                {"\u5730\u96f7\u30c8\u30e9\u30c3\u30d7",
                "\u4e0a\u3092\u901a\u904e\u3057\u305f\u9678\u306e\u6575\u306b\n\u30c0\u30e1\u30fc\u30b8\u3092\u4e0e\u3048\u308b\u3053\u3068\u304c\u53ef\u80fd\u3002",
                "--", "--", "\u96f7"},
                {"\u30aa\u30a4\u30eb\u30c8\u30e9\u30c3\u30d7",
                "\u4e0a\u3092\u901a\u904e\u3057\u305f\u9678\u306e\u6575\u306e\n\u9032\u884c\u901f\u5ea6\u3092\u9045\u3089\u305b\u308b\u3053\u3068\u304c\u53ef\u80fd\u3002",
                "--", "--", "\u30aa"},
                {"\u96fb\u78c1\u6ce2\u30c8\u30e9\u30c3\u30d7",
                "\u4e0a\u3092\u901a\u904e\u3057\u305f\u7a7a\u306e\u6575\u306e\n\u9032\u884c\u901f\u5ea6\u3092\u9045\u3089\u305b\u308b\u3053\u3068\u304c\u53ef\u80fd\u3002\n\u6c34\u4e0a\u3067\u3082\u8a2d\u7f6e\u53ef\u80fd\u3002",
                "--", "--", "\u78c1"}};
        // itemIds has 20 entries, which fall into five runs of four to match the five labelsA
        // entries. Its non-zero values run from 1 to 17, and zero appears three times. Every value
        // stays within the 18 rows of altUnitData and stockUnitInfo, with zero landing on row 0.
        this.itemIds = new int[]{1, 2, 3, 0, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0, 15, 16, 17, 0};
        this.labelsA = new String[]{"   \u30d6\u30ed\u30c3\u30af\u30e6\u30cb\u30c3\u30c8  ",
                "    \u6226\u8eca\u30e6\u30cb\u30c3\u30c8     ",
                "\u30df\u30b5\u30a4\u30eb/\u7206\u5f3e\u30e6\u30cb\u30c3\u30c8",
                "    \u90fd\u5e02\u30e6\u30cb\u30c3\u30c8     ",
                "  \u30c8\u30e9\u30c3\u30d7\u30e6\u30cb\u30c3\u30c8   "};
        // altUnitData has 18 rows of six columns. Rows whose last value is 1 keep columns 1 to 4 at
        // zero. Many rows reappear unchanged as the first six columns of unitParams; for example,
        // {200, 25, 0, 45, 10, 5} is row 4 here and row 5 there. The two arrays are separate, so
        // an edit to one does not reach the other.
        this.altUnitData = new int[][]{{0, 0, 0, 0, 0, 1}, {10, 0, 0, 0, 0, 1}, {10, 0, 0, 0, 0, 1}, {10, 0, 0, 0, 0, 1},
                {200, 25, 0, 45, 10, 5}, {500, 80, 25, 45, 15, 5}, {1000, 680, 60, 35, 40, 5}, {500, 0, 100, 50, 15, 5},
                {750, 125, 0, 75, 25, 5}, {750, 0, 125, 75, 25, 5}, {1500, 175, 175, 80, 30, 5},
                {2000, 400, 400, 35, 50, 5}, {1500, 0, 0, 0, 0, 1}, {1500, 0, 0, 0, 0, 1}, {2000, 0, 0, 0, 0, 1},
                {250, 150, 0, 0, 15, 5}, {500, 0, 0, 0, 0, 1}, {500, 0, 0, 0, 0, 1}};
        // The arrays from here to unitVisible are all sized 80, so a shared index stays in range
        // across them.
        this.unitKind = new int[80];
        this.cellCosts = new int[80];
        this.enemyLevels = new int[80];
        this.enemyY = new int[80];
        this.enemyYs = new int[80];
        this.cellX = new int[80];
        this.cellY = new int[80];
        this.unitHp = new int[80];
        this.enemyKind = new int[80];
        this.unitVisible = new boolean[80];
        // unitAlive has 40 entries, half the 80 of the arrays around it. An index valid for the
        // 80-entry arrays can therefore run past the end of this one.
        this.unitAlive = new boolean[40];
        // unitNames2 has 11 rows of two strings. enemyNames holds the same content in its own
        // array, so edits to one are not seen through the other.
        this.unitNames2 = new String[][]{{"\u6b69\u5175",
                "\u4f53\u529b\u306f\u3042\u307e\u308a\u306a\u304f\u3001\u901f\u5ea6\u3082\u9045\u3044\u3002"},
                {"\u30d0\u30a4\u30af\u6b69\u5175",
                "\u4f53\u529b\u306f\u6b69\u5175\u3068\u540c\u3058\u3060\u3051\u3069\u3001\u901f\u5ea6\u304c\u901f\u3044\u3002"},
                {"\u30d0\u30ba\u30fc\u30ab\u5175",
                "\u901f\u5ea6\u306f\u6b69\u5175\u3068\u540c\u3058\u3060\u3051\u3069\u3001\u4f53\u529b\u304c\u591a\u3044\u3002"},
                {"\u8efd\u6226\u8eca",
                "\u30d0\u30ba\u30fc\u30ab\u6b69\u5175\u4e26\u306e\u4f53\u529b\u306b\u52a0\u3048\u3001\u901f\u5ea6\u3082\u901f\u3044\u3002"},
                {"\u6226\u8eca", "\u4f53\u529b\u3001\u901f\u5ea6\u3068\u3082\u5e73\u5747\u7684\u306b\u5f37\u3044\u3002"},
                {"\u91cd\u6226\u8eca",
                "\u4f53\u529b\u306f\u975e\u5e38\u306b\u591a\u3044\u304c\u3001\u901f\u5ea6\u304c\u9045\u3044\u3002"},
                {"\u30ec\u30aa\u30d1\u30eb\u30c9",
                "\u5730\u4e0a\u306e\u6575\u306e\u30dc\u30b9\u3002\u4f53\u529b\u304c\u5c0b\u5e38\u3067\u306f\u306a\u3044\u3002"},
                {"\u30d8\u30ea",
                "\u4f53\u529b\u3001\u901f\u5ea6\u3068\u3082\u5e73\u5747\u7684\u3002\u7a7a\u306e\u6575\u3067\u306f\u5f31\u3044\u65b9\u3002"},
                {"\u6226\u95d8\u6a5f", "\u901f\u5ea6\u304c\u975e\u5e38\u306b\u901f\u3044\u7a7a\u306e\u6575\u3002"},
                {"\u7206\u6483\u6a5f", "\u4f53\u529b\u304c\u975e\u5e38\u306b\u591a\u3044\u7a7a\u306e\u6575\u3002"},
                {"\u30e9\u30d7\u30bf\u30fc",
                "\u7a7a\u306e\u6575\u306e\u30dc\u30b9\u3002\u4f53\u529b\u304c\u5c0b\u5e38\u3067\u306a\u3044"}};
        // enemyOrder and enemyTypeOrder both start as 0 to 6. That is seven entries, the same
        // count as stageTitles, cellPositions and the per-stage arrays sized 7 further down.
        this.enemyOrder = new int[]{0, 1, 2, 3, 4, 5, 6};
        // columnCounts is a permutation of 0 to 10, with each value appearing once. It can
        // therefore reorder the 11 rows of enemyData or unitNames2 without skipping or repeating
        // any row. unitSpeeds starts with the identical sequence in a separate array.
        this.columnCounts = new int[]{0, 1, 2, 3, 7, 4, 8, 5, 6, 9, 10};
        // enemyData has 11 rows of four values, one per unitNames2 row. waveUnitStats starts with
        // identical values but is a distinct array, so changing one leaves the other as it was.
        this.enemyData = new int[][]{{25, 100, 20, 12}, {25, 200, 25, 10}, {50, 100, 25, 10}, {55, 220, 35, 7}, {120, 150, 45, 6},
                {280, 90, 80, 4}, {1500, 75, 650, 1}, {50, 140, 30, 8}, {100, 220, 60, 5}, {280, 120, 90, 4},
                {1500, 80, 700, 1}};
        // levelLabels and itemLabels each have five entries, in the same order.
        this.levelLabels = new String[]{"1(\u9045\u3044)\u3000\u3000", "2(\u3084\u3084\u9045\u3044)", "3(\u666e\u901a)\u3000\u3000",
                "4(\u3084\u3084\u901f\u3044)", "5(\u901f\u3044)\u3000\u3000"};
        this.itemLabels = new String[]{"1", "2", "3", "4", "5"};
        this.menuItems = new String[]{"\u521d\u3081\u304b\u3089", "\u7d9a\u304d\u304b\u3089", "\u6210\u7e3e\u78ba\u8a8d",
                "\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0", "\u904a\u3073\u65b9",
                "\u30aa\u30d7\u30b7\u30e7\u30f3", "\u5927\u4f5c\u6226\u30b7\u30ea\u30fc\u30ba",
                "\u6210\u91d1\u9632\u885b\u6c7a\u5b9a\u7248\u3078", "\u30b5\u30a4\u30c8"};
        this.menuLabels = new String[]{"\u4fdd\u5b58\u3057\u3066\u7d99\u7d9a(#)", "\u4fdd\u5b58\u3057\u3066\u30bf\u30a4\u30c8\u30eb",
                "\u4fdd\u5b58\u3057\u3066\u7d42\u4e86"};
        this.mapMenuItems = new String[]{"\u30de\u30c3\u30d7\u4fdd\u5b58", "\u30de\u30c3\u30d7\u8aad\u307f\u51fa\u3057(0)"};
        this.commandMenuItems = new String[]{"\u30e6\u30cb\u30c3\u30c8\u4e00\u500b\u8a2d\u7f6e(1)",
                "\u30e6\u30cb\u30c3\u30c8\u9023\u7d9a\u8a2d\u7f6e(2)", "\u30ec\u30d9\u30eb\u8868\u793a(3)",
                "\u9032\u884c\u901f\u5ea6UP(6)", "\u9032\u884c\u901f\u5ea6DOWN(4)", "\u6226\u6cc1\u78ba\u8a8d(5)",
                "\u30e6\u30cb\u30c3\u30c8LV\u30a2\u30c3\u30d7(7)",
                "\u30e6\u30cb\u30c3\u30c8\u60c5\u5831\u8868\u793a(8)", "\u30e6\u30cb\u30c3\u30c8\u58f2\u5374(9)",
                "\u30de\u30c3\u30d7\u30e1\u30e2\u51e6\u7406", "\u4fdd\u5b58\u51e6\u7406(*)"};
        // altCommandLabels and altCommandIds have 11 slots, the same count as commandMenuItems.
        // altCommandLabels starts with every entry null.
        this.altCommandLabels = new String[11];
        this.altCommandIds = new int[11];
        // Each stageTitles row pairs a display string with an ASCII identifier, and no two
        // identifiers are the same.
        this.stageTitles = new String[][]{{"\u5927\u9632\u885b\u306e\u59cb\u307e\u308a", "BoeiStage1"},
                {"\u9577\u3044\u9053\u306e\u308a", "BoeiStage11"}, {"\u7a7a\u8ecd\u767b\u5834", "BoeiStage2"},
                {"\u9632\u885b\u4e2d\u76e4\u6226", "BoeiStage3"}, {"\u5206\u5c90\u653b\u6483", "BoeiBunki"},
                {"\u6fc0\u3057\u3044\u653b\u6483", "BoeiHage"}, {"\u30d7\u30ec\u30fc\u30f3\u5e73\u539f", "BoeiPlane"}};
        // cellPositions has seven rows of four values, one per stageTitles row. The second value
        // of the last row is -1, while every other row has a positive value there.
        this.cellPositions = new int[][]{{2000, 50, 0, 800}, {2000, 70, 0, 800}, {2000, 100, 1, 700}, {2000, 100, 1, 500},
                {3000, 120, 1, 400}, {10000, 120, 1, 200}, {5000, -1, 1, 400}};
        // These grids keep the same 11 x 12 shape as the ones above, so cell indices carry over
        // between them.
        this.distanceGrid = new int[11][12];
        this.subPathMap = new int[11][12];
        this.subAirPathMap = new int[11][12];
        // messages and gameOverMessages start with the same three strings but are separate arrays.
        this.messages = new String[]{"\u6b8b\u5ff5\u3067\u3059\u2026",
                "\u9996\u90fd\u3092\u7834\u58ca\u3055\u308c\u307e\u3057\u305f\u2026",
                "\u3053\u3053\u3067\u7d42\u308f\u308a\u3067\u3059\u2026"};
        // recordTable has a single row of ten, while mapCounts and livesCounter have a single slot
        // each. For all three, 0 is the only valid first index.
        this.recordTable = new int[1][10];
        this.mapCounts = new int[1];
        this.rankingIds = new int[1];
        // bgmPlayer and dialog start null and are not set anywhere in the constructor.
        this.bgmPlayer = null;
        this.dialog = null;
        this.mapGround = new int[11][12];
        this.cellTypes = new int[11][12];
        this.cellHits = new int[11][12];
        this.unitTargets = new int[11][12];
        this.cellTimers = new int[11][12];
        // boardCells and memoLevels each hold 20 x 10 x 11 x 12 = 26,400 ints, about 105 KB
        // apiece, and both are allocated up front. Their first two dimensions match the 20 x 10
        // tables below and their last two match the 11 x 12 grids. An index taken from either
        // family must stay inside those bounds here as well.
        this.memoUnits = new int[20][10][11][12];
        this.memoLevels = new int[20][10][11][12];
        this.cellStates2 = new int[11][12];
        // costPerGroup, unlockedStages and mapNames each have 20 entries, matching the first dimension
        // of boardCells and the 20 x 10 tables.
        this.mapNumbers = new int[20];
        this.unlockedStages = new int[20];
        this.mapNames = new String[20];
        // enemyIds, cellSizes and rankNames are all sized 200. rankNames starts with every entry
        // null.
        this.enemyIds = new int[200];
        // The 20 x 10 tables share one shape, and their first dimension matches the first
        // dimension of boardCells.
        this.stageRecords = new int[20][10];
        this.playCounts = new int[20][10];
        this.stageInitialMoney = new int[20][10];
        this.stageRecordTypes = new int[20][10];
        this.stageTargets = new int[20][10];
        this.stageLives = new int[20][10];
        this.stageSpawnIntervals = new int[20][10];
        this.stageFirstWaves = new int[20][10];
        this.stageLastWaves = new int[20][10];
        this.stageSellRules = new int[20][10];
        this.stageAirFlags = new int[20][10];
        this.stageWaterFlags = new int[20][10];
        this.menuTitles = new String[]{"\u3053\u306e\u30b2\u30fc\u30e0\u306e\u76ee\u7684\u306f\u3001\u53f3\u4e0a\u304b\u3089\u767b\u5834\u3059\u308b\u6575\u3092\u3001\u5de6\u4e0b\u306e\u81ea\u5206\u306e\u9996\u90fd\u307e\u3067\u8fbf\u308a\u7740\u304b\u305b\u306a\u3044\u3088\u3046\u306b\u3059\u308b\u3053\u3068\u3067\u3059(\u9996\u90fd\u4f53\u529b\u56de\u6570\u4ee5\u4e0a\u8fbf\u308a\u7740\u304b\u308c\u308b\u3068\u30b2\u30fc\u30e0\u7d42\u4e86)\u3002\n\n\u6575\u306f\u68ee\u6797\u90e8\u5206\u306b\u306f\u9032\u5165\u3067\u304d\u307e\u305b\u3093\u3002\n\n\u307e\u305a\u306f\u3001\u30e1\u30cb\u30e5\u30fc\u304b\u3089\u30e6\u30cb\u30c3\u30c8\u3092\u8a2d\u7f6e\u3057\u3066\u4e0b\u3055\u3044\u3002",
                "\u30e6\u30cb\u30c3\u30c8\u3092\u8a2d\u7f6e\u3057\u307e\u3059\u3002\n\n\u30e6\u30cb\u30c3\u30c8\u9078\u629e\u753b\u9762\u3067\u306f\u6570\u5b57\u30ad\u30fc\u306b\u3088\u308b\u30da\u30fc\u30b8\u76f4\u63a5\u9078\u629e\u304c\u53ef\u80fd\u3067\u3059\u3002",
                "\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u901a\u5e38\u5ca9\u5c71\u3092\u9664\u3044\u305f\u7b87\u6240\u306b\u914d\u7f6e\u53ef\u80fd\u3067\u3059\u3002\n\n\u305f\u3060\u3057\u3001\u6575\u306e\u9996\u90fd\u3078\u306e\u9053\u3092\u585e\u3050\u3088\u3046\u306b\u306f\u914d\u7f6e\u3067\u304d\u307e\u305b\u3093\u3002\n\n\u591a\u304f\u306e\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u6575\u306e\u9032\u653b\u3092\u9632\u304e\u307e\u3059(\u30c8\u30e9\u30c3\u30d7\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u6575\u306e\u9032\u653b\u3092\u9632\u304e\u307e\u305b\u3093)\u3002",
                "\u90fd\u5e02\u30e6\u30cb\u30c3\u30c8\u306f\u305d\u308c\u305e\u308c3\u500b\u3001\u5408\u8a08\u3057\u306610\u500b\u307e\u3067\u3057\u304b\u914d\u7f6e\u51fa\u6765\u306a\u3044\u3068\u8a00\u3046\u5236\u9650\u304c\u3042\u308a\u307e\u3059\u3002",
                "\u6d6e\u5cf6\u30d6\u30ed\u30c3\u30af\u306f\u3001\u6c34\u4e0a\u306b\u306e\u307f\u8a2d\u7f6e\u53ef\u80fd\u3067\u3001\u6d6e\u5cf6\u30d6\u30ed\u30c3\u30af\u306e\u4e0a\u306f\u6575\u306e\u9678\u8ecd\u304c\u901a\u884c\u53ef\u80fd\u3068\u306a\u308a\u307e\u3059\u3002",
                "\u3053\u306e\u30b9\u30c6\u30fc\u30b8\u3067\u306f\u3001\u76f8\u624b\u5074\u306b\u7a7a\u306e\u6575\u304c\u767b\u5834\u3057\u307e\u3059\u3002\n\n\u7a7a\u306e\u6575\u306f\u6c34\u4e0a\u3092\u901a\u884c\u53ef\u80fd\u3067\u3059\u3002\n\n\u30e6\u30cb\u30c3\u30c8\u306b\u3088\u3063\u3066\u3001\u7a7a\u306e\u6575\u3078\u306e\u653b\u6483\u304c\u53ef\u80fd\u3067\u3042\u3063\u305f\u308a\u3001\u4e0d\u53ef\u80fd\u3067\u3042\u308b\u306e\u3067\u3001\u6ce8\u610f\u304c\u5fc5\u8981\u3067\u3059\u3002",
                "\u3053\u306e\u30b9\u30c6\u30fc\u30b8\u3067\u306f\u3001\u6c34\u8fba\u304c\u5b58\u5728\u3057\u307e\u3059\u3002\n\n\u6c34\u4e0a\u306b\u306f\u6d77\u8ecd\u30e6\u30cb\u30c3\u30c8\u3092\u8a2d\u7f6e\u53ef\u80fd\u3067\u3059\u3002\n\n\u6d77\u8ecd\u306e\u653b\u6483\u529b\u3092\u4e0a\u3052\u308b\u6e2f\u90fd\u5e02\u306f\u3001\u6c34\u4e0a\u306e\u307f\u8a2d\u7f6e\u53ef\u80fd\u3067\u3059\u3002",
                "\u30e6\u30cb\u30c3\u30c8\u306b\u3088\u3063\u3066\u306f\u3001LV\u30a2\u30c3\u30d7\u3092\u884c\u3046\u3053\u3068\u304c\u53ef\u80fd\u3067\u3059\u3002\n\nLV\u306f\u6700\u59275(\u7159\u5e55\u30df\u30b5\u30a4\u30eb\u306f3)\u307e\u3067\u4e0a\u304c\u308a\u307e\u3059\u3002",
                "\u3053\u306e\u30e1\u30cb\u30e5\u30fc\u3067\u306f\u3001\u30e6\u30cb\u30c3\u30c8\u306e\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u3092\u3001\u8cc7\u91d1\u306e\u8a31\u3059\u9650\u308a\u6700\u5927\u307e\u3067\u884c\u3044\u307e\u3059\u3002",
                "\u3053\u306e\u30e1\u30cb\u30e5\u30fc\u3067\u306f\u3001\u5168\u30e6\u30cb\u30c3\u30c8\u306e\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u3092\u3001\u8cc7\u91d1\u306e\u8a31\u3059\u9650\u308a\u6700\u5927\u307e\u3067\u884c\u3044\u307e\u3059\u3002\n\n\u30b2\u30fc\u30e0\u958b\u59cb\u524d\u306e\u307f\u3001\u3053\u306e\u6a5f\u80fd\u306f\u4f7f\u3048\u307e\u3059\u3002",
                "\u30e6\u30cb\u30c3\u30c8\u3092\u58f2\u5374\u3059\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002\u305f\u3060\u3057\u3001\u58f2\u5374\u3092\u7e70\u308a\u8fd4\u3059\u3068\u624b\u6570\u6599\u304c\u304b\u304b\u308b\u3088\u3046\u306b\u306a\u308b\u306e\u3067\u3001\u6ce8\u610f\u304c\u5fc5\u8981\u3067\u3059\u3002\n\n\u30b2\u30fc\u30e0\u958b\u59cb\u524d\u306a\u3089\u3001\u58f2\u5374\u56de\u6570\u306f\u6570\u3048\u3089\u308c\u305a\u3001\u624b\u6570\u6599\u306f\u304b\u304b\u308b\u3053\u3068\u3082\u3042\u308a\u307e\u305b\u3093\u3002\u307e\u305f\u58f2\u5374\u4fa1\u683c\u3082\u3001\u8cb7\u5024\u306b\u306a\u308a\u307e\u3059\u3002",
                "\u8cc7\u91d1\u7121\u9650\u30e2\u30fc\u30c9\u3067\u306f\u3001\u8cc7\u91d1\u7121\u9650\u3067\u904a\u3079\u308b\u30e2\u30fc\u30c9\u3067\u3059\u3002\n\n\u305f\u3060\u3057\u3001\u8a18\u9332\u304c\u6b8b\u308b\u3053\u3068\u306f\u3042\u308a\u307e\u305b\u3093\u3002",
                "\u901f\u5ea66(\u8d85\u9ad8\u901f)\u306f\u3001\u63cf\u5199\u306e\u7701\u7565\u304c\u884c\u308f\u308c\u308b\u305f\u3081\u3001\u6ce8\u610f\u304c\u5fc5\u8981\u3067\u3059(\u7206\u7834\u63cf\u5199\u7121\u3057\u3067\u3001\u6575\u304c\u6d88\u3048\u305f\u308a\u3059\u308b)\u3002",
                "\u3053\u306e\u30e2\u30fc\u30c9\u306f\u8a70\u3081\u30e2\u30fc\u30c9\u3067\u3059\u3002\u3053\u306e\u30e2\u30fc\u30c9\u3067\u306f\u8cc7\u91d1\u53ce\u5165\u306f\u306a\u304f\u3001\u30b2\u30fc\u30e0\u958b\u59cb\u524d\u306e\u307f\u521d\u671f\u8cc7\u91d1\u306e\u7bc4\u56f2\u5185\u3067\u30e6\u30cb\u30c3\u30c8\u8a2d\u7f6e\u30fbLV\u30a2\u30c3\u30d7\u304c\u53ef\u80fd\u3067\u3059\u3002\n\n\u5168\u3066\u306e\u6575\u3092\u6483\u7834\u3059\u308b\u3053\u3068\u3092\u76ee\u7684\u3068\u3059\u308b\u30e2\u30fc\u30c9\u3067\u3001\u6575\u306f1\u30a6\u30a7\u30fc\u30d6\u305a\u3064\u307e\u305f\u306f\u3001\u305d\u308c\u4ee5\u4e0b\u3057\u304b\u767b\u5834\u3057\u307e\u305b\u3093\u3002",
                "\u90fd\u5e02\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u901a\u5e38\u6642\u306e3\u500d\u306e\u4fa1\u683c\u3068\u306a\u308a\u307e\u3059\u3002\n\n\u30e6\u30cb\u30c3\u30c8\u306e\u7279\u6027\u3092\u826f\u304f\u8003\u3048\u3066\u914d\u7f6e\u3057\u306a\u3044\u3068\u99c4\u76ee\u3067\u3001\u30d1\u30ba\u30eb\u7684\u306a\u8981\u7d20\u304c\u3042\u308a\u307e\u3059\u3002\n\n\u914d\u7f6e\u3092\u899a\u3048\u3066\u304a\u304f\u306e\u306b\u3001\u30de\u30c3\u30d7\u30e1\u30e2\u3092\u5229\u7528\u3059\u308b\u3068\u4fbf\u5229\u3067\u3059\u3002",
                "\u65b0\u30de\u30c3\u30d7\u53d6\u5f97\u306b\u95a2\u3057\u3066\u306e\u6ce8\u610f\u70b9\u3092\u904a\u3073\u65b919\u30da\u30fc\u30b8\u4ee5\u964d\u3067\u8aac\u660e\u3057\u3066\u3044\u307e\u3059\u3002\n\n\u8aac\u660e\u3092\u8aad\u3093\u3067\u304b\u3089\u3001\u65b0\u30de\u30c3\u30d7\u306e\u53d6\u5f97\u3092\u304a\u9858\u3044\u3057\u307e\u3059\u3002"};
        // unitDescriptions has 36 rows of three entries, one per unitParams row, and row 0 is
        // included in that count.
        this.unitDescriptions = new String[][]{{"--", "---", ""},
                {"\u30d6\u30ed\u30c3\u30af",
                "\u5b89\u3044\u304c\u3001\u653b\u6483\u306f\u4e0d\u53ef\u80fd\u3002\n\u6575\u306e\u9032\u884c\u59a8\u5bb3\u306b\u9069\u3057\u3066\u3044\u308b\u3002",
                "\u30d6"},
                {"\u5730\u4e0a\u30d6\u30ed\u30c3\u30af",
                "\u5b89\u3044\u304c\u3001\u653b\u6483\u306f\u4e0d\u53ef\u80fd\u3002\n\u9678\u306e\u6575\u306e\u307f\u9032\u884c\u59a8\u5bb3\u3059\u308b\u3002",
                "\u5730"},
                {"\u7a7a\u4e2d\u30d6\u30ed\u30c3\u30af",
                "\u5b89\u3044\u304c\u3001\u653b\u6483\u306f\u4e0d\u53ef\u80fd\u3002\n\u7a7a\u306e\u6575\u306e\u307f\u9032\u884c\u59a8\u5bb3\u3059\u308b\u3002\n\u6c34\u4e0a\u3067\u3082\u8a2d\u7f6e\u53ef\u80fd\u3002",
                "\u7a7a"},
                {"\u6d6e\u5cf6\u30d6\u30ed\u30c3\u30af",
                "\u5b89\u3044\u304c\u3001\u653b\u6483\u306f\u4e0d\u53ef\u80fd\u3002\n\u6c34\u4e0a\u306e\u307f\u8a2d\u7f6e\u53ef\u80fd\u3067\u3001\u9678\u306e\u6575\u306e\n\u9032\u884c\u3092\u53ef\u80fd\u306b\u3059\u308b\u3002",
                "\u6d6e"},
                {"\u8efd\u6226\u8eca",
                "\u9678\u306e\u6575\u306e\u307f\u653b\u6483\u53ef\u80fd\u3002\n\u653b\u6483\u529b\u306f\u3042\u307e\u308a\u306a\u3044\u3002",
                "--"},
                {"\u6226\u8eca",
                "\u9678\u7a7a\u306e\u6575\u4e21\u65b9\u306b\u653b\u6483\u53ef\u80fd\u3002\n\u653b\u6483\u529b\u306f\u666e\u901a\u3002",
                "--"},
                {"\u91cd\u6226\u8eca",
                "\u9678\u7a7a\u306e\u6575\u4e21\u65b9\u306b\u653b\u6483\u53ef\u80fd\u3002\n\u653b\u6483\u529b\u306f\u5f37\u3044\u304c\u3001\u5c04\u7a0b\u306f\u72ed\u304f\u3001\n\u653b\u6483\u901f\u5ea6\u3082\u9045\u3044\u3002",
                "--"},
                {"\u5bfe\u7a7a\u6226\u8eca",
                "\u7a7a\u306e\u6575\u306e\u307f\u653b\u6483\u53ef\u80fd\u3002\n\u7a7a\u653b\u6483\u306e\u57fa\u672c\u30e6\u30cb\u30c3\u30c8\u3002",
                "--"},
                {"\u5bfe\u7a7a\u91cd\u6226\u8eca",
                "\u7a7a\u306e\u6575\u306e\u307f\u653b\u6483\u53ef\u80fd\u3002\n\u653b\u6483\u529b\u304c\u5f37\u3044\u7a7a\u653b\u6483\n\u30e6\u30cb\u30c3\u30c8\u3002",
                "--"},
                {"\u5bfe\u5730\u30df\u30b5\u30a4\u30eb",
                "\u9678\u306e\u6575\u306e\u307f\u653b\u6483\u53ef\u80fd\n\u5c04\u7a0b\u7bc4\u56f2\u304c\u5e83\u3044\u3002",
                "--"},
                {"\u5bfe\u7a7a\u30df\u30b5\u30a4\u30eb",
                "\u7a7a\u306e\u6575\u306e\u307f\u653b\u6483\u53ef\u80fd\n\u5c04\u7a0b\u7bc4\u56f2\u304c\u5e83\u3044\u3002",
                "--"},
                {"\u30d1\u30ef\u30fc\u30df\u30b5\u30a4\u30eb",
                "\u9678\u7a7a\u306e\u6575\u4e21\u65b9\u306b\u653b\u6483\u53ef\u80fd\u3002\n\u653b\u6483\u529b\u306f\u5f37\u304f\u3001\u5c04\u7a0b\u7bc4\u56f2\u3082\u5e83\u3044\u3002",
                "--"},
                {"\u7159\u5e55\u30df\u30b5\u30a4\u30eb",
                "\u9678\u7a7a\u306e\u6575\u4e21\u65b9\u306b\u79fb\u52d5\u901f\u5ea6\u3092\n\u4e0b\u3052\u308b\u7159\u5e55\u653b\u6483\u53ef\u80fd\u3002",
                "--"},
                {"\u5bfe\u5730\u30ca\u30d1\u30fc\u30e0",
                "\u7bc4\u56f2\u5185\u306e\u6575\u306b\u540c\u6642\u653b\u6483\u53ef\u80fd\u3002\n\u653b\u6483\u529b\u306f\u666e\u901a\u3067\u3001\u653b\u6483\u901f\u5ea6\u306f\u9045\u3044\u3002\n\u9678\u306e\u6575\u306e\u307f\u653b\u6483\u53ef\u80fd\u3002",
                "--"},
                {"\u5bfe\u7a7a\u30ca\u30d1\u30fc\u30e0",
                "\u7bc4\u56f2\u5185\u306e\u6575\u306b\u540c\u6642\u653b\u6483\u53ef\u80fd\u3002\n\u653b\u6483\u529b\u306f\u666e\u901a\u3067\u3001\u653b\u6483\u901f\u5ea6\u306f\u9045\u3044\u3002\n\u7a7a\u306e\u6575\u306e\u307f\u653b\u6483\u53ef\u80fd\u3002",
                "--"},
                {"\u30d1\u30ef\u30fc\u30dc\u30e0",
                "\u7bc4\u56f2\u5185\u306e\u6575\u306b\u540c\u6642\u653b\u6483\u53ef\u80fd\u3002\n\u653b\u6483\u529b\u306f\u975e\u5e38\u306b\u5f37\u3044\u304c\u3001\n\u653b\u6483\u901f\u5ea6\u306f\u9045\u304f\u3001\u7bc4\u56f2\u3082\u72ed\u3044\u3002",
                "--"},
                {"\u30b9\u30fc\u30d1\u30fc\u30ca\u30d1\u30fc\u30e0",
                "\u975e\u5e38\u306b\u5e83\u7bc4\u56f2\u306b\u540c\u6642\u653b\u6483\u53ef\u80fd\u3002\n\u653b\u6483\u529b\u306f\u666e\u901a\u3067\u3001\u653b\u6483\u901f\u5ea6\u306f\u9045\u3044\u3002",
                "--"},
                {"\u5bfe\u5730\u30ec\u30fc\u30b6\u30fc\u7832",
                "\u9678\u306e\u6575\u306e\u307f\u653b\u6483\u53ef\u80fd\n\u4e0a\u4e0b\u5de6\u53f3\u306e\u30ec\u30fc\u30b6\u30fc\u8ecc\u9053\u4e0a\n\u5168\u3066\u306e\u6575\u306b\u540c\u6642\u653b\u6483\u53ef\u80fd\u3002",
                "--"},
                {"\u5bfe\u7a7a\u30ec\u30fc\u30b6\u30fc\u7832",
                "\u7a7a\u306e\u6575\u306e\u307f\u653b\u6483\u53ef\u80fd\n\u4e0a\u4e0b\u5de6\u53f3\u306e\u30ec\u30fc\u30b6\u30fc\u8ecc\u9053\u4e0a\n\u5168\u3066\u306e\u6575\u306b\u540c\u6642\u653b\u6483\u53ef\u80fd\u3002",
                "--"},
                {"\u30d1\u30ef\u30fc\u30ec\u30fc\u30b6\u30fc\u7832",
                "\u9678\u7a7a\u306e\u6575\u4e21\u65b9\u306b\u653b\u6483\u53ef\u80fd\u3002\n\u4e0a\u4e0b\u5de6\u53f3\u306e\u30ec\u30fc\u30b6\u30fc\u8ecc\u9053\u4e0a\n\u5168\u3066\u306e\u6575\u306b\u540c\u6642\u653b\u6483\u53ef\u80fd\u3002",
                "--"},
                {"\u99c6\u9010\u8266",
                "\u9678\u306e\u6575\u306e\u307f\u653b\u6483\u53ef\u80fd\n\u653b\u6483\u529b\u306f\u3042\u307e\u308a\u306a\u3044\u3002",
                "--"},
                {"\u5bfe\u7a7a\u99c6\u9010\u8266",
                "\u7a7a\u306e\u6575\u306e\u307f\u653b\u6483\u53ef\u80fd\n\u653b\u6483\u529b\u306f\u666e\u901a\u3002",
                "--"},
                {"\u5de1\u6d0b\u8266",
                "\u9678\u7a7a\u3068\u3082\u306b\u653b\u6483\u53ef\u80fd\u3002\n\u653b\u6483\u529b\u306f\u5f37\u3044\u3002",
                "--"},
                {"\u6226\u8266",
                "\u9678\u7a7a\u3068\u3082\u306b\u6700\u5f37\u306e\u653b\u6483\u529b\u3092\u8a87\u308a\n\u653b\u6483\u7bc4\u56f2\u3082\u5e83\u3044\u304c\u3001\u5024\u6bb5\u306f\u9ad8\u3044\u3002",
                "--"},
                {"\u5de5\u5834\u90fd\u5e02",
                "\u6d77\u8ecd\u9664\u304f\u5168\u30e6\u30cb\u30c3\u30c8\u306e\u9678\u3078\u306e\n\u653b\u6483\u529b\u304c10%\u5897\u3048\u308b\u3002",
                "\u5de5"},
                {"\u98db\u884c\u5834\u90fd\u5e02",
                "\u6d77\u8ecd\u9664\u304f\u5168\u30e6\u30cb\u30c3\u30c8\u306e\u7a7a\u3078\u306e\n\u653b\u6483\u529b\u304c10%\u5897\u3048\u308b\u3002",
                "\u98db"},
                {"\u6e2f\u90fd\u5e02",
                "\u6d77\u8ecd\u30e6\u30cb\u30c3\u30c8\u306e\u653b\u6483\u529b\u304c\n10%\u5897\u3048\u308b\u3002",
                "\u6e2f"},
                {"\u6210\u91d1\u90fd\u5e02",
                "\u8a2d\u7f6e\u3059\u308b\u3068\u3001\u57fa\u672c\u53ce\u5165\u304c10%\u5897\u3048\u308b\u3002",
                "\u6210"},
                {"\u30d1\u30ef\u30fc\u90fd\u5e02",
                "\u30d1\u30ef\u30fc\u90fd\u5e02\u306b\u4e0a\u4e0b\u5de6\u53f3\u3067\u96a3\u63a5\u3059\u308b\n\u30e6\u30cb\u30c3\u30c8\u306e\u653b\u6483\u529b\u304c50%\u5897\u3048\u308b\u3002",
                "\u30d1"},
                {"\u5c04\u7a0b\u90fd\u5e02",
                "\u30e6\u30cb\u30c3\u30c8\u306e\u5c04\u7a0b\u8ddd\u96e2\u304c\n10%\u9577\u304f\u306a\u308b\u3002",
                "\u6750"},
                {"\u9593\u9694\u90fd\u5e02",
                "\u30e6\u30cb\u30c3\u30c8\u306e\u653b\u6483\u9593\u9694\u304c\n10%\u77ed\u304f\u306a\u308b\u3002",
                "\u7814"},
                {"\u5730\u96f7\u30c8\u30e9\u30c3\u30d7",
                "\u4e0a\u3092\u901a\u904e\u3057\u305f\u9678\u306e\u6575\u306b\n\u30c0\u30e1\u30fc\u30b8\u3092\u4e0e\u3048\u308b\u3053\u3068\u304c\u53ef\u80fd\u3002",
                "\u96f7"},
                {"\u30aa\u30a4\u30eb\u30c8\u30e9\u30c3\u30d7",
                "\u4e0a\u3092\u901a\u904e\u3057\u305f\u9678\u306e\u6575\u306e\n\u9032\u884c\u901f\u5ea6\u3092\u9045\u3089\u305b\u308b\u3053\u3068\u304c\u53ef\u80fd\u3002",
                "\u30aa"},
                {"\u96fb\u78c1\u6ce2\u30c8\u30e9\u30c3\u30d7",
                "\u4e0a\u3092\u901a\u904e\u3057\u305f\u7a7a\u306e\u6575\u306e\n\u9032\u884c\u901f\u5ea6\u3092\u9045\u3089\u305b\u308b\u3053\u3068\u304c\u53ef\u80fd\u3002\n\u6c34\u4e0a\u3067\u3082\u8a2d\u7f6e\u53ef\u80fd\u3002",
                "\u78c1"},
                {"\u7adc\u5dfb\u30c8\u30e9\u30c3\u30d7",
                "\u4e0a\u3092\u901a\u904e\u3057\u305f\u9678\u7a7a\u306e\u6575\u306e\n\u9032\u884c\u901f\u5ea6\u3092\u9045\u3089\u305b\u308b\u3053\u3068\u304c\u53ef\u80fd\u3002\n\u6c34\u4e0a\u3067\u3082\u8a2d\u7f6e\u53ef\u80fd\u3002",
                "\u7adc"}};
        // unitListTypes has 40 entries, which fall into ten runs of four to match the ten unitCategoryTitles
        // entries. Its values run from 0 to 35, within the 36 rows of unitParams and
        // unitDescriptions. Zero repeats several times, and 31 does not appear.
        this.unitListTypes = new int[]{1, 2, 3, 4, 5, 6, 7, 0, 8, 9, 0, 0, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 0, 21, 22, 23,
                24, 25, 26, 27, 0, 28, 29, 30, 0, 32, 33, 34, 35};
        this.unitCategoryTitles = new String[]{"  \u30d6\u30ed\u30c3\u30af\u30e6\u30cb\u30c3\u30c8   ",
                "  \u5bfe\u5730\u6226\u8eca\u30e6\u30cb\u30c3\u30c8   ",
                "  \u5bfe\u7a7a\u6226\u8eca\u30e6\u30cb\u30c3\u30c8   ",
                "  \u30df\u30b5\u30a4\u30eb\u30e6\u30cb\u30c3\u30c8   ",
                "    \u7206\u5f3e\u30e6\u30cb\u30c3\u30c8     ",
                "  \u30ec\u30fc\u30b6\u30fc\u30e6\u30cb\u30c3\u30c8   ",
                "    \u6d77\u8ecd\u30e6\u30cb\u30c3\u30c8     ",
                "  \u57fa\u672c\u90fd\u5e02\u30e6\u30cb\u30c3\u30c8   ",
                "  \u5fdc\u7528\u90fd\u5e02\u30e6\u30cb\u30c3\u30c8   ",
                "  \u30c8\u30e9\u30c3\u30d7\u30e6\u30cb\u30c3\u30c8   "};
        // unitParams has 36 rows of seven columns, one per unitDescriptions row, and its last
        // column is -1 in every row. Rows whose sixth value is 1 have zeros in columns 1 to 4.
        // Exactly one row carries 3 in the sixth column instead of 1 or 5, and three rows hold -1
        // in column 3.
        this.unitParams = new int[][]{{0, 0, 0, 0, 0, 1, -1}, {10, 0, 0, 0, 0, 1, -1}, {10, 0, 0, 0, 0, 1, -1},
                {10, 0, 0, 0, 0, 1, -1}, {10, 0, 0, 0, 0, 1, -1}, {200, 25, 0, 45, 10, 5, -1},
                {500, 80, 25, 45, 15, 5, -1}, {1000, 680, 60, 35, 40, 5, -1}, {500, 0, 100, 50, 15, 5, -1},
                {1000, 0, 700, 35, 40, 5, -1}, {750, 125, 0, 75, 25, 5, -1}, {750, 0, 125, 75, 25, 5, -1},
                {1500, 175, 175, 80, 30, 5, -1}, {750, 30, 30, 75, 50, 3, -1}, {1000, 175, 0, 65, 40, 5, -1},
                {1000, 0, 175, 65, 40, 5, -1}, {2000, 400, 400, 35, 50, 5, -1}, {2500, 150, 150, 100, 55, 5, -1},
                {1000, 195, 0, -1, 35, 5, -1}, {1000, 0, 195, -1, 35, 5, -1}, {2500, 310, 310, -1, 40, 5, -1},
                {300, 85, 0, 35, 15, 5, -1}, {750, 0, 275, 35, 15, 5, -1}, {1250, 225, 225, 60, 20, 5, -1},
                {3500, 1000, 1000, 95, 65, 5, -1}, {1500, 0, 0, 0, 0, 1, -1}, {1500, 0, 0, 0, 0, 1, -1},
                {1500, 0, 0, 0, 0, 1, -1}, {2000, 0, 0, 0, 0, 1, -1}, {3000, 0, 0, 0, 0, 1, -1},
                {2500, 0, 0, 0, 0, 1, -1}, {3000, 0, 0, 0, 0, 1, -1}, {250, 150, 0, 0, 15, 5, -1},
                {500, 0, 0, 0, 0, 1, -1}, {500, 0, 0, 0, 0, 1, -1}, {1250, 0, 0, 0, 0, 1, -1}};
        // These per-slot arrays are also sized 80, matching the earlier block.
        this.waveUnitKind = new int[80];
        this.waveUnitRow = new int[80];
        this.waveUnitDir = new int[80];
        this.waveUnitY = new int[80];
        this.waveUnitSlow = new int[80];
        this.waveUnitX = new int[80];
        this.waveUnitCol = new int[80];
        this.enemyHp = new long[80];
        this.waveUnitWave = new int[80];
        this.waveUnitLevel = new int[80];
        this.enemyHit = new boolean[80];
        this.enemySlowed = new boolean[80];
        // achievementUnlocked has 40 entries rather than the 80 of its neighbours.
        this.achievementUnlocked = new boolean[40];
        this.enemyNames = new String[][]{{"\u6b69\u5175",
                "\u4f53\u529b\u306f\u3042\u307e\u308a\u306a\u304f\u3001\u901f\u5ea6\u3082\u9045\u3044\u3002"},
                {"\u30d0\u30a4\u30af\u6b69\u5175",
                "\u4f53\u529b\u306f\u6b69\u5175\u3068\u540c\u3058\u3060\u3051\u3069\u3001\u901f\u5ea6\u304c\u901f\u3044\u3002"},
                {"\u30d0\u30ba\u30fc\u30ab\u5175",
                "\u901f\u5ea6\u306f\u6b69\u5175\u3068\u540c\u3058\u3060\u3051\u3069\u3001\u4f53\u529b\u304c\u591a\u3044\u3002"},
                {"\u8efd\u6226\u8eca",
                "\u30d0\u30ba\u30fc\u30ab\u6b69\u5175\u4e26\u306e\u4f53\u529b\u306b\u52a0\u3048\u3001\u901f\u5ea6\u3082\u901f\u3044\u3002"},
                {"\u6226\u8eca", "\u4f53\u529b\u3001\u901f\u5ea6\u3068\u3082\u5e73\u5747\u7684\u306b\u5f37\u3044\u3002"},
                {"\u91cd\u6226\u8eca",
                "\u4f53\u529b\u306f\u975e\u5e38\u306b\u591a\u3044\u304c\u3001\u901f\u5ea6\u304c\u9045\u3044\u3002"},
                {"\u30ec\u30aa\u30d1\u30eb\u30c9",
                "\u9678\u306e\u6575\u306e\u30dc\u30b9\u3002\u4f53\u529b\u304c\u5c0b\u5e38\u3067\u306f\u306a\u3044\u3002"},
                {"\u30d8\u30ea",
                "\u4f53\u529b\u3001\u901f\u5ea6\u3068\u3082\u5e73\u5747\u7684\u3002\u7a7a\u306e\u6575\u3067\u306f\u5f31\u3044\u65b9\u3002"},
                {"\u6226\u95d8\u6a5f", "\u901f\u5ea6\u304c\u975e\u5e38\u306b\u901f\u3044\u7a7a\u306e\u6575\u3002"},
                {"\u7206\u6483\u6a5f", "\u4f53\u529b\u304c\u975e\u5e38\u306b\u591a\u3044\u7a7a\u306e\u6575\u3002"},
                {"\u30e9\u30d7\u30bf\u30fc",
                "\u7a7a\u306e\u6575\u306e\u30dc\u30b9\u3002\u4f53\u529b\u304c\u5c0b\u5e38\u3067\u306a\u3044"}};
        this.enemyTypeOrder = new int[]{0, 1, 2, 3, 4, 5, 6};
        this.unitSpeeds = new int[]{0, 1, 2, 3, 7, 4, 8, 5, 6, 9, 10};
        this.waveUnitStats = new int[][]{{25, 100, 20, 12}, {25, 200, 25, 10}, {50, 100, 25, 10}, {55, 220, 35, 7}, {120, 150, 45, 6},
                {280, 90, 80, 4}, {1500, 75, 650, 1}, {50, 140, 30, 8}, {100, 220, 60, 5}, {280, 120, 90, 4},
                {1500, 80, 700, 1}};
        // speedLabels and speedIds each have seven entries, in the same order.
        this.speedLabels = new String[]{"1(\u9045\u3044)\u3000\u3000", "2(\u3084\u3084\u9045\u3044)", "3(\u666e\u901a)\u3000\u3000",
                "4(\u3084\u3084\u901f\u3044)", "5(\u901f\u3044)\u3000\u3000", "6(\u8d85\u901f\u3044)\u3000",
                "7(\u7279\u5225)\u3000\u3000"};
        this.speedIds = new String[]{"1", "2", "3", "4", "5", "6", "7"};
        this.titleMenuItems = new String[]{"\u521d\u3081\u304b\u3089", "\u7d9a\u304d\u304b\u3089", "\u6210\u7e3e\u78ba\u8a8d",
                "\u904a\u3073\u65b9", "\u30aa\u30d7\u30b7\u30e7\u30f3", "\u5927\u4f5c\u6226\u30b7\u30ea\u30fc\u30ba",
                "\u6210\u91d1\u5927\u9632\u885b\u3078"};
        this.buttonLabelsNormal = new String[]{"\u6700\u521d\u304b\u3089\u958b\u59cb", "\u4fdd\u5b58\u3057\u3066\u7d99\u7d9a(#)",
                "\u4fdd\u5b58\u3057\u3066\u30bf\u30a4\u30c8\u30eb", "\u4fdd\u5b58\u3057\u3066\u7d42\u4e86"};
        this.startMenuItemsAlt = new String[]{"\u6700\u521d\u304b\u3089\u958b\u59cb(\u30e6\u30cb\u30c3\u30c8\u64a4\u53bb\u3057\u306a\u3044)",
                "\u6700\u521d\u304b\u3089\u958b\u59cb(\u30e6\u30cb\u30c3\u30c8\u64a4\u53bb\u3059\u308b)",
                "\u4fdd\u5b58\u3057\u3066\u7d99\u7d9a(#)", "\u4fdd\u5b58\u3057\u3066\u30bf\u30a4\u30c8\u30eb",
                "\u4fdd\u5b58\u3057\u3066\u7d42\u4e86"};
        this.memoMenuItems = new String[]{"\u30de\u30c3\u30d7\u4fdd\u5b58", "\u30de\u30c3\u30d7\u8aad\u307f\u51fa\u3057(0)",
                "\u30de\u30c3\u30d7\u53cd\u6620\u8a2d\u7f6e"};
        this.mapMenuLabels = new String[]{"\u30de\u30c3\u30d7\u4fdd\u5b58", "\u30de\u30c3\u30d7\u8aad\u307f\u51fa\u3057(-)",
                "\u30de\u30c3\u30d7\u53cd\u6620\u8a2d\u7f6e"};
        this.stageMenuItems = new String[]{"\u6700\u521d\u304b\u3089\u958b\u59cb(\u30e6\u30cb\u30c3\u30c8\u64a4\u53bb\u3057\u306a\u3044)",
                "\u6700\u521d\u304b\u3089\u958b\u59cb(\u30e6\u30cb\u30c3\u30c8\u64a4\u53bb\u3059\u308b)",
                "\u30de\u30c3\u30d7\u30e1\u30e2\u3059\u308b(\u30e1\u30e2\u756a\u53f71)",
                "\u30de\u30c3\u30d7\u30e1\u30e2\u3059\u308b(\u30e1\u30e2\u756a\u53f72)",
                "\u30de\u30c3\u30d7\u30e1\u30e2\u3059\u308b(\u30e1\u30e2\u756a\u53f73)", "\u6b21\u3078\u9032\u3080"};
        this.unitMenuLabels = new String[]{"\u30e6\u30cb\u30c3\u30c8\u4e00\u500b\u8a2d\u7f6e(1)",
                "\u30e6\u30cb\u30c3\u30c8\u9023\u7d9a\u8a2d\u7f6e(2)", "\u30ec\u30d9\u30eb\u8868\u793a(3)",
                "\u9032\u884c\u901f\u5ea6UP(6)", "\u9032\u884c\u901f\u5ea6DOWN(4)", "\u6226\u6cc1\u78ba\u8a8d(5)",
                "\u30e6\u30cb\u30c3\u30c8LV\u30a2\u30c3\u30d7(7)", "\u30e6\u30cb\u30c3\u30c8LV\u30c0\u30a6\u30f3",
                "\u30e6\u30cb\u30c3\u30c8\u6700\u5927LV\u30a2\u30c3\u30d7",
                "\u5168\u30e6\u30cb\u30c3\u30c8\u6700\u5927LV\u30a2\u30c3\u30d7",
                "\u30e6\u30cb\u30c3\u30c8\u60c5\u5831\u8868\u793a(8)", "\u30e6\u30cb\u30c3\u30c8\u58f2\u5374(9)",
                "\u30de\u30c3\u30d7\u30e1\u30e2\u51e6\u7406", "\u4fdd\u5b58\u7b49\u51e6\u7406(*)"};
        // unitMenuItems and unitMenuActions have 14 slots, the same count as
        // unitMenuLabels. The text slots start null.
        this.unitMenuItems = new String[14];
        this.unitMenuActions = new int[14];
        // cityLimits gives each of the seven cityCounts slots the same limit of 3, while
        // cityCounts starts at zero.
        this.cityLimits = new int[]{3, 3, 3, 3, 3, 3, 3};
        this.stageStartCounts = new int[7];
        // groundPath, gridDistance and airPath use the same 11 x 12 shape as the other grids.
        this.groundPath = new int[11][12];
        this.gridDistance = new int[11][12];
        this.airPath = new int[11][12];
        this.stageNames = new String[]{"\u5e73\u5730", "\u68ee\u6797", "\u5c71", "\u7802\u6f20", "\u5ca9\u5c71", "\u6c34\u8fba",
                "\u9996\u90fd"};
        this.gameOverMessages = new String[]{"\u6b8b\u5ff5\u3067\u3059\u2026",
                "\u9996\u90fd\u3092\u7834\u58ca\u3055\u308c\u307e\u3057\u305f\u2026",
                "\u3053\u3053\u3067\u7d42\u308f\u308a\u3067\u3059\u2026"};
        this.clearMessages = new String[]{"\u304a\u3081\u3067\u3068\u3046\u3054\u3056\u3044\u307e\u3059\uff01",
                "\u5168\u3066\u306e\u6575\u3092\u5012\u3057\u307e\u3057\u305f\uff01",
                "\u3053\u3053\u3067\u30af\u30ea\u30a2\u3067\u3059\uff01"};
        this.items = new int[200];
        this.downloadNames = new String[200];
        // sdkVersion is read once here; the touch setup at the end of the constructor depends on
        // it.
        this.sdkVersion = Build.VERSION.SDK_INT;
        this.gameThread = null;
        // The per-stage flags, scores and times are sized 7, one per stageTitles row.
        this.timerRunning = new boolean[7];
        this.timerRepeats = new boolean[7];
        this.timerIntervals = new int[7];
        this.timerRemaining = new int[7];
        this.passCount = 0;
        // eventFlags, eventPending and pageTimes each have 28 entries.
        this.keyDown = new boolean[28];
        this.keyUp = new boolean[28];
        this.keyRepeatAt = new long[28];
        // memoStages and memoModes each have three entries.
        this.offsetsX = new int[3];
        this.buttonY = new int[3];
        this.sameGround = false;
        // textBuffer and recordBuffer start empty rather than null, and currentMessage starts as
        // an empty string.
        this.leftLabelText = new StringBuffer("");
        this.rightLabelText = new StringBuffer("");
        this.currentMessage = "";
        this.messageIndex = 0;
        // Each touch array has four slots, and the flags and coordinates all share that length.
        this.touchDown = new boolean[4];
        this.touchMoved = new boolean[4];
        this.touchDragging = new boolean[4];
        this.buttonEnabled = new boolean[4];
        this.touchStartX = new int[4];
        this.touchStartY = new int[4];
        this.touchX = new int[4];
        this.touchY = new int[4];
        this.touchedButton = new int[4];
        this.buildX = new int[4];
        // cursorFlags is neither final nor private, so code elsewhere in the package can change
        // its four values.
        this.cursorFlags = new int[]{7, 1, 6, 20};
        // The building arrays, adCounts, the boss flags and textBuffers are all sized 33.
        this.labelDrawX = new int[33];
        this.labelDrawY = new int[33];
        this.labelDrawWidth = new int[33];
        this.labelDrawHeight = new int[33];
        this.labelX = new int[33];
        this.labelY = new int[33];
        this.labelWidth = new int[33];
        this.labelHeight = new int[33];
        this.labelSprites = new int[33];
        this.labelFlags = new boolean[33];
        this.keyReleased = new boolean[33];
        // Every textBuffers entry starts null, as do the entries of the other object arrays sized
        // here; nothing in the constructor fills them.
        this.textBuffers = new StringBuffer[33];
        // dialogItemEnabled and the button arrays that follow are all sized 16.
        this.dialogItemEnabled = new boolean[16];
        this.buttonLeft = new int[16];
        this.buttonTop = new int[16];
        this.buttonWidth = new int[16];
        this.buttonHeight = new int[16];
        this.buttonValues = new int[16];
        this.buttonColors = new int[16];
        this.buttonLabels = new String[16];
        this.buttonSubLabels = new String[16];
        this.settingOrder = new int[9];
        this.samplesX = new int[9];
        this.samplesY = new int[9];
        // calibrationTargets places nine points on a 3 x 3 lattice at 40, 120 and 200, a step of 80 on
        // both axes. settingOrder, itemColor and cellOwners each have nine entries to match.
        this.calibrationTargets = new int[][]{{40, 40}, {120, 40}, {200, 40}, {40, 120}, {120, 120}, {200, 120}, {40, 200}, {120, 200},
                {200, 200}};
        // savedStats has 50 entries, and the 15 deadlines values start at 0.
        this.savedStats = new int[50];
        this.deadlines = new long[15];
        // durationHours has one entry per deadlines slot (15 in all), and every entry starts at
        // 24.
        this.durationHours = new int[]{24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24};
        this.mode = -10341;
        this.newsLines = new String[20];
        this.extraRowEnabled = new boolean[1];
        // appContext is static, so each new GameActivity overwrites the single shared value. It is
        // assigned before the holder and touch setup that follow.
        appContext = context;
        instance = this;
        // the same arrays under the names other parts of the game read them by
        unitMarked = unitVisible;
        keyHoldFrames = new int[33];
        savedTimes = deadlines;
        rewardDeadlines = deadlines;
        // The surface callbacks arrive on this object itself. The holder's canvas can only be
        // locked between surfaceCreated and surfaceDestroyed.
        this.surfaceHolder = getHolder();
        this.surfaceHolder.addCallback(this);
        // Both focus flags are needed so the view can hold focus, and with it key events, while
        // the device is in touch mode.
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Touch tracking is only set up on API level 5 and above.
        if (this.sdkVersion >= 5) {
            this.touchTracker = new TouchTracker();
        }
    }


    public static GameCanvas painter;
    public static boolean isLoaded2;
    private int dialogType;
    private int dialogResult;
    private String pendingText;
    private long lastTrackballTime;
    private long lastTickTime;
    private boolean inputLocked;
    private int heldKey;
    private int moveDirection;
    private boolean isSoundOn;
    private boolean isWaiting;
    private int waitTime;
    private float trackballX;
    private volatile boolean sizeLocked;
    private float densityScale;
    private boolean hasWon;
    private long createdTime;
    private int frameIndex;
    private int hudWidth;
    private byte loadByte;
    private boolean inLoop;
    private float viewScale;
    private int pendingFlag;
    private boolean canRetreat;
    private boolean deferredRedraw;
    private boolean released;
    private boolean hideButtonsRequested;
    private int timeLeft;
    private boolean fireHeld;
    private boolean visible;
    private String[] lines;
    private int[] table;
    private int[] slotX;
    private int[] slotY;
    private int[] slotState;

    @Override // android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean downLevel;
        if (keyCode == 4) {
            this.backKeyDown = true;
        }
        if (keyCode == 82) {
            this.menuKeyDown = true;
        }
        if (keyCode == 24) {
            this.isSoundOn = true;
        }
        if (keyCode == 25) {
            this.isWaiting = true;
        }
        if (this.mode == 0 || this.mode == 1) {
            // Keycode 4 is BACK. A back press that is not from a gamepad (source 0x401) or
            // joystick (0x01000010) requests exit in modes 0 and 1, unless inLoop is set.
            if (!((event.getSource() & 1025) == 1025 || (event.getSource() & 16777232) == 16777232 || keyCode != 4 || this.inLoop)) {
                this.exitRequested = true;
            }
        }
        // A key that is already down is ignored on auto-repeat until onKeyUp resets lastKeyCode to
        // -1.
        if (!this.exitRequested && this.lastKeyCode != keyCode) {
            // gamepad or joystick input
            if ((event.getSource() & 1025) == 1025 || (event.getSource() & 16777232) == 16777232) {
                Log.i("MyTrace", "onKeyDown by Joystick key=" + keyCode + ",isPrevFire=" + this.inDebt);
                if (keyCode == 4) {
                    this.dialogPending = true;
                }
                if (this.dialogPending && keyCode == 4) {
                    return true;
                }
                // Gamepad DPAD_CENTER (23) counts only straight after a BUTTON_B (97) press. It is
                // then treated as B.
                if (!this.inDebt && keyCode == 23 && (event.getSource() & 1025) == 1025) {
                    return true;
                }
                if (keyCode == 4 || (keyCode == 23 && (event.getSource() & 1025) == 1025)) {
                    keyCode = 97;
                }
                switch (keyCode) {
                    case 96:
                    case 97:
                    case 99:
                    case 100:
                        this.fireHeld = true;
                        break;
                }
                if (keyCode == 97) {
                    downLevel = true;
                } else {
                    downLevel = false;
                }
                this.inDebt = downLevel;
                // Once a face button (A, B, X or Y) has been seen, only D-pad, face, shoulder and
                // thumb keys reach the game. Other keys are consumed.
                if (this.fireHeld) {
                    switch (keyCode) {
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 96:
                        case 97:
                        case 99:
                        case 100:
                        case 102:
                        case 103:
                        case 104:
                        case 105:
                        case 106:
                        case 107:
                            break;
                        default:
                            return true;
                    }
                }
            }
            this.lastKeyCode = keyCode;
            pressSubKey(keyToAction(keyCode));
        }
        // Consumes BACK and MENU so the system does not act on them.
        if (keyCode == 4 || keyCode == 82) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override // android.view.KeyEvent.Callback
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            this.backKeyDown = false;
        }
        if (keyCode == 82) {
            this.menuKeyDown = false;
        }
        if (keyCode == 24) {
            this.isSoundOn = false;
        }
        if (keyCode == 25) {
            this.isWaiting = false;
        }
        this.lastKeyCode = -1;
        if ((event.getSource() & 1025) == 1025 || (event.getSource() & 16777232) == 16777232) {
            Log.i("MyTrace", "onKeyUp by Joystick key=" + keyCode);
            if (keyCode == 4) {
                this.dialogPending = false;
            }
            // Remaps the keys the same way as onKeyDown, so each release matches its press.
            if (keyCode == 4 || (keyCode == 23 && (event.getSource() & 1025) == 1025)) {
                keyCode = 97;
            }
        }
        // every release, not only a gamepad's, lets go of its key
        setFade(keyToAction(keyCode));
        // Any key release clears hoverEnemy and cellWeight.
        this.hoverEnemy = -1;
        this.cellWeight = -1;
        if (keyCode == 4) {
            this.backCounter = 0;
        }
        if (keyCode == 4 || keyCode == 82) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        // A touch, other than a release, while isDirty is set, or any touch while the overlay is
        // shown, only closes the overlay.
        if ((event.getAction() != 1 && this.isDirty) || this.activity.overlayVisible) {
            this.isDirty = false;
            releaseResources();
            this.activity.hideOverlay();
            return true;
        } else if (painter == null) {
            return true;
        } else {
            if (this.lastTouchTime != 0) {
                this.lastTouchTime = System.currentTimeMillis();
            }
            float[] fArr = new float[4];
            float[] fArr2 = new float[4];
            int actionStatus = event.getAction();
            fArr[0] = event.getX();
            fArr2[0] = event.getY();
            int actionStatus2 = 0;
            int pointerCount = 1;
            // Multi-touch tracking through touchTracker is used only when sdkVersion is at least
            // 5. Otherwise a single pointer is taken from the event.
            if (this.sdkVersion >= 5) {
                actionStatus = this.touchTracker.handleEvent(event);
                if (actionStatus == 3) {
                    return true;
                }
                pointerCount = this.touchTracker.getPointerCount();
                actionStatus2 = this.touchTracker.findSlot();
                this.touchTracker.fillCoordinates(fArr, fArr2);
            }
            // screen coordinates to game coordinates
            for (int i2 = 0; i2 < pointerCount; i2++) {
                // Maps screen to game coordinates by removing the view offset and the scaled
                // margin, then dividing by the scale. With offsetX 10, helpIndex 20 and viewScale 2,
                // screen x 110 gives (110 - 10 - 40) / 2 = 30. Y is computed the same way and then
                // shifted up by 2 more units.
                fArr[i2] = (fArr[i2] - this.offsetX - this.helpIndex * this.viewScale) / this.viewScale;
                fArr2[i2] = (fArr2[i2] - this.offsetY - this.bottomEdge * this.viewScale) / this.viewScale - 2;
                if (this.mode != -10340) {
                    fArr[i2] = (float) adjustForCurve((int) fArr[i2]);
                    fArr2[i2] = (float) curveOffset((int) fArr2[i2]);
                }
            }
            // Waits in 5 ms steps while the painter is locked. After about 180 steps, roughly 0.9
            // s, the lock is forced open so touch handling cannot hang.
            for (int i3 = 0; painter.isLocked(); i3++) {
                sleepQuietly(5);
                if (i3 > 180) {
                    Log.i("MyTrace", "Force unlock!!!");
                    painter.forceUnlock();
                }
            }
            // handleTouch gets up to 4 attempts with a 25 ms pause after each failure, then the
            // event is dropped.
            for (int i4 = 0; !handleTouch(actionStatus, actionStatus2, pointerCount, fArr, fArr2); i4++) {
                sleepQuietly(25);
                if (i4 > 2) {
                    break;
                }
            }
            return true;
        }
    }

    @Override // android.view.View
    public boolean onTrackballEvent(MotionEvent event) {
        this.trackballX = event.getX();
        this.densityScale = event.getY();
        switch (event.getAction()) {
            case 0:
                this.hasWon = true;
                pressSubKey(1);
                break;
            case 1:
                this.hasWon = false;
                setFade(1);
                break;
            case 2:
                int direction = 0;
                if ((this.trackballX > 0.0f ? this.trackballX : -this.trackballX) > (this.densityScale > 0.0f ? this.densityScale : -this.densityScale)) {
                    if (this.trackballX > 0.0f) {
                        direction = 5;
                    } else if (this.trackballX < -0.0f) {
                        direction = 4;
                    }
                } else if (this.densityScale > 0.0f) {
                    direction = 3;
                } else if (this.densityScale < -0.0f) {
                    direction = 2;
                }
                long currentTime = System.currentTimeMillis();
                int i2 = 1000;
                if (direction == this.animFrame) {
                    i2 = (int) (currentTime - this.lastTickTime);
                }
                if (i2 <= 25) {
                    i2 = 25;
                }
                // Faster rolls in the same direction give a bigger step. A 25 ms gap (the floor)
                // gives 100/25+1 = 5 and a 50 ms gap gives 3. A change of direction starts at 1000
                // ms, which gives 1.
                int angle = (100 / i2) + 1;
                if (handleTrackball(direction, this.trackballX, this.densityScale, angle)) {
                    this.animFrame = direction;
                    this.lastTickTime = currentTime;
                    break;
                } else {
                    this.lastTickTime = currentTime;
                    // When handleTrackball declines the move, the cursor moves at most once per
                    // 100 ms.
                    if (currentTime - this.lastTrackballTime > 100) {
                        setEffect(direction);
                        this.animFrame = direction;
                        this.lastTrackballTime = currentTime;
                        break;
                    }
                }
                break;
        }
        return true;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The loop runs only while gameThread is non-null, so clearing that field stops it.
        while (this.gameThread == null) {
            sleepQuietly(50);
        }
        drawSplash();
        // Creates the zero-filled working files before any data is loaded.
        AssetStreams.createZeroedFile("0", 343500);
        AssetStreams.createZeroedFile("1", 60500);
        AssetStreams.createZeroedFile("2", 18000);
        initGraphics();
        setupRenderOrder();
        if ((this.flags2 & 16) != 0) {
            this.activity.applyOption(true);
        }
        initSound();
        initData();
        resetInput();
        loadSettings();
        startGame();
        int sleepDelay = 35;
        while (this.gameThread != null) {
            long startTime = System.currentTimeMillis();
            sleepQuietly(sleepDelay);
            pollInput();
            // Tells the painter once for each change of mode.
            if (this.hudWidth != this.mode) {
                this.hudWidth = this.mode;
                painter.sendEvent(1);
            }
            checkClock();
            updateTimers();
            updateTimersAndHit();
            // In modes 0 and 1 the slot flags are updated after drawMenu; in other modes they are
            // updated before it.
            if (!(this.mode == 0 || this.mode == 1)) {
                redrawSoftKeys();
            }
            drawMenu();
            if (this.mode == 0 || this.mode == 1) {
                redrawSoftKeys();
            }
            if (this.cooldown > 0) {
                this.cooldown--;
            }
            if (this.dialogResult != 0) {
                painter.sendEvent(3);
                postMessage(this.pendingText, this.dialogResult);
                this.dialogResult = 0;
            }
            int eIndex2 = findPendingEvent();
            if (eIndex2 != -1) {
                this.keyDown[eIndex2] = false;
                int touchAction = eventToAction(eIndex2);
                // A pending event is still cleared during cooldown, but its action is then
                // skipped.
                if (touchAction != -1 && this.cooldown == 0) {
                    this.insideUpdate = true;
                    handleTap(0, touchAction);
                    this.insideUpdate = false;
                }
            }
            int eIndex3 = findFlaggedStage();
            if (eIndex3 != -1) {
                this.keyUp[eIndex3] = false;
                this.insideUpdate = true;
                handleTap(1, eIndex3);
                this.insideUpdate = false;
            }
            if (this.exitRequested) {
                handleTap(3, 0);
                // cleared first, as onKeyDown passes no key on while it is set and the dialog
                // waits for its keys; a BACK meanwhile sets it again and is dropped below
                this.exitRequested = false;
                finishSession();
                this.exitRequested = false;
                this.checkpointReached = true;
            }
            if (this.hasTimeLimit) {
                if (this.maxCost == 0) {
                    handleTap(3, 0);
                }
                runYesNoDialog();
                this.hasTimeLimit = false;
                this.checkpointReached = true;
            }
            if (this.checkpointReached || this.canRetreat) {
                this.checkpointReached = false;
                this.canRetreat = false;
                handleTap(3, 0);
            }
            if (this.deferredRedraw) {
                this.deferredRedraw = false;
                redrawSoftKeys();
                redrawFunctionButtons();
            }
            this.finished2 = false;
            if (this.canSave) {
                this.canSave = false;
                restartStage();
            }
            if (this.hideButtonsRequested) {
                this.hideButtonsRequested = false;
                // Hides buttons 4 to 6 as one batched painter update under the shared lock.
                synchronized (SyncLock.lock) {
                    painter.beginUpdate();
                    setButtonVisible(4, false);
                    setButtonVisible(5, false);
                    setButtonVisible(6, false);
                    painter.endUpdate();
                }
            }
            long endTime = System.currentTimeMillis();
            long diff = endTime - startTime;
            int sleepDelay2 = 35;
            // count down the active timers and fire the expired ones
            for (int i2 = 0; i2 < 7; i2++) {
                if (this.timerRunning[i2]) {
                    int[] iArr = this.timerRemaining;
                    iArr[i2] = (int) (((long) iArr[i2]) - diff);
                    if (this.timerRemaining[i2] < 15) {
                        if (this.timerRepeats[i2]) {
                            if (this.timerRemaining[i2] < -100) {
                                this.timerRemaining[i2] = -100;
                            }
                            int[] iArr2 = this.timerRemaining;
                            iArr2[i2] = iArr2[i2] + this.timerIntervals[i2];
                        } else {
                            this.timerRunning[i2] = false;
                        }
                        this.confirmed3 = true;
                        handleTap(2, i2);
                        this.confirmed3 = false;
                    }
                    if (sleepDelay2 > this.timerRemaining[i2]) {
                        sleepDelay2 = this.timerRemaining[i2];
                    }
                }
            }
            sleepDelay = sleepDelay2 < 15 ? 15 : sleepDelay2;
            long endTime2 = System.currentTimeMillis();
            long diff2 = endTime2 - endTime;
            // Also charges the time spent running the handlers above, so that time is not lost
            // from the countdowns.
            for (int i3 = 0; i3 < 7; i3++) {
                if (this.timerRunning[i3]) {
                    int[] iArr3 = this.timerRemaining;
                    iArr3[i3] = (int) (((long) iArr3[i3]) - diff2);
                }
            }
            expireTimer(endTime2);
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("MyTrace", "surfaceChanged is called!");
        // While sizeLocked is set, surface size changes are ignored.
        if (!this.sizeLocked) {
            setupSurface(width, height);
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("MyTrace", "surfaceCreated is called!");
        isLoaded2 = false;
        // The first creation starts the game thread with a 1 MiB stack. A surface created again
        // later only resumes the painter.
        if (this.gameThread == null) {
            setupSurface(getWidth(), getHeight());
            this.gameThread = new Thread(new ThreadGroup("main"), this, "name", 1048576);
            this.gameThread.start();
            return;
        }
        painter.resume();
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("MyTrace", "surfaceDestroyed is called!");
        isLoaded2 = true;
    }


    /**
     * Pages 1 to 20 have text. Any other value draws the page with no case body, using the default
     * branch.
     */
    private boolean firstFlag;
    private boolean secondFlag;
    private boolean thirdFlag;
    private boolean fourthFlag;
    private BitmapBuffer extraImage;
    private int[] stageValues;
    private int[] stageStates;

    // Draws one of the 20 pages of the "how to play" help.
    private void drawMainHelpPage() {
        // Drawn first so the frame, buttons, title and text drawn after it sit on top.
        clearBackground();
        clearBackground();
        // Both buttons share y 20 and yellow. Only x and the last argument differ.
        drawArrowHead(40, 20, Color.rgb(255, 255, 0), 0);
        drawArrowHead(200, 20, Color.rgb(255, 255, 0), 1);
        // The "/20" total is fixed text. Adding or removing a page means changing this string as
        // well as the cases.
        drawTitleText("\u904a\u3073\u65b9 " + helpPage + "/20", 15, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        int page = helpPage;
        String text = "";
        StringBuilder builder;
        // Left unassigned here. Every numbered case must set both builder and lastLine before its
        // break, because the shared append after the switch reads them.
        String lastLine;
        switch (page) {
            // Each case sits in its own block so head, withSecond and the later locals can reuse
            // the same names on every page.
            case 1:
                {
                    // The first piece of a page ends with one newline and the text after it with
                    // two. This leaves a blank line before the next piece.
                    String head = new StringBuilder().append("")
                            .append("\u25a0\u6210\u91d1\u5927\u9632\u885b\u6c7a\u5b9a\u7248\u306b\u3064\u3044\u3066\n")
                            .toString()
                            + "\u6210\u91d1\u5927\u9632\u885b\u6c7a\u5b9a\u7248\u306f\u3001\u9632\u885b\u30b7\u30df\u30e5\u30ec\u30fc\u30b7\u30e7\u30f3\u30b2\u30fc\u30e0\u3067\u3059\u3002\u30e6\u30cb\u30c3\u30c8\u3092\u52b9\u7387\u826f\u304f\u8a2d\u7f6e\u3057\u3066\u3001\u6575\u306e\u653b\u6483\u3092\u9632\u885b\u3057\u307e\u3059\u3002\n\n";
                    String withSecond = head + "\u25a0\u6210\u91d1\u5927\u9632\u885b\u3068\u306e\u9055\u3044\n";
                    String withThird = withSecond
                            + "\u65b0\u305f\u306a\u30e6\u30cb\u30c3\u30c8\u8ffd\u52a0\u3001\u30e1\u30e2\u306a\u3069\u306e\u6a5f\u80fd\u5f37\u5316\u306e\u4ed6\u3001\u8a70\u3081\u5c06\u68cb(\u30d1\u30ba\u30eb)\u306e\u3088\u3046\u306b\u904a\u3076\u8a70\u3081\u30e2\u30fc\u30c9\u3092\u65b0\u305f\u306b\u8a2d\u3051\u307e\u3057\u305f\u3002\n\n";
                    // A new builder is made on each draw, so nothing carries over from a previous
                    // page.
                    builder = new StringBuilder();
                    builder.append(withThird);
                    lastLine = "2016\u5e744\u6708\u7121\u6599\u5316\u516c\u958b\u306b\u3057\u307e\u3057\u305f\u3002\n\n";
                    break;
                }
            case 2:
                {
                    String head = new StringBuilder().append("").append("\u25a0\u30b2\u30fc\u30e0\u306e\u76ee\u7684\n")
                            .toString()
                            + "\u30a6\u30a7\u30fc\u30d6\u3054\u3068\u306b\u53f3\u4e0a\u304b\u3089\u767b\u5834\u3059\u308b\u6575\u3092\u3001\u5de6\u4e0b\u306e\u9996\u90fd\u307e\u3067\u51fa\u6765\u308b\u3060\u3051\u8fbf\u308a\u7740\u304b\u305b\u306a\u3044\u3088\u3046\u306b\u3059\u308b\u3053\u3068\u3067\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u30a6\u30a7\u30fc\u30d6\u6bce\u306bLV\u304c\u4e0a\u304c\u3063\u3066\u3001\u6575\u304c\u3060\u3093\u3060\u3093\u5f37\u304f\u306a\u308a\u307e\u3059\u3002\u898f\u5b9a\u56de\u6570\u4ee5\u4e0a\u9996\u90fd\u306b\u8fbf\u308a\u7740\u304b\u308c\u308b\u3068\u3001\u30b2\u30fc\u30e0\u7d42\u4e86\u3067\u3059\u3002\n\n";
                    break;
                }
            case 3:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25a0\u904a\u3079\u308b\u30b9\u30c6\u30fc\u30b8\n").toString()
                            + "\u521d\u671f\u30de\u30c3\u30d7\u306f\u5168\u30b9\u30c6\u30fc\u30b8\u521d\u671f\u72b6\u614b\u3067\u904a\u3079\u307e\u3059\u304c\u3001\u8ffd\u52a0\u30de\u30c3\u30d7\u306f\u30af\u30ea\u30a2\u6761\u4ef6\u3092\u6e80\u305f\u3059\u3068\u3001\u6b21\u306e\u30b9\u30c6\u30fc\u30b8\u304c\u9078\u3079\u308b\u3001\u9762\u30af\u30ea\u30a2\u65b9\u5f0f\u306b\u306a\u3063\u3066\u3044\u307e\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u305f\u3060\u3057\u3001\u7279\u5b9a\u56de\u6570\u6311\u6226\u3057\u3066\u3082\u30af\u30ea\u30a2\u51fa\u6765\u306a\u3044\u5834\u5408\u3001\u521d\u671f\u8cc7\u91d1\u3092\u5897\u3084\u305b\u308b\u6a5f\u80fd\u304c\u3042\u308a\u307e\u3059(\u8a18\u9332\u306f\u6b8b\u308a\u307e\u305b\u3093)\u3002\n\n";
                    break;
                }
            case 4:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25a0\u30b2\u30fc\u30e0\u306e\u30e2\u30fc\u30c9\n").toString()
                            + "\u25cf\u30ce\u30fc\u30de\u30eb\u30e2\u30fc\u30c9\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u898f\u5b9aLV\u4ee5\u4e0a\u3092\u9054\u6210\u3059\u308b\u3053\u3068\u3092\u30af\u30ea\u30a2\u6761\u4ef6\u3068\u3059\u308b\u30e2\u30fc\u30c9\u3067\u3059\u3002\n\n";
                    break;
                }
            case 5:
                {
                    String head = new StringBuilder().append("").append("\u25cf\u8a70\u3081\u30e2\u30fc\u30c9\n")
                            .toString()
                            + "\u5168\u3066\u306e\u6575\u3092\u6483\u7834\u3059\u308b\u3053\u3068\u3092\u76ee\u7684\u3068\u3059\u308b\u30e2\u30fc\u30c9\u3067\u3059\u3002\u6575\u306f1\u30a6\u30a7\u30fc\u30d6\u305a\u3064\u307e\u305f\u306f\u3001\u305d\u308c\u4ee5\u4e0b\u3057\u304b\u767b\u5834\u3057\u307e\u305b\u3093\u3002\n\n";
                    String withSecond = head
                            + "\u3053\u306e\u30e2\u30fc\u30c9\u3067\u306f\u8cc7\u91d1\u53ce\u5165\u306f\u306a\u304f\u3001\u30b2\u30fc\u30e0\u958b\u59cb\u524d\u306e\u307f\u521d\u671f\u8cc7\u91d1\u306e\u7bc4\u56f2\u5185\u3067\u30e6\u30cb\u30c3\u30c8\u8a2d\u7f6e\u30fbLV\u30a2\u30c3\u30d7\u304c\u53ef\u80fd\u3067\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(withSecond);
                    lastLine = "\u30e6\u30cb\u30c3\u30c8\u306e\u7279\u6027\u3092\u826f\u304f\u8003\u3048\u3066\u914d\u7f6e\u3057\u306a\u3044\u3068\u99c4\u76ee\u3067\u3001\u30d1\u30ba\u30eb\u7684\u306a\u8981\u7d20\u304c\u3042\u308a\u307e\u3059\u3002\n\n";
                    break;
                }
            case 6:
                {
                    String head = new StringBuilder().append("").append("\u25a0\u30b2\u30fc\u30e0\u306e\u6d41\u308c\n")
                            .toString()
                            + "\u307e\u305a\u3001\u30b2\u30fc\u30e0\u3092\u59cb\u3081\u308b\u3068\u3001\u30e6\u30cb\u30c3\u30c8\u306e\u521d\u671f\u914d\u7f6e\u3092\u884c\u3044\u307e\u3059\u3002\n\n";
                    String withSecond = head
                            + "\u3053\u306e\u521d\u671f\u914d\u7f6e\u4e2d\u306b\u306f\u3001\u30e6\u30cb\u30c3\u30c8\u306e\u58f2\u5374\u3092\u884c\u3063\u3066\u3082\u3001\u58f2\u5374\u56de\u6570\u306b\u6570\u3048\u3089\u308c\u305a\u3001\u58f2\u5024\u3082\u8cb7\u5024\u3068\u540c\u3058\u306b\u306a\u308b\u7279\u5178\u304c\u3042\u308a\u307e\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(withSecond);
                    lastLine = "\u958b\u59cb\u30ad\u30fc\u3067\u30b2\u30fc\u30e0\u958b\u59cb\u3067\u3059\u3002\u30b2\u30fc\u30e0\u958b\u59cb\u5f8c\u3082\u3001\u505c\u6b62\u30ad\u30fc\u3067\u6575\u306e\u9032\u653b\u306f\u4e00\u6642\u505c\u6b62\u53ef\u80fd\u3067\u3059\u3002\n\n";
                    break;
                }
            case 7:
                {
                    String head = new StringBuilder().append("").append("\u25a0\u6575\u306b\u3064\u3044\u3066\n")
                            .toString()
                            + "\u6575\u306f\u3001\u9678\u8ecd\u3068\u7a7a\u8ecd\u306b\u5206\u304b\u308c\u307e\u3059\u3002\n\n";
                    String withSecond = head
                            + "\u9678\u8ecd\u3001\u7a7a\u8ecd\u3067\u3082\u901f\u5ea6\u306e\u901f\u3044\u3082\u306e\u9045\u3044\u3082\u306e\u3001\u4f53\u529b\u306e\u3042\u308b\u3082\u306e\u306a\u3044\u3082\u306e\u306a\u3069\u306b\u3055\u3089\u306b\u5206\u304b\u308c\u307e\u3059\u3002\n\n";
                    String withThird = withSecond + "\u25cf\u6575\u306e\u30ec\u30d9\u30eb\n";
                    builder = new StringBuilder();
                    builder.append(withThird);
                    lastLine = "\u6575\u81ea\u4f53\u306b\u3082LV\u304c\u3042\u308a\u307e\u3059\u3002\u30a6\u30a7\u30fc\u30d6\u3092\u91cd\u306d\u308b\u306b\u3064\u308c\u3001\u6575LV\u304c\u4e0a\u304c\u308a\u3001\u4f53\u529b\u304c\u500d\u305a\u3064(\u6575LV10\u3092\u8d85\u3048\u308b\u30681.5\u500d\u305a\u3064)\u5897\u3048\u3066\u3044\u304d\u307e\u3059\u3002\n\n";
                    break;
                }
            case 8:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25cf\u6575\u306e\u9032\u3080\u9053\u306e\u308a\n").toString()
                            + "\u6575\u306f\u3001\u9678\u8ecd\u306f\u68ee\u6797\u3092\u9664\u304f\u5e73\u5730\u306e\u7b87\u6240\u3092\u3001\u7a7a\u8ecd\u306f\u68ee\u6797\u3092\u9664\u304f\u5e73\u5730\u3068\u6c34\u4e0a\u3092\u3001\u9996\u90fd\u307e\u3067\u6700\u3082\u8fd1\u3044\u9053\u306e\u308a\u306b\u306a\u308b\u3088\u3046\u306b\u9032\u307f\u307e\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u30e6\u30cb\u30c3\u30c8\u306e\u3042\u308b\u5834\u6240\u306f\u3001\u30e6\u30cb\u30c3\u30c8\u306e\u7a2e\u985e\u306b\u3088\u308a\u6575\u304c\u9032\u653b\u53ef\u80fd\u306a\u5834\u5408\u3068\u3001\u4e0d\u53ef\u80fd\u306a\u5834\u5408\u306b\u5206\u304b\u308c\u307e\u3059(\u7a7a\u306e\u6575\u306e\u307f\u9032\u653b\u4e0d\u53ef\u306a\u30e6\u30cb\u30c3\u30c8\u306a\u3069\u3082\u5b58\u5728\u3057\u307e\u3059)\u3002\n\n";
                    break;
                }
            case 9:
                {
                    String head = new StringBuilder().append("").append("\u25cf\u5730\u5f62\u306b\u95a2\u3057\u3066\n")
                            .toString()
                            + "\u6575\u306e\u9678\u8ecd\u306f\u3001\u7802\u6f20\u3084\u5c71\u3092\u4fb5\u653b\u53ef\u80fd\u3067\u3059\u3002\u305f\u3060\u3057\u3001\u7802\u6f20\u306f\u5e73\u5730\u306e\u500d\u3001\u5c71\u306f\u5e73\u5730\u306e3\u500d\u79fb\u52d5\u901f\u5ea6\u304c\u9045\u304f\u306a\u308a\u307e\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u6575\u306f\u3001\u5730\u5f62\u306b\u3088\u308b\u9045\u308c\u306f\u8003\u616e\u305b\u305a\u306b\u7d14\u7c8b\u306b\u8ddd\u96e2\u306e\u307f\u3067\u9053\u306e\u308a\u3092\u9078\u3073\u307e\u3059\u3002\n\n";
                    break;
                }
            case 10:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25a0\u30e6\u30cb\u30c3\u30c8\u306b\u3064\u3044\u3066\n").toString()
                            + "\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u69d8\u3005\u306a\u7279\u6027\u3092\u6301\u3064\u30e6\u30cb\u30c3\u30c8\u304c\u3042\u308a\u307e\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    // Unlike most pages, this closing paragraph ends with one newline rather than
                    // two.
                    lastLine = "\u5730\u5f62\u3084\u5468\u308a\u306e\u30e6\u30cb\u30c3\u30c8\u306b\u5fdc\u3058\u3066\u3001\u8cc7\u91d1\u306e\u7bc4\u56f2\u5185\u3067\u52b9\u7387\u306e\u826f\u3055\u305d\u3046\u306a\u30e6\u30cb\u30c3\u30c8\u3092\u8a2d\u7f6e\u3057\u3066\u304f\u3060\u3055\u3044\u3002\n";
                    break;
                }
            case 11:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25cf\u30e6\u30cb\u30c3\u30c8\u306e\u8a2d\u7f6e\n").toString()
                            + "\u30e6\u30cb\u30c3\u30c8\u306f\u5ca9\u5c71\u3092\u9664\u304f\u5834\u6240\u306b\u8a2d\u7f6e\u53ef\u80fd\u3067\u3059(\u30e6\u30cb\u30c3\u30c8\u306b\u3088\u3063\u3066\u306f\u3001\u6d77\u8ecd\u30e6\u30cb\u30c3\u30c8\u306f\u6c34\u4e0a\u306e\u307f\u306a\u3069\u306e\u5236\u9650\u304c\u3042\u308a\u307e\u3059)\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u305f\u3060\u3057\u3001\u6575\u306e\u9996\u90fd\u3078\u306e\u9053\u306e\u308a\u3092\u306a\u304f\u3057\u305f\u308a\u3001\u6575\u3092\u9589\u3058\u8fbc\u3081\u305f\u308a\u3059\u308b\u5834\u6240\u3078\u306f\u8a2d\u7f6e\u51fa\u6765\u307e\u305b\u3093\u3002\n\n";
                    break;
                }
            case 12:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25cf\u30e6\u30cb\u30c3\u30c8\u306eLV\u30a2\u30c3\u30d7\n").toString()
                            + "\u591a\u304f\u306e\u30e6\u30cb\u30c3\u30c8\u306fLV\u30a2\u30c3\u30d7\u304c\u53ef\u80fd\u3067\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "LV\u30a2\u30c3\u30d7\u3059\u308b\u3068\u3001\u653b\u6483\u529b\u304c\u4e0a\u304c\u3063\u305f\u308a\u3001\u5c04\u7a0b\u7bc4\u56f2\u304c\u5e83\u304c\u3063\u305f\u308a\u3001\u653b\u6483\u901f\u5ea6\u304c\u4e0a\u304c\u308a\u307e\u3059\u3002\n\n";
                    break;
                }
            case 13:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25cf\u30e6\u30cb\u30c3\u30c8\u306e\u58f2\u5374\n").toString()
                            + "\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u30b9\u30c6\u30fc\u30b8\u306b\u3088\u3063\u3066\u306f\u58f2\u5374\u3082\u53ef\u80fd\u3067\u3059(\u30e6\u30cb\u30c3\u30c8\u58f2\u5374\u4e0d\u53ef\u306e\u30b9\u30c6\u30fc\u30b8\u3067\u3082\u3001\u6575\u306e\u9032\u3081\u308b\u9053\u306e\u308a\u3092\u5909\u3048\u306a\u3044\u58f2\u5374\u306a\u3089\u53ef\u80fd\u3067\u3059)\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u305f\u3060\u3057\u3001\u58f2\u5374\u3092\u4f55\u5ea6\u3082\u884c\u3046\u3068\u3001\u624b\u6570\u6599\u304c\u304b\u304b\u308b\u3088\u3046\u306b\u306a\u308a\u3001\u58f2\u5374\u6642\u306b\u9006\u306b\u304a\u91d1\u306e\u652f\u6255\u3044\u304c\u5fc5\u8981\u306b\u306a\u308b\u306e\u3067\u3001\u6ce8\u610f\u3057\u3066\u304f\u3060\u3055\u3044\u3002\n\n";
                    break;
                }
            case 14:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25cf\u90fd\u5e02\u306e\u8a2d\u7f6e\u306b\u95a2\u3057\u3066\n").toString()
                            + "\u90fd\u5e02\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u5168\u90e8\u306710\u500b\u307e\u3067\u3057\u304b\u8a2d\u7f6e\u3067\u304d\u306a\u3044\u3068\u3044\u3046\u5236\u9650\u304c\u3042\u308a\u307e\u3059\u3002\n\n";
                    String withSecond = head
                            + "\u307e\u305f\u3001\u305d\u308c\u305e\u308c\u306e\u90fd\u5e02\u306f3\u500b\u307e\u3067\u3057\u304b\u8a2d\u7f6e\u3067\u304d\u307e\u305b\u3093\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(withSecond);
                    lastLine = "\u90fd\u5e02\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u8a70\u3081\u30e2\u30fc\u30c9\u6642\u306b\u306f\u30ce\u30fc\u30de\u30eb\u30e2\u30fc\u30c9\u6642\u306e3\u500d\u306e\u4fa1\u683c\u3068\u306a\u308a\u307e\u3059\u3002\n\n";
                    break;
                }
            case 15:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25cf\u90fd\u5e02\u306e\u52b9\u679c\u306b\u95a2\u3057\u3066\n").toString()
                            + "\u90fd\u5e02\u3092\u8907\u6570\u8a2d\u7f6e\u3057\u305f\u5834\u5408\u3001\u52b9\u679c\u306f\u5143\u306e\u80fd\u529b\u306b\u5bfe\u3057\u3066\u5897\u3048\u307e\u3059\u3002\n\n";
                    String withSecond = head
                            + "\u4f8b\u3048\u3070\u3001\u9678\u653b\u6483\u529b100\u306e\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u5de5\u5834\u90fd\u5e02\u30922\u3064\u8a2d\u7f6e\u3059\u308b\u3068\u3001120\u306e\u653b\u6483\u529b\u3068\u306a\u308a\u307e\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(withSecond);
                    lastLine = "\u30d1\u30ef\u30fc\u90fd\u5e02\u30922\u3064\u96a3\u63a5\u3055\u305b\u305f\u5834\u5408\u3001200\u306e\u653b\u6483\u529b\u3068\u306a\u308a\u307e\u3059(\u5f93\u6765\u306e\u30b7\u30ea\u30fc\u30ba\u3067\u306f\u3001\u30d1\u30ef\u30fc\u90fd\u5e02\u306f 225 = 100 x 1.5 x 1.5 \u3068\u306a\u3063\u3066\u3044\u307e\u3057\u305f)\u3002\n\n";
                    break;
                }
            case 16:
                {
                    String head = new StringBuilder().append("").append("\u25a0\u53ce\u5165\u306b\u95a2\u3057\u3066\n")
                            .toString() + "\u25cf\u57fa\u672c\u53ce\u5165\n";
                    String withSecond = head
                            + "\u6575\u3092\u5012\u3057\u305f\u3068\u304d\u306b\u3001\u6575\u306e\u7a2e\u985e\u3068\u6575LV\u306b\u5fdc\u3058\u305f\u4e00\u5b9a\u306e\u53ce\u5165\u304c\u5f97\u3089\u308c\u307e\u3059\u3002\n\n";
                    String withThird = withSecond + "\u25cf\u5229\u606f\u53ce\u5165\n";
                    String withFourth = withThird
                            + "\u30a6\u30a7\u30fc\u30d6\u5185\u306e\u5168\u3066\u306e\u6575\u3092\u5012\u3057\u305f\u3068\u304d\u306b\u3001\u4ee5\u4e0b\u306e\u3088\u3046\u306b\u5229\u606f\u53ce\u5165\u304c\u5f97\u3089\u308c\u307e\u3059\u3002\n";
                    // Each of these rows ends with a single newline, so the rows follow one
                    // another with no blank lines. lastLine continues the same list.
                    String withFifth = withFourth + "\u3000\u6240\u6301\u91d110\u4e07\u672a\u6e80  \u6240\u6301\u91d1\u306e3%\n";
                    String withSixth = withFifth + "\u3000\u6240\u6301\u91d110\u4e07\u4ee5\u4e0a  \u6240\u6301\u91d1\u306e2%\n";
                    String withSeventh = withSixth + "\u3000\u6240\u6301\u91d150\u4e07\u4ee5\u4e0a  \u6240\u6301\u91d1\u306e1%\n";
                    builder = new StringBuilder();
                    builder.append(withSeventh);
                    lastLine = "\u3000\u6240\u6301\u91d1100\u4e07\u4ee5\u4e0a \u5229\u606f\u53ce\u5165\u306a\u3057\n";
                    break;
                }
            case 17:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25a0\u30de\u30c3\u30d7\u30e1\u30e2\u306b\u95a2\u3057\u3066\n").toString()
                            + "\u73fe\u5728\u306e\u30de\u30c3\u30d7\u72b6\u614b(\u30e6\u30cb\u30c3\u30c8\u3068LV)\u3092\u4fdd\u5b58\u3059\u308b\u6a5f\u80fd\u3067\u3059\u3002\n\n";
                    String withSecond = head
                            + "\u30e1\u30e2\u3057\u3066\u304a\u304d\u305f\u3044\u3088\u3046\u306a\u914d\u7f6e\u304c\u3042\u308b\u5834\u5408\u3001\u30e1\u30e2\u4ee3\u308f\u308a\u306b\u4f7f\u7528\u53ef\u80fd\u3067\u3059\u3002\n\n";
                    // None of these strings ends in a newline, so withThird and lastLine are
                    // joined directly with no break between them.
                    String withThird = withSecond
                            + "\u30e1\u30e2\u306f\u30b9\u30c6\u30fc\u30b8\u3054\u3068\u306b\u8a18\u61b6\u3057\u30013\u30d1\u30bf\u30fc\u30f3\u307e\u3067\u899a\u3048\u308b\u3053\u3068\u304c\u53ef\u80fd\u3067\u3059\u3002";
                    builder = new StringBuilder();
                    builder.append(withThird);
                    lastLine = "\u30b2\u30fc\u30e0\u958b\u59cb\u524d\u306b\u9650\u308a\u3001\u8a18\u61b6\u3057\u3066\u3044\u308b\u914d\u7f6e\u3092\u53cd\u6620\u3055\u305b\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002";
                    break;
                }
            case 18:
                {
                    String head = new StringBuilder().append("").append("\u25a0\u30cd\u30c3\u30c8\u8a18\u9332\n")
                            .toString()
                            + "\u5404\u30b9\u30c6\u30fc\u30b8\u306e\u30d9\u30b9\u30c8\u8a18\u9332\u3092\u30cd\u30c3\u30c8\u8a18\u9332\u3067\u7af6\u3046\u3053\u3068\u304c\u53ef\u80fd\u3067\u3059\u3002\n\n";
                    String withSecond = head + "\u25a0\u96e3\u6613\u5ea6\u306b\u95a2\u3057\u3066\n";
                    builder = new StringBuilder();
                    builder.append(withSecond);
                    lastLine = "\u7279\u5b9a\u56de\u6570\u30af\u30ea\u30a2\u3067\u304d\u306a\u304b\u3063\u305f\u5834\u5408\u3001\u6311\u6226\u56de\u6570\u306b\u5fdc\u3058\u3066\u30b9\u30c6\u30fc\u30b8\u9078\u629e\u753b\u9762\u3067\u96e3\u6613\u5ea6\u3092\u4f4e\u304f\u3059\u308b\u3053\u3068\u304c\u53ef\u80fd\u3067\u3059(\u8a18\u9332\u306f\u6b8b\u3089\u306a\u3044\u3067\u3059\u304c\u3001\u9762\u30af\u30ea\u30a2\u306f\u53ef\u80fd)\u3002\u3069\u3046\u3057\u3066\u3082\u30af\u30ea\u30a2\u304c\u96e3\u3057\u3044\u65b9\u5411\u3051\u306e\u8a2d\u5b9a\u3067\u3059\u3002\u2192 \u8cc7\u91d1\u221e\u3092\u8a2d\u5b9a\u53ef\u80fd\u306b\u3057\u305f\u305f\u3081\u3001\u3053\u306e\u4ed5\u69d8\u306f\u610f\u5473\u3092\u6301\u305f\u306a\u304f\u306a\u308a\u307e\u3057\u305f\u3002\n\n";
                    break;
                }
            case 19:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25a0\u5f93\u6765\u30de\u30c3\u30d7\u3092\u8cfc\u5165\u3057\u3066\u3044\u308b\u5834\u5408\n")
                            .toString()
                            + "\u3053\u306e\u30b2\u30fc\u30e0\u306f\u5e83\u544a\u304c\u8868\u793a\u3055\u308c\u307e\u3059\u304c\u3001\u5f93\u6765\u30de\u30c3\u30d7\u3092\u8cfc\u5165\u3057\u3066\u3044\u308b\u5834\u5408\u306b\u306f\u8868\u793a\u3055\u308c\u307e\u305b\u3093\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u3082\u3057\u8cfc\u5165\u3057\u3066\u3044\u308b\u306e\u306b\u5e83\u544a\u304c\u8868\u793a\u3055\u308c\u308b\u5834\u5408\u306f\u3001\u30a2\u30d7\u30ea\u7d42\u4e86\u753b\u9762\u3088\u308a\u30ea\u30b9\u30c8\u30a2\u3057\u3066\u304f\u3060\u3055\u3044\u3002\n\n";
                    break;
                }
            case 20:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25a0\u653b\u7565\u60c5\u5831\u306b\u3064\u3044\u3066\n").toString()
                            + "\u30af\u30ea\u30a2\u51fa\u6765\u306a\u3044\u30b9\u30c6\u30fc\u30b8\u306a\u3069\u306e\u653b\u7565\u60c5\u5831\u306f\u3001\u30b5\u30a4\u30c8\u306e\u63b2\u793a\u677f\u304c\u5f79\u306b\u7acb\u3061\u307e\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u30b5\u30a4\u30c8\u3078\u30b5\u30af\u30bb\u30b9\u3059\u308b\u306b\u306f\u3001\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u3088\u308a\uff7b\uff72\uff84\u30ad\u30fc\u3092\u62bc\u3057\u3066\u304f\u3060\u3055\u3044\u3002\n\n";
                    break;
                }
            // This branch must return. builder and lastLine are assigned only inside the numbered
            // cases, so letting control reach the append below would not compile.
            default:
                // text still holds its initial value here, so an out-of-range page shows only the
                // background, frame, buttons and title.
                drawCenteredTextRight(text, 40, Color.rgb(255, 255, 255), 216);
                return;
        }
        // Every numbered page ends here. Its final paragraph is appended to the builder set in its
        // case, and the result becomes the text to draw.
        text = builder.append(lastLine).toString();
        // Same position, colour and last argument as the call in the default branch. Keep both
        // calls in step so every page lays out the same way.
        drawCenteredTextRight(text, 40, Color.rgb(255, 255, 255), 216);
    }

    // Older game field (mode 106) keys: 1 unit menu, 6 start/stop, 7 command menu, others as placement.
    private void handleCellSelection(int key) {
        switch (key) {
            case 1:
                openCellMenu();
                return;
            case 6:
                setRunning(!paused);
                return;
            case 7:
                openCommandMenu();
                return;
            default:
                altHandleCommand(key);
                return;
        }
    }

    // Fill and open the older game's command menu (mode 111), without ids 6-8 (they are in the unit menu).
    private void openCommandMenu() {
        itemTotal = 0;
        altCommandCursor = 0;
        for (int id = 0; id < commandMenuItems.length; id++) {
            if (id < 6 || id > 8) {
                addCommandItem(id);
            }
        }
        showBackButton();
    }

    // Older game unit menu for the unit under the cursor (mode 113): LV up if below max, info, sell.
    private void openCellMenu() {
        int cell = altUnits[cursorY][cursorX];
        if ((cell & 0xff) == 0) {
            return;
        }
        itemTotal = 0;
        altCommandCursor = 0;
        if ((cell & 0xf00) >> 8 < altUnitData[cell & 0xff][5]) {
            addCommandItem(6);
        }
        addCommandItem(7);
        addCommandItem(8);
        mode = 113;
        setLabels("", "戻る");
    }

    // Append command id to the older game's menu table.
    private void addCommandItem(int id) {
        altCommandLabels[itemTotal] = commandMenuItems[id];
        altCommandIds[itemTotal] = id;
        itemTotal++;
    }

    // Older game "開始して良いですか？" yes/no (mode 107): yes starts the field; 4/5 move the choice.
    private void handleEscapeKey(int key) {
        switch (key) {
            case 1:
                if (yesSelected) {
                    isStartRequested = true;
                    paused = false;
                }
                resetBoard();
                return;
            case 4:
            case 5:
                yesSelected = !yesSelected;
                return;
            case 7:
                resetBoard();
                return;
            default:
                keyHandled = false;
                return;
        }
    }

    // Older game unit list (mode 112): 2-5 row/page, 1 place (mode 110), 6 details (109), 7 back.
    private void handleMenuAction2(int key) {
        int unit = getListEntry(4 * listPage + listRow);
        switch (key) {
            case 1:
                if (isValidStep(unit)) {
                    altSelectedUnit = unit;
                    setPhase(2);
                    mode = 110;
                    setLabels(paused ? "開始" : "停止", altKeepPlacing ? "終了" : "取消");
                }
                return;
            case 2:
                listRow = (listRow > 0 ? listRow : listRowCount) - 1;
                break;
            case 3:
                listRow = listRow < listRowCount - 1 ? listRow + 1 : 0;
                break;
            case 4:
                listPage = listPage > 0 ? listPage - 1 : lastListPage;
                break;
            case 5:
                listPage = listPage < lastListPage ? listPage + 1 : 0;
                break;
            case 6:
                if (isValidStep(unit)) {
                    selectedUnitType = unit;
                    mode = 109;
                    setLabels("", "戻る");
                }
                return;
            case 7:
                handleMenuBack();
                return;
            default:
                keyHandled = false;
                return;
        }
        selectedUnitType = getListEntry(4 * listPage + listRow);
    }

    // Older game unit details (mode 109): 1, 6 and 7 go back to the unit list.
    private void moveSelectionY(int key) {
        switch (key) {
            case 1:
            case 6:
            case 7:
                mode = 112;
                setLabels("詳細", "戻る");
                return;
            default:
                keyHandled = false;
                return;
        }
    }

    // Older game unit menu (mode 113): 1 runs the row (LV up, info, sell), 2/3 move, 6 start/stop, 7 back.
    private void handleBuyKey(int key) {
        switch (key) {
            case 1:
                isInMenu = false;
                switch (altCommandIds[altCommandCursor]) {
                    case 6: openLevelUp(); break;
                    case 7: openUnitInfo(); break;
                    case 8: openUnitMenu(); break;
                }
                break;
            case 2:
                altCommandCursor = (altCommandCursor <= 0 ? itemTotal : altCommandCursor) - 1;
                break;
            case 3:
                altCommandCursor = altCommandCursor < itemTotal - 1 ? altCommandCursor + 1 : 0;
                break;
            case 6:
                setRunning(!paused);
                break;
            case 7:
                resetBoard();
                break;
            default:
                keyHandled = false;
                break;
        }
    }

    // Open the older game's LV-up yes/no (mode 114) for the unit under the cursor, unless at max LV.
    private void openLevelUp() {
        stockRow = cursorY;
        stockColumn = cursorX;
        int cell = altUnits[stockRow][stockColumn];
        if ((cell & 0xff) == 0) {
            return;
        }
        int type = cell & 0xff;
        stockUnitLevel = (cell & 0xf00) >> 8;
        if (stockUnitLevel >= altUnitData[type][5]) {
            return;
        }
        setPhase(5);
        stockLevelUpCost = computeTotalCost(type, stockUnitLevel);
        yesSelected = true;
        mode = 114;
        setLabels("", "戻る");
    }

    // Open information on the unit under the cursor (older game, mode 116).
    private void openUnitInfo() {
        int cell = altUnits[cursorY][cursorX];
        if ((cell & 0xff) == 0) {
            return;
        }
        selectedUnitType = cell & 0xff;
        mode = 116;
        setLabels("", "戻る");
    }

    // Older game save menu (mode 118): save, then continue, go to the title or exit; 2/3 move, 7 back.
    private void handleSaveKey(int key) {
        switch (key) {
            case 1:
                setLabels("", "");
                altRequestFlush();
                drawCenteredText("データ保存中…", 116);
                flushPendingInput();
                hasSaveData = true;
                saveGameState();
                switch (infoCursor) {
                    case 0:
                        resetBoard();
                        return;
                    case 1:
                        mode = 0;
                        return;
                    default:
                        enterResultState();
                        return;
                }
            case 2:
                infoCursor = (infoCursor > 0 ? infoCursor : menuLabels.length) - 1;
                return;
            case 3:
                infoCursor = infoCursor < menuLabels.length - 1 ? infoCursor + 1 : 0;
                return;
            case 7:
                handleMenuBack();
                return;
            default:
                keyHandled = false;
                return;
        }
    }

    // Older game "map save?" yes/no (mode 120): yes copies unit and LV into flagGrid.
    private void handleSaveState(int key) {
        switch (key) {
            case 1:
                if (yesSelected) {
                    for (int y = 0; y < 11; y++) {
                        for (int x = 0; x < 12; x++) {
                            flagGrid[y][x] = altUnits[y][x] & 0xfff;
                        }
                    }
                }
                handleMenuBack();
                return;
            case 4:
            case 5:
                yesSelected = !yesSelected;
                return;
            case 7:
                handleMenuBack();
                return;
            default:
                keyHandled = false;
                return;
        }
    }




    // Android key code -> action code (1 OK, 2-5 arrows, 6/7 soft keys, 8-19 '0'-'9' * #), -1 if unused.
    private int keyToAction(int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_BUTTON_A:
            return 1;
        case KeyEvent.KEYCODE_DPAD_UP:
            return 2;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            return 3;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            return 4;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            return 5;
        case KeyEvent.KEYCODE_SOFT_LEFT:
        case KeyEvent.KEYCODE_BUTTON_X:
            return 6;
        case KeyEvent.KEYCODE_SOFT_RIGHT:
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_BUTTON_B:
            return 7;
        case KeyEvent.KEYCODE_BUTTON_Y:
            return 18;
        }
        // KEYCODE_0..KEYCODE_9, STAR, POUND (7..18)
        if (keyCode >= 7 && keyCode <= 18) {
            return keyCode + 1;
        }
        return -1;
    }

    // Action id -> key latch index (the id itself), -1 outside the 28 latches.
    private int keyIndexOf(int id) {
        if (id < 0 || id >= 28) {
            return -1;
        }
        return id;
    }

    // Bitmask of held keys, bit n = action n.
    private int pollKeys() {
        return pressedMask;
    }

    // First latched key press, or -1.
    private int findPendingEvent() {
        for (int i = 0; i < keyDown.length; i++) {
            if (keyDown[i]) {
                return i;
            }
        }
        return -1;
    }

    // First latched key release, or -1.
    private int findFlaggedStage() {
        for (int i = 0; i < keyUp.length; i++) {
            if (keyUp[i]) {
                return i;
            }
        }
        return -1;
    }

    // Dispatch one game event (0 press, 1 release, 2 timer, 3 redraw); the calibration screen goes first.
    private void handleTap(int type, int index) {
        if (!handleCommandKey(type, index)) {
            handleTouchEvent(type, index);
        }
    }

    // Act as if action `key` was pressed and released; the game loop handles it on its thread.
    private void setEffect(int key) {
        pressSubKey(key);
        setFade(key);
    }

    // Key auto-repeat: re-latch a due arrow still held, else stop its repeat.
    private void expireTimer(long now) {
        for (int i = 0; i < keyRepeatAt.length; i++) {
            if (keyRepeatAt[i] != 0 && keyRepeatAt[i] <= now) {
                // only the arrows (2-5) repeat: a held OK or soft key is one press
                if ((pressedMask & (1 << i)) != 0 && 2 <= i && i <= 5) {
                    keyDown[i] = true;
                    keyRepeatAt[i] = now + 100;
                } else {
                    keyRepeatAt[i] = 0;
                }
            }
        }
    }

    // Drop the ad-free reward (flags2 bit 0x10) once its deadline has passed, and save.
    private void updateTimers() {
        if ((flags2 & 0x10) != 0 && !isTimerExpired(0)) {
            flags2 &= ~0x10;
            activity.setRewardActive(false);
            saveConfig();
        }
    }

    // Stop loop timer `id` (1 = UI tick, 0 = game step).
    private void stopLoopTimer(int id) {
        timerRunning[id] = false;
    }

    // (Re)start loop timer `id` as a repeating timer.
    private void startLoopTimer(int id) {
        timerIntervals[id] = id == 0 ? 50 : 100;
        timerRepeats[id] = true;
        timerRemaining[id] = timerIntervals[id];
        timerRunning[id] = true;
    }

    // Once per loop pass: a redraw that was asked for outside a key or timer event (redrawPending)
    // draws the current game's screen.
    private void drawMenu() {
        if (redrawPending) {
            redrawPending = false;
            if (editMode == 1) {
                updateState();
            } else {
                repaintAll();
            }
        }
    }

    // Start both loop timers and the BGM at the volume the config just gave (clearAllSlots, as on a
    // resume), and request the first full redraw, which runs the boot sequence (mode -2).
    private void startGame() {
        clearAllSlots();
        checkpointReached = true;
    }

    // Thread.sleep that ignores interrupts.
    private void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    // Fit the logical screen into the surface (scale and centre); create the drawing layer once per view.
    private void setupSurface(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        int logicalWidth = helpIndex + 240 + rightPanelWidth;
        int logicalHeight = bottomEdge + 240 + bottomMargin;
        float scaleX = (float) width / logicalWidth;
        float scaleY = (float) height / logicalHeight;
        viewScale = scaleX < scaleY ? scaleX : scaleY;
        offsetX = (int) ((width - logicalWidth * viewScale) / 2);
        offsetY = (int) ((height - logicalHeight * viewScale) / 2);
        // a new view (the activity made again in the same process) gets its own screen canvas
        if (canvas == null) {
            painter = new GameCanvas(surfaceHolder);
            canvas = painter;
        }
        painter.setLayout(width, height, viewScale, offsetX, offsetY, helpIndex, bottomEdge);
        // drawSplash reads the same layout under its own names
        screenWidth = width;
        screenHeight = height;
        screenScale = viewScale;
        marginX = helpIndex;
        marginY = bottomEdge;
        // the layout is on the surface: applyOrientation waits for this
        surfaceReady = true;
    }

    // BACK on modes 0/1: ask to quit, then show the exit screen on yes.
    private void finishSession() {
        altLayout = false;
        if (showExitDialog()) {
            enterResultState();
        }
    }


    // End the main frame begun by requestFlush and show it.
    private void flushPending() {
        flushRequested = false;
        painter.endDraw();
    }

    // End the older game's frame begun by altRequestFlush and show it.
    private void flushPendingInput() {
        altFlushRequested = false;
        painter.endDraw();
    }


    // Rectangle outline `thickness` px thick, growing outwards (cursors, list rows).
    private void drawThickRect(int x, int y, int width, int height, int color, int thickness) {
        for (int i = 0; i < thickness; i++) {
            fillRect(x - i, y - i, width + 2 * i, 1, color);
            fillRect(x - i, y + height - 1 + i, width + 2 * i, 1, color);
            fillRect(x - i, y - i, 1, height + 2 * i, color);
            fillRect(x + width - 1 + i, y - i, 1, height + 2 * i, color);
        }
    }

    // Show "communicating" and keep it up while the blocking ranking request runs.
    private void showCommunicating() {
        fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        drawCenteredText("\u901a\u4fe1\u4e2d\u2026", 110, Color.rgb(255, 255, 255));
        flushPendingInput();
        altRequestFlush();
    }

    // Yes/no prompt: box `width` wide at `y`, 34 px taller per extra line, text 10 px lower.
    private void drawTextBox(String text, int y, int width, boolean yes) {
        int lines = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines++;
            }
        }
        drawYesNoDialog((240 - width) / 2, y, width, 48 + lines * 34, yes);
        drawCenteredText(text, y + 10);
    }

    // One-line yes/no prompt at y, box sized to the text.
    private void showLabel(String text, int y, boolean yes) {
        drawTextBox(text, y, measureText(text) + 24, yes);
    }


    // Set a soft-key label and show it at once.
    private void setSoftKeyNow(int n, String label) {
        setSoftKey(n, label);
        redrawSoftKeys();
    }

    // Label filter before display; returns the label unchanged.
    private String prepareText(int n, String label) {
        return label;
    }

    // Redraw soft-key buttons 5 and 6 if their labels changed.
    private void redrawSoftKeys() {
        if (!leftLabelChanged && !rightLabelChanged) {
            return;
        }
        synchronized (SyncLock.lock) {
            painter.beginUpdate();
            if (leftLabelChanged) {
                setButtonVisible(5, false);
            }
            if (rightLabelChanged) {
                setButtonVisible(6, false);
            }
            painter.endUpdate();
        }
        leftLabelChanged = false;
        rightLabelChanged = false;
    }

    // Redraw function buttons 7-12 after their labels changed.
    private void redrawFunctionButtons() {
        synchronized (SyncLock.lock) {
            painter.beginUpdate();
            for (int id = 7; id <= 12; id++) {
                setButtonVisible(id, false);
            }
            painter.endUpdate();
        }
    }

    // Set the label of function button `id` (7-12); returns whether it is shown (non-empty).
    private boolean applySlotLabel(int id, String label) {
        int slot = getButtonLabelIndex(id);
        if (slot == -1) {
            return false;
        }
        textBuffers[slot] = new StringBuffer(label);
        labelFlags[slot] = !label.equals("");
        return labelFlags[slot];
    }

    // Show or hide button `id`.
    private void setSlotEnabled(int id, boolean enabled) {
        labelFlags[getButtonLabelIndex(id)] = enabled;
    }

    // Store the label of button `id`.
    private void setLabel(int id, String label) {
        textBuffers[getButtonLabelIndex(id)] = new StringBuffer(label);
    }

    // Redraw button `id` pressed or released over its restored panel (drawTile takes layout
    // coordinates); a hidden one (labelFlags off) leaves the bare panel; absent ids skipped.
    private void setButtonVisible(int id, boolean pressed) {
        int slot = getButtonLabelIndex(id);
        if (slot == -1) {
            return;
        }
        BitmapBuffer image = spriteImage(id);
        int width = image == null ? labelDrawWidth[slot] : Math.max(labelDrawWidth[slot], image.getWidth());
        int height = image == null ? labelDrawHeight[slot] : Math.max(labelDrawHeight[slot], image.getHeight() / 2);
        drawTile(labelDrawX[slot] + helpIndex, labelDrawY[slot] + bottomEdge, width, height);
        if (labelFlags[slot]) {
            drawButton(id, textBuffers[slot].toString(), labelDrawX[slot], labelDrawY[slot], labelDrawWidth[slot], labelDrawHeight[slot], pressed);
        }
    }

    // Start a new set of yes/no choice buttons.
    private void resetPlayState() {
        yesNoButtonCount = 0;
    }

    // Clear the key latches the dialog keys left, so the game does not act on them.
    private void restoreScreen() {
        for (int i = 0; i < keyDown.length; i++) {
            keyDown[i] = false;
            keyUp[i] = false;
        }
    }

    // Value text of the settings row "restore" once the answer came (getRestoreLabel: 実行/実行中…/完了).
    private String statusText() {
        return getRestoreLabel();
    }

    // Ask the launcher to restore purchases; the answer comes back through onPurchaseRestore.
    private void requestPurchaseRestore() {
        activity.requestPurchaseRestore();
    }


    // Older game's buy-list slot -> unit id (5 pages x 4, 0 = empty).
    private int getListEntry(int index) {
        return itemIds[index];
    }

    // Older game: a usable unit id (1-17; 0 = empty slot).
    private boolean isValidStep(int unit) {
        return 0 < unit && unit < 18;
    }

    // Water-only unit: floating-island block 4, navy 21-24, port city 27.
    private boolean isSpecialKey(int unit) {
        return unit == 4 || (21 <= unit && unit <= 24) || unit == 27;
    }

    // Main game ground attack at a level: unitParams col 1 on the LV curve.
    private int getCellWeight(int unit, int level) {
        return levelValue(unitParams[unit][1], level);
    }

    // Older game ground attack at a level: altUnitData col 1 on the same LV curve.
    private int getBaseCost(int unit, int level) {
        return levelValue(altUnitData[unit][1], level);
    }

    // A value at a unit level: x1, x2, x4, x7.5, x12.5 of its LV1 base for LV1..5.
    private int levelValue(int base, int level) {
        int value = base;
        for (int i = level - 1; i > 0; i--) {
            value += base * i;
        }
        if (level == 4) {
            value += base / 2;
        } else if (level == 5) {
            value += base * 3 / 2;
        }
        return value;
    }

    // Draw a main unit's ground/air attack, range and attack interval.
    private void drawUnitStats(int x, int y, int unit, int level) {
        int range = getUnitRange(unit, level);
        drawText("\u9678\u653b\u6483\u529b\uff1a" + getCellWeight(unit, level), x, y);
        drawText("\u7a7a\u653b\u6483\u529b\uff1a" + computeButtonHeight(unit, level), x + 92, y);
        drawText("\u5c04\u3000\u3000\u7a0b\uff1a" + (range == -1 ? "--" : "" + range), x, y + 16);
        drawText("\u653b\u6483\u9593\u9694\uff1a" + unitParams[unit][4], x + 92, y + 16);
    }

    // Draw an older-game unit's ground/air attack, range and attack interval.
    private void drawUnitDetails(int x, int y, int unit, int level) {
        drawText("\u9678\u653b\u6483\u529b\uff1a" + getBaseCost(unit, level), x, y);
        drawText("\u7a7a\u653b\u6483\u529b\uff1a" + computeScore(unit, level), x + 92, y);
        drawText("\u5c04\u3000\u3000\u7a0b\uff1a" + computeScaled(unit, level), x, y + 16);
        drawText("\u653b\u6483\u9593\u9694\uff1a" + altUnitData[unit][4], x + 92, y + 16);
    }


    // Blocking HTTP GET, body as text; on failure sets networkError and returns "".
    private String downloadText(String url) {
        byte[] data = httpGetBytes(url);
        if (data == null) {
            networkError = true;
            return "";
        }
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            networkError = true;
            return "";
        }
    }

    // Sets the network-error flag (called with false before a request).
    private void clearResults(boolean error) {
        networkError = error;
    }

    // Integer at the start of a reply field ("" -> 0, optional '-', trailing text ignored).
    private int parseLeadingInt(String s) {
        int i = 0;
        int value = 0;
        boolean negative = false;
        if (s.length() > 0 && s.charAt(0) == '-') {
            negative = true;
            i = 1;
        }
        while (i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
            value = value * 10 + (s.charAt(i) - '0');
            i++;
        }
        return negative ? -value : value;
    }

    // Random int in [0, n).
    private int randomBelow(int n) {
        return random.nextInt(n);
    }


    // Main start screen (mode 0): title picture and a blinking prompt.
    private void drawTopScreen() {
        painter.drawImage(backImage, 0, 0);
        if (blinkState) {
            drawCenteredText("\u30ad\u30fc\u3092\u62bc\u3057\u3066\u304f\u3060\u3055\u3044", 200);
        }
    }

    // Main title menu (mode 1): the title picture and the seven items, "continue" grey without a
    // save; the soft keys open the site and ask to exit.
    private void drawTitleMenu() {
        setSoftKey(1, "\uff7b\uff72\uff84");
        setSoftKey(2, "\u7d42\u4e86");
        redrawSoftKeys();
        painter.drawImage(backImage, 0, 0);
        drawListMenu(titleMenuItems, 60, 80, titleCursor, new boolean[] {true, finished, true, true, true, true, true});
    }

    // Older game's start screen: its title picture and a blinking prompt.
    private void drawStartScreen() {
        painter.drawImage(foregroundSprite, 0, 0);
        if (blinkState) {
            drawCenteredText("\u30ad\u30fc\u3092\u62bc\u3057\u3066\u304f\u3060\u3055\u3044", 200);
        }
    }

    // Redraw the boot line after the update check cleared the screen (mode -2).
    private void drawBootScreen() {
        drawCenteredText("\u8d77\u52d5\u6e96\u5099\u4e2d...", 110, Color.rgb(255, 255, 255));
    }

    // Main options page (mode 16): BGM, SE, drawing and tutorial rows.
    private void showOptions() {
        clearBackground();
        drawTitleText("\u30aa\u30d7\u30b7\u30e7\u30f3", 15, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawRankRow("BGM\u97f3\u91cf", padLeft(bgmVolume, 4), "BGM\u306e\u97f3\u91cf\u306e\u8a2d\u5b9a\u3067\u3059\u30020\u306b\u3059\u308b\u3068BGM\u306f\u9cf4\u308a\u307e\u305b\u3093\u3002\u5de6\u53f3\u30ad\u30fc\u3067\u8a2d\u5b9a\u3092\u5909\u66f4\u3057\u3066\u304f\u3060\u3055\u3044\u3002", 0);
        drawRankRow("\u52b9\u679c\u97f3\u97f3\u91cf", padLeft(seVolume, 4), "\u52b9\u679c\u97f3(\u7206\u767a\u97f3)\u306e\u97f3\u91cf\u306e\u8a2d\u5b9a\u3067\u3059\u30020\u306b\u3059\u308b\u3068BGM\u306f\u9cf4\u308a\u307e\u305b\u3093\u3002\u6a5f\u7a2e\u306b\u3088\u3063\u3066\u306f\u3001\u52b9\u679c\u97f3\u306f\u9cf4\u3089\u306a\u3044\u3053\u3068\u304c\u3042\u308a\u307e\u3059\u3002", 1);
        drawRankRow("\u63cf\u5199\u51e6\u7406", getPrintMode(), "\u6575\u304c\u591a\u304f\u306a\u3063\u305f\u5834\u5408\u306b\u3001\u63cf\u5199\u304c\u9045\u304f\u306a\u308b\u5834\u5408\u3001\u5c11\u3057\u7701\u7565\u307e\u305f\u306f\u304b\u306a\u308a\u7701\u7565(\u975e\u5e38\u306b\u9045\u3044\u6a5f\u7a2e\u306e\u5834\u5408)\u3092\u9078\u3093\u3067\u304f\u3060\u3055\u3044\u3002", 2);
        drawRankRow("\u30c1\u30e5\u30fc\u30c8\u30ea\u30a2\u30eb", describeDisplayState(), "\u5de6\u3092\u62bc\u3059\u3068\u3001\u30c1\u30e5\u30fc\u30c8\u30ea\u30a2\u30eb\u3092\u5168\u3066\u672a\u8868\u793a\u306b(\u3082\u3046\u4e00\u5ea6\u898b\u305f\u3044\u5834\u5408\u306b)\u3001\u53f3\u3067\u5168\u3066\u8868\u793a\u6e08\u307f\u306b\u8a2d\u5b9a(\u4e0d\u8981\u306a\u5834\u5408\u306b)\u3057\u307e\u3059\u3002", 3);
    }

    // Draw main screens repaintAll leaves out (1, 2, 4, 19-38, 40, 41); other modes have no drawer yet.
    private void dispatchScreen() {
        switch (mode) {
        case 1:
            drawTitleMenu();
            break;
        case 2:
            drawStageInfo();
            break;
        case 4:
            drawRecords();
            break;
        case 19:
        case 23:
            refreshBoard();
            break;
        case 20:
            refreshBoard();
            showStartPrompt();
            break;
        case 21:
            refreshBoard();
            drawPlacementList();
            break;
        case 22:
            refreshBoard();
            drawUnitDetail();
            break;
        case 24:
            drawUnitMenu();
            break;
        case 25:
            drawTileBoard();
            break;
        case 26:
            drawUnitMenu();
            break;
        case 27:
            refreshBoard();
            drawLevelDialog(dialogUnitLevel - 1);
            break;
        case 28:
            refreshBoard();
            drawBattleStatus();
            break;
        case 29:
            refreshBoard();
            drawLevelDialog(dialogUnitLevel + 1);
            break;
        case 30:
            refreshBoard();
            drawMaxLevelDialog();
            break;
        case 31:
            refreshBoard();
            drawMainSellDialog();
            break;
        case 32:
            refreshBoard();
            drawLevelUpPrompt();
            break;
        case 33:
            refreshBoard();
            drawPlacedUnitInfo();
            break;
        case 34:
            refreshBoard();
            drawMemoMenu();
            break;
        case 35:
            drawMapMemo();
            break;
        case 36:
            refreshBoard();
            showMemoConfirm();
            break;
        case 37:
            refreshBoard();
            drawMemoStoreConfirm();
            break;
        case 38:
            refreshBoard();
            drawSelectListBox(saveMenuItems(), 4, 24, drawX, 232, null);
            break;
        case 40:
            refreshBoard();
            drawStageMenu();
            break;
        case 41:
            refreshBoard();
            showResults();
            break;
        }
    }


    // End the one-shot frame begun by requestFlush, if one is open.
    private void endDraw() {
        if (flushRequested) {
            flushRequested = false;
            canvas.endDraw();
        }
    }

    // 1-px rectangle outline like Graphics.drawRect (covers x..x+width, y..y+height).
    private void drawRect(int x, int y, int width, int height, int color) {
        fillRect(x, y, width + 1, 1, color);
        fillRect(x, y + height, width + 1, 1, color);
        fillRect(x, y, 1, height + 1, color);
        fillRect(x + width, y, 1, height + 1, color);
    }

    // List rows inside a box: 16 px apart from y + 6, cursor row yellow, disabled rows grey.
    private void drawSelectableList(String[] items, int x, int y, int cursor, boolean[] enabled) {
        for (int i = 0; i < items.length; i++) {
            int color = Color.rgb(255, 255, 255);
            if (enabled != null && !enabled[i]) {
                color = Color.rgb(128, 128, 128);
            }
            if (i == cursor) {
                color = Color.rgb(255, 255, 0);
            }
            drawTextAt(items[i], x + 18, y + 6 + i * 16, color);
        }
    }

    // Draw every registered on-screen button that is shown (labelFlags), released, over the panels just drawn.
    private void drawButtons() {
        for (int slot = 0; slot < labelCount; slot++) {
            if (labelFlags[slot]) {
                drawButton(labelSprites[slot], textBuffers[slot].toString(), labelDrawX[slot], labelDrawY[slot], labelDrawWidth[slot], labelDrawHeight[slot], false);
            }
        }
    }

    // Redraw button id pressed or released; nothing if id is not in the current layout.
    private void setButtonPressed(int id, boolean pressed) {
        setButtonVisible(id, pressed);
    }

    // Landscape layout has no D-pad of its own: add buttons 0-3 as a cross around (x, y).
    private void drawSidePanels(int x, int y) {
        padOriginX = x;
        padOriginY = y;
        addButton(0, x + 14, y + 4, -1, -1, true, "");
        addButton(1, x + 14, y + 51, -1, -1, true, "");
        addButton(2, x + 4, y + 13, -1, -1, true, "");
        addButton(3, x + 51, y + 13, -1, -1, true, "");
    }

    // Top of the two 10-key rows in the bar layout: just under the 240-px play area.
    private int keypadTop() {
        return topMargin + 240;
    }

    // Yes/no window: the box, then the two choice buttons at its bottom.
    private void drawDialogBox(int x, int y, int width, int height, boolean yes) {
        drawFrame(x, y, width, height);
        resetPlayState();
        addChoiceButton(40, y + height - 36, 70, 26, 0);
        addChoiceButton(130, y + height - 36, 70, 26, 1);
    }

    // Clear the whole 240x240 screen to black before a page is drawn.
    private void clearBackground() {
        fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
    }

    // Text wrapped to width px, lines 14 px apart, block centred horizontally, from y.
    private void drawCenteredTextRight(String text, int y, int color, int width) {
        String[] lines = splitByChar('\n', wrapText(text, width));
        int x = (240 - width) / 2;
        for (int i = 0; i < lines.length; i++) {
            drawTextAt(lines[i], x, y + i * 14, color);
        }
    }

    // Shadow of drawShadowedText: the text 1 px right and down in the shadow colour.
    private void drawTextShadow(String text, int x, int y, int shadowColor) {
        drawTextAt(text, x + 1, y + 1, shadowColor);
    }

    // Width in px of the widest '\n'-separated line.
    private int measureText(String text) {
        return maxTextWidth(splitByChar('\n', text));
    }

    // Value right-aligned in width characters, padded with spaces.
    private String padLeft(int value, int width) {
        String text = "" + value;
        while (text.length() < width) {
            text = " " + text;
        }
        return text;
    }

    // Offer the easy setting after repeated plays: 3 for LV-record stages, 10 for funds stages.
    private boolean isDifficultyAdjustable() {
        int plays = playCounts[mapCursorY][mapCursorX];
        if (getStageRecordType(mapCursorY * 10 + mapCursorX) == 1) {
            return plays >= 3;
        }
        return plays >= 10;
    }

    // The "unlimited funds" soft key is offered for any map slot holding a map.
    private boolean isUnlimitedFundsAvailable() {
        return mapNumbers[mapCursorY] != 0;
    }

    // Normal mode (clear by reaching a LV, record is a LV) rather than puzzle mode.
    private boolean isNormalMode(int id) {
        return getStageRecordType(id) == 1;
    }

    // Challenge LV of stage id: the start LV shown in the status bar before play.
    private String getChallengeLevel(int id) {
        return "" + getFirstWave(id);
    }

    // Clear condition text of an older-game stage: "LV n or more", or none on the last stage.
    private String getClearCondition(int stage) {
        int level = computeDeduction(stage);
        if (level < 0) {
            return "\u306a\u3057";
        }
        return "\u30ec\u30d9\u30eb" + level + "\u4ee5\u4e0a";
    }

    // Clear condition of main stage id: "LV n or more" in normal mode, "all enemies destroyed" in puzzle.
    private String getStageClearCondition(int id) {
        if (getStageRecordType(id) == 1) {
            return "LV" + requiredLevel(id) + "\u4ee5\u4e0a";
        }
        return "\u5168\u6575\u6483\u7834";
    }

    // Capital HP of stage n (map slot n / 10, stage n % 10) from the downloaded stage record.
    private int initialLives(int n) {
        return stageLives[n / 10][n % 10];
    }

    // LV of main-game enemy slot i (drawn as a digit below the enemy when 1..9; 0 = none).
    private int getSellValue(int i) {
        return waveUnitLevel[i];
    }

    // LV of older-game enemy slot i (drawn as a digit when below 10).
    private int unitLevel(int i) {
        return enemyLevels[i];
    }

    // Main smoke missile (kind 13): slows instead of damaging.
    private boolean isEnterKey(int kind) {
        return kind == 13;
    }

    // Main laser guns (kinds 18-20): hit along the four lines from the cell.
    private boolean isSpecialType(int kind) {
        return kind == 18 || kind == 19 || kind == 20;
    }

    // Main game: true if a ground (air = false) or air enemy cannot enter the cell (terrain, units).
    private boolean isGridBlocked(int col, int row, boolean air) {
        if (col < 0 || col >= mapColCount || row < 0 || row >= mapRowCount) {
            return true;
        }
        int category = tileCategory(col, row);
        int unit = cellTypes[row][col] & 0xff;
        if (category == 1 || category == 4) {
            return true;
        }
        if (!air && category == 5 && unit != 4) {
            return true;
        }
        if (unit == 2) {
            return !air;
        }
        if (unit == 3) {
            return air;
        }
        return unit != 0 && altersPath(unit);
    }

    // Open a web page through the launcher activity (an ACTION_VIEW intent).
    private void openUrl(String url) {
        activity.openUrl(url);
    }

    // Purchase bits from the launcher (0x100 = earlier maps bought); the billing stand-in returns 0.
    private int featureFlags() {
        return activity.purchaseFlags();
    }

    // Ask the launcher to load an interstitial ad (the stand-in never loads) and mark it requested.
    private void loadReplay() {
        activity.loadInterstitial();
        replayLoaded = true;
    }

    // Blocking HTTP GET, reply as text, "" on failure.
    private String httpGet(String url) {
        byte[] data = httpGetBytes(url);
        if (data == null) {
            return "";
        }
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Blocking HTTP GET, reply bytes or null; property game.server redirects to a stand-in server.
    private byte[] httpGetBytes(String url) {
        try {
            String server = System.getProperty("game.server");
            if (server != null) {
                url = server + url.substring(url.indexOf('/', 7));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            byte[] data = readAllBytes(in);
            in.close();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    // Decimal number of a reply field, -1 (no record) if it is not one.
    private int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    // Random number 0..n-1.
    private int random(int n) {
        return (int) (Math.random() * n);
    }

    // Big-endian 32-bit int at offset of a downloaded block.
    private int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
    }

    // Big-endian unsigned 16-bit value at offset.
    private int readShort(byte[] data, int offset) {
        return (data[offset] & 0xff) << 8 | data[offset + 1] & 0xff;
    }

    // Unsigned byte at offset.
    private int readByte(byte[] data, int offset) {
        return data[offset] & 0xff;
    }

    // Store a downloaded map set (10 stage records of 200 bytes) in file "1" at slot * 2000.
    private void storeMapData(int slot, byte[] data) {
        try {
            DataOutputStream stream = AssetStreams.beginWrite("1", slot * 2000);
            stream.write(data, 0, data.length < 2000 ? data.length : 2000);
            stream.close();
            AssetStreams.flushToFile();
        } catch (Exception e) {
        }
    }

    // Number of live main-game enemies (kind 12 = free slot).
    private int enemyCount() {
        int count = 0;
        for (int index = 0; index < 80; index++) {
            if (waveUnitKind[index] != 12) {
                count++;
            }
        }
        return count;
    }

    // Number of live older-game enemies (kind 12 = free slot).
    private int subEnemyCount() {
        int count = 0;
        for (int index = 0; index < 80; index++) {
            if (unitKind[index] != 12) {
                count++;
            }
        }
        return count;
    }

    // Device model kept in "config"; must equal getDeviceName() or the config resets.
    private String userToken() {
        return Build.MODEL;
    }

    // Compact landscape layout (option 0x80), where buttons use a 10-pt font.
    private boolean isCompactScreen() {
        return landscapeCompact;
    }

    // Alpha of button images: half transparent when transparentButtons is set, else opaque.
    private int buttonAlpha() {
        return transparentButtons ? 128 : 255;
    }

    // A length at the current zoom.
    private int scale(int value) {
        return value * zoomPercent() / 100;
    }

    // Layout for game orientation code orient (1/-1 landscape, else portrait) at width x height.
    private void setupScreen(int orient, int width, int height) {
        onOrientationChanged(orient == 1 || orient == -1 ? 2 : 1, width, height);
    }

    // Show or hide the D-pad over the field.
    private void setPadVisible(boolean visible) {
        virtualPad = visible;
    }

    // Older game (layoutType 1) uses its soft-key menu (mode 111): leave all six button labels blank.
    private void updateAltSoftKeys() {
        setButtonLabels("", "", "", "", "", "");
    }

    // Put the map-select cursors on the stage chosen last (selectedMap = stage + map * 10).
    private void resetMapSelect() {
        mapCursorX = selectedMap % 10;
        mapCursorY = selectedMap / 10;
    }

    // The title's right soft key ("メニュー"): the settings panel, rows by setting id (drawMenuItem);
    // OK closes it. A row that starts the calibration or the reward offer closes it first.
    private void playExitSequence() {
        int[] rows = {0, 1, 3, 4, 5, 6, 7, 8};
        System.arraycopy(rows, 0, settingOrder, 0, rows.length);
        menuItemCount = enemyCount = rows.length;
        altLayout = true;
        dialogCancelled = false;
        calibrationRequested = false;
        showExitDialog();
        if (calibrationRequested) {
            startCalibration();
        }
    }

    private boolean calibrationRequested;
    private static final String PRIVACY_URL = "http://studio.example/app/BoeiU/privacy.phtml";

    // A settings row touched while the panel is up (entry 7 + row): change it and redraw, or start its action.
    private void clearOverlay(int entry) {
        if (!inExitDialog || !altLayout || entry - 7 >= menuItemCount) {
            return;
        }
        switch (settingOrder[entry - 7]) {
            case 0: flags2 ^= 1; break;
            case 1: flags2 ^= 2; break;
            case 2: flags2 ^= 4; break;
            case 3: brightness ^= 1; break;
            case 4: flags2 ^= 8; break;
            case 5:
                calibrationRequested = true;
                dialogCancelled = true;
                return;
            case 6:
                if (restoreState == 0 && !BoeiU.purchaseBusy) {
                    ++restoreState;
                    requestPurchaseRestore();
                }
                break;
            case 7:
                setTimeLimit(0, durationHours[0], "\u5e83\u544a\u975e\u8868\u793a" + durationHours[0] + "\u6642\u9593",
                        "\u52d5\u753b\u3092\u898b\u308b\u3068" + durationHours[0] + "\u6642\u9593\n\u5e83\u544a\u304c\u51fa\u307e\u305b\u3093\u3002\u898b\u307e\u3059\u304b\uff1f");
                dialogCancelled = true;
                return;
            case 8:
                openUrl(PRIVACY_URL);
                return;
        }
        drawExitDialog();
    }

    // Fetch the downloadable map list (getinfo.php type=1: "OK|id|name|...") in rows of 10.
    private boolean loadSavedStage() {
        String[] fields = splitByChar('|', httpGet("http://info.example/common/getinfo.php?app=BoeiU&type=1"));
        if (!fields[0].equals("OK")) {
            return false;
        }
        int count = 0;
        while (fields[1 + count * 2].length() > 0) {
            count++;
        }
        // an empty list leaves nothing to pick
        if (count == 0) {
            return false;
        }
        int rows = (count + 9) / 10;
        items = new int[rows * 10];
        downloadNames = new String[rows * 10];
        for (int i = 0; i < count; i++) {
            items[i] = parseInt(fields[1 + i * 2]);
            downloadNames[i] = fields[2 + i * 2];
        }
        itemRowCount = rows;
        itemCursorX = 0;
        itemCursorY = 0;
        return true;
    }

    // A map-list entry with a real id is downloaded into a slot the player picks (screen 13).
    private boolean hasItemTargets(int id) {
        return id > 0;
    }


    // Older game speed up/down (altGameSpeed, 0..4), then back to the field.
    private void adjustSpeedLabel(boolean up) {
        if (up) {
            if (altGameSpeed < 4) {
                altGameSpeed++;
            }
        } else if (altGameSpeed > 0) {
            altGameSpeed--;
        }
        resetBoard();
    }

    // After placing a unit, show its one-time hints (3 city limits, 4 floating block, 7 LV up).
    private void afterPlace() {
        int unit = selectedUnit;
        if (isCity(unit)) {
            showHint(3);
        }
        if (unit == 4) {
            showHint(4);
        }
        if (unitParams[unit][5] > 1) {
            showHint(7);
        }
    }

    // Stage allows selling route-changing units after the start: its sell rule (record +18) is 1.
    private boolean allowsPathChange(int stage) {
        return stageLimitFor(stage) == 1;
    }

    // Unit stands in enemy routes: every unit but the traps 32-35 and the floating island 4 (a way over water).
    private boolean altersPath(int type) {
        return !inType32Group(type) && type != 4;
    }

    // Older game: after placing a unit, show its one-time hints (3 city limits, 5 LV up).
    private void altAfterPlace() {
        int unit = altSelectedUnit;
        if (altIsCity(unit)) {
            setPhase(3);
        }
        if (altUnitData[unit][5] > 1) {
            setPhase(5);
        }
    }

    // Older game route check after a tentative placement: 0 ok, 1 land cut, 2 air cut, 3 at entrance.
    private int altCheckPlacement() {
        boolean atEntrance = cursorY == 0 && cursorX == 11;
        resetGrid(0, 10, 4095, false);
        if (distanceGrid[0][11] >= 4000) {
            return atEntrance ? 3 : 1;
        }
        resetGrid(0, 10, 4095, true);
        if (distanceGrid[0][11] >= 4000) {
            return atEntrance ? 3 : 2;
        }
        return 0;
    }

    // Older game: the tentative unit cuts a live enemy off from the capital (land or air grid).
    private boolean altEnclosesEnemy() {
        for (int pass = 0; pass < 2; pass++) {
            resetGrid(0, 10, 4095, pass == 1);
            for (int i = 0; i < 80; i++) {
                int kind = unitKind[i];
                if (kind == 12 || isHighTier(kind) != (pass == 1)) {
                    continue;
                }
                int px = cellX[i] / 100;
                int py = cellY[i] / 100;
                if (px < 0 || px >= 240 || py < 0 || py >= 220) {
                    continue;
                }
                if (distanceGrid[py / 20][px / 20] >= 4000) {
                    return true;
                }
            }
        }
        return false;
    }

    // End the older game's frame begun by altRequestFlush.
    private void altEndDraw() {
        altFlushRequested = false;
        canvas.endDraw();
    }

    // End the older game's frame and hold it ms milliseconds so the placement is seen.
    private void altEndDrawDelay(int ms) {
        altEndDraw();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    // Older game field keys: 2-5 move the cursor, digit keys (8 + digit) act as command-menu entries: 0 memo read,
    // 1/2 place, 3 LV display, 4/6 speed, 5 battle status, 7 LV up, 8 unit info, 9 sell; * save menu, # save.
    private void altHandleCommand(int key) {
        switch (key) {
            case 2:
                if (cursorY > 0) {
                    cursorY--;
                }
                return;
            case 3:
                if (cursorY < 10) {
                    cursorY++;
                }
                return;
            case 4:
                if (cursorX > 0) {
                    cursorX--;
                }
                return;
            case 5:
                if (cursorX < 11) {
                    cursorX++;
                }
                return;
            case 9:
                toggleAutoBattle(false);
                return;
            case 10:
                toggleAutoBattle(true);
                return;
            case 11:
                showExit();
                return;
            case 12:
                adjustSpeedLabel(false);
                return;
            case 13:
                showCancelMenu();
                return;
            case 14:
                adjustSpeedLabel(true);
                return;
            case 17:
                openUnitMenu();
                return;
            case 18:
                closeDialog();
                return;
            case 8:
                goToBackMenu();
                return;
            case 15:
                openLevelUp();
                return;
            case 16:
                openUnitInfo();
                return;
            case 19:
                // the save menu's first row: save and continue
                infoCursor = 0;
                handleSaveKey(1);
                return;
            default:
                keyHandled = false;
                return;
        }
    }

    // Older game city units: 12 factory, 13 airfield, 14 rich city.
    private boolean altIsCity(int unit) {
        return unit >= 12 && unit <= 14;
    }

    // Older game: redraw field and HUD after a rejected placement.
    private void updateCellInfo() {
        altRequestFlush();
        drawLevelHeader();
        drawInfo();
        altEndDraw();
    }

    // Older game soft-key labels, kept in altPendingTextA/B so a message can blank and restore them.
    private void altSetLabels(String left, String right) {
        altPendingTextA = left;
        altPendingTextB = right;
        setSoftKey(1, left);
        setSoftKey(2, right);
        redrawSoftKeys();
    }

    // True if the ground refuses the unit (rock: all; water: all but 3/34/35 and water-only units).
    private boolean cannotPlace(int unit, int ground) {
        if (ground == 0x04 || ground == 0x4b || ground == 0x3a || ground == 0x3b || ground == 0x3c || ground == 0x4a
                || ground == 0x4c || ground == 0x5a || ground == 0x5b || ground == 0x45 || ground == 0x55 || ground == 0x43
                || ground == 0x44 || ground == 0x53 || ground == 0x54 || ground == 0x5c) {
            return true;
        }
        boolean waterOnly = unit == 4 || (unit >= 21 && unit <= 24) || unit == 27;
        if (ground == 0x06 || (0x60 <= ground && ground <= 0x6d) || ground == 0x6e) {
            return !waterOnly && unit != 3 && unit != 34 && unit != 35;
        }
        return waterOnly;
    }

    // Main route check after a tentative placement: 0 ok, 1 land cut, 2 air cut, 3 cut at the entrance.
    private int getStatusCode() {
        boolean atEntrance = cursorRow == 0 && cursorColumn == 11;
        computePaths(0, 10, 4095, false);
        if (gridDistance[0][11] >= 4000) {
            return atEntrance ? 3 : 1;
        }
        computePaths(0, 10, 4095, true);
        if (gridDistance[0][11] >= 4000) {
            return atEntrance ? 3 : 2;
        }
        return 0;
    }

    // Older game enemy HP: enemyData col 0, +1/5 compounding per LV above 1.
    private int computeHp(int kind, int level) {
        int hp = enemyData[kind][0];
        while (--level > 0) {
            hp += hp / 5;
        }
        return hp;
    }

    // Older game attack interval: altUnitData col 4, minus base/20 per LV above 1.
    private int computeStat(int unit, int level) {
        int base = altUnitData[unit][4];
        int cost = base;
        while (--level > 0) {
            cost -= base / 20;
        }
        return cost;
    }

    // Main game enemy HP: waveUnitStats col 0, doubled per LV up to LV10, then x1.5 per LV (help page 7).
    private long computeWaveHp(int kind, int level) {
        long hp = waveUnitStats[kind][0];
        for (int lv = 2; lv <= level; lv++) {
            hp += lv <= 10 ? hp : hp / 2;
        }
        return hp;
    }

    // Number of c in text.
    private int countChar(String text, char c) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    // Recount the 7 main city kinds 25..31 into counters[0..6].
    private void countItemTypes() {
        for (int i = 0; i < 7; i++) {
            counters[i] = buttonCount2(25 + i);
        }
    }

    // Older game enemies alive: 80 slots minus the free ones.
    private int countLiveEnemies() {
        return 80 - freeCount();
    }

    // Recount the older game's cities 12/13/14 on the board into first/second/thirdCityCount.
    private void countSpecialTiles() {
        int first = 0;
        int second = 0;
        int third = 0;
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 12; x++) {
                switch (altUnits[y][x] & 0xff) {
                    case 12:
                        first++;
                        break;
                    case 13:
                        second++;
                        break;
                    case 14:
                        third++;
                        break;
                }
            }
        }
        firstCityCount = first;
        secondCityCount = second;
        thirdCityCount = third;
        // the same counts under the names the attack, reward and placement code reads them by
        townCount = actionCount = first;
        capitalCount = second;
        richCityCount = third;
    }

    // Send a key to the running game: the older game's handler when editMode is 1, else the main one.
    private void dispatchMenu(int code) {
        if (editMode == 1) {
            handleMenuInput(code);
        } else {
            handleInput(code);
        }
    }

    // Exit notice: text wrapped to 200 px, each line centred, 16 px apart.
    private void drawCenteredNote(String text, int y, int color) {
        String wrapped = wrapText(text, 200);
        int start = 0;
        while (true) {
            int end = wrapped.indexOf('\n', start);
            if (end == -1) {
                drawCenteredText(wrapped.substring(start), y, color);
                return;
            }
            drawCenteredText(wrapped.substring(start, end), y, color);
            start = end + 1;
            y += 16;
        }
    }

    // Older game HUD: "LV<level> <gold>" and the message line.
    private void drawInfo() {
        drawMapFooter();
        drawText("LV" + (countdown <= 0 ? 1 : countdown) + " " + (busy ? "\u221e" : "" + gold), 4, 4);
        if (mapWidthTiles > 0) {
            drawRightAlignedShadow(infoMessage, 236, 4, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        } else if (messageTimer > 0) {
            drawTextRight(infoMessage, 236, 4);
        }
    }

    // List rows in a box (16 px each): arrowhead at the cursor row, disabled rows grey (null = all on).
    private void drawSelectList(String[] items, int x, int y, int index, boolean[] flags) {
        for (int i = 0; i < items.length; i++) {
            int rowY = y + 6 + i * 16;
            int color = flags == null || flags[i] ? Color.rgb(255, 255, 255) : Color.rgb(128, 128, 128);
            if (i == index) {
                drawArrowHead(x + 6, rowY + 8, Color.rgb(255, 255, 0), 1);
            }
            drawShadowText(items[i], x + 16, rowY + 2, color, Color.rgb(0, 0, 0));
        }
    }

    // Draw map chip `chip` as a 20x20 background at (x,y) from the chip sheet (16 per row).
    private void drawSprite(int x, int y, int chip) {
        drawSpriteFrom(canvas, x, y, chip % 16, chip / 16);
    }

    // Older game: draw map chips and units into the back buffer mainSheet (240x220).
    private void drawStage() {
        GameCanvas gc = new GameCanvas(mainSheet);
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 12; x++) {
                int chip = (tileMap[y][x] & 0xff00) >> 8;
                drawIconFrom(gc, x * 20, y * 20, chip % 16, chip / 16);
            }
        }
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 12; x++) {
                int unit = altUnits[y][x] & 0xff;
                if (unit != 0) {
                    gc.drawRegion(bgImage2, x * 20, y * 20 - 2, (unit - 1) % 11 * 20, (unit - 1) / 11 * 24, 20, 24);
                }
            }
        }
    }

    // Boxed white text: box = text width + 24, 16 px lines, 8 px margin above and below.
    private void drawTextBlock(String text, int x, int y) {
        int lines = countChar(text, '\n') + 1;
        drawFrame(x, y - 8, measureText(text) + 24, lines * 16 + 16);
        canvas.setColor(Color.rgb(255, 255, 255));
        drawMultiLineText(text, x + 12, y);
    }

    // Yes/no box with はい/いいえ on the bottom row, the chosen one yellow; the caller writes the question.
    private void drawYesNoDialog(int x, int y, int w, int h, boolean yes) {
        drawFrame(x, y, w, h);
        int rowY = y + h - 20;
        drawShadowText("はい", x + w / 4 - canvas.stringWidth("はい") / 2, rowY,
                yes ? Color.rgb(255, 255, 0) : Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawShadowText("いいえ", x + w * 3 / 4 - canvas.stringWidth("いいえ") / 2, rowY,
                yes ? Color.rgb(255, 255, 255) : Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
    }

    // Main game: the tentative unit cuts a live enemy off from the capital (land or air grid).
    private boolean enclosesEnemy() {
        for (int pass = 0; pass < 2; pass++) {
            computePaths(0, 10, 4095, pass == 1);
            for (int i = 0; i < 80; i++) {
                int kind = waveUnitKind[i];
                if (kind == 12 || isAirUnit(kind) != (pass == 1)) {
                    continue;
                }
                int px = waveUnitX[i] / 100;
                int py = waveUnitY[i] / 100;
                if (px < 0 || px >= 240 || py < 0 || py >= 220) {
                    continue;
                }
                if (gridDistance[py / 20][px / 20] >= 4000) {
                    return true;
                }
            }
        }
        return false;
    }

    // End the main frame and hold it ms milliseconds.
    private void endDrawDelay(int ms) {
        endDraw();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    // Device model kept in config.dat; must equal userToken() or the config resets at each start.
    private String getDeviceName() {
        return Build.MODEL;
    }

    // Older game: open the map-memo menu (mode 121; 115 is the sell dialog).
    private void goBack() {
        hoverIndex = 0;
        mode = 121;
        setLabels("", "戻る");
    }

    // Main field keys: 2-5 move the cursor, digit keys (8 + digit) act as command-menu entries: 0 memo view,
    // 1/2 place, 3 LV display, 4/6 speed, 5 battle status, 7 LV up, 8 unit info, 9 sell; * save menu, # save.
    private void handleCommand(int key) {
        switch (key) {
            case 2:
                if (cursorRow > 0) {
                    cursorRow--;
                }
                updateCellLabel();
                return;
            case 3:
                if (cursorRow < 10) {
                    cursorRow++;
                }
                updateCellLabel();
                return;
            case 4:
                if (cursorColumn > 0) {
                    cursorColumn--;
                }
                updateCellLabel();
                return;
            case 5:
                if (cursorColumn < 11) {
                    cursorColumn++;
                }
                updateCellLabel();
                return;
            case 9:
                openDetailPanel(false);
                return;
            case 10:
                openDetailPanel(true);
                return;
            case 12:
                if (mainGameSpeed > 0) {
                    mainGameSpeed--;
                }
                return;
            case 14:
                if (mainGameSpeed < 6) {
                    mainGameSpeed++;
                    if (mainGameSpeed == 6) {
                        showHint(12);
                    }
                }
                return;
            case 15:
                openUpgradeDialog();
                return;
            case 17:
                openSellDialog();
                return;
            case 8:
                setCancelState();
                return;
            case 11:
                mode = 25;
                setLabels("", "\u623b\u308b");
                return;
            case 13:
                mode = 28;
                setLabels("", "\u623b\u308b");
                return;
            case 16:
                openPlacedUnitInfo();
                return;
            case 18:
                resetMenu();
                return;
            case 19:
                saveGame();
                return;
            default:
                keyHandled = false;
                return;
        }
    }

    // A live main-game enemy's body (20 px around its centre) overlaps cell (col,row).
    private boolean hasEnemyAt(int col, int row) {
        for (int i = 0; i < 80; i++) {
            if (waveUnitKind[i] == 12) {
                continue;
            }
            int dx = waveUnitX[i] / 100 - (col * 20 + 10);
            int dy = waveUnitY[i] / 100 - (row * 20 + 10);
            if (dx > -20 && dx < 20 && dy > -20 && dy < 20) {
                return true;
            }
        }
        return false;
    }

    // A live older-game enemy's body (20 px around its centre) overlaps cell (col,row).
    private boolean altHasEnemyAt(int col, int row) {
        for (int i = 0; i < 80; i++) {
            if (unitKind[i] == 12) {
                continue;
            }
            int dx = cellX[i] / 100 - (col * 20 + 10);
            int dy = cellY[i] / 100 - (row * 20 + 10);
            if (dx > -20 && dx < 20 && dy > -20 && dy < 20) {
                return true;
            }
        }
        return false;
    }

    // Id of the registered pad button under (x,y), or -1; the pointer is not checked here.
    private int hitTestMenuEntry(int x, int y, int pointer) {
        for (int i = 0; i < labelCount; i++) {
            if (labelDrawX[i] <= x && x < labelDrawX[i] + labelDrawWidth[i]
                    && labelDrawY[i] <= y && y < labelDrawY[i] + labelDrawHeight[i]) {
                return labelSprites[i];
            }
        }
        return -1;
    }

    // (px,py) inside x1..x2, y1..y2 (note the argument order).
    private boolean inRect(int x1, int x2, int y1, int y2, int px, int py) {
        return x1 <= px && px <= x2 && y1 <= py && py <= y2;
    }


    // Older game mine trap (unit 15).
    private boolean isRangedType(int unit) {
        return unit == 15;
    }

    // Main game mine trap (unit 32).
    private boolean isSpaceKey(int unit) {
        return unit == 32;
    }

    // Older game sale fee: grows with the sales made after the start.
    private int keyCost() {
        return altSaleCount * 100;
    }

    // Open the main "store the placement as memo memoSlot" yes/no (mode 37; 34 memo menu, 35 view, 36 apply).
    private void openItemPanel() {
        yesSelected = true;
        mode = 37;
        setLabels("", "戻る");
    }

    // Older game: every placed unit gets no target and its level-1 attack interval.
    private void prepareUnits() {
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 12; x++) {
                int unit = altUnits[y][x] & 0xff;
                if (unit != 0) {
                    altUnitTargets[y][x] = -1;
                    altUnitCooldowns[y][x] = computeStat(unit, 1);
                }
            }
        }
    }

    // Read the stored 2000-byte map set setIndex (ten 200-byte stage records) from file "1".
    private void readSaveChunk(int setIndex, byte[] data) throws IOException {
        DataInputStream in = AssetStreams.openSaveDataInput("1", setIndex * 2000);
        in.readFully(data);
        in.close();
    }

    // Main game: redraw field and HUD after a rejected placement.
    private void updateCellLabel() {
        requestFlush();
        drawBoard();
        drawStatusBar();
        endDraw();
    }

    // Older game unit-menu background: field and HUD.
    private void refreshAll() {
        drawLevelHeader();
        drawInfo();
    }

    // Config defaults before config.dat is read (speed 2, volumes 6); a missing file keeps them.
    private void resetHover() {
        orientation = 0;
        flags2 = 0;
        brightness = 0;
        dailyCounter = 2;
        bgmVolume = 6;
        seVolume = 6;
        for (int i = 0; i < 3; i++) {
            offsetsX[i] = 0;
            buttonY[i] = 0;
        }
        for (int i = 0; i < 15; i++) {
            deadlines[i] = 0L;
        }
        for (int i = 0; i < 50; i++) {
            savedStats[i] = 0;
        }
    }

    // Main game: every placed unit gets no target and its level-1 attack interval.
    private void resetUnits() {
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 12; x++) {
                int unit = cellTypes[y][x] & 0xff;
                if (unit != 0) {
                    unitTargets[y][x] = -1;
                    cellTimers[y][x] = computeCost(unit, 1);
                }
            }
        }
    }

    // Load the older game's save file "2" (layout as saveGameState); a fresh file gives pendingByte 0.
    private void clearTransientState() {
        try {
            DataInputStream in = AssetStreams.openSaveDataInput("2", 0);
            pendingByte = in.readByte();
            flags = in.readByte();
            keyState = in.readByte();
            hasPending = in.readBoolean();
            hasSaveData = in.readBoolean();
            bgmVolume = in.readInt();
            seVolume = in.readInt();
            altGameSpeed = in.readInt();
            playerLevel = in.readInt();
            autoMode = in.readBoolean();
            filterMode = in.readInt();
            mapCounts[0] = in.readInt();
            for (int i = 0; i < 10; i++) {
                recordTable[0][i] = in.readInt();
            }
            for (int i = 0; i < 7; i++) {
                stageStartCounts[i] = in.readInt();
                bestLevels[i] = in.readInt();
            }
            recordTable[0][0] = in.readInt();
            savedRow = in.readInt();
            boardRows = in.readInt();
            gold = in.readInt();
            remainingFrames = in.readInt();
            countdown = in.readInt();
            for (int y = 0; y < 11; y++) {
                for (int x = 0; x < 12; x++) {
                    altUnits[y][x] = in.readInt();
                }
            }
            isDragging = in.readBoolean();
            rankingIds[0] = in.readInt();
            in.close();
        } catch (Exception e) {
        }
    }

    // Write the older game's save file "2": markers, settings, map counts, records, stage snapshot.
    private void saveGameState() {
        try {
            DataOutputStream out = AssetStreams.beginWrite("2", 0);
            out.writeByte(8);
            out.writeByte(5);
            out.writeByte(5);
            out.writeBoolean(hasPending);
            out.writeBoolean(hasSaveData);
            out.writeInt(bgmVolume);
            out.writeInt(seVolume);
            out.writeInt(altGameSpeed);
            out.writeInt(playerLevel);
            out.writeBoolean(autoMode);
            out.writeInt(filterMode);
            out.writeInt(mapCounts[0]);
            for (int i = 0; i < 10; i++) {
                out.writeInt(recordTable[0][i]);
            }
            for (int i = 0; i < 7; i++) {
                out.writeInt(stageStartCounts[i]);
                out.writeInt(bestLevels[i]);
            }
            out.writeInt(recordTable[0][0]);
            out.writeInt(savedRow);
            out.writeInt(boardRows);
            out.writeInt(gold);
            out.writeInt(remainingFrames);
            out.writeInt(countdown);
            for (int y = 0; y < 11; y++) {
                for (int x = 0; x < 12; x++) {
                    out.writeInt(altUnits[y][x]);
                }
            }
            out.writeBoolean(isDragging);
            out.writeInt(rankingIds[0]);
            out.close();
            AssetStreams.flushToFile();
        } catch (Exception e) {
        }
        saveSubStage();
    }

    // Write the main save file "0" (read back by resetGame): marker, hint flags, news, the map
    // slots (id, stages open, name), play counts, records, memos, the older game's total, the drawing option.
    private void saveStageData() {
        try {
            DataOutputStream out = AssetStreams.beginWrite("0", 0);
            out.writeInt(1);
            out.writeInt(colorValue);
            out.writeInt(newsMonth);
            out.writeInt(nextNewsMonth);
            for (int i = 0; i < 20; i++) {
                out.writeUTF(newsLines[i] == null ? "" : newsLines[i]);
            }
            for (int g = 0; g < 20; g++) {
                out.writeInt(mapNumbers[g]);
                out.writeInt(unlockedStages[g]);
                out.writeUTF(mapNames[g] == null ? "" : mapNames[g]);
                for (int s = 0; s < 10; s++) {
                    out.writeInt(playCounts[g][s]);
                    out.writeInt(stageRecords[g][s]);
                    for (int y = 0; y < 11; y++) {
                        for (int x = 0; x < 12; x++) {
                            out.writeInt(memoUnits[g][s][y][x]);
                            out.writeInt(memoLevels[g][s][y][x]);
                        }
                    }
                }
            }
            out.writeInt(recordTable[0][0]);
            for (int i = 0; i < 7; i++) {
                out.writeInt(bestLevels[i]);
            }
            // the drawing option (描写処理)
            out.writeInt(speedSetting);
            out.close();
            AssetStreams.flushToFile();
            // whether a stage is kept for "continue" (saveStage keeps the stage itself after it)
            out = AssetStreams.beginWrite("0", STAGE_OFFSET);
            out.writeBoolean(finished);
            out.close();
            AssetStreams.flushToFile();
        } catch (Exception e) {
        }
    }

    // Store the current placement as memo memoSlot of the stage (10 bits per cell), then save.
    private void saveMap() {
        int[][] memo = memoUnits[currentStageId / 10][currentStageId % 10];
        int shift = memoSlot * 10;
        for (int y = 0; y < mapRowCount; y++) {
            for (int x = 0; x < mapColCount; x++) {
                int cell = cellTypes[y][x];
                int value = (cell & 0x7f) | ((cell & 0xf00) >> 8) << 7;
                memo[y][x] = memo[y][x] & ~(0x3ff << shift) | value << shift;
            }
        }
        saveStageData();
    }

    // Keep the older game's total record in recordTable[0][slot].
    private void saveRecord(int total, int slot) {
        recordTable[0][slot] = total;
    }

    // Older game air power: computeScore by LV, +10% per airfield city (capitalCount).
    private int scaledValue(int unit, int level) {
        return computeScore(unit, level) * (capitalCount + 10) / 10;
    }

    // Main sale fee: grows with the sales made after the start.
    private int sellPenalty() {
        return bonusCount * 100;
    }

    // Show older-game one-time hint n once (bit n of filterMode marks it shown).
    private void setPhase(int n) {
        if ((filterMode & (1 << n)) != 0) {
            return;
        }
        filterMode |= 1 << n;
        String text = bundleNames[n];
        int h = (countChar(wrapText(text, 200), '\n') + 1) * 14;
        requestFlush();
        showInfoBox(text, (240 - (h + 24)) / 2 + 4, 200);
    }

    // Remember which pad button the pointer holds (-1 = none).
    private void setPressedKey(int button, int pointer, boolean pressed) {
        touchedButton[pointer] = pressed ? button : -1;
    }

    // Older game: open the battle-status screen (mode 117, drawn by drawResultScreen).
    private void showCancelMenu() {
        mode = 117;
        setLabels("", "戻る");
    }

    // Show main one-time hint n once (bit n of colorValue marks it shown) and wait for OK.
    private void showHint(int n) {
        if ((colorValue & (1 << n)) != 0) {
            return;
        }
        colorValue |= 1 << n;
        String text = menuTitles[n];
        int h = (countChar(wrapText(text, 200), '\n') + 1) * 14;
        requestFlush();
        showInfoBox(text, (240 - (h + 24)) / 2 + 4, 200);
    }

    // Show the hint box drawn so far and wait for a key or a tap.
    private void showInfo(int y) {
        endDraw();
        waitForInput();
    }

    // One end-of-stage message, boxed and centred in the field.
    private void showWindowMessage(String text) {
        int lines = countChar(text, '\n') + 1;
        drawTextBlock(text, (240 - (measureText(text) + 24)) / 2, 120 - lines * 8);
    }

    // Older game sale value: price plus LV-up steps paid; half once started.
    private int sumUnitValues(int unit, int level) {
        int total = altUnitData[unit][0];
        for (int n = 1; n < level; n++) {
            total += computeTotalCost(unit, n);
        }
        return countdown > 0 ? total / 2 : total;
    }

    // Request a redraw at most every 100 ms so hits show at fast speeds that skip frames.
    private void throttledRedraw() {
        long now = System.currentTimeMillis();
        if (now - lastDrawTime >= 100L) {
            lastDrawTime = now;
            keyHandled = true;
        }
    }

    // Older game: request a redraw at most every 100 ms so hits show at fast speeds.
    private void throttledUpdate() {
        long now = System.currentTimeMillis();
        if (now - lastRedrawTime >= 100L) {
            lastRedrawTime = now;
            keyHandled = true;
        }
    }

    // Older game: open the unit list for placing (mode 112); continuous = keep placing.
    private void toggleAutoBattle(boolean continuous) {
        setPhase(1);
        altKeepPlacing = continuous;
        mode = 112;
        setLabels("詳細", "戻る");
    }

    // Key code of a pad button (D-pad 2-5, centre 1, soft keys 6/7, commands 20-25, digits 8-17), or -1.
    private int toIconId(int button) {
        if (button >= 0 && button <= 3) {
            return button + 2;
        }
        if (button == 4) {
            return 1;
        }
        if (button == 5 || button == 6) {
            return button + 1;
        }
        if (button >= 7 && button <= 12) {
            return button + 13;
        }
        if (button == 13 || button == 14) {
            return button + 5;
        }
        if (button == 23) {
            return 8;
        }
        if (button >= 24 && button <= 32) {
            return button - 15;
        }
        return -1;
    }

    // Main sale value: price plus LV-up steps paid; full before the start, half after.
    private int unitValue(int unit, int level) {
        int total = scaledPrice(unit);
        for (int n = 1; n < level; n++) {
            total += upgradeCost(unit, n);
        }
        return gameProgress > 0 ? total / 2 : total;
    }

    // Write len zero bytes at offset of save file <file>.
    private void writeZeroBytes(int file, int len, int offset) {
        try {
            DataOutputStream out = AssetStreams.beginWrite("" + file, offset);
            out.write(new byte[len]);
            out.close();
            AssetStreams.flushToFile();
        } catch (Exception e) {
        }
    }

    // The game has ended under the exit notice (mode -4): its timers and sounds stop. The notice's keys
    // remain: OK or BACK closes the app (closeGame -> BoeiU.release), the left soft key opens its link.
    private void exitApp() {
        stopLoopTimer(0);
        stopLoopTimer(1);
        releaseResources();
    }


// Register one touchable row (value, label, sub-label) in the touch-button table.
private void addEntry(int x, int y, int width, int height, int value, String label, String subLabel) {
    int index = yesNoButtonCount;
    buttonLeft[index] = x;
    buttonTop[index] = y;
    buttonWidth[index] = width;
    buttonHeight[index] = height;
    buttonValues[index] = value;
    buttonLabels[index] = label;
    buttonSubLabels[index] = subLabel;
    buttonColors[index] = painter.getColor();
    yesNoButtonCount++;
}

// Empty the touch-button table.
private void refreshForeground() {
    yesNoButtonCount = 0;
}

// Grey strip behind the battle HUD (rows 0..19; the board starts at y 20).
private void drawMapFooter() {
    fillRect(0, 0, 240, 20, Color.rgb(0x30, 0x30, 0x30));
}

// Number of live enemies (12 = empty slot); the stage is cleared at 0.
private int freeCellCount() {
    int count = 0;
    for (int i = 0; i < 80; i++) {
        if (waveUnitKind[i] != 12) {
            count++;
        }
    }
    return count;
}

// Text of the option "描写処理" (drawing) 0..2: the main game's speedSetting, the older game's options row (speedLevel).
private String getPrintMode() {
    int level = editMode == 1 ? speedLevel : speedSetting;
    if (level == 1) {
        return "少し省略";
    }
    if (level == 2) {
        return "かなり省略";
    }
    return "省略しない";
}

// Terrain tile id of a cell (bits 8-15).
private int getTileId(int x, int y) {
    return (mapGround[y][x] & 0xff00) >> 8;
}

// Append command id (and its text) to the unit popup / command menu.
private void addMenuItem(int id) {
    unitMenuItems[unitMenuSize] = unitMenuLabels[id];
    unitMenuActions[unitMenuSize++] = id;
}

// Value of the touch button under (x, y), or -1; unless pressed, only a finger still down counts.
private int buttonAt(int x, int y, boolean pressed) {
    if (!pressed && !touchDown[0]) {
        return -1;
    }
    for (int i = yesNoButtonCount - 1; i >= 0; i--) {
        if (buttonLeft[i] <= x && x < buttonLeft[i] + buttonWidth[i] && buttonTop[i] <= y && y < buttonTop[i] + buttonHeight[i]) {
            return buttonValues[i];
        }
    }
    return -1;
}

// Draw the face and label of the registered button with this value, lit while touched.
private void setButtonSelected(int value, boolean selected) {
    for (int i = 0; i < yesNoButtonCount; i++) {
        if (buttonValues[i] == value) {
            fillRect(buttonLeft[i], buttonTop[i], buttonWidth[i], buttonHeight[i], selected ? Color.rgb(128, 128, 64) : Color.rgb(64, 64, 64));
            String label = buttonLabels[i];
            if (label != null) {
                drawText(label, buttonLeft[i] + (buttonWidth[i] - measureText(label)) / 2, buttonTop[i] + (buttonHeight[i] - 16) / 2);
            }
        }
    }
}

// From layout coordinates (top left of the whole surface) to the field's: panels lie left of and above 0.
private int[] spriteOffset(int sprite, int x, int y) {
    return new int[] {-helpIndex, -bottomEdge};
}

// Left edge of a touch label; fixedOut[0] = it keeps its place when mirrored (never, currently).
private int computeLabelX(int sprite, int x, int y, boolean[] fixedOut) {
    fixedOut[0] = false;
    return x;
}

// Zoomed landscape layout in force (zoom 0 = unzoomed).
private boolean isZoomed() {
    return zoom != 0f && zoom != 1f;
}

// Zoom in percent, 100 when not zoomed.
private int zoomPercent() {
    return isZoomed() ? (int) (zoom * 100) : 100;
}

// Older game: unit type blocks enemy routes (traps 15-17 do not).
private boolean isEnemy(int type) {
    return type < 15;
}

// Number field of the news reply (next due month YYYYMM).
private int parseNumber(String text) {
    return Integer.parseInt(text);
}

// Show text (e.g. "name(LVn)") at the right of the HUD for 40 frames.
private void showStockUnitName(String text) {
    infoMessage = text;
    messageTimer = 40;
}

// Resource name of an older-game stage, e.g. "BoeiStage1.bin".
private String stageCode(int stage) {
    return stageTitles[stage][1] + ".bin";
}

// Byte read as 0..255.
private int unsignedByte(byte b) {
    return b & 0xff;
}

// Older game title (mode 1): picture and the menu with its cursor.
private void drawTitleScreen() {
    fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
    painter.drawImage(foregroundSprite, 0, 0);
    drawListMenu(menuItems, 60, 80, beTitleCursor, new boolean[] {true, hasSaveData, true, true, true, true, true, true, true});
}

// Switch games (title items "成金大防衛へ" / "成金防衛決定版へ"): editMode, that game's saved data, images and sounds, its start screen.
private void switchGame(int game) {
    bgmPlayer.pause();
    editMode = game;
    if (game == 1) {
        clearTransientState();
    } else {
        resetGame();
    }
    initSound();
    mode = 0;
}

// Older game play field (mode 106): field with enemies, the cursor cell and range, the LV/funds line.
private void drawDifficultyScreen() {
    drawLevelHeader();
    redrawCurrentCell();
    drawInfo();
}

// Older game "start?" (mode 107): the field under the yes/no prompt.
private void drawBattleScreen() {
    drawDifficultyScreen();
    drawStartPrompt();
}

// Right-aligned coloured text, right edge at `right`.
private void drawRightText(String text, int right, int y, int color) {
    drawText(text, right - measureText(text), y, color);
}

// Outlined text ending at x = right (the option values).
private void drawOutlinedTextRight(String text, int right, int y, int color, int outlineColor) {
    drawOutlinedText(text, right - measureText(text), y, color, outlineColor);
}

// Yes/no box of the reward offer (statusLabel and statusText), posted as one frame.
private void drawConfirmDialog() {
    painter.beginFrame();
    drawConfirmBox(statusLabel + "\n" + statusText);
    painter.endFrame();
}

// Time left on a reward timer, e.g. "23時間".
private String getAdHiddenTimeLabel(int slot) {
    return remainingHours(slot) + "\u6642\u9593";
}

// On-screen buttons are laid out.
private boolean isReady() {
    return buttonsReady;
}

// Pointer released: un-press the button it held and unlight the touched entry.
private void onFieldTouchUp(int x, int y, int pointer) {
    if (touchedButton[pointer] != -1) {
        painter.beginDraw();
        setButtonVisible(touchedButton[pointer], false);
        painter.endDraw();
        handleScrollKey(touchedButton[pointer]);
        setFade(buildX[pointer]);
        touchedButton[pointer] = -1;
    }
    if (pointer == 0 && cellWeight != -1) {
        painter.beginDraw();
        setButtonSelected(cellWeight, false);
        painter.endDraw();
        cellWeight = -1;
    }
    // The OK the sub key pressed goes up with the finger.
    if (pointer == 0 && subKeyPressed) {
        subKeyPressed = false;
        setFade(1);
    }
    // A list row still under the finger (updateCursor drops it when the finger leaves) is chosen:
    // the press put the cursor on it, the release is OK.
    if (pointer == 0 && hoverEnemy != -1) {
        hoverEnemy = -1;
        setEffect(1);
    }
}

// Put back the exit screen's soft keys (1 = "ｱｸｾｽ", 2 blank) after the reward offer is declined.
private void resumeGameOver() {
    setSoftKey(1, "\uff71\uff78\uff7e\uff7d");
    setSoftKey(2, "");
    redrawSoftKeys();
}

// Whole hours left on a reward timer, rounded up, 0 when none (negative = a stored duration).
private int remainingHours(int slot) {
    long left = deadlines[slot] < 0L ? -deadlines[slot] : deadlines[slot] - System.currentTimeMillis();
    if (left <= 0L) {
        return 0;
    }
    return (int) ((left + 3599999L) / 3600000L);
}

// Unit type at a place of the main unit list (10 pages of 4).
private int unitListTypeAt(int index) {
    return unitListTypes[index];
}

// Unit type at a place of the older game's unit list (5 pages of 4).
private int getRowValue(int index) {
    return itemIds[index];
}



    // a yes/no button of a confirm box (value 0 yes, 1 no), registered for touch; the current choice is yellow
    private void drawButton(int x, int y, int width, int height, int value) {
        drawButton(x, y, width, height, value, value == 0 ? "はい" : "いいえ");
    }

    // a touch button of a dialog or the settings list, registered by its value and drawn with its label
    private void drawButton(int x, int y, int width, int height, int value, String label) {
        addEntry(x, y, width, height, value, label, null);
        drawFrame(x, y, width, height);
        int color = (value == 0) == yesSelected ? Color.rgb(255, 255, 0) : Color.rgb(255, 255, 255);
        drawTextAt(label, x + (width - measureText(label)) / 2, y + (height - 16) / 2, color);
    }

    private int pendingTaskCount() {
        return painter.isBusy() ? 1 : 0;
    }

    // Stage with air enemies (record +20): only there are the units that fight air alone offered (canMoveTo).
    private boolean isStageSpecial(int stage) {
        return isSecondStage(stage);
    }

    // Unit of use against air enemies only: air block, anti-air tanks, missile, napalm, laser, destroyer, airfield city, EM trap.
    private boolean isBlockedCode(int type) {
        return type == 3 || type == 8 || type == 9 || type == 11 || type == 15 || type == 19 || type == 22 || type == 26
                || type == 34;
    }

    // Row i of a list is enabled (no flags: all are).
    private boolean rowEnabled(boolean[] enabled, int i) {
        return enabled == null || i >= enabled.length || enabled[i];
    }

    // On the centre of the D-pad laid over the field (virtualPad): it is OK there.
    private boolean isOnSubKey(int x, int y) {
        int left = padOriginX + scale(14) - viewScrollX;
        int top = padOriginY + scale(13) - viewScrollY;
        return virtualPad && inRect(left, left + scale(44), top, top + scale(38), x, y);
    }

    // Pointer 0 on the map of a field screen (main 19/21/23, older 106): the cursor goes to the cell
    // under it and the touch is taken; anywhere else it goes on to the pad and lists.
    private boolean handleButtonDown(int x, int y, boolean inside) {
        boolean field = editMode == 1 ? mode == 106 : mode == 19 || mode == 21 || mode == 23;
        if (!inside || !field || !pickCell(x, y)) {
            return false;
        }
        if (editMode == 1) {
            cursorX = selectedColumn;
            cursorY = selectedRow;
        } else {
            cursorColumn = selectedColumn;
            cursorRow = selectedRow;
            updateCellLabel();
        }
        checkpointReached = true;
        return true;
    }

    // A drag that began on the field keeps the cursor under the finger.
    private boolean handleButtonMove(int x, int y, boolean inside) {
        return handleButtonDown(x, y, inside);
    }

    // Let go on the map where it was pressed (not dragged): OK on that cell.
    private boolean handleButtonUp(int x, int y, boolean inside) {
        if (!handleButtonDown(x, y, inside)) {
            return false;
        }
        if (!touchMoved[0]) {
            setEffect(1);
        }
        return true;
    }

    // Older game LV display (mode 108): 1, 7 and 11 (the LV display key again) go back.
    private void handleTabKey(int key) {
        if (key != 1 && key != 7 && key != 11) {
            keyHandled = false;
            return;
        }
        handleMenuBack();
    }


    // Lay the screen out for the orientation it has now with the layout bits of flags2 and put the
    // on-screen buttons up (the chosen orientation is asked of Android when it is changed).
    private void applyControlConfig() {
        onOrientationChanged(getResources().getConfiguration().orientation, (int) viewWidth, (int) viewHeight);
        setupSurface(getWidth(), getHeight());
        resetHud();
    }

    // No orientation was stored yet: keep the one just chosen for this device in the config file.
    private void applyDefaultControls() {
        configOrientation = orientation;
        saveConfig();
    }

    // Art of on-screen button id (top half released, bottom half pressed), null for none.
    private BitmapBuffer buttonImage(int id) {
        return spriteImage(id);
    }

    // Neighbour (x, y) of a unit holds a power city (+50% attack each, help page 15).
    private boolean canPassTile(int x, int y) {
        return isOpenCell(x, y);
    }

    // The title's banner box only runs while ads are on; with none (the ad stand-in) its wait is over at once.
    private void checkDelayElapsed() {
        if (!BoeiU.adsEnabled) {
            isGameOver = true;
        }
    }

    // Boxed text centred for a text `width` wide (drawSizedBubble; the same box as drawCenteredMessage).
    private void drawBubble(String text, int y, int width) {
        drawTextBlock(text, (240 - (width + 24)) / 2, y);
    }

    // Older game unit-list row `index` (32 px apart): the unit on a plain chip, its name and price; empty slots draw nothing.
    private void drawCardEntry(int unit, int index) {
        if (!isValidStep(unit)) {
            return;
        }
        int y = 32 * index;
        drawIconFrom(canvas, 32, y + 54, 1, 0);
        drawIconFrom(canvas, 32, y + 58, 1, 0);
        drawUnitGrid(unit, 32, y + 54);
        drawWhiteText(stockUnitInfo[unit][0], 66, y + 59);
        drawTextRight("" + altUnitData[unit][0], 212, y + 59);
        drawThickRect(20, y + 50, 200, 30, Color.rgb(51, 51, 136), 1);
    }


    // Older game unit menu (mode 113): drawn as the command menu is, its rows LV up, info and sell.
    private void drawHelpMenuScreen() {
        drawUnitListScreen();
    }

    // Older game LV-up yes/no (mode 114): its cost, and the unit openLevelUp took at its next LV.
    private void drawHelpScreen() {
        int unit = altUnits[stockRow][stockColumn] & 0xff;
        drawYesNoDialog(4, 24, 232, 212, yesSelected);
        drawCenteredText("LVアップには、" + stockLevelUpCost + " 必要ですが、\nLVアップしますか？", 34);
        drawUnitIcon(unit, 110, 73);
        drawText("ユニット：" + stockUnitInfo[unit][0], 36, 110);
        drawText("レ ベ ル：" + stockUnitLevel + " → " + (stockUnitLevel + 1), 36, 126);
        drawUnitDetails(36, 158, unit, stockUnitLevel + 1);
    }

    // Region (sx, sy, width, height) of the older game's field picture (mainSheet) drawn at (x, y).
    private void drawImageRegion(int x, int y, int width, int height, int sx, int sy) {
        canvas.drawRegion(mainSheet, x, y, sx, sy, width, height);
    }

    // Map management, the slot for the chosen map (mode 13): ten slots a page (targetPage), cursor targetCursor.
    private void drawMapSaveMenu() {
        clearBackground();
        drawTitleText("保存先の選択 " + (targetPage + 1) + "/2", 12, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawArrow(20, 17, Color.rgb(255, 255, 0), 0);
        drawArrow(220, 17, Color.rgb(255, 255, 0), 1);
        for (int row = 0; row < 10; row++) {
            int slot = targetPage * 10 + row;
            drawText(padLeft(slot + 1, 2) + " " + (mapNumbers[slot] != 0 ? mapNames[slot] : "---"), 40, row * 16 + 40, Color.rgb(255, 255, 255));
        }
        drawArrow(16, targetCursor * 16 + 46, Color.rgb(255, 255, 0), 1);
        drawCenteredText(downloadNames[itemIndex] + "の保存先", 210, Color.rgb(255, 255, 255));
    }

    // Older game unit info (mode 116) of the cursor cell's unit: name, LV, sale value, its stats at that LV.
    private void drawNewsScreen() {
        refreshAll();
        int type = selectedUnitType;
        int level = (altUnits[cursorY][cursorX] & 0xf00) >> 8;
        drawFrame(4, 24, 232, 212);
        drawCenteredText(stockUnitInfo[type][0] + "のユニット情報です。", 34);
        drawUnitGrid(type, 110, 55);
        drawText("レ ベ ル：" + level, 36, 90);
        drawText("売却価格：" + (sumUnitValues(type, level) - keyCost()), 36, 106);
        drawUnitDetails(36, 122, type, level);
        drawCenteredText(stockUnitInfo[type][1], 162);
    }

    // Older game LV display (mode 108): the field with each unit's LV, yellow below its max LV, pink at it.
    private void drawOptionScreen() {
        canvas.drawImage(mainSheet, 0, 20);
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 12; x++) {
                int cell = altUnits[y][x];
                if ((cell & 0xff) != 0) {
                    int lv = (cell & 0xf00) >> 8;
                    fillRect(x * 20, y * 20 + 18, 20, 24, Color.rgb(0, 0, 255));
                    drawTextAt("LV" + lv, x * 20 + 1, y * 20 + 26, lv < altUnitData[cell & 0xff][5] ? Color.rgb(255, 255, 0) : Color.rgb(255, 170, 170));
                }
            }
        }
        redrawCurrentCell();
        drawInfo();
    }

    // Older game net ranking (modes 6, 8, 9): the total of the seven bests, and the server's reply.
    private void drawRankingScreen() {
        clearBackground();
        int white = Color.rgb(255, 255, 255);
        drawCenteredText("ネットランキング", 12, Color.rgb(255, 255, 0));
        drawCenteredText("7ステージ合計 LV" + recordTable[hudX][0], 40, white);
        drawCenteredText("登録済み LV" + mapCounts[hudX], 58, white);
        if (mode == 6) {
            drawCenteredText(hasRanking ? "合計を登録できます" : "ランキングを表示します", 100, white);
        } else if (lastState == -1) {
            drawCenteredText("通信できませんでした", 100, white);
        } else {
            drawCenteredText((entryRank > 0 ? "あなたの順位 " + entryRank + "位" : "未登録") + " / " + entryPoints + "件", 90, white);
            drawCenteredText("1位 LV" + fadeLevel + "  2位 LV" + effectLevel + "  3位 LV" + rank3Id, 112, white);
            drawCenteredText(entryStatus == 1 ? "登録しました (前回 LV" + prevSelect + ")" : "", 134, white);
        }
    }

    // Older game unit details from the unit list (mode 109): the field and HUD under the unit's panel.
    private void drawSoundScreen() {
        refreshAll();
        drawUnitDetailAlt();
    }


    // Older game "map save?" yes/no (mode 120) over the field.
    private void drawStageInfoScreen() {
        refreshAll();
        drawYesNoDialog(4, 89, 232, 82, yesSelected);
        drawCenteredText("現在のユニット配置を\nマップメモしますか？", 99);
    }

    // Older game map memo view (mode 119): the stage's terrain with the units kept in flagGrid.
    private void drawStageListScreen() {
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 12; x++) {
                int chip = (tileMap[y][x] & 0xff00) >> 8;
                drawIconFrom(canvas, x * 20, y * 20 + 20, chip % 16, chip / 16);
                if ((flagGrid[y][x] & 0xff) != 0) {
                    drawUnitGrid(flagGrid[y][x] & 0xff, x * 20, y * 20 + 18);
                }
            }
        }
        drawMapFooter();
        drawStatusText("保存マップメモ表示中", 4);
    }

    // A line in the status bar (over drawMapFooter), where drawStatusBar writes LV and funds.
    private void drawStatusText(String text, int y) {
        drawText(text, 4, y);
    }


    // One-line yes/no prompt for a text `width` wide, "yes" chosen or not.
    private void drawTextWithWidth(String text, int y, int width, boolean yes) {
        drawTextBox(text, y, width + 24, yes);
    }


    // Stage info's selling rule: 1 any unit may be sold after the start, else only sales that keep the routes.
    private String formatSellRate(int rule) {
        return rule == 1 ? "\u53ef\u80fd" : "\u4e0d\u53ef";
    }

    // Value of the settings row "navigation bar": flags2 bit 8 hides it from the next start.
    private String getNavigationBarLabel() {
        return (flags2 & 8) != 0 ? "\u96a0\u3059" : "\u8868\u793a";
    }

    // Taps the screen itself takes before any button: calibration targets, tap-to-go-on (handleTouch).
    private boolean handleOverlayDown(int x, int y, boolean inside) {
        return handleTouch(x, y, inside);
    }

    // Older game options (mode 16): its rows start from the values the game plays with.
    private void loadBeOptions() {
        bgmLevel = bgmVolume;
        seLevel = seVolume;
        speedLevel = difficulty2;
        switchLevel = filterMode;
    }

    // Older game options left: the rows become the values the game plays with, kept in file "2".
    private void saveBeOptions() {
        bgmVolume = bgmLevel;
        seVolume = seLevel;
        difficulty2 = speedLevel;
        filterMode = switchLevel;
        saveGameState();
    }

    // Older title "continue": read file "2" again (stage, funds, LV, capital HP, units) and the stage area after it.
    private void loadGame() {
        clearTransientState();
        loadSubStage();
    }

    // Offset in file "2" of the older stage kept for "continue" (after saveGameState's part).
    private static final int SUB_STAGE_OFFSET = 9000;

    // The older stage's enemy slots as saveSubStage keeps them.
    private int[][] subStageTables() {
        return new int[][] {unitKind, unitHp, cellX, cellY, cellCosts, enemyKind, enemyLevels, enemyY, enemyYs};
    }

    // Keep what file "2"'s snapshot lacks for "continue": unlimited funds, steps to the next wave, the enemies.
    private void saveSubStage() {
        try {
            DataOutputStream out = AssetStreams.beginWrite("2", SUB_STAGE_OFFSET);
            out.writeBoolean(busy);
            out.writeInt(state);
            for (int[] table : subStageTables()) {
                for (int v : table) {
                    out.writeInt(v);
                }
            }
            out.close();
            AssetStreams.flushToFile();
        } catch (Exception e) {
        }
    }

    // Read what saveSubStage kept.
    private void loadSubStage() {
        try {
            DataInputStream in = AssetStreams.openSaveDataInput("2", SUB_STAGE_OFFSET);
            busy = in.readBoolean();
            state = in.readInt();
            for (int[] table : subStageTables()) {
                for (int i = 0; i < table.length; i++) {
                    table[i] = in.readInt();
                }
            }
            in.close();
        } catch (Exception e) {
        }
    }

    // Label of the menu buttons 16-18: they open the menu the title's right soft key shows as "メニュー".
    private String menuLabel() {
        return "\u30e1\u30cb\u30e5\u30fc";
    }

    // Main field (mode 19): 1 the unit menu of the cursor cell, 6 start/stop, 7 the command menu, other keys
    // (cursor, digit shortcuts) go to handleCommand.
    private void onScreen19Key(int key) {
        switch (key) {
            case 1:
                buildUnitMenu();
                return;
            case 6:
                setToggleState(!isPaused);
                return;
            case 7:
                openFieldMenu();
                return;
            default:
                handleCommand(key);
                return;
        }
    }

    // Main command menu (mode 24): the entries of unitMenuLabels that are not about the cursor cell (6-11).
    private void openFieldMenu() {
        unitMenuSize = 0;
        unitMenuCursor = 0;
        for (int id = 0; id < unitMenuLabels.length; id++) {
            if (id < 6 || id > 11) {
                addMenuItem(id);
            }
        }
        mode = 24;
        setLabels("", "\u623b\u308b");
    }

    // Main command menu keys: 2/3 move (wrapping), 1 runs the entry, 7 back to the field.
    private void onScreen24Key(int key) {
        switch (key) {
            case 1:
                runFieldCommand(unitMenuActions[unitMenuCursor]);
                return;
            case 2:
                unitMenuCursor = (unitMenuCursor > 0 ? unitMenuCursor : unitMenuSize) - 1;
                return;
            case 3:
                unitMenuCursor = unitMenuCursor < unitMenuSize - 1 ? unitMenuCursor + 1 : 0;
                return;
            case 7:
                returnToField();
                return;
            default:
                keyHandled = false;
                return;
        }
    }

    // Run command-menu entry id: 0-5 are the field's digit shortcuts 1, 2, 3, 6, 4, 5; 12 map memo, 13 save menu.
    private void runFieldCommand(int id) {
        if (id == 12) {
            openResultMenu();
            return;
        }
        if (id == 13) {
            resetMenu();
            return;
        }
        returnToField();
        handleCommand(new int[] {9, 10, 11, 14, 12, 13}[id]);
    }

    // Run unit-menu entry id (unitMenuLabels 6-11) on the cursor cell's unit; an entry that opens nothing
    // (top LV reached, a refused sale) goes back to the field.
    private void runUnitCommand(int id) {
        switch (id) {
            case 6:
                openUpgradeDialog();
                break;
            case 7:
                openLevelDown();
                break;
            case 8:
                openMaxLevelUp();
                break;
            case 9:
                showHint(9);
                yesSelected = true;
                mode = 32;
                setLabels("", "\u623b\u308b");
                break;
            case 10:
                openPlacedUnitInfo();
                break;
            case 11:
                openSellDialog();
                break;
        }
        if (mode == 26) {
            returnToField();
        }
    }

    // Open the LV-down yes/no (mode 27): puzzle stages before the start, a unit above LV 1; it gives back
    // the price of the LV it leaves.
    private void openLevelDown() {
        int cell = cellTypes[cursorRow][cursorColumn];
        dialogUnitType = cell & 0xff;
        dialogUnitLevel = (cell & 0xf00) >> 8;
        if (dialogUnitType == 0 || dialogUnitLevel <= 1 || !puzzleMode || gameProgress > 0) {
            return;
        }
        dialogPrice = upgradeCost(dialogUnitType, dialogUnitLevel - 1);
        yesSelected = true;
        mode = 27;
        setLabels("", "\u623b\u308b");
    }

    // Open the max-LV-up yes/no (mode 30) for the cursor cell's unit below its top LV (onScreen30Key raises
    // it while funds last).
    private void openMaxLevelUp() {
        int cell = cellTypes[cursorRow][cursorColumn];
        mapUnitType = cell & 0xff;
        mapUnitLevel = (cell & 0xf00) >> 8;
        if (mapUnitType == 0 || mapUnitLevel >= unitParams[mapUnitType][5]) {
            return;
        }
        showHint(8);
        mapLevelUpCost = upgradeCost(mapUnitType, mapUnitLevel);
        yesSelected = true;
        mode = 30;
        setLabels("", "\u623b\u308b");
    }

    // Open the unit info (mode 33) of the cursor cell's unit.
    private void openPlacedUnitInfo() {
        int cell = cellTypes[cursorRow][cursorColumn];
        if ((cell & 0xff) == 0) {
            return;
        }
        dialogUnitType = cell & 0xff;
        dialogUnitLevel = (cell & 0xf00) >> 8;
        openBackMenu();
    }

    // Entries of the save menu (mode 38): puzzle stages restart keeping or removing the units.
    private String[] saveMenuItems() {
        return puzzleMode ? startMenuItemsAlt : buttonLabelsNormal;
    }

    // Run save-menu entry n (0 restart keeping units, 1 restart removing them, 2 save and go on, 3 save and
    // go to the title, 4 save and exit).
    private void runSaveCommand(int n) {
        switch (n) {
            case 0:
                resetStage();
                return;
            case 1:
                startPlayMode(true);
                return;
            case 2:
                saveGame();
                return;
            case 3:
                saveGame();
                mode = 1;
                return;
            case 4:
                saveGame();
                enterResultState();
                return;
        }
    }

    // LV up / LV down yes/no (modes 29, 27): the unit, the price, the LV change and its stats before and after.
    private void drawLevelDialog(int newLevel) {
        int type = dialogUnitType;
        int level = dialogUnitLevel;
        drawYesNoDialog(4, 24, 232, 212, yesSelected);
        drawCenteredText(newLevel > level ? "LV\u30a2\u30c3\u30d7\u306b\u306f\u3001" + dialogPrice + " \u5fc5\u8981\u3067\u3059\u304c\u3001\nLV\u30a2\u30c3\u30d7\u3057\u307e\u3059\u304b\uff1f"
                : "LV\u30c0\u30a6\u30f3\u3059\u308b\u3068\u3001" + dialogPrice + " \u5f97\u3089\u308c\u307e\u3059\u304c\u3001\nLV\u30c0\u30a6\u30f3\u3057\u307e\u3059\u304b\uff1f", 34);
        drawUnitIcon(type, 110, 73);
        drawText("\u30e6\u30cb\u30c3\u30c8\uff1a" + unitDescriptions[type][0], 36, 110);
        drawText("\u30ec \u30d9 \u30eb\uff1a" + level + " \u2192 " + newLevel, 36, 126);
        drawStatChange("\u9678\u653b\u6483\u529b", getCellWeight(type, level), getCellWeight(type, newLevel), 146);
        drawStatChange("\u7a7a\u653b\u6483\u529b", computeButtonHeight(type, level), computeButtonHeight(type, newLevel), 162);
        drawStatChangeSecondary("\u5c04\u3000\u7a0b", getUnitRange(type, level), getUnitRange(type, newLevel), 178);
    }

    // Max-LV-up yes/no (mode 30): the unit, its LV and the price of the next LV.
    private void drawMaxLevelDialog() {
        drawYesNoDialog(4, 59, 232, 122, yesSelected);
        drawCenteredText("\u8cc7\u91d1\u306e\u8a31\u3059\u9650\u308a\u3001\u6700\u5927LV\u307e\u3067\nLV\u30a2\u30c3\u30d7\u3057\u307e\u3059\u304b\uff1f", 69);
        drawUnitIcon(mapUnitType, 110, 97);
        drawText("\u30e6\u30cb\u30c3\u30c8\uff1a" + unitDescriptions[mapUnitType][0] + "(LV" + mapUnitLevel + ")", 36, 124);
        drawText("\u6b21\u306eLV\uff1a" + mapLevelUpCost, 36, 140);
    }

    // Sell yes/no (mode 31): what the sale gives (or costs), the unit, its LV, the fee and the sale value.
    private void drawMainSellDialog() {
        drawYesNoDialog(4, 24, 232, 212, yesSelected);
        if (earnedMoney >= 0) {
            drawCenteredText("\u58f2\u5374\u3059\u308b\u3068\u3001" + earnedMoney + " \u5f97\u3089\u308c\u307e\u3059\u304c\u3001\n\u58f2\u5374\u3057\u307e\u3059\u304b\uff1f", 34);
        } else {
            drawCenteredText("\u58f2\u5374\u306b\u306f\u3001" + -earnedMoney + " \u5fc5\u8981\u3067\u3059\u304c\u3001\n\u58f2\u5374\u3057\u307e\u3059\u304b\uff1f", 34);
        }
        drawUnitIcon(dialogUnitType, 110, 73);
        drawText("\u30e6\u30cb\u30c3\u30c8\uff1a" + unitDescriptions[dialogUnitType][0], 36, 110);
        drawText("\u30ec \u30d9 \u30eb\uff1a" + dialogUnitLevel, 36, 126);
        drawText("\u624b \u6570 \u6599\uff1a" + sellPenalty(), 128, 126);
        drawText("\u58f2\u5374\u4fa1\u683c\uff1a" + unitValue(dialogUnitType, dialogUnitLevel), 36, 142);
        drawUnitStats(36, 158, dialogUnitType, dialogUnitLevel);
    }

    // Unit info (mode 33) of a placed unit: name, LV, sale value, its stats at that LV and its description.
    private void drawPlacedUnitInfo() {
        int type = dialogUnitType;
        drawFrame(4, 24, 232, 212);
        drawCenteredText(unitDescriptions[type][0] + "\u306e\u30e6\u30cb\u30c3\u30c8\u60c5\u5831\u3067\u3059\u3002", 34);
        drawUnitIcon(type, 110, 55);
        drawText("\u30ec \u30d9 \u30eb\uff1a" + dialogUnitLevel, 36, 90);
        drawText("\u58f2\u5374\u4fa1\u683c\uff1a" + (unitValue(type, dialogUnitLevel) - sellPenalty()), 36, 106);
        drawUnitStats(36, 122, type, dialogUnitLevel);
        drawCenteredText(unitDescriptions[type][1], 162);
    }

    // Battle status (mode 28): enemy LV of the wave and the last, enemies on the field, kills, capital HP,
    // funds, sales and speed.
    private void drawBattleStatus() {
        drawFrame(4, 24, 232, 164);
        drawCenteredText("\u6226\u6cc1\u78ba\u8a8d", 34);
        drawTwoValues("\u6575LV", (bestLevel == 0 ? "--" : "" + bestLevel) + " / " + requiredLevel(currentStageId), 58);
        drawTwoValues("\u6575\u306e\u6570", "" + freeCellCount(), 76);
        drawTwoValues("\u6483\u7834\u6570", "" + defeatCount, 94);
        drawTwoValues("\u9996\u90fd\u4f53\u529b", "" + capitalHp, 112);
        drawTwoValues("\u8cc7\u91d1", disqualified ? "\u221e" : "" + funds, 130);
        drawTwoValues("\u58f2\u5374\u624b\u6570\u6599", "" + sellPenalty(), 148);
        drawTwoValues("\u901f\u5ea6", speedLabels[mainGameSpeed].trim(), 166);
    }

    // Map-memo menu (mode 34): its three entries and the memo number left/right choose.
    private void drawMemoMenu() {
        drawSelectListBox(memoMenuItems, 4, 24, menuCursor, 232, null);
        drawFrame(4, 88, 232, 28);
        drawCenteredText("\u2190 \u30e1\u30e2\u756a\u53f7" + (memoSlot + 1) + " \u2192", 96);
    }

    // Store-memo yes/no (mode 37).
    private void drawMemoStoreConfirm() {
        drawYesNoDialog(4, 89, 232, 82, yesSelected);
        drawCenteredText("\u73fe\u5728\u306e\u30e6\u30cb\u30c3\u30c8\u914d\u7f6e\u3092\u30e1\u30e2\u756a\u53f7" + (memoSlot + 1) + "\u306b\n\u30de\u30c3\u30d7\u30e1\u30e2\u3057\u307e\u3059\u304b\uff1f", 99);
    }

    // Offset in file "0" of the stage kept for "continue" (after the map slots, records and memos).
    private static final int STAGE_OFFSET = 300000;

    // The stage's counters as saveStage keeps them (setStageValues takes them back in this order).
    private int[] stageValues() {
        return new int[] {currentStageId, stageIndex, funds, capitalHp, stageScore, defeatCount, spawnTimer, gameProgress,
            isPaused ? 1 : 0, mainGameSpeed, waveCounter, bestLevel, leakedWave, enemiesLeft, spawnPending ? 1 : 0,
            disqualified ? 1 : 0, easyModeRun ? 1 : 0, bonusCount, sellCounter, latestWaveKind, latestWaveLevel, cols,
            stageEnded ? 1 : 0, stageFlag ? 1 : 0, baseInterval, cursorRow, cursorColumn};
    }

    // Take back the counters stageValues gave.
    private void setStageValues(int[] v) {
        currentStageId = v[0];
        stageIndex = v[1];
        funds = v[2];
        capitalHp = v[3];
        stageScore = v[4];
        defeatCount = v[5];
        spawnTimer = v[6];
        gameProgress = v[7];
        isPaused = v[8] != 0;
        mainGameSpeed = v[9];
        waveCounter = v[10];
        bestLevel = v[11];
        leakedWave = v[12];
        enemiesLeft = v[13];
        spawnPending = v[14] != 0;
        disqualified = v[15] != 0;
        easyModeRun = v[16] != 0;
        bonusCount = v[17];
        sellCounter = v[18];
        latestWaveKind = v[19];
        latestWaveLevel = v[20];
        cols = v[21];
        stageEnded = v[22] != 0;
        stageFlag = v[23] != 0;
        baseInterval = v[24];
        cursorRow = v[25];
        cursorColumn = v[26];
    }

    // The stage's int tables: the units (type, LV), their targets and reloads, then the 80 enemy slots.
    private int[][] stageTables() {
        int[][] tables = new int[43][];
        for (int y = 0; y < 11; y++) {
            tables[y] = cellTypes[y];
            tables[11 + y] = unitTargets[y];
            tables[22 + y] = cellTimers[y];
        }
        int[][] enemies = {waveUnitKind, waveUnitWave, waveUnitLevel, enemyLevels, waveUnitCol, waveUnitRow, waveUnitX, waveUnitY, waveUnitDir, waveUnitSlow};
        System.arraycopy(enemies, 0, tables, 33, enemies.length);
        return tables;
    }

    // Keep the stage being played in file "0" for "continue": the saved flag, its counters, tables and enemies.
    private void saveStage() {
        try {
            DataOutputStream out = AssetStreams.beginWrite("0", STAGE_OFFSET);
            out.writeBoolean(finished);
            int[] values = stageValues();
            out.writeInt(values.length);
            for (int v : values) {
                out.writeInt(v);
            }
            for (int[] table : stageTables()) {
                for (int v : table) {
                    out.writeInt(v);
                }
            }
            for (int i = 0; i < 80; i++) {
                out.writeLong(enemyHp[i]);
                out.writeBoolean(enemyHit[i]);
                out.writeBoolean(enemySlowed[i]);
            }
            out.close();
            AssetStreams.flushToFile();
        } catch (Exception e) {
        }
    }

    // Read what saveStage kept; with whole false only the saved flag and the stage (into selectedMap).
    private void loadStage(boolean whole) {
        try {
            DataInputStream in = AssetStreams.openSaveDataInput("0", STAGE_OFFSET);
            finished = in.readBoolean();
            int[] values = new int[in.readInt()];
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readInt();
            }
            if (!whole) {
                selectedMap = values.length > 0 ? values[0] : 0;
                in.close();
                return;
            }
            setStageValues(values);
            for (int[] table : stageTables()) {
                for (int i = 0; i < table.length; i++) {
                    table[i] = in.readInt();
                }
            }
            for (int i = 0; i < 80; i++) {
                enemyHp[i] = in.readLong();
                enemyHit[i] = in.readBoolean();
                enemySlowed[i] = in.readBoolean();
            }
            in.close();
        } catch (Exception e) {
        }
    }

    // Start confirm (mode 20): 4/5 flip yes/no, 1 with yes starts the battle (the first wave comes at once),
    // 1 with no and 7 go back to the field.
    private void onScreen20Key(int key) {
        switch (key) {
            case 1:
                if (yesSelected) {
                    gameProgress = 1;
                    spawnPending = true;
                    isPaused = false;
                }
                returnToField();
                return;
            case 4:
            case 5:
                yesSelected ^= true;
                return;
            case 7:
                returnToField();
                return;
            default:
                keyHandled = false;
                return;
        }
    }

    // Main unit list (mode 21): 2/3 row, 4/5 page (wrapping), 1 takes the unit to placement (mode 23, one or
    // continuous as openDetailPanel chose), 6 its details (mode 22), 7 back to the field.
    private void onScreen21Key(int key) {
        int unit = unitListTypeAt(unitListPage * 4 + unitListRow);
        switch (key) {
            case 1:
                if (hasItem(unitListRow)) {
                    selectedUnit = unit;
                    keepPlacing = isExiting = detailFromBoard;
                    showHint(2);
                    mode = 23;
                    setLabels(isPaused ? "\u958b\u59cb" : "\u505c\u6b62", keepPlacing ? "\u7d42\u4e86" : "\u53d6\u6d88");
                }
                return;
            case 2:
                unitListRow = (unitListRow > 0 ? unitListRow : unitListRows) - 1;
                return;
            case 3:
                unitListRow = unitListRow < unitListRows - 1 ? unitListRow + 1 : 0;
                return;
            case 4:
                unitListPage = unitListPage > 0 ? unitListPage - 1 : unitListLastPage;
                return;
            case 5:
                unitListPage = unitListPage < unitListLastPage ? unitListPage + 1 : 0;
                return;
            case 6:
                if (hasItem(unitListRow)) {
                    viewedUnit = unit;
                    mode = 22;
                    setLabels("", "\u623b\u308b");
                }
                return;
            case 7:
                returnToField();
                return;
            default:
                keyHandled = false;
                return;
        }
    }

    // Main unit list page: heading, the units of page unitListPage this stage offers, the cursor row
    // unitListRow with the unit's description, page number.
    private void drawPlacementList() {
        drawFrame(4, 24, 232, 212);
        drawText(unitCategoryTitles[unitListPage], 32, 32);
        drawTextRight("\u4fa1\u683c", 212, 32);
        for (int row = 0; row < unitListRows; row++) {
            drawUnitRow(unitListTypeAt(unitListPage * 4 + row), row);
        }
        drawThickRect(20, 50 + unitListRow * 32, 200, 30, Color.rgb(255, 255, 0), 2);
        if (hasItem(unitListRow)) {
            drawCenteredText(unitDescriptions[unitListTypeAt(unitListPage * 4 + unitListRow)][1], 184);
        }
        drawTextRight((unitListPage + 1) + "/" + (unitListLastPage + 1), 232, 220);
    }

    // Unit details from the unit list (mode 22): 1, 6 and 7 go back to the list.
    private void onScreen22Key(int key) {
        if (key != 1 && key != 6 && key != 7) {
            keyHandled = false;
            return;
        }
        mode = 21;
        setLabels("\u8a73\u7d30", "\u623b\u308b");
    }

    // LV display (mode 25): 1, 7 and 11 (the LV display key again) go back.
    private void onScreen25Key(int key) {
        if (key != 1 && key != 7 && key != 11) {
            keyHandled = false;
            return;
        }
        updateMenu();
    }

    // Main unit menu (mode 26): 2/3 move (wrapping), 1 runs the entry on the cursor cell, 7 back to the field.
    private void onScreen26Key(int key) {
        switch (key) {
            case 1:
                runUnitCommand(unitMenuActions[unitMenuCursor]);
                return;
            case 2:
                unitMenuCursor = (unitMenuCursor > 0 ? unitMenuCursor : unitMenuSize) - 1;
                return;
            case 3:
                unitMenuCursor = unitMenuCursor < unitMenuSize - 1 ? unitMenuCursor + 1 : 0;
                return;
            case 7:
                returnToField();
                return;
            default:
                keyHandled = false;
                return;
        }
    }

    // LV-down yes/no (mode 27): 4/5 flip, 1 with yes lowers the unit one LV and gives back that LV's price; 1/7 close.
    private void onScreen27Key(int key) {
        if (key == 4 || key == 5) {
            yesSelected ^= true;
            return;
        }
        if (key != 1 && key != 7) {
            keyHandled = false;
            return;
        }
        if (key == 1 && yesSelected) {
            setLabels("", "");
            cellTypes[cursorRow][cursorColumn] = cellTypes[cursorRow][cursorColumn] & ~0xf00 | dialogUnitLevel - 1 << 8;
            funds += dialogPrice;
            requestFlush();
            refreshBoard();
            drawMessage("LVダウンしました！", 116);
            endDraw();
            waitForConfirmKey();
        }
        updateMenu();
    }

    // Battle status (mode 28): 1, 7 and 13 (the battle status key again) go back.
    private void onScreen28Key(int key) {
        if (key != 1 && key != 7 && key != 13) {
            keyHandled = false;
            return;
        }
        updateMenu();
    }

    // LV-up yes/no (mode 29): 4/5 flip, 1 with yes raises the unit one LV for dialogPrice (not when funds fall
    // short, unless unlimited); 1/7/15 close.
    private void onScreen29Key(int key) {
        if (key == 4 || key == 5) {
            yesSelected ^= true;
            return;
        }
        if (key != 1 && key != 7 && key != 15) {
            keyHandled = false;
            return;
        }
        if (key == 1 && yesSelected) {
            setLabels("", "");
            boolean paid = funds >= dialogPrice || disqualified;
            if (paid) {
                funds -= dialogPrice;
                cellTypes[cursorRow][cursorColumn] = cellTypes[cursorRow][cursorColumn] & ~0xf00 | dialogUnitLevel + 1 << 8;
            }
            requestFlush();
            refreshBoard();
            drawMessage(paid ? "LVアップさせました！" : "資金が足りません！", 116);
            endDraw();
            waitForConfirmKey();
            showStockUnitName(unitDescriptions[dialogUnitType][0] + "(LV" + ((cellTypes[cursorRow][cursorColumn] & 0xf00) >> 8) + ")");
        }
        updateMenu();
    }

    // Store-memo yes/no (mode 37): 4/5 flip, 1 with yes keeps the placement as memo memoSlot (saveMap); 1/7 close.
    private void onScreen37Key(int key) {
        if (key == 4 || key == 5) {
            yesSelected ^= true;
            return;
        }
        if (key != 1 && key != 7) {
            keyHandled = false;
            return;
        }
        if (key == 1 && yesSelected) {
            setLabels("", "");
            saveMap();
            requestFlush();
            refreshBoard();
            drawMessage("メモ番号" + (memoSlot + 1) + "にマップメモしました！", 116);
            endDraw();
            waitForConfirmKey();
        }
        updateMenu();
    }

    // Save menu (mode 38): 2/3 move (wrapping), 1 runs the entry, 7 back to the field.
    private void onScreen38Key(int key) {
        int count = saveMenuItems().length;
        switch (key) {
            case 1:
                runSaveCommand(drawX + 5 - count);
                return;
            case 2:
                drawX = (drawX > 0 ? drawX : count) - 1;
                return;
            case 3:
                drawX = drawX < count - 1 ? drawX + 1 : 0;
                return;
            case 7:
                returnToField();
                return;
            default:
                keyHandled = false;
                return;
        }
    }

    // Mode 39: nothing opens or draws it; as on the field's other notes, 1 and 7 go back.
    private void onScreen39Key(int key) {
        if (key != 1 && key != 7) {
            keyHandled = false;
            return;
        }
        updateMenu();
    }

    // The reward offer was taken: the slot and hours setTimeLimit kept are the ones onRewardGranted grants.
    private void prepareConfirmedAction() {
        rewardSlot = maxCost;
        rewardHours = lastStage;
    }

    // Older game boot: its title opens on "続きから" when file 2 holds a save (baseX, set by initData).
    private void prepareStart() {
        beTitleCursor = baseX;
    }

    // A text the host hands back (showPendingMessage) kept as the comment the next ranking registration sends.
    private void registerName(String text) {
        inputText = text;
    }

    // Scene-6 restart: the main stage's map again from its map set, with no units.
    private void resetAltMap() {
        loadStageMap(currentStageId);
    }

    // Scene-6 restart: the main stage's lives, counters and enemy slots back to their start.
    private void resetAltStage() {
        resetStage();
    }

    // Boot: read the main save file "0" (saveStageData's layout) and the stage records of the
    // stored map sets; a fresh file (marker 0) keeps the empty defaults. Then whether a stage is kept for "continue".
    private void resetGame() {
        try {
            DataInputStream in = AssetStreams.openSaveDataInput("0", 0);
            if (in.readInt() == 1) {
                colorValue = in.readInt();
                newsMonth = in.readInt();
                nextNewsMonth = in.readInt();
                for (int i = 0; i < 20; i++) {
                    newsLines[i] = in.readUTF();
                }
                for (int g = 0; g < 20; g++) {
                    mapNumbers[g] = in.readInt();
                    unlockedStages[g] = in.readInt();
                    mapNames[g] = in.readUTF();
                    for (int s = 0; s < 10; s++) {
                        playCounts[g][s] = in.readInt();
                        stageRecords[g][s] = in.readInt();
                        for (int y = 0; y < 11; y++) {
                            for (int x = 0; x < 12; x++) {
                                memoUnits[g][s][y][x] = in.readInt();
                                memoLevels[g][s][y][x] = in.readInt();
                            }
                        }
                    }
                    if (mapNumbers[g] != 0) {
                        byte[] data = new byte[2000];
                        readSaveChunk(g, data);
                        readStageRecords(g, data);
                    }
                }
                recordTable[0][0] = in.readInt();
                for (int i = 0; i < 7; i++) {
                    bestLevels[i] = in.readInt();
                }
                speedSetting = in.readInt();
            }
            in.close();
        } catch (Exception e) {
        }
        loadStage(false);
    }

    // Boot of an app Android brought back (restoring): the saves are read again, without the update check.
    private void restoreState() {
        resetGame();
    }

    // Older title "continue" after loadGame: the saved stage's map comes back under its saved units, paused on the field.
    private void resumeGame() {
        setLabels("", "");
        altRequestFlush();
        fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        drawCenteredText("データ読み出し中…", 0x74);
        flushPendingInput();
        int[][] units = new int[11][];
        for (int y = 0; y < 11; y++) {
            units[y] = altUnits[y].clone();
        }
        resetUnit(boardRows);
        for (int y = 0; y < 11; y++) {
            System.arraycopy(units[y], 0, altUnits[y], 0, 12);
        }
        animFrame = 0;
        frameNumber = 0;
        isStartRequested = false;
        paused = true;
        flagQ0 = false;
        latestEnemyKind = 12;
        drawStage();
        prepareUnits();
        initBoard();
        resetBoard();
    }

    // Title "continue": the saved stage (selectedMap, read at boot) comes back with its map, then from file "0"
    // (fromSave) its field, units, enemies, funds, LV, wave and speed as they were saved.
    private void resumeGame(boolean fromSave) {
        currentStageId = selectedMap;
        stageIndex = mapCursorY;
        puzzleMode = memoEnabled = !isNormalMode(currentStageId);
        setLabels("", "");
        requestFlush();
        fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        drawCenteredMessage("データ読み出し中…", 116);
        endDraw();
        loadStageMap(currentStageId);
        resetEnemies();
        resetWaves();
        if (fromSave) {
            loadStage(true);
        }
        drawMap();
        copyBoardStats();
        countItemTypes();
        returnToField();
    }

    // Unit popup shown or not: not shown (an empty cell offers nothing) leaves the field as it is, the key unused.
    private void setMenuVisible(boolean visible) {
        keyHandled = visible;
    }

    // The main game's SE player takes the SE option volume once loaded (the BGM's comes with applyVolume).
    private void setupAfterLoad() {
        dialog.setVolume(seVolume * 10);
    }

    // Dialogs save and restore the screen through screenBuffer: it is the screen canvas's back buffer.
    private void setupRenderOrder() {
        screenBuffer = painter.getBuffer();
    }

    // The question of a yes/no dialog, centred from y.
    private void showConfirmDialog(String text, int y) {
        drawCenteredText(text, y);
    }

    // Older game command "LV display" (mode 108): each unit's LV over the field.
    private void showExit() {
        mode = 108;
        setLabels("", "戻る");
    }

    // Map management help (mode 14): what getting a map does.
    private void showMapHelp() {
        clearBackground();
        drawTitleText("マップ取得の説明", 10, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawLines("ネットで公開中のマップを取得して、\n保存先のマップと入れ替えます。\n\n"
            + "上下キーでマップを選び、左右キー\nでページを切り替えます。決定キーで\n保存先を選んでください。\n\n"
            + "保存先のマップの記録とマップメモ\nは消えます。プレイ中のマップに\n上書きすると、セーブデータも\n消えます。\n",
            12, 40);
    }

    // Map management list (mode 12): the map sets the server offers, ten a page (itemCursorY), cursor itemCursorX.
    private void showMapList() {
        clearBackground();
        drawTitleText("マップ取得 " + (itemCursorY + 1) + "/" + itemRowCount, 12, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawArrow(20, 17, Color.rgb(255, 255, 0), 0);
        drawArrow(220, 17, Color.rgb(255, 255, 0), 1);
        for (int row = 0; row < 10; row++) {
            int index = itemCursorY * 10 + row;
            if (items[index] != 0) {
                drawText(downloadNames[index], 40, row * 16 + 40, Color.rgb(255, 255, 255));
            }
        }
        drawArrow(16, itemCursorX * 16 + 46, Color.rgb(255, 255, 0), 1);
        drawCenteredText("取得するマップを選んでください。", 210, Color.rgb(255, 255, 255));
    }

    // All units to max LV: the "LV up under way" note at y over the field drawn so far, shown at once.
    private void showProgress(int y) {
        drawMessage("LVアップ中…", y);
        endDraw();
    }

    // Version notice (mode 5): this app's version; the VerUp key opens the version-up page.
    private void showVersionUpdate() {
        clearBackground();
        drawTitleText("バージョン情報", 10, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        String version = "";
        try {
            version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        drawLines("成金大防衛決定版\nバージョン " + version + "\n\n最新バージョンの情報と更新は、\nVerUpキーより可能です。\n", 12, 40);
    }

    // HUD note of a new wave ("name(LVn,HP=..)") for some updates, at the right of the status bar.
    private void showWaveMessage(String text, int updates) {
        infoMessage = text;
        messageTimer = updates;
    }

    // Pad art of button id for the current orientation (setupPadArt), null for none.
    private BitmapBuffer spriteImage(int id) {
        if (id < 0 || id >= 33) {
            return null;
        }
        return isPortrait ? padArt[id] : padArtY[id];
    }

    // One main battle step (counted in cols, the enemy sprites' frame): hit marks cleared, the next wave sent when due,
    // the enemies walked (the wave LV and what is left are kept under the names their readers use).
    private void stepGrid() {
        enemyAnimFrame = ++cols;
        for (int i = 0; i < 80; i++) {
            enemyHit[i] = false;
        }
        spawnTimer++;
        // a wave is due every spawn interval x 5 steps (the first at once); puzzle stages send the next only when
        // the field is clear
        if (waveCounter == 0 || spawnTimer >= getSpawnInterval(currentStageId) * 5 && (!puzzleMode || freeCellCount() == 0)) {
            if (spawnNextWave()) {
                spawnTimer = 0;
                bestLevel = waveCounter;
            }
        }
        for (int i = 0; i < 80; i++) {
            if (waveUnitKind[i] != 12) {
                moveEnemy(i);
            }
        }
        enemiesLeft = freeCellCount();
        spawnPending = waveCounter < requiredLevel(currentStageId);
    }

    // Older game, one step of the units: each counts its attack interval down and attacks when it is
    // due (attackCellAlt reloads it); the target line shows for the first half of the reload.
    private void tickCells() {
        for (int y = 0; y < rowCount; y++) {
            for (int x = 0; x < colCount; x++) {
                int cell = altUnits[y][x];
                int unit = cell & 0xff;
                if (unit == 0 || altUnitData[unit][4] == 0) {
                    continue;
                }
                if (altUnitCooldowns[y][x] > 0) {
                    altUnitCooldowns[y][x]--;
                }
                if (altUnitCooldowns[y][x] < computeStat(unit, (cell & 0xf00) >> 8) / 2) {
                    altUnitTargets[y][x] = -1;
                }
                if (altUnitCooldowns[y][x] <= 0) {
                    attackCellAlt(x, y);
                }
            }
        }
    }

    // Unit no longer offered: with unlimited funds its count limit (unitParams col 6, -1 none) is reached.
    private boolean unitVisible(int type) {
        return disqualified && unitParams[type][6] != -1 && buttonCount2(type) >= unitParams[type][6];
    }

    // Main units fire: each unit's interval counts down and it attacks when due; enemies with no HP left are destroyed.
    private void updateCells() {
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 12; x++) {
                int unit = cellTypes[y][x] & 0xff;
                if (unit == 0 || unitParams[unit][4] == 0) {
                    continue;
                }
                if (cellTimers[y][x] > 0) {
                    // the attack line shows for the first half of the interval
                    if (--cellTimers[y][x] <= computeCost(unit, (cellTypes[y][x] & 0xf00) >> 8) / 2) {
                        unitTargets[y][x] = -1;
                    }
                } else {
                    attackCell(x, y);
                }
            }
        }
        for (int i = 0; i < 80; i++) {
            if (waveUnitKind[i] != 12 && enemyHp[i] <= 0) {
                killEnemy(i);
            }
        }
    }

    // Last wave of a puzzle stage (record +16; 0 on normal stages).
    private int getLastWave(int idx) {
        return stageLastWaves[idx / 10][idx % 10];
    }

    // Main stage map from the stored map set: the record's terrain codes (+21, 11 rows of 12) into bits 8-15 of
    // mapGround, and no units; the map size (11 x 12).
    private void loadStageMap(int stage) {
        byte[] record = readSaveSlot(stage);
        // the size of the main map as the field, route and unit loops read it
        mapRowCount = 11;
        mapColCount = 12;
        mapColumns = 12;
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 12; x++) {
                mapGround[y][x] = (record[21 + y * 12 + x] & 0xff) << 8;
                cellTypes[y][x] = 0;
            }
        }
    }

    // Wave state of a (re)started main stage: no wave sent, not started, paused; the post-game menu follows its end.
    private void resetWaves() {
        waveStage = currentStageId;
        waveKindCount = waveStride;
        waveCounter = 0;
        bestLevel = 0;
        gameProgress = 0;
        spawnTimer = 0;
        leakedWave = 0;
        enemiesLeft = 0;
        spawnPending = false;
        isPaused = true;
        menuTop = currentStageId % 10;
        blinkOn = true;
    }

    // Walk main enemy i (1/100 px per step at its speed; land enemies slower on desert x2 and mountain x3, all slower
    // in smoke and on traps) toward the next cell's centre; at each centre it turns to the neighbour with the lowest
    // route value. Reaching the capital costs 1 capital HP and removes it.
    private void moveEnemy(int i) {
        int kind = waveUnitKind[i];
        boolean air = isAirUnit(kind);
        int speed = waveUnitStats[kind][1];
        int col = waveUnitX[i] / 2000;
        int row = waveUnitY[i] / 2000;
        if (col < 12) {
            int ground = tileCategory(col, row);
            int trap = cellTypes[row][col] & 0xff;
            if (!air && ground == 3) {
                speed /= 2;
            } else if (!air && ground == 2) {
                speed /= 3;
            }
            if (trap == 35 || trap == (air ? 34 : 33)) {
                speed /= 2;
            }
        }
        if (waveUnitSlow[i] > 0) {
            speed = speed * 100 / (100 + waveUnitSlow[i]);
            waveUnitSlow[i]--;
            enemySlowed[i] = waveUnitSlow[i] > 0;
        }
        int left = speed;
        while (left > 0) {
            int dir = waveUnitDir[i];
            int nextCol = waveUnitCol[i] + (dir == 2 ? -1 : dir == 3 ? 1 : 0);
            int nextRow = waveUnitRow[i] + (dir == 0 ? -1 : dir == 1 ? 1 : 0);
            int dx = nextCol * 2000 + 1000 - waveUnitX[i];
            int dy = nextRow * 2000 + 1000 - waveUnitY[i];
            int dist = Math.abs(dx) + Math.abs(dy);
            if (dist > left) {
                waveUnitX[i] += Integer.signum(dx) * left;
                waveUnitY[i] += Integer.signum(dy) * left;
                return;
            }
            waveUnitX[i] += dx;
            waveUnitY[i] += dy;
            left -= dist;
            waveUnitCol[i] = nextCol;
            waveUnitRow[i] = nextRow;
            if (nextCol == 0 && nextRow == 10) {
                capitalHp--;
                leakedWave = waveUnitWave[i];
                waveUnitKind[i] = 12;
                enemySlowed[i] = false;
                return;
            }
            int best = getNeighborCost(i, dir);
            for (int d = 0; d < 4; d++) {
                int cost = getNeighborCost(i, d);
                if (cost < best) {
                    best = cost;
                    waveUnitDir[i] = d;
                }
            }
            if (best >= 4000) {
                return;
            }
        }
    }

    // Main enemy i destroyed: its slot is freed (its hit mark still shows this step) and, outside puzzle mode, its
    // income paid; the last of a wave that all fell gives interest: 3% of funds, 2% from 100,000, 1% from 500,000,
    // none from 1,000,000 (help page 16).
    private void killEnemy(int i) {
        int wave = waveUnitWave[i];
        int reward = waveReward(waveUnitKind[i], waveUnitLevel[i]);
        waveUnitKind[i] = 12;
        enemySlowed[i] = false;
        waveUnitSlow[i] = 0;
        defeatCount++;
        if (puzzleMode) {
            return;
        }
        funds += reward;
        for (int j = 0; j < 80; j++) {
            if (waveUnitKind[j] != 12 && waveUnitWave[j] == wave) {
                return;
            }
        }
        if (leakedWave != wave) {
            funds += funds * (funds < 100000 ? 3 : funds < 500000 ? 2 : funds < 1000000 ? 1 : 0) / 100;
        }
    }

    // Income for a main enemy of kind at LV: its base (enemy table col 2), +1/5 per LV above 1, +10% per rich city.
    private int waveReward(int kind, int level) {
        int reward = waveUnitStats[kind][2];
        while (--level > 0) {
            reward += reward / 5;
        }
        return reward * (counters[3] + 10) / 10;
    }

    // Field cursor: in placement (mode 23) the unit being placed with its LV1 range, else the range of the unit under it.
    private void drawFieldCursor() {
        if (mode == 23) {
            drawUnitIcon(selectedUnit, cursorColumn * 20, cursorRow * 20 + 18);
            drawUnitRange(selectedUnit, 1, true);
        } else {
            drawMapCursor();
        }
    }

    // Settings may have changed: draw the clock (or its blank) at once and redraw the screen.
    private void updateDisplay() {
        lastClockMinute = 0;
        redrawPending = true;
    }


    // Older game, one step of the enemies: the fallen pay their reward (the last of a wave also 3 %
    // interest), the next wave enters every spawn interval with the LV one higher, all move on.
    private void updateTick() {
        for (int i = 0; i < 80; i++) {
            unitVisible[i] = false;
            if (unitKind[i] != 12 && unitHp[i] <= 0) {
                int reward = enemyReward(i);
                unitKind[i] = 12;
                if (!busy) {
                    gold += reward;
                    if (!waveLeft(cellCosts[i])) {
                        gold += gold * 3 / 100;
                    }
                }
            }
        }
        // state counts the steps to the next wave; a wave that finds too few free slots waits
        if (--state <= 0 && spawnStageUnit(countdown)) {
            state = cellPositions[boardRows][3];
            countdown++;
            int clearLevel = computeDeduction(boardRows);
            // holding out to the clear LV opens the next stage (also with unlimited funds, the way past a hard one)
            if (clearLevel >= 0 && countdown >= clearLevel && boardRows < 6 && playerLevel < boardRows + 2) {
                playerLevel = boardRows + 2;
            }
        }
        frameNumber++;
        for (int i = 0; i < 80; i++) {
            if (unitKind[i] != 12) {
                moveSubEnemy(i);
            }
        }
    }

    // Older game records (mode 102): each stage's best LV and play count, and the total of the bests.
    private void drawStageRecords() {
        clearBackground();
        drawTitleText("\u6210\u7e3e\u78ba\u8a8d", 12, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        int total = 0;
        for (int i = 0; i < 7; i++) {
            int y = i * 20 + 40;
            drawText("\u30b9\u30c6\u30fc\u30b8" + zeroPad(i + 1, 2), 24, y);
            drawTextRight(bestLevels[i] == 0 ? "\u672a\u8a18\u9332" : "\u30ec\u30d9\u30eb" + bestLevels[i], 160, y);
            drawTextRight(stageStartCounts[i] + "\u56de", 216, y);
            total += bestLevels[i];
        }
        drawText("\u5408\u8a08", 24, 190);
        drawTextRight("\u30ec\u30d9\u30eb" + total, 160, 190);
    }

    // True while an older-game enemy of the given wave is still on its way.
    private boolean waveLeft(int wave) {
        for (int i = 0; i < 80; i++) {
            if (unitKind[i] != 12 && cellCosts[i] == wave) {
                return true;
            }
        }
        return false;
    }

    // Move older-game enemy i one step toward the centre of the next cell in its direction (an oil or
    // EM trap under a ground or air enemy halves its speed). At a centre it turns to the neighbour
    // nearest the capital on its route (4 = wait, none open); at the capital it costs one of its hits.
    private void moveSubEnemy(int i) {
        int kind = unitKind[i];
        int speed = enemyData[kind][1];
        int col = cellX[i] / 2000;
        int row = cellY[i] / 2000;
        if (col < colCount && row < rowCount && (altUnits[row][col] & 0xff) == (isAirUnit(kind) ? 17 : 16)) {
            speed /= 2;
        }
        int dir = enemyKind[i];
        int nextCol = enemyY[i] + (dir == 2 ? -1 : dir == 3 ? 1 : 0);
        int nextRow = enemyYs[i] + (dir == 0 ? -1 : dir == 1 ? 1 : 0);
        int dx = (nextCol * 20 + 10) * 100 - cellX[i];
        int dy = (nextRow * 20 + 10) * 100 - cellY[i];
        int dist = Math.abs(dx) + Math.abs(dy);
        if (dist > speed) {
            cellX[i] += dx * speed / dist;
            cellY[i] += dy * speed / dist;
            return;
        }
        cellX[i] += dx;
        cellY[i] += dy;
        enemyY[i] = nextCol;
        enemyYs[i] = nextRow;
        if ((isAirUnit(kind) ? subAirPathMap : subPathMap)[nextRow][nextCol] == 0) {
            unitKind[i] = 12;
            remainingFrames--;
            playEffectB();
            return;
        }
        int best = 4;
        int bestCost = 4000;
        for (int k = 0; k < 5; k++) {
            int d = k == 0 ? dir : k - 1;
            int cost = d < 4 ? getTableValue(i, d) : 4000;
            if (cost < bestCost) {
                best = d;
                bestCost = cost;
            }
        }
        enemyKind[i] = best;
    }

    // A map-list entry with no slot to pick (negative id): map set -id, already stored, fetched again into its slot.
    private void useItem(int id) {
        for (int slot = 0; slot < 20; slot++) {
            if (mapNumbers[slot] == -id) {
                requestFlush();
                drawMessage("データ取得中…", 96);
                endDraw();
                downloadStageData(slot, -id, downloadNames[itemIndex]);
                saveStageData();
                return;
            }
        }
    }


}
