import javax.microedition.lcdui.Graphics;

/**
 * The level's tile layers: 0 ground, 1 walls (0 free), 2 unused, 3 bullet marks.
 */
public final class Tiles {
    private static int tileW = 16;
    private static int tileH = 16;
    private static int columns;
    private static int rows;
    private static byte[][] layers = new byte[4][0];

    /** Ground colours by tile value; walls draw dark. */
    private static final int[] GROUND = {0x4a7a3a, 0x6a6a4a, 0x3a5a8a};

    private Tiles() {
    }

    public static final void setMap(int tileWidth, int tileHeight, int cols, int rowCount,
            byte[] ground, byte[] walls) {
        tileW = tileWidth;
        tileH = tileHeight;
        columns = cols;
        rows = rowCount;
        // Layers 2 and 3 start empty and match the map's size.
        layers = new byte[][] {ground, walls, new byte[cols * rowCount], new byte[cols * rowCount]};
    }

    public static final int tileWidth() {
        return tileW;
    }

    public static final int tileHeight() {
        return tileH;
    }

    /** The map's width in pixels. */
    public static final int mapWidth() {
        return columns * tileW;
    }

    /** The layer's value at pixel x, y; outside the map, walls are solid and the rest empty. */
    private static int cell(int layer, int x, int y) {
        // Outside the map, walls read solid, so the edge blocks like a wall.
        if (x < 0 || y < 0 || x >= columns * tileW || y >= rows * tileH) {
            return layer == 1 ? 1 : 0;
        }
        // 16 x 16 tiles, 20 columns: pixel 35, 20 is row 1, column 2, index 22.
        return layers[layer][(y / tileH) * columns + x / tileW];
    }

    /** The wall at pixel x, y; 0 is free. */
    public static final int tileAt(int x, int y) {
        return cell(1, x, y);
    }

    /** The layer's value at pixel x, y, or -1 where it holds none. */
    public static final int findTile(byte layer, int x, int y) {
        int value = cell(layer, x, y);
        // A stored 0 reads as -1, so 0 always means nothing there.
        return value == 0 ? -1 : value;
    }

    public static final void markTile(byte layer, int x, int y, byte value) {
        // Writes outside the map are dropped.
        if (x >= 0 && y >= 0 && x < columns * tileW && y < rows * tileH) {
            layers[layer][(y / tileH) * columns + x / tileW] = value;
        }
    }

    /** Draws the tiles that the view w x h at cameraX, cameraY shows. */
    public static final void draw(Graphics g, int cameraX, int cameraY, int w, int h) {
        // Starts at the first tile the view reaches and never below row or column 0.
        for (int row = Math.max(0, cameraY / tileH); row < rows && row * tileH < cameraY + h; row++) {
            for (int col = Math.max(0, cameraX / tileW); col < columns && col * tileW < cameraX + w; col++) {
                int i = row * columns + col;
                // Ground values wrap through the colours: 4 draws like 1.
                g.setColor(layers[1][i] != 0 ? 0x303030 : GROUND[layers[0][i] % GROUND.length]);
                g.fillRect(col * tileW - cameraX, row * tileH - cameraY, tileW, tileH);
            }
        }
    }
}
