package jp.ralrerel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;

/** The older game (editMode 1): switching both ways, a stage started, its placement, route and end rules. */
public class OlderGameTest extends GameHarness {
    @Test
    public void switchesToTheOlderGameAndBackThenStartsItsFirstStage() throws Exception {
        toOlderTitle();
        assertEquals(9, ((String[]) get("menuItems")).length);
        // "continue" is skipped without a save: six downs reach item 7, the way back
        toTitleItem(6);
        waitFor("editMode", 0);
        waitFor("mode", 0);
        // each title keeps its cursor on its switch item
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 1);
        toTitleItem(0);
        waitFor("editMode", 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 1);
        toTitleItem(2);
        waitFor("mode", 100);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // the first stage's hint waits for a key, then the field
        waitUntil(this::stageReady);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("mode", 106);
        assertEquals(0x24, ((int[][]) get("tileMap"))[10][0] >> 8);
        assertEquals(2000, get("gold"));
        assertEquals(20, get("remainingFrames"));
        assertEquals(0, ((int[][]) get("subPathMap"))[10][0]);
    }

    @Test
    public void placementChecksKeepBothRoutesOpenAndNoEnemyEnclosed() throws Exception {
        startOlderStage(0);
        int[][] units = (int[][]) get("altUnits");
        int[][] ground = (int[][]) get("subPathMap");
        int[][] air = (int[][]) get("subAirPathMap");
        // stage 1: the entrance is 21 steps from the capital on both routes
        assertEquals(21, ground[0][11]);
        assertEquals(21, air[0][11]);
        set("cursorX", 1);
        set("cursorY", 9);
        // ground blocks (2) round the capital cut the land route, air blocks (3) the air route
        units[10][1] = 2;
        units[9][0] = 2;
        assertEquals(1, call("altCheckPlacement"));
        units[10][1] = 3;
        units[9][0] = 3;
        assertEquals(2, call("altCheckPlacement"));
        units[10][1] = 1;
        units[9][0] = 0;
        assertEquals(0, call("altCheckPlacement"));
        units[10][1] = 0;
        set("cursorX", 11);
        set("cursorY", 0);
        units[0][11] = 1;
        assertEquals(3, call("altCheckPlacement"));
        units[0][11] = 0;
        // rocky mountain (4) takes nothing; water (6) only the air block and the EM trap (17)
        assertTrue((boolean) call("altCannotPlace", 4, 4));
        assertTrue((boolean) call("altCannotPlace", 4, 6));
        assertFalse((boolean) call("altCannotPlace", 3, 6));
        assertFalse((boolean) call("altCannotPlace", 17, 6));
        assertFalse((boolean) call("altCannotPlace", 4, 1));
        // an enemy walled in at (4,4)
        ((int[]) get("unitKind"))[0] = 0;
        ((int[]) get("cellX"))[0] = 9000;
        ((int[]) get("cellY"))[0] = 9000;
        units[3][4] = units[5][4] = units[4][3] = units[4][5] = 1;
        assertTrue((boolean) call("altEnclosesEnemy"));
        units[3][4] = 0;
        assertFalse((boolean) call("altEnclosesEnemy"));
        // a ground block closes its cell to the land route only
        units[0][10] = 2;
        call("rotate");
        assertEquals(4000, ground[0][10]);
        assertEquals(20, air[0][10]);
    }

    @Test
    public void wavesWalkToTheCapitalKillsPayAndTheTwentiethHitEndsTheRun() throws Exception {
        startOlderStage(0);
        int[] kinds = (int[]) get("unitKind");
        call("updateTick");
        assertEquals(1, get("countdown"));
        // wave 1: twelve infantry (kind 0) walk along row 0 and column 0; no unit stops them
        int live = 0;
        for (int kind : kinds) {
            live += kind == 0 ? 1 : 0;
        }
        assertEquals(12, live);
        for (int i = 0; i < 700; i++) {
            call("updateTick");
        }
        assertEquals(8, get("remainingFrames"));
        // the next wave comes at the stage's spawn interval (800 steps), one LV higher
        for (int i = 0; i < 100; i++) {
            call("updateTick");
        }
        assertEquals(2, get("countdown"));
        // a fallen enemy pays its reward; the last of its wave adds 3 % interest
        for (int i = 0; i < 80; i++) {
            kinds[i] = 12;
        }
        kinds[0] = 0;
        ((int[]) get("unitHp"))[0] = 0;
        ((int[]) get("enemyLevels"))[0] = 1;
        ((int[]) get("cellCosts"))[0] = 7;
        set("gold", 1000);
        call("updateTick");
        assertEquals((1000 + 20) * 103 / 100, get("gold"));
        // holding out to the clear LV (50) opens stage 2
        set("countdown", 49);
        set("state", 1);
        call("updateTick");
        assertEquals(2, get("playerLevel"));
        // speeds: the slowest steps once in four turns, the fastest up to four times a turn
        set("paused", false);
        set("remainingFrames", 20);
        set("altGameSpeed", 0);
        set("frameNumber", 0);
        set("altTickCount", 0);
        for (int i = 0; i < 4; i++) {
            call("updateTurn");
        }
        assertEquals(1, get("frameNumber"));
        set("altGameSpeed", 4);
        call("updateTurn");
        assertEquals(5, get("frameNumber"));
        // the twentieth hit ends the run: messages, a key, then the result page with the LV reached
        set("remainingFrames", 0);
        Thread turn = new Thread(() -> call("updateTurn"));
        turn.start();
        while (turn.isAlive()) {
            game.pressSubKey(1);
            Thread.sleep(100);
            game.setFade(1);
            turn.join(400);
        }
        assertEquals(122, get("mode"));
        assertEquals(50, get("thisRunLevel"));
        // OK: the best kept, back to the title; the stage's end turns the screen to the game's orientation
        Thread ok = new Thread(() -> call("onSoftKeyAlt", 6));
        ok.start();
        while (ok.isAlive()) {
            idle(20);
        }
        assertEquals(0, get("mode"));
        assertEquals(get("subScore"), ((int[]) get("bestLevels"))[0]);
        assertEquals(640, game.getWidth());
    }

    // the stage is loaded and the game thread waits on its first hint
    private boolean stageReady() throws Exception {
        return (boolean) get("inputWait") && (int) get("mode") == 100 && (int) get("frameNumber") == 0
                && ((int[][]) get("tileMap"))[10][0] >> 8 == 0x24;
    }
}
