// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.TimePickerView (not served): a
// "取消 / 确定" bar over one NumberPicker per shown field (year 1900-2100, month, day, hours,
// minutes, seconds), starting at now. In a Dialog (isDialog) or over the activity's content. Each
// change reports the date to the change listener; 确定 reports it with the view given to show().
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds its wheels from the platform NumberPicker, where Android-PickerView draws its own
 * WheelView. It shows and hides at once, without the library's slide animations.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private final PickerOptions options;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    private Dialog dialog;
    private View clickView;

    public TimePickerView(PickerOptions options) {
        this.options = options;
        Context context = options.context;
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            if (options.cancelListener != null) options.cancelListener.onClick(v);
            dismiss();
        });
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setOnClickListener(v -> {
            if (options.timeSelectListener != null) options.timeSelectListener.onTimeSelect(getDate(), clickView);
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(submit);
        contentContainer.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            NumberPicker p = new NumberPicker(context);
            p.setMinValue(RANGES[i][0]);
            p.setMaxValue(RANGES[i][1]);
            p.setValue(now.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            p.setOnValueChangedListener((picker, oldVal, newVal) -> {
                fitDays();
                if (options.timeSelectChangeListener != null) options.timeSelectChangeListener.onTimeSelectChanged(getDate());
            });
            pickers[i] = p;
            wheels.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        fitDays();
        setShown(options.type);
        contentContainer.addView(wheels);
        rootView = new FrameLayout(context);
        if (options.isDialog) {
            rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            dialog = new Dialog(context);
            dialog.setContentView(rootView);
        } else {
            rootView.setBackgroundColor(0x60000000);
            rootView.setOnClickListener(v -> dismiss());
            rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    /** The picker's Dialog, or null when it is not shown as one. */
    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    /** Shows the picker; v is handed back with the picked date. */
    public void show(View v) {
        clickView = v;
        if (dialog != null) {
            dialog.show();
        } else if (rootView.getParent() == null && options.context instanceof Activity) {
            ViewGroup content = ((Activity) options.context).findViewById(android.R.id.content);
            content.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** Shows the fields whose flag is true: year, month, day, hours, minutes, seconds. */
    void setShown(boolean[] shown) {
        for (int i = 0; i < 6; i++) {
            pickers[i].setVisibility(shown != null && i < shown.length && shown[i] ? View.VISIBLE : View.GONE);
        }
    }

    private void fitDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(pickers[0].getValue(), pickers[1].getValue() - 1, 1);
        pickers[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    Date getDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(pickers[0].getValue(), pickers[1].getValue() - 1, pickers[2].getValue(),
                pickers[3].getValue(), pickers[4].getValue(), pickers[5].getValue());
        return c.getTime();
    }
}
