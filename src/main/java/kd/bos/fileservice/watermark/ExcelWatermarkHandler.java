/*
 * Renders a watermark as a standalone PNG image instead of changing a document. watermark picks
 * one of four drawing routines by comparing the parameter's type with WatermarkType ordinals. Each
 * routine paints two copies of its text, image or image-and-text layout on a transparent 440 by
 * 120 canvas, the first near (0, 30) and the second near (220, 90). initGraphics must run before
 * any drawing, because it sets the font, colour, rotation and transparency that every later draw
 * call uses. The PNG bytes are returned as a stream, or null when nothing was written.
 */
package kd.bos.fileservice.watermark;

import java.awt.AlphaComposite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import kd.bos.fileservice.enums.WatermarkType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ExcelWatermarkHandler implements IWatermarkHandler {
	
	private static Log logger = LogFactory.getLog(ExcelWatermarkHandler.class);
	
	/**
	 * Loaded once when the class initialises and shared by all instances. It stays null if loading
	 * fails, and initGraphics then leaves the default Graphics2D font in place.
	 */
	private static Font font = null;
	
	static {
		// Any failure here, including a missing classpath resource, is only logged, so the class
		// still loads.
		try (InputStream stream = ExcelWatermarkHandler.class.getResourceAsStream("/resources/SIMHEI.TTF")) {
			font = Font.createFont(Font.TRUETYPE_FONT, stream);
		} catch (Exception e) {
			logger.error("create font failed. ", e);
		}
	}
	
	@Override
	public InputStream watermark(Map<String, Object> params, InputStream origin, WatermarkParameter watermarkParameter) throws IOException {
		ByteArrayInputStream in = null;
		// Compared against enum ordinals, so the numbers must follow the declaration order of
		// WatermarkType. A value that matches none of the four leaves the buffer empty.
		Integer type = watermarkParameter.getType();
		try (
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		) {
			/*
			 * 保存文字水印
			 * 	文字水印绘制2处
			 */
			if (WatermarkType.TEXT.ordinal() == type) {
				drawWatermarkTxt(outputStream, watermarkParameter);
			} else if (WatermarkType.IMG.ordinal() == type) {
				/*
				 * 保存图片水印
				 *  不考虑图片会超出外框的情况
				 * 	默认2个图片水印
				 */
				drawWatermarkImg(outputStream, watermarkParameter);
			} else if (WatermarkType.UP_IMG_UNDER_TEXT.ordinal() == type) {
				/*
				 * 保存图文混合水印（上图下文）
				 * 	默认2个水印，每个水印包含1个图片，图片下面有多行文字
				 * 	（1） 图片高度大于原始外框高度时才做等比例缩放
				 */
				drawWatermarkUpImgUnderTxt(outputStream, watermarkParameter);
			} else if(WatermarkType.LEFT_IMG_RIGHT_TEXT.ordinal() == type) {
				/*
				 * 保存图文混合水印（左图右文）
				 * 	默认2个水印，每个水印包含1个图片，图片右侧有多行文字
				 * 	（1）图片高度大于原始外框高度时才做等比例缩放
				 */
				drawWatermarkLeftImgRightTxt(outputStream, watermarkParameter);
			}
			// The text-based routines return early on null or empty text without writing anything,
			// so this check yields null instead of an empty stream.
			if (outputStream.size() != 0) {
				in = new ByteArrayInputStream(outputStream.toByteArray());
			}
		}
		return in;
	}

	private void drawWatermarkTxt(OutputStream outputStream, WatermarkParameter watermarkParameter) throws IOException {
		String text = watermarkParameter.getText();
        if (text == null || text.equals("")) {
            return;
        }
        String[] texts = splitNewline(text);
        int fontSize = watermarkParameter.getSize();
        
        // The canvas holds two copies of the text, with baselines starting at (0, 30) and at (220,
        // 90). With size 16 and three lines, the first copy's baselines fall at 30, 46 and 62.
        BufferedImage bufImg = new BufferedImage(440, 120,
                BufferedImage.TYPE_INT_ARGB); //临时定义一个图片
        Graphics2D g = bufImg.createGraphics();
        initGraphics(g, watermarkParameter);
        
        for (int i = 0; i < texts.length; i++) {
            String s = texts[i];
            g.drawString(s, 0, 30 + i * fontSize);
        }
        for (int i = 0; i < texts.length; i++) {
            String s = texts[i];
            g.drawString(s, 220, 90 + i * fontSize);
        }
        g.dispose();
        // Writes the whole canvas, transparent areas included, as PNG into the caller's buffer.
        ImageIO.write(bufImg, "png", outputStream);
        logger.info("ExcelWatermarkHandler.drawWatermarkTxt success. ");
	}
	
	private void drawWatermarkImg(OutputStream outputStream, WatermarkParameter watermarkParameter) throws IOException {
		BufferedImage srcImg = ImageIO.read(watermarkParameter.getImage());
        int iconWidth = srcImg.getWidth(null);
        int iconHeight = srcImg.getHeight(null);
        int width, height;
        // 原始外框的高度为30像素
        int destinationHeight = 30;

        BufferedImage bufImg = new BufferedImage(440, 120,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bufImg.createGraphics();

        initGraphics(g, watermarkParameter);
        /*
         * 不考虑图片会超出外框的情况
         */
        // 如果图片高度大于原始外框高度，则等比例缩放图片大小
        if(iconHeight > destinationHeight) {
        	// 水印图片等比例缩放的高度
        	height = destinationHeight;
        	// Keeps the aspect ratio at a height of 30. Multiplying before dividing limits integer
        	// truncation: a 120 by 60 image becomes 60 by 30.
        	width = destinationHeight * iconWidth / iconHeight;
            g.drawImage(srcImg, 0, 30, width, height, null);
            g.drawImage(srcImg, 220, 90, width, height, null);
        } else {
            // Images 30 pixels tall or less are drawn at their own size.
            g.drawImage(srcImg, 0, 30, null);
            g.drawImage(srcImg, 220, 90, null);
        }
        g.dispose();
        ImageIO.write(bufImg, "png", outputStream);
        logger.info("ExcelWatermarkHandler.drawWatermarkImg success. ");
	}
	
	private void drawWatermarkUpImgUnderTxt(OutputStream outputStream, WatermarkParameter watermarkParameter) throws IOException {
		String txtWatermark = watermarkParameter.getText();
		// With no text the routine writes nothing, even when an image is set, so watermark returns
		// null.
		if (txtWatermark == null || txtWatermark.equals("")) {
            return;
        }
		String[] texts = splitNewline(txtWatermark);
		int fontSize = watermarkParameter.getSize();
		
		BufferedImage srcImg = ImageIO.read(watermarkParameter.getImage());
        int iconWidth = srcImg.getWidth(null);
        int iconHeight = srcImg.getHeight(null);
        int width, height;
        // 原始外框的高度为30像素
        int destinationHeight = 30;

        BufferedImage bufImg = new BufferedImage(440, 120,
                BufferedImage.TYPE_INT_ARGB); //临时定义一个图片
        Graphics2D g = bufImg.createGraphics();
        initGraphics(g, watermarkParameter);
        
        // 如果图片高度大于原始外框高度，则等比例缩放图片大小
        if(iconHeight > destinationHeight) {
        	// 水印图片等比例缩放的高度
        	height = destinationHeight;
        	// 水印图片等比例缩放的宽度
        	width = destinationHeight * iconWidth / iconHeight;
        	// With size 16 and two lines, the first copy's text baselines fall at 75 and 91, and
        	// the second copy's at 135 and 151.
        	g.drawImage(srcImg, 0, 30, width, height, null);
        	
        	for (int i = 0; i < texts.length; i++) {
        		String s = texts[i];
        		/*
        		 * 文字位于缩放后的图片（30~60）之下，多行文字需要不断加上每行的偏移量
        		 */
        		g.drawString(s, 0, 75 + i * fontSize);
        	}
        	
        	g.drawImage(srcImg, 220, 90, width, height, null);
        	
        	for (int i = 0; i < texts.length; i++) {
        		String s = texts[i];
        		/*
        		 * 文字位于缩放后的图片（90~120）之下，多行文字需要不断加上每行的偏移量
        		 */
        		g.drawString(s, 220, 135 + i * fontSize);
        	}
        } else {
        	// The text starts 10 pixels below the image's own bottom edge. A 20-pixel-tall image
        	// puts the first baseline at 60 and the second copy's first baseline at 120.
        	g.drawImage(srcImg, 0, 30, null);
        	
        	for (int i = 0; i < texts.length; i++) {
        		String s = texts[i];
        		/*
        		 * 10为图片和文字之间的间距，多行文字需要不断加上每行的偏移量
        		 */
        		g.drawString(s, 0, 30 + iconHeight + 10 + i * fontSize);
        	}
        	
        	g.drawImage(srcImg, 220, 90, null);
        	
        	for (int i = 0; i < texts.length; i++) {
        		String s = texts[i];
        		/*
        		 * 10为图片和文字之间的间距，多行文字需要不断加上每行的偏移量
        		 */
        		g.drawString(s, 220, 90 + iconHeight + 10 + i * fontSize);
        	}
        }
        g.dispose();
        ImageIO.write(bufImg, "png", outputStream);
        logger.info("ExcelWatermarkHandler.drawWatermarkUpImgUnderTxt success. ");
	}
	
	private void drawWatermarkLeftImgRightTxt(OutputStream outputStream, WatermarkParameter watermarkParameter) throws IOException {

		String txtWatermark = watermarkParameter.getText();
		if (txtWatermark == null || txtWatermark.equals("")) {
			return;
		}
		String[] texts = splitNewline(txtWatermark);
		int fontSize = watermarkParameter.getSize();
		// Moves the text block up by half a font size for each line beyond two. With size 16, four
		// lines give 16, two give 0, and one gives -8, which moves a single line down. The int
		// cast truncates toward zero, so size 15 with one line gives -7.
		int newLineCenterOffset = (int) (((texts.length - 2) * 0.5) * fontSize);

		BufferedImage srcImg = ImageIO.read(watermarkParameter.getImage());
        int iconWidth = srcImg.getWidth(null);
        int iconHeight = srcImg.getHeight(null);
        int width, height;
        // 原始外框的高度为30像素
        int destinationHeight = 30;

        BufferedImage bufImg = new BufferedImage(440, 120,
                BufferedImage.TYPE_INT_ARGB); //临时定义一个图片
        Graphics2D g = bufImg.createGraphics();
        
        initGraphics(g, watermarkParameter);

        // 如果图片高度大于原始外框高度，则等比例缩放图片大小
        if(iconHeight > destinationHeight) {
        	// 水印图片等比例缩放的高度
        	height = destinationHeight;
        	// 水印图片等比例缩放的宽度
        	width = destinationHeight * iconWidth / iconHeight;
        	
            // Worked case: size 16 and four lines give y = 45 - 8 - 16 = 21, so the baselines fall
            // at 21, 37, 53 and 69, starting 5 pixels to the right of the scaled image.
            g.drawImage(srcImg, 0, 30, width, height, null);
            
            // 右侧水印文字的起始坐标
            int x = 0 + width + 5;
            // 文字相对于图片高度居中
            // 45为原始外框高度的中点，fontSize / 2表示文字的高度偏移，
            // newLineCenterOffset表示多行文字居中所需的上移量
            int y = 45 - (fontSize / 2) - newLineCenterOffset;
            
            for (int i = 0; i < texts.length; i++) {
            	String s = texts[i];
            	/*
            	 * 多行文字需要不断加上一个字体的高度
            	 */
            	g.drawString(s, x, y + i * fontSize);
            }
            
            // The second copy repeats the same arithmetic moved by 220 across and 60 down, so it
            // centres on y = 105.
            g.drawImage(srcImg, 220, 90, width, height, null);
            
            // 右侧水印文字的起始坐标
            x = 220 + width + 5;
            // 文字相对于图片高度居中
            // 105为第二个外框高度的中点，fontSize / 2表示文字的高度偏移，
            // newLineCenterOffset表示多行文字居中所需的上移量
            y = 105 - (fontSize / 2) - newLineCenterOffset;
            
            for (int i = 0; i < texts.length; i++) {
            	String s = texts[i];
            	/*
            	 * 多行文字需要不断加上一个字体的高度
            	 */
            	g.drawString(s, x, y + i * fontSize);
            }

        } else {
            // Centres on the image's own midpoint instead of the fixed 45. A 20-pixel-tall image
            // with size 16 and two lines gives y = 30 + 10 - 8 - 0 = 32.
            g.drawImage(srcImg, 0, 30, null);

            // 右侧水印文字的起始坐标
            int x = 0 + iconWidth + 5;
            // 文字相对于图片高度居中
            // 30 + iconHeight / 2 为图片中点，fontSize / 2表示文字的高度偏移，
            // newLineCenterOffset表示多行文字居中所需的上移量
            int y = 30 + (iconHeight / 2) - (fontSize / 2) - newLineCenterOffset;

            for (int i = 0; i < texts.length; i++) {
                String s = texts[i];
                /*
            	 * 多行文字需要不断加上一个字体的高度
            	 */
                g.drawString(s, x, y + i * fontSize);
            }

            g.drawImage(srcImg, 220, 90, null);

            // 右侧水印文字的起始坐标
            x = 220 + iconWidth + 5;
            // 文字相对于图片高度居中
            // 90 + iconHeight / 2 为图片中点，fontSize / 2表示文字的高度偏移，
            // newLineCenterOffset表示多行文字居中所需的上移量
            y = 90 + (iconHeight / 2) - (fontSize / 2) - newLineCenterOffset;

            for (int i = 0; i < texts.length; i++) {
                String s = texts[i];
                /*
            	 * 多行文字需要不断加上一个字体的高度
            	 */
                g.drawString(s, x, y + i * fontSize);
            }

        }

        g.dispose();
        ImageIO.write(bufImg, "png", outputStream);
        logger.info("ExcelWatermarkHandler.drawWatermarkLeftImgRightTxt success. ");
	}

	/**
	 * Called before any drawing so both copies share one state. The rotation turns the whole
	 * coordinate frame by the negative of the given degrees about (55, 15), so every later
	 * coordinate is taken in the rotated frame.
	 */
	private void initGraphics(Graphics2D g, WatermarkParameter watermarkParameter) {
		if (font != null) {
			// The parameter's size is applied only when the font loaded. Otherwise the text keeps
			// the default font's size, while line spacing still steps by getSize.
			g.setFont(font.deriveFont(Font.PLAIN, watermarkParameter.getSize()));
		}
		g.setColor(watermarkParameter.getColor());
		g.rotate(Math.toRadians(-watermarkParameter.getRotation()), 55.0, 15.0);
		// Alpha must lie between 0.0 and 1.0, or AlphaComposite.getInstance throws
		// IllegalArgumentException. Under DST_ATOP a stroke on still-transparent pixels appears at
		// the given alpha. Where it overlaps pixels already painted, the earlier colour weighs
		// more.
		g.setComposite(AlphaComposite.getInstance(
				AlphaComposite.DST_ATOP, watermarkParameter.getAlpha()));
		/*
		 * 使画质更好：开启抗锯齿
		 */
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
	}
	
}
