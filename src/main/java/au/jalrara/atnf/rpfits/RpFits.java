package au.jalrara.atnf.rpfits;

import au.jalrara.atnf.rpfits.tools.RPArrayConfig;
import au.jalrara.atnf.rpfits.tools.RPFile;
import au.jalrara.atnf.rpfits.tools.RPScan;
import au.jalrara.atnf.util.RPFITSException;

import java.io.File;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An RPFITS file with all of its scans read in, numbered from 1.
 */
public class RpFits {

    private static final Logger LOG = LoggerFactory.getLogger(RpFits.class);

    private final File m_file;
    private final RPFile m_rpFile;
    private final List<RPScan> m_scans = new ArrayList<RPScan>();

    /**
     * Reads every scan of the file until none is left.
     * 
     * @throws RPFITSException
     *             if the file holds no scan at all
     * @throws Exception
     *             if the file cannot be opened or a scan cannot be read
     */
    public RpFits(File file) throws Exception {
        m_file = file;
        m_rpFile = new RPFile(file);
        try {
            RPScan scan;
            while ((scan = RPScan.readScan(m_rpFile)) != null) {
                scan.m_num = m_scans.size() + 1;
                scan.m_fileName = file.getName();
                m_scans.add(scan);
            }
            if (m_scans.isEmpty()) {
                throw new RPFITSException("No RPFITS scan found in " + file.getName());
            }
        } catch (Exception e) {
            close();
            throw e;
        }
    }

    public List<RPScan> getScans() {
        return m_scans;
    }

    public String getObject() {
        return m_scans.get(0).getObject();
    }

    public String getObserver() {
        return m_scans.get(0).getObserver();
    }

    /**
     * @return the array configuration of the first scan, such as "6A"
     */
    public String getAntenna() {
        return RPArrayConfig.classify_array(m_scans.get(0));
    }

    /**
     * @return the UT date and time that the file name starts with, as yyyy-MM-dd_HHmm
     * @throws IllegalArgumentException
     *             if the name does not start with such a date
     */
    public Date getFileNameDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HHmm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        Date date = format.parse(m_file.getName(), new ParsePosition(0));
        if (date == null) {
            throw new IllegalArgumentException("The file name " + m_file.getName()
                    + " does not start with a date and time as yyyy-MM-dd_HHmm.");
        }
        return date;
    }

    public void close() {
        try {
            m_rpFile.close();
        } catch (IOException e) {
            LOG.error("Could not close RPFITS file.", e);
        }
    }
}
