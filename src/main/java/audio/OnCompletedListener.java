/*
 * Single-method callback that ProcessAudioTask calls after a file is processed successfully.
 */
package audio;

public interface OnCompletedListener {
    void onCompleted();
}
