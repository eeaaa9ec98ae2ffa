/*
 * Runs the Excel and image watermark handlers through IWatermarkHandler.watermark on solid-colour
 * PNGs, and judges results by searching for pixels near the source, logo or text colour. The png
 * helper draws both source and logo, parameter fills every WatermarkParameter field with fixed
 * values, and watermark runs the image handler and decodes its output. Tests that set system
 * properties clear them in finally so later reads see defaults.
 */
package kd.bos.fileservice.watermark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import kd.bos.fileservice.enums.WatermarkType;
import kd.bos.fileservice.watermark.ImageWatermarkHandler.BeginPoint;

class WatermarkHandlerTest {

	/**
	 * Three distinct colours let near() tell which layer a pixel came from.
	 */
	private static final Color SOURCE = Color.BLUE;
	private static final Color LOGO = Color.GREEN;
	private static final Color TEXT = Color.RED;

	private static byte[] png(int width, int height, Color color) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * Rotation 0 and alpha 1 keep drawn pixels at full colour so near() can match them; each call
	 * gets a fresh 100x100 logo stream.
	 */
	private static WatermarkParameter parameter(WatermarkType type, String text, String position) throws IOException {
		WatermarkParameter parameter = new WatermarkParameter();
		parameter.setType(type.ordinal());
		parameter.setText(text);
		parameter.setSize(40);
		parameter.setImage(new ByteArrayInputStream(png(100, 100, LOGO)));
		parameter.setColor(TEXT);
		parameter.setRotation(0);
		parameter.setAlpha(1.0f);
		parameter.setPosition(position);
		parameter.setCompress(false);
		return parameter;
	}

	/**
	 * assertNotNull fails the test with a clear message when a handler returns null, before
	 * ImageIO.read sees it.
	 */
	private static BufferedImage read(InputStream in) throws IOException {
		assertNotNull(in);
		return ImageIO.read(in);
	}

	private static BufferedImage watermark(WatermarkParameter parameter, int width, int height) throws IOException {
		InputStream source = new ByteArrayInputStream(png(width, height, SOURCE));
		return read(new ImageWatermarkHandler().watermark(null, source, parameter));
	}

	/**
	 * A pixel matches when its alpha is above 200 and every channel is within 39 of the target;
	 * for pure red, (230,20,10) matches but (200,0,0) does not.
	 */
	private static boolean near(int rgb, Color color) {
		// The true flag keeps the pixel's alpha byte instead of forcing it to 255.
		Color c = new Color(rgb, true);
		return c.getAlpha() > 200 && Math.abs(c.getRed() - color.getRed()) < 40
				&& Math.abs(c.getGreen() - color.getGreen()) < 40 && Math.abs(c.getBlue() - color.getBlue()) < 40;
	}

	private static boolean contains(BufferedImage img, Color color) {
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				if (near(img.getRGB(x, y), color)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	void excelTileForEachTypeAndNullWhenNothingIsDrawn() throws IOException {
		// The Excel handler gets no source stream and returns a standalone tile.
		ExcelWatermarkHandler handler = new ExcelWatermarkHandler();
		for (WatermarkType type : WatermarkType.values()) {
			BufferedImage tile = read(handler.watermark(null, null, parameter(type, "水印\nmark", null)));
			assertEquals(440, tile.getWidth(), type.name());
			assertEquals(120, tile.getHeight(), type.name());
			// Only the TEXT layout is expected to show the text colour; the others must show the
			// logo.
			assertTrue(contains(tile, type == WatermarkType.TEXT ? TEXT : LOGO), type.name());
			// The unsigned shift isolates the alpha byte; the top-right corner must be fully
			// transparent.
			assertEquals(0, tile.getRGB(439, 0) >>> 24, type.name());
		}
		// Empty text writes nothing, so watermark() returns null.
		assertNull(handler.watermark(null, null, parameter(WatermarkType.TEXT, "", null)));
		WatermarkParameter unknown = parameter(WatermarkType.TEXT, "mark", null);
		// 9 matches no WatermarkType ordinal (0 to 3), so no branch runs and the result is null.
		unknown.setType(9);
		assertNull(handler.watermark(null, null, unknown));
	}

	@Test
	void textTiledOrAtTheTopKeepsTheSourceSize() throws IOException {
		BufferedImage result = watermark(parameter(WatermarkType.TEXT, "水印\nmark", "tile"), 800, 600);
		assertEquals(800, result.getWidth());
		assertEquals(600, result.getHeight());
		assertTrue(contains(result, TEXT));
		// The origin pixel must still be the source colour, so the tiles leave it uncovered.
		assertTrue(near(result.getRGB(0, 0), SOURCE));

		// A single mark uses the default colour, white.
		BufferedImage top = watermark(parameter(WatermarkType.TEXT, "MARK", "topLeft"), 800, 600);
		assertTrue(contains(top.getSubimage(0, 0, 100, 20), Color.WHITE));
	}

	@Test
	void imageAtANamedPositionAndOversizedImageWritesNothing() throws IOException {
		BufferedImage result = watermark(parameter(WatermarkType.IMG, null, "center"), 800, 600);
		// The logo is expected from 180,240 through at least 229,289, with the pixels just left of
		// and above that corner unchanged. 180,240 is the point BeginPoint gives for center with
		// 800x600 and a 440x120 box.
		assertTrue(near(result.getRGB(180, 240), LOGO));
		assertTrue(near(result.getRGB(229, 289), LOGO));
		assertTrue(near(result.getRGB(179, 240), SOURCE));
		assertTrue(near(result.getRGB(180, 239), SOURCE));

		WatermarkParameter oversized = parameter(WatermarkType.IMG, null, "center");
		// One byte over 10485760 (10 MiB); the handler is expected to write nothing and return
		// null.
		oversized.setImage(new ByteArrayInputStream(new byte[10485761]));
		assertNull(new ImageWatermarkHandler().watermark(null, new ByteArrayInputStream(png(80, 60, SOURCE)), oversized));
	}

	@Test
	void tiledImageAboveText() throws IOException {
		BufferedImage result = watermark(parameter(WatermarkType.UP_IMG_UNDER_TEXT, "水印", "tile"), 800, 600);
		assertTrue(contains(result, LOGO));
		assertTrue(contains(result, TEXT));
	}

	@Test
	void tiledImageLeftOfText() throws IOException {
		BufferedImage result = watermark(parameter(WatermarkType.LEFT_IMG_RIGHT_TEXT, "水印", "tile"), 800, 600);
		assertTrue(contains(result, LOGO));
		assertTrue(contains(result, TEXT));
	}

	@Test
	void compressionScalesALargeResultUnlessTheSettingIsOff() throws IOException {
		WatermarkParameter parameter = parameter(WatermarkType.TEXT, "mark", "tile");
		parameter.setCompress(true);
		BufferedImage result = watermark(parameter, 3000, 1000);
		// The 3000x1000 result is scaled to width 1920 with the aspect ratio kept: 1000 * 1920 /
		// 3000 = 640.
		assertEquals(1920, result.getWidth());
		assertEquals(640, result.getHeight());

		// The compress setting is read again on this call, so the same parameter now yields an
		// unscaled result.
		System.setProperty("watermark.opt.image.compress.enable", "false");
		try {
			result = watermark(parameter, 3000, 1000);
		} finally {
			System.clearProperty("watermark.opt.image.compress.enable");
		}
		assertEquals(3000, result.getWidth());
		assertEquals(1000, result.getHeight());
	}

	@Test
	void beginPointOfEachPositionAndTilingForAnUnknownOne() {
		// Each row is a position and its expected x and y. Centering gives (800-440)/2 = 180 and
		// (600-120)/2 = 240, right gives 800-440 = 360, and bottom gives 600-120 = 480. An unknown
		// name yields -1,-1.
		String[][] cases = {
				{"topLeft", "0", "0"}, {"topCenter", "180", "0"}, {"topRight", "360", "0"},
				{"centerLeft", "0", "240"}, {"center", "180", "240"}, {"centerRight", "360", "240"},
				{"bottomLeft", "0", "480"}, {"bottomCenter", "180", "480"}, {"bottomRight", "360", "480"},
				{"tile", "-1", "-1"}};
		for (String[] c : cases) {
			BeginPoint point = new BeginPoint(c[0], 800, 600, 440, 120).invoke();
			assertEquals(Integer.parseInt(c[1]), point.getX(), c[0]);
			assertEquals(Integer.parseInt(c[2]), point.getY(), c[0]);
		}
	}
}
