/*
 * Reuses the whole EmailVerifyActivity flow and overrides only getTitleRes, which supplies the
 * calendar detail string.
 */
package com.baidu.hi.email.ui;

import com.baidu.hi.R;

/**
 * The mail password screen opened from a calendar invitation; only its title differs.
 */
public class CalendarVerifyActivity extends EmailVerifyActivity {

    @Override
    int getTitleRes() {
        return R.string.calendar_detail;
    }
}
