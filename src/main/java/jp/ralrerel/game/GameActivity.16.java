package jp.ralrerel.game;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private static final String TAG = "MyTrace";
	public static GameCanvas painter;
	private boolean started;
	private boolean rightLabelChanged;
	private int rewardHours;
	private boolean paused;
	private boolean slot7Shown;
	private int editMode;
	private boolean slot8Shown;
	private int selectedCount;
	private byte keyState;
	private boolean slot9Shown;
	private boolean rewardGranted;
	private boolean dragging;
	private boolean slot10Shown;
	private boolean dialogCancelled;
	private int scrollOffset;
	private int frameCount;
	private boolean slot11Shown;
	private int fadeStep;
	private int bgmVolume;
	private boolean slot12Shown;
	private BitmapBuffer titleImage;
	private int itemIndex;
	private boolean hasSaveData;
	private int pressedKey;
	private boolean confirmed;
	private int holdCount;
	private int adInterCount;
	private long lastInterstitialTime;
	private int pressedMask;
	private long lastUpdateTime;
	private int repeatKey;
	private BitmapBuffer panelImage;
	private boolean soundEnabled;
	private int cooldown;
	private int targetX;
	private int unitCount;
	private int targetY;
	private int stageIndex;
	private boolean vibrate;
	private int waveCount;
	private int waveIndex;
	private BitmapBuffer backgroundSprite;
	private long lastKeyTime;
	private float zoom;
	private GameCanvas canvas;
	private int restoreState;
	private BitmapBuffer screenBuffer;
	public int optionFlags;
	private int currentPhase;
	private int thisRunLevel;
	private BoeiU activity;
	public int brightness;
	private int menuItemCount;
	private String inputText;
	private String currentLeftTitle;
	private boolean isLocked;
	private String currentRightTitle;
	private String savedLeftLabel;
	private BitmapBuffer boardImage;
	private int indicatorFrame;
	private int enemyCount;
	private String savedRightLabel;
	private int score;
	private BitmapBuffer frameBuffer;
	private volatile boolean quitRequested;
	private int tick;
	private int tickLimit;
	private int stepX;
	private int stepY;
	private boolean introShown;
	private int gameProgress;
	private int life;
	private boolean puzzleMode;
	private float viewWidth;
	private boolean inExitDialog;
	private float viewHeight;
	private float scaleFactor;
	private BitmapBuffer fontImage;
	private boolean landscape;
	private int offsetX;
	private boolean landscapeCompact;
	private boolean redrawPending;
	private boolean landscapeFull;
	private int queueSize;
	private boolean exitChoice;
	private boolean landscapeSideKeys;
	private int speed;
	private boolean detailFromBoard;
	private boolean helpOpen;
	private BitmapBuffer spriteSheet;
	private int boardRows;
	private boolean sixButtonLayout;
	private int boardCols;
	private boolean keyHandled;
	private boolean altLayout;
	private boolean muted;
	private int cursorX;
	private boolean autoSave;
	private int cursorY;
	private int cursorRow;
	private int cursorCol;
	private int scrollX;
	private boolean scrolling;
	private boolean blinking;
	private int blinkTimer;
	private int scrollY;
	private boolean touching;
	private boolean moved;
	private int dragX;
	private boolean gameOver;
	private boolean leftLabelChanged;
	private boolean cleared;
	public int rewardSlot;
	private int dragY;
	private int[][] cellGrid;
	private int[] bestLevels;
	private final int[][] baseCosts;
	private final String[][] messages;
	private int[][] routeTable;
	private int[][] waveTable;
	private int[] spawnTable;
	SoundClip bgmPlayer;
	private int[][] cellUnlocks;
	private int[][] cellTypes;
	private int[][] cellEffects;
	private int[][] cellHits;
	private int[][] cellMorale;
	private int[][] buildGrid;
	private final String[][] unitInfo;
	private final int[][] unitStats;
	private int[] unitCosts;
	private int[] unitXs;
	private int[] unitYs;
	private final String[] helpTexts;
	final String[] menuTexts;
	private int[][] enemyStats;
	private boolean[] keyDown;
	private boolean[] keyUp;
	private long[] keyRepeatAt;
	private int[] colors;
	private StringBuffer leftLabelText;
	private StringBuffer rightLabelText;
	private int[] itemCounts;
	private boolean[] unlocked;
	private String[] menuItemTexts;
	private long[] rewardDeadlines;
	private int[] scores;
	private int mode;
	private String[] titles;
	private GameSupport support;

	private void drawExitDialog() {
		if (altLayout) {
			// The box grows 26 px per item and is centred in 240. For 3 items it is 122 px tall
			// and starts at y = 59.
			int i2 = menuItemCount * 26 + 44;
			int i3 = (240 - i2) / 2;
			painter.beginFrame();
			drawGradientBox(10, i3, 220, i2);
			resetPlayState();
			int i4 = i3 + 14;
			for (int i5 = 0; i5 < menuItemCount; i5++) {
				drawMenuItem(i5, i4);
				i4 += 26;
			}
			i4 += 8;
			drawCenteredOutlined("\u203b\uff7d\uff98\uff70\uff8c\uff9f/\uff85\uff8b\uff9e\uff8a\uff9e\uff70\u306f\u518d\u8d77\u52d5\u5f8c\u6709\u52b9",
					i4, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		} else {
			painter.beginFrame();
			drawGradientBox(10, 80, 220, 80);
			drawCenteredOutlined("本当にアプリを終了しますか？", 90, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			resetPlayState();
			drawButton(40, 120, 70, 26, 0);
			drawButton(130, 120, 70, 26, 1);
		}
		painter.endFrame();
	}

	private void drawClearResult() {
		String string = "";
		setTitles("OK", "");
		drawPanel(4, 24, 232, 212);
		drawCenteredLine("ステージ" + (stageIndex + 1) + " - " + stageName(stageIndex), 36);
		drawText("これまでの最高記録：" + (bestLevels[stageIndex] == 0 ? "--" : "レベル" + bestLevels[stageIndex]), 40, 64);
		drawText("今回の記録　　　　：レベル" + thisRunLevel, 40, 80);
		String string2;
		int i2;
		int i3;
		// No earlier record (0) counts as a new one. Equalling the best does not.
		if (bestLevels[stageIndex] == 0 || bestLevels[stageIndex] < thisRunLevel) {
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
		drawCenteredLine("OKで次へ進みます。\n" + (hasSaveData ? "注意！セーブデータは消えます！" : string), 194);
	}

	private void drawRightAlignedShadow(String text, int x, int y, int color, int shadow) {
		// x is the right edge of the text.
		drawShadowText(text, x - canvas.stringWidth(text), y, color, shadow);
	}

	private void showBackButton() {
		mode = 111;
		setTitles("", "戻る");
	}

	private String negatedFlagText() {
		return (optionFlags & 2) != 0 ? "しない" : "する";
	}

	private int getUnlockLevel(int x, int y) {
		// Bits 8–15 hold the level. Grids are indexed [row][column], so y comes first.
		return (cellUnlocks[y][x] & 0xFF00) >> 8;
	}

	private int computeTotalCost(final int id, int n) {
		int value;
		int n2 = value = baseCosts[id][0];
		// Total is base × (1 + n(n−1)/2), scaled by 5/8 with truncation. For base 100 and n = 3:
		// 100 + 200 + 100 = 400, so 250. Any n ≤ 1 gives base × 5/8.
		while (--n > 0) {
			value += n2 * n;
		}
		return value * 125 / 200;
	}

	private boolean isBuildable(int n) {
		// n packs a cell as row × 10 + column. For example, 23 is row 2, column 3.
		return buildGrid[n / 10][n % 10] == 1;
	}

	private void applyBgm(boolean play) {
		int volume = bgmVolume;
		// Zero volume stops playback even when play is requested. Volume is scaled by 10, so 5
		// becomes 50.
		if (volume > 0 && play) {
			bgmPlayer.setVolume(volume * 10);
			bgmPlayer.play();
		} else {
			bgmPlayer.stop();
		}
	}

	private void updateUnitsIfZero(int n) {
		if (n == 0) {
			updateUnits();
		}
	}

	private void setSixButtons(String string, String string2, String string3, String string4, String string5, String string6) {
		// No labels change while a confirmed help or side-key view is up, in landscape with option
		// bit 2, or in mode -4.
		if ((confirmed && (landscapeSideKeys || helpOpen)) || (!landscapeSideKeys && landscape && (optionFlags & 2) != 0) || mode == -4) {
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
		flushTouchEvents();
	}

	private int mapCommand(int n) {
		if (editMode == 1) {
			return altCode(n);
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

	private void drawOutlinedText(String string, int n, int n2, int n3, int n4) {
		// The shadow is drawn first at +1,+1 so the main text lands on top.
		drawTextWithSize(string, n + 1, n2 + 1, n4);
		drawTextWithSize(string, n, n2, n3);
	}

	private boolean showExitDialog() {
		if (BoeiU.pauseOnDialog) {
			activity.setDialogOpen(true);
		}
		inExitDialog = true;
		exitChoice = true;
		quitRequested = false;
		updateSlotFlags();
		savedLeftLabel = new String(leftLabelText);
		savedRightLabel = new String(rightLabelText);
		if (altLayout) {
			setTextSlot(1, "OK");
		} else {
			setTextSlot(1, "");
		}
		setTextSlot(2, "");
		flushSoundEvents();
		// The undimmed screen is copied before dimming so it can be put back unchanged when the
		// dialog is dismissed.
		frameBuffer = BitmapBuffer.create(getWidth(), getHeight());
		new GameCanvas(frameBuffer).drawImage(screenBuffer, 0, 0);
		flushSoundEvents();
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
					menuItemTexts[2] = settingText();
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
			}
			while ((pollKeys() & 0x40) != 0) {
				sleepQuietly(15L);
			}
		} else {
			// Left/right keys toggle the yes/no choice until OK is pressed
			while ((pollKeys() & 0x2) == 0) {
				if ((pollKeys() & 0x10) != 0 || (pollKeys() & 0x20) != 0) {
					exitChoice = !exitChoice;
					drawExitDialog();
					while (pollKeys() != 0) {
						sleepQuietly(15L);
					}
				} else {
					sleepQuietly(15L);
				}
			}
		}
		resetCursor();
		resetFlags();
		cooldown = 3;
		// The saved screen and labels are restored only when the game is not quitting.
		if (!quitRequested) {
			new GameCanvas(screenBuffer).drawImage(frameBuffer, 0, 0);
			painter.fadeIn(3);
			setTextSlot(1, savedLeftLabel);
			setTextSlot(2, savedRightLabel);
			flushSoundEvents();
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
		if (!exitChoice) {
			activity.setDialogOpen(false);
		}
		saveConfig();
		return exitChoice;
	}

	private void drawTileBoard() {
		canvas.drawImage(boardImage, 0, 20);
		int frame = indicatorFrame;
		// Frames 0–19 are 10 px tall strips of the sprite. Other values draw no indicator.
		if (frame >= 0 && frame < 20) {
			canvas.drawRegion(backgroundSprite, 5, 230, 0, frame * 10, 15, 10);
		}
		for (int row = 0; row < boardRows; row++) {
			for (int col = 0; col < boardCols; col++) {
				// The low byte is the unit id, where 0 means an empty cell, and bits 8–11 are the
				// level.
				final int typeId = cellTypes[row][col];
				if ((typeId & 0xFF) != 0) {
					final int id = typeId & 0xFF;
					final int lv = (typeId & 0xF00) >> 8;
					int x = col * 20;
					int y = row * 20;
					fillRect(x, y + 18, 20, 24, Color.rgb(0, 0, 255));
					if (unitStats[id][5] > 1) {
						// Units with more than one level show their level: yellow below the
						// maximum in unitStats[id][5], pink at it.
						drawLabel("LV" + lv, x + 1, y + 26, lv < unitStats[id][5] ? Color.rgb(255, 255, 0) : Color.rgb(255, 170, 170));
					} else {
						drawLabel(unitInfo[id][2], x + 4, y + 26, Color.rgb(255, 170, 170));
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
			drawMessageBox(1);
			detailFromBoard = flag;
			mode = 21;
			text = "詳細";
			text2 = "戻る";
		} else {
			text = currentLeftTitle;
			text2 = currentRightTitle;
			setLabels("", "");
			resetSelection();
			showMessageAt("詰めモードでは、ゲーム開始後\nユニット設置は出来ません！", 110);
			flushPending();
			refreshBoard();
		}
		setLabels(text, text2);
	}

	private String flagText() {
		return (optionFlags & 1) != 0 ? "有り" : "無し";
	}

	private int getCellLevel(int x, int y) {
		return (cellGrid[y][x] & 0xFF00) >> 8;
	}

	private int computeDamage(final int id, int n, int col, int row) {
		final int[] stats = unitStats[id];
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
		if (isOccupied(col - 1, row)) {
			n2 += n2 / 2;
		}
		if (isOccupied(col + 1, row)) {
			n2 += n2 / 2;
		}
		if (isOccupied(col, row - 1)) {
			n2 += n2 / 2;
		}
		if (isOccupied(col, row + 1)) {
			n2 += n2 / 2;
		}
		return n2;
	}

	private boolean isMoraleOn(int n) {
		return cellMorale[n / 10][n % 10] == 1;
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

	private void updateTurnIfZero(int n) {
		if (n == 0) {
			updateTurn();
		}
	}

	private void setTextSlot(int n, String string) {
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
		if (findSlotIndex(slot) < 0) {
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
			pressedKey = n2;
			handleInput(n2);
			break;
		}
		// Redraw happens only for input the handler marked as consumed.
		if (keyHandled) {
			drawState();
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
			pressedKey = n2;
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
			clearSlotDone(1);
			commitSlot(1);
			clearSlotDone(0);
			commitSlot(0);
			if (mode != -4) {
				applySoundEffects(true);
			}
		}
	}

	public void clearAllSlotsWithBgm() {
		clearSlotDone(1);
		commitSlot(1);
		clearSlotDone(0);
		commitSlot(0);
		if (mode != -4) {
			applyBgm(true);
		}
	}

	public void waitWhileRunning() {
		int n = 0;
		while (BoeiU.suspended) {
			// This is 172800 waits of 500 ms, which is 24 hours suspended before the game is
			// stopped.
			if (n >= 172800) {
				stopGame();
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

	public void onKeyDown(int id) {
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
				menuItemTexts[findIndexOf(6)] = statusText();
				drawEntryById(findIndexOf(6) + 7, false);
				painter.endSyncFrame();
			}
		}
	}

	public void onKeyUp(int id) {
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
			optionFlags |= 0x10;
			activity.setRewardActive(true);
		}
		saveConfig();
	}

	public void onKeyRepeatStart(int id) {
		onKeyDown(id);
		scheduleKeyRepeat(id);
	}

	public void scheduleKeyRepeat(int id) {
		final int index = keyIndexOf(id);
		// The first repeat is due 100 ms after the press.
		keyRepeatAt[index] = System.currentTimeMillis() + 100L;
	}

	void showInterstitialIfDue() {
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

	public void onOrientationChanged(int n, int n2, int n3) {
		Log.i(TAG, "orient = " + n + " width = " + n2 + " height = " + n3);
		landscape = n != 1;
		// Bit 0x200 takes precedence over 0x100, which takes precedence over 0x80, so at most one
		// landscape variant is active. n == 1 means portrait.
		landscapeFull = landscape && (optionFlags & 0x200) != 0;
		landscapeSideKeys = !landscapeFull && landscape && (optionFlags & 0x100) != 0;
		landscapeCompact = landscape && !landscapeSideKeys && (optionFlags & 0x80) != 0;
		// Six buttons are never used in full landscape and always used in portrait. Otherwise they
		// need side keys, or else help closed and option bit 0x400 clear.
		sixButtonLayout = !landscapeFull && (n == 1 || landscapeSideKeys || (landscape && !landscapeSideKeys && !helpOpen && (optionFlags & 0x400) == 0));
		viewWidth = n2;
		viewHeight = n3;
	}
}
