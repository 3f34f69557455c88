/*
 * Calls the game's own request methods (map download, news check, map list, net record, ranking)
 * by reflection against a local GameServer, and once with that server stopped. launch only creates
 * the activity, so no game thread runs and every call happens on the test thread. Expected values
 * are read from the same files under stubs/data that the server serves, so the checks follow the
 * data rather than fixed numbers.
 */
package jp.ralrerel.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubserver.GameServer;

/** The app's own request methods against the stand-in server (stubs/src) and without a server. */
public class ServerTest extends GameHarness {
    /**
     * Map sets as text; GameServer.mapSet turns one file into the bytes the app should end up
     * storing.
     */
    static final Path MAPS = Paths.get("stubs", "data", "maps");

    /** The activity created with no surface, so no game thread: the tests call the request methods themselves. */
    @Before
    @Override
    public void launch() throws Exception {
        // The server starts first and its address is put in the game.server system property before
        // the activity exists.
        server = new GameServer();
        System.setProperty("game.server", server.start());
        // Only create runs: no surface callbacks are given, unlike StartApp.launch, so the game
        // thread never starts.
        Robolectric.buildActivity(BoeiU.class).create();
        game = GameActivity.instance;
        // the working files the game thread creates before loading (GameActivity.run)
        AssetStreams.createZeroedFile("0", 343500);
        AssetStreams.createZeroedFile("1", 60500);
        AssetStreams.createZeroedFile("2", 18000);
    }

    @Test
    public void mapSetLandsInItsSlot() throws Exception {
        // Slot 0, set number 999901 and its name; success comes back as Boolean true.
        assertTrue((Boolean) call("downloadStageData", 0, 999901, "通常マップ初期"));
        byte[] expected = GameServer.mapSet(MAPS.resolve("999901.txt"));
        // Each of the ten stages takes 200 bytes of the set: stage 2, for example, is bytes 400 to
        // 599 and must equal readSaveSlot(2).
        for (int stage = 0; stage < 10; stage++) {
            assertArrayEquals(Arrays.copyOfRange(expected, stage * 200, stage * 200 + 200), (byte[]) call("readSaveSlot", stage));
        }
        // stage 1 as written in the text file: parsed into the stage tables
        Matcher first = Pattern.compile("stage funds=(\\d+).* hp=(\\d+)")
                .matcher(new String(Files.readAllBytes(MAPS.resolve("999901.txt")), StandardCharsets.UTF_8));
        assertTrue(first.find());
        assertEquals(Integer.parseInt(first.group(1)), call("initialMoney", 0));
        assertEquals(Integer.parseInt(first.group(2)), call("initialLives", 0));
        assertEquals(999901, ((int[]) get("mapNumbers"))[0]);
        assertEquals("通常マップ初期", ((String[]) get("mapNames"))[0]);
    }

    @Test
    public void newsLinesComeFromTheDataFile() throws Exception {
        assertTrue((Boolean) call("checkUpdate", false));
        String[] news = (String[]) get("newsLines");
        List<String> file = Files.readAllLines(Paths.get("stubs", "data", "news.txt"), StandardCharsets.UTF_8);
        // The first line not starting with # is split at its first space: the part after it must
        // be newsLines[0] and the part before it newsLines[1].
        String[] entry = file.stream().filter(l -> !l.startsWith("#")).findFirst().get().split(" ", 2);
        assertEquals(entry[1], news[0]);
        assertEquals(entry[0], news[1]);
        for (String line : news) {
            assertTrue(line.length() > 0);
        }
        // the exit screen (enterResultState) shows newsLines[messageIndex], its link is the next one
        assertSame(news, get("newsLines"));
        Calendar now = Calendar.getInstance();
        // The month is compared as year*100+month, with 1 added because Calendar.MONTH counts from
        // 0; for year Y and month M the value must exceed Y*100+M, so it lies in a later month.
        assertTrue((Integer) get("nextNewsMonth") > now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) + 1);
    }

    @Test
    public void mapListOffersTheExtraSet() throws Exception {
        // items and downloadNames are filled side by side, so one index gives a set's number and
        // its name.
        assertTrue((Boolean) call("loadSavedStage"));
        int index = -1;
        int[] ids = (int[]) get("items");
        // The loop keeps the last match; the set only needs to appear once.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == 201201) {
                index = i;
            }
        }
        assertTrue(index >= 0);
        String name = ((String[]) get("downloadNames"))[index];
        assertEquals("通常マップ3", name);
        assertTrue((Boolean) call("downloadStageData", 10, 201201, name));
        assertEquals(201201, ((int[]) get("mapNumbers"))[10]);
        byte[] expected = GameServer.mapSet(MAPS.resolve("201201.txt"));
        // Slot 10 takes save slots 100 to 109, so 109 is its tenth stage: 9 * 200 gives bytes 1800
        // to 1999 of the set.
        assertArrayEquals(Arrays.copyOfRange(expected, 1800, 2000), (byte[]) call("readSaveSlot", 109));
        // a set the server does not have
        assertFalse((Boolean) call("downloadStageData", 11, 123456, "なし"));
    }

    @Test
    public void netRecordAndRankingComeBack() throws Exception {
        // The first record of 15 leaves netRecord at -1; the second call, with 12, reports the 15
        // stored before it.
        assertTrue((Boolean) call("registerNetRecord", 15, 999901, 0));
        assertEquals(-1, get("netRecord"));
        assertTrue((Boolean) call("registerNetRecord", 12, 999901, 0));
        assertEquals(15, get("netRecord"));

        // ids is the rankingIds array itself, so what fetchRanking writes to [0] shows here
        // without reading the field again.
        int[] ids = (int[]) get("rankingIds");
        assertTrue((Boolean) call("fetchRanking", 5000, 0));
        int first = ids[0];
        assertEquals(1, get("configKind"));
        assertEquals(true, get("isBelowRankFlag"));
        assertTrue(first > 0);
        assertTrue((Boolean) call("submitRanking", 5000, get("configKind"), "上位コメント", 0));
        assertEquals("上位コメント", server.comment(first));

        // With the id cleared the next call makes a second entry, of 7000; lastIdleTime reads 2
        // after it.
        ids[0] = 0;
        assertTrue((Boolean) call("fetchRanking", 7000, 0));
        assertEquals(1, get("configKind"));
        assertEquals(2, get("lastIdleTime"));
        ids[0] = first;
        // -1 only views, under the first id put back: configKind turns 2, and fadeLevel and
        // effectLevel hold the two entries' scores, 7000 then 5000.
        assertTrue((Boolean) call("fetchRanking", -1, 0));
        assertEquals(2, get("configKind"));
        assertEquals(false, get("isBelowRankFlag"));
        assertEquals(7000, get("fadeLevel"));
        assertEquals(5000, get("effectLevel"));
    }

    @Test
    public void noServerFailsWithNetworkError() throws Exception {
        // Stopped before any call, so each request below finds no server.
        server.stop();
        assertFalse((Boolean) call("downloadStageData", 0, 999901, "通常マップ初期"));
        // The flag stays true after the later checkUpdate fails as well.
        assertEquals(true, get("networkError"));
        assertFalse((Boolean) call("checkUpdate", false));
        // the boot code (repaintAll, mode -2) shows its failure text on exactly this
        assertEquals(true, get("networkError"));
    }
}
