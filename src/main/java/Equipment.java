/*
 * Builds an equipment item from table rows and keeps 24 stat slots, where -32768 marks a slot the
 * item lacks. create fills the slots from GameTables.goodsData, describe renders the present ones
 * in the order ATTR_TABLE gives for the type in slot 0, levelUp adds upgrade rows until the grade
 * in slot 23 reaches 5, and save and load stream the changeable fields in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Equipment {
    public short id;
    public String name;
    public short rank;
    public boolean equipped;
    private int[] stats;
    public short[] extraStats = null;

    /**
     * Indexed by the type in stats[0], so that value must be 0 to 5; each row lists the stat slots
     * describe shows, in order.
     */
    public static final int[][] ATTR_TABLE = {
        new int[]{23, 1, 2, 6, 7, 3, 4},
        new int[]{23, 1, 8, 13, 14, 15, 3, 4},
        new int[]{23, 2, 10, 11, 12, 3, 4},
        new int[]{23, 1, 2, 5, 3, 4},
        new int[]{23, 1, 2, 6, 7, 3, 4},
        new int[]{23, 5, 6}
    };

    private Equipment() {}

    public static final Equipment create(int id) {
        // An invalid id prints a message and returns null.
        if (id >= 0 && id < GameTables.goodsData.length) {
            Equipment eq = new Equipment();
            eq.id = (short) id;
            eq.name = GameTables.weaponNames[id];
            eq.rank = -1;
            eq.stats = new int[24];
            // Each entry's length decides the slot: empty marks it absent, one value is fixed, two
            // give a random value in that range, and three at slot 22 become extraStats; rows must
            // not exceed 24 entries.
            for (int i = 0; i < GameTables.goodsData[eq.id].length; ++i) {
                switch (GameTables.goodsData[eq.id][i].length) {
                case 0:
                    eq.stats[i] = -32768;
                    break;
                case 1:
                    eq.stats[i] = GameTables.goodsData[id][i][0];
                    break;
                case 2:
                    eq.stats[i] = MathUtil.randomRange(GameTables.goodsData[id][i][0], GameTables.goodsData[id][i][1]);
                    break;
                case 3:
                    if (i == 22) {
                        eq.extraStats = new short[3];
                        System.arraycopy(GameTables.goodsData[id][i], 0, eq.extraStats, 0, eq.extraStats.length);
                    }
                    break;
                }
            }
            int baseType = eq.stats[0];
            // Items without their own extraStats take the first three values of weaponStats for
            // their base type, when that row exists.
            if (eq.extraStats == null && GameTables.weaponStats[baseType] != null) {
                eq.extraStats = new short[3];
                System.arraycopy(GameTables.weaponStats[eq.stats[0]], 0, eq.extraStats, 0, eq.extraStats.length);
            }
            // Grade always starts at 0.
            eq.stats[23] = 0;
            return eq;
        }
        System.out.println("error:Equip->ProduceEquip(int id):id is error!");
        return null;
    }

    public final String describe(int mode) {
        String sep = ",";
        // Mode 0 joins parts with & and every other mode with a comma.
        if (mode == 0) {
            sep = "&";
        }
        int type = getStat(0);
        String result = "< " + GameTables.weaponNames[id] + " >" + sep;
        for (int j = 0,k = 0; j < ATTR_TABLE[type].length; j++) {
            k = ATTR_TABLE[type][j];
            // Absent slots are skipped; slots 13 to 15 print with their chance from slots 16 to
            // 18, and slot 23 prints its grade name.
            if (stats[k] != -32768) {
                switch (ATTR_TABLE[type][j]) {
                case 13:
                    result = result + stats[16] + "%的概率附加" + stats[13] + "级冰伤害" + sep;
                    break;

                case 14:
                    result = result + stats[17] + "%的概率附加" + stats[14] + "级毒伤害" + sep;
                    break;

                case 15:
                    result = result + stats[18] + "%的概率附加" + stats[15] + "级晕伤害" + sep;
                    break;

                case 23:
                    result = result + "品级:" + GameTables.gradeNames[stats[23]] + sep;
                    break;

                default:
                    result = result + GameTables.attributeNames[k] + ":" + stats[k] + sep;
                }
            }
        }
        result = result + "------" + sep;
        result = result + GameTables.weaponDescriptions[id];
        return result;
    }

    public final int getStat(int i) {
        // Out-of-range indices return the absent marker -32768 instead of throwing.
        if (i < 0 || i >= 24) {
            return -32768;
        }
        return stats[i];
    }

    public final void draw(Graphics g, int[] pos, boolean showMark) {
        // Frame is 256 plus stats[20]; an equipped item with showMark also gets a 3x3 green dot 2
        // pixels inside pos[1], pos[2].
        Renderer.drawFrame(g, 256 + getStat(20), pos);
        if (showMark && equipped) {
            g.setColor(65280);
            g.fillRect(pos[1] + 2, pos[2] + 2, 3, 3);
        }
    }

    public final int levelUp() {
        // Returns 1 without change at grade 5 or above, else 0 after upgrading.
        if (stats[23] >= 5) {
            return 1;
        }
        int upgradeId = getStat(21);
        for (int i = 0; i < GameTables.upgradeData[upgradeId].length; ++i) {
            if (GameTables.upgradeData[upgradeId][i].length != 0) {
                short addValue = GameTables.upgradeData[upgradeId][i][0];
                short index = GameTables.upgradeSlots[i];
                // An absent slot takes the bonus as its value instead of adding it to -32768.
                if (stats[index] == -32768) {
                    stats[index] = addValue;
                } else {
                    stats[index] += addValue;
                }
            }
        }
        stats[23]++;
        return 0;
    }

    public final void save(DataOutputStream stream) throws Exception {
        // Field order must match load; id and extraStats are not written.
        MathUtil.writeInts(stats, stream);
        stream.writeUTF(name);
        stream.writeShort(rank);
        stream.writeBoolean(equipped);
    }

    public final void load(DataInputStream stream) throws Exception {
        // Replaces the whole stats array with what the stream holds.
        stats = MathUtil.readInts(stream);
        name = stream.readUTF();
        rank = stream.readShort();
        equipped = stream.readBoolean();
    }
}
