import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class GameStateTest {
    @Before
    public void load() throws Exception {
        World.load();
    }

    @Test
    public void loadsTheHeroFirstAndEveryKind() {
        assertTrue(GameState.actors[0] instanceof Inventory);
        assertSame(GameState.hero, GameState.player);
        assertSame(GameState.actors, GameState.targets);
        Class<?>[] kinds = {Monster.class, PlayerUnit.class, ArcherUnit.class, Infantry.class,
            Scout.class, PlayerUnit2.class, Wanderer.class, Trap.class, MenuButton.class,
            EmptyActor.class};
        // World.find throws when nothing matches, so each call is itself the check.
        for (int k = 0; k < kinds.length; k++) {
            World.find(kinds[k].asSubclass(Actor.class), -1);
        }
        World.find(Monster.class, 1);
        World.find(PlayerUnit.class, 1);
        World.find(Wanderer.class, 2);
    }

    @Test
    public void anAnimationLoadsTheSameFromAStreamThatReadsAByteAtATime() throws Exception {
        // a phone's resource stream may hand out less than asked for in one read
        InputStream file = getClass().getResourceAsStream("/m6.bin");
        // One stream per byte: a SequenceInputStream read never crosses into the next stream, so
        // every multi-byte read returns a single byte and the loader must keep reading.
        Vector<InputStream> bytes = new Vector<InputStream>();
        for (int b = file.read(); b >= 0; b = file.read()) {
            bytes.add(new ByteArrayInputStream(new byte[] {(byte) b}));
        }
        TileMap map = TileMap.load(new DataInputStream(new SequenceInputStream(bytes.elements())));
        // The result must match maps[6] as the level loaded it.
        assertArrayEquals(TileMap.maps[6].frameCounts, map.frameCounts);
        assertArrayEquals(TileMap.maps[6].sequenceData, map.sequenceData);
    }

    @Test
    public void aPauseBeforeTheStartIsTaken() {
        GameState screen = CMIDlet.currentScreen;
        // Passes if pauseApp does not throw while there is no screen yet.
        CMIDlet.currentScreen = null;
        try {
            CMIDlet.instance.pauseApp();
        } finally {
            // Restored even on failure, since World.load starts the emulator again whenever
            // currentScreen is null.
            CMIDlet.currentScreen = screen;
        }
    }

    @Test
    public void aPartWhoseSpriteIsNoLayerIsNotDrawn() throws Exception {
        // one layer (sprite 0), one frame whose only part is of sprite 7
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Nothing is asserted: the test fails only if load or draw throws.
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {0, 1, 0, 0, 0, 0, 0});
        out.writeShort(1);
        out.writeInt(7 << 16);
        out.write(new byte[] {0, 1, 0, 0, 1});
        short[] rest = {0, 1, 1, 0, 0, 1};
        for (int i = 0; i < rest.length; i++) {
            out.writeShort(rest[i]);
        }
        out.write(new byte[] {0, 1});
        rest = new short[] {0, 2, 1, 1 << 10, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < rest.length; i++) {
            out.writeShort(rest[i]);
        }
        TileMap map = TileMap.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        map.draw(Image.createImage(16, 16).getGraphics(), 0, 0, 8, 8, false);
    }

    @Test
    public void aHeldArrowWalksTheHeroUntilAWall() {
        Inventory hero = GameState.hero;
        // Column 5 at 16 px a tile is x 80; y is the last pixel of row 3, 48 + 15 = 63.
        World.place(hero, 5 * 16, 3 * 16 + 15, 0);
        int x = hero.getPosX();
        Actor.input.press(Keys.LEFT);
        World.steps(3);
        assertEquals(1, hero.attrs[3]);
        assertTrue(hero.getPosX() < x);
        World.steps(60);
        // the wall is the map's first column
        assertTrue(hero.getPosX() >= 16);
        // Five more steps into the wall must not move the hero.
        int stopped = hero.getPosX();
        World.steps(5);
        assertEquals(stopped, hero.getPosX());
        Actor.input.release(Keys.LEFT);
        World.steps(2);
        assertEquals(0, hero.attrs[3]);
    }
}
