package kd.bos.fileservice.enums;

/**
 * Watermark layouts. A stored type is the ordinal, so the order must stay as it is.
 */
public enum WatermarkType {
	TEXT,
	IMG,
	UP_IMG_UNDER_TEXT,
	LEFT_IMG_RIGHT_TEXT
}
