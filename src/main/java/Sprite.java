import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image of frames side by side, all of one width; TileMap draws its parts from these.
 */
public final class Sprite {
    /** TileMap's transform codes as MIDP transforms. */
    private static final int[] TRANSFORMS = {0, 5, 3, 6, 2, 1, 4, 7};

    private Image image;
    private final Image original;
    private final int width;
    private Sprite source;
    private int palette;

    public Sprite(Image image, int frameWidth) {
        // original is kept so that recolouring always starts from the unrecoloured pixels.
        this.image = this.original = image;
        this.width = frameWidth;
        this.source = this;
    }

    /**
     * Takes the pixels of base recoloured by palette: 0 keeps the colours, each further palette
     * turns the red, green and blue channels one step.
     */
    public final void applyPalette(Sprite base, int palette) {
        // The same base and palette are already applied, so no rebuild is needed.
        if (base == source && palette == this.palette) {
            return;
        }
        // Reads base's original, so repeated calls never compound the recolouring.
        Image from = base.original;
        int[] rgb = new int[from.getWidth() * from.getHeight()];
        from.getRGB(rgb, 0, from.getWidth(), 0, 0, from.getWidth(), from.getHeight());
        // Only palette % 3 matters, so 3 looks like 0. One pass turns 0xff0000 into 0x0000ff and
        // 0x00ff00 into 0xff0000.
        for (int n = 0; n < palette % 3; n++) {
            for (int i = 0; i < rgb.length; i++) {
                int c = rgb[i];
                rgb[i] = (c & 0xff000000) | ((c & 0xffff) << 8) | ((c >> 16) & 0xff);
            }
        }
        image = Image.createRGBImage(rgb, from.getWidth(), from.getHeight(), true);
        source = base;
        this.palette = palette;
    }

    public final int frameWidth(int frame) {
        return width;
    }

    public final int frameHeight(int frame) {
        return image.getHeight();
    }

    public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform) {
        // Frame n starts at n * width. transform & 7 keeps the index inside TRANSFORMS.
        g.drawRegion(image, frame * width, 0, width, image.getHeight(), TRANSFORMS[transform & 7],
                x, y, anchor);
    }
}
