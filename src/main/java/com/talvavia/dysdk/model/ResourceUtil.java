/*
 * Looks up resource ids by reflection, by resource type and name, in the nested classes of R.
 */
package com.talvavia.dysdk.model;

import com.talvavia.dysdk.R;
import com.talvavia.dysdk.common.utils.LogHelper;

/**
 * 按名字取 R 中的资源 id
 */
public final class ResourceUtil {
    private ResourceUtil() {
    }

    public static int getLayoutId(String name) {
        return getResId("layout", name);
    }

    /**
     * @return 0 when R has no such resource
     */
    public static int getResId(String type, String name) {
        try {
            // For type "layout" and name "x" this reads the static field R$layout.x. A missing
            // class or field ends in the catch, which logs and returns 0.
            return Class.forName(R.class.getName() + "$" + type).getField(name).getInt(null);
        } catch (Exception e) {
            LogHelper.e(ResourceUtil.class.getSimpleName(), "NotFound " + type + "/" + name);
            return 0;
        }
    }
}
