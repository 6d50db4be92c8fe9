/*
 * Shows a full-width popup from popupwindow_item over a dimmed activity window. The constructor
 * sets the popup's content, size, focus, animation and background, and dims the activity right
 * away. It wires two ways to restore full opacity: a dismiss listener, and a touch listener that
 * dismisses on a release above the root view.
 */
package com.jallarix.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallarix.R;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

public class SelectPicPopupWindow extends PopupWindow {
    private Button btn_cancel;
    private View mMenuView;
    private PriorityListener listener;
    private RecyclerView rv_recycler;
    private Context context;
    private RecyclerView rv_ype;
    private TextView sp_type;
    private Activity activity;
    OnPopWindowClickListener listener2;
    private OkHttpClient mOkHttpClient;
    private ArrayList<String> type_list;
    private ArrayList<String> type_list2;
    private TextView tv_name;
    private TextView tv_num;
    private TextView tv_zhl;
    private String OItemonclick;
    private String type;
    private String status;

    public interface OnPopWindowClickListener {
        void onPopWindowClickListener(View v);
    }

    public interface PriorityListener {
        public void refreshPriorityUI(String priority);
    }

    @SuppressLint("InflateParams")
    public SelectPicPopupWindow(final Activity context, PriorityListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so no parent layout params apply to the root; the popup's
        // own size comes from setWidth and setHeight below.
        mMenuView = inflater.inflate(R.layout.popupwindow_item, null);

////// 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
////// 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        //// 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
////// 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // The activity window drops to 70% opacity as soon as the popup is constructed, not when
        // it is shown. Dismissing the popup, however it happens, sets it back to 1.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.7f;
        context.getWindow().setAttributes(lp);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Fetches the attributes again at dismiss time and sets alpha back to 1, whatever
                // closed the popup.
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });

        ////// 设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
////// 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
////// 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

////// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A release whose y lies above the top of the root view counts as a tap outside
                // the content. That tap restores full opacity and dismisses.
                int height = mMenuView.findViewById(R.id.root).getTop();
                // getTop is measured from mMenuView's top, and getY is relative to mMenuView, the
                // view that owns this listener, so both use the same coordinates. Example: with
                // the root top at 300, a release at y 120 dismisses, while a release at y 450 does
                // not.
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                        lp.alpha = 1f;
                        context.getWindow().setAttributes(lp);
                        // Sets alpha itself before dismissing; the dismiss listener then sets it
                        // to 1 again.
                        dismiss();
                    }
                }
                // Returning true consumes every event that reaches this listener, so mMenuView's
                // own onTouchEvent never runs.
                return true;
            }
        });

    }
}
