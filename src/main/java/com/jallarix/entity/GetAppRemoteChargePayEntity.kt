/*
 * Three string fields of a remote charge payment reply, all empty by default.
 */
package com.jallarix.entity

class GetAppRemoteChargePayEntity {
    var result =""
    var err =""
    var GetRemoteChargePayResultForAppResult =""

}
