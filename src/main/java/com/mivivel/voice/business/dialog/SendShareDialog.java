package com.mivivel.voice.business.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import task.TaskExecutor;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.PackageUtil;
import com.mivivel.voice.utils.TalkingDataSdkAnalyticsUtils;
import com.mivivel.voice.utils.ToastUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import per.goweii.anylayer.DialogLayer;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 分享音频发送
 */
public class SendShareDialog extends DialogLayer {
    private static final String TAG = "SendShareDialog";
    /**
     * The authority is the package name plus this suffix and has to match the FileProvider
     * declared in the manifest. Otherwise getUriForFile throws IllegalArgumentException, which
     * startChooser turns into a toast.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".fileProvider";

    public interface ClickListener {
        void onShareClick(String packageName);
    }

    /**
     * Supplies the file to share. Only asked for when the "More" action is
     * clicked.
     */
    public interface ShareFileProvider {
        /**
         * Each result path checks hostGone before touching the UI, so the provider may answer
         * after the dialog is gone.
         */
        void provideShareFile(ShareFileCallback callback);
    }

    /**
     * Result of a {@link ShareFileProvider#provideShareFile} request.
     */
    public interface ShareFileCallback {
        void onFileReady(String path);

        void onFileFailed();
    }

    private Context mActivity;
    private ClickListener clickListener;
    private ShareFileProvider shareFileProvider;
    // Main-thread handler for posting the caching callback back onto the UI
    // thread.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SendShareDialog(Context context) {
        super(context);
        // Kept as a Context; deferred share work only proceeds when it is a live Activity (see
        // hostGone).
        mActivity = context;
        contentView(R.layout.dialog_share_send_layout);
        // The outside scrim is handled by the background click listener in onShow.
        cancelableOnTouchOutside(false);
    }

    /**
     * Pads the panel by the root window insets before the layer attaches.
     */
    @Override
    public void onAttach() {
        avoidNavBarOverlap();
        super.onAttach();
    }

    @Override
    public void onShow() {
        super.onShow();
        initChannelRow();

        // 延迟播放：通知回调并上报事件后关闭。
        getView(R.id.share_delay_play_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty package name marks the delay-play action; the listener has to tell it
                // apart from the channel package names.
                clickListener.onShareClick("");
                TalkingDataSdkAnalyticsUtils.TalkingDate("10100019", "点击延迟播放，弹出后台播放提示弹窗", "用户点击延迟播放，弹出后台播放提示弹窗");
                dismiss();
            }
        });

        // 分享到...：弹起系统分享面板。
        getView(R.id.share_more_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TalkingDataSdkAnalyticsUtils.TalkingDate("10100029", "点击分享到...(系统分享)", "用户点击分享到...，拉起系统分享");
                // The dialog closes before the share starts, so the callbacks depend on the host
                // Activity's state, not on this layer's.
                dismiss();
                shareCurrentAudio();
            }
        });

        // 点击背景关闭弹窗。
        getView(R.id.any_layer_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Asks the provider for the file to share, then starts the system share
     * sheet with it. Does nothing once the host is gone.
     */
    private void shareCurrentAudio() {
        // With no provider wired, the user sees the same error toast as a failed download.
        if (shareFileProvider == null) {
            Log.w(TAG, "shareCurrentAudio: no ShareFileProvider wired");
            ToastUtil.show(R.string.toast_download_error);
            return;
        }
        shareFileProvider.provideShareFile(new ShareFileCallback() {
            @Override
            public void onFileReady(String path) {
                if (hostGone()) {
                    return;
                }
                launchChooserWithFile(path);
            }

            @Override
            public void onFileFailed() {
                if (hostGone()) {
                    return;
                }
                ToastUtil.show(R.string.toast_download_error);
            }
        });
    }

    /**
     * Copy the audio into the app cache off the UI thread, then start the
     * chooser back on the main thread once the snapshot is on disk.
     */
    private void launchChooserWithFile(final String filePath) {
        TaskExecutor.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread; null means the source was empty or the copy's size did
                // not match.
                final File shareFile = copyIntoCache(filePath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because the Activity may have finished
                        // during the copy.
                        if (hostGone()) {
                            return;
                        }
                        if (shareFile == null) {
                            ToastUtil.show(R.string.toast_download_error);
                            return;
                        }
                        startChooser(shareFile);
                    }
                });
            }
        });
    }

    /**
     * Whether the host is gone, so deferred UI work must be skipped: a
     * non-Activity context, or an Activity that is finishing or destroyed.
     */
    private boolean hostGone() {
        // A plain non-Activity context always counts as gone, so with one the share sheet never
        // opens.
        return !(mActivity instanceof Activity)
                || ((Activity) mActivity).isFinishing()
                || ((Activity) mActivity).isDestroyed();
    }

    /**
     * Lines the actions row (延迟播放 / 分享到...) up under the channel icons.
     */
    private void alignActionsRowToChannelIcons(RecyclerView channelRv, int itemWidth) {
        View actionsRow = getView(R.id.share_actions_row);
        // The cast requires the row's parent to supply margin layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) actionsRow.getLayoutParams();
        // Start at the channel list's start padding.
        lp.setMarginStart(channelRv.getPaddingStart());
        actionsRow.setLayoutParams(lp);
        // Pin each action to a channel cell width so it lines up under an icon.
        View delayPlayLl = getView(R.id.share_delay_play_ll);
        delayPlayLl.getLayoutParams().width = itemWidth;
        delayPlayLl.setLayoutParams(delayPlayLl.getLayoutParams());
        View moreLl = getView(R.id.share_more_ll);
        moreLl.getLayoutParams().width = itemWidth;
        moreLl.setLayoutParams(moreLl.getLayoutParams());
    }

    /**
     * Width of one channel cell: the screen width minus 21dp, divided by 4.5
     * so a fifth item peeks in at the edge.
     */
    private int calcPeekItemWidth() {
        float density = mActivity.getResources().getDisplayMetrics().density;
        // 21dp rounded to pixels, e.g. density 3 gives 63.5, which truncates to 63.
        int hPadding = (int) (21f * density + 0.5f);
        int contentWidth = mActivity.getResources().getDisplayMetrics().widthPixels - hPadding;
        // Example: 1080px wide at density 3 gives (1080 - 63) / 4.5 = 226px per cell.
        return Math.round(contentWidth / 4.5f);
    }

    /**
     * Pads the panel's bottom by the root window insets of the panel view;
     * does nothing when no insets are available.
     */
    private void avoidNavBarOverlap() {
        View panel = getView(R.id.share_panel);
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(panel);
        if (insets == null) {
            return;
        }
        // Only the bottom inset is applied; left, top and right padding are reset to 0.
        int bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        panel.setPadding(0, 0, 0, bottom);
    }

    /**
     * Fixed display order.
     */
    private List<ShareChannelAdapter.Channel> buildChannels() {
        // Each package name is checked with PackageUtil before the listener receives it; each
        // event id is reported on every tap, installed or not.
        List<ShareChannelAdapter.Channel> list = new ArrayList<>();
        list.add(new ShareChannelAdapter.Channel("com.whatsapp", R.string.share_channel_whatsapp, R.drawable.ic_share_whatsapp, "10100017", "点击WhatsApp 分享"));
        list.add(new ShareChannelAdapter.Channel("com.facebook.orca", R.string.share_channel_messenger, R.drawable.ic_share_messenger, "10100022", "点击Messenger 分享"));
        list.add(new ShareChannelAdapter.Channel("com.snapchat.android", R.string.share_channel_snapchat, R.drawable.ic_share_snapchat, "10100024", "点击Snapchat 分享"));
        list.add(new ShareChannelAdapter.Channel("jp.naver.line.android", R.string.share_channel_line, R.drawable.ic_share_line, "10100025", "点击Line 分享"));
        list.add(new ShareChannelAdapter.Channel("com.discord", R.string.share_channel_discord, R.drawable.ic_share_discord, "10100026", "点击Discord 分享"));
        list.add(new ShareChannelAdapter.Channel("org.telegram.messenger", R.string.share_channel_telegram, R.drawable.ic_share_telegram, "10100018", "点击Telegram 分享"));
        list.add(new ShareChannelAdapter.Channel("com.instagram.android", R.string.share_channel_instagram, R.drawable.ic_share_instagram, "10100027", "点击Instagram 分享"));
        list.add(new ShareChannelAdapter.Channel("com.twitter.android", R.string.share_channel_x, R.drawable.ic_share_x, "10100028", "点击X 分享"));
        list.add(new ShareChannelAdapter.Channel("com.zhiliaoapp.musically", R.string.share_channel_tiktok, R.drawable.ic_share_tiktok, "10100023", "点击TikTok 分享"));
        return list;
    }

    private void initChannelRow() {
        RecyclerView channelRv = getView(R.id.share_channel_rv);
        // Computed once and shared by the actions row and the adapter so both use the same cell
        // width.
        int itemWidth = calcPeekItemWidth();
        alignActionsRowToChannelIcons(channelRv, itemWidth);
        channelRv.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        channelRv.setAdapter(new ShareChannelAdapter(buildChannels(), itemWidth, new ShareChannelAdapter.OnChannelClickListener() {
            @Override
            public void onChannelClick(ShareChannelAdapter.Channel item) {
                // 点击即上报；未安装时提示并返回。
                TalkingDataSdkAnalyticsUtils.TalkingDate(item.eventId, item.eventDesc, item.eventDesc);
                if (!PackageUtil.hasInstalled(mActivity, item.packageName)) {
                    ToastUtil.show(R.string.is_uninstall);
                    return;
                }
                // Only installed packages reach the listener, which must be set before a channel
                // is tapped.
                clickListener.onShareClick(item.packageName);
                dismiss();
            }
        }));
    }

    /**
     * Copy the audio into the app cache as {@code share_<name>}, or use it in
     * place when it already lives there. Returns the shareable file, or null
     * when the source is empty or the copy's size doesn't match the source.
     */
    private File copyIntoCache(String path) {
        File source = new File(path);
        // An empty file is not worth sharing.
        if (source.length() <= 0) {
            return null;
        }
        File cacheDir = mActivity.getCacheDir();
        // Already inside the cache dir: share in place.
        if (cacheDir.equals(source.getParentFile())) {
            // Sharing in place keeps the source and deletes every other share_ file.
            cleanStaleShareFiles(cacheDir, source);
            return source;
        }
        // Fixed name so repeated shares of the same file overwrite the copy.
        File sharedAudio = new File(cacheDir, "share_" + source.getName());
        // Delete earlier share files before copying.
        cleanStaleShareFiles(cacheDir, sharedAudio);
        // Whether the copy worked is judged only by the size check below.
        FileUtils.copyFile(path, sharedAudio.getPath());
        // Only share the copy if it has the source's size.
        if (sharedAudio.length() == source.length()) {
            return sharedAudio;
        }
        return null;
    }

    /**
     * Delete {@code share_}-prefixed files left in the cache by previous
     * shares, but never {@code keep}.
     */
    private void cleanStaleShareFiles(File cacheDir, final File keep) {
        File[] files = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Directories are skipped, and so is the file about to be shared.
                return pathname.isFile() && !pathname.equals(keep)
                        && pathname.getName().startsWith("share_");
            }
        });
        // listFiles returns null when the directory cannot be listed; nothing is deleted then.
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Bring up Android's own share sheet seeded with the audio. Must run on
     * the main thread (called back via {@code mainHandler}).
     */
    private void startChooser(File shareFile) {
        // Derive the content Uri from the app's FileProvider.
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(mActivity,
                    mActivity.getPackageName() + FILE_PROVIDER_SUFFIX, shareFile);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "share file not covered by FileProvider: " + shareFile.getPath());
            ToastUtil.show(R.string.toast_download_error);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // WAV files are tagged audio/x-wav, everything else audio/mpeg.
        String name = shareFile.getName().toLowerCase();
        intent.setType(name.endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grant read access to the chosen target.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, mActivity.getString(R.string.share_more_title));

        // Only reached after hostGone was checked, so mActivity is a live Activity here.
        mActivity.startActivity(chooser);
    }

    /**
     * 设置点击回调
     */
    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void setShareFileProvider(ShareFileProvider provider) {
        shareFileProvider = provider;
    }
}
