/*
 * Builds a six-box code entry and keeps the typed digits in inputNumber. All six boxes share one
 * TextWatcher. When a box's text becomes one character, the watcher moves focus to the next box,
 * rebuilds inputNumber from all six boxes and reports it to both listeners. A shared key listener
 * handles delete by clearing boxes and stepping focus backwards. A click on the container focuses
 * the box after the last typed digit and toggles the soft keyboard. initView creates the watcher
 * and listeners and attaches them to the boxes, so it must run before any of this works.
 */
package com.dallevan.dc.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallevan.dc.R;
import com.dallevan.dc.callback.PasswordListener;

public class SecurityPasswordEditText extends LinearLayout {

    /**
     * Layout area whose click picks the box to focus from the current input length.
     */
    private RelativeLayout container;
    private TextWatcher textWatcher;


    private DeleteKeyListener keyListener;
    private EditText pwdOne, pwdTwo, pwdThree, pwdFour, pwdFive, pwdSix;
    private OnEditTextListener editTextListener;
    /**
     * Holds the code as last rebuilt from the boxes or as trimmed by delete; it starts as an empty
     * string rather than null, which the delete handler's length check relies on.
     */
    private String inputNumber = "";


    public String getInputnumber() {
        return inputNumber;
    }

    public void setInputnumber(String inputnumber) {
        this.inputNumber = inputnumber;
    }

    public OnEditTextListener getOnEditTextListener() {
        return editTextListener;
    }

    public void setOnEditTextListener(OnEditTextListener onEditTextListener) {
        editTextListener = onEditTextListener;
    }

    public SecurityPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        // The findViewById lookups below only find the boxes after the layout is inflated into
        // this view, so the inflate must come first.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_edittext_password,
                this);
        pwdOne = (EditText) findViewById(R.id.pwd_one);
        pwdTwo = (EditText) findViewById(R.id.pwd_two);
        pwdThree = (EditText) findViewById(R.id.pwd_three);
        pwdFour = (EditText) findViewById(R.id.pwd_four);
        pwdFive = (EditText) findViewById(R.id.pwd_five);
        pwdSix = (EditText) findViewById(R.id.pwd_six);

        container = (RelativeLayout) findViewById(R.id.aa);

        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus goes to the next empty position: length 1 picks the second box, up to
                // length 4 picking the fifth, and 5 and 6 both pick the sixth; any longer length
                // requests no focus, but the keyboard is still toggled.
                if (inputNumber == null || inputNumber.length() == 0 ) {
                    pwdOne.requestFocus();
                } else {
                    switch (inputNumber.length()) {
                        case 6:
                        case 5:
                            pwdSix.requestFocus();
                            break;
                        case 4:
                            pwdFive.requestFocus();
                            break;
                        case 3:
                            pwdFour.requestFocus();
                            break;
                        case 2:
                            pwdThree.requestFocus();
                            break;
                        case 1:
                            pwdTwo.requestFocus();
                            break;
                    }
                }
                InputMethodManager inputManager = (InputMethodManager) pwdOne.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles rather than shows, so a repeated click on the container may hide the
                // keyboard again.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        keyListener = new DeleteKeyListener();
        // The watcher must exist before the calls below attach it; attaching first would pass a
        // null watcher to every box.
        createTextWatcher(context);
        pwdOne.addTextChangedListener(textWatcher);
        pwdTwo.addTextChangedListener(textWatcher);
        pwdThree.addTextChangedListener(textWatcher);
        pwdFour.addTextChangedListener(textWatcher);
        pwdFive.addTextChangedListener(textWatcher);
        pwdSix.addTextChangedListener(textWatcher);
        pwdOne.setOnFocusChangeListener(focusListener);
        pwdTwo.setOnFocusChangeListener(focusListener);
        pwdThree.setOnFocusChangeListener(focusListener);
        pwdFour.setOnFocusChangeListener(focusListener);
        pwdFive.setOnFocusChangeListener(focusListener);
        pwdSix.setOnFocusChangeListener(focusListener);
        pwdOne.setOnKeyListener(keyListener);
        pwdTwo.setOnKeyListener(keyListener);
        pwdThree.setOnKeyListener(keyListener);
        pwdFour.setOnKeyListener(keyListener);
        pwdFive.setOnKeyListener(keyListener);
        pwdSix.setOnKeyListener(keyListener);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pwdOne.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * 处理输入框变化监听
     *
     * @param context
     */
    private void createTextWatcher(Context context) {
        // One watcher serves all six boxes, so it cannot tell from its argument which box changed
        // and checks which box holds focus instead.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only a length of exactly one counts as entry; clearing a box with setText("")
                // also reaches this watcher with length zero and is ignored, so the delete
                // handler's clearing never moves focus forward.
                if (s.toString().length() == 1) {
                    // Example: focus is in the first box, the others are empty, and the user types
                    // 7; focus moves to the second box, inputNumber becomes "7", and the listener
                    // gets (6, "7").
                    if(pwdOne.isFocused()){
                        pwdTwo.setFocusable(true);
                        pwdTwo.requestFocus();
                        inputNumber = getEditNumber();
                        if (editTextListener != null) {
                            editTextListener.onNumberChanged(6, SecurityPasswordEditText.this.inputNumber);
                        }
                    }else if(pwdTwo.isFocused()){
                        pwdThree.setFocusable(true);
                        pwdThree.requestFocus();
                        inputNumber = getEditNumber();
                        if (editTextListener != null) {
                            editTextListener.onNumberChanged(6, SecurityPasswordEditText.this.inputNumber);
                        }
                    }else if(pwdThree.isFocused()){
                        pwdFour.setFocusable(true);
                        pwdFour.requestFocus();
                        inputNumber = getEditNumber();
                        if (editTextListener != null) {
                            editTextListener.onNumberChanged(6, SecurityPasswordEditText.this.inputNumber);
                        }
                    }else if(pwdFour.isFocused()){
                        pwdFive.setFocusable(true);
                        pwdFive.requestFocus();
                        inputNumber = getEditNumber();
                        if (editTextListener != null) {
                            editTextListener.onNumberChanged(6, SecurityPasswordEditText.this.inputNumber);
                        }
                    }else if(pwdFive.isFocused()){
                        pwdSix.setFocusable(true);
                        pwdSix.requestFocus();
                        inputNumber = getEditNumber();
                        if (editTextListener != null) {
                            editTextListener.onNumberChanged(6, SecurityPasswordEditText.this.inputNumber);
                        }
                    }else if(pwdSix.isFocused()){
                        // The last box has nowhere to advance, so the code is only rebuilt and
                        // reported.
                        inputNumber = getEditNumber();

                        if (editTextListener != null) {
                            editTextListener.onNumberChanged(6, SecurityPasswordEditText.this.inputNumber);
                        }
                    }
                  // Runs for every one-character change, even when none of the boxes holds focus;
                  // in that case inputNumber was not rebuilt and keeps its earlier value.
                  if (passwordListener != null) {
                      passwordListener.onPasswordChanged(SecurityPasswordEditText.this,inputNumber);
                  }

                }
            }
        };
    }

    /**
     * 获得输入框所有位数拼接后的号码
     *
     * @return
     */
    public String getEditNumber() {

        // Concatenates the six texts in order, so empty boxes add nothing: "1", "2" and four empty
        // boxes give "12".
        String inputNumber = pwdOne.getText().toString();
        inputNumber += pwdTwo.getText().toString();
        inputNumber += pwdThree.getText().toString();
        inputNumber += pwdFour.getText().toString();
        inputNumber += pwdFive.getText().toString();
        inputNumber += pwdSix.getText().toString();

        return inputNumber;
    }

    public interface OnEditTextListener {
        void onNumberChanged(int num, String editValue);
    }

    /**
     * 子Edittext的焦点监听, 焦点回溯到前一位
     */
    private PwdFocusListener focusListener;

    class PwdFocusListener implements OnFocusChangeListener {

        SecurityPasswordEditText owner;

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.pwd_one:  //首
                    owner.pwdOne.requestFocus();
                    break;
                case R.id.pwd_two:
                    owner.pwdTwo.clearFocus();
                    owner.pwdOne.requestFocus();
                    break;
                case R.id.pwd_three:
                    owner.pwdThree.clearFocus();
                    owner.pwdTwo.requestFocus();
                    break;
                case R.id.pwd_four:
                    owner.pwdFour.clearFocus();
                    owner.pwdThree.requestFocus();
                    break;
                case R.id.pwd_five:
                    owner.pwdFive.clearFocus();
                    owner.pwdFour.requestFocus();
                    break;
            }
        }
    }

    //-----------------添加密码变化监听-------------//
    private PasswordListener passwordListener = null;

    public void setPasswordListener(PasswordListener listener) {
        passwordListener = listener;
    }


    //------------删除键监听---------//
    private int deleteCount = 0;

    /**
     * One listener is shared by all six boxes; it acts on whichever box has focus, not on the view
     * it is given.
     */
    class DeleteKeyListener implements OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // onKey is called for both the down and the up event of a key, so counting to two
                // handles one press once; the count is shared by all boxes and only resets when
                // the delete logic runs.
                deleteCount++;
                //每触发两次才执行一次删除逻辑
                if (deleteCount < 2) {
                    // The first call of each pair is consumed and changes nothing.
                    return true;
                }
                deleteCount = 0;
                // inputNumber is shortened by one character on its own here, not rebuilt from the
                // boxes, and an empty code stays empty.
                if (inputNumber.length() != 0)
                inputNumber = inputNumber.substring(0, inputNumber.length() - 1);
                // Example: five digits are typed and focus is in the empty sixth box; the sixth
                // box is cleared, focus moves to the fifth, and its digit is erased, leaving four
                // boxes filled.
                if (pwdSix.isFocused() && pwdSix.getText().length() != 0) {  //末位有数字时只清空末位
                    pwdSix.setText("");
                } else if (pwdSix.isFocused()) {  //清空当前位与前一位, 焦点回退到前一位
                    pwdSix.setText("");
                    pwdSix.clearFocus();
                    pwdFive.requestFocus();
                    pwdFive.setText("");
                } else if (pwdFive.isFocused()) {
                    pwdFive.setText("");
                    pwdFive.clearFocus();
                    pwdFour.requestFocus();
                    pwdFour.setText("");
                } else if (pwdFour.isFocused()) {
                    pwdFour.setText("");
                    pwdFour.clearFocus();
                    pwdThree.requestFocus();
                    pwdThree.setText("");
                } else if (pwdThree.isFocused()) {
                    pwdThree.setText("");
                    pwdThree.clearFocus();
                    pwdTwo.requestFocus();
                    pwdTwo.setText("");
                } else if (pwdTwo.isFocused()) {
                    pwdTwo.setText("");
                    pwdTwo.clearFocus();
                    pwdOne.requestFocus();
                    pwdOne.setText("");
                }

                Log.d("tag","点击了");

                // Returning false lets the box itself also process the delete key after this
                // logic.
                return false;
            }else{
                return false;
            }
        }
    }
}
