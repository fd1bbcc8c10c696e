import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Static helpers: chances, random numbers, the 256-step circle, boxes {x, y, w, h} and ranges.
 */
public final class MathUtil {
    private static final Random RANDOM = new Random();

    /** sin of 0..63 steps of the 256-step circle, scaled by 1024. */
    private static final short[] SIN = new short[65];

    static {
        for (int i = 0; i <= 64; i++) {
            // Rounds to the nearest value: step 64 gives 1024, step 32 gives 724.
            SIN[i] = (short) Math.floor(Math.sin(i * Math.PI / 128) * 1024 + 0.5);
        }
    }

    private MathUtil() {
    }

    /** A number in 0..n-1. */
    public static final int randomInt(int n) {
        // An n of 0 or less gives 0 instead of the exception Random throws for such a bound.
        return n <= 0 ? 0 : RANDOM.nextInt(n);
    }

    public static final int random(int n) {
        return randomInt(n);
    }

    /** A number in min..max, both included. */
    public static final int randomRange(int min, int max) {
        // min 3, max 5: randomInt(3) gives 0..2, so the result is 3..5. A max below min gives min.
        return min + randomInt(max - min + 1);
    }

    public static final int randomBetween(int min, int max) {
        return randomRange(min, max);
    }

    /** True with a chance of percent in 100. */
    public static final boolean chance(int percent) {
        // chance(0) is never true and chance(100) always is.
        return randomInt(100) < percent;
    }

    public static final boolean roll(int percent) {
        return chance(percent);
    }

    /** True with a chance of part in whole. */
    public static final boolean odds(int part, int whole) {
        // A whole of 0 or less makes this true exactly when part is above 0.
        return randomInt(whole) < part;
    }

    public static final boolean roll(int part, int whole) {
        return odds(part, whole);
    }

    public static final boolean rollRatio(int part, int whole) {
        return odds(part, whole);
    }

    public static final boolean chanceOf(int part, int whole) {
        return odds(part, whole);
    }

    /** sin of a 256-step angle, scaled by 1024. */
    private static int sin1024(int angle) {
        angle &= 255;
        // Folds the circle onto the quarter table: 100 reads SIN[28], 200 reads -SIN[56].
        if (angle <= 64) {
            return SIN[angle];
        } else if (angle <= 128) {
            return SIN[128 - angle];
        } else if (angle <= 192) {
            return -SIN[angle - 128];
        }
        return -SIN[256 - angle];
    }

    /** length * sin(angle), angle on the 256-step circle. */
    public static final int sinScaled(int length, int angle) {
        // Multiplies before dividing to keep precision: sinScaled(100, 64) is 100.
        return length * sin1024(angle) / 1024;
    }

    public static final int cosScaled(int length, int angle) {
        // Cosine is sine a quarter turn (64 steps) ahead.
        return length * sin1024(angle + 64) / 1024;
    }

    /** The 256-step angle of the vector dx, dy (y grows downwards, 64 is down). */
    public static final int angleTo(int dx, int dy) {
        // Keeps the largest dot product over all 256 steps. Ties go to the lowest angle, and a
        // zero vector gives 0.
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int a = 0; a < 256; a++) {
            // long keeps large dx, dy times 1024 from overflowing.
            long dot = (long) dx * sin1024(a + 64) + (long) dy * sin1024(a);
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        return best;
    }

    /** Whether the two boxes {x, y, w, h} overlap; empty boxes overlap nothing. */
    public static final boolean overlaps(short[] a, short[] b) {
        if (a == null || b == null || a[2] <= 0 || a[3] <= 0 || b[2] <= 0 || b[3] <= 0) {
            return false;
        }
        // Edges are half-open: {0, 0, 10, 10} and {10, 0, 5, 5} only touch and do not overlap.
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    public static final boolean rectsOverlap(short[] a, short[] b) {
        return overlaps(a, b);
    }

    public static final boolean intersects(short[] a, short[] b) {
        return overlaps(a, b);
    }

    /** Moves a box relative to an anchor to the anchor x, y. */
    public static final void stampMask(short[] box, int x, int y) {
        // Changes the given array itself.
        box[0] += x;
        box[1] += y;
    }

    /** Whether the point x, y lies in the rectangle rx, ry, rw, rh. */
    public static final boolean pointInRect(int x, int y, int rx, int ry, int rw, int rh) {
        return x >= rx && y >= ry && x < rx + rw && y < ry + rh;
    }

    public static final boolean inRect(int x, int y, int rx, int ry, int rw, int rh) {
        return pointInRect(x, y, rx, ry, rw, rh);
    }

    public static final boolean inside(int x, int y, int rx, int ry, int rw, int rh) {
        return pointInRect(x, y, rx, ry, rw, rh);
    }

    /**
     * Whether px, py lies ahead of x, y along the facing vector (from Actor.toFacing), at most
     * reach pixels ahead and at most width pixels to either side.
     */
    public static final boolean inFacingRange(short[] facing, int x, int y, int reach, int width,
            int px, int py) {
        int dx = px - x;
        int dy = py - y;
        // With a facing such as {1, 0}, ahead is dx and side is |dy|.
        int ahead = dx * facing[0] + dy * facing[1];
        int side = Math.abs(dx * facing[1]) + Math.abs(dy * facing[0]);
        return ahead >= 0 && ahead <= reach && side <= width;
    }

    public static final boolean inArea(short[] facing, int x, int y, int reach, int width,
            int px, int py) {
        return inFacingRange(facing, x, y, reach, width, px, py);
    }

    public static final boolean inRange(short[] facing, int x, int y, int reach, int width,
            int px, int py) {
        return inFacingRange(facing, x, y, reach, width, px, py);
    }

    /** Writes the length, then each value. */
    public static final void writeInts(int[] values, DataOutputStream out) throws IOException {
        // The length goes out as a short, so readInts reads back at most 32767 values.
        out.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    public static final int[] readInts(DataInputStream in) throws IOException {
        int[] values = new int[in.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }
}
