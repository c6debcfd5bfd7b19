/*
 * Builds a lens-style template from a background image that fills the view, a centred square group
 * holding a small cropped image, a circle frame drawn over it, and a one-line caption on top. Each
 * clickable layer carries an Integer tag: -1 for the background, 0 for the small image and 1 for
 * the caption. onClick, setImage and updateText all route on these same indices. updateData must
 * run first, because it creates the views that the other methods write into. getImageSize reports
 * sizes that follow the same geometry as the layout.
 */
package com.dalvonix.tianxigua.view.template;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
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

import com.torrilin.cacheimage.ImageDownloadManager;
import com.torrilin.imagefilter.Blur;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.services.FontManager;
import com.dalvonix.tianxigua.view.CanvasView;
import com.dalvonix.tianxigua.view.CustomImageView;

/**
 * 镜头
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TemplateLensCanvasView extends CanvasView implements View.OnClickListener {
	
	private static final Xfermode MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	
	ViewGroup wrapView;
	ImageView circleView; //镜头圆框图层
	CustomImageView smallImageView; //小图
	CustomImageView bgImageView; //底图
	
	int bgFontSize = 0;
	int frontFontSize = 0;  //前景字体大小
	TextView textView;		//前景字
	
	int frontColor = Color.WHITE;
	String frontText = "\u6211\u4f1a\u54ed\u4f46\u6211\u4e0d\u4f1a\u8f93";
	String frontFont = "\u8ff7\u4f60\u7b80\u83f1\u5fc3";
	
	public TemplateLensCanvasView(Context context){
		super(context);
		
		float scale = WWScreenUtils.getInstance(getContext()).getScale();
		
		// Scaled once here, e.g. 24 at scale 2 gives 48, and later applied with COMPLEX_UNIT_PX so
		// it is not scaled a second time.
		frontFontSize = (int) (24 * scale);
	}
	
	@Override
	public void updateData(Template template) {
		// A null template returns before any child view is created, so the layer fields stay unset
		// until a non-null template arrives.
		if (template == null) {
			return;
		}
		this.template = template;
		
		//底图
		{
			bgImageView = new CustomImageView(getContext());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			addView(bgImageView,lp);
			// This tag is the index that onClick reports and setImage matches for the background.
			bgImageView.setTag(-1);
			bgImageView.setOnClickListener(this);
			bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bgImageView.setImageResource(R.drawable.template_lens_bg);
		}
		
		int width = this.getWidth();
		int height = this.getHeight();
		float scale = WWScreenUtils.getInstance(getContext()).getScale(); //屏幕分辨率放大倍数
		
		// 图片
		{
			wrapView = new RelativeLayout(getContext());
			// The square's side is 60% of the current view width, the same figure getImageSize
			// uses.
			int itemWidth = (int) (width * 0.6);
			int itemHeight = itemWidth;
			int offsetY = (int) (-20 * scale);  //整个区域的垂直偏移量
			
			RelativeLayout.LayoutParams wrapRp = new RelativeLayout.LayoutParams(itemWidth,itemHeight);
			// With width 1000, height 1500 and scale 2, the side is 600 and offsetY is -40, so the
			// top margin is 450+40=490 and the bottom margin is 450-40=410, which moves the square
			// down by 20*scale.
			wrapRp.setMargins((width - itemWidth) / 2, (height - itemHeight) / 2 -offsetY, (width - itemWidth) / 2, (height - itemHeight) / 2  + offsetY);
			
			circleView = new ImageView(getContext());
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			circleView.setScaleType(ImageView.ScaleType.FIT_XY);
			circleView.setImageResource(R.drawable.template_lens_circle);
			

			{
				smallImageView = new CustomImageView(getContext());
				int itemWidth2 = itemWidth ;
				int itemHeight2 = itemHeight;
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth2, itemHeight2);
				smallImageView.setTag(0);
				smallImageView.setOnClickListener(this);
				smallImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.template_lens_bg);
				// smallImageView must already be assigned here, because setCropImage writes the
				// cropped square into it.
				setCropImage(bitmap);
				// The corner value is half the side, e.g. 300 for a 600 px square.
				smallImageView.setCorner(itemWidth2 / 2);
				
				wrapView.addView(smallImageView, lp);
			}
			
			// Adding the frame after the small image makes it draw above it, and the caption added
			// later draws above both.
			wrapView.addView(circleView, rp);
			addView(wrapView, wrapRp);
			
			// 前景字
			{
				textView = new TextView(getContext());
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				wrapView.addView(textView,lp);
				// Tag 1 ties the caption to the text index used by onClick and updateText.
				textView.setTag(1);
				textView.setTextColor(frontColor);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, frontFontSize);
				textView.setOnClickListener(this);
				
				textView.setText(frontText);
				
				textView.setLines(1);
				textView.setIncludeFontPadding(false);
				textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				
				Typeface face = FontManager.getInstance().getTypeFaceByName(getContext(), frontFont);
				textView.setTypeface(face);
			}
		}
		
		
	}
	// 从图片中部截取正方形作为小图
	void setCropImage(Bitmap bitmap) {	
		if(bitmap != null) {
			int imgWidth = bitmap.getWidth();
			int imgHeight = bitmap.getHeight();
			int size = Math.min(imgWidth, imgHeight);
			// For a 600x1000 bitmap, top is 200, so rows 200 to 800 are copied into a 600x600
			// square; a 1000x600 bitmap gives columns 200 to 800. A null bitmap leaves the small
			// image unchanged.
			int top = (imgHeight - size) / 2;
			Bitmap cutBm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cutBm);                   
			Paint paint = new Paint();  
			Rect rect1 = new Rect((imgWidth - size) / 2, top, (imgWidth + size) / 2, (imgHeight + size) / 2);  
			Rect rect2 = new Rect(0, 0, size, size);  
			canvas.drawBitmap(bitmap, rect1, rect2, paint);  
			smallImageView.setImageBitmap(cutBm);
		}
	}
	@Override
	public void setImage(int index, String path) {
		float scale = WWScreenUtils.getInstance(getContext()).getScale(); //屏幕分辨率放大倍数

		if (index == -1) {
			ImageDownloadManager manager = ImageDownloadManager.GetInstance();
			Bitmap bitmap = manager.loadLocalImageSyn(path);
			if (bitmap != null) {
				// The blur radius scales with the screen, e.g. 20 at scale 2. The unblurred
				// original then goes to setCropImage, so a single pick updates both the background
				// and the small image.
				Bitmap blurBitmap = Blur.fastblur(getContext(), bitmap, (int)(10 *scale ));
				bgImageView.setImageBitmap(blurBitmap);
				setCropImage(bitmap);
			}
		} else if (index == 0) {
			// Index 0 replaces only the small image. Any other index is ignored.
			smallImageView.setLocalImage(path,0);
		}
	}

	@Override
	public void updateText(int index, String text, int color, String fontName) {
		if (index == 1) {
			// The new values are stored so that a later click hands the caption's current text,
			// colour and font back to the listener.
			frontText = text;
			frontColor = color;
			frontFont = fontName;
			Typeface face = FontManager.getInstance().getTypeFaceByName(getContext(), frontFont);
			textView.setText(frontText);
			textView.setTypeface(face);
			textView.setTextColor(frontColor);
		}
	}

	@Override
	public void onClick(View v) {
		AFLog.d(v.getTag() + "");
		// Every view registered with this listener gets an Integer tag in updateData, which is
		// what makes this cast hold.
		int index = (Integer)v.getTag();
		if (index == -1 || index == 0) {
			listener.onImageClick(index);
			return;
		}
		
		if (index == 1) {
			listener.onTextClick(index, frontText, frontColor, frontFont, 1, 20);
			return;
		}
	}

	@Override
	public Pair<Float, Float> getImageSize(int index) {
		// Index -1 gets the full view size. Any other index gets the centred square, e.g. 600x600
		// for a 1000 px wide view.
		if (index == -1) {
			return new Pair<Float, Float>((float)this.getWidth(), (float)this.getHeight());
		} else {
			int itemWidth = (int) (this.getWidth() * 0.6);
			int itemHeight = itemWidth;
			
			return new Pair<Float, Float>((float)itemWidth, (float)itemHeight);
		}
	}
}
