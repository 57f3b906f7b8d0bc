/*
 * Applies a SoundTouch tempo and pitch change to one audio file inside an AsyncTask.
 * doInBackground hands the first ProcessParams to processFile, which sets up a fresh SoundTouch
 * instance and writes inputPath to outputPath. processFile returns 0 on success or -1 on a native
 * error, and the listener fires only on success, on the thread that ran processFile.
 */
package audio;

import android.os.AsyncTask;
import android.util.Log;

import net.surina.soundtouch.SoundTouch;

public class ProcessAudioTask extends AsyncTask<ProcessAudioTask.ProcessParams, Integer, Long> {
    public OnCompletedListener listener;

    /**
     * A null listener is replaced with a no-op, so processFile can call it without a null check.
     */
    public ProcessAudioTask(OnCompletedListener listener) {
        if (listener == null) {
            this.listener = new OnCompletedListener() {
                @Override
                public void onCompleted() {

                }
            };
        } else {
            this.listener = listener;
        }

    }

    @Override
    public Long doInBackground(ProcessParams... processParams) {
        // Only the first argument is used, so extra params are ignored and a call with none throws
        // ArrayIndexOutOfBoundsException.
        return processFile(processParams[0]);
    }

    public final long processFile(ProcessParams p) {
        SoundTouch st = new SoundTouch();
        st.setTempo(p.tempoFactor);
        st.setPitchSemiTones(p.pitchSemiTones);
        // Output container
        String outFileName = p.outputPath;
        Log.i("SoundTouch","process file "+ p.inputPath);
        long t0 = System.currentTimeMillis();
        int success = st.processFile(p.inputPath, outFileName);
        // The elapsed time is only logged; for example, 2500 ms becomes 2.5 s.
        float duration = 0.001f * (System.currentTimeMillis() - t0); // ms => sec


        Log.i("SoundTouch","process file done, duration = "+ duration);
        if (success != 0) {
            Log.d("SoundTouch", "process file error" + SoundTouch.getErrorString());
            return -1;
        }
        listener.onCompleted();
        return 0;

    }

    /**
     * This is a non-static inner class, so an instance must be created through an existing task,
     * as task.new ProcessParams().
     */
    public final class ProcessParams {
        public float pitchSemiTones;
        public float tempoFactor;
        public String inputPath;
        public String outputPath;

    }
}
