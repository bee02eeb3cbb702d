/*
 * Thin visibility helpers; setShow also moves the view to the end of its parent's child order, so
 * it draws above its siblings.
 */
package com.zaltanex.io.zegoavapplication.utils;

import android.view.View;

public class ViewUtils {
    //设置显示状态（VISIBLE / INVISIBLE / GONE）
    public static void setHidden(View view, int visibility) {
        view.setVisibility(visibility);
    }

    //显示并置于最上层
    public static void setShow(View view) {
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
    }
}
