package me.leefeng.promptlibrary;

/** Stand-in for PromptDialog's button listener (me.leefeng.promptlibrary, not served). */
public interface PromptButtonListener {
    void onClick(PromptButton button);
}
