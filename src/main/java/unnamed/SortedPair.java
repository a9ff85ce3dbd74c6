/*
 * Pair of string keys that is also a Comparator, ordering pairs by primary key and then by
 * secondary key when the primaries are equal, using String.compareTo; a null key throws
 * NullPointerException.
 */
package unnamed;

import java.util.Comparator;

public final class SortedPair implements Comparator {
	//一级排序
	private String primaryKey;
	//二级排序
	private String secondaryKey;
	
	public String getPrimaryKey() {
		return primaryKey;
	}
	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
	public String getSecondaryKey() {
		return secondaryKey;
	}
	public void setSecondaryKey(String secondaryKey) {
		this.secondaryKey = secondaryKey;
	}
	public int compare(Object o1, Object o2) {
		SortedPair v1 = (SortedPair)o1;
		SortedPair v2 = (SortedPair)o2;
		
		int r;
		if((r = v1.primaryKey.compareTo(v2.primaryKey)) == 0){
			return v1.secondaryKey.compareTo(v2.secondaryKey);
		}else{
			return r;
		}
	}
}
