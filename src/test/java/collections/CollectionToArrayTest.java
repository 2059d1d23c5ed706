/*
 * Checks that the collection helpers keep the Collection.toArray contract for a plain copy, a
 * roomy target array and a tight one.
 */
package collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Kotlin collection helpers give callers the arrays Collection.toArray promises. */
@RunWith(RobolectricTestRunner.class)
public class CollectionToArrayTest {

    @Test
    public void copiesTheElementsAndMarksTheEndOfARoomierArray() {
        List<String> names = Arrays.asList("ann", "bob");
        assertArrayEquals(new Object[] {"ann", "bob"}, CollectionToArrayKt.toArray(names));

        String[] roomy = {"x", "x", "x", "x"};
        // A target array that is big enough is filled and returned as the very same object.
        assertSame(roomy, CollectionToArrayKt.toArrayInto(names, roomy));
        // The slot just after the last element is set to null and later slots are left alone, so
        // index 3 keeps "x".
        assertArrayEquals(new String[] {"ann", "bob", null, "x"}, roomy);

        String[] tight = new String[1];
        // A target of length 1 is too small for two names, so a new array of exact size comes
        // back.
        assertArrayEquals(new String[] {"ann", "bob"}, CollectionToArrayKt.toArrayInto(names, tight));
        // An empty collection still nulls index 0 of the array it is given.
        assertNull(CollectionToArrayKt.toArrayInto(new ArrayList<String>(), new String[] {"z"})[0]);
    }
}
