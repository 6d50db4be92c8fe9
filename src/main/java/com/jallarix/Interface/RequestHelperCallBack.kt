/*
 * Callback that takes a list of result strings, plus a separate no-argument UI hook.
 */
package com.jallarix.Interface

interface RequestHelperCallBack {
    fun onReusltCallBack(strList: List<String>)

    fun onUICallback()
}
