/*
 * A pair of callbacks for observing additions and removals of map entries, each given the entry's
 * key and value.
 */
package io.ixvato.meta.core.component;

public interface WeakConcurrentHashMapListener<K, V> {
    void notifyOnAdd(K key, V value);

    void notifyOnRemoval(K key, V value);
}
