// Replacement for the maker's library com.norsarel.coupon.parser: composes a coupon from a
// promotion token and saves it as a monochrome bitmap for the receipt printer.
//
// Token: <COMPOSE_COUPON:style:text:style:text...> (the closing '>' may be left out). Each
// style is one or more of N (plain), B (bold), D (double size), C (centred), R (right aligned),
// K (the text is printed as a CODE 128 bar code, with its digits under it).

package com.norsarel.coupon.parser;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class CouponParser
{
	private static final String PREFIX = "<COMPOSE_COUPON:";
	/** Printable width of a 58 mm receipt printer in dots. */
	private static final int WIDTH = 384;
	private static final int MARGIN = 8;
	private static final int FONT_SIZE = 20;
	private static final int BAR_HEIGHT = 64;

	private final List<String[]> lines = new ArrayList<String[]>();

	public boolean canParse(String token)
	{
		return token != null && token.startsWith(PREFIX);
	}

	/** Reads the token's lines; false when it is not a coupon token or a style is unknown. */
	public boolean parse(String token)
	{
		lines.clear();
		if (!canParse(token))
			return false;
		String body = token.substring(PREFIX.length());
		if (body.endsWith(">"))
			body = body.substring(0, body.length() - 1);
		String[] fields = body.split(":", -1);
		if (fields.length < 2 || fields.length % 2 != 0)
			return false;
		for (int i = 0; i < fields.length; i += 2) {
			String style = fields[i].trim().toUpperCase();
			if (!style.matches("[NBDCRK]+") || (style.indexOf('K') >= 0 && fields[i + 1].trim().length() == 0)) {
				lines.clear();
				return false;
			}
			lines.add(new String[] { style, fields[i + 1] });
		}
		return true;
	}

	/** Writes the parsed coupon as dir/name (a 1-bit BMP). */
	public void saveCoupon(String name, String dir) throws IOException
	{
		if (lines.isEmpty())
			throw new IOException("No coupon parsed");
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D pg = probe.createGraphics();
		int height = MARGIN;
		for (String[] line : lines) {
			FontMetrics fm = pg.getFontMetrics(font(line[0]));
			height += (line[0].indexOf('K') >= 0 ? BAR_HEIGHT + 4 : 0) + fm.getHeight();
		}
		pg.dispose();
		height += MARGIN;

		BufferedImage img = new BufferedImage(WIDTH, height, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, height);
		g.setColor(Color.BLACK);
		int y = MARGIN;
		for (String[] line : lines) {
			String style = line[0];
			String text = line[1];
			if (style.indexOf('K') >= 0) {
				try {
					BitMatrix bars = new Code128Writer().encode(text.trim(), BarcodeFormat.CODE_128, WIDTH - 2 * MARGIN, BAR_HEIGHT);
					for (int x = 0; x < bars.getWidth(); x++)
						if (bars.get(x, 0))
							g.fillRect(MARGIN + x, y, 1, BAR_HEIGHT);
				} catch (IllegalArgumentException e) {
					throw new IOException("Bar code not printable: " + text, e);
				}
				y += BAR_HEIGHT + 4;
			}
			g.setFont(font(style));
			FontMetrics fm = g.getFontMetrics();
			int w = fm.stringWidth(text);
			int x = MARGIN;
			if (style.indexOf('C') >= 0 || style.indexOf('K') >= 0)
				x = Math.max(MARGIN, (WIDTH - w) / 2);
			else if (style.indexOf('R') >= 0)
				x = Math.max(MARGIN, WIDTH - MARGIN - w);
			g.drawString(text, x, y + fm.getAscent());
			y += fm.getHeight();
		}
		g.dispose();
		File file = new File(dir, name);
		if (!ImageIO.write(img, "bmp", file))
			throw new IOException("Cannot write " + file);
	}

	private static Font font(String style)
	{
		return new Font(Font.MONOSPACED, style.indexOf('B') >= 0 ? Font.BOLD : Font.PLAIN,
				style.indexOf('D') >= 0 ? 2 * FONT_SIZE : FONT_SIZE);
	}
}
