/*
 * Holds one recording's file name, display duration and last-modified time, plus two UI flags.
 */
package voice.mine;

public class VoiceEntry {
    public String name;
    public String duration;
    /**
     * Milliseconds from File.lastModified, used by MineVoiceList as the descending sort key.
     */
    public long time;
    /**
     * Both flags start false, and loadVoices leaves them unchanged when it reuses an entry.
     */
    public boolean selected = false, checked = false;

    public VoiceEntry(String name, String duration, long time) {
        this.name = name;
        this.duration = duration;
        this.time = time;
    }

    public String getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public long getTime() {

        return time;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
