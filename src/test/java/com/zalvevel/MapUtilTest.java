/*
 * Checks the conversion rules of MapUtil and ArrayUtil. Bridge numbers come out as doubles, nulls
 * survive toMap but not toJSONObject, and toWritableMap empties the map it is given and skips
 * value types it has no branch for. Each test builds its input by hand and checks the converted
 * form, including a full round trip through JSON and plain arrays.
 */
package com.zalvevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MapUtil and ArrayUtil, which turn JavaScript's config and payloads into Java and back. */
@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {

    @Test
    @SuppressWarnings("unchecked")
    public void nestedMapsInArraysGoThroughJsonAndBackWithNumbersAsDoubles() throws Exception {
        WritableNativeMap entry = new WritableNativeMap();
        // putInt(3) is read back as the double 3.0, both by toJSONArray and by
        // toArray(ReadableArray).
        entry.putInt("count", 3);
        WritableNativeArray tags = new WritableNativeArray();
        tags.pushString("a");
        entry.putArray("tags", tags);
        WritableNativeArray array = new WritableNativeArray();
        array.pushMap(entry);
        array.pushBoolean(true);

        JSONArray json = ArrayUtil.toJSONArray(array);
        assertEquals(3.0, json.getJSONObject(0).get("count"));

        Object[] plain = ArrayUtil.toArray(json);
        Map<String, Object> map = (Map<String, Object>) plain[0];
        assertEquals(3.0, map.get("count"));
        // The nested bridge array becomes a plain Object[], compared by contents.
        assertArrayEquals(new Object[]{"a"}, (Object[]) map.get("tags"));
        assertEquals(true, plain[1]);
        // Going back to a bridge array and then to JSON again gives the same text, so the round
        // trip loses nothing.
        assertEquals(json.toString(), ArrayUtil.toJSONArray(ArrayUtil.toWritableArray(plain)).toString());

        Map<String, Object> fromBridge = (Map<String, Object>) ArrayUtil.toArray(array)[0];
        assertEquals(3.0, fromBridge.get("count"));
        assertArrayEquals(new Object[]{"a"}, (Object[]) fromBridge.get("tags"));
    }

    @Test
    public void nullIsKeptByToMapAndDroppedByToJSONObject() throws Exception {
        WritableNativeMap readable = new WritableNativeMap();
        readable.putNull("gone");
        readable.putString("name", "x");

        Map<String, Object> map = MapUtil.toMap(readable);
        // toMap keeps the key and gives it a null value.
        assertTrue(map.containsKey("gone"));
        assertNull(map.get("gone"));

        JSONObject json = MapUtil.toJSONObject(readable);
        assertFalse(json.has("gone"));
        assertEquals("x", json.getString("name"));
    }

    @Test
    public void toWritableMapEmptiesItsInput() {
        Map<String, Object> inner = new HashMap<>();
        inner.put("n", 1);
        Map<String, Object> map = new HashMap<>();
        map.put("inner", inner);
        map.put("list", new Object[]{2.5, "b"});
        // A Long matches no branch of the conversion and is left out of the result.
        map.put("skipped", 7L);

        WritableMap writable = MapUtil.toWritableMap(map);
        // The input map is emptied by the conversion, so callers must not reuse it afterwards.
        assertTrue(map.isEmpty());
        // The Integer 1 is read with getDouble as 1.0.
        assertEquals(1.0, writable.getMap("inner").getDouble("n"), 0);
        WritableArray list = (WritableArray) writable.getArray("list");
        assertEquals("b", list.getString(1));
        assertFalse(((WritableNativeMap) writable).containsKey("skipped"));
    }
}
