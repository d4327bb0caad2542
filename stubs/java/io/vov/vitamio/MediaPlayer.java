// Stand-in for Vitamio's MediaPlayer: hands each call on to android.media.MediaPlayer.
package io.vov.vitamio;

import java.io.IOException;

import android.content.Context;

public class MediaPlayer {

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	private final android.media.MediaPlayer player = new android.media.MediaPlayer();

	/**
	 * Ignores the context; decoding is the platform player's, not Vitamio's native one, so only
	 * formats Android supports play.
	 */
	public MediaPlayer(Context context) {
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				listener.onCompletion(MediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return listener.onError(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setDataSource(String path) throws IOException {
		player.setDataSource(path);
	}

	public void prepare() throws IOException {
		player.prepare();
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public void release() {
		player.release();
	}
}
