/*
 * Draws a fixed-length payment password field: typed characters stay hidden and each one shows as
 * a filled circle centred in its cell. The constructor reads styled attributes, builds the paints
 * and caps input at maxCount characters. onSizeChanged then splits the width into equal cells, and
 * onDraw uses them to paint either a bordered frame with dividers and a focus box, or one
 * underline per cell, with the circles on top. onTextChanged keeps the fill count and focus index
 * current, fires the done and compare callbacks once the field is full, and asks for a redraw.
 */
package com.selnotro.atwork.modules.wallet.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

/**
 * 支付密码输入框，已输入的位数以圆点显示
 */
public class PayPsdInputView extends EditText {

    private Context mContext;

    /**
     * Pixel and color defaults; initAttributes replaces each one that is set as a styled
     * attribute.
     */
    private int radius = 10;//圆的半径
    private int filledCount = 0;//已输入密码个数
    private int maxCount = 6; //最大可输入个数
    private int cellWidth;   //每个密码占的空间
    private int circleColor = Color.BLACK;//密码原色
    private int bottomLineColor = Color.GRAY;//底边线颜色
    private int borderColor = Color.GRAY;//边框颜色

    private int underlineWidth;//下划线的宽度

    private int width;//宽
    private int height;//高

    private float cellHalfWidth;//每个密码长度占一半
    private float centerY;//y轴中心点位置
    private Paint circlePaint;//画圆的画笔
    private Paint underlinePaint;//画底边线的画笔
    private Paint borderPaint;//画边框的画笔

    private float currentCenterX;//当前下划线的中心点X坐标

    private PasswordDoneListener doneListener;
    private ComparePasswordListener compareListener;

    private int divideLineWidth = 1;
    private Paint dividePaint;
    private int divideLineColor = Color.GRAY;

    /**
     * Color.WHITE is the int -1, the value drawFocus treats as no focus box, so the box is drawn
     * only when an attribute sets another color.
     */
    private int focusedColor = Color.WHITE;
    private RectF borderRect = new RectF();
    private RectF focusRect = new RectF();

    //1 有下划线使用  0 有框框使用
    private int psdType = 0;
    //边框圆角半径，0 为直角
    private int rectAngle = 0;

    /**
     * Non-null only after setComparePassword; when set, each full entry is checked against it in
     * onTextChanged.
     */
    private String comparePassword = null;

    /**
     * Cell index of the focus box in frame mode, taken from the end of the last text edit.
     */
    private int position = 0;


    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttributes(attrs);
        initPaints();
        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false);
        // The length filter caps input at maxCount, so filledCount never exceeds it and the done
        // checks can test exact equality; it runs after initAttributes so a styled maxCount is the
        // one used.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
    }

    private void initAttributes(AttributeSet attrs) {
        // Values are read by position, 0 to 8, in the order of the PayPsdInputView styleable's
        // attributes, so that order must not change.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.PayPsdInputView);
        maxCount = ta.getInt(0, maxCount);
        circleColor = ta.getColor(1, circleColor);
        bottomLineColor = ta.getColor(2, bottomLineColor);
        radius = ta.getDimensionPixelOffset(3, radius);
        divideLineWidth = ta.getDimensionPixelSize(4, divideLineWidth);
        divideLineColor = ta.getColor(5, divideLineColor);
        psdType = ta.getInt(8, psdType);
        rectAngle = ta.getDimensionPixelOffset(6, rectAngle);
        focusedColor = ta.getColor(7, focusedColor);
        ta.recycle();
    }


    private void initPaints() {

        circlePaint = createPaint(5, Paint.Style.FILL, circleColor);

        underlinePaint = createPaint(2, Paint.Style.FILL, bottomLineColor);

        borderPaint = createPaint(3, Paint.Style.STROKE, borderColor);

        dividePaint = createPaint(divideLineWidth, Paint.Style.FILL, divideLineColor);

    }

    /**
     * Stroke width affects lines and STROKE shapes; the 5px width on the FILL circle paint does
     * not change the filled circles.
     */
    private Paint createPaint(int strokeWidthPx, Paint.Style style, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidthPx);
        paint.setStyle(style);
        paint.setColor(color);
        paint.setAntiAlias(true);
        return paint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
        // Integer division: with width 600 and maxCount 6, cellWidth is 100, cellHalfWidth 50 and
        // underlineWidth 600/8 = 75; a width of 605 leaves the extra 5 pixels inside the last
        // framed cell.
        cellWidth = width / maxCount;
        // Divided as ints before being stored in the float, so an odd cellWidth loses its half
        // pixel.
        cellHalfWidth = width / maxCount / 2;
        centerY = h / 2;
        underlineWidth = width / (maxCount + 2);//下划线宽度为总宽度的 1/(maxCount+2)
        borderRect.set(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Type 0 draws a rounded frame, dividers and the focus box, type 1 draws only underlines,
        // and any other value draws no outline; circles are drawn in every case.
        switch (psdType) {
            case 0:
                drawFrameAndDividers(canvas);
                drawFocus(canvas, position);
                break;
            case 1:
                drawUnderlines(canvas);
                break;
            default:
                break;
        }

        drawCircles(canvas);
    }

    private void drawFrameAndDividers(Canvas canvas) {
        canvas.drawRoundRect(borderRect, rectAngle, rectAngle, borderPaint);
        // maxCount cells need maxCount - 1 inner dividers; with the example sizes they sit at x =
        // 100, 200, 300, 400 and 500.
        for (int i = 0; i < maxCount - 1; i++) {
            canvas.drawLine((i + 1) * cellWidth, 0, (i + 1) * cellWidth, height, dividePaint);
        }
    }

    private void drawFocus(Canvas canvas, int focusIndex) {
        // No box is drawn when focusedColor is -1, or when the field is full, since focusIndex
        // then equals maxCount and no empty cell is left.
        if (-1 == focusedColor) {
            return;
        }
        if (focusIndex > maxCount - 1) {
            return;
        }
        focusRect.set(cellWidth * focusIndex, 0, cellWidth * (focusIndex + 1), height);
        Paint focusOrNotPaint = createPaint(3, Paint.Style.STROKE, focusedColor);
        canvas.drawRoundRect(focusRect, rectAngle, rectAngle, focusOrNotPaint);
    }

    private void drawUnderlines(Canvas canvas) {
        //画底边线
        for (int i = 0; i < maxCount; i++) {
            // Centre of cell i: with cellHalfWidth 50 this is 50, 150 … 550, and with
            // underlineWidth 75 the int half-width 37 gives a line from 13 to 87 on the bottom
            // edge.
            currentCenterX = cellHalfWidth + i * 2 * cellHalfWidth;
            canvas.drawLine(currentCenterX - underlineWidth / 2, height, currentCenterX + underlineWidth / 2, height, underlinePaint);
        }
    }

    private void drawCircles(Canvas canvas) {
        //画圆
        for (int i = 0; i < filledCount; i++) {
            // One circle per entered character, counted from the left, so deleting a character
            // removes the rightmost circle.
            canvas.drawCircle(cellHalfWidth + i * 2 * cellHalfWidth, centerY, radius, circlePaint);//画圆
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Typing the third character gives start 2 and lengthAfter 1, so position becomes 3 and
        // the focus box moves to the fourth cell; deleting that character gives start 2 and
        // lengthAfter 0, moving it back.
        position = start + lengthAfter;
        String textStr = text.toString();
        //设置已经输入的个数
        filledCount = textStr.length();
        // Both checks run on every change that leaves exactly maxCount characters, so replacing
        // the text with another full-length string reports again.
        if (doneListener != null && filledCount == maxCount) {
            //输入完了
            LogUtil.e("input pay   ->   password input done");
            doneListener.onDone(getPasswordString());
        }

        // compareListener is set in the same setComparePassword call as comparePassword, and the
        // comparison uses the trimmed text.
        if (comparePassword != null && filledCount == maxCount) {
            //比较输入
            if (TextUtils.equals(comparePassword, getPasswordString())) {
                //密码相同
                compareListener.onPasswordMatch(getPasswordString());
            } else {
                //密码不同
                compareListener.onPasswordMismatch();
            }
        }

        // Redraw so the circles and the focus box follow the new count and position.
        invalidate();
    }

    /**
     * 使光标在最后，不可移动
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Only a collapsed caret is moved to the end of the text, so each new character appends; a
        // ranged selection is left as it is.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }

    /**
     * 获得输入的字符串
     */
    public String getPasswordString() {
        // Trimmed, so leading and trailing spaces reach neither the done callback nor the
        // comparison.
        return getText().toString().trim();
    }

    public void setComparePassword(String comparePassword, ComparePasswordListener compareListener) {
        this.comparePassword = comparePassword;
        this.compareListener = compareListener;
    }

    /**
     * 设置输入完成的监听
     */
    public void setOnPasswordInputDoneListener(PasswordDoneListener listener) {
        doneListener = listener;
    }

    /**
     * 输入密码完成的监听
     */
    public interface PasswordDoneListener {
        void onDone(String result);
    }

    public interface ComparePasswordListener {
        void onPasswordMatch(String pass);

        void onPasswordMismatch();
    }
}
