/*
 * Canvas for a card template: a full-size background, and a card centered a little above the
 * middle that holds an avatar image and one line of text. updateData sizes everything from the
 * view's current getWidth and getHeight. setImage fills the background for index -1 or the avatar
 * for index 0. updateText changes the card's text, color and font. Taps on the two images go to
 * onImageClick and taps on the text go to onTextClick, and getImageSize returns the target size
 * for the chosen image.
 */
package com.dalvonix.tianxigua.view.template;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.services.FontManager;
import com.dalvonix.tianxigua.view.CanvasView;
import com.dalvonix.tianxigua.view.CustomImageView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Template16CanvasView extends CanvasView implements android.view.View.OnClickListener{
	private static final Xfermode MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	CustomImageView bgImageView;
	CustomImageView avatarView;
	ViewGroup wrapView;
	ImageView cardView;
	TextView textView;
	
	String frontText = "Leslie Cheung";
	int frontColor = Color.BLACK;
	String frontFont="书法";
	
	int bgFontSize = 0;
	int frontFontSize = 0;
	public Template16CanvasView(Context context) {
		super(context);
		float scale = WWScreenUtils.getInstance(getContext()).getScale();
		bgFontSize =(int)( 24*scale*4);
		// The card text size is 16 times the screen scale, and it is applied as a px value.
		frontFontSize =(int)( 16*scale);
	}

	@Override
	public void updateData(Template template) {
		if (template == null) {
			return;
		}

		this.template = template;

		bgImageView = new CustomImageView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(bgImageView, params);
		bgImageView.setTag(-1);
		bgImageView.setOnClickListener(this);
		bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bgImageView.setImageResource(R.drawable.template_16_bg);
		int width = getWidth();
		int height = getHeight();
		float scale = WWScreenUtils.getInstance(getContext()).getScale();
		wrapView = new RelativeLayout(getContext());
		int wrapW = (int)(width*0.6);
		// Keeps the card at a 440:420 ratio: a 1000 px wide view gives a wrapW of 600 and a wrapH
		// of 600*420/440 = 572 after truncation.
		int wrapH = wrapW*420/440;
		int offsetY = (int)(20*scale);
		RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(
				wrapW,wrapH);
		// Shifts the card up by offsetY: the top margin shrinks and the bottom margin grows by
		// the same amount.
		wrapParams.setMargins((width-wrapW)/2, (height-wrapH)/2-offsetY, (width-wrapW)/2, (height-wrapH)/2+offsetY);
		
		cardView = new ImageView(getContext());
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		wrapView.addView(cardView, params1);
		cardView.setScaleType(ImageView.ScaleType.FIT_XY);
		cardView.setImageResource(R.drawable.template_16_card);
		
		// Positions are scaled from a 440x420 card layout.
		avatarView = new CustomImageView(getContext());
		// The avatar is a square of 120/440 of the card width, since h also uses wrapW; with a
		// wrapW of 600 it is 163 px.
		int w = wrapW*120/440;
		int h = wrapW*120/440;
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				w,h);
		int left = wrapW*160/440;
		int right = wrapW*160/440;
		// The top is scaled by the card width, not its height, and the bottom margin is whatever
		// remains of the card height. With a wrapW of 600: top 253, and bottom 572-163-253 = 156.
		int top = wrapW*186/440;
		int bottom = wrapH-h-top;
		params2.setMargins(left, top, right, bottom);
		wrapView.addView(avatarView, params2);
		avatarView.setTag(0);
		avatarView.setOnClickListener(this);
		avatarView.setCorner(w);
		avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
		avatarView.setImageResource(R.drawable.template_16_avatar);
		
		textView = new TextView(getContext());
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The text's top sits at 320/440 of the card width, below the avatar.
		int top3 = wrapW*320/440;
		params3.setMargins(0, top3, 0, 0);
		wrapView.addView(textView, params3);
		textView.setTag(1);
		textView.setTextColor(frontColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,frontFontSize);
		textView.setOnClickListener(this);
		textView.setText(frontText);
		textView.setLines(1);
		textView.setIncludeFontPadding(false);
		textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		Typeface face = FontManager.getInstance().getTypeFaceByName(getContext(), frontFont);
		textView.setTypeface(face);
		// The card is added last, so it is drawn above the background.
		addView(wrapView, wrapParams);
	}

	@Override
	public void setImage(int index, String filePath) {
		if(index == -1) {
			bgImageView.setLocalImage(filePath, 0);
		} else if(index == 0) {
			avatarView.setLocalImage(filePath, 0);
		}
	}
	
	@Override
	public void updateText(int index, String text,  int color, String font ) {
		this.frontText = text;
		this.frontColor = color;
		this.frontFont = font;
		// The stored fields are updated too, so a later onClick passes the new values back to the
		// editor.
		textView.setText(frontText);
		textView.setTextColor(frontColor);
		Typeface face = FontManager.getInstance().getTypeFaceByName(getContext(), frontFont);
		textView.setTypeface(face);
	}
	@Override
	public void onClick(View v) {
		AFLog.d(v.getTag()+"");
		int index = (Integer) v.getTag();
		// Tags -1 and 0 are the two image slots, and tag 1 is the text.
		if(index == -1 || index == 0) {
			listener.onImageClick(index);
		} else {
			listener.onTextClick(index, frontText, frontColor, frontFont, 1, 20);
		}
	}


	@Override
	public Pair<Float,Float> getImageSize(int selected) {
		if(selected == -1) {
			return new Pair<Float,Float>((float) getWidth(),(float)getHeight());
		} else {
			int wrapW = (int)(getWidth()*0.6);
			// Repeats the layout math so the size matches the avatar. The integer division happens
			// before the conversion to float, so a wrapW of 600 gives 600*120/440 = 163.0.
			float w = wrapW*120/440;
			return new Pair<Float,Float>(w,w);
		}
	}

}
