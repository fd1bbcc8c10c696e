import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class KindsTest {
    private Inventory hero;

    @Before
    public void load() throws Exception {
        World.load();
        hero = GameState.hero;
    }

    /** Steps until the owner has a bullet in flight; that bullet. */
    private static Bullet bulletOf(Actor owner, int maxSteps) {
        // The pool is checked before each step, so a bullet already in flight comes back without
        // stepping, and one fired by the last step is not seen; null after maxSteps steps.
        for (int t = 0; t < maxSteps; t++) {
            for (int k = 0; k < Bullet.POOL.length; k++) {
                if (Bullet.POOL[k].state[0] >= 0 && Bullet.POOL[k].owner == owner) {
                    return Bullet.POOL[k];
                }
            }
            GameState.step();
        }
        return null;
    }

    private static int pickups() {
        int n = 0;
        for (int i = 0; i < GameState.slots.length; i++) {
            n += GameState.slots[i] == null ? 0 : 1;
        }
        return n;
    }

    @Test
    public void aMonsterSplitsOnlyAfterLosingAFifthOfItsHp() {
        Monster monster = World.find(Monster.class, 0);
        World.place(hero, 170, 200, 1);
        World.place(monster, 190, 200, 0);
        monster.stats[30] = 0;
        monster.waitTicks = 100;
        int count = GameState.actors.length;
        Actor.input.press(Keys.FIRE);
        World.steps(20);
        // 11 of 60 is under a fifth
        assertEquals(count, GameState.actors.length);
        // place() puts it back at 190 after the push-back, so the second swing is in reach again.
        World.place(monster, 190, 200, 0);
        Actor.input.press(Keys.FIRE);
        World.steps(40);
        // A second 11 makes 22 lost, past a fifth (12) of 60, so one clone is appended.
        assertEquals(count + 1, GameState.actors.length);
        Actor clone = GameState.actors[count];
        assertTrue(clone instanceof Monster);
        assertEquals(monster.stats[4], clone.stats[4]);
        // 60 - 11 - 11 = 38, and the clone carries the same HP.
        assertEquals(38, clone.stats[4]);
    }

    @Test
    public void aPlayerUnitChasesAndStrikesTheHero() {
        PlayerUnit unit = World.find(PlayerUnit.class, 0);
        World.place(hero, 170, 200, 1);
        World.place(unit, 230, 200, 0);
        // Stops at the first HP change, so exactly one strike is counted: 100 less 5.
        for (int t = 0; t < 80 && hero.stats[4] == 100; t++) {
            GameState.step();
        }
        assertTrue(unit.getPosX() < 230);
        assertEquals(100 - (7 - 2), hero.stats[4]);
    }

    @Test
    public void aPlayerUnitOfMode1PlaysTheHurtOfTheHitsType() {
        PlayerUnit unit = World.find(PlayerUnit.class, 1);
        World.place(hero, 200, 170, 3);
        World.place(unit, 200, 200, 2);
        unit.params[30] = 0;
        unit.waitTimer = 100;
        // the hero's downward swing knocks down: hurt type 2
        Actor.input.press(Keys.FIRE);
        World.steps(5);
        assertEquals(6, unit.attrs[3]);
        assertEquals(2, unit.hurtType);
        assertEquals(16, unit.attrs[7]);
    }

    @Test
    public void anArchersSecondAttackShakesTheScreen() {
        ArcherUnit archer = World.find(ArcherUnit.class, -1);
        World.place(hero, 170, 200, 1);
        World.place(archer, 190, 200, 0);
        archer.params[28] = 100;
        GameState.shakeTicks = 0;
        // Ends at the first step that shakes, so attackKind is read from the attack that did it.
        for (int t = 0; t < 60 && GameState.shakeTicks == 0; t++) {
            GameState.step();
        }
        assertEquals(1, archer.attackKind);
        assertTrue(GameState.shakeTicks > 0);
    }

    @Test
    public void infantryLobsAtWhereTheHeroStood() {
        Infantry infantry = World.find(Infantry.class, -1);
        World.place(hero, 150, 300, 1);
        World.place(infantry, 200, 300, 0);
        infantry.stats[28] = 0;
        // The hero stays put, so the bomb must carry its placed 150, 300.
        Bullet bomb = bulletOf(infantry, 60);
        assertNotNull(bomb);
        assertEquals(150, bomb.state[6]);
        assertEquals(300, bomb.state[7]);
    }

    @Test
    public void aScoutDropsFallingBulletsThatSpareItAndTheHerosSwingHurtsIt() {
        Scout scout = World.find(Scout.class, -1);
        World.place(hero, 200, 280, 1);
        World.place(scout, 200, 180, 0);
        Bullet drop = bulletOf(scout, 60);
        assertNotNull(drop);
        int y = drop.state[7];
        Bullet.updateAll();
        // Each update drops it 15 px.
        assertEquals(y + 15, drop.state[7]);
        // Its own bullet does not hit it, and its HP stays 30.
        assertFalse(scout.tryHitBullet(drop));
        assertEquals(30, scout.stats[4]);

        World.place(hero, 170, 180, 1);
        World.place(scout, 190, 180, 0);
        scout.waitTicks = 100;
        Actor.input.press(Keys.FIRE);
        World.steps(5);
        assertEquals(6, scout.attrs[3]);
        assertTrue(scout.stats[4] < 30);
    }

    @Test
    public void aPlayerUnit2ShootsArrowsTheWayItFaces() {
        PlayerUnit2 shooter = World.find(PlayerUnit2.class, -1);
        World.place(hero, 200, 200, 1);
        World.place(shooter, 250, 200, 0);
        shooter.frameMap[28] = 0;
        Bullet arrow = bulletOf(shooter, 60);
        assertNotNull(arrow);
        // it flew one step in the tick that shot it
        int x = shooter.getPosX() - 16 - 10;
        assertEquals(x, arrow.state[6]);
        Bullet.updateAll();
        assertEquals(x - 10, arrow.state[6]);

        // shooting up, its arrow sets off inside its own body and is not taken for a hit
        World.place(hero, 250, 120, 0);
        World.place(shooter, 250, 200, 2);
        shooter.skillTimer = 0;
        shooter.frameMap[30] = 100;
        // Checked every step, not only at the end, so a state 7 that lasts one step is caught.
        for (int t = 0; t < 20; t++) {
            GameState.step();
            assertTrue(shooter.attrs[3] != 7);
        }
    }

    @Test
    public void aDriftingWandererWrapsAroundTheMap() throws Exception {
        Wanderer cloud = World.find(Wanderer.class, 2);
        // posX is private, so it is set through reflection.
        Field posX = Wanderer.class.getDeclaredField("posX");
        posX.setAccessible(true);
        // Nine px past the right edge; two steps later it is at -10.
        posX.setInt(cloud, Tiles.mapWidth() + 9);
        World.steps(2);
        assertEquals(-10, posX.getInt(cloud));
    }

    @Test
    public void aTouchedWandererFliesOffAndComesBackOutOfView() {
        Wanderer bird = World.find(Wanderer.class, 0);
        // The view is set here so the test decides what is in view.
        GameState.viewRect = new short[] {0, 0, 176, 208};
        World.place(hero, bird.getPosX(), bird.getPosY(), 0);
        World.steps(1);
        assertEquals(1, bird.attrs[3]);
        assertEquals(100, bird.attrs[4]);
        World.place(hero, 100, 100, 0);
        for (int t = 0; t < 100 && bird.attrs[3] == 1; t++) {
            GameState.step();
        }
        assertEquals(6, bird.attrs[3]);
        assertFalse(bird.hasFlag(16));
        // It stays 6 while the view still holds it.
        World.steps(5);
        assertEquals(6, bird.attrs[3]);
        // Moving the view off it is what brings it back to state 0.
        GameState.viewRect = new short[] {300, 200, 176, 208};
        World.steps(1);
        assertEquals(0, bird.attrs[3]);
        assertTrue(bird.hasFlag(16));
        assertEquals(50, bird.attrs[4]);
    }

    @Test
    public void grassStirsWhenTheHeroWalksThrough() {
        Wanderer grass = World.find(Wanderer.class, 1);
        World.place(hero, grass.getPosX() - 4, grass.getPosY(), 1);
        // Standing next to it does not stir it; walking right does.
        World.steps(2);
        assertEquals(0, grass.attrs[3]);
        Actor.input.press(Keys.RIGHT);
        World.steps(2);
        assertEquals(1, grass.attrs[3]);
    }

    @Test
    public void aFreeChestOpensToFireAndDrops() {
        Trap chest = World.find(Trap.class, 0);
        World.place(hero, chest.getPosX(), chest.getPosY() + 16, 2);
        Actor.input.press(Keys.FIRE);
        World.steps(3);
        assertEquals(2, chest.attrs[3]);
        assertEquals(0, hero.attrs[3]);
        assertEquals(3, pickups());
    }

    @Test
    public void aCostlyChestOpensOnlyWithEnoughGold() {
        // This test needs actors[2] to be the chest that costs 30.
        Trap chest = (Trap) GameState.actors[2];
        assertEquals(30, chest.attrs[23]);
        World.place(hero, chest.getPosX() - 16, chest.getPosY(), 1);
        Actor.input.press(Keys.FIRE);
        World.steps(3);
        assertEquals(0, chest.attrs[3]);
        // 20 gold is short of 30, so nothing is spent.
        assertEquals(20, hero.gold);
        hero.gold = 45;
        Actor.input.press(Keys.FIRE);
        World.steps(3);
        assertEquals(2, chest.attrs[3]);
        // 45 - 30 = 15.
        assertEquals(15, hero.gold);
    }

    @Test
    public void aCrateBreaksWhenHitAndDrops() {
        Trap crate = World.find(Trap.class, 1);
        World.place(hero, crate.getPosX() - 16, crate.getPosY(), 1);
        Actor.input.press(Keys.FIRE);
        World.steps(6);
        // out of reach of the pickups
        World.place(hero, 60, 60, 0);
        // Steps left for the crate to break and drop its pickups.
        World.steps(20);
        assertTrue(crate.hasFlag(128));
        assertEquals(2, pickups());
    }

    @Test
    public void aSlainMonsterDropsItsPickupsAndTakesNoMoreHits() {
        Monster monster = World.find(Monster.class, 0);
        World.place(hero, 170, 200, 1);
        World.place(monster, 190, 200, 0);
        monster.stats[30] = 0;
        // 1 HP, so the swing kills it.
        monster.stats[4] = 1;
        monster.props[31] = 100;
        Actor.input.press(Keys.FIRE);
        World.steps(6);
        World.place(hero, 60, 60, 0);
        World.steps(30);
        assertTrue(monster.hasFlag(128));
        assertEquals(3, pickups());
        assertFalse(monster.canTargetUnit(hero));

        // with every pickup slot taken, the next death drops nothing
        while (GameState.freeSlot() >= 0) {
            // Runs until freeSlot() gives a negative index, that is, every slot is taken.
            Pickup.create((byte) 2, 1);
        }
        Monster other = World.find(Monster.class, 1);
        other.props[31] = 100;
        // Sent straight into state 8, with no swing.
        other.setState((short) 8);
        World.steps(30);
        assertTrue(other.hasFlag(128));
        // Still only the filled slots: the death added no pickup.
        assertEquals(GameState.slots.length, pickups());
    }

    @Test
    public void walkingIntoAnAreaSelectsItsButton() {
        // The first step already selects the button of the start area.
        World.steps(1);
        assertEquals("青石镇", GameState.selectedInfo);
        Actor first = GameState.selected;
        World.place(hero, 300, 100, 1);
        World.steps(1);
        assertEquals("落霞谷", GameState.selectedInfo);
        assertSame(GameState.actors[8], GameState.selected);
        // The button left behind gets its slot cleared to -1.
        assertEquals(-1, first.selectionSlot);
    }
}
