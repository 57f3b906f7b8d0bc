/*
 * Runs the press-to-talk cycle. A press starts recording, and a release or the twenty-second limit
 * either submits or cancels it. A submit is played as the original voice, sent for generation, or
 * blocked. Every state change goes through applyEvent, which asks PetVoiceStateMachine for the
 * next state and drops rejected events. Recorder, generator and player results arrive through
 * listeners, and most handlers first check the current state, so late results do nothing. The role
 * captured at press time is used for the whole cycle, and a result finished in the background
 * waits in PendingStore until the host returns.
 */
package com.mivivel.voice.business.pet.voice;

/**
 * 语音生命周期编排器:录音、生成与播放由状态机驱动,
 * 经 {@link Environment} 等接口与宿主环境通讯。
 */
public final class PetVoiceController {

    /** 宿主环境。 */
    public interface Environment {
        boolean canStartRecording();
        int consumeInteractionEnergy();
        String currentRole();
        boolean isForeground();
        boolean isOriginRole(String role);
        boolean isVip();
    }

    /** 录音会话的平台句柄。 */
    public interface Recorder {
        interface StopListener {
            void onRecordingReady(String audioPath);
            void onRecordingFailed();
        }
        /** 开始录音,失败返回 false。 */
        boolean start();
        /** 停止录音并回调结果。 */
        void stop(StopListener listener);
        /** 丢弃当前录音。 */
        void discard();
    }

    /** 生成客户端。 */
    public interface Generator {
        interface Listener {
            void onGenerated(String outputAudioPath);
            void onGenerateFailed();
        }
        void generate(String sourceAudioPath, String voiceRole, Listener listener);
    }

    /** 音频播放器。 */
    public interface Player {
        interface Listener {
            void onPlayCompleted();
            void onPlayFailed();
        }
        void play(String audioPath, Listener listener);
        void stop();
    }

    /** 录音记录存储。 */
    public interface RecordStore {
        void addRecord(String audioPath, String voiceRole);
    }

    public interface PendingEntry { String audioPath(); String voiceRole(); }

    /** 后台生成完成、等待回到前台播放的结果存储。 */
    public interface PendingStore {
        PendingEntry take();
        void save(String audioPath, String voiceRole);
    }

    /**
     * The think and mouth animation callbacks fire only when their on/off value changes.
     */
    public interface Effects {
        void onThinkAnimation(boolean on);
        void onMouthAnimation(boolean on);
        void onBlockedLayer();
        void onEnergyShort();
        /** 录音计时回调,附带进度。 */
        void onRecordTick(long pressDurationMs, float progress);
        /** 指针移出按钮(outside=true)时录音预览切到取消态,移回时切回常态。 */
        void onRecordOutsidePreview(boolean outside);
        void onCompareBubble();
        void onFailBubble();
        /** 状态变化通知。 */
        void onStateChanged(PetVoiceState  state);
    }

    /** 分析事件接收端。 */
    public interface AnalyticsSink {
        void onVoiceEvent(PetVoiceEvent event);
    }

    private PetVoiceState  state = PetVoiceState .IDLE;
    private String roleSnapshot;        // 按下时捕获; 请求使用它, 而非现时值
    private boolean thinkActive;        // 思考动画只随进入/离开 PROCESSING 切换
    private boolean mouthActive;        // 口型动画活跃标志: 进入播放/重播时开启, 离开时关闭
    private final Environment environment;
    private final Recorder recorder;
    private final Generator generator;
    private final Player player;
    private final RecordStore recordStore;
    private final PendingStore pendingStore;
    private final Effects effects;
    private final AnalyticsSink analyticsSink;

    public PetVoiceController(Environment environment, Recorder recorder, Generator generator,
                              Player player, RecordStore recordStore,
                              PendingStore pendingStore, Effects effects,
                              AnalyticsSink analyticsSink) {
        this.environment = environment;
        this.recorder = recorder;
        this.generator = generator;
        this.player = player;
        this.recordStore = recordStore;
        this.pendingStore = pendingStore;
        this.effects = effects;
        this.analyticsSink = analyticsSink;
    }

    /** 宿主进入前台: 若有待播放的生成结果且处于 IDLE/PENDING_REPLAY, 则播放。 */
    public void onHostEntered() {
        PendingEntry entry = pendingStore.take();
        if (entry == null) {
            return;                       // 无待播放结果
        }
        if (state != PetVoiceState .IDLE
                && state != PetVoiceState .PENDING_REPLAY) {
            return;                       // 其他状态不处理
        }
        // onPlayEnded only acts in PLAYING or REPLAYING, so the end of this playback is handled
        // only if PENDING_PLAY moved the state there.
        applyEvent(PetVoiceEvent .PENDING_PLAY);
        playSource(entry.audioPath(), entry.voiceRole());
    }

    /** 宿主暂停: 取消进行中的录音, 停止播放。 */
    public void onHostPaused() {
        // Recording is discarded first; the playback checks below read the state again after that
        // transition.
        if (state == PetVoiceState .RECORDING) {
            recorder.discard();
            applyEvent(PetVoiceEvent .CANCEL);
        }
        if (state == PetVoiceState .PLAYING) {
            // The done event follows the stop at once. If it leaves the playing state, a late
            // callback from the player is ignored by onPlayEnded.
            player.stop();
            applyEvent(PetVoiceEvent .PLAY_DONE);
        } else if (state == PetVoiceState .REPLAYING) {
            player.stop();
            applyEvent(PetVoiceEvent .REPLAY_DONE);
        }
    }

    /** 录音中指针是否位于按钮内。 */
    public void onPointerInside(boolean inside) {
        if (state == PetVoiceState .RECORDING) {
            // The effect takes the outside flag, so inside=false switches the preview to its
            // cancel look.
            effects.onRecordOutsidePreview(!inside);
        }
    }

    /** 按钮按下开始录音。成功返回 true。 */
    public boolean onPressDown() {
        // Checks run in order: the state must allow a press, the host must allow recording
        // (otherwise the energy-short effect shows), and the recorder must start. Only then is the
        // role captured and PRESS applied, so a failed start leaves the state and the snapshot
        // unchanged.
        if (!PetVoiceStateMachine .canPress(state)) {
            return false;                 // 禁用状态；无效果
        }
        if (!environment.canStartRecording()) {
            effects.onEnergyShort();      // 能量不足
            return false;
        }
        if (!recorder.start()) {
            return false;                 // 录音启动失败
        }
        roleSnapshot = environment.currentRole();
        applyEvent(PetVoiceEvent .PRESS);
        return true;
    }

    /** 录音计时回调。 */
    public void onTick(long pressDurationMs) {
        if (state != PetVoiceState .RECORDING) {
            return;
        }
        effects.onRecordTick(pressDurationMs,
                PetVoiceGestureDecider .progressFraction(pressDurationMs));
        // At 20,000 ms or more the tick submits as if the button were released; ticks in any state
        // other than RECORDING are ignored above.
        if (pressDurationMs >= 20_000L) {
            submit();                     // 达到录音时长上限, 自动提交
        }
    }

    /** 松开按钮: 手势判定为提交则提交, 否则取消。 */
    public void onRelease(boolean canceledByGesture, long pressDurationMs) {
        if (state != PetVoiceState .RECORDING) {
            return;
        }
        // Any outcome other than SUBMIT discards the recording.
        if (PetVoiceGestureDecider .decide(pressDurationMs, canceledByGesture)
                != PetVoiceGestureDecider .GestureOutcome .SUBMIT) {
            recorder.discard();
            applyEvent(PetVoiceEvent .CANCEL);
            return;
        }
        submit();
    }

    /** 结束录音, 按会员与角色判定提交方式。 */
    private void submit() {
        // Energy is consumed before the verdict, so the blocked path also spends it.
        environment.consumeInteractionEnergy();
        boolean origin = environment.isOriginRole(roleSnapshot);
        PetVoiceJudgmentPolicy.SubmitVerdict
                verdict = PetVoiceJudgmentPolicy.verdict(environment.isVip(), origin);
        switch (verdict) {
            case ORIGIN_DIRECT:
                // The event is applied before the recorder stops, because onOriginRecordingReady
                // only proceeds if the state is already PLAYING when the file arrives.
                applyEvent(PetVoiceEvent .SUBMIT_ORIGIN);
                recorder.stop(new Recorder.StopListener() {
                    @Override
                    public void onRecordingReady(String audioPath) {
                        onOriginRecordingReady(audioPath);
                    }
                    @Override
                    public void onRecordingFailed() {
                        onRecordingFinalizeFailed();
                    }
                });
                return;
            case MEMBER_GENERATE:
                // Likewise, startGeneration needs the state to be PROCESSING when the file
                // arrives.
                applyEvent(PetVoiceEvent .SUBMIT_GENERATE);
                recorder.stop(new Recorder.StopListener() {
                    @Override
                    public void onRecordingReady(String audioPath) {
                        startGeneration(audioPath);
                    }
                    @Override
                    public void onRecordingFailed() {
                        onRecordingFinalizeFailed();
                    }
                });
                return;
            default:
                // Any other verdict throws the recording away and shows the blocked layer.
                recorder.discard();
                applyEvent(PetVoiceEvent .SUBMIT_BLOCKED);
                effects.onBlockedLayer();
                return;
        }
    }

    /** 原声直接记录并播放, 不走生成。 */
    private void onOriginRecordingReady(String audioPath) {
        if (state != PetVoiceState .PLAYING) {
            return;                       // 状态已变化
        }
        recordStore.addRecord(audioPath, null);   // 原声记录不带角色
        playSource(audioPath, null);
    }

    private void startGeneration(String audioPath) {
        // If the state has moved on by the time the file arrives, the file is not sent for
        // generation.
        if (state != PetVoiceState .PROCESSING) {
            return;
        }
        generator.generate(audioPath, roleSnapshot, new Generator.Listener() {
            @Override
            public void onGenerated(String outputAudioPath) {
                onGenerationSucceeded(outputAudioPath);
            }
            @Override
            public void onGenerateFailed() {
                onGenerationFailed();
            }
        });
    }

    private void onGenerationSucceeded(String outputAudioPath) {
        if (state != PetVoiceState .PROCESSING) {
            return;                       // 状态已变化
        }
        // The result is stored before choosing between playing now and parking it, so it is
        // recorded in both cases.
        recordStore.addRecord(outputAudioPath, roleSnapshot);
        if (environment.isForeground()) {
            applyEvent(PetVoiceEvent .GEN_DONE_PLAY);
            playSource(outputAudioPath, roleSnapshot);
        } else {
            // Saved before GEN_DONE_PENDING is applied; onHostEntered later takes it and plays it.
            pendingStore.save(outputAudioPath, roleSnapshot);
            applyEvent(PetVoiceEvent .GEN_DONE_PENDING);
        }
    }

    private void onGenerationFailed() {
        if (state != PetVoiceState .PROCESSING) {
            return;
        }
        applyEvent(PetVoiceEvent .GEN_FAIL);
        effects.onFailBubble();
    }

    private void onRecordingFinalizeFailed() {
        // There is no state check here, unlike the other handlers; applyEvent drops the event if
        // the state machine rejects it. The fail bubble shows only if the state actually became
        // FAILED.
        applyEvent(PetVoiceEvent .FINALIZE_FAIL);
        if (state == PetVoiceState .FAILED) {
            effects.onFailBubble();
        }
    }

    private void playSource(String audioPath, String voiceRole) {
        player.play(audioPath, new Player.Listener() {
            @Override
            public void onPlayCompleted() {
                onPlayEnded(false);
            }
            @Override
            public void onPlayFailed() {
                onPlayEnded(true);
            }
        });
    }

    private void onPlayEnded(boolean failed) {
        if (state == PetVoiceState .PLAYING) {
            applyEvent(PetVoiceEvent .PLAY_DONE);
        } else if (state == PetVoiceState .REPLAYING) {
            applyEvent(PetVoiceEvent .REPLAY_DONE);
        } else {
            return;                       // 非播放状态忽略
        }
        // A failure always shows the fail bubble; a successful play shows the compare bubble only
        // for non-VIP users.
        if (failed) {
            effects.onFailBubble();
        } else if (!environment.isVip()) {
            effects.onCompareBubble();
        }
    }

    /** 仅在 IDLE 时重播一条记录。 */
    public void onReplayRequested(String audioPath, String voiceRole) {
        if (state != PetVoiceState .IDLE) {
            return;
        }
        applyEvent(PetVoiceEvent .REPLAY_START);
        playSource(audioPath, voiceRole);
    }

    /** 当前状态。 */
    public PetVoiceState  state() {
        return state;
    }

    private void applyEvent(PetVoiceEvent  event) {
        // A null next state means the event is not allowed from the current state. Nothing else
        // happens then, including analytics and effects.
        PetVoiceState  next = PetVoiceStateMachine .next(state, event);
        if (next == null) {
            return;                       // 无效转换, 忽略
        }
        state = next;
        if (analyticsSink != null) {
            analyticsSink.onVoiceEvent(event);
        }
        effects.onStateChanged(next);
        // Example: a change from PROCESSING to PLAYING calls onThinkAnimation(false) and then
        // onMouthAnimation(true); a change from PLAYING to REPLAYING triggers neither.
        boolean think = state == PetVoiceState .PROCESSING;
        if (think != thinkActive) {
            thinkActive = think;
            effects.onThinkAnimation(think);
        }
        boolean mouth = state == PetVoiceState .PLAYING
                || state == PetVoiceState .REPLAYING;
        if (mouth != mouthActive) {
            mouthActive = mouth;
            effects.onMouthAnimation(mouth);
        }
    }
}
