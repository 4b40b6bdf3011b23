/*
 * An auto-complete text field that shows a clear icon on one side (right by default) only while it
 * holds text, and treats a tap on that icon or on the left compound drawable as an icon action.
 * The view registers itself as its own touch, focus and text listener. Because of that,
 * setOnTouchListener and setOnFocusChangeListener only store the caller's listener, which runs
 * after the view's own handling. Text and focus changes both call setClearIconVisible to put the
 * icon into the compound drawables or take it out, and updateIcon picks the icon again whenever
 * drawables are set. A left-side tap with a listener attached speaks the text through the
 * listener's editor fragment.
 */
package com.priretec.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.priretec.constitution.R;

import app.list.EditorHolder;

import java.util.Locale;

import app.dictionary.DictionaryAdapter;
import app.dictionary.EditorFragment;

import androidx.core.content.res.ResourcesCompat;

import layout.IconClickListener;
import app.layout.Side;

import app.tts.TextToSpeechManager;
import app.util.Logger;
import app.util.TextUtil;

/**
 * 삭제 아이콘이 있는 EditText 컴포넌트 클래스
 */
public class ClearableEditText extends AppCompatAutoCompleteTextView implements View.OnTouchListener, TextWatcher, View.OnFocusChangeListener {

    /** 삭제 아이콘 추가 가능 영역 */
    public Side iconLocation = Side.RIGHT;
    /** 삭제 아이콘 */
    public Drawable clearIcon;

    /** 아이콘 클릭 이벤트 청취자 */
    public IconClickListener listener;

    /** 포커스 이벤트 리스너 */
    public OnFocusChangeListener userFocusChangeListener;
    /** 터치 이벤트 리스너 */
    public OnTouchListener userTouchListener;

    /**
     * 텍스트 폼 클래스 생성자 <br>
     * @param context 컨텍스트 참조
     * @param attrs 속성
     */
    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The base setters are called directly because this class's overrides only store a caller
        // listener, so going through them would leave the view without its own handling.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);

        // 삭제 아이콘 컴포넌트 설정
        updateIcon();
        // 삭제 아이콘 표시 여부 결정
        setClearIconVisible(false);
    }

    /** 아이콘 클릭 시 이벤트 함수 */
    public final boolean onIconTouch(Drawable icon, MotionEvent event, Side location) {
        // Returns true when the touch lands in the icon's strip, consuming the event so the text
        // field never sees it; false lets onTouch try the next icon or the caller's listener.
        boolean tappedX = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        // A null icon, such as a hidden clear icon or an empty left side, is never a hit.
        if(icon == null) return false;
        // The left strip runs from 0 to left padding plus icon width; the right strip runs from
        // width minus right padding minus icon width to the full width. For example, width 400,
        // right padding 16 and icon 48 give x from 336 to 400.
        int left = (location == Side.LEFT) ? 0 : (getWidth() - getPaddingRight()
                - icon.getIntrinsicWidth());
        int right = (location == Side.LEFT) ? getPaddingLeft() + icon.getIntrinsicWidth()
                : getWidth();

        if (x >= left && x <= right
                && y >= 0 && y <= (getBottom() - getTop())) tappedX = true;
       
        if(tappedX) {
            // Only ACTION_UP triggers actions; DOWN and MOVE on the icon still return true, so the
            // whole gesture stays with the icon.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // EditText 클리어
                if(icon.equals(clearIcon)) setText("");
                // 음성 발생
                playSoundEffect(SoundEffectConstants.CLICK);
                // 아이콘 클릭 이벤트 처리
                if(listener != null) {
                    // The listener must be an EditorHolder. The cast runs before the side check,
                    // so it applies to right-side taps as well.
                    EditorFragment fragment = ((EditorHolder) listener).fragment;
                    // Only left-side taps speak; a right-side tap ends after clearing and the
                    // click sound.
                    if(location.equals(Side.LEFT)) {
                        try {
                            if(length() == 0) return true;
                            DictionaryAdapter adapter = fragment.adapter;
                            TextToSpeechManager tts = fragment.tts;
                            if(adapter == null) return true;
                            Locale locale = adapter.dictionary.locale;
                            // The speech language is switched only when the dictionary locale
                            // differs from the current one.
                            if(locale != null && !TextUtil.isSameLocale(tts.locale, locale)) tts.setLanguage(locale);
                            tts.speak(getText().toString());
                            return true;
                        } catch (Exception e) {
                            // Failures while speaking are logged and shown as a long toast, and
                            // the touch is still consumed below.
                            Logger.error(fragment, e.toString());
                            Toast.makeText(fragment.requireContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    // 삭제 아이콘 설정
    public final void updateIcon() {
        // Reset first, so a failed lookup leads to the default resource instead of keeping a stale
        // icon.
        clearIcon = null;
        // Reuses whatever drawable sits on the chosen side. While the icon is hidden that side is
        // empty, so the cancel resource is loaded instead.
        if(iconLocation != null) clearIcon = getCompoundDrawables()[iconLocation.code];
        if(clearIcon == null) clearIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, null);
        if(clearIcon != null) {
            // Bounds must be set because setCompoundDrawables draws with the drawable's existing
            // bounds rather than its intrinsic size.
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
            // Raises the minimum height so the icon fits with vertical padding; e.g. padding 8 + 8
            // with a 48px icon gives 64.
            int height = getPaddingTop() + clearIcon.getIntrinsicHeight() + getPaddingBottom();
            if(getSuggestedMinimumHeight() < height) setMinimumHeight(height);
        }
    }
    
    /** EditText의 텍스트 변경 이벤트 함수 */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The icon is visible exactly when the text is non-empty.
        setClearIconVisible(!s.toString().isEmpty());
    }
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override
    public final void afterTextChanged(Editable s) { }
    
    /** 포커스 변경 시 이벤트 함수 */
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Recomputed on focus change as well, then the caller's listener, if any, is notified.
        setClearIconVisible(!getText().toString().isEmpty());
        if(userFocusChangeListener != null)
            userFocusChangeListener.onFocusChange(v, hasFocus);
    }

    /** 삭제 아이콘 터치 이벤트 함수 */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The clear-icon side is checked first, then the left drawable as the speech icon.
        if(onIconTouch(getDisplayedDrawable(), event, iconLocation)) return true;
        if(onIconTouch(getCompoundDrawables()[0], event, Side.LEFT)) return true;
        if(userTouchListener != null)
            return userTouchListener.onTouch(v, event);
        return false;
    }
    
    /** 삭제 아이콘 컴포넌트 설정 */
    public void setClearIconVisible(boolean visible) {
        Drawable[] tempDrawables = getCompoundDrawables();
        // Anything occupying the icon side counts as visible, including a drawable set by a
        // caller.
        boolean wasVisible = (getDisplayedDrawable() != null);
        if(visible != wasVisible) {
            Drawable newIcon = visible ? clearIcon : null;
            Drawable cx = iconLocation == Side.LEFT ? newIcon : tempDrawables[0];
            Drawable cy = tempDrawables[1];
            Drawable cz = iconLocation == Side.RIGHT ? newIcon : tempDrawables[2];
            Drawable cw = tempDrawables[3];
            // Calls the base setter so the override's updateIcon is skipped; with the icon just
            // removed, updateIcon would replace clearIcon with the default resource. Top and
            // bottom drawables are kept as they are.
            super.setCompoundDrawables(cx, cy, cz, cw);
        }
    }

    /** 삭제 아이콘 영역 설정 */
    public void setIconLocation(Side location) {
        // Picks the icon again from the new side; what is displayed changes only on the next text
        // or focus change.
        iconLocation = location;
        updateIcon();
    }

    /** 아이콘 클릭 이벤트 리스너 설정 */
    public void setListener(IconClickListener clicked) { this.listener = clicked; }

    /** 시스템 컴포넌트 설정 */
    @Override
    public final void setCompoundDrawables(Drawable left, Drawable top,
                                           Drawable right, Drawable bottom) {
        // After caller-set drawables are applied, updateIcon adopts whatever now sits on the icon
        // side as the clear icon.
        super.setCompoundDrawables(left, top, right, bottom);
        updateIcon();
    }

    /** 포커스 변경 이벤트 리스너 설정 함수 */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // The listener is only stored; this view stays registered and forwards from onFocusChange.
        userFocusChangeListener = l;
    }

    /** 터치 이벤트 리스너 설정 함수 */
    @Override
    public void setOnTouchListener(OnTouchListener l) { this.userTouchListener = l; }

    /** 현재 표시된 아이콘 반환 */
    private Drawable getDisplayedDrawable() {
        // A null iconLocation returns null, which callers treat as hidden.
        return (iconLocation != null) ? getCompoundDrawables()[iconLocation.code] : null;
    }
}
