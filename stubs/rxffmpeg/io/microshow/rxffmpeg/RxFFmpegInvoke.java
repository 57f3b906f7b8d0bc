package io.microshow.rxffmpeg;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for RxFFmpeg's io.microshow.rxffmpeg.RxFFmpegInvoke (native FFmpeg can't run here).
 * The commands are carried out in Java by {@link AudioCommand} for the audio operations the app
 * builds: concat lists, cut (-ss/-t), mixing several inputs (amix), the filters areverse, aecho,
 * atempo, asetrate, volume, and format changes (-ar, -ac) on WAV/PCM data.
 */
public class RxFFmpegInvoke {

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** Runs the command on the calling thread; 0 on success, 1 on failure. */
    public int runCommand(String[] command, IFFmpegListener listener) {
        try {
            new AudioCommand(command).run();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
            return 1;
        }
        if (listener != null) {
            listener.onProgress(100, 0);
            listener.onFinish();
        }
        return 0;
    }

    public void runCommandAsync(final String[] command, final IFFmpegListener listener) {
        new Thread(() -> runCommand(command, listener)).start();
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            try {
                new AudioCommand(command).run();
                emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_RUNNING, 100, 0));
                emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_FINISH, 100, 0));
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void exit() {
    }
}
