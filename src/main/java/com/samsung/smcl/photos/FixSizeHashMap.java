package com.samsung.smcl.photos;

import java.util.HashMap;

/**
 * Map that keeps at most one Integer key per value of its low 7 bits; a new
 * Integer key evicts the previous one in the same slot.
 */
public class FixSizeHashMap extends HashMap {

    private int mSize = 128;
    private int[] mIndices = new int[mSize];

    FixSizeHashMap() {
    }

    @Override
    public Object put(Object key, Object value) {
        if (key instanceof Integer) {
            // The slot is the key's low 7 bits, so keys 5 and 133 share slot 5.
            int reminder = ((Integer) key).intValue() & 0x7f;
            // For an existing key the value is not replaced; the argument is returned.
            if (!containsKey(key)) {
                super.put(key, value);
                int oldKey = mIndices[reminder];
                if (oldKey != (Integer) key) {
                    remove(Integer.valueOf(oldKey));
                }
                mIndices[reminder] = (Integer) key;
            }

        } else {
            value = super.put(key, value);
        }
        return value;
    }
}
