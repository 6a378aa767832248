package me.leefeng.promptlibrary;

import android.graphics.Color;

/** Stand-in for PromptDialog's button (me.leefeng.promptlibrary, not served): text, style, listener. */
public class PromptButton {
    private final String text;
    private final PromptButtonListener listener;
    private int textColor = Color.BLACK;
    private float textSize = 16;

    public PromptButton(String text, PromptButtonListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public String getText() {
        return text;
    }

    public PromptButtonListener getListener() {
        return listener;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }
}
