/*
 * Shows up to ten call members as circular avatars with optional name labels, placed in two groups
 * of five slots from the inflated header layout. init collects the avatar and name views into
 * parallel lists whose index is the slot number. setList copies the members and calls
 * updateMembers, which hides every slot and then fills one slot per member. Members beyond the
 * tenth are not drawn, and with more than five members the more view is shown. setShowName only
 * changes the flag that updateMembers reads, so it takes effect on the next setList.
 */
package com.baidu.hi.voice.record.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.qr.R;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.voice.record.list.Member;
import com.baidu.hi.voice.utils.NameAbbreviator;
import com.baidu.hi.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 混叫显示多人图片的组件
 */

public class VoipMemberGridView extends FrameLayout {

    /**
     * Read only in updateMembers; changing it does not redraw.
     */
    private boolean showName = true;
    private TextView title;
    private LinearLayout moreLayout;

    private List<CircleImageView> circleImages;
    private List<TextView> nameViews;
    /**
     * Private copy of the members last passed to setList.
     */
    private List<Member> list;

    public VoipMemberGridView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VoipMemberGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * GONE releases the space of unused slots; updateMembers shows again only the slots it fills.
     */
    private void hideAll(){
        moreLayout.setVisibility(View.GONE);
        for (CircleImageView view : circleImages){
            view.setVisibility(GONE);
        }
        for (TextView view : nameViews){
            view.setVisibility(GONE);
        }

    }

    private void updateMembers(){
        hideAll();
        int begin;
        // For more than five members, begin is the first group's size, which is the rounded-up
        // half, at most five. For example, 7 members gives begin = 7 - 3 = 4.
        if (list.size() > 5){
            moreLayout.setVisibility(View.VISIBLE);
            begin = Math.min(list.size() - (list.size() >> 1), 5);
        }else {
            // Five or fewer members all fit in slots 0 to 4.
            begin = 5;
        }
        // When the first group's size differs from half the count, slot 9 is made INVISIBLE so it
        // keeps its space even when unfilled; for 7 members, 4 differs from 3. A member placed in
        // slot 9 later in the loop makes it visible again.
        if (begin != list.size() >> 1){
            circleImages.get(9).setVisibility(View.INVISIBLE);
        }
        for (int i=0; i<list.size() && i<10;i++){
            Member member = list.get(i);
            CircleImageView circleImage;
            TextView name;
            // Members before begin fill slots 0 to begin-1, and the rest start at slot 5. With 7
            // members, members 4, 5 and 6 go to slots 5, 6 and 7, and slot 4 stays hidden. With 12
            // members, begin is 5 and the i<10 bound drops the last two.
            if (i < begin){
                circleImage = circleImages.get(i);
                name = nameViews.get(i);
            }else {
                circleImage = circleImages.get(i + 5 - begin);
                name = nameViews.get( i  + 5 - begin);
            }
            if (showName){
                name.setVisibility(View.VISIBLE);
            }else {
                name.setVisibility(View.GONE);
            }
            circleImage.setVisibility(View.VISIBLE);
            // Type 1 members use the phone as their label and a plain coloured circle showing the
            // phone's last four characters, so "123456" gives "3456"; shorter numbers are shown
            // whole.
            if (member.getType() == 1){
                String phone = member.getPhone();
                name.setText(member.getPhone());
                circleImage.setFillColorResource(android.R.color.transparent);
                circleImage.setImageResource(R.color.call_stranger_head);
                if (phone != null){
                    // 只显示号码后四位
                    if (phone.length() >= 4){
                        phone = phone.substring(phone.length() - 4 , phone.length());
                    }
                    circleImage.setCenterText(phone);
                }
            }else if (member.isExternal()){
                // External members show their name, or the phone when the name is null per
                // StringUtils2, both as the label and as abbreviated centre text, on a colour
                // chosen by type 2 versus any other type.
                name.setText(StringUtils2.isNotNull(member.getName()) ? member.getName() : member.getPhone());
                circleImage.setImageResource(member.getType() == 2 ? R.color.record_call_2 : R.color.record_call_9);
                circleImage.setCenterText(NameAbbreviator.abbreviateName(StringUtils2.isNotNull(member.getName()) ? member.getName() : member.getPhone()));
            }else{
                // Other members clear any centre text left from an earlier use of this slot, fall
                // back to the numeric imid as label, and have their avatar loaded by account.
                circleImage.setCenterText(null);
                String displayName = member.getName();
                if (StringUtils2.isNull(displayName)) {
                    displayName = String.valueOf(member.getImid());
                }
                name.setText(displayName);
                // 设置头像
                ImageLoader.getInstance().loadAvatar(member.getAccount(), R.drawable.default_headicon_online, circleImage, member.getImid(), true, "friend_head");
            }
        }
    }

    @SuppressLint("WrongViewCast")
    private void init(Context context){
        // The layout is inflated into this FrameLayout before any findViewById.
        View.inflate(context, com.baidu.hi.R.layout.main_layout_voip_record_header, this);
        list = new ArrayList<>();
        circleImages = new ArrayList<>();
        nameViews = new ArrayList<>();
        title = findViewById(R.id.title);
        moreLayout = findViewById(com.baidu.hi.R.id.more);
        // Order matters: list indexes 0 to 4 are the first group and 5 to 9 the second, matching
        // the slot arithmetic in updateMembers, which is why the view ids are not in numeric
        // order.
        circleImages.add((CircleImageView)findViewById(com.baidu.hi.R.id.avatarImageView0));
        circleImages.add((CircleImageView)findViewById(com.baidu.hi.R.id.avatarImageView6));
        circleImages.add((CircleImageView)findViewById(com.baidu.hi.R.id.avatarImageView7));
        circleImages.add((CircleImageView)findViewById(com.baidu.hi.R.id.avatarImageView8));
        circleImages.add((CircleImageView)findViewById(com.baidu.hi.R.id.avatarImageView9));
        circleImages.add((CircleImageView)findViewById(com.baidu.hi.R.id.avatarImageView1));
        circleImages.add((CircleImageView)findViewById(com.baidu.hi.R.id.avatarImageView2));
        circleImages.add((CircleImageView)findViewById(com.baidu.hi.R.id.avatarImageView3));
        circleImages.add((CircleImageView)findViewById(com.baidu.hi.R.id.avatarImageView4));
        circleImages.add((CircleImageView)findViewById(com.baidu.hi.R.id.avatarImageView5));

        // Name views follow the same order, so nameViews.get(k) labels circleImages.get(k).
        nameViews.add(findViewById(com.baidu.hi.R.id.userNameView0));
        nameViews.add(findViewById(com.baidu.hi.R.id.userNameView6));
        nameViews.add(findViewById(com.baidu.hi.R.id.userNameView7));
        nameViews.add(findViewById(com.baidu.hi.R.id.userNameView8));
        nameViews.add(findViewById(com.baidu.hi.R.id.userNameView9));
        nameViews.add(findViewById(com.baidu.hi.R.id.userNameView1));
        nameViews.add(findViewById(com.baidu.hi.R.id.userNameView2));
        nameViews.add(findViewById(com.baidu.hi.R.id.userNameView3));
        nameViews.add(findViewById(com.baidu.hi.R.id.userNameView4));
        nameViews.add(findViewById(com.baidu.hi.R.id.userNameView5));

        hideAll();
    }

    public void setList(List<Member> list){
        this.list.clear();
        // The members are copied into the field, so later changes to the caller's list do not
        // affect the view until setList is called again.
        this.list.addAll(new ArrayList<>(list));
        updateMembers();
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    public void setTitle(String title){
        this.title.setText(title);
    }
}
