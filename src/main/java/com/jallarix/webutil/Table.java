/*
 * Holds table data bound by fastjson. Each list element is a map from a key, such as ColumnName,
 * to a list of strings, and the three independent lists are reached through getter and setter
 * pairs.
 */
package com.jallarix.webutil;

import java.util.List;
import java.util.Map;

public class Table {

    List<Map<String, List<String>>  > Table;

    List<Map<String, List<String>>  >   GetTable;
    List<Map<String, List<String>>>Table1;

    public List<Map<String, List<String>>> getTable() {
        return Table;
    }

    public void setTable(List<Map<String, List<String>>> table) {
        Table = table;
    }


    public List<Map<String, List<String>>> getGetTable() {
        return GetTable;
    }

    public void setGetTable(List<Map<String, List<String>> > getTable) {
        GetTable = getTable;
    }

    public List<Map<String, List<String>>> getTable1() {
        return Table1;
    }

    public void setTable1(List<Map<String, List<String>>> table1) {
        Table1 = table1;
    }
}
