/*
 * A stateless View.OnClickListener implementation that declares only onClick.
 */
package com.fenrilia.myapplication;

import android.view.View;

/**
 * Any click on a view using this listener throws a NullPointerException.
 */
class ChannelFragmentClickListener implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        throw null;
    }
}
