/*
 * Checks that QueryString form-encodes each name and value before joining them.
 */
package au.jalrara.atnf.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QueryStringTest
{
    @Test
    public void encodesPairs() throws Exception
    {
        QueryString query = new QueryString("a b", "x&y");
        query.add("name", "caf\u00e9=1");

        // Spaces become +, & and = are percent-escaped, é becomes its two UTF-8 bytes, and the
        // pairs follow ? joined by &.
        assertEquals("?a+b=x%26y&name=caf%C3%A9%3D1", query.toString());
    }
}
