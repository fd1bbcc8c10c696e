import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The hero: walks with the arrows, attacks with fire, and carries the bag and the gold.
 */
public final class Inventory extends Actor {
    public static final int BAG_SIZE = 8;

    public static final int MAX_GOLD = 99999;

    /** Drug effects last this many ticks a second. */
    private static final int TICKS_PER_SECOND = 15;

    public static Equipment[] items = new Equipment[BAG_SIZE];

    public static Equipment2[] drugs = new Equipment2[BAG_SIZE];

    public int gold;

    /** Sequences by state, then direction. */
    public static final short[][] FRAMES = {
        {0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2}, {0, 0, 1, 2}, {0, 0, 1, 2},
        {6, 6, 7, 8}, {9, 9, 10, 11}, {12, 12, 13, 14}, {15, 15, 16, 17}
    };

    /** Takes the hero's stats from its record, with an empty bag. */
    public final void init() {
        // Slot 4 is current HP and 5 its maximum. Slot 8 is attack and 9 defence, as bonus,
        // useDrug and Hud use them.
        stats = new int[33];
        stats[2] = attrs[16];
        stats[8] = attrs[23];
        stats[9] = attrs[24];
        stats[29] = attrs[25];
        stats[4] = stats[5] = attrs[44];
        gold = attrs[34];
        // The bag arrays are static, so init empties the one bag that every hero shares.
        items = new Equipment[BAG_SIZE];
        drugs = new Equipment2[BAG_SIZE];
    }

    public final void setFrame() {
        super.setFrame(FRAMES[attrs[3]][attrs[15]]);
    }

    /** Drug effects run out, then the state's handler. */
    public final boolean handleState() {
        for (int i = 0; i < BAG_SIZE; i++) {
            Equipment2 drug = drugs[i];
            // Only running effects count down. Afterwards turns is -1, so applyEffect runs once
            // per use.
            if (drug != null && drug.turns > 0 && --drug.turns == 0) {
                drug.applyEffect();
                drug.turns = -1;
                drug.slot = -1;
                // A drug with stock left keeps its place for the next use.
                if (drug.stock == 0) {
                    drugs[i] = null;
                }
            }
        }
        return super.handleState();
    }

    public final void tickIdle() {
        control();
    }

    public final void tickMove() {
        control();
    }

    /** Fire attacks; a held arrow turns and walks that way; no key stands. */
    private void control() {
        // FIRE wins over a held arrow. The press is consumed even when the cooldown blocks the
        // attack.
        if (input.consume(Keys.FIRE)) {
            if (attackCooldown == 0) {
                setState((short) 5);
            }
            return;
        }
        // The first held arrow in ARROWS order wins: left, then right, up and down.
        for (int d = 0; d < 4; d++) {
            if (input.isHeld(Keys.ARROWS[d])) {
                if (attrs[15] != d) {
                    setDirection((short) d);
                }
                if (attrs[3] != 1) {
                    setState((short) 1);
                }
                move(d);
                return;
            }
        }
        if (attrs[3] != 0) {
            setState((short) 0);
        }
    }

    /** 0 when the item went into the bag, 1 when the bag is full. */
    public static final int addItem(Equipment item) {
        for (int i = 0; i < BAG_SIZE; i++) {
            if (items[i] == null) {
                items[i] = item;
                return 0;
            }
        }
        return 1;
    }

    /** 0 when the drug went in, stacked on one of its kind or in a free place; else 1. */
    public static final int addDrug(Equipment2 drug) {
        for (int i = 0; i < BAG_SIZE; i++) {
            // The first place with the same drugId decides. The result follows addStock alone, and
            // no free place is tried after a match.
            if (drugs[i] != null && drugs[i].drugId == drug.drugId) {
                return drugs[i].addStock(drug.stock) > 0 ? 0 : 1;
            }
        }
        for (int i = 0; i < BAG_SIZE; i++) {
            if (drugs[i] == null) {
                drugs[i] = drug;
                return 0;
            }
        }
        return 1;
    }

    public final boolean addGold(int amount) {
        // Refuses the whole amount rather than capping it: at 99990, adding 20 fails and the gold
        // stays.
        if (gold + amount > MAX_GOLD) {
            return false;
        }
        gold += amount;
        return true;
    }

    /** Adds (sign 1) or takes off (sign -1) an item's attack and defence. */
    private void bonus(Equipment item, int sign) {
        // A stat of -32768 is skipped and never changes attack or defence.
        if (item.getStat(1) != -32768) {
            stats[8] += sign * item.getStat(1);
        }
        if (item.getStat(2) != -32768) {
            stats[9] += sign * item.getStat(2);
        }
    }

    /** Puts on or takes off an item; putting one on takes off the other of its type. */
    public final void equip(int index) {
        Equipment item = items[index];
        if (item.equipped) {
            item.equipped = false;
            bonus(item, -1);
            return;
        }
        // Same type means the same slot 0. Each item of that type still worn gives back its bonus
        // before the new one goes on.
        for (int i = 0; i < BAG_SIZE; i++) {
            if (items[i] != null && items[i].equipped && items[i].getStat(0) == item.getStat(0)) {
                items[i].equipped = false;
                bonus(items[i], -1);
            }
        }
        item.equipped = true;
        bonus(item, 1);
    }

    /** Upgrades an item; says so when it is at the top grade. */
    public final void upgrade(int index) {
        Equipment item = items[index];
        // The old bonus comes off before levelUp and the new one goes on after it, so stats 8 and
        // 9 follow the changed stats.
        if (item.equipped) {
            bonus(item, -1);
        }
        if (item.levelUp() != 0) {
            showMessage(-1, "已是最高品级");
        } else {
            showMessage(0, GameTables.gradeNames[item.getStat(23)]);
        }
        if (item.equipped) {
            bonus(item, 1);
        }
    }

    /**
     * Uses one of a drug, unless one is still working: script 0 heals at once and adds its stats
     * for its seconds, script 1 makes the hero invincible for them; applyEffect ends either.
     */
    public final void useDrug(int index) {
        Equipment2 drug = drugs[index];
        // While one works, || skips addStock, so no stock is taken. A 0 from addStock also stops
        // the use.
        if (drug.turns > 0 || drug.addStock(-1) == 0) {
            return;
        }
        if (drug.getEffectValue(0) == 1) {
            setFlag(4096);
        } else {
            stats[4] = Math.min(stats[5], stats[4] + drug.getEffectValue(4));
            for (int i = 0; i < GameTables.itemCategories.length; i++) {
                if (GameTables.itemCategories[i] != -1) {
                    stats[GameTables.itemCategories[i]] += drug.getEffectValue(i);
                }
            }
        }
        // Seconds become ticks, counted down in handleState: 10 seconds give 150.
        drug.turns = (short) (drug.getEffectValue(8) * TICKS_PER_SECOND);
        drug.slot = (byte) index;
        // A drug of 0 seconds ends at once, so applyEffect still runs exactly once.
        if (drug.turns <= 0) {
            drug.applyEffect();
            drug.turns = -1;
            drug.slot = -1;
        }
        // A working last drug keeps its place until handleState ends it.
        if (drug.stock == 0 && drug.turns < 0) {
            drugs[index] = null;
        }
    }

    /** The record and stats, then the gold and the bag: each item's id, then its own save. */
    public final void writeState(DataOutputStream out) throws Exception {
        super.writeState(out);
        out.writeInt(gold);
        for (int i = 0; i < BAG_SIZE; i++) {
            // -1 marks an empty place. readState reads the same order back.
            out.writeShort(items[i] == null ? -1 : items[i].id);
            if (items[i] != null) {
                items[i].save(out);
            }
        }
        for (int i = 0; i < BAG_SIZE; i++) {
            out.writeShort(drugs[i] == null ? -1 : drugs[i].drugId);
            if (drugs[i] != null) {
                drugs[i].save(out);
            }
        }
    }

    public final void readState(DataInputStream in) throws Exception {
        super.readState(in);
        gold = in.readInt();
        for (int i = 0; i < BAG_SIZE; i++) {
            short id = in.readShort();
            // A negative id means an empty place. Any other id is rebuilt and then reads its own
            // save.
            items[i] = id < 0 ? null : Equipment.create(id);
            if (items[i] != null) {
                items[i].load(in);
            }
        }
        for (int i = 0; i < BAG_SIZE; i++) {
            short id = in.readShort();
            drugs[i] = id < 0 ? null : Equipment2.createDrug(id);
            if (drugs[i] != null) {
                drugs[i].load(in);
            }
        }
    }
}
