/*
 * Runs AI ringtone generation jobs, one job at a time per source, each with its own TaskSlot.
 * submit creates a remote task; then a per-slot runnable on a main-looper Handler polls the task
 * status every five seconds until the status reports success or failure or the poll limit is
 * reached. On success the result audio is pre-downloaded before the slot changes state, and up to
 * two extra queries may then fetch a cover that arrived late. State changes go through
 * RingtoneGenerationStateMachine and are posted as RingtoneGenerationEvent on the default
 * EventBus. Callers read results through the getters and report page actions through
 * notifyFailPageShown or notifyResultConsumed.
 */
package com.mivivel.voice.business.ringtone;

import android.os.Handler;
import android.os.Looper;

import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.ringtone.bean.RingtoneTaskBean;
import com.mivivel.voice.business.ringtone.data.RingtoneRepository;
import com.mivivel.voice.business.ringtone.domain.RingtoneGenerationStateMachine;
import com.mivivel.voice.business.ringtone.event.RingtoneGenerationEvent;
import com.mivivel.voice.business.ixrilio.IxriLioDownloadTask;
import com.mivivel.voice.common.task.TaskCallback;
import task.TaskExecutor;
import com.mivivel.voice.utils.FileUtils;

import java.util.EnumMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * AI generation facade with two independent slots (CREATE and EASTER). Both
 * single-flight. State transitions follow RingtoneGenerationStateMachine per slot.
 * Polling stops immediately on success/failure.
 */
public final class RingtoneGenerationManager {

    /** Max follow-up polls after success to pick up a late-delivered cover. */
    private static final int MAX_COVER_FOLLOW_UP = 2;

    /** Delay between cover follow-up polls (ms). Separate from main 5s poll interval. */
    private static final long COVER_FOLLOW_UP_INTERVAL_MS = 10000L;

    /**
     * Upper bound on status queries per task. With the 5 s interval, a task polls for about 60 × 5
     * s = 300 s or more before it is failed.
     */
    private static final int MAX_POLL_COUNT = 60;

    private static final long POLL_INTERVAL_MS = 5000L;

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile RingtoneGenerationManager instance;
    /**
     * Has one slot per Source, filled in the constructor. slot() reads this map through the static
     * instance.
     */
    private final Map<Source, TaskSlot> slots = new EnumMap<>(Source.class);
    /**
     * Poll runnables and cover follow-up runnables all run on the main thread through this
     * handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private RingtoneGenerationManager() {
        for (Source s : Source.values()) {
            TaskSlot slot = new TaskSlot();
            slots.put(s, slot);
            final Source srcCopy = s;
            final TaskSlot slotCopy = slot;
            // The runnable is created once per slot and reused, so removeCallbacks in stopPolling
            // can find and cancel the exact pending instance.
            slotCopy.pollRunnable = new Runnable() {
                @Override public void run() { pollOnce(srcCopy, slotCopy); }
            };
        }
    }

    public static RingtoneGenerationManager getInstance() {
        if (instance == null) {
            synchronized (RingtoneGenerationManager.class) {
                if (instance == null) instance = new RingtoneGenerationManager();
            }
        }
        return instance;
    }

    /**
     * Generates a deterministic file id for a result audio URL so preDownload can
     * skip re-downloading across sessions.
     */
    public static String getResultFileId(String audioUrl) {
        // The same URL always gives the same id. For example, a URL whose hashCode is -12 gives
        // "gen_-12", and a null URL gives "gen_0".
        return "gen_" + (audioUrl != null ? audioUrl.hashCode() : 0);
    }

    /** Submits a new generate task on the given slot; fails if slot is busy. */
    public void submit(String prompt, Source source, SubmitCallback callback) {
        TaskSlot slot = slot(source);
        // Single-flight: any state other than IDLE rejects the call and leaves the slot untouched.
        if (slot.state != RingtoneGenerationStateMachine.State.IDLE) {
            if (callback != null) callback.onSubmitFailed();
            return;
        }

        slot.pollCount = 0;
        slot.queueCount = 0;
        // Bumping generation makes cover follow-ups still pending from the previous task drop
        // themselves. The field resets keep old results out of the new task.
        slot.generation++;
        slot.prompt = prompt;
        slot.taskId = null;
        slot.resultAudioUrl = null;
        slot.resultCoverUrl = null;
        // The state leaves IDLE before the async create call, so a second submit arriving in the
        // meantime is rejected.
        slot.state = RingtoneGenerationStateMachine.transition(slot.state, RingtoneGenerationStateMachine.Event.SUBMIT);

        RingtoneRepository.createTask(prompt, new RingtoneRepository.CreateTaskCallback() {
            @Override public void onTaskCreated(String taskId) {
                slot.taskId = taskId;
                postEvent(1, source);
                // Polling starts only once a task id exists, because pollOnce returns early while
                // taskId is null.
                startPolling(source, slot);
                RingtoneAnalytics.submitGenerate();
                if (callback != null) callback.onSubmitted();
            }
            @Override public void onCreateFailed(Exception error) {
                // Sets IDLE directly instead of going through the state machine, so the slot can
                // accept a new submit.
                slot.state = RingtoneGenerationStateMachine.State.IDLE;
                slot.prompt = null;
                postEvent(5, source);
                if (callback != null) callback.onSubmitFailed();
            }
        });
    }

    public String getPrompt(Source source) { return slot(source).prompt; }

    public int getQueueCount(Source source) { return slot(source).queueCount; }

    public String getResultAudioUrl(Source source) { return slot(source).resultAudioUrl; }

    public String getResultCoverUrl(Source source) { return slot(source).resultCoverUrl; }

    public RingtoneGenerationStateMachine.State getState(Source source) { return slot(source).state; }

    /** Leaves the failure page: clears the prompt and task id of the slot. */
    public void notifyFailPageShown(Source source) {
        TaskSlot slot = slot(source);
        slot.state = RingtoneGenerationStateMachine.transition(slot.state, RingtoneGenerationStateMachine.Event.FAIL_PAGE_BACK);
        slot.prompt = null;
        slot.taskId = null;
        postEvent(0, source);
    }

    public void notifyResultConsumed(Source source) {
        TaskSlot slot = slot(source);
        slot.state = RingtoneGenerationStateMachine.transition(slot.state, RingtoneGenerationStateMachine.Event.RESULT_CONSUME);
        postEvent(0, source);
    }

    /**
     * The value is only stored and returned by getQueueCount; submit resets it to 0.
     */
    public void setQueueCount(int count, Source source) { slot(source).queueCount = count; }

    private void postEvent(int type, Source source) {
        EventBus.getDefault().post(new RingtoneGenerationEvent(type, source));
    }

    private void pollOnce(final Source source, final TaskSlot slot) {
        // Ends a runnable that fired after stopPolling, or before a task id was set.
        if (!slot.polling || slot.taskId == null) return;
        // The pre-increment counts this call, so calls 1 to 60 query and the 61st fails the task.
        // Failed queries count toward the limit too.
        if (++slot.pollCount > MAX_POLL_COUNT) {
            stopPolling(slot);
            onTaskFail(source, slot);
            return;
        }

        RingtoneRepository.queryTaskStatus(slot.taskId, new RingtoneRepository.TaskStatusCallback() {
            @Override public void onStatus(RingtoneTaskBean taskBean) {
                // A response that arrives after polling stopped is dropped, so it can neither
                // reschedule nor finish the task a second time.
                if (!slot.polling) return;

                // Status 1 ends in success, and 0 or 2 keeps polling. The next poll is scheduled
                // only after each response arrives, so queries never overlap.
                if (taskBean.getStatus() == 1) {
                    stopPolling(slot);
                    onTaskSuccess(source, slot, taskBean);
                } else if (taskBean.getStatus() == 0
                        || taskBean.getStatus() == 2) {
                    handler.postDelayed(slot.pollRunnable, POLL_INTERVAL_MS);
                } else {
                    // any other status is treated as a failure
                    stopPolling(slot);
                    onTaskFail(source, slot);
                }
            }

            @Override public void onQueryFailed(Exception error) {
                if (!slot.polling) return;
                // Query errors retry at the same interval; only the poll limit ends this path.
                handler.postDelayed(slot.pollRunnable, POLL_INTERVAL_MS);
            }
        });
    }

    /**
     * Schedule one cover follow-up poll to pick up a late cover for this generation.
     * No-op if generation has advanced (new task started).
     */
    private void scheduleCoverFollowUp(final Source source, final TaskSlot slot,
                                       final String followUpTaskId, final int gen) {
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                pollCoverFollowUp(source, slot, followUpTaskId, gen);
            }
        }, COVER_FOLLOW_UP_INTERVAL_MS);
    }

    /** One-shot query of a success task's status to pick up cover_url if it arrived late. */
    private void pollCoverFollowUp(final Source source, final TaskSlot slot,
                                   final String followUpTaskId, final int gen) {
        // Drops the follow-up if a newer submit bumped generation. The check is repeated in each
        // callback because a submit can happen while the query is in flight.
        if (gen != slot.generation) return;
        // The count is raised before the query. With a limit of 2, the first run makes it 1 and
        // may reschedule; the second makes it 2 and stops. This allows at most two queries, about
        // 10 s apart.
        slot.coverFollowUpCount++;
        RingtoneRepository.queryTaskStatus(followUpTaskId, new RingtoneRepository.TaskStatusCallback() {
            @Override public void onStatus(RingtoneTaskBean taskBean) {
                if (gen != slot.generation) return;
                String cover = taskBean.getCoverUrl();
                if (cover != null && !cover.isEmpty()) {
                    slot.resultCoverUrl = cover;
                    // A cover found here ends the follow-up chain.
                    postEvent(4, source);
                    return;
                }
                if (slot.coverFollowUpCount < MAX_COVER_FOLLOW_UP) {
                    scheduleCoverFollowUp(source, slot, followUpTaskId, gen);
                }
            }

            @Override public void onQueryFailed(Exception error) {
                if (gen != slot.generation) return;
                if (slot.coverFollowUpCount < MAX_COVER_FOLLOW_UP) {
                    scheduleCoverFollowUp(source, slot, followUpTaskId, gen);
                }
            }
        });
    }

    private static TaskSlot slot(Source source) {
        // Any source other than EASTER, including null, maps to the CREATE slot.
        return instance.slots.get(source == Source.EASTER ? Source.EASTER : Source.CREATE);
    }

    private void onResultAudioPrepared(Source source, TaskSlot slot, String finishedTaskId) {
        // Runs only after the pre-download finishes, so the SUCCESS transition and its event come
        // after the audio file has been fetched or skipped.
        slot.state = RingtoneGenerationStateMachine.transition(slot.state, RingtoneGenerationStateMachine.Event.SUCCESS);
        slot.taskId = null;
        postEvent(3, source);
        // Follow-ups start only when the success response had no cover.
        if ((slot.resultCoverUrl == null || slot.resultCoverUrl.isEmpty())
                && finishedTaskId != null) {
            slot.coverFollowUpCount = 0;
            final String followUpTaskId = finishedTaskId;
            final int gen = slot.generation;
            scheduleCoverFollowUp(source, slot, followUpTaskId, gen);
        }
    }

    private void onTaskFail(Source source, TaskSlot slot) {
        slot.state = RingtoneGenerationStateMachine.transition(slot.state, RingtoneGenerationStateMachine.Event.FAIL);
        RingtoneAnalytics.generateFail();
        postEvent(2, source);
    }

    private void onTaskSuccess(Source source, TaskSlot slot, RingtoneTaskBean bean) {
        slot.resultAudioUrl = bean.getAudioUrl();
        slot.resultCoverUrl = bean.getCoverUrl();
        // Captured here because onResultAudioPrepared clears slot.taskId, but the cover follow-up
        // still needs this id.
        final String finishedTaskId = slot.taskId;
        RingtoneAnalytics.generateSuccess();
        preDownloadResultAudio(slot, new Runnable() {
            @Override public void run() { onResultAudioPrepared(source, slot, finishedTaskId); }
        });
    }

    /**
     * Pre-downloads the result audio to local storage. Proceeds on success or
     * failure.
     */
    private void preDownloadResultAudio(TaskSlot slot, final Runnable onFinished) {
        // An empty URL and an existing file both skip the download and continue at once.
        if (slot.resultAudioUrl == null || slot.resultAudioUrl.isEmpty()) {
            onFinished.run();
            return;
        }
        // The path is keyed by getResultFileId, so a file already downloaded for the same URL is
        // reused.
        String filePath = AudioFileManager.getRingtoneDownloadFilePath(getResultFileId(slot.resultAudioUrl));
        if (FileUtils.fileExists(filePath)) {
            onFinished.run();
            return;
        }
        IxriLioDownloadTask task = new IxriLioDownloadTask(slot.resultAudioUrl, filePath);
        task.setCallback(new TaskCallback<String>() {
            // Both outcomes run onFinished, so a failed download never blocks the success
            // transition.
            @Override public void onSuccess(String result) { onFinished.run(); }
            @Override public void onFailed(Exception ex) { onFinished.run(); }
        });
        TaskExecutor.getSingleThread().execute(task);
    }

    private void startPolling(Source source, TaskSlot slot) {
        // This guard keeps a second call from queuing a duplicate runnable.
        if (slot.polling) return;
        slot.polling = true;
        // The first query is sent one interval after the task is created, not immediately.
        handler.postDelayed(slot.pollRunnable, POLL_INTERVAL_MS);
    }

    private void stopPolling(TaskSlot slot) {
        slot.polling = false;
        // Clearing the flag also silences responses already in flight, which removeCallbacks
        // cannot reach.
        handler.removeCallbacks(slot.pollRunnable);
    }

    public enum Source { CREATE, EASTER }

    public static final class TaskSlot {
        /**
         * pollCount resets on each submit, and coverFollowUpCount resets when a follow-up chain
         * starts. generation only ever increases.
         */
        int coverFollowUpCount;
        RingtoneGenerationStateMachine.State state = RingtoneGenerationStateMachine.State.IDLE;
        String prompt;
        String taskId;
        int pollCount;
        int queueCount;
        boolean polling;
        String resultAudioUrl;
        String resultCoverUrl;
        /** Incremented when starting a new task to ignore stale follow-up queries. */
        int generation;
        Runnable pollRunnable;
    }

    public interface SubmitCallback {
        void onSubmitted();
        void onSubmitFailed();
    }
}
