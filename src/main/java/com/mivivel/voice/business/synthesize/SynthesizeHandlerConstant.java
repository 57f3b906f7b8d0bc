/*
 * Four distinct integer message codes, 0 to 3, inherited by SynthesizeTask.
 */
package com.mivivel.voice.business.synthesize;

public interface SynthesizeHandlerConstant {

    int PRINT = 0;
    int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
    int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
    int INIT_SUCCESS = 3;
}
