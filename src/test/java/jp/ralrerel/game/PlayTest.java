package jp.ralrerel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import org.junit.Before;
import org.junit.Test;

/**
 * Playing a main stage: the app boots as the start command runs it (maps from the stand-in server),
 * then its game thread is stopped and the stage is driven through the real methods by reflection.
 */
public class PlayTest extends GameHarness {
    @Before
    public void bootAndStartStage1() throws Exception {
        startMainStage();
    }

    @Test
    public void aStageEndsInALossThenAClearThatIsRecordedAndOpensTheNextStage() throws Exception {
        assertEquals(19, get("mode"));
        assertEquals(0x2400, ((int[][]) get("mapGround"))[10][0]);
        assertEquals(20, get("capitalHp"));
        assertEquals(1000, get("funds"));
        // start: the confirm (mode 20), yes, and the first wave comes with the first step
        input(6);
        assertEquals(20, get("mode"));
        input(4);
        input(1);
        assertEquals(false, get("isPaused"));
        set("mainGameSpeed", 6);
        call("updateUnits");
        assertEquals(1, get("bestLevel"));
        // capital HP gone: game over, then the post-game menu; restart removing units
        set("capitalHp", 0);
        call("updateUnits");
        assertEquals(40, get("mode"));
        assertEquals(false, get("lastRunCleared"));
        set("mapEditCursor", 1);
        input(1);
        assertEquals(19, get("mode"));
        assertEquals(20, get("capitalHp"));
        assertEquals(2, ((int[][]) get("playCounts"))[0][0]);
        // five light tanks at the entrance hold the 5 waves of this stage (clear LV 5)
        int[][] units = (int[][]) get("cellTypes");
        for (int column = 6; column <= 10; column++) {
            units[1][column] = 0x105;
        }
        call("resetUnits");
        call("copyBoardStats");
        input(6);
        input(4);
        input(1);
        for (int i = 0; i < 400 && (int) get("mode") == 19; i++) {
            call("updateUnits");
        }
        assertEquals(40, get("mode"));
        assertEquals(true, get("lastRunCleared"));
        assertEquals(2, ((int[]) get("unlockedStages"))[0]);
        // "next" -> results (mode 41) -> OK: the record (LV 5) is saved and the records screen shows it
        set("mapEditCursor", 5);
        input(1);
        assertEquals(41, get("mode"));
        // OK: the stage's end re-applies the orientation (1, landscape) and waits for the device to turn
        Thread ok = new Thread(() -> call("handleInput", 6));
        ok.start();
        while (ok.isAlive()) {
            idle(20);
        }
        assertTrue((boolean) get("flagX"));
        assertEquals(640, game.getWidth());
        assertEquals(4, get("mode"));
        // the new record's row (stage 1) blinks yellow
        for (boolean blink : new boolean[] {true, false}) {
            set("blinkState", blink);
            call("drawRecords");
            assertEquals(blink, pixels(Color.rgb(255, 255, 0), 40, 40, 60, 16) > 0);
        }
        ((int[][]) get("stageRecords"))[0][0] = 0;
        call("resetGame");
        assertEquals(5, ((int[][]) get("stageRecords"))[0][0]);
        assertEquals(2, ((int[]) get("unlockedStages"))[0]);
    }

    @Test
    public void placementIsRefusedForEachReasonAndPaidWhenAllowed() throws Exception {
        int[][] ground = (int[][]) get("mapGround");
        int[][] units = (int[][]) get("cellTypes");
        ground[3][3] = 0x400;
        set("selectedUnit", 5);
        assertEquals(false, place(3, 3));
        assertEquals(true, place(4, 4));
        assertEquals(800, get("funds"));
        assertEquals(4000, ((int[][]) get("groundPath"))[4][4]);
        assertEquals(false, place(4, 4));
        set("funds", 100);
        assertEquals(false, place(5, 5));
        set("funds", 800);
        // the entrance, and the last way out of the capital's corner
        assertEquals(false, place(11, 0));
        units[9][0] = 1;
        assertEquals(false, place(1, 10));
        units[9][0] = 0;
        // an enemy on the cell, and one that the unit would shut in
        ((int[]) get("waveUnitKind"))[0] = 0;
        ((int[]) get("waveUnitX"))[0] = 9 * 2000 + 1000;
        ((int[]) get("waveUnitY"))[0] = 5 * 2000 + 1000;
        assertEquals(false, place(9, 5));
        assertEquals("\u6575\u304c\u5b58\u5728\u3057\u307e\u3059\uff01", get("infoMessage"));
        units[4][9] = 1;
        units[6][9] = 1;
        units[5][8] = 1;
        assertEquals(false, place(10, 5));
        assertEquals(800, get("funds"));
        // three cities of a kind at most; in puzzle mode a city costs three times its price
        set("selectedUnit", 25);
        set("funds", 5000);
        ((int[]) get("counters"))[0] = 3;
        assertEquals(false, place(5, 5));
        assertEquals(1500, call("scaledPrice", 25));
        set("puzzleMode", true);
        assertEquals(4500, call("scaledPrice", 25));
    }

    @Test
    public void enemiesWalkTheShortestRouteAndUnitsEarnByKills() throws Exception {
        int[][] ground = (int[][]) get("mapGround");
        int[][] units = (int[][]) get("cellTypes");
        int[][] land = (int[][]) get("groundPath");
        int[][] air = (int[][]) get("airPath");
        for (int[] row : ground) {
            java.util.Arrays.fill(row, 0x100);
        }
        ground[10][0] = 0x2400;
        ground[5][5] = 0x600;
        ground[5][6] = 0x600;
        ground[5][7] = 0x200;
        units[6][5] = 2;
        units[6][6] = 3;
        units[6][7] = 33;
        units[5][6] = 4;
        call("copyBoardStats");
        assertEquals(21, land[0][11]);
        // water: air only, unless a floating island; forest: neither; ground/air blocks: one kind; traps: both
        assertTrue(land[5][5] == 4000 && air[5][5] < 4000);
        assertTrue(land[5][6] < 4000 && air[5][6] < 4000);
        assertTrue(land[5][7] == 4000 && air[5][7] == 4000);
        assertTrue(land[6][5] == 4000 && air[6][5] < 4000);
        assertTrue(land[6][6] < 4000 && air[6][6] == 4000);
        assertTrue(land[6][7] < 4000 && air[6][7] < 4000);
        // one wave of 12 infantry (HP 25, income 20) walks in (the next not due); each step goes to a
        // lower route value
        ((int[][]) get("stageSpawnIntervals"))[0][0] = 1000;
        set("gameProgress", 1);
        call("stepGrid");
        int[] kinds = (int[]) get("waveUnitKind");
        int[] xs = (int[]) get("waveUnitCol");
        int[] ys = (int[]) get("waveUnitRow");
        int last = 4001;
        for (int i = 0; i < 1000 && kinds[0] != 12; i++) {
            call("stepGrid");
            if (xs[0] < 12 && kinds[0] != 12) {
                assertTrue(land[ys[0]][xs[0]] <= last);
                last = land[ys[0]][xs[0]];
            }
        }
        assertEquals(19, get("capitalHp"));
        // a light tank by the entrance (power 25, every 10 steps) kills the next wave of infantry:
        // 12 x 20 income, then 3% interest for the wave that fell whole
        set("capitalHp", 20);
        set("waveCounter", 0);
        set("leakedWave", 0);
        for (int i = 0; i < 80; i++) {
            kinds[i] = 12;
        }
        units[1][10] = 0x105;
        call("resetUnits");
        call("copyBoardStats");
        set("funds", 1000);
        for (int i = 0; i < 600; i++) {
            call("stepGrid");
            call("updateCells");
        }
        assertEquals(20, get("capitalHp"));
        assertEquals((1000 + 12 * 20) * 103 / 100, get("funds"));
        // no income in puzzle mode
        set("puzzleMode", true);
        kinds[0] = 0;
        ((long[]) get("enemyHp"))[0] = 0;
        call("updateCells");
        assertEquals(12, kinds[0]);
        assertEquals((1000 + 12 * 20) * 103 / 100, get("funds"));
    }

    /** Places selectedUnit at (column, row) through the placement keys; true when it was placed. */
    private boolean place(int column, int row) throws Exception {
        set("cursorColumn", column);
        set("cursorRow", row);
        set("mode", 23);
        int funds = (int) get("funds");
        int before = ((int[][]) get("cellTypes"))[row][column];
        answering(() -> call("onScreen23Key", 1));
        int after = ((int[][]) get("cellTypes"))[row][column];
        boolean placed = before == 0 && after == ((int) get("selectedUnit") | 0x100);
        assertEquals(placed ? after : before, after);
        assertEquals(placed ? 19 : 23, get("mode"));
        assertEquals(placed, funds != (int) get("funds"));
        return placed;
    }
}
