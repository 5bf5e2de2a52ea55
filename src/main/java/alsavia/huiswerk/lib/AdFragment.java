/*
 * Fragment that shows a banner ad with a fade-in when HomeWorkUtils.isProFlavorStrict returns
 * true, and hides the ad area otherwise. In both cases it wires a button that opens the app's
 * store page. onCreateView builds the view and keeps the AdView in a field, and the pause, resume
 * and destroy callbacks pass the fragment lifecycle on to that AdView.
 */
package alsavia.huiswerk.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Fragment met een AdMob-advertentie en een knop naar de Play Store.
 */
public class AdFragment extends Fragment {
	/**
	 * Stays null until onCreateView runs, hence the null checks in the lifecycle methods below.
	 */
	private AdView adView = null;

	private ImageButton marketButton;
	protected Context context;

	public static AdFragment newInstance() {
		AdFragment f = new AdFragment();

		return f;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		context = getActivity();

		View v = inflater.inflate(LayoutRes.ad_fragment, container, false);

		if (HomeWorkUtils.isProFlavorStrict(context)) {
			adView = (AdView) v.findViewById(ResourceIds.adView);
			final AdRequest adRequest = new AdRequest.Builder().build();
			Handler h = new Handler();
			// The request is sent 3000 ms later and only if the ad view and all its ancestors are
			// visible at that moment, so a hidden or already-left screen does not load an ad.
			h.postDelayed(new Runnable() {
				public void run() {
					if (adView.isShown()) {
						adView.loadAd(adRequest);
					}
				}
			}, 3000);

			RelativeLayout adFragment = (RelativeLayout) v.findViewById(ResourceIds.adLayout);
			Animation an = AnimationUtils.loadAnimation(context, AnimRes.fade_in);
			adFragment.startAnimation(an);
		} else {
			adView = (AdView) v.findViewById(ResourceIds.adView);
			adView.setVisibility(View.GONE);
			RelativeLayout adFragment = (RelativeLayout) v.findViewById(ResourceIds.adLayout);
			adFragment.setVisibility(View.GONE);
		}

		marketButton = (ImageButton) v.findViewById(ResourceIds.marketButton);
		marketButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(String.format("market://details?id=%s", getString(StringResourceIds.app_package_name))));
				startActivity(intent);
			}
		});

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}
}
