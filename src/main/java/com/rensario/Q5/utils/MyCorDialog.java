/*
 * Shows a modal message dialog with a single confirm view. The constructor stores the text and a
 * callback, and onCreate builds the view and plays an opening animation. A tap on the confirm view
 * starts a closing animation, notifies the callback and dismisses the dialog when the animation
 * ends. Back presses and outside touches cannot cancel it, so the confirm view is the only way
 * out.
 */
package com.rensario.Q5.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensario.Q5.R;

public class MyCorDialog extends Dialog implements View.OnClickListener{

	private TextView text_ensure;
	private Context mContext;
	/**
	 * Must be non-null, because onClick calls it without a check.
	 */
	private MyHintClikeListener myHintClikeListener;
	private LinearLayout re_tip_dialog;
	private TextView text_dialog;
	private String content;

	public MyCorDialog(Context context, String content,MyHintClikeListener myHintClikeListener) {
		super(context);
		this.mContext = context;
		this.content=content;
		this.myHintClikeListener = myHintClikeListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pulish_noinfo_dialog);
		text_ensure = findViewById(R.id.notask_ensure);
		re_tip_dialog = findViewById(R.id.no_task_layout);
		text_dialog= findViewById(R.id.noinfo_dialog_text);
		text_dialog.setText(content);
		text_ensure.setOnClickListener(this);
		// Grows the layout vertically from zero to full height around its center over 200 ms, with
		// the width unchanged.
		ScaleAnimation animation = new ScaleAnimation(1.00f, 1.00f, 0.0f, 1.00f,
				Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		re_tip_dialog.startAnimation(animation);
		Window window = getWindow();
		WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
		
		// An empty bitmap drawable replaces the default dialog frame, so only the layout's own
		// background shows.
		window.setBackgroundDrawable(new BitmapDrawable());
		windowLayoutParams.dimAmount = 0.5f;
		window.setAttributes(windowLayoutParams);
		setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notask_ensure:
			alertDialogExitAnim();
			// Runs right after the exit animation starts, so the callback fires while the dialog
			// is still on screen and before dismiss.
			myHintClikeListener.ensure();
			break;
		}
	}

	public interface MyHintClikeListener {
		public abstract void ensure();
	}
	private void alertDialogExitAnim() {
		// The pivot is given in pixels at half the layout size, using integer division; a 401 by
		// 200 layout shrinks toward (200, 100).
		ScaleAnimation animation = new ScaleAnimation(1.00f, 0.00f, 1.00f,
				0.00f, Animation.ABSOLUTE, re_tip_dialog.getWidth() / 2,
				Animation.ABSOLUTE, re_tip_dialog.getHeight() / 2);
		animation.setDuration(200);
		re_tip_dialog.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}
 
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});
	}
}
