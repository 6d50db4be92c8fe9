/*
 * Hosts five tab fragments in layFrame, one per radio button, each stored under the tag at its
 * index in fragmentTag. Only the home fragment is added at start; the others are created by
 * reflection on first selection and then hidden or shown, not replaced, so each keeps its state.
 * currentIndex records which tag is showing, and showing a tab triggers BaseFragment's loadData
 * through onHiddenChanged. Pressing back twice within two seconds ends the process.
 */
package com.jallarix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.jallarix.fragment.HomeFragment;
import com.jallarix.fragment.LogFragment;
import com.jallarix.fragment.MapFragment;
import com.jallarix.fragment.RechangeFragment;
import com.jallarix.fragment.ToolsFragment;
import com.jallarix.util.AppManager;
import com.jallarix.webutil.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {


    /**
     * Set in onCreate to the latest instance, giving code without a reference a way to reach it,
     * for example to call checkmap.
     */
    public static MainActivity insert;
    private FragmentTransaction transaction;

    private HomeFragment mHomeFragment;


    //第一次按返回时间
    private long exitTime = 0;
    // fragment管理
    List<Fragment> list = new ArrayList<Fragment>();
    //fragemnt 位置标示
    private String[] fragmentTag = {"home", "changs","map", "log", "tools"};

    public LinearLayout lv_all;
    /**
     * 0 首页；1 充值；2 地图 ；3 记录 ;4 工具
     */
    private int currentIndex=0;

    private RadioButton rb_map;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //检测是否被杀死过 如果被杀死过 就从新启动这个activity;
        if(savedInstanceState!=null){
            startActivity(new Intent(this, MainActivity.class));
            AppManager.Companion.getAppManager().finishAllActivity();
        }

        setContentView(R.layout.activity_main);
        insert = this;

        lv_all =  findViewById(R.id.lv_all);
        lv_all.setOnClickListener(this);


        findViewById(R.id.rb_home).setOnClickListener(this);
        findViewById(R.id.rb_rechargs).setOnClickListener(this);
        rb_map =    findViewById(R.id.rb_map);
        rb_map.setOnClickListener(this);
        findViewById(R.id.rb_log).setOnClickListener(this);
        findViewById(R.id.rb_tools).setOnClickListener(this);


        // 获取事务管理对象
        transaction = getSupportFragmentManager().beginTransaction();
        mHomeFragment = new HomeFragment();
        // commitAllowingStateLoss lets the commit go through even if state has already been saved.
        transaction.add(R.id.layFrame, mHomeFragment,fragmentTag[0]).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {
            //首页
            case R.id.rb_home:
                changeFragmnet(0, HomeFragment.class);
                break;
            //充值
            case R.id.rb_rechargs:
                changeFragmnet(1, RechangeFragment.class);
                break;
            //地图
            case R.id.rb_map:
                changeFragmnet(2, MapFragment.class);
                break;
            //记录
            case R.id.rb_log:
                changeFragmnet(3, LogFragment.class);
                break;
            //工具
            case R.id.rb_tools:
                changeFragmnet(4, ToolsFragment.class);
                break;

        }
    }

    /**
     * 切换到指定位置的fragment
     */
    private void changeFragmnet(int index,Class c) {
        // Tapping the tab already showing does nothing, so no empty transaction is built.
        if(currentIndex==index){
            return;
        }
       // The current tag may have no fragment yet; null makes transteFragment skip the hide step.
       Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag[currentIndex]);
        transteFragment(fragment, fragmentTag[index], c);
        // Updated only after the transaction is queued, so the next switch hides this tab's
        // fragment.
        currentIndex=index;

    }


    /**
    * 选中地图
    */
    public void checkmap() {
        // setChecked does not fire the click listener, so the fragment switch is called directly.
        rb_map.setChecked(true);
       changeFragmnet(2, MapFragment.class);
    }

    // 跳转fragment
    private void transteFragment(Fragment hideF, String tag, Class<? extends BaseFragment> mShowClass) {
        // An existing fragment under the tag is reused; a new one is built only when none exists,
        // which needs a public no-argument constructor. If creation fails the error is printed and
        // nothing is shown or hidden. Hiding the old fragment in the same transaction keeps one
        // tab visible.
        Fragment showFragment = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (showFragment == null && mShowClass != null) {
            try {
                Fragment newInstance = mShowClass.newInstance();
                if (hideF == null) {
                    transaction
                            .add(R.id.layFrame, newInstance, tag)
                            .commitAllowingStateLoss();
                } else {
                    transaction.hide(hideF).add(R.id.layFrame, newInstance, tag)
                            .commitAllowingStateLoss();
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        } else {
            if (hideF == null) {
                transaction.show(showFragment).commitAllowingStateLoss();
            } else {
                transaction.hide(hideF).show(showFragment).commitAllowingStateLoss();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press, or one more than 2000 ms after the last, shows a hint and records the
        // time; e.g. a second press 1500 ms later exits, while one 2500 ms later shows the hint
        // again. Returning true keeps the press from reaching the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                UIHelper.INSTANCE.show(MainActivity.this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

}
