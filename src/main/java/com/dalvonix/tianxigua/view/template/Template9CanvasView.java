/*
 * Renders one centred block of multi-line text whose glyphs are filled with a texture picture,
 * shown on a black view. updateData adds one wrap-content ImageView, centred and tagged 0, and
 * fills it with the output of genBgTextView. genBgTextView first builds the white text mask with
 * createMask, stretches the texture to the mask's size, and keeps the texture only inside the
 * glyphs. Since the image is only as large as the mask, the tap area is the text block itself.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.LocalShapeTemplateData;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.services.FontManager;
import com.dalvonix.tianxigua.view.CanvasView;
import com.dalvonix.tianxigua.view.CustomImageView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Template9CanvasView extends CanvasView implements View.OnClickListener {
    CustomImageView bgImageView;
    ImageView bgTextView;
    private LocalShapeTemplateData data;
    /**
     * DST_IN keeps what is already on the canvas only where the drawn bitmap has alpha, so the
     * texture survives only inside the white glyphs.
     */
    private static final Xfermode MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    String bgText = "万物皆有裂痕\n那是光进来的地方";
    int bgColor = Color.WHITE;
    String bgFont = "迷你简菱心";
    int bgFontSize = 0;


    public Template9CanvasView(Context context) {
        super(context);
        float scale = WWScreenUtils.getInstance(getContext()).getScale();
        // 36 times the screen scale, truncated.
        bgFontSize = (int) (36 * scale);
    }

    @Override
    public void updateData(Template template) {
        if(template != null){
            this.template = template;
            this.setBackgroundColor(Color.BLACK);
            bgTextView = new ImageView(getContext());
            // Wrap-content and centred, so the view is exactly as large as the rendered text block
            // and only that block takes taps.
            RelativeLayout.LayoutParams bgTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bgTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.addView(bgTextView, bgTextParams);
            bgTextView.setTag(0);
            bgTextView.setOnClickListener(this);
            bgTextView.setScaleType(ImageView.ScaleType.FIT_XY);


            Bitmap bmp = genBgTextView(bgText);
            bgTextView.setImageBitmap(bmp);
        }
    }

    @Override
    public void setImage(int index,String path){
        bgImageView.setLocalImage(path,0);

    }

    @Override
    public void updateText(int index, String text, int color, String fontName) {
        // Any other index is ignored, and nothing is rerendered.
        if(index == 0){
            bgText = text;
            bgFont = fontName;
            Bitmap bmp = genBgTextView(bgText);
            bgTextView.setImageBitmap(bmp);
        }
    }


    public Bitmap genBgTextView(String bgText) {
        //生成一个调色板以及画笔
        Paint drawPaint = new Paint();
        drawPaint.setColor(bgColor);
        drawPaint.setAntiAlias(true);

        // The mask is built first because its size fixes the size of the output and of the
        // stretched texture.
        Bitmap maskBitmap = createMask(bgText);
        int maskWidth = maskBitmap.getWidth();
        int maskHeight = maskBitmap.getHeight();

        // The output has the mask's size.
        Bitmap newbmp = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbmp);


        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template_9_textbg);
        // The texture is stretched into the mask rectangle, so its aspect ratio follows the text
        // block: longer lines widen it.
        canvas.drawBitmap(bgBitmap, null, new Rect(0, 0, maskWidth, maskHeight), drawPaint);

        drawPaint.setXfermode(MASK_XFERMODE);
        canvas.drawBitmap(maskBitmap, 0, 0, drawPaint);
        return newbmp;
    }

    public Bitmap createMask(String text){

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(bgFontSize);
        paint.setAntiAlias(true);
        Typeface typeFace = FontManager.getInstance().getTypeFaceByName(getContext(),bgFont);
        paint.setTypeface(typeFace);
        int max_len = 0;

        int textHeightBlock =bgFontSize;
        int count = 0;
        for (String str : text.split("\n")){
            int currentWidthBlock = (int)paint.measureText(str);
            if(max_len < currentWidthBlock){
                max_len = currentWidthBlock;
            }
            count++;
        }
        // An empty text keeps a block one font size wide, so it can still be tapped.
        if(max_len == 0){
            max_len = bgFontSize;
        }
        int padding =(int) (bgFontSize*0.1);

        // With bgFontSize 36 the padding is 3, and the two default lines need 2 * 39 + 3 = 81
        // pixels.
        int textHeightPaintArea = count * (textHeightBlock+padding) + (padding);

        Bitmap bitmap = Bitmap.createBitmap(max_len, textHeightPaintArea, config);
        Canvas canvas = new Canvas(bitmap);

        int y =(int) (bgFontSize*0.1);
        for (String str: text.split("\n")) {
            int currentWidthBlock = (int)paint.measureText(str);
            // Lines are centred in the block with baselines bgFontSize below each slot top, at 39
            // and 78 for bgFontSize 36.
            canvas.drawText(str,(max_len-currentWidthBlock)/2,bgFontSize+y,paint);
            y += bgFontSize+(int)(bgFontSize*0.1);
        }

        return bitmap;
    }

    @Override
    public void onClick(View v) {
        AFLog.d(""+v.getTag());
        int tag = (Integer)v.getTag();
        if(tag == -1){
            listener.onImageClick(tag);
        }else if(tag == 0){
            // The listener receives the current text, colour and font; any tag other than -1 or 0
            // is ignored.
            listener.onTextClick(tag,bgText,bgColor,bgFont,4,99);
        }
    }


}
