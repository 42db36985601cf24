/*
 * Holds one page of music results: the MediaEntity items and whether this is the last page, false
 * until set.
 */
package com.telvibex.tmt.shortvideo.music.bean;

import java.util.List;

public class MusicPage {

	private boolean last = false;
	private List<MediaEntity> content;

	public MusicPage() {
	}

	public List<MediaEntity> getContent() {
		return content;
	}

	public void setContent(List<MediaEntity> content) {
		this.content = content;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}
}
