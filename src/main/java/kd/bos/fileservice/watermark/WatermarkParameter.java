package kd.bos.fileservice.watermark;

import java.awt.Color;
import java.io.InputStream;

/**
 * What a watermark handler draws: type is a WatermarkType ordinal, rotation is in degrees, alpha
 * lies in 0 to 1, and position is one of BeginPoint's nine names or anything else for tiling.
 */
public class WatermarkParameter {

	private Integer type;
	private String text;
	private Integer size;
	private InputStream image;
	private Color color;
	private Integer rotation;
	private Float alpha;
	private String position;
	private Boolean compress;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public InputStream getImage() {
		return image;
	}

	public void setImage(InputStream image) {
		this.image = image;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Integer getRotation() {
		return rotation;
	}

	public void setRotation(Integer rotation) {
		this.rotation = rotation;
	}

	public Float getAlpha() {
		return alpha;
	}

	public void setAlpha(Float alpha) {
		this.alpha = alpha;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public Boolean getCompress() {
		return compress;
	}

	public void setCompress(Boolean compress) {
		this.compress = compress;
	}
}
