/*
 * Checks every field of each nested type class of the app's R and of the library R against the
 * packaged resources. The entry name, with dots turned into underscores as R field names write
 * them, must match the field name, and the type name must match the class name. Ids the resources
 * cannot resolve are skipped, and styleable is left out because its fields hold attribute arrays
 * and indexes.
 */
package com.alvatia.parmentclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Each R field whose resource is packaged resolves to a resource of the same name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyPackagedResourceHasTheIdOfItsRField() throws Exception {
        // The minimum counts make sure real resources were checked, not a run where nothing
        // resolved.
        assertTrue(check(R.class) > 100);
        assertTrue(check(com.dorvelio.commonjar.R.class) > 5);
    }

    private int check(Class<?> r) throws IllegalAccessException {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int resolved = 0;
        for (Class<?> type : r.getClasses()) {
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field f : type.getFields()) {
                String name;
                try {
                    name = res.getResourceEntryName(f.getInt(null));
                } catch (Resources.NotFoundException e) {
                    continue;
                }
                assertEquals(type.getSimpleName() + "." + f.getName(), f.getName(), name.replace('.', '_'));
                assertEquals(type.getSimpleName(), res.getResourceTypeName(f.getInt(null)));
                resolved++;
            }
        }
        return resolved;
    }
}
