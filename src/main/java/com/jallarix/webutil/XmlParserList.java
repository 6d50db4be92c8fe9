package com.jallarix.webutil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * SAX handler that builds a list of T from the repeated child elements of the element named
 * scope: each child that has child elements of its own gives one T, whose properties are filled
 * from those elements by name (see XmlParserOneObject.setProperty). Elements are matched by qName.
 */
public class XmlParserList<T> extends DefaultHandler {
    private final Class<T> clazz;
    private final String scope;
    private final ArrayList<Boolean> isScopeStack = new ArrayList<>();
    private final ArrayList<StringBuilder> textStack = new ArrayList<>();
    private final ArrayList<T> dataList = new ArrayList<>();
    private T item;
    private int itemDepth = -1;
    private boolean itemHasChild;

    public XmlParserList(Class<T> clazz, String scope) {
        this.clazz = clazz;
        this.scope = scope;
    }

    public ArrayList<T> getDataList() {
        return dataList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // A scope "<M>Result" also matches "<M>Response" (see XmlParserOneObject.isScope).
        boolean isScope = XmlParserOneObject.isScope(qName, scope);
        int depth = isScopeStack.size();
        if (item == null && !isScope && depth > 0 && isScopeStack.get(depth - 1)) {
            item = XmlParserOneObject.newInstance(clazz);
            itemDepth = depth;
            itemHasChild = false;
        } else if (item != null && depth == itemDepth + 1) {
            itemHasChild = true;
        }
        isScopeStack.add(isScope);
        textStack.add(new StringBuilder());
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        int last = isScopeStack.size() - 1;
        String text = textStack.remove(last).toString();
        isScopeStack.remove(last);
        if (item != null && last == itemDepth + 1) {
            XmlParserOneObject.setProperty(item, qName, text);
        } else if (item != null && last == itemDepth) {
            if (itemHasChild) {
                dataList.add(item);
            }
            item = null;
            itemDepth = -1;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (!textStack.isEmpty()) {
            textStack.get(textStack.size() - 1).append(ch, start, length);
        }
    }
}
