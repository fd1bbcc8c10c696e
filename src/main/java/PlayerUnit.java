/*
 * Runs a unit through a state machine keyed on the action in state[3]: waiting and wandering,
 * chasing GameState.player inside a wide area, attacking inside a close one, moving backward then
 * maybe attacking, hurt reactions, and chance-based evasion into action 7. mode, fixed at
 * construction, selects which of two frame tables applyAttack reads. initSlots must build params
 * before the area, chance and timer checks read it. Every attack started in this class uses attack
 * kind 0.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerUnit extends Actor {
    /**
     * 0 selects ACTION_TABLE_A and 1 selects ACTION_TABLE_B; any other value makes applyAttack set
     * no frame.
     */
    public int mode;

    /**
     * One row per action, one group of four entries per direction; every row has a single group,
     * so only indices 0 to 3 are valid.
     */
    public static final short[][] ACTION_TABLE_A = new short[][]{
        new short[]{0, 0, 1, 2},
        new short[]{3, 3, 4, 5},
        new short[]{0, 0, 1, 2},
        new short[]{0, 0, 1, 2},
        new short[]{3, 3, 4, 5},
        new short[]{6, 6, 7, 8},
        new short[]{9, 9, 10, 11},
        new short[]{12, 12, 13, 14},
        new short[]{15, 15, 16, 17},
        new short[]{3, 3, 4, 5},
        new short[]{3, 3, 4, 5}
    };

    /**
     * Row 6 holds three groups of four, so action 6 in mode 1 accepts hurt type 0 to 2; e.g. type 2
     * with state[15] 1 reads index 9, frame 15.
     */
    public static final short[][] ACTION_TABLE_B = new short[][]{
        new short[]{0, 0, 1, 2},
        new short[]{3, 3, 4, 5},
        new short[]{0, 0, 1, 2},
        new short[]{0, 0, 1, 2},
        new short[]{3, 3, 4, 5},
        new short[]{6, 6, 7, 8},
        new short[]{9, 9, 10, 11, 12, 12, 13, 14, 15, 15, 16, 17},
        new short[]{18, 18, 19, 20},
        new short[]{21, 21, 22, 23},
        new short[]{3, 3, 4, 5},
        new short[]{3, 3, 4, 5}
    };

    public PlayerUnit(int mode) {
        this.mode = mode;
    }

    public final void initSlots() {
        // Rebuilds params as 33 slots on each call; slots not assigned below stay 0.
        params = new int[33];
        params[8] = state[23];
        params[9] = state[24];

        // These four slots define the close and wide areas used by isPlayerNearby and
        // isPlayerInRange.
        params[26] = state[22];
        params[27] = state[21];
        params[24] = state[20];
        params[25] = state[19];
        params[2] = state[16];
        params[3] = state[17];
        params[21] = state[18];

        // Slot 29 is recovery after an attack, 32 the chase turn cooldown, 31 the counterattack
        // chance and 30 the evade chance.
        params[29] = state[25];
        params[32] = state[26];
        params[28] = state[27];
        params[31] = state[29];
        params[30] = state[30];

        params[12] = state[35];
        params[18] = state[36];
        params[13] = state[37];
        params[19] = state[38];
        params[14] = state[39];
        params[20] = state[40];
        // Slots 4 and 5 both take state[44].
        params[4] = params[5] = state[44];
        params[10] = state[45];
    }

    /**
     * For action 5, attackKind picks the frame group, and for action 6 in mode 1, hurtType picks
     * it; any other action always uses group 0.
     */
    public final void applyAttack() {
        byte z = 0;
        switch (state[3]) {
        case 5:
            z = attackKind;
            break;
        case 6:
            if (mode == 1) z = hurtType;
            break;
        }
        switch (mode) {
        case 0:
            // Index is group times four plus direction, e.g. mode 0, action 7, direction 3 gives
            // frame 14.
            super.setFrame(ACTION_TABLE_A[state[3]][(z << 2) + state[15]]);
            break;
        case 1:
            // The group must be 0 except for action 6, where hurtType may reach 2.
            super.setFrame(ACTION_TABLE_B[state[3]][(z << 2) + state[15]]);
            break;
        }
    }

    public final boolean tryAction() {
        // Shared actions go to the parent first; only its refusals reach the chase in action 9 and
        // action 10, accepted without doing anything.
        if (super.tryAction()) {
            return true;
        }
        switch (state[3]) {
        case 9:
            chasePlayer();
            return true;
        case 10:
            return true;
        }
        return false;
    }

    public final void updateIdle() {
        // A pending wait counts down one per call and blocks every other check.
        if (waitTimer > 0) {
            --waitTimer;
            return;
        }
        // flags[2] holds the unit in place without starting a chase or walk.
        if (flags[2]) {
            return;
        }
        if (isPlayerInRange()) {
            setAction((short) 9);
            return;
        }
        setAction((short) 1);
    }

    public final void planMove() {
        // A blocked step reverses the unit and rests it 10 ticks, yet the range check below still
        // runs and can start a chase.
        if (!move(state[15])) {
            setDirection((short) oppositeDirection());
            waitTimer = 10;
            setAction((short) 0);
        }
        if (isPlayerInRange()) {
            setAction((short) 9);
            return;
        }
        if (isAnimDone()) {
            // A finished walk picks a random direction and pauses 10 ticks.
            setDirection((short) MathUtil.randomInt(4));
            waitTimer = 10;
            setAction((short) 0);
        }
    }

    public final void chasePlayer() {
        ++tickCount;
        // Re-aims at the player on the first tick and whenever the animation completes, gated by
        // cooldown; each turn reloads cooldown from params[32].
        if ((tickCount == 1 || isAnimDone()) && cooldown == 0) {
            setDirection(directionTo(GameState.player));
            cooldown = (byte) params[32];
        }
        boolean moved = move(state[15]);
        // Leaving the wide area or failing to move ends the chase with a 15-tick wait.
        if (!isPlayerInRange() || !moved) {
            waitTimer = 15;
            setAction((short) 0);
        }
        // Checked after the stop, so a player inside the close area turns even a stopped chase
        // into an attack once recoverTimer is zero.
        if (isPlayerNearby() && recoverTimer == 0) {
            attackKind = 0;
            setAction((short) 5);
        }
    }

    /**
     * Until a hit lands, the step offset is added to counters[1] every tick.
     */
    public final void updateTimers() {
        if (!hasHit && getStepOffset() > 0) {
            counters[1] += getStepOffset();
        }
        // On an action tick the effect plays; on a damage frame hasHit is overwritten with whether
        // any target was struck.
        if (isTimeToAct()) {
            playAttackEffect();
            if (isDamageFrame()) {
                hasHit = hitTargets();
            }
        }
        // recoverTimer from params[29] blocks the attack in chasePlayer until it returns to zero.
        if (isAnimDone()) {
            recoverTimer = (short) params[29];
            setAction((short) 0);
        }
    }

    /**
     * params[2] is swapped for the current frame's nibble only for the duration of the move
     * call, then restored, so the stored value stays unchanged.
     */
    public final void castSpell() {
        ++tickCount;
        // The fixed text appears only on the first tick.
        if (tickCount == 1) {
            showText(-1, "\u9632\u5fa1");
        }
        short savedValue = (short) params[2];
        params[2] = TileMap.maps[state[6]].getNibble2(state[7], counters[0]);
        // The move's result is ignored, so a blocked step does not cut the action short.
        move(oppositeDirection());
        params[2] = savedValue;
        if (isAnimDone()) {
            // At the end, params[31] is the chance of answering with an attack; otherwise the unit
            // idles.
            if (MathUtil.chance(params[31])) {
                attackKind = 0;
                setAction((short) 5);
            } else {
                setAction((short) 0);
            }
        }
    }

    /**
     * Hurt type 2 may end early only on the last animation frame, when counters[1] is above 20, and
     * after passing a roll.
     */
    public final void updateStance() {
        ++tickCount;
        boolean z = false;
        // Type 0 recoils, types 1 and 2 are knocked back, and any other value only counts ticks.
        switch (hurtType) {
            default:
                break;
            case 0:
                updateRecoil();
                break;
            case 1:
                updateKnockback();
                break;
            case 2:
                updateKnockback();
                if (counters[0] + 1 >= TileMap.maps[state[6]].frameCounts[state[7]]) {
                    if (counters[1] > 20) {
                        if (MathUtil.roll(1, 100)) {
                            z = true;
                        }
                    }
                }
                break;
        }
        // Requiring tickCount above 1 stops the state ending on the tick it starts; hurtType is
        // cleared on exit.
        if (z || (tickCount > 1 && isAnimDone())) {
            setAction((short) 0);
            hurtType = 0;
        }
    }

    public final void drawOverlay() {
        if (isAnimDone()) {
            // Snaps to the tile corner plus one, e.g. y 50 with 16-pixel tiles gives 49.
            int curX = state[8] / Tiles.tileWidth() * Tiles.tileWidth() + 1;
            int curY = state[9] / Tiles.tileHeight() * Tiles.tileHeight() + 1;

            // 按概率生成三类掉落物
            if (MathUtil.chance(state[31]) && state[33] >= 0) {
                Pickup goodsP = Pickup.create((byte) 0, state[33]);
                if (goodsP != null) goodsP.setPosition((short) curX, (short) curY);
            }

            if (MathUtil.chance(state[31]) && state[32] >= 0) {
                Pickup goodsW = Pickup.create((byte) 1, state[32]);
                if (goodsW != null) goodsW.setPosition((short) curX, (short) curY);
            }

            if (MathUtil.chance(state[31]) && state[34] > 0) {
                Pickup goodsL = Pickup.create((byte) 2, state[34]);
                if (goodsL != null) goodsL.setPosition((short) curX, (short) curY);
            }
        }

        super.drawOverlay();
    }

    /**
     * Wide area params[24] by params[25], tested from this unit's facing and position to the
     * player's position.
     */
    public final boolean isPlayerInRange() {
        return MathUtil.inArea(toFacing(state[15]), state[8], state[9], params[24],
                               params[25], GameState.player.state[8], GameState.player.state[9]);
    }

    /**
     * Close area params[26] by params[27]; reaching it triggers the attack in chasePlayer.
     */
    public final boolean isPlayerNearby() {
        return MathUtil.inArea(toFacing(state[15]), state[8], state[9], params[26],
                               params[27], GameState.player.state[8], GameState.player.state[9]);
    }

    public final boolean hitTargets() {
        // Does not stop at the first hit; true when any actor's hit box meets the attack box and
        // that actor accepts this unit as a target.
        int hit = 0;
        for (int i = 0; i < GameState.actors.length; ++i) {
            if (MathUtil.overlaps(getAttackBox(), GameState.actors[i].getHitBox()) && GameState.actors[i].canTargetUnit(this)) {
                hit = 1;
            }
        }
        if (hit == 1) return true;
        return false;
    }

    /**
     * Not interruptible while in actions 7 or 2, or in 6 while immune. Evade chance is full
     * params[30] when facing the player, a third when the player is behind it, and otherwise two
     * thirds; e.g. 30 gives 30, 10 or 20.
     */
    public final boolean attackActor(Actor actor) {
        if ((state[3] != 7) && (state[3] != 2) &&
            ((state[3] != 6) || (immuneTicks <= 0))) {
            int chance = 0;
            if (directionTo(GameState.player) == state[15]) {
                chance = params[30];
            } else if (oppositeDirection() == directionTo(GameState.player)) {
                chance = params[30] / 3;
            } else {
                chance = (params[30] / 3) * 2;
            }
            // An evade needs flags[2] clear; it turns toward the attacker, enters action 7 and
            // returns false so the parent never handles the hit.
            if (MathUtil.chance(chance) && !flags[2]) {
                setDirection(directionTo(actor));
                setAction((short) 7);
                return false;
            }
            return super.attackActor(actor);
        }
        return false;
    }

    public final boolean attackEnemy(Bullet bullet) {
        // Same gate and chances as attackActor, taken from the player's direction rather than the
        // bullet's.
        if ((state[3] != 7) && (state[3] != 2) &&
            ((state[3] != 6) || (immuneTicks <= 0))) {
            int chance = 0;
            if (directionTo(GameState.player) == state[15]) {
                chance = params[30];
            } else if (oppositeDirection() == directionTo(GameState.player)) {
                chance = params[30] / 3;
            } else {
                chance = (params[30] / 3) * 2;
            }
            // An evaded bullet switches to action 7 without turning and returns false.
            if (MathUtil.chance(chance) && !flags[2]) {
                setAction((short) 7);
                return false;
            }
            return super.attackEnemy(bullet);
        }
        return false;
    }

    public final void paintUnit(Graphics g, int dx, int dy) {
        super.paintUnit(g, dx, dy);
    }
}
