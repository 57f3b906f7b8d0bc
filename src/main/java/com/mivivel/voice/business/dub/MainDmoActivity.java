/*
 * A demo editing screen with three script fields, a bottom toolbar and a panel of tag buttons that
 * can take the soft keyboard's place. Focus changes reported by the adapter show the toolbar and
 * either open the keyboard or, in semantic mode, keep it closed; the two mode buttons flip
 * isSemanticMode and swap keyboard and panel; tag buttons insert their label at the focused
 * field's cursor. A global layout listener infers keyboard visibility and height, and
 * dispatchTouchEvent closes everything on a tap outside the list, toolbar and panel.
 * isSemanticMode, isKeyboardVisible and keyboardHeight are shared by all these paths.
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

import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.adapter.EditTextAdapter;
import com.mivivel.voice.business.dub.bean.DubTempDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Demo页
 *
 */
public class MainDmoActivity extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView recyclerView;
    public Button keyboardButton;
    public Button semanticButton;
    public List<DubTempDetailBean> dubTempList;
    public EditTextAdapter editTextAdapter;
    public LinearLayout toolbarLayout;
    public LinearLayout semanticTagsLayout;

    /**
     * Keyboard state as last seen by the layout listener, though hideKeyboard clears it at once,
     * before the keyboard has actually gone.
     */
    public boolean isKeyboardVisible = false;
    public boolean isSemanticMode = false; // true:语义标签模式, false:键盘模式
    /**
     * Updated on every layout pass, so it falls again when the keyboard closes;
     * switchToSemanticMode uses it to size the tag panel.
     */
    public int keyboardHeight = 0; // 存储键盘高度
    public InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("测试MainDmoActivity", "onCreate: 页面创建");
        setContentView(R.layout.activity_main_dmo);

        // initView must come first because initDubList attaches the adapter to recyclerView; both
        // precede setupKeyboardListener, whose callback reads editTextAdapter, and the input
        // manager is fetched before any focus callback can use it.
        initView();
        initDubList();

        // 初始化 InputMethodManager
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 设置键盘状态监听
        setupKeyboardListener();

        // 初始状态：语义模式关闭
        isSemanticMode = false;
        Log.d("测试MainDmoActivity", "初始化语义模式为false");
    }

    public final void initView() {
        Log.d("测试MainDmoActivity", "initView: 初始化控件");
        recyclerView = findViewById(R.id.recycler_view);
        keyboardButton = findViewById(R.id.btn_keyboard);
        semanticButton = findViewById(R.id.btn_semantic);
        semanticTagsLayout = findViewById(R.id.ll_semantic_tags);
        toolbarLayout = findViewById(R.id.semantic_toolbar);

        // 初始状态：隐藏语义工具栏和标签页
        toolbarLayout.setVisibility(View.GONE);
        semanticTagsLayout.setVisibility(View.GONE);
        Log.d("测试MainDmoActivity", "initView: 初始状态 - 语义工具栏和标签页隐藏");

        // All six buttons share this activity's onClick, which dispatches by view id.
        keyboardButton.setOnClickListener(this);
        semanticButton.setOnClickListener(this);

        // 语义标签按钮点击事件
        findViewById(R.id.btn_tag1).setOnClickListener(this);
        findViewById(R.id.btn_tag2).setOnClickListener(this);
        findViewById(R.id.btn_tag3).setOnClickListener(this);
        findViewById(R.id.btn_tag4).setOnClickListener(this);
    }

    public final void initDubList() {
        Log.d("测试MainDmoActivity", "initRecyclerView: 初始化列表");
        dubTempList = new ArrayList<>();
        // Builds three placeholder scripts numbered 1 to 3 from i + 1, each with empty content and
        // set expanded.
        for (int i = 0; i < 3; i++) {
            DubTempDetailBean bean = new DubTempDetailBean();
            bean.setTitle("脚本 " + (i + 1));
            bean.setContent("");
            if (i == 0) {
                bean.setExpanded(true);
            } else {
                bean.setExpanded(true);
            }
            dubTempList.add(bean);
        }

        editTextAdapter = new EditTextAdapter(this);
        editTextAdapter.setNewData(dubTempList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(editTextAdapter);

        // 设置焦点变化监听
        editTextAdapter.setListener((view, hasFocus, position) -> {
            Log.d("测试MainDmoActivity", "条目" + position + "焦点变化: " + hasFocus);
            // The listener receives the field view itself, cast here so the touch listener and
            // keyboard calls can target it.
            EditText editText = (EditText) view;
            if (hasFocus) {
                Log.d("测试MainDmoActivity", "条目" + position + "获取焦点 - 语义模式: " + isSemanticMode);

                // 有焦点时显示底部工具栏
                toolbarLayout.setVisibility(View.VISIBLE);
                // This touch listener exists only while this field has focus and is removed when
                // focus is lost. In semantic mode it consumes the whole touch, so the tap cannot open
                // the keyboard. Focus is requested again so that insertTag still targets this
                // field.
                editText.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.d("测试MainDmoActivity", "条目" + position + "输入框触摸事件 - 语义模式: " + isSemanticMode);
                        // 如果是语义模式，拦截键盘弹出，不操作输入框
                        if (isSemanticMode) {
                            Log.d("测试MainDmoActivity", "语义模式下拦截键盘弹出");
                            hideKeyboard();
                            editText.requestFocus();
                            return true;
                        }
                    }
                    // After the down event the same flag decides: in semantic mode move and up
                    // events are consumed too, while in keyboard mode false lets the field handle
                    // the touch normally.
                    return isSemanticMode;
                });
                // 非语义模式显示键盘，语义模式隐藏键盘
                if (!isSemanticMode) {
                    Log.d("测试MainDmoActivity", "非语义模式，显示键盘");
                    showKeyboard(editText);
                } else {
                    Log.d("测试MainDmoActivity", "语义模式，隐藏键盘");
                    hideKeyboard();
                }
            } else {
                // In semantic mode nothing is hidden on focus loss, so the toolbar and tag panel
                // stay up for the next field.
                Log.d("测试MainDmoActivity", "条目" + position + "失去焦点 - 语义模式: " + isSemanticMode);

                // 失去焦点时
                if (!isSemanticMode) {
                    Log.d("测试MainDmoActivity", "非语义模式，隐藏工具栏");
                    // 非语义模式，隐藏工具栏
                    toolbarLayout.setVisibility(View.GONE);
                    semanticTagsLayout.setVisibility(View.GONE);
                }
                // 语义模式保持标签页显示
                editText.setOnTouchListener(null);
            }
        });
    }

    /**
     * 设置键盘状态监听
     */
    public final void setupKeyboardListener() {
        Log.d("测试MainDmoActivity", "setupKeyboardListener: 设置键盘状态监听");
        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = contentView.getRootView().getHeight();
                int navBarHeight = measureNavigationBarHeight();

                // Height hidden below the visible frame, minus the navigation bar. With a root of
                // 2400 px and a 120 px bar, a frame bottom of 1400 px gives 880 px, above the 15%
                // threshold of 360 px, so the keyboard counts as shown; a bottom of 2280 px gives
                // 0 and counts as hidden.
                int keypadHeight = screenHeight - r.bottom - navBarHeight;
                boolean nowKeyboardVisible = keypadHeight > screenHeight * 0.15;

                if (keypadHeight != keyboardHeight) {
                    keyboardHeight = keypadHeight;
                    Log.d("测试MainDmoActivity", "键盘高度变化: " + keyboardHeight + "px");
                }

                // Only a change of state runs the branches below. Because hideKeyboard already
                // cleared the flag, a hide it requested produces no shown-to-hidden transition
                // here; only a keyboard closed some other way reaches the focus-clearing branch.
                if (isKeyboardVisible != nowKeyboardVisible) {
                    if (nowKeyboardVisible) {
                        Log.d("测试MainDmoActivity", "键盘状态: 显示 - 语义模式: " + isSemanticMode);
                        // Semantic mode never wants the keyboard, so one that appears anyway is
                        // closed again at once.
                        if (isSemanticMode) {
                            Log.d("测试MainDmoActivity", "语义模式下键盘意外显示，强制隐藏");
                            hideKeyboard();
                        }
                    } else {
                        Log.d("测试MainDmoActivity", "键盘状态: 隐藏");
                    }

                    // 如果键盘从显示变为隐藏
                    if (isKeyboardVisible && !nowKeyboardVisible) {
                        Log.d("测试MainDmoActivity", "键盘从显示变为隐藏 - 语义模式: " + isSemanticMode);
                        // In keyboard mode a closed keyboard ends editing: focus is cleared and
                        // both the toolbar and the tag panel are hidden.
                        if (!isSemanticMode) {
                            Log.d("测试MainDmoActivity", "非语义模式下键盘关闭，清除焦点");
                            if (editTextAdapter.getCurrentEditText() != null) {
                                editTextAdapter.getCurrentEditText().clearFocus();
                            }
                            toolbarLayout.setVisibility(View.GONE);
                            semanticTagsLayout.setVisibility(View.GONE);
                        }
                    }

                    isKeyboardVisible = nowKeyboardVisible;
                }
            }
        });
    }

    /**
     * 测量导航栏高度
     */
    public final int measureNavigationBarHeight() {
        int navBarHeight = 0;
        // Looks up the system dimension by name at runtime; when it is not found the id is 0 and
        // the method returns 0.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        Log.d("测试MainDmoActivity", "导航栏高度: " + navBarHeight + "px");
        return navBarHeight;
    }

    /**
     * 显示键盘
     */
    public final void showKeyboard(EditText editText) {
        // 语义模式下不显示键盘
        if (!isSemanticMode && !isKeyboardVisible && editText != null) {
            Log.d("测试MainDmoActivity", "显示键盘（非语义模式）");
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else if (isSemanticMode) {
            Log.d("测试MainDmoActivity", "语义模式下禁止显示键盘");
        } else {
            Log.d("测试MainDmoActivity", "键盘已显示，无需重复操作");
        }
    }

    /**
     * 强制隐藏键盘
     */
    public final void hideKeyboard() {
        Log.d("测试MainDmoActivity", "强制隐藏键盘 - 当前状态: " + isKeyboardVisible);
        // The window token comes from the adapter's current field. With no current field no hide
        // request is sent, yet the flag is still cleared below.
        View currentEditText = editTextAdapter.getCurrentEditText();
        if (currentEditText != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentEditText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS
            );
        }
        // Cleared immediately, before the keyboard has really closed, so the layout listener later
        // sees no state change.
        isKeyboardVisible = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The mode flag is set before switching because the switch methods, showKeyboard and the
        // field's touch listener all read it.
        if (id == R.id.btn_keyboard) {
            Log.d("测试MainDmoActivity", "点击键盘按钮");
            isSemanticMode = false;
            Log.d("测试MainDmoActivity", "切换到键盘模式，isSemanticMode: " + isSemanticMode);
            switchToKeyboardMode();
        } else if (id == R.id.btn_semantic) {
            Log.d("测试MainDmoActivity", "点击语义工具按钮");
            isSemanticMode = true;
            Log.d("测试MainDmoActivity", "切换到语义标签模式，isSemanticMode: " + isSemanticMode);
            switchToSemanticMode();
        } else if (id == R.id.btn_tag1) {
            Log.d("测试MainDmoActivity", "点击语义标签: " + ((Button) v).getText().toString());
            insertTag(((Button) v).getText().toString());
        } else if (id == R.id.btn_tag2) {
            Log.d("测试MainDmoActivity", "点击语义标签: " + ((Button) v).getText().toString());
            insertTag(((Button) v).getText().toString());
        } else if (id == R.id.btn_tag3) {
            Log.d("测试MainDmoActivity", "点击语义标签: " + ((Button) v).getText().toString());
            insertTag(((Button) v).getText().toString());
        } else if (id == R.id.btn_tag4) {
            Log.d("测试MainDmoActivity", "点击语义标签: " + ((Button) v).getText().toString());
            insertTag(((Button) v).getText().toString());
        }
    }

    public final void switchToKeyboardMode() {
        Log.d("测试MainDmoActivity", "执行切换到键盘模式");
        // 隐藏标签页
        semanticTagsLayout.setVisibility(View.GONE);
        // 显示键盘
        if (editTextAdapter.getCurrentEditText() != null) {
            // Opens the keyboard only for a field the adapter already reports as current; the
            // toolbar is shown either way.
            showKeyboard(editTextAdapter.getCurrentEditText());
        }
        // 确保工具栏显示
        toolbarLayout.setVisibility(View.VISIBLE);
        Log.d("测试MainDmoActivity", "键盘模式切换完成");
    }

    /**
     * 切换到语义标签模式
     */
    public final void switchToSemanticMode() {
        Log.d("测试MainDmoActivity", "执行切换到语义标签模式");
        // 强制隐藏键盘
        hideKeyboard();

        semanticTagsLayout.setVisibility(View.VISIBLE);

        // 设置语义标签页的高度等于键盘高度
        if (keyboardHeight > 0) {
            // The panel's parent must be a LinearLayout for this cast. The panel takes the last
            // measured keyboard height so it fills the space the keyboard used; with no positive
            // height it keeps its layout height.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) semanticTagsLayout.getLayoutParams();
            params.height = keyboardHeight;
            semanticTagsLayout.setLayoutParams(params);
            Log.d("测试MainDmoActivity", "语义标签页高度设置为键盘高度: " + keyboardHeight + "px");
        } else {
            Log.d("测试MainDmoActivity", "键盘高度未获取到，使用默认高度");
        }

        // 确保工具栏显示
        toolbarLayout.setVisibility(View.VISIBLE);

        if (editTextAdapter.getCurrentEditText() != null) {
            // Refocusing keeps this field as insertTag's target while tags are shown, and the
            // second hideKeyboard closes any keyboard the refocus brings up.
            editTextAdapter.getCurrentEditText().requestFocus();
        }

        hideKeyboard();
        Log.d("测试MainDmoActivity", "语义标签模式切换完成");
    }

    public final void insertTag(String tagText) {
        Log.d("测试MainDmoActivity", "插入标签文本: " + tagText);
        EditText currentEditText = editTextAdapter.getCurrentEditText();
        if (currentEditText != null) {
            // With text "abcd", the cursor at 2 and tag "X", the result is "abXcd" and the cursor
            // moves to 3. With a selected range only its start is used, so the selected text ends
            // up after the tag.
            int cursorPosition = currentEditText.getSelectionStart();
            Log.d("测试MainDmoActivity", "当前光标位置: " + cursorPosition);

            String currentText = currentEditText.getText().toString();

            // 在光标位置插入标签文本
            String newText = currentText.substring(0, cursorPosition)
                    + tagText
                    + currentText.substring(cursorPosition);

            // setText replaces the whole content and resets the cursor, which is why the selection
            // is set again right after.
            currentEditText.setText(newText);

            // 设置新的光标位置（在插入的标签之后）
            currentEditText.setSelection(cursorPosition + tagText.length());
            Log.d("测试MainDmoActivity", "标签插入完成，新光标位置: " + (cursorPosition + tagText.length()));

            // 插入标签后，隐藏键盘（如果在语义模式）
            if (isSemanticMode) {
                Log.d("测试MainDmoActivity", "语义模式下插入标签后，隐藏键盘");
                hideKeyboard();
            }
        } else {
            Log.w("测试MainDmoActivity", "没有获取焦点的输入框，无法插入标签");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 在事件分发之前处理点击事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are screen-based, matching getLocationOnScreen in isPointInView.
            float x = ev.getRawX();
            float y = ev.getRawY();

            // 判断点击位置是否在列表之外
            boolean isOutsideRecyclerView = !isPointInView(recyclerView, x, y);
            boolean isOutsideToolbar = !isPointInView(toolbarLayout, x, y);
            boolean isOutsideSemanticTags = !isPointInView(semanticTagsLayout, x, y);

            Log.d("测试MainDmoActivity", "点击事件 - 列表: " + !isOutsideRecyclerView + ", 工具栏: " + !isOutsideToolbar + ", 标签页: " + !isOutsideSemanticTags + ", 语义模式: " + isSemanticMode);

            // Hidden views count as outside, so while the toolbar and panel are gone any tap off
            // the list closes editing; closing also returns to keyboard mode for the next focus.
            if (isOutsideRecyclerView && isOutsideToolbar && isOutsideSemanticTags) {
                // 点击在空白区域
                Log.d("测试MainDmoActivity", "点击空白区域，关闭控件");
                isSemanticMode = false;
                Log.d("测试MainDmoActivity", "退出语义模式");

                // 清除焦点并隐藏键盘
                if (editTextAdapter.getCurrentEditText() != null) {
                    editTextAdapter.getCurrentEditText().clearFocus();
                }
                hideKeyboard();

                toolbarLayout.setVisibility(View.GONE);
                semanticTagsLayout.setVisibility(View.GONE);
            }
        }
        // The event is still dispatched, so the tapped view receives it after the closing above.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断点击点是否在指定View内
     */
    public final boolean isPointInView(View view, float x, float y) {
        // A null view, or one that is invisible or gone, never contains a point.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        // Bounds are inclusive on every side, so a view at x 0 with width 100 accepts x from 0 to
        // 100.
        boolean result = x >= viewX && x <= viewX + viewWidth &&
                y >= viewY && y <= viewY + viewHeight;
        Log.d("测试MainDmoActivity", "判断点击区域 - View: " + view.getId() + ", 结果: " + result);
        return result;
    }

    // 清理资源
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("测试MainDmoActivity", "onDestroy: 页面销毁");
        inputMethodManager = null;
    }

}
