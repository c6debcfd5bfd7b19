/*
 * Turns one Image into another; callers use the returned Image, which may be the input itself.
 */
package com.torrilin.imagefilter;

public interface IImageFilter {
	Image process(Image imageIn);
}
