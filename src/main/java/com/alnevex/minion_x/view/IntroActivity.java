/*
 * Splash screen: fades in an image, then after two seconds opens OtdrMainActivity and finishes
 * itself. Pressing back before then cancels the pending open.
 */
package com.alnevex.minion_x.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.preference.PrefManager;

public class IntroActivity extends Activity {
	private ImageView otdr2;
	private Handler handler;
	private TextView version;
	private PrefManager pref;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
		setContentView(R.layout.activity_intro);

		context = this;
		
		otdr2 = (ImageView) this.findViewById(R.id.otdr2);
		//애니메이션 로드
		Animation anim1 = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.alpha);
		//애니메이션 재생
		otdr2.startAnimation(anim1);

		//2초 기다리는 핸들러
		handler = new Handler();
		
		// The handler runs openMainScreen on the main thread after 2000 ms.
		handler.postDelayed(openMainScreen, 2000);
	}

	//핸들러에서 전달된 Runnable객체
	private Runnable openMainScreen = new Runnable() {
		@Override
		public void run() {

				Intent intent = new Intent(context, OtdrMainActivity.class);
				startActivity(intent);
				
				finish();

				// Called right after startActivity and finish, so the switch to the main screen
				// uses fade-in and fade-out animations instead of the default transition.
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};

	@Override
	public void onBackPressed() {
		// Removing the callback stops the delayed runnable from opening the main screen after the
		// user has already left.
		handler.removeCallbacks(openMainScreen);
		super.onBackPressed();
		
		finish();
	}
}
