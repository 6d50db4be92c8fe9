package com.jallarix.webutil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * SAX handler that builds one T and fills its properties from the child elements of the element
 * named scope: a child named x sets setX(String), or else the field x. Elements are matched by
 * qName, as the parser is not namespace-aware. oneObject stays null when scope is not in the reply.
 */
public class XmlParserOneObject<T> extends DefaultHandler {
    private final Class<T> clazz;
    private final String scope;
    private final ArrayList<Boolean> isScopeStack = new ArrayList<>();
    private final ArrayList<StringBuilder> textStack = new ArrayList<>();
    private T oneObject;

    public XmlParserOneObject(Class<T> clazz, String scope) {
        this.clazz = clazz;
        this.scope = scope;
    }

    public T getOneObject() {
        return oneObject;
    }

    // A scope "<M>Result" also matches "<M>Response": the server sends out-values as siblings of <M>Result.
    static boolean isScope(String qName, String scope) {
        return qName.equals(scope)
                || (scope.endsWith("Result") && qName.equals(scope.substring(0, scope.length() - "Result".length()) + "Response"));
    }

    /**
     * Sets the property name of obj to value, through its setter or else its field of that name.
     */
    static void setProperty(Object obj, String name, String value) {
        if (name.isEmpty()) {
            return;
        }
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        try {
            Method method = obj.getClass().getMethod(setter, String.class);
            method.invoke(obj, value);
            return;
        } catch (NoSuchMethodException e) {
            // no setter: try the field
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (field.getType() == String.class) {
                    field.setAccessible(true);
                    field.set(obj, value);
                }
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static <T> T newInstance(Class<T> clazz) throws SAXException {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        boolean isScope = isScope(qName, scope);
        if (isScope && oneObject == null) {
            oneObject = newInstance(clazz);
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
        // A direct child of a scope element sets the property of its own name.
        if (last > 0 && isScopeStack.get(last - 1)) {
            setProperty(oneObject, qName, text);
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
