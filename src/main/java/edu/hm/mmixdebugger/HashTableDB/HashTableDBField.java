/*
 * Holds one field's name and, when indexed, a map from stored value to row number; a null map
 * marks the field unindexed.
 */
package edu.hm.mmixdebugger.HashTableDB;

import java.util.HashMap;

public class HashTableDBField {
	
	private String name = null;
	private HashMap index = null;
	
	public HashTableDBField(String name, HashMap index){
		this.name = name;
		this.index = index;
	}
	
	/**
	 * A value held by several rows maps to the row set last.
	 */
	public void addIndex(final Object key, final int dataKey){	
		index.put(key, new Integer(dataKey));	
	}
	
	/**
	 * Removes the key only while it still maps to dataKey.
	 */
	public void removeIndex(final Object key, final int dataKey){	
		index.remove(key, new Integer(dataKey));	
	}
	
	public boolean hasIndex(){	
		if(index != null){
			return true;
		}else{
			return false;
		}
		
	}
	
	public Integer getIndex(Object key){
		return (Integer)index.get(key);
	}
	
	@Override
	public String toString() {
		return "HashTableDBField /"+((name!=null) ? name : "unnamed")+"/"+((index!=null) ? " (indexed)" : "");
					
	}
	
}
