/*
 * Base fragment that calls loadData whenever it becomes visible: on resume while not hidden, and
 * each time a hide/show transaction shows it. Subclasses supply createView and may override
 * loadData and onClick.
 */
package com.jallarix;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private View mainView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 控制Fragment是否可见
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshFragment(!hidden);

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshFragment(!isHidden());
    }


    /**
     * A resumed fragment that is still hidden does not load; it loads once it is shown.
     */
    protected void refreshFragment(boolean isLoad) {
        if (isLoad) {
            loadData();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the kept root view from its parent so it can be attached again later.
        if (mainView != null) {
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null) {
                parent.removeView(mainView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

}
