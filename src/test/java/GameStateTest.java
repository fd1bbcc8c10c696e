import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
        for (int k = 0; k < kinds.length; k++) {
            World.find(kinds[k].asSubclass(Actor.class), -1);
        }
        World.find(Monster.class, 1);
        World.find(PlayerUnit.class, 1);
        World.find(Wanderer.class, 2);
    }

    @Test
    public void aHeldArrowWalksTheHeroUntilAWall() {
        Inventory hero = GameState.hero;
        World.place(hero, 5 * 16, 3 * 16 + 15, 0);
        int x = hero.getPosX();
        Actor.input.press(Keys.LEFT);
        World.steps(3);
        assertEquals(1, hero.attrs[3]);
        assertTrue(hero.getPosX() < x);
        World.steps(60);
        // the wall is the map's first column
        assertTrue(hero.getPosX() >= 16);
        int stopped = hero.getPosX();
        World.steps(5);
        assertEquals(stopped, hero.getPosX());
        Actor.input.release(Keys.LEFT);
        World.steps(2);
        assertEquals(0, hero.attrs[3]);
    }
}
