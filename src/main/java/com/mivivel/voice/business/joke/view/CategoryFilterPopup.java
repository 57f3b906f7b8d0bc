/*
 * Builds an XPopup that slides in from the top and lets the user pick country, language and
 * interest filters as toggle chips, backed by the shared CategoryFilterModel singleton. The
 * constructor restores the saved choices from SolneViaSpUtils into the model, draws one checkbox
 * per option and wires the reset and confirm buttons. Each checkbox edit writes to the model
 * first. handleOptionCheckLogic then keeps index 0 and the specific options apart and redraws that
 * row. Confirm writes the model back to preferences and then tells the listener.
 */
package com.mivivel.voice.business.joke.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.lxj.xpopup.core.BasePopupView;
import com.mivivel.voice.R;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.joke.bean.UserCategorySettingBean;
import com.mivivel.voice.business.joke.model.CategoryFilterModel;
import com.mivivel.voice.business.solnevia.utils.SolneViaSpUtils;

import java.util.ArrayList;
import java.util.List;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class CategoryFilterPopup {

    private final Context context;
    private OnFilterConfirmListener confirmListener;

    // 分类筛选模型
    private final CategoryFilterModel filterModel;

    /**
     * Kept and reused by show and dismiss because the popup is built with
     * isDestroyOnDismiss(false). refreshOptionsLayout finds the option rows through its content
     * view.
     */
    private BasePopupView popupWindow;

    // 构造函数：设置Context和确认回调，并初始化弹窗
    public CategoryFilterPopup(Context context, OnFilterConfirmListener confirmListener) {
        this.context = context;
        this.confirmListener = confirmListener;
        // The model is a process-wide singleton, so the check state set here is shared with any
        // other caller of getInstance. initPopup overwrites it from storage each time a popup is
        // constructed.
        this.filterModel = CategoryFilterModel.getInstance();
        // Must run last, because initPopup reads context, confirmListener and filterModel.
        initPopup();
    }


    /**
     * 绑定按钮事件：重置、确认
     */
    private void bindButtonEvents(View contentView) {
        // 重置按钮
        contentView.findViewById(R.id.btn_reset).setOnClickListener(v -> {
            // Reset changes only the model and redraws all three rows. Nothing is stored until
            // confirm.
            filterModel.resetAll();
            initCategoryOptions(contentView);
        });

        // 确认按钮
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // The settings are saved before onConfirm, so the listener can read the new filters
            // from storage.
            dismiss();
            saveCategorySetting();
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        });
    }

    /**
     * 创建复选框（使用Drawable状态选择器作为背景）
     */
    private CheckBox createOptionCheckBox(String text, boolean isChecked) {
        // The padding and margins are raw pixels, not dp. The transparent button drawable hides
        // the box, so the selector background alone shows the checked state.
        CheckBox checkBox = new CheckBox(context);
        // 隐藏默认的复选框图标
        checkBox.setButtonDrawable(android.R.color.transparent);
        // 设置复选框的文本
        checkBox.setText(text);
        // 设置默认选中状态
        checkBox.setChecked(isChecked);
        // 设置内边距
        checkBox.setPadding(20, 20, 20, 20);
        // 设置布局参数（增加间距）
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // 增加垂直和水平间距
        params.setMargins(12, 15, 12, 15);
        checkBox.setLayoutParams(params);
        // 设置状态选择器背景
        checkBox.setBackgroundResource(R.drawable.ic_filter_check_selector);
        // 设置文本样式
        checkBox.setTextSize(14);
        checkBox.setTextColor(context.getColor(R.color.joke_category_checkbox_text_color));
        return checkBox;
    }

    /**
     * There are three cases. Ticking index 0 calls checkAllAndUncheckOthers. Ticking a specific
     * option calls uncheckAll. Unticking the last specific option, when hasSpecificOptionChecked
     * is false, falls back to checkAllAndUncheckOthers. Each case redraws the row, which replaces
     * the checkbox whose listener is running.
     */
    private void handleOptionCheckLogic(CategoryFilterModel.CategoryType categoryType,
                                        int checkedPosition, boolean isChecked) {
        List<CategoryFilterModel.FilterOption> options = filterModel.getOptions(categoryType);

        // Unticking index 0 directly changes nothing beyond the model write done by the caller.
        if (checkedPosition == 0) {
            if (isChecked) {
                filterModel.checkAllAndUncheckOthers(categoryType);
                refreshOptionsLayout(categoryType);
            }
        } else {
            if (isChecked) {
                filterModel.uncheckAll(categoryType);
                refreshOptionsLayout(categoryType);
            } else {
                if (!filterModel.hasSpecificOptionChecked(categoryType)) {
                    filterModel.checkAllAndUncheckOthers(categoryType);
                    refreshOptionsLayout(categoryType);
                }
            }
        }
    }


    /**
     * 初始化分类选项列表
     */
    private void initCategoryOptions(View contentView) {
        // 地区选项
        FlexboxLayout countryLayout = contentView.findViewById(R.id.ll_country_options);
        initOptionsLayout(countryLayout, CategoryFilterModel.CategoryType.COUNTRY);

        // 语言选项
        FlexboxLayout languageLayout = contentView.findViewById(R.id.ll_language_options);
        initOptionsLayout(languageLayout, CategoryFilterModel.CategoryType.LANGUAGE);

        // 兴趣选项
        FlexboxLayout interestLayout = contentView.findViewById(R.id.ll_interest_options);
        initOptionsLayout(interestLayout, CategoryFilterModel.CategoryType.INTEREST);
    }

    /**
     * 初始化选项列表布局
     */
    private void initOptionsLayout(FlexboxLayout layout, CategoryFilterModel.CategoryType categoryType) {
        // Views are removed first, so a redraw replaces the row instead of appending to it.
        layout.removeAllViews();
        List<CategoryFilterModel.FilterOption> options = filterModel.getOptions(categoryType);

        for (int i = 0; i < options.size(); i++) {
            CategoryFilterModel.FilterOption option = options.get(i);
            // 创建复选框
            CheckBox checkBox = createOptionCheckBox(option.getName(), option.isChecked());
            // 设置选中状态变化事件
            final int optionIndex = i;
            // The listener is attached after createOptionCheckBox has set the initial state, so
            // drawing the row does not fire it.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Only VIP users can change filters. Others are routed to onGotoVipPage and the
                // model write below is skipped.
                if (!AccountManager.isVip()) {
                    if (confirmListener != null) {
                        confirmListener.onGotoVipPage();
                    }
                    checkBox.setChecked(!checkBox.isChecked());
                    return;
                }
                // The model is updated before handleOptionCheckLogic, so hasSpecificOptionChecked
                // already sees the new state. optionIndex is captured per iteration to keep the
                // right position.
                options.get(optionIndex).setChecked(isChecked);
                handleOptionCheckLogic(categoryType, optionIndex, isChecked);
            });
            // 添加到布局
            layout.addView(checkBox);
        }
    }

    /**
     * 初始化弹窗（核心入口）
     * <p>
     * 该方法负责完成弹窗的创建、配置和初始数据加载，流程包括：
     * 1. 使用XPopup创建基础弹窗容器，并配置动画、关闭回调等属性
     * 2. 从SpUtils获取保存的分类筛选设置，恢复用户之前的选择状态
     * 3. 初始化所有分类选项（地区、语言、兴趣），将筛选数据渲染到UI上
     * 4. 绑定弹窗内所有按钮的点击事件（重置、确认）
     */
    private void initPopup() {
        // 1. 创建XPopup实例并配置基础属性，保留返回的BasePopupView容器
        popupWindow = new XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .popupAnimation(PopupAnimation.TranslateFromTop)
                .hasShadowBg(Boolean.TRUE)
                .setPopupCallback(new SimpleCallback() {
                    // XPopup calls this for every dismiss, including the one from confirm, so the
                    // listener gets onDismiss on that path as well.
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        if (confirmListener != null) {
                            confirmListener.onDismiss();
                        }
                    }
                })
                .asCustom(new CustomPositionPopupView(context));
        // 2. 从弹窗容器中获取内容视图（核心交互视图）
        View contentView = popupWindow.getPopupContentView();

        // 3. 恢复用户之前保存的分类筛选设置（从SpUtils获取）
        UserCategorySettingBean settingBean = SolneViaSpUtils.getCategorySettings();
        // Saved choices are restored before initCategoryOptions, so the checkboxes are drawn in
        // the restored state. With no saved bean the model keeps whatever state it already holds.
        if (settingBean != null) {
            restoreSelectedCountries(settingBean.getSelectedCountries());
            restoreSelectedLanguages(settingBean.getSelectedLanguages());
            restoreSelectedInterests(settingBean.getSelectedInterests());
        }

        // 4. 初始化分类选项列表（地区、语言、兴趣）
        initCategoryOptions(contentView);

        // 5. 绑定所有按钮的事件监听（重置、确认）
        bindButtonEvents(contentView);
    }

    // 根据类型刷新布局
    private void refreshOptionsLayout(CategoryFilterModel.CategoryType type) {
        // Only the three listed types map to a row. Any other value leaves layout null, and
        // nothing is redrawn.
        View contentView = popupWindow.getPopupContentView();
        FlexboxLayout layout = null;

        switch (type) {
            case COUNTRY:
                layout = contentView.findViewById(R.id.ll_country_options);
                break;
            case LANGUAGE:
                layout = contentView.findViewById(R.id.ll_language_options);
                break;
            case INTEREST:
                layout = contentView.findViewById(R.id.ll_interest_options);
                break;
        }

        if (layout != null) {
            initOptionsLayout(layout, type);
        }
    }

    /**
     * 恢复选中的国家（空列表默认全选）
     */
    private void restoreSelectedCountries(List<String> selectedCountries) {
        // A null or empty list, or one containing "All", selects everything. Otherwise uncheckAll
        // runs and each country option whose code is in the list is ticked, and saved codes with
        // no matching option are ignored.
        if (selectedCountries == null || selectedCountries.isEmpty()) {
            filterModel.checkAllAndUncheckOthers(CategoryFilterModel.CategoryType.COUNTRY);
            return;
        }

        if (selectedCountries.contains("All")) {
            filterModel.checkAllAndUncheckOthers(CategoryFilterModel.CategoryType.COUNTRY);
            return;
        }

        filterModel.uncheckAll(CategoryFilterModel.CategoryType.COUNTRY);
        for (CategoryFilterModel.FilterOption country : filterModel.getOptions(CategoryFilterModel.CategoryType.COUNTRY)) {
            if (selectedCountries.contains(country.getCode())) {
                country.setChecked(true);
            }
        }
    }

    /**
     * 恢复选中的语言（空列表默认全选）
     */
    private void restoreSelectedLanguages(List<String> selectedLanguages) {
        // Follows the same rules as restoreSelectedCountries, applied to the LANGUAGE options.
        if (selectedLanguages == null || selectedLanguages.isEmpty()) {
            filterModel.checkAllAndUncheckOthers(CategoryFilterModel.CategoryType.LANGUAGE);
            return;
        }

        if (selectedLanguages.contains("All")) {
            filterModel.checkAllAndUncheckOthers(CategoryFilterModel.CategoryType.LANGUAGE);
            return;
        }

        filterModel.uncheckAll(CategoryFilterModel.CategoryType.LANGUAGE);
        for (CategoryFilterModel.FilterOption language : filterModel.getOptions(CategoryFilterModel.CategoryType.LANGUAGE)) {
            if (selectedLanguages.contains(language.getCode())) {
                language.setChecked(true);
            }
        }
    }

    /**
     * 恢复选中的兴趣（空列表默认全选）
     */
    private void restoreSelectedInterests(List<String> selectedInterests) {
        // Follows the same rules as restoreSelectedCountries, applied to the INTEREST options.
        if (selectedInterests == null || selectedInterests.isEmpty()) {
            filterModel.checkAllAndUncheckOthers(CategoryFilterModel.CategoryType.INTEREST);
            return;
        }

        if (selectedInterests.contains("All")) {
            filterModel.checkAllAndUncheckOthers(CategoryFilterModel.CategoryType.INTEREST);
            return;
        }

        filterModel.uncheckAll(CategoryFilterModel.CategoryType.INTEREST);
        for (CategoryFilterModel.FilterOption interest : filterModel.getOptions(CategoryFilterModel.CategoryType.INTEREST)) {
            if (selectedInterests.contains(interest.getCode())) {
                interest.setChecked(true);
            }
        }
    }


    /**
     * 保存分类设置
     */
    private void saveCategorySetting() {
        // A fresh bean is filled on each save, one category at a time. A category's all flag is
        // true when no specific option is ticked. Otherwise the codes of the ticked options are
        // listed in the model's order.
        UserCategorySettingBean settingBean = new UserCategorySettingBean();

        // 保存地区设置
        boolean isAllCountryChecked = !filterModel.hasSpecificOptionChecked(CategoryFilterModel.CategoryType.COUNTRY);
        // The flag is true when no specific option is checked. Then the list holds just "All",
        // which restore reads back as select-all.
        settingBean.setAllCountry(isAllCountryChecked);
        List<String> selectedCountries = new ArrayList<>();
        if (isAllCountryChecked) {
            selectedCountries.add("All");
        } else {
            for (CategoryFilterModel.FilterOption country : filterModel.getOptions(CategoryFilterModel.CategoryType.COUNTRY)) {
                if (country.isChecked()) {
                    selectedCountries.add(country.getCode());
                }
            }
        }
        settingBean.setSelectedCountries(selectedCountries);

        // 保存语言设置
        boolean isAllLanguageChecked = !filterModel.hasSpecificOptionChecked(CategoryFilterModel.CategoryType.LANGUAGE);
        settingBean.setAllLanguage(isAllLanguageChecked);
        List<String> selectedLanguages = new ArrayList<>();
        if (isAllLanguageChecked) {
            selectedLanguages.add("All");
        } else {
            for (CategoryFilterModel.FilterOption language : filterModel.getOptions(CategoryFilterModel.CategoryType.LANGUAGE)) {
                if (language.isChecked()) {
                    selectedLanguages.add(language.getCode());
                }
            }
            settingBean.setSelectedLanguages(selectedLanguages);
        }

        // 保存兴趣设置
        boolean isAllInterestChecked = !filterModel.hasSpecificOptionChecked(CategoryFilterModel.CategoryType.INTEREST);
        settingBean.setAllInterest(isAllInterestChecked);
        List<String> selectedInterests = new ArrayList<>();
        if (isAllInterestChecked) {
            selectedInterests.add("All");
        } else {
            for (CategoryFilterModel.FilterOption interest : filterModel.getOptions(CategoryFilterModel.CategoryType.INTEREST)) {
                if (interest.isChecked()) {
                    selectedInterests.add(interest.getCode());
                }
            }
            settingBean.setSelectedInterests(selectedInterests);
        }

        // 保存状态到本地
        SolneViaSpUtils.saveCategorySettings(settingBean);
    }

    /**
     * 公共方法：显示弹窗
     */
    public void show() {
        // The isShow guards make repeated show or dismiss calls no-ops while the popup is already
        // in that state.
        if (popupWindow != null && !popupWindow.isShow()) {
            popupWindow.show();
        }
    }


    /**
     * 公共方法：关闭弹窗
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShow()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 检查弹窗是否已显示
     *
     * @return 如果弹窗正在显示则返回true，否则返回false
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShow();
    }

    /**
     * 确认回调接口
     */
    public interface OnFilterConfirmListener {
        /**
         * Called from the confirm button after the settings are saved and the popup is dismissed.
         */
        void onConfirm();

        void onReset();

        void onDismiss();
        /**
         * Called from an option's change listener when AccountManager.isVip() is false.
         */
        void onGotoVipPage();
    }

}
