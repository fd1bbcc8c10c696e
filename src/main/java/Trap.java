/**
 * Implements an interactable object in two kinds. Kind 0 reacts when the hero faces it from an
 * adjacent tile and presses fire: it opens at once if attrs[23] is zero or less, otherwise it
 * records that cost and itself in GameState and raises event 13. Kind 1 ignores input and switches
 * to action 8 when hit. Both roll pickup drops when their animation ends.
 */
public final class Trap extends Actor {
  private int kind;
  /**
   * Indexed [action][facing]. Only actions 0, 2, 3 and 8 have frames, and action 8 is the one set
   * when the object opens or is hit.
   */
  public static final short[][] FRAMES_A = {
      {0, 0, 0, 0},
      {},
      {1, 1, 1, 1},
      {0, 0, 0, 0},
      {},
      {},
      {},
      {},
      {1, 1, 1, 1}
  };
  public static final short[][] FRAMES_B = {
      {0, 0, 0, 0},
      {},
      {},
      {},
      {},
      {},
      {},
      {},
      {2, 2, 2, 2}
  };

  public Trap(int kind) {
    this.kind = kind;
  }

  public final void init()
  {
    this.frameMap = new int[23];
  }

  public final void setFrame()
  {
    switch (this.kind) {
      case 0:
        setAnimFrame(FRAMES_A[this.attrs[3]][this.attrs[15]]);
        break;
      case 1:
        setAnimFrame(FRAMES_B[this.attrs[3]][this.attrs[15]]);
    }
  }

  public final void tickIdle() {
    short direction;
    if (this.kind == 0)
    {
      direction = directionTo(owner());
      short heroFacing = owner().attrs[15];
      // the hero must face the trap from an adjacent tile
      if (((direction == 2) && (heroFacing == 3)) || ((direction == 3) && (heroFacing == 2)) || ((direction == 1) && (heroFacing == 0)) || ((direction == 0) && (heroFacing == 1)))
      {
        int dx = Math.abs(this.attrs[8] - owner().attrs[8]);
        int dy = Math.abs(this.attrs[9] - owner().attrs[9]);
        // The hero must be within one tile on both axes, boundary included.
        if ((dx > Tiles.tileWidth()) || (dy > Tiles.tileHeight())) {
          return;
        }
        // Fire is consumed only after the adjacency check passes.
        if (input.consume(Keys.FIRE))
        {
          if (this.attrs[23] <= 0)
          {
            input.clear();
            setAction((short)8);
            setLayer((short)50);
          }
          else {
            // The cost and the source are handed over through GameState, and event 13 decides the
            // outcome.
            GameState.pendingCost = this.attrs[23];
            GameState.pendingSource = this;
            GameState.triggerEvent((byte)13);
          }
        }
      }
    }
  }

  public final void dropItems() {
    this.ticks += 1;
    if (isAnimEnd())
    {
      int i = this.attrs[8] / Tiles.tileWidth() * Tiles.tileWidth() + 1;
      int j = this.attrs[9] / Tiles.tileHeight() * Tiles.tileHeight() + 1;
      Pickup pickup = null;
      Pickup pickup1 = null;
      Pickup pickup2 = null;

      // Same drop rules as the hostile unit, using attrs[19] for the chance and attrs[20..22] for
      // the drug, item and gold.
      if ((MathUtil.roll(this.attrs[19])) && (this.attrs[21] >= 0))
      {
        pickup = Pickup.create((byte)0, this.attrs[21]);
        if (pickup != null) {
          pickup.placeAt((short)i, (short)j);
        }
      }
      if ((MathUtil.roll(this.attrs[19])) && (this.attrs[20] >= 0))
      {
        pickup1 = Pickup.create((byte)1, this.attrs[20]);
        if (pickup1 != null) {
          pickup1.placeAt((short)i, (short)j);
        }
      }
      if ((MathUtil.roll(this.attrs[19])) && (this.attrs[22] > 0))
      {
        pickup2 = Pickup.create((byte)2, this.attrs[22]);
        if (pickup2 != null) {
          pickup2.placeAt((short)i, (short)j);
        }
      }
    }
    // Kind 0 goes to action 2 and never reaches the parent's drop handling.
    if (this.kind == 0) {
      setAction((short)2);
      return;
    }
    super.dropItems();
  }

  public final boolean tryHit(Actor actor) {
    if (this.kind == 0) {
      return false;
    }
    // Once in action 8, a kind-1 object ignores further hits.
    if (this.attrs[3] == 8) {
      return false;
    }
    setAction((short)8);
    return true;
  }

  public final Actor owner() {
    return GameState.hero;
  }
}
