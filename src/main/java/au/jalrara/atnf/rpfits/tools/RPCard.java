/*
 * Splits one fixed-format header card into key, value and comment. The key is the first eight
 * characters, and the value starts at index 9, or at index 8 for HISTORY. Text after the last '/'
 * becomes the comment.
 */
package au.jalrara.atnf.rpfits.tools;

/**
 * Parses a line of the rpfits format. There is no validation yet, but it should
 * be added
 */
public class RPCard {
    String key;

    String value;

    String line;

    String comment;

    public RPCard() {

    }

    public RPCard(String str) {
        line = str;
       	comment ="";
        // A line shorter than 8 characters, or 9 for non-HISTORY keys, makes substring throw.
        key = str.substring(0,8).trim();
        if (key.equals("HISTORY")){
            value = str.substring(8).trim();
        } else {
            value = str.substring(9).trim();
        }
        int cPos = value.lastIndexOf('/');
        // A '/' at index 0 stays in the value, because cPos must be above 0.
        if (cPos >0){
            String valuePart = value.substring(0,cPos).trim();
            comment = value.substring(cPos + 1).trim();
            value = valuePart;
        }
        if (value.startsWith("'")){
        // Every quote, even one inside the text, becomes a space before trimming, so 'ABC' gives
        // ABC.
        value = value.replace('\'',' ').trim();      	
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public int getIntValue() throws Exception {
        return Integer.parseInt(value);
    }

    public float getFloatValue() throws Exception {
        return Float.parseFloat(value);
    }
        public void setValue(String value) {
        this.value = value;
    }

}// class
