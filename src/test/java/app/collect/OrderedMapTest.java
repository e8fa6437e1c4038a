/*
 * Exercises OrderedMap and BaseHashMap, hash maps whose iterators support remove. The first test
 * grows an OrderedMap started at 2 to 40 keys, then checks that overwriting keeps a key's place,
 * that removal works, and that iteration follows insertion order. The second checks that removing
 * during iteration neither skips nor repeats an entry, including a key that wrapped from the last
 * slot to slot 0.
 */
package app.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class OrderedMapTest {
    private static List<String> walk(OrderedMap<String, Integer> map) {
        List<String> seen = new ArrayList<>();
        for (BaseHashMap.BaseEntry<String, Integer> e : map) {
            seen.add(e.key + "=" + e.value);
        }
        return seen;
    }

    @Test
    void keepsInsertionOrderThroughPutRemoveAndIteratorRemove() {
        OrderedMap<String, Integer> map = new OrderedMap<>(2);
        for (int i = 0; i < 40; i++) {
            map.put("k" + i, i);
        }
        // put returns the old value, 5, and k5 keeps its original place.
        assertEquals(5, map.put("k5", 500));
        assertEquals(8, map.removeKey("k8"));
        assertNull(map.removeKey("absent"));
        BaseHashMap.BaseIterator<String, Integer> it = map.iterator();
        while (it.hasNext()) {
            // Removes every odd value; 500 is even, so k5 stays.
            if (it.next().value % 2 == 1) {
                it.remove();
            }
        }
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 40; i += 2) {
            if (i != 8) {
                expected.add("k" + i + "=" + (i == 5 ? 500 : i));
            }
        }
        // The loop skipped the odd 5, so k5=500 goes back at its insertion place: after k0, k2,
        // k4, index 3.
        expected.add(3, "k5=500");
        assertEquals(expected, walk(map));
        assertEquals(expected.size(), map.size());
        for (int i = 0; i < 40; i++) {
            Integer v = map.get("k" + i);
            // Even keys other than 8 hold their own number, k5 holds 500, and every other key is
            // gone.
            assertEquals(i % 2 == 0 && i != 8 ? Integer.valueOf(i) : i == 5 ? Integer.valueOf(500) : null, v);
        }
    }

    @Test
    void iteratorRemoveVisitsEachEntryOnce() {
        // 99 and 66 share the last slot as home, so 66 wraps around to slot 0.
        BaseHashMap<Integer, Integer> example = new BaseHashMap<>();
        example.put(99, 1);
        example.put(66, 2);
        List<Integer> seen = new ArrayList<>();
        BaseHashMap.BaseIterator<Integer, Integer> it = example.iterator();
        while (it.hasNext()) {
            int key = it.next().key;
            seen.add(key);
            if (key == 99) {
                it.remove();
            }
        }
        // A plain BaseHashMap's order is not asserted, only that each key appears once.
        seen.sort(null);
        assertEquals(List.of(66, 99), seen);
        assertEquals(2, example.get(66));

        // A fixed seed makes the 500 trials repeatable; keys below 1000 may repeat, so a map can
        // hold fewer than 20.
        Random random = new Random(7);
        for (int trial = 0; trial < 500; trial++) {
            BaseHashMap<Integer, Integer> map = trial % 2 == 0 ? new BaseHashMap<>() : new OrderedMap<>();
            for (int i = 0; i < 20; i++) {
                map.put(random.nextInt(1000), i);
            }
            int before = map.size();
            List<Integer> visited = new ArrayList<>();
            List<Integer> kept = new ArrayList<>();
            BaseHashMap.BaseIterator<Integer, Integer> walk = map.iterator();
            while (walk.hasNext()) {
                int key = walk.next().key;
                visited.add(key);
                if (random.nextBoolean()) {
                    walk.remove();
                } else {
                    kept.add(key);
                }
            }
            // Every entry present before the walk is visited exactly once, whatever earlier
            // entries were removed.
            assertEquals(before, visited.stream().distinct().count());
            assertEquals(before, visited.size());
            assertEquals(kept.size(), map.size());
            for (int key : kept) {
                assertNotNull(map.get(key));
            }
        }
    }
}
