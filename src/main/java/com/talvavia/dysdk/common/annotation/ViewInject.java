/*
 * Runtime-kept field annotation naming an id resource; injectViews finds the view under that name
 * and stores it in the field.
 */
package com.talvavia.dysdk.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入：name 为 id 资源名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    String name();

    ResInjectType type() default ResInjectType.VIEW;
}
