/*
 * Checks that an entry in a map with a 50 ms time to live disappears once expired, and that a
 * listener hears exactly one add followed by one removal.
 */
package io.ixvato.meta.core.component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

class WeakConcurrentHashMapTest {

    @Test
    void expiredEntryIsRemovedAndListenerHearsAddAndRemoval() throws InterruptedException {
        WeakConcurrentHashMap<String, String> map = new WeakConcurrentHashMap<>(50L);
        List<String> events = new CopyOnWriteArrayList<>();
        map.registerListener(new WeakConcurrentHashMapListener<>() {
            @Override
            public void notifyOnAdd(String key, String value) {
                events.add("add " + key + "=" + value);
            }

            @Override
            public void notifyOnRemoval(String key, String value) {
                events.add("removal " + key + "=" + value);
            }
        });
        map.put("k", "v");
        assertEquals("v", map.get("k"));
        // Each containsKey call sweeps expired entries. Polling every 10 ms up to a 10 s deadline
        // lets a slow run pass and keeps the loop from running forever.
        long deadline = System.currentTimeMillis() + 10000L;
        while (map.containsKey("k") && System.currentTimeMillis() < deadline) {
            Thread.sleep(10L);
        }
        assertFalse(map.containsKey("k"));
        assertNull(map.get("k"));
        // The later containsKey and get calls find the entry already gone, so no second removal
        // event is expected.
        assertEquals(List.of("add k=v", "removal k=v"), events);
    }
}
