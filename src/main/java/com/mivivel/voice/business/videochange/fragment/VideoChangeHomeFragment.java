/*
 * Drives a home screen that plays a swipeable carousel of sample videos and leads the user from an
 * upload button into the video-change flow. Page changes pause the previous page's player, preload
 * videos near the new page and may trigger a review prompt. Tapping upload either resumes an
 * existing task from the shared VideoChangeTaskManager (result, error or progress screen) or, for
 * members, offers camera or gallery; non-members are sent to the membership page. A picked or
 * recorded file goes through VideoValidator behind a loading dialog, and success opens voice
 * selection. Non-members also get a bottom banner and an ad page appended to the carousel, both
 * torn down in lifecycle callbacks.
 */
package com.mivivel.voice.business.videochange.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.ad.banner.BottomBannerAdController;
import com.mivivel.voice.business.ad.videoend.VideoEndNativeAdController;
import com.mivivel.voice.business.mine.HomeMineActivity;
import com.mivivel.voice.business.payment.MemberPageRouter;
import com.mivivel.voice.business.simcall.activity.ErrorSimCallActivity;
import com.mivivel.voice.business.simcall.view.SimCallLoadingDialog;
import com.mivivel.voice.business.videochange.VideoChangeAnalytics;
import com.mivivel.voice.business.videochange.activity.VideoGeneratingActivity;
import com.mivivel.voice.business.videochange.activity.VideoRecordActivity;
import com.mivivel.voice.business.videochange.activity.VideoResultActivity;
import com.mivivel.voice.business.videochange.activity.VideoSelectVoiceActivity;
import com.mivivel.voice.business.videochange.adapter.CaseVideoPagerAdapter;
import com.mivivel.voice.business.videochange.bean.CaseVideoBean;
import com.mivivel.voice.business.videochange.bean.VideoChangeTask;
import com.mivivel.voice.business.videochange.manager.VideoChangeTaskManager;
import com.mivivel.voice.business.videochange.utils.VideoToastUtil;
import com.mivivel.voice.business.videochange.utils.VideoValidator;
import com.mivivel.voice.business.videochange.widget.ScaleCircleNavigator;
import com.mivivel.voice.business.videochange.widget.UploadMethodDialog;
import com.mivivel.voice.business.videochange.widget.VideoPlayerManager;
import com.mivivel.voice.business.videochange.widget.VideoPreloadManager;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.InAppReviewManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class VideoChangeHomeFragment extends BaseFragment implements VideoChangeTaskManager.TaskStatusListener, View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for the recording screen; onActivityResult
     * ignores results that carry any other code.
     */
    private static final int REQUEST_GALLERY = 10001;
    private static final int REQUEST_RECORD = 10002;

    /**
     * Event ids handed to the bottom banner controller, one for impressions and one for clicks.
     */
    private static final String EVENT_BANNER_IMPRESSION = "801209";
    private static final String EVENT_BANNER_CLICK = "801210";

    private ViewPager2 vpCaseVideo;
    private MagicIndicator indicatorView;
    private ScaleCircleNavigator circleNavigator;

    private RelativeLayout layoutPlaceholder;

    private TextView btnUpload;
    private View UploadView;

    /**
     * Holds the list given to the adapter so page changes can preload around the selected index;
     * stays null when no case videos were loaded.
     */
    private List<CaseVideoBean> mCaseVideoList;
    private BottomBannerAdController bottomBannerAdController;
    private VideoEndNativeAdController videoEndAdController;
    /**
     * Created with the fragment so the pager, the ad controllers and pauseVideo all share one
     * adapter instance across lifecycle callbacks.
     */
    private final CaseVideoPagerAdapter caseAdapter = new CaseVideoPagerAdapter();
    /**
     * Index of the page currently shown; onPageSelected reads it to pause the page being left
     * before overwriting it.
     */
    private int currentPosition = 0;
    /**
     * Created lazily by showLoading and set back to null by dismissLoading, so each show after a
     * dismiss builds a new dialog.
     */
    private SimCallLoadingDialog loadingDialog;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment reaches STARTED; the callback gets a null uri when the user backs out of
     * the picker, which is ignored.
     */
    private ActivityResultLauncher<PickVisualMediaRequest>
            pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
        if (uri != null) {
            copyPickedVideoAndValidate(uri);
        }
    });

    public VideoChangeHomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video_change_home);
        {
            // Views must be bound first: loadCaseVideos touches the pager, placeholder and
            // navigator, and updateUploadButton returns early while btnUpload is null.
            initView();
            loadCaseVideos();
            updateUploadButton();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoEndAdController != null) {
            videoEndAdController.destroy();
            videoEndAdController = null;
        }
        // Detaches the ad page binder from the adapter so the adapter keeps no reference to the
        // destroyed controller.
        caseAdapter.setAdPageBinder(null);
        if (bottomBannerAdController != null) {
            bottomBannerAdController.destroy();
            bottomBannerAdController = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops task status callbacks once views are gone, since onStatusChanged updates
        // btnUpload; the listener is re-added on each onResume.
        VideoChangeTaskManager.getInstance().removeListener(this);
        dismissLoading();
        VideoPlayerManager.releaseAll();
        VideoPreloadManager.cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registering and refreshing here picks up task state that changed while the screen was
        // not resumed.
        VideoChangeTaskManager.getInstance().addListener(this);
        updateUploadButton();
        if (bottomBannerAdController != null) {
            bottomBannerAdController.onHostVisibilityChanged(isPageVisibleToUser());
        }
        // Runs when membership turns on while the fragment existed, for example after returning
        // from the membership page: the end-of-carousel ad is unbound, marked not ready and
        // destroyed.
        if (videoEndAdController != null && com.mivivel.voice.business.account.AccountManager.isVip()) {
            caseAdapter.setAdPageBinder(null);
            caseAdapter.setAdPageReady(false);
            videoEndAdController.destroy();
            videoEndAdController = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the fragment leaves the foreground, is hidden, or is marked not
        // visible in a pager.
        VideoPlayerManager.pauseCurrent();
        if (bottomBannerAdController != null) {
            bottomBannerAdController.onHostVisibilityChanged(isPageVisibleToUser());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            VideoPlayerManager.pauseCurrent();
        }
        if (bottomBannerAdController != null) {
            bottomBannerAdController.onHostVisibilityChanged(isPageVisibleToUser());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            VideoPlayerManager.pauseCurrent();
        }
    }

    private void initView() {
        vpCaseVideo = (ViewPager2) findViewById(R.id.vp_case_video);
        indicatorView = (MagicIndicator) findViewById(R.id.indicator_view);
        btnUpload = (TextView) findViewById(R.id.btn_upload);
        UploadView = findViewById(R.id.rl_upload);
        layoutPlaceholder = (RelativeLayout) findViewById(R.id.layout_placeholder);

        vpCaseVideo.setAdapter(caseAdapter);
        // Six bundled case videos fit inside this limit, so every case page can stay bound instead
        // of being recreated while swiping.
        vpCaseVideo.setOffscreenPageLimit(6);
        vpCaseVideo.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        vpCaseVideo.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                indicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicatorView.onPageSelected(position);
                // The first selection at index 0 matches the initial currentPosition and prompts
                // nothing; a swipe from 0 to 1 offers the review prompt, pauses page 0, stores 1
                // and preloads around index 1.
                if (position != currentPosition) {
                    InAppReviewManager.maybeShowReview(getActivity(), InAppReviewManager.Scene.VIDEO);
                }
                pauseVideo(currentPosition);
                currentPosition = position;
                if (mCaseVideoList != null) {
                    VideoPreloadManager.preload(mCaseVideoList, position);
                }
            }
        });

        // The navigator is attached to the indicator, and the pager callbacks above forward scroll
        // and selection events to the indicator so its dots follow the pages.
        circleNavigator = new ScaleCircleNavigator(getContext());
        circleNavigator = new ScaleCircleNavigator(getContext());
        indicatorView.setNavigator(circleNavigator);

        UploadView.setOnClickListener(this);

        findViewById(R.id.my_voice).setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            HomeMineActivity.startActivity(getActivity());
        });

        // Membership is checked once here; a non-member gets a banner that starts loading
        // immediately into the bottom container.
        if (!AccountManager.isVip()) {
            bottomBannerAdController = new BottomBannerAdController(getActivity(),
                    (ViewGroup) findViewById(R.id.video_bottom_banner_container),
                    "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    EVENT_BANNER_IMPRESSION, EVENT_BANNER_CLICK, "视频页");
            bottomBannerAdController.start();
        }
    }

    /**
     * True only while the page is both marked visible and resumed.
     */
    private boolean isPageVisibleToUser() {
        return getUserVisibleHint() && isResumed();
    }

    private void loadCaseVideos() {
        // With an empty list the pager and dots are hidden and a placeholder shows instead;
        // parseCaseVideos as written always returns six entries.
        List<CaseVideoBean> caseVideoBeans = parseCaseVideos();
        if (caseVideoBeans.isEmpty()) {
            vpCaseVideo.setVisibility(View.GONE);
            layoutPlaceholder.setVisibility(View.VISIBLE);
            circleNavigator.setVisibility(View.GONE);
        } else {
            circleNavigator.setVisibility(View.VISIBLE);
            circleNavigator.setCircleCount(caseVideoBeans.size());
            vpCaseVideo.setVisibility(View.VISIBLE);
            layoutPlaceholder.setVisibility(View.GONE);
            caseAdapter.setData(caseVideoBeans);
            mCaseVideoList = caseVideoBeans;
            // Non-members get a native ad controller attached to the adapter and set as its ad
            // page binder; the adapter decides where that page appears.
            if (!AccountManager.isVip()) {
                videoEndAdController = new VideoEndNativeAdController(getActivity());
                videoEndAdController.attach(caseAdapter);
                caseAdapter.setAdPageBinder(videoEndAdController);
            }
            // Starts preloading around the first page before any page selection arrives.
            VideoPreloadManager.preload(caseVideoBeans, 0);
        }
    }

    /**
     * Builds the carousel list in display order; only video URLs are set on each bean.
     */
    private List<CaseVideoBean> parseCaseVideos() {
        List<CaseVideoBean> result = new ArrayList<>();

        // First case video is bundled as a raw resource, referenced by its numeric id
        CaseVideoBean c01 = new CaseVideoBean();
        // Uses an android.resource URI built from the package name and raw resource id so the
        // bundled file can be played like a remote one.
        c01.setVideoUrl(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.video_change_case).toString());
        result.add(c01);

        CaseVideoBean c02 = new CaseVideoBean();
        c02.setVideoUrl("https://media.example/video/01.mp4");
        result.add(c02);

        CaseVideoBean c03 = new CaseVideoBean();
        c03.setVideoUrl("https://media.example/video/02.mp4");
        result.add(c03);

        CaseVideoBean c04 = new CaseVideoBean();
        c04.setVideoUrl("https://media.example/video/04.mp4");
        result.add(c04);

        CaseVideoBean c05 = new CaseVideoBean();
        c05.setVideoUrl("https://media.example/video/05.mp4");
        result.add(c05);

        CaseVideoBean c06 = new CaseVideoBean();
        c06.setVideoUrl("https://media.example/video/06.mp4");
        result.add(c06);

        return result;
    }

    private void pauseVideo(int position) {
        // The pager's first child is taken as its internal RecyclerView; if it is absent nothing
        // is paused.
        RecyclerView recyclerView = (RecyclerView) vpCaseVideo.getChildAt(0);
        if (recyclerView != null) {
            caseAdapter.pausePosition(recyclerView, position);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_upload) {
            onUploadClick();
        }
    }

    /**
     * Playback is paused before any navigation. With no current task the upload flow starts;
     * otherwise the task status picks a screen.
     */
    private void onUploadClick() {
        VideoPlayerManager.pauseCurrent();
        VideoChangeTask currentTask = VideoChangeTaskManager.getInstance().getCurrentTask();
        if (currentTask == null) {
            VideoChangeAnalytics.uploadClick();
            checkMemberAndProceed();
        } else {
            int taskStatus = currentTask.getStatus();
            // Status 4 with a result path opens the result screen; with an empty path the error
            // screen opens and the task is reset so the next tap starts over.
            if (taskStatus == 4) {
                String resultVideoPath = currentTask.getResultVideoPath();
                if (TextUtils.isEmpty(resultVideoPath)) {
                    ErrorSimCallActivity.launchActivity(getActivity());

                    VideoChangeTaskManager.getInstance().resetTask();
                    return;
                }
                Intent intent = new Intent(getActivity(), VideoResultActivity.class);
                intent.putExtra("resultVideoPath", resultVideoPath);
                startActivity(intent);
            } else if (taskStatus == 5) {

                ErrorSimCallActivity.launchActivity(getActivity());

                VideoChangeTaskManager.getInstance().resetTask();
            } else {
                // Every other status, including values not checked above, opens the progress
                // screen.
                startActivity(new Intent(getContext(), VideoGeneratingActivity.class));
            }
        }
    }

    /**
     * Only members can upload; others are logged as blocked and routed to the membership page.
     */
    private void checkMemberAndProceed() {
        if (AccountManager.isVip()) {
            showUploadMethodDialog();
        } else {
            VideoChangeAnalytics.uploadPaywallBlocked();
            routeToPayPage();
        }
    }

    private void routeToPayPage() {
        if (getActivity() == null) {
            return;
        }

        MemberPageRouter.launchFromVipClick(getActivity(), "视频");
    }

    private void showUploadMethodDialog() {
        if (getFragmentManager() == null) {
            return;
        }
        UploadMethodDialog dialog = new UploadMethodDialog();
        dialog.setOnUploadMethodSelected(new UploadMethodDialog.OnUploadMethodSelected() {
            @Override
            public void onCameraSelected() {
                VideoChangeAnalytics.uploadMethodCamera();
                startRecord();
            }

            @Override
            public void onGallerySelected() {
                VideoChangeAnalytics.uploadMethodGallery();
                startGallery();
            }
        });
        dialog.show(getFragmentManager(), "upload_method");
    }

    /**
     * Launches the system photo picker limited to videos; the chosen uri comes back through
     * pickMedia.
     */
    private void startGallery() {
        if (getContext() == null) {
            return;
        }
        pickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                .build());
    }

    /**
     * Copying runs on a background thread, then results return to the UI thread; if the fragment
     * has lost its activity by then, nothing further happens and the loading dialog is left as is.
     */
    private void copyPickedVideoAndValidate(Uri pickedVideoUri) {
        showLoading();
        new Thread(new Runnable() {
            public void run() {
                // A null or missing file is treated as a copy failure and shows the path-failed
                // toast.
                File pickedVideoFile = FileUtils.copyPickedMediaToLocal(pickedVideoUri, "mp4");
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // startValidation calls showLoading again, which reuses the dialog already shown
                // here.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (pickedVideoFile != null && pickedVideoFile.exists()) {
                            startValidation(pickedVideoFile.getAbsolutePath(), "gallery");
                        } else {
                            dismissLoading();
                            VideoToastUtil.show(getString(R.string.vc_upload_path_failed));
                        }
                    }
                });
            }
        }).start();
    }

    private void startRecord() {
        startActivityForResult(new Intent(getContext(), VideoRecordActivity.class), REQUEST_RECORD);
    }

    /**
     * Only successful recording results with a non-empty videoPath extra are validated; a
     * cancelled or empty result is dropped, and an empty path also shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUEST_RECORD || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String videoPath = data.getStringExtra("videoPath");
        if (TextUtils.isEmpty(videoPath)) {
            VideoToastUtil.show(getString(R.string.vc_upload_path_failed));
            return;
        }
        startValidation(videoPath, "record");
    }

    /**
     * The source string, gallery or record, is only passed through to analytics when validation
     * passes.
     */
    private void startValidation(String videoPath, final String source) {
        showLoading();
        VideoValidator.validate(getActivity(), videoPath, new VideoValidator.ValidateCallback() {
            // The dialog is dismissed before the lifecycle check so it is not left open when the
            // fragment is going away; success passes both the validated video path and the audio
            // path to voice selection.
            public void onSuccess(String validVideoPath, String audioPath) {
                dismissLoading();
                if (getActivity() == null || isRemoving() || isDetached()) {
                    return;
                }
                VideoChangeAnalytics.validatePassed(source);
                Intent intent = new Intent(getContext(), VideoSelectVoiceActivity.class);
                intent.putExtra("videoPath", validVideoPath);
                intent.putExtra("audioPath", audioPath);
                startActivity(intent);
            }

            // Each known error code maps to its own message and analytics reason; an empty code
            // and an unrecognised code share the path-failed message but log different reasons.
            public void onFailed(String errorCode) {
                dismissLoading();
                if (getActivity() == null || isRemoving() || isDetached()) {
                    return;
                }
                String message;
                String analyticsReason;
                if (TextUtils.isEmpty(errorCode)) {
                    message = getString(R.string.vc_upload_path_failed);
                    analyticsReason = "path_failed";
                } else if (errorCode.equals("unsupported")) {
                    message = getString(R.string.vc_valid_tip_unsupported);
                    analyticsReason = "unsupported";
                } else if (errorCode.equals("no_voice")) {
                    message = getString(R.string.vc_valid_tip_no_voice);
                    analyticsReason = "no_voice";
                } else if (errorCode.equals("too_long")) {
                    message = getString(R.string.vc_valid_tip_to_long);
                    analyticsReason = "too_long";
                } else {
                    message = getString(R.string.vc_upload_path_failed);
                    analyticsReason = "unknown";
                }
                VideoChangeAnalytics.validateFailed(analyticsReason);
                VideoToastUtil.show(message);
            }
        });
    }

    /**
     * Does nothing without an activity, since the dialog needs one to be created.
     */
    private void showLoading() {
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new SimCallLoadingDialog(getActivity(),
                    getString(R.string.sim_call_label_loading_handle));
        }
        loadingDialog.show();
    }

    /**
     * Clears the field even when the dialog was not showing, so the next showLoading builds a
     * fresh dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Chooses icon and label from the shared task: none or status 5 gives the default upload look,
     * status 4 the success look, and any other status the running look.
     */
    private void updateUploadButton() {
        if (btnUpload == null) {
            return;
        }
        VideoChangeTask currentTask = VideoChangeTaskManager.getInstance().getCurrentTask();
        if (currentTask == null || currentTask.getStatus() == 5) {
            Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_video_upload);
            btnUpload.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            btnUpload.setText(R.string.vc_upload_default);
        } else if (currentTask.getStatus() == 4) {
            Drawable successDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_success_animated);
            btnUpload.setCompoundDrawablesRelativeWithIntrinsicBounds(successDrawable, null, null, null);
            btnUpload.setText(R.string.vc_upload_success);
            // Animated drawables are started by hand; a drawable that does not implement
            // Animatable is shown as a still icon.
            if (successDrawable instanceof Animatable) {
                ((Animatable) successDrawable).start();
            }
        } else {
            Drawable loadingDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_loading_animated);
            btnUpload.setCompoundDrawablesRelativeWithIntrinsicBounds(loadingDrawable, null, null, null);
            btnUpload.setText(R.string.vc_upload_running);
            if (loadingDrawable instanceof Animatable) {
                ((Animatable) loadingDrawable).start();
            }
        }
    }

    @Override
    public void onStatusChanged(final VideoChangeTask task) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> updateUploadButton());
    }
}
