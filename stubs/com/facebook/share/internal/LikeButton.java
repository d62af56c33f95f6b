// Stand-in for the Facebook SDK's LikeButton: the button inside a LikeView; its text follows the liked (selected) state.
package com.facebook.share.internal;

import android.content.Context;
import android.widget.Button;

public class LikeButton extends Button {

    public LikeButton(Context context) {
        super(context);
        setText("Like");
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setText(selected ? "Liked" : "Like");
    }
}
