import javax.microedition.lcdui.Graphics;

/**
 * The bar at the top of the screen: the hero's HP and gold, and the selected area's name.
 */
public final class Hud {
    private static String status = "";

    private static int hp;

    /**
     * Starts at 1 and refresh keeps it at least 1, so draw never divides by zero.
     */
    private static int maxHp = 1;

    private Hud() {
    }

    /** Takes the hero's current figures. */
    public static final void refresh() {
        Inventory hero = GameState.hero;
        // Before a hero exists, the last figures stay.
        if (hero == null) {
            return;
        }
        hp = hero.stats[4];
        maxHp = Math.max(1, hero.stats[5]);
        status = "HP " + hp + "/" + hero.stats[5] + "  金 " + hero.gold;
    }

    public static final void draw(Graphics g, int width) {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, Fonts.lineHeight + 6);
        g.setColor(0x800000);
        g.fillRect(2, Fonts.lineHeight + 2, width / 3, 3);
        g.setColor(0xff3030);
        // Width 120, hp 30 of 60: 40 * 30 / 60 = 20 pixels. A full bar matches the dark one at
        // width / 3.
        g.fillRect(2, Fonts.lineHeight + 2, width / 3 * hp / maxHp, 3);
        g.setFont(Fonts.smallFont);
        g.setColor(0xffffff);
        g.drawString(status, 2, 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffff80);
        g.drawString(GameState.selectedInfo, width - 2, 1, Graphics.TOP | Graphics.RIGHT);
    }
}
