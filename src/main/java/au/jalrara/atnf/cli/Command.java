package au.jalrara.atnf.cli;

import java.io.IOException;

import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * 
 * Defines the methods for the ATNFTools command-line utility.
 * Every command module in the tool must implement this interface.
 * 
 *
 */
public interface Command
{
    /**
     * The printing width on the console
     */
    int PRINT_WIDTH = 80;

    /**
     * Executes a command defined in @see Command, given the command line parameters
     * 
     * @param args Parameters
     * @throws ParseException          An exception while parsing the command
     * @throws IOException             An IO exception on reading or writing files
     */
    void execute(String[] args) throws ParseException, IOException;

    /**
     * Creates the options (flags) used on the command line.
     * 
     * @return An Apache Commons CLI Options object
     */
    Options createOptions();

    /**
     * Checks if the command given at the command line is valid i.e. the relevant flags for the command are present
     * 
     * @param args The command line parameters
     * 
     * @return An empty string if valid, otherwise a string explanation of why not to the user
     */
    String validCommand(String[] args);
    
    /**
     * Gets the name of the command
     * 
     * @return The name of the command
     */
    String getCommandName();
    
    /**
     * Gets a usage string describing how to use the command
     * 
     * @return A usage string
     */
    String getUsageString();

  
}
