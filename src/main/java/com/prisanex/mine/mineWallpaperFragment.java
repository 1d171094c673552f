/*
 * Inflates the wallpaper_list layout, wires its list_wallpaper_continue button to an
 * AgreementListener, and swallows the back key so the screen cannot be left that way. The root
 * view is stored in onCreateView. The lookups and handlers are set up in onActivityCreated, so
 * text set or taps made earlier than that cannot reach the widgets. Callers give the message via
 * setContent and the callback via the public setListener.
 */
package com.prisanex.mine;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

@SuppressLint("NewApi")
public class mineWallpaperFragment extends Fragment {
    public static final String TAG = "mineWallpaperFragment"; // 该Fragment的唯一标识

    private View parentView = null; // 父布局视图

    private TextView okTV = null; // 确认按钮
    private TextView contentTV = null; // 提示文本控件

    private AgreementListener listener = null; // 监听接口


    /**
     * 设置文本内容
     * 
     * @param content
     *            提示内容
     */
    public void setContent(String content) {
        // Before onActivityCreated has run, contentTV is still null and the text is silently
        // discarded.
        if (contentTV != null) {
            contentTV.setText(content);
        }
    }

    /**
     * 设置监听器
     * 
     * @param listener
     *            监听器
     */
    public void setListener(AgreementListener listener) {
        // This overload only stores the callback; the private no-argument setListener() is what
        // attaches handlers to the views.
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        parentView = inflater.inflate(
                R.layout.wallpaper_list, container,
                false);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setListener();
    }

    /**
     * 初始化布局中的各个控件
     */
    private void initView() {
        okTV = parentView.findViewById(R.id.list_wallpaper_continue);
        contentTV = parentView
                .findViewById(R.id.list_wallpaper_content);
    }

    /**
     * 给布局中的控件添加监听器
     */
    private void setListener() {
        // Focus is requested first because the key listener below only receives events while the
        // root view is focused.
        parentView.setFocusableInTouchMode(true);
        parentView.requestFocus();
        parentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 屏蔽手机返回键
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                // Only the back key's ACTION_DOWN returns true; the matching ACTION_UP and all
                // other keys fall through as unhandled.
                return false;
            }
        });

        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // No null check here: the caller must have supplied an AgreementListener before
                // the user taps, or this throws NullPointerException.
                listener.onContinueClicked();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 监听不同操作的监听接口
     */
    public interface AgreementListener {

        void onContinueClicked();
    }
}
