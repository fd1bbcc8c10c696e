import javax.microedition.lcdui.Font;

public final class Fonts
{
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
		  Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM,
		  Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL,
		  Font.STYLE_BOLD, Font.SIZE_LARGE);

	/**
	 * The line height is one pixel below the font height, and textOffset centres the baseline on
	 * half of it.
	 */
	public static final int lineHeight = smallFont.getHeight() - 1;

	public static final int charWidth = smallFont.stringWidth("宽");

	private static final int baseline = smallFont.getBaselinePosition();

	public static final int textOffset = baseline - (lineHeight >> 1);

	static
	{
		// These arrays are local to the static block and unused after it.
		int[] screenHeights =
			  {
			  0, 0, 0, 240, 320};
		String[] menuItems =
			  {
			  "\u521d\u5165\u6c5f\u6e56", "\u518d\u5f81\u6c99\u573a", "\u5173\u4e8e",
			  "\u5e2e\u52a9", "\u5378\u7532\u5f52\u7530"};
	}
}
