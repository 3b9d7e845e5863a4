/*
 * Keeps a ViewPager able to intercept multi-finger gestures after a child has asked it not to
 * intercept. requestDisallowInterceptTouchEvent records the last requested flag, and
 * dispatchTouchEvent lifts that request around the default dispatch for events with two or more
 * pointers.
 */
package com.brivazo.imageviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Description: 重写Viewpager使可同时滑动图片和切换页面
 */
public class MultiTouchViewPager extends ViewPager {


    // 用于标记当前是否请求了不允许拦截
    private boolean mIsDisallowIntercept = false;

    public MultiTouchViewPager(Context context) {
        super(context);
    }

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every call, including the two made from dispatchTouchEvent, updates the flag first, so it
     * mirrors the last request sent up.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // 记录不允许拦截标记
        mIsDisallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // 多个手指时 && 请求了不允许拦截事件, 特殊处理
        if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
            // 先"恢复状态", 使当前容器父类(ViewPager)可以参与多点触碰事件拦截
            requestDisallowInterceptTouchEvent(false);
            // 处理当前事件
            boolean handled = super.dispatchTouchEvent(ev);
            // 最后"恢复状态", 将事件拦截权重新交给子view
            requestDisallowInterceptTouchEvent(true);
            // Restoring true before returning keeps the child's claim for later single-finger
            // events.
            return handled;
            // 对于单个手指的事件, 走默认流程, 怎么走都会交给子view处理, 不过症状就是无法向两侧滑动切换页面
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
