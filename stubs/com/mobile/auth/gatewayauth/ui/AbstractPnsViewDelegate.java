// Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth, vendor AAR not on Maven):
// wires the views of an AuthRegisterXmlConfig layout once the auth page has inflated it.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /** Called by the stand-in auth page with the inflated layout, before onViewCreated. */
    public void attach(View view) {
        rootView = view;
        onViewCreated(view);
    }
}
