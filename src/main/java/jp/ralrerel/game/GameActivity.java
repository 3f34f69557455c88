package jp.ralrerel.game;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public static BmpLib graphics;
	private int menuCursor;
	private int gold;
	private int baseCount;
	private int bonusPoints;
	private int editMode;
	private int stepCounter;
	private byte keyState;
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
	private int frameCount;
	private boolean hasInfo;
	private int activeSlot;
	private int selectedStage;
	private int prevMode;
	private int rowCursor;
	private long lastTime;
	private long spawnTimer;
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
	private boolean canAdvance;
	private int downY;
	private int delayCounter;
	private boolean pendingSave;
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
	private int mapRows;
	private int barOffset;
	private long frameStartMs;
	private int ghostCount;
	private int mapCols;
	private int pageCount;
	private int viewedUnit;
	private boolean commentSaved;
	private int prevSelect;
	private final String[][] unitTexts;
	final String[] categoryNames;
	private final int[][] unitCosts;
	private int[] enemyKinds;
	private int[] enemyXs;
	private int[] enemyYs;
	private int[] cellWeights;
	private final int[][] levelStats;
	private final int[][] unitData;
	private int[][] cellCosts2;
	private int[][] cellCostsAlt;
	private int[] rankingIds;
	MainActivity activity;
	private int[][] cellCosts;
	private int[][] moveCosts;
	private int[][] attackCosts;
	private int[][] attackGrid;
	private int[][] cellDefense;
	private int[][] rangeGrid;
	private int[][] armorTable;
	private final String[][] unitInfo;
	private final int[][] unitStats;
	private int[] cellKinds;
	private int[] itemXs;
	private int[] itemYs;
	private final String[] helpTexts;
	final int[] cellOwners;
	private int[] counters;
	private int[][] baseValues;
	private int[][] bestA;
	private int[][] bestB;
	private Thread thread;
	private int[] buttonLeft;
	private int[] buttonTop;
	private int[] pointerX;
	private int[] pointerY;
	int[] buttonWidth;
	private int[] buttonHeight;
	private int[] moveX;
	private StringBuffer[] textBuffers;
	private int[] moveY;
	private int[] barY;
	private int[] touchOffsetX;
	private int[] touchOffsetY;
	final int[][] buttonLayout;
	private long[] deadlines;
	private int[] durationHours;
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
						int[] target = buttonLayout[calibrationCount];
						int xAxis = x - target[0];
						int yAxis = y - target[1];
						Log.i("MyTrace", "andSetTPosTimes = " + calibrationCount +
								" xzure = " + xAxis + " yzure = " + yAxis);
						if (Math.abs(xAxis) > 32 || Math.abs(yAxis) > 32) break;
						touchOffsetX[calibrationCount] = xAxis;
						touchOffsetY[calibrationCount] = yAxis;
						calibrationCount++;
						touchAdjusted = true;
						return true;
					}

					break;
				}
				case 4:
				case 6: {
					int tappedIndex = findIndexAt(x, y);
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
		y += graphics.getFontHeight() - graphics.getFontDescent();
		int searchStart = 0;

		while (true) {
			int nextBreak = string.indexOf('\n', searchStart);
			if (nextBreak == -1) {
				graphics.drawString(string.substring(searchStart), x, y);
				return;
			}

			graphics.drawString(string.substring(searchStart, nextBreak), x, y);
			searchStart = nextBreak + 1;
			y += 16;
		}
	}

	private void playFadeIn() {
		clearSlotDone(1);

		// Nine frames with offset 0, 2, … 16. Each frame draws 24 bands, 10 px apart. The top of
		// every band is black; each group of three bands starts one step later. Example: offset 4,
		// step 6 gives 4 - 2 + 1 = 3 px.
		for (int offset = 0; offset < 18; offset += 2) {
			prepareFrame();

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

		clearSlotDone(1);
		commitSlot(1);
	}

	private void drawUnitList() {
		if (lastListPage > 0) hasInfo = true;
		drawFrame(4, 24, 232, 212);
		drawText(categoryNames[listPage], 32, 32);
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

		drawDiagonal(20, 50 + listRow * 32, 200, 30,
				Color.rgb(0xFF, 0xFF, 0), 2);
		if (isValidStep(selectedUnitType)) {
			drawWrappedText(unitTexts[selectedUnitType][1], 184);
		}

		// Page numbers are shown 1-based, for example "2/3".
		drawTextRight("" + (listPage + 1) + "/" + (lastListPage + 1), 232, 220);
	}

	private void fillDarkBox(int x, int y, int width, int height) {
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

	private int getGridValue(int index) {
		// Index is row * 10 + column, so 23 reads row 2, column 3.
		return armorTable[index / 10][index % 10];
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
		return unitData[index][2] == 1;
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
			setTitles("", "戻る");
		} else {
			resetBoard();
		}

		updateCellInfo();
	}

	private int alwaysOne(int tile) {
		return 1;
	}

	private void updateScrollSpeed() {
		long frameDelta = System.currentTimeMillis() - frameStartMs;
		// Clamped to at least 1 ms. Drags taking 100 ms or more zero the velocity. Example: dx 10
		// over 40 ms gives weight 60, so velocityX is 600.
		frameDelta = frameDelta >= 1L ? System.currentTimeMillis() - frameStartMs : 1L;
		if (frameDelta < 100L) {
			int deltaX = pointerX[0] - downX;
			// If both axes moved 2 px or less, the previous velocity is kept.
			if (Math.abs(deltaX) > 2) {
				int weight = (int) (100L - frameDelta);
				velocityX = deltaX * weight;
				velocityY = weight * (pointerY[0] - downY);
			} else {
				int deltaY = pointerY[0] - downY;
				if (Math.abs(deltaY) > 2) {
					int weight = (int) (100L - frameDelta);
					velocityX = deltaX * weight;
					velocityY = weight * (pointerY[0] - downY);
				}
			}
		} else {
			velocityX = 0;
			velocityY = 0;
		}

		// Always re-bases the pointer and the timestamp, so the next call measures only the newest
		// movement.
		downX = pointerX[0];
		downY = pointerY[0];
		frameStartMs = System.currentTimeMillis();
	}

	private void drawColoredText(String string, int x, int y, int color) {
		graphics.setColor(color);
		drawMultiLineText(string, x, y);
	}

	private void playFadeOut() {
		clearSlotDone(1);

		for (int offset = 0; offset < 18; offset += 2) {
			prepareFrameAlt();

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

		clearSlotDone(1);
		commitSlot(1);
	}

	private void drawUnitDetail() {
		showingUnitInfo = true;
		int dialogLeft = 4;
		int dialogTop = 24;
		int dialogWidth = 232;
		int dialogHeight = 212;
		drawConfirmDialog(dialogLeft, dialogTop, dialogWidth, dialogHeight);
		drawWrapped(unitInfo[viewedUnit][0] + "のユニット情報です。", 34);
		drawPageItem(viewedUnit, 110, 55);
		drawTextLine("ユニット：" + unitInfo[viewedUnit][0], 36, 90);
		drawTextLine("価　　格：" + scaledPrice(viewedUnit), 36, 106);
		drawUnitStats(36, 122, viewedUnit, 1);
		drawWrapped(unitInfo[viewedUnit][1], 162);
	}

	private void drawSplash() {
		ImageHolder holder = ImageLoader.load("AndSplash.png");
		holder.reset();

		splashImage = holder.getImage();
		graphics.lockCanvas();

		// Centres the 200×33 splash in logical pixels, then shifts it by the scaled offset and the
		// margin. The bitmap is recycled right after drawing.
		int viewWidth = (int) (screenWidth / screenScale);
		int viewHeight = (int) (screenHeight / screenScale);
		int scaledX = (int) ((float) offsetX / screenScale);
		int scaledY = (int) ((float) offsetY / screenScale);
		int drawX = ((viewWidth - 200) / 2) - scaledX - marginX;
		int drawY = ((viewHeight - 33) / 2) - scaledY - marginY;

		graphics.drawImage(splashImage, drawX, drawY);
		graphics.unlockCanvas();
		splashImage.recycle();
		splashImage = null;
		sleepQuietly(250L);
	}

	private void goToBackMenu() {
		mode = 119;
		setTitles("", "戻る");
	}

	/**
	 * Directions are 0 up, 1 down, 2 left, 3 right. 4000 marks a neighbour off the map, and other
	 * directions return -1. At x 12, y 0, every direction returns costs[0][11].
	 */
	private int getNeighborCost(int tileId, int direction) {
		int[][] costs = isFlying(cellKinds[tileId]) ? bestB : bestA;
		int x = itemXs[tileId];
		if (x == 12 && itemYs[tileId] == 0) {
			return costs[0][11];
		}

		switch (direction) {
			case 0: {
				int y = itemYs[tileId];
				return y <= 0 ? 4000 : costs[y - 1][x];
			}
			case 1: {
				int y = itemYs[tileId];
				return y >= mapRows - 1 ? 4000 : costs[y + 1][x];
			}
			case 2: {
				if (x <= 0) {
					return 4000;
				}

				return costs[itemYs[tileId]][x - 1];
			}
			case 3: {
				if (x >= mapCols - 1) {
					return 4000;
				}

				return costs[itemYs[tileId]][x + 1];
			}
			default:
				return -1;
		}
	}

	private int getTotalScore(int index) {
		int base = 0;
		int tier = getCellLevel(index);
		if (tier == 2) {
			// The bonus applies only to tier 2. Mode 2 uses selectedStage minus 9, other modes use
			// stageIndex minus 10. Example: grid value 15 in mode 2 gives 6000. Capped at 50000.
			if (mode == 2) {
				if (canAdvance) {
					base = (attackGrid[selectedStage][index % 10] - 9) * 1000;
				}
			} else if (pendingSave) {
				base = (attackGrid[stageIndex][index % 10] - 10) * 1000;
			}

			if (base >= 50000) {
				base = 50000;
			}
		}

		return cellDefense[index / 10][index % 10] + base;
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
		// Score -1 only reads the ranking. The reply needs at least nine '|' fields, or indexing
		// parts throws.
		if (score == -1) {
			request = request + "&getonly=on";
		}

		clearResults(false);
		String response = downloadText(request);
		String[] parts = splitByChar('|', response);
		configKind = parseLeadingInt(parts[1]);
		isBelowRankFlag = parseLeadingInt(parts[2]) == 1;
		lastIdleTime = parseLeadingInt(parts[3]);
		fadeLevel = parseLeadingInt(parts[4]);
		effectLevel = parseLeadingInt(parts[5]);
		rank3Id = parseLeadingInt(parts[6]);
		rankingIds[slot] = parseLeadingInt(parts[7]);
		prevSelect = parseLeadingInt(parts[8]);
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
				showToggleButton();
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
					frameCount = value;
					break;
				case 2:
					activeSlot = value;
					break;
				case 12:
					rowCursor = value;
					break;
				case 13:
					cursorY2 = value;
					break;
				case 21:
					barOffset = value;
					break;
				case 34:
					menuCursor = value;
					break;
				case 38:
					infoCursor = value;
					break;
				case 40:
					baseCount = value;
					break;
				case 25:
					listCursor = value;
					break;
				case 26:
					frameTick = value;
			}

		}
	}

	private void computePaths(int tileId, int kind, int x, boolean forMove) {
		for (int row = 0; row < mapRows; row++) {
			for (int col = 0; col < mapCols; col++) {
				// Every cell is reset to 4000 before startMove, so values from an earlier call
				// never remain.
				baseValues[row][col] = 4000;
			}
		}

		startMove(tileId, kind, x + 1, 0, 4, forMove);
	}

	private void drawCenteredText(String string, int y, int color) {
		graphics.setColor(color);
		int width = measureTextWidth(string);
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
		drawFrameAlt(4, 24, 232, 212);
		drawWrappedText(unitTexts[selectedUnitType][0] + "のユニット情報です。", 34);
		drawUnitGrid(selectedUnitType, 110, 55);
		drawText("ユニット：" + unitTexts[selectedUnitType][0], 36, 90);
		drawText("価　　格：" + unitCosts[selectedUnitType][0], 36, 106);
		drawUnitDetails(36, 122, selectedUnitType, 1);
		drawWrappedText(unitTexts[selectedUnitType][1], 162);
	}

	private void drawLabelValue(String label, String value, int rowIndex) {
		int y = rowIndex * 16 + 12;
		drawTextLine(label, 64, y);
		drawTextLine("：" + value, 124, y);
	}

	private void openResultMenu() {
		menuCursor = 0;
		mode = 34;
		setLabels("", "戻る");
	}

	private int getTableValue(int tileId, int direction) {
		// Same neighbour rules as getNeighborCost, bounded by rowCount and colCount instead.
		int[][] table = isRanged(enemyKinds[tileId]) ? cellCostsAlt : cellCosts2;
		int x = enemyXs[tileId];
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
		return unitData[index][0];
	}

	private int computeUpgradeCost(int unitId, int rank) {
		int base = unitStats[unitId][3];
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
	private boolean isTimerActive(int slot) {
		// && binds before ||, so a negative deadline alone makes this true. Example: durationHours
		// 2 allows up to 7,200,000 ms remaining.
		return deadlines[slot] - System.currentTimeMillis() >= 0L
				&& deadlines[slot] - System.currentTimeMillis() < durationHours[slot] * 3600000L
				&& System.currentTimeMillis() != 0L
				|| deadlines[slot] < 0L;
	}


}
