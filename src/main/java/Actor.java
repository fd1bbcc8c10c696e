import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A world object: its record from the level (attrs), derived stats, a state machine, an
 * animation from TileMap.maps, boxes, hits, floating text and flags.
 *
 * The subclasses were written against four sets of names for the same members, so each field
 * and method here is also declared under every name that one of them uses, joined to the one
 * member it stands for.
 */
public class Actor {
    /** Frozen, poisoned and stunned last this many ticks a level. */
    private static final int STATUS_TICKS = 15;

    /** Ticks of hit immunity at the start of state 6. */
    private static final int IMMUNE_TICKS = 6;

    /** Unit vectors for the directions 0 left, 1 right, 2 up, 3 down. */
    private static final short[][] FACINGS = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};

    /** The key state, shared with GameState. */
    public static Keys input = new Keys();

    public short[] attrs;
    public short[] props;
    public short[] state;
    public short[] attributes;

    public int[] stats;
    public int[] params;
    public int[] frameMap;

    public short[] frameInfo = new short[2];
    /**
     * The same array as frameInfo: {frame index, tick within the frame}. A write through either
     * name shows in both.
     */
    public short[] counters = frameInfo;

    public boolean[] statusFlags = new boolean[3];
    /**
     * The same array as statusFlags: 0 frozen, 1 poisoned, 2 stunned.
     */
    public boolean[] flags = statusFlags;

    public int stateTicks;
    public int tickCount;
    public int counter;
    public int ticks;

    public int waitTicks;
    public int waitTimer;
    public int delay;

    public int turnCooldown;
    public int cooldown;

    public int attackCooldown;
    public int recoverTimer;
    public int timer;
    public int skillTimer;

    public byte attackKind;

    public byte hurtType;

    public boolean hasHit;

    public int immuneTicks;

    public int selectionSlot = -1;

    /** Flag bits: 8 active, 16 visible, 128 dead, 256 triggered, 4096 invincible. */
    private int flagBits;

    /** The hurt type that the current attack frame deals. */
    private int dealtHurt;

    /**
     * Ticks left of each status, indexed as statusFlags. A status ends when its count reaches 0.
     */
    private final short[] statusTicks = new short[3];

    /**
     * Set by setState during a tick, so that update does not advance the new state's first frame.
     */
    private boolean stateSet;

    private short[] ids;

    private String message;

    private int messageTicks;

    private int messageColor;

    // ---- creation

    /** Runs the init hooks on the record in attrs, then joins the stats names. */
    public final void create() {
        // Joined before the hooks run, so every name reads the level's record from the first hook
        // on.
        props = state = attributes = attrs;
        initAttributes();
        // A hook may have filled any one of the three names. The first one found is shared by all,
        // else 33 zeroed ints.
        int[] s = stats != null ? stats : params != null ? params : frameMap;
        stats = params = frameMap = (s != null ? s : new int[33]);
    }

    public void initAttributes() {
        initSlots();
    }

    public void initSlots() {
        initFrames();
    }

    public void initFrames() {
        init();
    }

    public void init() {
    }

    // ---- the tick

    /** One tick: timers, status, the state's handler, then the animation. */
    public final void update() {
        // Inactive or dead actors are frozen whole: no timer, status or text counts down.
        if (!hasFlag(8) || hasFlag(128)) {
            return;
        }
        turnCooldown = countDown(turnCooldown);
        cooldown = countDown(cooldown);
        attackCooldown = countDown(attackCooldown);
        recoverTimer = countDown(recoverTimer);
        timer = countDown(timer);
        skillTimer = countDown(skillTimer);
        immuneTicks = countDown(immuneTicks);
        messageTicks = countDown(messageTicks);
        for (int i = 0; i < 3; i++) {
            if (statusFlags[i]) {
                // Poison example: level 2 gives 30 ticks, and 1 HP goes at 15 and at 0, so 2 HP in
                // all.
                statusTicks[i]--;
                // poison takes 1 HP each STATUS_TICKS, but never the last
                if (i == 1 && stats[4] > 1 && statusTicks[i] % STATUS_TICKS == 0) {
                    stats[4]--;
                }
                // The flag clears on the tick its count reaches 0.
                statusFlags[i] = statusTicks[i] > 0;
            }
        }
        stateSet = false;
        // A frozen actor runs no state handler, but its animation still plays.
        if (!statusFlags[0]) {
            handleState();
        }
        updateFrame();
        // After setState the new sequence stays on frame 0, tick 0 for this tick.
        if (!stateSet) {
            TileMap.maps[attrs[6]].advanceFrame(attrs[7], frameInfo);
        }
    }

    private static int countDown(int ticks) {
        return ticks > 0 ? ticks - 1 : 0;
    }

    public boolean handleState() {
        return tryAction();
    }

    public boolean tryAction() {
        return tick();
    }

    /** Runs the handler of the states that Actor knows; false for any other state. */
    public boolean tick() {
        // States 3 and 4 fall through to false. State 2 has no handler and counts as handled.
        switch (attrs[3]) {
            case 0:
                updateIdle();
                return true;
            case 1:
                updateWalk();
                return true;
            case 2:
                return true;
            case 5:
                updateAttack();
                return true;
            case 6:
                updateHurt();
                return true;
            case 7:
                updateBlock();
                return true;
            case 8:
                updateDeath();
                return true;
        }
        return false;
    }

    public void updateIdle() {
        idleTick();
    }

    public void idleTick() {
        tickIdle();
    }

    public void tickIdle() {
    }

    public void updateWalk() {
        planMove();
    }

    public void planMove() {
        searchTarget();
    }

    public void searchTarget() {
        tickMove();
    }

    public void tickMove() {
    }

    public void updateAttack() {
        // Each name calls the next, so a subclass overriding any one of them replaces everything
        // after it in the chain.
        updateTimers();
    }

    public void updateTimers() {
        moveTick();
    }

    public void moveTick() {
        shoot();
    }

    /** A melee attack: the damage frames hit what the attack box reaches. */
    public void shoot() {
        if (isAttackFrame()) {
            playAttackEffect();
            if (isDamageFrame()) {
                boolean hit = false;
                for (int i = 0; i < GameState.targets.length; i++) {
                    // The box test comes first because canTargetUnit applies the damage, so damage
                    // lands only on a target in reach. If the attacker is itself in targets,
                    // canBeHitBy turns it away.
                    if (MathUtil.overlaps(getAttackBox(), GameState.targets[i].getHitBox())
                            && GameState.targets[i].canTargetUnit(this)) {
                        hit = true;
                    }
                }
                // True when any target took the hit; setState clears it.
                hasHit = hit;
            }
        }
        if (isAnimationDone()) {
            // stats[29] ticks pass before the next attack.
            attackCooldown = stats[29];
            setState((short) 0);
        }
    }

    public void updateHurt() {
        updateStance();
    }

    public void updateStance() {
        skillTick();
    }

    public void skillTick() {
        runAi();
    }

    public void runAi() {
        stateTicks++;
        if (hurtType == 0) {
            updateRecoil();
        } else {
            updateKnockback();
        }
        // stateTicks is 1 on the first tick, so the hurt state lasts at least two ticks even with
        // a one-tick animation.
        if (stateTicks > 1 && isAnimationDone()) {
            setState((short) 0);
        }
    }

    public void updateBlock() {
        castSpell();
    }

    public void castSpell() {
        defendTick();
    }

    public void defendTick() {
        defend();
    }

    /** Steps back by the frame's block step until the block animation ends. */
    public void defend() {
        stateTicks++;
        int speed = stats[2];
        // The walk speed is swapped for the frame's nibble 2 so that move steps that far, then it
        // is restored.
        stats[2] = TileMap.maps[attrs[6]].getNibble2(attrs[7], frameInfo[0]);
        // Steps on every tick of the block, not once per frame.
        move(oppositeDirection());
        stats[2] = speed;
        if (isAnimationDone()) {
            setState((short) 0);
        }
    }

    public void updateDeath() {
        drawOverlay();
    }

    public void drawOverlay() {
        spawnEffects();
    }

    public void spawnEffects() {
        dropItems();
    }

    /** Removes the actor once its death animation is done. */
    public void dropItems() {
        if (isAnimationDone()) {
            // 128 makes update and canBeHitBy turn the actor away; clearing 16 stops its painting.
            setFlag(128);
            clearFlag(8 | 16);
        }
    }

    // ---- the animation

    public void updateFrame() {
        applyAttack();
    }

    public void applyAttack() {
        chooseAnimation();
    }

    public void chooseAnimation() {
        setFrame();
    }

    /** Picks the sequence for the state and direction; Actor keeps the current one. */
    public void setFrame() {
    }

    /** Plays sequence from its start, unless it is already playing. */
    public final void setFrame(short sequence) {
        // Asking for the playing sequence each tick leaves it running instead of restarting at
        // frame 0.
        if (attrs[7] != sequence) {
            attrs[7] = sequence;
            frameInfo[0] = frameInfo[1] = 0;
        }
    }

    public final void setAnimation(short sequence) {
        setFrame(sequence);
    }

    public final void setAnimFrame(short sequence) {
        setFrame(sequence);
    }

    /** On the last tick of the sequence's last frame. */
    public final boolean isAnimationDone() {
        TileMap map = TileMap.maps[attrs[6]];
        // Example: 3 frames with the last lasting 4 ticks is done at frame 2, tick 3.
        return frameInfo[0] + 1 >= map.frameCounts[attrs[7]]
                && frameInfo[1] + 1 >= map.getDuration(attrs[7], frameInfo[0]);
    }

    public final boolean isAnimDone() {
        return isAnimationDone();
    }

    public final boolean isAnimEnd() {
        return isAnimationDone();
    }

    /** The current frame is marked in the map (its second short is not 0). */
    public final boolean isAttackFrame() {
        return TileMap.maps[attrs[6]].hasFrameFlag(attrs[7], frameInfo[0]);
    }

    public final boolean isTimeToAct() {
        return isAttackFrame();
    }

    public final boolean isActiveFrame() {
        return isAttackFrame();
    }

    public final boolean isReady() {
        return isAttackFrame();
    }

    /** The first tick of a frame whose nibble 0 marks it as the damage frame. */
    public final boolean isDamageFrame() {
        // Only tick 0 counts, so a frame lasting several ticks deals damage once.
        return frameInfo[1] == 0 && TileMap.maps[attrs[6]].getNibble0(attrs[7], frameInfo[0]) != 0;
    }

    public final boolean isHitFrame() {
        return isDamageFrame();
    }

    public final boolean canFire() {
        return isDamageFrame();
    }

    /** Takes the hurt type that this frame deals (nibble 1) for the hits it lands. */
    public final void playAttackEffect() {
        dealtHurt = TileMap.maps[attrs[6]].getNibble1(attrs[7], frameInfo[0]);
    }

    /** Ticks the current frame skips ahead (nibble 3). */
    public final int getStepOffset() {
        return TileMap.maps[attrs[6]].getNibble3(attrs[7], frameInfo[0]);
    }

    public final int frameStep() {
        return getStepOffset();
    }

    // ---- state, direction, position

    public final void setState(short s) {
        attrs[3] = s;
        // The four tick names are separate ints, and each is reset.
        stateTicks = tickCount = counter = ticks = 0;
        hasHit = false;
        frameInfo[0] = frameInfo[1] = 0;
        // updateFrame lets the subclass pick the new state's sequence right away.
        stateSet = true;
        updateFrame();
    }

    public final void setAction(short s) {
        setState(s);
    }

    public final void setDirection(short d) {
        attrs[15] = d;
        updateFrame();
    }

    public final void setFacing(short d) {
        setDirection(d);
    }

    public final void setPosition(short x, short y) {
        attrs[8] = x;
        attrs[9] = y;
    }

    public final void placeAt(short x, short y) {
        setPosition(x, y);
    }

    public final int getPosX() {
        return attrs[8];
    }

    public final int getPosY() {
        return attrs[9];
    }

    /** The area {x, y, w, h} of a MenuButton: its position and attrs[10], attrs[11]. */
    public final short[] getPosition() {
        return new short[] {attrs[8], attrs[9], attrs[10], attrs[11]};
    }

    /** The direction in which other lies, along the longer axis. */
    public final short directionTo(Actor other) {
        int dx = other.attrs[8] - attrs[8];
        int dy = other.attrs[9] - attrs[9];
        if (Math.abs(dx) >= Math.abs(dy)) {
            return (short) (dx < 0 ? 0 : 1);
        }
        return (short) (dy < 0 ? 2 : 3);
    }

    /** The direction behind the actor. */
    public final int oppositeDirection() {
        // XOR 1 swaps 0 with 1 and 2 with 3.
        return attrs[15] ^ 1;
    }

    /** The unit vector of a direction. */
    public static final short[] toFacing(int direction) {
        // & 3 keeps any int in range; -1 gives 3, down.
        return FACINGS[direction & 3];
    }

    public static final short[] facingCode(int direction) {
        return toFacing(direction);
    }

    public static final short[] directionVector(int direction) {
        return toFacing(direction);
    }

    /** Steps stats[2] pixels that way; false where a wall (or the map's edge) is in the way. */
    public final boolean move(int direction) {
        short[] v = toFacing(direction);
        int x = attrs[8] + v[0] * stats[2];
        int y = attrs[9] + v[1] * stats[2];
        // The leading edge is also tested: half a tile less 1 ahead horizontally, a quarter tile
        // vertically.
        int edgeX = x + v[0] * (Tiles.tileWidth() / 2 - 1);
        int edgeY = y + v[1] * (Tiles.tileHeight() / 4);
        if (Tiles.tileAt(edgeX, edgeY) != 0 || Tiles.tileAt(x, y) != 0) {
            return false;
        }
        setPosition((short) x, (short) y);
        return true;
    }

    public final boolean tryMove(int direction) {
        return move(direction);
    }

    /** Hurt type 0: the actor stands and takes it. */
    public final void updateRecoil() {
    }

    /** Hurt types 1 and 2: pushed away from the attacker, which the actor faces. */
    public final void updateKnockback() {
        // Pushed on every tick of frame 0, at least 2 pixels a tick.
        if (frameInfo[0] == 0) {
            int speed = stats[2];
            stats[2] = Math.max(2, speed);
            move(oppositeDirection());
            stats[2] = speed;
        }
    }

    // ---- boxes

    /** The frame's box from the map at the actor's position, mirrored when facing right. */
    private short[] box(byte palette) {
        short[] b = TileMap.maps[attrs[6]].getPalette(palette, attrs[7], frameInfo[0]);
        // Mirrored about the anchor: offset -10 with width 6 spans -10..-4, and mirrored it spans
        // 4..10.
        short x = attrs[15] == 1 ? (short) (-b[0] - b[2]) : b[0];
        return new short[] {(short) (attrs[8] + x), (short) (attrs[9] + b[1]), b[2], b[3]};
    }

    public final short[] getAttackBox() {
        return box(TileMap.PALETTE_A);
    }

    public final short[] attackBox() {
        return getAttackBox();
    }

    public final short[] getHitBox() {
        return box(TileMap.PALETTE_B);
    }

    public final short[] getBodyBox() {
        return getHitBox();
    }

    public final short[] hitBox() {
        return getHitBox();
    }

    public final short[] getBounds() {
        return getHitBox();
    }

    // ---- hits

    /** Nothing hits the dead, itself, an actor it just hurt, or one enemy another. */
    private boolean canBeHitBy(Actor source) {
        // State 8 is dying. In state 6, only the first IMMUNE_TICKS are immune. The last test
        // keeps the hero on one side of every hit.
        return source != this && !hasFlag(128) && attrs[3] != 8 && (attrs[3] != 6 || immuneTicks <= 0)
                && (this == GameState.hero || source == GameState.hero);
    }

    public boolean canTargetUnit(Actor attacker) {
        return canBeHitBy(attacker) && takeHitFrom(attacker);
    }

    public boolean takeHitFrom(Actor attacker) {
        return attackActor(attacker);
    }

    public boolean attackActor(Actor attacker) {
        return tryHit(attacker);
    }

    /** A melee hit: the attacker's attack, with the hurt type of its frame. */
    public boolean tryHit(Actor attacker) {
        // dealtHurt is the value that playAttackEffect took from the attacker's current frame.
        return takeDamage(attacker.stats[8], attacker.dealtHurt, attacker);
    }

    public boolean tryHitBullet(Bullet bullet) {
        // A bullet with no owner hits nothing.
        return bullet.owner != null && canBeHitBy(bullet.owner) && takeBulletHit(bullet);
    }

    public boolean takeBulletHit(Bullet bullet) {
        return attackEnemy(bullet);
    }

    public boolean attackEnemy(Bullet bullet) {
        return canTargetEvent(bullet);
    }

    /** A bullet hit: the bullet's damage, recoil only. */
    public boolean canTargetEvent(Bullet bullet) {
        return takeDamage(bullet.state[16], 0, bullet.owner);
    }

    /** Damage less defence (at least 1) off the HP; death at 0, else hurt with immunity. */
    private boolean takeDamage(int attack, int hurt, Actor source) {
        // No HP is lost, and the result is false, when stats[5] is 0 or less or flag 4096 is set.
        if (stats[5] <= 0 || hasFlag(4096)) {
            return false;
        }
        // Example: attack 12 against defence 9 takes 3; attack 5 takes 1.
        int damage = Math.max(1, attack - stats[9]);
        stats[4] = Math.max(0, stats[4] - damage);
        showMessage(1, "-" + damage);
        for (int i = 0; i < 3; i++) {
            // The source's stats[12 + i] is the status level and stats[18 + i] its chance. A new
            // hit sets the ticks anew rather than adding to them.
            if (source.stats[12 + i] > 0 && MathUtil.chance(source.stats[18 + i])) {
                statusFlags[i] = true;
                statusTicks[i] = (short) (source.stats[12 + i] * STATUS_TICKS);
            }
        }
        if (stats[4] == 0) {
            // On death no direction is set; the hit still counts as landed.
            setState((short) 8);
            return true;
        }
        hurtType = (byte) hurt;
        immuneTicks = IMMUNE_TICKS;
        // A hit on a hurt actor restarts state 6 and its immunity.
        setState((short) 6);
        // Faced after setState, so knockback's opposite direction points away from the source.
        setDirection(directionTo(source));
        return true;
    }

    // ---- text, flags, layer

    /** Floating text over the actor: kind -1 yellow, 1 red, others white. */
    public final void showMessage(int kind, String text) {
        message = text;
        // Over 20 ticks the text rises one pixel a tick, from about 30 to 49 pixels above the
        // anchor.
        messageTicks = 20;
        messageColor = kind == -1 ? 0xffff00 : kind == 1 ? 0xff4040 : 0xffffff;
    }

    public final void showText(int kind, String text) {
        showMessage(kind, text);
    }

    public final boolean hasFlag(int bits) {
        return (flagBits & bits) != 0;
    }

    public final void setFlag(int bits) {
        flagBits |= bits;
    }

    public final void trigger(int bits) {
        setFlag(bits);
    }

    public final void clearFlag(int bits) {
        flagBits &= ~bits;
    }

    public final boolean isInactive() {
        return !hasFlag(8);
    }

    /** Sets the draw layer (attrs[4]). */
    public final void setLayer(short layer) {
        attrs[4] = layer;
    }

    // ---- drawing

    public void draw(Graphics g, int x, int y) {
        paintUnit(g, x, y);
    }

    public void paintUnit(Graphics g, int x, int y) {
        paint(g, x, y);
    }

    /** The current frame at screen x, y (the anchor), and the floating text above it. */
    public void paint(Graphics g, int x, int y) {
        if (!hasFlag(16)) {
            return;
        }
        TileMap map = TileMap.maps[attrs[6]];
        // Fetched on the first paint and kept for this actor.
        if (ids == null) {
            ids = map.copyDefaultIds();
        }
        map.draw(g, attrs[7], frameInfo[0], x, y, attrs[15] == 1, ids);
        if (messageTicks > 0) {
            g.setFont(Fonts.smallFont);
            g.setColor(messageColor);
            g.drawString(message, x, y - 30 - (20 - messageTicks), Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    // ---- save

    public void save(DataOutputStream out) throws Exception {
        writeState(out);
    }

    /** The record, the stats and the flags. */
    public void writeState(DataOutputStream out) throws Exception {
        // The length comes first, so readState can take a record of another length.
        out.writeShort(attrs.length);
        for (int i = 0; i < attrs.length; i++) {
            out.writeShort(attrs[i]);
        }
        MathUtil.writeInts(stats, out);
        out.writeInt(flagBits);
    }

    public void restore(DataInputStream in) throws Exception {
        readState(in);
    }

    public void readState(DataInputStream in) throws Exception {
        short[] record = new short[in.readShort()];
        for (int i = 0; i < record.length; i++) {
            record[i] = in.readShort();
        }
        // Only the entries both records have are taken; the rest keep the level's values.
        System.arraycopy(record, 0, attrs, 0, Math.min(record.length, attrs.length));
        int[] saved = MathUtil.readInts(in);
        System.arraycopy(saved, 0, stats, 0, Math.min(saved.length, stats.length));
        flagBits = in.readInt();
        // The frame position is not saved, so the sequence restarts.
        frameInfo[0] = frameInfo[1] = 0;
    }
}
