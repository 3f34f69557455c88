package jp.ralrerel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The older game's command menu during a stage (LV display, status, map memo, unit info, sell) and save/continue. */
public class OlderCommandsTest extends GameHarness {
    @Test
    public void commandMenuRunsLvDisplayStatusMemoUnitInfoAndSell() throws Exception {
        int[][] units = startStageWithUnit();
        // command rows: place one, place continuously, LV display, speed up, speed down, status, memo, save
        command(2);
        assertEquals(108, get("mode"));
        call("dispatchSubScreen");
        older(11);
        assertEquals(106, get("mode"));
        command(5);
        assertEquals(117, get("mode"));
        older(1);
        // the memo menu (121, not the sell dialog 115): "map save" yes keeps the units in flagGrid
        command(6);
        assertEquals(121, get("mode"));
        call("dispatchSubScreen");
        older(1);
        assertEquals(120, get("mode"));
        call("dispatchSubScreen");
        older(1);
        assertEquals(0x101, ((int[][]) get("flagGrid"))[5][5]);
        command(6);
        older(3);
        older(1);
        assertEquals(119, get("mode"));
        call("dispatchSubScreen");
        older(1);
        assertEquals(106, get("mode"));
        // a block has one LV: its unit menu rows are info and sell
        unitCommand(0);
        assertEquals(116, get("mode"));
        call("dispatchSubScreen");
        older(7);
        unitCommand(1);
        assertEquals(115, get("mode"));
        int price = (int) get("requiredGold");
        assertEquals((int) call("sumUnitValues", 1, 1) - (int) call("keyCost"), price);
        int gold = (int) get("gold");
        answering(() -> older(1));
        assertEquals(0, units[5][5] & 0xff);
        assertEquals(gold + price, get("gold"));
    }

    @Test
    public void savedStageContinuesAfterTheAppStartsAgain() throws Exception {
        startStageWithUnit();
        set("gold", 1234);
        set("countdown", 3);
        set("remainingFrames", 17);
        ((int[]) get("unitKind"))[0] = 1;
        ((int[]) get("cellX"))[0] = 5000;
        command(7);
        assertEquals(118, get("mode"));
        older(3);
        older(1);
        assertEquals(0, get("mode"));
        relaunch();
        toOlderTitle();
        assertTrue((boolean) get("hasSaveData"));
        toTitleItem(1);
        waitFor("mode", 106);
        stopLoop();
        assertEquals(0x24, ((int[][]) get("tileMap"))[10][0] >> 8);
        assertEquals(0x101, ((int[][]) get("altUnits"))[5][5]);
        assertEquals(1234, get("gold"));
        assertEquals(3, get("countdown"));
        assertEquals(17, get("remainingFrames"));
        assertEquals(1, ((int[]) get("unitKind"))[0]);
        assertEquals(5000, ((int[]) get("cellX"))[0]);
        assertTrue((boolean) get("paused"));
    }

    @Test
    public void theFirstStartAsksEvenWithAFactoryAndStopKeepsTheMenuKey() throws Exception {
        int[][] units = startStageWithUnit();
        // a factory is no enemy: with none on the field the first start asks (mode 107)
        units[6][6] = 12;
        call("countSpecialTiles");
        older(6);
        assertEquals(107, get("mode"));
        older(4);
        older(1);
        assertEquals(106, get("mode"));
        assertEquals(false, get("paused"));
        older(6);
        assertEquals(true, get("paused"));
        assertEquals("\u958b\u59cb", get("leftLabelText").toString());
        assertEquals("\uff92\uff86\uff6d\uff70", get("rightLabelText").toString());
    }

    @Test
    public void fieldKeysZeroSevenEightAndPoundRunTheirCommands() throws Exception {
        int[][] units = startStageWithUnit();
        units[5][5] = 0x104;
        // 0 memo read, 7 LV up and 8 unit info on the cursor's light tank
        int[][] keys = {{8, 119}, {15, 114}, {16, 116}};
        for (int[] key : keys) {
            older(key[0]);
            assertEquals(key[1], get("mode"));
            older(7);
            assertEquals(106, get("mode"));
        }
        // on an empty cell 7 and 8 open nothing
        set("cursorX", 0);
        older(15);
        older(16);
        assertEquals(106, get("mode"));
        // # saves and the stage goes on
        older(19);
        assertEquals(106, get("mode"));
        assertTrue((boolean) get("hasSaveData"));
    }

    // stage 1 started with the game thread stopped (hints marked seen), a block at LV 1 under the cursor
    private int[][] startStageWithUnit() throws Exception {
        startOlderStage(0);
        int[][] units = (int[][]) get("altUnits");
        units[5][5] = 0x101;
        set("cursorX", 5);
        set("cursorY", 5);
        return units;
    }

    // an action code handed to the older game's key dispatch
    private Object older(int action) {
        return call("handleGameScreenKey", action);
    }

    // the field's menu key opens the command menu; OK on row
    private void command(int row) throws Exception {
        older(7);
        assertEquals(111, get("mode"));
        set("altCommandCursor", row);
        older(1);
    }

    // OK on the cursor's unit opens its menu; OK on row
    private void unitCommand(int row) throws Exception {
        older(1);
        assertEquals(113, get("mode"));
        set("altCommandCursor", row);
        older(1);
    }
}
