/*
 * Renders one row per user profile in the participant picker, showing the name with the id and a
 * checkbox whose state mirrors the comma-separated checkedIds string held on the hosting
 * ChattingUserSelectListActivity. Each bind reads checkedIds and the activity's users string to
 * decide whether the box is checked, whether it is clickable (members already in the room are
 * locked) and whether it is visible (the signed-in member, matched against the stored "memberId"
 * preference, gets no checkbox). Toggling a checkbox edits checkedIds directly on the activity,
 * then calls notifyDataSetChanged so every row is rebound from that string. The Activity passed in
 * is cast to ChattingUserSelectListActivity, so the adapter works only inside that activity.
 */
package net.quavator.chamathnotice.chat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.vo.UserProfile;

public class ChattingUserListAdapter extends BaseAdapter {

    Context ctx;
    Activity activity;
    int layout;
    private Application app;

    private int mItemSelected = -1;

    private List<UserProfile> userProfileList = null;
    private boolean isAllChecked = false;
    private boolean isAllCheckedClick = false;

    public class ViewHolder {
        public ImageView ivRoom;
        public TextView tvUserName;
        public CheckBox cbUserCheck;
        public UserProfile userProfile;

        public boolean isChecked = false;
    }

    /**
     * Records, per list position, the holder most recently bound there; entries are overwritten as
     * rows are recycled.
     */
    private Map<Integer, ChattingUserListAdapter.ViewHolder> viewHolderMap
            = new HashMap<Integer, ChattingUserListAdapter.ViewHolder>();

    public ChattingUserListAdapter(Activity activity, Context ctx, int layout) {
        this.ctx = ctx;
        this.activity = activity;
        this.layout = layout;

        // Gives getView access to the preferences, where the current member id is read.
        app = (Application) activity.getApplication();
    }

    public void setItemSelected(int position) {
        this.mItemSelected = position;
    }
    /**
     * Stores the select-all state and marks that a select-all click happened; setAllCheckFlag
     * clears only that mark.
     */
    public void setAllChecked( boolean allCheck) {
        isAllChecked = allCheck;
        isAllCheckedClick = true;
    }

    public void setAllCheckFlag(){
        isAllCheckedClick = false;
    }

    /**
     * Keeps a reference to the list; getCount calls size on it, so this must be called before the
     * adapter is attached to a list view.
     */
    public void setData(List<UserProfile> userProfileList) {
        this.userProfileList = userProfileList;
    }

    @Override
    public int getCount() {
        return userProfileList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set or the entry at that position is null.
        if (userProfileList != null && userProfileList.get(position) != null)
            return userProfileList.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChattingUserListAdapter.ViewHolder holder;

        // A new row is inflated only when there is no recycled view; recycled rows carry their
        // holder in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(this.layout, null);
            holder = new ViewHolder();

            holder.ivRoom = (ImageView) convertView.findViewById(R.id.ivRoom);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.cbUserCheck = (CheckBox) convertView.findViewById(R.id.cbUserCheck);

            convertView.setTag(holder);
        } else {
            holder = (ChattingUserListAdapter.ViewHolder) convertView.getTag();
        }

        // The holder is pointed at this position's profile, which the checkbox listener below
        // reads when the box is toggled.
        holder.userProfile = userProfileList.get(position);
        viewHolderMap.put(position, holder);
        if (userProfileList != null) {

            // Both lists and the id are wrapped in commas so contains matches whole ids only: with
            // checkedIds "3,15", id 5 looks for ",5," in ",3,15," and misses, while id 15 matches.
            UserProfile userProfileData = holder.userProfile;
            // The label reads as name followed by the id in parentheses, e.g. "Name(u17)".
            holder.tvUserName.setText(userProfileData.getUserName() + "(" +userProfileData.getUserId()+")");

            // check 여부 설정 시작

            if( ("," + ((ChattingUserSelectListActivity) activity).checkedIds + ",").contains("," + userProfileData.getUserId() + ",")) {
                holder.cbUserCheck.setChecked(true);

                // People already in the room (listed in users) stay checked and cannot be
                // unchecked.
                if( ("," + ((ChattingUserSelectListActivity) activity).users + ",").contains("," + userProfileData.getUserId() + ",")) {
                    // 이미 전에 속해 있던 사람들은 고정
                    holder.cbUserCheck.setClickable(false);
                }
                else {
                    holder.cbUserCheck.setClickable(true);
                }
            }
            else {
                // Unselected rows are explicitly cleared and made clickable, since a recycled view
                // keeps the state of its previous row.
                holder.cbUserCheck.setChecked(false);
                holder.cbUserCheck.setClickable(true);
            }

            // The signed-in member's row hides its checkbox; in a new room that id is already
            // seeded into checkedIds.
            if( userProfileData.getUserId().equals(app.pref.getValue("memberId", ""))) {
                // 본인은 체크박스를 숨김
                holder.cbUserCheck.setVisibility(View.GONE);
            }
            else {
                holder.cbUserCheck.setVisibility(View.VISIBLE);
            }
        }
        holder.cbUserCheck.setTag(holder.userProfile.getUserId());

        // 체크
        final ViewHolder finalHolder = holder;
        // A new listener is attached on every bind, replacing the one left by the view's previous
        // row, so it always acts on this row's profile.
        holder.cbUserCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Adding: an empty string becomes the id alone, otherwise ",id" is appended unless
                // already present, e.g. "" plus 7 gives "7", then 9 gives "7,9".
                if( isChecked ) {
                    // 추가
                    if( "".equals(((ChattingUserSelectListActivity) activity).checkedIds )) {
                        ((ChattingUserSelectListActivity) activity).checkedIds += finalHolder.userProfile.getUserId();
                    }
                    else {
                        if( !("," + ((ChattingUserSelectListActivity) activity).checkedIds + ",").contains(","+finalHolder.userProfile.getUserId()+",")) {
                            ((ChattingUserSelectListActivity) activity).checkedIds += ","+finalHolder.userProfile.getUserId();
                        }
                    }
                }
                else {
                    // 삭제
                    if( ("," + ((ChattingUserSelectListActivity) activity).checkedIds + ",").contains(","+finalHolder.userProfile.getUserId()+",")) {
                        ((ChattingUserSelectListActivity) activity).checkedIds = ("," + ((ChattingUserSelectListActivity) activity).checkedIds + ",").replace(","+finalHolder.userProfile.getUserId()+",", ",");
                    }
                }

                // Removal replaces ",id," in the comma-wrapped string with ",", so unchecking 7 in
                // "7,9" leaves ",9,"; the stray commas are stripped by the activity when the
                // create button is pressed. Rebinding then redraws all rows from the updated
                // string.
                notifyDataSetChanged();
            }
        });

        convertView.setTag(holder);
        return convertView;
    }
}
