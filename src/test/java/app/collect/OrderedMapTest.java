package app.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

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
        assertEquals(5, map.put("k5", 500));
        assertEquals(8, map.removeKey("k8"));
        assertNull(map.removeKey("absent"));
        BaseHashMap.BaseIterator<String, Integer> it = map.iterator();
        while (it.hasNext()) {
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
        expected.add(3, "k5=500");
        assertEquals(expected, walk(map));
        assertEquals(expected.size(), map.size());
        for (int i = 0; i < 40; i++) {
            Integer v = map.get("k" + i);
            assertEquals(i % 2 == 0 && i != 8 ? Integer.valueOf(i) : i == 5 ? Integer.valueOf(500) : null, v);
        }
    }
}
