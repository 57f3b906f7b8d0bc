/*
 * RxFFmpegSubscriber picks its callback by the state code carried here.
 */
package io.microshow.rxffmpeg;

/**
 * Stand-in for RxFFmpeg's io.microshow.rxffmpeg.RxFFmpegProgress: one state report of a command.
 */
public class RxFFmpegProgress {
    public static final int STATE_RUNNING = 1;
    public static final int STATE_FINISH = 2;
    public static final int STATE_CANCEL = 3;

    public int state;
    public int progress;
    public long progressTime;

    public RxFFmpegProgress(int state, int progress, long progressTime) {
        this.state = state;
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
