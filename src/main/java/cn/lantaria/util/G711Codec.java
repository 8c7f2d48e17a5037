/*
 * Expands G.711 A-law bytes to 16-bit little-endian PCM samples, so the output is exactly twice
 * the input length.
 */
package cn.lantaria.util;

/**
 * G.711 A-law 解码
 */
public class G711Codec {

	/**
	 * A-law 转 16 位小端 PCM，每个输入字节输出两个字节
	 */
	public static byte[] _toPCM(byte[] alaw) {
		byte[] pcm = new byte[alaw.length * 2];
		for (int i = 0; i < alaw.length; i++) {
			int a = (alaw[i] ^ 0x55) & 0xff;
			int t = (a & 0x0f) << 4;
			int seg = (a & 0x70) >> 4;
			if (seg == 0) {
				t += 8;
			} else {
				t = (t + 0x108) << (seg - 1);
			}
			// For example, input 0xD5 gives a = 0x80, seg 0 and t = 8. The sign bit is set, so the
			// sample is +8, written as bytes 08 00.
			int s = (a & 0x80) != 0 ? t : -t;
			pcm[i * 2] = (byte) s;
			pcm[i * 2 + 1] = (byte) (s >> 8);
		}
		return pcm;
	}
}
