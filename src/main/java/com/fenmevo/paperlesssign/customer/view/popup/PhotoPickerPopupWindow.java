/*
 * Bottom popup with three actions, camera, album and cancel, inflated from a layout. The caller
 * wires all three through setClickListener and then shows it at the bottom of the activity window.
 */
package com.fenmevo.paperlesssign.customer.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenmevo.paperlesssign.R;

/**
 * 底部弹出的选图方式：拍照、相册、取消。
 */
public class PhotoPickerPopupWindow extends PopupWindow {

    private final Activity activity;
    private final View cameraButton;
    private final View albumButton;
    private final View cancelButton;

    public PhotoPickerPopupWindow(Activity activity) {
        // Full width and content height; the final true makes it focusable so it receives the back
        // key.
        super(LayoutInflater.from(activity).inflate(R.layout.azt_photo_picker_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        View view = getContentView();
        cameraButton = view.findViewById(R.id.azt_picker_camera);
        albumButton = view.findViewById(R.id.azt_picker_album);
        cancelButton = view.findViewById(R.id.azt_picker_cancel);
        // 有背景时点击外部或返回键可关闭
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * Any of the three may be null. Nothing here dismisses the popup on a click, so a listener
     * that should close it must call dismiss.
     */
    public void setClickListener(View.OnClickListener camera, View.OnClickListener album, View.OnClickListener cancel) {
        cameraButton.setOnClickListener(camera);
        albumButton.setOnClickListener(album);
        cancelButton.setOnClickListener(cancel);
    }

    // 显示在当前界面窗口的底部
    public void showPopupWindow() {
        // Anchored to the decor view, so the caller needs no particular anchor view.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
