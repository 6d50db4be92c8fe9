/*
 * Shows a recharge screen whose three buttons open recharge, Bluetooth or flow-meter activities,
 * chosen by the user type and code read from the login SharedPreferences. onCreateView loads those
 * two values and publishes the fragment through the companion insert. onViewCreated then reads the
 * button configuration held by HomeFragment.insert, so HomeFragment must already hold a filled
 * mBottonList before this view is created. For the entry whose tabID is "500000", the label
 * strings in its Index list turn on the matching buttons and hide rl_bg, while an empty Index
 * shows rl_bg instead. Each click builds an Intent whose target and "mType" extra depend on
 * whether userType equals "1111".
 */
package com.jallarix.fragment

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout

import com.jallarix.Activity.ConnectBluetoothActivity
import com.jallarix.Activity.RechargeActivity
import com.jallarix.Activity.TableActivity.FlowMeterInfoActivity
import com.jallarix.Activity.TableActivity.OnlineRecordActivity
import com.jallarix.R
import com.jallarix.entity.HomeBottonEntity
import com.jallarix.util.AppConfig
import com.jallarix.webutil.UIHelper

class RechangeFragment : Fragment() {

    /**
     * Cached user type: an empty value means it has not been read yet, so getUserTypeString reads
     * it from preferences.
     */
    var userType: String = ""
    /**
     * Login preferences, opened once in onCreateView and read by both getters.
     */
    var mShare: SharedPreferences? = null
    /**
     * Cached like userType, and sent as the OnlineRecordActivity.CODE extra only on the "1111"
     * branches.
     */
    var Code: String = ""
    /**
     * Copied from HomeFragment.insert in onViewCreated rather than loaded by this fragment.
     */
    var mBottonList : HomeBottonEntity? =null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The preferences must be open before the two getters below, which dereference mShare with
        // !!.
        if (mShare == null) {
            mShare = activity!!.getSharedPreferences(
                AppConfig.SHARE_LOGIN_TAG, 0
            )
        }
        // Set before the view exists, so the Index loop in onViewCreated can reach this same
        // instance through insert.
        insert =this
        // Each getter reads preferences only while its cached value is empty, so a recreated view
        // keeps the values already loaded.
        getUserTypeString()
        getCoDeString()

        return inflater.inflate(R.layout.recharge_fragment, container, false)
    }
    /**
     * These show and hide helpers call requireView, so they throw if called before onCreateView
     * has returned a view or after it is destroyed; the null checks only cover an id missing from
     * the layout.
     */
    fun setVisable(){
        if (requireView().findViewById<RelativeLayout>(R.id.rl_bg)!=null){
            requireView().findViewById<RelativeLayout>(R.id.rl_bg).setVisibility(View.VISIBLE)
        }
    }

    fun setunVisable(){
        if (requireView().findViewById<RelativeLayout>(R.id.rl_bg)!=null){
            requireView().findViewById<RelativeLayout>(R.id.rl_bg).setVisibility(View.GONE)
        }
    }

    fun setICVisable(){
        if (requireView().findViewById<Button>(R.id.tv_icrechange)!=null){

            requireView().findViewById<Button>(R.id.tv_icrechange).setVisibility(View.VISIBLE)
        }
    }
    fun setICunVisable(){
        if (requireView().findViewById<Button>(R.id.tv_icrechange)!=null){
            requireView().findViewById<Button>(R.id.tv_icrechange).setVisibility(View.GONE)
        }
    }
    fun setremoteVisable(){
        if (requireView().findViewById<Button>(R.id.tv_remote_recharge)!=null){
            requireView().findViewById<Button>(R.id.tv_remote_recharge).setVisibility(View.VISIBLE)
        }
    }
    fun setremoteunVisable(){
        if (requireView().findViewById<Button>(R.id.tv_remote_recharge)!=null){
            requireView().findViewById<Button>(R.id.tv_remote_recharge).setVisibility(View.GONE)
        }
    }
    fun setrechargeVisable(){
        if (requireView().findViewById<Button>(R.id.tv_recharge)!=null){
            requireView().findViewById<Button>(R.id.tv_recharge).setVisibility(View.VISIBLE)
        }
    }
    fun setrechargeunVisable(){
        if (requireView().findViewById<Button>(R.id.tv_recharge)!=null){
            requireView().findViewById<Button>(R.id.tv_recharge).setVisibility(View.GONE)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! means HomeFragment.insert must already be set, and this read sits outside the try
        // below, so a failure here is not turned into the message.
        mBottonList=HomeFragment.insert!!.mBottonList
        // Any exception while walking the list, such as a null mBottonList or an element that is
        // not a BootonEntity or String, goes to the catch, and the click listeners below are still
        // attached.
        try{
                if (mBottonList!!.list0.size!=0){
                        for (i in 0..(mBottonList!!.list0.size)-1){
                            // Only entries with tabID "500000" configure this screen. If several
                            // entries carry that tabID, each one is applied in turn.
                            if (( mBottonList!!.list0.get(i) as HomeBottonEntity.BootonEntity).tabID.equals("500000")){
                                if ( (mBottonList!!.list0.get(i) as HomeBottonEntity.BootonEntity).Index.size!=0){
                                            // A non-empty Index hides rl_bg before any button is
                                            // shown, and labels matching none of the three strings
                                            // are ignored. Example: Index ["IC卡充值", "缴费"] shows
                                            // tv_icrechange and tv_recharge and leaves
                                            // tv_remote_recharge as the layout has it.
                                            this.setunVisable()
                                    for (p in 0..( (mBottonList!!.list0.get(i) as HomeBottonEntity.BootonEntity).Index.size)-1){
                                        if (( (mBottonList!!.list0.get(i) as HomeBottonEntity.BootonEntity).Index.get(p))!=null){
                                            if (( (mBottonList!!.list0.get(i) as HomeBottonEntity.BootonEntity).Index.get(p) as String).equals("IC卡充值")){
                                                    // insert was set to this in onCreateView, so the
                                                    // call targets the same fragment.
                                                    insert!!.setICVisable()
                                            }
                                        }
                                        if (( (mBottonList!!.list0.get(i) as HomeBottonEntity.BootonEntity).Index.get(p))!=null){
                                            if (( (mBottonList!!.list0.get(i) as HomeBottonEntity.BootonEntity).Index.get(p) as String).equals("远传充值")){
                                                insert!!.setremoteVisable()
                                            }
                                        }
                                        if (( (mBottonList!!.list0.get(i) as HomeBottonEntity.BootonEntity).Index.get(p))!=null){
                                            if (( (mBottonList!!.list0.get(i) as HomeBottonEntity.BootonEntity).Index.get(p) as String).equals("缴费")){
                                                insert!!.setrechargeVisable()
                                            }
                                        }
                                    }
                                }else{
                                    // An empty Index shows rl_bg and leaves every button as the
                                    // layout has it.
                                    this.setVisable()
                                }
                            }
                        }
                }
        }catch (e:Exception){
                UIHelper.show(context,"出错了")
        }
        // For userType "1111" this opens ConnectBluetoothActivity with Code and mType "1".
        // Otherwise it opens FlowMeterInfoActivity with mType "3" and no Code. userType is
        // attached on both branches.
        requireView().findViewById<Button>(R.id.tv_icrechange).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var intent = Intent()
                if (userType.equals("1111")) {
                    intent.setClass(
                        this@RechangeFragment.activity,
                        ConnectBluetoothActivity::class.java
                    )
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                    intent.putExtra("mType", "1")
                } else {
                    intent.setClass(
                        this@RechangeFragment.activity,
                        FlowMeterInfoActivity::class.java
                    )
                    intent.putExtra("mType", "3")
                }
                intent.putExtra(FlowMeterInfoActivity.USER_TYPE, userType)
                activity!!.startActivity(intent)
            }
        })

        // mType is "2" on both branches, and only "1111" users get RechargeActivity and the Code
        // extra.
        requireView().findViewById<Button>(R.id.tv_remote_recharge).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var intent = Intent()
                if (userType.equals("1111")) {
                    intent.setClass(
                        this@RechangeFragment.activity,
                        RechargeActivity::class.java
                    )
                    //远传充值
                    intent.putExtra(OnlineRecordActivity.CODE, Code)

                } else {
                    intent.setClass(
                        this@RechangeFragment.activity,
                        FlowMeterInfoActivity::class.java
                    )
                }
                intent.putExtra("mType", "2")
                intent.putExtra(FlowMeterInfoActivity.USER_TYPE, userType)
                activity!!.startActivity(intent)
            }
        })

        // A "1111" user gets RechargeActivity with Code and mType "3". Anyone else gets
        // FlowMeterInfoActivity with mType "4".
        requireView().findViewById<Button>(R.id.tv_recharge).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var intent = Intent()
                if (userType.equals("1111")) {
                    intent.setClass(
                        this@RechangeFragment.activity,
                        RechargeActivity::class.java
                    )
                    intent.putExtra(OnlineRecordActivity.CODE, Code)
                    intent.putExtra("mType", "3")
                } else {

                    intent.setClass(
                        this@RechangeFragment.activity,
                        FlowMeterInfoActivity::class.java
                    )
                    intent.putExtra("mType", "4")

                }
                intent.putExtra(FlowMeterInfoActivity.USER_TYPE, userType)
                activity!!.startActivity(intent)
            }
        })

    }

    /**
     * Reads AppConfig.USERTYPE, defaulting to "", only while the cache is empty, so a stored empty
     * value is read again on every call. mShare must already be set.
     */
    fun getUserTypeString(): String {
        if (this.userType.length == 0) {
            this.userType = mShare!!.getString(AppConfig.USERTYPE, "")
        }
        return userType
    }
    /**
     * Same lazy read as getUserTypeString, for AppConfig.CODE.
     */
    fun getCoDeString(): String {
        if (this.Code.length == 0) {
            this.Code = mShare!!.getString(AppConfig.CODE, "")
        }
        return Code
    }
    companion object {
        /**
         * Holds the last instance whose onCreateView ran. Nothing in this class clears it.
         */
        var insert: RechangeFragment? = null
    }
}
