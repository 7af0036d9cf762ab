/*
 * Shows one image full-screen in a zoomable view and closes when touched outside. The constructor
 * only stores a path or URL; initView decides on first show how to load it.
 */
package com.dorrofen.arya.widget.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dorrofen.arya.R;
import com.dorrofen.arya.util.BitmapUtils;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.widget.zoomimage.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class PicturePreviewDialog extends Dialog {
    private String mUrl;

    public PicturePreviewDialog(Context context,String url) {
        super(context, R.style.Dialog_Fullscreen);
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView(){
        ZoomImageView zoomView = (ZoomImageView)findViewById(R.id.zoom_view);
        zoomView.setObject(this);

		// A string naming an existing local file is decoded through BitmapUtils; anything else
		// goes to the shared ImageLoader, and an empty or null string leaves the view blank.
		if(!StringUtil.isEmpty(mUrl)) {
			File imgFile = new File(mUrl);
			if (imgFile.exists()) {
				Bitmap bitmap = BitmapUtils.decodeBitmap(mUrl, 150);
				zoomView.setImageBitmap(bitmap);
			}else{
				ImageLoader.getInstance().displayImage(mUrl,zoomView);
			}
		}

    }
}
