/*
 * Checks conversions between colon-separated sexagesimal strings and decimal values, and from
 * Modified Julian Date to milliseconds since the Unix epoch.
 */
package au.jalrara.atnf.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class AstroConversionTest
{
    @Test
    public void rightAscensionAndDeclination()
    {
        // 01:30:30 is 1 + 30/60 + 30/3600 = 1.508333 hours, and times 15 that gives 22.625
        // degrees, returned to ten decimal places.
        assertEquals(new BigDecimal("22.6250000000"), AstroConversion.convertHMSToDecimalDegrees("01:30:30"));
        // The minus sign covers the whole value: 10 + 30/60 + 36/3600 = 10.51, negated.
        assertEquals(new BigDecimal("-10.5100000000"), AstroConversion.convertToDecimalDegrees("-10:30:36"));
        assertEquals("01:30:30.000", AstroConversion.convertDecimalDegreesToHms(22.625));
        assertEquals("-10:30:36.000", AstroConversion.convertFromDecimalDegrees(-10.51));
        // The sign is kept even when the whole part is zero.
        assertEquals("-00:30:00.000", AstroConversion.convertFromDecimalDegrees(-0.5));
        // Seconds that round up to a whole minute carry into the minutes, and on into the hours.
        assertEquals("00:20:00.000", AstroConversion.convertFromDecimalDegrees(0.3333333333));
        assertEquals("02:00:00.000", AstroConversion.convertFromDecimalMinutes(119.99999999));
    }

    @Test
    public void modifiedJulianDateToEpochTime()
    {
        // The second argument adds seconds, so 3600 adds 3600000 ms.
        assertEquals(946684800000L + 3600000L, AstroConversion.convertMJDToEpochTime("51544", "3600"));
        // The .5 fraction adds half a day, 43200000 ms, to the day's start.
        assertEquals(946728000000L, AstroConversion.convertMJDToEpochTime("51544.5"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void blankInput()
    {
        // Blank input throws rather than reading as zero.
        AstroConversion.convertHMSToDecimalDegrees("  ");
    }
}
