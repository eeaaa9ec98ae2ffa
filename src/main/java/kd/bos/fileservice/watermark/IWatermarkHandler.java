package kd.bos.fileservice.watermark;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import kd.bos.fileservice.enums.WatermarkType;

/**
 * A watermark handler. Each implementation overrides the layouts it supports; the others throw
 * UnsupportedOperationException.
 */
public interface IWatermarkHandler {

	/**
	 * Draws the layout that getType() names, as a WatermarkType ordinal, onto origin. Returns the
	 * result as a stream, or null when nothing was written.
	 */
	default InputStream watermark(Map<String, Object> params, InputStream origin, WatermarkParameter watermarkParameter) throws IOException {
		Integer type = watermarkParameter.getType();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		if (WatermarkType.TEXT.ordinal() == type) {
			watermarkTxt(outputStream, origin, watermarkParameter);
		} else if (WatermarkType.IMG.ordinal() == type) {
			watermarkImg(outputStream, origin, watermarkParameter);
		} else if (WatermarkType.UP_IMG_UNDER_TEXT.ordinal() == type) {
			watermarkUpImgUnderTxt(outputStream, origin, watermarkParameter);
		} else if (WatermarkType.LEFT_IMG_RIGHT_TEXT.ordinal() == type) {
			watermarkLeftImgRightTxt(outputStream, origin, watermarkParameter);
		}
		return outputStream.size() == 0 ? null : new ByteArrayInputStream(outputStream.toByteArray());
	}

	default void watermarkTxt(OutputStream outputStream, InputStream inputStream, WatermarkParameter watermarkParameter) throws IOException {
		throw new UnsupportedOperationException("watermarkTxt");
	}

	default void watermarkImg(OutputStream outputStream, InputStream inputStream, WatermarkParameter watermarkParameter) throws IOException {
		throw new UnsupportedOperationException("watermarkImg");
	}

	default void watermarkUpImgUnderTxt(OutputStream outputStream, InputStream inputStream, WatermarkParameter watermarkParameter) throws IOException {
		throw new UnsupportedOperationException("watermarkUpImgUnderTxt");
	}

	default void watermarkLeftImgRightTxt(OutputStream outputStream, InputStream inputStream, WatermarkParameter watermarkParameter) throws IOException {
		throw new UnsupportedOperationException("watermarkLeftImgRightTxt");
	}

	/**
	 * Splits text into lines at \n or \r\n.
	 */
	default String[] splitNewline(String text) {
		return text.split("\r?\n");
	}
}
