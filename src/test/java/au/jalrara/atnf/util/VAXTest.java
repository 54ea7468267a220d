/*
 * Checks reading VAX-format floats and ints from byte arrays at given byte offsets.
 */
package au.jalrara.atnf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class VAXTest
{
    @Test
    public void floats()
    {
        byte[] bytes = { (byte) 0xC0, 0x40, 0, 0, 0, (byte) 0xC1, 0, 0, 0, 0, 0, 0 };

        assertEquals(1.5f, VAX._float(bytes), 0f);
        // Offsets count bytes, so 4 and 8 read the second and third four-byte values.
        assertEquals(-2.0f, VAX._float(bytes, 4), 0f);
        assertEquals(0f, VAX._float(bytes, 8), 0f);
        // An array too short for one whole float gives null.
        assertNull(VAX._floats(new byte[3]));
    }

    @Test
    public void ints()
    {
        byte[] bytes = { 1, 2, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

        assertEquals(513, VAX._int(bytes, 0));
        // Four 0xFF bytes read as -1, so ints come back signed.
        assertEquals(-1, VAX._int(bytes, 4));
    }
}
