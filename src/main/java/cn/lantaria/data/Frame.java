package cn.lantaria.data;

/**
 * One piece of a media stream waiting for its decoder.
 */
public class Frame {
	private byte[] buf;
	private int offset;
	private int length;

	public byte[] getBuf() {
		return buf;
	}

	public void setBuf(byte[] buf) {
		this.buf = buf;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
