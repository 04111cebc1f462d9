package com.fenrilia.myapplication;

import android.view.View;

/**
 * Any click on a view using this listener throws a NullPointerException.
 */
class ChannelFragment$7 implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        throw null;
    }
}
