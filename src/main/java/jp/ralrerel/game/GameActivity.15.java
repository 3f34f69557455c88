package jp.ralrerel.game;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private static final int ACTION_BUILD = 1;
	private static final int ACTION_CONFIRM = 4;
	private static final int ACTION_CANCEL = 5;

	private static final int MODE_CONT = 24;

	public static GameCanvas painter;
	private boolean busy;
	private int earnedMoney;
	private int lastStage;
	private int bonusCount;
	private boolean isPaused;
	private int baseCost;
	private boolean isMenuOpen;
	private int cursorX;
	private boolean isBusy;
	private int activeMode;
	private int cursorY;
	private byte keyState;
	private boolean lockCount;
	private boolean dirty2;
	private boolean confirmed2;
	private boolean cellHeight;
	private boolean hasTimeLimit;
	private int mapIndex;
	private BitmapBuffer andBaseImage;
	private String statusLabel;
	private String statusText;
	private int seVolume;
	private int cols;
	private int rotateCount;
	private int sellCounter;
	private boolean hasSaveData;
	private String saveName;
	private String menuTitle;
	private int rows;
	private BitmapBuffer arrowImage;
	private boolean confirmed;
	private BitmapBuffer bottomSheet;
	private long lastTime;
	private BitmapBuffer backImage;
	private boolean disqualified;
	private int maxCount;
	private boolean confirmed3;
	private BitmapBuffer helpButton;
	private BitmapBuffer bgSprite;
	private boolean hasTimer;
	private int gold;
	private boolean backPending;
	private BitmapBuffer iconB;
	private int actionType;
	private GameCanvas canvas;
	private int helpStep;
	private int countdown;
	private int cellIndex;
	public int flags2;
	private BoeiU activity;
	public int brightness;
	private int stageIndex;
	private int stageIndex2;
	private int adHeight;
	private int requiredGold;
	private int frameCount2;
	private int adPaddingY;
	private int animFrame2;
	private int menuTop;
	private boolean initDone;
	private int hintCount;
	private int animCount2;
	private int spawnCount;
	private int statusX;
	private boolean dialogPending;
	private int animFrame3;
	private int bestLevel;
	private int helpIndex;
	private int bestTime;
	private boolean editMode2;
	private int bottomEdge;
	private int animOffset;
	private boolean isFading;
	private int animX;
	private BitmapBuffer mainSprite;
	private int boardX;
	private int boardY;
	private boolean isPortrait;
	private int boxWidth;
	private boolean finished;
	private boolean pendingSave;
	private int boardHeight;
	private boolean initAdvance;
	private int animY;
	private boolean fxOn;
	private boolean hasHitRect;
	private int iconPrefs;
	private int rowIndex;
	private int attackRange;
	private boolean commentSaved;
	private boolean hasCursor;
	private boolean busy2;
	private int cellY2;
	private boolean helpOpen;
	private boolean dragging;
	private int ghostCount;
	private int cellIndex2;
	private int animCount;
	private boolean keyHandled;
	private int columnCount;
	private int prevSelect;
	private boolean altLayout;
	private boolean blinkState;
	private boolean flagX2;
	private int animWidth;
	private boolean inDebt;
	Random random;
	private int actionCounter;
	private int spawnCount2;
	private boolean isDragging2;
	private boolean hasPending;
	private boolean hidden;
	private int frameTick;
	private boolean insideUpdate;
	private int cursorX2;
	private long gameStartTime;
	private boolean pendingRedraw;
	private int cursorY2;
	private boolean flagX;
	private int extendCount;
	private int pageCount;
	private boolean isActive;
	public int maxCost;
	private int[][] cellTypes2;
	private int[][] cellOwners2;
	private int[][] cellFlags2;
	private int[][] cellStates2;
	private int[] levelCounts;
	private final String[][] unitNames;
	private int[] unitKind;
	private int[] cellX;
	private int[] cellY;
	private final int[][] unitStats;
	private int[][] cellMarks;
	private int[][] cellUnlocks;
	private int[] mapCounts;
	SoundPlayer bgmPlayer;
	SoundPlayer dialog;
	private int[][] cellCostsAlt;
	private int[][] cellTypes;
	private int[][] cellPositions;
	private int[][][][] spriteTable;
	private int[][][][] effectTable;
	private int[][] cellData;
	private int[][] cellHealth;
	private int[][] cellSupply;
	private final int[][] unitStats2;
	private int[] buttonStates;
	private int[] cellXs;
	private long[] enemyHp;
	private final String[] helpTexts2;
	private int[][] cellBonus;
	private int[] buttonX;
	private int[] buttonY;
	private StringBuffer textBuffer;
	private int[] cellYs;
	private int[] stageCounts;
	private int[] attackValues;
	final int[][] buttonLayout;
	private int[] cellXBase;
	private int mode;

	private void handleActionKey(int state) {
		if (state == ACTION_BUILD) {
			if (commentSaved) {
				setLabels("", "");

				if (checkBattleEnd()) {
					return;
				}

				// earnedMoney can be negative, so the sale is refused when it would drive
				// spawnCount below zero. Once disqualified is set, this check is skipped.
				if (spawnCount + earnedMoney < 0
						&& !disqualified) {
					// 資金不足
					updateTimer();
					showMessage("資金が足りません！", 116);
					flushPending();
					drawMap();
					refreshBoard();
				} else {
					// Only the low byte, the unit type, is cleared; the upper bits of the cell
					// stay. The sale always falls through to resetInput below.
					cellTypes[cellY2][attackRange] &= ~0xff;
					spawnCount += earnedMoney;

					copyBoardStats();
					countItemTypes();

					updateTimer();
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
			commentSaved = !commentSaved;
			return;
		} else if (state != 7 && state != 17) {
			keyHandled = false;
			return;
		}

		resetInput();

	}

	/**
	 * Units whose kind is 12 are skipped. Positions are stored at 100 times pixel scale, and
	 * columns start at x=10. For example, cellX=2500 and cellY=2700 give px=25 and py=27, so col
	 * is 0, the offset is 7, and row 1 is recorded as row 2. The row can reach 10 after the
	 * increment, so occupied needs 11 rows of at least 12 columns.
	 */
	private void markUnitCells(boolean[][] occupied) {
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
	 * The 20x24 frame is taken from column p, in row 0 or row 1. The blink bit of frameCount2
	 * depends on actionType: 0x10 for 0, 8 for 1, 2 for 4, 1 for 5 and 6, and 4 otherwise.
	 */
	private void drawNextPiece(int p, int x, int y) {
		int poffy = 0;
		if ((frameCount2 & 4) != 0) {
			poffy = 1;
		}
		if (actionType == 0) {
			if ((frameCount2 & 0x10) != 0) {
				poffy = 1;
			} else {
				poffy = 0;
			}
		} else if (actionType != 1) {
			if (actionType != 4) {
				if (actionType == 5 || actionType == 6) {
					if ((frameCount2 & 1) != 0) {
						poffy = 1;
					} else {
						poffy = 0;
					}
				}
			} else {
				if ((frameCount2 & 2) != 0) {
					poffy = 1;
				} else {
					poffy = 0;
				}
			}
		} else {
			if ((frameCount2 & 8) != 0) {
				poffy = 1;
			} else {
				poffy = 0;
			}
		}
		this.canvas.drawRegion(this.iconB, x, y, p * 20, poffy * 24, 20, 24);
	}

	/**
	 * The low byte of a cellTypes2 entry holds the type and bits 8-11 hold a count. For example,
	 * 0x305 gives type 5 and count 3.
	 */
	private void drawSelectedCell() {
		// カーソル位置のマスを強調表示
		int p = cellTypes2[cursorY][cursorX];
		highlightCell(p & 0xff, (p & 0xf00) >> 8, true);
	}

	private void drawLabelPair(String bol1, String bol2, int boaa) {
		drawTextRight(bol1, 96, boaa);
		drawTextRight(bol2, 220, boaa);
	}

	private void saveGame() {
		setTitles("", "");
		beginMessage();
		drawCenteredText2("保存中…", 116);
		flushPendingInput();
		// hasSaveData is set and dirty2 is cleared before saveGameState runs.
		hasSaveData = true;
		dirty2 = false;
		saveGameState();
		beginMessage();
		drawCenteredText2("保存しました！", 116);
		flushPendingInput();
		endTurn();
		refreshAfterSave();
	}

	private String executionLabel() {
		String boat = "";
		switch (helpStep) {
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
			if (!isActive) {
				total = 0;
			} else {
				n = levelCounts[v] - 2;
				total = n * 2;
			}
		} else {
			if (!busy) {
				total = 0;
			} else {
				n = levelCounts[v] - 3;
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
		return unitStats[v][1];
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
		if (animOffset > 0) {
			// The volume step is multiplied by 10, so 5 plays at 50. A step of 0 or less pauses
			// instead.
			dialog.setVolume(animOffset * 10);
			dialog.play();
		} else {
			dialog.pause();
		}
	}

	private void handleBuyKey(int key) {
		if (key == ACTION_BUILD) {
			if (commentSaved) {
				setTitles("", "");
				// Unlike handleActionKey, there is no disqualified bypass here; funds are always
				// checked.
				if (gold + requiredGold >= 0) {
					cellTypes2[cursorY][cursorX] &= ~0xff;
					gold += requiredGold;
					rotate();
					countSpecialTiles();
					beginMessage();
					drawCenteredText2("売却しました！", 116);
					flushPendingInput();
					drawStage();
					endTurn();
					if (countdown >= 1) {
						animFrame2++;
					}
					actionCounter = 0;
				} else {
					// 資金不足
					beginMessage();
					drawCenteredText2("資金が足りません！", 116);
					flushPendingInput();
					drawStage();
					endTurn();
				}
			}
		} else if (key == ACTION_CONFIRM || key == ACTION_CANCEL) {
			commentSaved = !commentSaved;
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

	private void drawGradientBox(int x, int y, int w, int h) {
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
	 * This uses the same frame layout as drawNextPiece, but the bit of iconPrefs is chosen by
	 * rotateCount: 8 for 1, 2 for 4, 16 for 0, and 4 otherwise.
	 */
	private void drawSideIcon(int p, int x, int y) {
		int poffy = 0;
		if ((iconPrefs & 4) != 0) {
			poffy = 1;
		} else {
			poffy = 0;
		}
		if (rotateCount == 1) {
			if ((iconPrefs & 8) != 0) {
				poffy = 1;
			} else {
				poffy = 0;
			}
		} else {
			if (rotateCount == 4) {
				if ((iconPrefs & 2) != 0) {
					poffy = 1;
				} else {
					poffy = 0;
				}
			} else {
				if (rotateCount == 0) {
					if ((iconPrefs & 16) != 0) {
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
		drawDiagonal(px, py + 19, 19, 20, Color.rgb(255, 255, 0), 2);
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
			setButtonText(1, "");
			setButtonText(2, "");
			flushSoundEvents();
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
	 * n is split into tens and units; for example, 23 reads cellSupply[2][3].
	 */
	private int lookupValue(int n) {
		return this.cellSupply[n / 10][n % 10];
	}

	private int scaledPrice(int p) {
		int price = unitStats2[p][0];
		if (isFading && hasUnit(p)) {
			// While isFading is set, a unit that is already present costs three times the base
			// price.
			price *= 3;
		}
		return price;
	}

	private boolean hasItem(int col) {
		int t = cellIndex2 * 4 + col;
		return canMoveTo(getColumnValue(t));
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

	private void fillRect3(int px, int py, int pw, int ph, int color) {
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
		drawTitleText("ステージ" + (menuTop + 1), 36);

		if (getCellLevel(stageIndex2) == 1) {
			if (cellHealth[stageIndex][menuTop] != 0) {
				drawInfoText("これまでの最高記録：レベル" + cellHealth[stageIndex][menuTop], 40, 64);
			} else {
				drawInfoText("これまでの最高記録：--", 40, 64);
			}
			drawInfoText("今回の記録　　　　：レベル" + bestLevel, 40, 80);

			if (disqualified || pendingSave) {
				drawCenteredText("今回は成績は残りません…", 110, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			} else {
				// A stored best of 0 means no record yet, so any result counts as new. The
				// compared value is bestLevel here and spawnCount in the other branch.
				if (cellHealth[stageIndex][menuTop] == 0 || cellHealth[stageIndex][menuTop] < this.bestLevel) {
					drawCenteredText("おめでとうございます！\n新記録を達成しました！", 110,
							Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
				} else {
					drawCenteredText("記録更新はなりませんでした…", 110, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				}
			}
		} else {
			if (!editMode2) {
				if (cellHealth[stageIndex][menuTop] != 0) {
					drawInfoText("これまでの最高記録：" + cellHealth[stageIndex][menuTop], 40, 64);
				} else {
					drawInfoText("これまでの最高記録：----", 40, 64);
				}
				drawInfoText("今回の記録　　　　：----", 40, 80);
				drawCenteredText("記録更新はなりませんでした…", 110, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			} else {
				if (cellHealth[stageIndex][menuTop] != 0) {
					drawInfoText("これまでの最高記録：" + cellHealth[stageIndex][menuTop], 40, 64);
				} else {
					drawInfoText("これまでの最高記録：--", 40, 64);
				}
				drawInfoText("今回の記録　　　　：" + spawnCount, 40, 80);

				if (disqualified || pendingSave) {
					drawCenteredText("今回は成績は残りません…", 110, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				} else {
					if (cellHealth[stageIndex][menuTop] == 0 || cellHealth[stageIndex][menuTop] < this.spawnCount) {
						drawCenteredText("おめでとうございます！\n新記録を達成しました！", 110,
								Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
					} else {
						drawCenteredText("記録更新はなりませんでした…", 110, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
					}
				}
			}
		}
		drawKeyHint(5, 80, 154);
		drawKeyHint(7, 110, 154);
		drawKeyHint(16, 140, 154);
		drawTitleText("OKで次へ進みます。\n" + (finished ? "注意！セーブデータは消えます！" : ""), 194);
	}

	private void drawCenteredShadowText(String text, int y, int color, int shadowColor) {
		// Centering assumes a 240-pixel width; text 100 pixels wide starts at x=70.
		int x = (240 - measureText(text)) / 2;
		drawShadowText(text, x, y, color, shadowColor);
	}

	private void goBack2() {
		mode = MODE_CONT;
		setLabels("", "戻る");
	}

	private String positionLabel() {
		return (flags2 & 4) != 0 ? "下側" : "上側";
	}

	private int getSellValue2(int n) {
		return unitStats[n][3];
	}

	/**
	 * This sums t*(1 + 1 + 2 + ... + (n-1)) and scales the result to 5/8. For example, t=100 and
	 * n=3 give 400 and then 250. When n is 1 or less the loop never runs, so s stays t. s*125 is
	 * computed in int before the division.
	 */
	private int sumColumn(int i, int n) {
		int t = unitStats2[i][0];

		int s = t;
		while (--n > 0) {
			s += t * n;
		}

		return s*125/200;
	}

	private boolean hasBuilding(int col) {
		int t = cellIndex * 4 + col;
		return isValidStep(getRowValue(t));
	}

	private void playEffectC(boolean b) {
		if (bestTime > 0 && b) {
			bgmPlayer.setVolume(bestTime * 10);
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
		isPaused = renameCell(7, text1);
		isBusy = renameCell(8, text2);
		lockCount = renameCell(9, text3);
		cellHeight = renameCell(10, text4);
		flushPendingActions();
	}

	private int echo(int n) {
		return n;
	}

	private void drawInitScreen() {
		canvas.setFontSize(12);

		// After all 9 taps the first button becomes "設定". It shows "初期化" only before the first
		// tap, and it is blank in between.
		String bol = animFrame3 >= 9 ? "設定" : animFrame3 == 0 ? "初期化" : "";
		setButtonText(1, bol);
		setButtonText(2, "戻る");
		flushSoundEvents();
		fillRect(0, 0, 240, 240, Color.rgb(64, 64, 64));
		drawCenteredLabel("9つの□の中心を左上から順にタップ。", 12, Color.rgb(255, 255, 255));
		if (initDone) {
			fillRect(40, 152, 160, 28, Color.rgb(0, 0, 0));
			drawCenteredLabel("初期化しました。", 160, Color.rgb(255, 255, 255));
		} else {
			if (animFrame3 >= 9) {
				fillRect(10, 144, 220, 44, Color.rgb(0, 0, 0));
				drawCenteredLabel("完全な調整をしたい場合、画面の向き\nを変えた際には再実行してください。",
						152, Color.rgb(255, 255, 255));
			}
		}
		// タップ済みの点は黄色で塗りつぶす
		for (int i = 0; i < 9; i++) {
			int colRow[] = buttonLayout[i];
			int cx = colRow[0];
			int cy = colRow[1];
			int col = animFrame3;
			if (i >= col) {
				fillRect2(cx - 5, cy - 5, 10, 10, Color.rgb(255, 255, 255));
			} else {
				fillRect(cx - 5, cy - 5, 10, 10, Color.rgb(255, 255, 0));
			}
			drawTextWithSize("" + (i + 1), cx - 3, cy + 8, Color.rgb(255, 255, 255));
		}
	}
}
