/*
 * Shows a bottom-anchored, full-width dialog with a ColorWheelView that the user scrolls to pick
 * one of a fixed set of hex color strings, then confirms with an OK text view or closes with
 * Cancel. Dialog runs onCreate on the first show(), so the views only exist from that point;
 * initView then fills the wheel with default ColorItem entries and wires the buttons. setData and
 * setOKButtonListener refuse to run before then. The items list is shared by the wheel and the OK
 * handler, which maps the wheel's selected index back into that list and passes the entry to the
 * registered callback.
 */
package com.jallarix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarix.R;
import com.jallarix.view.ColorWheelView;
import com.jallarix.view.ColorWheelView.IColorWheel;

import java.util.ArrayList;
import java.util.List;

public class ColorWheelDialog extends Dialog {

    /**
     * Set only by initView; guards the public setters, which need views that exist only after
     * onCreate.
     */
    private boolean isViewInitialized = false;

    private ColorWheelView colorWheelView;
    private TextView tvOK;
    private List<IColorWheel> items;
    private TextView tvCancel;
    private OnClickCallBack okCallBack = null;
    /**
     * Default palette; initData turns each of these fifteen entries into a ColorItem, in this
     * order.
     */
    private String[] colorStrs = {"#FFFFFF", "#000000", "#6D6D6D", "#BBBBBB", "#FB000A", "#F82D0A", "#E96C6E", "#FDFF0C", "#FAD00D", "#0F6F02", "#84EB81", "#0000FB", "#A4CFDD", "#8100CB", "#ECECEC"};

    private ColorWheelDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    public ColorWheelDialog(@NonNull Context context) {
        this(context, R.style.color_WheelDialog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            // Clearing the window drawable and making the decor transparent leaves only the
            // layout's own background visible at the bottom edge.
            getWindow().setBackgroundDrawable(null);
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.colorwheel_dialog);
        initView();
    }

    private void initView() {
        isViewInitialized = true;
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvOK = (TextView) findViewById(R.id.tv_ok);
        colorWheelView = (ColorWheelView) findViewById(R.id.color_wheel_view);
        colorWheelView.setItemWidth(100);
        colorWheelView.setItemHeight(30);
        colorWheelView.setLineColor(0x8FD0CFD0);

        colorWheelView.setShowCount(7);
        initData();
        setListener();
    }

    private void initData() {
        items = new ArrayList<>();
        // Numbers items from 1, so the first color gets type 1 and the fifteenth gets 15.
        int type = 1;

        for (String color : colorStrs) {
            ColorItem item = new ColorItem();
            item.color = color;
            item.type = type;
            items.add(item);
            type++;
        }

        colorWheelView.setItems(items);
    }

    private void setListener() {
        tvCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }

        );
        tvOK.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (okCallBack == null) {
                            dismiss();
                        } else {
                            // check if scrolling
                            if (isScrolling(colorWheelView)) {
                                // The dialog stays open so the user can press OK again once the
                                // wheel has stopped.
                                Toast.makeText(v.getContext(), "Scrolling, wait a minute.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // With an empty list (for example after setData with no items) the
                            // callback is skipped, but the dialog still closes.
                            if (items != null && items.size() > 0 ) {
                                // The selected index points into the same list given to setItems;
                                // setData replaces both together so they stay in step.
                                okCallBack.callBack(items.get(colorWheelView.getSelectedIndex()));
                            }
                            dismiss();
                        }
                    }
                }
        );

        // Selection changes are ignored here; the choice is read only when OK is pressed.
        colorWheelView.setOnSelectedListener(new ColorWheelView.OnSelectedListener() {
            @Override
            public void onSelected(Context context, int selectedIndex) {
            }
        });
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            // Applied after super.show(), which runs onCreate on first show, so the window spans
            // the full width and wraps its content height.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Replaces the default palette; throws IllegalStateException unless show() has already run
     * onCreate.
     */
    public void setData(List<IColorWheel> items1) {
        ensureIsViewInitialized();
        items = items1;
        colorWheelView.setItems(items1);
    }

    private void ensureIsViewInitialized() {
        if (!isViewInitialized) {
            throw new IllegalStateException("ColorWheelDialog view wasn't initialized, call show() first.");
        }
    }


    /**
     * Counts as scrolling only while the wheel is on screen, so a hidden wheel never blocks OK.
     */
    private boolean isScrolling(ColorWheelView view) {
        return view.isShown() && view.isScrolling();
    }

    /**
     * Same precondition as setData; with no callback set, OK just dismisses.
     */
    public void setOKButtonListener(OnClickCallBack checkListener) {
        ensureIsViewInitialized();
        okCallBack = checkListener;
    }
    public interface OnClickCallBack {
        void callBack(@Nullable IColorWheel colorWheel);
    }

    /**
     * Minimal IColorWheel built by initData; type holds its 1-based position in the default
     * palette, and getColor returns the hex string.
     */
    public static class ColorItem implements IColorWheel {
        public String color;
        public int type;

        @Override
        public String getColor() {
            return color;
        }
    }


}
