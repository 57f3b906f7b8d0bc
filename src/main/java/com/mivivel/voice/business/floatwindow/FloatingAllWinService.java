/*
 * Runs the full floating control panel as a foreground service: one overlay view holding a
 * two-page pager (a RecordView and a MineVoiceView), two tab labels, a hide and a close button,
 * draggable anywhere on screen. onCreate prepares the window parameters, the player and the pages;
 * each start command attaches the panel when overlay permission is granted and, from Android O,
 * enters the foreground. Hide stops this service and asks FloatingButtonService to show its button
 * again; close also stores the setting as off, clears matching switches in two lists and stops the
 * button service. The pages hide or show the panel through ShowAndHide.
 */
package com.mivivel.voice.business.floatwindow;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseListAdapter;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.effects.VoiceEffectManager;
import com.mivivel.voice.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.voice.business.mine.MineFragment;
import com.mivivel.voice.business.mine.MineListItem;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.widget.NotSlideViewPager;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import util.ResourceUtils;
import com.blankj.utilcode.util.SizeUtils;

public class FloatingAllWinService extends Service implements ShowAndHide {
    /**
     * Static so FloatingButtonService can check it before starting the panel; set in onCreate and
     * cleared by the hide and close buttons and by onDestroy.
     */
    public static boolean isRunning = false;

    public String logTag = "floatWin";
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View rootView;

    public ImageView closeButton;
    public ImageView hideButton;
    public NotSlideViewPager viewPager;
    public TextView recordTab;
    public TextView voiceTab;

    public FloatRealTimeTabAdapter pagerAdapter;

    public RecordView recordView;
    /**
     * TAB_RECORD and TAB_VOICE double as pager positions, since recordView is added to pages
     * before mineVoiceView; the tab handlers pass the matching literals 0 and 1.
     */
    public final int TAB_RECORD = 0;

    public MineVoiceView mineVoiceView;
    public final int TAB_VOICE = 1;

    public int currentTab = TAB_RECORD;
    public Runnable hideRunnable = null;
    public boolean tabSelected = false;
    public int currentItem = 0;
    public List<View> pages = new ArrayList<>();
    public FloatAllOperationView operationView = null;
    public VoiceEffectManager effects;
    public Handler handler = new Handler();
    public RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = ResourceUtils.dpToPx(16.0F);
        }
    };
    public AudioPlayer.OnAudioPlayerListener playerListener = new AudioPlayer.OnAudioPlayerListener() {
        @Override
        public void onStart() {
            Log.e(logTag, "onStart: ");
        }

        @Override
        public void onCompleted(boolean isSuccess) {
            Log.e(logTag, "onCompleted: ");
        }
    };
    public AudioPlayer audioPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        audioPlayer = new AudioPlayer();
        audioPlayer.setPlayerListener(playerListener);

        layoutParams = new WindowManager.LayoutParams();

        // Android O and later require TYPE_APPLICATION_OVERLAY for overlays; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // With CENTER gravity, x and y are offsets from the screen centre, so they start at 0 and
        // WindowDragListener only adds finger deltas to them.
        layoutParams.gravity = Gravity.CENTER;
        // NOT_TOUCH_MODAL lets touches outside the panel reach the windows behind it, and
        // NOT_FOCUSABLE keeps key focus with the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Wrap-content size lets the window resize when selectTab restyles the tabs and calls
        // updateViewLayout.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        effects = new VoiceEffectManager(getApplicationContext());

        // No parent is given because the view goes straight into the WindowManager in
        // addOverlayView.
        rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_float_all_operation, null);

        initViews();
    }

    public final void initViews() {
        recordView = new RecordView(getApplicationContext());
        // Both pages get this service as their ShowAndHide, so they can hide the panel while their
        // own overlays are up.
        recordView.attach(this);

        mineVoiceView = new MineVoiceView(getApplicationContext());
        mineVoiceView.initWithListener(this);

        pages.add(recordView);
        pages.add(mineVoiceView);

        closeButton = rootView.findViewById(R.id.iv_btn_close_float);
        hideButton = rootView.findViewById(R.id.iv_btn_hide_float);
        viewPager = rootView.findViewById(R.id.vp_float_control);
        recordTab = rootView.findViewById(R.id.tv_btn_record_tab);
        voiceTab = rootView.findViewById(R.id.tv_btn_voice_tab);

        pagerAdapter = new FloatRealTimeTabAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        //设置窗体拖动
        rootView.setOnTouchListener(new WindowDragListener());

        // Each tab click records the page, restyles the tabs, then moves the pager; the index used
        // here must match the page order in pages.
        recordTab.setOnClickListener(v -> {
            currentItem = 0;
            selectTab(0);
            viewPager.setCurrentItem(currentItem);
        });

        voiceTab.setOnClickListener(v -> {
            currentItem = 1;
            selectTab(1);
            viewPager.setCurrentItem(currentItem);
        });

        hideButton.setOnClickListener(v -> {
            // The player is released and isRunning cleared before stopSelf, so onDestroy skips a
            // second release and FloatingButtonService may start the panel again.
            audioPlayer.release();
            isRunning = false;
            stopSelf();
            Intent intent = new Intent(FloatingAllWinService.this, FloatingButtonService.class);
            // With the "show" command FloatingButtonService makes its existing button visible
            // instead of adding another.
            intent.putExtra("command", "show");
            MainApplication.getInstance().startService(intent);
        });

        closeButton.setOnClickListener(v -> {
            // The stored status is turned off first, so the switches updated below agree with it.
            SessionUtils.setFloatWindowStatus(false);
            audioPlayer.release();
            isRunning = false;
            stopSelf();
            // MineFragment.adapter and FloatViewSettingActivity.adapter are static and null when
            // their screen is gone; when present, the first item is cast to MineListItem, its
            // switch cleared and the list redrawn.
            BaseListAdapter adapter = MineFragment.adapter;
            if (adapter != null) {
                MineListItem item = (MineListItem) adapter.getItem(0);
                item.setSwitchOn(false);
                MineFragment.adapter.notifyDataSetChanged();
            }
            BaseListAdapter adapter1 = FloatViewSettingActivity.adapter;
            if (adapter1 != null) {
                MineListItem item = (MineListItem) adapter1.getItem(0);
                item.setSwitchOn(false);
                FloatViewSettingActivity.adapter.notifyDataSetChanged();
            }

            // Stopping the button service removes the floating button as well, in its onDestroy.
            Intent intent = new Intent(getApplicationContext(), FloatingButtonService.class);
            MainApplication.getInstance().stopService(intent);
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The panel is attached before the foreground notification is built; without overlay
        // permission nothing is shown, yet the service still goes foreground.
        addOverlayView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //只在Android O之上需要渠道
            String NOTIFICATION_CHANNEL_ID = "example.fgs";
            String channelName = "ForegroundService";
            // The channel must exist before the notification that names it is built;
            // createNotificationChannel returns the id unchanged.
            NOTIFICATION_CHANNEL_ID = createNotificationChannel(NOTIFICATION_CHANNEL_ID, channelName);
            Notification notification = new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID).setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setCategory("service")
                    .setContentTitle("running")
                    .build();

            // The foreground start with the microphone type happens only from Q. On O and P
            // startForeground is called without a type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(1, notification,  ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(1, notification);
            }

        }


        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * 创建通知渠道
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public final String createNotificationChannel(String channelId, String channelName){
        // IMPORTANCE_NONE keeps the channel silent; it only backs the ongoing notification that
        // foreground mode needs.
        NotificationChannel chan = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }


    /**
     * Resets every tab that is not the selected one to the plain style; a value other than 0 or 1
     * resets both.
     */
    public final void updateTabStyles(int selected) {
        if (selected != TAB_RECORD) {
            recordTab.setTextSize(11);
            recordTab.setTextColor(Color.parseColor("#999999"));
            recordTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            recordTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            recordTab.setCompoundDrawablePadding(0);
            // Leaving the record tab also stops the record page and returns it to its initial
            // state.
            if (recordView!=null) {
                recordView.stopAll();
                recordView.showInitialState();
            }
        }

        if (selected != TAB_VOICE) {
            voiceTab.setTextSize(11);
            voiceTab.setTextColor(Color.parseColor("#999999"));
            voiceTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            voiceTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            voiceTab.setCompoundDrawablePadding(0);
        }

    }

    public final void addOverlayView() {
        // Without overlay permission rootView is never added and stays detached, which onDestroy
        // handles by checking its parent.
        boolean canAdd = false;

        //SYSTEM_ALERT_WINDOW权限判断
        if(Settings.canDrawOverlays(this)) {
            canAdd = true;
        }

        if (canAdd) {
            //添加显示到windowManager上
            windowManager.addView(rootView, layoutParams);
        }
    }

    /**
     * updateTabStyles first clears the other tab, then the chosen one gets the bold, larger style;
     * the layout update lets the wrap-content window fit the new text.
     */
    public final void selectTab(int tab) {
        if (!tabSelected) tabSelected = true;
        updateTabStyles(tab);

        if (tab == TAB_RECORD) {
            recordTab.setTextSize(12);
            recordTab.setTextColor(Color.parseColor("#111A34"));
            recordTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            recordTab.setCompoundDrawablePadding(SizeUtils.dp2px(7F));
        }

        if (tab == TAB_VOICE) {
            voiceTab.setTextSize(12);
            voiceTab.setTextColor(Color.parseColor("#111A34"));
            voiceTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            voiceTab.setCompoundDrawablePadding(SizeUtils.dp2px(7F));
        }

        windowManager.updateViewLayout(rootView, layoutParams);
    }

    @Override
    public void onDestroy() {
        // The hide and close buttons release the player and clear isRunning before stopping.
        if (isRunning && audioPlayer != null) {
            // Only a stop that bypassed the hide and close buttons still has isRunning set, so the
            // player is released exactly once.
            audioPlayer.release();
        }
        isRunning = false;

        // Both pages are released whichever way the service stops.
        if (recordView!=null) {
            recordView.release();
        }

        if (mineVoiceView!=null) {
            mineVoiceView.releasePlayer();
        }

        // A parent exists only if addOverlayView actually attached the panel; removing a detached
        // view would fail.
        if (rootView != null && rootView.getParent() != null) {
            windowManager.removeView(rootView);
        }

        super.onDestroy();
        Log.e("Myservice", "onDestory");
    }


    /**
     * Moves the panel by the finger's movement since the previous event rather than by absolute
     * position, so the window keeps its offset from the finger.
     */
    public class WindowDragListener implements View.OnTouchListener {
        public int lastRawX;
        public int lastRawY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    // Example: lastRawX 500 and a move to 530 gives dX 30, so the window shifts 30
                    // px right and 530 becomes the new reference.
                    int dX = rawX - lastRawX;
                    int dY = rawY - lastRawY;

                    lastRawX = rawX;
                    lastRawY = rawY;

                    layoutParams.x += dX;
                    layoutParams.y += dY;

                    //更新悬浮窗位置
                    windowManager.updateViewLayout(v, layoutParams);
                    break;
            }
            // Returning false lets child views still receive their own touches and clicks.
            return false;
        }
    }
}
