/*
 * Serves as a common base for the app's portrait screens. On creation it reads login values from
 * private shared preferences, may ask for a set of runtime permissions, and registers itself with
 * AppManager. Subclasses call one of the setContentViewHead methods, which load a header frame
 * with a title and back button and place the subclass's layout into root_layout; the first variant
 * also adds a call button. Closing is shared too: finish plays an exit animation, a rightward
 * swipe caught in onTouchEvent calls finish, and onDestroy cancels the custom toast.
 */
package com.jallarix

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.jallarix.dialog.DialogDoubleBtn
import com.jallarix.util.AppConfig
import com.jallarix.util.AppManager
import com.jallarix.util.CommUtils
import com.jallarix.util.CustomToast
import com.jallarix.util.MPermission

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
abstract class BaseActivity : FragmentActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate, so reading it from a subclass before super.onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mUserId: String
    var mPassword = ""
    var userType = ""
    /**
     * x1 and y1 hold the touch-down point and x2 and y2 the touch-up point, compared in
     * onTouchEvent.
     */
    var x1: Float = 0f
    var x2: Float = 0f
    var y1: Float = 0f
    var y2: Float = 0f

    var mShare: SharedPreferences? = null

    /**
     * Stays null until a setContentViewHead method has run.
     */
    protected var rootLayout: LinearLayout? = null
    /**
     * Request code passed to MPermission for the permission request in requestBasicPermission.
     */
    private val BASIC_PERMISSION_REQUEST_CODE = 100

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        mShare = getSharedPreferences(AppConfig.SHARE_LOGIN_TAG, Context.MODE_PRIVATE)

        // Permissions are requested here only when the stored ISFirst value is a non-empty string;
        // a missing key reads as the default "" and skips the request.
        if (mShare!!.getString(AppConfig.ISFirst, "") != null)
            if (mShare!!.getString(AppConfig.ISFirst, "").length > 0)
                if (mShare!!.getString(AppConfig.ISFirst, "") != "") {
                    requestBasicPermission(this)
                }

        mUserId = mShare!!.getString(AppConfig.SHARE_USERID, "")
        mPassword = mShare!!.getString(AppConfig.SHARE_PASSWORD, "")
        userType = mShare!!.getString(AppConfig.USERTYPE, "")
        AppManager.appManager.addActivity(this)
    }

    /**
     * Works on any Activity passed in, so the call-button handler can reuse it with this screen.
     */
    fun requestBasicPermission(activity: Activity) {
        MPermission.with(activity)
                .addRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                ).request()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
    }

    fun setContentViewHead1(i: Int, title: String) {
        val view = View.inflate(this, i, null)
        setContentViewHead1(view, title)
    }


    @SuppressLint("MissingPermission")
    fun setContentViewHead1(view: View, title: String) {
        // Calls the base version so the header frame is set directly instead of going through the
        // Int override below.
        super.setContentView(R.layout.activity_main1)
        (findViewById(R.id.tv_title) as TextView).setText(title)
        findViewById<View>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(paramView: View) {
                finish()
            }
        })
        findViewById<View>(R.id.tv_call_phone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(paramView: View) {
                // When permissions are lacking it asks for them instead of dialing, since
                // ACTION_CALL needs CALL_PHONE; the user must tap again after granting.
                if (CommUtils.lacksPermissions(this@BaseActivity)) {
                    requestBasicPermission(this@BaseActivity)
                } else {
                    val btn = DialogDoubleBtn(this@BaseActivity, DialogDoubleBtn.DialogClickLisetener { tag ->
                        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"))
                        startActivity(intent)
                    }, "400 123 4567")
                    btn.setConfirm("呼叫")
                    btn.show(this@BaseActivity)
                    // Styling is applied after show, once the dialog's views exist.
                    btn.setTextstyle()
                }
            }
        })
        // The caller's view is added to fill the frame's root_layout under the header.
        rootLayout = findViewById(R.id.root_layout) as LinearLayout
        rootLayout!!.addView(view, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ))
    }

    fun setContentViewHead2(i: Int, title: String) {
        val view = View.inflate(this, i, null)
        setContentViewHead2(view, title)
    }


    /**
     * Same frame setup as setContentViewHead1 but with activity_main2 and no call button.
     */
    fun setContentViewHead2(view: View, title: String) {
        super.setContentView(R.layout.activity_main2)
        (findViewById(R.id.tv_title) as TextView).setText(title)
        findViewById<View>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(paramView: View) {
                finish()
            }
        })
        rootLayout = findViewById(R.id.root_layout) as LinearLayout
        rootLayout!!.addView(view, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ))
    }

    /**
     * Inflates the layout with no parent and sets it as the whole content, with no header frame.
     */
    override fun setContentView(layoutId: Int) {
        setContentView(View.inflate(this, layoutId, null))
    }


    override fun onDestroy() {
        super.onDestroy()
        CustomToast.cancelToast()
    }

    override fun finish() {
        super.finish()
        // Runs on every finish, including the back button and the swipe, so leaving always plays
        // R.anim.exit with no enter animation.
        overridePendingTransition(0, R.anim.exit)

    }


    override fun onClick(v: View) {

    }

    fun setlin(v: View) {

    }

    // A mostly horizontal swipe to the right closes the screen
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event throws here.
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            x1 = event.getX()
            y1 = event.getY()
        }
        if (event.action == MotionEvent.ACTION_UP) {
            x2 = event.getX()
            y2 = event.getY()
            // Vertical movement over 50 px is checked first and blocks closing; for example, down
            // at (100,200) and up at (160,230) gives a vertical change of 30 and a rightward
            // change of 60, which is over 40, so finish runs.
            if (y1 - y2 > 50) {
            } else if (y2 - y1 > 50) {
            } else if (x1 - x2 > 50) {
            } else if (x2 - x1 > 40) {
                finish()
            }
        }
        // The event is always passed on and the base result returned, so the swipe check does not
        // consume touches.
        return super.onTouchEvent(event)
    }

    fun createfalsedialog() {
        // The click listener does nothing, so confirming only closes the dialog.
        val btn = DialogDoubleBtn(this@BaseActivity, DialogDoubleBtn.DialogClickLisetener { paramView -> }, "当前计量点不允许售气")
        btn.show(this@BaseActivity)
        // Called after show so the cancel button can be hidden, leaving one button.
        btn.setdialog_cancelvisable()
    }

}
