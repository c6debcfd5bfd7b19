/*
 * Parses one image element of a template from JSON. It fills the image-specific fields and,
 * through TemplateElement setters, position, size, rotation, corner, animation and interaction.
 * Nothing is read unless the object has a "Detail" object; without one, an element with default
 * field values comes back. Inside that branch, Animation_Fade, Animation_Scale, Center and Size
 * are required, and getInt or getString throws JSONException when they are missing.
 * Comma-separated values whose piece count is wrong are skipped, while a non-numeric piece throws
 * NumberFormatException.
 */
package com.dalvonix.tianxigua.data;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageElement extends TemplateElement {
    private String defaultImage;
    private int bgColor;
    private String maskImage;
    private int blur;

    public String getDefaultImage() {
        return defaultImage;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getMaskImage() {
        return maskImage;
    }

    public void setMaskImage(String maskImage) {
        this.maskImage = maskImage;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public static ImageElement parseJson(JSONObject jsonObj) throws JSONException {
        ImageElement element=new ImageElement();
        // Every key below, including the top-level ones such as Center and Size, is read only
        // inside this branch.
        if (jsonObj.has("Detail"))
        {
            JSONObject detail=jsonObj.getJSONObject("Detail");
            if (detail.has("Default_Image"))
            {
                element.setDefaultImage(detail.getString("Default_Image"));
            }
            if (detail.has("Mask_Image"))
            {
                element.setMaskImage(detail.getString("Mask_Image"));
            }
            if (detail.has("Blur"))
            {
                element.setBlur(detail.getInt("Blur"));
            }

            // Unlike the optional keys around them, these two are read unguarded, so their absence
            // throws JSONException.
            element.setAnimFade(jsonObj.getInt("Animation_Fade"));
            element.setAnimScale(jsonObj.getInt("Animation_Scale"));

            if (jsonObj.has("Background_Color"))
            {
                String color=jsonObj.getString("Background_Color");
                if (!color.equals(""))
                {
                    String[] subColor=color.split(",");
                    // Example: "255,128,0,0.5" gives alpha (int)(255*0.5)=127, so the color is
                    // argb(127,255,128,0). A string with three or five pieces is ignored.
                    if (subColor.length==4)
                    {
                        int red=Integer.parseInt(subColor[0]);
                        int green=Integer.parseInt(subColor[1]);
                        int blue=Integer.parseInt(subColor[2]);
                        float alpha=Float.parseFloat(subColor[3]);
                        // An alpha of 0 skips the call, leaving bgColor at its default of 0.
                        if (alpha!=0) {
                            int bgColor = Color.argb((int) (255 * alpha), red, green, blue);
                            element.setBgColor(bgColor);
                        }
                    }
                }
            }
            if (jsonObj.has("Rotation"))
            {
                String rotate=jsonObj.getString("Rotation");
                if (!rotate.equals(""))
                {
                    String[] subRotate=rotate.split(",");
                    if (subRotate.length==3)
                    {
                        // Only the third of the three pieces is used, read as radians and turned
                        // into degrees; "0,0,1.5708" gives about 90.0.
                        float deg=(float)((Float.parseFloat(subRotate[2]))*180/Math.PI);
                        element.setRotate(deg);
                    }
                }
            }

            if (jsonObj.has("Layer_CornerRadius"))
            {
                String corner=jsonObj.getString("Layer_CornerRadius");
                if (!corner.equals("")) {
                    element.setCorner(Float.parseFloat(corner));
                }
            }

            if (jsonObj.has("Layer_MasksToBounds"))
            {
                // Only the value 1 enables the mask; any other integer disables it.
                element.setLayerConnerBounds(1==jsonObj.getInt("Layer_MasksToBounds")?true:false);
            }
            if (jsonObj.has("Disable_UserInteraction")) {
                // A value of 0 makes the element interactive, and any other value disables
                // interaction. A missing key is treated as interactive.
                element.setInteraction(0==jsonObj.getInt("Disable_UserInteraction")?true:false);
            }
            else {
                element.setInteraction(true);
            }

            // Example: "160,240" sets centerX 160 and centerY 240. An empty string splits into one
            // piece, so the center stays unset.
            String center=jsonObj.getString("Center");
            String[] subCenter=center.split(",");
            if (subCenter.length==2)
            {
                element.setCenterX(Float.parseFloat(subCenter[0]));
                element.setCenterY(Float.parseFloat(subCenter[1]));
            }

            String size=jsonObj.getString("Size");
            String[] subSize=size.split(",");
            if (subSize.length==2)
            {
                element.setSizeW(Float.parseFloat(subSize[0]));
                element.setSizeH(Float.parseFloat(subSize[1]));
            }
        }
        return element;
    }
}
