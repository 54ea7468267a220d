package au.jalrara.atnf.rpfits.tools;

public class RP_Table {

	
	String header;
	
	String name;

    RPTableRow[] rows;
    
    String format;
    
    int numRows;
    int maxRows;
    
    public RP_Table(){
    	
    }
    
    public RP_Table(String name, int maxRows){
    	this.maxRows = maxRows;
    	this.name = name;
    	// There is one extra slot because addRow fills from index 1; index 0 can only be filled
    	// through setRow.
    	rows = new RPTableRow [maxRows+1];
    	
    }
	  
    public void readRow(String rowId) throws Exception  {
    	
    }
	  
	  public  RPTableField getField(int row, int fieldNumber){
		 
		  return rows[row].getField(fieldNumber);
	  }
	  
	  public void setField(int row, int fieldNumber, RPTableField rptf){
		  rows[row].setField(fieldNumber, rptf);
	  }
  
	  public void setRow(int rowNumber, RPTableRow rptr){
		  if(rows[rowNumber] == null) {
		   // Only a previously empty slot is counted, so replacing a row leaves numRows unchanged.
		   numRows++;
		  }
		  rows[rowNumber] = rptr;
	  }
  
	  public RPTableRow getRow(int rowNumber){
		  return rows[rowNumber];
	  }

	  public void addRow(RPTableRow rptr) throws Exception{
		  
		  if(numRows == maxRows){
			  throw new Exception("Too many rows.");
		  }
		  // Each row takes the first empty slot from index 1, so the first added row lands at index 1
		  // and a row stored by setRow is not overwritten.
		  int index = 1;
		  while (rows[index] != null) {
			  index++;
		  }
		  numRows++;
		  rows[index] = rptr;
	  }
  
	  /**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * @param format the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * @return the header
	 */
	public String getHeader() {
		return header;
	}

	/**
	 * @param header the header to set
	 */
	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the rows
	 */
	public RPTableRow[] getRows() {
		return rows;
	}

	/**
	 * @param rows the rows to set
	 */
	public void setRows(RPTableRow[] rows) {
		this.rows = rows;
	}

}
