package com.lzy.imagepicker.bean;

import java.io.Serializable;

/** Stand-in for ImagePicker's picked-image bean (com.lzy.imagepicker, not served); the code only declares lists of it. */
public class ImageItem implements Serializable {
}
