/*
 * Dialog that shows this app's version name, read from the package manager, beside a fixed about
 * text; its OK button cancels it.
 */
package com.midadex.videoslide.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.tool.BaseDialog;

public class AboutDialog extends BaseDialog {
	private Context context;
	public AboutDialog(Context context, int theme) {
		super(context, theme);
		// The layout must be set before showVersionInfo runs, since both text views are looked up
		// in it.
		this.setContentView(R.layout.about_activity);
		this.context=context;
		showVersionInfo();
		((Button) findViewById(R.id.bt_dialog_ok)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				AboutDialog.this.cancel();
			}
		});
	}
	/**
	 *显示版本信息
	 */
	public void showVersionInfo() {
		try {
			PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			TextView et = (TextView)findViewById(R.id.about_tx1);
			TextView tx =(TextView)findViewById(R.id.about_tx3);
			et.setText(context.getResources().getString(R.string.about_info1)+" "+packageInfo.versionName);
			tx.setText(context.getResources().getString(R.string.about_info3));
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, only the stack trace is printed and both text views keep the
			// text from the layout.
			e.printStackTrace();
		}
	}
}
