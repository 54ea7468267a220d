/*
 * Builds a URL query string: the constructor writes the first pair after a leading question mark,
 * and each add appends an ampersand and then another encoded pair.
 */
package au.jalrara.atnf.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryString {
    
    private String query = "?";

    public QueryString(final String name, final String value) throws UnsupportedEncodingException {
        encode(name, value);
    }

    public void add(final String name, final String value) throws UnsupportedEncodingException {
        query += "&";
        encode(name, value);
    }

    private void encode(final String name, final String value) throws UnsupportedEncodingException {
        // Name and value are both URL-encoded as UTF-8, so a space becomes a plus sign.
        query += URLEncoder.encode(name, "UTF-8");
        query += "=";
        query += URLEncoder.encode(value, "UTF-8");
    }
    
    @Override
    public String toString() {
        return query;
    }
    
}
