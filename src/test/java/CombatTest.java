import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class CombatTest {
    private Inventory hero;
    private Monster monster;

    @Before
    public void load() throws Exception {
        World.load();
        hero = GameState.hero;
        monster = World.find(Monster.class, 0);
        World.place(hero, 170, 200, 1);
        World.place(monster, 190, 200, 0);
        // The key stays pressed; World.load releases every key before the next test.
        monster.waitTicks = 100;
    }

    /** Fire, then steps until the hero's swing is over. */
    private void swing() {
        Actor.input.press(Keys.FIRE);
        World.steps(9);
    }

    @Test
    public void theHerosSwingHurtsAMonster() {
        // With 0 the swing lands; at 100, in the next test, the same swing is blocked and HP stays
        // 60.
        monster.stats[30] = 0;
        swing();
        // 60 less 11 leaves 49 HP.
        assertEquals(60 - (12 - 1), monster.stats[4]);
        assertEquals(6, monster.attrs[3]);
        // it turned to face the hero and is pushed back
        assertEquals(0, monster.attrs[15]);
        assertTrue(monster.getPosX() > 190);
    }

    @Test
    public void aMonsterFacingTheHeroBlocksAtFullChance() {
        monster.stats[30] = 100;
        swing();
        assertEquals(60, monster.stats[4]);
        assertEquals(7, monster.attrs[3]);
    }

    @Test
    public void aPoisonedHeroLosesHpUntilThePoisonWearsOff() {
        monster.stats[13] = 2;
        monster.stats[19] = 100;
        // statusFlags[1] is already set right after this call, before any step.
        assertTrue(hero.canTargetUnit(monster));
        assertTrue(hero.statusFlags[1]);
        int hp = hero.stats[4];
        // Far from the hero, so the HP lost next comes from the poison alone.
        World.place(monster, 400, 300, 0);
        // One HP every 15 steps, twice; the flag clears after the second and HP then holds.
        World.steps(15);
        assertEquals(hp - 1, hero.stats[4]);
        World.steps(15);
        assertEquals(hp - 2, hero.stats[4]);
        assertFalse(hero.statusFlags[1]);
        World.steps(15);
        assertEquals(hp - 2, hero.stats[4]);
    }

    @Test
    public void enemiesDoNotHitEachOther() {
        PlayerUnit other = World.find(PlayerUnit.class, 0);
        other.params[30] = 0;
        assertFalse(other.canTargetUnit(monster));
        assertEquals(40, other.params[4]);
    }

    @Test
    public void aBulletFliesHitsTheHeroAndEndsAtAWall() {
        PlayerUnit2 archer = World.find(PlayerUnit2.class, -1);
        Bullet toHero = Bullet.add("", 2 | 4, archer.attrs[6], 21, -1, 230, 190, 0, 0, 180, 10, 9,
                archer);
        Bullet.updateAll();
        // One update moves it 10 px, from 230 to 220; five more reach the hero at 170.
        assertEquals(220, toHero.state[6]);
        for (int i = 0; i < 5; i++) {
            Bullet.updateAll();
        }
        // 100 less 7 leaves 93 HP.
        assertEquals(100 - (9 - 2), hero.stats[4]);
        assertEquals(6, hero.attrs[3]);
        // state[0] of -1 marks the pool entry as free.
        assertEquals(-1, toHero.state[0]);

        Bullet toWall = Bullet.add("", 2 | 4, archer.attrs[6], 21, -1, 40, 60, 0, 0, 180, 10, 9,
                archer);
        for (int i = 0; i < 3; i++) {
            Bullet.updateAll();
        }
        assertEquals(-1, toWall.state[0]);
        assertEquals(0, Tiles.tileAt(toWall.state[6], toWall.state[7]));

        // it ended mid-animation; the next bullet in its place starts at the first frame
        Bullet next = Bullet.add("", 2 | 4, archer.attrs[6], 23, -1, 40, 60, 0, 0, 90, 10, 9,
                archer);
        // The add reuses the entry that ended, so its frame offsets must be reset here.
        assertSame(toWall, next);
        assertEquals(0, next.offset[0]);
        assertEquals(0, next.offset[1]);
    }
}
