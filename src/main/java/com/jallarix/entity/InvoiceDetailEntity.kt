/*
 * Holds buyer invoice details as empty-default strings plus two lists of title and data pairs.
 */
package com.jallarix.entity

class InvoiceDetailEntity {
    var BuyerInvoiceInfoID = ""
    var CustomerID = ""
    var TaxName = ""
    var TaxNo = ""
    var Address = ""
    var Tel = ""
    var Mobile = ""
    var BankName = ""
    var BankNo = ""
    var OrgID = ""
    var Email = ""
    var Status = ""
    var Remarks = ""
    var UserID = ""
    var EditDate = ""
    var PersonTaxName = ""
    var CustomerInvoiceType = ""
    /**
     * Both lists start empty and use the same nested title and data pair type.
     */
    var list = mutableListOf<MeterDetail>()
    var titlelist = mutableListOf<MeterDetail>()
    class MeterDetail {
        var Title = "" //标题项
        var Data = "" //相对应的内容项
    }
}
