/*
 * Holds one voice pack's title and id, mapped from the JSON keys Title and Id.
 */
package voice.pack;

import com.alibaba.fastjson.annotation.JSONField;

public class VoiceInfo {

    @JSONField(name = "Title")
    public String title;                     // 音色包的标题

    @JSONField(name = "Id")
    public int voiceId;                    // 音色包的id
}
