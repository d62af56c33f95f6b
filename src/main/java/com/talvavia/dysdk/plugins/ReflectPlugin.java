/*
 * Loads a plugin class by name with Class.forName and builds one instance of it, so an SDK module
 * can be absent at runtime. A missing class logs "NotFound" and leaves pluginClass and instance
 * null, which subclasses test through isInstanceNull before each reflective call.
 */
package com.talvavia.dysdk.plugins;

import android.os.Looper;

import com.talvavia.dysdk.common.utils.LogHelper;

public abstract class ReflectPlugin
{
    protected Class pluginClass;

    protected Object instance;

    /**
     * 默认空参构造函数
     */
    public ReflectPlugin()
    {
        // getClassName and createInstance run inside the superclass constructor, before subclass
        // field initializers, so overrides must not read subclass fields.
        pluginClass = loadClass(getClassName());
        createInstance();
    }


    public ReflectPlugin(Object... params)
    {
        pluginClass = loadClass(getClassName());
        createInstance(params);
    }

    /**
     * 创建实例
     */
    protected void createInstance(Object... params)
    {
        // This default ignores params and calls the no-arg constructor; a failure is only printed,
        // leaving instance null.
        if (null != pluginClass)
        {
            try
            {
                instance = pluginClass.getDeclaredConstructor().newInstance();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取插件类名
     * @return
     */
    protected abstract String getClassName();

    /**
     * 是否是主线程
     * @return
     */
    protected boolean isMainThread()
    {
        // Compares the main looper's thread with the calling thread, so this is true only on the
        // UI thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 实例是否为空，默认是
     * @return
     */
    public boolean isInstanceNull()
    {
        return null == instance;
    }

    /**
     * 类是否为空，默认是
     * @return
     */
    public boolean isClassNull()
    {
        return null == pluginClass;
    }

    /**
     * 检测是否是主线程
     */
    protected void checkMainThread()
    {
        if (!isMainThread())
        {
            throw new RuntimeException("该方法只能在主线程调用");
        }
    }

    private Class loadClass(String className)
    {
        Class cls = null;
        try
        {
            cls = Class.forName(className);
        }
        catch (ClassNotFoundException exception)
        {
            LogHelper.e(ReflectPlugin.class.getSimpleName(), "NotFound " + className);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return cls;
    }
}
