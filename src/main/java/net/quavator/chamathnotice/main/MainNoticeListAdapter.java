/*
 * Turns a list of NoticeData items into rows of the given layout, reusing each row's views through
 * a ViewHolder kept in the view's tag. setData only swaps the list reference, so the caller must
 * call notifyDataSetChanged for the list to redraw. Each row's holder also carries the item's idx,
 * type and notice for a click handler to read.
 */
package net.quavator.chamathnotice.main;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.quavator.chamathnotice.R;

//공지사항, 뉴스, 이벤트 리스트 어답터
public class MainNoticeListAdapter extends BaseAdapter {

    Context ctx;
    Activity activity;
    int layout;

    //공지사항 리스트
    private ArrayList<NoticeData> noticeDataList = null;

    public interface CallBack {
        void refreshFavoriteListView();
    }

    /**
     * One holder per inflated row; it lives as long as the row view, which is reused for other
     * positions.
     */
    public class ViewHolder {
        public TextView tvTitle;
        public TextView tvDate;
        public TextView tvContent;
        public ImageView ivImage;

        //클릭시 웹뷰로 넘겨줄 정보
        public String idx;
        public String type;
        public String notice;
    }

    public MainNoticeListAdapter(Activity activity, Context ctx, int layout) {
        this.ctx = ctx;
        this.activity = activity;
        this.layout = layout;
    }

    /**
     * Keeps the caller's list itself, so later changes to it appear on the next redraw.
     */
    public void setData(ArrayList<NoticeData> noticeDataList) {
        this.noticeDataList = noticeDataList;
    }

    //리스트의 전체 갯수
    @Override
    public int getCount() {
        // Before setData is called the list shows no rows.
        if (noticeDataList == null)
            return 0;
        return noticeDataList.size();
    }

    //리스트의 i번째 항목 데이터
    @Override
    public Object getItem(int position) {
        return noticeDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the holder is built only here and read back from the tag
            // when a row is reused.
            convertView = inflater.inflate(this.layout, null);
            holder = new ViewHolder();

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NoticeData data = noticeDataList.get(position);

        // Set on every bind, because a reused row still holds the previous item's values.
        holder.idx = data.getIdx();
        holder.type = data.getType();
        holder.notice = data.getNotice();

        holder.tvTitle.setText(data.getTitle());
        holder.tvDate.setText(data.getRegdate());

        //미리보기 내용이 있을때만 표시
        if (TextUtils.isEmpty(data.getPreview())) {
            holder.tvContent.setVisibility(View.GONE);
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(data.getPreview());
        }

        //이미지가 있을때만 표시
        if (TextUtils.isEmpty(data.getImage())) {
            holder.ivImage.setVisibility(View.GONE);
        } else {
            holder.ivImage.setVisibility(View.VISIBLE);
            Glide.with(ctx).load(data.getImage()).into(holder.ivImage);
        }

        return convertView;
    }
}
