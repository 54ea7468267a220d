/*
 * Implements the genvores command. It reads the file named by -f, checks whether the primary
 * header text contains RPFITS to choose a generator, and prints the VOResource XML that generator
 * builds. Parsing, validation and usage text go through static helpers in RpfitsViewer, which use
 * the same f option name.
 */
package au.jalrara.atnf;

import au.jalrara.atnf.cli.Command;
import au.jalrara.atnf.util.AtnfIvoaException;
import au.jalrara.atnf.voresource.PsrfitsConvert;
import au.jalrara.atnf.voresource.RpfitsConvert;
import au.jalrara.atnf.voresource.VoResourceGenerator;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * The genvores command: prints a VOResource record for a PSRFITS or RPFITS file.
 */
public class FitsConverter implements Command
{
    /**
     * A primary header that names RPFITS goes to RpfitsConvert, any other to PsrfitsConvert.
     */
    public void execute(String[] args) throws ParseException, IOException
    {
        // getFile does not check that -f is present, and without it the File constructor gets
        // null, so validCommand must pass first, as RpfitsViewerTest.run checks.
        File file = RpfitsViewer.getFile(this, args);
        try
        {
            // PSRFITS is the default and only a header mentioning RPFITS replaces it.
            VoResourceGenerator generator = new PsrfitsConvert();
            if (RpfitsConvert.fetchPrimaryHDUHeaderAsString(file).contains("RPFITS"))
            {
                generator = new RpfitsConvert();
            }
            System.out.println(generator.buildVOResource(file, null));
        }
        catch (AtnfIvoaException e)
        {
            // Only AtnfIvoaException is wrapped here, so unchecked exceptions pass through
            // unchanged; FitsConverterTest relies on this for the IllegalArgumentException raised
            // for an RPFITS file name without a date.
            throw new IOException(e.getMessage(), e);
        }
    }

    public Options createOptions()
    {
        Options options = new Options();
        options.addOption(Option.builder(RpfitsViewer.FILE_OPTION).longOpt("file").hasArg().argName("file")
                .desc("The PSRFITS or RPFITS file to describe").build());
        return options;
    }

    public String validCommand(String[] args)
    {
        return RpfitsViewer.validFileCommand(this, args);
    }

    public String getCommandName()
    {
        return "genvores";
    }

    public String getUsageString()
    {
        return RpfitsViewer.usageString(this);
    }
}
