package com.jallarix.webutil

import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * SAX handler that keeps the text of the first element named tag found inside an element named
 * scope. Elements are matched by qName, as the parser is not namespace-aware.
 */
class XmlParerString(val tag: String, val scope: String) : DefaultHandler() {
    private var mDepth = 0
    private val mScopeDepths = ArrayList<Int>()
    private var mTagDepth = -1
    private val mText = StringBuilder()
    private var mFound = false
    var mResultStr: String = ""
    // True when tag was found inside scope and its text is "0", the server's success code.
    var mIsSuccess: Boolean = false

    // A scope "<M>Result" also matches "<M>Response": the server sends out-values as siblings of <M>Result.
    private fun isScope(qName: String): Boolean {
        return qName == scope || (scope.endsWith("Result") && qName == scope.removeSuffix("Result") + "Response")
    }

    override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
        super.startElement(uri, localName, qName, attributes)
        mDepth++
        if (!mFound && mTagDepth < 0 && mScopeDepths.isNotEmpty() && qName == tag) {
            mTagDepth = mDepth
            mText.setLength(0)
        }
        if (isScope(qName!!)) {
            mScopeDepths.add(mDepth)
        }
    }

    override fun endElement(uri: String?, localName: String?, qName: String?) {
        super.endElement(uri, localName, qName)
        if (mDepth == mTagDepth) {
            mResultStr = mText.toString()
            mIsSuccess = mResultStr == "0"
            mFound = true
            mTagDepth = -1
        }
        if (mScopeDepths.isNotEmpty() && mScopeDepths[mScopeDepths.size - 1] == mDepth) {
            mScopeDepths.removeAt(mScopeDepths.size - 1)
        }
        mDepth--
    }

    override fun characters(ch: CharArray?, start: Int, length: Int) {
        super.characters(ch, start, length)
        // Only the tag's own text is kept, not the text of elements nested in it.
        if (mDepth == mTagDepth) {
            mText.append(ch!!, start, length)
        }
    }
}
