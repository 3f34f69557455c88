/*
 * Checks that every image and data file name the game uses resolves through
 * ImageResolver.resolveImageId to a packaged resource id, under Robolectric with native graphics
 * so images really decode. Each image must decode to a bitmap with width and height above zero.
 * Each data file must give at least one byte, and each .mld file must also open as a file
 * descriptor. An unknown name must resolve to -1.
 */
package jp.ralrerel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Every name the resolvers map reaches a resource of the aapt build: images decode, data opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcesTest {
    /**
     * Full file names with their extensions, since resolveImageId is handed the whole name; adding
     * one here makes the test require a resource for it.
     */
    static final String[] IMAGES = {
        "AndBase.png", "AndYBase1.png", "AndYBase2.png", "AndUp.png", "AndDown.png", "AndLeft.png",
        "AndRight.png", "AndYUp.png", "AndYDown.png", "AndYLeft.png", "AndYRight.png", "AndLabel2.png",
        "AndLabel3.png", "AndLabel4.png", "AndEnter.png", "AndYLabel2.png", "AndYEnter.png", "AndYMini.png",
        "AndType21.png", "AndType22.png", "AndType23.png", "AndMGames-i2x.png", "AndPlane-i2x.png",
        "AndSplash-i2x.png", "Baku.gif", "Cursor.gif", "DownArrow.gif", "Enemy.gif", "Enmaku.gif",
        "MapChip.gif", "MenuArrow.gif", "Number.gif", "NumberS.gif", "RightArrow.gif", "Title.gif",
        "Tower.gif", "UmiBase.gif", "BEBaku.gif", "BECursor.gif", "BEDownArrow.gif", "BEEnemy.gif",
        "BEIconMoco.gif", "BEMapChip.gif", "BEMenuArrow.gif", "BENumber.gif", "BENumberS.gif",
        "BETitle.gif", "BETower.gif", "BERightArrow.gif"};
    /**
     * Sound (.mld) and stage (.bin) files also go through resolveImageId, so this one resolver
     * covers images and data alike.
     */
    static final String[] DATA = {
        "Hit.mld", "Main.mld", "BEHit.mld", "BEMain.mld", "BEBoeiStage1.bin", "BEBoeiStage11.bin",
        "BEBoeiStage2.bin", "BEBoeiStage3.bin", "BEBoeiBunki.bin", "BEBoeiHage.bin", "BEBoeiPlane.bin"};

    @Test
    public void everyImageNameDecodes() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (String name : IMAGES) {
            // -1 is the not-found result, as the Missing.gif check shows; the name is the
            // assertion message, so a failure points at the file.
            int id = ImageResolver.resolveImageId(name);
            assertNotEquals(name, -1, id);
            // NATIVE graphics mode makes decodeResource decode the real bytes, so a file that is
            // not a readable image gives null here.
            Bitmap bitmap = BitmapFactory.decodeResource(res, id);
            assertNotNull(name, bitmap);
            assertTrue(name, bitmap.getWidth() > 0 && bitmap.getHeight() > 0);
        }
    }

    @Test
    public void everyDataNameOpens() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (String name : DATA) {
            int id = ImageResolver.resolveImageId(name);
            assertNotEquals(name, -1, id);
            // Reading one byte proves the raw resource opens and is not empty; try-with-resources
            // closes the stream on each pass.
            try (InputStream in = res.openRawResource(id)) {
                assertTrue(name, in.read() >= 0);
            }
            if (name.endsWith(".mld")) {
                // SoundClip plays them through a file descriptor: they must be stored uncompressed
                assertNotNull(name, res.openRawResourceFd(id));
            }
        }
        // A name with no resource must come back as -1, not as some other id.
        assertEquals(-1, ImageResolver.resolveImageId("Missing.gif"));
    }
}
