/*
 * Plain holder for one tutorial row: a drawable resource ID plus title and body text.
 */
package app.ui.tutorial;

public class TutorialItem {
    public int iconRes;
    public String title;
    public String content;

    public TutorialItem(final int iconRes, final String title, final String content) {
        this.iconRes = iconRes;
        this.title = title;
        this.content = content;
    }
}
