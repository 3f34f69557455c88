package jp.ralrerel.game;

import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface view that runs the screen state machine: mode picks the screen, and drawState or
 * updateState draws the matching page between lockPending and flushPending style calls.
 */
class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static GameCanvas painter;
    private byte statusByte;
    private int extraCount;
    private boolean restoring;
    private int drawStep;
    private int cardIndex;
    private boolean canMove;
    private int frameCount;
    private boolean isDragging;
    private BitmapBuffer confirmDialog;
    private int stage;
    private int maxLevel;
    private int menuIndex;
    private int buttonCount;
    private BitmapBuffer bottomSheet;
    private int holdCount;
    private BitmapBuffer arrowImage;
    private int backCounter;
    private long lastTick;
    private boolean pendingSave;
    private boolean blinkState;
    private int cursorY2;
    private int gridOffset;
    private boolean flushRequested;
    private boolean backPending;
    public int orientation;
    private int configKind;
    private GameCanvas canvas;
    private int adOffsetY;
    public int flags2;
    private int currentPhase;
    private String inputText;
    private int helpIndex;
    private int listTop;
    private int attackRange;
    private boolean blinkOn;
    private int lastState;
    private int stageIndex;
    private int keyTicks;
    private int barLength;
    private int colorValue;
    private int altStageIndex;
    private boolean isHardMode;
    private int bestLevel;
    private int cursorCol;
    private boolean confirmed;
    private int subState;
    private boolean altPressed;
    private float scale;
    private boolean dragActive;
    private boolean editMode;
    private boolean finished;
    private boolean menuOpen;
    private boolean autoScroll;
    private boolean paused;
    private int spawnCount;
    private boolean commentSaved;
    private boolean hasRanking;
    private int cellY;
    private int mapState;
    private boolean endingFlag;
    private int cooldown2;
    private int cursorRow;
    private String keyName;
    private int frameTick2;
    private int bottomEdge;
    private boolean keyHandled;
    private int hudX;
    private boolean networkError;
    private final String[][] menuLabels;
    private int[][] bestTable;
    private int[][] cellBonus;
    private int[] mapCounts;
    private int[] menuActions;
    SoundClip bgmPlayer;
    SoundClip dialog;
    private int[][] cellTimers;
    private int[] highScores;
    private int[] bestScores;
    private int[][] costTable;
    final String[] menuTitles;
    private final String[] helpTexts;
    private int[] livesCounter;
    private int[][] scoreTable;
    final String[] messages;
    private boolean[] enemyVisible;
    private int[] costPerGroup;
    private boolean[] unlockedFlags;
    private StringBuffer[] textBuffers;
    private int[] buttonStates;
    private int mode;

    public int resolveOrientation() {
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

        // These lines only OR bits in, so bits set in buttonStates[0] by an earlier call are never
        // cleared here. Only bits 5 to 11 of flags2 (mask 0xfe0) carry over, and the orientation
        // goes in from bit 16. For example, flags2 0x220 with orientation 2 adds 0x20220.
        buttonStates[0] |= (flags2 & 0xfe0);   // 定数の領域だけ引き継ぐ
        buttonStates[0] |= (orientation << 16);// 縦横情報をつける

        Log.i("MyTrace","andConfigSts = "+flags2 + " andConfigOrient = "+orientation+" conteConfigOrient[0] = " + buttonStates[0]);
        checkDailyReward();
        return orientation;
    }


    public void drawState() {
        lockPending();
        canvas.setFontSize(12);

        switch(mode) {
        case -2: {
            if(restoring) {
                // リストアの場合
                fillRect(0, 0, 240, 240, Color.rgb(0,0,0));
                drawCenteredText2("復帰中...", 110, Color.rgb(255,255,255));
                // 描画フラッシュ
                flushPending();
                restoreState(); // リストア処理
            } else {
                fillRect(0, 0, 240, 240, Color.rgb(0,0,0));
                drawCenteredText2("起動準備中...", 110, Color.rgb(255,255,255));
                // 一度フラッシュ
                flushPending();
                lockPending();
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
                lockPending();
                fillRect(0, 0, 240, 240, Color.rgb(0,0,0));
                drawCenteredText2("初期マップデータ取得中...", 110, Color.rgb(255,255,255));
                // 一度フラッシュ
                flushPending();
                // --------------------------------------------------
                // マップ情報の設定
                // --------------------------------------------------
                lockPending();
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
                saveInitialMaps();
            }
            frameTick2 = 0;
            lockPending();
            // Restoring or a nonzero extraCount sets frameCount to 6. Otherwise frameCount keeps
            // its current value.
            if(extraCount != 0 || restoring) {
                frameCount = 6;
            }
            mode = 0;
        }  // no break
        case 0: {
            setSoftKey(1,"");
            setSoftKey(2,"");
            flushSoundEvents();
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
            setSoftKey(1,stage == -1 ? "ｱｸｾｽ" : "");
            setSoftKey(2,"戻る");
            flushSoundEvents();
            drawStageInfo2();
            break;
        }
        case 16: {
            // オプション
            setSoftKey(1,"");
            setSoftKey(2,"戻る");
            flushSoundEvents();
            showOptions();
            break;
        }
        case 17: {
            setSoftKey(1,"ｱｸｾｽ");
            setSoftKey(2,"戻る");
            flushSoundEvents();
            showHelp2();
            break;
        }
        case 18: {
            // 確認（ＯＫ・キャンセル）
            setSoftKey(1, "");
            setSoftKey(2,"戻る");
            flushSoundEvents();
            // Only maxLevel values 0 to 3 draw a prompt. Any other value leaves the dialog area
            // blank apart from the soft keys.
            switch(maxLevel) {
            case 1: {
                drawTextBox("現在のセーブデータが消えますが、\n良いですか？",
                        68,192,commentSaved);
                break;
            }
            case 2: {
                // マップデータ取得
                drawTextBox("ネットに接続して、マップデータ\n更新処理を行いますか？",
                        74,180,commentSaved);
                break;
            }
            case 3: {
                // The stronger warning appears when the selected entry is the map in use. For
                // example, gridOffset 2 and cursorY2 3 point at stageIndex 23.
                if(finished && stageIndex == gridOffset * 10 + cursorY2){
                    drawTextBox("マップデータを取得しますか？\n注意！現在のデータは上書きされ、\nセーブデータも消えます！",
                            76,192,commentSaved);
                }else{
                    drawTextBox("マップデータを取得しますか？\n注意！現在のデータは上書きされます！",
                            74,180,commentSaved);
                }
                break;
            }
            case 0: {
                drawCenteredText("ネット記録を参照/登録(通信)しますか？",80,commentSaved);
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
        lockPendingInput();
        canvas.setFontSize(12);
        switch(mode) {
        case -2: {
            fillRect(0, 0, 240, 240, Color.rgb(0,0,0));
            if(!checkUpdate(true) && networkError) {
                // 通信失敗
                fillRect(0, 0, 240, 240, Color.rgb(0,0,0));
                drawCenteredText2("通信に失敗しました。\n更新情報取得の為、通信を許可して\n下さい。この通信は数ヶ月に1回のみ\n発生します。",
                        76,Color.rgb(255,255,255));
                mode = -3;
                break;
            }
            fillRect(0, 0, 240, 240, Color.rgb(0,0,0));
            drawCenteredText2("起動中...", 110, Color.rgb(255,255,255));
            frameTick2 = 0;
            flushPendingInput();
            lockPendingInput();
            prepareStart();
            mode = 0;
        }  // no break
        case 0: {
            setSoftKey(1,"");
            setSoftKey(2,"");
            flushSoundEvents();

            // スタート画面
            drawStartScreen();
            break;
        }
        case 6: {
            // ランキング
            boolean rankingTouroku = false;
            // The ranking is offered for registration only when cellBonus[hudX][0] is strictly
            // greater than mapCounts[hudX]; an equal value only shows the ranking. The result is
            // kept in hasRanking for the mode 18 prompt.
            hasRanking = rankingTouroku = cellBonus[hudX][0] > mapCounts[hudX] ? true:false;     // 自動判定を行う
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
            flushSoundEvents();
            drawRankingScreen();
            break;
        }
        case 11: {
            // 登録・ランキング通信実行
            setSoftKey(1,"");
            setSoftKey(2,"");
            flushSoundEvents();

            showCommunicating();

            currentPhase = submitRanking(cellBonus[hudX][0],configKind,inputText,hudX) ? 1 : -1;
            // currentPhase is 1 on success and -1 on failure. Mode 10 then keeps showing that
            // message without sending again.
            mode = 10;
        }  // no break
        case 10: {
            setSoftKey(1,"");
            setSoftKey(2,"");
            flushSoundEvents();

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
            flushSoundEvents();
            drawIntroPage();
            break;
        }
        case 18: {
            // 確認（ＯＫ・キャンセル）
            setSoftKey(1, "");
            setSoftKey(2,"戻る");
            flushSoundEvents();
            switch(maxLevel) {
            case 2: {
                drawTextBoxAt("現在のセーブデータが消えますが、\n良いですか？",
                        68,192,commentSaved);
                break;
            }
            case 1: {
                drawTextBoxAt("上位なのでコメント残せます。コメント残しますか？\n(20文字以内 絵文字不可)",
                        68,220,commentSaved);
                break;
            }
            case 0: {
                showLabel(hasRanking ? "ランキングに登録(通信)しますか？":"ランキングを表示(通信)しますか？",80,commentSaved);
                break;
            }
            }
            break;
        }
        case 15:{
            setSoftKey(1,stage == 13 ? "ｱｸｾｽ" : "");
            setSoftKey(2,"戻る");
            flushSoundEvents();
            showHelp();
            break;
        }
        case 16:{
            setSoftKey(1,"");
            setSoftKey(2,"戻る");
            flushSoundEvents();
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
        if(enemyVisible[1]) {
            painter.notifyEvent(3);
            // 画面終了のチェック
            if(mode == -4) {
                return;
            }
            // コントロール変更を反映
            applyControlChange();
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
                if((getKeyState() & (1<<menuIndex)) == 0){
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
            }else if(frameTick2++%5!=0){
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
                if((getStageIndex() & (1<<menuIndex)) == 0){
                    holdCount = 0;
                    return;
                }
                // 押しっぱなしの場合は連続入力
                if((++holdCount == 3 || holdCount >= 5)){
                    handleMenuInput(menuIndex);
                }else{
                    return;
                }
            }else if(frameTick2++%5!=0){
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

}
