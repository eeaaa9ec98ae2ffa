/*
 * Stamps a watermark onto a raster image and writes the result as PNG, for plain text, a picture,
 * a picture above text, or a picture left of text. Each public method decodes the source, copies
 * it onto an ARGB canvas, and asks BeginPoint where to draw. An unrecognised position makes
 * BeginPoint return (-1,-1), and the method then builds a 440x120 tile, scales it to the image and
 * repeats it across the canvas. Any other position draws the mark once at that point. When the
 * parameter and the configuration both allow compression, outputResult downscales by pixel size
 * and outputResultBySize then downscales by byte growth; otherwise the full-size canvas is
 * written.
 */
package kd.bos.fileservice.watermark;

import java.awt.AlphaComposite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import kd.bos.fileservice.config.FileServiceConfig;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.IOUtils;

/**
 * Holds no instance state, so one instance can serve concurrent calls; the only shared state is
 * the static font loaded once below.
 */
public class ImageWatermarkHandler implements IWatermarkHandler {

	private static final Log logger = LogFactory.getLog(ImageWatermarkHandler.class);

	/**
	 * Width in pixels at which the watermark picture is drawn; its height follows the picture's
	 * aspect ratio through calImageHeight.
	 */
	protected final static int IMAGE_WIDTH = 50;
	/**
	 * Shared by every call and set only by the static initialiser; it stays null if loading fails,
	 * and initGraphics then leaves the Graphics2D default font in place.
	 */
	protected static Font font;

	static {
		// Any failure while reading or parsing the bundled TrueType file is logged and swallowed,
		// so class loading still succeeds.
		try (InputStream fontIs = ExcelWatermarkHandler.class
				.getResourceAsStream("/resources/SIMHEI.TTF")) {
			// 获取字体数据
			font = Font.createFont(Font.TRUETYPE_FONT, fontIs);
		} catch (Exception e) {
			logger.error("create font failed", e);
		}
	}

	/**
	 * Tile mode draws createTxtWatermark's tile scaled by calculateScale; positioned mode draws
	 * the raw text once.
	 */
	@Override
	public void watermarkTxt(OutputStream outputStream, InputStream inputStream, WatermarkParameter watermarkParameter) throws IOException {
		long startTime = System.currentTimeMillis();
		// This is taken before ImageIO.read consumes the stream. It is the source size that
		// outputResultBySize compares against.
		int srcSize = inputStream.available();
		BufferedImage srcImg = ImageIO.read(inputStream);
		int srcWidth = srcImg.getWidth(null);
		int srcHeight = srcImg.getHeight(null);
		//计算水印开始坐标位置
		BeginPoint beginPoint = new BeginPoint(watermarkParameter.getPosition(), srcWidth, srcHeight, 440, 120).invoke();

		// The canvas is ARGB whatever the source type, which is why every branch below encodes it
		// as PNG.
		BufferedImage resultImg = new BufferedImage(srcWidth, srcHeight,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = resultImg.createGraphics();
		g.drawImage(srcImg, 0, 0, srcWidth, srcHeight, null);

		// (-1,-1) is BeginPoint's answer for an unrecognised position and selects tiling.
		if(beginPoint.getX() == -1 && beginPoint.getY() == -1) {
			BufferedImage watermark = createTxtWatermark(watermarkParameter);
			BufferedImage scaledWatermark = getScaledWatermark(watermark, srcWidth, srcHeight);
			int scaledWidth = scaledWatermark.getWidth();
			int scaledHeight = scaledWatermark.getHeight();

			for (int x = 0; x < srcWidth; x += scaledWidth) {
				// Rows start at y = 30, so the top 30 pixels receive only what tiles from later
				// rows rotate into them.
				for (int y = 30; y < srcHeight; y += scaledHeight) {
					g.drawImage(scaledWatermark, x, y, scaledWidth, scaledHeight, null);
				}
			}
		}else {
			// This Graphics2D never goes through initGraphics, so the text uses its default font,
			// colour, angle and opacity rather than the parameter's. The ascent moves the baseline
			// down so the text's top, not its baseline, sits at the begin point.
			g.drawString(watermarkParameter.getText(), beginPoint.getX(), beginPoint.getY() + g.getFontMetrics().getAscent());
		}

		g.dispose();
		logger.debug("draw cost: " + (System.currentTimeMillis() - startTime) + " ms");
		startTime = System.currentTimeMillis();

		// Compression needs both the per-request flag and the global configuration switch.
		if (watermarkParameter.getCompress() && FileServiceConfig.WATERMARK_OPT_IMAGE_COMPRESS_ENABLE.getBoolean()) {
			ByteArrayOutputStream tempOutput = new ByteArrayOutputStream();
			outputResult(srcWidth, srcHeight, resultImg, tempOutput);

			// The downscaled PNG is decoded again so its byte size can be measured and
			// outputResultBySize can shrink it further.
			ByteArrayInputStream tempInput = new ByteArrayInputStream(tempOutput.toByteArray());
			int retSize = tempInput.available();
			BufferedImage tempResult = ImageIO.read(tempInput);
			outputResultBySize(srcSize, retSize, tempResult, outputStream);
		}else {
			ImageIO.write(resultImg, "png", outputStream);
		}

		logger.debug("output cost: " + (System.currentTimeMillis() - startTime) + " ms");
	}

	/**
	 * Scales the tile by calculateScale, encodes it as PNG and decodes it again, so callers get a
	 * BufferedImage whose getWidth and getHeight step the tiling loops.
	 */
	private BufferedImage getScaledWatermark(BufferedImage watermark, int srcWidth, int srcHeight) throws IOException {
		// Empty text gives no tile: a blank one the image's size leaves the image unmarked.
		if (watermark == null) {
			return new BufferedImage(srcWidth, srcHeight, BufferedImage.TYPE_INT_ARGB);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Thumbnails.of(watermark).scale(calculateScale(srcWidth, srcHeight)).outputFormat("png").toOutputStream(out);
		return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
	}

	/**
	 * Scale is width/440 rounded to two places, halved for landscape or square images. Example:
	 * 100x80 gives 100/440 = 0.23, then 0.23/2 = 0.115, which HALF_DOWN rounds to 0.11; a 880x600
	 * image gives 2.00/2 = 1.00, keeping the tile at 440x120.
	 */
	private double calculateScale(int srcWidth, int srcHeight) {
		BigDecimal divisor = srcWidth >= srcHeight ? BigDecimal.valueOf(2L) : BigDecimal.valueOf(1L);
		BigDecimal widthRatio = BigDecimal.valueOf(srcWidth).divide(BigDecimal.valueOf(440L), 2, RoundingMode.HALF_DOWN);
		return widthRatio.divide(divisor, 2, RoundingMode.HALF_DOWN).doubleValue();
	}

	/**
	 * Caps the longer side by pixel count. Up to 2560 the scale stays 1.00 and the image is only
	 * re-encoded as PNG; 3000 gives 1920/3000 = 0.64; 5000 passes both tests and the second wins,
	 * 2560/5000 = 0.512 rounding to 0.51.
	 */
	private void outputResult(int srcWidth, int srcHeight, BufferedImage resultImg, OutputStream outputStream) throws IOException {
		double scale = 1.00;
		int calcLength = Math.max(srcWidth, srcHeight);

		final int HD_1080p = 1920;
		final int QHD_2k = 2560;
		final int UHD_4k = 3840;

		// QHD 2k
		if (calcLength > QHD_2k) {
			scale = BigDecimal.valueOf(HD_1080p).divide(BigDecimal.valueOf(calcLength), 2, RoundingMode.HALF_UP)
					.doubleValue();
		}

		// UHD 4k
		if (calcLength > UHD_4k) {
			scale = BigDecimal.valueOf(QHD_2k).divide(BigDecimal.valueOf(calcLength), 2, RoundingMode.HALF_UP)
					.doubleValue();
		}
		Thumbnails.of(resultImg).scale(scale).outputFormat("png").toOutputStream(outputStream);
	}

	/**
	 * Shrinks the already pixel-capped PNG further when it has grown much larger than the source
	 * in bytes.
	 */
	private void outputResultBySize(int srcSize, int resultSize, BufferedImage resultImg, OutputStream outputStream) throws IOException {
		final int SIZE_3M = 3_145_728;
		final int SIZE_300K = 307_200;

		// The ratio is rounded to two places and then truncated by intValue. Example: 4,200,000
		// over 400,000 is 10.50, so 10, which takes the 0.2 branch.
		int sizeRatio = BigDecimal.valueOf(resultSize).divide(BigDecimal.valueOf(srcSize), 2, RoundingMode.HALF_UP).intValue();
		// All three branches also require a source over 300 KiB and a result over 3 MiB; smaller
		// files are written unscaled whatever their ratio.
		if (sizeRatio >= 10 && srcSize > SIZE_300K && resultSize > SIZE_3M) {
			Thumbnails.of(resultImg).scale(0.2).outputFormat("png").toOutputStream(outputStream);
		} else if (sizeRatio >= 5 && srcSize > SIZE_300K && resultSize > SIZE_3M) {
			Thumbnails.of(resultImg).scale(0.4).outputFormat("png").toOutputStream(outputStream);
		} else if (sizeRatio >= 3 && srcSize > SIZE_300K && resultSize > SIZE_3M) {
			Thumbnails.of(resultImg).scale(0.6).outputFormat("png").toOutputStream(outputStream);
		} else {
			ImageIO.write(resultImg, "png", outputStream);
		}
	}

	/**
	 * Computes the top-left corner at which a mark of markWidth x markHeight sits for a named
	 * position on a srcWidth x srcHeight image.
	 */
	protected static class BeginPoint {
		private String position;
		private int srcWidth;
		private int srcHeight;
		private int markHeight;
		private int markWidth;
		private int x;
		private int y;

		public BeginPoint(String position, int srcWidth, int srcHeight, int markWidth, int markHeight) {
			this.position = position;
			this.srcWidth = srcWidth;
			this.srcHeight = srcHeight;
			this.markHeight = markHeight;
			this.markWidth = markWidth;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		/**
		 * Must run before getX and getY, which otherwise return 0. Right and bottom positions
		 * align the mark's far edge with the image edge; centred ones use integer division, so a
		 * 1000x800 image with "center" gives x = (1000-440)/2 = 280 and y = (800-120)/2 = 340.
		 * Results go negative when the image is smaller than the mark.
		 */
		public BeginPoint invoke() {
			switch (position) {
				case "topLeft":
					x = 0;
					y = 0;
					break;
				case "topRight":
					x = srcWidth - markWidth;
					y = 0;
					break;
				case "topCenter":
					x = (srcWidth - markWidth)/2;
					y = 0;
					break;
				case "center":
					x = (srcWidth - markWidth)/2;
					y = (srcHeight - markHeight)/2;
					break;
				case "centerLeft":
					x = 0;
					y = (srcHeight - markHeight)/2;
					break;
				case "centerRight":
					x = srcWidth - markWidth;
					y = (srcHeight - markHeight)/2;
					break;
				case "bottomLeft":
					x = 0;
					y = srcHeight - markHeight;
					break;
				case "bottomCenter":
					x = (srcWidth - markWidth)/2;
					y = srcHeight - markHeight;
					break;
				case "bottomRight":
					x = srcWidth - markWidth;
					y = srcHeight - markHeight;
					break;
				// Any other string, including an empty one, yields the (-1,-1) marker that callers
				// treat as tile mode.
				default:
					x = -1;
					y = -1;
					break;
			}
			return this;
		}
	}

	/**
	 * 添加图片水印
	 */
	@Override
	public void watermarkImg(OutputStream outputStream, InputStream inputStream, WatermarkParameter watermarkParameter) throws IOException {
		// Draws a picture watermark, either tiled through createImgWatermark or once at the begin
		// point.
		long startTime = System.currentTimeMillis();
		// Read before ImageIO.read consumes the stream, for the same byte-size comparison as in
		// watermarkTxt.
		int srcSize = inputStream.available();
		byte[] imgBytes = IOUtils.toByteArray(watermarkParameter.getImage());
		// Pictures over 10 MiB (10485760 bytes) abort the call before anything is written to
		// outputStream, so the caller receives empty output.
		if (imgBytes.length > 10485760) {
			logger.warn("img size={}, greater than limit size[{}], do nothing", imgBytes.length, 10485760);
			return;
		}
		// ImageIcon waits for the image to finish loading, so the width and height read from it
		// later are known values.
		Image watermarkImg = new ImageIcon(imgBytes).getImage();

		BufferedImage srcImg = ImageIO.read(inputStream);
		int srcWidth = srcImg.getWidth(null);
		int srcHeight = srcImg.getHeight(null);
		BufferedImage resultImg = new BufferedImage(srcWidth, srcHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = resultImg.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(srcImg.getScaledInstance(srcWidth, srcHeight, Image.SCALE_SMOOTH), 0, 0, null);

		// 计算水印开始坐标位置
		BeginPoint beginPoint = new BeginPoint(watermarkParameter.getPosition(), srcWidth, srcHeight, 440, 120).invoke();
		if(beginPoint.getX() == -1 && beginPoint.getY() == -1) {
			BufferedImage watermark = createImgWatermark(watermarkParameter, watermarkImg);
			BufferedImage scaledWatermark = getScaledWatermark(watermark, srcWidth, srcHeight);
			int scaledWidth = scaledWatermark.getWidth();
			int scaledHeight = scaledWatermark.getHeight();
			for (int x = 0; x < srcWidth; x += scaledWidth) {
				for (int y = 30; y < srcHeight; y += scaledHeight) {
					g.drawImage(scaledWatermark, x, y, scaledWidth, scaledHeight, null);
				}
			}
		}else {
			// The mark is placed using the 440x120 box for positioning but drawn only IMAGE_WIDTH
			// wide. Example: a 200x100 picture is drawn 50x25.
			int imageHeight = (int) calImageHeight(watermarkImg.getWidth(null), watermarkImg.getHeight(null), IMAGE_WIDTH);
			g.drawImage(watermarkImg, beginPoint.getX(), beginPoint.getY(), IMAGE_WIDTH, imageHeight, null);
		}
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
		g.dispose();
		logger.debug("draw cost: " + (System.currentTimeMillis() - startTime) + " ms");

		//compress
		if (watermarkParameter.getCompress() && FileServiceConfig.WATERMARK_OPT_IMAGE_COMPRESS_ENABLE.getBoolean()) {
			ByteArrayOutputStream tempOutput = new ByteArrayOutputStream();
			outputResult(srcWidth, srcHeight, resultImg, tempOutput);

			ByteArrayInputStream tempInput = new ByteArrayInputStream(tempOutput.toByteArray());
			int retSize = tempInput.available();
			BufferedImage tempResult = ImageIO.read(tempInput);
			outputResultBySize(srcSize, retSize, tempResult, outputStream);
		}else {
			ImageIO.write(resultImg, "png", outputStream);
		}

		logger.debug("cost: " + (System.currentTimeMillis() - startTime) + " ms");
	}

	/**
	 * 上图下文
	 * @param outputStream
	 * @param inputStream
	 * @param watermarkParameter
	 * @throws IOException
	 */
	@Override
	public void watermarkUpImgUnderTxt(OutputStream outputStream, InputStream inputStream, WatermarkParameter watermarkParameter) throws IOException {
		// Draws a picture with text beneath it, tiled through createUpUnderWatermark or once at
		// the begin point.
		long startTime = System.currentTimeMillis();
		int srcSize = inputStream.available();
		byte[] imgBytes = IOUtils.toByteArray(watermarkParameter.getImage());
		if (imgBytes.length > 10485760) {
			logger.warn("img size={}, greater than limit size[{}], do nothing", imgBytes.length, 10485760);
			return;
		}
		Image watermarkImg = new ImageIcon(imgBytes).getImage();

		BufferedImage srcImg = ImageIO.read(inputStream);
		int srcWidth = srcImg.getWidth(null);
		int srcHeight = srcImg.getHeight(null);
		BufferedImage resultImg = new BufferedImage(srcWidth, srcHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = resultImg.createGraphics();
		g.drawImage(srcImg, 0, 0, srcWidth, srcHeight, null);

		//计算水印开始坐标位置
		BeginPoint beginPoint = new BeginPoint(watermarkParameter.getPosition(), srcWidth, srcHeight, 440, 120).invoke();
		if(beginPoint.getX() == -1 && beginPoint.getY() == -1) {
			// With empty text createUpUnderWatermark returns null, so the tile is blank and not
			// even the picture appears.
			BufferedImage watermark = createUpUnderWatermark(watermarkParameter, watermarkImg);
			BufferedImage scaledWatermark = getScaledWatermark(watermark, srcWidth, srcHeight);
			int scaledWidth = scaledWatermark.getWidth();
			int scaledHeight = scaledWatermark.getHeight();
			for (int x = 0; x < srcWidth; x += scaledWidth) {
				for (int y = 30; y < srcHeight; y += scaledHeight) {
					g.drawImage(scaledWatermark, x, y, scaledWidth, scaledHeight, null);
				}
			}
		}else {
			int imageHeight = (int) calImageHeight(watermarkImg.getWidth(null), watermarkImg.getHeight(null), IMAGE_WIDTH);
			g.drawImage(watermarkImg, beginPoint.getX(), beginPoint.getY(), IMAGE_WIDTH, imageHeight, null);
			// The text baseline sits 5 pixels below the picture's bottom, drawn in the canvas
			// default font and colour because this Graphics2D never goes through initGraphics.
			g.drawString(watermarkParameter.getText(), beginPoint.getX(), beginPoint.getY()+imageHeight+5);
		}

		g.dispose();
		logger.debug("draw cost: " + (System.currentTimeMillis() - startTime) + " ms");

		if (watermarkParameter.getCompress() && FileServiceConfig.WATERMARK_OPT_IMAGE_COMPRESS_ENABLE.getBoolean()) {
			ByteArrayOutputStream tempOutput = new ByteArrayOutputStream();
			outputResult(srcWidth, srcHeight, resultImg, tempOutput);

			ByteArrayInputStream tempInput = new ByteArrayInputStream(tempOutput.toByteArray());
			int retSize = tempInput.available();
			BufferedImage tempResult = ImageIO.read(tempInput);
			outputResultBySize(srcSize, retSize, tempResult, outputStream);
		}else {
			ImageIO.write(resultImg, "png", outputStream);
		}

		logger.debug("cost: " + (System.currentTimeMillis() - startTime) + " ms");
	}

	/**
	 * 左图右文
	 * @param outputStream
	 * @param inputStream
	 * @param watermarkParameter
	 * @throws IOException
	 */
	@Override
	public void watermarkLeftImgRightTxt(OutputStream outputStream, InputStream inputStream, WatermarkParameter watermarkParameter) throws IOException {
		// Draws a picture with text to its right, tiled through createLeftRightWatermark or once
		// at the begin point.
		long startTime = System.currentTimeMillis();
		int srcSize = inputStream.available();
		byte[] imgBytes = IOUtils.toByteArray(watermarkParameter.getImage());
		if (imgBytes.length > 10485760) {
			logger.warn("img size={}, greater than limit size[{}], do nothing", imgBytes.length, 10485760);
			return;
		}
		Image watermarkImg = new ImageIcon(imgBytes).getImage();

		BufferedImage srcImg = ImageIO.read(inputStream);
		int srcWidth = srcImg.getWidth(null);
		int srcHeight = srcImg.getHeight(null);
		BufferedImage resultImg = new BufferedImage(srcWidth, srcHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = resultImg.createGraphics();
		g.drawImage(srcImg, 0, 0, srcWidth, srcHeight, null);

		//计算水印开始坐标位置
		BeginPoint beginPoint = new BeginPoint(watermarkParameter.getPosition(), srcWidth, srcHeight, 440, 120).invoke();
		if(beginPoint.getX() == -1 && beginPoint.getY() == -1) {
			BufferedImage watermark = createLeftRightWatermark(watermarkParameter, watermarkImg);
			BufferedImage scaledWatermark = getScaledWatermark(watermark, srcWidth, srcHeight);
			int scaledWidth = scaledWatermark.getWidth();
			int scaledHeight = scaledWatermark.getHeight();
			for (int x = 0; x < srcWidth; x += scaledWidth) {
				for (int y = 30; y < srcHeight; y += scaledHeight) {
					g.drawImage(scaledWatermark, x, y, scaledWidth, scaledHeight, null);
				}
			}
		}else {
			String text = watermarkParameter.getText();
			int imageHeight = (int) calImageHeight(watermarkImg.getWidth(null), watermarkImg.getHeight(null), IMAGE_WIDTH);
			// The label is used only for the height of its default font, which need not match the
			// font g draws with.
			JLabel label = new JLabel();
			label.setText(text);
			FontMetrics metrics = label.getFontMetrics(label.getFont());
			int textHeight = metrics.getHeight();
			g.drawImage(watermarkImg, beginPoint.getX(), beginPoint.getY(),IMAGE_WIDTH, imageHeight, null);
			// Text starts 5 pixels right of the picture; the baseline is offset by the mean of
			// text and picture heights plus 5. Example: textHeight 16 and imageHeight 25 put it 20
			// + 5 = 25 pixels below the begin point.
			g.drawString(text, beginPoint.getX()+IMAGE_WIDTH+5, beginPoint.getY()+(textHeight+imageHeight)/2+5);
		}
		g.dispose();
		logger.debug("draw cost: " + (System.currentTimeMillis() - startTime) + " ms");

		if (watermarkParameter.getCompress() && FileServiceConfig.WATERMARK_OPT_IMAGE_COMPRESS_ENABLE.getBoolean()) {
			ByteArrayOutputStream tempOutput = new ByteArrayOutputStream();
			outputResult(srcWidth, srcHeight, resultImg, tempOutput);

			ByteArrayInputStream tempInput = new ByteArrayInputStream(tempOutput.toByteArray());
			int retSize = tempInput.available();
			BufferedImage tempResult = ImageIO.read(tempInput);
			outputResultBySize(srcSize, retSize, tempResult, outputStream);
		}else {
			ImageIO.write(resultImg, "png", outputStream);
		}

		logger.debug("cost: " + (System.currentTimeMillis() - startTime) + " ms");
	}

	/**
	 * Builds the 440x120 tile for text mode, drawing the lines twice, at (0,30) and at (220,90),
	 * so repeated tiles form a staggered pattern.
	 */
	protected BufferedImage createTxtWatermark(WatermarkParameter watermarkParameter) {
		String text = watermarkParameter.getText();
		Integer fontSize = watermarkParameter.getSize();
		// Null or empty text returns null, which getScaledWatermark turns into a blank tile the
		// size of the image.
		if (text == null || text.equals("")) {
			return null;
		}
		// Each entry of splitNewline's result is drawn as its own line, with baselines fontSize
		// pixels apart.
		String[] texts = splitNewline(text);

		BufferedImage bufImg = new BufferedImage(440, 120, BufferedImage.TYPE_INT_ARGB);
		// initGraphics must run before drawing because it installs the rotation, font, colour and
		// composite every later draw uses.
		Graphics2D g = bufImg.createGraphics();
		// 初始化画笔
		initGraphics(watermarkParameter, g);

		for (int i = 0; i < texts.length; i++) {
			String s = texts[i];
			g.drawString(s, 0, 30 + i*fontSize);
		}
		for (int i = 0; i < texts.length; i++) {
			String s = texts[i];
			g.drawString(s, 220, 90 + i*fontSize);
		}

		g.dispose();
		return bufImg;
	}

	/**
	 * Builds the picture tile with two copies at the same two anchors as the text tile; it never
	 * returns null.
	 */
	protected BufferedImage createImgWatermark(WatermarkParameter watermarkParameter, Image watermarkImg) {
		int imageHeight = (int) calImageHeight(watermarkImg.getWidth(null), watermarkImg.getHeight(null), IMAGE_WIDTH);

		BufferedImage bufImg = new BufferedImage(440, 120, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bufImg.createGraphics();
		initGraphics(watermarkParameter, g);

		g.drawImage(watermarkImg, 0, 30, IMAGE_WIDTH, imageHeight, null);
		g.drawImage(watermarkImg, 220, 90, IMAGE_WIDTH, imageHeight, null);

		g.dispose();
		return bufImg;
	}

	/**
	 * 创建左图右文 txt 水印图片
	 *
	 * @param watermarkParameter
	 * @param watermarkImg
	 * @return
	 */
	protected BufferedImage createLeftRightWatermark(WatermarkParameter watermarkParameter, Image watermarkImg) {
		// Builds the tile with the picture on the left and the text block centred vertically
		// beside it, twice per tile.
		String text = watermarkParameter.getText();
		Integer fontSize = watermarkParameter.getSize();
		if (text == null || text.equals("")) {
			return null;
		}
		String[] texts = splitNewline(text);
		// Shifts the text block up by half a line for each line beyond two. Example: three lines
		// at size 20 give 10; one line gives -10, moving it down.
		int newLineCenterOffset = (int) ((texts.length - 2) * 0.5 * fontSize);
		// 计算图片的高
		int imageHeight = (int) calImageHeight(watermarkImg.getWidth(null), watermarkImg.getHeight(null), IMAGE_WIDTH);

		BufferedImage bufImg = new BufferedImage(440, 120, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bufImg.createGraphics();
		initGraphics(watermarkParameter, g);

		g.drawImage(watermarkImg, 0, 30, IMAGE_WIDTH, imageHeight, null);
		for (int i = 0; i < texts.length; i++) {
			// 55 is the 50-pixel picture width plus a 5-pixel gap; the second copy uses 275 = 220
			// + 55.
			int x = 55;
			// Centres on the picture's mid-height, then raises by half a line. Example:
			// imageHeight 25, size 20, one line: 30 + 12 - 10 + 10 = 42.
			int y = 30 + imageHeight/2 - fontSize/2 - newLineCenterOffset;
			g.drawString(texts[i], x, y + i*fontSize);
		}

		g.drawImage(watermarkImg, 220, 90, IMAGE_WIDTH, imageHeight, null);
		for (int i = 0; i < texts.length; i++) {
			int x = 275;
			int y = 90 + imageHeight/2 - fontSize/2 - newLineCenterOffset;
			g.drawString(texts[i], x, y + i*fontSize);
		}

		g.dispose();
		return bufImg;
	}

	/**
	 * Builds the tile with text lines under the picture, at both tile anchors; empty text returns
	 * null as in createTxtWatermark.
	 */
	protected BufferedImage createUpUnderWatermark(WatermarkParameter watermarkParameter, Image watermarkImg) {
		String text = watermarkParameter.getText();
		Integer fontSize = watermarkParameter.getSize();
		if (text == null || text.equals("")) {
			return null;
		}
		String[] texts = splitNewline(text);
		int imageHeight = (int) calImageHeight(watermarkImg.getWidth(null), watermarkImg.getHeight(null), IMAGE_WIDTH);

		BufferedImage bufImg = new BufferedImage(440, 120, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bufImg.createGraphics();
		initGraphics(watermarkParameter, g);

		g.drawImage(watermarkImg, 0, 30, IMAGE_WIDTH, imageHeight, null);
		for (int i = 0; i < texts.length; i++) {
			String s = texts[i];
			// The first baseline is 10 pixels below the picture's bottom edge, later lines
			// fontSize apart.
			g.drawString(s, 0, 30+ imageHeight + 10 + i*fontSize);
		}

		g.drawImage(watermarkImg, 220, 90, IMAGE_WIDTH, imageHeight, null);
		for (int i = 0; i < texts.length; i++) {
			String s = texts[i];
			g.drawString(s, 220, 90+ imageHeight + 10 + i*fontSize);
		}

		g.dispose();
		return bufImg;
	}

	/**
	 * 计算图片的高
	 *
	 * @param imgWidth
	 * @param imgHeight
	 * @param resultWidth
	 * @return
	 */
	protected double calImageHeight(double imgWidth, double imgHeight, double resultWidth) {
		// Keeps the aspect ratio at the requested width. Example: 200x100 at width 50 gives 50 *
		// 0.5 = 25.
		return resultWidth * (imgHeight / imgWidth);
	}

	/**
	 * 初始化 Graphics2D
	 *
	 * @param watermarkParameter
	 * @param g
	 * @return
	 */
	protected Graphics2D initGraphics(WatermarkParameter watermarkParameter, Graphics2D g) {
		// Without the bundled font the size parameter is ignored and the default font is kept.
		if (font != null) {
			g.setFont(font.deriveFont(Font.PLAIN, watermarkParameter.getSize()));
		}
		g.setColor(watermarkParameter.getColor());
		// Rotates counter-clockwise by the parameter's degrees about (55,15), and the transform
		// stays on g, so every later draw on the tile is rotated.
		g.rotate(Math.toRadians(-watermarkParameter.getRotation()), 55, 15);
		// On a fresh transparent tile the destination alpha is zero, so DST_ATOP leaves what is
		// drawn with its own colour scaled by the parameter's alpha.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_ATOP, watermarkParameter.getAlpha()));
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		return g;
	}
}
