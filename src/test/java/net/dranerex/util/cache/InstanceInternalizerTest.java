/*
 * Checks that InstanceInternalizer returns the first instance it saw, even when a later argument
 * is an equal but distinct String.
 */
package net.dranerex.util.cache;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class InstanceInternalizerTest {

    @Test
    public void returnsTheFirstInstanceForEqualArguments() {
        InstanceInternalizer<String> internalizer = InstanceInternalizer.create();
        String first = new String("x");
        assertSame(first, internalizer.evaluate(first));
        assertSame(first, internalizer.evaluate(new String("x")));
    }
}
