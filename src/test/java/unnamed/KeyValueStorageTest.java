package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telnolin.android.internal.utils.storage.IntegerStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyValueStorageTest {

    @Test
    public void storedValueIsReadBackAndNegativeRefusedWhereTheKeyForbidsIt() {
        Context context = RuntimeEnvironment.getApplication();
        IntegerStorageKey key = StorageKey.newInstance("test_count", 7, StorageKey.MUST_NOT_BE_NEGATIVE);
        assertEquals(Integer.valueOf(7), key.get(context));
        assertTrue(key.set(context, 3));
        assertFalse(key.set(context, -1));
        assertEquals(Integer.valueOf(3), key.get(context));
    }
}
