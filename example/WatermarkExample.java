/*
 * Builds a text-watermark setting from fixed values and an optional third argument, then runs the
 * image named by the first argument through ImageWatermarkHandler.watermarkTxt into the file named
 * by the second argument.
 */
import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.fileservice.watermark.ImageWatermarkHandler;
import kd.bos.fileservice.watermark.WatermarkParameter;

/**
 * Tiles a text watermark over an image: java ... WatermarkExample.java photo.jpg out.png [text]
 */
public class WatermarkExample {

	public static void main(String[] args) throws Exception {
		WatermarkParameter parameter = new WatermarkParameter();
		parameter.setText(args.length > 2 ? args[2] : "内部资料\nconfidential");
		parameter.setSize(24);
		parameter.setColor(Color.RED);
		parameter.setRotation(15);
		parameter.setAlpha(0.5f);
		// "tile" is none of BeginPoint's nine names, so the mark is tiled.
		parameter.setPosition("tile");
		parameter.setCompress(true);
		try (InputStream in = new FileInputStream(args[0]); OutputStream out = new FileOutputStream(args[1])) {
			// Calling watermarkTxt directly bypasses the type dispatch in watermark(), so type is
			// left unset.
			new ImageWatermarkHandler().watermarkTxt(out, in, parameter);
		}
	}
}
