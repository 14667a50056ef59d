package com.baidu.hi.common.chat.viewstub;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.baidu.hi.push.R;

/**
 * 消息的批量操作面板
 */
public class BatchOperationBarImpl implements BatchOperationBar {

    private ViewStub viewStub;//占位布局
    final BatchOperationListener listener;
    private View barView;//操作条
    private View deleteView;//删除消息
    private ImageView deleteIcon;//删除消息图标
    private View notesView;//记笔记
    private ImageView notesIcon;//记笔记图标
    private View forwardView;//转发
    private ImageView forwardIcon;//转发图标

    /**
     * @param listener 回调
     */
    public BatchOperationBarImpl(BatchOperationListener listener) {
        this.listener = listener;
    }

    @Override
    public void init(Activity activity) {
        if (viewStub == null) {
            viewStub = (ViewStub) activity.findViewById(R.id.batch_operation_bar_stub);
            if (viewStub != null) {
                View inflate = viewStub.inflate();
                barView = inflate.findViewById(R.id.batch_operation_bar);
                deleteView = inflate.findViewById(R.id.batch_operation_delete);
                deleteIcon = (ImageView) inflate.findViewById(R.id.batch_operation_delete_icon);
                notesView = inflate.findViewById(R.id.batch_operation_notes);
                notesIcon = (ImageView) inflate.findViewById(R.id.batch_operation_notes_icon);
                forwardView = inflate.findViewById(R.id.batch_operation_forward);
                forwardIcon = (ImageView) inflate.findViewById(R.id.batch_operation_forward_icon);
            } else {
                barView = activity.findViewById(R.id.batch_operation_bar);
                deleteView = activity.findViewById(R.id.batch_operation_delete);
                deleteIcon = (ImageView) activity.findViewById(R.id.batch_operation_delete_icon);
                notesView = activity.findViewById(R.id.batch_operation_notes);
                notesIcon = (ImageView) activity.findViewById(R.id.batch_operation_notes_icon);
                forwardView = activity.findViewById(R.id.batch_operation_forward);
                forwardIcon = (ImageView) activity.findViewById(R.id.batch_operation_forward_icon);
            }
        }
        if (barView != null) {
            barView.setVisibility(View.VISIBLE);
        }
        if (deleteView != null) {
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.deleteMsgForSure();
                    }
                }
            });
        }
        if (notesView != null) {
            notesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.toSaveNotes();
                    }
                }
            });
        }
        if (forwardView != null) {
            forwardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.forwardMsgForSure();
                    }
                }
            });
        }
    }

    @Override
    public boolean isShow() {

        if (barView != null && barView.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    @Override
    public void enableDeleteAndNotes() {
        if (deleteIcon != null) {
            deleteIcon.setImageResource(R.drawable.msg_batch_delete);
        }
        if (notesIcon != null) {
            notesIcon.setImageResource(R.drawable.msg_batch_notes);
        }
    }

    @Override
    public void disableDeleteAndNotes() {
        if (deleteIcon != null) {
            deleteIcon.setImageResource(R.drawable.msg_batch_delete_disable);
        }
        if (notesIcon != null) {
            notesIcon.setImageResource(R.drawable.msg_batch_notes_disable);
        }
    }

    @Override
    public void enableForward() {
        if (forwardIcon != null) {
            forwardIcon.setImageResource(R.drawable.msg_batch_forward);
        }
    }

    @Override
    public void disableForward() {
        if (forwardIcon != null) {
            forwardIcon.setImageResource(R.drawable.msg_batch_forward_disable);
        }
    }

    @Override
    public void hide() {
        if (barView != null) {
            barView.setVisibility(View.GONE);
        }
    }

}
