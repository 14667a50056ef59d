/*
 * Backs a ListView of more apps, where each item is either an app row (type 1, EappEntity) or a
 * category header (type 2, EappCategory). getView reuses a convertView only when its tag matches
 * the row's type; otherwise it inflates a new view and tags it with a holder. App rows get two
 * click handlers. A row click clears the new mark through EappLogic and opens EappDetailActivity.
 * A button click adds the app to the common list through EappLogic.setCommonEapp and posts
 * EappShowHidedEvent before and after the request. getCount reads items directly, so setDataSet
 * must run before the ListView queries the adapter.
 */
package com.baidu.hi.eapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.database.EappCategoryDatabase;
import com.baidu.hi.eapp.entity.DownloadProgress;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.entity.EappCategory;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.event.EappShowHidedEvent;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.eapp.view.EappDetailActivity;
import com.baidu.hi.email.R;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.eapp.viewtype.EappViewType;

import java.util.List;
import java.util.Set;

/**
 * 更多应用适配器
 *
 */
public class EappMoreAdapter2 extends BaseAdapter {

    private static final String TAG = "EappMoreAdapter";

    final Context context;

    final LayoutInflater mInflater;

    /**
     * Set from outside; when non-null, bind checks each app's agentId against it for the badge.
     */
    Set<Long> checkedAgentIds;

    /**
     * Indexed directly by getCount, getItem and getItemViewType without a null check.
     */
    List<EappViewType> items;

    public EappMoreAdapter2(Context cx) {
        this.context = cx;
        mInflater = LayoutInflater.from(context);
    }


    private int getTagViewType(View convertView) {
        if (convertView.getTag() instanceof ItemViewHolder) {
            return 1;
        } else if (convertView.getTag() instanceof ItemViewHolder) {
            return 2;
        }
        return -1;
    }


    /**
     * Returns true only when a category in items has this classId, has the fixed name in the
     * string literal, and the current corp is the default corp; bind uses it to hide the new badge
     * for that category.
     */
    boolean isRecommendedClass(int classId) {
        for (EappViewType viewType : items) {
            if (viewType instanceof EappCategory) {
                if (((EappCategory) viewType).getClassId() == classId) {
                    if (((EappCategory) viewType).getName().equals("推荐应用") && CorpLogic.getInstance().isDefaultCorp()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Copies specClassId from eapp into the first type 1 entry with the same appAgentId, then
     * returns the same list object it changed in place; a null or empty list is returned
     * unchanged.
     */
    List<EappViewType> updateEappItem(EappEntity eapp) {
        if (items == null || items.size() == 0) {
            return items;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getViewType() == 1) {
                EappEntity entity = (EappEntity) items.get(i);
                if (entity.getAppAgentId() == eapp.getAppAgentId()) {
                    entity.setSpecClassId(eapp.getSpecClassId());
                    break;
                }
            }
        }
        return items;
    }


    public void setCheckedAgentIds(Set<Long> checkedAgentIds) {
        this.checkedAgentIds = checkedAgentIds;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemViewHolder itemHolder;
        TitleViewHolder tvHolder = null;
        int itemViewType = getItemViewType(position);

        // The cached holder is reused only when the tag type matches this row's type.
        if (convertView != null && getTagViewType(convertView) == itemViewType) {
            switch (itemViewType) {
                case 1:
                    itemHolder = (ItemViewHolder) convertView.getTag();
                    break;
                case 2:
                    tvHolder = (TitleViewHolder) convertView.getTag();
                    itemHolder = null;
                    break;
                default:
                    itemHolder = null;
                    break;
            }
        } else {
            if (itemViewType == 1) {
                // Inflating with a null parent means the root layout params in the row XML are not
                // applied against the list.
                convertView = mInflater.inflate(R.layout.eapp_item, null);
                itemHolder = new ItemViewHolder(convertView);
                convertView.setTag(itemHolder);
            } else if (itemViewType == 2) {
                convertView = mInflater.inflate(R.layout.common_eapp_groupheader, null);
                tvHolder = new TitleViewHolder(convertView);
                convertView.setTag(tvHolder);
                itemHolder = null;
            } else {
                itemHolder = null;
            }
        }

        if (itemViewType == 1) {
            final EappEntity eapp = (EappEntity) items.get(position);
            itemHolder.bind(eapp);
            LogUtil.d(TAG, "---EappMoreAdapter.build---" + "eapp.agentId->" + eapp.getAgentId()
                                            + "---" + "eapp.logoUrl->" + eapp.getLogo() + "---" + "position->" + position);
            // A new listener is set on each getView call, capturing this row's eapp, so a recycled
            // view clicks through to its current entry.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eapp.isNew()) {
                        // The flag is cleared locally before the server call. The callback does
                        // not look at status: it lowers the new-count preference unless the class
                        // name matches the recommended-category test, then removes the new mark.
                        eapp.setNew(false);
                        EappLogic.getInstance().updateNewEapp(eapp, new EappLogic.RefreshCallback() {
                            @Override
                            public void onChecked(boolean status) {

                                String name = EappCategoryDatabase.getInstance().getNameById(eapp.getClassId());
                                if (!(name.equals("推荐应用") && CorpLogic.getInstance().isDefaultCorp())) {
                                    int num = PreferenceUtil.getNewNumExceptSuggested() - 1;
                                    PreferenceUtil.setNewNumExceptSuggested(num);

                                }
                                EappLogic.getInstance().removeNewMark(eapp);

                            }
                        });
                    }
                    // The badge is hidden at once, whatever the result of updateNewEapp.
                    itemHolder.setNotificationVisibility(View.GONE);
                    // The intent carries no extras, so setCurrentState is the only place this code
                    // records the chosen app before the activity starts.
                    EappDownloadManager.getInstance().setCurrentState(eapp);
                    Intent intent = new Intent(context, EappDetailActivity.class);
                    context.startActivity(intent);

                }
            });
            itemHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a network connection, only a toast is shown and no event is posted.
                    if (!NetworkUtil2.isConnected()) {
                        ToastUtil.showToast(R.string.chat_net_fail);
                        return;
                    }

                    // The entry is read from items at click time, not from the eapp captured at
                    // bind.
                    final EappEntity target = (EappEntity) items.get(position);
                    EappShowHidedEvent eappShowHidedEvent = new EappShowHidedEvent();
                    // Posts show=true before the request; both callbacks post show=false.
                    eappShowHidedEvent.setShow(true);
                    HiApplication.getInstance().postEvent(eappShowHidedEvent);

                    EappLogic.getInstance().setCommonEapp(target, new EappLogic.EditCallback() {
                        @Override
                        public void onEditSuccess() {
                            EappShowHidedEvent eappShowHidedEvent = new EappShowHidedEvent();
                            eappShowHidedEvent.setShow(false);
                            eappShowHidedEvent.setSuccess(true);
                            eappShowHidedEvent.setAgentId(target.getAgentId());
                            HiApplication.getInstance().postEvent(eappShowHidedEvent);
                            // Spec class 1 is set on the target, and updateEappItem then copies it
                            // into the entry that has the same appAgentId.
                            target.setSpecClassId(1);

                            // The list change and notify run on the main thread, as ListView
                            // adapter changes must.
                            HiApplication.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    List<EappViewType> items = updateEappItem(target);
                                    setDataSet(items);
                                    notifyDataSetChanged();
                                }
                            });


                        }

                        @Override
                        public void onEditResult(boolean refresh) {
                            ToastUtil.showToast(R.string.cface_add_loading_fail);
                            EappShowHidedEvent eappShowHidedEvent = new EappShowHidedEvent();
                            eappShowHidedEvent.setShow(false);
                            HiApplication.getInstance().postEvent(eappShowHidedEvent);
                            if (refresh) {
                                EappLogic.getInstance().refreshEapps();
                            }
                        }
                    });
                }
            });
        } else if (itemViewType == 2) {
            EappCategory ec = (EappCategory) items.get(position);
            String title = ec.getName();
            if (title != null) {
                Resources resources = HiApplication.context.getResources();
                Spannable spn = new SpannableString(title);
                // The colour span covers the whole title, from 0 to title.length().
                spn.setSpan(new ForegroundColorSpan(resources.getColor(com.baidu.hi.push.R.color.c_2)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvHolder.title.setText(spn);
            }
        }

        return convertView;
    }


    public void setDataSet(List<EappViewType> data) {
        // Replaces the reference and tells the ListView to redraw.
        this.items = data;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views; the action button and download layout are tagged with the
     * holder.
     */
    class ItemViewHolder {

        private final TextView descriptionTxt;
        private final ImageView logoImg;
        private final ImageView newBadge;
        private final TextView nameText;
        final RelativeLayout downloadLayout;
        final Button actionButton;
        final ProgressBar progressBar;
        final TextView downloadingText;

        ItemViewHolder(View convertView) {
            logoImg = (ImageView) convertView.findViewById(R.id.logoImg);
            nameText = (TextView) convertView.findViewById(R.id.nameText);
            descriptionTxt = (TextView) convertView.findViewById(R.id.descriptionTxt);

            downloadLayout = (RelativeLayout) convertView.findViewById(R.id.downloadLayout);
            progressBar = (ProgressBar) convertView.findViewById(R.id.intro_progressBar);
            downloadingText = (TextView) convertView.findViewById(R.id.downloadTxt);

            newBadge = (ImageView) convertView.findViewById(R.id.newBadge);
            actionButton = (Button) convertView.findViewById(R.id.actionBtn);
            actionButton.setTag(this);
            downloadLayout.setTag(this);
        }

        void bind(EappEntity entity) {
            nameText.setText(entity.getName());
            descriptionTxt.setText(entity.getDescription());
            ImageLoader.getInstance().loadImage(entity.getLogo(), logoImg);

            if (checkedAgentIds != null) {
                if (checkedAgentIds.contains(entity.getAgentId())) {
                    newBadge.setVisibility(View.VISIBLE);
                } else {
                    newBadge.setVisibility(View.GONE);
                }
            }

            DownloadProgress downloadProgress = null;

            // The new-app check runs after the checkedAgentIds block and sets the badge again in
            // every case. It shows the badge only for new apps outside the recommended category of
            // the default corp.
            if (entity.isNew() && !isRecommendedClass(entity.getClassId())) {
                newBadge.setVisibility(View.VISIBLE);
            } else {
                newBadge.setVisibility(View.GONE);
            }

            downloadProgress = EappDownloadManager.getInstance().getActiveEapp(entity.getAgentId());

            // There are three button states: an active download hides the button and shows the
            // download text; a non-common app gets an enabled button with the eapp_hidden text; a
            // common app gets a disabled button with the eapp_added text.
            if (downloadProgress != null) {
                actionButton.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress((downloadProgress.getProgress()));
                progressBar.setVisibility(View.GONE);
                downloadingText.setVisibility(View.VISIBLE);
            } else if (!entity.isCommon()) {
                progressBar.setVisibility(View.GONE);
                downloadingText.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.eapp_hidden);
                actionButton.setEnabled(true);

            } else {
                progressBar.setVisibility(View.GONE);
                downloadingText.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.eapp_added);
                actionButton.setEnabled(false);
            }
        }

        void setNotificationVisibility(int newvisibility) {
            // Used by the row click to hide the badge at once.
            newBadge.setVisibility(newvisibility);
        }
    }


    class TitleViewHolder {

        /**
         * The only view a header row binds, from R.id.title.
         */
        final TextView title;

        TitleViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.title);
        }
    }
}
