// Part of the backend stand-in (see Server): the JSON it reads (a flat object, e.g. the jsonList of RegisteredForApp)
// and writes (DataTable "T-JSON", server-api.md §0.3).
package com.jallarix.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** A flat JSON object; each value as text (null → ""). */
    static Map<String, String> object(String text) {
        Json j = new Json(text == null ? "" : text);
        Map<String, String> m = new LinkedHashMap<>();
        j.expect('{');
        if (j.peek() == '}') {
            return m;
        }
        do {
            String key = j.string();
            j.expect(':');
            m.put(key, j.peek() == '"' ? j.string() : j.literal());
        } while (j.next() == ',');
        return m;
    }

    /** {"Table":[{"ColumnName":[…]},{"DataType":[…]},{"Index0":[…]},…]}. */
    static String table(String[] columns, List<String[]> rows) {
        StringBuilder b = new StringBuilder("{\"Table\":[{\"ColumnName\":");
        array(b, columns);
        b.append("},{\"DataType\":");
        String[] types = new String[columns.length];
        java.util.Arrays.fill(types, "System.String");
        array(b, types);
        b.append('}');
        for (int k = 0; k < rows.size(); k++) {
            b.append(",{\"Index").append(k).append("\":");
            array(b, rows.get(k));
            b.append('}');
        }
        return b.append("]}").toString();
    }

    private static void array(StringBuilder b, String[] cells) {
        b.append('[');
        for (int k = 0; k < cells.length; k++) {
            b.append(k == 0 ? "" : ",").append(quote(cells[k]));
        }
        b.append(']');
    }

    /** A JSON string; <, > and & as \\u escapes, since it goes into XML text unescaped. */
    static String quote(String v) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : (v == null ? "" : v).toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&') {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private char peek() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        if (i >= s.length()) {
            throw new IllegalArgumentException("JSON ends early: " + s);
        }
        return s.charAt(i);
    }

    private char next() {
        char c = peek();
        i++;
        return c;
    }

    private void expect(char c) {
        if (next() != c) {
            throw new IllegalArgumentException("JSON: '" + c + "' expected at " + (i - 1) + ": " + s);
        }
    }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
            if (c == '\\') {
                c = s.charAt(i++);
                switch (c) {
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    default: b.append(c);
                }
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    private String literal() {
        int start = i;
        while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
            i++;
        }
        String v = s.substring(start, i);
        return v.equals("null") ? "" : v;
    }
}
