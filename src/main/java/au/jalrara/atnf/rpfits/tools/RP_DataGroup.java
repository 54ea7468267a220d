package au.jalrara.atnf.rpfits.tools;

/**
 * Base of the data groups of a scan, holding the group parameters that every kind of group has.
 */
public class RP_DataGroup {

    /** u, v and w coordinates of the group. */
    float u, v, w;

    /** Baseline code, 256 * ant1 + ant2, or -1 for a calibration group. */
    float baseline;
}
