/*
 * Drives a unit through a state machine keyed on the action number in state[3]. It waits or
 * wanders, chases GameState.player while the player is inside a wide area, attacks once the player
 * is inside a close one, and drops back to action 0 when an attack, backward move or hurt
 * animation ends. initSlots builds the params array that the area, chance and timer checks read
 * later, so it has to run before them. applyAttack turns action, attack kind and direction into a
 * sprite frame through FRAME_TABLE. Incoming hits can be turned aside by a facing-based chance
 * that switches the unit to action 7.
 */
import javax.microedition.lcdui.Graphics;

public final class ArcherUnit extends Actor {

    /**
     * One row per action number; each group of four entries is indexed by direction state[15]. Row
     * 5 has two groups, so attack kinds 0 and 1 get separate frames, e.g. action 5, kind 1,
     * direction 2 gives index 6, frame 19.
     */
    public static final short[][] FRAME_TABLE = new short[][]{
        new short[]{0, 0, 1, 2},
        new short[]{3, 3, 4, 5},
        new short[]{0, 0, 1, 2},
        new short[]{0, 0, 1, 2},
        new short[]{3, 3, 4, 5},
        new short[]{6, 6, 7, 8, 18, 18, 19, 20},
        new short[]{9, 9, 10, 11},
        new short[]{12, 12, 13, 14},
        new short[]{15, 15, 16, 17},
        new short[]{3, 3, 4, 5},
        new short[]{3, 3, 4, 5}
    };

    public final void initSlots() {
        // Builds a fresh 33-slot array on each call, so earlier params values are dropped and
        // slots not assigned below stay 0.
        params = new int[33];
        params[8] = state[23];
        params[9] = state[24];

        // Slots 24 to 27 hold the two areas read by isPlayerInRange and isPlayerNearby.
        params[26] = state[22];
        params[27] = state[21];
        params[24] = state[20];
        params[25] = state[19];
        params[2] = state[16];
        params[3] = state[17];
        params[21] = state[18];

        // Slot 32 is the chase turn cooldown, 28 the chance of attack kind 1, 31 the counterattack
        // chance in castSpell, 30 the evade chance and 29 the recovery time after an attack.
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
        // Slots 4 and 5 both start from state[44].
        params[4] = params[5] = state[44];
        params[10] = state[45];
    }

    public final void applyAttack() {
        // Only action 5 can select group 1; action 6 and every other action read group 0, indices
        // 0 to 3.
        byte a = 0;
        switch (state[3]) {
        case 5:
            a = attackKind;
            break;
        case 6:
            a = 0;
            break;
        }
        // Index is group times four plus direction, so state[15] must be 0 to 3 and attackKind 0
        // or 1 to stay inside row 5.
        super.setFrame(FRAME_TABLE[state[3]][(a << 2) + state[15]]);
    }

    public final boolean tryAction() {

        // The parent handles shared actions first; only the ones it rejects reach the chase and
        // the do-nothing action 10.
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
        // A pending wait is spent one tick per call before anything else is checked.
        if (waitTimer > 0) {
            --waitTimer;
            return;
        }
        // While flags[2] is set the unit starts neither a chase nor a walk.
        if (flags[2]) {
            return;
        }
        if (isPlayerInRange()) {
            setAction((short) 9);
            return;
        }
        setAction((short) 1);
    }

    /**
     * Resetting to action 0 does not return here, so the range check below can still switch to
     * action 9.
     */
    public final void planMove() {
        // A blocked step turns the unit around and rests it for 10 ticks.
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
            // A finished walk picks a random new direction and rests 10 ticks.
            setDirection((short) MathUtil.randomInt(4));
            waitTimer = 10;
            setAction((short) 0);
        }
    }

    public final void chasePlayer() {
        ++tickCount;
        // The unit re-aims at the player on the first tick and whenever the animation completes,
        // but only with cooldown at zero; each turn reloads cooldown from params[32].
        if ((tickCount == 1 || isAnimDone()) && cooldown == 0) {
            setDirection(directionTo(GameState.player));
            cooldown = (byte) params[32];
        }
        boolean moved = move(state[15]);
        // Leaving the wide area or failing to move stops the chase with a 15-tick wait.
        if (!isPlayerInRange() || !moved) {
            waitTimer = 15;
            setAction((short) 0);
        }
        // This runs after the stop above, so a player inside the close area still starts an attack
        // on the same tick; kind 1 is chosen with chance params[28], otherwise kind 0.
        if (isPlayerNearby() && recoverTimer == 0) {
            if (MathUtil.chance(params[28])) {
                attackKind = 1;
            } else {
                attackKind = 0;
            }
            setAction((short) 5);
        }
    }

    public final void updateTimers() {
        if (!hasHit && getStepOffset() > 0) {
            counters[1] += getStepOffset();
        }
        if (isTimeToAct()) {
            playAttackEffect();
            // hasHit takes the latest damage frame's result, so a later damage frame that strikes
            // nothing sets it back to false.
            if (isDamageFrame()) {
                hasHit = hitTargets();
            }
        }
        // Kind 1 raises GameState event 4 with value 300 while the frame counter is 4, provided
        // counters[1] is still 0.
        if (attackKind == 1 && counters[0] == 4 && counters[1] == 0) {
            GameState.addEvent(4, 300);
        }
        if (isAnimDone()) {
            // Recovery time is stored before returning to action 0, holding off the next attack in
            // chasePlayer until recoverTimer is zero.
            recoverTimer = (short) params[29];
            setAction((short) 0);
        }
    }

    /**
     * params[2] briefly holds the frame nibble so move sees it, then gets restored.
     */
    public final void castSpell() {
        ++tickCount;
        // A fixed text is shown only on the first tick.
        if (tickCount == 1) {
            showText(-1, "\u9632\u5fa1");
        }
        short savedValue = (short) params[2];
        params[2] = TileMap.maps[state[6]].getNibble2(state[7], counters[0]);
        // The backward move's result is ignored, so a blocked step does not end this action.
        move(oppositeDirection());
        params[2] = savedValue;
        if (isAnimDone()) {
            // When the animation ends, a params[31] chance answers with a kind-0 attack; otherwise
            // the unit idles.
            if (MathUtil.chance(params[31])) {
                attackKind = 0;
                setAction((short) 5);
            } else {
                setAction((short) 0);
            }
        }
    }

    /**
     * Hurt type 2 can end early on the last frame when counters[1] is over 20 and a roll passes.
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
        // Requiring tickCount above 1 keeps the state from ending on its first tick; leaving also
        // resets hurtType to 0.
        if (z || (tickCount > 1 && isAnimDone())) {
            setAction((short) 0);
            hurtType = 0;
        }
    }

    public final void drawOverlay() {
        if (isAnimDone()) {
            // Snaps the position down to its tile corner plus one, e.g. x 37 with 16-pixel tiles
            // gives 33.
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
     * Wide area of params[24] by params[25], tested by MathUtil.inArea from the unit's facing and
     * position to the player's position.
     */
    public final boolean isPlayerInRange() {
        return MathUtil.inArea(toFacing(state[15]), state[8], state[9], params[24],
                               params[25], GameState.player.state[8], GameState.player.state[9]);
    }

    /**
     * Close area from params[26] and params[27]; reaching it triggers the attack in chasePlayer.
     */
    public final boolean isPlayerNearby() {
        return MathUtil.inArea(toFacing(state[15]), state[8], state[9], params[26],
                               params[27], GameState.player.state[8], GameState.player.state[9]);
    }

    public final boolean hitTargets() {
        // Scans every actor without stopping early; the result is true if at least one overlaps
        // the attack box and accepts this unit as a target.
        int hit = 0;
        for (int i = 0; i < GameState.actors.length; ++i) {
            if (MathUtil.overlaps(getAttackBox(), GameState.actors[i].getHitBox()) && GameState.actors[i].canTargetUnit(this)) {
                hit = 1;
            }
        }
        if (hit == 1) return true;
        return false;
    }

    public final boolean attackActor(Actor actor) {
        // In actions 7 and 2, and in action 6 while immuneTicks is positive, the hit is ignored
        // and false is returned.
        if ((state[3] != 7) && (state[3] != 2) &&
            ((state[3] != 6) || (immuneTicks <= 0))) {
            int chance = 0;
            // The chance depends on where the player lies, not the attacker: full params[30] when
            // facing the player, a third with the player behind, two thirds otherwise; integer
            // division turns 10 into 10, 3 or 6.
            if (directionTo(GameState.player) == state[15]) {
                chance = params[30];
            } else if (oppositeDirection() == directionTo(GameState.player)) {
                chance = params[30] / 3;
            } else {
                chance = (params[30] / 3) * 2;
            }
            // An evade needs flags[2] clear; it turns toward the attacker, enters action 7 and
            // returns false without the parent handling the hit.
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
        // Same gate and chances as attackActor, but an evade does not turn toward the bullet.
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
            if (MathUtil.chance(chance) && !flags[2]) {
                setAction((short) 7);
                return false;
            }
            return super.attackEnemy(bullet);
        }
        return false;
    }

    public final void paintUnit(Graphics g, int dx, int dy) {
        // Drawing is left entirely to the parent.
        super.paintUnit(g, dx, dy);
    }


}
