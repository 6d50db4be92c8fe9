// Stand-in for com.bigkoo.pickerview.view.TimePickerViewyymmdd, a class of the app's own modified
// copy of Android-PickerView (in no release, not in the tree): the time picker whose setvisable()
// leaves only year, month and day shown.
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.configure.PickerOptions;

public class TimePickerViewyymmdd extends TimePickerView {
    public TimePickerViewyymmdd(PickerOptions options) {
        super(options);
    }

    public void setvisable() {
        setShown(new boolean[]{true, true, true, false, false, false});
    }
}
