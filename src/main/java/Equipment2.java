/*
 * Wraps one row of the item table as a consumable stack, with a factory that builds it from a
 * table index, an in-memory count clamped to 0..9, and text and icon rendering. The row's column 0
 * selects the effect kind, which drives both the description and applyEffect. applyEffect removes
 * the row's stat bonuses from the player, or ends a flag-based effect. save and load write and
 * read the same fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Equipment2 {
    public short drugId;
    public String drugName;
    public short stock; 
    public byte slot;
    public short turns; 
    
    /**
     * Parallel to effectLabels: effectTypes[i] is a table column and effectLabels[i] is the label
     * printed before that column's value.
     */
    public static final int[] effectTypes = new int[] {2, 3, 4, 5, 6, 7, 8};
    public static final String[] effectLabels = new String[] {
        "攻击+", 
        "防御+", 
        "HP回复", 
        "MP回复", 
        "经验值+", 
        "提升技能", 
        "效果持续时间"
    };

    private Equipment2() {}

    //工厂
    public static final Equipment2 createDrug(int index) {
        // Out-of-range indexes, negative ones included, print a message and return null, so
        // callers must check the result.
        if (index >= 0 && 
                index < GameTables.itemStats.length) {
            Equipment2 drug = new Equipment2();
            drug.drugId = (short) index;
            drug.drugName = GameTables.itemNames[index];
            // Column 9 of the row gives the starting count. Slot and turns start at -1, which draw
            // treats as not in a slot.
            drug.stock = GameTables.itemStats[index][9]; 
            drug.turns = -1; 
            drug.slot = -1; 
            return drug;
        }
        System.out.println("error:Drug->produceDrug(int id):id is error!");
        return null;
    }
    
    public final int getEffectValue(int attr) {
        // Columns outside 0..12 return Integer.MIN_VALUE, and applyEffect skips any column that
        // returns it.
        if (attr >= 0 && attr < 13) {
            return GameTables.itemStats[this.drugId][attr];
        }
        return Integer.MIN_VALUE; 
    }
    
    public final String toSaveString() {
        String text = "";
        text += GameTables.itemDescriptions[this.drugId] + ";";
        return text;
    }

    public final String toDescription() {
        String text = "\"" + this.drugName + "\";";
        int scriptId = getEffectValue(0);
        // Kind 0 lists every positive bonus, for example "攻击+15;" for column 2 equal to 15. Any
        // other kind prints the row's description text.
        if (scriptId == 0) {
            for (int i = 0; i < Equipment2.effectTypes.length; i++) {
                int attr = Equipment2.effectTypes[i];
                if (this.getEffectValue(attr) > 0) {
                    switch (attr) {
                    case 2: 
                    case 3: 
                    case 4: 
                    case 5: 
                    case 6: 
                        text += Equipment2.effectLabels[i];
                        text += this.getEffectValue(attr) + ";";
                        break;
                    case 7: 
                        text += Equipment2.effectLabels[i];
                        // Column 7 holds a skill index, so the skill's name is printed instead of
                        // the number.
                        text += GameTables.skillNames[getEffectValue(attr)][0] + ";";
                        break;
                    case 8: 
                        text += Equipment2.effectLabels[i];
                        text += this.getEffectValue(attr) + "秒;";
                        break;
                    }
                }
            }
        } else {
            text += GameTables.itemDescriptions[this.drugId] + ";";
        }
        return text;
    }

    public final int addStock(int count) {
        int oldStock = this.stock;
        // The count is clamped to 0..9 and the real change is returned. For example, stock 7 plus
        // 5 gives 12, stored as 9, and the method returns 2.
        short newStock = (short) (this.stock + count);
        if (newStock < 0) {
            newStock = 0;
        } else if (newStock > 9) {
            newStock = 9;
        }
        this.stock = newStock;
        return this.stock - oldStock;
    }

    public final void draw(Graphics g, int[] box, boolean showStock, boolean selected) {
        // box holds x, y, width and height at indexes 1 to 4. The icon id is 512 plus column 10.
        Renderer.drawIcon(g, 512 
                + this.getEffectValue(10), box);
        if (this.stock > 0 && showStock) {
            int[] r = new int[5];
            // The count goes in a 9x10 rectangle at the box's bottom-right corner.
            r[1] = box[1] + box[3] - 9;
            r[2] = box[2] + box[4] - 10;
            r[3] = 9;
            r[4] = 10;
            Renderer.drawText(g, String.valueOf(this.stock), 
                    r);
        }
        if (this.slot >= 0 && selected) {
            // A yellow (0xFFFF00) 3x3 dot marks an item that sits in a slot, drawn only when
            // selected is true.
            g.setColor(16776960);
            g.fillRect(box[1] + 2, box[2] + 2, 3, 3);
        }
    }

    public final void applyEffect() {
        int method = getEffectValue(0);
        switch (method) {
        case 1:
            GameState.player.clearFlag(4096);
            GameState.player.showMessage(0, "无敌效果结束");
            break;
        case 0:
            // Subtracts every column with a category that is not -1 from the matching player stat.
            // This removes the bonuses that kind 0 grants.
            for (int attr = 0; attr < GameTables.itemStats[this.drugId].length; attr++) {
                if (this.getEffectValue(attr) != Integer.MIN_VALUE) {
                    short id = GameTables.itemCategories[attr];
                    if (id != -1)
                        GameState.player.stats[id] -= getEffectValue(attr);
                }
            }
            break;
        }
    }

    public final void save(DataOutputStream d) throws Exception {
        // drugId is not written, so load keeps whatever drugId the object already has.
        d.writeUTF(this.drugName);
        d.writeShort(this.stock);
        d.writeByte(this.slot);
        d.writeShort(this.turns);
    }

    public final void load(DataInputStream d) throws Exception {
        this.drugName = d.readUTF();
        this.stock = d.readShort();
        this.slot = d.readByte();
        this.turns = d.readShort();
    }
}
