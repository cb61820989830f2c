/*
 * EditText whose keyboard action becomes Done for any configured action in the GO to PREVIOUS
 * range, with the no-enter-action flag removed. The Enter key therefore runs that action even
 * where the field would otherwise insert a newline. The changes are made after super has filled
 * editorInfo, so they override it.
 */
package com.ZentaRia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class ActionEditText extends AppCompatEditText {

    public ActionEditText(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection inputConnection = super.onCreateInputConnection(editorInfo);

        // Replace the current action with Done and remove the no-enter-action flag from the imeOptions
        int imeActions = editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        // The test checks bits of IME_ACTION_DONE (6), so it passes for actions 2 to 7 and fails
        // for UNSPECIFIED (0) and NONE (1). For NEXT (5), 5&6 is 4, the XOR clears the 5 and the
        // OR sets 6.
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            editorInfo.imeOptions ^= imeActions;
            editorInfo.imeOptions |= (EditorInfo.IME_ACTION_DONE);
        }
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }

        return inputConnection;
    }

}
