package au.jalrara.atnf.cli;

import java.util.Comparator;

import org.apache.commons.cli.Option;

/**
 * Implements a {@link Comparator} to allow the options to be displayed in a suitable order.
 * 
 * 
 */
public class CommandLineOptionsComparator implements Comparator<Option>
{

    /**
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Option o1, Option o2)
    {
        // Sorts options alphabetically by description, ignoring case, rather than by flag name.
        return o1.getDescription().compareToIgnoreCase(o2.getDescription());
        
    }
}
