/*
 * Parses one tab-separated line: a non-empty first field becomes the name, and the later fields
 * pair up as key and value. For example, "a\tk\tv\tx" gives name a and {k=v}.
 */
package unnamed;

import java.util.Hashtable;

final class TabbedRecord {
	String name;
	Hashtable<String, String> params = new Hashtable<>();
	
	protected TabbedRecord(String line) {
		String[] elements = line.split("\t");
		if (elements.length > 0)
			if (elements[0].length() > 0) 
				name = elements[0];
		
		for (int i=1; i<elements.length; i+=2) {
			if (i+1 < elements.length) {
			     String propertie = elements[i];
			     String propertieValue = elements[i+1];
			     if (propertie.trim().length() > 0 && propertieValue.trim().length() > 0) 
				     params.put(propertie, propertieValue);
			}
		}
	}

}
