/*
 * Reads the command name from the first argument, builds the matching Command, has it check the
 * arguments and then run, and ends the JVM with a status code. Properties are loaded first and set
 * APPLICATION_NAME. The status is 0 on success or for an unknown command, 1 when the arguments
 * fail the check, and 2 when execute throws.
 */
package au.jalrara.atnf.cli;

import au.jalrara.atnf.FitsConverter;
import au.jalrara.atnf.RpfitsViewer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AtnfTools
{
    private static final Logger LOG = LoggerFactory.getLogger(AtnfTools.class);
    private static final String PROPERTIES_FILENAME = "/application.properties";

    /**
     * Not final, because loadProperties overwrites it; it stays empty if the properties cannot be
     * read.
     */
    private static String APPLICATION_NAME = "";
    
    /**
     * Main method, entry into the command line tool.
     * 
     * @param args
     *            The command line arguments from the user
     */
    public static void main(String[] args)
    {
        AtnfTools.loadProperties();

        Command command = constructCommand(args);
        if (command != null)
        {
            String error = command.validCommand(args);
            // Only an empty string counts as valid, so a null result also takes the error branch
            // and exits with status 1.
            if (error != null && error.isEmpty())
            {
                try
                {
                    command.execute(args);

                    System.exit(0);
                }
                catch (Exception e)
                {
                    LOG.error(e.getMessage());
                    e.printStackTrace();

                    System.out.println("Error: " + e.getMessage());
                    
                    // The usage text is printed after the error so the user sees how to call the
                    // command.
                    System.out.println(command.getUsageString());
                    
                    System.exit(2);
                }
            }
            else
            {
                System.out.println("Error: " + error);
                
                System.out.println(command.getUsageString());

                System.exit(1);
            }
        }
        else
        {
            // Holds a space so the message still reads sensibly when no arguments were given.
            String commandName = " ";
            if (args.length > 0)
            {
                commandName = args[0];
            }

            System.out.println("Invalid Command:" + commandName);
            
            System.exit(0);
        }
    }

    /**
     * Creates a command based on the first string in the array
     * 
     * @param args
     *            The arguments to extract the command name
     * 
     * @return A new Command or null
     */
    private static Command constructCommand(String[] args)
    {
        String commandName = "";
        Command command = null;
        if (args.length > 0)
        {
            commandName = args[0];
        }

        // Matching is exact and case-sensitive, and "viewrpfits" and "genvores" are the only names
        // accepted; any other name returns null.
        if ("viewrpfits".equals(commandName))
        {
            command = new RpfitsViewer();
        }
        else if ("genvores".equals(commandName))
        {
            command = new FitsConverter();
        }
        
        return command;
    }

    private static void loadProperties()
    {
        Properties props = new Properties();
        try (InputStream is = AtnfTools.class.getResourceAsStream(PROPERTIES_FILENAME))
        {
            props.load(is);

            // Yields null if the file has no application.name entry.
            APPLICATION_NAME = props.getProperty("application.name");
        }
        catch (IOException e)
        {
            LOG.error("Could not load properties file: " + PROPERTIES_FILENAME, e);
        }
    }

}
