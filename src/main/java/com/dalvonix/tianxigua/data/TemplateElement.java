/*
 * Plain geometry holder shared by the element types; the setters store values unchecked, with no
 * clamping or range test.
 */
package com.dalvonix.tianxigua.data;

/**
 * Base of the template's elements (ImageElement, LabelElement): geometry in the 320x568 design
 * canvas, corner, rotation in degrees and the interaction flag, set by the subclasses' parsers.
 */
public abstract class TemplateElement {
    /**
     * The element is placed by its center, so a box spans from centerX minus half of sizeW to
     * centerX plus half; for example, centerX 160 and sizeW 100 cover 110 to 210.
     */
    private float centerX;
    private float centerY;
    private float sizeW;
    private float sizeH;
    private float corner;
    /**
     * Stored as given with no normalizing, so 370 stays 370 rather than becoming 10.
     */
    private float rotate;
    private boolean interaction;
    private boolean layerConnerBounds;
    private int animFade;
    private int animScale;

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getSizeW() {
        return sizeW;
    }

    public void setSizeW(float sizeW) {
        this.sizeW = sizeW;
    }

    public float getSizeH() {
        return sizeH;
    }

    public void setSizeH(float sizeH) {
        this.sizeH = sizeH;
    }

    public float getCorner() {
        return corner;
    }

    public void setCorner(float corner) {
        this.corner = corner;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public boolean isInteraction() {
        return interaction;
    }

    public void setInteraction(boolean interaction) {
        this.interaction = interaction;
    }

    public boolean isLayerConnerBounds() {
        return layerConnerBounds;
    }

    public void setLayerConnerBounds(boolean layerConnerBounds) {
        this.layerConnerBounds = layerConnerBounds;
    }

    public void setAnimFade(int animFade) {
        this.animFade = animFade;
    }

    public void setAnimScale(int animScale) {
        this.animScale = animScale;
    }
}
