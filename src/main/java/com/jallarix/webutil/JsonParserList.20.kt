package com.jallarix.webutil

import com.alibaba.fastjson.JSON
import com.jallarix.entity.InvoiceDetailEntity
import com.jallarix.entity.MeterDetailEntity
import com.jallarix.util.Utils

// Turns JSON tables into lists of meter detail and invoice detail entities.
// Row 0 of a table holds the column names; data rows start at index 2 and are
// keyed "Index" + (row - 2).
object JsonParserList {

/**
 * Builds one invoice entity per data row, finding each field's column by its name in the
 * ColumnName row rather than by a fixed position.
 */
fun getinvoiceToJson(json: String):List<InvoiceDetailEntity> {

    val oBJECT = JSON.parseObject(json, Table::class.java)

    val invoiceids: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "BuyerInvoiceInfoID")//ID

    val customerIDs: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "CustomerID")//客户ID

    val taxNames: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "TaxName")
    val taxNos: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "TaxNo")
    val addresss: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "Address")
    val tels: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "Tel")
    val mobiles: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "Mobile")
    val bankNames: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "BankName")
    val bankNos: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "BankNo")
    val orgIDs: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "OrgID")
    val emails: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "Email")
    val statuss: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "Status")
    val remarkss: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "Remarks")
    val userIDs: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "UserID")
    val editDates: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "EditDate")
    val personTaxNames: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "PersonTaxName")
    val CustomerInvoiceTypes: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "CustomerInvoiceType")
    val listf= mutableListOf<InvoiceDetailEntity>()
    // Walks from the last row down to row 2, so the returned list is in reverse table order, and
    // row 1 is never read. With 5 rows, rows 4, 3, 2 are read under keys Index2, Index1, Index0.
    var i = oBJECT.Table.size - 1
    var ss = i - 2
    while (i >= 2) {
        ss = i - 2
        val entity = InvoiceDetailEntity()

        // A null cell leaves that field at the entity's default. A non-null cell must be a String,
        // or the cast throws.
        if (oBJECT.Table[i]["Index$ss"]!![invoiceids] != null)
            entity.buyerInvoiceInfoID = oBJECT.Table[i]["Index$ss"]!![invoiceids] as String
        if (oBJECT.Table[i]["Index$ss"]!![customerIDs] != null)
            entity.customerID = oBJECT.Table[i]["Index$ss"]!![customerIDs] as String
        if (oBJECT.Table[i]["Index$ss"]!![taxNames] != null)
            entity.taxName = oBJECT.Table[i]["Index$ss"]!![taxNames] as String
        if (oBJECT.Table[i]["Index$ss"]!![taxNos] != null)
            entity.taxNo = oBJECT.Table[i]["Index$ss"]!![taxNos] as String
        if (oBJECT.Table[i]["Index$ss"]!![addresss] != null)
            entity.address = oBJECT.Table[i]["Index$ss"]!![addresss] as String
        if (oBJECT.Table[i]["Index$ss"]!![tels] != null)
            entity.tel = oBJECT.Table[i]["Index$ss"]!![tels] as String
        if (oBJECT.Table[i]["Index$ss"]!![mobiles] != null)
            entity.mobile = oBJECT.Table[i]["Index$ss"]!![mobiles] as String
        if (oBJECT.Table[i]["Index$ss"]!![bankNames] != null)
            entity.bankName = oBJECT.Table[i]["Index$ss"]!![bankNames] as String
        if (oBJECT.Table[i]["Index$ss"]!![bankNos] != null)
            entity.bankNo = oBJECT.Table[i]["Index$ss"]!![bankNos] as String
        if (oBJECT.Table[i]["Index$ss"]!![orgIDs] != null)
            entity.orgID = oBJECT.Table[i]["Index$ss"]!![orgIDs] as String
        if (oBJECT.Table[i]["Index$ss"]!![emails] != null)
            entity.email = oBJECT.Table[i]["Index$ss"]!![emails] as String
        if (oBJECT.Table[i]["Index$ss"]!![statuss] != null)
            entity.status = oBJECT.Table[i]["Index$ss"]!![statuss] as String
        if (oBJECT.Table[i]["Index$ss"]!![remarkss] != null)
            entity.remarks = oBJECT.Table[i]["Index$ss"]!![remarkss] as String
        if (oBJECT.Table[i]["Index$ss"]!![userIDs] != null)
            entity.userID = oBJECT.Table[i]["Index$ss"]!![userIDs] as String
        if (oBJECT.Table[i]["Index$ss"]!![editDates] != null)
            entity.editDate = oBJECT.Table[i]["Index$ss"]!![editDates] as String
        if (oBJECT.Table[i]["Index$ss"]!![personTaxNames] != null)
            entity.personTaxName = oBJECT.Table[i]["Index$ss"]!![personTaxNames] as String
        if (oBJECT.Table[i]["Index$ss"]!![CustomerInvoiceTypes] != null)
            entity.customerInvoiceType = oBJECT.Table[i]["Index$ss"]!![CustomerInvoiceTypes] as String

        listf.add(entity)
        i--
    }
    return listf
}
 /**
  * Builds one meter entity per data row, with one title/data detail for every column in ColumnName
  * order.
  */
 fun invoiceToJson(json: String): List<MeterDetailEntity> {

    val oBJECT = JSON.parseObject(json, Table::class.java)

    val indexS: Int = Utils.getIndex(oBJECT.Table[0]["ColumnName"]!!, "ImageUrl");

    val listf= mutableListOf<MeterDetailEntity>()
    var i = oBJECT.Table.size - 1
    var ss = i - 2
    while (i >= 2) {
        ss = i - 2
        val entity = MeterDetailEntity()
        // Every column becomes a detail, including ImageUrl and alarmcolor, which are also copied
        // to their own fields.
        val j = oBJECT.Table[0]["ColumnName"]!!.size
        var k = 0
        while (k < j) {
            val detail = MeterDetailEntity.MeterDetail()
            if (oBJECT.Table[0]["ColumnName"]!![k] != null) {
                detail.title = oBJECT.Table[0]["ColumnName"]!![k] as String
            }
            if (oBJECT.Table[i]["Index$ss"]!![k] != null) {
                detail.data = oBJECT.Table[i]["Index$ss"]!![k] as String
            }
            if (oBJECT.Table[0]["ColumnName"]!![k] != null)
                // The row's color comes from whichever column is titled exactly "alarmcolor".
                if (oBJECT.Table[0]["ColumnName"]!![k] as String == "alarmcolor") {
                    entity.color = oBJECT.Table[i]["Index$ss"]!![k] as String
                }
            entity.list.add(detail)
            k++
        }
        if (oBJECT.Table[i]["Index$ss"]!![indexS] != null)
            entity.imageUrl = oBJECT.Table[i]["Index$ss"]!![indexS] as String
        listf.add(entity)
        i--
    }
    return listf
}

/**
 * Trims trailing zeros after a decimal point, for example "12.500" becomes "12.5" and "3.00"
 * becomes "3".
 */
fun subZeroAndDot(s: String): String {
    var s = s
    // Only runs when a dot exists past the first character, so "100" keeps its zeros and ".50" is
    // returned unchanged.
    if (s.indexOf(".") > 0) {

        // Though lazy, the pattern is anchored at the end, so it still removes the whole run of
        // trailing zeros.
        s = s.replace("0+?$".toRegex(), "")//去掉多余的0

        s = s.replace("[.]$".toRegex(), "")//如最后一位是.则去掉
    }
    return s
}
}
