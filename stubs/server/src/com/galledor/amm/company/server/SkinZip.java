/*
 * Builds a zip with one generated PNG per FileName value, each a colour block derived from the
 * name's hash, darker for _press, labelled with a word taken from the file name in a font shrunk
 * until it fits.
 */
package com.galledor.amm.company.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.galledor.amm.company.u00873.enm.FileName;

/**
 * Stand-in skin of the company's server: a zip with one placeholder PNG per FileName at its root, each
 * a solid colour block with its word; a _press image is a darker shade of its _normal.
 */
class SkinZip {
	private static final String[] TILES = {"", "Company", "Notice", "Products", "Q&A", "News", "Storage", "Chat"};

	static byte[] build() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				for (FileName f : FileName.values()) {
					zip.putNextEntry(new ZipEntry(f.toString()));
					ImageIO.write(image(f.toString()), "png", zip);
					zip.closeEntry();
				}
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static BufferedImage image(String file) {
		String stem = file.replaceAll("_normal|_press|\\.png$", "");
		String last = stem.substring(stem.lastIndexOf('_') + 1);
		String word;
		if (stem.matches("main_menu_button_\\d")) word = TILES[stem.charAt(17) - '0'];
		else if (stem.equals("main_menu_button_1_politician")) word = "Profile";
		else if (last.equals("qna")) word = "Q&A";
		else if (last.equals("l") || last.equals("r")) word = "New";
		else if (last.equals("bg")) word = "";
		else if (last.equals("qnasend")) word = "Send";
		else word = Character.toUpperCase(last.charAt(0)) + last.substring(1);
		int w = 80, h = 80;
		if (stem.startsWith("main_menu_button")) { w = 240; h = 200; }
		else if (stem.equals("icon_qna") || stem.startsWith("main_icon_new")) { w = 48; h = 48; }
		else if (stem.equals("set_banner_bg")) { w = 480; h = 120; }
		else if (stem.equals("set_pattern_bg")) { w = 64; h = 64; }
		else if (stem.startsWith("set_")) { w = 160; h = 60; }
		else if (stem.equals("sub_btn_delete")) { w = 96; h = 48; }
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((stem.hashCode() * 0x9E3779B9 >>> 24) / 256f, 0.55f, file.contains("_press") ? 0.55f : 0.85f));
		g.fillRect(0, 0, w, h);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		int size = h / 3;
		FontMetrics fm;
		do {
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size--));
			fm = g.getFontMetrics();
		} while (fm.stringWidth(word) > w - 8 && size > 6);
		g.drawString(word, (w - fm.stringWidth(word)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
		g.dispose();
		return img;
	}
}
