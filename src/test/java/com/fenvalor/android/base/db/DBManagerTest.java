/*
 * Checks DBManager's contact table against the Robolectric application. Rows go in through add as
 * maps with the name under key1 and the number under key2. They come back from query as maps of
 * _id, name and number, each value a string. Each test closes the database at its end.
 */
package com.fenvalor.android.base.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private final DBManager db = new DBManager(RuntimeEnvironment.getApplication());

    private static Map<String, Object> contact(String name, String number) {
        Map<String, Object> map = new HashMap<>();
        map.put("key1", name);
        map.put("key2", number);
        return map;
    }

    @Test
    public void addsDeletesAndQueriesContacts() {
        db.add(Arrays.asList(contact("Ann", "111"), contact("Bob", "222")));
        // deleteOldContact finds its row by the name stored under key, not under add's key1.
        db.deleteOldContact(Map.of("key", "Bob"));

        List<Map<String, Object>> rows = db.query();
        // Ann's _id of "1" holds only if the table starts empty in this test; Bob's row is gone
        // after the delete.
        assertEquals(List.of(Map.of("_id", "1", "name", "Ann", "number", "111")), rows);
        db.closeDB();
    }

    @Test
    public void updateNumberGivesTheNamedContactTheNewNumber() {
        db.add(Arrays.asList(contact("Ann", "111"), contact("Bob", "222")));
        // "key" names the contact, as deleteOldContact reads it; "key2" is the number, as in add
        db.updateNumber(Map.of("key", "Ann", "key2", "333"));

        List<Map<String, Object>> rows = db.query();
        // Rows come back in the order they were added: Ann at index 0 now has 333, and Bob at
        // index 1 keeps 222.
        assertEquals("333", rows.get(0).get("number"));
        assertEquals("222", rows.get(1).get("number"));
        db.closeDB();
    }
}
