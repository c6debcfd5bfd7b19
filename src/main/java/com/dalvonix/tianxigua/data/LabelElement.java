/*
 * Parses a text label element of a template from JSON and computes a font size that fits text to a
 * width. parseJson reads text, font, color, line and alignment settings from the "Detail" object.
 * Rotation, animation, interaction, corner, center and size come from the outer object. Detail,
 * Default_Text, Center and Size are required, and getJSONObject or getString throws JSONException
 * without them. computeFontSize returns the smallest size any non-blank line needs; each line's
 * size comes from growing a Paint text size until the measured width reaches the limit.
 */
package com.dalvonix.tianxigua.data;

import android.graphics.Color;
import android.graphics.Paint;

import com.torrilin.tools.AFLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelElement extends TemplateElement{
    private String defaultText;
    private int fontSize;
    private int textColor;
    private int numberLine;
    private int lineBreakMode;
    private int textAlign;
    private String fontName;
    private String text;
    private boolean fitWidth;
    private int defaultTextColor;
    private String defaultFontName;
    private boolean vertical;
    private int maxLength;

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getNumberLine() {
        return numberLine;
    }

    public void setNumberLine(int numberLine) {
        this.numberLine = numberLine;
    }

    public int getLineBreakMode() {
        return lineBreakMode;
    }

    public void setLineBreakMode(int lineBreakMode) {
        this.lineBreakMode = lineBreakMode;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public boolean isFitWidth() {
        return fitWidth;
    }

    public void setFitWidth(boolean fitWidth) {
        this.fitWidth = fitWidth;
    }

    public int getDefaultTextColor() {
        return defaultTextColor;
    }

    public void setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    public String getDefaultFontName() {
        return defaultFontName;
    }

    public void setDefaultFontName(String defaultFontName) {
        this.defaultFontName = defaultFontName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public static LabelElement parseJson(JSONObject jsonObj) throws JSONException {
        LabelElement element=new LabelElement();
        // Unlike ImageElement, a missing Detail throws here instead of yielding an empty element.
        JSONObject detail=jsonObj.getJSONObject("Detail");
        element.setDefaultText(detail.getString("Default_Text"));

        if (detail.has("Font_Name"))
        {
            element.setDefaultFontName(detail.getString("Font_Name"));
        }
        if (detail.has("AdjustFontSizeToFitWidth"))
        {
            // Only 1 turns fitting on; any other value turns it off.
            element.setFitWidth(1==detail.getInt("AdjustFontSizeToFitWidth")?true:false);
        }
        if (detail.has("Font_Size"))
        {
            element.setFontSize(detail.getInt("Font_Size"));
        }
        if (detail.has("Vertical_Text"))
        {
            element.setVertical(detail.getInt("Vertical_Text")==1?true:false);
        }
        // Example: "255,0,0" gives opaque red, and "255,0,0,0.5" gives argb(127,255,0,0). Any
        // other piece count falls back to white. When the key is absent, defaultTextColor keeps
        // its default of 0.
        if (detail.has("Text_Color")) {
            String color = detail.getString("Text_Color");
            String[] subColor=color.split(",");
            int textColor=Color.WHITE;
            if (subColor.length==3)
            {
                int red=Integer.parseInt(subColor[0]);
                int green=Integer.parseInt(subColor[1]);
                int blue=Integer.parseInt(subColor[2]);
                textColor=Color.rgb(red, green, blue);
            }
            else if (subColor.length==4)
            {
                int red=Integer.parseInt(subColor[0]);
                int green=Integer.parseInt(subColor[1]);
                int blue=Integer.parseInt(subColor[2]);
                float alpha=Float.parseFloat(subColor[3]);
                textColor=Color.argb((int)(255*alpha), red, green, blue);
            }
            element.setDefaultTextColor(textColor);
        }
		if (detail.has("Max_Length"))
		{
			element.setMaxLength(detail.getInt("Max_Length"));
		}
        if (jsonObj.has("Rotation"))
        {
            String rotate=jsonObj.getString("Rotation");
            if (!rotate.equals(""))
            {
                String[] subRotate=rotate.split(",");
                if (subRotate.length==3)
                {
                    // The third piece is in radians and is converted to degrees: 3.14159 gives
                    // about 180.
                    float deg=(float)((Float.parseFloat(subRotate[2]))*180/Math.PI);
                    element.setRotate(deg);
                }
            }
        }

        //detail info
        if (detail.has("Number_Of_Lines"))
        {
            element.setNumberLine(detail.getInt("Number_Of_Lines"));
        }
        // When Number_Of_Lines is missing (the field stays 0), or when it is 0 or negative, the
        // line count is set to 99.
        if (element.getNumberLine()<1)
        {
            element.setNumberLine(99);
        }
        if (detail.has("Line_Break_Mode"))
        {
            element.setLineBreakMode(detail.getInt("Line_Break_Mode"));
        }
        if (detail.has("Text_Alingment")) {
            element.setTextAlign(detail.getInt("Text_Alingment"));
        }

        // Here both animation keys are optional, whereas ImageElement requires them.
        if (jsonObj.has("Animation_Fade"))
        {
            element.setAnimFade(jsonObj.getInt("Animation_Fade"));
        }
        if (jsonObj.has("Animation_Scale"))
        {
            element.setAnimScale(jsonObj.getInt("Animation_Scale"));
        }

        if (jsonObj.has("Disable_UserInteraction"))
        {
            // As for images, 0 makes the label interactive and any other value disables it; a
            // missing key leaves the default.
            element.setInteraction(0==jsonObj.getInt("Disable_UserInteraction")?true:false);
        }
        if (jsonObj.has("Layer_CornerRadius"))
        {
            String corner=jsonObj.getString("Layer_CornerRadius");
            if (!corner.equals(""))
            {
                element.setCorner(Float.parseFloat(corner));
            }
        }
        // getString sits outside the try block, so a missing Center key still throws
        // JSONException.
        String center=jsonObj.getString("Center");
        String[] subCenter=center.split(",");
        // A non-numeric center piece is caught and logged, which leaves centerX and centerY unset.
        // The Size parse below has no such guard and throws instead.
        try {
            if (subCenter.length==2)
            {
                element.setCenterX(Float.parseFloat(subCenter[0]));
                element.setCenterY(Float.parseFloat(subCenter[1]));
            }
        }catch (Exception e)
        {
            AFLog.d("hah");
        }

        String size=jsonObj.getString("Size");
        String[] subSize=size.split(",");
        if (subSize.length==2)
        {
            element.setSizeW(Float.parseFloat(subSize[0]));
            element.setSizeH(Float.parseFloat(subSize[1]));
        }
        return element;
    }
    /**
     * Example: for "AB\n \nA LONGER LINE" the blank middle line is skipped, and the size of "A
     * LONGER LINE" is returned because it is the smaller one. If every line is blank, the starting
     * value of 1000 is returned.
     */
    public static int computeFontSize(String label, int width) {
        String[] lines = label.split("\n");

        int minTextSize = 1000;
        for (String l: lines) {
            if (!l.trim().isEmpty()) {
                int fontSize = compuateSingleLineSize(l, width);
                if (fontSize < minTextSize) {
                    minTextSize = fontSize;
                }
            }
        }
        return minTextSize;
    }

    /**
     * This probe Paint uses its default typeface, so the result follows that font's widths.
     */
    private static int compuateSingleLineSize(String line, int width) {
        // dry run to figure out max text size
        Paint testPaint = new Paint();
        int textSize = 10;
        testPaint.setTextSize(textSize);
        float textWidth = testPaint.measureText(line);
        // The size grows in steps of 2 until the measured width reaches or passes the limit, and
        // the step before that is returned. Example: if size 10 measures 40 and widths scale
        // linearly with width 100, size 24 measures 96 and 26 measures 104, so 24 is returned. If
        // size 10 already fills the width, the result is 8.
        while (textWidth < width) {
            textSize+=2;
            testPaint.setTextSize(textSize);
            textWidth = testPaint.measureText(line);
        }
        return textSize-2;
    }
}
