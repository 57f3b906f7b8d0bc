/*
 * Connects the pet home screen's record button and views to a PetVoiceController, and acts as that
 * controller's Effects sink. attach must run first, because it binds the views and builds the
 * recorder, player, generator and controller that every other method uses. Touch events on the
 * button become press, move and release calls on the controller. The controller answers through
 * the Effects callbacks, which redraw the ring, hint, chip, think cloud and mouth. While the state
 * is RECORDING, a per-frame loop feeds the controller the time since the press began. Debug intent
 * flags can swap in a mock generator or force visuals on attach.
 */
package com.mivivel.voice.business.pet.voice;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mivivel.voice.R;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.pet.PetAnalytics;
import com.mivivel.voice.business.pet.PetDebugHooks;
import com.mivivel.voice.business.pet.PetHomeActivity;
import com.mivivel.voice.business.pet.PetManager;
import com.mivivel.voice.business.pet.PetVoucherRoutes;
import com.mivivel.voice.business.pet.bean.GuideFrequencyState;
import com.mivivel.voice.business.pet.behavior.PetReducedMotionPolicy;
import com.mivivel.voice.business.pet.domain.GuideTouchpoint;
import com.mivivel.voice.business.pet.domain.PetAction;
import com.mivivel.voice.business.pet.ui.PetBannerAlertPulse;
import com.mivivel.voice.business.pet.ui.PetBubbleHintView;
import com.mivivel.voice.business.pet.ui.PetGuideLayerFragment;
import com.mivivel.voice.business.pet.ui.PetMouthFlapView;
import com.mivivel.voice.business.pet.ui.PetRecordSheetFragment;
import com.mivivel.voice.business.pet.ui.PetRoleSelectSheetFragment;
import com.mivivel.voice.business.pet.ui.PetThinkCloudView;
import com.mivivel.voice.business.pet.ui.PetVoiceRingView;


/**
 * 场景 Binder：持有 Controller + Recorder/Generator/Player + View 绑定。
 */
public final class PetVoiceSceneBinder implements PetVoiceController.Effects {

    /**
     * This is the request code passed to requestPermissions when RECORD_AUDIO has not been granted
     * at press-down.
     */
    public static final int PERMISSION_REQUEST_CODE = 40081;
    /**
     * This fixed ring progress is shown when a debug hook forces the recording visuals.
     */
    private static final float DEBUG_RECORDING_FROZEN_PROGRESS = 0.25f;
    /**
     * This is the button alpha while the finger is dragged outside it during recording.
     * renderRecordingVisuals restores it to 1.
     */
    private static final float DRAG_OUT_FAB_ALPHA = 0.5f;

    private final PetHomeActivity activity;
    /**
     * This runs after a non-VIP energy deduction so the host can refresh its energy display.
     */
    private final Runnable energyChangedListener;

    private FrameLayout recFab;
    private PetVoiceRingView ringProgress;
    private TextView recHint;
    private TextView voiceChipText;
    private PetThinkCloudView thinkCloud;
    private PetMouthFlapView mouthFlap;
    private PetBubbleHintView bubbleHint;
    private View energyBanner;
    private ObjectAnimator energyBannerPulse;

    private PetVoiceController controller;
    private PetVoiceRecorder recorder;
    private PetVoicePlayer player;
    private PetVoiceGeneratorAdapter generatorAdapter;

    /**
     * This is elapsedRealtime at ACTION_DOWN, and it is the base for both tick and release
     * durations.
     */
    private long pressDownAt;
    /**
     * This is the last elapsed time from onRecordTick. It is reused to redraw the timing hint when
     * the finger moves back inside the button.
     */
    private long lastElapsedMs;
    /**
     * stopFrameLoop only clears this flag. The tick already posted sees false and does not repost
     * itself, which ends the loop.
     */
    private boolean frameLoopRunning;
    /**
     * This mirrors the host's resume and pause calls, and the controller reads it through
     * Environment.isForeground.
     */
    private boolean resumed;
    /**
     * This optional hook runs just before the mouth animation starts, in both the controller path
     * and the debug play path.
     */
    private Runnable behaviorWake;

    private final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            if (!frameLoopRunning) {
                return;
            }
            // Elapsed time is measured from the press, not from when recording started. For
            // example, a press at 1000 ms with the current time at 3500 ms gives 2500.
            controller.onTick(SystemClock.elapsedRealtime() - pressDownAt);
            recFab.postOnAnimation(this);
        }
    };

    public PetVoiceSceneBinder(PetHomeActivity activity, Runnable energyChangedListener) {
        this.activity = activity;
        this.energyChangedListener = energyChangedListener;
    }

    /**
     * bindViews must come first because the debug hooks and the touch listener use the views.
     * buildGenerator may set generatorAdapter as a side effect. consumeDebugHooks runs last, and
     * it only triggers behaviorWake if setBehaviorWake was already called.
     */
    public void attach() {
        bindViews();
        recorder = new PetVoiceRecorder(activity);
        player = new PetVoicePlayer();
        controller = new PetVoiceController(buildEnvironment(), recorder,
                buildGenerator(), player,
                this::addRecordWithCleanup,
                PetVoicePendingStore.INSTANCE,
                this,
                PetAnalytics::voiceEvent);
        recFab.setOnTouchListener(this::onFabTouched);
        GuideFrequencyState.beginSession();
        consumeDebugHooks();
    }

    /**
     * generatorAdapter is detached only when the real generator was built. The mock generators
     * leave it null.
     */
    public void detach() {
        stopFrameLoop();
        if (energyBannerPulse != null) {
            energyBannerPulse.cancel();
            energyBannerPulse = null;
        }
        controller.onHostPaused();
        player.stop();
        if (generatorAdapter != null) {
            generatorAdapter.detach();
        }
        GuideFrequencyState.endSession();
    }

    public void onHostResumed() {
        resumed = true;
        controller.onHostEntered();
    }

    public void onHostPaused() {
        resumed = false;
        controller.onHostPaused();
    }

    public void onRecordReplayRequested(String recordId, String replayPath) {
        controller.onReplayRequested(recordId, replayPath);
    }

    public void onPermissionResult(int requestCode, int[] grantResults) {
    }

    /**
     * IDLE, PENDING_REPLAY and FAILED count as not busy. Only active recording, generation or
     * playback returns true.
     */
    public boolean isBehaviorBusy() {
        PetVoiceState current = controller.state();
        return current == PetVoiceState.RECORDING
                || current == PetVoiceState.PROCESSING
                || current == PetVoiceState.PLAYING
                || current == PetVoiceState.REPLAYING;
    }

    public boolean isRecordingOrPlaying() {
        PetVoiceState current = controller.state();
        return current == PetVoiceState.RECORDING || current == PetVoiceState.PLAYING;
    }

    public void setBehaviorWake(Runnable behaviorWake) {
        this.behaviorWake = behaviorWake;
    }

    // ---- PetVoiceController.Effects ----

    @Override
    public void onRecordTick(long elapsedMs, float progress) {
        // This value is stored so onRecordOutsidePreview can restore the timing text without
        // waiting for the next tick.
        lastElapsedMs = elapsedMs;
        ringProgress.setRecordingProgress(progress, true);
        recHint.setText(activity.getString(R.string.pet_voice_rec_hint_timing,
                PetVoiceGestureDecider.secondsLabel(elapsedMs)));
        showRecHint(true);
    }

    @Override
    public void onRecordOutsidePreview(boolean outside) {
        recFab.setAlpha(outside ? DRAG_OUT_FAB_ALPHA : 1f);
        if (outside) {
            recHint.setText(R.string.pet_voice_rec_hint_drag);
        } else {
            recHint.setText(activity.getString(R.string.pet_voice_rec_hint_timing,
                    PetVoiceGestureDecider.secondsLabel(lastElapsedMs)));
        }
    }

    @Override
    public void onStateChanged(PetVoiceState state) {
        // The visuals are reset before the chip updates, and the frame loop runs only while the
        // state is RECORDING.
        renderRecordingVisuals(state == PetVoiceState.RECORDING);
        renderChip(state);
        if (state == PetVoiceState.RECORDING) {
            startFrameLoop();
        } else {
            stopFrameLoop();
        }
    }

    @Override
    public void onThinkAnimation(boolean thinking) {
        thinkCloud.setProcessing(thinking);
    }

    @Override
    public void onMouthAnimation(boolean active) {
        // The wake hook runs only when the mouth turns on, not when it turns off.
        if (active && behaviorWake != null) {
            behaviorWake.run();
        }
        mouthFlap.setMouthActive(active);
    }

    @Override
    public void onBlockedLayer() {
        // This shows the member-gate guide layer. Only the VIP and voucher purchase exits act
        // here. The boost and paid-material exits take no action.
        PetGuideLayerFragment.tryShow(activity.getSupportFragmentManager(),
                GuideTouchpoint.VOICE_MEMBER_GATE, petName(), false, false,
                new PetGuideLayerFragment.OnGuideExitListener() {
                    @Override
                    public void onBuyVip() {
                        UserSuperMembersActivity.launchActivity(activity, 0);
                    }

                    @Override
                    public void onBuyVoucher() {
                        PetVoucherRoutes.openVoucherSheet(activity, PetAction.FEED);
                    }

                    @Override
                    public void onUseVoucherBoost() {
                    }

                    @Override
                    public void onUsePaidMaterial() {
                    }
                });
    }

    @Override
    public void onFailBubble() {
        bubbleHint.showNow(activity.getString(R.string.pet_voice_fail_bubble));
    }

    @Override
    public void onCompareBubble() {
        bubbleHint.show(GuideTouchpoint.VOICE_PAID_COMPARE, null,
                activity.getString(R.string.pet_guide_bubble_voice_compare));
    }

    @Override
    public void onEnergyShort() {
        // The analytics event is logged first. A visible energy banner gets a pulse, otherwise a
        // bubble hint is shown instead.
        PetAnalytics.voiceEnergyBlocked();
        if (energyBanner.getVisibility() == View.VISIBLE) {
            playEnergyBannerPulse();
        } else {
            bubbleHint.showNow(activity.getString(R.string.pet_voice_energy_short));
        }
    }

    /**
     * The return value is always true, so the button keeps receiving the whole gesture. Secondary
     * pointers are swallowed so a second finger does not end the press. Any other masked action,
     * such as ACTION_CANCEL, is reported as a release outside the button.
     */
    private boolean onFabTouched(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onGestureDown(view, event);
            case MotionEvent.ACTION_MOVE:
                controller.onPointerInside(isInsideView(view, event));
                return true;
            case MotionEvent.ACTION_UP:
                // The duration is taken from pressDownAt. For example, a release 800 ms after the
                // press passes 800, whether or not recording ever started.
                long duration = pressElapsedMs();
                controller.onRelease(isInsideView(view, event), duration);
                releasePointerCapture(view);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            default:
                controller.onRelease(false, pressElapsedMs());
                releasePointerCapture(view);
                return true;
        }
    }

    /**
     * The parent is told not to intercept touches, so a scrolling container cannot steal the drag.
     * Any role-preview audio is stopped first. Without the microphone permission, the request is
     * made and interception is released. The controller never gets onPressDown, but the later MOVE
     * and UP events of that gesture still reach it.
     */
    private boolean onGestureDown(View view, MotionEvent event) {
        pressDownAt = SystemClock.elapsedRealtime();
        lastElapsedMs = 0L;
        Fragment roleFragment = activity.getSupportFragmentManager()
                .findFragmentByTag("PetRoleSelectSheetFragment");
        if (roleFragment instanceof PetRoleSelectSheetFragment) {
            ((PetRoleSelectSheetFragment) roleFragment).stopPreview();
        }
        if (view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (!hasRecordPermission()) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
            releasePointerCapture(view);
            return true;
        }
        controller.onPressDown();
        return true;
    }

    private void startFrameLoop() {
        frameLoopRunning = true;
        // Removing any queued tick first prevents two frame chains when the loop is started again
        // while already running.
        recFab.removeCallbacks(frameTick);
        recFab.postOnAnimation(frameTick);
    }

    private void stopFrameLoop() {
        frameLoopRunning = false;
    }

    private long pressElapsedMs() {
        return SystemClock.elapsedRealtime() - pressDownAt;
    }

    private boolean isInsideView(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The coordinates are local to the view, and the edges count as inside. For example, with
        // a width of 120, x=120 is inside and x=120.5 is outside.
        return x >= 0f && x <= view.getWidth() && y >= 0f && y <= view.getHeight();
    }

    private boolean hasRecordPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void releasePointerCapture(View view) {
        if (view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    private void bindViews() {
        recFab = activity.findViewById(R.id.rec_fab);
        ringProgress = activity.findViewById(R.id.pet_rec_progress);
        recHint = activity.findViewById(R.id.pet_rec_hint);
        voiceChipText = activity.findViewById(R.id.pet_voice_chip_text);
        thinkCloud = activity.findViewById(R.id.pet_think_cloud);
        mouthFlap = activity.findViewById(R.id.pet_mouth_flap);
        bubbleHint = activity.findViewById(R.id.pet_bubble_host);
        energyBanner = activity.findViewById(R.id.pet_banner);
    }

    /**
     * VIP status bypasses the recording gate and energy cost. For a VIP, consumeInteractionEnergy
     * returns the current energy without deducting anything or notifying the listener.
     */
    private PetVoiceController.Environment buildEnvironment() {
        return new PetVoiceController.Environment() {
            @Override
            public boolean isVip() {
                return AccountManager.isVip();
            }

            @Override
            public boolean canStartRecording() {
                return AccountManager.isVip() || PetManager.canStartRecording();
            }

            @Override
            public int consumeInteractionEnergy() {
                if (AccountManager.isVip()) {
                    return PetManager.getState().getEnergy();
                }
                int remaining = PetManager.consumeInteractionEnergy();
                energyChangedListener.run();
                return remaining;
            }

            @Override
            public boolean isForeground() {
                return resumed;
            }

            @Override
            public String currentRole() {
                return PetManager.getCurrentRole();
            }

            @Override
            public boolean isOriginRole(String roleCode) {
                // A null role or "origin" counts as the original voice.
                return roleCode == null || "origin".equals(roleCode);
            }
        };
    }

    /**
     * The fail-forced flag is checked first, so if both mock flags are set, the failing mock is
     * used. generatorAdapter is assigned only on the real path.
     */
    private PetVoiceController.Generator buildGenerator() {
        Intent intent = activity.getIntent();
        if (PetDebugHooks.isVoiceMockFailForced(intent)) {
            return new PetVoiceMockGenerator(true);
        }
        if (PetDebugHooks.isVoiceMockForced(intent)) {
            return new PetVoiceMockGenerator(false);
        }
        generatorAdapter = new PetVoiceGeneratorAdapter(activity);
        return generatorAdapter;
    }

    /**
     * The record is saved through the audio store, which also evicts old entries and cleans up
     * their files.
     */
    private void addRecordWithCleanup(String wavPath, String sourceRole) {
        PetVoiceAudioStore.addWithEvictionCleanup(wavPath, sourceRole);
    }

    /**
     * Each flag is checked independently, and several can apply in one pass. Later renderChip
     * calls overwrite the earlier label. For example, process and fail together leave the chip
     * showing FAILED. These only change visuals, not controller state.
     */
    private void consumeDebugHooks() {
        Intent intent = activity.getIntent();
        FragmentManager fm = activity.getSupportFragmentManager();
        if (PetDebugHooks.isVoiceGuideForced(intent)) {
            PetGuideLayerFragment.tryShowDebug(fm,
                    GuideTouchpoint.VOICE_MEMBER_GATE, petName(), false, false, false);
        }
        if (PetDebugHooks.isVoiceRecordForced(intent)) {
            forceRecordingVisuals();
        }
        if (PetDebugHooks.isVoiceProcessForced(intent)) {
            thinkCloud.setProcessing(true);
            renderChip(PetVoiceState.PROCESSING);
        }
        if (PetDebugHooks.isVoicePlayForced(intent)) {
            if (behaviorWake != null) {
                behaviorWake.run();
            }
            mouthFlap.setMouthActive(true);
            renderChip(PetVoiceState.PLAYING);
        }
        if (PetDebugHooks.isVoiceFailForced(intent)) {
            bubbleHint.showNow(activity.getString(R.string.pet_voice_fail_bubble));
            renderChip(PetVoiceState.FAILED);
        }
        if (PetDebugHooks.isRecordsSheetForced(intent)) {
            PetRecordSheetFragment.show(fm);
        }
    }

    /**
     * This shows a fixed 5000 ms timing label and a frozen 0.25 ring without starting a real
     * recording or the frame loop.
     */
    private void forceRecordingVisuals() {
        renderRecordingVisuals(true);
        ringProgress.setRecordingProgress(DEBUG_RECORDING_FROZEN_PROGRESS, true);
        recHint.setText(activity.getString(R.string.pet_voice_rec_hint_timing,
                PetVoiceGestureDecider.secondsLabel(
                        Math.round(5000f))));
        showRecHint(true);
        renderChip(PetVoiceState.RECORDING);
    }

    /**
     * PENDING_REPLAY shares the processing label. IDLE and any unlisted state fall through to the
     * idle label.
     */
    private void renderChip(PetVoiceState state) {
        int labelRes;
        switch (state) {
            case RECORDING:
                labelRes = R.string.pet_voice_state_recording;
                break;
            case PROCESSING:
            case PENDING_REPLAY:
                labelRes = R.string.pet_voice_state_processing;
                break;
            case PLAYING:
                labelRes = R.string.pet_voice_state_playing;
                break;
            case REPLAYING:
                labelRes = R.string.pet_voice_state_replaying;
                break;
            case FAILED:
                labelRes = R.string.pet_voice_state_failed;
                break;
            case IDLE:
            default:
                labelRes = R.string.pet_home_voice_idle;
                break;
        }
        voiceChipText.setText(labelRes);
    }

    private void renderRecordingVisuals(boolean recording) {
        recFab.setBackgroundResource(recording
                ? R.drawable.pet_home_bg_rec_fab_recording
                : R.drawable.pet_home_bg_rec_fab);
        // The alpha is reset on every call, which clears the drag-out dimming whenever the state
        // changes.
        recFab.setAlpha(1f);
        if (!recording) {
            ringProgress.setRecordingProgress(0f, false);
            showRecHint(false);
        }
    }

    private void showRecHint(boolean visible) {
        // 用 INVISIBLE 而非 GONE，隐藏时保留布局占位
        recHint.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // Alpha is forced to 1 on show, so the hint is fully opaque even if its alpha was changed
        // while hidden.
        if (visible) {
            recHint.setAlpha(1f);
        }
    }

    private String petName() {
        return PetManager.getState().getPetName();
    }

    private void playEnergyBannerPulse() {
        // When reduced motion applies, the banner gets no pulse. Otherwise any running pulse is
        // cancelled first, so only one plays at a time.
        if (queryReducedMotion()) {
            return;
        }
        if (energyBannerPulse != null) {
            energyBannerPulse.cancel();
        }
        energyBannerPulse = PetBannerAlertPulse.play(energyBanner);
    }

    private boolean queryReducedMotion() {
        // Each global animation scale defaults to 1 when unset, and PetReducedMotionPolicy decides
        // from the three values.
        return PetReducedMotionPolicy.isReduced(
                Settings.Global.getFloat(activity.getContentResolver(),
                        Settings.Global.ANIMATOR_DURATION_SCALE, 1f),
                Settings.Global.getFloat(activity.getContentResolver(),
                        Settings.Global.TRANSITION_ANIMATION_SCALE, 1f),
                Settings.Global.getFloat(activity.getContentResolver(),
                        Settings.Global.WINDOW_ANIMATION_SCALE, 1f));
    }
}
