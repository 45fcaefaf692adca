/*
 * Adapts a list of QnaData inquiries to ListView rows showing subject, author name, academy name
 * and date. The host sets or replaces the list with setData, and a null list shows as zero rows.
 * Rows are recycled through a ViewHolder kept in each row's tag. Besides the text views, the
 * holder carries the bound inquiry's seqno, overwritten on each bind, so a click handler can read
 * the current row's number from the view.
 */
package net.quavator.chamathnotice.main;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.quavator.chamathnotice.R;

//문의 내역 리스트 어답터
public class MainQnaListAdapter extends BaseAdapter {

    Context ctx;
    Activity activity;
    int layout;

    //문의 리스트
    private ArrayList<QnaData> qnaDataList = null;

    public class ViewHolder {
        public TextView tvTitle;
        public TextView tvName;
        public TextView tvAcaName;
        public TextView tvDate;

        //클릭시 웹뷰로 넘겨줄 문의 번호
        public String seqno;
    }

    public MainQnaListAdapter(Activity activity, Context ctx, int layout) {
        this.ctx = ctx;
        this.activity = activity;
        this.layout = layout;
    }

    public void setData(ArrayList<QnaData> qnaDataList) {
        this.qnaDataList = qnaDataList;
    }

    @Override
    public int getCount() {
        if (qnaDataList == null)
            return 0;
        return qnaDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return qnaDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflated without a parent, so the inflater does not apply the layout parameters declared
        // on the row layout's root.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(this.layout, null);
            holder = new ViewHolder();

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvAcaName = (TextView) convertView.findViewById(R.id.tvAcaName);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QnaData data = qnaDataList.get(position);

        holder.seqno = data.getSeqno();
        holder.tvTitle.setText(data.getDsSubject());
        holder.tvName.setText(data.getDsName());
        holder.tvAcaName.setText(data.getAcaName());
        holder.tvDate.setText(data.getDsDate());

        return convertView;
    }
}
