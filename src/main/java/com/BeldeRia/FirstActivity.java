/*
 * Runs the menu screen: it loads saved settings on start, shows them, and writes them back on
 * pause. Clicks play a short sound from a SoundPool and change static fields of Setting. The speed
 * buttons set Setting.sudu and highlight one button, the arrows cycle Setting.yuanpan through 1 to
 * 3 with its board image and best score, and the music button toggles Setting.music. The settings
 * and help panels share one animation, and shownPanel tells its end callback which panel to
 * reveal; Play starts KnifeThrowActivity.
 */
package com.BeldeRia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

public class FirstActivity extends Activity
{

	private ImageView setting_btn;
	private ImageView help_btn;
	private ImageView yuanpan;
	private ImageView left_jiantou;
	private ImageView right_jiantou;
	private Button more_btn;
	private Button play_btn;
	private RelativeLayout setting_layout;
	private RelativeLayout help_layout;
	private ImageView back_btn_setting;
	private ImageView back_btn_help;
	private TextView best_result;
	private ImageView music_btn;
	private Button sudu_btn_1;
	private Button sudu_btn_2;
	private Button sudu_btn_3;
	private Button sudu_btn_4;
	private Button sudu_btn_5;

	private Animation zhuanAnim;
	private Animation showAnim;
	/**
	 * Selects which panel the shared showAnim reveals when it ends: 1 for settings, 2 for help.
	 * The two opening buttons set it just before starting the animation.
	 */
	private int shownPanel = 1;
	
	/**
	 * Music-stream volume, read once in onCreate and passed as both channel volumes of every click
	 * sound.
	 */
	int streamVolume;

	public SoundPool soundPool;

	/**
	 * Maps this class's sound ids to SoundPool sample ids; only id 1, the click, is registered.
	 */
	public HashMap<Integer, Integer> soundPoolMap;

	/**
	 * Plays a registered sample at priority 1 and normal rate; uLoop goes straight to SoundPool,
	 * where 0 plays once. An unregistered id looks up null, which throws when unboxed.
	 */
	public void play(int sound, int uLoop)
	{
		soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1,
				uLoop, 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The title must be removed before setContentView adds content, so these window calls have
		// to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.first);

		AudioManager mgr = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);

		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Allows up to 100 simultaneous streams on the music stream. Loading is asynchronous, so a
		// click made before the sample has loaded plays nothing.
		soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(1, soundPool.load(this, R.raw.click, 1));

		setting_btn = (ImageView) this.findViewById(R.id.setting_btn);
		help_btn = (ImageView) this.findViewById(R.id.help_btn);
		yuanpan = (ImageView) this.findViewById(R.id.yuanpan);
		left_jiantou = (ImageView) this.findViewById(R.id.left_jiantou);
		right_jiantou = (ImageView) this.findViewById(R.id.right_jiantou);
		play_btn = (Button) this.findViewById(R.id.play_btn);
		more_btn = (Button) this.findViewById(R.id.more_btn);
		setting_layout = (RelativeLayout) this
				.findViewById(R.id.setting_layout);
		help_layout = (RelativeLayout) this.findViewById(R.id.help_layout);
		back_btn_setting = (ImageView) this.findViewById(R.id.back_btn_setting);
		back_btn_help = (ImageView) this.findViewById(R.id.back_btn_help);
		best_result = (TextView)this.findViewById(R.id.best_result);
		music_btn = (ImageView)this.findViewById(R.id.music_btn);
		sudu_btn_1 = (Button)this.findViewById(R.id.sudu_btn_1);
		sudu_btn_2 = (Button)this.findViewById(R.id.sudu_btn_2);
		sudu_btn_3 = (Button)this.findViewById(R.id.sudu_btn_3);
		sudu_btn_4 = (Button)this.findViewById(R.id.sudu_btn_4);
		sudu_btn_5 = (Button)this.findViewById(R.id.sudu_btn_5);
		
		showAnim = AnimationUtils.loadAnimation(this, R.anim.show_anim);
		
		zhuanAnim = AnimationUtils.loadAnimation(this, R.anim.zhuan_anim);
		
		showAnim.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation)
			{
				
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Reveal whichever panel's button started the shared animation, as recorded in
				// shownPanel.
				if(shownPanel == 1){
					setting_layout.setVisibility(View.VISIBLE);
				}
				else if(shownPanel == 2)
				{
					help_layout.setVisibility(View.VISIBLE);
				}
			}});
		
		// This button only plays the click and has no other action here.
		more_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				play(1, 0);
			}
		});

		// consume clicks so they do not reach the views underneath
		setting_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

			}
		});

		help_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

			}
		});
		
		// Each speed button stores its number 1–5 in Setting.sudu and gives only itself the
		// selected background. freshJiemian applies the same mapping on start, so the two must
		// change together.
		sudu_btn_1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				play(1, 0);
				Setting.sudu = 1;
				sudu_btn_1.setBackgroundResource(R.drawable.sudu_btn_selected);
				sudu_btn_2.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_3.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_4.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_5.setBackgroundResource(R.drawable.sudu_btn);
			}
		});
		
		sudu_btn_2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				play(1, 0);
				Setting.sudu = 2;
				sudu_btn_1.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_2.setBackgroundResource(R.drawable.sudu_btn_selected);
				sudu_btn_3.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_4.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_5.setBackgroundResource(R.drawable.sudu_btn);
			}
		});
		
		sudu_btn_3.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				play(1, 0);
				Setting.sudu = 3;
				sudu_btn_1.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_2.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_3.setBackgroundResource(R.drawable.sudu_btn_selected);
				sudu_btn_4.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_5.setBackgroundResource(R.drawable.sudu_btn);
			}
		});
		
		sudu_btn_4.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				play(1, 0);
				Setting.sudu = 4;
				sudu_btn_1.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_2.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_3.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_4.setBackgroundResource(R.drawable.sudu_btn_selected);
				sudu_btn_5.setBackgroundResource(R.drawable.sudu_btn);
			}
		});
		
		sudu_btn_5.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				play(1, 0);
				Setting.sudu = 5;
				sudu_btn_1.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_2.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_3.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_4.setBackgroundResource(R.drawable.sudu_btn);
				sudu_btn_5.setBackgroundResource(R.drawable.sudu_btn_selected);
			}
		});
		
		// Toggles the music flag and its icon. The click sound plays regardless of the flag, and
		// GameUtil.saveParams persists the flag when the activity pauses.
		music_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				play(1, 0);
				if(Setting.music){
					Setting.music = false;
					music_btn.setImageResource(R.drawable.music_off);
				}else{
					Setting.music = true;
					music_btn.setImageResource(R.drawable.music_on);
				}
			}
		});
		

		// shownPanel is set before startAnimation because the end callback reads it to choose
		// which panel to make visible.
		setting_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				play(1, 0);
				shownPanel = 1;
				setting_layout.startAnimation(showAnim);
			}
		});
		
		help_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				play(1, 0);
				shownPanel = 2;
				help_layout.startAnimation(showAnim);
			}});

		// Closing is immediate, with no animation; the back key does the same in onKeyDown.
		back_btn_setting.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				play(1, 0);
				setting_layout.setVisibility(View.INVISIBLE);
			}
		});
		
		back_btn_help.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				play(1, 0);
				help_layout.setVisibility(View.INVISIBLE);
			}});

		// Launches the game without finishing this activity, so coming back after it was stopped
		// runs onStart again and reloads preferences.
		play_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				play(1, 0);
				Intent intent = new Intent();
				intent.setClass(FirstActivity.this,
						KnifeThrowActivity.class);
				FirstActivity.this.startActivity(intent);
			}
		});
		
		
		// The left arrow cycles the board backwards, 1→3→2→1; from 1 it sets 3, shows drawable
		// yuanpan_1 and displays best_result_3. Board numbers and drawable numbers run opposite
		// (board 1 uses yuanpan_3, board 3 uses yuanpan_1), matching freshJiemian.
		left_jiantou.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				play(1, 0);
				switch(Setting.yuanpan){
				case 1:
					Setting.yuanpan = 3;
					yuanpan.setImageResource(R.drawable.yuanpan_1);
					best_result.setText(String.valueOf(Setting.best_result_3));
					break;
				case 2:
					Setting.yuanpan = 1;
					yuanpan.setImageResource(R.drawable.yuanpan_3);
					best_result.setText(String.valueOf(Setting.best_result_1));
					break;
				case 3:
					Setting.yuanpan = 2;
					yuanpan.setImageResource(R.drawable.yuanpan_2);
					best_result.setText(String.valueOf(Setting.best_result_2));
					break;
				}
			}
		});
		
		// The right arrow cycles forwards, 1→2→3→1, with the same board-to-image and
		// board-to-score mapping as the left arrow.
		right_jiantou.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				play(1, 0);
				switch(Setting.yuanpan){
				case 1:
					Setting.yuanpan = 2;
					yuanpan.setImageResource(R.drawable.yuanpan_2);
					best_result.setText(String.valueOf(Setting.best_result_2));
					break;
				case 2:
					Setting.yuanpan = 3;
					yuanpan.setImageResource(R.drawable.yuanpan_1);
					best_result.setText(String.valueOf(Setting.best_result_3));
					break;
				case 3:
					Setting.yuanpan = 1;
					yuanpan.setImageResource(R.drawable.yuanpan_3);
					best_result.setText(String.valueOf(Setting.best_result_1));
					break;
				}
			}
		});
		
		
		// Starts the zhuan_anim resource animation on the board image once every listener is in
		// place.
		yuanpan.startAnimation(zhuanAnim);
	}
	
	
	
	/**
	 * Repaints the controls from the Setting fields: the board image and its best score, the
	 * highlighted speed button and the music icon. A yuanpan outside 1–3 or a sudu outside 1–5
	 * matches no case and leaves those views unchanged.
	 */
	public void freshJiemian(){
		switch(Setting.yuanpan){
		case 1:
			best_result.setText(String.valueOf(Setting.best_result_1));
			yuanpan.setImageResource(R.drawable.yuanpan_3);
			break;
		case 2:
			best_result.setText(String.valueOf(Setting.best_result_2));
			yuanpan.setImageResource(R.drawable.yuanpan_2);
			break;
		case 3:
			best_result.setText(String.valueOf(Setting.best_result_3));
			yuanpan.setImageResource(R.drawable.yuanpan_1);
			break;
		}
		switch(Setting.sudu){
		case 1:
			sudu_btn_1.setBackgroundResource(R.drawable.sudu_btn_selected);
			sudu_btn_2.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_3.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_4.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_5.setBackgroundResource(R.drawable.sudu_btn);
			break;
		case 2:
			sudu_btn_1.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_2.setBackgroundResource(R.drawable.sudu_btn_selected);
			sudu_btn_3.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_4.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_5.setBackgroundResource(R.drawable.sudu_btn);
			break;
		case 3:
			sudu_btn_1.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_2.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_3.setBackgroundResource(R.drawable.sudu_btn_selected);
			sudu_btn_4.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_5.setBackgroundResource(R.drawable.sudu_btn);
			break;
		case 4:
			sudu_btn_1.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_2.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_3.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_4.setBackgroundResource(R.drawable.sudu_btn_selected);
			sudu_btn_5.setBackgroundResource(R.drawable.sudu_btn);
			break;
		case 5:
			sudu_btn_1.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_2.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_3.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_4.setBackgroundResource(R.drawable.sudu_btn);
			sudu_btn_5.setBackgroundResource(R.drawable.sudu_btn_selected);
			break;
		}
		if(Setting.music){
			music_btn.setImageResource(R.drawable.music_on);
		}else{
			music_btn.setImageResource(R.drawable.music_off);
		}
	}

	/**
	 * A first back press closes an open panel, checking settings before help, and returns false
	 * instead of leaving. Only with both panels closed does the press reach super for the normal
	 * back action. Other keys and held-down repeats return false without calling super, so the
	 * default key handling is skipped for them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			if(setting_layout.getVisibility() == View.VISIBLE){
				setting_layout.setVisibility(View.INVISIBLE);
				return false;
			}
			else if(help_layout.getVisibility() == View.VISIBLE){
				help_layout.setVisibility(View.INVISIBLE);
				return false;
			}else{
				return super.onKeyDown(keyCode, event);
			}
				
		}
		else
		{
			return false;
		}
	}
	
	@Override
	protected void onStart()
	{
		// Preferences load before freshJiemian so the views show the stored music flag and best
		// scores. GameUtil does not store Setting.sudu or Setting.yuanpan, so they keep their
		// in-memory values.
		GameUtil.getParams(this);
		freshJiemian();
		super.onStart();
	}
	
	@Override
	protected void onPause()
	{
		// Saving on every pause also covers the jump to the game screen and the user leaving the
		// app.
		GameUtil.saveParams(this);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// The click sound's pool holds native audio resources until it is released.
		soundPool.release();
		super.onDestroy();
	}
	


}
