/*
 * A RelativeLayout holding an image and white description text inflated from a layout, with an
 * optional endless spin of the image. The res-auto attributes loadingImage, desc and isRotate
 * preset the image, the text and whether it starts spinning. The spin is cancelled when the view
 * is detached. In the layout editor the attribute constructors skip inflation, so imageView and
 * descText stay null.
 */
package com.baidu.hi.location.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.baiduhilocationlib.R;

public class Loading extends RelativeLayout {
	
	private ImageView imageView = null;
	private TextView descText = null;
	
	private boolean rotate = false;

	public Loading(Context ctx) {
		super(ctx);
		// This code-only constructor passes no attributes, so no image, text or rotation is
		// preset.
		init(null, ctx);
	}

	public Loading(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		if (isInEditMode()) {
			return;
		}

		init(attrs, ctx);
	}

	public Loading(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		if (isInEditMode()) {
			return;
		}

		init(attrs, ctx);
	}
	
	private void init(AttributeSet attrs, Context context) {
		inflateView(context);

		if (attrs != null) {
			Resources r = getResources();
			String namespace = "http://schemas.android.com/apk/res-auto";
			// 0 stands for an absent attribute; only positive resource ids are applied below.
			int loadingImage = attrs.getAttributeResourceValue(namespace, "loadingImage", 0);
			int desc = attrs.getAttributeResourceValue(namespace, "desc", 0);
			rotate = attrs.getAttributeBooleanValue(namespace, "isRotate", false);
			
			if( loadingImage > 0 ){
				imageView.setImageResource(loadingImage);
			}
			
			if( desc > 0 ){
				descText.setText(r.getString(desc));
			}
			
			if( rotate ){
				startRotation();
			}
		}
	}
	
	private void inflateView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.location_loading, this, true);
		
		imageView = (ImageView) findViewById(R.id.lib_img_loading);
		descText = (TextView) findViewById(R.id.lib_desc);

		// White text is forced after inflation, overriding any colour set in the layout.
		descText.setTextColor(Color.parseColor("#FFFFFF"));
	}
	
	public void startRotation(){
		
		// Any running animation is cancelled before a new one is attached, so at most one rotation
		// runs.
		Animation anima =  imageView.getAnimation();
		if (anima != null) {
			anima.cancel();
		}
		// One full turn about the image centre every 2000 ms, repeating forever (-1) at constant
		// linear speed.
		RotateAnimation anim = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		anim.setDuration(2000);
		anim.setRepeatMode(Animation.RESTART);
		anim.setRepeatCount(-1);
		anim.setInterpolator(new LinearInterpolator());
		imageView.setAnimation(anim);
		anim.start();
	}
	
	public void stopRotation(){
		Animation anima =  imageView.getAnimation();
		if (anima != null) {
			anima.cancel();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// The infinite rotation is cancelled before the view leaves the window.
		stopRotation();
		super.onDetachedFromWindow();
	}

	public void setDesc(int resId){
		// The resource id is resolved through the view's own context.
		descText.setText(getContext().getString(resId));
	}

	public void setDesc(String desc) {
		descText.setText(desc);
	}

	public void setImage(int resId) {
		imageView.setImageResource(resId);
	}
}
