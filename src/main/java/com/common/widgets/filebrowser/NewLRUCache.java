/*
 * Caches values under soft references in an access-ordered LinkedHashMap, which drops its least
 * recently used entry once it holds more than cacheSize entries. The garbage collector may clear a
 * value while its key stays, so get can return null for a key that was put.
 */
package com.common.widgets.filebrowser;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class NewLRUCache<K,V> {

    private int cacheSize;
    private LinkedHashMap<K, SoftReference<V>> cache;
    private int numberOfElements = 0;

    public NewLRUCache(int cacheSize) {
        // A size below 1 becomes 1000; the map starts at three quarters of it, for example 75 for
        // the default 100.
        this.cacheSize = cacheSize < 1 ? 1000 : cacheSize;
        int mapSize = (int) (this.cacheSize * 0.75);
        // 按访问顺序排列，超出容量时移除最久未使用的条目
        cache = new LinkedHashMap<K, SoftReference<V>>(mapSize, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, SoftReference<V>> eldest) {
                return size() > NewLRUCache.this.cacheSize;
            }
        };
    }

    public NewLRUCache() {
        this(100);
    }

    public final int getSize() {
        return cacheSize;
    }

    public final int getCurrentUsage() {
        return numberOfElements;
    }

    public void put(K key, V value) {
        if (key != null && value != null) {
            synchronized (this) {
                cache.put(key, new SoftReference<V>(value));
                // Counts entries, including ones whose value the collector has already cleared.
                numberOfElements = cache.size();
            }
        }
    }

    public V get(K key) {
        V value = null;
        if (key != null) {
            SoftReference<V> softRef;
            // In access order even a lookup reorders entries, so reads lock the cache just as
            // writes do.
            synchronized (this) {
                softRef = cache.get(key);
                if (softRef != null) {
                    value = softRef.get();
                } else {
                    cache.remove(key);
                    numberOfElements = cache.size();
                    value = null;
                }
            }
        }
        return value;
    }
}
