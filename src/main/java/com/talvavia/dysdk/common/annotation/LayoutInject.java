/*
 * Runtime-kept class annotation naming a layout resource; InjectActivity and CommonDialog read it
 * in onCreate to set their content.
 */
package com.talvavia.dysdk.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 布局注入：name 为布局资源名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LayoutInject {
    String name();
}
