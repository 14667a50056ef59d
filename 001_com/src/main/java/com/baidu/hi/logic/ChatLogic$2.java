/*
 * Opens the forward dialog for the messages in list once the user has picked targets, and sends
 * them on confirm. Targets map a target type to ids: type 10 ids go to applications through
 * EappLogic, and other types go to manager.forwardMessages with the typed comment. Both paths then
 * report the original target map through ShareMultiActionReporter and pass the activities to
 * manager.finishActivities.
 */
package com.baidu.hi.logic;

import android.app.Activity;
import android.os.Parcel;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.utils.ShareDialogManager;
import com.baidu.hi.utils.ShareMultiActionReporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ChatLogic$2
        implements SelectCallback {
  /**
   * Set once by the constructor; list holds the messages that every send path uses.
   */
  final SelectActivity activity;
  final MessageManager manager;
  final List list;

  ChatLogic$2(MessageManager manager, SelectActivity activity, List list) {
    this.manager = manager;
    this.activity = activity;
    this.list = list;
  }

  public int describeContents() {
    return 0;
  }

  public void onSelectFinish(final Activity[] activities, final Map<Integer, List<Long>> targets) {
    ShareDialogManager.getInstance().showForwardDialog(activity, list, activities, targets, new ShareDialogManager.ForwardCallback() {
      public boolean allowsEmptyInput() {
        return true;
      }

      public boolean onConfirm(EditText input) {
        // A forbidden forward shows a toast on activities[0] and returns before reporting or
        // finishing anything, so activities must hold at least one element.
        if (ChatLogic$2.this.manager.isForwardForbidden(ChatLogic$2.this.list)) {
          Toast.makeText(activities[0], R.string.forward_fail, 0).show();
          return true;
        }
        // With any app target, type-10 entries are handled in this branch and the other targets
        // are forwarded. Each app is fetched and sent to asynchronously, with a failure toast per app.
        if (ChatLogic$2.this.manager.containsAppTarget(targets)) {
          Iterator<Integer> typeIterator = targets.keySet().iterator();
          while (typeIterator.hasNext()) {
            Integer type = typeIterator.next();
            // targets of type 10 are sent to applications one by one
            if (type.intValue() == 10) {
              List<Long> appIds = targets.get(10);
              Iterator<Long> idIterator = appIds.iterator();
              while (idIterator.hasNext()) {
                final long appId = idIterator.next().longValue();
                EappLogic.getInstance().getEappDetail(appId, new EappLogic.DetailCallback() {
                  @Override
                  public void onDetail(EappEntity entity) {
                    EappLogic.getInstance().sendFilesWithDialog(ChatLogic$2.this.activity, ChatLogic$2.this.list, entity);
                  }

                  @Override
                  public void onFail() {
                    Toast.makeText(ChatLogic$2.this.activity, R.string.send_to_app_send_failure, 0).show();
                  }
                });
              }
            }
          }
          // Copies targets so the map reported below keeps its type 10 entry. For example, {1:[a],
          // 10:[x, y]} forwards only {1:[a]} here, and a map with only type 10 forwards nothing.
          Map<Integer, List<Long>> chatTargets = new HashMap<Integer, List<Long>>(targets);
          chatTargets.remove(10);
          if (!chatTargets.isEmpty()) {
            ChatLogic$2.this.manager.forwardMessages(ChatLogic$2.this.list, chatTargets, input.getText().toString());
          }
        } else {
          // The success toast appears before forwarding starts, and the soft keyboard is then
          // closed using the comment field's window token.
          Toast.makeText(activities[0], R.string.forward_success, 0).show();
          InputMethodManager inputMethodManager = (InputMethodManager) ChatLogic$2.this.activity.getSystemService("input_method");
          if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
          }
          String comment = input.getText().toString();
          // msgCount and addMsg are static fields on ShareMultiActionReporter; this code sets
          // addMsg to 1 for a non-empty comment and never back to 0.
          ShareMultiActionReporter.msgCount = ChatLogic$2.this.list.size();
          if (!comment.isEmpty()) {
            ShareMultiActionReporter.addMsg = 1;
          }
          ChatLogic$2.this.manager.forwardMessages(ChatLogic$2.this.list, targets, comment);
          // Scans every selected id for the current chat's target id and runs the forward
          // easter-egg match on a hit. The break only leaves the inner loop, so a match under two
          // target types calls matchMessages twice.
          Iterator<Map.Entry<Integer, List<Long>>> entryIterator = targets.entrySet().iterator();
          while (entryIterator.hasNext()) {
            Map.Entry<Integer, List<Long>> entry = entryIterator.next();
            List<Long> ids = entry.getValue();
            if (ids != null && ids.size() > 0) {
              Iterator<Long> iterator = ids.iterator();
              while (iterator.hasNext()) {
                if ((iterator.next()).longValue() == ChatLogic$2.this.manager.getChatTargetId()) {
                  EasterEggLogic.getInstance().matchMessages(ChatLogic$2.this.list, EasterEggLogic.EggMatchType.FORWARD);
                  break;
                }
              }
            }
          }
        }
        // Both branches reach this, but the forbidden case does not, and it receives the full
        // targets including type 10.
        ShareMultiActionReporter.reportActionsDefault(targets);
        ChatLogic$2.this.manager.finishActivities(activities);
        return true;
      }
    });
  }

  /**
   * Writes nothing, so none of the three fields go into the parcel.
   */
  public void writeToParcel(Parcel parcel, int flags) {
  }
}
