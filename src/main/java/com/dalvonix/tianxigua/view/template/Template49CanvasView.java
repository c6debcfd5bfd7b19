/*
 * Renders a picture in which a fixed background image shows only through the glyphs of two
 * editable texts: a larger one ending at the vertical centre and a smaller one below it. An empty
 * text still takes up a block. updateData creates a full-size ImageView for the result and two
 * empty TextViews that act as tap targets over the blocks. genBgTextView draws the background and
 * cuts it with the mask from createMask(int,int), which renders both texts with
 * createMask(String,String,int) and moves both tap views on every call. updateText stores a new
 * text and font and rerenders, so it needs updateData to have run first.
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
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.LocalShapeTemplateData;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.services.FontManager;
import com.dalvonix.tianxigua.view.CanvasView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Template49CanvasView extends CanvasView implements View.OnClickListener {
    ImageView bgTextView;
    TextView frontTextView1;
    TextView frontTextView2;
    private LocalShapeTemplateData data;
    /**
     * DST_IN keeps what is already on the canvas only where the drawn bitmap has alpha, scaled by
     * that alpha. The white text mask therefore leaves the background inside the letters and
     * clears it elsewhere.
     */
    private static final Xfermode MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);


    String text1 = "早安";
    String text2 = "MORNING";
    /**
     * In drawing only its alpha matters, through the paint that draws the background; it is also
     * passed to the listener when a block is tapped.
     */
    int bgColor = Color.WHITE;
    String bgFont1 = "迷你简菱心";
    String bgFont2 = "sys";
    int bgFontSize1 = 0;
    int bgFontSize2 = 0;


    public Template49CanvasView(Context context) {
        super(context);
        float scale = WWScreenUtils.getInstance(getContext()).getScale();
        // 72 and 36 times the screen scale, truncated; a scale of 2 gives 144 and 72 pixels.
        bgFontSize1 = (int) (72 * scale);
        bgFontSize2 = (int) (36 * scale);
    }

    @Override
    public void updateData(Template template) {
        if(template != null){
            this.template = template;
            this.setBackgroundColor(Color.WHITE);
            bgTextView = new ImageView(getContext());
            RelativeLayout.LayoutParams bgTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            bgTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.addView(bgTextView, bgTextParams);
            bgTextView.setScaleType(ImageView.ScaleType.FIT_XY);


            frontTextView1 = new TextView(getContext());
            RelativeLayout.LayoutParams frontparams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Added after the image, so the text views lie above it and take the taps; tags 0 and
            // 1 pick the text in onClick.
            addView(frontTextView1, frontparams1);
            frontTextView1.setTag(0);
            frontTextView1.setOnClickListener(this);


            frontTextView2 = new TextView(getContext());
            RelativeLayout.LayoutParams frontparams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(frontTextView2, frontparams2);
            frontTextView2.setTag(1);
            frontTextView2.setOnClickListener(this);


            Bitmap bmp = genBgTextView();
            bgTextView.setImageBitmap(bmp);
        }
    }

    @Override
    public void updateText(int index, String text, int color, String fontName) {
        if(index == 0){
            text1 = text;
            bgFont1 = fontName;

        }else if(index == 1){
            text2 = text;
            bgFont2 = fontName;

        }
        Bitmap bmp = genBgTextView();
        bgTextView.setImageBitmap(bmp);
    }


    public Bitmap genBgTextView() {
        //生成一个调色板以及画笔
        Paint drawPaint = new Paint();
        drawPaint.setColor(bgColor);
        drawPaint.setAntiAlias(true);


        // The view must already be laid out, because Bitmap.createBitmap throws for a width or
        // height of zero.
        int viewWidth = getWidth();
        int viewHeight = getHeight();


        Bitmap newbmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbmp);


        // Drawn at its own pixel size from the top-left corner, without scaling to the view.
        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template_46_bg);
        canvas.drawBitmap(bgBitmap, 0, 0, drawPaint);

        drawPaint.setXfermode(MASK_XFERMODE);
        // Both texts are always masked. An empty text gives a blank block (see createMask).
        Bitmap maskBitmap = createMask(viewWidth, viewHeight);
        canvas.drawBitmap(maskBitmap, 0, 0, drawPaint);
        return newbmp;
    }

    public Bitmap createMask(int viewWidth, int viewHeight){
        // Neither call returns null, so both blocks are drawn and both tap views resized below. An
        // empty text at fontSize 72 gives a clear 72 by 86 block, which the DST_IN step turns into
        // a blank but still tappable area.
        Bitmap bitmap1 = createMask(text1,bgFont1,bgFontSize1);
        Bitmap bitmap2 = createMask(text2,bgFont2,bgFontSize2);
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(viewWidth,viewHeight,config);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Block 1 is centred horizontally with its bottom on the vertical centre, and block 2
        // starts one of its own heights below the centre. In a 1080 by 1920 view, a 200 by 43
        // block 2 is drawn at (440, 1003).
        canvas.drawBitmap(bitmap1,viewWidth/2-bitmap1.getWidth()/2,viewHeight/2-bitmap1.getHeight(),paint);
        canvas.drawBitmap(bitmap2,viewWidth/2-bitmap2.getWidth()/2,viewHeight/2+bitmap2.getHeight(),paint);

        // Each tap view gets its block's size, plus margins that sum with it to the view's width
        // and height, so it sits exactly over its block.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) frontTextView1.getLayoutParams();
        params1.width = bitmap1.getWidth();
        params1.height = bitmap1.getHeight();
        params1.setMargins(viewWidth/2-bitmap1.getWidth()/2,viewHeight/2-bitmap1.getHeight(),viewWidth/2-bitmap1.getWidth()/2,viewHeight/2);
        frontTextView1.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) frontTextView2.getLayoutParams();
        params2.width = bitmap2.getWidth();
        params2.height = bitmap2.getHeight();
        params2.setMargins(viewWidth/2-bitmap2.getWidth()/2,viewHeight/2+bitmap2.getHeight(), viewWidth/2-bitmap2.getWidth()/2,viewHeight/2-bitmap2.getHeight()*2);
        frontTextView2.setLayoutParams(params2);

        return bitmap;
    }

    /**
     * Renders white text, one centred line for each newline-separated part. The width is that of
     * the widest line, or one font size for an empty text, so its block can still be tapped.
     */
    public Bitmap createMask(String text,String fontName, int fontSize) {

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);
        Typeface typeFace = FontManager.getInstance().getTypeFaceByName(getContext(),fontName);
        paint.setTypeface(typeFace);
        int max_len = 0;
        int i = 0;
        for (String line :text.split("\n")){
            int len = (int)paint.measureText(line);
            if(max_len < len){
                max_len = len;
            }
            i++;
        }
        if(max_len == 0){
            max_len = fontSize;
        }
        int padding = (int) (fontSize*0.1);
        // Each line takes fontSize plus a tenth of it, with one extra tenth on top. For fontSize
        // 36 the padding is 3, and one line needs 39 + 3 = 42 pixels.
        int height = i*(fontSize+padding)+(padding);

        Bitmap bitmap = Bitmap.createBitmap(max_len, height, config);
        Canvas canvas = new Canvas(bitmap);

        int y =(int) (fontSize*0.1);
        for (String line : text.split("\n")) {

            int len = (int)paint.measureText(line);
            // Each line is centred in the block with its baseline fontSize below the top of its
            // slot. With fontSize 72, the baselines fall at 79, 158 and so on.
            canvas.drawText(line,(max_len-len)/2,y+fontSize,paint);
            y += fontSize+(int)(fontSize*0.1);
        }

        return bitmap;
    }

    @Override
    public void onClick(View v) {
        AFLog.d(""+v.getTag());
        // Tags were stored as Integer in updateData, so the cast holds for both tap views.
        int tag = (Integer)v.getTag();
        if(tag == -1){
            listener.onImageClick(tag);
        }else if(tag == 0){
            listener.onTextClick(tag,text1,bgColor,bgFont1,1,8);
        }else{
            listener.onTextClick(tag,text2,bgColor,bgFont2,1,30);
        }

    }


}
