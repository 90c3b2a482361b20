/*
 * Exercises ReflectionUtil in both directions: filling Item beans from parsed JSON maps, whether
 * from Gson or org.json, and turning a bean back into form pairs. Item inherits id from Base, so
 * filling must reach superclass fields. Its fields cover string, int, long, boolean, an untyped
 * Object and a nested list of beans.
 */
package com.tormevex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReflectionUtilTest {

    public static class Base {
        Long id;
    }

    public static class Item extends Base {
        private String title;
        /**
         * The -1 default lets the test tell a field that was left untouched from one that was set
         * to zero.
         */
        private int count = -1;
        private long time;
        private boolean top;
        private Object target;
        private List<Item> children;
        private String code;
    }

    /**
     * The second element has an empty-string count and a null title, and the third has only an id;
     * code is a number in the JSON but a String on the bean.
     */
    private static final String JSON = "{\"datas\":[{\"id\":12,\"title\":\"第一课\",\"count\":3,\"time\":1500000000000,"
            + "\"top\":true,\"target\":{\"id\":5,\"name\":\"x\"},\"children\":[{\"id\":13,\"title\":\"c\"}],\"code\":7},"
            + "{\"id\":14,\"count\":\"\",\"title\":null},{\"id\":15}],\"total\":3}";

    @Test
    public void fillsBeansFromGsonMap() {
        // Gson parses every JSON number in an untyped map as a Double, so id 12 and time
        // 1500000000000 arrive as doubles and must be narrowed to Long and long.
        Map map = new Gson().fromJson(JSON, HashMap.class);
        List<Item> items = ReflectionUtil.fillMapByReflect(Item.class, map);

        assertEquals(3, items.size());
        Item first = items.get(0);
        assertEquals(Long.valueOf(12), first.id);
        assertEquals("第一课", first.title);
        assertEquals(3, first.count);
        assertEquals(1500000000000L, first.time);
        assertTrue(first.top);
        // A field typed Object receives the nested map as it is, not a bean.
        assertEquals("x", ((Map) first.target).get("name"));
        assertEquals(Long.valueOf(13), first.children.get(0).id);
        // A number placed into a String field is expected without a decimal part, even though Gson
        // supplied a Double.
        assertEquals("7", first.code);
        // a blank number leaves the field as it was
        assertEquals(-1, items.get(1).count);
        assertNull(items.get(1).title);

        // An empty map yields an empty list rather than null.
        assertTrue(ReflectionUtil.fillMapByReflect(Item.class, new HashMap()).isEmpty());
    }

    @Test
    public void fillsListsFromJsonObjectAndOneObject() throws Exception {
        // Given a JSONObject, the result is a map in which array values become lists of Item and
        // other values stay as they are, such as total's Integer 3.
        Map map = ReflectionUtil.fillMapByReflect(Item.class, new JSONObject(JSON));
        List<Item> items = (List<Item>) map.get("datas");
        assertEquals(Long.valueOf(15), items.get(2).id);
        assertEquals(3, map.get("total"));

        // An id given as 2.0 must still end up as Long 2.
        Map data = new Gson().fromJson("{\"id\":2.0,\"title\":\"t\"}", HashMap.class);
        Item item = ReflectionUtil.fillObjectByReflect(Item.class, data);
        assertEquals(Long.valueOf(2), item.id);
        assertEquals("t", item.title);
    }

    @Test
    public void postDataHasNonNullFields() {
        Item item = new Item();
        item.id = 9L;
        item.title = "听力";
        Map<String, String> pairs = new HashMap<String, String>();
        for (NameValuePair pair : ReflectionUtil.getPostUrlDataByReflect(item)) {
            pairs.put(pair.getName(), pair.getValue());
        }
        assertEquals("9", pairs.get("id"));
        assertEquals("听力", pairs.get("title"));
        // Primitive fields are always sent, so count's default -1 appears, while null object
        // fields such as target are left out.
        assertEquals("-1", pairs.get("count"));
        assertTrue(!pairs.containsKey("target"));
    }
}
