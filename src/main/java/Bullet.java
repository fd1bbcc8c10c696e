/*
 * Runs a fixed pool of 40 projectiles. Each projectile keeps its whole state in one int array. add
 * claims the lowest free slot, computes velocity and acceleration from degree angles and writes a
 * marker for the bullet into Tiles layer 3. updateAll walks every live slot: it advances the
 * animation, tests the current frame's hit box against actors, then moves the bullet or stops it.
 * tick and destroy end a bullet: tick switches it to its end animation, and destroy frees the
 * slot, clears the tile marker and lowers freeIndex so the slot is reused.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullet
{
  /**
   * Layout: [0] pool index or -1 when free, [1] 1 once the bullet has switched to its end
   * animation, [2] flag bits, [3] TileMap index, [4] current animation, [5] end animation (-1 for
   * none), [6]/[7] position, [8] speed, [9] acceleration, [10]/[11] velocity, [12]/[13]
   * acceleration vector, [14]/[15] 256-step directions, [16] damage.
   */
  public int[] state = new int[18];
  public Actor owner;
  /**
   * Filled by TileMap.advanceFrame; offset[0] is the frame passed to draw and to the hit-box
   * lookup.
   */
  public short[] offset = new short[2];

  public static Bullet[] POOL = new Bullet[40];
  /**
   * Stays equal to the lowest free slot: add scans upward from the slot it just took, and destroy
   * lowers it. It equals POOL.length when no slot is free.
   */
  private static int freeIndex = 0;
  public static int count = 0;

  static
  {
    for (int i = 0; i < POOL.length; i++)
    {
      POOL[i] = new Bullet();
      // -1 in state[0] marks the slot free for updateAll and add.
      POOL[i].state[0] = -1;
    }
  }

  /**
   * Called when a bullet hits something, is blocked or leaves the bounds. With no end animation
   * the bullet is removed at once. Otherwise it plays the end animation with state[1] set, and
   * updateAll destroys it once both offset counters are zero.
   */
  public final void tick()
  {
    if (this.state[5] == -1)
    {
      destroy();
      return;
    }

    this.state[4] = this.state[5];
    this.state[1] = 1;
  }

  private void destroy()
  {
    // Freeing a slot below freeIndex makes it the new lowest free slot, so add reuses it first.
    if (this.state[0] < freeIndex)
    {
      freeIndex = this.state[0];
      if (this.state[0] < 0)
        System.out.println("destroy(): error!");
    }

    this.state[0] = -1;

    this.owner = null;

    count--;

    // Writing 0 clears the marker that add and updateAll place at the bullet's cell.
    Tiles.markTile((byte)3, this.state[6], this.state[7], (byte)0);
  }

  private boolean isFinished()
  {
    // add also leaves both counters at zero, so this is true for a fresh bullet until animate
    // moves them.
    if ((this.offset[0] == 0) && (this.offset[1] == 0))
      return true;
    return false;
  }

  private void animate()
  {
    TileMap.maps[this.state[3]].advanceFrame((short)this.state[4], this.offset);
  }

  /**
   * Angles are in degrees and must be in 0..359, or the call returns null. null is also returned
   * when the pool is full, or when a flag 0x2 bullet would start where Tiles.findTile finds a
   * layer-1 entry.
   */
  public static final Bullet add(String name, int flags, int spriteId, int anim, int endAnim, int x, int y, int accelAngle, int accel, int angle, int speed, int damage, Actor owner)
  {
    if ((accelAngle < 0) || (accelAngle >= 360) || (angle < 0) || (angle >= 360))
    {
      System.out.println("Bullet:add() illegal angle!");
      return null;
    }

    // freeIndex reaching the pool's length means the pool is full.
    if (freeIndex == POOL.length)
    {
      return null;
    }

    if (((flags & 0x2) == 2) && (Tiles.findTile((byte)1, x, y) > -1))
      return null;

    // degrees to the 256-step circle used by the lookup tables
    int accelDir = (accelAngle * 256 / 360);
    // Example: 270 degrees gives 270*256/360 = 192. Division truncates, so 1 degree gives 0.
    int moveDir = (angle * 256 / 360);
    Bullet bullet = POOL[freeIndex];
    bullet.state[0] = freeIndex;
    bullet.state[1] = 0;
    bullet.state[2] = flags;
    bullet.state[3] = spriteId;
    bullet.state[4] = anim;
    bullet.state[5] = endAnim;
    bullet.state[14] = accelDir;
    bullet.state[15] = moveDir;
    bullet.state[6] = x;
    bullet.state[7] = y;
    bullet.state[8] = speed;
    bullet.state[9] = accel;
    // Velocity and acceleration components are fixed here. They change later only through
    // acceleration or homing.
    bullet.state[12] = MathUtil.cosScaled(accel, accelDir);
    bullet.state[13] = MathUtil.sinScaled(accel, accelDir);
    bullet.state[10] = MathUtil.cosScaled(speed, moveDir);
    bullet.state[11] = MathUtil.sinScaled(speed, moveDir);
    bullet.state[16] = damage;
    bullet.offset[0] = bullet.offset[1] = 0;

    bullet.owner = owner;

    // The marker encodes the pool index: slot 0 writes -127 and slot 39 writes -88.
    Tiles.markTile((byte)3, bullet.state[6], bullet.state[7], (byte)(-127 + bullet.state[0]));

    freeIndex += 1;

    // advance to the next unused pool slot
    for (int j = freeIndex; j < POOL.length; j++)
    {
      if (POOL[j].state[0] < 0)
      {
        freeIndex = j;
        break;
      }

      freeIndex += 1;
    }

    count++;

    return bullet;
  }

  public final void draw(Graphics graphics, int viewX, int viewY)
  {
    TileMap map = TileMap.maps[this.state[3]];

    // Flag 0x20 draws the sprite mirrored.
    boolean mirrored = (this.state[2] & 0x20) == 32;

    map.draw(graphics, this.state[4], this.offset[0], viewX, viewY, mirrored);
  }

  public static final void updateAll()
  {
    TileMap map = null;
    short[] hitMask = null;
    int hit = 0;

    int angle = 0;
    // A bullet destroyed during this pass only lowers freeIndex. No bullet is added mid-loop.
    for (int k = POOL.length - 1; k >= 0; k--)
    {
      if (POOL[k].state[0] >= 0)
      {
        POOL[k].animate();

        if (POOL[k].state[1] == 1) {
          if (POOL[k].isFinished())
            POOL[k].destroy();
        }
        else
        {
          map = TileMap.maps[POOL[k].state[3]];

          // The map's four hit-box values are copied into a fresh array before stampMask applies
          // the bullet position to it.
          hitMask = new short[4];
          System.arraycopy(map.getPalette(TileMap.PALETTE_B, POOL[k].state[4], POOL[k].offset[0]), 0, hitMask, 0, 4);

          MathUtil.stampMask(hitMask, POOL[k].state[6], POOL[k].state[7]);

          // With flag 0x4, every GameState actor is tested and there is no break, so one bullet
          // can hit several actors in one update. Flag 0x40 bullets pierce: a successful hit does
          // not stop them.
          if ((POOL[k].state[2] & 0x4) == 4)
          {
            for (int m = 0; m < GameState.actors.length; m++)
            {
              if ((MathUtil.overlaps(hitMask, GameState.actors[m].hitBox())) &&
                (GameState.actors[m].tryHitBullet(POOL[k])) &&
                ((POOL[k].state[2] & 0x40) != 64))
              {
                hit = 1;
              }
            }
          }

          // Slot actors are skipped while they have flag 128 or 256, or while GameState.flags for
          // their attrs[0] lacks bit 1. The first hit that counts stops the search.
          if (((POOL[k].state[2] & 0x8) == 8) || ((POOL[k].state[2] & 0x10) == 16))
          {
            Actor actor = null;

            for (int n = 0; n < GameState.slotCount; n++)
            {
              if (((actor = GameState.slots[GameState.slotIndices[n]]) != null) && (!actor.hasFlag(128)) && (!actor.hasFlag(256))
                && ((GameState.flags[actor.attrs[0]] & 0x1) == 1) && (!actor.hasFlag(128))
                && (MathUtil.overlaps(hitMask, actor.hitBox())) && (actor.tryHitBullet(POOL[k]))
                && ((POOL[k].state[2] & 0x40) != 64))
              {
                hit = 1;
                break;
              }
            }
          }

          // Piercing bullets instead end when their animation counters are back at zero.
          if ((POOL[k].state[2] & 0x40) == 64)
          {
            if (POOL[k].isFinished()) {
              hit = 1;
            }
          }

          if (hit == 0)
          {
            // homing bullets re-aim at the hero every update
            if ((POOL[k].state[2] & 0x100) == 256)
            {
              angle = MathUtil.angleTo(GameState.hero.attrs[8] - POOL[k].state[6], GameState.hero.attrs[9] - POOL[k].state[7]);

              POOL[k].state[14] = angle;
              POOL[k].state[15] = angle;

              POOL[k].state[12] = MathUtil.cosScaled(POOL[k].state[9], angle);
              POOL[k].state[13] = MathUtil.sinScaled(POOL[k].state[9], angle);

              POOL[k].state[10] = MathUtil.cosScaled(POOL[k].state[8], angle);
              POOL[k].state[11] = MathUtil.sinScaled(POOL[k].state[8], angle);
            }

            // The bullet moves by the current velocity, then the velocity gains the acceleration,
            // so acceleration first shows on the next update. Example: vx 10 and ax 2 move it 10,
            // then 12.
            int fromX = POOL[k].state[6];
            int fromY = POOL[k].state[7];
            int toX = fromX + POOL[k].state[10];
            int toY = fromY + POOL[k].state[11];

            POOL[k].state[10] += POOL[k].state[12];
            POOL[k].state[11] += POOL[k].state[13];

            if (MathUtil.inside(toX, toY, GameState.bounds[0], GameState.bounds[1], GameState.bounds[2], GameState.bounds[3]))
            {
              // Flag 0x1 moves through any tile. Flag 0x2 moves only into cells where tileAt is 0.
              // With neither flag the bullet stops.
              if (((POOL[k].state[2] & 0x1) == 1) ||
                (((POOL[k].state[2] & 0x2) == 2) && (Tiles.tileAt(toX, toY) == 0)))
              {
                // The marker is cleared at the old cell before being rewritten at the new one,
                // keeping one marker per bullet.
                Tiles.markTile((byte)3, POOL[k].state[6], POOL[k].state[7], (byte)0);

                POOL[k].state[6] = toX;
                POOL[k].state[7] = toY;

                Tiles.markTile((byte)3, POOL[k].state[6], POOL[k].state[7], (byte)(-127 + POOL[k].state[0]));
              }
              else
              {
                POOL[k].tick();
              }
            } else {
              POOL[k].tick();
            }
          } else {
            POOL[k].tick();
          }
          // hit is shared across the loop and must be reset before the next slot.
          hit = 0;
        }
      }
    }
  }
}
