package app.cache;

import cl.m_2;
import cl.v_2;

import java.util.List;

/**
 * Keeps one list per scene, read by getItems and merged into by putItems.
 */
public interface ListCache {

    List<m_2> getItems(v_2 scene);

    void putItems(v_2 scene, List<m_2> clips);
}
