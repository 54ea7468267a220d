package au.jalrara.atnf.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides methods to convert astronomy Right Ascension angle
 * and Declination angles.
 */
public class AstroConversion {
    private static Logger logger = LoggerFactory.getLogger(AstroConversion.class);

    /**
     * The number of decimal places for quantity seconds.
     */
    private static final int SECONDS_NUM_DECIMALS = 3;

    /**
     * The number of milliseconds in a second.
     */
    public static final int MILLISECONDS_IN_A_SECOND = 1000;

    /**
     * Number of seconds in a minute.
     */
    public static final BigDecimal SECONDS_IN_MINUTE = new BigDecimal("60.000");

    /**
     * Number of minutes in an hour.
     */
    private static final BigDecimal MINUTES_IN_HOUR = new BigDecimal("60.000");

    /**
     * The number of minutes in a degree.
     */
    public static final BigDecimal MINUTES_IN_DEGREE = new BigDecimal("60.000");

    /**
     * Number of seconds in a degree.
     */
    public static final BigDecimal SECONDS_IN_DEGREE = new BigDecimal("3600.000");

    /**
     * The number of decimal places for calculations.
     */
    public static final int NUM_FRACTION_DIGITS = 10;

    /**
     * The multiplying factor to convert hour-minute-second minutes value
     * to decimal degrees.
     */
    public static final BigDecimal HMS_MINUTES_TO_DEGREES_FACTOR = new BigDecimal(4);

    private static NumberFormat wholePartAngleFormat = new DecimalFormat("00");

    private static NumberFormat secondsPartAngleFormat = new DecimalFormat("00.000");

    /**
     * Convert a Modified Julian Date(start of observation) to Epoch time.
     *
     * @param sttImjd The whole number part of modified Julian Date.
     *
     * @param sstSmjd The decimal part of modified Julian Date expressed as seconds.
     *
     * @return The Epoch time.
     *
     * @throws IllegalArgumentException When a blank modified Julian Date is given.
     */
    public static long convertMJDToEpochTime(final String sttImjd, final String sstSmjd) throws IllegalArgumentException {
        // Both parts must be present, and Long.valueOf still throws NumberFormatException for text
        // that is not a whole number, such as "51544.5".
        if (StringUtils.isBlank(sttImjd) || StringUtils.isBlank(sstSmjd)) {
            logger.error("Can not convert a blank modified Julian Date to Epoch time. STTIMJD: " + sttImjd + " SSTSMJD: " + sstSmjd);
            throw new IllegalArgumentException("Can not convert a blank modified Julian Date to Epoch time. STTIMJD: " + sttImjd + " SSTSMJD: " + sstSmjd);
        }
        // deleteWhitespace also removes inner spaces, so "51 544" parses as 51544.
        final long sttImjdLong = Long.valueOf(StringUtils.deleteWhitespace(sttImjd));
        final long sstSmjdLong = Long.valueOf(StringUtils.deleteWhitespace(sstSmjd));
        return convertMJDToEpochTime(sttImjdLong, sstSmjdLong);
    }

    /**
     * Convert a Modified Julian Date(start of observation) to Epoch time.
     *
     * @param sttImjd The whole number part of modified Julian Date.
     *
     * @param sstSmjd The decimal part of modified Julian Date expressed as seconds.
     *
     * @return The Epoch time.
     */
    public static long convertMJDToEpochTime(final long sttImjd, final long sstSmjd) {

        // A whole MJD plus 2400000.5 leaves a half-day fraction, which lands on 00:00 UTC of that
        // day. For example, 51544 gives 946684800000, which is 2000-01-01.
        final long observationEpochImjd = julianDateToGregorianDate(modifiedJulianDateToJulianDate(sttImjd)).getTimeInMillis();
        // Seconds into the day become milliseconds, so 3600 adds 3600000.
        final long observationEpochSmjd = sstSmjd * MILLISECONDS_IN_A_SECOND;

        return observationEpochImjd + observationEpochSmjd;
    }

    /**
     * Convert a Modified Julian Date(start of observation) to Epoch time.
     *
     * @param modifiedJulianDate The Modified Julian Date.
     *
     * @return The Epoch time.
     *
     * @throws IllegalArgumentException When a blank modified Julian Date is given.
     */
    public static long convertMJDToEpochTime(final String modifiedJulianDate) throws IllegalArgumentException {
        if (StringUtils.isBlank(modifiedJulianDate)) {
            logger.error("Can not convert a blank modified Julian Date to Epoch time.");
            throw new IllegalArgumentException("Can not convert a blank modified Julian Date to Epoch time.");
        }
        // Unlike the two-part form, this one accepts a fractional MJD: "51544.5" gives 2000-01-01
        // 12:00 UTC.
        final double modifiedJulianDateLong = Double.valueOf(StringUtils.deleteWhitespace(modifiedJulianDate));
        return julianDateToGregorianDate(modifiedJulianDateToJulianDate(modifiedJulianDateLong)).getTimeInMillis();
    }

    /**
     * Convert a Modified Julian Date(start of observation) to Epoch time.
     *
     * @param modifiedJulianDate The Modified Julian Date.
     *
     * @return The Epoch time.
     */
    public static long convertMJDToEpochTime(final Double modifiedJulianDate) {
        // A null Double fails on unboxing with NullPointerException.
        return julianDateToGregorianDate(modifiedJulianDateToJulianDate(modifiedJulianDate)).getTimeInMillis();
    }

    /**
     * Converts a Modified Julian Date to a Julian Date.
     *
     * @param modifiedJulianDate The Modified Julian Date.
     *
     * @return The Julian Date.
     */
    public static double modifiedJulianDateToJulianDate(final double modifiedJulianDate) {
        // For example, MJD 51544.5 gives JD 2451545.0.
        return modifiedJulianDate + 2400000.5;
    }

    /**
     * Converts a Julian Date to a Gregorian Date. The Gregorian date retuned will
     * be UTC
     *
     * @param julianDate The Julian Date to be converted
     *
     * @return The Gregorian date corresponding to the given julianDate
     *         in UTC.
     */
    public static Calendar julianDateToGregorianDate(final double julianDate) {
        // The cast truncates toward zero, and the integer arithmetic below assumes a positive day
        // number.
        int jd = (int) julianDate;
        // Going through the double's printed form keeps the fraction as written, so JD 2451545.1
        // gives exactly 0.1 rather than the double's binary expansion.
        BigDecimal fractionalPart = getFractionalPart(new BigDecimal(String.valueOf(julianDate)));

        // This turns the day number into a calendar date, and every division truncates. For
        // example, JD 2451545 gives year 2000, month 1, day 1.
        jd = jd + 68569;
        int n = 4 * jd / 146097;
        jd = jd - (146097 * n + 3) / 4;
        int i = 4000 * (jd + 1) / 1461001;
        jd = jd - 1461 * i / 4 + 31;
        int j = 80 * jd / 2447;
        int day = jd - 2447 * j / 80;
        jd = j / 11;
        int month = j + 2 - 12 * jd;
        int year = 100 * (n - 49) + i + jd;

        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

        calendar.set(Calendar.YEAR, year);
        // Calendar months count from zero.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        // A Julian day begins at noon, so the whole day maps to 12:00 UTC and the fraction is
        // added from there.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        BigDecimal millisecondsInADay = new BigDecimal("86400000");
        // The fraction is below one day, so the product stays under 86400000 and fits an int;
        // anything below a millisecond is dropped.
        calendar.add(Calendar.MILLISECOND, fractionalPart.multiply(millisecondsInADay).intValue());

        return calendar;
    }

    /**
     * Returns the fractional part of a decimal number.
     *
     * @param val The number.
     *
     * @return The Fractional part of the decimal number.
     */
    private static BigDecimal getFractionalPart(final BigDecimal val) {
        // intValue truncates toward zero, so a negative value gives a negative fraction.
        return val.subtract(new BigDecimal(val.intValue()));
    }

    /**
     * Convert a right ascension angle to decimal minutes.
     *
     * @param raAngle The Right Ascension angle.
     *
     * @return The Right Ascension as decimal minutes.
     *
     * @throws IllegalArgumentException when invalid um angle is passed in.
     */
    public static BigDecimal convertToDecimalMinutes(final String raAngle) throws IllegalArgumentException {
        if (StringUtils.isBlank(raAngle)) {
            logger.error("Can not convert a blank right ascension value to decimal minutes.");
            throw new IllegalArgumentException("Can not convert a blank right ascension value to decimal minutes.");
        }
        final String raAngleString = StringUtils.deleteWhitespace(raAngle);
        final int expectedNumParts = 3;
        // The input needs exactly three colon-separated parts, such as "01:30:30.5"; hours and
        // minutes must be whole numbers for parseInt.
        final String[] parts = raAngleString.split(":");
        if (parts.length != expectedNumParts) {
            throw new IllegalArgumentException("Invalid right ascension of " + raAngleString);
        }

        // For example, "01:30:30" gives 60 + 30 = 90 whole minutes.
        final int minutes = Integer.parseInt(parts[0]) * MINUTES_IN_HOUR.intValue() + Integer.parseInt(parts[1]);

        final BigDecimal secPart = new BigDecimal(parts[2]);

        // Seconds become minutes at 10 decimals, rounded half-up: 30/60 adds 0.5000000000, so the
        // result is 90.5000000000.
        return new BigDecimal(minutes).add(secPart.divide(SECONDS_IN_MINUTE, NUM_FRACTION_DIGITS, RoundingMode.HALF_UP));
    }

    /**
     * Convert a right ascension angle to decimal degrees.
     *
     * @param raAngle The Right Ascension angle.
     *
     * @return The Right Ascension as decimal degrees.
     *
     * @throws IllegalArgumentException when a blank or invalid angle is passed in.
     */
    public static BigDecimal convertHMSToDecimalDegrees(final String raAngle) throws IllegalArgumentException {
        if (StringUtils.isBlank(raAngle)) {
            logger.error("Can not convert a blank right ascension value to decimal degrees.");
            throw new IllegalArgumentException("Can not convert a blank right ascension value to decimal degrees.");
        }
        String raAngleString = StringUtils.deleteWhitespace(raAngle);
        BigDecimal decimalHmsMinutes = convertToDecimalMinutes(raAngleString);
        // One minute of right ascension is a quarter of a degree. The result keeps the 10-decimal
        // scale of the minutes, so "01:30:30" gives 22.6250000000.
        return decimalHmsMinutes.divide(HMS_MINUTES_TO_DEGREES_FACTOR, RoundingMode.HALF_DOWN);
    }


    /**
     * Convert a declination angle to decimal degrees.
     * 
     * @param decAngle The declination angle.
     * 
     * @return The declination as decimal degrees.
     * 
     * @throws IllegalArgumentException when invalid um angle is passed in.
     */
    public static BigDecimal convertToDecimalDegrees(final String decAngle) throws IllegalArgumentException {
        if (StringUtils.isBlank(decAngle)) {
            logger.error("Can not convert a blank declination value to decimal degrees.");
            throw new IllegalArgumentException("Can not convert a blank declination value to decimal degrees.");
        }
        final String decAngleString = StringUtils.deleteWhitespace(decAngle);
        final int expectedNumParts = 3;
        final String[] parts = decAngleString.split(":");
        if (parts.length != expectedNumParts) {
            throw new IllegalArgumentException("Invalid declination of " + decAngleString);
        }
        /* Handle explicit positive signs for Java's parser. */
        if (parts[0].startsWith("+")) {
            /* Drop the plus sign.*/
            parts[0] = parts[0].substring(1);
        }
        final int degrees = Integer.parseInt(parts[0]);
        BigDecimal minPart = new BigDecimal(parts[1]);
        BigDecimal secPart = new BigDecimal(parts[2]);
        // The sign is tested on the text, not the parsed int, so "-00:30:00" still comes out
        // negative: parseInt gives 0, but the minutes become -0.5.
        if (parts[0].startsWith("-")) {
            final BigDecimal minusOne = new BigDecimal("-1");
            minPart = minPart.multiply(minusOne);
            secPart = secPart.multiply(minusOne);
        }
        // For example, "-10:30:36" gives -10 - 30/60 - 36/3600 = -10.5100000000.
        return new BigDecimal(degrees).add(minPart.divide(MINUTES_IN_DEGREE, NUM_FRACTION_DIGITS, RoundingMode.HALF_UP)).add(
            secPart.divide(SECONDS_IN_DEGREE, NUM_FRACTION_DIGITS, RoundingMode.HALF_UP));
    }

    /**
     * Converts from decimal minutes to hours-minutes-seconds format.
     * 
     * @param decimalMinutes The value we are converting.
     * 
     * @return The supplied value as hours-minutes-seconds.
     * 
     * @throws IllegalArgumentException If the supplied value is < 0.
     */
    public static String convertFromDecimalMinutes(final double decimalMinutes) throws IllegalArgumentException {
        StringBuffer result = new StringBuffer();

        BigDecimal minutes = new BigDecimal(decimalMinutes);

        // Zero is allowed and gives "00:00:00.000".
        if (minutes.signum() == -1) {
            throw new IllegalArgumentException("Negative value of minutes supplied as " + minutes);
        }
        // The value is rounded to the thousandth of a second shown before it is split, so 59.9996
        // seconds carry into the minutes and hours rather than showing as 60.000. Rounding the
        // division up keeps a whole minute from falling just below itself.
        minutes = minutes.multiply(SECONDS_IN_MINUTE).setScale(SECONDS_NUM_DECIMALS, RoundingMode.HALF_EVEN)
            .divide(SECONDS_IN_MINUTE, NUM_FRACTION_DIGITS, RoundingMode.UP);

        /* Find the number of hours displayed.*/
        BigDecimal wholeHours = new BigDecimal(minutes.divide(MINUTES_IN_HOUR, RoundingMode.FLOOR).intValue());
        // The pattern 00 pads to two digits, and hours of 100 or more print in full.
        result.append(wholePartAngleFormat.format(wholeHours));

        result.append(":"); // Add divider.

        /* Find the number of minutes displayed.*/
        BigDecimal remainder = minutes.subtract(wholeHours.multiply(MINUTES_IN_HOUR));
        // The remainder is below 60 here, so intValue gives whole minutes from 0 to 59.
        BigDecimal wholeMinutes = new BigDecimal(remainder.intValue());
        result.append(wholePartAngleFormat.format(wholeMinutes));

        result.append(":"); // Add divider.

        remainder = remainder.subtract(wholeMinutes);
        // For example, 90.5 minutes gives "01:30:30.000".
        BigDecimal seconds = remainder.multiply(SECONDS_IN_MINUTE);
        result.append(secondsPartAngleFormat.format(seconds));

        return result.toString();
    }

    /**
     * Converts from decimal degrees to degrees-minutes-seconds format.
     * 
     * @param decimalDegrees The value we are converting.
     * 
     * @return The supplied value as degrees-minutes-seconds.
     */
    public static String convertFromDecimalDegrees(final double decimalDegrees) {
        StringBuffer result = new StringBuffer();

        // Rounded to the thousandth of a second shown before it is split, as in
        // convertFromDecimalMinutes, so that seconds carry into the minutes and degrees.
        BigDecimal degrees = new BigDecimal(decimalDegrees).multiply(SECONDS_IN_DEGREE)
            .setScale(SECONDS_NUM_DECIMALS, RoundingMode.HALF_UP).divide(SECONDS_IN_DEGREE, NUM_FRACTION_DIGITS, RoundingMode.UP);
        boolean isNegativeZero = false;

        /* Find the number of degrees displayed.*/
        BigDecimal wholeDegrees = new BigDecimal(degrees.intValue());
        // intValue truncates toward zero, so -0.5 degrees gives 0 whole degrees and would lose its
        // sign; this flag puts the minus back.
        if (degrees.signum() == -1 && wholeDegrees.equals(new BigDecimal(0))) {
            isNegativeZero = true;
        }

        result.append(wholePartAngleFormat.format(wholeDegrees));

        result.append(":"); // Add divider.

        /* Find the number of minutes displayed.*/
        BigDecimal remainder = degrees.subtract(wholeDegrees).abs();
        // abs() keeps the sign on the degrees part only.
        remainder = remainder.multiply(MINUTES_IN_DEGREE);
        BigDecimal wholeMinutes = new BigDecimal(remainder.intValue());
        result.append(wholePartAngleFormat.format(wholeMinutes));

        result.append(":"); // Add divider.

        remainder = remainder.subtract(wholeMinutes);
        // Seconds are rounded half-up to three places before DecimalFormat sees them. For example,
        // -0.5 gives "-00:30:00.000" and -10.5 gives "-10:30:00.000".
        BigDecimal seconds = remainder.multiply(SECONDS_IN_MINUTE).setScale(SECONDS_NUM_DECIMALS, RoundingMode.HALF_UP);
        result.append(secondsPartAngleFormat.format(seconds));

        return (isNegativeZero ? "-" : "") + result.toString();
    }

    /**
     * This formats degrees to Hours, minutes and seconds.
     *
     * @param decimalDegrees The angle in degrees
     *
     * @return The Hours, minutes and seconds.
     */
    public static String convertDecimalDegreesToHms(final double decimalDegrees) throws IllegalArgumentException {
        /* Formatting RA values */
        BigDecimal degrees = new BigDecimal(decimalDegrees);
        // Degrees times 4 gives minutes of time, and negative degrees throw
        // IllegalArgumentException in convertFromDecimalMinutes. For example, 22.625 gives
        // "01:30:30.000".
        BigDecimal minutes = degrees.multiply(HMS_MINUTES_TO_DEGREES_FACTOR);
        return AstroConversion.convertFromDecimalMinutes(minutes.doubleValue());
    }

}
