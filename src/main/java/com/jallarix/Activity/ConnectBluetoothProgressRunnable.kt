package com.jallarix.Activity

/**
 * Runnable whose run body is empty, so posting or starting it has no effect.
 */
class ConnectBluetoothProgressRunnable:Runnable {
    override fun run() {
    }
}
