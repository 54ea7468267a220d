/*
 * Holds one row's fields in a list addressed by position, giving each field's value and type by
 * index.
 */
package au.jalrara.atnf.rpfits.tools;

import java.util.ArrayList;

public class RPTableRow {

	ArrayList<RPTableField> fields = new ArrayList<RPTableField>(); 
	
	public void setField(int number, RPTableField rptf) {
		
		// Inserts rather than replaces: later fields shift up, and a number above the current size
		// throws.
		fields.add(number, rptf);
	}
	
	public RPTableField getField(int number) {
		return fields.get(number);
	}
	
	public String getValue(int index) {
		return fields.get(index).getValue();
	}
	
    public int getType(int index) {
    	return fields.get(index).getType();
    }
}
