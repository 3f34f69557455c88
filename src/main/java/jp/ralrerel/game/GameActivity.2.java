package jp.ralrerel.game;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Calendar;

/**
 * A SurfaceView that is its own surface callback and Runnable. Screen state lives in mode, and the
 * key handlers branch on it. As the handlers use them, keys 2 and 3 move a cursor up and down, 4
 * and 5 go left and right, 1 acts, 7 backs out and 6 opens a link.
 */
class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private boolean soundEnabled;
	private long frameStartMs;
	private long lastTime;
	private int gridWidth;
	private int drawX;
	private int adOffsetY;
	private int pageCount;
	private int gridHeight;
	private boolean vibrationEnabled;
	private int lastIndex;
	private int hoverIndex;
	private int lastState;
	private int lastIdleTime;
	private int defaultWave;
	private boolean finished;
	private BitmapBuffer backImage;
	private String statusText;
	private int defaultDistance;
	private int bgmLevel;
	private boolean isDrawing;
	private boolean dialogPending;
	private int infoCursor;
	private boolean animating;
	private int seLevel;
	private int defaultHp;
	private int speedLevel;
	private int settingCursor;
	private BitmapBuffer baseImage;
	private int helpPage;
	private BitmapBuffer unitImage;
	private int confirmKind;
	private int menuCursor;
	private boolean hasPendingInput;
	private int stageCursor;
	private int menuKeyDelay;
	private int stageGroup;
	private int stageSlot;
	private int downloadCursor;
	private BitmapBuffer mapImage;
	private long startTimeMs;
	private int switchLevel;
	private long lastDrawMs;
	private int rankingScroll;
	private BitmapBuffer iconImage;
	private int feedbackCount;
	private BitmapBuffer fontImage;
	private boolean unlimitedFunds;
	private int downloadSlot;
	private int netRecord;
	private int downloadGroup;
	private boolean paused;
	private boolean isNetworkOn;
	private int optionCursor;
	private int entryPoints;
	private int subOptionCursor;
	private long pauseStartMs;
	private boolean isPortrait;
	private int entryRank;
	private int listCursor;
	public int maxCost;
	private int entryStatus;
	public int displayFlags;
	private boolean rankingRequested;
	private int switchSetting;
	private int currentStage;
	private int currentLevel;
	private int restartCount;
	private int waveCount;
	private int viewDistance;
	private int optionLevel;
	private boolean commentSaved;
	private int buttonCount;
	private int bgmVolume;
	private int seVolume;
	private int speedSetting;
	private int recordCursor;
	private boolean alwaysShowClock;
	private boolean easySetting;
	private boolean clockSuspended;
	private boolean isDirty;
	private boolean stageDataCached;
	private boolean menuOpen;
	private boolean canChangeDifficulty;
	private boolean soundLoaded;
	private boolean confirmed;
	private int cursorCol;
	private boolean confirmYes;
	private boolean isSaved;
	private int cursorRow;
	private NoEmojiEditText inputField;
	private int stageKeyDelay;
	private boolean gameOver;
	private long lastTouchMs;
	private int titleCursor;
	private boolean isDragging;
	private boolean keyHandled;
	private int selectedUnit;
	private int cellX;
	private int mapLayer;
	private int cellY;
	private boolean hasFlag;
	public int stateFlags;
	private int linkIndex;
	private final int[][] unitStats;
	private int[][] distanceGrid;
	private int[][] cellCosts;
	private int[][][][] mapData;
	private int[] mapNumbers;
	private int[] unlockedStages;
	private String[] mapTypeNames;
	private int[][] stageScores;
	private int[] cellTypes;
	private int[] unitCosts;
	private boolean[] optionChecked;
	private final String[] messages;
	final String[] menuLabels;
	final String[] commandLabels;
	private int[] downloadIds;
	private String[] downloadNames;
	private long[] cellTimers;
	private int[] unitCounts;
	private int lastClockMinute;
	private int[] buildX;
	private int[] buildY;
	private int[] buildingTimer;
	private int[] waveEnemies;
	private long[] unitTimers;
	private int mode;
	private String[] linkUrls;

	/**
	 * Keys are dropped, with keyAccepted cleared, while stageKeyDelay is positive. Modes -4, -3,
	 * 15 (help), 16 (settings) and 18 (confirm) are handled here; any other mode goes to
	 * handleStageScreenKey.
	 */
	private void handleStageMenuKey(int key) {
		int keyDelay = this.stageKeyDelay;
		int wrapFirst = 0;
		if (keyDelay > 0) {
			keyAccepted = false;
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
							confirmYes ^= true;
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
							if (confirmYes) {
								// The progress message is drawn and flushed before the blocking
								// request, so it stays on screen while the request runs.
								beginDraw();
								int messageY = 88;
								drawMessage("\u901a\u4fe1\u4e2d\u2026", 88);
								endDraw();
								int[][] scores = stageScores;
								int group = stageGroup;
								int[] groupScores = scores[group];
								int slot = stageSlot;
								boolean registered = registerNetRecord(groupScores[slot], mapNumbers[group], slot);
								beginDraw();
								String message;
								if (registered) {
									String prefix;
									// The stage id is group * 10 + slot, so group 2, slot 3 gives
									// 23.
									if (isNormalMode(stageGroup * 10 + stageSlot)) {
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
										score = stageScores[stageGroup][stageSlot];
										drawMessage(builder.append(score)
												.append("\u306e\u8a18\u9332\u3092\u767b\u9332\u3057\u307e\u3057\u305f\uff01")
												.toString(), 80);
									} else if (record >= stageScores[stageGroup][stageSlot]) {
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
										score = stageScores[stageGroup][stageSlot];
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
								waitMessage();
							}
							mode = 4;
							return;
						}
						if (kind == 1) {
							if (confirmYes) {
								// Answering yes leaves mode unchanged. Answering no clears both
								// easySetting and unlimitedFunds before going back to mode 2.
								applyEasySetting(false);
								return;
							}
							easySetting = false;
							unlimitedFunds = false;
							mode = 2;
							return;
						}
						if (kind != 2) {
							if (kind != 3) {
								return;
							}
							if (confirmYes) {
								beginDraw();
								drawMessage("\u30c7\u30fc\u30bf\u53d6\u5f97\u4e2d\u2026", 96);
								endDraw();
								int stageId = downloadGroup * 10 + downloadSlot;
								int[] ids = downloadIds;
								int cursor = downloadCursor;
								downloadStage(stageId, ids[cursor], downloadNames[cursor]);
								beginDraw();
								drawMessage("\u30c7\u30fc\u30bf\u53d6\u5f97\u3057\u307e\u3057\u305f\uff01", 96);
								endDraw();
								waitMessage();
								mode = 12;
								// The cached flag is cleared and data saved only when the download
								// replaced the stage currently loaded.
								if (currentStage == downloadGroup * 10 + downloadSlot) {
									stageDataCached = false;
									saveGameData();
								}
								return;
							}
							mode = 13;
							return;
						}
						if (confirmYes) {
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
										switchSetting = 65535;
										return;
									}
									switchSetting = 0;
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
								return;
							}
							int volume = this.seVolume;
							this.seVolume = volume > 0 ? volume - 1 : maxVolume;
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
						applyVolume(true);
						return;
					}
					if (key != 7) {
						return;
					}
					beginDraw();
					drawMessage("\u30c7\u30fc\u30bf\u4fdd\u5b58\u4e2d\u2026", 116);
					endDraw();
					// Settings are saved before the fall-through to mode 1.
					saveGameData();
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
				closeNotice();
				return;
			}
			if (key != 6) {
				return;
			}
			// The link list is read at linkIndex + 1.
			url = linkUrls[linkIndex + 1];
		}
		openUrl(url);
	}

	/**
	 * The key is "map-slot" with a 1-based slot, so map 7, slot 0 gives "7-1".
	 */
	private boolean registerNetRecord(int score, int mapNumber, int slot) {
		String mapText = "" + mapNumber;
		String key = mapText + "-" + (slot + 1);
		String url = "http://games.example/app/UBoei/nettopreg.php?app=UBoei&key=" + key + "&score=" + formatScore(score);
		// the reply is "status|record"
		String[] fields = split('|', httpGet(url + "&ver=5"));
		// netRecord is overwritten even when the status is not OK.
		netRecord = parseInt(fields[1]);
		// Returns true only for the exact status "OK".
		return fields[0].equals("OK");
	}

	private void showPauseMenu() {
		mode = 19;
		setLabels(paused ? "\u958b\u59cb" : "\u505c\u6b62", "\uff92\uff86\uff6d\uff70");
	}

	/**
	 * Only the listed modes store the value. Any other mode ignores it.
	 */
	private void setPendingValue(int v) {
		switch (mode) {
		case 1:
			titleCursor = v;
			break;
		case 112:
			optionCursor = v;
			break;
		case 118:
			infoCursor = v;
			break;
		case 121:
			recordCursor = v;
			break;
		case 100:
			menuCursor = v;
			break;
		case 108:
			listCursor = v;
			break;
		case 113:
			subOptionCursor = v;
			break;
		}
	}

	/**
	 * Every cell is reset to 4000, which marks it as not yet reached, before spreading from (x, y)
	 * with range + 1. The grid is indexed [col][row].
	 */
	private void computeDistances(int x, int y, int range, boolean flag) {
		for (int col = 0; col < gridWidth; col++) {
			for (int row = 0; row < gridHeight; row++) {
				distanceGrid[col][row] = 4000;
			}
		}
		spreadDistance(x, y, range + 1, 0, 4, flag);
	}

	/**
	 * lastClockMinute 0 means the clock has not been drawn yet. That forces one draw even when the
	 * clock is hidden or suspended. Mode -4 never draws. At 00:00 minuteOfDay is itself 0, so for
	 * that minute the redraw condition holds on every call.
	 */
	private void updateClock() {
		int flags = this.displayFlags;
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
		drawText(text, (240 - textWidth(text)) / 2, y, color, style);
	}

	/**
	 * Cells are 20 px and the unit is drawn 18 px lower. Column 3, row 2 gives x = 60 and y = 58.
	 */
	private void drawCursorUnit() {
		int x = cursorCol * 20;
		int y = cursorRow * 20;
		prepareFrame();
		drawUnit(selectedUnit, x, y + 18);
		drawUnitInfo(selectedUnit, 1, true);
		flushFrame();
	}

	private void drawStageInfo() {
		// The cursor is 0-based here, while the row labels below are 1-based. In group 2 the
		// labels run 21..30, each padded to 3.
		int slotIndex = this.stageCursor + this.stageGroup * 10;
		this.canChangeDifficulty = isDifficultyAdjustable();
		setLabels(isUnlimitedFundsAvailable() ? "\u8cc7\u91d1\u221e" : canChangeDifficulty ? "\u96e3\u6613\u5ea6" : "", "\u623b\u308b");
		fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));

		final String[] rowLabels = new String[10];
		for (int i = 0; i < 10; i++) {
			rowLabels[i] = padLeft((this.stageGroup * 10 + (i + 1)), 3);
		}
		this.isDrawing = true;
		drawRect(4, 4, 48, 172);
		drawSelectableList(rowLabels, 4, 4, this.stageCursor, getUnlockedFlags());

		drawRect(52, 4, 184, 172);
		drawRect(4, 176, 184+48, 28);
		// The detail block is drawn only when the group has a nonzero map number.
		if (this.mapNumbers[this.stageGroup] != 0) {
			drawLabelValue("\uff79\uff9e\uff70\uff91\uff93\uff70\uff84\uff9e", isNormalMode(slotIndex) ? "\u30ce\u30fc\u30de\u30eb\u30e2\u30fc\u30c9" : "\u8a70\u3081\u30e2\u30fc\u30c9", 0);
			drawLabelValue("\u521d\u671f\u8cc7\u91d1", this.unlimitedFunds ? "\u221e" : "" + getInitialFunds(slotIndex), 1);
			drawLabelValue("\u9996\u90fd\u4f53\u529b", "" + getCapitalHp(slotIndex), 2);
			drawLabelValue("\uff95\uff86\uff6f\uff84\u58f2\u5374", formatSellRate(getSellRate(slotIndex)), 3);
			drawLabelValue("\u6311\u6226LV", getChallengeLevel(slotIndex), 4);
			drawLabelValue("\u767b\u5834\u6575\u8ecd", getEnemyArmy(slotIndex), 5);
			drawLabelValue("\u767b\u5834\u9593\u9694", "" + getSpawnInterval(slotIndex), 6);
			drawLabelValue("\u9762\uff78\uff98\uff71\u6761\u4ef6", getClearCondition(slotIndex), 7);
			drawLabelValue("\u6b8b\u308b\u8a18\u9332", getRemainingRecord(slotIndex), 8);
			drawLabelValue("\u904e\u53bb\u30d9\u30b9\u30c8", getPastBest(slotIndex), 9);
			drawMapTypeLabel("\u30de\u30c3\u30d7\u7a2e\u5225\uff1a" + mapTypeNames[this.stageGroup], 16, 184);
		}
		drawFooterText(
			unlimitedFunds ? "\u8cc7\u91d1\u7121\u9650\uff08\u8a18\u9332\u6b8b\u308a\u307e\u305b\u3093\uff09\u3002" :
			(!canChangeDifficulty ? "\u30b9\u30c6\u30fc\u30b8\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002" :
				getClearType(slotIndex) == 1 ? (!easySetting ? "\u30af\u30ea\u30a2\u6761\u4ef6\u3092\u4f4e\u304f\u8a2d\u5b9a\u53ef\u80fd\u3067\u3059\u3002" : "\u30af\u30ea\u30a2LV\u3092\u4f4e\u304f\u8a2d\u5b9a\u4e2d\u3067\u3059\u3002") : (!easySetting ? "\u521d\u671f\u8cc7\u91d1\u3092\u9ad8\u304f\u8a2d\u5b9a\u53ef\u80fd\u3067\u3059\u3002" : "\u521d\u671f\u8cc7\u91d1\u3092\u9ad8\u304f\u8a2d\u5b9a\u4e2d\u3067\u3059\u3002")),
			222, Color.rgb(255, 255, 255));
	}

	private void showInfoScreen() {
		infoCursor = 0;
		mode = 118;
		setSubLabels("", "\u623b\u308b");
	}

	/**
	 * Scans only the first 80 cells. Returns the first cell of type 12, or -1 if there is none.
	 */
	private int findSpecialCell() {
		for (int i = 0; i < 80; i++) {
			if (cellTypes[i] == 12) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Three 10-bit values are packed per cell. Layer 0 is bits 0-9, layer 1 is bits 10-19, and any
	 * other layer is bits 20-29. Packed (3<<20)|(2<<10)|1 gives 1, 2 and 3. currentLevel % 10
	 * picks the level, and the array is indexed [y][x].
	 */
	private int getMapValue(int x, int y) {
		// each cell packs three 10-bit values, one per layer
		int packed = mapData[currentStage][currentLevel % 10][y][x];
		int layer = this.mapLayer;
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
		int base = value = unitStats[kind][3];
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
			if (unlockedStages[stageGroup] >= (i + 1)) {
				a[i] = true;
			} else {
				a[i] = false;
			}
		}
		return a;
	}

	/**
	 * Same layout as handleStageMenuKey, keyed on menuKeyDelay. Mode 6 shows the ranking, 8 an
	 * entry result, and 10 and 102 only return. 105 opens its own link, and 15 is help with 13
	 * pages. Unmatched modes go to handleGameScreenKey.
	 */
	private void handleMainMenuKey(int key) {
		int keyDelay = menuKeyDelay;
		int wrapFirst = 0;
		if (keyDelay > 0) {
			keyAccepted = false;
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
						confirmYes = true;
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
				confirmYes = true;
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
						confirmYes ^= true;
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
						if (confirmYes) {
							mode = 7;
							return;
						}
					} else {
						if (kind != 1) {
							if (kind != 2) {
								return;
							}
							if (confirmYes) {
								runConfirmedCommand();
								return;
							}
							mode = 100;
							return;
						}
						if (confirmYes) {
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
						// Only the BGM row reaches applyVolumeLevel.
						applyVolumeLevel(true);
						return;
					}
					if (key != 7) {
						return;
					}
					saveSettings();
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
				dismissNotice();
				return;
			}
			if (key != 6) {
				return;
			}
			url = linkUrls[linkIndex + 1];
		}
		openUrl(url);
	}

	/**
	 * Replaces every occurrence left to right by recursing on the rest of the text. Inserted text
	 * is never rescanned. ("a-b-c", "-", "+") gives "a+b+c". Recursion depth grows with the number
	 * of matches.
	 */
	private String replaceAllText(String text, String target, String replacement) {
		int index = text.indexOf(target);
		if (index == -1) {
			return text;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(text.substring(0, index) + replacement);
		if (target.length() + index < text.length()) {
			buffer.append(replaceAllText(text.substring(index + target.length(), text.length()), target, replacement));
		}
		return buffer.toString();
	}
}
