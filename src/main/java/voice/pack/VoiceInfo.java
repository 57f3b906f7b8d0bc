package voice.pack;

import json.JsonField;

/**
 * Parsed from JSON keys "Title" and "Id". The pager adapter uses title as the page title.
 */
public class VoiceInfo {

    @JsonField(name = "Title")
    public String title;                     // 音色包的标题

    @JsonField(name = "Id")
    public int voiceId;                    // 音色包的id
}
