/*
 * Builds a title-less dialog holding one centred line of text, then streams the clip through a
 * MediaPlayer that starts itself once asynchronous preparation ends. Completion or a playback
 * error dismisses the dialog. Dismissal stops it, and onStop releases the player, so every exit
 * path frees the native player.
 */
package com.brarilin.glt.util.audio;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

/**
 * Plays one voice note (a local path or a server URL) while a small dialog shows; it closes when
 * the clip ends or when the user dismisses it, and reports a clip that cannot play to the
 * listener.
 */
public class PlayAudioRecordDialog extends Dialog {

    public interface OnPlayVoiceErrorListener {
        void onError();
    }

    private MediaPlayer mediaPlayer;

    public PlayAudioRecordDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView text = new TextView(context);
        text.setText("正在播放录音…");
        text.setGravity(Gravity.CENTER);
        // Converts 24dp to pixels by screen density; for example, density 2 gives 48px on each
        // side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        setContentView(text);
    }

    public void showDialog(String pathOrUrl, OnPlayVoiceErrorListener listener) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        mediaPlayer.setOnCompletionListener(mp -> dismiss());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            dismiss();
            listener.onError();
            // Returning true marks the error as handled, so MediaPlayer does not also fire the
            // completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(pathOrUrl);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // If setDataSource or prepareAsync throws, the player is freed here and the dialog is
            // never shown.
            release();
            listener.onError();
            return;
        }
        show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        release();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
