/*
 * Builds and shows a bottom-anchored share dialog as soon as it is constructed, so creating the
 * object is the whole call. The dialog's heading shows the given title. One button hands title,
 * text and link to the system share chooser, one copies only the link to the clipboard, and one
 * just closes. Every button dismisses the dialog after its action.
 */
package com.mp.fanpian;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mp.fanpian.utils.ToastUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * The share panel: it shows itself at the bottom of the screen and shares the title, text and
 * link through the platform's share sheet, or copies the link.
 */
public class SharePopup {
	/** The umeng share controller (a stand-in: see stubs/sdk). */
	public UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	public SharePopup(final Context context, final String title, final String text, String imageUrl, final String link) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.share_popup);
		Window window = dialog.getWindow();
		// Bottom gravity with full width and wrapped height turns the dialog into a sheet along
		// the lower edge of the screen.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.dialogWindowAnim);

		((TextView) dialog.findViewById(R.id.share_popup_title)).setText(title);
		dialog.findViewById(R.id.share_popup_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, title);
				// The body joins title, text and link with newlines; a null part would appear in
				// it as the word null.
				send.putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + link);
				Intent chooser = Intent.createChooser(send, "分享到");
				// NEW_TASK lets the chooser start even when context is not an Activity.
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(chooser);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.share_popup_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// The clip's label is the title, and its content is only the link.
				clipboard.setPrimaryClip(ClipData.newPlainText(title, link));
				ToastUtil.show(context, "链接已复制");
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.share_popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
