/*
 * Runs an enemy that copies its table properties into a stat array, picks animation frames from
 * one of two tables by kind, and moves through numbered states. Idle (0) leads to walking (1) or
 * to chasing (9) when the player comes into sight. Chasing leads to attacking (5) once the player
 * is within attack range. A successful block sends it to state 7. In the hurt handler, losing more
 * than a fifth of max HP since the last split sends it to the split state 11. findFreeDirection
 * writes the positions that splitClone later uses. Only the original drops pickups when it dies.
 */
import javax.microedition.lcdui.Graphics;

public final class Monster extends Actor {
    private int kind;
    
    // 帧表：[状态][(阶段 << 2) + 方向]
    public static final short[][] normalFrames = new short[][] {
        {0, 0, 1, 2},
        {3, 3, 4, 5},
        {0, 0, 1, 2},
        {0, 0, 1, 2},
        {3, 3, 4, 5},
        {6, 6, 7, 8},
        {9, 9, 10, 11},
        {12, 12, 13, 14},
        {15, 15, 16, 17},
        {3, 3, 4, 5},
        {3, 3, 4, 5},
        {18, 18, 19, 20}
    };

    /**
     * Same as normalFrames except state 11, which holds frame 18 in every column.
     */
    public static final short[][] altFrames = new short[][] {
        {0, 0, 1, 2},
        {3, 3, 4, 5},
        {0, 0, 1, 2},
        {0, 0, 1, 2},
        {3, 3, 4, 5},
        {6, 6, 7, 8},
        {9, 9, 10, 11},
        {12, 12, 13, 14},
        {15, 15, 16, 17},
        {3, 3, 4, 5},
        {3, 3, 4, 5},
        {18, 18, 18, 18}
    };

    /**
     * isOriginal is false only for copies made by splitClone. lastHp is the HP value at the last
     * split and the baseline for the next split check.
     */
    private boolean isOriginal = true;
    private int lastHp = 0;
    private int splitDir = 0; 
    /**
     * Written by findFreeDirection and read by updateHurt and splitClone. The clone goes to
     * cloneX/cloneY, the original moves to altX/altY, and splitDir is the facing given for the
     * split.
     */
    private int cloneX = 0, cloneY = 0, altX = 0, altY = 0; 

    public Monster(int i) {
        this.kind = i;
    }

    public final void initAttributes() {
        // Index 4 is current HP and index 5 is max HP; both start from props[44]. Speed is
        // stats[2]. Sight range is 24/25 and attack range is 26/27. Attack cooldown is 29, block
        // chance is 30, counterattack chance is 31 and turn cooldown is 32.
        this.stats = new int[33];
        this.stats[8] = this.props[23];
        this.stats[9] = this.props[24];
        this.stats[26] = this.props[22];
        this.stats[27] = this.props[21];
        this.stats[24] = this.props[20];
        this.stats[25] = this.props[19];
        this.stats[2] = this.props[16];
        this.stats[3] = this.props[17];
        this.stats[21] = this.props[18];
        this.stats[29] = this.props[25];
        this.stats[32] = this.props[26];
        this.stats[28] = this.props[27];
        this.stats[31] = this.props[29];
        this.stats[30] = this.props[30];
        this.stats[12] = this.props[35];
        this.stats[18] = this.props[36];
        this.stats[13] = this.props[37];
        this.stats[19] = this.props[38];
        this.stats[14] = this.props[39];
        this.stats[20] = this.props[40];
        this.stats[4] = this.stats[5] = this.props[44];
        this.stats[10] = this.props[45];
        this.lastHp = this.stats[4];
    }

    public final void updateFrame() {
        int i = 0;
        switch (this.props[3]) {
        // Only state 5 uses the attack kind; state 6 and all others read from kind 0.
        case 5: 
            i = this.attackKind;
            break;
        case 6: 
            i = 0;
            break;
        }
        // Only kinds 0 and 1 pick a frame; any other kind keeps the current frame. The column is
        // (attackKind << 2) + direction, so kind 1 facing 2 reads column 6, which lies past the
        // four-entry rows and throws.
        if (this.kind == 0) {
            super.setFrame(normalFrames[this.props[3]][(i << 2) + this.props[15]]);
        } else if (this.kind == 1) {
            super.setFrame(altFrames[this.props[3]][(i << 2) + this.props[15]]);
        }
    }

    public final boolean handleState() {
        // The base class handles its states first. Of the remaining ones, this class handles 9 and
        // 11, and returns true for 10 without acting.
        if (!super.handleState()) {
            switch (this.props[3]) {
            case 10:
                break;
            case 11:
                splitClone();
                return true;
            case 9:
                chasePlayer();
                return true;
            default:
                return false;
            }
        }
        return true;
    }

    public final void updateIdle() {
        // While waiting it only counts down. After that, statusFlags[2] keeps it idle.
        if (this.waitTicks > 0) {
            this.waitTicks--;  
        } else if (!this.statusFlags[2]) {
            if (isPlayerInRange())
                setState((short) 9);
            else 
                setState((short) 1);
        } 
    }

    public final void updateWalk() {
        boolean moved = move(this.props[15]);
        // When blocked, it turns around and idles for 10 ticks. The sight check runs afterwards,
        // so seeing the player overrides that idle state with a chase.
        if (!moved) {
            setDirection((short) oppositeDirection()); 
            this.waitTicks = 10;
            setState((short) 0);
        }
        if (isPlayerInRange()) {
            setState((short) 9);
            return;
        }
        if (isAnimationDone()) { 
            setDirection((short) MathUtil.randomInt(4));
            this.waitTicks = 10;
            setState((short) 0);
        }
    }

    //追击玩家
    public final void chasePlayer() {
        this.stateTicks++;
        // It re-aims at the player only on the first tick or at an animation boundary, and only
        // when turnCooldown is 0. Re-aiming then resets turnCooldown from stats[32].
        if (this.stateTicks == 1 || isAnimationDone()) {
            if (this.turnCooldown == 0) {
                setDirection(directionTo(GameState.player));
                this.turnCooldown = (byte) this.stats[32];
            }
        }
        boolean moved = move(this.props[15]);
        // Losing sight or hitting an obstacle leads to a 15-tick idle. The attack check below runs
        // after this, so a player in attack range still triggers an attack.
        if (!isPlayerInRange() || !moved) {
            this.waitTicks = 15;
            setState((short) 0);
        }
        if (isPlayerNearby() && this.attackCooldown == 0) { 
            this.attackKind = 0;
            setState((short) 5);
        }
    }
    
    //攻击
    public final void updateAttack() {
        // frameInfo[1] advances by the step offset until a hit lands, so the attack keeps lunging
        // forward until it connects.
        if (!this.hasHit && getStepOffset() > 0) {
            this.frameInfo[1] += getStepOffset();
        }
        if (isAttackFrame()) {
            playAttackEffect();
            if (isDamageFrame()) 
                this.hasHit = hitTargets();
        }
        if (isAnimationDone()) {
            // The cooldown taken from stats[29] starts only when the animation ends.
            this.attackCooldown = (short) this.stats[29];
            setState((short) 0);
        }
    }

    //分身
    public final void splitClone() {
        this.stateTicks++;
        if (isAnimationDone()) {
            // The copy gets the original's current and max HP, so splitting does not halve the
            // health pool.
            Monster clone = (Monster) GameState.cloneActor(this);
            clone.setPosition((short) this.cloneX, (short) this.cloneY);
            clone.stats[5] = this.stats[5];
            clone.stats[4] = this.stats[4];
            clone.props[5] = -1;
            clone.stats[10] = 0;
            // The copy cannot split again and drops nothing when it dies, because updateDeath and
            // the split check both need isOriginal.
            clone.isOriginal = false; 
            setPosition((short) this.altX, (short) this.altY);
            setState((short) 0);
        }
    }
    
    //防御
    public final void updateBlock() {
        this.stateTicks++;
        if (this.stateTicks == 1) showMessage(-1, "防御");
        // Speed is swapped for a per-frame value from the tile map so the backward move follows
        // the block animation. It is restored right after, so other states still see the normal
        // speed.
        short originalSpeed = (short) this.stats[2]; 
        this.stats[2] = TileMap.maps[this.props[6]].getNibble2(this.props[7], this.frameInfo[0]); 
        move(this.oppositeDirection());
        this.stats[2] = originalSpeed;
        if (isAnimationDone()) {
            // At the end of the block, stats[31] is the percentage chance to counterattack.
            if (MathUtil.chance(this.stats[31])) {
                this.attackKind = 0;
                setState((short) 5);
            } else 
                setState((short) 0);
        }
    }

    //受伤
    public final void updateHurt() {
        this.stateTicks++;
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
            // Knockback type 2 can end early, with a 1 in 100 chance, on the last frame once
            // frameInfo[1] passes 20.
            if (this.frameInfo[0] + 1 >= TileMap.maps[this.props[6]].frameCounts[this.props[7]] && this.frameInfo[1] > 20 && MathUtil.chanceOf(1, 100)) {
                flag = true;
            }
            break;
        }
        if (flag || (this.stateTicks > 1 && isAnimationDone())) {
            int findpos = 0;
            // The split needs HP lost since lastHp to exceed a fifth of max HP. For example, with
            // max 100 and lastHp 100, HP 79 is a loss of 21, which is more than 20, so it splits.
            // lastHp becomes 79, so the next split needs HP below 59. The free-direction check
            // runs last, because it writes the split positions.
            if (this.lastHp - this.stats[4] > this.stats[5] / 5 && this.isOriginal && !this.statusFlags[2] && !this.statusFlags[0] && !this.statusFlags[1] && findFreeDirection() == 1) {
                findpos = 1;
                this.lastHp = this.stats[4];
            }
            if (findpos == 1) {
                setDirection((short) this.splitDir);
                setState((short) 11);
            } else 
                setState((short) 0);
            this.hurtType = 0; 
        }
    }

    //死亡，掉落物品
    public final void updateDeath() {
        if (isAnimationDone() && this.isOriginal) {
            // The drop point snaps to its tile's top-left corner plus 1. With tile width 16, x 37
            // gives 37/16*16+1 = 33.
            short col = (short) (this.props[8] / Tiles.tileWidth() * Tiles.tileWidth() + 1);
            short row = (short) (this.props[9] / Tiles.tileHeight() * Tiles.tileHeight() + 1);
            // Each of the three drops rolls its own chance against props[31]. The first two need
            // an id of 0 or more, and the third needs a value above 0.
            if (MathUtil.chance(this.props[31]) && this.props[33] >= 0) {
                Pickup it = Pickup.create((byte) 0, this.props[33]); 
                if (it != null) it.setPosition(col, row); 
            }
            if (MathUtil.chance(this.props[31]) && this.props[32] >= 0) {
                Pickup id = Pickup.create((byte) 1, this.props[32]); 
                if (id != null) id.setPosition(col, row);
            }
            if (MathUtil.chance(this.props[31]) && this.props[34] > 0) {
                Pickup ip = Pickup.create((byte) 2, this.props[34]); 
                if (ip != null) ip.setPosition(col, row);
            }
        }
        super.updateDeath();
    }

    private int findFreeDirection() {
        // Tries four layouts in order: vertical with the clone above, vertical with the clone
        // below, then horizontal both ways. In each, the two bodies sit 8 pixels on opposite
        // sides. The first layout where both tiles are 0 returns 1. When it returns 0, the fields
        // keep the last layout tried.
        for (int dir = 0; dir < 4; dir++) {
            switch (dir) {
            case 0: 
                this.cloneX = this.altX = this.props[8];
                this.cloneY = this.props[9] - 8;
                this.altY = this.props[9] + 8;
                this.splitDir = 2;
                break;
            case 1: 
                this.cloneX = this.altX = this.props[8];
                this.cloneY = this.props[9] + 8;
                this.altY = this.props[9] - 8;
                this.splitDir = 3;
                break;
            case 2: 
                this.cloneX = this.props[8] - 8;
                this.altX = this.props[8] + 8;
                this.cloneY = this.altY = this.props[9];
                this.splitDir = 0;
                break;
            case 3: 
                this.cloneX = this.props[8] + 8;
                this.altX = this.props[8] - 8;
                this.cloneY = this.altY = this.props[9];
                this.splitDir = 1;
                break;
            }
            if (Tiles.tileAt(this.cloneX, this.cloneY) == 0 && Tiles.tileAt(this.altX, this.altY) == 0) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Sight range: the player must lie within stats[24] and stats[25] in the direction the monster
     * faces.
     */
    public final boolean isPlayerInRange() {
        return MathUtil.inFacingRange(Actor.toFacing(this.props[15]), this.props[8], this
                .props[9], this.stats[24], this.stats[25], GameState.player.props[8], GameState.player
                .props[9]);
    }

    /**
     * Attack range uses stats[26] and stats[27], with the same facing test as the sight range.
     */
    public final boolean isPlayerNearby() {
        return MathUtil.inFacingRange(Actor.toFacing(this.props[15]), this.props[8], this
                .props[9], this.stats[26], this.stats[27], GameState.player.props[8], GameState.player
                .props[9]);
    }

    public final boolean hitTargets() {
        int i = 0;
        // The loop does not stop at the first match, so every overlapping target has canTargetUnit
        // called on it.
        for (int j = 0; j < GameState.targets.length; j++) {
            if (MathUtil.rectsOverlap(this.getAttackBox(), GameState.targets[j].getHitBox()) 
                    && GameState.targets[j].canTargetUnit(this)) {
                i = 1;
            }
        }
        if (i == 1) 
            return true;
        else 
            return false;
    }

    public final boolean takeHitFrom(Actor attacker) {
        // States 7 and 2, and state 6 while immuneTicks remain, ignore the hit.
        if (this.props[3] == 7 || this.props[3] == 2 || 
                (this.props[3] == 6 && this.immuneTicks > 0)) {
            return false;
        }
        int chance;
        // The block chance depends on the player's side, not the attacker's. The full chance
        // applies when the player is in front, a third when behind and two thirds from the side.
        // For example, 50 gives 50, 16 and 32 with integer division.
        if (this.directionTo(GameState.player) == this.props[15]) {
            chance = this.stats[30];
        } else if (this.oppositeDirection() == this.directionTo(GameState.player)) {
            chance = this.stats[30] / 3;
        } else {
            chance = this.stats[30] / 3 * 2;
        }
        if (MathUtil.chance(chance) && !this.statusFlags[2]) {
            // A successful block turns to face the attacker and reports no hit.
            setDirection(this.directionTo(attacker));
            setState((short) 7);
            return false;
        }
        return super.takeHitFrom(attacker);
    }

    public final boolean takeBulletHit(Bullet bullet) {
        if (this.props[3] == 7 || this.props[3] == 2 || 
                (this.props[3] == 6 && this.immuneTicks > 0)) {
            return false;
        }
        int chance;
        // Same block chance rule as takeHitFrom, but a blocked bullet does not turn the monster.
        if (this.directionTo(GameState.player) == this.props[15]) {
            chance = this.stats[30];
        } else if (this.oppositeDirection() == this.directionTo(GameState.player)) {
            chance = this.stats[30] / 3;
        } else {
            chance = this.stats[30] / 3 * 2;
        }
        if (MathUtil.chance(chance) && !this.statusFlags[2]) {
            setState((short) 7);
            return false;
        }
        return super.takeBulletHit(bullet);
    }

    public final void draw(Graphics g, int roleX, int roleY) {
        super.draw(g, roleX, roleY);
    }
}
