/*
 * Implements a dropped item that holds either an Equipment, an Equipment2 or an amount of gold.
 * create puts it into a free GameState slot with a random launch direction. tick first slides it
 * outward over six shrinking steps. It then waits until the hero is within one tile, tries to hand
 * the item to the hero's inventory and frees its slot on success or once lifetime runs out.
 */
import javax.microedition.lcdui.Graphics;

public final class Pickup extends Actor {
  private int phase;
  private int kind;
  private int launchAngle;
  private int stepX;
  private int stepY;
  private int stepIndex;
  private boolean warnWhenFull;
  /**
   * Steps are used from last to first, so the launch moves 16, 8, 4, 3, 2, then 1 units along
   * launchAngle.
   */
  public static final int[] STEP_COUNTS = {1, 2, 3, 4, 8, 16};
  private Equipment itemRef;
  private Equipment2 drugRef;
  private int goldAmount;
  /**
   * Counts only ticks after the launch has ended.
   */
  private int lifetime = 10000;
  private static final short[] DEFAULTS = new short[16];


  public static final Pickup create(byte type, int id) {
    int slot;

    // No free GameState slot means no pickup. Callers check for null.
    if ((slot = GameState.freeSlot()) == -1) {
      return null;
    }
    Pickup pickup = new Pickup();

    GameState.slots[slot] = pickup;

    pickup.attrs = new short[16];
    pickup.attrs[0] = 1;
    pickup.attrs[1] = (short)slot;
    pickup.attrs[4] = 0;
    pickup.attrs[5] = -1;
    pickup.attrs[6] = GameState.defaults[1];
    pickup.attrs[7] = 0;
    pickup.attrs[8] = 0;
    pickup.attrs[9] = 0;

    pickup.setFlag( 8 );
    pickup.setFlag(16);

    pickup.warnWhenFull = true;

    pickup.phase = 0;

    // the pickup first flies out in a random direction with decreasing steps
    pickup.launchAngle = MathUtil.randomInt(256);
    pickup.stepIndex = (STEP_COUNTS.length - 1);
    pickup.stepX = MathUtil.cosScaled(STEP_COUNTS[pickup.stepIndex], pickup.launchAngle);
    pickup.stepY = MathUtil.sinScaled(STEP_COUNTS[pickup.stepIndex], pickup.launchAngle);

    // attrs[7] is chosen per type, and tick adds 1 to it when the launch ends.
    switch (type)
    {
      case -1:
        System.out.println("你看到我说明掉落物品类型出问题了:)");
        break;

      case 0:
        pickup.itemRef = GameTables.getGoods(id);

        // Stat 0 values 0..4 pick attrs[7] 12, 8, 10, 14 or 16. Other values keep 0.
        switch (pickup.itemRef.getStat(0)) {
          case 0:
            pickup.attrs[7] = 12;
            break;
          case 1:
            pickup.attrs[7] = 8;
            break;
          case 2:
            pickup.attrs[7] = 10;
            break;
          case 3:
            pickup.attrs[7] = 14;
            break;
          case 4:
            pickup.attrs[7] = 16;
        }

        pickup.kind = 0;
        break;

      case 1:
        pickup.drugRef = GameTables.getDrug(id);
        pickup.attrs[7] = 18;
        pickup.kind = 1;
        break;
      case 2:
        pickup.goldAmount = id;
        pickup.attrs[7] = 20;
        pickup.kind = 2;
    }

    return pickup;
  }

  public final void init() {
  }

  public final boolean tick() {
    if (this.phase == 0) {
      short curX = this.attrs[8];
      short curY = this.attrs[9];

      int nextX = curX + this.stepX;
      int nextY = curY + this.stepY;

      // A blocked step is skipped, but stepIndex still counts down, so the launch always takes six
      // ticks.
      if ((Tiles.tileAt(nextX, nextY) == 0))
      {
        this.attrs[8] = (short)nextX;
        this.attrs[9] = (short)nextY;
      }

      this.stepIndex -= 1;
      if (this.stepIndex < 0) {
        this.phase = 1;
        this.attrs[7] += 1;
      } else {
        this.stepX = MathUtil.cosScaled(STEP_COUNTS[this.stepIndex], this.launchAngle);
        this.stepY = MathUtil.sinScaled(STEP_COUNTS[this.stepIndex], this.launchAngle);
      }

      return true;
    }

    boolean remove = false;

    boolean added = false;

    // collected when the hero is within one tile
    if ((Math.abs(owner().attrs[8] - this.attrs[8]) < Tiles.tileWidth()) &&
        (Math.abs(owner().attrs[9] - this.attrs[9]) < Tiles.tileHeight())) {

      switch (this.kind) {
        case 0:
          // addItem and addDrug report success with 0, and addGold with true.
          if (added = Inventory.addItem(this.itemRef) == 0) {
            owner().showText(0, "+" + this.itemRef.name);
          }
          break;
        case 1:
          if (added = Inventory.addDrug(this.drugRef) == 0) {
            owner().showText(0, "+" + this.drugRef.drugName);
          }
          break;
        case 2:
          if ((added = owner().addGold(this.goldAmount))) {
            owner().showText(0, "金" + this.goldAmount);
          }
      }

      // The first failed pickup shows a warning once. Later failures stay silent while the pickup
      // remains on the ground.
      if ((added == false) && (this.warnWhenFull)) {
        GameState.hero.showText(0, "装备栏已满！");

        remove = false;

        this.warnWhenFull = false;
      }
      else if (added) {
        remove = true;
      }
    }

    // The check uses the value before the decrement, so from 10000 the pickup is removed on the
    // 10002nd collection tick.
    if (this.lifetime-- < 0)
    {
      remove = true;
    }

    if (remove) {
      // Freeing the slot is the only removal step. tick still returns true.
      GameState.slots[this.attrs[1]] = null;
    }

    return true;
  }

  public final Inventory owner()
  {
    return GameState.hero;
  }

  public final void draw(Graphics graphics, int i, int j) {
    super.draw(graphics, i, j);
  }

  public final void setFrame() {
  }

  static {
    DEFAULTS[4] = 0;
    DEFAULTS[5] = -1;

    DEFAULTS[6] = GameState.defaults[1];
    DEFAULTS[7] = 0;
    DEFAULTS[8] = 0;
    DEFAULTS[9] = 0;
  }
}
