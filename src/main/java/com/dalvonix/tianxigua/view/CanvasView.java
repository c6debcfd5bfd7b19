/*
 * Lays out a Template's background and elements as child views scaled from a 320 by 568 design
 * space, sends taps on them to an OnElementClickListener, and later swaps in local images or
 * edited text. updateData builds the views and stores each in elementViews under its element
 * index, with the background under -1; the same number is set as the view's tag. onClick,
 * setImage, updateText and getImageSize use that number both as the map key and as an index into
 * template.getElements(). Sizes are read from getWidth and getHeight, so updateData needs a
 * laid-out view: at zero size every image element is skipped.
 */
package com.dalvonix.tianxigua.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.tianxigua.data.ImageElement;
import com.dalvonix.tianxigua.data.LabelElement;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.data.TemplateElement;
import com.dalvonix.tianxigua.services.FontManager;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CanvasView extends RelativeLayout implements View.OnClickListener {

    private boolean                            firstLayout    = false;
    /**
     * Design-space width and height; each element's size, center offset, corner and blur are given
     * in these units and multiplied by a ratio.
     */
    protected static final float               W              = 320;
    protected static final float               H              = 568;

    protected Template                         template;
    /**
     * Maps an element index, or -1 for the background, to its child view; each view's tag holds
     * the same key.
     */
    protected Map<Integer, View>               elementViews   = new HashMap<Integer, View>();

    /**
     * onClick calls this without a null check, so it must be set before any element can be tapped.
     */
    protected OnElementClickListener           listener;

    public CanvasView(Context context) {
        super(context);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    }

    /**
     * Builds the background view first and then one view per element, adding children in list
     * order so later elements draw on top; a null template leaves the view unchanged.
     */
    public void updateData(Template t) {
        if (t == null) {
            return;
        }
        this.template = t;

        // add default bg view
        CustomImageView defaultBgView = new CustomImageView(getContext());
        LayoutParams rl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(defaultBgView, rl);
        defaultBgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The tag -1 marks the background so onClick and setImage can tell it apart from element
        // indices, which start at 0.
        defaultBgView.setTag(-1);
        defaultBgView.setOnClickListener(this);
        elementViews.put(-1, defaultBgView);
        if (t.getBgImage() != null) {
            defaultBgView.setImage(t.getBgImage());
        }

        // prepare view
        int id = 0;

        if (t.getElements() == null) {
            return;
        }
        // id counts every element, including ones that produce no view, so map keys stay equal to
        // list indices.
        for (TemplateElement element : t.getElements()) {

            View v = null;

            if (element instanceof ImageElement) {
                v = createImageView((ImageElement) element);
            }

            else if (element instanceof LabelElement) {

                v = createLabelView((LabelElement) element);
            }

            if (v != null) {
                elementViews.put(id, v);
                v.setTag(id);
                // Labels already get a click listener in createLabelView; this adds one to image
                // views only when the element is interactive.
                if (element.isInteraction()) {
                    v.setOnClickListener(this);
                }
            }
            id++;
        }
    }

    /**
     * Converts one ImageElement into a CustomImageView sized, rotated and positioned in the view's
     * pixels, adds it as a child and returns it, or returns null without adding anything when the
     * computed size is zero.
     */
    private View createImageView(ImageElement imgElement) {

        int wScreen = getWidth();
        int hScreen = getHeight();
        CustomImageView imgView = null;
        // Uses the larger of the two axis ratios so the design space covers the view: for 1080 by
        // 1920, 1080/320 = 3.375 and 1920/568 ≈ 3.380, so 3.380 is used.
        float ratio = (float) wScreen / W;
        if (ratio < (float) hScreen / H) {
            ratio = (float) hScreen / H;
        }

        int w = 0;
        int h = 0;
        // A negative height means the element fills the whole view.
        if (imgElement.getSizeH() < 0) {
            w = wScreen;
            h = hScreen;
        } else {
            if (imgElement.isLayerConnerBounds()) {
                w = (int) (imgElement.getSizeW() * ratio);
                h = (int) (imgElement.getSizeH() * ratio);
            } else {
                w = (int) (imgElement.getSizeW() * ratio);
                h = (int) (imgElement.getSizeH() * ratio);
            }
            // a full-height element always covers the whole view height
            if (imgElement.getSizeH() == H) {
                // Because ratio is at least hScreen / H, h can only fall short here through float
                // truncation, by about one pixel.
                if (h < hScreen)
                    h = hScreen;
            }
        }

        if (w == 0 || h == 0) {
            return imgView;
        }
        AFLog.d(imgElement.getDefaultImage() + ":" + w + ":" + h);

        int cornerW = 0;

        imgView = new CustomImageView(getContext());

        if (imgElement.isLayerConnerBounds()) {
            cornerW = (int) (imgElement.getCorner() * ratio);
        }
        // Blur radius is scaled like the sizes, so the same design blur looks alike on any screen.
        int blurW = (int) (imgElement.getBlur() * ratio);
        if (imgElement.getDefaultImage() != null) {
            imgView.setImage(imgElement.getDefaultImage(), imgElement.getMaskImage(), w, h, cornerW, blurW);
        }

        AFLog.d("color: " + imgElement.getBgColor());
        // A background color is applied only to square elements; any element with a corner gets a
        // transparent background.
        if (imgElement.getBgColor() != 0 && imgElement.getCorner() == 0) {
            imgView.setBackgroundColor(imgElement.getBgColor());

        } else {
            imgView.setBackgroundColor(Color.TRANSPARENT);
        }

        imgView.setRotation(imgElement.getRotate());

        LayoutParams lp = new LayoutParams(w, h);
        // Both margins on each axis center the box and then shift it by the center offset: with
        // 1080 wide, w = 338 and centerX = 10, x = 371 + 33 = 404 and rx = 371 - 33 = 338.
        int x = (int) ((wScreen - w) * 0.5 + imgElement.getCenterX() * ratio);
        int y = (int) ((hScreen - h) * 0.5 + imgElement.getCenterY() * ratio);
        int rx = (int) ((wScreen - w) * 0.5 - imgElement.getCenterX() * ratio);
        int ry = (int) ((hScreen - h) * 0.5 - imgElement.getCenterY() * ratio);

        lp.leftMargin = x;
        lp.topMargin = y;
        lp.bottomMargin = ry;
        lp.rightMargin = rx;
        AFLog.d(" " + x + ":" + y);

        addView(imgView, lp);

        return imgView;
    }

    /**
     * Builds a TextView, or VerticalTextView for vertical elements, sized and placed with the same
     * cover ratio and margins as image elements, adds it and returns it.
     */
    private View createLabelView(LabelElement labelElement) {
        int widthScreen = getWidth();
        int hScreen = getHeight();

        final TextView label;
        AFLog.d(labelElement.getDefaultText());

        boolean vertical = labelElement.isVertical();
        if (vertical) {
            label = new VerticalTextView(getContext());
        } else {
            label = new TextView(getContext());
        }

        label.setText(labelElement.getDefaultText());

        // Font size scales with the screen width from WWScreenUtils, not with the cover ratio used
        // for the box.
        float ratioFontSize = (float) WWScreenUtils.getInstance(getContext()).getWidthByPX() / W;

        float ratio = (float) widthScreen / W;
        if (ratio < (float) hScreen / H) {
            ratio = (float) hScreen / H;
        }
        int w = (int) (labelElement.getSizeW() * ratio);
        int h = (int) (labelElement.getSizeH() * ratio);

        int fontSize = (int) (labelElement.getFontSize() * ratioFontSize);
        // The size is capped at the box height: a font of 20 on a 1080-pixel screen gives 67 px,
        // but a 50-px-high box limits it to 50.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(fontSize, h));

        LayoutParams lp = new LayoutParams(w, h);
        int x = (int) ((widthScreen - w) * 0.5 + labelElement.getCenterX() * ratio);
        int y = (int) ((hScreen - h) * 0.5 + labelElement.getCenterY() * ratio);
        int rx = (int) ((widthScreen - w) * 0.5 - labelElement.getCenterX() * ratio);
        int ry = (int) ((hScreen - h) * 0.5 - labelElement.getCenterY() * ratio);

        lp.leftMargin = x;
        lp.topMargin = y;
        lp.bottomMargin = ry;
        lp.rightMargin = rx;

        label.setTextColor(labelElement.getTextColor());
        label.setRotation(labelElement.getRotate());
        // The typeface is changed only when FontManager knows the font name; otherwise the default
        // typeface stays.
        if (labelElement.getFontName() != null
                && FontManager.getInstance().getByName(labelElement.getFontName()) != null) {
            Typeface tf = FontManager.getInstance().getTypeFaceByName(getContext(), labelElement.getFontName());
            label.setTypeface(tf);
        }
        label.setPadding(0, 0, 0, 0);
        label.setMaxLines(labelElement.getNumberLine());
        label.setIncludeFontPadding(false);
        // Alignment 0 is left and 2 is right; any other value centers the text both ways.
        if (labelElement.getTextAlign() == 0) {
            label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (labelElement.getTextAlign() == 2) {
            label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            label.setGravity(Gravity.CENTER);
        }

        addView(label, lp);
        // Every label is clickable, whatever its interaction flag says.
        label.setOnClickListener(this);
        return label;
    }

    /**
     * Decides the kind of tap: the background and image views count as images, anything else as a
     * label. An interactive image is reported with onImageClick and fades from full to 0.7 alpha
     * over 300 ms; a non-interactive one goes to onDisableInterClick; a label goes to onTextClick
     * with the element's current values.
     */
    @Override
    public void onClick(View v) {
        AFLog.d(v.getTag() + "");

        int id = (Integer) v.getTag();
        boolean bImageView = true;
        boolean bInter = false;
        if (id != -1) {

            if (template.getElements() != null) {
                bInter = template.getElements().get(id).isInteraction();
            }

            View child = elementViews.get(id);
            if (child instanceof CustomImageView) {
                bImageView = true;
            } else {
                bImageView = false;
            }
        } else {
            // The background counts as interactive only when the template offers other background
            // images.
            bInter = !template.getOtherBgImage().isEmpty();
        }
        if (bImageView) {
            if (bInter) {
                listener.onImageClick(id);
                View child = elementViews.get(id);
                AlphaAnimation aa = new AlphaAnimation(1, 0.7f);
                aa.setDuration(300);
                child.startAnimation(aa);
            } else {
                listener.onDisableInterClick(id);
            }
        } else {
            // label element
            LabelElement element = (LabelElement) template.getElements().get(id);
            listener.onTextClick(id, element.getText(), element.getTextColor(), element.getFontName(),
                    element.getNumberLine(), element.getMaxLength());
        }

    }

    /**
     * Loads a local file into the image view for an id on a worker thread; ids whose view is a
     * label are ignored.
     */
    public void setImage(int id, String filePath) {
        int widthScreen = getWidth();
        int hScreen = getHeight();
        // The same cover ratio as in createImageView, so the corner radius comes out the same.
        float ratio = (float) widthScreen / W;
        if (ratio < (float) hScreen / H) {
            ratio = (float) hScreen / H;
        }
        if (id == -1) {
            // The background is loaded with no corner radius.
            CustomImageView childImageView = (CustomImageView) elementViews.get(id);
            childImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            childImageView.setLocalImage(filePath, 0);

        } else {

            TemplateElement element = template.getElements().get(id);
            View childView = elementViews.get(id);
            if (childView instanceof CustomImageView) {

                int cornerW = 0;
                // The corner radius is recomputed from the element so a replaced image keeps the
                // same rounding as the template image.
                if (element.isLayerConnerBounds()) {
                    cornerW = (int) (element.getCorner() * ratio);
                }
                CustomImageView childImageView = (CustomImageView) childView;

                childImageView.setLocalImage(filePath, cornerW);

            }

        }

    }

    public OnElementClickListener getListener() {
        return listener;
    }

    public void setOnElementClickListener(OnElementClickListener l) {
        this.listener = l;
    }

    /**
     * Applies edited text, color and font to a label and writes them back into its LabelElement,
     * so a later onTextClick reports the edited values; ids whose view is not a TextView are
     * ignored.
     */
    public void updateText(int id, String text, int textColor, String fontName) {
        View childView = elementViews.get(id);
        if (childView instanceof TextView) {
            int widthScreen = getWidth();
            LabelElement element = (LabelElement) template.getElements().get(id);
            element.setText(text);
            element.setFontName(fontName);
            element.setTextColor(textColor);
            // Here the font ratio comes from this view's own width, not from the screen width used
            // in createLabelView.
            float ratioFontSize = (float) widthScreen / W;
            TextView labelView = (TextView) childView;
            labelView.setTextColor(textColor);
            labelView.setPadding(0, 0, 0, 0);
            // This Paint is used only to measure the chosen typeface at the final pixel size.
            Paint paint = new Paint();
            paint.setTextSize(element.getFontSize() * ratioFontSize);
            Typeface tf = FontManager.getInstance().getTypeFaceByName(getContext(), fontName);
            labelView.setTypeface(tf);
            paint.setTypeface(tf);
            FontMetrics fontMetrics = paint.getFontMetrics();
            AFLog.e("font top:" + fontMetrics.bottom);
            // Top padding and extra line spacing both take the gap between the font's top and
            // ascent metrics for this typeface and size.
            labelView.setPadding(0, (int) (fontMetrics.top - fontMetrics.ascent), 0, 0);
            labelView.setLineSpacing((int) (fontMetrics.top - fontMetrics.ascent), 1);
            AFLog.d("font size:" + element.getFontSize());

            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, element.getFontSize() * ratioFontSize);
            labelView.setText(element.getText());
        }
    }

    /**
     * Returns the pixel size an image for an id is expected to fill, scaled by width only: on a
     * 1080-wide view a 100 by 50 element gives 338.0 by 169.25. The background, or an element with
     * a non-positive size, gets the whole view.
     */
    public Pair<Float, Float> getImageSize(int id) {
        float w = getWidth();
        float h = getHeight();
        if (id != -1) {
            float ratio = (float) getWidth() / W;
            TemplateElement element = template.getElements().get(id);

            if (element.getSizeW() <= 0 || element.getSizeH() <= 0) {
                w = getWidth();
                h = getHeight();
            } else {
                w = (float) (element.getSizeW() * ratio + 0.5);
                h = (float) (element.getSizeH() * ratio + 0.5);
            }
        }
        return new Pair<Float, Float>(w, h);
    }

    /**
     * Receives taps relayed by onClick; idx is the element index, or -1 for the background.
     */
    public static interface OnElementClickListener {
        public void onImageClick(int idx);

        public void onTextClick(int idx, String text, int textColor, String fontName, int lines, int maxTextLen);

        public void onDisableInterClick(int idx);
    }
}
