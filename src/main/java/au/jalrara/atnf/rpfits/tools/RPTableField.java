/*
 * Holds one table cell as the text cut from a line plus a type tag. The typed getters check the
 * tag and then parse the text again on each call.
 */
package au.jalrara.atnf.rpfits.tools;

public class RPTableField {

    public static final int TYINT  = 1 ;
    public static final int TYFLOAT = 2;
    public static final int TYDOUBLE = 3;
    public static final int TYSTRING = 4;
    String value;
    int type;
    
    public RPTableField(String value, int type){
        this.value = value;
        this.type = type;
    }
    /**
     * Accepts TYFLOAT as well as TYDOUBLE, so float columns are read through here. An empty or
     * non-numeric value throws NumberFormatException.
     */
    public double getDouble() throws Exception{
        if (type != TYDOUBLE && type != TYFLOAT){
            throw new Exception ("Wrong type requested, must be double");
        } else {
            return Double.parseDouble(value);
        }
    }
    
    /**
     * Only TYINT fields pass, and Integer.parseInt rejects a value such as "3.0".
     */
    public int getInt() throws Exception{
        if (type != TYINT){
            throw new Exception("Wrong type requested, must be int");
        }
        return Integer.parseInt(value);
    }
    
    public String getString() throws Exception{
        if (type != TYSTRING){
            throw new Exception("Wrong type requested, must be string");
        }
        return value;
    }
    
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
}
