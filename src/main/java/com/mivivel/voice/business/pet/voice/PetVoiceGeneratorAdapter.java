/*
 * Adapts PetVoiceGenerateService to the controller's Generator interface and keeps the host
 * listener in a volatile field that detach clears. If generation succeeds after the host has
 * detached, the file is registered with PetVoiceAudioStore under the role and saved as the pending
 * replay, where PetVoicePendingStore.take can read it back. A failure after detach is dropped.
 */
package com.mivivel.voice.business.pet.voice;

import android.content.Context;

public final class PetVoiceGeneratorAdapter implements PetVoiceController.Generator {
    private final Context appContext;
    private volatile Listener hostListener;

    public PetVoiceGeneratorAdapter(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    @Override
    public void generate(String inputAudioPath, String voiceRole, Listener listener) {
        // Each call overwrites the field, so an earlier generation still in flight reports to the
        // newest listener.
        this.hostListener = listener;
        PetVoiceGenerateService.generate(appContext, inputAudioPath, voiceRole, new PetVoiceGenerateService.ResultListener() {
            @Override
            public void onGenerated(String path) {
                // The volatile field is read once so the null check and the call use the same
                // listener.
                Listener capturedListener = hostListener;
                if (capturedListener != null) {
                    capturedListener.onGenerated(path);
                    return;
                }
                PetVoiceAudioStore.addWithEvictionCleanup(path, voiceRole);
                PetVoicePendingStore.INSTANCE.save(path, voiceRole);
            }

            @Override
            public void onGenerateFailed() {
                Listener capturedListener = hostListener;
                if (capturedListener != null) {
                    capturedListener.onGenerateFailed();
                }
            }
        });
    }

    public void detach() {
        hostListener = null;
    }

    /**
     * Returns the listener that results would go to now, which is null after detach.
     */
    public static Listener getHostListener(PetVoiceGeneratorAdapter adapter) {
        return adapter.hostListener;
    }
}
