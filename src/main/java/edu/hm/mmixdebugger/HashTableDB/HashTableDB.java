/*
 * Stores rows of objects by field position behind a cursor, currentRow, which getField and
 * setField use. Declare fields with addField before creating rows, because createNewRow sizes each
 * row to the current field count and makes that row current. searchRow and searchIntFloorField
 * move the cursor. Indexed fields keep a value-to-row map, which setField updates.
 */
package edu.hm.mmixdebugger.HashTableDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class HashTableDB {
	private List<HashTableDBField> fields = null;
	private List<ArrayList<Object>> data = null;
	private int currentRow = 0;
	private int rows = 0;
	
	public HashTableDB() {
		fields = new ArrayList<HashTableDBField>();
		data = new ArrayList<ArrayList<Object>>();
	}
	
	/**
	 * Returns the field count, which is one above the new field's position.
	 */
	public int addField(final String name, boolean hasIndex) {	
		HashMap index = null;

		if(hasIndex) {
			index = new HashMap();
		}
		final HashTableDBField newField = new HashTableDBField(name, index);
		fields.add(newField);
		return fields.size();
	}

	/**
	 * Returns the new row count; the new row's position is one less.
	 */
	public int createNewRow() {
		data.add(new ArrayList<Object>());

		for(int i=0; i<fields.size(); i++) {
			data.get(rows).add(null);
		}

		currentRow = rows;
		rows++;
		return rows;
	}

	/**
	 * An unindexed field prints an error and returns false; a miss leaves the cursor unchanged.
	 */
	public boolean searchRow(int index, Object pattern) {		
		if(!fields.get(index).hasIndex()) {
			System.out.println("Error: No Index on this Field!");
			return false;
		}

		Integer rowIndex = null;
		if((rowIndex = fields.get(index).getIndex(pattern)) != null) {
			currentRow = rowIndex.intValue();
		}
		
		if(rowIndex != null) {
			return true; 
		} else {
			return false;
		}
		
		
	}

	/**
	 * Binary search that assumes column index holds Integers in ascending order. The cursor ends
	 * on an exact match or on the last row below pattern: with 10, 20, 30, pattern 25 gives row 1
	 * and pattern 5 gives row 0. Returns true every time.
	 */
	public boolean searchIntFloorField(int index, int pattern) {
		
		int unten = 0;
		int oben = data.size();
		int i = oben/2;
		
		
		while(i<oben) {
			ArrayList<Object> row = data.get(i);	
			int current = ((Integer)row.get(index)).intValue();
			
			if(unten == oben){
				break;
			}
			if(i == unten){
				break;
			}
			
			if(current<pattern){
				unten = i;
				i = (unten + oben)/2;
				if(i==unten) i++;
			}
			else if(current<=pattern){
				currentRow = i;
				return true;
			}
			else{
				oben = i;
				i = (unten + oben)/2;
			}
		}
	
		if(i==oben) i--;
		currentRow = i;
		return true;
	}
	
	/**
	 * Returns null in every case, including the two guarded errors.
	 */
	public Object setField(int index, Object fieldData) {
		if(rows==0) {
			System.out.println("no current Row!");
			return null;
		}
		
		if(index>=fields.size()) {
			System.out.println("index out of bounds!");
			return null;
		}
		
		final Object old = data.get(currentRow).set(index, fieldData);
	
		if(fields.get(index).hasIndex()) {
			// The old value leaves the index where it still leads to this row.
			fields.get(index).removeIndex(old, currentRow);
			fields.get(index).addIndex(fieldData, currentRow);
		}
		return null;
	}
	
	public Object getField(int index) {
		return data.get(currentRow).get(index);
	}
	
	@Override
	public String toString() {
		String output = "HashTableDB with " +fields.size()+ " Fields:\n";
		
		for(int i=0; i<rows; i++) {

			int c = 0;
			for(ListIterator<HashTableDBField> f = fields.listIterator(); f.hasNext();) {
				output += "Record " +i+ ": "+f.next()+": "+data.get(i).get(c++)+"\n";
			}
		}

		return output;		
	}
	
}
