/*
 * Generator that performs no conversion: it posts either failure or success to the main looper and
 * hands back the input recording path as the generated result.
 */
package com.mivivel.voice.business.pet.voice;

import android.os.Handler;
import android.os.Looper;

/** 联调用生成服务：经主线程回调成功/失败，输出 = 收到的录音路径本体。 */
final class PetVoiceMockGenerator implements PetVoiceController.Generator {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final boolean failMode;

    public PetVoiceMockGenerator(boolean failMode) {
        this.failMode = failMode;
    }

    @Override
    public void generate(String inputAudioPath, String voiceRole, Listener listener) {
        // Posting rather than calling inline keeps the callback asynchronous and on the main
        // thread.
        main.post(() -> {
            if (failMode) {
                listener.onGenerateFailed();
            } else {
                listener.onGenerated(inputAudioPath);
            }
        });
    }
}
