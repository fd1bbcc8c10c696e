import javax.microedition.lcdui.Graphics;

/**
 * Draws the bag's icons and texts into boxes {index, x, y, w, h}.
 */
public final class Renderer {
    /** Icon colours: equipment icons are 256 and up, drug icons 512 and up. */
    private static final int[] COLORS = {0xc04040, 0x40c040, 0x4060e0, 0xc0c040, 0xc040c0, 0x40c0c0};

    private Renderer() {
    }

    /** A placeholder icon: a box coloured by the icon id, its group shown by its border. */
    public static final void drawFrame(Graphics g, int id, int[] box) {
        // Only the low 8 bits pick the colour: 258 and 514 both draw colour 2.
        g.setColor(COLORS[(id & 0xff) % COLORS.length]);
        // box[0] is the index and is not drawn. The fill sits one pixel inside the border.
        g.fillRect(box[1] + 1, box[2] + 1, box[3] - 2, box[4] - 2);
        // White borders mark drug icons (512 and up), gold ones equipment.
        g.setColor(id >= 512 ? 0xffffff : 0xffd700);
        g.drawRect(box[1], box[2], box[3] - 1, box[4] - 1);
    }

    public static final void drawIcon(Graphics g, int id, int[] box) {
        drawFrame(g, id, box);
    }

    /** Text right-aligned at the bottom of the box. */
    public static final void drawText(Graphics g, String text, int[] box) {
        g.setFont(Fonts.smallFont);
        g.setColor(0xffffff);
        g.drawString(text, box[1] + box[3], box[2] + box[4], Graphics.BOTTOM | Graphics.RIGHT);
    }
}
