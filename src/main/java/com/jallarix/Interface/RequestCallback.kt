/*
 * Receives an OkHttp request's outcome: two hooks take the response text, and only onTread may
 * throw I/O or XML parsing errors.
 */
package com.jallarix.Interface

import java.io.IOException

import javax.xml.parsers.ParserConfigurationException

import okhttp3.Call

import org.xml.sax.SAXException

interface RequestCallback {
    @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
    fun onTread(responseStr: String)

    fun onUiTread(responseStr: String)

    fun onFailure(call: Call, e: IOException)
}
