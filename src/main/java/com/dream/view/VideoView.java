/*
 * A SurfaceView that owns one MediaPlayer at a time. setVideoURI releases the old player and
 * builds a new one, then prepares it asynchronously. mPreparedListener then applies any seek or
 * pause asked for while preparing. The surface callbacks attach and detach the display whenever
 * the surface comes and goes, in either order relative to the source. mPrepared guards every call
 * into the player, so the getters stay valid before preparation and after release. onMeasure sizes
 * the view from the setLayout values and the video size reported by the player.
 */
package com.dream.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The player view: a SurfaceView that shows an android.media.MediaPlayer. A source set with
 * setVideoURI starts by itself once prepared, unless pause() came first. The position, duration
 * and buffer getters give 0 while nothing is prepared. The player's info, buffering start 701
 * and end 702 among them, goes to the OnInfoListener.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "VideoView";
	/** setLayout modes: 0 fits the video in the view, keeping its shape; 2 fills the view. */
	private static final int LAYOUT_FIT = 0;

	private MediaPlayer mPlayer;
	private SurfaceHolder mHolder;
	private boolean mPrepared;
	/**
	 * Set by pause and cleared by start and setVideoURI. onPrepared reads it to decide whether to
	 * start.
	 */
	private boolean mPauseWhenPrepared;
	/**
	 * A seek asked for before preparation, in ms. 0 means none.
	 */
	private int mSeekWhenPrepared;
	private int mBufferPercentage;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mLayoutMode = LAYOUT_FIT;
	/**
	 * A value above 0 replaces the size from the measure spec.
	 */
	private int mLayoutWidth;
	private int mLayoutHeight;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
	}

	/** Drops the current source and prepares uri; the surface joins whenever it is there. */
	public void setVideoURI(Uri uri) {
		// Releases the previous player first, so only one player exists and none of its callbacks
		// touch the new state.
		stopPlayback();
		mPauseWhenPrepared = false;
		mSeekWhenPrepared = 0;
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(mPreparedListener);
		mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				setVideoSize(width, height);
			}
		});
		mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mBufferPercentage = percent;
			}
		});
		// Listeners set before this call are installed on the new player here. The setters below
		// also update a live player.
		mPlayer.setOnCompletionListener(mOnCompletionListener);
		mPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
		mPlayer.setOnInfoListener(mOnInfoListener);
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "error " + what + "/" + extra);
				// Returning true means the player does not go on to call the OnCompletionListener.
				// Clearing mPrepared turns start into a no-op and makes the getters return 0.
				mPrepared = false;
				return true;
			}
		});
		try {
			mPlayer.setDataSource(getContext(), uri);
			// The surface may not exist yet. In that case surfaceCreated attaches it later.
			if (mHolder != null) {
				mPlayer.setDisplay(mHolder);
			}
			mPlayer.setScreenOnWhilePlaying(true);
			mPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			Log.e(TAG, "source " + uri, e);
		}
	}

	private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mPrepared = true;
			setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
			// The pending seek is applied before start, so playback begins at that position.
			if (mSeekWhenPrepared != 0) {
				mp.seekTo(mSeekWhenPrepared);
			}
			if (!mPauseWhenPrepared) {
				mp.start();
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
		}
	};

	public void start() {
		mPauseWhenPrepared = false;
		if (mPrepared) {
			mPlayer.start();
		}
	}

	public void pause() {
		mPauseWhenPrepared = true;
		// An unprepared player is not touched. The flag alone stops onPrepared from starting it.
		if (isPlaying()) {
			mPlayer.pause();
		}
	}

	/** Releases the player; the getters give 0 until the next source is prepared. */
	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mBufferPercentage = 0;
	}

	public boolean isPlaying() {
		// mPrepared is checked first because mPlayer is null after stopPlayback.
		return mPrepared && mPlayer.isPlaying();
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mPlayer.seekTo(msec);
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public int getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	public int getBufferPercentage() {
		return mPrepared ? mBufferPercentage : 0;
	}

	/** mode 0 fits the video in the view, 2 fills it; a width and height above 0 size the view. */
	public void setLayout(int mode, int width, int height) {
		mLayoutMode = mode;
		mLayoutWidth = width;
		mLayoutHeight = height;
		requestLayout();
	}

	private void setVideoSize(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = mLayoutWidth > 0 ? mLayoutWidth : MeasureSpec.getSize(widthMeasureSpec);
		int height = mLayoutHeight > 0 ? mLayoutHeight : MeasureSpec.getSize(heightMeasureSpec);
		if (mLayoutMode == LAYOUT_FIT && mVideoWidth > 0 && mVideoHeight > 0) {
			// The products are taken as long to avoid int overflow. Example: a 1080×1080 view with
			// a 1920×1080 video makes the left side larger, so height = 1080 × 1080 / 1920 = 607.
			if ((long) mVideoWidth * height > (long) width * mVideoHeight) {
				height = width * mVideoHeight / mVideoWidth;
			} else {
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * There is no need to update the live player, because mPreparedListener forwards to this
	 * listener after its own work.
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
		if (mPlayer != null) {
			mPlayer.setOnCompletionListener(l);
		}
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
		if (mPlayer != null) {
			mPlayer.setOnSeekCompleteListener(l);
		}
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
		if (mPlayer != null) {
			mPlayer.setOnInfoListener(l);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// mHolder is cleared so a later setVideoURI does not attach a dead surface. It waits for
		// surfaceCreated instead.
		mHolder = null;
		if (mPlayer != null) {
			mPlayer.setDisplay(null);
		}
	}
}
