package app.cache;

import cl.m_2;
import cl.v_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapListCache implements ListCache {
    public final Map<String, List<m_2>> cache = new HashMap<>();

	/**
	 * A miss stores a new empty list, and the returned list is the stored one, not a copy.
	 */
	@Override
	public synchronized List<m_2> getItems(v_2 scene) {
        List<m_2> clips = cache.get(scene.h());
        if (clips == null) {
            clips = new ArrayList<>();
            cache.put(scene.h(), clips);
        }
        return clips;
    }

	@Override
	public synchronized void putItems(v_2 scene, List<m_2> clips) {
        // Needs an earlier getItems for this scene key, because putItems never creates the list.
        List<m_2> clipList = cache.get(scene.h());
        final List<m_2> needRemoveClips = new ArrayList<>();
        // 去重
        for (m_2 clip : clips) {
            for (m_2 temp : clipList) {
                if (clip.e().equals(temp.e())) {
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
