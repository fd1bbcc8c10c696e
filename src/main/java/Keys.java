/**
 * The key state behind Actor.input: bits held down, and bits pressed and not yet consumed.
 */
public final class Keys {
    public static final int UP = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 32;
    public static final int DOWN = 64;
    public static final int FIRE = 16384;

    /** Arrow bits in direction order: 0 left, 1 right, 2 up, 3 down. */
    public static final int[] ARROWS = {LEFT, RIGHT, UP, DOWN};

    private int held;
    private int pressed;

    public final void press(int bits) {
        held |= bits;
        // A press stays in pressed after release until consumed or cleared, so a tap between ticks
        // is not lost.
        pressed |= bits;
    }

    public final void release(int bits) {
        held &= ~bits;
    }

    public final boolean isHeld(int bits) {
        return (held & bits) != 0;
    }

    /** True once for each press of one of bits. */
    public final boolean consume(int bits) {
        if ((pressed & bits) == 0) {
            return false;
        }
        pressed &= ~bits;
        return true;
    }

    /** Forgets every press not yet consumed. */
    public final void clear() {
        pressed = 0;
    }
}
