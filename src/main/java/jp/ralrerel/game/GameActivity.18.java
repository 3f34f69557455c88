package jp.ralrerel.game;

import android.content.Context;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * This class is a SurfaceView that registers itself for its own surface callbacks and can be
 * handed to a Thread as a Runnable.
 */
class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    static Context appContext;
    private int[][] tileGrid;
    private int[][] unitGrid;
    private int[][] levelGrid;
    private int[][] hpGrid;
    private int[][] costGrid;
    private int[][] flagGrid;
    private int[] counters;
    private int[] buttonWidth;
    final String[] bundleNames;
    private final String[][] bundleNames11;
    final int[] itemIds;
    final String[] labelsA;
    private final int[][] baseCosts2;
    private int[] unitKind;
    private int[] cellCosts;
    private int[] enemyX;
    private int[] enemyY;
    private int[] cellFlags;
    private int[] cellX;
    private int[] cellY;
    private int[] unitHp;
    private int[] enemyKind;
    private boolean[] unitVisible;
    private boolean[] unitAlive;
    private final String[][] unitNames2;
    private int[] enemyOrder;
    private int[] columnCounts;
    private final int[][] unitStats;
    final String[] levelLabels;
    final String[] itemLabels;
    private final String[] menuItems;
    private final String[] menuLabels;
    private final String[] mapMenuItems;
    final String[] commandMenuItems;
    private String[] stageNames2;
    private int[] commandMenuIds;
    private final String[][] stageTitles;
    private final int[][] cellPositions;
    private int[][] distanceGrid;
    private int[][] cellCosts2;
    private int[][] cellCostsAlt;
    final String[] messages;
    private int[][] cellBonus;
    private int[] mapCounts;
    private int[] livesCounter;
    SoundClip bgmPlayer;
    SoundClip dialog;
    private int[][] cellUnlocks;
    private int[][] cellTypes;
    private int[][] cellHits;
    private int[][] cellData;
    private int[][] cellTimers;
    private int[][][][] boardCells;
    private int[][][][] backupState;
    private int[][] cellStates2;
    private int[] costPerGroup;
    private int[] highScores;
    private String[] mapNames;
    private int[] enemyIds;
    private int[][] cellHealth;
    private int[][] attackGrid;
    private int[][] cellDefense;
    private int[][] cellRange;
    private int[][] baseCosts;
    private int[][] cellCost;
    private int[][] cellSupply;
    private int[][] cellProduction;
    private int[][] cellVision;
    private int[][] armorTable;
    private int[][] buildGrid;
    private int[][] cellMorale;
    final String[] menuTitles;
    private final String[][] unitDescriptions;
    final int[] itemCosts;
    final String[] labelsA3;
    private final int[][] unitStats2;
    private int[] recordLevels;
    private int[] itemYs;
    private int[] explosionFrames;
    private int[] cellYs;
    private int[] explosionX;
    private int[] enemyStep;
    private int[] enemySpeed;
    /**
     * enemyHp is long, while the other per-enemy arrays are int, so its values may exceed the int
     * range.
     */
    private long[] enemyHp;
    private int[] enemyDelay;
    private int[] enemyFrame;
    private boolean[] enemyActive;
    private boolean[] enemyFlying;
    private boolean[] achievementUnlocked;
    private final String[][] enemyNames;
    private int[] enemyTypeOrder;
    private int[] unitSpeeds;
    private final int[][] levelTargets;
    final String[] speedLabels;
    final String[] speedIds;
    private final String[] startMenuItems;
    private final String[] buttonLabelsNormal;
    private final String[] startMenuItemsAlt;
    private final String[] helpTexts2;
    private final String[] helpLabels;
    private final String[] mapEditMenuItems;
    final String[] commandMenuItems2;
    private String[] commandMenuTexts2;
    private int[] commandMenuIds2;
    final int[] cityLimits;
    private int[] cityCounts;
    private int[][] bestA;
    private int[][] routeGrid;
    private int[][] bestB;
    private final String[] stageNames;
    final String[] gameOverMessages;
    final String[] clearMessages;
    private int[] cellSizes;
    private String[] rankNames;
    private int sdkVersion;
    /**
     * gameThread starts null; the constructor itself creates and starts no thread.
     */
    private Thread gameThread;
    private boolean[] stageUnlocked;
    private boolean[] stageCleared;
    private int[] stageScores;
    private int[] stageTimes;
    private int passCount;
    private boolean[] eventFlags;
    private boolean[] eventPending;
    private long[] pageTimes;
    private int[] memoStages;
    private int[] memoModes;
    private boolean sameGround;
    private StringBuffer textBuffer;
    private StringBuffer recordBuffer;
    private String currentMessage;
    private int messageIndex;
    private boolean[] touchDown;
    private boolean[] touchMoved;
    private boolean[] touchUp;
    private boolean[] touchHeld;
    private int[] touchStartX;
    private int[] touchStartY;
    private int[] touchX;
    private int[] touchY;
    private int[] touchEndX;
    private int[] touchEndY;
    int[] cursorFlags;
    private int[] buildingX;
    private int[] buildingY;
    private int[] buildingLevel;
    private int[] buildingHp;
    private int[] buildingMaxHp;
    private int[] buildingCost;
    private int[] adCounts;
    private int[] buildingTimer;
    private int[] buildingRange;
    private boolean[] bossSpawned2;
    private boolean[] bossDefeated;
    private StringBuffer[] textBuffers;
    private boolean[] cellSelected;
    private int[] buttonLeft;
    private int[] buttonTop;
    private int[] attackValues;
    private int[] buttonHeight;
    private int[] buttonKind;
    private int[] airAttack;
    private String[] buttonLabels;
    private String[] buttonAltText;
    private int[] idTable;
    private int[] itemColor;
    private int[] cellOwners;
    final int[][] buttonLayout;
    private int[] buttonStates;
    private long[] timerStarts;
    private int[] durationHours;
    private int backgroundColor;
    private String[] endMessages;
    private SurfaceHolder surfaceHolder;
    /**
     * touchTracker is set only when the API level is 5 or more and otherwise stays null, so every
     * use must allow for null.
     */
    private TouchTracker touchTracker;

    /**
     * The constructor allocates every table at a fixed size, and nothing here resizes them later.
     * Later indexing must therefore stay within the sizes set here.
     */
    public GameActivity(Context context) {
        super(context);
        // All the 11 x 12 grids share one shape: the first index runs 0 to 10 and the second 0 to
        // 11.
        this.tileGrid = new int[11][12];
        this.unitGrid = new int[11][12];
        this.levelGrid = new int[11][12];
        this.hpGrid = new int[11][12];
        this.costGrid = new int[11][12];
        this.flagGrid = new int[11][12];
        // counters and buttonWidth are both sized 7.
        this.counters = new int[7];
        this.buttonWidth = new int[7];
        this.bundleNames = new String[]{"\u3053\u306e\u30b2\u30fc\u30e0\u306e\u76ee\u7684\u306f\u3001\u53f3\u4e0a\u304b\u3089\u767b\u5834\u3059\u308b\u6575\u3092\u3001\u5de6\u4e0b\u306e\u81ea\u5206\u306e\u9996\u90fd\u307e\u3067\u8fbf\u308a\u7740\u304b\u305b\u306a\u3044\u3088\u3046\u306b\u3059\u308b\u3053\u3068\u3067\u3059(20\u56de\u8fbf\u308a\u7740\u304b\u308c\u308b\u3068\u30b2\u30fc\u30e0\u7d42\u4e86)\u3002\n\n\u6575\u306f\u68ee\u6797\u90e8\u5206\u306b\u306f\u9032\u5165\u3067\u304d\u307e\u305b\u3093\u3002\n\n\u307e\u305a\u306f\u3001\u30e1\u30cb\u30e5\u30fc\u304b\u3089\u30e6\u30cb\u30c3\u30c8\u3092\u8a2d\u7f6e\u3057\u3066\u4e0b\u3055\u3044\u3002",
                "\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u76f8\u624b\u3092\u653b\u6483\u3057\u305f\u308a\u3001\u9053\u3092\u585e\u3044\u3060\u308a\u69d8\u3005\u306a\u5f79\u5272\u304c\u3042\u308a\u307e\u3059\u3002\n\n\u3088\u304f\u5206\u304b\u3089\u306a\u3044\u5834\u5408\u306f\u3001\u4e00\u756a\u6700\u521d\u306f\u8efd\u6226\u8eca\u3092\u9053(\u68ee\u6797\u3092\u9664\u3044\u305f\u90e8\u5206\u90e8\u5206)\u6cbf\u3044\u306b\u8907\u6570\u8a2d\u7f6e\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u901a\u5e38\u5ca9\u5c71\u3092\u9664\u3044\u305f\u4efb\u610f\u306e\u7b87\u6240\u306b\u914d\u7f6e\u53ef\u80fd\u3067\u3059\u3002\n\n\u305f\u3060\u3057\u3001\u6575\u306e\u9996\u90fd\u3078\u306e\u9053\u3092\u585e\u3050\u3088\u3046\u306b\u306f\u914d\u7f6e\u3067\u304d\u307e\u305b\u3093\u3002\n\n\u591a\u304f\u306e\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u6575\u306e\u9032\u653b\u3092\u9632\u304e\u307e\u3059(\u30c8\u30e9\u30c3\u30d7\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u6575\u306e\u9032\u653b\u3092\u9632\u304e\u307e\u305b\u3093)\u3002",
                "\u90fd\u5e02\u30e6\u30cb\u30c3\u30c8\u306f\u5408\u8a08\u3057\u306610\u500b\u307e\u3067\u3001\u305f\u3060\u3057\u3001\u6210\u91d1\u90fd\u5e02\u306f\u6700\u59275\u500b\u307e\u3067\u3057\u304b\u914d\u7f6e\u51fa\u6765\u306a\u3044\u3068\u8a00\u3046\u5236\u9650\u304c\u3042\u308a\u307e\u3059\u3002",
                "\u3053\u306e\u30b9\u30c6\u30fc\u30b8\u3067\u306f\u3001\u76f8\u624b\u5074\u306b\u7a7a\u306e\u6575\u304c\u767b\u5834\u3057\u307e\u3059\u3002\n\n\u7a7a\u306e\u6575\u306f\u6c34\u4e0a\u3092\u901a\u884c\u53ef\u80fd\u3067\u3059\u3002\n\n\u3053\u306e\u30b9\u30c6\u30fc\u30b8\u3067\u306f\u3001\u7a7a\u306e\u6575\u306b\u6c34\u4e0a\u3092\u901a\u3089\u308c\u308b\u3068\u8fd1\u9053\u306b\u306a\u3063\u3066\u3057\u307e\u3046\u305f\u3081\u3001\u7a7a\u4e2d\u30d6\u30ed\u30c3\u30af\u3067\u6c34\u4e0a\u3092\u901a\u308c\u306a\u3044\u3088\u3046\u306b\u3059\u308b\u306e\u304c\u304a\u52e7\u3081\u3067\u3059\u3002",
                "\u30e6\u30cb\u30c3\u30c8\u306b\u3088\u3063\u3066\u306f\u3001LV\u30a2\u30c3\u30d7\u3092\u884c\u3046\u3053\u3068\u304c\u53ef\u80fd\u3067\u3059\u3002\n\nLV\u306f\u6700\u59275\u307e\u3067\u4e0a\u304c\u308a\u307e\u3059\u3002",
                "\u30e6\u30cb\u30c3\u30c8\u3092\u58f2\u5374\u3059\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002\u305f\u3060\u3057\u3001\u58f2\u5374\u3092\u7e70\u308a\u8fd4\u3059\u3068\u624b\u6570\u6599\u304c\u304b\u304b\u308b\u3088\u3046\u306b\u306a\u308b\u306e\u3067\u3001\u6ce8\u610f\u304c\u5fc5\u8981\u3067\u3059\u3002\n\n\u521d\u56de\u306e\u6575\u3092\u767b\u5834\u3055\u305b\u308b\u524d\u306a\u3089\u3001\u58f2\u5374\u56de\u6570\u306f\u6570\u3048\u3089\u308c\u305a\u3001\u624b\u6570\u6599\u306f\u304b\u304b\u308b\u3053\u3068\u3082\u3042\u308a\u307e\u305b\u3093\u3002\u307e\u305f\u58f2\u5374\u4fa1\u683c\u3082\u3001\u8cb7\u5024\u306b\u306a\u308a\u307e\u3059\u3002"};
        // bundleNames11 has 18 rows, one per baseCosts2 row. Row 0 has four entries and every
        // other row has five, so reading index 4 is valid only for rows 1 to 17.
        this.bundleNames11 = new String[][]{{"--", "---", "", ""},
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
        // stays within the 18 rows of baseCosts2 and bundleNames11, with zero landing on row 0.
        this.itemIds = new int[]{1, 2, 3, 0, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0, 15, 16, 17, 0};
        this.labelsA = new String[]{"   \u30d6\u30ed\u30c3\u30af\u30e6\u30cb\u30c3\u30c8  ",
                "    \u6226\u8eca\u30e6\u30cb\u30c3\u30c8     ",
                "\u30df\u30b5\u30a4\u30eb/\u7206\u5f3e\u30e6\u30cb\u30c3\u30c8",
                "    \u90fd\u5e02\u30e6\u30cb\u30c3\u30c8     ",
                "  \u30c8\u30e9\u30c3\u30d7\u30e6\u30cb\u30c3\u30c8   "};
        // baseCosts2 has 18 rows of six columns. Rows whose last value is 1 keep columns 1 to 4 at
        // zero. Many rows reappear unchanged as the first six columns of unitStats2; for example,
        // {200, 25, 0, 45, 10, 5} is row 4 here and row 5 there. The two arrays are separate, so
        // an edit to one does not reach the other.
        this.baseCosts2 = new int[][]{{0, 0, 0, 0, 0, 1}, {10, 0, 0, 0, 0, 1}, {10, 0, 0, 0, 0, 1}, {10, 0, 0, 0, 0, 1},
                {200, 25, 0, 45, 10, 5}, {500, 80, 25, 45, 15, 5}, {1000, 680, 60, 35, 40, 5}, {500, 0, 100, 50, 15, 5},
                {750, 125, 0, 75, 25, 5}, {750, 0, 125, 75, 25, 5}, {1500, 175, 175, 80, 30, 5},
                {2000, 400, 400, 35, 50, 5}, {1500, 0, 0, 0, 0, 1}, {1500, 0, 0, 0, 0, 1}, {2000, 0, 0, 0, 0, 1},
                {250, 150, 0, 0, 15, 5}, {500, 0, 0, 0, 0, 1}, {500, 0, 0, 0, 0, 1}};
        // The arrays from here to unitVisible are all sized 80, so a shared index stays in range
        // across them.
        this.unitKind = new int[80];
        this.cellCosts = new int[80];
        this.enemyX = new int[80];
        this.enemyY = new int[80];
        this.cellFlags = new int[80];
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
        // therefore reorder the 11 rows of unitStats or unitNames2 without skipping or repeating
        // any row. unitSpeeds starts with the identical sequence in a separate array.
        this.columnCounts = new int[]{0, 1, 2, 3, 7, 4, 8, 5, 6, 9, 10};
        // unitStats has 11 rows of four values, one per unitNames2 row. levelTargets starts with
        // identical values but is a distinct array, so changing one leaves the other as it was.
        this.unitStats = new int[][]{{25, 100, 20, 12}, {25, 200, 25, 10}, {50, 100, 25, 10}, {55, 220, 35, 7}, {120, 150, 45, 6},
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
        // stageNames2 and commandMenuIds have 11 slots, the same count as commandMenuItems.
        // stageNames2 starts with every entry null.
        this.stageNames2 = new String[11];
        this.commandMenuIds = new int[11];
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
        this.cellCosts2 = new int[11][12];
        this.cellCostsAlt = new int[11][12];
        // messages and gameOverMessages start with the same three strings but are separate arrays.
        this.messages = new String[]{"\u6b8b\u5ff5\u3067\u3059\u2026",
                "\u9996\u90fd\u3092\u7834\u58ca\u3055\u308c\u307e\u3057\u305f\u2026",
                "\u3053\u3053\u3067\u7d42\u308f\u308a\u3067\u3059\u2026"};
        // cellBonus has a single row of ten, while mapCounts and livesCounter have a single slot
        // each. For all three, 0 is the only valid first index.
        this.cellBonus = new int[1][10];
        this.mapCounts = new int[1];
        this.livesCounter = new int[1];
        // bgmPlayer and dialog start null and are not set anywhere in the constructor.
        this.bgmPlayer = null;
        this.dialog = null;
        this.cellUnlocks = new int[11][12];
        this.cellTypes = new int[11][12];
        this.cellHits = new int[11][12];
        this.cellData = new int[11][12];
        this.cellTimers = new int[11][12];
        // boardCells and backupState each hold 20 x 10 x 11 x 12 = 26,400 ints, about 105 KB
        // apiece, and both are allocated up front. Their first two dimensions match the 20 x 10
        // tables below and their last two match the 11 x 12 grids. An index taken from either
        // family must stay inside those bounds here as well.
        this.boardCells = new int[20][10][11][12];
        this.backupState = new int[20][10][11][12];
        this.cellStates2 = new int[11][12];
        // costPerGroup, highScores and mapNames each have 20 entries, matching the first dimension
        // of boardCells and the 20 x 10 tables.
        this.costPerGroup = new int[20];
        this.highScores = new int[20];
        this.mapNames = new String[20];
        // enemyIds, cellSizes and rankNames are all sized 200. rankNames starts with every entry
        // null.
        this.enemyIds = new int[200];
        // The 20 x 10 tables share one shape, and their first dimension matches the first
        // dimension of boardCells.
        this.cellHealth = new int[20][10];
        this.attackGrid = new int[20][10];
        this.cellDefense = new int[20][10];
        this.cellRange = new int[20][10];
        this.baseCosts = new int[20][10];
        this.cellCost = new int[20][10];
        this.cellSupply = new int[20][10];
        this.cellProduction = new int[20][10];
        this.cellVision = new int[20][10];
        this.armorTable = new int[20][10];
        this.buildGrid = new int[20][10];
        this.cellMorale = new int[20][10];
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
        // unitDescriptions has 36 rows of three entries, one per unitStats2 row, and row 0 is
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
        // itemCosts has 40 entries, which fall into ten runs of four to match the ten labelsA3
        // entries. Its values run from 0 to 35, within the 36 rows of unitStats2 and
        // unitDescriptions. Zero repeats several times, and 31 does not appear.
        this.itemCosts = new int[]{1, 2, 3, 4, 5, 6, 7, 0, 8, 9, 0, 0, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 0, 21, 22, 23,
                24, 25, 26, 27, 0, 28, 29, 30, 0, 32, 33, 34, 35};
        this.labelsA3 = new String[]{"  \u30d6\u30ed\u30c3\u30af\u30e6\u30cb\u30c3\u30c8   ",
                "  \u5bfe\u5730\u6226\u8eca\u30e6\u30cb\u30c3\u30c8   ",
                "  \u5bfe\u7a7a\u6226\u8eca\u30e6\u30cb\u30c3\u30c8   ",
                "  \u30df\u30b5\u30a4\u30eb\u30e6\u30cb\u30c3\u30c8   ",
                "    \u7206\u5f3e\u30e6\u30cb\u30c3\u30c8     ",
                "  \u30ec\u30fc\u30b6\u30fc\u30e6\u30cb\u30c3\u30c8   ",
                "    \u6d77\u8ecd\u30e6\u30cb\u30c3\u30c8     ",
                "  \u57fa\u672c\u90fd\u5e02\u30e6\u30cb\u30c3\u30c8   ",
                "  \u5fdc\u7528\u90fd\u5e02\u30e6\u30cb\u30c3\u30c8   ",
                "  \u30c8\u30e9\u30c3\u30d7\u30e6\u30cb\u30c3\u30c8   "};
        // unitStats2 has 36 rows of seven columns, one per unitDescriptions row, and its last
        // column is -1 in every row. Rows whose sixth value is 1 have zeros in columns 1 to 4.
        // Exactly one row carries 3 in the sixth column instead of 1 or 5, and three rows hold -1
        // in column 3.
        this.unitStats2 = new int[][]{{0, 0, 0, 0, 0, 1, -1}, {10, 0, 0, 0, 0, 1, -1}, {10, 0, 0, 0, 0, 1, -1},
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
        this.recordLevels = new int[80];
        this.itemYs = new int[80];
        this.explosionFrames = new int[80];
        this.cellYs = new int[80];
        this.explosionX = new int[80];
        this.enemyStep = new int[80];
        this.enemySpeed = new int[80];
        this.enemyHp = new long[80];
        this.enemyDelay = new int[80];
        this.enemyFrame = new int[80];
        this.enemyActive = new boolean[80];
        this.enemyFlying = new boolean[80];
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
        this.levelTargets = new int[][]{{25, 100, 20, 12}, {25, 200, 25, 10}, {50, 100, 25, 10}, {55, 220, 35, 7}, {120, 150, 45, 6},
                {280, 90, 80, 4}, {1500, 75, 650, 1}, {50, 140, 30, 8}, {100, 220, 60, 5}, {280, 120, 90, 4},
                {1500, 80, 700, 1}};
        // speedLabels and speedIds each have seven entries, in the same order.
        this.speedLabels = new String[]{"1(\u9045\u3044)\u3000\u3000", "2(\u3084\u3084\u9045\u3044)", "3(\u666e\u901a)\u3000\u3000",
                "4(\u3084\u3084\u901f\u3044)", "5(\u901f\u3044)\u3000\u3000", "6(\u8d85\u901f\u3044)\u3000",
                "7(\u7279\u5225)\u3000\u3000"};
        this.speedIds = new String[]{"1", "2", "3", "4", "5", "6", "7"};
        this.startMenuItems = new String[]{"\u521d\u3081\u304b\u3089", "\u7d9a\u304d\u304b\u3089", "\u6210\u7e3e\u78ba\u8a8d",
                "\u904a\u3073\u65b9", "\u30aa\u30d7\u30b7\u30e7\u30f3", "\u5927\u4f5c\u6226\u30b7\u30ea\u30fc\u30ba",
                "\u6210\u91d1\u5927\u9632\u885b\u3078"};
        this.buttonLabelsNormal = new String[]{"\u6700\u521d\u304b\u3089\u958b\u59cb", "\u4fdd\u5b58\u3057\u3066\u7d99\u7d9a(#)",
                "\u4fdd\u5b58\u3057\u3066\u30bf\u30a4\u30c8\u30eb", "\u4fdd\u5b58\u3057\u3066\u7d42\u4e86"};
        this.startMenuItemsAlt = new String[]{"\u6700\u521d\u304b\u3089\u958b\u59cb(\u30e6\u30cb\u30c3\u30c8\u64a4\u53bb\u3057\u306a\u3044)",
                "\u6700\u521d\u304b\u3089\u958b\u59cb(\u30e6\u30cb\u30c3\u30c8\u64a4\u53bb\u3059\u308b)",
                "\u4fdd\u5b58\u3057\u3066\u7d99\u7d9a(#)", "\u4fdd\u5b58\u3057\u3066\u30bf\u30a4\u30c8\u30eb",
                "\u4fdd\u5b58\u3057\u3066\u7d42\u4e86"};
        this.helpTexts2 = new String[]{"\u30de\u30c3\u30d7\u4fdd\u5b58", "\u30de\u30c3\u30d7\u8aad\u307f\u51fa\u3057(0)",
                "\u30de\u30c3\u30d7\u53cd\u6620\u8a2d\u7f6e"};
        this.helpLabels = new String[]{"\u30de\u30c3\u30d7\u4fdd\u5b58", "\u30de\u30c3\u30d7\u8aad\u307f\u51fa\u3057(-)",
                "\u30de\u30c3\u30d7\u53cd\u6620\u8a2d\u7f6e"};
        this.mapEditMenuItems = new String[]{"\u6700\u521d\u304b\u3089\u958b\u59cb(\u30e6\u30cb\u30c3\u30c8\u64a4\u53bb\u3057\u306a\u3044)",
                "\u6700\u521d\u304b\u3089\u958b\u59cb(\u30e6\u30cb\u30c3\u30c8\u64a4\u53bb\u3059\u308b)",
                "\u30de\u30c3\u30d7\u30e1\u30e2\u3059\u308b(\u30e1\u30e2\u756a\u53f71)",
                "\u30de\u30c3\u30d7\u30e1\u30e2\u3059\u308b(\u30e1\u30e2\u756a\u53f72)",
                "\u30de\u30c3\u30d7\u30e1\u30e2\u3059\u308b(\u30e1\u30e2\u756a\u53f73)", "\u6b21\u3078\u9032\u3080"};
        this.commandMenuItems2 = new String[]{"\u30e6\u30cb\u30c3\u30c8\u4e00\u500b\u8a2d\u7f6e(1)",
                "\u30e6\u30cb\u30c3\u30c8\u9023\u7d9a\u8a2d\u7f6e(2)", "\u30ec\u30d9\u30eb\u8868\u793a(3)",
                "\u9032\u884c\u901f\u5ea6UP(6)", "\u9032\u884c\u901f\u5ea6DOWN(4)", "\u6226\u6cc1\u78ba\u8a8d(5)",
                "\u30e6\u30cb\u30c3\u30c8LV\u30a2\u30c3\u30d7(7)", "\u30e6\u30cb\u30c3\u30c8LV\u30c0\u30a6\u30f3",
                "\u30e6\u30cb\u30c3\u30c8\u6700\u5927LV\u30a2\u30c3\u30d7",
                "\u5168\u30e6\u30cb\u30c3\u30c8\u6700\u5927LV\u30a2\u30c3\u30d7",
                "\u30e6\u30cb\u30c3\u30c8\u60c5\u5831\u8868\u793a(8)", "\u30e6\u30cb\u30c3\u30c8\u58f2\u5374(9)",
                "\u30de\u30c3\u30d7\u30e1\u30e2\u51e6\u7406", "\u4fdd\u5b58\u7b49\u51e6\u7406(*)"};
        // commandMenuTexts2 and commandMenuIds2 have 14 slots, the same count as
        // commandMenuItems2. The text slots start null.
        this.commandMenuTexts2 = new String[14];
        this.commandMenuIds2 = new int[14];
        // cityLimits gives each of the seven cityCounts slots the same limit of 3, while
        // cityCounts starts at zero.
        this.cityLimits = new int[]{3, 3, 3, 3, 3, 3, 3};
        this.cityCounts = new int[7];
        // bestA, routeGrid and bestB use the same 11 x 12 shape as the other grids.
        this.bestA = new int[11][12];
        this.routeGrid = new int[11][12];
        this.bestB = new int[11][12];
        this.stageNames = new String[]{"\u5e73\u5730", "\u68ee\u6797", "\u5c71", "\u7802\u6f20", "\u5ca9\u5c71", "\u6c34\u8fba",
                "\u9996\u90fd"};
        this.gameOverMessages = new String[]{"\u6b8b\u5ff5\u3067\u3059\u2026",
                "\u9996\u90fd\u3092\u7834\u58ca\u3055\u308c\u307e\u3057\u305f\u2026",
                "\u3053\u3053\u3067\u7d42\u308f\u308a\u3067\u3059\u2026"};
        this.clearMessages = new String[]{"\u304a\u3081\u3067\u3068\u3046\u3054\u3056\u3044\u307e\u3059\uff01",
                "\u5168\u3066\u306e\u6575\u3092\u5012\u3057\u307e\u3057\u305f\uff01",
                "\u3053\u3053\u3067\u30af\u30ea\u30a2\u3067\u3059\uff01"};
        this.cellSizes = new int[200];
        this.rankNames = new String[200];
        // sdkVersion is read once here; the touch setup at the end of the constructor depends on
        // it.
        this.sdkVersion = Build.VERSION.SDK_INT;
        this.gameThread = null;
        // The per-stage flags, scores and times are sized 7, one per stageTitles row.
        this.stageUnlocked = new boolean[7];
        this.stageCleared = new boolean[7];
        this.stageScores = new int[7];
        this.stageTimes = new int[7];
        this.passCount = 0;
        // eventFlags, eventPending and pageTimes each have 28 entries.
        this.eventFlags = new boolean[28];
        this.eventPending = new boolean[28];
        this.pageTimes = new long[28];
        // memoStages and memoModes each have three entries.
        this.memoStages = new int[3];
        this.memoModes = new int[3];
        this.sameGround = false;
        // textBuffer and recordBuffer start empty rather than null, and currentMessage starts as
        // an empty string.
        this.textBuffer = new StringBuffer("");
        this.recordBuffer = new StringBuffer("");
        this.currentMessage = "";
        this.messageIndex = 0;
        // Each touch array has four slots, and the flags and coordinates all share that length.
        this.touchDown = new boolean[4];
        this.touchMoved = new boolean[4];
        this.touchUp = new boolean[4];
        this.touchHeld = new boolean[4];
        this.touchStartX = new int[4];
        this.touchStartY = new int[4];
        this.touchX = new int[4];
        this.touchY = new int[4];
        this.touchEndX = new int[4];
        this.touchEndY = new int[4];
        // cursorFlags is neither final nor private, so code elsewhere in the package can change
        // its four values.
        this.cursorFlags = new int[]{7, 1, 6, 20};
        // The building arrays, adCounts, the boss flags and textBuffers are all sized 33.
        this.buildingX = new int[33];
        this.buildingY = new int[33];
        this.buildingLevel = new int[33];
        this.buildingHp = new int[33];
        this.buildingMaxHp = new int[33];
        this.buildingCost = new int[33];
        this.adCounts = new int[33];
        this.buildingTimer = new int[33];
        this.buildingRange = new int[33];
        this.bossSpawned2 = new boolean[33];
        this.bossDefeated = new boolean[33];
        // Every textBuffers entry starts null, as do the entries of the other object arrays sized
        // here; nothing in the constructor fills them.
        this.textBuffers = new StringBuffer[33];
        // cellSelected and the button arrays that follow are all sized 16.
        this.cellSelected = new boolean[16];
        this.buttonLeft = new int[16];
        this.buttonTop = new int[16];
        this.attackValues = new int[16];
        this.buttonHeight = new int[16];
        this.buttonKind = new int[16];
        this.airAttack = new int[16];
        this.buttonLabels = new String[16];
        this.buttonAltText = new String[16];
        this.idTable = new int[9];
        this.itemColor = new int[9];
        this.cellOwners = new int[9];
        // buttonLayout places nine points on a 3 x 3 lattice at 40, 120 and 200, a step of 80 on
        // both axes. idTable, itemColor and cellOwners each have nine entries to match.
        this.buttonLayout = new int[][]{{40, 40}, {120, 40}, {200, 40}, {40, 120}, {120, 120}, {200, 120}, {40, 200}, {120, 200},
                {200, 200}};
        // buttonStates has 50 entries, and the 15 timerStarts values start at 0.
        this.buttonStates = new int[50];
        this.timerStarts = new long[15];
        // durationHours has one entry per timerStarts slot (15 in all), and every entry starts at
        // 24.
        this.durationHours = new int[]{24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24};
        this.backgroundColor = -10341;
        this.endMessages = new String[20];
        // appContext is static, so each new GameActivity overwrites the single shared value. It is
        // assigned before the holder and touch setup that follow.
        appContext = context;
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
}
