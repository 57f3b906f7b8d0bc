/*
 * Records a user's filter choices along three dimensions, each as an all flag plus a list of
 * selected codes. The lists start null, and the setters store the given reference without copying,
 * so readers must handle null and later changes to a passed list show through. Nothing here ties
 * an all flag to its list, so keeping them consistent is up to whoever fills the bean.
 */
package com.mivivel.voice.business.joke.bean;

import com.mivivel.voice.base.BaseItem;

import java.util.List;

public class UserCategorySettingBean extends BaseItem {
    private boolean allLanguage;         // 是否选择全部语言
    private boolean allCountry;          // 是否选择全部国家
    private boolean allInterest;         // 是否选择全部兴趣
    private List<String> selectedLanguages;    // 选中的语言code列表
    private List<String> selectedCountries;    // 选中的国家code列表
    private List<String> selectedInterests;    // 选中的兴趣ID列表
    
    public boolean isAllLanguage() {
        return allLanguage;
    }
    
    public boolean isAllCountry() {
        return allCountry;
    }

    public boolean isAllInterest() {
        return allInterest;
    }
    
    public List<String> getSelectedLanguages() {
        return selectedLanguages;
    }
    
    public List<String> getSelectedCountries() {
        return selectedCountries;
    }

    public List<String> getSelectedInterests() {
        return selectedInterests;
    }
    
    public void setAllLanguage(boolean allLanguage) {
        this.allLanguage = allLanguage;
    }
    
    public void setAllCountry(boolean allCountry) {
        this.allCountry = allCountry;
    }

    public void setAllInterest(boolean allInterest) {
        this.allInterest = allInterest;
    }
    
    public void setSelectedLanguages(List<String> selectedLanguages) {
        this.selectedLanguages = selectedLanguages;
    }
    
    public void setSelectedCountries(List<String> selectedCountries) {
        this.selectedCountries = selectedCountries;
    }

    public void setSelectedInterests(List<String> selectedInterests) {
        this.selectedInterests = selectedInterests;
    }
}
