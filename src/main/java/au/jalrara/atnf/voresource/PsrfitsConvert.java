/*
 * Converts a PSRFITS file into a VOResource XML string by opening it, filling a freshly parsed
 * template and serialising the result. buildVOResource opens the file, then runs the populate
 * steps in turn. Each step reads a header key or the primary HDU comments and writes the value
 * into one element or attribute, found by a vor-prefixed XPath. Read, date-parse and query
 * failures are rewrapped as AtnfIvoaException with a short message, and the file is closed in a
 * finally block whether or not conversion succeeds.
 */
package au.jalrara.atnf.voresource;

import au.jalrara.atnf.ivoatools.PsrFitsFile;
import au.jalrara.atnf.util.AtnfIvoaException;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nom.tam.fits.FitsException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class PsrfitsConvert implements VoResourceGenerator
{
    /**
     * The opened file is shared by every populate step, so it must stay open until serialisation
     * ends; the outer finally closes it only after outputString returns or an exception escapes.
     */
    public String buildVOResource(File inputFile, String overrideProjectCode) throws AtnfIvoaException
    {
        // Starts null so the finally block can tell whether the open succeeded, and skips close
        // when it did not.
        PsrFitsFile psrFitsFile = null;
        
        try
        {
            try
            {
                // create fits file object
                psrFitsFile = new PsrFitsFile(inputFile);
            }
            catch (IOException ioe)
            {
                // Both open failures keep the cause and the absolute path, and the message tells a
                // plain I/O failure apart from a readable file that is not valid FITS.
                throw new AtnfIvoaException("Failed to open " + inputFile.getAbsolutePath()
                        + " file.", ioe);
            }
            catch (FitsException fe)
            {
                throw new AtnfIvoaException("Failed to open " + inputFile.getAbsolutePath()
                        + " as a PsrFits file.", fe);
            }
            
            // A fresh template is parsed on each call, so these edits never carry over between
            // conversions.
            Document voResDoc = VOResourceUtil.buildTemplateVoResource();
            
            // Each step writes a different element, so the order only decides which failure is
            // reported first when several fields are bad.
            populateIdentityFields(psrFitsFile, voResDoc);
            populateCurationFields(psrFitsFile, voResDoc);
            populateServiceFields(psrFitsFile, voResDoc);
            populateCollectionFields(psrFitsFile, voResDoc);
            populateDataQualityFields(psrFitsFile, voResDoc);
            populateContentFields(psrFitsFile, voResDoc);
            
            // The default outputter format is used, so the string keeps the template's own
            // whitespace.
            XMLOutputter out = new XMLOutputter();
            return out.outputString(voResDoc);
        }
        finally
        {
            if(psrFitsFile!=null)
                psrFitsFile.close();
        }
    }

    private void populateIdentityFields(PsrFitsFile psrFitsFile,
            Document voResDoc) throws AtnfIvoaException
    {
        String title;
        try
        {
            // The SRC_NAME value becomes the title; the template must already hold a vor:title
            // element, since the selected node is used without a null check.
            title = psrFitsFile.getStringValueForKey(PsrFitsFile.PsrFitsKey.SRC_NAME);
            
            XPath query = VOResourceUtil.createXpath("/vor:resource/vor:title");
            Element node = (Element) query.selectSingleNode(voResDoc);
            node.setText(title);
        }
        catch (FitsException e)
        {
            throw new AtnfIvoaException("Failed to read field.", e);
        }
        catch (IOException e)
        {
            throw new AtnfIvoaException("Failed to read field.", e);
        }
        catch (JDOMException e)
        {
            throw new AtnfIvoaException("Failed to create query for field node.", e);
        }
    }

    private void populateCurationFields(PsrFitsFile psrFitsFile,
            Document voResDoc) throws AtnfIvoaException
    {
        try
        {
            String observer = psrFitsFile.getStringValueForKey(PsrFitsFile.PsrFitsKey.OBSERVER);
            XPath query = VOResourceUtil.createXpath("/vor:resource/vor:curation/vor:publisher");
            Element node = (Element) query.selectSingleNode(voResDoc);
            // Only the ivo-id attribute of the existing publisher element is replaced, so the
            // template must define that attribute.
            node.getAttribute("ivo-id").setValue(observer);
            
            String dateStr = psrFitsFile.getStringValueForKey(PsrFitsFile.PsrFitsKey.DATE);
            // DATE is parsed with no zone, so it is read in the JVM default zone and written back
            // with that zone's offset; text after the seconds is ignored, and a value missing any
            // field throws ParseException.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateStr);
            query = VOResourceUtil.createXpath("/vor:resource/vor:curation/vor:date");
            Element dateNode = (Element) query.selectSingleNode(voResDoc);
            dateNode.setText(ISO8601FORMAT.format(date));
            
            // The HDRVER value is copied as is into the curation version.
            String headerVersion = psrFitsFile.getStringValueForKey(PsrFitsFile.PsrFitsKey.HDRVER);
            query = VOResourceUtil.createXpath("/vor:resource/vor:curation/vor:version");
            Element versionNode = (Element) query.selectSingleNode(voResDoc);
            versionNode.setText(headerVersion);
        }
        catch (FitsException e)
        {
            throw new AtnfIvoaException("Failed to read field.", e);
        }
        catch (IOException e)
        {
            throw new AtnfIvoaException("Failed to read field.", e);
        }
        catch (JDOMException e)
        {
            throw new AtnfIvoaException("Failed to create query for field node.", e);
        }
        catch (ParseException e)
        {
            throw new AtnfIvoaException("Failed to parse creation date.", e);
        }
    }

    private void populateServiceFields(PsrFitsFile psrFitsFile,
            Document voResDoc) throws AtnfIvoaException
    {

    }

    private void populateCollectionFields(PsrFitsFile psrFitsFile,
            Document voResDoc) throws AtnfIvoaException
    {
        try
        {
            // The TELESCOP value becomes the vor:facility text.
            String facility = psrFitsFile.getStringValueForKey(PsrFitsFile.PsrFitsKey.TELESCOP);
            XPath query = VOResourceUtil.createXpath("/vor:resource/vor:facility");
            Element node = (Element) query.selectSingleNode(voResDoc);
            node.setText(facility);
        }
        catch (FitsException e)
        {
            throw new AtnfIvoaException("Failed to read field.", e);
        }
        catch (IOException e)
        {
            throw new AtnfIvoaException("Failed to read field.", e);
        }
        catch (JDOMException e)
        {
            throw new AtnfIvoaException("Failed to create query for field node.", e);
        }
    }

    private void populateDataQualityFields(PsrFitsFile psrFitsFile,
            Document voResDoc) throws AtnfIvoaException
    {

    }

    private void populateContentFields(PsrFitsFile psrFitsFile, Document voResDoc)
            throws AtnfIvoaException
    {
        try
        {
            // The comment text gathered from the primary HDU becomes the content description.
            String description = psrFitsFile.getHDUComments(PsrFitsFile.PsrFitsTable.PRIMARY);
            XPath query = VOResourceUtil.createXpath("/vor:resource/vor:content/vor:description");
            Element node = (Element) query.selectSingleNode(voResDoc);
            node.setText(description);
        }
        catch (FitsException e)
        {
            throw new AtnfIvoaException("Failed to read field.", e);
        }
        catch (IOException e)
        {
            throw new AtnfIvoaException("Failed to read field.", e);
        }
        catch (JDOMException e)
        {
            throw new AtnfIvoaException("Failed to create query for field node.", e);
        }
    }
}
