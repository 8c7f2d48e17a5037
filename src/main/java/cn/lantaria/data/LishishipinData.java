/*
 * Serializable holder for a recorded-video request, which is what allows MainActivity to pass it
 * whole as an Intent extra. The numeric fields are boxed Integers, so any left unset stay null
 * rather than 0.
 */
package cn.lantaria.data;

import java.io.Serializable;

/**
 * The recorded video to play back: channel, file type, stream, storage and a time range in
 * "yyyy-MM-dd HH:mm:ss".
 */
public class LishishipinData implements Serializable {
	private Integer channel;
	private Integer filetype;
	private Integer stream;
	private Integer storage;
	/**
	 * Both times are plain text. MainActivity sets the start to today at 00:00:00 and the end to
	 * the current time.
	 */
	private String starttime;
	private String endtime;

	public Integer getChannel() {
		return channel;
	}

	public void setChannel(Integer channel) {
		this.channel = channel;
	}

	public Integer getFiletype() {
		return filetype;
	}

	public void setFiletype(Integer filetype) {
		this.filetype = filetype;
	}

	public Integer getStream() {
		return stream;
	}

	public void setStream(Integer stream) {
		this.stream = stream;
	}

	public Integer getStorage() {
		return storage;
	}

	public void setStorage(Integer storage) {
		this.storage = storage;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
}
