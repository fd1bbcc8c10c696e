import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class BagTest {
    private Inventory hero;

    @Before
    public void load() throws Exception {
        World.load();
        hero = GameState.hero;
        World.place(hero, 100, 300, 0);
    }

    /** A pickup that has flown out and landed at the hero's feet. */
    private Pickup landed(int type, int id) {
        Pickup pickup = Pickup.create((byte) type, id);
        World.steps(6);
        pickup.setPosition(hero.attrs[8], hero.attrs[9]);
        return pickup;
    }

    private void key(int gameAction) {
        // Press and release together leave a pending press but nothing held.
        CMIDlet.currentScreen.keyPressed(CMIDlet.currentScreen.getKeyCode(gameAction));
        CMIDlet.currentScreen.keyReleased(CMIDlet.currentScreen.getKeyCode(gameAction));
    }

    @Test
    public void theHeroCollectsEquipmentDrugsAndGold() {
        landed(0, 0);
        landed(1, 1);
        landed(2, 25);
        landed(1, 1);
        World.steps(1);
        assertEquals(0, Inventory.items[0].id);
        assertEquals(1, Inventory.drugs[0].drugId);
        assertEquals(2, Inventory.drugs[0].stock);
        assertNull(Inventory.drugs[1]);
        assertEquals(20 + 25, hero.gold);
        // Every collected pickup gives up its slot.
        for (int i = 0; i < GameState.slots.length; i++) {
            assertNull(GameState.slots[i]);
        }
    }

    @Test
    public void aFullBagLeavesThePickupWhereItLies() {
        // Fills every place so the sword cannot go in.
        for (int i = 0; i < Inventory.BAG_SIZE; i++) {
            assertEquals(0, Inventory.addItem(Equipment.create(1)));
        }
        Pickup sword = landed(0, 0);
        World.steps(3);
        assertSame(sword, GameState.slots[sword.attrs[1]]);
        assertEquals(1, Inventory.items[Inventory.BAG_SIZE - 1].id);
        // 5 more would pass MAX_GOLD, so addGold refuses and the gold stays on the ground.
        hero.gold = Inventory.MAX_GOLD - 1;
        Pickup gold = landed(2, 5);
        World.steps(1);
        assertSame(gold, GameState.slots[gold.attrs[1]]);
    }

    @Test
    public void aDrugBoostsTheHeroForItsSecondsThenEnds() {
        Inventory.addDrug(Equipment2.createDrug(1));
        hero.useDrug(0);
        // Base attack 12 plus drug 1's 5, base defence 2 plus its 2.
        assertEquals(12 + 5, hero.stats[8]);
        assertEquals(2 + 2, hero.stats[9]);
        assertEquals(0, Inventory.drugs[0].slot);
        // one at a time
        Inventory.addDrug(Equipment2.createDrug(1));
        hero.useDrug(0);
        assertEquals(1, Inventory.drugs[0].stock);
        // 10 seconds at 15 ticks each.
        World.steps(10 * 15);
        assertEquals(12, hero.stats[8]);
        assertEquals(2, hero.stats[9]);
        assertEquals(-1, Inventory.drugs[0].slot);
    }

    @Test
    public void aGuardDrugMakesTheHeroInvincibleForItsSeconds() {
        Inventory.addDrug(Equipment2.createDrug(2));
        hero.useDrug(0);
        assertTrue(hero.hasFlag(4096));
        Monster monster = World.find(Monster.class, 0);
        assertFalse(hero.canTargetUnit(monster));
        // 8 seconds at 15 ticks each.
        World.steps(8 * 15);
        assertFalse(hero.hasFlag(4096));
        assertTrue(hero.canTargetUnit(monster));
        // the last one leaves the bag when it has worn off
        assertNull(Inventory.drugs[0]);
    }

    @Test
    public void theBagKeysEquipAndUpgradeAndEquipmentCountsInTheSwing() {
        Equipment sword = Equipment.create(0);
        Inventory.addItem(sword);
        CMIDlet.currentScreen.keyPressed(Canvas.KEY_NUM1);
        key(Canvas.FIRE);
        CMIDlet.currentScreen.keyPressed(Canvas.KEY_NUM3);
        CMIDlet.currentScreen.keyPressed(Canvas.KEY_NUM1);
        assertTrue(sword.equipped);
        // Grade 1 after one upgrade. The worn sword's new attack and defence reach stats 8 and 9.
        assertEquals(1, sword.getStat(23));
        assertEquals(12 + sword.getStat(1), hero.stats[8]);
        assertEquals(2 + sword.getStat(2), hero.stats[9]);

        Monster monster = World.find(Monster.class, 0);
        World.place(hero, 170, 200, 1);
        World.place(monster, 190, 200, 0);
        monster.stats[30] = 0;
        monster.waitTicks = 100;
        key(Canvas.FIRE);
        World.steps(9);
        // The swing takes the hero's attack less 1 from the monster's 60 HP.
        assertEquals(60 - (12 + sword.getStat(1) - 1), monster.stats[4]);

        CMIDlet.currentScreen.keyPressed(Canvas.KEY_NUM1);
        key(Canvas.FIRE);
        CMIDlet.currentScreen.keyPressed(Canvas.KEY_NUM1);
        assertFalse(sword.equipped);
        assertEquals(12, hero.stats[8]);
    }

    @Test
    public void theSaveThatShutdownWritesIsRestoredByLoad() throws Exception {
        Equipment sword = Equipment.create(4);
        Inventory.addItem(sword);
        hero.equip(0);
        Inventory.addDrug(Equipment2.createDrug(0));
        hero.gold = 77;
        Monster monster = World.find(Monster.class, 0);
        monster.setState((short) 8);
        World.steps(20);
        assertTrue(monster.hasFlag(128));
        // The finally block deletes the save so later tests start without one.
        try {
            GameState.shutdown();
            World.load();
            hero = GameState.hero;
            assertEquals(77, hero.gold);
            assertEquals(sword.describe(0), Inventory.items[0].describe(0));
            assertTrue(Inventory.items[0].equipped);
            assertEquals(12 + sword.getStat(1), hero.stats[8]);
            assertNotNull(Inventory.drugs[0]);
            assertEquals(100, hero.attrs[8]);
            assertTrue(World.find(Monster.class, 0).hasFlag(128));

            // leaving while the hero lies dead keeps that save
            monster = World.find(Monster.class, 1);
            // An attack this high lets the monster kill the hero within 20 steps.
            monster.stats[8] = 1000;
            assertTrue(hero.canTargetUnit(monster));
            World.steps(20);
            assertTrue(hero.hasFlag(128));
            GameState.shutdown();
            World.load();
            // The reload after death gives 100 HP and the 77 gold of the earlier save.
            assertEquals(100, GameState.hero.stats[4]);
            assertEquals(77, GameState.hero.gold);
        } finally {
            RecordStore.deleteRecordStore("save");
        }
    }
}
