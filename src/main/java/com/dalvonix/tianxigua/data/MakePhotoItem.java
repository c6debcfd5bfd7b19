package com.dalvonix.tianxigua.data;

import com.torrilin.data.AFPhotoData;

/**
 * A photo from "my makes": the library's photo data, of which the path is used.
 */
public class MakePhotoItem extends AFPhotoData {
}
