/*
 * Shows menu titles, one TextView per row, from the list given to the constructor, such as the one
 * MainSlide.setSlideData returns. The adapter keeps the list reference rather than a copy, so
 * later changes to that list appear after notifyDataSetChanged. Rows are recycled through a
 * ViewHolder stored as the view's tag.
 */
package net.quavator.chamathnotice.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.quavator.chamathnotice.R;

//슬라이드 메뉴 리스트 어답터
public class MainSlideAdapter extends BaseAdapter {

    Context ctx;
    int layout;

    //슬라이드 메뉴 항목
    private ArrayList<String> slideList;

    public class ViewHolder {
        public TextView tvTitle;
    }

    public MainSlideAdapter(Context ctx, int layout, ArrayList<String> slideList) {
        this.ctx = ctx;
        this.layout = layout;
        this.slideList = slideList;
    }

    @Override
    public int getCount() {
        return slideList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the title string itself, which a click handler can use in place of the position.
        return slideList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(this.layout, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(slideList.get(position));

        return convertView;
    }
}
