// Stand-in for the Facebook SDK's LikeView: a FrameLayout whose child 0 is a LinearLayout holding
// the LikeButton; once an object id is set, a click on the button toggles the liked state.
package com.facebook.share.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.share.internal.LikeButton;

public class LikeView extends FrameLayout {

    public enum Style {
        BUTTON
    }

    public enum ObjectType {
        PAGE
    }

    private final LikeButton likeButton;
    private String objectId;
    private ObjectType objectType;

    public LikeView(Context context) {
        super(context);
        LinearLayout container = new LinearLayout(context);
        likeButton = new LikeButton(context);
        likeButton.setEnabled(false);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The liked state flips only on this button, while the SDK's LikeView sends the
                // like to Facebook.
                likeButton.setSelected(!likeButton.isSelected());
            }
        });
        container.addView(likeButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(container, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The style is ignored, while the SDK's LikeView lays itself out differently for each of its
     * styles.
     */
    public void setLikeViewStyle(Style style) {
        // 只画按钮，BUTTON 是唯一样式
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        if (!TextUtils.equals(this.objectId, objectId) || this.objectType != objectType) {
            // 换了对象，点赞状态重置
            likeButton.setSelected(false);
        }
        this.objectId = objectId;
        this.objectType = objectType;
        likeButton.setEnabled(!TextUtils.isEmpty(objectId));
    }
}
