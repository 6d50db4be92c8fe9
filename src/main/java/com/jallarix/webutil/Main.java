/*
 * Exercises fastjson with the Table type in two directions: it parses a sample JSON text into a
 * Table, then builds a Table by hand and prints its serialized form. The sample is an object whose
 * "table" array holds one-key objects. Each key maps to a list: a column-name list, a type-name
 * list, and one row list per IndexN key. Nothing is read back from the parsed result.
 */
package com.jallarix.webutil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main {
    public static void main(String args[]) {
        // Each row list lines up position by position with ColumnName and DataType, so the sixth
        // entry, Name, is "Test" in every row. The three rows differ only in their first value,
        // State, which is 1, 2 and 3.
        String body = "{\n" +
                "\t\"table\": [{\n" +
                "\t\t\"ColumnName\": [\"State\", \"OnlineMinutes\", \"Param\", \"MeterID\", \"GPRSID\", \"Name\", \"Chief\", \"Addr\", \"MeterNo\", \"Protocol\", \"Spec\", \"CreateDate\", \"GTotal\", \"BTotal\", \"GFlow\", \"BFlow\", \"T\", \"Pa\", \"Err\", \"Remarks\", \"Def_Num2\", \"Def_Str2\", \"RemainGas\", \"GasCount\", \"TotalGas\", \"RemainMoney\", \"TotalUsedGas\", \"Price\", \"TotalBuyMoney\", \"GPRSName\", \"Longitude\", \"Latitude\", \"MeterName\", \"GPRSName1\", \"AreaID\", \"AreaName\", \"OrgCode\", \"OrgName\", \"MeterCNCode\", \"GPRSCNCode\", \"OrgCNCode\", \"AreaCNCode\"]\n" +
                "\t}, {\n" +
                "\t\t\"DataType\": [\"System.Int32\", \"System.Int32\", \"System.String\", \"System.Int64\", \"System.Int64\", \"System.String\", \"System.String\", \"System.Int64\", \"System.String\", \"System.String\", \"System.String\", \"System.DateTime\", \"System.Decimal\", \"System.Decimal\", \"System.Decimal\", \"System.Decimal\", \"System.Decimal\", \"System.Decimal\", \"System.Decimal\", \"System.String\", \"System.Decimal\", \"System.String\", \"System.Int64\", \"System.Int32\", \"System.Int64\", \"System.Decimal\", \"System.Decimal\", \"System.Decimal\", \"System.Decimal\", \"System.String\", \"System.Decimal\", \"System.Decimal\", \"System.String\", \"System.String\", \"System.Int32\", \"System.String\", \"System.String\", \"System.String\", \"System.String\", \"System.String\", \"System.String\", \"System.String\"]\n" +
                "\t}, {\n" +
                "\t\t\"Index0\": [1, 725788, \"2.5m3/h\", 10001, 10001, \"Test\", null, 64, \"10001\", \"1\", \"CG-L-G2.5\", \"2017/8/8 15:51:21\", 12.000000, 231.000000, 321.000000, null, null, null, null, null, null, null, null, null, null, null, null, null, null, \"TestGPRS\", null, null, \"Test\", \"TestGPRS\", 16, \"新城区\", \"1001\", \"11\", null, null, \"123\", null]\n" +
                "\t}, {\n" +
                "\t\t\"Index1\": [2, 725788, \"2.5m3/h\", 10001, 10001, \"Test\", null, 64, \"10001\", \"1\", \"CG-L-G2.5\", \"2017/8/8 15:51:21\", 12.000000, 231.000000, 321.000000, null, null, null, null, null, null, null, null, null, null, null, null, null, null, \"TestGPRS\", null, null, \"Test\", \"TestGPRS\", 16, \"新城区\", \"1001\", \"11\", null, null, \"123\", null]\n" +
                "\t}, {\n" +
                "\t\t\"Index2\": [3, 725788, \"2.5m3/h\", 10001, 10001, \"Test\", null, 64, \"10001\", \"1\", \"CG-L-G2.5\", \"2017/8/8 15:51:21\", 12.000000, 231.000000, 321.000000, null, null, null, null, null, null, null, null, null, null, null, null, null, null, \"TestGPRS\", null, null, \"Test\", \"TestGPRS\", 16, \"新城区\", \"1001\", \"11\", null, null, \"123\", null]\n" +
                "\t}]\n" +
                "}";

        // fastjson fills the "table" key through setTable, the property that name gives. The other
        // two fields stay null because the text has no getTable or table1 keys.
        Table ddd = JSON.parseObject(body, Table.class);

        System.out.println();
        // The second Table holds one map under ColumnName with the list ["1","2"]; mim and
        // getTableList both hold that same map instance.
        Table ddd1 = new Table();
        List<Map<String, List<String>>> mim = new ArrayList<>();
        List<Map<String, List<String>>> getTableList = new ArrayList<>();
        List<String> le = new ArrayList<>();
        le.add("1");
        le.add("2");
        Map<String, List<String>> map = new HashMap<>();
        map.put("ColumnName", le);
        getTableList.add(map);
        mim.add(map);
        ddd1.setTable(mim);
        String aa = map.get("ColumnName").get(0);
        // fastjson leaves out null properties by default, so the printed text holds only the table
        // key: {"table":[{"ColumnName":["1","2"]}]}.
        System.out.printf(JSON.toJSONString(ddd1));


    }
}
