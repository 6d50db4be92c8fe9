/*
 * Gathers, in one singleton object, the string values of web-service file names (the values ending
 * in ".asmx") and of operation names. The object is created once, on first access, and its
 * properties are shared across the whole process. Almost every property is a read-only val.
 * BootKey, SelectDayMeterDataDetailListForApp and APP_ID are vars, so their values are shared
 * mutable state that any code can reassign. Nothing here records which operation belongs to which
 * service file.
 */
package com.jallarix.Contant

/**
 * The properties are plain val rather than const val, so each read goes through a getter. Java
 * code reaches them as WebContant.INSTANCE.getX(), and none of them can be used as an annotation
 * argument.
 */
object WebContant {

    /**
     * The string value, not the identifier, is the operation name. Keep each value exactly as
     * written, since changing one character gives a different string to every reader.
     */
    val CheckInvioce = "CheckInvioce"
    val InvoiceApply = "InvoiceApply"
    val GetInvoiceInfo = "GetInvoiceInfo"
    val WSI_InvoiceAPI = "WSI_InvoiceAPI.asmx"
    val AddOrUpdateInvoiceInfo = "AddOrUpdateInvoiceInfo"

    /**
     * Unlike the vals around it, this var can be reassigned at runtime. A new value is seen by
     * every reader in the process, and the code here does not synchronize access to it.
     */
    var BootKey = "YOUR_BOOT_KEY"
    val writeCNCard08File = "WriteCNCard08File"
    val writeCNCard1eFile = "WriteCNCard1eFile"
    val cashCNCard02File = "CashCNCard02File"
    val writeCNCard02File = "WriteCNCard02File"
    val writeCPUV2CardData = "WriteCPUV2CardData"
    val ReadCPUV2CardData = "ReadCPUV2CardData"
    val iCRechargeRollBack = "ICRechargeRollBack"
    val WriteCPUV1File01 = "WriteCPUV1File01"
    val CheckCPUV1File = "CheckCPUV1File"
    val writeCPUV1CardData = "WriteCPUV1CardData"
    val readCPUV1CardData = "ReadCPUV1CardData"
    /**
     * The identifier and the value differ here. The identifier ends in ForApp but the value does
     * not, so match this entry by its value.
     */
    val read4442CardDataForApp = "Read4442CardData"
    val Write4442CardData = "Write4442CardData"
    val CheckCard = "CheckCard"
    val WSC_Card = "WSC_Card.asmx"
    val cancelPayByBIllNo = "CancelPayByBillNo"
    val iCRechargeResultSuccess = "ICRechargeResultSuccess"
    val SelectNameCodeByUserId = "SelectNameCodeByUserIdForApp"
    val WSB_Org = "WSB_Org.asmx"
    val GetMessageInfo = "GetMessageInfoForApp"
    val WSC_Other = "WSC_Other.asmx"
    val RemoteRechargeForApp = "RemoteRechargeForApp"
    //营业厅远程开户
    val RemoteHallPrRechargeForApp = "RemoteHallPrRechargeForApp"
    //无表远程售电
    val CreateSaleChargeForApp = "CreateSaleChargeForApp"

    val GetAppRemoteChargePayResult = "GetRemoteChargePayResultForApp"
    val GetChargeRecord = "GetChargeRecordForApp"
    val CreateAppICBill = "CreateICBillForApp"
    //新远程缴费
    val CreateMeterBillForApp = "CreateMeterBillForApp"
    /**
     * The value is CreateRemoteChargeForApp, a different word from the identifier, so the
     * identifier alone does not show which operation is meant.
     */
    val CreateAppMeterBill = "CreateRemoteChargeForApp"
    val caulateGasOrMoney = "CaulateGasOrMoney"
    val WSP_Fee = "WSP_Fee.asmx"
    /**
     * The identifier is lower-cased, but the value keeps its capitals,
     * SelectICChargeDMYReportForApp.
     */
    val Selecticchargedmyreport = "SelectICChargeDMYReportForApp"
    val SelectICChargeReportDetail = "SelectICChargeReportDetailForApp"
    val SelectICChargeReport = "SelectICChargeReportForApp"
    val SelectAppReportICChargeDetail = "SelectAppReportICChargeDetailForApp"
    val selectAppReportICChargeDetailListForApp = "SelectAppReportICChargeDetailListForApp"
    val selectReportICCharge = "SelectReportICChargeForApp"
    val SelectICChargeDetail = "SelectICChargeDetailForApp"
    val SelectICChargeDetailListForApp = "SelectICChargeDetailListForApp"
    val SelectICChargeRecord = "SelectICChargeRecordForApp"
    val CHARGERECORD = "wsc_chargeRecord.asmx"
    val CancellationAccount = "CancellationAccount"
    val AddAppClickFrequency = "AddAppClickFrequencyForApp"
    val SelectFristPageMenu = "SelectFristPageMenuForApp"
    val PAGE_MENU = "WSF_Tabs.asmx"
    /**
     * The value ends in "Userid" with a lower-case i, unlike the identifier. String equality in
     * Kotlin is case-sensitive, so that difference counts.
     */
    val SelectCustomerByUserID = "SelectCustomerByUserid"
    val USER_WSC = "wsc_user.asmx"
    val UpgradeAppVersion = "UpgradeAppVersionForApp"
    val WSF_Version = "WSF_Version.asmx"
    val DATAHELPER_WSDL = "ws_DataHelper.asmx"
    val AppRechargeRecordDetailListForApp = "AppRechargeRecordDetailListForApp"
    val SelectByDetail = "SelectByDetailForApp"
    val selectByMeterid = "SelectByMeteridForApp"
    val MeterParam_WSDL = "wsg_paramdata.asmx"
    val SelectDataByTabOrderForApp = "SelectDataByTabOrderForApp"
    val SelectSystemLogById = "SelectSystemLogByIdForApp"

    val selectSystemLogAll = "SelectSystemLogAllForApp"
    val SYSTEM_WSDL = "WSS_SystemLog.asmx"
    val selectReportAlarmDayListForApp = "SelectReportAlarmDayListForApp"
    val selectReportInStateListForApp = "SelectReportInStateListForApp"
    val appRechargeRecordDetail = "AppRechargeRecordDetailForApp"
    val AppRechargeRecordByMeter = "AppRechargeRecordByMeterForApp"
    val appRechargeRecord = "AppRechargeRecordForApp"
    val REMOTE_OPERATION_WSDL = "wsc_record.asmx"
    val SelectDayMeterDataDetail = "SelectDayMeterDataDetailForApp"
    /**
     * This operation name is declared var, like BootKey and APP_ID, so it can be reassigned at
     * runtime while the vals next to it cannot.
     */
    var SelectDayMeterDataDetailListForApp = "SelectDayMeterDataDetailListForApp"
    val SelectDayMeterData = "SelectDayMeterDataForApp"
    /**
     * This holds the same value as DATA_WSDL further down. They are separate properties, so
     * editing one leaves the other unchanged.
     */
    val METER_DATA_WSDL = "wsg_data.asmx"
    val selectRemainMoneyByMeterId = "SelectRemainMoneyByMeterId"
    val selectMeterParamDetailListForApp = "SelectMeterParamDetailListForApp"
    val selectMeterParamDetail = "SelectMeterParamDetailForApp"
    val SelectMeterParamByUserid = "SelectMeterParamByUseridForApp"
    val SelectMeterParamListByUseridForApp = "SelectMeterParamListByUseridForApp"
    val SelectMeterInStateByUseridForApp = "SelectMeterInStateByUseridForApp"
    val SelectMeterCardDateByUseridForApp = "SelectMeterCardDateByUseridForApp"
    val METER_WSDL = "wsg_meter.asmx"
    val USER_WSDL = "wsf_users.asmx"
    val PUBLIC_WSDL = "wsf_PublicSql.asmx"
    /**
     * This var starts as an empty string, and any read before it is reassigned returns that empty
     * value.
     */
    var APP_ID = ""
    val EnPassWord = "EnPassWord"
    /**
     * The short identifier MyMeter maps to the longer operation name GetMyMeterByUseridForApp.
     */
    val MyMeter = "GetMyMeterByUseridForApp"
    val Registered = "RegisteredForApp"
    val UpdateUserInfoApp = "UpdateUserInfoApp"
    val GetUserInfoForApp = "GetUserInfoForApp"
    val UpdateUserInfoByList = "UpdateUserInfoByListForApp"
    val CheckAndUpdatePassWord = "CheckAndUpdatePassWordForApp"
    val selectCustomerByCondition = "SelectCustomerByConditionForApp"
    val checkUserNameExist = "CheckUserNameExist"
    val checkIDCardExist = "CheckIDCardExist"
    val GetCheckWordChangeMobileForApp = "GetCheckWordChangeMobileForApp"
    val getCheckWordByFindPW = "GetCheckWordByFindPW"
    val GetCheckNum = "GetCheckNum"
    //登陆
    val AppCheckLogin = "AppCheckLogin"
    //公钥查询
    val selectUserKey = "SelectUserKeyForApp"
    //用户详细信息查询
    val SelectCustomerDetailForApp = "SelectCustomerDetailForApp"
    /**
     * Equal in value to METER_DATA_WSDL; both hold "wsg_data.asmx".
     */
    val DATA_WSDL = "wsg_data.asmx"
    //查询表的详细数据
    val selectDataDetailByMeteridForApp = "SelectDataDetailByMeteridForApp"
    /**
     * Its value is the same string as selectDataByMeterid below. The two identifiers differ, but
     * the strings are equal.
     */
    val SelectDataByMeteridForApp = "SelectDataByMeteridForApp"
    //根据用户标识查询表的信息
    val SelectMeterByUseridForApp = "SelectMeterByUseridForApp"
    val selectDataListByMeterIdForApp = "SelectDataListByMeterIdForApp"
    val selectCardDataByDetailListForApp = "SelectCardDataByDetailListForApp"
    //IC同步日志查询
    val SelectCardRecordByDetailListForApp = "SelectCardRecordByDetailListForApp"
    //免密码登陆
    val GetQuickLoginPassWord = "GetQuickLoginPassWordForApp"
    val SelectCurDataByDetail = "SelectCurDataByDetailForApp"
    val SelectMeterByUserid = "SelectMeterByUseridForApp"
    val selectDataByMeterid = "SelectDataByMeteridForApp"
    val SelectDataByDetail = "SelectDataByDetailForApp"
    /**
     * The Use entries form four sets (year, hour, day and month). Each set has ByMeterid, ByDetail
     * and DetaiList variants, and each value follows the same pattern with only the period word
     * changing.
     */
    val selectUseYearByMeterid = "SelectUseYearByMeteridForApp"
    val SelectUseYearByDetail = "SelectUseYearByDetailForApp"
    val SelectUseYearByDetaiListForApp = "SelectUseYearByDetaiListForApp"
    val selectUseHourByMeterid = "SelectUseHourByMeteridForApp"
    val SelectUseHourByDetail = "SelectUseHourByDetailForApp"
    val SelectUseHourByDetaiListForApp = "SelectUseHourByDetaiListForApp"
    val selectUseDayByMeterid = "SelectUseDayByMeteridForApp"
    val SelectUseDayByDetail = "SelectUseDayByDetailForApp"
    val SelectUseDayByDetaiListForApp = "SelectUseDayByDetaiListForApp"
    val selectUseMonthByMeterid = "SelectUseMonthByMeteridForApp"
    val SelectUseMonthByDetail = "SelectUseMonthByDetailForApp"
    val SelectUseMonthByDetaiListForApp = "SelectUseMonthByDetaiListForApp"
    val SelectAlarmInfoByCondition = "SelectAlarmInfoByConditionForApp"
    val selectAlarmInfoListByUserIDForApp = "SelectAlarmInfoListByUserIDForApp"
    val SelectAlarmInfoById = "SelectAlarmInfoByIdForApp"
    val SelectCustomerDetailByUserID = "SelectCustomerDetailByUserIDForApp"
    val SelectRegisteredInfo = "SelectRegisteredInfoForApp"
    val findPassWord = "FindPassWordForApp"
    val GetCheckWord = "GetCheckWordForApp"
    val selectCurDataByListForApp = "SelectCurDataByListForApp"
    /**
     * Its value "WSC_CardType.asmx" pairs with no card-type operation by name in this object.
     * SelectAllCardTypeName further down only shares the words.
     */
    val WSCCARDTYPE_WSDL = "WSC_CardType.asmx"
    val SelectMeterByMeterid = "SelectMeterByMeteridForApp"
    val SelectAppMapMeters = "SelectMapMetersForApp"
    val getAutoCheckNum = "GetAutoCheckNumForApp"
    val getAutoPassWord = "GetAutoPassWordForApp"
    val SelectCardNoByUserId = "SelectCardNoByUserIdForApp"
    /**
     * The identifier ACQ_WSDL does not reflect its value, "wsg_gprs.asmx". The Gprs operations
     * below share that word.
     */
    val ACQ_WSDL = "wsg_gprs.asmx"
    val SelectMapByUserID = "SelectMapByUserIDForApp"
    val SelectGprsByCondition = "SelectGprsByConditionForApp"
    val SelectGprsById = "SelectGprsByIdForApp"
    val SelectGprsByCodeForApp = "SelectGprsByCodeForApp"
    val AREA_WSDL = "wsg_area.asmx"
    val SelectCurDataBySimple = "SelectCurDataBySimpleForApp"
    val selectCurDataByDetailListForApp = "SelectCurDataByDetailListForApp"
    val SelectChiefNameForApp = "SelectChiefNameForApp"
    val SelectAllCardTypeName = "SelectAllCardTypeNameForApp"
    val selectMeterByAreaGprs = "SelectMeterByAreaGprsForApp"
    val SelectGprsByAreaCode = "SelectGprsByAreaCodeForApp"
    val SelectGprsByAreaId = "SelectGprsByAreaIdForApp"
    val selectAreaByUserid = "SelectAreaByUseridForApp"
    val selectAreaByCodeForApp = "SelectAreaByCodeForApp"
    /**
     * CITY_WSDL, CURRENT_DATE_WSDL and PROVINCE_WSDL are set between the operation names rather
     * than grouped with the other .asmx values.
     */
    val CITY_WSDL = "wss_city.asmx"
    /**
     * SelectByCode, GetCityByProvinceID, SelectAppByGPRSCodeAndAddr and GetProvince carry no
     * ForApp suffix in their values, like the card and invoice operations near the top.
     */
    val SelectByCode = "SelectByCode"
    val GetCityByProvinceID = "GetCityByProvinceID"
    /**
     * The .asmx values keep mixed case as written, such as WSG_CurrData here and wsg_data above,
     * so compare them exactly.
     */
    val CURRENT_DATE_WSDL = "WSG_CurrData.asmx"
    val SelectAppByGPRSCodeAndAddr = "SelectAppByGPRSCodeAndAddr"
    val PROVINCE_WSDL = "WSS_Province.asmx"
    val GetProvince = "GetProvince"
}
