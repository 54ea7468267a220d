/*
 * Supplies the two pieces both converters share: XPath queries bound to the VOResource namespace,
 * and a freshly parsed template document.
 */
package au.jalrara.atnf.voresource;

import au.jalrara.atnf.util.AtnfIvoaException;

import java.io.File;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class VOResourceUtil
{
    public static XPath createXpath(String xpath) throws JDOMException {
        XPath query = XPath.newInstance(xpath);
        // Every query path uses the vor prefix, so template elements must be in this namespace for
        // any selection to match.
        query.addNamespace( "vor", "http://www.ivoa.net/xml/VOResource/v1.0" );
        return query;
    }
    
    public static Document buildTemplateVoResource() throws AtnfIvoaException {
		SAXBuilder sb = new SAXBuilder();
		// do not resolve external entities
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document voResDoc = null;
		try {
			// The template path is resolved against the process working directory, so conversion
			// fails when started from elsewhere.
			voResDoc = sb.build(new File("voresource-template.xml"));
		} catch (JDOMException e1) {
			throw  new AtnfIvoaException("Failed to create base voresource document.", e1);
		} catch (IOException e1) {
			throw  new AtnfIvoaException("Failed to create base voresource document.", e1);
		}
		return voResDoc;    	
    }
}
