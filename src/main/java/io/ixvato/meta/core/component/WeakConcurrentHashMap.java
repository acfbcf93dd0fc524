/*
 * A ConcurrentHashMap that records each key's put time in a side map. Before every put or get it
 * drops entries older than timeToLive milliseconds; containsKey also sweeps because it goes
 * through get. Expiry is lazy, so an expired entry stays until the next such call. Registered
 * listeners hear every put and every removal made by a sweep.
 */
package io.ixvato.meta.core.component;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Map whose entries expire once they are older than the time to live in milliseconds; expired
 * entries are removed on the next containsKey, get or put, so no thread is kept.
 */
public class WeakConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {

    private final long timeToLive;

    /**
     * Holds the time of each key's last put, so putting a key again resets its age.
     */
    private final Map<K, Long> putTimes = new ConcurrentHashMap<>();

    private final List<WeakConcurrentHashMapListener<K, V>> listeners = new CopyOnWriteArrayList<>();

    public WeakConcurrentHashMap(long timeToLive) {
        this.timeToLive = timeToLive;
    }

    public void registerListener(WeakConcurrentHashMapListener<K, V> listener) {
        listeners.add(listener);
    }

    @Override
    public V put(K key, V value) {
        removeExpired();
        putTimes.put(key, System.currentTimeMillis());
        V old = super.put(key, value);
        // Listeners are told after the value is stored, both for a new key and for an overwrite.
        listeners.forEach(listener -> listener.notifyOnAdd(key, value));
        return old;
    }

    @Override
    public V get(Object key) {
        removeExpired();
        return super.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        // A key counts as present only if get returns a value, which works because
        // ConcurrentHashMap holds no null values.
        return get(key) != null;
    }

    private void removeExpired() {
        long now = System.currentTimeMillis();
        putTimes.forEach((key, putTime) -> {
            // Expiry needs the age to be strictly greater than timeToLive. With 50, an entry put
            // at 1000 survives at 1050 and goes at 1051. remove(key, putTime) succeeds only if the
            // recorded time is unchanged, so a key that was re-put, or already taken by another
            // thread's sweep, is skipped.
            if (now - putTime > timeToLive && putTimes.remove(key, putTime)) {
                V value = remove(key);
                // Listeners hear a removal only when a value was actually removed.
                if (value != null) {
                    listeners.forEach(listener -> listener.notifyOnRemoval(key, value));
                }
            }
        });
    }
}
