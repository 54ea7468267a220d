/*
 * Declares the contract for turning an observation file into a VOResource XML string, plus a
 * shared timestamp format.
 */
package au.jalrara.atnf.voresource;

import au.jalrara.atnf.util.AtnfIvoaException;

import java.io.File;
import java.text.SimpleDateFormat;

public interface VoResourceGenerator
{
    /**
     * Z writes the zone as a numeric offset such as +1000.
     */
    public static final SimpleDateFormat ISO8601FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    public String buildVOResource(File inputFile, String overrideProjectCode)
            throws AtnfIvoaException;

}
