/*
 * Holds a nullable reference to one SlideFinishLayout, which can be cleared later.
 */
package com.draneria.slidefinish

class SlideDelegate (view: SlideFinishLayout){
    var finishLayout:SlideFinishLayout? = view
}
