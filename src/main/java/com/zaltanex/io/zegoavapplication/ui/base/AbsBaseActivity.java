/*
 * Template for screens: onCreate calls five subclass hooks in a fixed order, reading launch extras
 * and setting up fields first, then inflating the layout, binding views and finally loading data.
 */
package com.zaltanex.io.zegoavapplication.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 页面模板：先读取启动参数和初始化变量，再设置布局、初始化控件，最后加载数据
 */
public abstract class AbsBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These two run before setContentView, so they must not look up views; savedInstanceState
        // is null on a first launch.
        initExtraData(savedInstanceState);
        initVariables(savedInstanceState);
        setContentView(getContentViewLayout());
        initViews(savedInstanceState);
        loadData(savedInstanceState);
    }

    protected abstract int getContentViewLayout();

    protected abstract void initExtraData(Bundle mBundle);

    protected abstract void initVariables(Bundle mBundle);

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void loadData(Bundle mBundle);
}
