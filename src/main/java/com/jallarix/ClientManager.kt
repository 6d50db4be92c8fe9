/*
 * Lazily builds one BluetoothClient from the application context the first time client is read,
 * then returns that same instance on every later read.
 */
package com.jallarix

import com.inuker.bluetooth.library.BluetoothClient

object ClientManager {

    @Volatile
    private var mClient: BluetoothClient? = null


    val client: BluetoothClient
        get() {
            if (mClient == null) {
                synchronized(ClientManager::class.java) {
                    if (mClient == null) {
                        mClient = BluetoothClient(CnmApplication.getApplication())
                    }
                }
            }
            return mClient!!
        }

}
