package app.cache;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapListCache implements ListCache {
    public final Map<String, List<Cookie>> cache = new HashMap<>();

	/**
	 * A miss stores a new empty list, and the returned list is the stored one, not a copy.
	 */
	@Override
	public synchronized List<Cookie> getItems(HttpUrl scene) {
        List<Cookie> clips = cache.get(scene.host());
        if (clips == null) {
            clips = new ArrayList<>();
            cache.put(scene.host(), clips);
        }
        return clips;
    }

	@Override
	public synchronized void putItems(HttpUrl scene, List<Cookie> clips) {
        // Needs an earlier getItems for this scene key, because putItems never creates the list.
        List<Cookie> clipList = cache.get(scene.host());
        final List<Cookie> needRemoveClips = new ArrayList<>();
        // 去重
        for (Cookie clip : clips) {
            for (Cookie temp : clipList) {
                if (clip.name().equals(temp.name())) {
                    needRemoveClips.add(temp);
                }
            }
        }
        // Old clips sharing an e() with a new clip are dropped and the new ones appended, so [A,B]
        // plus [B'] gives [A,B'].
        clipList.removeAll(needRemoveClips);
        clipList.addAll(clips);
    }
}
