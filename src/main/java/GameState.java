import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The screen and the world: loads the level, runs the game loop, draws it and takes the keys.
 */
public final class GameState extends Canvas implements Runnable {
    /** The hero, as an Actor and as the Inventory it is. */
    public static Actor player;
    /**
     * The same object as player: actors[0] after a load.
     */
    public static Inventory hero;

    /** The hero at 0, then the level's actors; targets is the same array. */
    public static Actor[] actors = new Actor[0];
    /**
     * Every reassignment sets both names, so they stay one array.
     */
    public static Actor[] targets = actors;

    /** Dynamic objects (pickups); slotIndices lists the slots in use order. */
    public static Actor[] slots = new Actor[24];
    public static int slotCount = slots.length;
    /**
     * Starts as 0, 1, 2 and so on; step updates the slots in this order.
     */
    public static int[] slotIndices = new int[slots.length];

    /** Per actor type; bit 1: bullets hit it. */
    public static byte[] flags = new byte[0];

    /** The map {x, y, w, h} and the view on it. */
    public static short[] bounds = new short[4];
    public static short[] viewRect = new short[4];
    public static int cameraX;
    public static int cameraY;

    /** defaults[1]: the pickups' animation map. */
    public static short[] defaults = new short[2];

    /** The cost and the chest of event 13. */
    public static int pendingCost;
    public static Actor pendingSource;

    /** The selected MenuButton and the area name that the HUD shows. */
    public static Actor selected;
    public static String selectedInfo = "";
    public static int selectedIndex = -1;

    private static final String RECORD_STORE = "save";
    private static final int TICK_MS = 66;
    private static final int BAG_KEY = KEY_NUM1;
    private static final int UPGRADE_KEY = KEY_NUM3;

    private static String[] areaNames = new String[0];
    private static volatile boolean running;
    /**
     * Starts true, so keys and ticks wait for the first load.
     */
    private static volatile boolean loading = true;
    private static boolean paused;
    static int shakeTicks;
    private static int deathTicks;
    private static boolean bagOpen;
    private static int cursor;

    static {
        for (int i = 0; i < slotIndices.length; i++) {
            slotIndices[i] = i;
        }
    }

    public GameState() {
        setFullScreenMode(true);
        LoadTask.setWorld(this);
        LoadTask.start("", "载入中", 0);
    }

    /** Reads the art, the animations and the level, restores the save, starts the loop. */
    public final void load() {
        loading = true;
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/level.bin"));
            int tileW = in.readShort();
            int tileH = in.readShort();
            int cols = in.readShort();
            int rows = in.readShort();
            byte[] ground = new byte[cols * rows];
            byte[] walls = new byte[cols * rows];
            in.readFully(ground);
            in.readFully(walls);
            Tiles.setMap(tileW, tileH, cols, rows, ground, walls);
            bounds = new short[] {0, 0, (short) (cols * tileW), (short) (rows * tileH)};
            // level.bin is read in this order: tile size, map size, ground and wall bytes,
            // sprites, maps, defaults, flags, area names, then the actors.
            TileMap.sprites = new Sprite[in.readShort()];
            for (int i = 0; i < TileMap.sprites.length; i++) {
                // Sprite i comes from /s<i>.png, and map i below from /m<i>.bin.
                TileMap.sprites[i] = new Sprite(Image.createImage("/s" + i + ".png"), in.readShort());
            }
            TileMap.maps = new TileMap[in.readShort()];
            for (int i = 0; i < TileMap.maps.length; i++) {
                TileMap.maps[i] = TileMap.load(new DataInputStream(
                        getClass().getResourceAsStream("/m" + i + ".bin")));
            }
            defaults = readShorts(in);
            flags = new byte[in.readShort()];
            in.readFully(flags);
            areaNames = new String[in.readShort()];
            for (int i = 0; i < areaNames.length; i++) {
                areaNames[i] = in.readUTF();
            }
            Actor[] list = new Actor[in.readShort()];
            for (int i = 0; i < list.length; i++) {
                list[i] = newActor(readShorts(in));
            }
            in.close();
            actors = targets = list;
            // The cast fails, and the load with it, unless record 0 is of type 0.
            player = hero = (Inventory) list[0];
            // A reload starts with no pickups, no selection and a fresh death count.
            slots = new Actor[slots.length];
            selected = null;
            selectedInfo = "";
            deathTicks = 0;
            for (int k = 0; k < Bullet.POOL.length; k++) {
                if (Bullet.POOL[k].state[0] >= 0) {
                    Bullet.POOL[k].state[5] = -1;
                    Bullet.POOL[k].tick();
                }
            }
            // Runs last, as it writes into the actors just built, by index.
            restoreSave();
        } catch (Exception e) {
            // Any failure stops the load with only the exception's text.
            throw new RuntimeException(e.toString());
        }
        Hud.refresh();
        loading = false;
        // Only the first load starts the loop thread; later loads reuse it.
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    private static short[] readShorts(DataInputStream in) throws Exception {
        short[] values = new short[in.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    /** The actor of the class that the record's type (attrs[0]) names, mode in attrs[2]. */
    private static Actor newActor(short[] record) {
        Actor actor;
        switch (record[0]) {
            case 0:
                actor = new Inventory();
                break;
            case 2:
                actor = new Monster(record[2]);
                break;
            case 3:
                actor = new PlayerUnit(record[2]);
                break;
            case 4:
                actor = new ArcherUnit();
                break;
            case 5:
                actor = new Infantry();
                break;
            case 6:
                actor = new Scout();
                break;
            case 7:
                actor = new PlayerUnit2();
                break;
            case 8:
                actor = new Wanderer(record[2]);
                break;
            case 9:
                actor = new Trap(record[2]);
                break;
            case 10:
                actor = new MenuButton(record[2]);
                break;
            default:
                actor = new EmptyActor();
        }
        // The record goes in before create, which joins the other names to it. setState comes
        // after, with the stats in place.
        actor.attrs = record;
        actor.setFlag(8 | 16);
        actor.create();
        actor.setState(record[3]);
        return actor;
    }

    /** A new actor from a copy of the record, added to the world in state 0. */
    public static final Actor cloneActor(Actor source) {
        // The copy has its own record, so changes to one actor's record leave the other's as it
        // was.
        short[] record = new short[source.attrs.length];
        System.arraycopy(source.attrs, 0, record, 0, record.length);
        record[3] = 0;
        Actor copy = newActor(record);
        Actor[] list = new Actor[actors.length + 1];
        System.arraycopy(actors, 0, list, 0, actors.length);
        list[actors.length] = copy;
        // step iterates a snapshot, so a clone added during a tick is first updated on the next.
        actors = targets = list;
        return copy;
    }

    /** The first free slot, or -1. */
    public static final int freeSlot() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Event 4: the screen shakes for value ms. */
    public static final void addEvent(int type, int value) {
        if (type == 4) {
            // 1000 ms gives 15 ticks (1000 / 66, rounded down). Other event types are ignored.
            shakeTicks = value / TICK_MS;
        }
    }

    /** Event 13: the hero pays pendingCost gold and pendingSource opens, or it is refused. */
    public static final void triggerEvent(byte event) {
        if (event == 13) {
            // Exactly pendingCost is enough.
            if (hero.gold >= pendingCost) {
                hero.gold -= pendingCost;
                hero.showMessage(0, "-" + pendingCost + "金");
                Actor.input.clear();
                pendingSource.setState((short) 8);
                pendingSource.setLayer((short) 50);
            } else {
                hero.showMessage(-1, "金钱不足" + pendingCost);
            }
        }
    }

    public static final String lookupInfo(int id) {
        return id >= 0 && id < areaNames.length ? areaNames[id] : "";
    }

    /** One tick of the world; the hero goes last, so that a chest sees fire first. */
    public static final void step() {
        Actor[] list = actors;
        for (int i = list.length - 1; i >= 0; i--) {
            list[i].update();
        }
        // Bullets move after all actors, then pickups in slotIndices order; empty slots are
        // skipped.
        Bullet.updateAll();
        for (int n = 0; n < slotCount; n++) {
            Actor slot = slots[slotIndices[n]];
            if (slot != null) {
                slot.update();
            }
        }
        if (shakeTicks > 0) {
            shakeTicks--;
        }
        // 45 ticks of 66 ms is about 3 s after death. The count passes 45 once, so the reload
        // starts once, and load resets it.
        if (hero.hasFlag(128) && ++deathTicks == 45) {
            LoadTask.start("", "载入中", 0);
        }
        Hud.refresh();
    }

    /** Keeps the hero in the middle of the view, inside the map. */
    private static void moveCamera(int w, int h) {
        // Clamped to the far edge first, then to 0, so a map narrower than the view keeps the
        // camera at 0. Example: hero x 500, view 240 and map 1000 give 380.
        cameraX = Math.max(0, Math.min(hero.attrs[8] - w / 2, bounds[2] - w));
        cameraY = Math.max(0, Math.min(hero.attrs[9] - h / 2, bounds[3] - h));
        viewRect = new short[] {(short) cameraX, (short) cameraY, (short) w, (short) h};
    }

    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            // While paused, loading or in the bag, the world stands still but the screen still
            // repaints.
            if (!loading && !paused && !bagOpen) {
                step();
                moveCamera(getWidth(), getHeight());
            }
            repaint();
            serviceRepaints();
            try {
                // Sleeps for the rest of a 66 ms tick, and at least 10 ms even when the tick
                // overran.
                Thread.sleep(Math.max(10, TICK_MS - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Stops the loop and saves the actors (the hero with its gold and bag); while the hero is
     * dead the last save stays, as the restart after a death would restore it.
     */
    public static final void shutdown() {
        running = false;
        // Checked after running is cleared, so the loop stops in every case.
        if (loading || hero.stats[4] == 0) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The format is the actor count, then for each actor its byte length and its bytes.
            out.writeShort(actors.length);
            for (int i = 0; i < actors.length; i++) {
                ByteArrayOutputStream one = new ByteArrayOutputStream();
                actors[i].save(new DataOutputStream(one));
                out.writeInt(one.size());
                out.write(one.toByteArray());
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                // The store holds one record, id 1.
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Each saved actor is restored into the level's actor at its index. */
    private static void restoreSave() throws Exception {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores gives null when the suite has no stores.
        for (int n = 0; names != null && n < names.length; n++) {
            if (names[n].equals(RECORD_STORE)) {
                RecordStore store = RecordStore.openRecordStore(RECORD_STORE, false);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                store.closeRecordStore();
                int count = in.readShort();
                for (int i = 0; i < count; i++) {
                    // Each actor's bytes are read whole, so one that restores less leaves the next
                    // intact. Saved actors past the level's count are read and dropped.
                    byte[] one = new byte[in.readInt()];
                    in.readFully(one);
                    if (i < actors.length) {
                        actors[i].restore(new DataInputStream(new ByteArrayInputStream(one)));
                    }
                }
            }
        }
    }

    public final void hideNotify() {
        paused = true;
    }

    public final void showNotify() {
        paused = false;
    }

    /** The key's bit in Actor.input: arrows, and fire (also the 5 key). */
    private int keyBit(int keyCode) {
        // Tested first, so 5 is fire whatever game action the device gives it.
        if (keyCode == KEY_NUM5) {
            return Keys.FIRE;
        }
        int action;
        try {
            // getGameAction throws for a code that is not a valid key; such codes give no bit.
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case LEFT:
                return Keys.LEFT;
            case RIGHT:
                return Keys.RIGHT;
            case UP:
                return Keys.UP;
            case DOWN:
                return Keys.DOWN;
            case FIRE:
                return Keys.FIRE;
        }
        return 0;
    }

    public final void keyPressed(int keyCode) {
        if (loading) {
            return;
        }
        if (keyCode == BAG_KEY) {
            // Held keys are dropped on each toggle, so nothing keeps moving behind the bag.
            bagOpen = !bagOpen;
            Actor.input.clear();
            return;
        }
        int bit = keyBit(keyCode);
        if (!bagOpen) {
            Actor.input.press(bit);
        } else if (bit == Keys.LEFT || bit == Keys.RIGHT) {
            // 2 * BAG_SIZE - 1 is one step back modulo the 2 * BAG_SIZE cells; with 6 a row, left
            // at 0 goes to 11.
            cursor = (cursor + (bit == Keys.LEFT ? 2 * Inventory.BAG_SIZE - 1 : 1)) % (2 * Inventory.BAG_SIZE);
        } else if (bit == Keys.UP || bit == Keys.DOWN) {
            // Up and down both switch between the item row and the drug row.
            cursor = (cursor + Inventory.BAG_SIZE) % (2 * Inventory.BAG_SIZE);
        } else if (cursor < Inventory.BAG_SIZE && Inventory.items[cursor] != null) {
            if (bit == Keys.FIRE) {
                hero.equip(cursor);
            } else if (keyCode == UPGRADE_KEY) {
                hero.upgrade(cursor);
            }
        } else if (bit == Keys.FIRE && cursor >= Inventory.BAG_SIZE
                && Inventory.drugs[cursor - Inventory.BAG_SIZE] != null) {
            hero.useDrug(cursor - Inventory.BAG_SIZE);
        }
        repaint();
    }

    public final void keyReleased(int keyCode) {
        // Releases reach the key state even while the bag is open.
        Actor.input.release(keyBit(keyCode));
    }

    public final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        g.setFont(Fonts.smallFont);
        if (loading) {
            g.setColor(0xffffff);
            g.drawString("载入中...", w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // One offset is used on both axes. The translate is undone before the HUD, which stays
        // still.
        int shake = shakeTicks > 0 ? MathUtil.randomRange(-3, 3) : 0;
        g.translate(shake, shake);
        Tiles.draw(g, cameraX, cameraY, w, h);
        Actor[] order = drawOrder();
        for (int i = 0; i < order.length; i++) {
            order[i].draw(g, order[i].attrs[8] - cameraX, order[i].attrs[9] - cameraY);
        }
        for (int k = 0; k < Bullet.POOL.length; k++) {
            if (Bullet.POOL[k].state[0] >= 0) {
                Bullet.POOL[k].draw(g, Bullet.POOL[k].state[6] - cameraX, Bullet.POOL[k].state[7] - cameraY);
            }
        }
        g.translate(-shake, -shake);
        Hud.draw(g, w);
        if (bagOpen) {
            drawBag(g, w, h);
        } else if (hero.hasFlag(128)) {
            g.setColor(0xff4040);
            g.drawString("你倒下了", w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** The actors and pickups by draw layer (attrs[4]), then by y. */
    private static Actor[] drawOrder() {
        Actor[] list = actors;
        Actor[] order = new Actor[list.length + slots.length];
        int n = 0;
        for (int i = 0; i < list.length + slots.length; i++) {
            Actor a = i < list.length ? list[i] : slots[i - list.length];
            if (a == null) {
                continue;
            }
            int j = n++;
            // Insertion sort: equal layer and y keep list order, with actors ahead of pickups.
            while (j > 0 && (order[j - 1].attrs[4] > a.attrs[4]
                    || (order[j - 1].attrs[4] == a.attrs[4] && order[j - 1].attrs[9] > a.attrs[9]))) {
                order[j] = order[j - 1];
                j--;
            }
            order[j] = a;
        }
        Actor[] result = new Actor[n];
        System.arraycopy(order, 0, result, 0, n);
        return result;
    }

    /** The bag: items over drugs, the cursor, the selected one's text and the gold. */
    private static void drawBag(Graphics g, int w, int h) {
        g.setColor(0x202040);
        g.fillRect(4, Fonts.lineHeight + 8, w - 8, h - Fonts.lineHeight - 12);
        int[] box = new int[5];
        for (int i = 0; i < 2 * Inventory.BAG_SIZE; i++) {
            box[0] = i;
            // box is {index, x, y, w, h}: cells are 20 pixels apart and rows 22.
            box[1] = 8 + (i % Inventory.BAG_SIZE) * 20;
            box[2] = Fonts.lineHeight + 12 + (i / Inventory.BAG_SIZE) * 22;
            box[3] = box[4] = 18;
            g.setColor(0x404060);
            g.drawRect(box[1], box[2], 17, 17);
            if (i < Inventory.BAG_SIZE && Inventory.items[i] != null) {
                Inventory.items[i].draw(g, box, true);
            } else if (i >= Inventory.BAG_SIZE && Inventory.drugs[i - Inventory.BAG_SIZE] != null) {
                Inventory.drugs[i - Inventory.BAG_SIZE].draw(g, box, true, true);
            }
            if (i == cursor) {
                g.setColor(0xffffff);
                g.drawRect(box[1] - 1, box[2] - 1, 19, 19);
            }
        }
        String text = "";
        if (cursor < Inventory.BAG_SIZE && Inventory.items[cursor] != null) {
            text = Inventory.items[cursor].describe(1);
        } else if (cursor >= Inventory.BAG_SIZE && Inventory.drugs[cursor - Inventory.BAG_SIZE] != null) {
            text = Inventory.drugs[cursor - Inventory.BAG_SIZE].toDescription();
        }
        g.setFont(Fonts.smallFont);
        g.setColor(0xffffff);
        int y = Fonts.lineHeight + 60;
        int from = 0;
        for (int i = 0; i <= text.length(); i++) {
            // Each piece between ',' or ';' gets its own line; empty pieces are skipped.
            if (i == text.length() || text.charAt(i) == ',' || text.charAt(i) == ';') {
                if (i > from) {
                    g.drawString(text.substring(from, i), 10, y, Graphics.TOP | Graphics.LEFT);
                    y += Fonts.lineHeight + 1;
                }
                from = i + 1;
            }
        }
        g.setColor(0xffff80);
        g.drawString("金 " + hero.gold, w - 10, h - 10, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
