/*
 * Click handler that opens CallAPhoneNumActivity only when two checks pass in order. First,
 * EappManager2 must report that dialing is allowed. Second, the current account's employee
 * attributes must include a non-empty landline value. Each failed check shows its own toast and
 * stops.
 */
package com.baidu.hi.voice.record;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.eapp.entity.EmployeeAttrEntity;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.view.CallAPhoneNumActivity;

import java.util.Iterator;
import java.util.List;

class VoipRecordActivity$3 implements View.OnClickListener {
    final VoipRecordActivity activity;

    VoipRecordActivity$3(final VoipRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // Checked first, so a user without this permission sees the no-auth toast even if a
        // landline is set.
        if (!EappManager2.getInstance().canDialNumber()) {
            ToastUtil.showToast(R.string.no_auth_dial_number);
            return;
        }
        // Dialing is only offered when the user's "座机" (landline) attribute has a value
        boolean successHasPhone = false;
        // Requires a current account with an employee to be present; the attributes are fetched
        // again on every click.
        final List<EmployeeAttrEntity> attrsList = AccountManager2.getInstance().getCurrentAccount().getEmployee().parseAndGetEntities();
        Iterator<EmployeeAttrEntity> iterator = attrsList.iterator();
        while (iterator.hasNext()) {
            final EmployeeAttrEntity entity = iterator.next();
            // Only the first value is tested; a null or empty values array, or an empty first
            // value, does not count as a landline.
            if (TextUtils.equals(entity.getName(), "座机") && entity.getValues() != null && entity.getValues().length > 0 && !TextUtils.isEmpty(entity.getValues()[0])) {
                successHasPhone = true;
                break;
            }
        }
        if (successHasPhone) {
            final Intent intent = new Intent(activity, CallAPhoneNumActivity.class);
            activity.startActivity(intent);
        }
        else {
            ToastUtil.showToast(R.string.no_tel_dial_number);
        }
    }
}
