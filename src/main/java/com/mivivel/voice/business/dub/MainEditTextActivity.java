/*
 * Hosts a vertical list of editable items plus a toolbar that switches between the soft keyboard
 * and a panel of tag buttons, each of which inserts its own label at the cursor. Focus events from
 * the adapter show the toolbar and, in keyboard mode, ask for the keyboard. A global layout
 * listener works out whether the keyboard is up from the visible window frame; outside tag mode,
 * it clears focus and hides the toolbar when the keyboard goes away. The fields semanticMode,
 * keyboardShowing and keyboardHeight are shared by these paths. A tap outside the list, toolbar
 * and tag panel resets to keyboard mode and closes everything.
 */
package com.mivivel.voice.business.dub;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.adapter.EditTextAdapter;
import com.mivivel.voice.business.dub.bean.DubTempDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 主编辑文本Activity
 * 功能：管理多个EditText编辑框，支持键盘和语义标签两种编辑模式
 * 主要特性：
 * 1. 键盘模式：优先显示键盘，适合普通文本编辑
 * 2. 语义标签模式：提供语义控制标签插入功能
 * 3. 智能焦点管理：根据不同模式自动管理EditText焦点
 * 4. 工具栏动态显示：根据触摸位置和编辑状态显示/隐藏工具栏
 */
public class MainEditTextActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 调试日志标签
     */
    private static final String TAG = "MainEditTextActivity";

    // ========== UI组件 ==========
    /**
     * 编辑框列表
     */
    private RecyclerView recyclerView;
    
    /**
     * 编辑框适配器
     */
    private EditTextAdapter adapter;
    
    /**
     * 键盘模式按钮
     */
    private Button keyboardButton;
    
    /**
     * 语义标签模式按钮
     */
    private Button semanticButton;
    
    /**
     * 语义标签容器
     */
    private LinearLayout tagContainer;
    
    /**
     * 语义工具栏容器（包含键盘按钮和语义按钮）
     */
    private LinearLayout semanticToolbar;

    // ========== 状态和工具 ==========
    /**
     * 键盘管理器
     */
    private InputMethodManager inputMethodManager;
    
    /**
     * 标记是否为语义标签模式（true=语义模式，false=键盘模式）
     */
    private boolean semanticMode = false;
    
    /**
     * 当前键盘高度（用于调整标签容器高度）
     */
    private int keyboardHeight = 0;
    
    /**
     * 标记键盘当前是否显示
     */
    private boolean keyboardShowing = false;
    
    /**
     * 当前获取焦点的EditText索引（-1表示没有获取焦点）
     */
    private int currentFocusedEditTextIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this).init();

        setContentView(R.layout.activity_main_edit_text);


        // initView must run before initData, because initData fills the adapter that initView
        // creates.
        initView();
        initData();

        // 初始化键盘管理器
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 设置键盘监听
        setupKeyboardListener();
    }

    /**
     * 初始化视图组件
     * 功能：获取布局中的各个UI组件，设置适配器，并绑定点击事件
     */
    private void initView() {
        // 获取布局中的视图组件
        recyclerView = findViewById(R.id.rv_edit_texts);
        keyboardButton = findViewById(R.id.btn_keyboard);
        semanticButton = findViewById(R.id.btn_semantic);
        tagContainer = findViewById(R.id.ll_semantic_tags);
        semanticToolbar = findViewById(R.id.semantic_toolbar);

        // 设置RecyclerView（多个编辑框列表）
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EditTextAdapter(this);
        recyclerView.setAdapter(adapter);

        // 设置编辑框焦点变化监听器
        adapter.setListener((v, isFocus, position) -> {
            onEditFocusChanged(v, isFocus, position);
        });

        // 初始时隐藏工具栏和标签页（等待用户点击触发）
        semanticToolbar.setVisibility(View.GONE);
        tagContainer.setVisibility(View.GONE);

        // 设置按钮点击监听器 - 键盘和语义按钮
        keyboardButton.setOnClickListener(this);
        semanticButton.setOnClickListener(this);

        // 设置标签按钮点击监听器
        findViewById(R.id.btn_tag1).setOnClickListener(this);
        findViewById(R.id.btn_tag2).setOnClickListener(this);
        findViewById(R.id.btn_tag3).setOnClickListener(this);
        findViewById(R.id.btn_tag4).setOnClickListener(this);
    }

    /**
     * 初始化测试数据
     * 功能：创建5个编辑框数据项，第一个编辑框默认展开
     */
    private void initData() {
        List<DubTempDetailBean> dataList = new ArrayList<>();

        // 创建5个测试编辑框
        for (int i = 0; i < 5; i++) {
            DubTempDetailBean bean = new DubTempDetailBean();
            bean.setTitle("编辑框 " + (i + 1));
            bean.setContent("");

            // 第一个编辑框默认展开
            bean.setExpanded(i == 0 ? true : false);

            dataList.add(bean);
        }

        adapter.setNewData(dataList);
        Log.d(TAG, "初始化数据完成，共" + dataList.size() + "条");
    }

    /**
     * 设置键盘监听器
     * 功能：监听键盘显示/隐藏状态，当键盘隐藏时清除焦点并隐藏工具栏
     */
    private void setupKeyboardListener() {
        // The listener sits on the content view and runs on every layout pass, including those
        // caused by the keyboard opening or closing.
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取窗口可见区域
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                // 计算键盘高度（屏幕高度 - 可见区域底部 - 导航栏高度）
                int screenHeight = rootView.getRootView().getHeight();
                // For example, with a root height of 2400, r.bottom of 1400 and a navigation bar
                // of 126, the keyboard height is 874. The value is rewritten on every pass, not
                // only while the keyboard is up.
                keyboardHeight = screenHeight - r.bottom - getNavigationBarHeight();

                // 判断键盘是否显示（键盘高度大于屏幕高度15%）
                boolean isKeyboardShowing = keyboardHeight > screenHeight * 0.15;

                Log.d(TAG, "键盘高度: " + keyboardHeight + ", 显示状态: " + isKeyboardShowing);

                // 键盘状态发生变化时处理
                if (keyboardShowing != isKeyboardShowing) {
                    keyboardShowing = isKeyboardShowing;

                    // 键盘隐藏时，清除焦点并隐藏工具栏和标签页
                    if (!keyboardShowing) {
                        Log.d(TAG, "键盘隐藏");
                        // In tag mode the keyboard is hidden on purpose, so focus, the toolbar and
                        // the tag panel must survive its closing.
                        if (!semanticMode) { // 确保不在语义模式
                            clearEditTextFocus();
                            semanticToolbar.setVisibility(View.GONE);
                            tagContainer.setVisibility(View.GONE);
                            Log.d(TAG, "非语义模式下键盘隐藏，隐藏工具栏和标签页");
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取导航栏高度
     * 功能：获取系统导航栏的高度，用于计算键盘高度
     * @return 导航栏高度（像素）
     */
    private int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        // Looks up the platform dimension by name and leaves the height at 0 if it is not found.
        // It is subtracted so the navigation bar is not counted as keyboard.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        Log.d(TAG, "导航栏高度: " + navigationBarHeight);
        return navigationBarHeight;
    }

    /**
     * 清除EditText焦点
     * 功能：清除当前获取焦点的EditText的焦点状态
     */
    private void clearEditTextFocus() {
        // 获取当前获取焦点的EditText
        EditText currentEditText = adapter.getCurrentEditText();
        // Does nothing when the adapter reports no current EditText.
        if (currentEditText != null) {
            currentEditText.clearFocus();
            Log.d(TAG, "清除当前EditText的焦点");
        }
    }

    /**
     * 处理编辑框焦点变化事件
     * 功能：当EditText获取或失去焦点时，更新工具栏显示状态
     * @param editText 获取/失去焦点的EditText
     * @param isFocus  是否获取焦点
     * @param position EditText在列表中的位置
     */
    private void onEditFocusChanged(View editText, boolean isFocus, int position) {
        Log.d(TAG, "条目" + position + "焦点变化: " + isFocus);

        // 更新当前焦点状态
        currentFocusedEditTextIndex = isFocus ? position : -1;

        if (isFocus) {
            // EditText获取焦点时，始终显示工具栏
            semanticToolbar.setVisibility(View.VISIBLE);
            Log.d(TAG, "条目" + position + "获取焦点，显示语义工具栏");

            // 如果不是语义模式，确保键盘被显示
            if (!semanticMode) {
                showKeyboard();
                Log.d(TAG, "非语义模式，自动弹出键盘");
            }
        } else {
            // EditText失去焦点时，根据模式决定是否隐藏工具栏和标签页
            // 如果不是语义模式，则失去焦点时隐藏工具栏和标签页
            if (!semanticMode) {
                semanticToolbar.setVisibility(View.GONE);
                tagContainer.setVisibility(View.GONE);
                Log.d(TAG, "条目" + position + "失去焦点，隐藏工具栏和标签页");
            }
        }
    }

    /**
     * 显示键盘
     * 功能：获取当前焦点EditText，显示软键盘
     */
    private void showKeyboard() {
        EditText currentEditText = adapter.getCurrentEditText();
        // The keyboardShowing flag comes from the layout listener, so no request is made when the
        // keyboard is already judged to be up.
        if (currentEditText != null && !keyboardShowing) {
            inputMethodManager.showSoftInput(currentEditText, InputMethodManager.SHOW_IMPLICIT);
            Log.d(TAG, "显示键盘");
        }
    }

    /**
     * 隐藏键盘
     * 功能：获取当前焦点EditText，隐藏软键盘
     */
    private void hideKeyboard() {
        EditText currentEditText = adapter.getCurrentEditText();
        // The hide is only requested when the layout listener last judged the keyboard to be up.
        if (currentEditText != null && keyboardShowing) {
            inputMethodManager.hideSoftInputFromWindow(currentEditText.getWindowToken(), 0);
            Log.d(TAG, "隐藏键盘");
        }
    }

    /**
     * 键盘模式切换方法
     * 功能：切换到键盘模式，显示键盘和语义工具栏
     */
    private void switchToKeyboardMode() {
        // 隐藏标签容器
        tagContainer.setVisibility(View.GONE);

        // 显示键盘
        showKeyboard();

        // 显示语义工具栏
        semanticToolbar.setVisibility(View.VISIBLE);

        // 确保当前编辑框获取焦点
        EditText currentEditText = adapter.getCurrentEditText();
        if (currentEditText != null) {
            currentEditText.requestFocus();
            Log.d(TAG, "切换到键盘模式，当前编辑框获取焦点");
        }
    }

    /**
     * 语义模式切换方法
     * 功能：切换到语义标签模式，显示语义工具栏，隐藏键盘，保持编辑框焦点
     */
    private void switchToSemanticMode() {
        // 隐藏键盘
        hideKeyboard();

        // 显示标签容器
        tagContainer.setVisibility(View.VISIBLE);

        // 调整标签容器高度为键盘高度，使其看起来像键盘
        if (keyboardHeight > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tagContainer.getLayoutParams();
            layoutParams.height = keyboardHeight;
            tagContainer.setLayoutParams(layoutParams);
            Log.d(TAG, "设置标签容器高度为键盘高度: " + keyboardHeight);
        }

        // 显示语义工具栏
        semanticToolbar.setVisibility(View.VISIBLE);

        // 保持当前EditText焦点，便于后续操作
        EditText currentEditText = adapter.getCurrentEditText();
        // Focus is kept so that insertTag still has a current EditText while the keyboard is
        // hidden.
        if (currentEditText != null) {
            currentEditText.requestFocus();
            Log.d(TAG, "切换到语义模式，保持当前编辑框焦点");
        }
    }

    /**
     * 在当前编辑框插入标签
     * 功能：在EditText当前光标位置插入语义标签文本
     * @param tag 标签文本
     */
    private void insertTag(String tag) {
        // 获取当前获取焦点的EditText
        EditText currentEditText = adapter.getCurrentEditText();

        if (currentEditText == null) {
            Log.w(TAG, "没有获取焦点的EditText，无法插入标签");
            return;
        }

        // 获取当前光标位置
        int cursorPosition = currentEditText.getSelectionStart();
        String currentText = currentEditText.getText().toString();

        // 在光标位置插入标签
        String newText = currentText.substring(0, cursorPosition) +
                        tag +
                        currentText.substring(cursorPosition);

        // 更新文本并恢复光标位置
        currentEditText.setText(newText);
        // setText moves the cursor, so it is placed again right after the inserted tag.
        currentEditText.setSelection(cursorPosition + tag.length());

        Log.d(TAG, "插入标签完成，新文本: " + newText + ", 光标位置: " + (cursorPosition + tag.length()));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.btn_keyboard) {
            // 点击键盘按钮 - 切换到键盘模式
            Log.d(TAG, "点击键盘按钮，切换到键盘模式");
            // The mode flag is set before the switch, so any focus callback during the switch
            // follows the new mode.
            semanticMode = false;
            switchToKeyboardMode();

        } else if (viewId == R.id.btn_semantic) {
            // 点击语义按钮 - 切换到语义标签模式
            Log.d(TAG, "点击语义工具按钮，切换到语义标签模式");
            semanticMode = true;
            switchToSemanticMode();

        } else if (viewId == R.id.btn_tag1 || viewId == R.id.btn_tag2 ||
                   viewId == R.id.btn_tag3 || viewId == R.id.btn_tag4) {
            // 点击标签按钮 - 在当前编辑框插入标签
            Button tagButton = (Button) v;
            String tag = tagButton.getText().toString();
            Log.d(TAG, "点击标签: " + tag + ", 插入到当前编辑框");

            // 在当前编辑框插入标签
            insertTag(tag);
        }
    }

    /**
     * 点击事件分发拦截
     * 功能：拦截所有点击事件，当点击空白区域时关闭所有控件并取消焦点
     * @param event 触摸事件
     * @return 是否消费该事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined, and every event is still passed to super, so the tap also
        // reaches the views beneath.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 获取触摸坐标
            float x = event.getRawX();
            float y = event.getRawY();

            // 检查是否点击在输入框、工具栏或语义标签区域
            boolean isInputArea = isPointInView(recyclerView, x, y);
            boolean isToolbarArea = isPointInView(semanticToolbar, x, y);
            boolean isTagArea = isPointInView(tagContainer, x, y);

            Log.d(TAG, "点击区域 - 输入框: " + isInputArea + ", 工具栏: " + isToolbarArea + ", 标签: " + isTagArea);

            // 如果点击在非输入区域，关闭键盘和工具栏，并取消焦点
            if (!isInputArea && !isToolbarArea && !isTagArea) {
                // 设置为键盘模式（非语义模式）
                semanticMode = false;

                clearEditTextFocus();
                hideKeyboard();
                semanticToolbar.setVisibility(View.GONE);
                tagContainer.setVisibility(View.GONE);

                Log.d(TAG, "点击空白区域，关闭所有控件");
            }
        }

        // 调用父类方法处理原有逻辑
        return super.dispatchTouchEvent(event);
    }

    /**
     * 判断点击点是否在指定View内
     * 功能：检查触摸点是否位于目标View的矩形区域内
     * @param view 目标View
     * @param x 触摸点X坐标
     * @param y 触摸点Y坐标
     * @return 是否在View内
     */
    private boolean isPointInView(View view, float x, float y) {
        // Views that are invisible or gone never contain a point.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int viewX = location[0];
        int viewY = location[1];
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        // Raw screen coordinates are compared with getLocationOnScreen, and the edges are
        // inclusive. For example, a view at y=1800 with height 600 matches y from 1800 to 2400.
        return x >= viewX && x <= viewX + viewWidth &&
               y >= viewY && y <= viewY + viewHeight;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放资源
        inputMethodManager = null;
        Log.d(TAG, "Activity销毁，释放资源");
    }
}
