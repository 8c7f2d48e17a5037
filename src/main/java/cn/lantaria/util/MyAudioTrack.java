/*
 * Wraps a streaming AudioTrack. Construct it with the format settings, call init once to create
 * and start the track at the minimum buffer size, feed PCM through playAudioTrack, and call
 * release at the end. playAudioTrack and release use the track that init creates, so they must
 * come after it.
 */
package cn.lantaria.util;

import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 流模式播放解码后的 PCM
 */
public class MyAudioTrack {
	private final int sampleRate;
	private final int channelConfig;
	private final int audioFormat;
	private AudioTrack audioTrack;

	public MyAudioTrack(int sampleRate, int channelConfig, int audioFormat) {
		this.sampleRate = sampleRate;
		this.channelConfig = channelConfig;
		this.audioFormat = audioFormat;
	}

	public void init() {
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
				bufferSize, AudioTrack.MODE_STREAM);
		audioTrack.play();
	}

	public void playAudioTrack(byte[] data, int offset, int length) {
		// In streaming mode this write blocks until the bytes are queued, so the caller's thread
		// waits while playback catches up.
		audioTrack.write(data, offset, length);
	}

	public void release() {
		audioTrack.release();
	}
}
