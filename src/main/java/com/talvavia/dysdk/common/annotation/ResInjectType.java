/*
 * Kinds of resource a ViewInject field can take; injectViews handles only VIEW.
 */
package com.talvavia.dysdk.common.annotation;

/**
 * 注入的资源类型
 */
public enum ResInjectType {
    VIEW
}
