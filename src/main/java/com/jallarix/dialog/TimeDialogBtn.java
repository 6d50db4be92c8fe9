/*
 * Shows a two-button confirmation dialog whose message is the given name and whose message view is
 * sized to fit that text. createView inflates the layout, sets the message, its minimum lines and
 * a fixed measured height, and wires both buttons to onClick. onClick either dismisses or passes
 * the object field to the listener, then clears the listener and calls destroy.
 */
package com.jallarix.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallarix.R;

public class TimeDialogBtn extends BaseDialogCreater  implements View.OnClickListener{

    //传递值
    protected Object object;
    protected String name;
    protected String confirmString;
    protected TextView dialog_cancel;
    protected TextView dialog_confirm;

    public void setConfirm(String name) {
        this.confirmString = name;
    }

    public void setTextstyle() {
        dialog_cancel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        dialog_confirm.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * Leaves object null, so a confirm passes null to the listener.
     */
    public TimeDialogBtn(Context the, DialogClickLisetener DialogClickLisetener, String name) {
        this.name = name;

        this.lisetener = DialogClickLisetener;
    }


    public TimeDialogBtn(Context the, DialogClickLisetener DialogClickLisetener,
                                 String name, Object object) {
        this.name = name;
        this.object = object;
        this.lisetener = DialogClickLisetener;
    }

    protected DialogClickLisetener lisetener;

    public interface DialogClickLisetener {
        void DialogClick(Object object);
    }

    @Override
    public void onClick(View v) {
        // Both branches continue to the clean-up below, so the listener fires at most once per
        // dialog.
        if (v.getId() == dialog_cancel.getId()) {
            clickCanecl();
        } else {
            if (lisetener != null) {
                lisetener.DialogClick(object);
            }
        }
        lisetener = null;
        destroy();
    }

    public void clickCanecl() {
        dialog.dismiss();
    }

    @SuppressLint("NewApi")
    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_order, null);
        if (!TextUtils.isEmpty(name)) {
            TextView textView = (TextView) view.findViewById(R.id.update_content);
            textView.setText(name);
            // x is the number of characters assumed per line: 20 by default, or the view's max ems
            // on API 16 and later. The loop below only ends when x is positive.
            int x = 20;
            int l = name.length();
            int n = 1;
            if (Build.VERSION.SDK_INT >= 16) {
                x = textView.getMaxEms();
            }
            // one extra line for each full block of x characters
            while (l > x) {
                l -= x;
                n++;
            }
            // Example with x of 20: a 45-character name steps l through 45, 25 and 5, giving n of
            // 3. Exactly 40 characters gives n of 2, since the loop stops when l equals x.
            textView.setMinLines(n);
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            // Measured with no width or height limit. The measured height is then written into the
            // layout params, so the view keeps that fixed height instead of its layout value.
            textView.measure(w, h);
            ViewGroup.LayoutParams p = textView.getLayoutParams();
            p.height = textView.getMeasuredHeight();
            textView.setLayoutParams(p);
        }

        dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        dialog_cancel.setOnClickListener(this);
        dialog_confirm = (TextView) view.findViewById(R.id.dialog_confirm);
        dialog_confirm.setOnClickListener(this);
        // Only the confirm label can be changed, and setConfirm has to run before createView for
        // it to apply.
        if (!TextUtils.isEmpty(confirmString)) {
            dialog_confirm.setText(confirmString);
        }

        return view;
    }


}
