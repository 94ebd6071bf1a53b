/*
 * Builds a full-width popup from an inflated layout, with two choice buttons and a cancel button.
 * Optional labels replace the two choice texts, and both choices report to one listener supplied
 * by the caller. Cancel, or a touch released above the panel, dismisses the popup.
 */
package com.rensario.Q5.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.rensario.Q5.R;

public class SelectPicPipupWindow extends PopupWindow {

    private Button btn_take_photo, btn_pick_photo, btn_cancel;
    private View mMenuView;
    /**
     * Optional button labels; null keeps the text defined in the layout.
     */
    private String index1, index2;

    @SuppressLint("InflateParams")
    public SelectPicPipupWindow(final Activity context, String index1, String index2, View.OnClickListener itemsOnClick) {
        super(context);
        this.index1 = index1;
        this.index2 = index2;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pulish_choose_photo, null);

        btn_take_photo = mMenuView.findViewById(R.id.btn_take_photo);
        btn_pick_photo = mMenuView.findViewById(R.id.btn_pick_photo);
        btn_cancel = mMenuView.findViewById(R.id.btn_cancel);
        if (null != this.index1)
            btn_take_photo.setText(this.index1);
        if (null != this.index2)
            btn_pick_photo.setText(this.index2);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();

            }
        });
        // Both buttons share one listener, so the caller tells them apart by the clicked view's
        // id.
        btn_pick_photo.setOnClickListener(itemsOnClick);
        btn_take_photo.setOnClickListener(itemsOnClick);
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes input focus and a back press dismisses it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        // Dismiss when the touch is released above the popup content
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Top of the panel inside mMenuView, in the same coordinates as event.getY(); with
                // a top of 900, a release at y 500 dismisses and one at y 1000 keeps the popup.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including the down event,
                // so the matching up event still arrives here.
                return true;
            }
        });

    }

}
