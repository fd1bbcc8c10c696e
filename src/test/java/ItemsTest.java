import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ItemsTest {
    @Test
    public void equipmentDescribesUpgradesAndSurvivesASave() throws Exception {
        Equipment sword = Equipment.create(0);
        int attack = sword.getStat(1);
        // The attack is rolled in 8..12, so the test reads it instead of fixing it.
        assertTrue(attack >= 8 && attack <= 12);
        // -32768 is what getStat gives for a stat the item lacks.
        assertEquals(-32768, sword.getStat(2));
        assertTrue(sword.describe(0).startsWith("< 铁剑 >&品级:普通&攻击:" + attack + "&"));
        assertTrue(sword.describe(1).endsWith("------,寻常铁匠打的剑"));

        assertEquals(0, sword.levelUp());
        assertEquals(attack + 3, sword.getStat(1));
        // an absent stat becomes the added value
        assertEquals(1, sword.getStat(2));
        for (int i = 1; i < 5; i++) {
            sword.levelUp();
        }
        assertEquals(5, sword.getStat(23));
        assertEquals(1, sword.levelUp());
        // Five level-ups add 3 each, 15 in all; the sixth returns 1 and adds nothing.
        assertEquals(attack + 15, sword.getStat(1));

        sword.equipped = true;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The caller writes the id first; save leaves it out and create reads it back.
        out.writeShort(sword.id);
        sword.save(out);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        Equipment loaded = Equipment.create(in.readShort());
        loaded.load(in);
        assertEquals(sword.describe(0), loaded.describe(0));
        assertTrue(loaded.equipped);
        assertNull(Equipment.create(GameTables.goodsData.length));
    }

    @Test
    public void drugsDescribeTheirScriptAndClampTheirStock() {
        Equipment2 strength = Equipment2.createDrug(1);
        assertEquals("\"大力丸\";攻击+5;防御+2;效果持续时间10秒;", strength.toDescription());
        assertEquals("\"金钟罩\";一时刀枪不入;", Equipment2.createDrug(2).toDescription());
        assertEquals(1, strength.stock);
        // Stock stops at 9: from 1 only 8 of the 20 are added, and that count is returned.
        assertEquals(8, strength.addStock(20));
        assertEquals(9, strength.stock);
        assertEquals(-9, strength.addStock(-12));
        assertEquals(0, strength.stock);
        assertNull(Equipment2.createDrug(-1));
    }
}
