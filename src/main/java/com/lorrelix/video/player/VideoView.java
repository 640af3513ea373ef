package com.lorrelix.video.player;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A video view that plays one url with the platform player and tells its listeners the play state:
 * STATE_ERROR (-1), IDLE (0), PREPARING (1), PREPARED (2), PLAYING (3), PAUSED (4),
 * PLAYBACK_COMPLETED (5). P names the player kind; this view always uses the platform one.
 */
public class VideoView<P> extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    private final android.widget.VideoView player;
    private final List<OnStateChangeListener> listeners = new ArrayList<>();
    private String url;
    private boolean looping;
    private int playState = STATE_IDLE;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new android.widget.VideoView(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        player.setOnPreparedListener(mp -> {
            mp.setLooping(looping);
            setPlayState(STATE_PREPARED);
            // the platform player starts playback only after this listener returns
            player.post(() -> {
                if (player.isPlaying()) {
                    setPlayState(STATE_PLAYING);
                }
            });
        });
        player.setOnCompletionListener(mp -> setPlayState(STATE_PLAYBACK_COMPLETED));
        player.setOnErrorListener((mp, what, extra) -> {
            setPlayState(STATE_ERROR);
            return true;
        });
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Starts (or resumes) the set url. */
    public void start() {
        if (url == null) {
            return;
        }
        if (playState == STATE_IDLE || playState == STATE_ERROR) {
            player.setVideoURI(Uri.parse(url));
            setPlayState(STATE_PREPARING);
        }
        player.start();
        if (playState != STATE_PREPARING) {
            setPlayState(STATE_PLAYING);
        }
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    /** Stops playing and frees the player; start plays the url again from its beginning. */
    public void release() {
        player.stopPlayback();
        setPlayState(STATE_IDLE);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /** Length in ms, 0 while unknown. */
    public long getDuration() {
        return Math.max(player.getDuration(), 0);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        listeners.add(listener);
    }

    private void setPlayState(int state) {
        playState = state;
        for (OnStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPlayStateChanged(state);
        }
    }
}
