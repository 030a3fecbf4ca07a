/*
 * Base for dialogs. onCreate calls four abstract hooks in a fixed order, loadLayout, findViewById,
 * setListener and processLogic, and then sizes the window. A subclass therefore has to set its
 * content view in loadLayout before its lookup hook runs. The window size is applied only after
 * processLogic returns.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import rendavik.cs.com.rendavik.R;

/**
 * dialog基类：子类依次加载布局、查找控件、设置监听、处理逻辑
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    /**
     * 是否全屏
     */
    private boolean isFullScreen;
    /**
     * 宽度占屏幕宽度的比例，非全屏时有效
     */
    private float widthShare;

    /**
     * @param context 上下文
     * @param isFullScreen 是否全屏
     */
    public BaseDialog(Context context, boolean isFullScreen) {
        // widthShare is set to 1 here, but it is only read when isFullScreen is false.
        super(context, R.style.MyDialogStyle);
        this.isFullScreen = isFullScreen;
        this.widthShare = 1f;
    }

    /**
     * @param context 上下文
     * @param widthShare 宽度占屏幕宽度的比例
     */
    public BaseDialog(Context context, float widthShare) {
        // Always not full screen. For example, widthShare 0.8 on a 1080-pixel-wide screen gives an
        // 864-pixel-wide window.
        super(context, R.style.MyDialogStyle);
        this.isFullScreen = false;
        this.widthShare = widthShare;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLayout();
        findViewById();
        setListener();
        processLogic();
        // Runs after every hook, so this size replaces any window size a subclass set in them.
        setWindowSize();
    }

    /**
     * 设置窗口大小
     */
    private void setWindowSize() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (isFullScreen) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // The height wraps the content. The cast truncates, so 1080 * 0.85 = 918.0 becomes
            // 918.
            window.setLayout((int) (screenWidth * widthShare), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 加载布局
     */
    protected abstract void loadLayout();

    /**
     * 查找控件
     */
    protected abstract void findViewById();

    /**
     * 设置监听
     */
    protected abstract void setListener();

    /**
     * 处理逻辑
     */
    protected abstract void processLogic();
}
