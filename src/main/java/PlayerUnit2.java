/*
 * Drives a hostile unit. It waits, wanders, turns to chase the hero when the hero is inside a
 * range in front of it, and attacks when the hero enters a second range. Attack kind 0 fires a
 * Bullet forward, and both kinds test a melee box. Incoming hits and hero bullets can be blocked,
 * with a chance that depends on facing. On death it rolls item, drug and gold drops. init copies
 * configuration from attrs into frameMap, and the other methods read it from there.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerUnit2 extends Actor {

  /**
   * Rows are indexed by action (attrs[3]) and columns by (attackKind << 2) + facing. Example:
   * action 5, attackKind 1, facing 2 gives column 6, frame 19.
   */
  public static final short[][] FRAME_TABLE = new short[][]{
      {0, 0, 1, 2},
      {3, 3, 4, 5},
      {0, 0, 1, 2},
      {0, 0, 1, 2},
      {3, 3, 4, 5},
      {6, 6, 7, 8, 18, 18, 19, 20},
      {9, 9, 10, 11},
      {12, 12, 13, 14},
      {15, 15, 16, 17},
      {3, 3, 4, 5},
      {3, 3, 4, 5}
  };

  public final void init() {
    // Slots read later: 8 bullet damage, 24/25 chase range, 26/27 attack range, 28 chance of
    // attackKind 1, 29 attack cooldown, 30 block chance, 31 counterattack chance, 32 re-aim
    // cooldown. Slot 2 is the value swapped in defend.
    frameMap = new int[ 33 ];

    this.frameMap[ 8 ] = this.attrs[ 23 ];
    this.frameMap[ 9 ] = this.attrs[ 24 ];
    this.frameMap[ 26 ] = this.attrs[ 22 ];
    this.frameMap[ 27 ] = this.attrs[ 21 ];
    this.frameMap[ 24 ] = this.attrs[ 20 ];
    this.frameMap[ 25 ] = this.attrs[ 19 ];
    this.frameMap[ 2 ] = this.attrs[ 16 ];
    this.frameMap[ 3 ] = this.attrs[ 17 ];
    this.frameMap[ 21 ] = this.attrs[ 18 ];
    this.frameMap[ 29 ] = this.attrs[ 25 ];
    this.frameMap[ 32 ] = this.attrs[ 26 ];
    this.frameMap[ 28 ] = this.attrs[ 27 ];
    this.frameMap[ 31 ] = this.attrs[ 29 ];
    this.frameMap[ 30 ] = this.attrs[ 30 ];
    this.frameMap[ 12 ] = this.attrs[ 35 ];
    this.frameMap[ 18 ] = this.attrs[ 36 ];
    this.frameMap[ 13 ] = this.attrs[ 37 ];
    this.frameMap[ 19 ] = this.attrs[ 38 ];
    this.frameMap[ 14 ] = this.attrs[ 39 ];
    this.frameMap[ 20 ] = this.attrs[ 40 ];
    this.frameMap[ 5 ] = this.frameMap[ 4 ] = this.attrs[ 44 ];
    this.frameMap[ 10 ] = this.attrs[ 45 ];
  }

  public final void setFrame() {
    byte byte0 = 0;
    switch (this.attrs[ 3 ]) {

      case 5:
        // Only the attack action uses the second half of row 5.
        byte0 = this.attackKind;
        break;

      case 6:
        byte0 = 0;
        break;
    }

    super.setAnimFrame(FRAME_TABLE[ this.attrs[ 3 ] ][ (byte0 << 2) + this.attrs[ 15 ] ]);
  }

  public final boolean tick() {
    // Actor.tick runs first. Only when it returns false are action 9 (chase) and action 10 handled
    // here.
    if (super.tick()) {
      return true;
    }
    switch (this.attrs[ 3 ]) {

      case 9:
        chasePlayer();
        return true;

      case 10:
        return true;
    }

    return false;
  }

  public final void tickIdle() {
    if (this.delay > 0) {
      this.delay--;
      return;
    }

    // While flags[2] is set, the unit stays idle once its delay has run out.
    if (this.flags[ 2 ]) {
      return;
    }
    if (inRange()) {
      setAction((short) 9);
    } else {
      setAction((short) 1);
    }
  }

  public final void tickMove() {
    // A blocked move makes the unit turn around and idle for 10 ticks.
    boolean flag = move(this.attrs[ 15 ]);

    if (!flag) {
      setDirection((short) oppositeDirection());
      this.delay = 10;
      setAction((short) 0);
    }

    // This runs even after a blocked move, so a hero in range overrides the turn-and-wait.
    if (inRange()) {
      setAction((short) 9);
    } else {
      // When the walk animation ends without the hero in range, the unit picks a random facing
      // 0..3 and waits 10 ticks.
      if (isAnimEnd()) {
        setDirection((short) MathUtil.randomInt(4));
        this.delay = 10;
        setAction((short) 0);
      }
    }
  }

  public final void chasePlayer() {
    this.ticks++;
    // The unit re-aims only on the first chase tick or at an animation end, and only while
    // cooldown is 0. This stops it turning every tick.
    if ((this.ticks == 1) || (isAnimEnd())) {
      if (this.cooldown == 0) {
        setDirection(directionTo(GameState.hero));
        this.cooldown = (byte) this.frameMap[ 32 ];
      }
    }

    boolean flag = move(this.attrs[ 15 ]);

    // Losing range or a blocked move drops back to idle with a 15-tick pause.
    if (!inRange() || !flag) {
      this.delay = 15;
      setAction((short) 0);
    }

    // The attack starts only with the hero in the second range and skillTimer at 0.
    if ((!inAltRange()) ||
        (skillTimer != 0)) {
      return;
    }

    if (MathUtil.roll(this.frameMap[ 28 ])) {
      this.attackKind = 1;
    } else {
      this.attackKind = 0;
    }

    setAction((short) 5);
  }

  public final void shoot() {
    // getStepOffset() is added to counters[1] only while the previous shot hit nothing.
    if ((!this.hasHit) && (getStepOffset() > 0)) {
      this.counters[ 1 ] += getStepOffset();
    }

    if (isReady()) {
      playAttackEffect();
      if (canFire()) {
        this.hasHit = hitTargets();
        // Only attack kind 0 fires a projectile. Kind 1 relies on hitTargets alone. If the Bullet
        // pool is full, add returns null and the shot is silently lost.
        if (this.attackKind == 0) {
          // spawn the projectile one tile ahead in the facing direction
          switch (this.attrs[ 15 ]) {
            case 0:
              // Flags 5 = 0x1 | 0x4: the bullet ignores tiles and tests GameState.actors. The
              // facing-1 shot adds 0x20 to mirror its sprite. All shots move at speed 10 with no
              // acceleration and no end animation.
              Bullet.add(null,
                  5,
                  this.attrs[ 6 ],
                  21,
                  -1,
                  this.attrs[ 8 ] - Tiles.tileWidth(),
                  this.attrs[ 9 ] - 26,
                  0,
                  0,
                  180,
                  10,
                  this.frameMap[ 8 ],
                  this );
              break;
            case 1:
              Bullet.add(null,
                  37,
                  this.attrs[ 6 ],
                  21,
                  -1,
                  this.attrs[ 8 ] + Tiles.tileWidth(),
                  this.attrs[ 9 ] - 26,
                  0,
                  0,
                  0,
                  10,
                  this.frameMap[ 8 ],
                  this );
              break;
            case 2:
              Bullet.add(null,
                  5,
                  this.attrs[ 6 ],
                  22,
                  -1,
                  this.attrs[ 8 ],
                  this.attrs[ 9 ] - Tiles.tileHeight(),
                  0,
                  0,
                  270, 10,
                  this.frameMap[ 8 ],
                  this );
              break;
            case 3:
              Bullet.add(null,
                  5,
                  this.attrs[ 6 ],
                  23,
                  -1,
                  this.attrs[ 8 ],
                  this.attrs[ 9 ] + Tiles.tileHeight(),
                  0,
                  0,
                  90, 10,
                  this.frameMap[ 8 ],
                  this );
          }
        }
      }
    }

    if (isAnimEnd()) {
      // The skill cooldown starts when the animation ends, so chasePlayer cannot re-trigger
      // mid-animation.
      this.skillTimer = (short) this.frameMap[ 29 ];
      setAction((short) 0);
    }
  }

  /**
   * Pushes the unit one step backwards each tick while showing a label on the first tick. When the
   * animation ends, it may counterattack with attack kind 0, using the frameMap[31] chance.
   */
  public final void defend() {
    this.ticks++;

    if (this.ticks == 1) {
      showText(-1, "防御");
    }

    // step using the current frame's value, then restore the original one
    short s = (short) this.frameMap[ 2 ];
    // frameMap[2] is swapped for a per-frame map value only around the move call so that call
    // sees it.
    this.frameMap[ 2 ] = TileMap.maps[ this.attrs[ 6 ] ].getNibble2(this.attrs[ 7 ], this.counters[ 0 ]);
    move(oppositeDirection());
    this.frameMap[ 2 ] = s;

    if (isAnimEnd()) {
      if (MathUtil.roll(this.frameMap[ 31 ])) {
        this.attackKind = 0;
        setAction((short) 5);
      } else {
        setAction((short) 0);
      }
    }
  }

  /**
   * hurtType picks the reaction: 0 recoil, 1 knockback, 2 knockback with an early exit. The exit
   * needs the last frame reached, counters[1] above 20 and a passing rollRatio(1, 100). The ticks
   * > 1 check keeps the first tick from ending the reaction.
   */
  public final void runAi() {
    this.ticks++;
    boolean flag = false;

    switch (this.hurtType) {

      case 0:
        updateRecoil();
        break;
      case 1:
        updateKnockback();
        break;
      case 2:
        updateKnockback();
        if ((this.counters[ 0 ] + 1 >= TileMap.maps[ this.attrs[ 6 ] ].frameCounts[ this.attrs[ 7 ] ]) &&
            (this.counters[ 1 ] > 20) &&
            (MathUtil.rollRatio(1, 100) == true)) {
          flag = true;
        }
        break;
    }

    if ((flag) || ((this.ticks > 1) && (isAnimEnd()))) {
      setAction((short) 0);
      this.hurtType = 0;
    }
  }

  public final void dropItems() {
    if (isAnimEnd()) {
      // snap the drop position to the tile grid
      int i = this.attrs[ 8 ] / Tiles.tileWidth() * Tiles.tileWidth() + 1;
      int j = this.attrs[ 9 ] / Tiles.tileHeight() * Tiles.tileHeight() + 1;
      Pickup pickup = null;
      Pickup pickup1 = null;
      Pickup pickup2 = null;

      // Each drop rolls the attrs[31] chance on its own, so zero to three pickups can appear on
      // the same cell.
      if ((MathUtil.roll(this.attrs[ 31 ])) && (this.attrs[ 33 ] >= 0)) {
        pickup = Pickup.create(( byte ) 0, this.attrs[ 33 ]);
        if (pickup != null) {
          pickup.placeAt((short) i, (short) j);
        }
      }

      if ((MathUtil.roll(this.attrs[ 31 ])) && (this.attrs[ 32 ] >= 0)) {
        pickup1 = Pickup.create(( byte ) 1, this.attrs[ 32 ]);
        if (pickup1 != null) {
          pickup1.placeAt((short) i, (short) j);
        }
      }

      if ((MathUtil.roll(this.attrs[ 31 ])) && (this.attrs[ 34 ] > 0)) {
        pickup2 = Pickup.create(( byte ) 2, this.attrs[ 34 ]);
        if (pickup2 != null) {
          pickup2.placeAt((short) i, (short) j);
        }
      }
    }

    // The parent's drop handling runs every tick, not only at animation end.
    super.dropItems();
  }

  public final boolean inRange() {
    // Tests the hero's position against a region in front of the unit, sized by frameMap[24] and
    // frameMap[25].
    return MathUtil.inRange(Actor.directionVector(this.attrs[ 15 ]), this.attrs[ 8 ], this.attrs[ 9 ], this.frameMap[ 24 ], this.frameMap[ 25 ], GameState.hero.attrs[ 8 ], GameState.hero.attrs[ 9 ]);
  }

  public final boolean inAltRange()
  {
    return MathUtil.inRange(Actor.directionVector(this.attrs[15]), this.attrs[8], this.attrs[9], this.frameMap[26], this.frameMap[27], GameState.hero.attrs[8], GameState.hero.attrs[9]);
  }

  public final boolean hitTargets() {
    boolean flag = false;

    // The loop does not stop at the first overlap, so every overlapping actor's canTargetUnit is
    // called.
    for (int i = 0; i < GameState.actors.length; i++) {
      if ((!MathUtil.overlaps(attackBox(), GameState.actors[ i ].hitBox())) ||
          (!GameState.actors[ i ].canTargetUnit(this)))
        continue;
      flag = true;
    }

    if (flag == true) {
      return true;
    }

    return false;
  }

  public final boolean tryHit(Actor actor) {
    // Actions 7 and 2, and action 6 while immune, ignore hits completely.
    if ((((this.attrs[ 3 ] == 7) ? 1 : 0) |
        ((this.attrs[ 3 ] == 2) ? 1 : 0) |
        ((this.attrs[ 3 ] == 6) && (this.immuneTicks > 0) ? 1 : 0)) != 0) {
      return false;
    }

    // block chance depends on how the unit faces the hero
    int i;
    // Example with frameMap[30] = 31: the chance is 31 when the unit faces the hero, 31/3 = 10
    // when it faces away, and 20 otherwise.
    if (directionTo(GameState.hero) == this.attrs[ 15 ]) {
      i = this.frameMap[ 30 ];
    } else {
      if (oppositeDirection() == directionTo(GameState.hero)) {
        i = this.frameMap[ 30 ] / 3;
      } else {
        i = this.frameMap[ 30 ] / 3 * 2;
      }
    }

    // A successful block turns the unit toward the attacker, starts action 7 and cancels the hit.
    // flags[2] disables blocking.
    if ((MathUtil.roll(i)) && (!this.flags[ 2 ])) {
      setDirection(directionTo(actor));
      setAction((short) 7);
      return false;
    }

    return super.tryHit(actor);
  }

  public final boolean tryHitBullet(Bullet bullet) {
    // Only the hero's bullets can hit it, so no other bullet (its own arrow) makes it block.
    if ((((bullet.owner != GameState.hero) ? 1 : 0) |
        ((this.attrs[ 3 ] == 7) ? 1 : 0) |
        ((this.attrs[ 3 ] == 2) ? 1 : 0) |
        ((this.attrs[ 3 ] == 6) && (this.immuneTicks > 0) ? 1 : 0)) != 0) {
      return false;
    }

    int i;
    if (directionTo(GameState.hero) == this.attrs[ 15 ]) {
      i = this.frameMap[ 30 ];
    } else {
      if (oppositeDirection() == directionTo(GameState.hero)) {
        i = this.frameMap[ 30 ] / 3;
      } else {
        i = this.frameMap[ 30 ] / 3 * 2;
      }
    }

    // Unlike tryHit, a block here does not turn the unit toward the bullet.
    if ((MathUtil.roll(i)) && (!this.flags[ 2 ])) {
      setAction((short) 7);
      return false;
    }

    return super.tryHitBullet(bullet);
  }

  public final void draw(Graphics graphics, int i, int j) {
    super.draw(graphics, i, j);
  }

}
