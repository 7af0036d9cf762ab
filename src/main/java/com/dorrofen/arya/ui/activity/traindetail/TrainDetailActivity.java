/*
 * Plays a training course's video and shows its summary. The course arrives as the serializable
 * intent extra "train_detail". initData takes the file URL of its first sub-knowledge and the
 * summary text. Tapping the play image hides it and loads that URL into VideoSuperPlayer using the
 * application-wide media player, which onPause pauses and onDestroy closes and clears. Switching
 * page type in the player starts TrainFullActivity.
 */
package com.dorrofen.arya.ui.activity.traindetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.response.CourseList;
import com.dorrofen.arya.ui.activity.train.TrainFullActivity;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.media.VideoSuperPlayer;

/**
 * 培训详情
 */
public class TrainDetailActivity extends BaseActivity implements View.OnClickListener{

	private CourseList.Course course;
	
	private TitleBar titleBar;
	private ImageView playView;
	private VideoSuperPlayer videoSuperPlayer;
	private TextView intrView;

	
	/**
	 * Both start empty, so play() still passes a non-null string when there is no course or no
	 * sub-knowledge.
	 */
	private String url = "";
	private String introduction = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_detail);
		initView();
		initData();
	}
	
	private void initView(){
		
		Intent intent = getIntent();
		// finish() only schedules the close, and the rest of initView still runs with course left
		// null. This is why initData checks course before using it.
		if(intent.getSerializableExtra("train_detail") == null){
			finish();
		}else{
			course = (CourseList.Course)intent.getSerializableExtra("train_detail");
		}
		
		titleBar = (TitleBar)findViewById(R.id.traindetail_title);
		titleBar.setTitle("培训");
		titleBar.setLeftClickFinish(this);
		
		intrView = (TextView)findViewById(R.id.traindetail_introduction);
		
		playView = (ImageView)findViewById(R.id.traindetail_play);
		playView.setOnClickListener(this);
		videoSuperPlayer = (VideoSuperPlayer)findViewById(R.id.traindetail_surface_video);
		videoSuperPlayer.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
			@Override
			public void onCloseVideo() {
			}
			@Override
			public void onSwitchPageType() {
				//全屏模式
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
			// Only the first sub-knowledge is played; url stays empty when there is none.
			if(course.getSubKnowledges() != null && !course.getSubKnowledges().isEmpty()){
				url = ((CourseList.SubKnowledge) course.getSubKnowledges().get(0)).getFileURL();
			}
			introduction = course.getKngSummary();
			// An empty summary shows the "--" placeholder.
			if(StringUtil.isEmpty(introduction)){
				intrView.setText("--");
			}else{
				intrView.setText(introduction);
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.traindetail_play:
			playView.setVisibility(View.GONE);
			play();
			break;

		default:
			break;
		}
		
	}
	
	private void play(){
		//播放视频
		videoSuperPlayer.loadAndPlay(BumuArayApplication.getMediaPlayer(), url, 0, false);
	}
	
	@Override
	protected void onPause() {
		//Activity暂停时暂停视频播放
		if (BumuArayApplication.getMediaPlayer().isPlaying()) {
			videoSuperPlayer.pausePlay();
		}
		super.onPause();
	}

	//销毁
	@Override
	protected void onDestroy() {
		
		// The player view is closed first, and then the application's shared media player is
		// cleared.
		videoSuperPlayer.close();
		BumuArayApplication.setMediaPlayerNull();

		super.onDestroy();
	}
}
