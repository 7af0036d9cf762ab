/*
 * Plays a course's video and shows its summary, using the CourseBean taken from the "train_detail"
 * intent extra. initView reads the extra and wires up the views. initData then picks the video URL
 * and the summary text. Playback starts only from the play button, after network checks. The media
 * player is shared through BumuArayApplication, so onPause pauses it and onDestroy closes the
 * player view and clears the shared instance.
 */
package com.dorrofen.arya.ui.activity.train;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.ui.activity.train.api.bean.CourseBean;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.ConfirmDialog;
import com.dorrofen.arya.widget.media.VideoSuperPlayer;

public class TrainDetailActivity extends BaseActivity implements View.OnClickListener{

	private TitleBar titleBar;
	private VideoSuperPlayer videoSuperPlayer;
	private TextView intrView;
	private ImageView playView;
	private String url = "";
	private String introduction = "";
	private CourseBean course;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_detail);
		
		initView();
		initData();
	}
	
    private void initView() {
    	Intent intent = this.getIntent();
		// finish() does not stop onCreate: the views are still set up, and initData sees a null
		// course and leaves them unfilled.
		if (intent.getSerializableExtra("train_detail") == null) {
			finish();
		} else {
			course = (CourseBean)(intent.getSerializableExtra("train_detail"));
		}
    	
		titleBar = (TitleBar)findViewById(R.id.traindetail_title);
		titleBar.setTitle("学知识");
		titleBar.setLeftClickFinish(this);
    	
		intrView = (TextView)findViewById(R.id.traindetail_introduction);
		playView = (ImageView)findViewById(R.id.traindetail_play);
		playView.setOnClickListener(this);
		videoSuperPlayer = (VideoSuperPlayer) findViewById(R.id.traindetail_surface_video);
		
		videoSuperPlayer
		.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
			@Override
			public void onCloseVideo() {
			}

			@Override
			public void onSwitchPageType() {
				// The full-screen switch opens TrainFullActivity without passing the course or the
				// URL.
				Intent intent = new Intent(new Intent(TrainDetailActivity.this,
						TrainFullActivity.class));
				TrainDetailActivity.this.startActivity(intent);
			}

			@Override
			public void onPlayFinish() {
			}
		});
	}
	
    private void initData(){
    	if(course != null){
    		// Plays only the first sub-knowledge file; a course without one has no video.
    		if (course.subKnowledges != null && course.subKnowledges.size() > 0) {
    			url = course.subKnowledges.get(0).fileURL;
    		}
			introduction = course.kngSummary;
			// When StringUtil.isEmpty reports the summary empty, "--" is shown in its place.
			if (StringUtil.isEmpty(introduction)) {
				intrView.setText("--");
			} else {
				intrView.setText(introduction);
			}
    	}
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.traindetail_play) {
			// With no network it shows a toast and returns before the dialog or play().
			if(!NetWorkUtil.isNetworkConnected(this)) {
				UIUtil.showToast(this, "网络不可用，请检查网络");
				return;
			}
			// warn before streaming over mobile data
			if (!NetWorkUtil.isNetWifi(this)) {
				// Here play() runs only from the dialog's click listener; the return below keeps
				// it from also starting straight away.
				ConfirmDialog dialog = new ConfirmDialog(this, "提示",
						"您正在使用移动数据网络，会产生流量费用，建议使用Wifi网络。", "停止播放",
						"继续播放", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								play();
							}
						});
				dialog.show();
				return;
			}
			play();
		}
	}
	
	private void play() {
		// The play button is hidden once loading starts, so it cannot be tapped a second time
		// while this player plays.
		playView.setVisibility(View.GONE);
		videoSuperPlayer.loadAndPlay(BumuArayApplication.getMediaPlayer(), url,
				0, false);
	}

	@Override
	protected void onPause() {
		// Pauses only while the shared player is actually playing.
		if (BumuArayApplication.getMediaPlayer().isPlaying()) {
			videoSuperPlayer.pausePlay();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes the player view first, then clears the media player shared through
		// BumuArayApplication.
		videoSuperPlayer.close();
		BumuArayApplication.setMediaPlayerNull();
		super.onDestroy();
	}
}
