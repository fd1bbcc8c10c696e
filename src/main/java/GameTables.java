/**
 * The item tables: equipment (goods), their upgrades, and drugs.
 */
public final class GameTables {
    /**
     * Slot 0 of each goodsData row equals its row index here, so type and id coincide for these
     * six items.
     */
    private GameTables() {
    }

    /** Names of the equipment stat slots that describe lists. */
    public static final String[] attributeNames = {
        "类型", "攻击", "防御", "重量", "耐久", "生命", "暴击", "命中", "速度", "", "闪避", "格挡",
        "反击", "冰", "毒", "晕", "冰率", "毒率", "晕率", "", "图标", "升级", "附加", "品级"
    };

    /**
     * Indexed by an item's slot 23, as Inventory.upgrade shows it after levelUp.
     */
    public static final String[] gradeNames = {"普通", "精良", "稀有", "史诗", "传说", "神器"};

    /**
     * Six names and six texts, one per goodsData row. Row 0's slot 21 is 0, so upgradeData row 0
     * adds 3 attack and 1 defence to it.
     */
    public static final String[] weaponNames = {"铁剑", "玄冰杖", "皮甲", "铁盔", "长枪", "玉戒"};

    public static final String[] weaponDescriptions = {
        "寻常铁匠打的剑", "杖头结着寒冰", "结实的皮甲", "护住头颅", "一丈长的枪", "温润的玉戒"
    };

    /** Per equipment type, the default extra stats when slot 22 gives none. */
    public static final short[][] weaponStats = {{1, 0, 0}, null, {0, 1, 0}, null, {1, 0, 0}, null};

    /**
     * Per equipment id, its 24 stat slots: {} absent, {v} fixed, {min, max} rolled, three values
     * at slot 22 the extra stats. Slot 0 is the type, 20 the icon, 21 the upgrade entry.
     */
    public static final short[][][] goodsData = {
        {{0}, {8, 12}, {}, {3}, {40}, {}, {5}, {80, 90}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
            {}, {}, {0}, {0}, {}, {0}},
        {{1}, {6}, {}, {2}, {30}, {}, {}, {}, {2}, {}, {}, {}, {}, {1}, {}, {}, {20}, {}, {}, {},
            {1}, {0}, {0, 2, 0}, {0}},
        {{2}, {}, {4, 6}, {5}, {50}, {}, {}, {}, {}, {}, {3}, {5}, {}, {}, {}, {}, {}, {}, {}, {},
            {2}, {1}, {}, {0}},
        {{3}, {1}, {3}, {2}, {30}, {20}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
            {3}, {1}, {}, {0}},
        {{4}, {10, 14}, {1}, {4}, {40}, {}, {3}, {70}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
            {}, {}, {4}, {0}, {}, {0}},
        {{5}, {}, {}, {}, {}, {30}, {2}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
            {5}, {2}, {}, {0}}
    };

    /** The stat slot that each column of an upgrade entry adds to. */
    public static final short[] upgradeSlots = {1, 2, 5, 6};

    /** Upgrade entries: per column of upgradeSlots, {} nothing or {value added}. */
    public static final short[][][] upgradeData = {
        {{3}, {1}, {}, {}},
        {{}, {3}, {10}, {}},
        {{}, {}, {15}, {1}}
    };

    /**
     * One per itemStats row. The first heals 30 HP at once. The second adds 5 attack and 2 defence
     * for 10 seconds, 150 ticks at 15 a second. The third makes the hero invincible for 8 seconds.
     */
    public static final String[] itemNames = {"金创药", "大力丸", "金钟罩"};

    public static final String[] itemDescriptions = {"治伤的药", "一时力大无穷", "一时刀枪不入"};

    /**
     * Per drug, 13 columns: 0 script (0 stats, 1 invincible), 1 price, 2 attack, 3 defence,
     * 4 HP, 5 MP, 6 experience, 7 skill, 8 seconds, 9 starting stock, 10 icon, 11, 12 unused.
     */
    public static final short[][] itemStats = {
        {0, 10, 0, 0, 30, 0, 0, 0, 0, 1, 0, 0, 0},
        {0, 30, 5, 2, 0, 0, 0, 0, 10, 1, 1, 0, 0},
        {1, 50, 0, 0, 0, 0, 0, 0, 8, 1, 2, 0, 0}
    };

    /** The hero's stat slot that each drug column adds to while it lasts; -1 none. */
    public static final short[] itemCategories = {-1, -1, 8, 9, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    /** Skill names that a drug's column 7 may name, with their texts. */
    public static final String[][] skillNames = {{"无"}, {"剑气", "剑气伤敌"}};

    public static final Equipment getGoods(int id) {
        return Equipment.create(id);
    }

    public static final Equipment2 getDrug(int id) {
        return Equipment2.createDrug(id);
    }
}
