/*
 * Turns a list of script lines into one merged audio file, handling one line at a time. Each
 * non-empty line is sent to the sound-change endpoint, and the returned sound id is polled every 3
 * seconds until it is ready. The audio is then downloaded to the cache, and only after that does
 * the next line start. Every branch that ends a line, whether it succeeded or failed, increments
 * processedCount and calls processNextDetail, which merges once all lines are done. The lists and
 * counters live on the singleton, and start resets them. State changes are saved to DubResultCache
 * and posted as DubStateEvent.
 */
package app.dub2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.callback.FileCallback;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.dub.bean.DubResultBean;
import com.mivivel.voice.business.dub.bean.DubTempDetailBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.utils.FfmpegMergerUtils;

import com.alibaba.fastjson.JSON;

import http.HttpRequestFactory;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mivivel.voice.business.dub.event.DubStateEvent;

import http.HttpResponse;

public class DubGenerator {

  /**
   * The lines with content, in the order they are voiced; processedCount indexes into this list.
   */
  public List<DubTempDetailBean> details;
  /**
   * Paths of downloaded segments. They are added in line order because lines run one after
   * another; failed lines are simply missing from the list.
   */
  public List<String> audioFiles;
  public String outputPath;
  public int processedCount = 0;
  /**
   * Compared with details.size() in mergeSegments to detect a run where every line failed.
   */
  public int failedCount = 0;
  public String audioExtension = ".mp3";
  public String mergedFilePrefix = "merged_audio_";
  public String segmentPrefix = "dub_audio_";
  /**
   * Delayed retries and re-polls are posted to the main looper through this handler.
   */
  public Handler mainHandler = new Handler(Looper.getMainLooper());
  public static DubGenerator instance;

  public DubGenerator() {}

  public static DubGenerator getInstance() {
    if (instance == null) {
      synchronized (DubGenerator.class) {
        if (instance == null) {
          instance = new DubGenerator();
        }
      }
    }
    return instance;
  }


  public void start(List<DubTempDetailBean> list) {
    // Deletes leftover segment files before the new run writes files with the same naming scheme.
    deleteStaleSegments();
    details = new ArrayList<>();
    audioFiles = new ArrayList<>();
    processedCount = 0;
    failedCount = 0;

    if (list != null) {
      for (int i = 0; i < list.size(); i++) {
        DubTempDetailBean bean = list.get(i);
        // Lines with empty content are dropped, so a list of 3 with one blank line gives 2
        // details.
        if (!TextUtils.isEmpty(bean.getContent())) {
          details.add(bean);
        }
      }
    }

    if (details.isEmpty()) {
      postState(3);
      return;
    }

    String timestamp = String.valueOf(System.currentTimeMillis());
    // Builds the output as the process directory plus "merged_audio_", the current millis and
    // ".mp3". It is fixed before any request is made.
    outputPath = AudioFileManager.getDubProcessDir() + mergedFilePrefix + timestamp + audioExtension;

    postState(2);
    processNextDetail();
  }

  /**
   * Called only after a successful merge. After a failure the segments stay until the next start
   * clears them.
   */
  public final void deleteAudioFiles() {
    for (String path : audioFiles) {
      File file = new File(path);
      if (file.exists()) file.delete();
    }
  }

  public final void deleteStaleSegments() {
    // Removes only files that start with segmentPrefix. A missing folder, a path that is not a
    // folder, or a null or empty listing returns quietly.
    String dir = AudioFileManager.getDubDownloadCache();
    File folder = new File(dir);
    if (!folder.exists() || !folder.isDirectory()) return;
    File[] files = folder.listFiles();
    if (files == null || files.length == 0) return;
    for (File f : files) {
      if (f.isFile() && f.getName().startsWith(segmentPrefix)) {
        f.delete();
      }
    }
  }

  public final void downloadSegment(String url, int id) {
    // The segment name comes from the bean id, so id 7 becomes dub_audio_7.mp3. currentPath uses
    // the same directory and name that are passed to FileCallback.
    final String currentPath = AudioFileManager.getDubDownloadCache() + "/" + segmentPrefix + id + audioExtension;
    HttpRequestFactory.<File>get(url)
        .execute(
            new FileCallback(
                AudioFileManager.getDubDownloadCache(),
                segmentPrefix + id + audioExtension
            ) {
              @Override
              public void onError(HttpResponse<File> response) {
                // A failed download is counted as a failed line and is not retried.
                failedCount++;
                processedCount++;
                processNextDetail();
              }

              @Override
              public void onSuccess(HttpResponse<File> response) {
                audioFiles.add(currentPath);
                processedCount++;
                processNextDetail();
              }
            });
  }

  private void retryChangeAfterError(DubTempDetailBean bean, int retry) {
    // Both change-retry helpers only add one to retry; the caller applies the 10-second delay.
    requestSoundChange(bean, retry + 1);
  }

  private void retryChangeAfterDelay(DubTempDetailBean bean, int retry) {
    requestSoundChange(bean, retry + 1);
  }

  private void retryPollPending(int soundId, DubTempDetailBean bean, int attempt) {
    // Every re-poll reason (pending, processing, unknown status, empty list, empty data,
    // exception, network error) uses up one of the 20 attempts.
    pollSoundStatus(soundId, bean, attempt + 1);
  }

  private void retryPollProcessing(int soundId, DubTempDetailBean bean, int attempt) {
    pollSoundStatus(soundId, bean, attempt + 1);
  }

  private void retryPollUnknownStatus(int soundId, DubTempDetailBean bean, int attempt) {
    pollSoundStatus(soundId, bean, attempt + 1);
  }

  private void retryPollEmptyList(int soundId, DubTempDetailBean bean, int attempt) {
    pollSoundStatus(soundId, bean, attempt + 1);
  }

  private void retryPollEmptyData(int soundId, DubTempDetailBean bean, int attempt) {
    pollSoundStatus(soundId, bean, attempt + 1);
  }

  private void retryPollException(int soundId, DubTempDetailBean bean, int attempt) {
    pollSoundStatus(soundId, bean, attempt + 1);
  }

  private void retryPollOnError(int soundId, DubTempDetailBean bean, int attempt) {
    pollSoundStatus(soundId, bean, attempt + 1);
  }

  // 发状态
  public void postState(int state) {
    // Saves the state with an empty output path, replacing the cached result, then broadcasts it.
    // Values seen here: 2 is posted at start, 3 on the failure paths, and 1 with a path on
    // success.
    DubResultBean dubResultBean = new DubResultBean();
    dubResultBean.setState(state);
    dubResultBean.setFinalOutputPath("");
    DubResultCache.saveResult(dubResultBean);

    EventBus.getDefault().post(new DubStateEvent(state));
  }

  // 合并音频
  public final void mergeSegments() {
    if (audioFiles == null || audioFiles.isEmpty()) {
      postState(3);
      return;
    }

    // 有文件全失败才报错
    if(failedCount == details.size()){
      postState(3);
      return;
    }

    // Segments are concatenated in audioFiles order into outputPath.
    FfmpegMergerUtils.mergeAudio(
        audioFiles,
        outputPath,
        new FfmpegMergerUtils.MergeCallback() {

          @Override
          public void onProgress(int progress) {}

          @Override
          public void onSuccess(String resultPath) {

            DubResultBean dubResultBean = new DubResultBean();
            dubResultBean.setState(1);
            // The cached path is outputPath, not the resultPath passed to this callback.
            dubResultBean.setFinalOutputPath(outputPath);
            DubResultCache.saveResult(dubResultBean);
            deleteAudioFiles();

            EventBus.getDefault().post(new DubStateEvent(1, outputPath));
          }

          @Override
          public void onError(String error) {
            postState(3);
          }
        });
  }

  public final void pollSoundStatus(int soundId, DubTempDetailBean bean, int attempt) {
    // attempt starts at 0, so a sound gets at most 20 polls, about 60 seconds at 3-second spacing,
    // before the line is counted as failed.
    final int MAX_POLL_ATTEMPTS = 20;
    if (attempt >= MAX_POLL_ATTEMPTS) {
      failedCount++;
      processedCount++;
      processNextDetail();
      return;
    }

    Map<Object, Object> params = new HashMap<>();
    // Queries the sound list for this id with nextId 0.
    params.put("nextId", 0);
    params.put("id", soundId);

    String jsonParams = JSON.toJSONString(params);

    OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_LIST, jsonParams, new BaseCallback(
        new BaseCallback.BaseInterface() {
          @Override
          public void onSuccess(BaseItem baseItem) {
            try {
              if (baseItem == null || TextUtils.isEmpty(baseItem.getData())) {
                mainHandler.postDelayed(() -> retryPollEmptyData(soundId, bean, attempt), 3000L);
                return;
              }

              List<MVSoundListBean> list = JSON.parseArray(JSON.parseObject(baseItem.getData()).getString("list"), MVSoundListBean.class);

              if (list == null || list.isEmpty()) {
                mainHandler.postDelayed(() -> retryPollEmptyList(soundId, bean, attempt), 3000L);
                return;
              }

              // Only the first entry of the returned list is examined.
              MVSoundListBean soundBean = list.get(0);
              int status = soundBean.getStatus();
              String url = soundBean.getSoundUrl();

              switch (status) {
                case 0: // 待处理
                  mainHandler.postDelayed(() -> retryPollPending(soundId, bean, attempt), 3000L);
                  break;

                case 1: // 已完成
                  if (!TextUtils.isEmpty(url)) {
                    // A downloaded segment moves the run forward from the download callback, not
                    // from here.
                    downloadSegment(url, bean.getId());
                  } else {
                    failedCount++;
                    processedCount++;
                    processNextDetail();
                  }
                  break;

                case 2: // 处理中
                  mainHandler.postDelayed(() -> retryPollProcessing(soundId, bean, attempt), 3000L);
                  break;

                case 3: // 处理失败
                  failedCount++;
                  processedCount++;
                  processNextDetail();
                  break;

                default:
                  mainHandler.postDelayed(() -> retryPollUnknownStatus(soundId, bean, attempt), 3000L);
                  break;
              }
            } catch (Exception e) {
              e.printStackTrace();
              // A parse error leads to another poll rather than failing the line straight away.
              mainHandler.postDelayed(() -> retryPollException(soundId, bean, attempt), 3000L);
            }
          }

          @Override
          public void onError(int code, String msg) {
            // A network error also leads to another poll and uses up an attempt.
            mainHandler.postDelayed(() -> retryPollOnError(soundId, bean, attempt), 3000L);
          }
        }));
  }

  // 配音 请求合成语音
  public final void requestSoundChange(DubTempDetailBean bean, int retry) {
    // retry starts at 0, so a line can be requested up to 4 times, 10 seconds apart, before it
    // counts as failed.
    final int MAX_RETRY = 3;

    Map<Object, Object> params = new HashMap<>();
    params.put("soundContext", bean.getContent());
    params.put("soundStyles", bean.getStyle());

    String jsonParams = JSON.toJSONString(params);

    OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_SOUND_CHANGE, jsonParams, new BaseCallback(
        new BaseCallback.BaseInterface() {
          @Override
          public void onSuccess(BaseItem baseItem) {
            if (baseItem == null || TextUtils.isEmpty(baseItem.getData())) {
              retryOrFail(bean, retry);
              return;
            }
            try {
              // fastjson's getIntValue gives 0 when "id" is missing, which the check below treats
              // as a failed attempt.
              int soundId = JSON.parseObject(baseItem.getData()).getIntValue("id");
              if (soundId > 0) {
                // A fresh poll sequence starts at attempt 0 for this sound id.
                pollSoundStatus(soundId, bean, 0);
              } else {
                retryOrFail(bean, retry);
              }
            } catch (Exception e) {
              retryOrFail(bean, retry);
            }
          }

          @Override
          public void onError(int code, String msg) {
            if (retry < MAX_RETRY) {
              mainHandler.postDelayed(() -> retryChangeAfterError(bean, retry), 10000L);
            } else {
              failedCount++;
              processedCount++;
              // When network errors run out the retries, state 2 is posted again before moving on;
              // retryOrFail does not post it.
              postState(2);
              processNextDetail();
            }
          }

          private void retryOrFail(DubTempDetailBean bean, int retry) {
            if (retry < MAX_RETRY) {
              mainHandler.postDelayed(() -> retryChangeAfterDelay(bean, retry), 10000L);
            } else {
              failedCount++;
              processedCount++;
              processNextDetail();
            }
          }
        }));
  }

  // 处理每句配音
  public final void processNextDetail() {
    // processedCount is both the count of finished lines and the index of the next one. For
    // example, with 2 details, once both are finished processedCount is 2 and the merge runs.
    if (processedCount >= details.size()) {
      mergeSegments();
      return;
    }
    DubTempDetailBean bean = details.get(processedCount);
    requestSoundChange(bean, 0);
  }
}
