/*
 * A fragment that inflates the menu layout on the first onCreateView and returns that same cached
 * view on every later call.
 */
package com.mx.talbetia.lord.ui.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mx.weltatix.R;

public class MenuFragment extends Fragment {

    public View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment host attaches the returned
        // view.
        if (mView == null)
            mView = inflater.inflate(R.layout.menu_frame, container, false);
        return mView;
    }
}
