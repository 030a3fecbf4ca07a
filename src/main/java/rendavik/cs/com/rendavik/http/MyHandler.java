/*
 * Handler that runs on the main looper. Subclasses reach their owner through mReference, whose
 * get() returns null once the owner has been garbage-collected, so they must check for null before
 * using it.
 */
package rendavik.cs.com.rendavik.http;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler，以弱引用持有外部对象，避免内存泄漏
 */
public class MyHandler<T> extends Handler {
    /**
     * 外部对象的弱引用
     */
    protected final WeakReference<T> mReference;

    public MyHandler(T t) {
        super(Looper.getMainLooper());
        mReference = new WeakReference<T>(t);
    }
}
