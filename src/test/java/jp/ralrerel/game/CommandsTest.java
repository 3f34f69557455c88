package jp.ralrerel.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

/**
 * Unit commands, map memo, save and continue on main stage 1 (map set 999901): the app boots as the start
 * command runs it, its game thread is stopped and the keys go through the real handlers.
 */
public class CommandsTest extends GameHarness {
    int[][] units;

    @Before
    public void stageWithALightTank() throws Exception {
        startMainStage();
        assertEquals(19, get("mode"));
        // a light tank (type 5, LV 1) at column 5, row 5 under the cursor
        units = (int[][]) get("cellTypes");
        units[5][5] = 0x105;
        call("resetUnits");
        call("copyBoardStats");
        set("cursorColumn", 5);
        set("cursorRow", 5);
    }

    @Test
    public void levelsArePaidForAndSalesPayLessAGrowingFee() throws Exception {
        int cost1 = (int) call("upgradeCost", 5, 1);
        int cost2 = (int) call("upgradeCost", 5, 2);
        // the unit menu before the start: LV up, max LV, all max LV, info, sell
        input(1);
        assertEquals(26, get("mode"));
        assertArrayEquals(new int[] {6, 8, 9, 10, 11}, Arrays.copyOf((int[]) get("unitMenuActions"), (int) get("unitMenuSize")));
        input(1);
        assertEquals(29, get("mode"));
        answering(() -> input(1));
        assertEquals(0x205, units[5][5]);
        assertEquals(1000 - cost1, get("funds"));
        // max LV goes up while funds last: one LV here
        set("funds", cost2 + 1);
        menu(8);
        assertEquals(30, get("mode"));
        answering(() -> input(1));
        assertEquals(0x305, units[5][5]);
        assertEquals(1, get("funds"));
        // all units to max LV: the same, over every unit
        set("funds", (int) call("upgradeCost", 5, 3));
        menu(9);
        assertEquals(32, get("mode"));
        call("repaintAll");
        answering(() -> input(1));
        assertEquals(0x405, units[5][5]);
        assertEquals(0, get("funds"));
        set("funds", 1);
        units[5][5] = 0x305;
        // before the start a sale pays the price paid, with no fee and not counted
        menu(11);
        assertEquals(200 + cost1 + cost2, get("earnedMoney"));
        answering(() -> input(1));
        assertEquals(0, units[5][5] & 0xff);
        assertEquals(1 + 200 + cost1 + cost2, get("funds"));
        // after the first wave: half the price, less 100 a sale made after the start
        set("gameProgress", 1);
        set("bestLevel", 1);
        for (int fee = 0; fee <= 100; fee += 100) {
            units[5][5] = 0x105;
            menu(11);
            assertEquals(100 - fee, get("earnedMoney"));
            answering(() -> input(1));
            assertEquals(0, units[5][5] & 0xff);
        }
        // refusals after the start: a unit that changes the routes where the stage forbids it, any sale in puzzle mode
        ((int[][]) get("stageSellRules"))[0][0] = 0;
        units[5][5] = 0x101;
        answering(() -> input(17));
        assertEquals(19, get("mode"));
        assertEquals(0x101, units[5][5]);
        set("puzzleMode", true);
        units[5][5] = 0x105;
        answering(() -> input(17));
        assertEquals(0x105, units[5][5]);
        // LV down: puzzle stages before the start, above LV 1; it gives back that LV's price
        set("gameProgress", 0);
        units[5][5] = 0x205;
        set("funds", 0);
        menu(7);
        assertEquals(27, get("mode"));
        answering(() -> input(1));
        assertEquals(0x105, units[5][5]);
        assertEquals(cost1, get("funds"));
    }

    @Test
    public void fieldKeysOpenTheirScreensAndChangeTheSpeed() throws Exception {
        // digit 3 LV display, 5 battle status, 8 unit info, * save menu; each goes back with the right soft key
        int[][] keys = {{11, 25}, {13, 28}, {16, 33}, {18, 38}};
        for (int[] key : keys) {
            input(key[0]);
            assertEquals(key[1], get("mode"));
            call("repaintAll");
            input(7);
            assertEquals(19, get("mode"));
        }
        // 6 speeds up, 4 slows down
        int speed = (int) get("mainGameSpeed");
        input(14);
        assertEquals(speed + 1, get("mainGameSpeed"));
        input(12);
        assertEquals(speed, get("mainGameSpeed"));
    }

    @Test
    public void aMemoIsStoredKeptShownAndAppliedWhileFundsLast() throws Exception {
        units[5][5] = 0x205;
        units[6][6] = 0x101;
        // command menu -> map memo -> memo 2 -> store
        input(7);
        set("unitMenuCursor", 6);
        input(1);
        assertEquals(34, get("mode"));
        input(5);
        input(1);
        assertEquals(37, get("mode"));
        answering(() -> input(1));
        assertEquals(5 | 2 << 7, call("unitAt", 5, 5));
        // kept in file "0"
        int[][] memo = ((int[][][][]) get("memoUnits"))[0][0];
        memo[5][5] = 0;
        call("resetGame");
        assertEquals(5 | 2 << 7, call("unitAt", 5, 5));
        assertEquals(1 | 1 << 7, call("unitAt", 6, 6));
        // shown, the LV view toggled
        call("openResultMenu");
        set("menuCursor", 1);
        input(1);
        assertEquals(35, get("mode"));
        input(6);
        assertEquals(true, get("showUnitLevels"));
        call("repaintAll");
        input(7);
        // applied: funds from the start again, row by row while funds last
        units[5][5] = 0;
        units[6][6] = 0;
        set("funds", 0);
        call("openResultMenu");
        set("menuCursor", 2);
        input(1);
        assertEquals(36, get("mode"));
        answering(() -> input(1));
        assertEquals(0x205, units[5][5]);
        assertEquals(0x101, units[6][6]);
        assertEquals(1000 - 200 - (int) call("upgradeCost", 5, 1) - (int) call("scaledPrice", 1), get("funds"));
        assertEquals(19, get("mode"));
    }

    @Test
    public void aSavedStageContinuesAfterTheAppStartsAgain() throws Exception {
        set("funds", 777);
        set("gameProgress", 1);
        set("isPaused", false);
        set("waveCounter", 2);
        set("bestLevel", 2);
        set("mainGameSpeed", 4);
        set("capitalHp", 17);
        ((int[]) get("waveUnitKind"))[3] = 1;
        ((int[]) get("waveUnitX"))[3] = 12345;
        ((long[]) get("enemyHp"))[3] = 99;
        // save menu: "save and go to the title"
        input(18);
        assertEquals(38, get("mode"));
        set("drawX", 2);
        answering(() -> input(1));
        assertEquals(1, get("mode"));
        stop();
        launch();
        assertEquals(true, get("finished"));
        stopLoop();
        set("mode", 1);
        set("titleCursor", 1);
        input(1);
        assertEquals(19, get("mode"));
        assertEquals(0x105, ((int[][]) get("cellTypes"))[5][5]);
        assertEquals(777, get("funds"));
        assertEquals(1, get("gameProgress"));
        assertEquals(false, get("isPaused"));
        assertEquals(2, get("waveCounter"));
        assertEquals(2, get("bestLevel"));
        assertEquals(4, get("mainGameSpeed"));
        assertEquals(17, get("capitalHp"));
        assertEquals(1, ((int[]) get("waveUnitKind"))[3]);
        assertEquals(12345, ((int[]) get("waveUnitX"))[3]);
        assertEquals(99L, ((long[]) get("enemyHp"))[3]);
        assertEquals(0x2400, ((int[][]) get("mapGround"))[10][0]);
    }

    @Test
    public void theSoftKeysComeBackAfterAMemoViewASaveAndAPuzzleRefusal() throws Exception {
        // continuous placement (mode 23): start and end; they come back after the memo view and after "#" saves
        input(10);
        input(1);
        assertEquals(23, get("mode"));
        assertSoftKeys("\u958b\u59cb", "\u7d42\u4e86");
        input(8);
        assertEquals(35, get("mode"));
        input(7);
        assertEquals(23, get("mode"));
        assertSoftKeys("\u958b\u59cb", "\u7d42\u4e86");
        answering(() -> input(19));
        assertSoftKeys("\u958b\u59cb", "\u7d42\u4e86");
        // a started puzzle stage refuses placing, and the field keeps its labels
        input(7);
        assertEquals(19, get("mode"));
        set("puzzleMode", true);
        set("gameProgress", 1);
        input(9);
        assertEquals(19, get("mode"));
        assertSoftKeys("\u958b\u59cb", "\uff92\uff86\uff6d\uff70");
    }

    private void assertSoftKeys(String left, String right) throws Exception {
        assertEquals(left, get("leftLabelText").toString());
        assertEquals(right, get("rightLabelText").toString());
    }

    /** OK on the cursor cell, then the unit-menu entry of command id, run. */
    private void menu(int id) throws Exception {
        set("mode", 19);
        input(1);
        int[] ids = (int[]) get("unitMenuActions");
        int index = 0;
        while (ids[index] != id) {
            index++;
        }
        assertEquals(true, index < (int) get("unitMenuSize"));
        set("unitMenuCursor", index);
        input(1);
    }
}
