/*
 * Base activity that sets its layout and views from annotations at creation time. onCreate reads
 * @LayoutInject from the runtime subclass. injectViews then walks that class up its superclass
 * chain, filling each @ViewInject field with the view found by its id name. CommonDialog reuses
 * injectViews with its own root view.
 */
package com.talvavia.dysdk.common.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talvavia.dysdk.common.annotation.LayoutInject;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.common.model.ResNames;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.model.ResourceUtil;

import java.lang.reflect.Field;

/**
 * 注入 Activity：onCreate 中设置 @LayoutInject 的布局并填入 @ViewInject 的控件；
 * 没有注解的 Activity 自己设置布局
 */
public class InjectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInject layout = getClass().getAnnotation(LayoutInject.class);
        if (layout != null) {
            setContentView(ResourceUtil.getLayoutId(layout.name()));
            // Runs after setContentView, so findViewById can see the inflated views; stopping at
            // InjectActivity skips this class and its platform bases.
            injectViews(this, InjectActivity.class, getWindow().getDecorView(), ResNames.getInstance(this));
        }
    }

    protected void log(String tag, String msg) {
        LogHelper.e(tag, msg);
    }

    /**
     * 填入 target 类（直到 stopAt）中 @ViewInject 标注的控件
     */
    public static void injectViews(Object target, Class<?> stopAt, View root, ResNames resNames) {
        // For B extending A extending InjectActivity, fields of B and then A are filled. If stopAt
        // is not an ancestor, the walk goes on up to Object.
        for (Class<?> cls = target.getClass(); cls != null && cls != stopAt; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null || inject.type() != ResInjectType.VIEW) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // An id that matches no view under root sets the field to null rather than
                    // failing.
                    field.set(target, root.findViewById(resNames.getId(inject.name())));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
