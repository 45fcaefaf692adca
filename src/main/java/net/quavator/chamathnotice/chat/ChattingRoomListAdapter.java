/*
 * Binds ChattingRoom objects to chat-room rows in a ListView, reusing recycled rows through a
 * ViewHolder stored as each row's tag. The owner supplies the list with setData before attaching
 * the adapter. After later setData calls, the owner calls notifyDataSetChanged. getView also
 * records the bound room in the holder, so click handlers can recover it from the row view.
 */
package net.quavator.chamathnotice.chat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.vo.ChattingRoom;

public class ChattingRoomListAdapter extends BaseAdapter {

    Context ctx;
    Activity activity;
    int layout;

    /**
     * Stays null until setData is called, and getCount reads it directly, so setData must come
     * before the ListView asks for a count.
     */
    private List<ChattingRoom> chattingRoomList = null;

    public class ViewHolder {
        /**
         * Rewritten on every getView, so after recycling it names the room currently shown in that
         * row.
         */
        public ChattingRoom chattingRoom;

        public TextView tvRoomName;
        public TextView tvMemberCount;
        public TextView tvLastMessage;
        public TextView tvNew;
    }

    public ChattingRoomListAdapter(Activity activity, Context ctx, int layout) {
        this.ctx = ctx;
        this.activity = activity;
        this.layout = layout;
    }

    public void setData(List<ChattingRoom> chattingRoomList) {
        this.chattingRoomList = chattingRoomList;
    }

    @Override
    public int getCount() {
        return chattingRoomList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list has been set.
        if (chattingRoomList != null && chattingRoomList.get(position) != null)
            return chattingRoomList.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no row to reuse: one is inflated and its views are
        // cached in a new holder. Otherwise the cached holder is reused, which avoids repeated
        // findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(this.layout, null);
            holder = new ViewHolder();

            holder.tvRoomName = (TextView) convertView.findViewById(R.id.tvRoomName);
            holder.tvMemberCount = (TextView) convertView.findViewById(R.id.tvMemberCount);
            holder.tvLastMessage = (TextView) convertView.findViewById(R.id.tvLastMessage);
            holder.tvNew = (TextView) convertView.findViewById(R.id.tvNew);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.chattingRoom = chattingRoomList.get(position);
        ChattingRoom room = holder.chattingRoom;

        holder.tvRoomName.setText(room.getRoomName());
        holder.tvMemberCount.setText(room.roomMemberCount());
        holder.tvLastMessage.setText(room.getLastMessage());

        // The else branch hides the indicator with GONE, so a recycled row that once showed it
        // does not keep it.
        if (room.isNew()) {
            holder.tvNew.setVisibility(View.VISIBLE);
        } else {
            holder.tvNew.setVisibility(View.GONE);
        }

        return convertView;
    }
}
