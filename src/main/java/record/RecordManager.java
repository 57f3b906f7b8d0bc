package record;

import android.app.Activity;

import com.mivivel.voice.business.audio.AudioFileManager;

import java.lang.ref.WeakReference;

/**
 * Keeps the recorder's state for the float window: init prepares the recording folder when the
 * float window is switched on, reset forgets the current recording, and the screen in front is
 * followed through BaseActivity's resume and pause.
 */
public class RecordManager {

    private static final RecordManager INSTANCE = new RecordManager();

    private boolean initialized;
    private WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        // getRecodeDir creates the folder the recorder writes into.
        AudioFileManager.getRecodeDir();
        initialized = true;
    }

    public void reset() {
        AudioFileManager.setCurrentAudioFilePath(null);
        init();
    }

    public void onActivityResumed(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }

    public void onActivityPaused(Activity activity) {
        if (resumedActivity.get() == activity) {
            resumedActivity = new WeakReference<>(null);
        }
    }
}
