package au.jalrara.atnf.rpfits;

import java.util.Date;

/**
 * Summary of one scan of an RPFITS file: its counts, times and frequencies. RPScan fills it while
 * reading and compares one scan with another through these fields.
 */
public class Scan {

    /** Scan number within its file, counted from 1. */
    public int m_num;
    public String m_fileName;
    public int m_numBaselines;
    public int m_numDataGroups;
    /** Number of calibration (syscal) groups. */
    public int m_numSysCals;
    /** Number of distinct integration times among the data groups. */
    public int m_integCount;
    /** Number of flagged data groups, which are counted and dropped. */
    public int m_nBadFlags;
    public int m_ivelRef;
    /** Integration time in seconds. */
    public float m_intTime;
    public float m_minBlIntTime;
    public float m_maxBlIntTime;
    public float m_avgBlIntTime;
    public float m_medBlIntTime;
    public float m_totalBlIntTime;
    public float m_restFreq;
    public float m_vel1;
    /** UT of the earliest and the latest group. */
    public Date m_start;
    public Date m_end;
}
