import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator's headless device, as a phone would (CMIDlet, then
 * LoadTask), then holds the loop so that each test steps the world itself.
 */
final class World {
    private World() {
    }

    /** A freshly loaded level, with the loop paused. */
    static void load() throws Exception {
        // The emulator starts once per JVM; later calls only reload the level.
        if (CMIDlet.currentScreen == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "CMIDlet"});
            // Waits at most 200 × 50 ms = 10 s for the hero to exist.
            for (int i = 0; i < 200 && GameState.hero == null; i++) {
                Thread.sleep(50);
            }
        }
        CMIDlet.currentScreen.hideNotify();
        // hideNotify holds the loop; the pause lets it stop before the level reloads.
        Thread.sleep(150);
        CMIDlet.currentScreen.load();
        // Drops keys held or queued by the previous test.
        Actor.input.release(-1);
        Actor.input.clear();
    }

    /** The first actor of that class (and mode in attrs[2], unless -1). */
    static <T extends Actor> T find(Class<T> type, int mode) {
        for (int i = 0; i < GameState.actors.length; i++) {
            Actor a = GameState.actors[i];
            if (type.isInstance(a) && (mode < 0 || a.attrs[2] == mode)) {
                return type.cast(a);
            }
        }
        throw new AssertionError("no " + type.getName() + " " + mode);
    }

    static void steps(int n) {
        for (int i = 0; i < n; i++) {
            GameState.step();
        }
    }

    /** Puts the actor at x, y, facing d, in state 0. */
    static void place(Actor a, int x, int y, int d) {
        // Coordinates are cast to short and wrap outside -32768..32767.
        a.setPosition((short) x, (short) y);
        a.setDirection((short) d);
        a.setState((short) 0);
    }
}
