/*
 * Stand-in for the streaming sound player library the AI voice changer plays style previews and
 * results with (sound.SoundManager, player.SMediaPlayer, callback.SoundLoadCallback), which is not
 * served to this build: the callbacks the app implements.
 */
package callback;

import player.SMediaPlayer;

public interface SoundLoadCallback {
    void onProgress(SMediaPlayer player, int percent);

    void onPrepared(SMediaPlayer player);

    void onCompletion(SMediaPlayer player);

    void onError(Exception e);
}
