package com.tellezo.ringtonecutter.mixer.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One tile of the main screen: its title, its card colour and the asset file name of its image.
 */
@Getter
@Setter
public class ModelFunction {
    String title;
    int color;
    String drawable;
}
