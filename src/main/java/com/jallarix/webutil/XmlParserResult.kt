/*
 * A SAX handler that gathers the text of elements whose qualified name equals methodNameResult
 * into mResultStr.
 */
package com.jallarix.webutil

import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

class XmlParserResult(val methodNameResult:String) : DefaultHandler() {
    private var mQName:String = ""
    var mResultStr:String = ""
    var mIsSuccess:Boolean = false

    override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
        super.startElement(uri, localName, qName, attributes)
        mQName = qName!!
        // The result is reset at each matching element, so only the last such element's text
        // remains.
        if(mQName == methodNameResult) mResultStr = ""
    }
    override fun startDocument() {
        super.startDocument()
    }
    override fun endElement(uri: String?, localName: String?, qName: String?) {
        super.endElement(uri, localName, qName)
        // Clearing the name here means text after any closing tag is not collected.
        mQName = ""
    }

    override fun endDocument() {
        super.endDocument()
    }

    override fun characters(ch: CharArray?, start: Int, length: Int) {
        super.characters(ch, start, length)
        if(mQName == methodNameResult)
        {
            // A parser may deliver one element's text in several chunks, so each chunk is
            // appended.
            mResultStr += String(ch!!, start, length)
        }
    }
}
