package com.zalnelio.mykj.View;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.zalnelio.mykj.R;

/**
 * One input field of the LuDialog prompt. setType fills it with its initial text and the hint
 * shown while it is empty; getText reads what the user typed.
 */
public class LuInputView extends LuBasicView {

    /**
     * Kinds of input field. LuInputViewType_text is a single line of plain text.
     */
    public enum Type {
        LuInputViewType_text
    }

    private Context m_context = null;
    private EditText mEditText = null;

    public LuInputView(Context context) {
        super(context);
        Init(context);
    }

    public LuInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context) {
        m_context = context;
        LayoutInflater.from(context).inflate(R.layout.view_lu_input_view, this, true);
        mEditText = findViewById(R.id.input_edittext);
    }

    /**
     * text may be null for an empty field; the cursor is put after the initial text.
     */
    public void setType(Type type, String text, String hint) {
        if (type == Type.LuInputViewType_text) {
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            mEditText.setSingleLine(true);
        }
        mEditText.setHint(hint);
        mEditText.setText(text);
        if (text != null) {
            mEditText.setSelection(text.length());
        }
    }

    /**
     * The typed text, "" when nothing was typed.
     */
    public String getText() {
        return mEditText.getText().toString();
    }
}
