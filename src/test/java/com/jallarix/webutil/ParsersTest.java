/*
 * Feeds each reply parser a SOAP envelope through the JDK's SAX parser, then reads what it
 * collected. XmlParerString and XmlParserResult give one text value, XmlParserOneObject fills one
 * entity from child elements, and XmlParserList builds one entity per child that has elements.
 * Each handler is given a scope element name. A same-named element outside the scope, and a scope
 * that never appears, show that matches depend on that scope.
 */
package com.jallarix.webutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jallarix.entity.LoginEntity;
import com.jallarix.entity.MeterDetailEntity;

import org.junit.Test;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * The SAX reply parsers on replies shaped as server-api.md §0.2 gives them: elements found by qName inside the scope,
 * a scope "&lt;M&gt;Result" also matching "&lt;M&gt;Response", whose out-values are siblings of &lt;M&gt;Result.
 */
public class ParsersTest {
    /**
     * The wrapper every case shares; %s receives the Body contents.
     */
    private static final String ENVELOPE = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>%s</soap:Body></soap:Envelope>";

    private static <H extends DefaultHandler> H parse(String body, H handler) throws Exception {
        // A default SAXParserFactory is not namespace-aware, so handlers get elements by their
        // qName, which is how the scope and tag names here are written.
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(String.format(ENVELOPE, body).getBytes(StandardCharsets.UTF_8)), handler);
        return handler;
    }

    @Test
    public void xmlParerStringReadsTheTagInsideItsScope() throws Exception {
        // A totalRows inside <Other> comes first, yet only the one inside the Response scope
        // counts: 9 is passed over and 57 read.
        XmlParerString rows = parse("<Other><totalRows>9</totalRows></Other>"
                + "<SelectICChargeDetailListForAppResponse xmlns=\"http://tempuri.org/\">"
                + "<SelectICChargeDetailListForAppResult>0</SelectICChargeDetailListForAppResult>"
                + "<meterJsonList>{}</meterJsonList><dataJsonList>{}</dataJsonList><totalRows>57</totalRows>"
                + "</SelectICChargeDetailListForAppResponse>",
                new XmlParerString("totalRows", "SelectICChargeDetailListForAppResponse"));
        assertEquals("57", rows.getMResultStr());

        // The tag and the scope name the same Result element. Its value 0 is read, and
        // getMIsSuccess then reports true.
        XmlParerString registered = parse("<RegisteredForAppResponse xmlns=\"http://tempuri.org/\">"
                + "<RegisteredForAppResult>0</RegisteredForAppResult></RegisteredForAppResponse>",
                new XmlParerString("RegisteredForAppResult", "RegisteredForAppResult"));
        assertEquals("0", registered.getMResultStr());
        assertTrue(registered.getMIsSuccess());
    }

    @Test
    public void xmlParserOneObjectFillsPropertiesFromTheScopesChildren() throws Exception {
        String login = "<AppCheckLoginResponse xmlns=\"http://tempuri.org/\"><AppCheckLoginResult>0</AppCheckLoginResult>"
                + "<userId>42</userId><userType>2222</userType><meterId>10001</meterId><userKey>K1</userKey><gprsCode/>"
                + "<areaCode/><customerId/></AppCheckLoginResponse>";
        // With the Response as scope, each child, the AppCheckLoginResult code included, fills the
        // LoginEntity property of the same name. The self-closing children are left unchecked.
        LoginEntity entity = parse(login, new XmlParserOneObject<>(LoginEntity.class, "AppCheckLoginResponse")).getOneObject();
        assertEquals("0", entity.getAppCheckLoginResult());
        assertEquals("42", entity.getUserId());
        assertEquals("2222", entity.getUserType());
        assertEquals("10001", entity.getMeterId());
        assertEquals("K1", entity.getUserKey());

        // Here the scope is the Result element, yet checkWord, which sits beside it, is still
        // filled with C9.
        LoginEntity checkNum = parse("<GetAutoCheckNumForAppResponse xmlns=\"http://tempuri.org/\">"
                + "<GetAutoCheckNumForAppResult>0</GetAutoCheckNumForAppResult><checkWord>C9</checkWord>"
                + "</GetAutoCheckNumForAppResponse>",
                new XmlParserOneObject<>(LoginEntity.class, "GetAutoCheckNumForAppResult")).getOneObject();
        assertEquals("0", checkNum.getGetAutoCheckNumForAppResult());
        assertEquals("C9", checkNum.getCheckWord());

        // A scope that does not occur in the reply leaves getOneObject null.
        assertNull(parse(login, new XmlParserOneObject<>(LoginEntity.class, "GetCheckWordForAppResponse")).getOneObject());
    }

    @Test
    public void xmlParserListMakesOneItemPerChildWithElements() throws Exception {
        // <count> holds only text, so it adds no item; the two MeterDetailEntity children give two
        // items in document order.
        List<MeterDetailEntity> list = parse("<AppRechargeRecordDetailForAppResponse xmlns=\"http://tempuri.org/\">"
                + "<AppRechargeRecordDetailForAppResult>"
                + "<MeterDetailEntity><Title>表号</Title><Data>10001</Data></MeterDetailEntity>"
                + "<count>2</count>"
                + "<MeterDetailEntity><Title>金额</Title><Data>50</Data></MeterDetailEntity>"
                + "</AppRechargeRecordDetailForAppResult></AppRechargeRecordDetailForAppResponse>",
                new XmlParserList<>(MeterDetailEntity.class, "AppRechargeRecordDetailForAppResult")).getDataList();
        assertEquals(2, list.size());
        assertEquals("表号", list.get(0).getTitle());
        assertEquals("10001", list.get(0).getData());
        assertEquals("金额", list.get(1).getTitle());
        assertEquals("50", list.get(1).getData());
    }

    @Test
    public void xmlParserResultReadsTheResultElement() throws Exception {
        // Only the Result element's text is taken; the errMsg beside it does not enter the result
        // string.
        XmlParserResult result = parse("<CancellationAccountResponse xmlns=\"http://tempuri.org/\">"
                + "<CancellationAccountResult>40001014</CancellationAccountResult><errMsg>操作失败</errMsg>"
                + "</CancellationAccountResponse>",
                new XmlParserResult("CancellationAccountResult"));
        assertEquals("40001014", result.getMResultStr());
    }
}
