/*
 * Holds the check state of the country, language and interest filter options in a lazily created,
 * process-wide singleton. Construction and resetAll build three lists, each starting with a
 * checked "all" option at index 0 and followed by unchecked options. Countries and languages come
 * from the fixed code arrays with names localized for the default locale, and interests come from
 * the cached joke tags. The query and toggle methods rely on that index 0 layout, and callers
 * change the returned FilterOption objects directly.
 */
package com.mivivel.voice.business.joke.model;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.joke.bean.JokeTagBean;
import com.mivivel.voice.business.solnevia.utils.SolneViaSpUtils;
import com.mivivel.voice.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 分类筛选的数据管理类
 * 负责国家、语言、兴趣选项的数据初始化和管理
 */
public class CategoryFilterModel {
    
    private static CategoryFilterModel instance;
    
    private List<FilterOption> countryOptions;      // 国家选项
    private List<FilterOption> languageOptions;     // 语言选项
    private List<FilterOption> interestOptions;     // 兴趣选项

    public static final String[] JOKE_CATEGORY_REGION_LIST = new String[] {"US", "AE", "ES", "FR", "GB", "DE", "IT", "CA", "JP"};
    public static final String[] JOKE_CATEGORY_LANGUAGE_LIST = new String[] {"en", "ar", "es", "fr", "de", "it", "ja"};

    private CategoryFilterModel() {
        initDefaultOptions();
    }
    
    /**
     * The first call builds the model, which reads a string resource through MainApplication and
     * reads the tag cache, so it needs the application instance to exist; later calls return the
     * same object.
     */
    public static CategoryFilterModel getInstance() {
        if (instance == null) {
            synchronized (CategoryFilterModel.class) {
                if (instance == null) {
                    instance = new CategoryFilterModel();
                }
            }
        }
        return instance;
    }
    
    /**
     * 初始化默认选项
     */
    private void initDefaultOptions() {
        // 初始化国家选项
        countryOptions = new ArrayList<>();
        String allText = MainApplication.getInstance().getString(R.string.ALL);
        countryOptions.add(new FilterOption("all", allText, true)); // 默认选中"全部"
        
        // 添加预设的国家选项
        for(String countryCode : JOKE_CATEGORY_REGION_LIST) {
            // A locale with an empty language and only a region yields the country's display name
            // in the current default locale, for example "JP" shown as "Japan" under an English
            // default; the names stay fixed until resetAll rebuilds them.
            String countryName = new Locale("", countryCode).getDisplayCountry(Locale.getDefault());
            countryOptions.add(new FilterOption(countryCode, countryName, false));
        }
        
        // 初始化语言选项
        languageOptions = new ArrayList<>();
        languageOptions.add(new FilterOption("all", allText, true)); // 默认选中"全部"

        // 添加预设的语言选项
        for(String languageCode : JOKE_CATEGORY_LANGUAGE_LIST) {
            String languageName = new Locale(languageCode).getDisplayLanguage(Locale.getDefault());
            languageOptions.add(new FilterOption(languageCode, languageName, false));
        }
        
        // 初始化兴趣选项
        interestOptions = new ArrayList<>();
        interestOptions.add(new FilterOption("all", allText, true)); // 默认选中"全部"
        
        // 从缓存读取兴趣标签数据
        List<JokeTagBean> tags = SolneViaSpUtils.getJokeTagData();
        // The result is iterated without a null check, so getJokeTagData must return a list; if
        // that list is empty, only "all" is offered for interests.
        for (JokeTagBean tag : tags) {
            String name = tag.getTitle();
            String code = String.valueOf(tag.getId());
            interestOptions.add(new FilterOption(code, name, false));
        }
    }
    
    /**
     * 获取指定类型的选项列表
     */
    public List<FilterOption> getOptions(CategoryType type) {
        // A null type throws from the switch, and the default branch returns a fresh empty list
        // that is not stored, so changes made to it are lost.
        switch (type) {
            case COUNTRY:
                return countryOptions;
            case LANGUAGE:
                return languageOptions;
            case INTEREST:
                return interestOptions;
            default:
                return new ArrayList<>();
        }
    }
    
    /**
     * 检查指定类型是否有具体选项被勾选
     */
    public boolean hasSpecificOptionChecked(CategoryType type) {
        List<FilterOption> options = getOptions(type);
        // 跳过"全部"选项，检查是否有其他选项被勾选
        for (int i = 1; i < options.size(); i++) {
            if (options.get(i).isChecked()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 取消指定类型的"全部"选项
     */
    public void uncheckAll(CategoryType type) {
        // Leaves every other option untouched, so if none was checked, this type ends with nothing
        // checked.
        getOptions(type).get(0).setChecked(false);
    }
    
    /**
     * 勾选指定类型的"全部"选项并取消其他选项
     */
    public void checkAllAndUncheckOthers(CategoryType type) {
        List<FilterOption> options = getOptions(type);
        
        // 勾选"全部"
        options.get(0).setChecked(true);
        // 取消其他所有选项
        for (int i = 1; i < options.size(); i++) {
            options.get(i).setChecked(false);
        }
    }
    
    /**
     * Replaces the three lists with new objects and reloads the tag cache, so lists returned
     * earlier by getOptions keep their old state and no longer belong to the model.
     */
    public void resetAll() {
        // 重置所有选项，恢复默认状态
        initDefaultOptions();
    }
    
    /**
     * 选项类型枚举
     */
    public enum CategoryType {
        COUNTRY,    // 国家
        LANGUAGE,   // 语言
        INTEREST    // 兴趣
    }
    
    /**
     * 筛选选项数据类
     */
    public static class FilterOption {
        /**
         * Either the sentinel "all" or a region code, a language code, or a tag id as text.
         */
        private String code;     // 选项代码
        private String name;     // 显示名称
        private boolean isChecked; // 是否选中
        
        public FilterOption(String code, String name, boolean isChecked) {
            this.code = code;
            this.name = name;
            this.isChecked = isChecked;
        }
        
        public String getCode() {
            return code;
        }
        
        public String getName() {
            return name;
        }
        
        public boolean isChecked() {
            return isChecked;
        }
        
        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }
}
