package com.prirero.android.utils;

/**
 * Render values for data that is not rendered: MustacheHelper returns templates unchanged with it. One shared
 * instance.
 */
public class DoNotRenderValues extends RenderValues {
    private static final long serialVersionUID = 1L;

    public static final DoNotRenderValues instance = new DoNotRenderValues();

    private DoNotRenderValues() {
        super();
    }
}
