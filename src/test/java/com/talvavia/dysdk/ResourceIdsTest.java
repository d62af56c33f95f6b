/*
 * Checks every field of each nested R class against the id the runtime resources resolve for the
 * same type and name, and collects the names whose ids differ. It also counts how many names of
 * each type resolve. A type that resolves none keeps the 0 from the first put, so the final check
 * requires at least one shipped resource in each of the six listed types.
 */
package com.talvavia.dysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Build check: the packaged resources carry R.java's ids, and the kinds the code uses are shipped.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void packagedResourcesHaveRJavasIds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> wrong = new ArrayList<>();
        TreeMap<String, Integer> shipped = new TreeMap<>();
        for (Class<?> type : R.class.getDeclaredClasses()) {
            String typeName = type.getSimpleName();
            shipped.put(typeName, 0);
            for (Field field : type.getFields()) {
                // getIdentifier returns 0 for a name with no packaged resource. Such names are
                // neither counted nor compared.
                int id = context.getResources().getIdentifier(field.getName(), typeName, context.getPackageName());
                if (id != 0) {
                    shipped.merge(typeName, 1, Integer::sum);
                    if (id != field.getInt(null)) {
                        wrong.add(typeName + "/" + field.getName());
                    }
                }
            }
        }
        // Comparing with an empty list makes a failure print every mismatched type/name pair.
        assertEquals(new ArrayList<String>(), wrong);
        for (String used : Arrays.asList("layout", "string", "id", "style", "drawable", "xml")) {
            // The message includes the whole map, so a failure shows every type's count.
            assertTrue(used + " " + shipped, shipped.get(used) > 0);
        }
    }
}
