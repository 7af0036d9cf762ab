package com.dorrofen.arya.ui.activity.traindetail;

/**
 * 旧的培训详情页（traindetail.TrainDetailActivity）使用的全屏播放界面，与 train.TrainFullActivity 是同一个界面。
 */
public class TrainFullActivity extends com.dorrofen.arya.ui.activity.train.TrainFullActivity {
}
