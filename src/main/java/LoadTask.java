/**
 * Loads the world on a separate thread. setWorld must supply the GameState first; start stores
 * title, text and level in static fields, does nothing while a load is still flagged as running,
 * and the new thread calls load on that world.
 */
public final class LoadTask implements Runnable {
    private static String title;
    private static String text;
    private static int level;
    private static int running;
    private static GameState world;

    public static final void setWorld(GameState w) {
        world = w;
    }

    public final void run() {
        // running is cleared once load finishes, so no other start overlaps the load.
        world.load();
        running = 0;
    }

    public static final void start(String title, String text, int level) {
        if (running != 0) return;
        LoadTask.title = title;
        LoadTask.text = text;
        LoadTask.level = level;
        Thread t = new Thread(new LoadTask());
        running = 1;
        t.start();
    }
}
