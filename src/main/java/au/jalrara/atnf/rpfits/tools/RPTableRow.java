package au.jalrara.atnf.rpfits.tools;

import java.util.ArrayList;

public class RPTableRow {

	ArrayList fields = new ArrayList(); 
	
	public void setField(int number, RPTableField rptf) {
		
		// This is an ArrayList insert, not a replace: later fields shift up, and number must not
		// exceed the current field count.
		fields.add(number, rptf);
	}
	
	public RPTableField getField(int number) {
		return (RPTableField) fields.get(number);
	}
	
	public String getValue(int index) {
		return ((RPTableField) fields.get(index)).getValue();
	}
	
    public int getType(int index) {
    	return ((RPTableField) fields.get(index)).getType();
    }
}
