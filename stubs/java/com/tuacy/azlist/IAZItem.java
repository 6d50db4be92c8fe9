// Stand-in for tuacy AZList's com.tuacy.azlist.IAZItem (not served by any registry): an item of an
// A-Z list, sorted by its letters.
package com.tuacy.azlist;

public interface IAZItem {
    String getSortLetters();
}
