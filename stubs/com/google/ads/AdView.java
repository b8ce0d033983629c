// Stand-in for the ad library's AdView: an empty View of the banner's size that loads
// nothing and reaches no network.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	private final AdSize size;

	/**
	 * The adUnitId argument is ignored here, unlike the library's AdView, which keeps it for
	 * requests.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.size = size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (size.width * density), widthMeasureSpec),
				resolveSize((int) (size.height * density), heightMeasureSpec));
	}

	public void loadAd(AdRequest request) {
	}
}
