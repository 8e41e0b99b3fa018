package com.dralatro.callback;

/**
 * prompt of item need to be modified according to Data feedback from server.
 */
public interface PromptChangeObserver {

    /**
     * Notify the last prompt mode
     * Modify the prompt according to the last prompt mode which be online.
     * call it when the prompt no needed modify
     * @param lastPromptMode last prompt mode
     */
    void notifyResumeLastPromptMode(int lastPromptMode);

    /**
     * Modify prompt of item according to given promptMode
     * @param promptMode prompt mode used to construct prompt
     */
    void notifyPromptChange(int promptMode);

    /**
     * Get the prompt mode of current item
     * @return current prompt mode
     */
    int getCurrentPromptMode();
}
