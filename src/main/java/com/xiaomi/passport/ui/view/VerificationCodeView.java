/*
 * Builds a row of code boxes (TextViews) driven by one EditText that holds the real input. Each
 * typed character is moved into the first empty box, and the EditText is cleared at once.
 * Backspace empties the last filled box and moves the highlight back. When the last box is filled,
 * the listener gets every box's text joined together. The box count comes from an XML attribute or
 * from setEditTextCount, and only 4 or 6 produce boxes.
 */
package com.xiaomi.passport.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.passport.ui.R;
import com.xiaomi.passport.ui.utils.CustomUtils;

import java.util.ArrayList;

public class VerificationCodeView extends RelativeLayout {

    /**
     * Defaults to 1 when the attribute is missing, and buildCodeViews builds nothing for any count
     * other than 4 or 6.
     */
    private int editTextCount;
    private float textSize;
    private int textColor;
    private int spacerWidth;
    private int codeViewWidth;
    private EditText inputEditText;
    private LinearLayout codeContainer;
    private ArrayList<TextView> codeViews = new ArrayList<>();
    /**
     * A single watcher instance, so setEditTextCount can remove exactly the one refreshLayout
     * added before adding it again.
     */
    private MyTextWatcher textWatcher = new MyTextWatcher();
    private InputCompleteListener inputCompleteListener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.verify_code_layout, this);
        codeContainer = findViewById(R.id.container_et);
        inputEditText = findViewById(R.id.et);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeView, defStyleAttr, 0);
        editTextCount = typedArray.getInteger(R.styleable.VerificationCodeView_icv_et_number, 1);
        // The default size is 16sp converted to pixels with the current display metrics.
        textSize = typedArray.getDimensionPixelSize(R.styleable.VerificationCodeView_icv_et_text_size, (int) spToPx(16, context));
        textColor = typedArray.getColor(R.styleable.VerificationCodeView_icv_et_text_color, Color.BLACK);
        typedArray.recycle();

        refreshLayout();
    }

    private void refreshLayout() {
        buildCodeViews(getContext(), editTextCount, textSize, textColor);
        // Adds the watcher again on every refresh. setEditTextCount removes it first, so only one
        // watcher stays attached.
        bindListeners();

    }

    private void bindListeners() {
        inputEditText.addTextChangedListener(textWatcher);
        inputEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN deletes one box per key press. Returning true
                // consumes the key, so the EditText itself does not handle it.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    deleteLast();
                    return true;
                }
                return false;
            }
        });
    }


    private void buildCodeViews(Context context, int editTextCount, float textSize, int textColor) {
        // This changes the density field of the DisplayMetrics from getResources(), so anything
        // reading density from those metrics afterwards sees the new value. A screen width of 1080
        // gives 1080 / 360 = 3.0.
        if (CustomUtils.useFixedDensity(context)) {
            getResources().getDisplayMetrics().density = 3.0f;
        } else {
            getResources().getDisplayMetrics().density = CustomUtils.getScreenWidth(context) / 360.0f;
        }
        //根据验证码个数设置尺寸
        switch (editTextCount) {
            case 4:
                spacerWidth = CustomUtils.dp2px(context, 22.0f);
                codeViewWidth = CustomUtils.dp2px(context, 62.0f);
                break;
            case 6:
                spacerWidth = CustomUtils.dp2px(context, 15.0f);
                codeViewWidth = CustomUtils.dp2px(context, 40.0f);
                break;
            // Any other count leaves no boxes and no length filter, so later typing finds no box
            // to fill.
            default:
                return;
        }
        // Caps the hidden field at one character per box.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.editTextCount)});
        for (int i = 0; i < editTextCount; i++) {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(codeViewWidth, CustomUtils.dp2px(context, 66.0f));
            textView.setLayoutParams(params);
            textView.setTextColor(textColor);
            // The first box starts highlighted, so the user can see where input begins.
            if (i == 0) {
                textView.setBackgroundResource(R.drawable.tv_focus);
            } else {
                textView.setBackgroundResource(R.drawable.tv_unfocus);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setFocusable(false);
            codeViews.add(textView);
            codeContainer.addView(textView);
            //添加分隔中间TextView的View
            View view = new View(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(spacerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            // A spacer is made on every pass but added only between boxes. Four boxes give 4×62 +
            // 3×22 = 314dp in all, and six give 6×40 + 5×15 = 315dp.
            if (i < editTextCount - 1) {
                codeContainer.addView(view);
            }
        }
        invalidate();
    }


    /**
     * Text moves out of the hidden field as soon as it changes, so the field stays empty between
     * keystrokes.
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (!TextUtils.isEmpty(str)) {
                //把输入的验证码转化为字符数组
                String[] StrArray = str.split("");
                //如果字符数组长度大于3就将验证码清空
                if (StrArray.length > 3) {
                    // Three or more characters at once, as when pasting a whole code, give over
                    // three elements; every box is then wiped so the new characters fill from the
                    // first box.
                    clearCode();
                }
                // Each character is its own element, and empty elements are skipped. Clearing the
                // field runs this method again with empty text, which the isEmpty check stops.
                // Extra elements find no empty box and change nothing.
                for (int i = 0; i < StrArray.length && i <= editTextCount; i++) {
                    if (StrArray[i].equals("")) {
                        continue;
                    }
                    setText(StrArray[i]);
                    //每输入一个验证码，就及时清空输入框的文字
                    inputEditText.setText("");
                }
            }
        }
    }

    /**
     * Fills only the first empty box. Typing "5" into a row holding "1","2","","" fills the third
     * box and moves the highlight to the fourth.
     */
    private void setText(String s) {
        //遍历下划线View，给对应的下划线View填充文字
        for (int i = 0; i < codeViews.size(); i++) {
            TextView textView = codeViews.get(i);
            String text = textView.getText().toString().trim();
            //判断当前下划线有没有填充文字，没有就往里填充，填充完成后跳出方法。
            if (text.equals("")) {
                textView.setText(s);
                //填充后当前框取消高亮，下一个框高亮
                textView.setBackgroundResource(R.drawable.tv_unfocus);
                if (i < editTextCount - 1) {
                    codeViews.get(i + 1).setBackgroundResource(R.drawable.tv_focus);
                }
                // Filling the last box calls the listener with no null check, so
                // setInputCompleteListener must run before a code can be completed.
                if (i == editTextCount - 1) {
                    //验证码填写完毕
                    inputCompleteListener.onInputComplete(getInputContent());
                }
                break;
            }
        }
    }

    //用KeyCode删除最后一个验证码
    private void deleteLast() {
        //从最后一个向前遍历
        for (int i = codeViews.size() - 1; i >= 0; i--) {
            // With "1","2","","" the loop un-highlights boxes 3, 2 and 1. At box 1 it finds "2",
            // clears it and highlights it again. If every box is empty, box 0 keeps its
            // background.
            TextView textView = codeViews.get(i);
            //除第一个外都先取消高亮，找到最后一个已填充的框后清空并高亮
            if (i != 0) {
                textView.setBackgroundResource(R.drawable.tv_unfocus);
            }
            String text = textView.getText().toString().trim();
            if (!text.equals("")) {
                textView.setText("");
                textView.setBackgroundResource(R.drawable.tv_focus);
                break;
            }
        }
    }

    //获取验证码的方法
    public String getInputContent() {
        // Empty boxes add nothing, so a partly filled row gives a shorter string.
        StringBuffer inputContent = new StringBuffer();
        for (TextView textView : codeViews) {
            String text = textView.getText().toString().trim();
            inputContent.append(text);
        }
        return inputContent.toString();
    }

    //清空验证码
    public void clearCode() {
        // Only the text is cleared; the box backgrounds keep their highlight state.
        for (int i = 0; i < codeViews.size(); i++) {
            codeViews.get(i).setText("");
        }
    }

    //可以在外部设置验证码框的数量
    public void setEditTextCount(int count) {
        // Clears the old boxes and the watcher before rebuilding, so the box list and the
        // container match the new count.
        this.editTextCount = count;
        codeViews.clear();
        inputEditText.removeTextChangedListener(textWatcher);
        codeContainer.removeAllViews();
        //重新加载视图
        refreshLayout();
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public interface InputCompleteListener {
        void onInputComplete(String content);
    }

    //sp转为px
    public float spToPx(float sp, Context context) {
        // Uses the metrics' scaledDensity, so at 3.0, 16sp becomes 48px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
