/*
 * Converts an RPFITS file into a VOResource XML string in the same way as the PSRFITS converter.
 * It opens the file, fills a fresh template through vor-prefixed XPath queries, serialises it and
 * closes the file in a finally block. Values come from RpFits accessor methods, and the populate
 * steps wrap only XPath query errors. A separate static helper reads the first line of a file and
 * splits it into 80-character header records, ending at the END record.
 */
package au.jalrara.atnf.voresource;

import au.jalrara.atnf.rpfits.RpFits;
import au.jalrara.atnf.util.AtnfIvoaException;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class RpfitsConvert implements VoResourceGenerator
{
	
	public RpfitsConvert() {
	}
	
	public String buildVOResource(File inputFile, String overrideProjectCode) throws AtnfIvoaException
	{
	    RpFits rpFitsFile = null;
		// Any exception from the RpFits constructor, checked or not, is rewrapped with the file's
		// absolute path.
		try {
			try {
			    // create fits file object
			    rpFitsFile = new RpFits(inputFile);
			}
			catch(Exception e) {
			    throw new AtnfIvoaException("Failed to open " +
			            inputFile.getAbsolutePath() + " as a RpFits file.", e);
			}
			
			Document voResDoc = VOResourceUtil.buildTemplateVoResource();
			
			// The steps write different elements (title, instrument, publisher, date), so their
			// order does not change the output.
			populateIdentityFields(rpFitsFile, voResDoc);
			populateCollectionFields(rpFitsFile, voResDoc);
			populateCurationFields(rpFitsFile, voResDoc);
			populateContentFields(rpFitsFile, voResDoc);
			populateServiceFields(rpFitsFile, voResDoc);
			populateQualityFields(rpFitsFile, voResDoc);
						
			XMLOutputter out = new XMLOutputter();
			return out.outputString(voResDoc);
		}
		finally {
		    // close the file, clean up
		    if (rpFitsFile != null) {
		        rpFitsFile.close();
		    }
		}
	}
	
	private void populateIdentityFields(RpFits rpFits, Document voResDoc) throws AtnfIvoaException {
		try {
			String title = rpFits.getObject();
			
			XPath query = VOResourceUtil.createXpath("/vor:resource/vor:title");
			Element node = (Element) query.selectSingleNode(voResDoc);
			node.setText(title);
		} catch (JDOMException e) {
			throw new AtnfIvoaException("Failed to create query for field node.", e);
		}
	}
	
	private void populateCollectionFields(RpFits rpFits, Document voResDoc) throws AtnfIvoaException {
		try {
			// The antenna value goes into vor:instrument here, whereas the PSRFITS converter fills
			// vor:facility.
			String antenna = rpFits.getAntenna();
			
			XPath query = VOResourceUtil.createXpath("/vor:resource/vor:instrument");
			Element node = (Element) query.selectSingleNode(voResDoc);
			node.setText(antenna);			
		} catch (JDOMException e) {
			throw new AtnfIvoaException("Failed to create query for field node.", e);
		}
	}
	
	private void populateCurationFields(RpFits rpFits, Document voResDoc) throws AtnfIvoaException {
		try {
			String observer = rpFits.getObserver();

			XPath query = VOResourceUtil.createXpath("/vor:resource/vor:curation/vor:publisher");
			Element publisherNode = (Element) query.selectSingleNode(voResDoc);
			publisherNode.getAttribute("ivo-id").setValue(observer);

			// Creation date time based on file name
			Date date = rpFits.getFileNameDate();
			// The date is formatted through the shared ISO8601FORMAT, which appends the JVM
			// default zone offset.
			query = VOResourceUtil.createXpath("/vor:resource/vor:curation/vor:date");
			Element dateNode = (Element) query.selectSingleNode(voResDoc);
			dateNode.setText(ISO8601FORMAT.format(date));
			
		} catch (JDOMException e) {
			throw new AtnfIvoaException("Failed to create query for field node.", e);
		}
	}
	
	private void populateContentFields(RpFits rpFits, Document voResDoc) throws AtnfIvoaException {

	}
	
	private void populateServiceFields(RpFits rpFits, Document voResDoc) throws AtnfIvoaException {

	}
	
	private void populateQualityFields(RpFits rpFits, Document voResDoc) throws AtnfIvoaException {

	}
	
	/**
	 * Reads the file up to its first line terminator and returns that text as CRLF-terminated
	 * 80-character records, stopping after the END record; an empty file raises EOFException,
	 * which the IOException catch rewraps.
	 */
	public static String fetchPrimaryHDUHeaderAsString(File file) throws AtnfIvoaException {
        String head = "";
        try {
            RandomAccessFile raFile = new RandomAccessFile(file.getCanonicalFile(), "r");
            try {
                head = raFile.readLine();
                if (head == null) {
                    throw new EOFException("The file is empty.");
                }
            } finally {
                raFile.close();
            }
        } catch (FileNotFoundException e) {
            throw new AtnfIvoaException("File not found. " + file.getAbsolutePath(), e);
        } catch (IOException e) {
            throw new AtnfIvoaException("Unable to read the file. " + file.getAbsolutePath(), e);
        }
     
       	// turn 1 line into many lines
       	String header = "";
       	// i counts the characters still in head; for example, a 250-character head yields records
       	// at 0, 80 and 160, and the last 10 characters are dropped because fewer than 80 remain.
       	for (int i = head.length(); i >= 80; i -= 80) {
       	    // get line from head
       	    String line = head.substring(0, 80);
       	    header += line + "\r\n";
       	    // and strip from head
       	    head = head.substring(80);
       	    // if this is the end line in the header overwrite counter to finish
       	    if (line.trim().equalsIgnoreCase("END")) {
       	        // Setting i to 0 makes the decrement take it below 80, so the loop exits right
       	        // after the END record is appended.
       	        i = 0;
       	    }
       	}
	    
	    return header;
	}
}
