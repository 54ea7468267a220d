/*
 * Implements the viewrpfits command. It reads every scan of an RPFITS file through RpFits and
 * prints one block per scan: header values, UT span, array configuration, group counts and
 * integration times, then one line per spectral window, source and antenna. It also holds
 * package-private helpers that genvores shares for checking -f, getting the file and building
 * usage text. Each helper parses the arguments again with the calling command's own createOptions,
 * so the two commands can describe -f differently and still share the logic.
 */
package au.jalrara.atnf;

import au.jalrara.atnf.cli.Command;
import au.jalrara.atnf.cli.CommandLineOptionsComparator;
import au.jalrara.atnf.rpfits.Antenna;
import au.jalrara.atnf.rpfits.RpFits;
import au.jalrara.atnf.rpfits.Source;
import au.jalrara.atnf.rpfits.SpectralWindow;
import au.jalrara.atnf.rpfits.tools.RPArrayConfig;
import au.jalrara.atnf.rpfits.tools.RPScan;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * The viewrpfits command: prints what an RPFITS file holds, scan by scan.
 */
public class RpfitsViewer implements Command
{
    /**
     * The option that names the input file, shared with the genvores command.
     */
    static final String FILE_OPTION = "f";

    public void execute(String[] args) throws ParseException, IOException
    {
        File file = getFile(this, args);
        // Declared outside the try so that finally can close what was opened. If the RpFits
        // constructor throws, it closes its own file and this stays null.
        RpFits rpFits = null;
        try
        {
            rpFits = new RpFits(file);
            for (RPScan scan : rpFits.getScans())
            {
                printScan(scan);
            }
        }
        catch (Exception e)
        {
            // Every failure becomes an IOException with the same message, including
            // RPFITSException for a file with no scans. RpfitsViewerTest.notRpfits expects "No
            // RPFITS scan found in notes.txt" here.
            throw new IOException(e.getMessage(), e);
        }
        finally
        {
            if (rpFits != null)
            {
                rpFits.close();
            }
        }
    }

    private void printScan(RPScan scan)
    {
        // m_num counts from 1 and m_fileName is the bare name; RpFits sets both while reading.
        System.out.println("Scan " + scan.m_num + " of " + scan.m_fileName);
        System.out.println("  Object: " + scan.getObject() + ", observer: " + scan.getObserver()
                + ", instrument: " + scan.getInstrument());
        System.out.println("  DATE: " + scan.getDateDataWritten() + ", DATE-OBS: " + scan.getDateDataGenerated());
        // A missing start or end time prints as "none" rather than failing.
        System.out.println("  Start: " + formatUT(scan.m_start) + ", end: " + formatUT(scan.m_end));
        // classify_array gives names such as 6A or SPCL1680 from the scan's antennas.
        System.out.println("  Array configuration: " + RPArrayConfig.classify_array(scan) + ", bad: " + scan.isBad());
        System.out.println("  Data groups: " + scan.m_numDataGroups + ", calibration groups: " + scan.m_numSysCals
                + ", baselines: " + scan.m_numBaselines + ", integrations: " + scan.m_integCount
                + ", flagged groups: " + scan.m_nBadFlags);
        System.out.println("  Integration time: " + scan.m_intTime + " s, baseline integration times min "
                + scan.m_minBlIntTime + ", max " + scan.m_maxBlIntTime + ", average " + scan.m_avgBlIntTime
                + ", median " + scan.m_medBlIntTime + ", total " + scan.m_totalBlIntTime);
        System.out.println("  Rest frequency: " + scan.m_restFreq + ", velocity: " + scan.m_vel1
                + " (reference " + scan.m_ivelRef + ")");
        // The window, source and antenna collections may hold null slots; only filled ones are
        // printed, each by its toString.
        for (SpectralWindow spw : scan.getSpws())
        {
            if (spw != null)
            {
                System.out.println("  " + spw);
            }
        }
        for (Source source : scan.getSources())
        {
            if (source != null)
            {
                System.out.println("  " + source);
            }
        }
        for (Antenna antenna : scan.getAntennas())
        {
            if (antenna != null)
            {
                System.out.println("  " + antenna);
            }
        }
    }

    private static String formatUT(Date date)
    {
        if (date == null)
        {
            return "none";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UT'");
        // Formatting in UTC keeps the printed UT the same whatever the JVM's default zone is.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public Options createOptions()
    {
        Options options = new Options();
        options.addOption(Option.builder(FILE_OPTION).longOpt("file").hasArg().argName("file")
                .desc("The RPFITS file to view").build());
        return options;
    }

    public String validCommand(String[] args)
    {
        return validFileCommand(this, args);
    }

    public String getCommandName()
    {
        return "viewrpfits";
    }

    public String getUsageString()
    {
        return usageString(this);
    }

    /**
     * @return an empty string when the arguments parse and name a file with -f, else a message
     */
    static String validFileCommand(Command command, String[] args)
    {
        try
        {
            // The first element, the command name, is a plain argument that DefaultParser keeps
            // rather than rejects. hasOption is true for both -f and --file.
            if (new DefaultParser().parse(command.createOptions(), args).hasOption(FILE_OPTION))
            {
                // An empty string means valid; any other text is a message for the user.
                return "";
            }
            return "No file given: name it with -f <file>.";
        }
        catch (ParseException e)
        {
            // The parser's own message is passed on, e.g. "Unrecognized option: -x" for an unknown
            // flag.
            return e.getMessage();
        }
    }

    /**
     * @return the file named with -f
     */
    static File getFile(Command command, String[] args) throws ParseException
    {
        // Without -f, getOptionValue gives null, so this relies on validFileCommand having
        // succeeded.
        return new File(new DefaultParser().parse(command.createOptions(), args).getOptionValue(FILE_OPTION));
    }

    /**
     * @return the command's usage and its options, sorted by CommandLineOptionsComparator
     */
    static String usageString(Command command)
    {
        HelpFormatter formatter = new HelpFormatter();
        formatter.setOptionComparator(new CommandLineOptionsComparator());
        StringWriter usage = new StringWriter();
        PrintWriter writer = new PrintWriter(usage);
        // Header and footer are empty, and the final true makes the formatter write the generated
        // usage line with the command name before the option list.
        formatter.printHelp(writer, Command.PRINT_WIDTH, command.getCommandName(), "", command.createOptions(),
                formatter.getLeftPadding(), formatter.getDescPadding(), "", true);
        // Flushing moves the PrintWriter's buffered text into the StringWriter before it is read.
        writer.flush();
        return usage.toString();
    }
}
