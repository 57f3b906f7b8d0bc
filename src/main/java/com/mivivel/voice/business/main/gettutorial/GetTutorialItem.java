package com.mivivel.voice.business.main.gettutorial;

/**
 * One row of GetTutorialDialog: icon, title and content, bound by GetTutorialAdapter.
 */
public class GetTutorialItem {

    public int iconId;
    public String title;
    public String content;

    public GetTutorialItem(int iconId, String title, String content) {
        this.iconId = iconId;
        this.title = title;
        this.content = content;
    }
}
