package oracle.upgrade.commons.collect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe map from a key to the list of values put under it, in the order they were put.
 */
public class Multimap<K, V> {

    private final Map<K, List<V>> map = new ConcurrentHashMap<>();

    public void put(K key, V value) {
        map.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>())).add(value);
    }
}
