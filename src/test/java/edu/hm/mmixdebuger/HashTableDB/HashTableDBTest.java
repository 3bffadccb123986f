/*
 * Checks HashTableDB with three fields, two of them indexed, and three rows of strings.
 */
package edu.hm.mmixdebuger.HashTableDB;

import edu.hm.mmixdebugger.HashTableDB.HashTableDB;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class HashTableDBTest {

	private HashTableDB db;
	
	/**
	 * setField writes into the row that createNewRow just made current, so row n holds dataN1 to
	 * dataN3.
	 */
	@Before
	public void setUp() {
		db = new HashTableDB();
		db.addField("feld1", true);
		db.addField("feld2", true);
		db.addField(null, false);
		
		db.createNewRow();
		db.setField(0, "data11");
		db.setField(1, "data12");
		db.setField(2, "data13");

		db.createNewRow();
		db.setField(0, "data21");
		db.setField(1, "data22");
		db.setField(2, "data23");
		
		db.createNewRow();
		db.setField(0, "data31");
		db.setField(1, "data32");
		db.setField(2, "data33");
	}

	/**
	 * Finding "data22" in indexed field 1 moves the cursor to row 1, so field 0 reads "data21".
	 */
	@Test
	public void testHashTableDB() {
		Assert.assertTrue(db.searchRow(1, "data22"));	
		Assert.assertEquals("data21", db.getField(0));		
	}
	
	/**
	 * toString prints one line per field per row, marks the indexed fields and shows the
	 * null-named field as unnamed.
	 */
	@Test
	public void testCreateDB() {

		String result = "HashTableDB with 3 Fields:\nRecord 0: HashTableDBField /feld1/ (indexed): data11\nRecord 0: HashTableDBField /feld2/ (indexed): data12\nRecord 0: HashTableDBField /unnamed/: data13\nRecord 1: HashTableDBField /feld1/ (indexed): data21\nRecord 1: HashTableDBField /feld2/ (indexed): data22\nRecord 1: HashTableDBField /unnamed/: data23\nRecord 2: HashTableDBField /feld1/ (indexed): data31\nRecord 2: HashTableDBField /feld2/ (indexed): data32\nRecord 2: HashTableDBField /unnamed/: data33\n";
		Assert.assertEquals(result, db.toString());
	}


}
