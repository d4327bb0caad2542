/*
 * A play/pause control that streams audio from a URL with a Vitamio MediaPlayer. Inflating it from
 * XML wires up its two buttons. Play checks the Vitamio libraries, then makes and prepares a
 * player on first use or resumes the one that exists, and swaps the buttons. Pause pauses and
 * swaps them back. Stop releases the player, so the next Play builds a new one. setVoiceUrl must
 * be called before Play can do anything. The context must be an Activity, because both the
 * inflation and the library check cast it.
 */
package com.alvalor.meenginechallenge.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.utils.ViewFastClickUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

public class MyVoice extends LinearLayout {

    private String TAG = "CVoice";
    public static final int PROGRESS_CHANGED = 0x0;
    private Context mContext;
    private String urlVoice;

    private MediaPlayer mMediaPlayer;

    private Button play_start, play_pause;

    public MyVoice(Context context) {
        super(context);
        mContext = context;
    }

    public MyVoice(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Only inflation from XML calls this. Edit mode is the layout preview, and it skips the
     * inflation and wiring.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            ((Activity) getContext()).getLayoutInflater().inflate(R.layout.widget_voice, this);
            linkUiVar();
            bindListener();
            ensureUi();
        }
    }

    private void linkUiVar() {
        play_start = (Button) findViewById(R.id.play_start);
        play_pause = (Button) findViewById(R.id.play_pause);
    }

    private void bindListener() {
        play_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within one second of the last accepted click are ignored. The timestamp
                // is shared across the app through ViewFastClickUtil, so a recent click accepted
                // anywhere else also blocks this one.
                if(!ViewFastClickUtil.isFastDoubleClick(1000)){
                    Play();
                }
            }
        });
        play_pause.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Pause();
            }
        });
    }

    private void ensureUi() {

    }

    //---------------- public ------------------

    public void setVoiceUrl(String url) {
        urlVoice = url;
    }

    public void Play() {
        // If the library check fails, Play returns without playing or changing the buttons.
        if (!LibsChecker.checkVitamioLibs((Activity) mContext)) {
            return;
        }
        if (urlVoice == null || urlVoice.length() == 0) {
            return;
        }
        // A null player means this is the first play or the first play after Stop. A new player
        // opens urlVoice as it is now, while an existing player keeps the URL it was opened with.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer(mContext);
            mMediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Stop();
                        }
                    });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Stop releases the player and sets it to null, so a later Stop from the other
                    // listener finds nothing to do.
                    Stop();
                    return false;
                }
            });
            try {
                mMediaPlayer.setDataSource(urlVoice);
                L.i("cvoice-1->" + urlVoice);
                // prepare is the synchronous form, so the calling thread waits until the source is
                // ready.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Stop();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                Stop();
                return;
            }
        } else {
            // The player is paused and still prepared: start resumes it.
            try {
                L.i("cvoice-2->" + urlVoice);
                mMediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // A player that failed to open or prepare has been released above and the buttons left
        // as they were; a failed resume is only logged and the buttons still switch.
        play_start.setVisibility(View.GONE);
        play_pause.setVisibility(View.VISIBLE);
    }


    /**
     * The buttons are swapped even when there is no player.
     */
    public void Pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        play_pause.setVisibility(View.GONE);
        play_start.setVisibility(View.VISIBLE);
    }

    public void Stop() {
        // The buttons are reset only when a player existed. With no player, Stop leaves their
        // visibility as it is.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            play_pause.setVisibility(View.GONE);
            play_start.setVisibility(View.VISIBLE);
        }
    }

}
