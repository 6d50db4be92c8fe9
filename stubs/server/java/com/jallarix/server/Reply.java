// Part of the backend stand-in (see Server): one SOAP reply as the app's parsers read it (server-api.md §0.2):
// <MResponse xmlns="http://tempuri.org/"><MResult>code</MResult><out>value</out>…</MResponse>, all on one line,
// since XmlParserResult keeps any text that follows </MResult>.
package com.jallarix.server;

final class Reply {

    private final String code;
    private final StringBuilder out = new StringBuilder();

    Reply(String code) {
        this.code = code;
    }

    String code() {
        return code;
    }

    /** An out-value, XML-escaped. */
    Reply add(String name, String value) {
        out.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        return this;
    }

    /** A JSON out-value (jsonList…), put in as it is: the app cuts it out of the text without unescaping (Json escapes <, &). */
    Reply json(String name, String json) {
        out.append('<').append(name).append('>').append(json).append("</").append(name).append('>');
        return this;
    }

    String toXml(String method) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + escape(code) + "</" + method + "Result>"
                + out + "</" + method + "Response></soap:Body></soap:Envelope>";
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
