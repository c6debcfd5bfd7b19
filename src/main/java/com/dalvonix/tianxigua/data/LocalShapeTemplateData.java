/*
 * Lists the built-in shape templates. Each one ties a display name to mask, background and preview
 * drawable resources, an opaque ARGB color and a float stored as centerY. Enum constants are
 * single shared instances, so a setter call on a constant changes that value for every user of the
 * constant for the rest of the process.
 */
package com.dalvonix.tianxigua.data;

import com.dalvonix.tianxigua.R;

public enum LocalShapeTemplateData {
    /**
     * The arguments follow the constructor order: name, mask, bg, preview, color, then the float
     * that becomes centerY.
     */
    ShapeHeartTemplate("Heart",R.drawable.template_fillsharp_heartmask,R.drawable.template_heart_bg,R.drawable.template_fillsharp_heart,0xFFCB67CB,0.10f)
    ,ShapeStarTemplate("Star",R.drawable.template_fillsharp_starmask,R.drawable.template_star_bg,R.drawable.template_fillsharp_star,0xFF40FEFF,0.1f)
    ,ShapeLogoTemplate("Logo",R.drawable.template_fillsharp_logomask,R.drawable.template_logo_bg,R.drawable.template_fillsharp_logo,0xFF92FFD0,0.06f);

    String name;
    int mask;
    int bg;
    int preview;
    int color;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getBg() {
        return bg;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }

    public int getPreview() {
        return preview;
    }

    public void setPreview(int preview) {
        this.preview = preview;
    }

    public int getColor() {
        return color;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    float centerY;

    /**
     * Enum constructors run once per constant, when the enum class is initialised.
     */
    LocalShapeTemplateData(String name, int mask, int bg, int preview, int color,float cy) {
        this.name = name;
        this.mask=mask;
        this.bg=bg;
        this.preview=preview;
        this.color = color;
        this.centerY=cy;
    }
}
