/*
 * Shows the about screen. It fills in the app version label and wires three buttons, each of which
 * leaves the app through an Intent: rating in a store app, sharing a store link as plain text
 * through a chooser, or opening a donation page.
 */
package com.eldezo.bf3stats2.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eldezo.bf3stats2.utils.AppUtils;
import com.eldezo.bf3stats3.R;

public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about, container, false);
		((TextView) view.findViewById(R.id.lblVersion)).setText(AppUtils.getAppVersion());
		// Listeners are bound to the freshly inflated view before it is returned to the framework.
		bindButtons(view);
		return view;
	}

	private void bindButtons(View view) {
		((Button) view.findViewById(R.id.btnRate)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The market: scheme needs an installed store app to handle it. Without one,
				// the tap does nothing.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eldezo.bf3stats"));
				try {
					// Only ActivityNotFoundException is caught, so a missing store app leaves the
					// about screen as it is.
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		((Button) view.findViewById(R.id.btnShare)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.eldezo.bf3stats");
				// createChooser asks the user to pick the sharing app on every tap, titled with
				// the shareLabel string.
				startActivity(Intent.createChooser(share, getResources().getString(R.string.shareLabel)));
			}
		});
		((Button) view.findViewById(R.id.btnDonate)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent donateIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://www.paypal.com/no/cgi-bin/webscr?cmd=_flow&SESSION=YOUR_SESSION_ID&dispatch=YOUR_DISPATCH_ID")
				);
				startActivity(donateIntent);
			}
		});
	}

	/**
	 * Adds a fixed key/value pair to the state bundle before the superclass saves its own state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		//noinspection HardCodedStringLiteral
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
}
