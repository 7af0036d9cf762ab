/*
 * Shows a full-screen image viewer built on a ViewPager. The constructor copies the URL list, so
 * later changes to the caller's list do not affect paging. initView attaches ImagePagerAdapter,
 * which creates one ImageView per page and loads it through ImageLoader. It also keeps the
 * "n/total" label in step through onPageSelected.
 */
package com.dorrofen.arya.widget.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看图：左右滑动翻看一组图片，从 startIndex 那张开始；底部显示"第几张/共几张"，点图片关闭。
 */
public class ImageViewPageDialog extends Dialog {

	private Activity mActivity;
	/**
	 * This list is never null. A null urls argument leaves it empty, which gives zero pages and a
	 * hidden counter.
	 */
	private List<String> mUrls = new ArrayList<String>();
	private int mStartIndex;

	private ViewPager mViewPager;
	private TextView mIndexView;

	public ImageViewPageDialog(Activity activity, List<String> urls, int startIndex) {
		super(activity, R.style.Dialog_Fullscreen);
		mActivity = activity;
		if (urls != null) {
			mUrls.addAll(urls);
		}
		mStartIndex = startIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_image_view_page);
		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {
		mIndexView = (TextView) findViewById(R.id.imageviewpage_index);
		mViewPager = (ViewPager) findViewById(R.id.imageviewpage_pager);
		mViewPager.setAdapter(new ImagePagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int index = mStartIndex;
		// Example: with 5 URLs, a startIndex of 7 or -1 opens the first image.
		if (index < 0 || index >= mUrls.size()) {
			index = 0;
		}
		// Passing false skips the scroll animation. showIndex is called directly because the start
		// position is set before any swipe happens.
		mViewPager.setCurrentItem(index, false);
		showIndex(index);
	}

	private void showIndex(int position) {
		if (mUrls.size() > 1) {
			// Example: position 2 of 5 shows "3/5". A single image hides the counter.
			mIndexView.setText((position + 1) + "/" + mUrls.size());
			mIndexView.setVisibility(View.VISIBLE);
		} else {
			mIndexView.setVisibility(View.GONE);
		}
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The identity check works because instantiateItem returns the ImageView itself as the
			// page key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new ImageView. The pager destroys pages outside its offscreen
			// limit, so only a few exist at once.
			ImageView imageView = new ImageView(mActivity);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			ImageLoader.getInstance().displayImage(mUrls.get(position), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added, so the container holds only the pages
			// the pager keeps.
			container.removeView((View) object);
		}
	}
}
